package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnefen.lite.R;

/**
 * List and grid adapter for shop products. Each row, inflated from the layout given to the
 * constructor, shows the product's small image and its name in the app's text colour and
 * typeface. A look may hold empty product slots; they show an empty row.
 */
public class ProductArrayAdapter extends ArrayAdapter<ShopStyleProduct> {

	private ElneFenApplication elneFenApplication;
	private int layoutId;

	ProductArrayAdapter(Context context, ElneFenApplication elneFenApplication, ShopStyleProduct[] data, int layoutId) {
		super(context, layoutId, data);
		this.elneFenApplication = elneFenApplication;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutId, null);
		}
		ShopStyleProduct product = getItem(position);
		ImageViewWithAnimation imageView = (ImageViewWithAnimation) view.findViewById(R.id.imageViewImage);
		TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
		textViewName.setTextColor(elneFenApplication.textColorNormal);
		textViewName.setTypeface(Constants.typeface);
		if (product != null) {
			imageView.setImageBitmapFromObject(product);
			textViewName.setText(product.name);
		} else {
			imageView.setImageBitmap(null);
			textViewName.setText("");
		}
		return view;
	}
}
