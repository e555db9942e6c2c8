// Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served by any registry; a map
// renderer is not rebuilt): called members only, enough for the app's map screen to run.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}
