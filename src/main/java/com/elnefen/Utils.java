/*
 * Static helpers shared across the app, covering ad requests, dialogs, fonts, weather,
 * notifications, dates, seasons, model recoloring, XML text and shopping JSON parsing. Most
 * methods stand alone and keep no state, but setTypeFace writes the shared Constants.typeface, and
 * the file helpers read paths from Constants. Weather lookups enter through two public overloads
 * that build a query string and hand it to one private fetch-and-parse method. getShopStyleLook
 * calls getShopStyleProduct once per product. The model recoloring methods swap two fixed
 * reference colors, which are also the first entries of hairColors and skinColors.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Html;
import android.widget.Button;
import android.widget.ImageView;

import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {
	enum reduceImageTypes {photo_portrait, photo_landscape, closetelement, outfit, detect_color};
	
	/**
	 * Palette offered for skin tones; its first entry is the skin reference color that the model
	 * recoloring methods look for and replace.
	 */
	static String[] skinColors = new String[] {"#ffe8c9", "#DFC183", "#AA724B", "#C8ACA3", "#E8CDA8", "#7B4B2A", "#FFCC99", "#CEAB69", "#935D37", "#C0A183", "#CAA661", "#573719", "#FEB186", "#B98865", "#B58A3F", "#483728"};
	/**
	 * Palette offered for hair tones; its first entry is the hair reference color that the model
	 * recoloring methods look for and replace.
	 */
	static String[] hairColors = new String[] {"#9f6a08", "#090806", "#2C222B", "#3B3024", "#4E433F", "#504444", "#6A4E42", "#554838", "#A7856A", "#DCD0BA", "#DEBD99", "#977961", "#E6CEA8", "#E5C8A8", "#A56B46", "#91553D", "#533D32", "#71635A", "#B7A69E", "#D6C4C2", "#FFF5E1", "#CABFB1", "#8D4A43", "#B55239"};
	
	/**
	 * Tints the button's top compound drawable by hue and sets its alpha; the button must have a
	 * top drawable that is a BitmapDrawable, or the cast or call fails.
	 */
	static void SetIconWithHueColor(Button b, int iconAlpha, int iconHueColor) {
		// getCompoundDrawables returns left, top, right, bottom, so index 1 is the drawable above
		// the text.
		BitmapDrawable bitmapDrawable = (BitmapDrawable)b.getCompoundDrawables()[1];
		bitmapDrawable.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(iconHueColor));
		bitmapDrawable.setAlpha(iconAlpha);
	}
	
	/**
	 * Builds an ad request that uses a GPS fix first, then a network fix, and otherwise no
	 * location; gender is female only for the woman department and male for every other
	 * department.
	 */
	static com.google.android.gms.ads.AdRequest getAdRequest(Context context, departmentType department){
		android.location.Location locationGPS = null;
		android.location.Location locationNetwork = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Providers are checked before asking, and either last known location can still be null
		// when the device has no cached fix, which the null checks below handle.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		com.google.android.gms.ads.AdRequest adRequest = null;
		if (locationGPS != null) {
			if (department == departmentType.woman)
				adRequest = new com.google.android.gms.ads.AdRequest.Builder().setLocation(locationGPS).setGender(com.google.android.gms.ads.AdRequest.GENDER_FEMALE).build();
			else
				adRequest = new com.google.android.gms.ads.AdRequest.Builder().setLocation(locationGPS).setGender(com.google.android.gms.ads.AdRequest.GENDER_MALE).build();
		}
		else {
			if (locationNetwork != null) {
				if (department == departmentType.woman)
					adRequest = new com.google.android.gms.ads.AdRequest.Builder().setLocation(locationNetwork).setGender(com.google.android.gms.ads.AdRequest.GENDER_FEMALE).build();
				else
					adRequest = new com.google.android.gms.ads.AdRequest.Builder().setLocation(locationNetwork).setGender(com.google.android.gms.ads.AdRequest.GENDER_MALE).build();
			}
			else {
				if (department == departmentType.woman)
					adRequest = new com.google.android.gms.ads.AdRequest.Builder().setGender(com.google.android.gms.ads.AdRequest.GENDER_FEMALE).build();
				else
					adRequest = new com.google.android.gms.ads.AdRequest.Builder().setGender(com.google.android.gms.ads.AdRequest.GENDER_MALE).build();
			}
		}
		return adRequest;
	}
	
	/**
	 * Writes the bitmap out as lossless PNG bytes and decodes them again through GenericUtils with
	 * 300 and 500 as the limits, so the caller gets a new bitmap rather than the input.
	 */
	static Bitmap getOutfitBitmapReduced(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return GenericUtils.decodeByteArray(bos.toByteArray(), 300, 500);
	}
	
	/**
	 * Shows a dialog that cannot be cancelled, so the user must press Accept, which only closes
	 * it, or Buy, which opens the full-version address.
	 */
	static void showErrorLiteVersion(final Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.error_small);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setNeutralButton(R.string.res_buy, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // Starting the view intent can throw when no app handles it; the error is
	        	   // printed and the dialog closes anyway.
	        	   try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(GenericConstants.PERSONAL_CLOSET_FULL_URI));
			  			context.startActivity(intent);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
	           }
	       });
		builder.show();
	}
	
	/**
	 * Resets the shared typeface to the default first, so a missing or unreadable font asset
	 * leaves the default in place rather than the previous font.
	 */
	static void setTypeFace(Context c) {
		Constants.typeface = Typeface.DEFAULT;
		// A font name equal to the localized "default" string means no asset is loaded.
		if (!Constants.fontName.equals(c.getResources().getString(R.string.res_default))) {
			try {
				Constants.typeface = Typeface.createFromAsset(c.getAssets(), "fonts/" + Constants.fontName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Keeps a most-recent-first list of at most 20 values with no duplicates, e.g. adding "b" to
	 * [a, b, c] gives [b, a, c], and adding "x" to a full list of 20 drops the last entry first.
	 */
	static void AddToRecents(ArrayList<String> recents, String value) {
		if (!recents.contains(value)) {
			if (recents.size() >= 20)
				recents.remove(recents.size() - 1);
		}
		else {
			recents.remove(value);
		}
		recents.add(0, value);
	}
	
	/**
	 * Returns a new array holding all of a followed by all of b; both inputs must be non-null.
	 */
	static int[] concatIntArrays(int[] a, int[] b)
	   {
	      int aLen = a.length;
	      int bLen = b.length;
	      int[] c= new int[aLen+bLen];
	      System.arraycopy(a, 0, c, 0, a.length);
	      System.arraycopy(b, 0, c, a.length, b.length);
	      return c;
	   }
	
	/**
	 * Multiplies by about 5/9 and truncates toward zero, e.g. 100 gives 68 * 0.5555556 = 37.78,
	 * returned as 37, and 0 gives -17.78, returned as -17.
	 */
	static int fahrenheitToCelsius(int tFahrenheit){
		return (int)((tFahrenheit - 32) * 0.5555556f);
	}
	
	/**
	 * Truncates toward zero, e.g. 21 gives 37.8 + 32 = 69.8, returned as 69, and -10 gives 14.
	 */
	static int celsiusToFahrenheit(int tCelsius){
		return (int)((tCelsius * 1.8f) + 32);
	}
	
	/**
	 * Builds a query such as "q=Paris,FR" from a city and an optional country code; each part is
	 * added only when it is not empty.
	 */
	static Weather getWeater(String city, String countryCode) throws Exception {
		String queryParameter = "";
		if (city.length() > 0)
			queryParameter = "q=" + city;
		if (countryCode.length() > 0)
			queryParameter += "," + countryCode;
		return getWeater(queryParameter);
	}
	
	static Weather getWeater(double latitude, double longitude) throws Exception {
		// Rounds each coordinate to three decimals, e.g. 40.416775 becomes round(40416.775) / 1000
		// = 40.417, giving "q=40.417,-3.704".
		String queryParameter = "q=" + String.valueOf(Math.round(latitude * 1000.0) / 1000.0) + "," + String.valueOf(Math.round(longitude * 1000.0) / 1000.0);
		return getWeater(queryParameter);
	}
	
	/**
	 * Fetches five days of weather as JSON and maps it into a Weather; it returns null when the
	 * fetch yields no object or when any required key is missing or has the wrong type.
	 */
	private static Weather getWeater(String queryParameter) throws Exception {
		String wwoRequest = "http://api.worldweatheronline.com/free/v1/weather.ashx?" + queryParameter + "&format=json&num_of_days=5&key=" + Constants.WORLDWEATHERONLINE_ID;
		// Spaces, for example in a city name, are escaped as %20 before the request is sent.
		JSONObject jsonObject = GenericUtils.getJSONObject(wwoRequest.replace(" ", "%20"));
		
		try {
			if (jsonObject != null) {
				JSONObject jsonObjectData = jsonObject.getJSONObject("data");
				Weather weather = new Weather();
				
				// getJSONArray throws when the key is absent, so a response without these arrays
				// ends in the outer catch and returns null.
				JSONArray jsonArrayCurrentCondition = jsonObjectData.getJSONArray("current_condition");
				if (jsonArrayCurrentCondition != null) {
					// Only the first current-condition entry is read.
					JSONObject jsonObjectCurrentCondition = jsonArrayCurrentCondition.getJSONObject(0);
					weather.weatherCurrentCondition = new WeatherCurrentCondition();
					weather.weatherCurrentCondition.time = GenericUtils.getJsonObjectString(jsonObjectCurrentCondition, "observation_time");
					weather.weatherCurrentCondition.iconURL = GenericUtils.getJsonObjectString(jsonObjectCurrentCondition.getJSONArray("weatherIconUrl").getJSONObject(0), "value");
					weather.weatherCurrentCondition.condition = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObjectCurrentCondition.getJSONArray("weatherDesc").getJSONObject(0), "value")).toString();
					weather.weatherCurrentCondition.tempC = jsonObjectCurrentCondition.getInt("temp_C");
					// Fahrenheit is derived from the reported Celsius value with the truncating
					// conversion above, not read from the response.
					weather.weatherCurrentCondition.tempF = celsiusToFahrenheit(weather.weatherCurrentCondition.tempC);
					weather.weatherCurrentCondition.humidityPercent = jsonObjectCurrentCondition.getInt("humidity");
					weather.weatherCurrentCondition.cloudCoverPercent = jsonObjectCurrentCondition.getInt("cloudcover");
					weather.weatherCurrentCondition.visibilityKm = jsonObjectCurrentCondition.getInt("visibility");
					weather.weatherCurrentCondition.windDirection = GenericUtils.getJsonObjectString(jsonObjectCurrentCondition, "winddir16Point");
					weather.weatherCurrentCondition.windSpeedKmph = jsonObjectCurrentCondition.getInt("windspeedKmph");
					weather.weatherCurrentCondition.windSpeedMiles = jsonObjectCurrentCondition.getInt("windspeedMiles");
					weather.weatherCurrentCondition.precipitationMilimetre = jsonObjectCurrentCondition.getInt("precipMM");
				}
				
				JSONArray jsonArrayWeather = jsonObjectData.getJSONArray("weather");
				if (jsonArrayWeather != null) {
					for (int i = 0; i < jsonArrayWeather.length(); i++) {
						JSONObject jsonObjectWeather = jsonArrayWeather.getJSONObject(i);
						WeatherForecastCondition weatherForecastCondition = new WeatherForecastCondition();
						// Forecast dates are parsed as yyyy-MM-dd in the default locale; a new
						// format object is made for each entry.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						
						// A bad or missing date is only printed, so that forecast entry is still
						// added with its date left unset.
						try {
							Date date = sdf.parse(GenericUtils.getJsonObjectString(jsonObjectWeather, "date"));
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							weatherForecastCondition.date = calendar;
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						weatherForecastCondition.iconURL = GenericUtils.getJsonObjectString(jsonObjectWeather.getJSONArray("weatherIconUrl").getJSONObject(0), "value");
						weatherForecastCondition.condition = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObjectWeather.getJSONArray("weatherDesc").getJSONObject(0), "value")).toString();
						weatherForecastCondition.tempMaxC = jsonObjectWeather.getInt("tempMaxC");
						weatherForecastCondition.tempMinC = jsonObjectWeather.getInt("tempMinC");
						weatherForecastCondition.tempMaxF = jsonObjectWeather.getInt("tempMaxF");
						weatherForecastCondition.tempMinF = jsonObjectWeather.getInt("tempMinF");
						weatherForecastCondition.windDirection = GenericUtils.getJsonObjectString(jsonObjectWeather, "winddir16Point");
						weatherForecastCondition.windSpeedKmph = jsonObjectWeather.getInt("windspeedKmph");
						weatherForecastCondition.windSpeedMiles = jsonObjectWeather.getInt("windspeedMiles");
						weatherForecastCondition.precipitationMilimetre = jsonObjectWeather.getInt("precipMM");
						
						// Entries are appended in response order, so the forecast list follows the
						// order of the service's days.
						weather.weatherForecastConditions.add(weatherForecastCondition);
					}
					return weather;
				} else {
					return weather;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sets the status badge; available clears the image, and any status without a case leaves the
	 * current image unchanged.
	 */
	static void SetStatusImage(Context context, ClosetElement.elementStatus status, ImageView imageView) {
		switch(status) {
		case available:
			imageView.setImageDrawable(null);
			break;
		case laundry:
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.laundry));
			break;
		case drycleaning:
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.label_ir_tallm));
			break;
		case wish:
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.wish));
			break;
		case lentout:
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.lentout));
			break;
		case pendingreceipt:
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.delivery));
			break;
		}
	}
	// Returns the entries ordered by ascending value; entries are removed from passedMap.
	static LinkedHashMap<GenericConstants.elementColor, Integer> sortHashMapByIntegerValues(HashMap<GenericConstants.elementColor, Integer> passedMap) {
	    // Both lists are sorted, so keys that share a value come out in the keys' natural order,
	    // e.g. {B=1, A=3, C=3} gives B=1, A=3, C=3.
	    List<GenericConstants.elementColor> mapKeys = new ArrayList<GenericConstants.elementColor>(passedMap.keySet());
	    List<Integer> mapValues = new ArrayList<Integer>(passedMap.values());
	    Collections.sort(mapValues);
	    Collections.sort(mapKeys);

	    LinkedHashMap<GenericConstants.elementColor, Integer> sortedMap = new LinkedHashMap<GenericConstants.elementColor, Integer>();

	    // For each value in ascending order, the first remaining key with that value is taken and
	    // dropped from mapKeys, so a repeated value is matched to a different key each time.
	    Iterator<Integer> valueIt = mapValues.iterator();
	    while (valueIt.hasNext()) {
	        Object val = valueIt.next();
	        Iterator<GenericConstants.elementColor> keyIt = mapKeys.iterator();

	        while (keyIt.hasNext()) {
	            Object key = keyIt.next();
	            // Values are compared as strings, which for Integer gives the same result as
	            // comparing the numbers.
	            String comp1 = passedMap.get(key).toString();
	            String comp2 = val.toString();

	            if (comp1.equals(comp2)) {
	                passedMap.remove(key);
	                mapKeys.remove(key);
	                sortedMap.put((GenericConstants.elementColor)key, (Integer) val);
	                // The break is needed because mapKeys was just changed while keyIt is still
	                // open.
	                break;
	            }

	        }
	    }
	    return sortedMap;
	}
	
	/**
	 * Offsets closet-element notification ids by 20000 and scheduler ids by 10000, so the two
	 * ranges stay apart while scheduler ids stay below 10000.
	 */
	static int getDisplayNotificationClosetElementId(int Id) {
		return Id + 20000;
	}
	
	static int getDisplayNotificationSchedulerId(int Id) {
		return Id + 10000;
	}
	
	/**
	 * Joins the names of the scheduled outfits, then the scheduled closet elements, skipping
	 * nulls, e.g. outfit "Work" and element "Scarf" give "Work, Scarf"; it returns "" when none
	 * are set.
	 */
	static String getDisplayNotificationSchedulerName(Scheduler scheduler) {
		String name = "";
		if(scheduler.outfit != null) {
			name += ", " + scheduler.outfit.name;
		}
		if(scheduler.outfit2 != null) {
			name += ", " + scheduler.outfit2.name;
		}
		if(scheduler.outfit3 != null) {
			name += ", " + scheduler.outfit3.name;
		}
		if(scheduler.outfit4 != null) {
			name += ", " + scheduler.outfit4.name;
		}
		if(scheduler.outfit5 != null) {
			name += ", " + scheduler.outfit5.name;
		}
		if(scheduler.closetElement != null) {
			name += ", " + scheduler.closetElement.name;
		}
		if(scheduler.closetElement2 != null) {
			name += ", " + scheduler.closetElement2.name;
		}
		if(scheduler.closetElement3 != null) {
			name += ", " + scheduler.closetElement3.name;
		}
		if(scheduler.closetElement4 != null) {
			name += ", " + scheduler.closetElement4.name;
		}
		if(scheduler.closetElement5 != null) {
			name += ", " + scheduler.closetElement5.name;
		}
		// Each name was added with a leading ", ", so cutting the first two characters removes the
		// separator before the first name.
		if(name.length() > 0)
			name = name.substring(2, name.length());
		return name;
	}
	
	static PendingIntent getDisplayNotificationPendingIntent(Context context, int Id, String Name) {
		// The receiver gets the id and name as extras under the keys "Id" and "Name".
		Intent alarmIntent = new Intent(context, DisplayNotification.class);
		alarmIntent.putExtra("Id", Id);
		alarmIntent.putExtra("Name", Name);
		// Id is the request code, so each id gets its own PendingIntent. FLAG_UPDATE_CURRENT puts
		// the new extras into an existing matching one, so an alarm set again names what it holds now.
		PendingIntent sender = PendingIntent.getBroadcast(context, Id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  		return sender;
	}
	
	/**
	 * Returns an activity PendingIntent for an empty intent, keyed by Id as its request code.
	 */
	static PendingIntent getHideNotificationPendingIntent(Context context, int Id, String Name) {
		Intent intent = new Intent();
		PendingIntent sender = PendingIntent.getActivity(context, Id, intent, 0);
  		return sender;
	}
	
	/**
	 * Returns today, yesterday, tomorrow or the day after tomorrow as localized words, otherwise
	 * the GenericUtils date string, and "" for a null calendar.
	 */
	static String calendarToString(Calendar cal, Resources res) {
		String theDate = "";
  	   	if(cal != null) {
			Calendar today = Calendar.getInstance();
			// Only year, month and day are compared, so the time of day in cal makes no
			// difference.
			if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE)) {
				theDate = res.getString(R.string.res_today);
			}
			else {
				// The today calendar is moved step by step, first back one day, then forward two
				// to reach tomorrow, then one more, so each check depends on the shifts made
				// before it.
				today.add(Calendar.DATE, -1);
				if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE)) {
					theDate = res.getString(R.string.res_yesterday);
				}
				else {
					today.add(Calendar.DATE, +2);
					if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE)) {
						theDate = res.getString(R.string.res_tomorrow);
					}
					else {
						today.add(Calendar.DATE, +1);
						if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE)) {
							theDate = res.getString(R.string.res_aftertomorrow);
						}
						else {
							theDate = GenericUtils.calendarToString(cal);
						}
					}
				}
			}
  	   	}
		return theDate;
	}
	
	/**
	 * Like calendarToString but only knows today and yesterday, and returns the localized "never"
	 * for a null calendar.
	 */
	static String lastUsedCalendarToString(Calendar cal, Resources res) {
		Calendar today = Calendar.getInstance();
		if(cal == null) {
			return res.getString(R.string.res_never);
		} else if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE)) {
			return res.getString(R.string.res_today);
		} else {
			today.add(Calendar.DATE, -1);
			if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE)) {
				return res.getString(R.string.res_yesterday);
			} else {
				return GenericUtils.calendarToString(cal);
			}
		}
	}
	
	/**
	 * Returns the display name, in the default locale, of the first available locale whose
	 * upper-cased country equals the code; the code must already be upper case, and "" is returned
	 * when nothing matches.
	 */
	static String getDisplayCountryFromCountryCode(String countryCode) {
		for (Locale l: Locale.getAvailableLocales())
			if (l.getCountry().toUpperCase(Locale.getDefault()).equals(countryCode))
				return l.getDisplayCountry();
		return "";
	}
	
	/**
	 * Returns the first scheduler whose isEqual accepts the date, or null when none does.
	 */
	static Widget_Scheduler getSchedulerFromDate(Calendar date, ArrayList<Widget_Scheduler> widget_Schedulers) {
		for (Widget_Scheduler widget_Scheduler : widget_Schedulers) {
			if (widget_Scheduler.isEqual(date))
				return widget_Scheduler;
		}
		return null;
	}
	
	/**
	 * Calendar.MONTH counts from 0, so 2 is March and 5 is June; spring here runs from March 21 to
	 * June 20 inclusive.
	 */
	static Boolean isSpring(){
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		if((month == 2 && day >= 21 || month > 2) && (month == 5 && day <= 20 || month < 5)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Summer runs from June 21 (month 5) to September 20 (month 8) inclusive.
	 */
	static Boolean isSummer(){
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		if((month == 5 && day >= 21 || month > 5) && (month == 8 && day <= 20 || month < 8)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Autumn runs from September 21 (month 8) to December 20 (month 11) inclusive.
	 */
	static Boolean isAutumn(){
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		if((month == 8 && day >= 21 || month > 8) && (month == 11 && day <= 20 || month < 11)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Winter runs from December 21 (month 11) to March 20 (month 2); no month exceeds 11, so the
	 * first part only matches late December.
	 */
	static Boolean isWinter(){
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		// Winter spans the year boundary, so either part is enough.
		if((month == 11 && day >= 21 || month > 11) || (month == 2 && day <= 20 || month < 2)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads and writes bitmaps by name under the temp folder, delegating to GenericUtils.
	 */
	static Bitmap loadBitmapFromTempFile(String filePath) {
		return GenericUtils.loadBitmapFromFile(Constants.TEMP_PATH, filePath);
	}
	
	static File saveBitmapToTempFile(String filePath, Bitmap bitmap) {
		return GenericUtils.saveBitmapToFile(Constants.TEMP_PATH, filePath, bitmap);
	}
	
	/**
	 * The background image uses one fixed file name, so each save replaces the previous
	 * background.
	 */
	static Bitmap loadBitmapFromBackgroundFile() {
		return GenericUtils.loadBitmapFromFile(Constants.BACKGROUND_PATH, "ElneFenBackground.png");
	}
	
	static File saveBitmapToBackgroundFile(Bitmap bitmap) {
		return GenericUtils.saveBitmapToFile(Constants.BACKGROUND_PATH, "ElneFenBackground.png", bitmap);
	}
	
	/**
	 * The model image goes through GenericUtils' encrypted load and save, so it must be read with
	 * the encrypted loader that wrote it.
	 */
	static Bitmap loadBitmapFromModelFile() {
		return GenericUtils.loadEncryptedBitmapFromFile(Constants.BACKGROUND_PATH, "ElneFenModel.png");
	}
	
	static File saveBitmapToModelFile(Bitmap bitmap) {
		return GenericUtils.saveEncryptedBitmapToFile(Constants.BACKGROUND_PATH, "ElneFenModel.png", bitmap);
	}
	
	/**
	 * Returns, in array order, the selected images whose sequence equals the given one; the list
	 * is empty when none match.
	 */
	static final ArrayList<GalleryImage> getElementWithSequence(int sequence, GalleryImage[] data) {
		ArrayList<GalleryImage> galleryImageList = new ArrayList<GalleryImage>();
		for (int x = 0; x < data.length; x++) {
        	if (data[x].selected == true && data[x].sequence == sequence) {
        		galleryImageList.add(data[x]);
        	}
        }
		return galleryImageList;
	}
	
	/**
	 * Returns the model drawable as is when both colors equal the reference colors, and otherwise
	 * a recolored copy; it returns null if decoding or copying fails or runs out of memory.
	 */
	static final Drawable getModelWithChangeColor(Resources res, int modelResId, int modelHairColor, int modelSkinColor) {
		try {
			if (modelHairColor != Color.parseColor("#9f6a08") || modelSkinColor != Color.parseColor("#ffe8c9")) {
				Bitmap bitmap = GenericUtils.decodeResource(res, modelResId);
				// A decoded bitmap may be immutable, so pixels are changed in a mutable copy.
				Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
				// Hair is replaced before skin, so if the chosen hair color equals the skin
				// reference color, those new hair pixels are recolored again in the skin pass.
				GenericUtils.FromColorToColor(mutableBitmap, Color.parseColor("#9f6a08"), modelHairColor);
				GenericUtils.FromColorToColor(mutableBitmap, Color.parseColor("#ffe8c9"), modelSkinColor);
				return new BitmapDrawable(mutableBitmap);
			} else {
				return res.getDrawable(modelResId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Recolors a copy of an already loaded bitmap the same way, with no unchanged-color shortcut;
	 * it returns null for a null input or when the copy fails.
	 */
	static final Bitmap modelWithChangeColor(Bitmap bitmap, int modelHairColor, int modelSkinColor) {
		if (bitmap != null) {
			try {
				Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
				GenericUtils.FromColorToColor(mutableBitmap, Color.parseColor("#9f6a08"), modelHairColor);
				GenericUtils.FromColorToColor(mutableBitmap, Color.parseColor("#ffe8c9"), modelSkinColor);
				return mutableBitmap;
			} catch (Exception e) {
				e.printStackTrace();
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns the value of the first direct text child, skipping other child kinds; a null node or
	 * one with no text child gives "".
	 */
	static final String getElementValue(Node elem ) {
		String answer = "";
		if ( elem != null) {
			if (elem.hasChildNodes()) {
				for ( Node kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
					if (kid.getNodeType()==Node.TEXT_NODE)
						return kid.getNodeValue();
				}
			}
		}
		return answer;
	}
	
	/**
	 * Looks up descendants by tag name and reads the text of the first one, or returns "" when
	 * there is none.
	 */
	static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return n.getLength() > 0 ? getElementValue(n.item(0)) : "";
	}
	
	/**
	 * Builds a look from JSON; on any parse error it returns the look with whatever fields were
	 * filled before the error.
	 */
	static ShopStyleLook getShopStyleLook(JSONObject jsonObject) {
		ShopStyleLook shopStyleLook = new ShopStyleLook();
		try {
			shopStyleLook.name = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "title")).toString();
			shopStyleLook.description = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "description")).toString();
			
			// Both image sets use index 0 as the large image and index 1 as the small one; when
			// both are present, spreadImages is read second and wins.
			if (!jsonObject.isNull("customImages")) {
				JSONArray jsonArrayImages = jsonObject.getJSONArray("customImages");
				shopStyleLook.urlImageLarge = GenericUtils.getJsonObjectString(jsonArrayImages.getJSONObject(0), "url");
				shopStyleLook.urlImageSmall = GenericUtils.getJsonObjectString(jsonArrayImages.getJSONObject(1), "url");
			}
			if (!jsonObject.isNull("spreadImages")) {
				JSONArray jsonArrayImages = jsonObject.getJSONArray("spreadImages");
				shopStyleLook.urlImageLarge = GenericUtils.getJsonObjectString(jsonArrayImages.getJSONObject(0), "url");
				shopStyleLook.urlImageSmall = GenericUtils.getJsonObjectString(jsonArrayImages.getJSONObject(1), "url");
			}
			
			JSONArray jsonArrayProducts = jsonObject.getJSONArray("products");
			if (jsonArrayProducts != null) {
				// The array is sized to the JSON list and each product keeps its JSON position.
				shopStyleLook.products = new ShopStyleProduct[jsonArrayProducts.length()];
				for (int i = 0; i < jsonArrayProducts.length(); i++) {
					ShopStyleProduct shopStyleProduct = getShopStyleProduct(jsonArrayProducts.getJSONObject(i));
					if (shopStyleProduct != null)
						shopStyleLook.products[i] = shopStyleProduct;
				}
				return shopStyleLook;
				
			} else {
				return shopStyleLook;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shopStyleLook;
	}
	
	/**
	 * Builds a product from JSON; on an error it returns the product filled up to that point, so
	 * for example missing images leave colors, sizes and categories unset.
	 */
	static ShopStyleProduct getShopStyleProduct(JSONObject jsonObject) {
		ShopStyleProduct shopStyleProduct = new ShopStyleProduct();
		try {
			shopStyleProduct.name = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "name")).toString();
			shopStyleProduct.description = Html.fromHtml(GenericUtils.getJsonObjectString(jsonObject, "description")).toString();
			shopStyleProduct.price = GenericUtils.getJsonObjectString(jsonObject, "priceLabel");
			shopStyleProduct.retailer = GenericUtils.getJsonObjectString(jsonObject, "retailer");
			shopStyleProduct.brand = GenericUtils.getJsonObjectString(jsonObject, "brandName");
			shopStyleProduct.urlPurchase = GenericUtils.getJsonObjectString(jsonObject, "url");
			shopStyleProduct.currency = GenericUtils.getJsonObjectString(jsonObject, "currency");
			
			JSONArray jsonArrayImages = jsonObject.getJSONArray("images");
			// The small image is always index 1; the large one is index 3 when there are at least
			// four images, index 2 when there are exactly three, and stays unset otherwise.
			shopStyleProduct.urlImageSmall = GenericUtils.getJsonObjectString(jsonArrayImages.getJSONObject(1), "url");
			
			if (jsonArrayImages.length() > 3)
				shopStyleProduct.urlImageLarge = GenericUtils.getJsonObjectString(jsonArrayImages.getJSONObject(3), "url");
			else if (jsonArrayImages.length() > 2)
				shopStyleProduct.urlImageLarge = GenericUtils.getJsonObjectString(jsonArrayImages.getJSONObject(2), "url");
			
			JSONArray jsonArrayColors = jsonObject.getJSONArray("colors");
			shopStyleProduct.color = "";
			// Names are joined with ", " and the trailing separator is cut, e.g. Red and Blue give
			// "Red, Blue"; an empty array leaves "".
			for (int i = 0; i < jsonArrayColors.length(); i++) {
				shopStyleProduct.color += GenericUtils.getJsonObjectString(jsonArrayColors.getJSONObject(i), "name") + ", ";
			}
			if (shopStyleProduct.color.length() > 0)
				shopStyleProduct.color = shopStyleProduct.color.substring(0, shopStyleProduct.color.length() - 2);
		
			JSONArray jsonArraySizes = jsonObject.getJSONArray("sizes");
			shopStyleProduct.size = "";
			for (int i = 0; i < jsonArraySizes.length(); i++) {
				shopStyleProduct.size += GenericUtils.getJsonObjectString(jsonArraySizes.getJSONObject(i), "name") + ", ";
			}
			if (shopStyleProduct.size.length() > 0)
				shopStyleProduct.size = shopStyleProduct.size.substring(0, shopStyleProduct.size.length() - 2);
			
			JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");
			shopStyleProduct.category = "";
			// Categories are plain strings in the array, unlike colors and sizes, which are
			// objects with a name.
			for (int i = 0; i < jsonArrayCategories.length(); i++) {
				shopStyleProduct.category += jsonArrayCategories.getString(i) + ", ";
			}
			if (shopStyleProduct.category.length() > 0)
				shopStyleProduct.category = shopStyleProduct.category.substring(0, shopStyleProduct.category.length() - 2);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shopStyleProduct;
	}
}
