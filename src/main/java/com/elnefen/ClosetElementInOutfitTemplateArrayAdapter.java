/*
 * Fills rows describing outfit slots rather than actual clothes. Each row shows the slot's
 * placeholder image from getTemplateImageResource, plus the names of its category and subcategory.
 * Names are looked up through the application by id, and a subcategory is only searched within the
 * category that was found.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;

public class ClosetElementInOutfitTemplateArrayAdapter extends ArrayAdapter<ClosetElementInOutfit> {
	private ArrayList<ClosetElementInOutfit>	data;
	private int							itemTemplate;
	private ElneFenApplication elneFenApplication;

	ClosetElementInOutfitTemplateArrayAdapter(Context context, ArrayList<ClosetElementInOutfit> closetElementsInOutfit, ElneFenApplication elneFenApplication, int itemTemplate) {
		super(context, itemTemplate, closetElementsInOutfit);

		this.elneFenApplication = elneFenApplication;
		data = closetElementsInOutfit;
		this.itemTemplate = itemTemplate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View	view;
		ImageView	imageView;
		TextView	textViewCategory;
		TextView	textViewSubCategory;
		Category		category;
		SubCategory	subCategory;

		view = convertView;

		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(itemTemplate, null);
		}
		
		imageView = (ImageView)view.findViewById(R.id.imageViewImage);
		// The resource id comes from the category and subcategory numbers, with 256 and 256 passed
		// as the requested decode size.
		imageView.setImageBitmap(GenericUtils.decodeResource(elneFenApplication.getResources(), data.get(position).getTemplateImageResource(elneFenApplication), 256, 256));

		textViewCategory = (TextView)view.findViewById(R.id.textViewCategory);
		textViewCategory.setTextColor(elneFenApplication.textColorNormal);
		textViewCategory.setTypeface(Constants.typeface);

		textViewSubCategory = (TextView)view.findViewById(R.id.textViewSubCategory);
		textViewSubCategory.setTextColor(elneFenApplication.textColorNormal);
		textViewSubCategory.setTypeface(Constants.typeface);

		// A null result means the stored id matches no known category, and both texts are then
		// blanked.
		category = elneFenApplication.getCategoryById(data.get(position).category);

		if (category != null) {
			textViewCategory.setText(category.name);

			subCategory = elneFenApplication.getSubCategoryById(category, data.get(position).subCategory);
			if (subCategory != null) {
				textViewSubCategory.setText(subCategory.name);
			}
			else {
				// Explicit clearing matters because a recycled row would otherwise keep the text
				// of the item it showed before.
				textViewSubCategory.setText("");
			}
		}
		else {
			textViewCategory.setText("");
			textViewSubCategory.setText("");
		}

		return view;
	}
}
