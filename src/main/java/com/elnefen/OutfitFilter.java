/*
 * Applies the outfit filter criteria by setting each outfit's visibility field. The style, rating
 * and four season flags are inherited from BasicFilter. The two closet-element ids use -1 to mean
 * the criterion is off. The list adapter's text search skips any outfit left as GONE, so the two
 * filters combine.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.elnefen.lite.R;

import java.util.ArrayList;

public  class OutfitFilter extends BasicFilter{

	public OutfitFilter(ElneFenApplication pla) {
		super(pla);
	}
	
	int idClosetElementUsed=-1;
	int idClosetElementNotUsed=-1;

	
	/**
	 * Clears the filter's effect by making every outfit visible and enabled. The criteria fields
	 * are left unchanged.
	 */
	void visibleOutfits(ArrayList<Outfit> outfits){
		for(Outfit outfit : outfits ){
			outfit.visibility=View.VISIBLE;
			outfit.enabled=true;
		}
		return;
	}
	
	
	
	/**
	 * Each outfit starts visible and is hidden at the first criterion it fails; continue skips the
	 * remaining checks. A season flag restricts only when it is true, so ticking spring and summer
	 * keeps only outfits marked for both.
	 */
	void filterOutfits (ArrayList<Outfit> outfits){
		for(Outfit outfit : outfits ){
			outfit.visibility=View.VISIBLE;
			if (idClosetElementUsed>-1){
				boolean isFound=false;
				for(ClosetElementInOutfit cm: outfit.closetElementsInOutfit){
					if (cm.closetElement.id==idClosetElementUsed){
						isFound=true;
						break;
					}
				}
				if (!isFound){
					outfit.visibility=View.GONE;
					continue;
				}
			}
			if (idClosetElementNotUsed>-1){
				boolean isFound=false;
				for(ClosetElementInOutfit cm: outfit.closetElementsInOutfit){
					if (cm.closetElement.id==idClosetElementNotUsed){
						isFound=true;
						break;
					}
				}
				if (isFound){
					outfit.visibility=View.GONE;
					continue;
				}
			}
			
			// An outfit passes if either its main or its second style equals the filter style; 0
			// means any style.
			if (style!=0){
				if ((outfit.style!=style && 
					 outfit.styleSecond!=style)){
					outfit.visibility=View.GONE;
					continue;
				}					
			}
			if (isForAutumn){
				if (outfit.isForAutumn!=isForAutumn){
					outfit.visibility=View.GONE;
					continue;
				}
			}
			if (isForSpring){
				if (outfit.isForSpring!=isForSpring){
					outfit.visibility=View.GONE;
					continue;
				}
			}
			if (isForSummer){
				if (outfit.isForSummer!=isForSummer){
					outfit.visibility=View.GONE;
					continue;
				}
			}
			if (isForWinter){
				if (outfit.isForWinter!=isForWinter){
					outfit.visibility=View.GONE;
					continue;
				}
			}
			// The rating must match exactly, so a filter of 3 hides outfits rated 4.
			if (rating!=0){
				if (outfit.rating!=rating){
					outfit.visibility=View.GONE;
					continue;
				}					
			}
		}
		return;		
	}

	@Override
	boolean isFiltered() {
		// The closet-element ids count as active filters even when every inherited criterion is at
		// its default.
		return super.isFiltered() || idClosetElementUsed > -1 || idClosetElementNotUsed > -1;
	}
	
	Drawable getFilterBitmap(Context context){
		if (isFiltered()){
			return context.getResources().getDrawable(R.drawable.filtered_small);
		}else{
			return context.getResources().getDrawable(R.drawable.filter_small);
			
		}
	}

}
