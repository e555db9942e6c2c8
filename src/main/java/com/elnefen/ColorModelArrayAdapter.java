/*
 * Draws each cell of a grid of color swatches, where the colors are given as strings that
 * Color.parseColor understands, such as "#FF0000". Each string is parsed when it is drawn and
 * again when it is compared to the selected int color. A string that cannot be parsed makes
 * parseColor throw. The matching cell gets a 15-wide white border, and the others get an invisible
 * one.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elnefen.lite.R;

public class ColorModelArrayAdapter extends ArrayAdapter<String> {
	private String[]	data;
	private int				itemTemplate;
	/**
	 * Selected color as a packed ARGB int. A cell matches only if its parsed value is equal in
	 * every channel, alpha included; "#FF0000", for example, parses to 0xFFFF0000.
	 */
	private int			color;

	ColorModelArrayAdapter(Context context, String[] colors, int itemTemplate, int color) {
		super(context, itemTemplate, colors);

		data = colors;
		this.itemTemplate = itemTemplate;
		this.color = color;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View	view;
		ShapeDrawable shapeDrawableFill;
		ShapeDrawable shapeDrawableStroke;
		Drawable[] layers;
		View	viewColor;

		view = convertView;

		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(itemTemplate, null);
		}

		shapeDrawableFill = new ShapeDrawable(new RectShape());
		shapeDrawableFill.getPaint().setColor(Color.parseColor(data[position]));

		shapeDrawableStroke = new ShapeDrawable(new RectShape());
		shapeDrawableStroke.getPaint().setStyle(Paint.Style.STROKE);
		if (color == Color.parseColor(data[position])) {
			shapeDrawableStroke.getPaint().setColor(Color.WHITE);
			shapeDrawableStroke.getPaint().setStrokeWidth(15);
		}
		else {
			// A transparent stroke leaves unselected swatches without any visible border.
			shapeDrawableStroke.getPaint().setColor(Color.TRANSPARENT);
			shapeDrawableStroke.getPaint().setStrokeWidth(0);
		}
		layers = new Drawable[2];
		layers[0] = shapeDrawableFill;
		layers[1] = shapeDrawableStroke;

		viewColor = view.findViewById(R.id.viewColor);
		viewColor.setBackgroundDrawable(new LayerDrawable(layers));

		return view;
	}
}
