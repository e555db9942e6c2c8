/*
 * Strokes a route's points as one connected line over the map. The route's points are projected to
 * screen pixels again on every draw, so the line follows panning and zoom.
 */
package com.library.mapview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws a route's polyline in one colour.
 */
public class RouteOverlay extends Overlay {
	private final Route route;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Route route, int color) {
		this.route = route;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		// Set after setColor, because setColor also replaces the alpha; 180 of 255 leaves the map
		// faintly visible under the line.
		paint.setAlpha(180);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// With no points there is nothing to stroke, and the shadow pass is skipped.
		if (shadow || route.getPoints().isEmpty())
			return;
		// A single path lets drawPath stroke the whole route in one call, with the segments
		// joined.
		Path path = new Path();
		// One Point is reused for each projection, so no object is allocated per vertex.
		Point point = new Point();
		for (GeoPoint geoPoint : route.getPoints()) {
			mapView.getProjection().toPixels(geoPoint, point);
			if (path.isEmpty())
				path.moveTo(point.x, point.y);
			else
				path.lineTo(point.x, point.y);
		}
		canvas.drawPath(path, paint);
	}
}
