/*
 * Holds one place photo reference and fetches its bitmaps on demand, caching each one so later
 * calls return the stored image. getImage loads a small 100-by-100 version and getImageLarge one
 * at the stored width and height. Each loads either through a DecodeStream task whose result it
 * waits for, or by decoding directly on the calling thread. clearImages drops both caches so the
 * next call downloads again.
 */
package com.library.mapview;

import android.graphics.Bitmap;

import com.library.generic.DecodeStream;
import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;

public class PlacePhoto {
	/**
	 * Holds the photo reference sent as the photoreference parameter, not a full address.
	 */
	String url;
	int width;
	int height;
	
	private Bitmap imageSmall;
	public Bitmap imageLarge;
	
	public Bitmap getImage(boolean useAsyncTask){
		if (imageSmall == null){
			if (useAsyncTask){
				try {
					// get() waits for the task to finish; on any exception the error is printed
					// and imageSmall stays null, so the next call tries again.
					imageSmall = new DecodeStream("https://maps.googleapis.com/maps/api/place/photo?maxwidth=100&maxheight=100&photoreference=" + url + "&sensor=false&key=YOUR_API_KEY", 100, 100, GenericConstants.calculateInSampleSizeTypes.others).execute().get();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}else{
				imageSmall = GenericUtils.decodeStream("https://maps.googleapis.com/maps/api/place/photo?maxwidth=100&maxheight=100&photoreference=" + url + "&sensor=false&key=YOUR_API_KEY", 100, 100);
			}
		}
		return imageSmall;
	}
	
	public Bitmap getImageLarge(boolean useAsyncTask){
		if (imageLarge == null){
			if (useAsyncTask){
				try {
					// width and height set both the requested size and the decode bounds.
					imageLarge = new DecodeStream("https://maps.googleapis.com/maps/api/place/photo?maxwidth=" + width + "&maxheight=" + height + "&photoreference=" + url + "&sensor=false&key=YOUR_API_KEY", width, height, GenericConstants.calculateInSampleSizeTypes.others).execute().get();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}else{
				imageLarge = GenericUtils.decodeStream("https://maps.googleapis.com/maps/api/place/photo?maxwidth=" + width + "&maxheight=" + height + "&photoreference=" + url + "&sensor=false&key=YOUR_API_KEY", width, height);						
			}
		}
		return imageLarge;
	}
	
	public void clearImages(){
		imageSmall = null;
		imageLarge = null;
	}
}
