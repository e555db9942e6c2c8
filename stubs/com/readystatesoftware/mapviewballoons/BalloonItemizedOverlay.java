// Stand-in for mapviewballoons (com.readystatesoftware.mapviewballoons, not served by any registry):
// called members only, written from the app's callers.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.library.mapview.R;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	private BalloonOverlayView<Item> balloonView;
	private int currentFocusedIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/**
	 * This stub always returns 0, whereas the library returns an offset that its
	 * setBalloonBottomOffset method can change.
	 */
	public int getBalloonBottomOffset() {
		return 0;
	}

	public MapView getMapView() {
		return mapView;
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(mapView.getContext(), getBalloonBottomOffset());
	}

	@Override
	public final boolean onTap(int index) {
		currentFocusedIndex = index;
		final Item item = getItem(index);
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			// The balloon's text area (balloon_inner_layout, else the whole balloon) opens the item.
			View clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);
			(clickRegion != null ? clickRegion : balloonView).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentFocusedIndex, getItem(currentFocusedIndex));
				}
			});
		}
		hideAllBalloons();
		balloonView.setData(item);
		mapView.addView(balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		balloonView.setVisibility(View.VISIBLE);
		mapView.getController().animateTo(item.getPoint());
		setLastFocusedIndex(index);
		return true;
	}

	public void hideAllBalloons() {
		if (balloonView != null && balloonView.getParent() != null) {
			balloonView.setVisibility(View.GONE);
			mapView.removeView(balloonView);
		}
	}
}
