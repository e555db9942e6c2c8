// Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served by any registry; a map
// renderer is not rebuilt): called members only, enough for the app's map screen to run.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;

/**
 * Keeps the items populate builds with createItem and projects their GeoPoints through the MapView
 * to draw and hit-test markers.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenter(Drawable balloon) {
		balloon.setBounds(-balloon.getIntrinsicWidth() / 2, -balloon.getIntrinsicHeight() / 2,
				balloon.getIntrinsicWidth() / 2, balloon.getIntrinsicHeight() / 2);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
		lastFocusedIndex = -1;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		this.lastFocusedIndex = lastFocusedIndex;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** The item at p, else the one whose marker covers p on the screen (the nearest if several do). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			GeoPoint point = items.get(i).getPoint();
			if (point.getLatitudeE6() == p.getLatitudeE6() && point.getLongitudeE6() == p.getLongitudeE6())
				return onTap(i);
		}
		Point tap = mapView.getProjection().toPixels(p, null), point = new Point();
		int nearest = -1;
		long nearestDistance = Long.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), point);
			int dx = tap.x - point.x, dy = tap.y - point.y;
			long distance = (long) dx * dx + (long) dy * dy;
			if (marker(items.get(i)).getBounds().contains(dx, dy) && distance < nearestDistance) {
				nearest = i;
				nearestDistance = distance;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}

	private Drawable marker(Item item) {
		return item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
	}

	/**
	 * This stub draws the same marker in the shadow pass too, unlike the Maps add-on, which draws
	 * a skewed shadow then.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point = new Point();
		for (Item item : items) {
			Drawable marker = marker(item);
			mapView.getProjection().toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
