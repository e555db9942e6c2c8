/*
 * Draws each cell of a color grid: the color's name over a swatch filled with the matching
 * elementColor. The list position is used as the enum ordinal, so the names array has to list
 * colors in the enum's order. Light fills get black text and other fills white text. The cell of
 * the selected color gets a thick contrasting border, and every other cell gets a thin white one.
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
import android.widget.TextView;

import com.library.generic.GenericConstants.elementColor;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class ColorArrayAdapter extends ArrayAdapter<String> {
	private String[]		data;
	private int				itemTemplate;
	/**
	 * The currently chosen color; only the cell with the same ordinal is drawn highlighted.
	 */
	private elementColor	color;

	ColorArrayAdapter(Context context, String[] colors, int itemTemplate, elementColor color) {
		super(context, itemTemplate, colors);

		data = colors;
		this.itemTemplate = itemTemplate;
		this.color = color;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View	view;
		TextView	textView;
		ShapeDrawable shapeDrawableFill;
		ShapeDrawable shapeDrawableStroke;
		Drawable[] layers;
		View	viewColor;

		view = convertView;

		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(itemTemplate, null);
		}

		textView = (TextView)view.findViewById(R.id.textViewName);
		textView.setText(data[position]);
		textView.setTypeface(Constants.typeface);

		shapeDrawableFill = new ShapeDrawable(new RectShape());
		shapeDrawableFill.getPaint().setColor(GenericUtils.getColorFromElementColor(elementColor.values()[position]));
		// These light colors would make white text hard to read, so they get black text instead.
		switch (elementColor.values()[position]) {
		case white:
		case yellow:
		case pink:
		case cyan:
		case beige:
		case lilac:
		case turquoise:
		case gold:
		case silver:
			// text must be dark
			textView.setTextColor(Color.BLACK);
			break;

		default:
			// text must be bright
			textView.setTextColor(Color.WHITE);
			break;
		}

		shapeDrawableStroke = new ShapeDrawable(new RectShape());
		shapeDrawableStroke.getPaint().setStyle(Paint.Style.STROKE);
		if (color == elementColor.values()[position]) {
			// A black swatch gets a white border, because a black border would not stand out
			// against it.
			if (color == elementColor.black) {
				shapeDrawableStroke.getPaint().setColor(Color.WHITE);
			}
			else {
				shapeDrawableStroke.getPaint().setColor(Color.BLACK);
			}
			// Width 15 marks the selected cell; unselected cells use width 2.
			shapeDrawableStroke.getPaint().setStrokeWidth(15);
		}
		else {
			shapeDrawableStroke.getPaint().setColor(Color.WHITE);
			shapeDrawableStroke.getPaint().setStrokeWidth(2);
		}
		// The stroke is the second layer, so it is drawn on top of the fill.
		layers = new Drawable[2];
		layers[0] = shapeDrawableFill;
		layers[1] = shapeDrawableStroke;

		viewColor = view.findViewById(R.id.viewColor);
		viewColor.setBackgroundDrawable(new LayerDrawable(layers));

		return view;
	}
}
