/*
 * Draws the popup balloon for a tapped map marker, showing the item's title and snippet plus
 * route, street-view and details icons. setupView inflates the layout and caches its child views.
 * setBalloonData then fills those views and wires the icon clicks for each item it is given. Route
 * clicks go to a listener registered by the owner, while street-view clicks are handled here
 * through MapViewUtils.
 */
package com.library.mapview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

public class PlaceBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<OverlayItem> {
	private TextView title;
	private TextView snippet;
	private ImageView imageRoute;
	private ImageView imageStreetView;
	private ImageView imageDetails;

	/**
	 * Implemented by the owner to receive the point of the balloon whose route icon was tapped.
	 */
	public interface OnImageRouteClickedListener {
		void ImageRouteClicked(GeoPoint point);
	}
	
	private OnImageRouteClickedListener onImageRouteClickedListener;
		
	public PlaceBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);		
	}
	
	/**
	 * Only hides the route and details icons; passing true leaves their visibility as it was.
	 */
	void showHideImages(boolean showRouteImage){
		if (!showRouteImage){
			imageRoute.setVisibility(View.GONE);
			imageDetails.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with parent as root attaches the layout to it, so v is the parent and the
		// lookups below search within it.
		View v = inflater.inflate(R.layout.place_balloonoverlay, parent);
		
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		imageRoute = (ImageView) v.findViewById(R.id.balloon_route_image);
		imageStreetView = (ImageView) v.findViewById(R.id.balloon_streetview_image);
		imageDetails = (ImageView) v.findViewById(R.id.balloon_details_image);
	}

	@Override
	protected void setBalloonData(final OverlayItem item, ViewGroup parent) {
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
		
		// Listeners are replaced on each call and capture the item passed in, so a reused balloon
		// reports the point of the item it currently shows.
		imageRoute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener registered the tap is ignored.
				if (onImageRouteClickedListener != null){
					onImageRouteClickedListener.ImageRouteClicked(item.getPoint());
				}
			}
		});
		
		imageStreetView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapViewUtils.ShowStreetView(item.getPoint(), getContext());
			}
		}); 
	}

	public void setOnImageRouteClickedListener(OnImageRouteClickedListener onImageRouteClickedListener) {
		this.onImageRouteClickedListener = onImageRouteClickedListener;
	}

}
