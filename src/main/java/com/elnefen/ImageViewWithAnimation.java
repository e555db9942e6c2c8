/*
 * ImageView that shows a spinning wait icon while a bitmap loads in the background from a database
 * entry, a file path, a URL or an IGetImage. When the bitmap is ready, it restores the saved scale
 * type and fades the image in. Each new request cancels any unfinished earlier task, so a stale
 * result cannot replace a newer one. Detaching from the window also cancels it. The fields hold
 * the one live task and the scale type to restore once the centred placeholder is replaced.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.concurrent.RejectedExecutionException;

public class ImageViewWithAnimation extends ImageView {
	/**
	 * Caller's scale type, saved while the placeholder is shown with CENTER.
	 */
	private ScaleType scaleType;
	private DownloadImageTask downloadImageTask;

	public ImageViewWithAnimation(Context context) {
		super(context);
	}

	public ImageViewWithAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (downloadImageTask != null && downloadImageTask.getStatus() != AsyncTask.Status.FINISHED) {
			downloadImageTask.cancel(true);
		}

		downloadImageTask = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Loads the small image on the calling thread, with no placeholder or animation.
	 */
	void setImageBitmapFromDataBaseWithOutAnimation(ElneFenApplication elneFenApplication, Object basicObject) {
		setImageBitmap(elneFenApplication.getDataBaseImage(basicObject, DataManager.imageSizeTypes.small));
	}

	void setImageBitmapFromDataBaseFullSize(ElneFenApplication elneFenApplication, Object basicObject) {
		setImageBitmapGeneric(elneFenApplication, basicObject, null, null, null, fromTypes.dataBase, DataManager.imageSizeTypes.full);
	}

	void setImageBitmapFromDataBase(ElneFenApplication elneFenApplication, Object basicObject) {
		setImageBitmapGeneric(elneFenApplication, basicObject, null, null, null, fromTypes.dataBase, DataManager.imageSizeTypes.small);
	}

	void setImageBitmapFromFile(String path) {
		setImageBitmapGeneric(null, null, path, null, null, fromTypes.file, DataManager.imageSizeTypes.small);
	}

	void setImageBitmapFromInternet(String url) {
		setImageBitmapGeneric(null, null, null, url, null, fromTypes.internet, DataManager.imageSizeTypes.small);
	}

	void setImageBitmapFromObject(IGetImage object) {
		setImageBitmapGeneric(null, null, null, null, object, fromTypes.object, DataManager.imageSizeTypes.small);
	}

	private void setImageBitmapGeneric(ElneFenApplication elneFenApplication, Object basicObject, String path, String url, IGetImage object,
			fromTypes from, DataManager.imageSizeTypes imageSize) {

		if (downloadImageTask != null && downloadImageTask.getStatus() != AsyncTask.Status.FINISHED) {
			setScaleType(scaleType);
			// A cancelled AsyncTask never reaches onPostExecute, so its bitmap is dropped.
			downloadImageTask.cancel(true);
		}

		downloadImageTask = null;
		scaleType = getScaleType();
		setScaleType(ScaleType.CENTER);
		// The placeholder is decoded at 80x80.
		setImageBitmap(GenericUtils.decodeResource(getResources(), R.drawable.wait, 80, 80));

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		startAnimation(animation);

		// A new task is needed for each request, because an AsyncTask can execute only once.
		downloadImageTask = new DownloadImageTask();
		try {
			// Argument slot 0 is always the source type, followed by source-specific values;
			// doInBackground reads the same positions.
			switch (from) {
				case dataBase:
					downloadImageTask.execute(from, elneFenApplication, basicObject, imageSize);
					break;
				case file:
					downloadImageTask.execute(from, path);
					break;
				case internet:
					downloadImageTask.execute(from, url);
					break;
				case object:
					downloadImageTask.execute(from, object);
					break;
			}
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}

	enum fromTypes {
		dataBase, file, internet, object
	}

	private class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {

		@Override
		protected void onPostExecute(Bitmap result) {
			// The scale type is restored before the result is set. If loading failed, result is
			// null and setImageBitmap clears the image.
			setScaleType(scaleType);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
			animation.setFillEnabled(true);
			startAnimation(animation);
			setImageBitmap(result);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The internet, file and object branches catch OutOfMemoryError and fall through to
			// return null.
			fromTypes from = (fromTypes) params[0];
			switch (from) {
				case internet:
					try {
						return GenericUtils.decodeStream((String) params[1], 80, 80);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					break;
				case file:
					try {
						return GenericUtils.decodeFile((String) params[1], 80, 80);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					break;
				case dataBase:
					ElneFenApplication elneFenApplication = (ElneFenApplication) params[1];
					return elneFenApplication.getDataBaseImage(params[2], (DataManager.imageSizeTypes) params[3]);
				case object:
					try {
						// Passes false because this already runs on a background thread, so the
						// implementation decodes directly.
						return ((IGetImage) params[1]).getImage(false);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					break;
			}
			return null;
		}
	}
}
