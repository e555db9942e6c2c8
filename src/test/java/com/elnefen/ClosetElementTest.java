/*
 * Robolectric tests that drive the closet-element screens as a user would. Each test opens the
 * main menu and waits for its startup progress dialog to close. It then taps through to the
 * element list and builds every later screen (form, viewer, zoom, import gallery, retouch) from
 * the intent the previous activity recorded, handing results back with receiveResult.
 * startWithElements must run before the list opens, because the list shows the application's
 * in-memory lists. setUp and tearDown pin and restore the default locale and the preferences that
 * would otherwise open startup dialogs.
 */
package com.elnefen;

import static com.elnefen.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericConstants.elementColor;
import com.elnefen.ClosetElement.elementStatus;
import com.elnefen.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;

/** Area B: closet elements - add, list/filter/sort, view, import, retouch, zoom. */
@RunWith(RobolectricTestRunner.class)
public class ClosetElementTest {

	/**
	 * The running application; its closetElements, categories and outfits lists are what most
	 * assertions read after a screen acts.
	 */
	private ElneFenApplication app;
	/**
	 * The default locale is JVM-wide, so the value found at setUp is kept here and put back in
	 * tearDown, undoing both the US setting and the switch to France in the French-format test.
	 */
	private Locale locale;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		// With the US locale, messages and number formats match the English strings and plain
		// digits the assertions compare against.
		Locale.setDefault(Locale.US);
		app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		// TEMP_PATH is static and outlives a test, so it is cleared before Constants.initialize
		// runs for this test's application.
		Constants.TEMP_PATH = null;
		Constants.initialize(app);
		// Marking the app as already started, with no forecast and no welcome window, keeps extra
		// dialogs from opening at startup, where they would become the latest dialog the tests
		// look up. commit writes synchronously, before any activity reads the values.
		app.getSharedPreferences(ElneFenApplication.PREFS_NAME, 0).edit().putBoolean("firstTime", false).putString("version", "1.0")
				.putBoolean("weatherForecastOnStartup", false).putBoolean("showWelcomeWindow", false).commit();
	}

	@After
	public void tearDown() throws InterruptedException {
		Locale.setDefault(locale);
		// Goes through the helper, which waits for queued background picture work before closing.
		closeDataBase();
	}

	// B1: main menu -> list -> "+" -> form; a complete element is saved, one without a name is refused, and the
	// list shows the saved element again after the app restarts.
	@Test
	public void addElementThroughTheFormAndFindItAfterRestart() throws Exception {
		ClosetElementList list = openElementList();
		ClosetElementAdd add = newElementForm(list);
		((EditText) add.findViewById(R.id.editTextName)).setText("Blue shirt");
		((EditText) add.findViewById(R.id.editTextPrice)).setText("1999");
		((CheckBox) add.findViewById(R.id.checkBoxSummer)).setChecked(true);
		((Spinner) add.findViewById(R.id.spinnerCategory)).setSelection(1);
		// Lets the category spinner's selection reach its listener before Save reads the form.
		idle();
		add.findViewById(R.id.imageButtonSave).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The list does not receive the form's result by itself; passing RESULT_OK here is what
		// makes it reload and recount.
		shadowOf(list).receiveResult(new Intent(list, ClosetElementAdd.class), Activity.RESULT_OK, null);
		idle();
		assertEquals(1, app.closetElements.size());
		assertEquals("1\n1", text(list, R.id.textViewCount));

		// A second form with a category but no name, which Save must refuse.
		ClosetElementAdd refused = newElementForm(list);
		((Spinner) refused.findViewById(R.id.spinnerCategory)).setSelection(1);
		idle();
		refused.findViewById(R.id.imageButtonSave).performClick();
		idle();
		assertFalse(refused.isFinishing());
		assertEquals(add.getString(R.string.res_compulsoryfieldsareempty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, app.closetElements.size());
		// Back on an unsaved form asks for confirmation; accepting it closes the form with
		// RESULT_CANCELED.
		refused.findViewById(R.id.imageButtonBack).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(refused.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

		// Closing the database and clearing the lists mimics a restart, so the element found next
		// must come from what was stored, not from memory.
		closeDataBase();
		app.initializeLists();
		list = openElementList();
		list.findViewById(R.id.imageButtonViewGrid).performClick();
		idle();
		ClosetElement saved = gridElement(list, 0);
		assertEquals("Blue shirt", saved.name);
		// The price field reads typed digits as cents: "1999" becomes 19.99.
		assertEquals(19.99, saved.price, 0.001);
		assertTrue(saved.isForSummer);
		// Spinner position 1 maps to the first category in app.categories.
		assertEquals(app.categories.get(0).id, saved.category);
	}

	// B2: grid view, text filter, filter dialog (summer) and sort by price from the sort menu.
	@Test
	public void listFiltersAndSorts() throws Exception {
		// Prices 120, 30 and 25; only Sandals and Shorts are for summer.
		startWithElements(element("Coat", 120, false), element("Sandals", 30, true), element("Shorts", 25, true));
		ClosetElementList list = openElementList();
		list.findViewById(R.id.imageButtonViewGrid).performClick();
		idle();
		assertEquals(3, grid(list).getAdapter().getCount());

		((EditText) list.findViewById(R.id.editTextFilter)).setText("sh");
		idle();
		assertEquals("Shorts", gridElement(list, 0).name);
		assertEquals(1, grid(list).getAdapter().getCount());
		((EditText) list.findViewById(R.id.editTextFilter)).setText("");
		idle();

		list.findViewById(R.id.imageButtonFilter).performClick();
		idle();
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) filter.findViewById(R.id.checkBoxSummer)).setChecked(true);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The summer checkbox drops Coat and keeps Sandals and Shorts.
		assertEquals(2, grid(list).getAdapter().getCount());

		// contextItem builds a fresh sort menu and hands the chosen item straight to
		// onContextItemSelected, with no long press. Price descending puts Sandals (30) before
		// Shorts (25).
		list.onContextItemSelected(contextItem(list, R.id.imageButtonSort, R.id.menu_pricedescending));
		idle();
		assertEquals("Sandals", gridElement(list, 0).name);
		assertEquals("Shorts", gridElement(list, 1).name);
		// Name ascending is A to Z (it gave Z to A).
		list.onContextItemSelected(contextItem(list, R.id.imageButtonSort, R.id.menu_nameascending));
		idle();
		assertEquals("Sandals", gridElement(list, 0).name);
	}

	// B3/B4: tapping an element offers its actions; "View" opens the viewer with its data, Zoom shows the picture.
	@Test
	public void viewElementAndZoomItsPicture() throws Exception {
		ClosetElement coat = element("Coat", 120, false);
		// The coat gets a real 30x60 bitmap, so the zoom screen has pixel data to encode.
		coat.image = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
		coat.brand = "Acme";
		coat.color = elementColor.black;
		startWithElements(coat);
		ClosetElementList list = openElementList();
		list.findViewById(R.id.imageButtonViewGrid).performClick();
		idle();
		// A tap on a grid cell opens the element's action list; entry 2 is View, which is started
		// with request code 2.
		grid(list).performItemClick(null, 0, 0);
		idle();
		chooseItem(ShadowAlertDialog.getLatestAlertDialog(), 2);
		IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ClosetElementViewer.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(2, next.requestCode);

		ClosetElementViewer viewer = Robolectric.buildActivity(ClosetElementViewer.class, next.intent).setup().get();
		assertEquals("Coat", text(viewer, R.id.textViewName));
		assertEquals("Acme", text(viewer, R.id.textViewBrand));
		// The colour label is the res_colors entry at the enum's ordinal.
		assertEquals(app.getResources().getStringArray(R.array.res_colors)[elementColor.black.ordinal()],
				text(viewer, R.id.textViewColor));
		assertEquals(app.categories.get(0).name, text(viewer, R.id.textViewCategory));
		// The coat has no status set, and the status-date row stays hidden.
		assertEquals(View.GONE, viewer.findViewById(R.id.tableRowStatusDate).getVisibility());

		viewer.findViewById(R.id.imageButtonZoom).performClick();
		Intent zoomIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(ZoomImage.class.getName(), zoomIntent.getComponent().getClassName());
		ZoomImage zoom = Robolectric.buildActivity(ZoomImage.class, zoomIntent).setup().get();
		// ZoomImage places a WebView as the first child of its container; the HTML it last loaded
		// carries the picture.
		WebView webView = (WebView) ((LinearLayout) zoom.findViewById(R.id.linearLayoutContainer)).getChildAt(0);
		String html = shadowOf(webView).getLastLoadData().data;
		// (?s) lets .* span line breaks. The character class also admits whitespace, so base64
		// wrapped over several lines still matches, and {40,} demands a non-trivial payload.
		assertTrue(html, html.matches("(?s).*<img src=\"data:image/png;base64,[A-Za-z0-9+/=\\s]{40,}\" />.*"));
	}

	// B5: list menu "import" -> picked file -> its folder; two pictures numbered 1 become one element (front and
	// back), the third its own; a number used by three pictures turns Save off.
	@Test
	public void importElementsFromAPictureFolder() throws Exception {
		// Called with no elements only to open the database and load the lists.
		startWithElements();
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures");
		folder.mkdirs();
		// Three pictures and a text file; the grid count of 3 below shows the text file is
		// skipped.
		for (String name : new String[] { "a.png", "b.png", "c.jpg", "notes.txt" })
			writePicture(new File(folder, name));
		ClosetElementList list = openElementList();
		shadowOf(list).clickMenuItem(R.id.menu_import_gallery);
		IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(11, pick.requestCode);
		// The picker returns one file. The list takes its folder, adds a trailing slash and passes
		// it as the "Path" extra.
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder, "b.png"))));
		IntentForResult importIntent = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(folder.getPath() + "/", importIntent.intent.getStringExtra("Path"));

		GalleryImageList gallery = Robolectric.buildActivity(GalleryImageList.class, importIntent.intent).setup().get();
		idle();
		GridView pictures = (GridView) gallery.findViewById(R.id.gridviewElements);
		assertEquals(3, pictures.getAdapter().getCount());
		View save = gallery.findViewById(R.id.imageButtonSave);
		// One decrement on the second row and two on the third bring three pictures onto the same
		// number, which must turn Save off.
		row(pictures, 1).findViewById(R.id.decrement).performClick();
		row(pictures, 2).findViewById(R.id.decrement).performClick();
		row(pictures, 2).findViewById(R.id.decrement).performClick();
		assertFalse(save.isEnabled());
		// Two increments move the third picture back off that number, leaving two pictures to
		// become one element's front and back.
		row(pictures, 2).findViewById(R.id.increment).performClick();
		row(pictures, 2).findViewById(R.id.increment).performClick();
		Spinner type = (Spinner) row(pictures, 1).findViewById(R.id.spinnerType);
		type.setSelection(1);
		idle();
		// The selection listener is also called directly, so the row's new type is applied before
		// Save's state is checked.
		type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1);
		assertTrue(save.isEnabled());

		save.performClick();
		// Saving runs in the background; this polls for up to 500 rounds of 10 ms, idling the main
		// looper each round so completion callbacks can run.
		for (int i = 0; i < 500 && !gallery.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(gallery.isFinishing());
		assertEquals(2, app.closetElements.size());
		ClosetElement first = app.closetElements.get(0);
		// Names end in _1 and _2; the first has a back picture and the single picture has none.
		assertTrue(first.name.endsWith("_1"));
		assertTrue(app.closetElements.get(1).name.endsWith("_2"));
		assertNotNull(first.getImage(app));
		assertNotNull(first.getImageBack(app));
		assertNull(app.closetElements.get(1).getImageBack(app));
	}

	// B6: a photo picked from the gallery goes straight to DesignImage; rotate 90 + OK + Save returns RESULT_OK and
	// the turned picture comes back into the form.
	@Test
	public void designImageSaveReturnsTheRetouchedPicture() throws Exception {
		File photo = new File(app.getCacheDir(), "photo.png");
		// A 20x30 PNG, so rotation shows up as swapped dimensions.
		writePicture(photo);
		ClosetElementAdd add = newElementForm(openElementList());
		add.findViewById(R.id.imageViewImage).performClick();
		idle();
		// Tapping the picture offers its sources; entry 1 opens the gallery picker, whose answer
		// sends the form on to DesignImage with request code 7.
		chooseItem(ShadowAlertDialog.getLatestAlertDialog(), 1);
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult design = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(DesignImage.class.getName(), design.intent.getComponent().getClassName());
		assertEquals(7, design.requestCode);

		DesignImage designImage = Robolectric.buildActivity(DesignImage.class, design.intent).setup().get();
		designImage.findViewById(R.id.imageButtonRotate).performClick();
		idle();
		// Entry 1 of the rotate dialog turns the picture by 90 degrees.
		chooseItem(ShadowAlertDialog.getLatestAlertDialog(), 1);
		// Save stays hidden while an edit is pending; OK applies it and Save can then be pressed.
		assertEquals(View.GONE, designImage.findViewById(R.id.imageButtonSave).getVisibility());
		designImage.findViewById(R.id.imageButtonOk).performClick();
		designImage.findViewById(R.id.imageButtonSave).performClick();
		assertTrue(designImage.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(designImage).getResultCode());

		// Returning RESULT_OK makes the form reload the retouched picture.
		shadowOf(add).receiveResult(design.intent, Activity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imageViewImage)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		// 20 wide by 30 high, turned 90 degrees, gives 30 by 20.
		assertEquals(20, shown.getHeight());
		// With a picture present, the delete-photo button is enabled.
		assertTrue(add.findViewById(R.id.imageButtonPhotoDelete).isEnabled());
	}

	// B3: Delete names the outfits that use the element (without a leading ", ") and removes it on Accept.
	@Test
	public void deleteWarnsWithTheOutfitsUsingIt() throws Exception {
		ClosetElement coat = element("Coat", 1, false);
		startWithElements(coat);
		Outfit outfit = new Outfit();
		outfit.name = "Winter look";
		// The outfit lives only in app.outfits, which is enough for the delete check to find it.
		outfit.closetElementsInOutfit.add(new ClosetElementInOutfit(coat));
		app.outfits.add(outfit);
		ClosetElementList list = gridList();
		grid(list).performItemClick(null, 0, 0);
		idle();
		// Entry 0 of the action list is Delete; its confirmation leads to a second dialog naming
		// the outfits.
		chooseItem(ShadowAlertDialog.getLatestAlertDialog(), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog inUse = ShadowAlertDialog.getLatestAlertDialog();
		// The message begins with the element's name, then the outfit list with no leading
		// separator, each outfit followed by ";".
		assertTrue(shadowOf(inUse).getMessage().toString().startsWith("Coat is used in outfits: Winter look;"));
		// Accepting removes the element from the application list and from the grid.
		inUse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(app.closetElements.isEmpty());
		assertEquals(0, grid(list).getAdapter().getCount());
	}

	// B3: changing the status of an element awaited with a reminder disarms the reminder.
	@Test
	public void statusChangeDisarmsTheReminder() throws Exception {
		ClosetElement parcel = element("Parcel", 1, false);
		parcel.status = elementStatus.pendingreceipt;
		parcel.statusReminder = true;
		// A pending-receipt element with a reminder three days ahead; saving it in
		// startWithElements arms one alarm.
		parcel.statusDate.add(java.util.Calendar.DATE, 3);
		startWithElements(parcel);
		android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ClosetElementList list = gridList();
		grid(list).performItemClick(null, 0, 0);
		idle();
		// Entry 7 opens the status choice, and its entry 0 sets the status to available.
		chooseItem(ShadowAlertDialog.getLatestAlertDialog(), 7);
		chooseItem(ShadowAlertDialog.getLatestAlertDialog(), 0);
		assertEquals(elementStatus.available, parcel.status);
		// Leaving the pending status cancels the alarm.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	// B1: in a French locale ("12,34\u00a0\u20ac", "1\u202f250") the price and weight fields keep their value.
	@Test
	public void priceAndWeightSurviveFrenchFormatting() throws Exception {
		// Only this test uses France; tearDown restores the original default.
		Locale.setDefault(Locale.FRANCE);
		ClosetElementAdd add = newElementForm(openElementList());
		EditText price = (EditText) add.findViewById(R.id.editTextPrice);
		EditText weight = (EditText) add.findViewById(R.id.editTextWeight);
		price.setText("1234");
		// The price field reformats as digits arrive: 1,2,3,4 then 5 read as cents give 123,45.
		// The regular expression strips the currency sign and no-break spaces before comparing.
		price.append("5");
		weight.setText("1250");
		assertEquals("123,45", price.getText().toString().replaceAll("[^0-9,]", ""));
		// The weight may be grouped with a narrow no-break space; removing non-digits leaves 1250.
		assertEquals("1250", weight.getText().toString().replaceAll("[^0-9]", ""));
		((EditText) add.findViewById(R.id.editTextName)).setText("Robe");
		((Spinner) add.findViewById(R.id.spinnerCategory)).setSelection(1);
		idle();
		add.findViewById(R.id.imageButtonSave).performClick();
		// Save reads the formatted French text back as 123.45, with no receiveResult needed for
		// the list entry.
		assertEquals(123.45, app.closetElements.get(0).price, 0.001);
		assertEquals(1250, app.closetElements.get(0).weight);
	}

	// Filter rules (ClosetElementFilter): every set criterion must match; style/colour match either slot, seasons
	// restrict only when set, rating exactly, the washing tip must be one of the element's, brand whole and caseless.
	@Test
	public void filterRules() {
		// Opens the database so the filter built below finds the application's data.
		startWithElements();
		ClosetElement a = element("A", 1, true), b = element("B", 1, false);
		a.style = 3; b.styleSecond = 3; a.category = 2; a.subCategory = 5; b.category = 2; b.subCategory = 6;
		a.colorSecond = elementColor.red; b.color = elementColor.red; a.rating = 3; b.rating = 3.5f;
		a.washingTips.add(elementWashingTip.label_hndw); a.brand = "Acme"; b.brand = "Acme Kids";
		ArrayList<ClosetElement> all = new ArrayList<ClosetElement>();
		all.add(a);
		all.add(b);
		ClosetElementFilter filter = new ClosetElementFilter(app);
		filter.style = 3;
		filter.color = elementColor.red;
		filter.category = 2;
		// Style 3 is a's first and b's second style, red is b's first and a's second colour, and
		// both share category 2, so both stay visible.
		assertVisible(filter, all, true, true);
		filter.subCategory = 5;
		// Sub-category 5 belongs only to a.
		assertVisible(filter, all, true, false);
		filter.subCategory = 0;
		// Summer only: a is for summer, b is not.
		filter.isForSummer = true;
		assertVisible(filter, all, true, false);
		// false sets no season restriction, so it no longer excludes b.
		filter.isForSummer = false;
		filter.rating = 3.5f;
		// Rating must match exactly: 3.5 keeps b and drops a, rated 3.
		assertVisible(filter, all, false, true);
		filter.rating = 0;
		// Only a has the hand-wash tip.
		filter.washingTip = elementWashingTip.label_hndw;
		assertVisible(filter, all, true, false);
		filter.washingTip = elementWashingTip.none;
		// "acme" equals "Acme" ignoring case, but not the longer "Acme Kids".
		filter.brand = "acme";
		assertVisible(filter, all, true, false);
		// The brand is still set, so the filter reports itself as active.
		assertTrue(filter.isFiltered());
	}

	// With "filter by season" on, the list view hides out-of-season elements too (not only the grid).
	@Test
	public void seasonFilterAppliesInListView() throws Exception {
		ClosetElement always = element("Always", 1, true), never = element("Never", 1, false);
		always.isForSpring = always.isForAutumn = always.isForWinter = true;
		// "never" has summer cleared and no other season set here, so season filtering hides it.
		never.isForSummer = false;
		startWithElements(always, never);
		// The preference must be written before the list opens, which is when it is read.
		app.getSharedPreferences(ElneFenApplication.PREFS_NAME, 0).edit().putBoolean("filterBySeason", true).commit();
		ClosetElementList list = openElementList();
		assertEquals("1\n1", text(list, R.id.textViewCount));
		// Filtering marks the element itself as GONE rather than removing it from the list.
		assertEquals(View.GONE, never.visibility);
		list.findViewById(R.id.imageButtonViewPhoto).performClick();
		idle();
		SmoothlyScrollGallery photos = (SmoothlyScrollGallery) list.findViewById(R.id.galleryElements);
		// The photo gallery builds a child only for the visible element.
		assertEquals(1, photos.getChildCount());
		assertEquals("Always", ((TextView) photos.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());
	}

	// Sort menu: the entry of the current criterion and direction is the one disabled, for every criterion.
	@Test
	public void sortMenuMarksEachCriterion() throws Exception {
		startWithElements(element("Coat", 1, false));
		ClosetElementList list = openElementList();
		// Every sort entry, 17 in all. For each one, selecting it and rebuilding the menu must
		// leave only that entry disabled; the resource entry name labels any failure.
		int[] ids = { R.id.menu_none, R.id.menu_idascending, R.id.menu_iddescending, R.id.menu_nameascending,
				R.id.menu_namedescending, R.id.menu_ratingascending, R.id.menu_ratingdescending, R.id.menu_colorascending,
				R.id.menu_colordescending, R.id.menu_purchasedateascending, R.id.menu_purchasedatedescending,
				R.id.menu_priceascending, R.id.menu_pricedescending, R.id.menu_categoryascending,
				R.id.menu_categorydescending, R.id.menu_styleascending, R.id.menu_styledescending };
		for (int id : ids) {
			list.onContextItemSelected(contextItem(list, R.id.imageButtonSort, id));
			android.view.ContextMenu menu = contextMenu(list, R.id.imageButtonSort);
			assertEquals(17, menu.size());
			for (int i = 0; i < menu.size(); i++)
				assertEquals(app.getResources().getResourceEntryName(id), menu.getItem(i).getItemId() != id, menu.getItem(i).isEnabled());
		}
	}

	// Lite limit: "+" and Copy open the form below 500 elements and show the lite notice at 500.
	@Test
	public void liteLimitOf500Elements() throws Exception {
		startWithElements();
		// 499 elements added only in memory, one under the lite limit.
		for (int i = 0; i < 499; i++)
			app.closetElements.add(element("E" + i, 1, false));
		ClosetElementList list = openElementList();
		list.findViewById(R.id.imageButtonNew).performClick();
		assertEquals(ClosetElementAdd.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The 500th element reaches the limit, so "+" starts nothing and shows the notice instead.
		app.closetElements.add(element("E499", 1, false));
		list.findViewById(R.id.imageButtonNew).performClick();
		idle();
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		// The expected notice is built from the same format string, with 500, 100, 100 and the
		// store name.
		String notice = String.format(list.getString(R.string.res_liteversionwarning), 500, 100, 100,
				com.library.generic.GenericUtils.GetAppStoreName(Constants.apkOutputType));
		assertEquals(notice, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		list.findViewById(R.id.imageButtonViewGrid).performClick();
		idle();
		grid(list).performItemClick(null, 0, 0);
		idle();
		// Entry 5 of the action list is Copy, which the same limit blocks.
		chooseItem(ShadowAlertDialog.getLatestAlertDialog(), 5);
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		assertEquals(notice, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** Pictures still loading in the background read the database: let them end before it closes. */
	private void closeDataBase() throws InterruptedException {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown runs only after
		// every task queued before it ends. The wait gives up after 5 seconds, and the database is
		// closed either way.
		java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await(5, java.util.concurrent.TimeUnit.SECONDS);
		app.closeDataBase();
	}

	private void startWithElements(ClosetElement... elements) {
		assertTrue(app.openDataBase());
		app.loadAllFromDataBase(null);
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		for (ClosetElement element : elements) {
			// A category of 0 is replaced with the first category's id, so every seeded element
			// has one.
			element.category = element.category == 0 ? app.categories.get(0).id : element.category;
			assertTrue(app.addOrModifyClosetElement(app, element, false, true));
		}
	}

	private static ClosetElement element(String name, double price, boolean summer) {
		ClosetElement element = new ClosetElement();
		element.name = name;
		element.price = price;
		element.isForSummer = summer;
		return element;
	}

	/**
	 * The filter writes each element's visibility field and returns no subset, so each flag is
	 * checked against that field, labelled with the element's name.
	 */
	private static void assertVisible(ClosetElementFilter filter, ArrayList<ClosetElement> all, boolean... visible) {
		filter.filterClosetElements(all);
		for (int i = 0; i < visible.length; i++)
			assertEquals(all.get(i).name, visible[i] ? View.VISIBLE : View.GONE, all.get(i).visibility);
	}

	private MainMenu startMainMenu() throws InterruptedException {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// MainMenu shows a progress dialog while loading. This polls for up to 1000 rounds of 10
		// ms until it closes, and skips the loop if no dialog appeared.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 1000 && progress != null && progress.isShowing(); i++) {
			idle();
			Thread.sleep(10);
		}
		// A final pause and idle let work posted at the end of loading run.
		Thread.sleep(100);
		idle();
		return menu;
	}

	/** Main menu -> buttonElementList; the list opens when the button animation ends. */
	private ClosetElementList openElementList() throws InterruptedException {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonElementList).performClick();
		IntentForResult next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			// The list opens only when the button animation ends, so the main-looper clock
			// advances in 100 ms steps, for up to 50 steps, until the start is recorded.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(menu).getNextStartedActivityForResult();
		}
		assertEquals(ClosetElementList.class.getName(), next.intent.getComponent().getClassName());
		ClosetElementList list = Robolectric.buildActivity(ClosetElementList.class, next.intent).setup().get();
		idle();
		return list;
	}

	private ClosetElementList gridList() throws InterruptedException {
		ClosetElementList list = openElementList();
		list.findViewById(R.id.imageButtonViewGrid).performClick();
		idle();
		return list;
	}

	private static ClosetElementAdd newElementForm(ClosetElementList list) {
		list.findViewById(R.id.imageButtonNew).performClick();
		IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		// "+" starts the form with request code 1, the code the tests hand back in receiveResult.
		assertEquals(1, next.requestCode);
		ClosetElementAdd add = Robolectric.buildActivity(ClosetElementAdd.class, next.intent).setup().get();
		idle();
		return add;
	}

	private static GridView grid(ClosetElementList list) {
		return (GridView) list.findViewById(R.id.gridviewElements);
	}

	private static ClosetElement gridElement(ClosetElementList list, int position) {
		// The grid adapter's getChild gives the element at that adapter position.
		return ((ClosetElementGridArrayAdapter) grid(list).getAdapter()).getChild(position);
	}

	private static View row(GridView grid, int position) {
		idle();
		// getChildAt counts from the first visible cell, so the adapter position is shifted by it;
		// the idle first lets the grid lay out its rows.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static void chooseItem(AlertDialog dialog, int position) {
		ListView listView = dialog.getListView();
		// Builds the row view through the adapter and clicks it with id equal to position, which
		// fires the dialog's item listener as a tap would.
		listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
		idle();
	}

	private static android.view.ContextMenu contextMenu(Activity activity, int viewId) {
		// An internal platform menu builder is filled by the activity's onCreateContextMenu for
		// that view, so items can be inspected and picked with no long press.
		android.view.ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, activity.findViewById(viewId), null);
		return menu;
	}

	private static android.view.MenuItem contextItem(Activity activity, int viewId, int itemId) {
		return contextMenu(activity, viewId).findItem(itemId);
	}

	private static void writePicture(File file) throws Exception {
		// A 20x30 bitmap filled with one opaque colour, written as a lossless PNG.
		Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFCC3333);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
