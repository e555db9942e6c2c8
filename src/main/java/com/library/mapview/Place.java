/*
 * Holds one place's data shown on the map and in lists, with copy and text-formatting helpers.
 * Clone builds a separate Place whose three lists are new, but whose photo and review entries are
 * the same objects as in the source. GetHours joins the opening-hours lines. GetShareInformation
 * builds a shareable text from the non-empty contact fields, the hours and the reviews, using the
 * context only to read localized section titles.
 */
package com.library.mapview;

import android.content.Context;

import com.library.generic.GenericUtils;

import java.util.ArrayList;

public class Place {
	/**
	 * Starts at -1 until an id is assigned.
	 */
	public int id = -1;
	public String idSession; 
	
	public String name;
	public String vicinity;
	public String reference;
	public MapViewConstants.placeTypes placeType;
	public double latitude;
	public double longitude;
	public boolean detailsAreLoaded;
	public float rating;
	public String phoneNumber;
	public String url;
	public String website;
	public boolean isOpen;

	public ArrayList<String> hours = new ArrayList<String>();
	public ArrayList<PlacePhoto> photos = new ArrayList<PlacePhoto>();
	public ArrayList<PlaceReview> reviews = new ArrayList<PlaceReview>();
	
	public boolean isFavorite;
	
	/**
	 * Clones current place
	 * @return Place
	 */
	public Place Clone(){
		// Scalar fields are copied directly; the lists are rebuilt below so that adding or
		// removing entries on the clone leaves this place's lists unchanged.
		Place result = new Place();
		
		ArrayList<String> resultHours = new ArrayList<String>();
		ArrayList<PlacePhoto> resultPhotos = new ArrayList<PlacePhoto>();
		ArrayList<PlaceReview> resultReviews = new ArrayList<PlaceReview>();
		
		result.id = this.id;
		result.idSession = this.idSession;
		result.name = this.name;
		result.vicinity = this.vicinity;
		result.reference = this.reference;
		result.placeType = this.placeType;
		result.latitude = this.latitude;
		result.longitude = this.longitude;
		result.detailsAreLoaded = this.detailsAreLoaded;
		result.phoneNumber = this.phoneNumber;
		result.rating = this.rating;
		result.url = this.url;
		result.website = this.website;
		result.isOpen = this.isOpen;
		result.isFavorite = this.isFavorite;
		
		for (String hour : this.hours) {
			resultHours.add(hour);
		}
		result.hours = resultHours;
		
		// Elements are added by reference, so changing a photo's fields or clearing its cached
		// images affects both places.
		for (PlacePhoto photo : this.photos) {
			resultPhotos.add(photo);
		}
		result.photos = resultPhotos;
		
		for (PlaceReview review : this.reviews) {
			resultReviews.add(review);
		}
		result.reviews = resultReviews;
		
		return result;
	}
	
	/**
	 * Retrieve hours into a string value 
	 * @return string
	 */
	public String GetHours(){
		String result = "";
		
		// Example: hours ["Mon 9-5", "Tue 9-5"] build "Mon 9-5\nTue 9-5\n", and the trim below
		// gives "Mon 9-5\nTue 9-5"; an empty list returns "".
		for (String hour : hours) {
			result += hour + "\n";
		}

		// Removes last \n
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		
		return result;
	}

	/**
	 * Retrieves share information 
	 * @param context
	 * @return
	 */
	public String GetShareInformation(Context context){
		String result = "";
		
		// vicinity
		if (vicinity != null && !vicinity.equals("")){
			result += vicinity + "\n";
		}
		// phoneNumber
		if (phoneNumber != null && !phoneNumber.equals("")){
			result += "\n" + phoneNumber + "\n";
		}
		// website
		if (website != null && !website.equals("")){
			result += "\n" + website + "\n";
		}
			
		// hours
		if (hours.size() > 0){
			result += "\n" + context.getResources().getString(R.string.res_hours) + ":\n";
			result += GetHours() + "\n";
		}
		
		// reviews
		if (reviews.size() > 0){
			result += "\n" +context.getResources().getString(R.string.res_reviews) + ":\n";
			for (PlaceReview placeReview : reviews) {
				// Author
				result += placeReview.authorName + "\n";
				// Date
				result += GenericUtils.calendarToString(placeReview.date) + "\n";
				// Rating
				String ratings = "";
				// Example: ratings ["4", "5"] build "4, 5, ", and dropping the last two characters
				// gives "4, 5"; a review with no ratings adds an empty line.
				for (String rating : placeReview.ratings) {
					ratings += rating + ", ";
				}
				if (ratings.length() > 0){
					ratings = ratings.substring(0, ratings.length() - 2);
				}
				result += ratings + "\n";
				// Text
				result += placeReview.text + "\n\n";
			}			
		}
		
		return result;
	}
}
