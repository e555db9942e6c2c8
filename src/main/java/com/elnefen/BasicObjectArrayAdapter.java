/*
 * Binds BasicObject items to a chosen row layout and fills only the views that layout has: an
 * image loaded from the database, a status icon for closet elements, name, description and a
 * rating bar. With changeContainerSize set and the closet row layout, each bound row measures
 * itself after layout and resizes the parent list so its height covers every row. The item list is
 * held by reference and also backs getCount and getChild.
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

public class BasicObjectArrayAdapter extends ArrayAdapter<BasicObject> {
	
	private ElneFenApplication elneFenApplication;
	private ArrayList<BasicObject> data;	
	private int itemTemplate;
	private Boolean changeContainerSize;
	private int templateHeight=0;
	
    BasicObjectArrayAdapter(Context context, ElneFenApplication elneFenApplication, ArrayList<BasicObject> data, int itemTemplate, Boolean changeContainerSize) {
        super(context, itemTemplate, data);
        this.elneFenApplication=elneFenApplication;
        this.data=data;
        this.itemTemplate=itemTemplate;
        this.changeContainerSize=changeContainerSize;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view;
    	// Reuses a recycled row when one is given; otherwise inflates the item template.
    	if (convertView == null)
    		view=LayoutInflater.from(getContext()).inflate(itemTemplate, null);
    	else
    		view=convertView;

		ImageViewWithAnimation imageViewImage = ((ImageViewWithAnimation) view.findViewById(R.id.imageViewImage));    	
		imageViewImage.setImageBitmapFromDataBase(elneFenApplication, data.get(position));
		
		ImageView imageViewStatus = ((ImageView) view.findViewById(R.id.imageViewStatus));
		// Each optional view is null-checked because the templates differ; the status icon applies
		// only to ClosetElement items.
		if (imageViewStatus!=null && data.get(position) instanceof ClosetElement) {

			Utils.SetStatusImage(getContext(), ((ClosetElement)data.get(position)).status, imageViewStatus);
		}		
		
		TextView textViewName=((TextView) view.findViewById(R.id.textViewName));
		if(textViewName!=null) {

			textViewName.setText(data.get(position).name);	

			textViewName.setTextColor(elneFenApplication.textColorNormal);
			textViewName.setTypeface(Constants.typeface);
		}

        TextView textViewDescription=((TextView) view.findViewById(R.id.textViewDescription));
		if(textViewDescription!=null) {
			textViewDescription.setText(data.get(position).description);

			textViewDescription.setTextColor(elneFenApplication.textColorNormal);
			textViewDescription.setTypeface(Constants.typeface);
		}

		RatingBar ratingBarRating=((RatingBar) view.findViewById(R.id.ratingBarRating));
		if(ratingBarRating!=null) {

			// A rating of 0 or less hides the bar entirely instead of showing empty stars.
			if (data.get(position).rating>0) {
				ratingBarRating.setRating(data.get(position).rating);
				ratingBarRating.setVisibility(View.VISIBLE);
			}
			else
				ratingBarRating.setVisibility(View.GONE);
		}
		
		// Resizing happens only for the closet row template with the flag on.
		if (changeContainerSize && itemTemplate==R.layout.listitem_closetelement) {
			
	        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
	        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	            public void onGlobalLayout() {
	            	// Removes itself on the first layout pass, so each getView call leads to
	            	// exactly one measurement.
	            	view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            	
	            	// save template view height
	            	if (templateHeight<view.getHeight())
	            		templateHeight=view.getHeight();
	            	
	            	// set height of container - listView
	            	ViewGroup containerView=(ViewGroup) view.getParent();
	            	// Width fills the parent; height is the total from GetAllElementsHeight, and
	            	// these params replace the container's previous ones.
	            	LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GetAllElementsHeight());
	            	containerView.setLayoutParams(linearLayoutParams);				
	            }
	        });
	        
		}
		
		
        return view;
	}	
	
	private int GetAllElementsHeight() {
	
		// Row count times the tallest row seen so far, plus 5 px per row; for 4 items with a
		// tallest row of 120 px this gives 4 × 125 = 500. templateHeight only grows, so the height
		// never shrinks when rows get shorter.
		return data.size()*(templateHeight+5);
	}

	public BasicObject getChild(int groupPosition) {

        return data.get(groupPosition);
    }

    @Override
    public int getCount() {

		// Reads the held list directly, so the count follows any change made to that list.
		return data.size();
	}

}
