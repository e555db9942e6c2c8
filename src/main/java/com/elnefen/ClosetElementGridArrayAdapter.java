/*
 * Shows closet elements in a grid with one itemTemplate view per element, reading from its own
 * data list rather than ArrayAdapter's internal list. data starts as the application's
 * closetElements and is sorted by the application's current sort settings. VisibilityFilter
 * replaces data with a case-insensitive name or description match over the full element list,
 * re-sorts it, and keeps the query so getView can highlight it. getCount, getView and getChild all
 * index data, so their positions match the list currently shown.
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
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

public class ClosetElementGridArrayAdapter extends ArrayAdapter<ClosetElement> implements Filterable, IClosetElementSort{

	private int itemTemplate;
	private ElneFenApplication elneFenApplication;
	/**
	 * The list behind getCount, getView and getChild; starts as the application's list and is
	 * replaced by each filter result.
	 */
	private ArrayList<ClosetElement> data;
	private VisibilityFilter filter;
	/**
	 * The last non-empty query, or null; used only to highlight names in getView.
	 */
	private String filterText;

	ClosetElementGridArrayAdapter(Context context, ElneFenApplication elneFenApplication, int itemTemplate)
	{
		super(context, itemTemplate,elneFenApplication.closetElements);
		
		this.elneFenApplication=elneFenApplication;
		this.data=elneFenApplication.closetElements;	
		this.itemTemplate=itemTemplate;
		
		// The initial order follows the application's saved sort type and criterion.
		if (this.elneFenApplication.elementSortType==sortType.ascending) sort_ascending(null,this.elneFenApplication.elementSortCriter);
		else sort_descending(null,this.elneFenApplication.elementSortCriter);
	}
	
	/**
	 * Sorts data through the application's helper, then redraws the grid.
	 */
	public void sort_ascending(String filterText, ClosetElement.elementSortCriteria sortType)
	{
		elneFenApplication.ClosetElementsSortAscending(data,sortType);
		this.notifyDataSetChanged();
	}
	
	public void sort_descending(String filterText, ClosetElement.elementSortCriteria sortType)
	{		
		elneFenApplication.ClosetElementsSortDescending(data,sortType);
		this.notifyDataSetChanged();	
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		View V= convertView;
		
		// A recycled convertView is reused, so each field below is set on every call to avoid
		// values left over from another position.
		if (V==null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			V = inflater.inflate(itemTemplate,null);
		}

		final ImageViewWithAnimation imageViewImage = (ImageViewWithAnimation) V.findViewById(R.id.imageViewImage);
		
		// The image is tagged with the element id; disabled elements are drawn at alpha 50 of 255,
		// roughly one fifth opaque.
		imageViewImage.setTag(data.get(position).id);
		imageViewImage.setImageBitmapFromDataBase(elneFenApplication,data.get(position));
		if (data.get(position).enabled)
			imageViewImage.setAlpha(255);
		else
			imageViewImage.setAlpha(50);
		
		
		ImageView imageViewSelected = (ImageView) V.findViewById(R.id.imageViewSelected);
		// The selection mark and the status image are optional in the template, hence the null
		// checks.
		if (imageViewSelected!=null)
		{ 
			imageViewSelected.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
			
			if (data.get(position).isSelected) imageViewSelected.setVisibility(View.VISIBLE);
			else 
			{
				imageViewSelected.setVisibility(View.GONE);
			}
	    }
		
		final ImageView imageViewStatus = (ImageView) V.findViewById(R.id.imageViewStatus);
		if (imageViewStatus!=null) Utils.SetStatusImage(getContext(),data.get(position).status, imageViewStatus);
		
		final TextView textViewName= (TextView) V.findViewById(R.id.textViewName);
		textViewName.setTextColor(elneFenApplication.textColorNormal);
		// Highlights the matched query in the name; with a null filterText no highlight is
		// applied.
		GenericUtils.SetTextWithHighLight(textViewName,data.get(position).name,filterText);
		textViewName.setTypeface(Constants.typeface);
		
		return V;
	}
	
	/**
	 * Reads data, so positions match what getView shows even after filtering.
	 */
	public ClosetElement getChild(int position) 
	{
		return data.get(position);
	}
	
	@Override
	public int getCount() 
	{
	     return data.size();
	}
	
	@Override
	public Filter getFilter()
	{
		// Created on first request and reused afterwards.
		if (filter == null) {
                filter = new VisibilityFilter();
        }  
        return filter;
	}   
	    
	private class VisibilityFilter extends Filter
	{
		@SuppressWarnings("unchecked")
		@Override
	    protected void publishResults(CharSequence prefix, FilterResults results) 
	    { 	
			  // Runs on the UI thread. data becomes the new filtered list, while
			  // elneFenApplication.closetElements is left as it was.
			  data=(ArrayList<ClosetElement>) results.values;
			  // An empty prefix is stored as null so getView highlights nothing.
			  filterText=(prefix!=null && prefix.toString().length()>0) ? prefix.toString() : null;
			  
			  // Filter output follows the order of the full list, so it is re-sorted only when a
			  // sort criterion is set.
			  if (elneFenApplication.elementSortCriter!=ClosetElement.elementSortCriteria.none)
		      {
				  if (elneFenApplication.elementSortType==sortType.ascending) sort_ascending(null,elneFenApplication.elementSortCriter);
				  else sort_descending(null,elneFenApplication.elementSortCriter);
		      }
			  
			  // With zero matches the adapter is invalidated instead of notified of a change.
			  if (results.count>0) notifyDataSetChanged();
			  else notifyDataSetInvalidated();
	    }
		 
	    @Override
	    protected FilterResults performFiltering(CharSequence prefix) 
	    { 	
	    	FilterResults results = new FilterResults();
	    	ArrayList<ClosetElement> ilist=new ArrayList<ClosetElement>();
	    	String filterText=null;
	    	
			// A null or empty prefix means no highlight text and keeps every element not marked
			// GONE.
			if (prefix!=null && prefix.toString().length()>0)   
			{       			 
				filterText=prefix.toString();
					
				// Always searches the full application list, so each query starts over rather than
				// narrowing the previous result; for example, "shirt" matches the name "Blue
				// Shirt" because both sides are upper-cased with the default locale.
				for (ClosetElement item:elneFenApplication.closetElements) 
	            {	   
					if(item.name.toUpperCase(Locale.getDefault()).contains(filterText.toUpperCase(Locale.getDefault()))
							||
					   item.description.toUpperCase(Locale.getDefault()).contains(filterText.toUpperCase(Locale.getDefault())))
	                {
						// Elements marked GONE are left out even when their name or description
						// matches.
						if(item.visibility!=View.GONE) ilist.add(item);
	                }
			   }	   
			}
			else
			{
				filterText=null;
					
				for (ClosetElement item:elneFenApplication.closetElements) 
	            {	                  
					if(item.visibility!=View.GONE) ilist.add(item);
	            }
			}

			results.values=ilist;
			results.count=ilist.size();
			return results;
	    }
	}
}
