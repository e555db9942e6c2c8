/*
 * Supplies a bitmap; the flag says whether loading may use an AsyncTask.
 */
package com.elnefen;

import android.graphics.Bitmap;

public interface IGetImage {
	Bitmap getImage(boolean useAsyncTask);
}
