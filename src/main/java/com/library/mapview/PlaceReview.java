/*
 * Plain data for one place review, read when building share text.
 */
package com.library.mapview;

import java.util.ArrayList;
import java.util.Calendar;

public class PlaceReview {
	public String authorName;
	public String authorUrl;
	public ArrayList<String> ratings = new ArrayList<String>();	
	public Calendar date;
	public String text;
}
