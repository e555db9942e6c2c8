/*
 * Robolectric tests that drive the packing screens end to end against the application's real
 * database, from the list through the editor, the pickers and the viewer. setUp pins the default
 * locale to US, opens the database and loads every list. Each test then builds activities one at a
 * time, handing each one the intent its caller started as captured by shadowOf(...). Assertions
 * read both the widgets and app.packings. restart() closes and reopens the database and reloads
 * the lists, so a value that survives it was stored rather than only held in memory.
 */
package com.elnefen;

import static com.elnefen.AppFixture.idle;
import static com.elnefen.AppFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnefen.lite.R;
import com.library.generic.GenericUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Area E: packing lists, from PackingList as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class PackingTest {

	/**
	 * Application instance shared by the tests and helpers; its in-memory lists such as packings
	 * are what most assertions inspect.
	 */
	private ElneFenApplication app;
	/**
	 * Default locale from before the test, kept so tearDown can put it back after the test pins
	 * US.
	 */
	private Locale locale;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		// A static field keeps its value across tests in the same JVM, so it is cleared before
		// Constants.initialize runs for this application.
		Constants.TEMP_PATH = null;
		Constants.initialize(app);
		assertTrue(app.openDataBase());
		// Fills the application's lists before any activity reads them; the null argument is
		// passed as the helpers and restart() also pass it.
		app.loadAllFromDataBase(null);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		app.closeDataBase();
	}

	// E2 + E3: a new packing gets two elements and an outfit from the picker and is saved with its
	// suitcase picture; it is stored, ticked as packed in the viewer (stored at once) and deleted there.
	@Test
	public void packingIsSavedTickedInTheViewerAndDeleted() throws Exception {
		// Weights 300 and 700 are chosen so that the editor's total can be checked as 1000.
		ClosetElement dress = element("Red dress", 300);
		ClosetElement shoes = element("Shoes", 700);
		Outfit office = outfit("Office");
		PackingList list = Robolectric.buildActivity(PackingList.class).setup().get();
		list.findViewById(R.id.imageButtonNew).performClick();
		// The intent started for result is kept so the editor can be built from it and its result
		// handed back to the list with receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		PackingAdd add = Robolectric.buildActivity(PackingAdd.class, started.intent).setup().get();
		((EditText) add.findViewById(R.id.editTextName)).setText("Trip");
		// Two elements come through one picker round trip and the outfit through another, so the
		// editor ends with three objects.
		pick(add, R.id.imageButtonNewClosetElement, dress, shoes);
		pick(add, R.id.imageButtonNewOutfit, office);
		assertEquals(3, ((AdapterView<?>) add.findViewById(R.id.gridviewElements)).getAdapter().getCount());
		// Expected total is 300 + 700 = 1000, formatted the same way the editor formats it; the
		// outfit adds nothing here.
		assertEquals(GenericUtils.numberFormat(1000), text(add, R.id.textViewWeight));
		add.findViewById(R.id.imageButtonSave).performClick();
		// Polls until the editor finishes, so the check does not depend on the save completing
		// within the click itself.
		waitUntil(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);

		// Reloading from the database shows that the packing, its objects and its image were
		// stored, not only added in memory.
		restart();
		assertEquals(1, app.packings.size());
		Packing trip = app.packings.get(0);
		assertEquals("Trip", trip.name);
		assertEquals(3, trip.objects.size());
		// The front image at full size is the suitcase picture the editor stores with the packing.
		assertNotNull(app.getDataBaseImage(trip, imageTypes.front, DataManager.imageSizeTypes.full));

		PackingViewer viewer = view(trip);
		assertEquals("Trip", text(viewer, R.id.textViewName));
		AbsListView objects = (AbsListView) viewer.findViewById(R.id.listViewElements);
		assertEquals(3, objects.getAdapter().getCount());
		// Only the first row is ticked, and no save is pressed before the restart, so the stored
		// tick must come from the checkbox click alone.
		objects.getChildAt(0).findViewById(R.id.checkBoxSelected).performClick();
		restart();
		assertTrue(app.packings.get(0).objects.get(0).isChecked);
		assertFalse(app.packings.get(0).objects.get(1).isChecked);

		// restart() reloaded the lists, so the packing is read again from app.packings instead of
		// reusing the old reference.
		viewer = view(app.packings.get(0));
		viewer.findViewById(R.id.imageButtonDelete).performClick();
		// Accepts the delete confirmation; the viewer finishes only after that.
		confirm();
		assertTrue(viewer.isFinishing());
		restart();
		assertTrue(app.packings.isEmpty());
	}

	// E1: the list filters by text, switches to the grid and sorts by name.
	@Test
	public void packingListFiltersSortsAndSwitchesViews() {
		// Only the description of Mountains contains "snow", so the filter can only match it by
		// description.
		packing("Beach", "sun");
		packing("Mountains", "snow");
		PackingList list = Robolectric.buildActivity(PackingList.class).setup().get();
		((EditText) list.findViewById(R.id.editTextFilter)).setText("SNOW");
		// Runs the pending main-looper work so the filter is applied before the adapter is read.
		idle();
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.listViewElements);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Mountains", ((PackingArrayAdapter) rows.getAdapter()).getChild(0).name);
		assertEquals(app.getString(R.string.res_items, 1), text(list, R.id.textViewCount));

		((EditText) list.findViewById(R.id.editTextFilter)).setText("");
		list.findViewById(R.id.imageButtonViewGrid).performClick();
		idle();
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gridviewElements);
		// Switching views hides the list and shows the grid; both widgets stay in the layout, so
		// the old list reference can still be checked.
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, rows.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());

		list.findViewById(R.id.imageButtonSort).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // name descending
		idle();
		assertEquals(Packing.packingSortCriteria.name, app.packingSortCriter);
		// In descending name order "Mountains" comes before "Beach", so it is the first child.
		assertEquals("Mountains", ((PackingArrayAdapter) grid.getAdapter()).getChild(0).name);
	}

	// E2: a packing without a name is not saved.
	@Test
	public void saveWithoutANameIsRefused() {
		PackingList list = Robolectric.buildActivity(PackingList.class).setup().get();
		list.findViewById(R.id.imageButtonNew).performClick();
		// Built from getNextStartedActivity because the result of this editor is not handed back
		// in this test.
		PackingAdd add = Robolectric.buildActivity(PackingAdd.class, shadowOf(list).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.imageButtonSave).performClick();
		idle();
		assertFalse(add.isFinishing());
		// The refusal shows a dialog and leaves the editor open, so nothing reaches app.packings.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(app.packings.isEmpty());
		// The Back key asks before the changes are lost, as the toolbar's back button does.
		ShadowDialog.reset();
		add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// Back alone does not close the editor; it only asks, and the editor finishes once the
		// question is accepted.
		assertFalse(add.isFinishing());
		confirm();
		assertTrue(add.isFinishing());
	}

	// E2 slips: turning the device keeps the objects once (they were appended again), and delete in
	// the editor deletes the packing being edited (it deleted the working copy, which has no id).
	@Test
	public void editorKeepsItsObjectsOnRotationAndDeletesThePacking() {
		// Two objects weighing 300 and 700, so after rotation the editor must still show 2 objects
		// and a total of 1000.
		packing("Trip", "", element("Red dress", 300), element("Shoes", 700));
		PackingList list = Robolectric.buildActivity(PackingList.class).setup().get();
		((AdapterView<?>) list.findViewById(R.id.listViewElements)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // edit
		// The controller is kept so that configurationChange can recreate the activity;
		// controller.get() then returns the instance that is live after the change.
		ActivityController<PackingAdd> controller = Robolectric.buildActivity(PackingAdd.class, shadowOf(list).getNextStartedActivity()).setup();
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		PackingAdd add = controller.get();
		// Two objects, not four, and a total of 1000, not 2000, so recreation did not add the
		// packing's objects a second time.
		assertEquals(2, ((AdapterView<?>) add.findViewById(R.id.gridviewElements)).getAdapter().getCount());
		assertEquals(GenericUtils.numberFormat(1000), text(add, R.id.textViewWeight));

		add.findViewById(R.id.imageButtonDelete).performClick();
		confirm();
		assertTrue(add.isFinishing());
		assertTrue(app.packings.isEmpty());
		// The packing is still absent after reloading, so it was removed from the database as well
		// as from memory.
		restart();
		assertTrue(app.packings.isEmpty());
	}

	// ---------------------------------------------------------------------------------------------

	/** Opens the viewer as the list's "view" action does. */
	private PackingViewer view(Packing packing) {
		// A fresh list is built for each call, so the list the caller used earlier is not reused.
		PackingList list = Robolectric.buildActivity(PackingList.class).setup().get();
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.listViewElements);
		// Lets the list fill its adapter before the rows are searched.
		idle();
		// Rows are matched by identity, so the caller must pass the instance held in app.packings.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((PackingArrayAdapter) rows.getAdapter()).getChild(i) == packing)
				rows.performItemClick(null, i, i);
		// Item 2 of the action dialog is the view action, as the method's comment says.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		PackingViewer viewer = Robolectric.buildActivity(PackingViewer.class, shadowOf(list).getNextStartedActivity()).setup().get();
		idle();
		return viewer;
	}

	/** Taps the add button, picks the objects in the picker it opens and accepts. */
	private static void pick(PackingAdd add, int addButton, BasicObject... picks) throws Exception {
		add.findViewById(addButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		// The picker is built from the intent the add button started for result, so its result can
		// be returned through receiveResult below.
		OutfitSchedulerList list = Robolectric.buildActivity(OutfitSchedulerList.class, started.intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gridviewElements);
		// The picker's grid fills after the click returns, so the test waits until it holds at
		// least one item.
		waitUntil(() -> grid.getAdapter().getCount() > 0);
		// Each pick is compared by identity with the grid's items, so the element and outfit
		// instances returned by the helpers must be passed.
		for (BasicObject pick : picks)
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				if (grid.getAdapter().getItem(i) == pick)
					grid.performItemClick(null, i, i);
		list.findViewById(R.id.imageButtonAccept).performClick();
		// The picker's own result code is forwarded, so the editor reacts as it would to the real
		// answer.
		shadowOf(add).receiveResult(started.intent, shadowOf(list).getResultCode(), null);
		idle();
	}

	/** The app started again: lists reloaded from the database. */
	private void restart() {
		// Closing and reopening the database and clearing the lists with initializeLists before
		// loading leaves only what the database holds.
		app.closeDataBase();
		assertTrue(app.openDataBase());
		app.initializeLists();
		app.loadAllFromDataBase(null);
	}

	private Packing packing(String name, String description, BasicObject... objects) {
		Packing packing = new Packing();
		packing.name = name;
		packing.description = description;
		for (BasicObject object : objects)
			packing.objects.add(new BasicObjectInPacking(object));
		// The selected action is set to add before the call, so addOrModifyPacking is asked to add
		// the packing rather than modify one.
		app.selectedPackingAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyPacking(app, packing));
		return packing;
	}

	private ClosetElement element(String name, int weight) {
		ClosetElement element = new ClosetElement();
		element.name = name;
		// Category and subcategory 1 are given so the element has both set, and the small blue
		// bitmap gives it a picture.
		element.category = 1;
		element.subCategory = 1;
		element.weight = weight;
		element.image = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		element.image.eraseColor(Color.BLUE);
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyClosetElement(app, element));
		return element;
	}

	private Outfit outfit(String name) {
		Outfit outfit = new Outfit();
		outfit.name = name;
		// The outfit gets a picture but no weight, so it adds nothing to the packing totals
		// checked above.
		outfit.image = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		app.selectedOutfitAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyOutfit(app, outfit));
		return outfit;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
