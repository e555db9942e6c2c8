package com.library.mapview;

import com.google.android.maps.GeoPoint;

/**
 * One step of a route: its plain-text instruction, distance and start point.
 */
public class Segment {
	private String instruction;
	public String distanceText;
	private GeoPoint startPoint;

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public GeoPoint startPoint() {
		return startPoint;
	}

	public void setPoint(GeoPoint startPoint) {
		this.startPoint = startPoint;
	}
}
