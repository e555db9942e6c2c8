package com.elnefen;

import android.content.Context;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Class which contains the list of Packing to show in the listviews
 */
public class PackingArrayAdapter extends
ArrayAdapter<Packing> implements Filterable {

	/**
	 * ElneFen application class
	 */
	private ElneFenApplication elneFenApplication;
	/**
	 * Id of item template to use in list view
	 */
	private int itemTemplate;

	/**
	 * List of packings to show in the list view
	 */
	private ArrayList<Packing> data;
	/**
	 * Used for Filtering the list items
	 */
	private VisibilityFilter filter;
	/**
	 * Filter text to highlight in the list
	 */
	private String filterText;

	/**
	 * Constructor
	 * @param context Context of the general application
	 * @param aElneFenApplication ElneFen application class
	 * @param aItemTemplate Id of item template to use in list view
	 */
	PackingArrayAdapter(Context context,
			ElneFenApplication aElneFenApplication, int aItemTemplate) {
		// The adapter starts on the application's own packings list, and data holds that same
		// reference, so sorting before any filter reorders the shared list. getCount and getView
		// read data, not the list passed to super.
		super(context, aItemTemplate, aElneFenApplication.packings);
		this.elneFenApplication = aElneFenApplication;
		this.data = aElneFenApplication.packings;
		this.itemTemplate = aItemTemplate;
		// The stored sort is applied at once; with criterion none the list keeps its stored order.
		if(aElneFenApplication.packingSortCriter != Packing.packingSortCriteria.none){
			if(aElneFenApplication.packingSortType == sortType.ascending){
				sort_ascending(aElneFenApplication.packingSortCriter);
			}else{
				sort_descending(aElneFenApplication.packingSortCriter);
			}
		}
	}
	/**
	 * Sort in ascending mode
	 * @param criteria Criteria used to sort the list
	 */
	public void sort_ascending(Packing.packingSortCriteria criteria){
		Collections.sort(data,
				new Comparator<Packing>() {

			/**
			 * Compares both packings by the given criteria
			 */
			public int compare(Packing obj1, Packing obj2) {
				// The -1 start value is returned only for a criterion that matches no case below;
				// a null criteria throws in the switch.
				int retorno = -1;

				switch (criteria) {
				case none:
				// None falls through to id. Smaller id comes first: ids 3 and 7 give -1, so 3
				// precedes 7.
				case id:
					if (obj2.id>obj1.id)
						retorno= -1;
					else if (obj2.id<obj1.id)
						retorno= 1;
					else
						retorno=0;
					break;
				case name:
					retorno = obj1.name.compareToIgnoreCase(obj2.name);
					break;
					case date:
						retorno = obj1.date.compareTo(obj2.date);
						break;
				}
				return retorno;
			}
		});
		// Sorting in place does not tell the list view, so it is notified here.
		notifyDataSetChanged();
	}
	/**
	 * Sort in descending mode
	 * @param criteria Criteria used to sort the list
	 */
	public void sort_descending(Packing.packingSortCriteria criteria){
		Collections.sort(data,
				new Comparator<Packing>() {

			/**
			 * Compares both packings by the given criteria
			 */
			public int compare(Packing obj1, Packing obj2) {
				int retorno = -1;

				switch (criteria) {
				case none:
				// None falls through to id. Larger id comes first: ids 7 and 3 give -1, so 7
				// precedes 3.
				case id:
					if (obj1.id>obj2.id)
						retorno= -1;
					else if (obj1.id<obj2.id)
						retorno= 1;
					else
						retorno=0;
					break;
				case name:
					retorno = obj2.name.compareToIgnoreCase(obj1.name);
					break;
					case date:
						retorno = obj2.date.compareTo(obj1.date);
						break;
				}
				return retorno;
			}
		});
		notifyDataSetChanged();
	}
	@Override
	/**
	 * Returns a view filled with the object data
	 * @param position Position in the list
	 * @param convertView Reusable view
	 * @param parent The parent of the object in list
	 * @return The item view filled with data
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = LayoutInflater.from(this.getContext()).inflate(itemTemplate, null);

        // Every item template must contain imageViewImage and textViewName, since they are used
        // without a null check; the date, description, weight and counter views are optional.
        ImageViewWithAnimation imageView = ((ImageViewWithAnimation)vi.findViewById(R.id.imageViewImage));
        // Only the galleryitem_full template loads the full-size image.
        if(itemTemplate == R.layout.galleryitem_full)
        	imageView.setImageBitmapFromDataBaseFullSize(this.elneFenApplication, this.data.get(position));
        else
        	imageView.setImageBitmapFromDataBase(this.elneFenApplication, this.data.get(position));
		
		// Disabled packings are drawn at alpha 50 of 255.
		if(this.data.get(position).enabled)
			imageView.setAlpha(255);
		else
			imageView.setAlpha(50);

        TextView textViewDate = ((TextView) vi.findViewById(R.id.textViewDate));
        
        if(textViewDate != null){
        	textViewDate.setTextColor(elneFenApplication.textColorNormal);
        	textViewDate.setText(GenericUtils.calendarToString(data.get(position).date));
        	textViewDate.setTypeface(Constants.typeface);
        }
        
        TextView textViewName = ((TextView) vi.findViewById(R.id.textViewName));
        textViewName.setTextColor(elneFenApplication.textColorNormal);
        // The filterText is null when no filter text is set, so nothing is highlighted.
        GenericUtils.SetTextWithHighLight(textViewName,data.get(position).name, filterText);
        textViewName.setTypeface(Constants.typeface);

        TextView textViewDescription = ((TextView) vi.findViewById(R.id.textViewDescription));
        
        if(textViewDescription != null){
        	textViewDescription.setTextColor(elneFenApplication.textColorNormal);
        	GenericUtils.SetTextWithHighLight(textViewDescription,data.get(position).description
					, filterText);
        	textViewDescription.setTypeface(Constants.typeface);
        }
        
        
        TextView textViewWeight = ((TextView) vi.findViewById(R.id.textViewWeight));
        
        if(textViewWeight != null){
            textViewWeight.setText(getContext().getResources()
        			.getString(R.string.res_weight) + " ("+GenericUtils.numberFormat((this.data.get(position).weight())) +")");
            textViewWeight.setTextColor(elneFenApplication.textColorNormal);
            textViewWeight.setTypeface(Constants.typeface);
        }

        TextView textViewCounter = ((TextView) vi.findViewById(R.id.textViewCounter));
        
        if(textViewCounter != null){
        	// Position is zero-based, so the first of 5 shown packings reads (1/5); the total is
        	// the filtered count.
        	textViewCounter.setText("("+(position+1)+"/"+this.getCount()+")");
        	textViewCounter.setTextColor(elneFenApplication.textColorNormal);
        	textViewCounter.setTypeface(Constants.typeface);
        }
		return vi;
	}

	/**
	 * Gets the packing at the given position
	 * @param PackingPosition Position of the packing
	 * @return Packing found
	 */
	public Packing getChild(int PackingPosition) {
		return this.data.get(PackingPosition);
	}

	@Override
	public int getCount() {
		return data.size();
	}
	/**
	 * Retrieves the custom filter
	 * @return Custom filter
	 */
	public Filter getFilter() {
		// The filter is created on first use and the same instance is reused afterwards.
		if (filter == null)
			filter =  new VisibilityFilter();

		return filter;
	}
	/**
	 * Class to filter a list of elements
	 */
	private class VisibilityFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// The data now points to a new filtered list rather than the application's list. It is
			// sorted again because filtering builds it in the application's list order.
			data = (ArrayList<Packing>) results.values;
			filterText = (prefix != null && prefix.toString().length() > 0) ? prefix.toString() : null;
			
			if(PackingArrayAdapter.this.elneFenApplication.packingSortCriter != Packing.packingSortCriteria.none){
				if(PackingArrayAdapter.this.elneFenApplication.packingSortType == sortType.ascending){
					PackingArrayAdapter.this.sort_ascending(PackingArrayAdapter.this.elneFenApplication.packingSortCriter);
				}else{
					PackingArrayAdapter.this.sort_descending(PackingArrayAdapter.this.elneFenApplication.packingSortCriter);
				}
			}
			
			
		      // An empty result invalidates the view instead of only reporting a change.
		      if (results.count > 0)
		      {
		    	  PackingArrayAdapter.this.notifyDataSetChanged();
		      }
		      else
		      {
		    	  PackingArrayAdapter.this.notifyDataSetInvalidated();
		      }
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();
			ArrayList<Packing> changedData = new ArrayList<Packing>();

			// This runs off the UI thread. A null or empty prefix keeps every packing whose
			// visibility is not 8, and publishResults clears the highlight.
			if (prefix != null && prefix.toString().length() > 0) {
				// The search text is not an empty String
				// so compare the search string with the packings
				for (Packing packing : elneFenApplication.packings) {
					// This is a case-insensitive substring match on name or description in the
					// default locale, not only a prefix. Each search starts from the full
					// application list, not the current filtered one.
					if (packing.name.toUpperCase(Locale.getDefault()).contains(
							prefix.toString().toUpperCase(Locale.getDefault()))
							|| packing.description.toUpperCase(Locale.getDefault()).contains(
									prefix.toString().toUpperCase(Locale.getDefault())))
					{
						// The search text is in the name or description of the
						// current Packing, so keep it if it is visible
						
						if(packing.visibility !=8){
							changedData.add(packing);
						}
					}
				}
			} else {
				for (Packing packing : elneFenApplication.packings) {
					
					if(packing.visibility !=8){
						changedData.add(packing);
					}
				}
			}
			// Return result .count = number of found packings, .values = the list
			// of these packings
			results.values = changedData;
			results.count = changedData.size();

			return results;
		}

	}
}
