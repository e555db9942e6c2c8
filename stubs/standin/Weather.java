/*
 * A stand-in for World Weather Online's free v1 API (http://api.worldweatheronline.com/free/v1/weather.ashx):
 * current conditions and num_of_days (at most 5) days from today for q=city[,country] or q=latitude,longitude
 * (the nearest city within about 300 km), computed from the table in data/cities.txt; any other place gets the
 * API's error answer.
 */
package standin;

import static standin.StandInServer.obj;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Each day's figures come from a hash of the city name and date, so one city and day always give
 * the same numbers, unlike the real service, which reports observed and forecast weather.
 */
final class Weather {

	private static final List<String[]> CITIES = StandInServer.table("cities.txt");
	/** code, description, picture colour, rain mm */
	private static final String[][] CONDITIONS = { { "113", "Sunny", "yellow", "0" }, { "116", "Partly Cloudy", "silver", "0" },
			{ "119", "Cloudy", "gray", "0" }, { "296", "Light rain", "blue", "2" }, { "302", "Moderate rain", "navy", "7" } };

	static Reply answer(Request request) {
		String[] city = find(request.param("q", "").trim());
		if (city == null)
			return Reply.json(obj("data", obj("error", Arrays.asList(obj("msg", "Unable to find any matching weather location to the query submitted!")))));
		int mean = Integer.parseInt(city[5]), swing = Integer.parseInt(city[6]), wind = Integer.parseInt(city[8]);
		List<Object> days = new ArrayList<Object>();
		LocalDate today = LocalDate.now();
		for (int d = 0; d < Math.max(1, Math.min(5, request.intParam("num_of_days", 5))); d++) {
			LocalDate date = today.plusDays(d);
			int seed = (city[0] + date).hashCode() & 0x7fffffff;
			int max = mean + swing / 2 + seed % 5 - 2, min = max - swing + seed % 3;
			int windKmph = wind + seed % 7 - 3;
			String[] condition = CONDITIONS[seed % CONDITIONS.length];
			days.add(obj("date", date.toString(), "tempMaxC", s(max), "tempMaxF", s(max * 9 / 5 + 32), "tempMinC", s(min),
					"tempMinF", s(min * 9 / 5 + 32), "windspeedKmph", s(windKmph), "windspeedMiles", s(windKmph * 5 / 8),
					"winddirection", city[9], "winddir16Point", city[9], "weatherCode", condition[0],
					"weatherIconUrl", value(icon(condition)), "weatherDesc", value(condition[1]), "precipMM", condition[3]));
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> first = (Map<String, Object>) days.get(0);
		String[] now = CONDITIONS[((city[0] + LocalTime.now(ZoneOffset.UTC).getHour()).hashCode() & 0x7fffffff) % CONDITIONS.length];
		int temp = (Integer.parseInt((String) first.get("tempMaxC")) + Integer.parseInt((String) first.get("tempMinC"))) / 2;
		// Pressure is fixed at 1015, and cloud cover is only 20 or 75 depending on the weather
		// code, whereas the real service reports measured values.
		Map<String, Object> current = obj("observation_time", LocalTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)),
				"temp_C", s(temp), "temp_F", s(temp * 9 / 5 + 32), "weatherCode", now[0], "weatherIconUrl", value(icon(now)),
				"weatherDesc", value(now[1]), "windspeedMiles", first.get("windspeedMiles"), "windspeedKmph", first.get("windspeedKmph"),
				"winddir16Point", city[9], "precipMM", now[3], "humidity", city[7], "visibility", now[3].equals("0") ? "10" : "6",
				"pressure", "1015", "cloudcover", s(Integer.parseInt(now[0]) > 116 ? 75 : 20));
		return Reply.json(obj("data", obj("current_condition", Arrays.asList(current),
				"request", Arrays.asList(obj("query", city[0] + ", " + city[2], "type", "City")), "weather", days)));
	}

	/** The city of "city[,country]" (country by code or name) or the nearest to "latitude,longitude". */
	private static String[] find(String query) {
		String[] parts = query.split(",");
		try {
			double latitude = Double.parseDouble(parts[0]), longitude = Double.parseDouble(parts[1]);
			String[] nearest = null;
			double best = 3; // degrees, about 300 km
			for (String[] city : CITIES) {
				double distance = Math.hypot(latitude - Double.parseDouble(city[3]), longitude - Double.parseDouble(city[4]));
				if (distance < best) {
					best = distance;
					nearest = city;
				}
			}
			return nearest;
		} catch (RuntimeException notCoordinates) {
			String country = parts.length > 1 ? parts[1].trim() : "";
			for (String[] city : CITIES)
				if (city[0].equalsIgnoreCase(parts[0].trim())
						&& (country.isEmpty() || country.equalsIgnoreCase(city[1]) || country.equalsIgnoreCase(city[2])))
					return city;
			return null;
		}
	}

	private static String s(int number) {
		return String.valueOf(number);
	}

	private static List<Object> value(String text) {
		return Arrays.asList(obj("value", text));
	}

	private static String icon(String[] condition) {
		return "http://www.worldweatheronline.com/images/wsymbols01_png_64/wsymbol_" + condition[0] + "_"
				+ condition[1].toLowerCase(Locale.ROOT).replace(' ', '_') + "_" + condition[2] + ".png";
	}
}
