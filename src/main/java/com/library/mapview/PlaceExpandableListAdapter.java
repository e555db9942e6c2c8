/*
 * Feeds an expandable list in which each group is a place category and its children are the places
 * of that category. generateChildrens rebuilds two parallel lists from the full place list, the
 * five show flags and an optional name filter: the enabled categories, and the matching places for
 * each category. Group and child positions index into these lists. The adapter itself does not
 * call notifyDataSetChanged after regrouping. Child rows highlight the filter text in names and,
 * for favorites, show a delete icon whose tap is sent to the registered listener.
 */
package com.library.mapview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.generic.GenericUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PlaceExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Full unfiltered input; it is read on every regroup and not changed here.
	 */
	private ArrayList<Place> placeList;
	/**
	 * placeTypeList.get(i) is the category of the places in places.get(i); generateChildrens keeps
	 * both lists at the same length and order.
	 */
	private ArrayList<MapViewConstants.placeTypes> placeTypeList;
	private ArrayList<ArrayList<Place>> places;
	private Boolean showClothing;
	private Boolean showBeauty;
	private Boolean showJewelry;
	private Boolean showShoe;
	private Boolean showShoppingMall;
	private String filterText;

	public interface OnFavoriteDeletedListener{
		void FavoriteDeleted(Place place);
	}
	private OnFavoriteDeletedListener onFavoriteDeletedListener;

	/**
	 * Constructor
	 * @param context
	 * @param placeList
	 * @param showClothing
	 * @param showBeauty
	 * @param showJewelry
	 * @param showShoe
	 * @param showShoppingMall
	 */
	public PlaceExpandableListAdapter(Context context, ArrayList<Place> placeList, Boolean showClothing, Boolean showBeauty, Boolean showJewelry, Boolean showShoe, Boolean showShoppingMall) {
		this.context = context;
		this.placeList = placeList;
		this.showClothing = showClothing;
		this.showBeauty = showBeauty;
		this.showJewelry = showJewelry;
		this.showShoe = showShoe;
		this.showShoppingMall = showShoppingMall;
		// Starts with no filter, so every place of an enabled category is grouped.
		this.generateChildrens(null);
	}

	/**
	 * Groups the places by type, keeping only those whose name matches the filter
	 * @param filterText
	 */
	public void generateChildrens(String filterText){
		// Kept so getChildView can highlight the same text in names.
		this.filterText = filterText;
		
		placeTypeList = new ArrayList<MapViewConstants.placeTypes>();
		places = new ArrayList<ArrayList<Place>>();
		// Groups follow the enum's declaration order; the me type is always skipped, as is any
		// type other than the five with a show flag.
		for (MapViewConstants.placeTypes placeType : MapViewConstants.placeTypes.values()) {
			if (placeType != MapViewConstants.placeTypes.me){
				if (placeType == MapViewConstants.placeTypes.clothing_store && showClothing || 
						placeType == MapViewConstants.placeTypes.beauty_salon && showBeauty ||
						placeType == MapViewConstants.placeTypes.jewelry_store && showJewelry ||
						placeType == MapViewConstants.placeTypes.shoe_store && showShoe ||
						placeType == MapViewConstants.placeTypes.shopping_mall && showShoppingMall){
					placeTypeList.add(placeType);
					places.add(new ArrayList<Place>());
				}
			}
			
		}
		
		for (Place place : placeList) {
			// The match is a case-insensitive substring check in the default locale, e.g. filter
			// "sho" matches "Shoe Corner"; a null filter keeps every place.
			if (filterText == null || (filterText != null && place.name.toUpperCase(Locale.getDefault()).contains(filterText.toUpperCase(Locale.getDefault())))){
				// Places whose type is not an enabled group are dropped.
				if (placeTypeList.indexOf(place.placeType) != -1){
					places.get(placeTypeList.indexOf(place.placeType)).add(place);
				}
			}
		}
		
		// Delete empty arrays
		ArrayList<Integer> toDelete = new ArrayList<Integer>();
		for (int i = 0; i < places.size(); i++) {
			if (places.get(i).size() == 0){
				// Inserting at the front keeps the collected indices in descending order.
				toDelete.add(0, i);
			}
		}
		// We delete in reverse
		for (int index : toDelete) {
			placeTypeList.remove(index);
			places.remove(index);
		}
	}
	
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int placeTypePosition, int placePosition) {
        return places.get(placeTypePosition).get(placePosition);
    }

    @Override
    public long getChildId(int placeTypePosition, int placePosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return placePosition;
    }

    @Override
    public View getChildView(int placeTypePosition, int placePosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Place place = (Place) getChild(placeTypePosition, placePosition);
        
        // Margins are captured only when a row is first inflated, before any favorite margins are
        // applied, so recycled rows still hold the layout's values.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listitem_place, null);
            // Keep the layout's own name margins so non-favorite rows can be restored to them.
            RelativeLayout.LayoutParams initialParams = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.textViewName).getLayoutParams();
            convertView.setTag(R.id.textViewName, new int[]{initialParams.leftMargin, initialParams.topMargin, initialParams.rightMargin, initialParams.bottomMargin});
        }
        
        // Name
        TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
        GenericUtils.SetTextWithHighLight(textViewName, place.name, filterText);
        
        // We check if is favorite to add some margin
        if (place.isFavorite){
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewName.getLayoutParams();
        	params.setMargins(15, 0, 26, 0);
        	textViewName.setLayoutParams(params);
        }else{
        	int[] margins = (int[]) convertView.getTag(R.id.textViewName);
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewName.getLayoutParams();
        	params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        	textViewName.setLayoutParams(params);
        }
        
        // Delete image
        ImageView imageViewDelete = (ImageView) convertView.findViewById(R.id.imageViewDelete);
        if (place.isFavorite){
        	imageViewDelete.setVisibility(View.VISIBLE);
        	// A new listener is attached on each bind so it captures the place this row now shows.
        	imageViewDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
    		    	if (onFavoriteDeletedListener != null){
    		    		onFavoriteDeletedListener.FavoriteDeleted(place);
    		    	}
				}
			});
        }else{
        	// Non-favorites keep the previous listener but cannot tap it while the icon is gone.
        	imageViewDelete.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int placeTypePosition) {
        return places.get(placeTypePosition).size();
    }

    @Override
    public MapViewConstants.placeTypes getGroup(int placeTypePosition) {
        return placeTypeList.get(placeTypePosition);
    }

    @Override
    public int getGroupCount() {
        return placeTypeList.size();
    }

    @Override
    public long getGroupId(int placeTypePosition) {
        return placeTypePosition;
    }

    @Override
    public View getGroupView(int placeTypePosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	MapViewConstants.placeTypes placeType = getGroup(placeTypePosition);
    	    	
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listitem_placetype, null);
        }

        TextView item = (TextView) convertView.findViewById(R.id.textViewName);

		// Shows the localized category name followed by its child count, e.g. the shoes label plus
		// " (4)" for four shoe stores; any other type leaves the recycled view's text unchanged.
		switch (placeType) {
		case clothing_store:
			item.setText(convertView.getResources().getString(R.string.res_clothing) + " (" + getChildrenCount(placeTypePosition) + ")");
			break;
		case beauty_salon:
			item.setText(convertView.getResources().getString(R.string.res_beauty) + " (" + getChildrenCount(placeTypePosition) + ")");
			break;
		case jewelry_store:
			item.setText(convertView.getResources().getString(R.string.res_jewelry) + " (" + getChildrenCount(placeTypePosition) + ")");
			break;
		case shoe_store:
			item.setText(convertView.getResources().getString(R.string.res_shoes) + " (" + getChildrenCount(placeTypePosition) + ")");
			break;
		case shopping_mall:
			item.setText(convertView.getResources().getString(R.string.res_shoppingmall) + " (" + getChildrenCount(placeTypePosition) + ")");
			break;
		default:
			break;
		}

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions that shift whenever generateChildrens regroups.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

	public void setFavoriteDeletedListener(OnFavoriteDeletedListener onFavoriteDeletedListener) {
		this.onFavoriteDeletedListener = onFavoriteDeletedListener;
	}	

}
