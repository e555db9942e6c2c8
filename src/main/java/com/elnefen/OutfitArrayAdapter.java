/*
 * Shows the application's outfits as list rows, each with an image, name, description, position
 * counter and rating. The data field starts as the same list object as pla.outfits. The
 * constructor sorts it using the application's sort direction and criterion. The VisibilityFilter
 * builds a new list of matching outfits, swaps it into data, stores the typed text for
 * highlighting and sorts again. getView and getCount read data, so rows follow the filtered list
 * rather than the list passed to the superclass.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

		public class OutfitArrayAdapter extends ArrayAdapter<Outfit> implements Filterable{
			private ElneFenApplication pla;
			private VisibilityFilter filter;
			private String filterText;
			private int itemTemplate;
			
			private ArrayList<Outfit> data;
	
			/**
			 * No filter has run yet, so the rows and pla.outfits are one list here, and sorting
			 * data sorts the application's list.
			 */
			OutfitArrayAdapter(Context context, ElneFenApplication pla,int itemTemplate) {	        
				super(context, itemTemplate, pla.outfits);
				this.pla = pla;
				this.data = pla.outfits;
				this.itemTemplate=itemTemplate;
						
				if (pla.outfitSortType == sortType.ascending){
					sort_ascending(pla.outfitSortCriter);
				}
				else{
					sort_descending(pla.outfitSortCriter);
				}
			}
			
			   /**
			    * The sorting itself is done by pla. The notify call then redraws rows in the new
			    * order.
			    */
			   public void sort_ascending(Outfit.outfitSortCriteria sCriter)
			   {
				   pla.OutfitsSortAscending(data, sCriter);
		          notifyDataSetChanged();
	
			   }

			   public void sort_descending(Outfit.outfitSortCriteria sCriter)
			   {
				     pla.OutfitsSortDescending(data, sCriter);
		          notifyDataSetChanged();
			   }


			    @Override
			    public View getView(int position, View view, ViewGroup parent) {
			      // Recycled rows keep their inflated layout; only a new row inflates
			      // itemTemplate.
			      if (view == null)
		          {
			    	   LayoutInflater inflater = LayoutInflater.from(getContext());
		             view = inflater.inflate(this.itemTemplate, null);
		          }
			    
			        // Templates that use the custom image view load the bitmap from the database
			        // at full size only for galleryitem_full. Any other template falls through to
			        // a plain ImageView with the small image.
			        if (view.findViewById(R.id.imageViewImage) instanceof ImageViewWithAnimation)
				      { 
		        	   ImageViewWithAnimation ov = (ImageViewWithAnimation) view.findViewById(R.id.imageViewImage);
		        	   if (this.itemTemplate==R.layout.galleryitem_full ){
		        		   ov.setImageBitmapFromDataBaseFullSize(pla,data.get(position));
		        	   }else{
		        		   ov.setImageBitmapFromDataBase(pla,data.get(position));
		        	   }
		        	   
			      //Mostramos segun estado
		        		if (data.get(position).enabled)
		        		{
		        			// Disabled outfits are drawn at alpha 50 of 255 so they appear dimmed
		        			// but remain visible.
		        			ov.setAlpha(255);
		        		}
		        		else
		        		{
		        			ov.setAlpha(50);
		        		}
		    	  
			        	// Not every template has the selection marker, so a null lookup is
			        	// skipped. When present, it is tinted with the application hue and shown
			        	// only for selected outfits.
			        	ImageView iv = (ImageView) view.findViewById(R.id.imageViewSelected);
			        	if (iv!=null){
				        	iv.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(pla.iconHueColor));
				          	//Pintamos segun estado
				          	if (data.get(position).isSelected)
				        	{
				        		iv.setVisibility(View.VISIBLE);
				        	}
				          	else
				          	{
				          		iv.setVisibility(View.GONE);
				          	}

			        	}
				    }else{
		        	   ImageView ov = (ImageView) view.findViewById(R.id.imageViewImage);
		        	   ov.setImageBitmap(pla.getDataBaseImage(data.get(position),DataManager.imageSizeTypes.small));
		        	   
				    }
			    	  
			        TextView tv = (TextView) view.findViewById(R.id.textViewName);
					  tv.setTextColor(pla.textColorNormal);
					  
					 // filterText is null when no filter text is active, so only text matching the
					 // current constraint is highlighted.
					 GenericUtils.SetTextWithHighLight(tv,data.get(position).name, filterText);
			    	 tv.setTypeface(Constants.typeface);
			    	 
				      tv = (TextView) view.findViewById(R.id.textViewDescription);
				      if (tv!=null){
				    	  tv.setTextColor(pla.textColorNormal);
				    	  GenericUtils.SetTextWithHighLight(tv,data.get(position).description, filterText);
				    	  tv.setTypeface(Constants.typeface);
				      }
				      
				      tv = (TextView) view.findViewById(R.id.textViewCounter);
				      if (tv!=null){
				    	  // The counter is one-based. The first of 12 rows reads "(1/12)".
				    	  tv.setText("(" + (position+1) + "/"+ getCount()+")");
				    	  tv.setTextColor(pla.textColorNormal);
				    	  tv.setTypeface(Constants.typeface);
				      }
				      
				      RatingBar rb = (RatingBar)view.findViewById(R.id.ratingBarRating);				    	
						  if (rb!=null){
							  // A rating of 0 hides the bar instead of showing empty stars.
							  if (data.get(position).rating>0){
								  rb.setRating(data.get(position).rating);
								  rb.setVisibility(View.VISIBLE);
							  }else{
								  rb.setVisibility(View.GONE);
							  }								
						  }
					
			      return view;
			    }
	
			    public Outfit getChild(int outfitPosition) {
			        return data.get(outfitPosition);

			    }
			    
			    /**
			     * Counts the list in data, so after filtering the row count is the number of
			     * matches.
			     */
			    public int getCount() {
			        return data.size();
				}    

				@Override
				public android.widget.Filter getFilter() {
					// Created on first request and reused afterwards, so successive filter runs
					// share one instance.
					if (filter == null) {
						      filter = new VisibilityFilter();
						    }
						    return filter;
				}
				
				private class VisibilityFilter extends android.widget.Filter {
				 @SuppressWarnings("unchecked")
				 @Override
				 protected void publishResults(CharSequence constraint,
				   FilterResults results) {
					 // data is replaced by the new list, and the result is sorted again so
					 // filtering keeps the chosen order.
					 data = (ArrayList<Outfit>) results.values;
					 filterText = (constraint != null && constraint.toString().length() > 0) ? constraint.toString() : null;
					 //cuando filtramos mantenemos ordenacion
					if (pla.outfitSortType == sortType.ascending){
						sort_ascending(pla.outfitSortCriter);
					}
					else{
						sort_descending(pla.outfitSortCriter);
					}
					
				  // An empty result invalidates the data set instead of just reporting a change.
				  if (results.count > 0) {
				   notifyDataSetChanged();
				  } else {
				   notifyDataSetInvalidated();
				  }
				 }
				 

				 @Override
				 protected FilterResults performFiltering(CharSequence constraint) {
					 
				  FilterResults results = new FilterResults();
				  ArrayList<Outfit> filterList = new ArrayList<Outfit>();
				  String filterText;
				  // Matching ignores case using the default locale and checks the name or the
				  // description, so "red" matches an outfit named "Red Dress". A match is kept
				  // only if OutfitFilter has not set its visibility to GONE.
				  if (constraint != null && constraint.toString().length() > 0) { 
					  	filterText = constraint.toString();
				   for (Outfit ie: pla.outfits) { 
				    if (ie.name
				      .toUpperCase(Locale.getDefault())
				      .contains(
				    		  filterText.toUpperCase(Locale
				      .getDefault()))||ie.description
					      .toUpperCase(Locale.getDefault())
					      .contains(
					    		  filterText.toUpperCase(Locale
					      .getDefault())))
				   {
					if (ie.visibility != View.GONE){
					    	 filterList.add(ie);
					}
				   }
				  }
				  } else {
					  // With an empty or null constraint, every outfit not set to GONE is returned and
					  // publishResults clears the highlight.
					 for (Outfit ie: pla.outfits) { 
						if (ie.visibility != View.GONE){
						    	 filterList.add(ie);
						}
					 }
				 }
				  // The count equals the number of outfits added to filterList.
				  Object[] ll = filterList.toArray();
				  results.values = filterList;
				  results.count = ll.length;
				  return results;
				 }

				}
						
	}
