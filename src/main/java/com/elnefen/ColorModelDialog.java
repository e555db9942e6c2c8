/*
 * Dialog that lets the user pick from a caller-supplied list of color strings, highlights the
 * color passed in, and reports the tapped color as a parsed ARGB int before closing. The same
 * strings feed the adapter and the tap handler, so a position always refers to the same entry in
 * both. With no listener set, a tap only closes the dialog.
 */
package com.elnefen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnefen.lite.R;

public class ColorModelDialog extends Dialog {
	public interface OnColorModelChangedListener {
		void colorModelChanged(int color);
	}

	/**
	 * Initial color as an int, compared against each parsed string to choose the highlighted cell.
	 */
	private int						color;
	/**
	 * Every entry must be accepted by Color.parseColor, both for drawing and when it is tapped.
	 */
	private String[]				colors;

	private OnColorModelChangedListener	onColorModelChangedListener;


	public ColorModelDialog(Context context, int color, String[] colors) {
		super(context);

		this.color = color;
		this.colors = colors;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ColorModelArrayAdapter	elementAdapter;
		GridView		gridView;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.colordialog);
		setTitle(R.string.res_selectcolor);

		elementAdapter = new ColorModelArrayAdapter(
				getContext(),
				colors,
				R.layout.galleryitem_color,
				color);

		gridView = (GridView) findViewById(R.id.gridview_colors);
		gridView.setAdapter(elementAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onColorModelChangedListener != null) {
					// The string is parsed again here, so the listener gets the int form, not the
					// text.
					onColorModelChangedListener.colorModelChanged(Color.parseColor(colors[position]));
				}
				dismiss();
			}
		});
	}

	public void setOnColorModelChangedListener(OnColorModelChangedListener onColorModelChangedListener) {
		this.onColorModelChangedListener = onColorModelChangedListener;
	}
}
