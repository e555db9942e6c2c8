// Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served by any registry; a map
// renderer is not rebuilt): called members only, enough for the app's map screen to run.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;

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

	protected int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		this.lastFocusedIndex = lastFocusedIndex;
	}

	public void setFocus(Item item) {
		lastFocusedIndex = items.indexOf(item);
	}

	public Item getFocus() {
		return lastFocusedIndex < 0 ? null : items.get(lastFocusedIndex);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			GeoPoint point = items.get(i).getPoint();
			if (point.getLatitudeE6() == p.getLatitudeE6() && point.getLongitudeE6() == p.getLongitudeE6())
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point = new Point();
		for (Item item : items) {
			Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
			mapView.getProjection().toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
