/*
 * Robolectric tests run the weather, fashion news, magazine and internet picture screens against a
 * local HTTP server. setUp puts that server's URL in the server.url system property before the
 * database is opened and loaded. Screens are reached through open(), which clicks a main menu
 * button, takes the intent it started for a result and builds that activity. Results made on
 * background threads are polled with ShoppingTest.await, using lambdas that yield null or false
 * until the screen is ready.
 */
package com.elnefen;

import static com.elnefen.ShoppingTest.await;
import static com.elnefen.ShoppingTest.startMainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Area K: weather, fashion news, magazines and the internet image picker against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebContentTest {

	/**
	 * Taken from Robolectric's runtime application, then set up by setUp rather than by a fixture.
	 */
	private ElneFenApplication app;
	/**
	 * Saved default locale, restored in tearDown.
	 */
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		// start() returns the server's base URL, which is stored in server.url for the app to
		// read.
		System.setProperty("server.url", StandInServer.start());
		app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		// Cleared before Constants.initialize(app), so that no earlier test's value carries over.
		Constants.TEMP_PATH = null;
		Constants.initialize(app);
		// Written before the database opens: the first-run and welcome flags are turned off, and
		// Paris, France becomes the stored city that the weather test expects first.
		app.getSharedPreferences(ElneFenApplication.PREFS_NAME, 0).edit().putBoolean("firstTime", false).putString("version", "1.0")
				.putBoolean("weatherForecastOnStartup", false).putBoolean("showWelcomeWindow", false)
				.putString("city", "Paris").putString("country", "France").commit();
		// Setup fails at once if the database cannot be opened.
		assertTrue(app.openDataBase());
		app.loadAllFromDataBase(null);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// Cleared so that later test classes do not see this server's URL.
		System.clearProperty("server.url");
		app.closeDataBase();
	}

	// K1: the configured city's weather shows at once; another city shows its own figures; an unknown city
	// leaves placeholders, not the previous city's weather.
	@Test
	public void weatherForTwoCitiesAndAnUnknownOne() throws Exception {
		WeatherForecast weather = (WeatherForecast) open(startMainMenu(), R.id.buttonWeather, WeatherForecast.class);
		// Polls until weather exists and forecastText finds no "?" placeholder, then keeps Paris's
		// full text for comparison.
		String paris = await(() -> app.weather == null ? null : forecastText(weather));
		WeatherCurrentCondition now = app.weather.weatherCurrentCondition;
		// Today's line joins tempF and tempC as "<F> °F / <C> °C".
		assertEquals(now.tempF + " \u00B0F / " + now.tempC + " \u00B0C", text(weather, R.id.weather_today, R.id.textViewTemp));
		// The first forecast slot is labelled with today's weekday in full, so weather_1 is today.
		assertEquals(DateUtils.getDayOfWeekString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG),
				text(weather, R.id.weather_1, R.id.textViewDate));

		// The old Weather object lets the next await wait for a new object rather than the one
		// already shown.
		Weather before = app.weather;
		refresh(weather, "London", "GB");
		String london = await(() -> app.weather != before ? forecastText(weather) : null);
		assertNotEquals(paris, london);
		// A refresh also stores the new city in app.city.
		assertEquals("London", app.city);

		// An unknown city must leave app.weather null with placeholders, not London's figures.
		refresh(weather, "Atlantis", "Nowhere");
		await(() -> app.weather == null && text(weather, R.id.weather_today, R.id.textViewTemp).startsWith("?"));
		assertEquals("? \u00B0F / ? \u00B0C", text(weather, R.id.weather_today, R.id.textViewTemp));
		// The last day slot falls back to a placeholder too.
		assertEquals("?", text(weather, R.id.weather_5, R.id.textViewDate));
	}

	// K1 slip: a forecast with fewer than five days fills the days it has and leaves the others as placeholders.
	@Test
	public void shortForecastLeavesPlaceholders() throws Exception {
		// subList(3, 5) covers entries 3 and 4, so clearing it leaves three forecast days.
		app.weather = Utils.getWeater("Madrid", "ES");
		app.weather.weatherForecastConditions.subList(3, 5).clear();
		WeatherForecast weather = Robolectric.buildActivity(WeatherForecast.class).setup().get();
		// weather_3 shows the third remaining entry; weather_4 has no entry and shows "?".
		assertNotEquals("?", text(weather, R.id.weather_3, R.id.textViewDate));
		assertEquals("?", text(weather, R.id.weather_4, R.id.textViewDate));
	}

	// K2: the news list shows the department's feed as plain text; a row opens its article.
	@Test
	public void fashionNewsListsTheFeed() throws Exception {
		FashionNews news = (FashionNews) open(startMainMenu(), R.id.buttonFashionNews, FashionNews.class);
		// The adapter is set once the feed has been read, and await returns the ListView at that
		// point.
		ListView list = await(() -> ((ListView) news.findViewById(R.id.listViewElements)).getAdapter() != null
				? (ListView) news.findViewById(R.id.listViewElements) : null);
		// The default department's feed has six items; the first row is checked field by field.
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("The spring trench, five ways", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("From office to weekend: how to wear the trench coat this season.",
				((TextView) row.findViewById(R.id.textViewTitleDescription)).getText().toString());
		// Only the year is checked, so the exact date format is left open.
		assertTrue(((TextView) row.findViewById(R.id.feed_updatetime)).getText().toString().contains("2024"));
		// Tapping a row must start an ACTION_VIEW intent on the item's link.
		list.performItemClick(row, 0, 0);
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, article.getAction());
		assertEquals("http://www.vogue.com/news/spring-trench", article.getDataString());

		// The man's department reads its own feed of three items.
		app.department = departmentType.man;
		FashionNews men = Robolectric.buildActivity(FashionNews.class).setup().get();
		RssFeedAdapter menFeed = await(() -> (RssFeedAdapter) ((ListView) men.findViewById(R.id.listViewElements)).getAdapter());
		assertEquals(3, menFeed.getCount());
		assertEquals("http://www.wwd.com/news/mens-tailoring", menFeed.getChild(0).url);
	}

	// Feed rules: CDATA read as text, HTML reduced to text, the picture from the first img, an enclosure or
	// media:thumbnail; a date in another format kept as written.
	@Test
	public void rssItemsTextAndPictures() throws Exception {
		// This test reads its feed from a file in the cache directory and needs no server URL.
		System.clearProperty("server.url");
		File feed = new File(app.getCacheDir(), "feed.xml");
		// Item one has a CDATA title with an escaped ampersand, an HTML description holding an
		// img, a link and a pubDate that is not a date. Item two has only a title and a
		// media:thumbnail.
		Files.write(feed.toPath(), ("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item><title><![CDATA[Bags &amp; shoes]]></title>"
				+ "<description><![CDATA[<p><img src=\"http://x.example/1.jpg\"/>New <b>bags</b></p>]]></description>"
				+ "<link>http://x.example/a</link><pubDate>today</pubDate></item><item><title>Coats</title>"
				+ "<media:thumbnail url=\"http://x.example/2.jpg\"/></item></channel></rss>").getBytes("UTF-8"));
		// The handler is given a file: URI rather than an HTTP one.
		List<RssFeed> items = new RssFeedXmlHandler().getLatestArticles(feed.toURI().toString());
		// The escaped ampersand inside CDATA comes out as a plain &.
		assertEquals("Bags & shoes", items.get(0).title);
		// Markup is stripped: the paragraph with its img and bold tags reduces to "New bags".
		assertEquals("New bags", items.get(0).description);
		// The picture is taken from the img inside the description.
		assertEquals("http://x.example/1.jpg", items.get(0).imgLink);
		assertEquals("http://x.example/a", items.get(0).url);
		// A pubDate that does not parse is kept exactly as written.
		assertEquals("today", items.get(0).pubDate);
		assertEquals("http://x.example/2.jpg", items.get(1).imgLink);
		// A missing description is read as an empty string, not null.
		assertEquals("", items.get(1).description);
	}

	// K3: the first magazine loads; "add to closet" opens the element form, which saves the new element. (Robolectric's
	// WebView has no size and draws nothing, so the page picture itself is not checked.)
	@Test
	public void magazinePageLoadsAndAddsAnElement() throws Exception {
		MagazineViewer magazines = (MagazineViewer) open(startMainMenu(), R.id.buttonMagazines, MagazineViewer.class);
		// The container's first child is the WebView of the first magazine.
		WebView page = (WebView) ((LinearLayout) magazines.findViewById(R.id.linearLayoutContainer)).getChildAt(0);
		assertEquals("http://www.glamour.com/", shadowOf(page).getLastLoadedUrl());

		magazines.findViewById(R.id.imageButtonAddCloset).performClick();
		// Add to closet starts ClosetElementAdd for a result; the test builds that activity itself
		// from the captured intent.
		IntentForResult form = shadowOf(magazines).getNextStartedActivityForResult();
		assertEquals(ClosetElementAdd.class.getName(), form.intent.getComponent().getClassName());
		ClosetElementAdd add = Robolectric.buildActivity(ClosetElementAdd.class, form.intent).setup().get();
		((EditText) add.findViewById(R.id.editTextName)).setText("Glamour cover");
		((Spinner) add.findViewById(R.id.spinnerCategory)).setSelection(1);
		// Idling lets the spinner's selection callback run before Save reads the form.
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.imageButtonSave).performClick();
		// Save must finish with RESULT_OK and put the new element first in app.closetElements.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("Glamour cover", app.closetElements.get(0).name);
	}

	// K4: element form -> picture from the internet; the search shows the matching pictures and the tapped one
	// comes back to the form through InternetImage.png.
	@Test
	public void internetImageSearchReturnsThePickedPicture() throws Exception {
		// The menu is started only so that its preference load fills the recents the element form
		// needs; the returned menu is not used.
		startMainMenu();
		app.selectedClosetElement = new ClosetElement();
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		ClosetElementAdd add = Robolectric.buildActivity(ClosetElementAdd.class).setup().get();
		add.findViewById(R.id.imageViewImage).performClick();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// In the picture chooser that opens on tapping the image, item 2 is the internet search.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		// The picker must be started with request code 6; receiveResult later hands back the same
		// intent.
		assertEquals(6, picker.requestCode);

		InternetImageSearch search = Robolectric.buildActivity(InternetImageSearch.class, picker.intent).setup().get();
		GridView grid = (GridView) search.findViewById(R.id.gridview_images);
		// Waits for the grid to be laid out with a width before searching.
		await(() -> grid.getWidth() > 0);
		((EditText) search.findViewById(R.id.edittext_search)).setText("dress");
		search.findViewById(R.id.imagebutton_search).performClick();
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// The search for "dress" gives four pictures, the first named "Red summer dress".
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Red summer dress", ((InternetImage) grid.getAdapter().getItem(0)).name);

		// The tap returns at once (it waited for the picture's download); the screen closes once it is saved.
		grid.performItemClick(null, 0, 0);
		assertFalse(search.isFinishing());
		await(() -> search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The picked picture is saved as InternetImage.png under Constants.TEMP_PATH, the file the
		// form reads back.
		assertTrue(new File(Constants.TEMP_PATH, "InternetImage.png").exists());
		// Handing RESULT_OK back to the form makes it load the saved file; a 240 px wide bitmap
		// shows the downloaded picture arrived.
		shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, null);
		assertEquals(240, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imageViewImage)).getDrawable()).getBitmap().getWidth());
	}

	// ------------------------------------------------------------------ helpers

	/** Clicks the main menu button and opens the screen it starts. */
	private static Activity open(MainMenu menu, int button, Class<? extends Activity> screen) throws Exception {
		menu.findViewById(button).performClick();
		// Polls until the menu has started an activity for a result; a screen started with plain
		// startActivity would never appear here.
		IntentForResult next = await(() -> shadowOf(menu).getNextStartedActivityForResult());
		// Checks that the menu started the expected screen class before building it.
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, next.intent).setup().get();
		// Idles the main looper so work posted during setup has run before the screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void refresh(WeatherForecast weather, String city, String country) {
		((EditText) weather.findViewById(R.id.editTextCity)).setText(city);
		((EditText) weather.findViewById(R.id.editTextCountry)).setText(country);
		weather.findViewById(R.id.imageButtonRefresh).performClick();
	}

	/** Today's temperature and the five days' dates and temperatures, once shown. */
	private static String forecastText(WeatherForecast weather) {
		// Builds "today|date1 temp1|…|date5 temp5" from the shown texts.
		StringBuilder text = new StringBuilder(text(weather, R.id.weather_today, R.id.textViewTemp));
		for (int day : new int[] { R.id.weather_1, R.id.weather_2, R.id.weather_3, R.id.weather_4, R.id.weather_5 })
			text.append('|').append(text(weather, day, R.id.textViewDate)).append(' ').append(text(weather, day, R.id.textViewTempC));
		// Null while any slot still shows "?", so await keeps polling until every slot is filled.
		return text.indexOf("?") >= 0 ? null : text.toString();
	}

	private static String text(Activity activity, int view, int id) {
		return ((TextView) activity.findViewById(view).findViewById(id)).getText().toString();
	}
}
