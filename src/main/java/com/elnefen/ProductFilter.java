package com.elnefen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elnefen.lite.R;

/**
 * The product search filter. Every criterion is a spinner position of ProductFilterDialog, where
 * 0 means "All" and adds no parameter to the search.
 */
public class ProductFilter {

	int brand = 0;
	int category = 0;
	int color = 0;
	int price = 0;
	int size = 0;
	departmentType department;

	public ProductFilter(departmentType department) {
		this.department = department;
	}

	boolean isFiltered() {
		return brand > 0 || category > 0 || color > 0 || price > 0 || size > 0;
	}

	Drawable getFilterBitmap(Context c) {
		if (isFiltered()) {
			return c.getResources().getDrawable(R.drawable.filtered_small);
		} else {
			return c.getResources().getDrawable(R.drawable.filter_small);
		}
	}
}
