/*
 * A stand-in for the Google Directions API (https://maps.google.com/maps/api/directions/json): a route from origin
 * to destination (both "lat,lng") along the street grid of data/streets.txt - along the origin's street to the
 * destination's avenue, up or down it to the destination's street, then to the door - with numbered steps, times
 * for mode=walking (the default) or driving, and encoded polylines. A destination at a shop of data/places.txt
 * takes the shop's address.
 */
package standin;

import static standin.StandInServer.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class Directions {

	private static final double METRES_PER_DEGREE = 111195;

	static Reply answer(Request request) throws Exception {
		double[] from = Places.latLng(request.param("origin", "")), to = Places.latLng(request.param("destination", ""));
		// The real Directions API also serves output at /xml. Here any path not ending in /json
		// gets an empty route list with INVALID_REQUEST.
		if (!request.path.endsWith("/json") || from == null || to == null)
			return Reply.json(obj("routes", List.of(), "status", from == null || to == null ? "NOT_FOUND" : "INVALID_REQUEST"));
		// Any mode other than "driving", such as bicycling or transit, is routed and timed here as
		// walking, unlike the real API, which plans those modes separately.
		boolean driving = request.param("mode", "").equals("driving");
		// Every duration is the distance divided by a fixed speed, 8 m/s driving or 1.3 m/s
		// walking. For example, a 650 m walk gives 500 s, shown as "8 mins". The real API uses
		// road and traffic data instead.
		double speed = driving ? 8.0 : 1.3;
		Grid grid = new Grid(from[0]);

		// The corners: the origin's street, the destination's avenue, the destination's street.
		int street = grid.street(from[0]), avenue = grid.avenue(to[1]), lastStreet = grid.street(to[0]);
		List<double[]> corners = new ArrayList<double[]>();
		corners.add(from);
		corners.add(new double[] { grid.streetLat(street), from[1] });
		corners.add(new double[] { grid.streetLat(street), grid.avenueLng(avenue) });
		corners.add(new double[] { grid.streetLat(lastStreet), grid.avenueLng(avenue) });
		corners.add(new double[] { grid.streetLat(lastStreet), to[1] });
		// Legs shorter than a metre are dropped, legs going on in the same direction joined.
		for (int i = 1; i < corners.size(); i++)
			if (length(corners.get(i - 1), corners.get(i)) < 1)
				corners.remove(i--);
		for (int i = 1; i + 1 < corners.size(); i++)
			if (heading(corners.get(i - 1), corners.get(i)).equals(heading(corners.get(i), corners.get(i + 1))))
				corners.remove(i--);

		List<Object> steps = new ArrayList<Object>();
		List<double[]> line = new ArrayList<double[]>();
		line.add(from);
		double total = 0;
		for (int i = 1; i < corners.size(); i++) {
			double[] start = corners.get(i - 1), end = corners.get(i);
			boolean last = i == corners.size() - 1;
			List<double[]> points = new ArrayList<double[]>(List.of(start, end));
			double metres = length(start, end);
			String instruction;
			String along = heading(start, end).matches("north|south") ? (Math.abs(start[1] - grid.avenueLng(grid.avenue(start[1]))) < 1e-7
					? grid.avenueName(grid.avenue(start[1])) : null) : grid.streetName(grid.street(start[0]));
			if (i == 1)
				instruction = along != null ? "Head <b>" + heading(start, end) + "</b> on <b>" + along + "</b>"
						: "Head <b>" + heading(start, end) + "</b> toward <b>" + grid.streetName(street) + "</b>";
			else
				instruction = "Turn <b>" + turn(corners.get(i - 2), start, end) + "</b> onto <b>" + along + "</b>";
			if (last && length(end, to) >= 1) {
				// The door is off the street: the step ends there, on the side it is on.
				String side = cross(start, end, to) > 0 ? "left" : "right";
				instruction += "<div style=\"font-size:0.9em\">Destination will be on the " + side + "</div>";
				metres += length(end, to);
				points.add(to);
				end = to;
			}
			total += metres;
			line.addAll(points.subList(1, points.size()));
			steps.add(obj("distance", obj("text", distanceText(metres), "value", Math.round(metres)), "duration",
					obj("text", durationText(metres / speed), "value", Math.round(metres / speed)), "end_location", location(end),
					"html_instructions", instruction, "polyline", obj("points", encode(points)), "start_location", location(start),
					"travel_mode", driving ? "DRIVING" : "WALKING"));
		}

		String[] place = null;
		for (String[] candidate : StandInServer.table("places.txt"))
			if (Places.metres(to[0], to[1], Double.parseDouble(candidate[3]), Double.parseDouble(candidate[4])) < 25)
				place = candidate;
		Map<String, Object> leg = obj("distance", obj("text", distanceText(total), "value", Math.round(total)), "duration",
				obj("text", durationText(total / speed), "value", Math.round(total / speed)), "end_address",
				place != null ? place[2] : grid.corner(to), "end_location", location(to), "start_address", grid.corner(from),
				"start_location", location(from), "steps", steps, "via_waypoint", List.of());
		List<Object> warnings = driving ? List.of()
				: List.of("Walking directions are in beta. Use caution - This route may be missing sidewalks or pedestrian paths.");
		// There is always exactly one route with one leg. The alternatives and waypoints
		// parameters the real API accepts are ignored, so waypoint_order and via_waypoint stay
		// empty.
		return Reply.json(obj("routes", List.of(obj("bounds", bounds(line), "copyrights", "Map data: stand-in", "legs", List.of(leg),
				"overview_polyline", obj("points", encode(line)), "summary", grid.streetName(street), "warnings", warnings,
				"waypoint_order", List.of())), "status", "OK"));
	}

	/** The street grid around a latitude: line numbers, their positions and names. */
	private static final class Grid {
		final double avenueSpacing, streetSpacing, metresPerDegreeLng;
		final String[] avenueNames, streetNames;

		Grid(double latitude) {
			String[] avenues = null, streets = null;
			for (String[] row : StandInServer.table("streets.txt"))
				if (row[0].equals("avenue"))
					avenues = row;
				else if (row[0].equals("street"))
					streets = row;
			avenueSpacing = Double.parseDouble(avenues[1]);
			streetSpacing = Double.parseDouble(streets[1]);
			avenueNames = java.util.Arrays.copyOfRange(avenues, 2, avenues.length);
			streetNames = java.util.Arrays.copyOfRange(streets, 2, streets.length);
			metresPerDegreeLng = METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude));
		}

		int avenue(double lng) {
			return (int) Math.round(lng * metresPerDegreeLng / avenueSpacing);
		}

		int street(double lat) {
			return (int) Math.round(lat * METRES_PER_DEGREE / streetSpacing);
		}

		double avenueLng(int avenue) {
			return avenue * avenueSpacing / metresPerDegreeLng;
		}

		double streetLat(int street) {
			return street * streetSpacing / METRES_PER_DEGREE;
		}

		String avenueName(int avenue) {
			return avenueNames[Math.floorMod(avenue, avenueNames.length)];
		}

		String streetName(int street) {
			return streetNames[Math.floorMod(street, streetNames.length)];
		}

		/** The nearest crossing, e.g. "Oak Street & Market Avenue". */
		String corner(double[] point) {
			return streetName(street(point[0])) + " & " + avenueName(avenue(point[1]));
		}
	}

	private static double length(double[] a, double[] b) {
		return Places.metres(a[0], a[1], b[0], b[1]);
	}

	private static String heading(double[] a, double[] b) {
		double north = b[0] - a[0], east = (b[1] - a[1]) * Math.cos(Math.toRadians(a[0]));
		return Math.abs(north) >= Math.abs(east) ? (north > 0 ? "north" : "south") : (east > 0 ? "east" : "west");
	}

	/** > 0 when c lies left of the way from a to b. */
	private static double cross(double[] a, double[] b, double[] c) {
		double cos = Math.cos(Math.toRadians(a[0]));
		return (b[1] - a[1]) * cos * (c[0] - a[0]) - (b[0] - a[0]) * (c[1] - a[1]) * cos;
	}

	private static String turn(double[] a, double[] b, double[] c) {
		return cross(a, b, c) > 0 ? "left" : "right";
	}

	private static Map<String, Object> location(double[] point) {
		return obj("lat", Math.round(point[0] * 1e7) / 1e7, "lng", Math.round(point[1] * 1e7) / 1e7);
	}

	private static Map<String, Object> bounds(List<double[]> points) {
		double south = 90, west = 180, north = -90, east = -180;
		for (double[] p : points) {
			south = Math.min(south, p[0]);
			north = Math.max(north, p[0]);
			west = Math.min(west, p[1]);
			east = Math.max(east, p[1]);
		}
		return obj("northeast", location(new double[] { north, east }), "southwest", location(new double[] { south, west }));
	}

	static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + " m" : String.format(java.util.Locale.US, "%.1f km", metres / 1000);
	}

	static String durationText(double seconds) {
		long minutes = Math.max(1, Math.round(seconds / 60));
		if (minutes < 60)
			return minutes + (minutes == 1 ? " min" : " mins");
		return minutes / 60 + (minutes / 60 == 1 ? " hour " : " hours ") + minutes % 60 + (minutes % 60 == 1 ? " min" : " mins");
	}

	/** The encoded polyline format: deltas of 1E5 degrees, zig-zag signed, in 5-bit chunks from '?' (63). */
	static String encode(List<double[]> points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			for (long delta : new long[] { lat - lastLat, lng - lastLng }) {
				long value = delta < 0 ? ~(delta << 1) : delta << 1;
				while (value >= 0x20) {
					out.append((char) ((0x20 | (value & 0x1f)) + 63));
					value >>= 5;
				}
				out.append((char) (value + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}
}
