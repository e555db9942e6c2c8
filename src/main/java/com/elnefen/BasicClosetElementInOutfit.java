package com.elnefen;

public class BasicClosetElementInOutfit {

	/**
	 * Left position of basic closet element
	 */
	int left;

	/**
	 * Top position of basic closet element
	 */
	int top;

	/**
	 * Width of basic closet element
	 */
	int width;

	/**
	 * Height of basic closet element
	 */
	int height;

	/**
	 * Degrees that is rotated basic closet element
	 */
	int degrees;

	/**
	 * Specifies whether basic closet element is blocked for moving/resizing
	 */
	boolean blocked;

	/**
	 * Copies this element's placement into the argument (this to target).
	 */
	void copy(BasicClosetElementInOutfit basicClosetElementInOutfit) {

		basicClosetElementInOutfit.left=this.left;
		basicClosetElementInOutfit.top=this.top;
		basicClosetElementInOutfit.width=this.width;
		basicClosetElementInOutfit.height=this.height;
		basicClosetElementInOutfit.degrees=this.degrees;
		basicClosetElementInOutfit.blocked=this.blocked;
	}
	
	/**
	 * The reverse of copy: overwrites this element from the argument. Both methods must list the
	 * same fields.
	 */
	void copyBack(BasicClosetElementInOutfit basicClosetElementInOutfit) {
		
		this.left=basicClosetElementInOutfit.left;
		this.top=basicClosetElementInOutfit.top;			
		this.width=basicClosetElementInOutfit.width;			
		this.height=basicClosetElementInOutfit.height;
		this.degrees=basicClosetElementInOutfit.degrees;
		this.blocked=basicClosetElementInOutfit.blocked;
	}
}
