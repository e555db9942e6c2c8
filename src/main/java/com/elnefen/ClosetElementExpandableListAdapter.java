/*
 * Groups visible closet elements under their categories for an expandable list. Each sort call
 * reorders the application's shared element list in place and then rebuilds two parallel lists:
 * category ids and, at the same index, the matching elements. Elements whose category is not among
 * the known categories fall into a trailing group with id 0. Groups left empty after filtering are
 * then dropped. The group and child callbacks only read these lists, so they show whatever the
 * last sort or refresh built.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

public class ClosetElementExpandableListAdapter extends BaseExpandableListAdapter implements IClosetElementSort {

	private Context context;
	/**
	 * Parallel to `closetElementsInCategories`: index i holds the category id of group i, and that
	 * list's index i holds its elements.
	 */
	private ArrayList<Integer> categories;
	private ArrayList <ArrayList <ClosetElement> > closetElementsInCategories;
	private ElneFenApplication elneFenApplication;
	/**
	 * Text of the last rebuild, used by `getChildView` for highlighting; null means no highlight.
	 */
	private String filterText;
	
	public ClosetElementExpandableListAdapter(Context applicationContext, ElneFenApplication pca) {
		context = applicationContext;
		elneFenApplication = pca;
		
		// Sorting here also builds the group lists, which stay null until the first sort; every
		// group and child callback reads them.
		if (elneFenApplication.elementSortType == sortType.ascending)
			sort_ascending(null,elneFenApplication.elementSortCriter);
		else
			sort_descending(null,elneFenApplication.elementSortCriter);
	}
	
	/**
	 * Re-sorts with the application's current settings and rebuilds groups, keeping only elements
	 * matching the new text.
	 */
	public void refreshChildrens(String filterText){
		if (elneFenApplication.elementSortType == sortType.ascending)
			sort_ascending(filterText, elneFenApplication.elementSortCriter);
		else
			sort_descending(filterText, elneFenApplication.elementSortCriter);
	}
	
	public void sort_ascending(String filterText, ClosetElement.elementSortCriteria elementSortCriter) {
		// The shared list is sorted before regrouping because `generateChildrens` walks it in
		// order, so children within each group follow this sort.
		elneFenApplication.ClosetElementsSortAscending(elneFenApplication.closetElements, elementSortCriter);
		generateChildrens(filterText);
		
		notifyDataSetChanged();
	}

	public void sort_descending(String filterText, ClosetElement.elementSortCriteria elementSortCriter) {
		elneFenApplication.ClosetElementsSortDescending(elneFenApplication.closetElements, elementSortCriter);
		generateChildrens(filterText);
		
		notifyDataSetChanged();
	}

	private void generateChildrens(String filterText){
		this.filterText = filterText;
		// Both lists are replaced on every rebuild, so earlier group positions no longer apply.
		categories = new ArrayList<Integer>();
		closetElementsInCategories = new ArrayList <ArrayList <ClosetElement> >();

		// Categories are reordered in place unless the criterion is `none`; group order follows
		// this order.
		if(elneFenApplication.categorySortCriter != Category.categorySortCriteria.none){
			if (elneFenApplication.categorySortType == sortType.ascending)
				elneFenApplication.CategoriesSortAscending(elneFenApplication.categories,elneFenApplication.categorySortCriter);
			else
				elneFenApplication.CategoriesSortDescending(elneFenApplication.categories,elneFenApplication.categorySortCriter);
		}
		
	    // Add empty array lists for each category into our 2D array list
		for(Category category : elneFenApplication.categories){
			categories.add(category.id);
			closetElementsInCategories.add(new ArrayList <ClosetElement> ());
	    }

		// The catch-all group 0 must exist before `addItem` runs, since unmatched categories are
		// routed to it.
		categories.add(0);
		closetElementsInCategories.add(new ArrayList <ClosetElement> ());
	  	
	  	ArrayList<ClosetElement> tcloset = elneFenApplication.closetElements;
	  	
	  	for(int i=0; i<tcloset.size(); i++){
	  		addItem(tcloset.get(i), filterText);
	    }
	  	
	  	//already added elements in childrens, now should delete empties from categories
	  	ArrayList<Integer> emptyIds = new ArrayList<Integer>();
	  	// Indexes are inserted at the front, so `emptyIds` runs high to low. For group sizes
	  	// [2,0,3,0] it holds [3,1], and removing 3 first keeps index 1 valid.
	  	for(int i=0; i<closetElementsInCategories.size(); i++){
	  		if(closetElementsInCategories.get(i).size() == 0)
	  			emptyIds.add(0,i);
	  	}
	  	for(int id : emptyIds){
	  		// `id` is a primitive int, so `remove(int)` removes by index; with an `Integer` it
	  		// would remove by value from `categories`.
	  		categories.remove(id);
	  		closetElementsInCategories.remove(id);
	  	}
	}

	private void addItem(ClosetElement ce, String filterText){
		boolean ok = true;
		// Only `VISIBLE` elements qualify. A null filter skips the text test; otherwise name or
		// description must contain the text, ignoring case.
		if(ce.visibility == View.VISIBLE){
			if(filterText != null){
				if(!ce.name.toUpperCase(Locale.getDefault()).contains(filterText.toUpperCase(Locale.getDefault())) &&
						!ce.description.toUpperCase(Locale.getDefault()).contains(filterText.toUpperCase(Locale.getDefault())))
					ok = false;
			}
		}else
			ok = false;
		if(ok){
			// `indexOf` compares ids by equality; an element whose category id is absent goes to
			// the group holding id 0.
			if(categories.indexOf(ce.category) != -1)
				closetElementsInCategories.get(categories.indexOf(ce.category)).add(ce);
			else
				closetElementsInCategories.get(categories.indexOf(0)).add(ce);
		}
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int category, int closetElementPosition) {
		return closetElementsInCategories.get(category).get(closetElementPosition);
	}

	@Override
	public long getChildId(int category, int closetElementPosition) {
		// Child and group ids are plain positions, matching `hasStableIds` returning false, since
		// rebuilds shift positions.
		return closetElementPosition;
	}

	@Override
	public View getChildView(int category, int closetElementPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ClosetElement closetElement = (ClosetElement) getChild(category, closetElementPosition);
		if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listitem_closetelement,
                    null);
        }
		
		// Every row uses one layout, so these lookups expect each view to exist and are not
		// null-checked.
		ImageViewWithAnimation imageViewImageWithAnimation = (ImageViewWithAnimation) convertView.findViewById(R.id.imageViewImage);
		imageViewImageWithAnimation.setImageBitmapFromDataBase(elneFenApplication, closetElement);
		

		ImageView ImageStatus = (ImageView) convertView.findViewById(R.id.imageViewStatus);
		Utils.SetStatusImage(context, closetElement.status, ImageStatus);
		
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
		textViewName.setTextColor(elneFenApplication.textColorNormal);
		GenericUtils.SetTextWithHighLight(
				textViewName,
				closetElement.name, filterText);
		textViewName.setTypeface(Constants.typeface);
		
		TextView TextViewDescription = (TextView)convertView.findViewById(R.id.textViewDescription);
		TextViewDescription.setTextColor(elneFenApplication.textColorNormal);
		GenericUtils.SetTextWithHighLight(TextViewDescription, closetElement.description, filterText);
		TextViewDescription.setTypeface(Constants.typeface);
		
		RatingBar ratingBarRating= (RatingBar)convertView.findViewById(R.id.ratingBarRating);
		if(closetElement.rating > 0.0F){
			ratingBarRating.setRating(closetElement.rating);
			ratingBarRating.setVisibility(View.VISIBLE);
		}
		else
			ratingBarRating.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int category) {
		return closetElementsInCategories.get(category).size();
	}

	@Override
	public Category getGroup(int category) {
		// Maps the group position to its stored category id, then asks the application for that
		// category.
		return elneFenApplication.getCategoryById(categories.get(category));
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public long getGroupId(int category) {
		return category;
	}

	@Override
	public View getGroupView(int category, boolean isExpanded, View convertView,
			ViewGroup parent) {
		String headerTitle = "";
        Category c = getGroup(category);
        // If no category is returned, the header shows only the count.
        if(c != null)
        	headerTitle = c.name;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listitem_closetelementcategory,
                    null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.textViewName);
        lblListHeader.setTextColor(elneFenApplication.textColorNormal);
        // For a group titled "Shoes" with 3 children, the header is "Shoes (" + `res_items`
        // formatted with 3 + ")".
        lblListHeader.setText(headerTitle+" ("+String.format(context.getString(R.string.res_items), getChildrenCount(category))+")");
        lblListHeader.setTypeface(Constants.typeface);

        return convertView;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public boolean isChildSelectable(int category, int closetElementPosition) {
		return true;
	}

}
