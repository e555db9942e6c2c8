/*
 * Holds an item's data on top of BasicObject: category and subcategory ids, two colours, purchase
 * details, a status with person, date and reminder, and washing tips. isCompulsoryFieldFilled
 * requires a non-empty name and a non-zero category. clone gives a copy whose dates can be changed
 * without touching the original.
 */
package com.elnefen;

import com.library.generic.GenericConstants;

import java.util.ArrayList;
import java.util.Calendar;

public class ClosetElement extends BasicObject
{
	enum elementStatus { available, laundry, drycleaning, wish, lentout, pendingreceipt, none}

	enum elementSortCriteria
	{
		none,
		name,
		rating,
		color,
		purchaseDate,
		price,
		id,
		category,
		style,
	}	
	
	int category;
	int subCategory;
	GenericConstants.elementColor color = GenericConstants.elementColor.none;
	GenericConstants.elementColor colorSecond = GenericConstants.elementColor.none;
	String brand = "";
	String size = ""; 
	int weight;
	String shop = "";
	double price; 
	/**
	 * currency starts as Constants.currency, and both dates start at the moment of construction.
	 */
	String currency = Constants.currency;
	Calendar purchaseDate = Calendar.getInstance();
	elementStatus status = elementStatus.available;
	String statusPerson = "";
	Calendar statusDate = Calendar.getInstance();
	boolean statusReminder;
	ArrayList<elementWashingTip> washingTips = new ArrayList<elementWashingTip>();
	
	
	/**
	 * Category 0 counts as unset, so an element with a name but category 0 fails this check;
	 * subCategory is not checked.
	 */
	@Override
	boolean isCompulsoryFieldFilled()
	{
		// true if correct
		return (name != null && name.length() != 0 && category != 0);
	}	
	
	
	/**
	 * Copies the base fields through super.copy, then this class's fields. purchaseDate gets its
	 * own Calendar. statusDate also gets its own Calendar.
	 */
	protected ClosetElement clone(ElneFenApplication PC)
	{
		ClosetElement objc = new ClosetElement();
		ArrayList<elementWashingTip>  tips = new ArrayList<elementWashingTip>();
		super.copy(objc,PC);
		
		objc.category = category;
		objc.subCategory = subCategory;
		objc.color = color;
		objc.colorSecond = colorSecond;
		objc.brand = brand;
		objc.size = size;
		objc.shop = shop;
		objc.price = price;
		objc.weight = weight;
		objc.currency = currency;
		objc.purchaseDate = (Calendar)purchaseDate.clone();
		objc.statusPerson = statusPerson;
		objc.statusDate = (Calendar)statusDate.clone();
		objc.status = status;
		objc.statusReminder = statusReminder;
	
		// The list is new but holds the same tip objects, so adding or removing a tip in the copy
		// leaves the original's list unchanged.
		for (elementWashingTip elw : washingTips)
			tips.add(elw);
		objc.washingTips = tips;
				
		return objc;
		
	}
}
