/*
 * Lists the outfit templates held by the application in a filterable adapter, drawing each row's
 * image, name and position counter according to the layout resource it was built with. A filter
 * rebuilds the shown list from the application's full list, keeping templates whose visibility is
 * not 8 and, when text is typed, whose name contains that text in any case. The filter's result
 * replaces the adapter's list, and the typed text is kept so that getView can highlight it in each
 * name.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

public class OutfitTemplateArrayAdapter extends ArrayAdapter<OutfitTemplate> implements Filterable
{
	/**
	 * Starts as the application's own list; after any filtering it is the filter's new list, which
	 * getView, getCount and getChild all read.
	 */
	private ArrayList<OutfitTemplate> data;
	private int itemTemplate;
	private VisibilityFilter filter;
	/**
	 * Null when no text is typed, so names are drawn with no highlight.
	 */
	private String filterText;
	private ElneFenApplication elneFenApplication;
	
	public OutfitTemplateArrayAdapter(Context context, ElneFenApplication elneFenApplication, int itemTemplate)
	{
		super(context,itemTemplate,elneFenApplication.outfitTemplates);
		this.elneFenApplication=elneFenApplication;
		this.data=elneFenApplication.outfitTemplates;
		this.itemTemplate=itemTemplate;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view=convertView; 
    	
    	if (view==null){view=LayoutInflater.from(getContext()).inflate(itemTemplate, null);}
    	
    	ImageViewWithAnimation imageViewImage=(ImageViewWithAnimation) view.findViewById(R.id.imageViewImage);
    	// The full-size gallery layout loads the full-size image; every other layout loads the
    	// regular one.
    	if (itemTemplate==R.layout.galleryitem_full){imageViewImage.setImageBitmapFromDataBaseFullSize(elneFenApplication, data.get(position));}
    	else{imageViewImage.setImageBitmapFromDataBase(elneFenApplication, data.get(position));}
    	
		TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
		textViewName.setTypeface(Constants.typeface);
		
		// The alert dialog row uses black text and a plain name with no highlight.
		if (itemTemplate==R.layout.listitem_alertdialogoutfittemplate)
		{
			textViewName.setTextColor(Color.BLACK);
			textViewName.setText(data.get(position).name);
		}
		else
		{
			textViewName.setTextColor(elneFenApplication.textColorNormal);
			GenericUtils.SetTextWithHighLight(textViewName,data.get(position).name,filterText);	//Draw text with highlighted searched text.
		}
		
		TextView textViewCounter=(TextView) view.findViewById(R.id.textViewCounter);
		if (textViewCounter!=null)
		{
			// Position is zero-based, so the first of five rows shows "(1/5)".
			textViewCounter.setText("("+(position+1)+"/"+this.getCount()+")");
			textViewCounter.setTextColor(elneFenApplication.textColorNormal);
			textViewCounter.setTypeface(Constants.typeface);
		}
		
		return view;
	}

	/**
	 * Indexes the current, possibly filtered list, so a position from the filtered view maps to
	 * the right template.
	 */
	public OutfitTemplate getChild(int outfitTemplatePosition) {return data.get(outfitTemplatePosition);}
	
	@Override
	public int getCount(){return data.size();}

	@Override
	public Filter getFilter(){if(filter==null) filter=new VisibilityFilter();return filter;}
	
	private class VisibilityFilter extends Filter {
        @SuppressWarnings("unchecked")
        
        //Function used for publishing the result once we have computed it
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // An empty prefix is stored as null, matching the no-highlight case in getView.
            filterText = (prefix != null && prefix.toString().length() > 0) ? prefix.toString() : null;
            data = (ArrayList<OutfitTemplate>) results.values;
            // With no matches the list is invalidated rather than just refreshed.
            if (results.count > 0) //there are filtered results
                notifyDataSetChanged();
            else //empty filtered results
                notifyDataSetInvalidated();
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<OutfitTemplate> outfitTemplates = new ArrayList<OutfitTemplate>();
            // This local hides the field of the same name; only publishResults sets the field.
            String filterText;
           
            if (prefix != null && prefix.toString().length() > 0)
            {
            	// publishResults saves the prefix for getView to highlight on the UI thread.
            	filterText= prefix.toString();
            	// Always scans the application's full list, so a new prefix is matched from
            	// scratch and does not narrow a previous result; both sides are upper-cased with
            	// the default locale.
            	for (OutfitTemplate outfitTemplate:elneFenApplication.outfitTemplates)
            	{
            		if (outfitTemplate.name.toUpperCase(Locale.getDefault()).contains(filterText.toUpperCase(Locale.getDefault())) && outfitTemplate.visibility!=8) {outfitTemplates.add(outfitTemplate);}
            	}
            }
            else
            {
            	// With no prefix, every template whose visibility is not 8 is kept.
            	filterText = null;
            	for (OutfitTemplate outfitTemplate:elneFenApplication.outfitTemplates)
            	{
            		if (outfitTemplate.visibility!=8) {outfitTemplates.add(outfitTemplate);}
            	}
            }
            
            results.values=outfitTemplates;
            results.count=outfitTemplates.size();
                        
            return results;
        }
    }
}
