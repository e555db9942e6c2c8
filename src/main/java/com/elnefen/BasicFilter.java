package com.elnefen;

public class BasicFilter {
	
	/**
	 * Style of basic object for filtering
	 */
	int style=0;
	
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
	 * Rating of basic object for filtering
	 */
	float rating;
	
	
	public BasicFilter(ElneFenApplication elneFenApplication) {
		
		// Seasons are preset to the current one only when filterBySeason is on; otherwise all are
		// false.
		isForSpring=elneFenApplication.filterBySeason?Utils.isSpring():false;
		isForSummer=elneFenApplication.filterBySeason?Utils.isSummer():false;
		isForAutumn=elneFenApplication.filterBySeason?Utils.isAutumn():false;
		isForWinter=elneFenApplication.filterBySeason?Utils.isWinter():false;
		rating=0;
		
	}
	
	boolean isFiltered() {
		
		// Style 0 and rating 0 mean "no filter". A new filter therefore counts as filtered as soon
		// as a season flag was preset.
		return (style!=0 || isForAutumn || isForSpring || isForSummer || isForWinter || rating!=0);		
	}
}
