/*
 * Image from a URL that lazily loads and caches an 80x80 thumbnail and a 240x400 large version.
 * With useAsyncTask set, the call runs a DecodeStream task and blocks on get() until it finishes.
 * A failed load leaves the field null, so the next call tries again.
 */
package com.elnefen;

import android.graphics.Bitmap;

import com.library.generic.DecodeStream;
import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;

class InternetImage implements IGetImage {
	private Bitmap imageSmall;
	private Bitmap imageLarge;
	String url;
	String name;

	@Override
	public Bitmap getImage(boolean useAsyncTask) {
		if (imageSmall == null) {
			if (useAsyncTask) {
				try {
					imageSmall = new DecodeStream(url, 80, 80, GenericConstants.calculateInSampleSizeTypes.others).execute().get();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				imageSmall = GenericUtils.decodeStream(url, 80, 80);
			}
		}
		return imageSmall;
	}

	Bitmap getImageLarge(boolean useAsyncTask) {
		if (imageLarge == null) {
			if (useAsyncTask) {
				try {
					imageLarge = new DecodeStream(url, 240, 400, GenericConstants.calculateInSampleSizeTypes.others).execute().get();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				imageLarge = GenericUtils.decodeStream(url, 240, 400);
			}
		}
		return imageLarge;
	}
}
