/*
 * Shared base for current and forecast weather that holds condition text, wind, precipitation and
 * an icon URL. getImage decodes the icon to an 80 by 80 bitmap and keeps it for later calls.
 */
package com.elnefen;

import android.graphics.Bitmap;

import com.library.generic.DecodeStream;
import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;

public class WeatherCondition implements IGetImage
{

	String condition;

	String iconURL;

	int windSpeedMiles;

	int windSpeedKmph;

	int precipitationMilimetre;

	String windDirection;

	private Bitmap image;
	
	public WeatherCondition()
	{
	}

	@Override	
	public Bitmap getImage(boolean useAsyncTask)
	{
		// Decoding runs only while no bitmap is cached; a null result or a caught failure leaves
		// it null, so the next call tries again.
		if (image == null)
		{
			if (useAsyncTask)
			{
				try
				{
					// execute().get() blocks the caller until the background decode finishes.
					image = new DecodeStream(iconURL, 80, 80, GenericConstants.calculateInSampleSizeTypes.others).execute().get();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			else
			{
				image = GenericUtils.decodeStream(iconURL, 80, 80);
			}
		}
		return image;
	}

}
