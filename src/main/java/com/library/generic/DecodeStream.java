/*
 * Downloads an image over HTTP on a background thread and returns it as a decoded Bitmap, or null
 * if the status is not 200, decoding fails or any exception or OutOfMemoryError occurs. When a
 * required width or height is set, it sends the same GET twice. The first response is decoded for
 * bounds only to learn the image size, and the second is decoded with a sample size from
 * GenericUtils.calculateInSampleSize. Each HTTP client it creates has its connection manager shut
 * down in the finally block.
 */
package com.library.generic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.library.generic.GenericConstants.calculateInSampleSizeTypes;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DecodeStream extends AsyncTask<Void, Void, Bitmap> {
	String url;
	/**
	 * -1 means no size was requested; with both left at -1, as the one-argument constructor does,
	 * the image is decoded at full size from a single request.
	 */
	int reqWidth = -1;
	int reqHeight = -1;
	calculateInSampleSizeTypes calculateInSampleSizeType = calculateInSampleSizeTypes.others;

	public DecodeStream(String sURL) {
		super();
		url = sURL;
	}

	public DecodeStream(String sURL, int reqWidth, int reqHeight,
			calculateInSampleSizeTypes calculateInSampleSizeType) {
		super();
		url = sURL;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.calculateInSampleSizeType = calculateInSampleSizeType;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap img = null;
		HttpClient httpclient = null;
		HttpClient httpclientRead = null;
		try {
			HttpGet httpRequest = new HttpGet(GenericUtils.getServerUrl(url));
			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient
					.execute(httpRequest);
			// Any status other than 200 skips decoding and leaves img null.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (reqWidth != -1 || reqHeight != -1) {
					// first pass only reads the image bounds, second request decodes it scaled
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(entity.getContent(), null,
							options);
					// BitmapFactory leaves outWidth at -1 when the bounds pass cannot read the
					// stream as an image, so the second request is skipped and null is returned.
					if (options.outWidth > -1) {
						httpclientRead = new DefaultHttpClient();
						// A second request is needed because the bounds pass has already consumed
						// the first entity's stream; the same HttpGet object is executed again.
						HttpResponse responseRead = httpclientRead
								.execute(httpRequest);
						if (responseRead.getStatusLine().getStatusCode() == 200) {
							entity = responseRead.getEntity();
							options.inSampleSize = GenericUtils
									.calculateInSampleSize(options, reqWidth,
											reqHeight,calculateInSampleSizeType);
							options.inPurgeable = true;
							options.inJustDecodeBounds = false;
							img = BitmapFactory.decodeStream(
									entity.getContent(), null, options);
						}
					}
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					img = BitmapFactory.decodeStream(entity.getContent(), null,
							options);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError ex) {
			// OutOfMemoryError is an Error rather than an Exception, so it needs its own catch;
			// the task then returns null instead of crashing the background thread.
			ex.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
			if (httpclientRead != null) {
				httpclientRead.getConnectionManager().shutdown();
			}
		}
		return img;
	}
}
