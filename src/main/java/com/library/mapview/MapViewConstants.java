/*
 * Shared enums for map display, place categories, travel mode and list source, plus the endpoints
 * used by the directions and places requests.
 */
package com.library.mapview;

public class MapViewConstants {

	public enum mapViewTypes {
		map,
		satellite
	}
	
	/**
	 * MapViewUtils turns service type strings into these values with valueOf, so each name must
	 * match a service type; me is left out of the search.
	 */
	public enum placeTypes {
		clothing_store,
		beauty_salon,
		hair_care,
		spa,

		jewelry_store,
		shoe_store,
		shopping_mall,
		department_store,

		me
	}

	public enum travelTypes {
		walking,
		driving
	}
	
	public enum showPlacesTypes {
		places,
		favorites
	}

	static final String GOOGLEPLACE_KEY = "YOUR_GOOGLE_PLACES_API_KEY";
	public static final String GOOGLEDIRECTIONS_URI = "https://maps.google.com/maps/api/directions/json";
	
	static final String GOOGLEPLACE_URI = "https://maps.googleapis.com/maps/api/place/search/json";
	static final String GOOGLEPLACE_DETAILS_URI = "https://maps.googleapis.com/maps/api/place/details/json";
	static final String GOOGLEPLACE_PHOTOS_URI = "https://maps.googleapis.com/maps/api/place/photo";
}
