/*
 * List adapter that shows each InternetImage as a row. The row's thumbnail loads asynchronously
 * through ImageViewWithAnimation, and its name uses the application's text colour and the shared
 * typeface. Rows are reused from convertView. Starting a load on a recycled row cancels that row's
 * earlier pending load, so a thumbnail never lands in the wrong row.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnefen.lite.R;

public class InternetImageArrayAdapter extends ArrayAdapter<InternetImage> {
	private ElneFenApplication elneFenApplication;
	private InternetImage[] data;

	InternetImageArrayAdapter(Context context, ElneFenApplication elneFenApplication, InternetImage[] arrayInternetImages) {
		super(context, R.layout.listitem_internetimage, arrayInternetImages);
		this.elneFenApplication = elneFenApplication;
		data = arrayInternetImages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflates with no parent; the row layout must contain imageViewImage as an
			// ImageViewWithAnimation and textViewName as a TextView.
			row = LayoutInflater.from(getContext()).inflate(R.layout.listitem_internetimage, null);
		}

		ImageViewWithAnimation imageViewWithAnimation = (ImageViewWithAnimation) row.findViewById(R.id.imageViewImage);
		imageViewWithAnimation.setImageBitmapFromObject(data[position]);

		TextView textViewColorName = (TextView) row.findViewById(R.id.textViewName);
		textViewColorName.setTextColor(elneFenApplication.textColorNormal);
		textViewColorName.setText(data[position].name);
		textViewColorName.setTypeface(Constants.typeface);

		return row;
	}
}
