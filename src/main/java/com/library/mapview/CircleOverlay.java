/*
 * Draws a filled, mostly transparent disc on the map around a fixed point, sized from a radius in
 * metres. The size is recomputed on every draw, so it follows the current zoom.
 */
package com.library.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Shades the search radius, in metres, around a point.
 */
public class CircleOverlay extends Overlay {
	private final GeoPoint center;
	private final int radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleOverlay(Context context, double latitude, double longitude, int radius) {
		// Coordinates are kept in microdegrees, as GeoPoint expects: 48.5 becomes 48500000, and
		// the cast truncates toward zero.
		this.center = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		this.radius = radius;
		// Alpha 40 of 255 leaves the map readable beneath the disc.
		paint.setColor(Color.argb(40, 68, 166, 213));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped, so the disc is painted only once per frame.
		if (shadow)
			return;
		Point point = mapView.getProjection().toPixels(center, null);
		// The projection gives pixels for metres at the equator, and Mercator scale grows by
		// 1/cos(latitude); at 60 degrees the cosine is 0.5, so the pixel radius doubles.
		float pixels = mapView.getProjection().metersToEquatorPixels(radius)
				/ (float) Math.cos(Math.toRadians(latitude()));
		canvas.drawCircle(point.x, point.y, pixels, paint);
	}

	private double latitude() {
		return center.getLatitudeE6() / 1E6;
	}
}
