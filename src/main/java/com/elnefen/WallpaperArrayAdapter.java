package com.elnefen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView.ScaleType;

/**
 * Cells of the wallpaper picker. Each cell loads its thumbnail from its URL in the background
 * (ImageViewWithAnimation), so the grid shows at once and fills in as the images arrive.
 */
public class WallpaperArrayAdapter extends ArrayAdapter<String>
{
	WallpaperArrayAdapter(Context context, String[] urls)
	{
		super(context, 0, urls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageViewWithAnimation imageView = (ImageViewWithAnimation)convertView;
		if (imageView == null)
		{
			int size = (int)(80 * getContext().getResources().getDisplayMetrics().density);
			imageView = new ImageViewWithAnimation(getContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ScaleType.CENTER_CROP);
		}
		// The grid asks for the same cell several times while it lays out; a cell already loading
		// or showing this URL is left alone.
		String url = getItem(position);
		if (!url.equals(imageView.getTag()))
		{
			imageView.setTag(url);
			imageView.setImageBitmapFromInternet(url);
		}
		return imageView;
	}
}
