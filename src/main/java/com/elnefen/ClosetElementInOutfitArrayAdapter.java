/*
 * Fills list rows for the closet elements of an outfit and then stretches the rows' parent so that
 * every row fits. getView binds the image, status icon, name, description and rating of the
 * ClosetElement at the given position. It also registers a one-shot layout listener that records
 * the tallest row seen so far in templateHeight. When that listener fires, it sizes the parent
 * from GetAllElementsHeight, so the parent's height depends on how many rows have already been
 * laid out.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.ArrayList;

public class ClosetElementInOutfitArrayAdapter extends ArrayAdapter<ClosetElementInOutfit> {
	private ArrayList<ClosetElementInOutfit>	data;
	private int							itemTemplate;
	private ElneFenApplication elneFenApplication;
	/**
	 * Tallest row height seen so far, in pixels. It starts at 0 and only ever grows.
	 */
	private int templateHeight=0;

	ClosetElementInOutfitArrayAdapter(Context context, ArrayList<ClosetElementInOutfit> closetElementsInOutfit, ElneFenApplication elneFenApplication, int itemTemplate) {
		super(context, itemTemplate, closetElementsInOutfit);

		this.elneFenApplication = elneFenApplication;
		data = closetElementsInOutfit;
		this.itemTemplate = itemTemplate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View	view;
		ImageView	imageView;
		ImageView	imageViewStatus;
		TextView	textView;
		RatingBar	ratingBar;
		ClosetElement closetElement;

		view = convertView;

		if (view == null) {
			// Inflated without a parent, so layout params declared on the template's root are not
			// applied.
			view = LayoutInflater.from(getContext()).inflate(itemTemplate, null);
		}

		closetElement = data.get(position).closetElement;
		
		imageView = (ImageView)view.findViewById(R.id.imageViewImage);
		imageView.setImageBitmap(elneFenApplication.getDataBaseImage(closetElement, DataManager.imageSizeTypes.small));
		
		imageViewStatus = (ImageView)view.findViewById(R.id.imageViewStatus);
		Utils.SetStatusImage(getContext(), closetElement.status, imageViewStatus);

		textView = (TextView)view.findViewById(R.id.textViewName);
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
		textView.setText(closetElement.name);

		textView = (TextView)view.findViewById(R.id.textViewDescription);
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
		textView.setText(closetElement.description);

		ratingBar = (RatingBar)view.findViewById(R.id.ratingBarRating);
		// A rating of 0 or less hides the bar with GONE, so it also takes up no space.
		if (closetElement.rating > 0) {
			ratingBar.setRating(closetElement.rating);
			ratingBar.setVisibility(View.VISIBLE);
		}
		else {
			ratingBar.setVisibility(View.GONE);
		}
		// The listener is an anonymous class and can only capture a final local.
		final View layoutView = view;
		ViewTreeObserver vto = view.getViewTreeObserver(); 
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	        @SuppressWarnings("deprecation")
			@Override 
	        public void onGlobalLayout() { 
	            // The listener removes itself on its first call, so it runs once per getView call.
	            // A recycled view gets a new listener each time it is bound.
	            layoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	            if(templateHeight <layoutView.getHeight())
	            {
	            	templateHeight= layoutView.getHeight(); 
	            }
					ViewGroup gallery = (ViewGroup) layoutView.getParent();
				   // Full width, with a height covering every row of data, applied to the row's
				   // parent.
				   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, GetAllElementsHeight());
				   gallery.setLayoutParams(params);
	            
	        } 
	    });
		return view;
	}
	private int GetAllElementsHeight()
	{
		// For example, 4 items with a tallest row of 120 px give 4 × 125 = 500 px. Before any
		// layout pass templateHeight is 0, so each item counts as only 5 px.
		return data.size() * (templateHeight+5);
	}
}
