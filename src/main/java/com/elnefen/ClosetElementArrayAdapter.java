/*
 * Presents a filtered, sorted list of closet elements as rows of a gallery or list, one row per
 * element. The adapter reads its rows from `data`, which starts as the application's shared
 * `closetElements` list and is replaced by a filtered copy each time `VisibilityFilter` publishes.
 * The filter runs on a worker thread and produces a new list. `publishResults` then stores the
 * search text, swaps the list in and re-sorts it with the application's sort settings. `getView`
 * fills each row from `data` and highlights the stored search text.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

public class ClosetElementArrayAdapter extends ArrayAdapter<ClosetElement> implements Filterable, IClosetElementSort {
	/**
	 * Every position-based read (`getView`, `getChild`, `getCount`) goes through this list, so
	 * after filtering, positions and counts refer to the filtered copy and not to the shared list.
	 */
	private ArrayList<ClosetElement> data;
	private int itemTemplate;
	private ElneFenApplication elneFenApplication;
	/**
	 * Stays null when no search text is active; `getView` passes it to `SetTextWithHighLight` for
	 * name and description.
	 */
	private String filterText;
	
	// Custom Filter Class
	private VisibilityFilter filter;

	ClosetElementArrayAdapter(Context context,
			ElneFenApplication elneFenApplication, int itemTemplate) {
		// The base class receives the shared list, but `getCount` is overridden to count `data`,
		// so row counts follow whichever list `data` currently holds.
		super(context, itemTemplate, elneFenApplication.closetElements);
		this.elneFenApplication = elneFenApplication;
		data = this.elneFenApplication.closetElements;
		this.itemTemplate = itemTemplate;
		
		// Orders the shared list before the first row is drawn, using the application-wide
		// direction and criterion.
		if (this.elneFenApplication.elementSortType == sortType.ascending)
			sort_ascending(null,this.elneFenApplication.elementSortCriter);
		else
			sort_descending(null,this.elneFenApplication.elementSortCriter);
	}
	
	/**
	 * The `filterText` argument is not read. Whatever list `data` holds is reordered in place
	 * under a lock on that list, then views are told to refresh.
	 */
	public void sort_ascending(String filterText, ClosetElement.elementSortCriteria elementSortCriter) {
		synchronized (data) {
			this.elneFenApplication.ClosetElementsSortAscending(data, elementSortCriter);
		}
		notifyDataSetChanged();
	}

	public void sort_descending(String filterText, ClosetElement.elementSortCriteria elementSortCriter) {
		synchronized (data) {
			this.elneFenApplication.ClosetElementsSortDescending(data, elementSortCriter);
		}
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageViewImage;
		View row;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A new row is inflated only when no recycled row is offered; otherwise the old row's
			// views are overwritten below.
			row = inflater.inflate(itemTemplate, null);
		} else
			row = convertView;
		
		// The layout decides the image view type: the animated view loads from the database (full
		// size for the full gallery item), and a plain view gets the small stored image.
		if(row.findViewById(R.id.imageViewImage) instanceof ImageViewWithAnimation){
			ImageViewWithAnimation imageViewImageWithAnimation = (ImageViewWithAnimation) row.findViewById(R.id.imageViewImage);
			if (itemTemplate == R.layout.galleryitem_full){
				imageViewImageWithAnimation.setImageBitmapFromDataBaseFullSize(elneFenApplication, data.get(position));
			}
			else
				imageViewImageWithAnimation.setImageBitmapFromDataBase(elneFenApplication, data.get(position));
			imageViewImage = imageViewImageWithAnimation;
		} else {
			imageViewImage = (ImageView) row.findViewById(R.id.imageViewImage);
			imageViewImage.setImageBitmap(elneFenApplication.getDataBaseImage(data.get(position), DataManager.imageSizeTypes.small));
		}
		// The element id stored as the tag is what `ImageListener` parses back to find the
		// element.
		imageViewImage.setTag(data.get(position).id);
		if (itemTemplate == R.layout.galleryitem_closetelement)
			imageViewImage.setOnTouchListener(ImageListener);
		
		// Disabled elements are drawn faint, at alpha 50 out of 255, instead of being hidden.
		if(data.get(position).enabled)
			imageViewImage.setAlpha(255);
		else
			imageViewImage.setAlpha(50);

		// Each optional view is null-checked because different item templates contain different
		// subsets of these views.
		ImageView IconView1 = (ImageView) row.findViewById(R.id.imageViewSelected);
		if (IconView1 != null){
			IconView1.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
			if(data.get(position).isSelected)
				IconView1.setVisibility(View.VISIBLE);
			else
				IconView1.setVisibility(View.GONE);
		}
		
		ImageView ImageStatus = (ImageView) row.findViewById(R.id.imageViewStatus);
		if(ImageStatus != null)
			Utils.SetStatusImage(getContext(), data.get(position).status, ImageStatus);
		
		TextView textViewName = (TextView)row.findViewById(R.id.textViewName);
		GenericUtils.SetTextWithHighLight(
				textViewName,
				data.get(position).name, filterText);
		if(itemTemplate != R.layout.galleryitem_closetelement){
			textViewName.setTextColor(elneFenApplication.textColorNormal);
			textViewName.setTypeface(Constants.typeface);
		}

		TextView TextViewDescription = (TextView)row.findViewById(R.id.textViewDescription);
		if(TextViewDescription != null){
			GenericUtils.SetTextWithHighLight(TextViewDescription, data.get(position).description, filterText);
			if(itemTemplate != R.layout.galleryitem_closetelement){
				TextViewDescription.setTextColor(elneFenApplication.textColorNormal);
				TextViewDescription.setTypeface(Constants.typeface);
			}
		}

		TextView textViewCounter= (TextView)row.findViewById(R.id.textViewCounter);
		if(textViewCounter != null){
			// Position is zero-based and the total comes from `data`, so the first of five
			// filtered items shows "(1/5)".
			textViewCounter.setText("(" + (position+1) + "/" + this.getCount() + ")");
			textViewCounter.setTextColor(elneFenApplication.textColorNormal);
			textViewCounter.setTypeface(Constants.typeface);
		}
		
		RatingBar ratingBarRating= (RatingBar)row.findViewById(R.id.ratingBarRating);
		if(ratingBarRating != null){
			// A rating of zero or less hides the bar rather than showing empty stars.
			if(data.get(position).rating > 0.0F){
				ratingBarRating.setRating(data.get(position).rating);
				ratingBarRating.setVisibility(View.VISIBLE);
			}
			else
				ratingBarRating.setVisibility(View.GONE);
		}
		
		return row;
	}

	public ClosetElement getChild(int closetElementPosition) {
		return data.get(closetElementPosition);
	}

	public int getCount() {
		return this.data.size();
	}

	public Filter getFilter() {
		if (filter == null){
			filter = new VisibilityFilter();
		}

		return filter;
	}
	/**
	 * On a press, resolves the element from the tag id and, if it is enabled, attaches it as the
	 * tag of the Gallery two levels up (the image's parent's parent). Returning false leaves the
	 * touch unconsumed, so the gallery still receives it.
	 */
	private View.OnTouchListener ImageListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	if(event.getAction() == MotionEvent.ACTION_DOWN){
        		ClosetElement el = elneFenApplication.getClosetElementById(Integer.parseInt(v.getTag().toString()));
    			if(el.enabled){
		            Gallery pt = (Gallery)(v.getParent()).getParent();
		            pt.setTag(el);
    			}
        	}
			return false;
        }
    };
	/**
	 * Builds a new list of matching elements; it never changes the shared list itself.
	 */
	private class VisibilityFilter extends Filter {

		// Invoked in a worker thread to filter the data according to the
		// constraint.
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			ArrayList<ClosetElement> FilteredArrayNames = new ArrayList<ClosetElement>();

			// Locks the shared list, the same object the sort methods lock while `data` still
			// refers to it, so iteration does not overlap a sort started through the adapter.
			synchronized (elneFenApplication.closetElements) {
			if (constraint != null && constraint.toString().length() > 0) {
				// publishResults stores this text in the field getView reads to highlight matches.
				String filterText = constraint.toString();
				for (ClosetElement celement : elneFenApplication.closetElements) {
					// Matching is a case-insensitive substring test on name or description, e.g.
					// "shi" matches "Shirt". Matches whose visibility is `GONE` are still
					// excluded.
					if (celement.name.toUpperCase(Locale.getDefault())
							.contains(filterText.toUpperCase(Locale.getDefault()))
						|| celement.description.toUpperCase(Locale.getDefault())
								.contains(filterText.toUpperCase(Locale.getDefault()))){
						if(celement.visibility != View.GONE)
							FilteredArrayNames.add(celement);
					}
				}
			} else {
				// With no search text, every element not marked `GONE` is kept.
				for (ClosetElement p : elneFenApplication.closetElements) {
					if(p.visibility != View.GONE)
						FilteredArrayNames.add(p);
				}
			}
			}

			results.values = FilteredArrayNames;
			results.count = FilteredArrayNames.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Empty text is stored as null, so rows show no highlight.
			filterText = (constraint != null && constraint.toString().length() > 0) ? constraint.toString() : null;
			data = (ArrayList<ClosetElement>) results.values;
			
			// The copy inherits the shared list's order, so re-sorting applies the current
			// criterion to the copy that `getView` will read.
			if (elneFenApplication.elementSortType == sortType.ascending)
				sort_ascending(null,elneFenApplication.elementSortCriter);
			else
				sort_descending(null,elneFenApplication.elementSortCriter);
			
			// An empty result invalidates the data set instead of just signalling a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}


}
