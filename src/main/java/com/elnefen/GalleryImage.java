/*
 * Holds one gallery file's path plus its import settings (order, selection, front or back side,
 * conflict mark) and decodes the file to a bitmap, returning null when memory runs out.
 */
package com.elnefen;

import android.graphics.Bitmap;

import com.library.generic.GenericUtils;

class GalleryImage
{
	String path;
	int sequence;
	boolean selected=true;
	imageTypes type=imageTypes.front;
	boolean hasInconsistency;
		
	public GalleryImage()
	{
	}
	
	Bitmap getImageLarge()
	{
		Bitmap imageRet=null;
		try
		{
			imageRet=GenericUtils.decodeFile(path, 240, 400);
		}
		catch (OutOfMemoryError e) 
		{
			e.printStackTrace();
		}	
		return(imageRet);
	}	
}
