/*
 * Caches a product's 80 by 80 thumbnail and 240 by 400 large image. Each is decoded from its URL
 * on first request, and clearImages drops both so that later calls load them again.
 */
package com.elnefen;

import android.graphics.Bitmap;

import com.library.generic.DecodeStream;
import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;

class ShopStyleProduct implements IGetImage
{
	private Bitmap imageSmall;
	Bitmap imageLarge;
	String urlImageSmall;
	String urlImageLarge;
	String name;
	String price;
	String currency;
	String retailer;
	String brand;
	String description;
	String category;
	String color;
	String size;
	String urlPurchase;

	@Override
	public Bitmap getImage(final boolean isAsyncTask)
	{
		if (imageSmall == null)
		{
			// With isAsyncTask, the decode runs through DecodeStream and get() waits for it.
			// Errors are only logged and leave the field null, so the next call retries. Without
			// it, the decode runs on the calling thread.
			if (isAsyncTask == true)
			{
				try
				{
					imageSmall = new DecodeStream(urlImageSmall, 80, 80, GenericConstants.calculateInSampleSizeTypes.others).execute().get();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				imageSmall = GenericUtils.decodeStream(urlImageSmall, 80, 80);
			}
		}

		return imageSmall;
	}

	Bitmap getImageLarge(final boolean isAsyncTask)
	{
		if (imageLarge == null)
		{
			if (isAsyncTask == true)
			{
				try
				{
					imageLarge = new DecodeStream(urlImageLarge, 240, 400, GenericConstants.calculateInSampleSizeTypes.others).execute().get();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				imageLarge = GenericUtils.decodeStream(urlImageLarge, 240, 400);
			}
		}

		return imageLarge;
	}

	void clearImages()
	{
		imageSmall = null;
		imageLarge = null;
	}
}
