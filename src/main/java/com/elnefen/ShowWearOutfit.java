/*
 * Holds one day's date and the objects worn that day, with a cursor that cycles through them.
 */
package com.elnefen;

import java.util.ArrayList;

public class ShowWearOutfit
{
	ArrayList<Object> objects = new ArrayList<Object>();
	int showIndex;
	String date = "";

	Object getObject()
	{
		return objects.size()>0?objects.get(showIndex):null;
	}
	
	void next()
	{
		// Wraps to 0 past the last object, and also on an empty list.
		showIndex++;
		if (showIndex > objects.size() - 1)
			showIndex = 0;
	}
}
