package com.elnefen;

public class BasicObject extends PrimaryObject {
	
	/**
	 * Style of basic object
	 */
	int style;
	
	/**
	 * Second style of basic object
	 */
	int styleSecond;
	
	/**
	 * Specifies whether basic object is for spring season or not
	 */
	boolean isForSpring;
	
	/**
	 * Specifies whether basic object is for summer season or not
	 */
	boolean isForSummer;
	
	/**
	 * Specifies whether basic object is for autumn season or not
	 */
	boolean isForAutumn;
	
	/**
	 * Specifies whether basic object is for winter season or not
	 */
	boolean isForWinter;
	
	/**
	 * Rating of basic object
	 */
	float rating = 0;

	/**
	 * Specifies whether basic object is selected
	 */
	boolean isSelected;	
	
	@Override
	boolean isCompulsoryFieldFilled() {
		
		// Only the name is compulsory; a null or empty name fails.
		return (name!=null && name.length()!=0); 
	}	
	
	
	/**
	 * Copies into the argument (this to basicObject), starting with the PrimaryObject fields.
	 * isSelected is not copied.
	 */
	void copy(BasicObject basicObject, ElneFenApplication elneFenApplication) { 
		
		super.copy(basicObject, elneFenApplication);
		basicObject.style=this.style;
		basicObject.styleSecond=this.styleSecond;
		basicObject.isForSpring=this.isForSpring;
		basicObject.isForSummer=this.isForSummer;
		basicObject.isForAutumn=this.isForAutumn;
		basicObject.isForWinter=this.isForWinter;
		basicObject.rating=this.rating;
	}
}
