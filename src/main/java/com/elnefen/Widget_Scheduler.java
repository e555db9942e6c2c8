package com.elnefen;

import java.util.ArrayList;

public class Widget_Scheduler extends BasicScheduler {
	
	//
	// all the wear objects to show for this date
	//
	ArrayList<Widget_Object> objects = new ArrayList<Widget_Object>();
	
	//
	// index of the object to show
	//
	int showIndex;
	
	//
	// date string for this date
	//
	String dateName = "";
	
	//
	// get the object that is supposed to show
	//
	Widget_Object getObject() {
		return objects.size() > 0 ? objects.get(showIndex) : null;
	}
	
	//
	// get the index for the next object to show
	//
	void next() {
		showIndex++;
		// Wraps to 0 after the last object; with an empty list the index also stays at 0.
		if (showIndex > objects.size() - 1) {
			showIndex = 0;
		}
	}
}
