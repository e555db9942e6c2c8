package com.elnefen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.library.generic.GenericConstants;
import com.elnefen.lite.R;

import java.util.ArrayList;

/**
 * Holds closet-specific filter criteria on top of BasicFilter. Zero, none or an empty brand means
 * a criterion is unset.
 */
public class ClosetElementFilter extends BasicFilter {
	
	int category=0;
	int subCategory=0;
	GenericConstants.elementColor color=GenericConstants.elementColor.none;
	ClosetElement.elementStatus status=ClosetElement.elementStatus.none;
	elementWashingTip washingTip=elementWashingTip.none;
	String brand="";
	
	public ClosetElementFilter(ElneFenApplication pca) {
		super(pca);
	}
	
	void visibleClosetElements(ArrayList<ClosetElement> tcloset){
		for(ClosetElement ce:tcloset){
			ce.visibility = View.VISIBLE;
			ce.enabled = true;
		}
	}
	
	/**
	 * Each element is first reset to VISIBLE, then any set criterion can only turn it GONE, so all
	 * set criteria must match. `enabled` is left unchanged here.
	 */
	void filterClosetElements(ArrayList<ClosetElement> tcloset){
		for(ClosetElement ce:tcloset){
			ce.visibility = View.VISIBLE;
			if(category != 0){ //if category set
				if (ce.category==category){ //if is the same category
					// The subcategory is only checked when a category is also set.
					if(subCategory != 0) //if subcategory set
						if (ce.subCategory!=subCategory) //if not the same subcategory
							ce.visibility = View.GONE;
				}
				else
					ce.visibility = View.GONE;
			}
			if (style!=0) //if style set
				if (ce.style!=style && ce.styleSecond!=style) //if not the same style and not the same secondary style
					ce.visibility = View.GONE;

			if (!color.equals(GenericConstants.elementColor.none)) //if color set
				if (!ce.color.equals(color) && !ce.colorSecond.equals(color)) //if not the same color and not the secondary color
					ce.visibility = View.GONE;
			
			if (!status.equals(ClosetElement.elementStatus.none)) //if status set
				if (!ce.status.equals(status)) //if not the same status
					ce.visibility = View.GONE;
			
			// A season flag restricts only when true. A false flag never hides an element.
			if (isForAutumn)
				if (ce.isForAutumn != isForAutumn)
					ce.visibility = View.GONE;
			
			if (isForSpring)
				if (ce.isForSpring != isForSpring)
					ce.visibility = View.GONE;
	
			if (isForSummer)
				if (ce.isForSummer != isForSummer)
					ce.visibility = View.GONE;		
	
			if (isForWinter)
				if (ce.isForWinter != isForWinter)
					ce.visibility = View.GONE;
			
			// The rating must match exactly.
			if (rating!=0) //if rating set
				if (ce.rating != rating) //if not the same rating
					ce.visibility = View.GONE;		
			
			// The chosen tip must be one of the element's washing tips. An element with no tips is
			// hidden.
			if (!washingTip.equals(elementWashingTip.none))//washingTips set
				if(ce.washingTips.isEmpty())
					ce.visibility = View.GONE;
				else if(!ce.washingTips.contains(washingTip))
					ce.visibility = View.GONE;
			
			// The brand must match as a whole string, ignoring case, not as a substring.
			if(brand != null && !brand.equals(""))//brand set
				if(!ce.brand.toUpperCase().equals(brand.toUpperCase()))
					ce.visibility = View.GONE;
		}
	}
	
	
	/**
	 * The base criteria also count, so any set criterion here or in BasicFilter shows the filtered
	 * icon.
	 */
	boolean isFiltered(){
		return super.isFiltered() || category != 0 ||
				!color.equals(GenericConstants.elementColor.none) ||
				!status.equals(ClosetElement.elementStatus.none) ||
				!washingTip.equals(elementWashingTip.none) ||
				(brand != null && !brand.equals(""));
	}

	Drawable getFilterBitmap(Context c){
		if(isFiltered()){
			return c.getResources().getDrawable(R.drawable.filtered_small);
		}else{
			return c.getResources().getDrawable(R.drawable.filter_small);
		}		
	}
 }
