package com.elnefen;

import static com.elnefen.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.library.mapview.GoogleParser;
import com.library.mapview.MapViewConstants;
import com.library.mapview.PlaceItemizedOverlay;
import com.library.mapview.RouteOverlay;
import com.elnefen.lite.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Area L: shops near me - places on the map and in the list, layers, details, directions - against the Places and
 *  Directions stand-ins, on a device with the Maps library and a network location fix. */
@RunWith(RobolectricTestRunner.class)
public class NearMeTest {

	private static final double LAT = 40.7491, LNG = -73.9882;
	private ElneFenApplication app;
	private LocationManager locationManager;
	private Locale locale;
	private TimeZone timeZone;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		timeZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		System.setProperty("server.url", StandInServer.start());
		app = AppFixture.open();
		// The device: the Maps add-on library installed, location by network on, the permissions granted.
		shadowOf(app.getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CALL_PHONE);
		locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLocationEnabled(true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		TimeZone.setDefault(timeZone);
		System.clearProperty("server.url");
		app.closeDataBase();
	}

	// L1: main menu -> near me: the shops of the five kinds within 450 m, grouped by kind (hair care and spa as beauty,
	// department stores as malls unless clothing comes second) and drawn as markers; a farther shop or a cafe is not.
	// Moving away re-queries: with no shop nearby only the user's marker stays.
	@Test
	public void shopsAroundTheLocationAreListedAndOnTheMap() throws Exception {
		NearMe nearMe = openNearMe();
		assertEquals(Arrays.asList("Clothing (4): Barlow's Department Store, Harbor Street Clothing, Linen & Co., Northside Outlet",
				"Beauty (3): Glow Beauty Bar, Lotus Day Spa, Velvet Hair Studio", "Jewelry (1): Silver Thread Jewelers",
				"Shoes (1): Step Ahead Shoes", "Shopping mall (2): Cedar Arcade, Midtown Galleria"), groups(nearMe));
		assertEquals(Arrays.asList("Barlow's Department Store", "Cedar Arcade", "Glow Beauty Bar", "Harbor Street Clothing",
				"Linen & Co.", "Lotus Day Spa", "Me", "Midtown Galleria", "Northside Outlet", "Silver Thread Jewelers",
				"Step Ahead Shoes", "Velvet Hair Studio"), markers(nearMe));

		// A row tapped while that search runs opens its shop from the list on screen (the search thread
		// had swapped the places and markers under the tap).
		nearMe.onLocationChanged(location(40.7, -30.0));
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		ExpandableListView rows = list(nearMe);
		rows.expandGroup(0);
		rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		assertEquals("Harbor Street Clothing", balloonText(nearMe, com.library.mapview.R.id.balloon_item_title));
		await(() -> markers(nearMe).size() == 1);
		assertEquals(Collections.emptyList(), groups(nearMe));
		assertEquals(Arrays.asList("Me"), markers(nearMe));

		// Leaving before a first fix arrives stops listening for it (its one-shot listeners stayed).
		int listening = shadowOf(locationManager).getLocationUpdateListeners().size();
		Robolectric.buildActivity(NearMe.class).setup().destroy();
		assertEquals(listening, shadowOf(locationManager).getLocationUpdateListeners().size());
	}

	// L2: a filter narrows the list (the tapped row then is not the overlay's row of the same number), and the row
	// opens that shop's balloon.
	@Test
	public void filteredListRowOpensItsShopsBalloon() throws Exception {
		NearMe nearMe = openNearMe();
		nearMe.findViewById(R.id.imageButtonExpand).performClick();
		assertEquals(View.VISIBLE, nearMe.findViewById(R.id.linearLayoutElements).getVisibility());
		((EditText) nearMe.findViewById(R.id.editTextFilter)).setText("outlet");
		assertEquals(Arrays.asList("Clothing (1): Northside Outlet"), groups(nearMe));
		tapRow(nearMe, 0, 0);
		assertEquals("Northside Outlet", balloonText(nearMe, com.library.mapview.R.id.balloon_item_title));
		assertEquals("15 River Avenue", balloonText(nearMe, com.library.mapview.R.id.balloon_item_snippet));
	}

	// L2 layers: unticking a kind in the layers menu drops its group and markers; satellite and map views switch.
	@Test
	public void layersMenuAndMapType() throws Exception {
		NearMe nearMe = openNearMe();
		nearMe.findViewById(R.id.imageButtonLayers).performClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(5, menu.getAdapter().getCount());
		menu.performItemClick(null, 0, 0);
		idle();
		assertFalse(app.showClothing);
		assertEquals(4, groups(nearMe).size());
		assertFalse(groups(nearMe).get(0).startsWith("Clothing"));
		assertFalse(markers(nearMe).contains("Harbor Street Clothing"));
		assertTrue(markers(nearMe).contains("Glow Beauty Bar"));

		nearMe.findViewById(R.id.imageButtonSatellite).performClick();
		assertEquals(MapViewConstants.mapViewTypes.satellite, app.mapViewType);
		assertEquals(View.GONE, nearMe.findViewById(R.id.imageButtonSatellite).getVisibility());
		nearMe.findViewById(R.id.imageButtonMap).performClick();
		assertEquals(View.VISIBLE, nearMe.findViewById(R.id.imageButtonSatellite).getVisibility());
	}

	// L3: a shop's balloon opens its details: rating, address, phone, web site, hours, reviews with their aspect
	// ratings (0 poor .. 3 very good) and the photos; call asks first, share sends the shop's text.
	@Test
	public void balloonOpensTheShopsDetailsReviewsAndPhotos() throws Exception {
		NearMe nearMe = openNearMe();
		tapRow(nearMe, 0, 1);
		assertEquals("Harbor Street Clothing", balloonText(nearMe, com.library.mapview.R.id.balloon_item_title));
		map(nearMe).findViewById(com.library.mapview.R.id.balloon_inner_layout).performClick();
		await(() -> nearMe.findViewById(R.id.linearLayoutDetails).getVisibility() == View.VISIBLE);

		assertEquals("Harbor Street Clothing", text(nearMe, R.id.textViewLabelPlaceName));
		assertEquals("18 Market Avenue", text(nearMe, R.id.textViewLabelPlaceAdress));
		assertEquals("(212) 555-0141", text(nearMe, R.id.textViewLabelPlacePhone));
		assertEquals("http://harbor-clothing.example/", text(nearMe, R.id.textViewLabelPlaceWebSite));
		assertEquals(4.4f, ((RatingBar) nearMe.findViewById(R.id.ratingBarRating)).getRating(), 0.05f);
		assertEquals("Monday 09:30 - 20:00\nTuesday 09:30 - 20:00\nWednesday 09:30 - 20:00\nThursday 09:30 - 20:00\n"
				+ "Friday 09:30 - 20:00\nSaturday 10:00 - 18:00", text(nearMe, R.id.textViewPlaceHours));
		List<String> reviews = texts((ViewGroup) nearMe.findViewById(R.id.linearLayoutReviews));
		assertEquals(Arrays.asList("Ana Ruiz", "Nov 14, 2023", "quality: Very good, appeal: Good, service: Poor",
				"Great coats, but nobody to help at the tills.", "Tom Blake", "Jan 11, 2024", "overall: Fair",
				"Small fitting rooms and a long queue on Saturdays."), reviews);
		ViewGroup photos = (ViewGroup) nearMe.findViewById(R.id.linearLayoutPhotos);
		assertEquals(2, photos.getChildCount());
		assertEquals(100, ((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap().getWidth());
		assertEquals(75, ((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap().getHeight());

		nearMe.findViewById(R.id.imageViewCall).performClick();
		assertEquals("Call (212) 555-0141?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		nearMe.findViewById(R.id.imageViewShare).performClick();
		Intent share = shadowOf(nearMe).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("18 Market Avenue\n\n(212) 555-0141\n"));
	}

	// L4: the balloon's route icon draws a walking route with its numbered steps; the driving button asks again by
	// car; hiding the route takes the line off the map.
	@Test
	public void walkingAndDrivingRoutesWithNumberedSteps() throws Exception {
		NearMe nearMe = openNearMe();
		tapRow(nearMe, 0, 0);
		map(nearMe).findViewById(com.library.mapview.R.id.balloon_route_image).performClick();
		await(() -> nearMe.findViewById(R.id.linearLayoutRoute).getVisibility() == View.VISIBLE);

		assertEquals("300 Maple Street", text(nearMe, R.id.textViewTo));
		assertEquals("Walnut Street & Park Avenue", text(nearMe, R.id.textViewFrom));
		assertEquals("7 mins", text(nearMe, R.id.textViewDuration));
		assertEquals("578 m", text(nearMe, R.id.textViewDistance));
		assertTrue(text(nearMe, R.id.textViewWarnings).startsWith("Walking directions are in beta."));
		List<String> steps = steps(nearMe);
		assertEquals(Arrays.asList("1. Head north toward Walnut Street (24 m)", "2. Turn left onto Walnut Street (59 m)",
				"3. Turn left onto Park Avenue (400 m)", "4. Turn right onto Pine Street\n\nDestination will be on the left (95 m)"), steps);
		assertTrue(hasRouteLine(nearMe));

		nearMe.findViewById(R.id.imageButtonRouteDriving).performClick();
		await(() -> text(nearMe, R.id.textViewWarnings).isEmpty());
		assertEquals("1 min", text(nearMe, R.id.textViewDuration));
		assertEquals(steps, steps(nearMe));

		nearMe.findViewById(R.id.imageViewCloseRoute).performClick();
		nearMe.findViewById(R.id.imageButtonHideRoute).performClick();
		assertFalse(hasRouteLine(nearMe));
	}

	// Polylines: Google's documented example decodes to its three points (1E5 degrees, signed deltas).
	@Test
	public void polylineDecoding() throws Exception {
		Method decode = GoogleParser.class.getDeclaredMethod("decodePolyline", String.class, List.class);
		decode.setAccessible(true);
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		decode.invoke(null, "_p~iF~ps|U_ulLnnqC_mqNvxq`@", points);
		List<String> decoded = new ArrayList<String>();
		for (GeoPoint point : points)
			decoded.add(point.getLatitudeE6() + "," + point.getLongitudeE6());
		assertEquals(Arrays.asList("38500000,-120200000", "40700000,-120950000", "43252000,-126453000"), decoded);
	}

	// Device state: without the Maps library the menu hides "near me"; with network location off NearMe asks to turn
	// it on, opens the location settings and closes.
	@Test
	public void nearMeNeedsTheMapsLibraryAndNetworkLocation() throws Exception {
		shadowOf(app.getPackageManager()).clearSystemSharedLibraryNames();
		assertEquals(View.GONE, startMainMenu().findViewById(R.id.buttonNearMe).getVisibility());

		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		NearMe nearMe = Robolectric.buildActivity(NearMe.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(com.library.mapview.R.string.res_turnon), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(nearMe).getNextStartedActivity().getAction());
		assertTrue(nearMe.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** Main menu -> near me with a last known network fix at LAT, LNG; returns once the search is shown. */
	private NearMe openNearMe() throws Exception {
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LAT, LNG));
		MainMenu menu = startMainMenu();
		View button = menu.findViewById(R.id.buttonNearMe);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = await(() -> shadowOf(menu).getNextStartedActivityForResult()).intent;
		assertEquals(NearMe.class.getName(), intent.getComponent().getClassName());
		NearMe nearMe = Robolectric.buildActivity(NearMe.class, intent).setup().get();
		// No fix arrives within five seconds, so NearMe searches around the last known one.
		await(() -> list(nearMe).getExpandableListAdapter());
		return nearMe;
	}

	private static MainMenu startMainMenu() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return menu;
	}

	private static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Each group row's text, then its place rows. */
	private static List<String> groups(NearMe nearMe) {
		ExpandableListView list = list(nearMe);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder row = new StringBuilder(texts((ViewGroup) adapter.getGroupView(g, false, null, list)).get(0) + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				row.append(c == 0 ? " " : ", ").append(texts((ViewGroup) adapter.getChildView(g, c, false, null, list)).get(0));
			groups.add(row.toString());
		}
		return groups;
	}

	private static void tapRow(NearMe nearMe, int group, int child) {
		ExpandableListView list = list(nearMe);
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		idle();
	}

	/** The titles of every marker on the map, sorted. */
	private static List<String> markers(NearMe nearMe) {
		List<String> titles = new ArrayList<String>();
		for (Overlay overlay : map(nearMe).getOverlays())
			if (overlay instanceof PlaceItemizedOverlay)
				for (int i = 0; i < ((PlaceItemizedOverlay) overlay).size(); i++)
					titles.add(((PlaceItemizedOverlay) overlay).getItem(i).getTitle());
		Collections.sort(titles);
		return titles;
	}

	private static boolean hasRouteLine(NearMe nearMe) {
		for (Overlay overlay : map(nearMe).getOverlays())
			if (overlay instanceof RouteOverlay)
				return true;
		return false;
	}

	private static List<String> steps(NearMe nearMe) {
		TableLayout table = (TableLayout) nearMe.findViewById(R.id.tableLayoutRoute);
		List<String> steps = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i += 2)
			steps.add(texts((TableRow) table.getChildAt(i)).get(0) + " (" + texts((TableRow) table.getChildAt(i + 1)).get(0) + ")");
		return steps;
	}

	private static String balloonText(NearMe nearMe, int id) {
		return ((TextView) map(nearMe).findViewById(id)).getText().toString();
	}

	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof TextView)
				texts.add(((TextView) group.getChildAt(i)).getText().toString());
			else if (group.getChildAt(i) instanceof ViewGroup)
				texts.addAll(texts((ViewGroup) group.getChildAt(i)));
		return texts;
	}

	private static MapView map(NearMe nearMe) {
		return (MapView) nearMe.findViewById(R.id.mapa);
	}

	private static ExpandableListView list(NearMe nearMe) {
		return (ExpandableListView) nearMe.findViewById(R.id.expandableListViewElements);
	}

	private static String text(NearMe nearMe, int id) {
		return ((TextView) nearMe.findViewById(id)).getText().toString();
	}

	/** Runs the main looper (and its clock) until value gives something other than null or false. */
	private static <T> T await(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
