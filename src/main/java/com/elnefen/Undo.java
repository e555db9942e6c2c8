/*
 * Pairs a ClosetElementInOutfitView with one add, delete or modify action kind.
 */
package com.elnefen;

public class Undo extends BasicClosetElementInOutfit {

	enum actionType { add, delete, modify }
	
	ClosetElementInOutfitView closetElementInOutfitView;
	actionType action;
	
	public Undo(ClosetElementInOutfitView closetElementInOutfitView) {
		this.closetElementInOutfitView = closetElementInOutfitView;
	}

}
