// Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served by any registry; a map
// renderer is not rebuilt): called members only, enough for the app's map screen to run.
// The map has no tiles: a plain background with the overlays drawn on a Mercator projection around
// the centre, children placed at their GeoPoints.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the centre and zoom that MapController sets and projects GeoPoints at a Mercator scale of
 * 256·2^zoom pixels per 360 degrees. It uses that projection to draw overlays, pan on drag, hand
 * taps to overlays and place child views.
 */
public class MapView extends ViewGroup {
	public static final int MODE_MAP = 0;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 15;
	private boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Ignored in this stub; the add-on shows zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public Projection getProjection() {
		final double scale = 256 * Math.pow(2, zoom) / 360.0;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * scale);
				out.y = (int) Math.round(getHeight() / 2.0 - (mercator(in) - mercator(center)) * scale);
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double lng = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) / scale;
				double merc = Math.toRadians(mercator(center) - (y - getHeight() / 2.0) / scale);
				double lat = Math.toDegrees(2 * Math.atan(Math.exp(merc)) - Math.PI / 2);
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
			}

			public float metersToEquatorPixels(float meters) {
				return (float) (meters / 111320.0 * scale);
			}
		};
	}

	private static double mercator(GeoPoint point) {
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + lat / 2)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(235, 230, 220));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	private float downX, downY, lastX, lastY;
	private boolean dragging;

	/** A drag moves the map under the finger; a tap goes to the overlays, the top one first. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			if (overlay.onTouchEvent(event, this))
				return true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging) {
				center = getProjection().fromPixels(Math.round(getWidth() / 2f - (event.getX() - lastX)),
						Math.round(getHeight() / 2f - (event.getY() - lastY)));
				lastX = event.getX();
				lastY = event.getY();
				requestLayout();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0 && !dragging; i--)
				if (overlays.get(i).onTap(point, this))
					break;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * alignment is ignored in this stub: every child with a point sits bottom-centre on it, and
	 * one without sits at the top left.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
				getProjection().toPixels(((LayoutParams) child.getLayoutParams()).point, point);
				x = point.x - child.getMeasuredWidth() / 2;
				y = point.y - child.getMeasuredHeight();
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}
}
