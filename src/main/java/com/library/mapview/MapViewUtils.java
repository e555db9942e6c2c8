/*
 * Talks to the places service and the platform geocoder for the map screens. getShops fetches one
 * page of nearby shops into a caller-owned list and returns the token for the next page.
 * getShopDetails later fills one Place's contact data, reviews, photos and hours using the
 * reference that getShops stored. AddPlacesToMap sorts each Place into one of five category
 * overlays, while sorting, Street View launching and address lookup are standalone helpers. Errors
 * while reading the JSON responses are printed and swallowed, so callers may get partial results.
 */
package com.library.mapview;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.Html;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.library.generic.GenericUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapViewUtils {

	/**
	 * Sorts in place alphabetically by name ignoring case; since Collections.sort is stable,
	 * "apple" and "Apple" keep their relative order.
	 */
	public static void SortPlaces(ArrayList<Place> arrayList) {
		Collections.sort(arrayList, new Comparator<Place>() {
			@Override
			public int compare(Place p1, Place p2) {
				return p1.name.compareToIgnoreCase(p2.name);
			}
		});
	}
	
	/**
	 * Each Place goes to one overlay by category: the three beauty types share one overlay and the
	 * two mall types another, while a Place of type me matches no case and is not drawn.
	 */
	public static void AddPlacesToMap(
			ArrayList<Place> response,
			PlaceItemizedOverlay itemizedOverlayClothing,
			PlaceItemizedOverlay itemizedOverlayBeauty, 
			PlaceItemizedOverlay itemizedOverlayJewelry, 
			PlaceItemizedOverlay itemizedOverlayShoe,
			PlaceItemizedOverlay itemizedOverlayShoppingMall) {
		
		for (Place place : response) {
			
			// Degrees are scaled to microdegrees and truncated toward zero, so any fraction of a
			// microdegree is dropped; e.g. 12.5 becomes 12500000.
			OverlayItem overlayitem = new OverlayItem(new GeoPoint((int) (place.latitude * 1E6), (int) (place.longitude * 1E6)), place.name, place.vicinity);
			switch (place.placeType) {
			case clothing_store:
				itemizedOverlayClothing.addOverlay(overlayitem, place);
				break;

			// Rewriting placeType changes the caller's Place too, so anything reading it
			// afterwards sees beauty_salon rather than hair_care or spa.
			case beauty_salon:
			case hair_care:
			case spa:
				// if Beauty types, then join them
				place.placeType = MapViewConstants.placeTypes.beauty_salon;
				// then put them as the beauty_salon
				itemizedOverlayBeauty.addOverlay(overlayitem, place);
				break;

			case jewelry_store:
				itemizedOverlayJewelry.addOverlay(overlayitem, place);
				break;

			case shoe_store:
				itemizedOverlayShoe.addOverlay(overlayitem, place);
				break;

			case shopping_mall:
			case department_store:
				// if Shopping Mall types, then join them
				place.placeType = MapViewConstants.placeTypes.shopping_mall;
				// then put them as the shopping_mall
				itemizedOverlayShoppingMall.addOverlay(overlayitem, place);
				break;				
			}
		}
	}	
	
	/**
	 * Requests one page of places within rad of lat,lng, restricted to every category except me,
	 * and appends each recognized result to response. Passing the returned next_page_token back as
	 * pagetoken fetches the following page, while a null pagetoken asks for the first. Returns
	 * null when no response came back or parsing failed before the token was read.
	 */
	public static String getShops(double lat, double lng, int rad, ArrayList<Place> response, String pagetoken) throws Exception {
    	
    	// adding language for all languages like portugesse, spanish, french, german, italic, etc
    	String language = "";
    	String lang = java.util.Locale.getDefault().getLanguage();
    	if (lang.length() > 0)
    		language = "&language=" + lang;
    	
    	// then put the types as parameters, only if they are valid place types
		String types = "&types=";
		for (MapViewConstants.placeTypes item : MapViewConstants.placeTypes.values()) {
			if (item != MapViewConstants.placeTypes.me)
				types += item.toString() + "|";
		}
		// Drops the trailing pipe, so the eight categories end up as
		// "&types=clothing_store|beauty_salon|...|department_store".
		types = types.substring(0, types.length() - 1);
	
		// get shops around the coordinates
		String urlRequest = MapViewConstants.GOOGLEPLACE_URI + "?location=" + lat + "," + lng + language + types + 
								"&radius=" + rad + 
								"&sensor=false" + 
								"&key=" + MapViewConstants.GOOGLEPLACE_KEY;
		
		if (pagetoken != null)
			urlRequest += "&pagetoken=" + pagetoken;
		
		String nextPageToken = null;
		
		// Only spaces are encoded; every other character of the query goes out exactly as
		// concatenated.
		JSONObject json = GenericUtils.getJSONObject(urlRequest.replace(" ", "%20"));
		if (json != null) {
			// An exception while reading results stops the loop, but places already added to
			// response stay there, and the token is not read, so null is returned.
			try {
				JSONArray jsonArray = json.getJSONArray("results");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Place place = new Place();
						
						place.name = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "name")).toString();
						place.vicinity = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "vicinity")).toString();
						// Html.fromHtml decodes entities such as &amp; in the service text before
						// it is stored.
						place.idSession = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "id")).toString();
						place.reference = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "reference")).toString();
						
						String rating = GenericUtils.getJsonObjectString(jsonObject, "rating");
						// A rating is parsed only when it comes back as a non-empty string;
						// otherwise place.rating keeps its default.
						if (!rating.equals(""))
							place.rating = Float.valueOf(rating);
												
						JSONArray ja = jsonObject.getJSONArray("types");
						// A single name outside placeTypes leaves placeType unset, as in the
						// multi-type branch.
						if (ja.length() == 1) {
							try {
								place.placeType = MapViewConstants.placeTypes.valueOf(ja.getString(0));
							} catch (Exception e) {}
						}
						else {
							// With several types, a second entry of clothing_store wins; e.g.
							// ["shoe_store","clothing_store"] gives clothing_store, where the loop
							// alone would pick shoe_store.
							if (ja.getString(1).equals(MapViewConstants.placeTypes.clothing_store.toString())) {
								place.placeType = MapViewConstants.placeTypes.clothing_store;
							} else {
								// take the first type that is a known place type
								for (int j = 0; j < ja.length(); j++) {
									try {
										// valueOf throws for unknown names, so the empty catch
										// moves on to the next entry, and break keeps the first
										// match.
										place.placeType = MapViewConstants.placeTypes.valueOf(ja.getString(j));
										break;
									} catch (Exception e) {}
								}
							}
						}
						
						JSONObject jo = jsonObject.getJSONObject("geometry").getJSONObject("location");
						// Coordinates are read as strings and parsed, so an unparsable value
						// throws and ends the page loop.
						place.latitude = Double.valueOf(GenericUtils.getJsonObjectString(jo, "lat"));
						place.longitude = Double.valueOf(GenericUtils.getJsonObjectString(jo, "lng"));

						// A place of no known type has no overlay or list group, so it is skipped.
						if (place.placeType != null)
							response.add(place);
					}
					
					// Read only after every result has been parsed; the caller sends it back as
					// pagetoken to get the next page.
					nextPageToken = GenericUtils.getJsonObjectString(json, "next_page_token");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return nextPageToken;
	}
	
	/**
	 * Fills phone, url, website, reviews, photos and hours on the given Place from the details
	 * request keyed by place.reference, so it needs a Place that getShops produced. The review,
	 * photo and hour lists are appended to, so a second call adds the entries again.
	 */
	public static void getShopDetails(Context context, Place place) throws Exception {
		
		String language = "";
    	String lang = java.util.Locale.getDefault().getLanguage();
    	if (lang.length() > 0)
    		language = "&language=" + lang;
	
		// get shop details
		String urlRequest = MapViewConstants.GOOGLEPLACE_DETAILS_URI + "?reference=" + place.reference + language + "&sensor=false&key=" + MapViewConstants.GOOGLEPLACE_KEY;
		
		JSONObject jsonObject = GenericUtils.getJSONObject(urlRequest.replace(" ", "%20"));
		try {
			if (jsonObject != null) {
				
	            JSONObject result = jsonObject.getJSONObject("result");
	            
	            if (result != null) {
	                place.phoneNumber = Html.fromHtml(GenericUtils.getJsonObjectString(result, "formatted_phone_number")).toString();
	                place.url = Html.fromHtml(GenericUtils.getJsonObjectString(result, "url")).toString();
	                place.website = Html.fromHtml(GenericUtils.getJsonObjectString(result, "website")).toString();
	            
	                // get reviews
	                if (!result.isNull("reviews")) {
	                	JSONArray reviews = result.getJSONArray("reviews");
	                	if (reviews != null) {
			                for (int i = 0; i < reviews.length(); i++) {
			                    // jsonObject is reassigned here and in the aspect loop; the outer
			                    // response is not read again after result was taken.
			                    jsonObject = reviews.getJSONObject(i);
			                    PlaceReview placeReview = new PlaceReview();
			                    placeReview.authorName = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "author_name")).toString();
			                    placeReview.authorUrl = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "author_url")).toString();
			                    placeReview.text = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "text")).toString();
			                    long longDate = Long.valueOf(GenericUtils.getJsonObjectString(jsonObject, "time"));
			                    Calendar horaDT = Calendar.getInstance();
			                    // The service time is in seconds, so it is scaled to milliseconds,
			                    // e.g. 1311000000 becomes 1311000000000.
			                    horaDT.setTimeInMillis(longDate * 1000);
			                    placeReview.date = horaDT;
			                    
			                    JSONArray aspects = jsonObject.getJSONArray("aspects");
			                    if (aspects != null) {
				                    for (int j = 0; j < aspects.length(); j++) {
				                        jsonObject = aspects.getJSONObject(j);
				                        String type = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "type")).toString();
				                        int rating = Integer.valueOf(GenericUtils.getJsonObjectString(jsonObject, "rating"));
				                        // Aspect ratings 0 to 3 map to the poor, fair, good and
				                        // very good labels; any other value adds nothing.
				                        if (rating == 0) {
				                        	placeReview.ratings.add(type + ": " + context.getResources().getString(R.string.res_poor));
				                        } else if (rating == 1) {
				                        	placeReview.ratings.add(type + ": " + context.getResources().getString(R.string.res_fair));                    	
				                        } else if (rating == 2) {
				                        	placeReview.ratings.add(type + ": " + context.getResources().getString(R.string.res_good));
				                        } else if (rating == 3) {
				                        	placeReview.ratings.add(type + ": " + context.getResources().getString(R.string.res_verygood));                    	
				                        } 
				                    }
			                    }
			                    place.reviews.add(placeReview);
			                }
			            }
	                }

	                // get photos
	                if (!result.isNull("photos")) {
	                	JSONArray photos = result.getJSONArray("photos");
	                	if (photos != null) {
	                		for (int i = 0; i < photos.length(); i++) {
	                			JSONObject jsonPhoto = photos.getJSONObject(i);
	                			PlacePhoto placePhoto = new PlacePhoto();
	                			placePhoto.width = Integer.valueOf(GenericUtils.getJsonObjectString(jsonPhoto, "width"));
	                			placePhoto.height = Integer.valueOf(GenericUtils.getJsonObjectString(jsonPhoto, "height"));
	                			// The photo reference string is stored in url, not a full address.
	                			placePhoto.url = Html.fromHtml(GenericUtils.getJsonObjectString(jsonPhoto, "photo_reference")).toString();
	                			place.photos.add(placePhoto);
	                		}
	                	}
	                }
	                
	                // get hours
	                if (!result.isNull("opening_hours")) {
	                	JSONObject hours = result.getJSONObject("opening_hours");
	                	if (hours != null) {
	                		// Boolean.valueOf yields true only for the text "true", ignoring case;
	                		// anything else gives false.
	                		place.isOpen = Boolean.valueOf(GenericUtils.getJsonObjectString(hours, "open_now"));
	                		JSONArray periods = hours.getJSONArray("periods");
	                		if (periods != null) {
		                		for (int i = 0; i < periods.length(); i++) {
		                			JSONObject period = periods.getJSONObject(i);
		                			
		                			JSONObject open = period.getJSONObject("open");
		                			JSONObject close = period.getJSONObject("close");
		                			
		                			int day = Integer.valueOf(GenericUtils.getJsonObjectString(open, "day"));
		                			String startTime = Html.fromHtml(GenericUtils.getJsonObjectString(open, "time")).toString();
		                			String closeTime = Html.fromHtml(GenericUtils.getJsonObjectString(close, "time")).toString();
		                			
		                			// Times arrive as four digits HHMM and substring needs all
		                			// four; e.g. day 1 with open 0900 and close 1730 gives "Monday
		                			// 09:00 - 17:30" in an English locale.
		                			String hora = getFullDayName(day) + " " + 
		                					startTime.substring(0, 2) + ":" + startTime.substring(2, 4) + " - " +
		                					closeTime.substring(0, 2) + ":" + closeTime.substring(2, 4);
		                			place.hours.add(hora);
		                		}
	                		}
	                	}
	                }
	            }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 2011-07-31 is a Sunday, so day 0 maps to Sunday
	private static String getFullDayName(int dia) {
		Calendar c = Calendar.getInstance();
		c.set(2011, 6, 31, 0, 0, 0);
		// Adding dia days to that Sunday gives the matching weekday, e.g. 3 lands on Wednesday,
		// and %tA prints its full name in the default locale.
		c.add(Calendar.DATE, dia);
		return String.format("%tA", c);
	}	
	
	/**
	 * Opens the platform Street View viewer at the point, with the fixed cbp and mz values setting
	 * the initial view. Failures such as no app handling the URI are printed, not thrown.
	 */
	public static void ShowStreetView(GeoPoint point, Context context) {
		double lat = point.getLatitudeE6() / 1E6;
		double lng = point.getLongitudeE6() / 1E6;
		String uri = "google.streetview:cbll=" + lat +"," + lng + "&cbp=1,99.56,,1,-5.27&mz=21";
		try {
			Intent streetViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			context.startActivity(streetViewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Geocodes free text to a point using the first of up to five matches, and returns null when
	 * the lookup throws.
	 */
	public static GeoPoint getPointFromAdress(Context context, String location) {
		GeoPoint point = null;
		try {
			Geocoder geocoder = new Geocoder(context);
			List<Address> addresses = geocoder.getFromLocationName(location, 5);
			if (addresses != null) {
				Address address = addresses.get(0);
				point = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return point;
	}
	
    public static String getAdressFromPoint(Context context, GeoPoint Ponto) {
    	String address = "";
         try {
                 Geocoder gcd = new Geocoder(context, Locale.getDefault());
                 double lat = ((double)Ponto.getLatitudeE6())/1E6;
                 double lng = ((double)Ponto.getLongitudeE6())/1E6;
                 
                 List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
                 if (addresses != null && addresses.size() > 0)  {
                         
                         Address addressObject = addresses.get(0);
                         for (int k=0; k<=addressObject.getMaxAddressLineIndex(); k++)
                                 address += addressObject.getAddressLine(k) + "\n";
                 }
         } catch (IOException e) {
                 e.printStackTrace();
         }
         return address;
    }	
}
