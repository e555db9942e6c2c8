/*
 * Downloads the directions answer through the inherited input stream, reads it whole as UTF-8
 * text, and fills a Route from the first route and its first leg. It fills the addresses, the
 * totals, the joined warnings, one Segment per step, and the polyline points. Any exception ends
 * parsing, and the route is returned with whatever had been filled before it.
 */
package com.library.mapview;

import android.text.Html;

import com.google.android.maps.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Reads a directions JSON answer into a Route. Never returns null: a failed request gives an empty
 * route.
 */
public class GoogleParser extends MapViewXMLParser implements Parser {

	public GoogleParser(String feedUrl) {
		super(feedUrl);
	}

	public Route parse() {
		Route route = new Route();
		try {
			InputStream in = getInputStream();
			StringBuilder text = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				for (String line; (line = reader.readLine()) != null;)
					text.append(line).append('\n');
			} finally {
				// Closing in finally releases the stream even when readLine throws.
				reader.close();
			}
			// Only the first route and its first leg are read; an empty routes array throws here,
			// so nothing past this point is filled.
			JSONObject jsonRoute = new JSONObject(text.toString()).getJSONArray("routes").getJSONObject(0);
			JSONObject leg = jsonRoute.getJSONArray("legs").getJSONObject(0);
			route.start_address = leg.optString("start_address");
			route.end_address = leg.optString("end_address");
			route.durationText = leg.getJSONObject("duration").optString("text");
			route.distanceText = leg.getJSONObject("distance").optString("text");
			JSONArray warnings = jsonRoute.optJSONArray("warnings");
			StringBuilder warning = new StringBuilder();
			// Warnings are joined one per line; a missing array leaves the warning as an empty
			// string.
			for (int i = 0; warnings != null && i < warnings.length(); i++)
				warning.append(i > 0 ? "\n" : "").append(warnings.getString(i));
			route.setWarning(warning.toString());
			JSONArray steps = leg.getJSONArray("steps");
			for (int i = 0; i < steps.length(); i++) {
				JSONObject step = steps.getJSONObject(i);
				Segment segment = new Segment();
				// fromHtml drops the markup and trim removes surrounding whitespace, leaving plain
				// text for display.
				segment.setInstruction(Html.fromHtml(step.optString("html_instructions")).toString().trim());
				segment.distanceText = step.getJSONObject("distance").optString("text");
				JSONObject start = step.getJSONObject("start_location");
				segment.setPoint(new GeoPoint((int) (start.getDouble("lat") * 1E6), (int) (start.getDouble("lng") * 1E6)));
				route.getSegments().add(segment);
				// Step polylines are appended in step order, so the points form one continuous
				// path.
				if (step.has("polyline"))
					decodePolyline(step.getJSONObject("polyline").getString("points"), route.getPoints());
			}
			// The coarser overview polyline is used only when no step supplied points.
			if (route.getPoints().isEmpty() && jsonRoute.has("overview_polyline"))
				decodePolyline(jsonRoute.getJSONObject("overview_polyline").getString("points"), route.getPoints());
		} catch (Exception e) {
			// An unreachable or unreadable answer leaves the route empty.
		}
		return route;
	}

	/**
	 * Decodes an encoded polyline (5-bit chunks of zig-zag deltas, 1E5 degrees) into points.
	 */
	static void decodePolyline(String encoded, List<GeoPoint> points) {
		// lat and lng accumulate deltas over the whole string, in units of 1E5 degrees.
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0, result = 0, b;
				do {
					// Each character minus 63 gives a six-bit chunk: the low five bits are data
					// and 0x20 means another chunk follows. A string that ends mid-value throws
					// StringIndexOutOfBoundsException, which parse catches.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zig-zag sign: an odd result is negative. For example, 3 gives ~1 = -2 and 4
				// gives 2.
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// Multiplying by ten turns 1E5 units into microdegrees: 3850000 (38.5 degrees) becomes
			// 38500000.
			points.add(new GeoPoint(lat * 10, lng * 10));
		}
	}
}
