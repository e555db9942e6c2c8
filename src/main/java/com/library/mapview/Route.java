/*
 * Holds one directions result as the parser fills it. The text fields start empty rather than
 * null, and the segment and point lists are created once and handed out as they are, so callers
 * add to them directly.
 */
package com.library.mapview;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A route from the directions service: addresses, totals, warnings, steps and the polyline.
 */
public class Route {
	public GeoPoint startGeoPoint;
	public GeoPoint destinationGeoPoint;
	public String start_address = "";
	public String end_address = "";
	public String durationText = "";
	public String distanceText = "";
	private String warning = "";
	private final List<Segment> segments = new ArrayList<Segment>();
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public List<Segment> getSegments() {
		return segments;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
