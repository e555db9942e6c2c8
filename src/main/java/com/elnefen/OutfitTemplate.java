/*
 * Holds an outfit template, that is, the base object fields plus a list of closet elements placed
 * in it, with a clone that copies both.
 */
package com.elnefen;

import java.util.ArrayList;

public class OutfitTemplate extends PrimaryObject {
	
	ArrayList<ClosetElementInOutfit> closetElementsInOutfit = new ArrayList<ClosetElementInOutfit>();
	
	protected OutfitTemplate clone(ElneFenApplication elneFenApplication) {
		OutfitTemplate clonedOutfitTemplate = new OutfitTemplate();
		ArrayList<ClosetElementInOutfit> clonedClosetElementsInOutfit = new ArrayList<ClosetElementInOutfit>();
		
		copy(clonedOutfitTemplate, elneFenApplication);
		
		// Entries are cloned one by one into a new list, so adding or removing entries on the
		// clone leaves this template's list unchanged.
		for (ClosetElementInOutfit closetElementInOutfit : closetElementsInOutfit)
			clonedClosetElementsInOutfit.add(closetElementInOutfit.clone());
		
		clonedOutfitTemplate.closetElementsInOutfit = clonedClosetElementsInOutfit;
		
		return clonedOutfitTemplate;
	}

}
