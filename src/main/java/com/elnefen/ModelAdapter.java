/*
 * Adapter that shows an array of bitmaps in a list or grid, one per row, using a row layout passed
 * in by the caller; the layout must contain an ImageView with id imageViewImage.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elnefen.lite.R;

public class ModelAdapter extends ArrayAdapter<android.graphics.Bitmap> {
	private Bitmap[] data;
	private int itemTemplate;
	
	public ModelAdapter(Context context, Bitmap[] objects, int _itemTemplate) {
		super(context, _itemTemplate, objects);
		
		data = objects;
		itemTemplate = _itemTemplate;
	}

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	   // A recycled row is reused as is and only its image is replaced; new rows are inflated from
	   // the caller's layout with no parent.
	   View view = convertView;
	   if (view == null) {
	     LayoutInflater inflater = LayoutInflater.from(getContext());
	     view = inflater.inflate(itemTemplate, null);	     
	   }	   
	   
	   ImageView image = (ImageView)view.findViewById(R.id.imageViewImage);
	   image.setImageBitmap(data[position]);		 
	   
	   return view;
	 }
		
}
