/*
 * A packing holds a date that defaults to the creation time, calendar and reminder flags, and a
 * list of packed entries that may be closet elements or whole outfits. clone copies the base
 * fields and each entry, and weight totals the weights of the entries.
 */
package com.elnefen;

import java.util.ArrayList;
import java.util.Calendar;

public class Packing extends PrimaryObject {
	
	enum packingSortCriteria {none, name, date, id};
	
	long calendarEntryId;
	boolean addCalendarEntry;
	boolean reminder;
	Calendar date;
	ArrayList<BasicObjectInPacking> objects;
	
	public Packing() {
		this.objects = new ArrayList<BasicObjectInPacking>();
		this.date = Calendar.getInstance();
	}
	
	/**
	 * Returns a copy with its own date and a new list of each entry's clone(), so editing the
	 * copy's list leaves this packing unchanged.
	 */
	protected Packing clone(ElneFenApplication elneFenApplication) {
		Packing clonado = new Packing();
		ArrayList<BasicObjectInPacking> clonadosObjects = new ArrayList<BasicObjectInPacking>();
		super.copy(clonado, elneFenApplication);
		clonado.date = (Calendar)this.date.clone();
		clonado.reminder = this.reminder;
		clonado.addCalendarEntry = this.addCalendarEntry;
		clonado.calendarEntryId = this.calendarEntryId;
		
		for (BasicObjectInPacking objecto: this.objects) {
			clonadosObjects.add(objecto.clone());
		}
		clonado.objects = clonadosObjects;
		return clonado;
	}
	
	/**
	 * Adds element weights directly and outfit weights through Outfit.weight(); other entry types
	 * add nothing, so an element of 300 plus an outfit weighing 900 gives 1200.
	 */
	int weight() {
		int weight = 0;
		for (BasicObjectInPacking objectInPacking: this.objects) {
			if (objectInPacking.basicObject instanceof ClosetElement) {
				weight += ((ClosetElement)objectInPacking.basicObject).weight;
			}
			else if (objectInPacking.basicObject instanceof Outfit) {
				weight += ((Outfit)objectInPacking.basicObject).weight();
			}
		}		
		return weight;
	}	

}
