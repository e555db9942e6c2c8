/*
 * A stand-in for the Google Places API (https://maps.googleapis.com/maps/api/place/): search/json (location, radius,
 * types, 20 results a page with next_page_token/pagetoken), details/json (reference) and photo (photoreference,
 * maxwidth/maxheight), computed from the shops in data/places.txt and their reviews in data/reviews.txt; photos are
 * generated pictures.
 */
package standin;

import static standin.StandInServer.obj;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class Places {

	private static final int PAGE = 20;

	static Reply answer(Request request) throws Exception {
		if (request.path.endsWith("/search/json"))
			return search(request);
		if (request.path.endsWith("/details/json"))
			return details(request);
		if (request.path.endsWith("/photo"))
			return photo(request);
		return Reply.notFound();
	}

	/** Shops of any of the types within radius metres of location, nearest first, a page at a time. */
	static Reply search(Request request) throws Exception {
		// No key parameter is read, so requests without an API key are answered, where the real
		// Places API answers REQUEST_DENIED.
		String location = request.param("location", ""), types = request.param("types", "");
		String radius = request.param("radius", "");
		int offset = 0;
		String token = request.param("pagetoken", null);
		// A token works on the very next request here. The real API needs a short delay before a
		// new next_page_token becomes valid and answers INVALID_REQUEST until then.
		if (token != null) {
			// The token carries the query it continues: location, radius, types and where the page starts.
			String[] query = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split(";", -1);
			location = query[0];
			radius = query[1];
			types = query[2];
			offset = Integer.parseInt(query[3]);
		}
		double[] here = latLng(location);
		if (here == null || radius.isEmpty())
			return Reply.json(obj("html_attributions", List.of(), "results", List.of(), "status", "INVALID_REQUEST"));
		// Any radius is used as given, while the real search caps radius at 50,000 metres.
		double metres = Double.parseDouble(radius);
		List<String> wanted = types.isEmpty() ? null : Arrays.asList(types.split("\\|"));
		List<String[]> found = new ArrayList<String[]>();
		for (String[] place : StandInServer.table("places.txt"))
			if (distance(here, place) <= metres && (wanted == null || hasAny(place[6].split(","), wanted)))
				found.add(place);
		found.sort(Comparator.comparingDouble(place -> distance(here, place)));
		List<Object> results = new ArrayList<Object>();
		for (String[] place : found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size())))
			results.add(summary(place));
		Map<String, Object> answer = obj("html_attributions", List.of(), "results", results, "status",
				results.isEmpty() ? "ZERO_RESULTS" : "OK");
		// Paging has no upper bound here, while the real search stops after 60 results (three
		// pages).
		if (offset + PAGE < found.size())
			answer.put("next_page_token", Base64.getUrlEncoder().encodeToString(
					(location + ";" + radius + ";" + types + ";" + (offset + PAGE)).getBytes(StandardCharsets.UTF_8)));
		return Reply.json(answer);
	}

	/** The shop the reference names, with phone, links, reviews, photos and opening hours. */
	static Reply details(Request request) throws Exception {
		String[] place = byReference(request.param("reference", ""));
		if (place == null)
			return Reply.json(obj("html_attributions", List.of(), "status", "NOT_FOUND"));
		Map<String, Object> result = summary(place);
		result.put("formatted_address", place[2]);
		if (!place[7].isEmpty()) {
			result.put("formatted_phone_number", place[7]);
			result.put("international_phone_number", "+1 " + place[7].replace("(", "").replace(") ", " "));
		}
		result.put("url", "https://maps.google.com/maps/place?cid=" + id(place).substring(0, 16));
		if (!place[8].isEmpty())
			result.put("website", place[8]);
		List<Object> reviews = new ArrayList<Object>();
		for (String[] review : StandInServer.table("reviews.txt"))
			if (review[0].equals(place[0])) {
				List<Object> aspects = new ArrayList<Object>();
				for (String aspect : review[3].split(","))
					aspects.add(obj("type", aspect.split(":")[0], "rating", Integer.parseInt(aspect.split(":")[1])));
				reviews.add(obj("author_name", review[1], "author_url", "https://plus.google.com/" + Math.abs(review[1].hashCode()),
						"time", Long.parseLong(review[2]), "aspects", aspects, "text", review[4]));
			}
		if (!reviews.isEmpty())
			result.put("reviews", reviews);
		List<Object> photos = new ArrayList<Object>();
		for (String photo : place[10].isEmpty() ? new String[0] : place[10].split(",")) {
			String[] size = photo.split(":")[1].split("x");
			photos.add(obj("width", Integer.parseInt(size[0]), "height", Integer.parseInt(size[1]), "photo_reference",
					photo.split(":")[0], "html_attributions", List.of()));
		}
		if (!photos.isEmpty())
			result.put("photos", photos);
		if (!place[9].isEmpty())
			result.put("opening_hours", hours(place[9]));
		return Reply.json(obj("html_attributions", List.of(), "result", result, "status", "OK"));
	}

	/** The photo scaled to fit maxwidth x maxheight, keeping its proportions. */
	static Reply photo(Request request) throws Exception {
		String reference = request.param("photoreference", "");
		for (String[] place : StandInServer.table("places.txt"))
			for (String photo : place[10].isEmpty() ? new String[0] : place[10].split(","))
				if (photo.split(":")[0].equals(reference)) {
					String[] size = photo.split(":")[1].split("x");
					int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
					// maxwidth and maxheight each default to the photo's own size, so a request
					// with neither returns it full size. The real photo request requires at least
					// one of them.
					double scale = Math.min(1, Math.min(request.intParam("maxwidth", width) / (double) width,
							request.intParam("maxheight", height) / (double) height));
					return new Reply(200, "image/jpeg", StandInServer.picture((int) Math.max(1, Math.round(width * scale)),
							(int) Math.max(1, Math.round(height * scale)), StandInServer.colorFor(reference), "jpg"));
				}
		return Reply.text(400, "text/plain", "unknown photoreference");
	}

	private static Map<String, Object> summary(String[] place) throws Exception {
		Map<String, Object> summary = obj("geometry", obj("location", obj("lat", Double.parseDouble(place[3]), "lng",
				Double.parseDouble(place[4]))), "icon", "https://maps.gstatic.com/mapfiles/place_api/icons/shopping-71.png",
				"id", id(place), "name", place[1], "reference", reference(place), "types", Arrays.asList(place[6].split(",")),
				"vicinity", place[2]);
		if (!place[5].isEmpty())
			summary.put("rating", Double.parseDouble(place[5]));
		return summary;
	}

	/** open_now from the server's clock; periods as the API gives them (day 0 = Sunday, time HHMM). */
	private static Map<String, Object> hours(String spec) {
		List<Object> periods = new ArrayList<Object>();
		// open_now is judged by this machine's clock and time zone, not by the shop's local time
		// as in the real API.
		LocalDateTime now = LocalDateTime.now();
		int today = now.getDayOfWeek().getValue() % 7;
		String time = String.format("%02d%02d", now.getHour(), now.getMinute());
		boolean open = false;
		for (String part : spec.split(";")) {
			String[] daysAndTimes = part.trim().split(" ");
			String[] days = daysAndTimes[0].split("-"), times = daysAndTimes[1].split("-");
			for (int day = Integer.parseInt(days[0]); day <= Integer.parseInt(days[days.length - 1]); day++) {
				periods.add(obj("open", obj("day", day, "time", times[0]), "close", obj("day", day, "time", times[1])));
				open |= day == today && time.compareTo(times[0]) >= 0 && time.compareTo(times[1]) < 0;
			}
		}
		return obj("open_now", open, "periods", periods);
	}

	static String[] byReference(String reference) {
		for (String[] place : StandInServer.table("places.txt"))
			if (reference(place).equals(reference))
				return place;
		return null;
	}

	private static String reference(String[] place) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(("place:" + place[0]).getBytes(StandardCharsets.UTF_8));
	}

	private static String id(String[] place) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(place[0].getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static boolean hasAny(String[] types, List<String> wanted) {
		for (String type : types)
			if (wanted.contains(type))
				return true;
		return false;
	}

	/** "lat,lng" as two numbers, or null. */
	static double[] latLng(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double distance(double[] here, String[] place) {
		return metres(here[0], here[1], Double.parseDouble(place[3]), Double.parseDouble(place[4]));
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
