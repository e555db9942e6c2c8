/*
 * Binds an array of looks to rows built from listitem_look, each showing the look's image and its
 * name in the app's normal text color and typeface.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnefen.lite.R;

public class LookArrayAdapter extends ArrayAdapter<ShopStyleLook> {

	private ShopStyleLook[] data;
	private ElneFenApplication elneFenApplication;

	LookArrayAdapter(Context context, ElneFenApplication elneFenApplication, ShopStyleLook[] data) {
		super(context, R.layout.listitem_look, data);
		this.elneFenApplication = elneFenApplication;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when no recycled view is given; a reused row has its image and
		// text overwritten for the new position.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.listitem_look, null);
		}
		ImageViewWithAnimation imageView = (ImageViewWithAnimation) view.findViewById(R.id.imageViewImage);
		imageView.setImageBitmapFromObject(data[position]);
		TextView textViewItemTitle = (TextView) view.findViewById(R.id.textViewName);
		textViewItemTitle.setTextColor(elneFenApplication.textColorNormal);
		textViewItemTitle.setText(data[position].name);
		textViewItemTitle.setTypeface(Constants.typeface);
		return view;
	}

}
