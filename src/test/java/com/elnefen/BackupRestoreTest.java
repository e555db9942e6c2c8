/*
 * Robolectric tests of backup, restore, sample data, removing all data and the backup reminder,
 * plus the data manager's insert, update and delete rules. Each test starts from AppFixture.open,
 * builds records through the app's own add methods, and drives MainMenu through its buttons,
 * context menus and option menu. It waits for the background worker, then clears the lists and
 * reloads them from the database, so the assertions check what was stored rather than the objects
 * still in memory.
 */
package com.elnefen;

import static com.elnefen.AppFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import com.elnefen.lite.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Area H: backup to a file, restore, sample data, remove all data, backup reminder; DataManager rules. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	private ElneFenApplication app;

	@Before
	public void setUp() {
		app = AppFixture.open();
	}

	@After
	public void tearDown() {
		// System properties outlive a test, so the server address set by the sample-data tests is
		// cleared here.
		System.clearProperty("server.url");
		app.closeDataBase();
	}

	// H1 + H2: backup button -> file, remove all data, restore button -> every record with its links and pictures.
	@Test
	public void backupThenRestoreBringsBackEveryRecord() throws Exception {
		Category old = category("Old");
		// Adding and removing a category leaves a gap in the ids, so Hats's database id differs
		// from its id in the backup. The restore must then translate the links of the hat, the
		// subcategory and the template slot, which the end of the test checks.
		assertTrue(app.removeCategory(app, old));
		Category hats = category("Hats"); // database id 7, file id 6
		SubCategory felt = new SubCategory();
		felt.name = "Felt";
		app.selectedSubCategoryAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifySubCategory(app, hats, felt));
		// Likewise leaves a gap among element ids; the restored elements still come back numbered
		// 1, 2, 3.
		assertTrue(app.removeClosetElement(app, element("Gone", 1, 1), false));
		// Elements made from here on record USD; the preference switched to euros before the
		// backup shows that each record keeps its own currency.
		Constants.currency = "USD-$"; // the device's currency; the user prefers euros (below)
		ClosetElement dress = element("Red dress", 1, 1);
		ClosetElement shoes = element("Shoes", 3, 2);
		ClosetElement hat = element("Felt hat", hats.id, felt.id);
		Outfit party = outfit("Party", dress, shoes);
		Outfit walk = outfit("Walk", hat);
		Scheduler day = new Scheduler();
		day.date = Calendar.getInstance();
		day.outfit = party;
		day.closetElement = hat;
		assertTrue(app.addOrModifyScheduler(app, day));
		Packing trip = new Packing();
		trip.name = "Trip";
		trip.objects.add(new BasicObjectInPacking(dress));
		trip.objects.add(new BasicObjectInPacking(walk));
		app.selectedPackingAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyPacking(app, trip));
		OutfitTemplate look = new OutfitTemplate();
		look.name = "Hat look";
		// The template slot refers to a category and subcategory by id, not to an element, so it
		// exercises the id translation on its own.
		ClosetElementInOutfit slot = new ClosetElementInOutfit(null);
		slot.category = hats.id;
		slot.subCategory = felt.id;
		slot.left = 12;
		look.closetElementsInOutfit.add(slot);
		app.selectedOutfitTemplateAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyOutfitTemplate(app, look));

		app.getSharedPreferences(ElneFenApplication.PREFS_NAME, 0).edit().putString("currency", "EUR-\u20ac").commit();
		MainMenu menu = startMainMenu();
		clickContextItem(menu, R.id.buttonBackup, 0);
		waitForProcess();
		assertTrue(new File(Constants.BACKUP_PATH, ElneFenApplication.BACKUP_FILE).exists());
		// Seven counts the records: 3 elements, 2 outfits, 1 scheduler and 1 packing; the template
		// is not included.
		assertEquals(7, app.elementsLastBackUp);

		removeAllData(menu);
		assertEquals(0, app.closetElements.size());

		MenuItem restoreItem = clickContextItem(menu, R.id.buttonRestore, 0);
		// Enabled because the backup file written above exists.
		assertTrue(restoreItem.isEnabled());
		waitForProcess();

		// Reload from the database so the restored rows are read back rather than leftover
		// objects.
		app.initializeLists();
		app.loadAllFromDataBase(null);
		assertEquals(3, app.closetElements.size());
		for (int i = 0; i < 3; i++)
			assertEquals(i + 1, app.closetElements.get(i).id);
		ClosetElement restoredDress = app.getClosetElementById(1);
		assertEquals("Red dress", restoredDress.name);
		assertEquals("USD-$", restoredDress.currency);
		// Width 10 of the front and height 20 of the back come from the element helper, so both
		// pictures were restored.
		assertEquals(10, restoredDress.getImage(app).getWidth());
		assertEquals(20, restoredDress.getImageBack(app).getHeight());
		Category restoredHats = app.categories.get(app.categories.size() - 1);
		assertEquals("Hats", restoredHats.name);
		assertEquals(6, restoredHats.id);
		assertEquals("Felt", restoredHats.subCategories.get(0).name);
		ClosetElement restoredHat = app.getClosetElementById(3);
		assertEquals(restoredHats.id, restoredHat.category);
		assertEquals(felt.id, restoredHat.subCategory);
		Outfit restoredParty = app.outfits.get(0);
		assertEquals("Party", restoredParty.name);
		// assertSame shows that links resolve to the very objects loaded into the lists, not to
		// copies.
		assertSame(restoredDress, restoredParty.closetElementsInOutfit.get(0).closetElement);
		assertEquals("Shoes", restoredParty.closetElementsInOutfit.get(1).closetElement.name);
		Scheduler restoredDay = app.schedulers.get(0);
		assertSame(restoredParty, restoredDay.outfit);
		assertSame(restoredHat, restoredDay.closetElement);
		assertTrue(restoredDay.isEqual(Calendar.getInstance()));
		Packing restoredTrip = app.packings.get(0);
		assertSame(restoredDress, restoredTrip.objects.get(0).basicObject);
		assertEquals("Walk", restoredTrip.objects.get(1).basicObject.name);
		ClosetElementInOutfit restoredSlot = app.outfitTemplates.get(0).closetElementsInOutfit.get(0);
		assertEquals(restoredHats.id, restoredSlot.category);
		assertEquals(12, restoredSlot.left);
	}

	// H2: without a backup file the restore item is disabled.
	@Test
	public void restoreWithoutBackupFileIsRefused() throws Exception {
		MainMenu menu = startMainMenu();
		// The file is removed after the menu is built, so the check that disables the item happens
		// when the context menu opens.
		new File(Constants.BACKUP_PATH, ElneFenApplication.BACKUP_FILE).delete();
		menu.findViewById(R.id.buttonRestore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The context menu appears as the latest alert dialog, with the restore item at position
		// 0.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertFalse(((MenuItem) list.getAdapter().getItem(0)).isEnabled());
	}

	// H4: remove all data empties the tables and reseeds the default categories and styles.
	@Test
	public void removeAllDataReseedsCategories() throws Exception {
		element("Red dress", 1, 1);
		category("Hats");
		int styles = app.styles.size();
		MainMenu menu = startMainMenu();
		removeAllData(menu);
		assertEquals(0, app.closetElements.size());
		// Five default categories are reseeded with Clothes first; the helper has already checked
		// that Hats is gone.
		assertEquals(5, app.categories.size());
		assertEquals("Clothes", app.categories.get(0).name);
		assertEquals(styles, app.styles.size());
		assertEquals(0, app.dataManager.getNumElementsOutfitsSchedulersPackings());
	}

	// H5: data changed since the last backup and a new month -> the reminder opens at start.
	@Test
	public void backupReminderShowsWhenDue() throws Exception {
		element("Red dress", 1, 1);
		// Closing the database and clearing the lists makes MainMenu's startup reopen and reload
		// everything, as on a real start; the last assertion confirms the element was reloaded.
		app.closeDataBase();
		app.initializeLists();
		// The following month, wrapping with mod 12, so December (11) gives 0; the result always
		// differs from the current month.
		int otherMonth = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12;
		// A count of 0 at the last backup differs from the one element now stored, so the data
		// counts as changed.
		app.getSharedPreferences(ElneFenApplication.PREFS_NAME, 0).edit().putInt("monthNextBackUp", otherMonth).putInt("elementsLastBackUp", 0).commit();
		startMainMenu();
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(reminder).getMessage().toString().startsWith("Your data has changed since your last backup"));
		assertEquals(1, app.closetElements.size());
	}

	// H3: menu_examples replaces the elements and outfits with the sample data and keeps own categories.
	@Test
	public void sampleDataLoadsFromServer() throws Exception {
		element("Old coat", 1, 6);
		category("Hats");
		// Points the app at a local HTTP server started for this test.
		System.setProperty("server.url", standin.StandInServer.start());
		MainMenu menu = startMainMenu();
		shadowOf(menu).clickMenuItem(R.id.menu_examples);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForProcess();
		app.initializeLists();
		app.loadAllFromDataBase(null);
		assertEquals(5, app.closetElements.size());
		assertEquals("Blue jeans", app.closetElements.get(0).name);
		assertNotNull(app.closetElements.get(0).getImage(app));
		assertEquals("Evening", app.outfits.get(1).name);
		assertEquals("Red dress", app.outfits.get(1).closetElementsInOutfit.get(0).closetElement.name);
		// The test's own category survives after the five defaults; the old coat is replaced by
		// the five sample elements.
		assertEquals("Hats", app.categories.get(5).name);
		assertEquals(3, app.schedulers.size());
		Scheduler lunch = app.schedulers.get(0);
		assertTrue(lunch.isEqual(Calendar.getInstance()));
		assertSame(app.outfits.get(0), lunch.outfit);
		assertEquals("Brown bag", lunch.closetElement.name);
		// The third calendar entry repeats weekly on Saturday, so it has no date.
		assertEquals(Calendar.SATURDAY, app.schedulers.get(2).dayOfWeek);
		assertNull(app.schedulers.get(2).date);
		Packing trip = app.packings.get(1);
		assertEquals("Business trip", trip.name);
		assertEquals(3, trip.objects.size());
		assertEquals("Black boots", trip.objects.get(1).basicObject.name);
		assertSame(app.outfits.get(1), trip.objects.get(2).basicObject);
	}

	// H3 slip: an HTTP error from the sample-data server is a failure and keeps the data.
	@Test
	public void sampleDataHttpErrorIsReportedAndKeepsData() throws Exception {
		element("Red dress", 1, 1);
		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort());
			assertFalse(app.restoreFromUrl(null));
		} finally {
			// Stopped in finally so the port is freed even when the assertion fails.
			server.stop(0);
		}
		// The failed download left the one stored element in place.
		assertEquals(1, app.dataManager.getNumElementsOutfitsSchedulersPackings());
	}

	// persist: INSERT sets the id, UPDATE keeps it and keeps the stored picture when none is given.
	@Test
	public void persistInsertsThenUpdatesInPlace() {
		ClosetElement dress = element("Red dress", 1, 1);
		int id = dress.id;
		assertTrue(id > 0);
		dress.name = "Blue dress";
		// With no pictures given, the update must keep the stored ones, which the final assertion
		// checks.
		dress.clearImages();
		assertTrue(app.dataManager.persistElement(dress));
		// An update keeps the id the insert assigned.
		assertEquals(id, dress.id);
		app.initializeLists();
		app.loadAllFromDataBase(null);
		assertEquals(1, app.closetElements.size());
		assertEquals("Blue dress", app.closetElements.get(0).name);
		assertNotNull(app.closetElements.get(0).getImage(app));
	}

	// Deleting an element or outfit removes it from outfits, packings and calendar days.
	@Test
	public void deleteRemovesReferences() {
		ClosetElement dress = element("Red dress", 1, 1);
		ClosetElement shoes = element("Shoes", 3, 2);
		Outfit party = outfit("Party", dress, shoes);
		Scheduler day = new Scheduler();
		// A weekly entry, so it has no date and its day must survive the deletes.
		day.dayOfWeek = Calendar.MONDAY;
		day.outfit = party;
		day.closetElement = dress;
		assertTrue(app.dataManager.persistScheduler(day));
		Packing trip = new Packing();
		trip.name = "Trip";
		trip.objects.add(new BasicObjectInPacking(dress));
		trip.objects.add(new BasicObjectInPacking(party));
		assertTrue(app.dataManager.persistPacking(trip));
		// Deleting the dress drops it from the outfit (2 items to 1) and from the packing (2 to
		// 1), and clears the day's element but not its weekday.
		assertTrue(app.dataManager.deleteElement(dress));
		app.initializeLists();
		app.loadAllFromDataBase(null);
		assertEquals(1, app.outfits.get(0).closetElementsInOutfit.size());
		assertNull(app.schedulers.get(0).closetElement);
		assertEquals(Calendar.MONDAY, app.schedulers.get(0).dayOfWeek);
		assertEquals(1, app.packings.get(0).objects.size());
		// Deleting the outfit clears the day's outfit and empties the packing.
		assertTrue(app.dataManager.deleteOutfit(app.outfits.get(0)));
		app.initializeLists();
		app.loadAllFromDataBase(null);
		assertNull(app.schedulers.get(0).outfit);
		assertEquals(0, app.packings.get(0).objects.size());
	}

	// Helpers: objects are made through the app's own add methods, as its screens do.
	private Category category(String name) {
		Category category = new Category();
		category.name = name;
		// The selected action tells the add-or-modify method to insert; each helper sets it before
		// its call.
		app.selectedCategoryAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyCategory(app, category));
		return category;
	}

	private ClosetElement element(String name, int category, int subCategory) {
		ClosetElement element = new ClosetElement();
		element.name = name;
		element.category = category;
		element.subCategory = subCategory;
		// The front picture is 10 by 20 and painted red; the back, the same size, keeps its
		// default pixels.
		element.image = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		element.image.eraseColor(Color.RED);
		element.imageBack = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyClosetElement(app, element));
		return element;
	}

	private Outfit outfit(String name, ClosetElement... elements) {
		Outfit outfit = new Outfit();
		outfit.name = name;
		outfit.image = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		for (ClosetElement element : elements)
			outfit.closetElementsInOutfit.add(new ClosetElementInOutfit(element));
		app.selectedOutfitAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyOutfit(app, outfit));
		return outfit;
	}

	private MainMenu startMainMenu() throws InterruptedException {
		// setup runs the activity through create, start and resume; startup may begin a worker, so
		// the helper waits for it.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		waitForProcess();
		return menu;
	}

	/** Waits for the doProcess worker: its progress dialog is dismissed, then its result message runs. */
	private static void waitForProcess() throws InterruptedException {
		// The latest dialog is read once; if it is not a ProgressDialog there is nothing to wait
		// for and the condition holds at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !(progress instanceof ProgressDialog) || !progress.isShowing());
		// After the dialog is dismissed, the worker's result message may still be on its way, so
		// the test pauses briefly and then idles the main looper to run it.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button, which opens its context menu, and picks the item at position. */
	private static MenuItem clickContextItem(MainMenu menu, int button, int position) {
		menu.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog contextMenu = ShadowAlertDialog.getLatestAlertDialog();
		// The item is read before the click, which may close the dialog.
		MenuItem item = (MenuItem) contextMenu.getListView().getAdapter().getItem(position);
		shadowOf(contextMenu).clickOnItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	private void removeAllData(MainMenu menu) {
		shadowOf(menu).clickMenuItem(R.id.menu_removealldata);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<Category> categories = app.categories;
		// Checks that the test's own category did not survive the reseed.
		for (Category category : categories)
			assertFalse(category.name.equals("Hats"));
	}
}
