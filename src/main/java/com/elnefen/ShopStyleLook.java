/*
 * Lazily loads and caches a look's thumbnail and large image. When the look has no small image
 * URL, the thumbnail falls back to its first product's thumbnail, and when it has no large URL,
 * the large image falls back to the thumbnail.
 */
package com.elnefen;

import android.graphics.Bitmap;

import com.library.generic.DecodeStream;
import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;

class ShopStyleLook implements IGetImage
{
	private Bitmap imageSmall;
	private Bitmap imageLarge;
	String urlImageLarge;
	String urlImageSmall;
	String name;
	String description;
	ShopStyleProduct[] products;

	public ShopStyleLook()
	{
		products = new ShopStyleProduct[0];
	}

	@Override
	public Bitmap getImage(final boolean isAsyncTask)
	{
		if (imageSmall == null)
		{
			if (urlImageSmall != null)
			{
				// execute().get() waits for the decode, and a failure leaves the field null, so
				// the next call tries again. Both paths target 80 by 80.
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
			else
			{
				if (products.length > 0)
					imageSmall = products[0].getImage(isAsyncTask);
			}
		}

		return imageSmall;
	}

	Bitmap getImageLarge(final boolean isAsyncTask)
	{
		// Without a large URL, the large image is the thumbnail itself, which may come from
		// product 0.
		if ((imageLarge == null)
			&& (urlImageLarge == null))
			imageLarge = getImage(isAsyncTask);
		else if (imageLarge == null)
		{
			if (isAsyncTask == true)
			{
				try
				{
					imageLarge = new DecodeStream(urlImageLarge).execute().get();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				imageLarge = GenericUtils.decodeStream(urlImageLarge);
			}
		}

		return imageLarge;
	}

	void clearImages()
	{
		imageLarge = null;

		for (int i = 0; i < products.length; i++)
		{
			// Product 0 is left alone when the look has no small URL, because the look's thumbnail
			// was then taken from that product. imageSmall itself is never cleared here.
			if (((i == 0) && (urlImageSmall != null))
				|| (i > 0))
				products[i].clearImages();
		}
	}
}
