/*
 * Fetches a route between two points off the UI thread and hands it to a listener on the UI
 * thread. doInBackground builds a directions query from the start, destination and travel mode,
 * lets GoogleParser read it into a Route, and stamps both endpoints on that Route. onPostExecute
 * then passes the result to whichever listener was set by then.
 */
package com.library.mapview;

import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;

import java.util.Locale;

public class DirectionsAsyncTask extends AsyncTask<Object, Void, Route> {
	
	public interface OnRouteCalculatedListener {
		void RouteCalculated(Route route);
	}
	
	private OnRouteCalculatedListener onRouteCalculatedListener;
	
	@Override
	protected Route doInBackground(Object... params) {
		
		// Callers must pass execute(start, destination, travelType) in that order, since each slot
		// is cast to a fixed type.
		GeoPoint startGeoPoint = (GeoPoint) params[0];
		GeoPoint destinationGeoPoint = (GeoPoint) params[1];
		MapViewConstants.travelTypes travelType = (MapViewConstants.travelTypes) params[2];
		String languageString = "";
		String language = java.util.Locale.getDefault().getLanguage();
		if (language.length() > 0)
			languageString = "&language=" + language;
		
        StringBuffer sBuf = new StringBuffer (MapViewConstants.GOOGLEDIRECTIONS_URI);
    	sBuf.append("?origin=");
    	// E6 fields hold microdegrees, so dividing by 1E6 gives decimal degrees, e.g. 12500000
    	// becomes 12.5.
    	sBuf.append(startGeoPoint.getLatitudeE6() / 1E6);
    	sBuf.append(',');
    	sBuf.append(startGeoPoint.getLongitudeE6() / 1E6);
    	sBuf.append("&destination=");
    	sBuf.append(destinationGeoPoint.getLatitudeE6() / 1E6);
    	sBuf.append(',');
    	sBuf.append(destinationGeoPoint.getLongitudeE6() / 1E6);
    	sBuf.append("&sensor=false");
    	switch (travelType) {
		case walking:
			sBuf.append("&mode=walking");
			break;
		case driving:
			sBuf.append("&mode=driving");
			break;
		}
    	sBuf.append(languageString);
		Parser parser = new GoogleParser(sBuf.toString());
		
		Route route = parser.parse();
		route.startGeoPoint = startGeoPoint;
		route.destinationGeoPoint = destinationGeoPoint;
		
		return route;
	}
	
    @Override
    protected void onPostExecute(Route route) {
    	if(onRouteCalculatedListener != null)
    		onRouteCalculatedListener.RouteCalculated(route);
	}

	public void setRouteCalculatedListener (OnRouteCalculatedListener listener) {
	    this.onRouteCalculatedListener = listener;
	}
}
