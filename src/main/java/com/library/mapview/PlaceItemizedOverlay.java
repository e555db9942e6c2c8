/*
 * Map overlay that draws a marker per place and shows a balloon for the tapped one. addOverlay
 * appends to two parallel lists, the marker items and their places, so a marker's index also finds
 * its Place. Each change calls populate so the base class rereads the items through size and
 * createItem. Balloon taps report the place to a details listener and route-icon taps report the
 * point to a route listener. When a listener is set, these taps close the open balloons, as does
 * any finger lift on the map.
 */
package com.library.mapview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class PlaceItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	/**
	 * Must stay the same length and order as m_places; only addOverlay and removeAllOverlays
	 * change them.
	 */
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private ArrayList<Place> m_places = new ArrayList<Place>();
	
	private OnRouteChangedListener onRouteChangedListener;
	private OnDetailsChangedListener onDetailsChangedListener;
	
	private boolean showRouteImage;	
	
    public interface OnDetailsChangedListener{
    	void DetailsChanged(Place place);
    }
	
	public interface OnRouteChangedListener{
		void RouteChanged(GeoPoint geoPoint);
	}

	/**
	 * Constructor
	 * @param defaultMarker
	 * @param mapView
	 * @param showRouteImage
	 */
	public PlaceItemizedOverlay(Drawable defaultMarker, MapView mapView, boolean showRouteImage) {
		// boundCenter sets the marker's bounds so it is centred on its point.
		super(boundCenter(defaultMarker), mapView);
		this.showRouteImage = showRouteImage;
		// Called with the lists still empty, so the base class starts with zero items.
		populate();
	}

	/**
	 * Adds an overlay 
	 * @param overlay
	 * @param place
	 */
	public void addOverlay(OverlayItem overlay, Place place) {
	    m_overlays.add(overlay);
	    m_places.add(place);
	    populate();
	}
	
	/**
	 * Removes all overlays
	 */
	public void removeAllOverlays() {
	    m_overlays.clear();
	    m_places.clear();
	    populate();
	}

	/**
	 * Bounds center for a marker
	 * @param marker
	 */
	public void boundCenterMarker(Drawable marker){
		boundCenter(marker);
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		// index comes from the base class and matches m_places because both lists grow together.
		Place place = m_places.get(index);
    	if (place != null){
        	if (onDetailsChangedListener != null) {
        		onDetailsChangedListener.DetailsChanged(place);
        		
        		// Balloons close only when a listener took the place; otherwise the balloon stays
        		// open and the tap is still consumed.
        		hideAllBalloons();
    		}
    	}

		return true;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass is drawn, so markers appear without shadows.
		if (!shadow) {
			super.draw(canvas, mapView, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			hideAllBalloons();
			break;
		}
		// Returning false lets the map keep handling the event, e.g. for panning.
		return false;
	}
	
	@Override
	protected BalloonOverlayView<OverlayItem> createBalloonOverlayView() {
		PlaceBalloonOverlayView<OverlayItem> b = new PlaceBalloonOverlayView<OverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
		// When showRouteImage is false, the route and details icons are hidden and no route
		// listener is attached.
		b.showHideImages(showRouteImage);
		if (showRouteImage){
			b.setOnImageRouteClickedListener(new PlaceBalloonOverlayView.OnImageRouteClickedListener() {
				@Override
				public void ImageRouteClicked(GeoPoint point) {
					if (onRouteChangedListener != null) {
						onRouteChangedListener.RouteChanged(point);
						hideAllBalloons();
					}
				}
			});
		}
				
		return b;
	}
	
	public void setOnRouteChangedListener(OnRouteChangedListener onRouteChangedListener) {
		this.onRouteChangedListener = onRouteChangedListener;
	}
	
	public void setOnDetailsChangedListener(OnDetailsChangedListener onDetailsChangedListener) {
		this.onDetailsChangedListener = onDetailsChangedListener;
	}
}
