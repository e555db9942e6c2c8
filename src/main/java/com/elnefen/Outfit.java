/*
 * Represents an outfit as a list of closet-element entries plus the time it was constructed. clone
 * builds a new Outfit, passes it to super.copy with the application, and gives it a fresh list
 * made from each entry's own clone. weight adds up the weights of the linked closet elements. The
 * nested enum lists the keys the application sorts outfits by.
 */
package com.elnefen;

import java.util.ArrayList;
import java.util.Calendar;

/**
	 * Conjunto de prendas asi como todos sus atributos
	 */
	public class Outfit extends BasicObject{ 
		
		ArrayList<ClosetElementInOutfit> closetElementsInOutfit =  new ArrayList<ClosetElementInOutfit>();
		
		Calendar createDate= null;
		
		
		public Outfit(){
			createDate = Calendar.getInstance();
		}

	    
	    /**
	     * The new list holds clones of each entry, so adding or removing entries on the copy
	     * leaves this outfit's list unchanged.
	     */
	    protected Outfit clone(ElneFenApplication pla)
	    {
	        Outfit newOutfit = new Outfit();
	        
	        ArrayList<ClosetElementInOutfit> newClosetElementsInOutfit = new ArrayList<ClosetElementInOutfit>();
	        
	        super.copy(newOutfit,pla);
	
	        for (ClosetElementInOutfit oClosetElementsInOutfit : closetElementsInOutfit)
	        {
	            newClosetElementsInOutfit.add(oClosetElementsInOutfit.clone());
	        }
	
	        newOutfit.closetElementsInOutfit = newClosetElementsInOutfit;
	
	        return newOutfit;
	    }
	    
	    /**
	     * Entries whose closetElement is null count as zero. For example, elements weighing 3 and
	     * 5 plus one empty entry give 8.
	     */
	    int weight()
	    {
	        int totalWeight = 0;
	        for (ClosetElementInOutfit oClosetElementsInOutfit : closetElementsInOutfit)
	        {
	            if (oClosetElementsInOutfit.closetElement != null)
	            {
	                totalWeight = totalWeight + oClosetElementsInOutfit.closetElement.weight;
	            }
	        }

        	return totalWeight;
    	}    
    	
		enum outfitSortCriteria{
			none,
			name,
			rating,
			createDate,
			id,
			style
		}
	
	}
