/*
 * Holds one wallpaper choice: a display name, an image, and whether the icon hue tints it.
 */
package com.elnefen;

import android.graphics.Bitmap;

class ChooseWallpaper
{ 
	public ChooseWallpaper(String name,Bitmap bitmap, boolean changeColor)
	{
		this.name=name;
		image=bitmap;
		changeIconColor=changeColor;
	}
	
	Bitmap image;
	String name;
	boolean changeIconColor;

}
