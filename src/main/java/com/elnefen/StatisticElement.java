/*
 * One row of statistics data, with id defaulting to -1 and the texts to empty strings.
 */
package com.elnefen;

import android.graphics.Bitmap;

public class StatisticElement
{
	int id;
	int color;
	String name;
	String value;
	Bitmap snapShot;
	Bitmap snapShotBack;
	
	public StatisticElement()
	{
		this.id = -1;
		this.name = "";
		this.value = "";
	}
}
