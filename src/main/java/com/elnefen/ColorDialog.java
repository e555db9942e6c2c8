/*
 * Dialog that shows the named colors in a grid, highlights the one passed in, and reports the
 * tapped color to a listener before closing itself. The listener is read only at tap time, so
 * setOnColorChangedListener can be called before or after show. If it is never set, a tap just
 * closes the dialog.
 */
package com.elnefen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.library.generic.GenericConstants.elementColor;
import com.elnefen.lite.R;

public class ColorDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(elementColor color);
	}

	/**
	 * Passed to the adapter so that the current choice is highlighted in the grid.
	 */
	private elementColor				color;

	private OnColorChangedListener	onColorChangedListener;


	public ColorDialog(Context context, elementColor color) {
		super(context);

		this.color = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ColorArrayAdapter	elementAdapter;
		GridView		gridView;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.colordialog);
		setTitle(R.string.res_selectcolor);

		// Names come from res_colors. The tap handler below turns a position into
		// elementColor.values()[position], so that array and the enum must stay in the same order.
		elementAdapter = new ColorArrayAdapter(
				getContext(),
				getContext().getResources().getStringArray(R.array.res_colors),
				R.layout.galleryitem_color,
				color);

		gridView = (GridView) findViewById(R.id.gridview_colors);
		gridView.setAdapter(elementAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onColorChangedListener != null) {
					onColorChangedListener.colorChanged(elementColor.values()[position]);
				}
				// The dialog closes on every tap, whether or not a listener is set.
				dismiss();
			}
		});
	}

	public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
		this.onColorChangedListener = onColorChangedListener;
	}
}
