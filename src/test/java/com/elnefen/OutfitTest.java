/*
 * Robolectric tests drive the outfit screens (OutfitList, OutfitAdd, OutfitViewer,
 * OutfitTemplateList and the main menu's random pick) against the application object from
 * AppFixture, which a test both seeds and inspects. The element and outfit helpers store closet
 * elements and outfits through the application's own add methods, after which screens are built
 * with Robolectric. startForResult turns the intent an activity launched for a result into the
 * next activity under test, checking its class and request code. Touches are synthesized as
 * MotionEvents in view coordinates, and drop converts model coordinates into the gallery's. settle
 * and the looper idles let posted work finish before asserting.
 */
package com.elnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

/** Area C: outfit list and filter, viewer, composing on the model (OutfitAdd), random pick, templates. */
@RunWith(RobolectricTestRunner.class)
public class OutfitTest {

	/**
	 * The application every test reads and writes directly (outfits, outfitTemplates, selection
	 * fields), opened afresh in setUp.
	 */
	private ElneFenApplication app;

	@Before
	public void setUp() {
		app = AppFixture.open();
	}

	@After
	public void tearDown() {
		// Every test ends by closing the application's database, paired with the open in setUp.
		app.closeDataBase();
	}

	// C3: new outfit from the list, two elements dragged onto the model, refused without a name, saved, reopened, moved.
	@Test
	public void composeSaveReopenAndEditOutfit() {
		ClosetElement dress = element("Dress", 1, 1);
		ClosetElement shoes = element("Shoes", 3, 2);
		OutfitList list = Robolectric.buildActivity(OutfitList.class).setup().get();
		list.findViewById(R.id.imageButtonNew).performClick();
		// OutfitList opens OutfitAdd with request code 1, both for a new outfit here and for
		// editing further down.
		OutfitAdd add = startForResult(list, OutfitAdd.class, 1);
		drop(add, dress, 60, 60);
		drop(add, shoes, 150, 150);
		// Placing an element on the model clears enabled on that same ClosetElement object, so
		// placement state is visible on the shared element.
		assertFalse(dress.enabled);

		// With no name the save is refused: nothing is stored, the data panel is shown and the
		// compulsory-fields dialog appears.
		add.findViewById(R.id.imageButtonSave).performClick();
		assertEquals(0, app.outfits.size());
		assertEquals(View.VISIBLE, add.findViewById(R.id.scrollViewData).getVisibility());
		assertEquals(add.getString(R.string.res_compulsoryfieldsareempty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) add.findViewById(R.id.editTextName)).setText("Party");
		((CheckBox) add.findViewById(R.id.checkBoxSummer)).setChecked(true);
		add.findViewById(R.id.imageButtonSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		// The lists are set up again and reloaded from the database before the saved outfit is
		// read back.
		app.initializeLists();
		app.loadAllFromDataBase(null);
		Outfit party = app.outfits.get(0);
		assertEquals("Party", party.name);
		assertTrue(party.isForSummer);
		assertNotNull(party.getImage(app));
		assertEquals(2, party.closetElementsInOutfit.size());
		ClosetElementInOutfit first = party.closetElementsInOutfit.get(0);
		assertEquals("Dress", first.closetElement.name);
		int width = first.width;
		// The drop point is the element's centre, so left is x minus half the width; with a width
		// of 40, for example, left would be 60 - 20 = 40.
		assertEquals(60 - width / 2, first.left);

		list = Robolectric.buildActivity(OutfitList.class).setup().get();
		((ListView) list.findViewById(R.id.listViewElements)).performItemClick(null, 0, 0);
		// In the row's dialog, item 1 is edit (it leads to OutfitAdd with code 1); item 2 opens
		// the viewer, item 9 saves a template and item 7 deletes with clothes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add = startForResult(list, OutfitAdd.class, 1);
		FrameLayout model = (FrameLayout) add.findViewById(R.id.frameLayoutClosetElementInOutfit);
		// Dragging from the dress's centre at (60, 60) to (100, 200) moves it; the expected top
		// uses the same half width as the drop.
		touch(model, MotionEvent.ACTION_DOWN, 60, 60);
		touch(model, MotionEvent.ACTION_MOVE, 100, 200);
		touch(model, MotionEvent.ACTION_UP, 100, 200);
		add.findViewById(R.id.imageButtonSave).performClick();
		// Editing saves in place, so there is still one outfit, and the change shows on the party
		// object read earlier.
		assertEquals(1, app.outfits.size());
		assertEquals(200 - width / 2, party.closetElementsInOutfit.get(party.closetElementsInOutfit.size() - 1).top);
	}

	// C1: outfits from the list, filtered by season in the filter dialog and by text.
	@Test
	public void listFiltersOutfitsBySeasonAndText() throws InterruptedException {
		// Two names contain "beach" regardless of case ("Beach", "Beach party"), but only "Beach"
		// is for summer, so the text filter leaves 2 and the summer box leaves 1.
		outfit("Beach", true, element("Bikini", 1, 13));
		outfit("Snow", false, element("Coat", 1, 6));
		outfit("Beach party", false, element("Top", 1, 2));
		OutfitList list = Robolectric.buildActivity(OutfitList.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listViewElements);
		assertEquals(3, listView.getAdapter().getCount());
		((EditText) list.findViewById(R.id.editTextFilter)).setText("beach");
		// Filter results are waited for with settle instead of being read right after setText.
		settle();
		assertEquals(2, listView.getAdapter().getCount());

		list.findViewById(R.id.imageButtonFilter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.checkBoxSummer)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, listView.getAdapter().getCount());
		// The count label shows the filtered count, not the total of three.
		assertEquals("1", ((TextView) list.findViewById(R.id.textViewCount)).getText().toString());
	}

	// C2: the viewer shows the outfit's data and one row per element.
	@Test
	public void viewerShowsOutfitAndItsElements() {
		outfit("Walk", true, element("Hat", 4, 9), element("Boots", 3, 3));
		outfit("Run", false, element("Sport shoes", 3, 4));
		OutfitList list = Robolectric.buildActivity(OutfitList.class).setup().get();
		((ListView) list.findViewById(R.id.listViewElements)).performItemClick(null, 0, 0);
		// Item 2 of the row's dialog opens OutfitViewer with request code 2 for the first row,
		// "Walk".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		OutfitViewer viewer = startForResult(list, OutfitViewer.class, 2);
		assertEquals("Walk", ((TextView) viewer.findViewById(R.id.textViewName)).getText().toString());
		assertEquals(2, ((ListView) viewer.findViewById(R.id.listViewElements)).getAdapter().getCount());
		// The spring/summer row shows because Walk is for summer; the description row is hidden
		// because none was set.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.tableRowSpringSummer).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.tableRowDescription).getVisibility());
	}

	// C4: the main menu's random pick offers an outfit; Accept sets it for today.
	@Test
	public void randomPickSetsTheOutfitForToday() throws InterruptedException {
		Outfit walk = outfit("Walk", false, element("Hat", 4, 9));
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		settle();
		// The pick dialog is read after a real-time pause and a looper idle; its positive button
		// accepts the pick.
		menu.findViewById(R.id.buttonRandom).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting stores a Scheduler for today's date, which is looked up with the current
		// Calendar.
		Scheduler today = app.getSchedulerFromDate(Calendar.getInstance());
		assertNotNull(today);
		assertEquals(walk.id, today.outfit.id);
	}

	// C5: save an outfit as a template from the list, see it in the template list, use it in OutfitAdd.
	@Test
	public void saveAsTemplateAndComposeFromIt() {
		ClosetElement coat = element("Coat", 1, 6);
		ClosetElement jacket = element("Jacket", 1, 7);
		outfit("Winter", false, coat);
		OutfitList list = Robolectric.buildActivity(OutfitList.class).setup().get();
		((ListView) list.findViewById(R.id.listViewElements)).performItemClick(null, 0, 0);
		// Saving as a template keeps each slot's subcategory (6 for the coat) but not the element
		// itself, so closetElement is null.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		assertEquals(1, app.outfitTemplates.size());
		OutfitTemplate template = app.outfitTemplates.get(0);
		assertNull(template.closetElementsInOutfit.get(0).closetElement);
		assertEquals(6, template.closetElementsInOutfit.get(0).subCategory);

		OutfitTemplateList templates = Robolectric.buildActivity(OutfitTemplateList.class).setup().get();
		assertEquals(1, ((ListView) templates.findViewById(R.id.listViewElements)).getAdapter().getCount());
		assertEquals("1", ((TextView) templates.findViewById(R.id.textViewCount)).getText().toString());

		// OutfitAdd is opened for a new outfit by setting the application's selection fields
		// directly, in grid view, rather than through the list.
		app.selectedOutfit = new Outfit();
		app.selectedOutfitAction = ElneFenApplication.actionType.add;
		app.editOutfitViewType = outfitEditViewType.grid;
		OutfitAdd add = Robolectric.buildActivity(OutfitAdd.class).setup().get();
		add.findViewById(R.id.buttonEditMode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout model = (FrameLayout) add.findViewById(R.id.frameLayoutClosetElementInOutfit);
		ClosetElementInOutfit slot = template.closetElementsInOutfit.get(0);
		// A touch just inside the template slot starts OutfitSchedulerList for a result, with the
		// element filter narrowed to the slot's subcategory, 6.
		touch(model, MotionEvent.ACTION_DOWN, slot.left + 5, slot.top + 5);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(OutfitSchedulerList.class.getName(), pick.getComponent().getClassName());
		assertEquals(6, app.closetElementFilter.subCategory);
		// The pick is simulated by setting the selected element and delivering RESULT_OK for the
		// started intent.
		app.selectedClosetElement = jacket;
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, null);
		((EditText) add.findViewById(R.id.editTextName)).setText("Winter 2");
		add.findViewById(R.id.imageButtonSave).performClick();
		// Index 1 because "Winter" was stored first at index 0.
		Outfit winter2 = app.outfits.get(1);
		assertEquals(1, winter2.closetElementsInOutfit.size());
		assertSame(jacket, winter2.closetElementsInOutfit.get(0).closetElement);
		assertEquals(slot.left, winter2.closetElementsInOutfit.get(0).left);
	}

	// Undo takes back an add, a delete (delete mode) and a move; the delete handle works only on a selected element.
	@Test
	public void undoAndDeleteHandle() {
		ClosetElement dress = element("Dress", 1, 1);
		app.selectedOutfit = outfit("Party", false, dress);
		app.selectedOutfitAction = ElneFenApplication.actionType.modify;
		ClosetElementInOutfit placed = app.selectedOutfit.closetElementsInOutfit.get(0);
		// The placed dress covers 40..120 on both axes, so (41, 41) is its corner and (80, 80) its
		// centre.
		placed.left = 40;
		placed.top = 40;
		placed.width = placed.height = 80;
		OutfitAdd add = Robolectric.buildActivity(OutfitAdd.class).setup().get();
		FrameLayout model = (FrameLayout) add.findViewById(R.id.frameLayoutClosetElementInOutfit);
		// The views are captured once; views.get(0) is read after undo to check that the same view
		// object got its position back.
		ArrayList<ClosetElementInOutfitView> views = views(model);
		// Undo starts disabled since nothing has been done yet.
		assertFalse(add.findViewById(R.id.imageButtonUndo).isEnabled());

		// not selected: a tap on the corner selects it, a second tap on the shown delete icon removes it
		tap(model, 41, 41);
		// The first tap only selects, leaving one view; the second tap on the same spot removes
		// it, and dress.enabled flips back.
		assertEquals(1, views(model).size());
		tap(model, 41, 41);
		assertEquals(0, views(model).size());
		assertTrue(dress.enabled);
		add.findViewById(R.id.imageButtonUndo).performClick();
		assertEquals(1, views(model).size());
		assertFalse(dress.enabled);

		touch(model, MotionEvent.ACTION_DOWN, 80, 80);
		touch(model, MotionEvent.ACTION_MOVE, 150, 150);
		touch(model, MotionEvent.ACTION_UP, 150, 150);
		// Dragging from (80, 80) to (150, 150) moves by 70, so left goes from 40 to 110; undo
		// restores 40.
		assertEquals(110, views.get(0).closetElementInOutfit.left);
		add.findViewById(R.id.imageButtonUndo).performClick();
		assertEquals(40, views.get(0).closetElementInOutfit.left);

		// With delete mode on, a single tap on the centre removes the element without selecting it
		// first.
		add.findViewById(R.id.imageButtonDelete).performClick();
		tap(model, 80, 80);
		assertEquals(0, views(model).size());
		add.findViewById(R.id.imageButtonUndo).performClick();
		// Shoes is added after the screen was built, so the gallery adapter is notified for it to
		// show up.
		ClosetElement shoes = element("Shoes", 3, 2);
		((ClosetElementArrayAdapter) ((SmoothlyScrollGallery) add.findViewById(R.id.galleryClosetElements)).getAdapter()).notifyDataSetChanged();
		// Pressed a second time before the drop, after which the drop adds a second view.
		add.findViewById(R.id.imageButtonDelete).performClick();
		drop(add, shoes, 200, 100);
		assertEquals(2, views(model).size());
		// Four undos for four actions (delete, move, delete, add) empty the history, so undo ends
		// disabled and shoes is enabled again.
		add.findViewById(R.id.imageButtonUndo).performClick();
		assertEquals(1, views(model).size());
		assertTrue(shoes.enabled);
		assertFalse(add.findViewById(R.id.imageButtonUndo).isEnabled());
	}

	// Lite: the 101st outfit is refused and OutfitAdd does not open; editing stays possible.
	@Test
	public void liteVersionRefusesNewOutfitAtOneHundred() {
		// One hundred bare outfits go straight into the in-memory list, reaching the limit without
		// touching the database.
		for (int i = 0; i < 100; i++)
			app.outfits.add(new Outfit());
		OutfitList list = Robolectric.buildActivity(OutfitList.class).setup().get();
		list.findViewById(R.id.imageButtonNew).performClick();
		// No activity is started for a result; the refusal dialog's message names the limit of
		// 100.
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("100"));
		((ListView) list.findViewById(R.id.listViewElements)).performItemClick(null, 0, 0);
		// Editing an existing row still opens OutfitAdd at the limit.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(OutfitAdd.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	// "Delete with its clothes" keeps clothes another outfit still uses; a list opened for one element shows it is filtered.
	@Test
	public void deleteWithElementsKeepsSharedOnesAndElementFilterShows() {
		ClosetElement shared = element("Jeans", 1, 11);
		ClosetElement own = element("Shirt", 1, 4);
		outfit("Office", false, shared, own);
		outfit("Weekend", false, shared);
		// Jeans is used by both outfits and Shirt only by Office; the extra opens the list for
		// outfits using Jeans, shown by the filtered icon.
		Intent intent = new Intent(app, OutfitList.class).putExtra("idClosetElementUsed", shared.id);
		OutfitList list = Robolectric.buildActivity(OutfitList.class, intent).setup().get();
		assertEquals(R.drawable.filtered_small, shadowOf(((android.widget.ImageButton) list.findViewById(R.id.imageButtonFilter)).getDrawable()).getCreatedFromResId());
		((ListView) list.findViewById(R.id.listViewElements)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After confirming, one outfit remains; Jeans is kept because the other outfit uses it,
		// while Shirt is removed.
		assertEquals(1, app.outfits.size());
		assertNotNull(app.getClosetElementById(shared.id));
		assertNull(app.getClosetElementById(own.id));
	}

	private ClosetElement element(String name, int category, int subCategory) {
		ClosetElement element = new ClosetElement();
		element.name = name;
		element.category = category;
		element.subCategory = subCategory;
		// Each element gets a 10 x 20 red bitmap as its picture before being stored.
		element.image = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		element.image.eraseColor(Color.RED);
		// The add action must be set before addOrModifyClosetElement; the assert fails the test if
		// storing fails.
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyClosetElement(app, element));
		return element;
	}

	private Outfit outfit(String name, boolean summer, ClosetElement... elements) {
		Outfit outfit = new Outfit();
		outfit.name = name;
		outfit.isForSummer = summer;
		for (ClosetElement element : elements)
			outfit.closetElementsInOutfit.add(new ClosetElementInOutfit(element));
		// Elements are laid out as a table for a width of 330 before the add-mode save.
		app.organizeClosetElementsInOutfitAsTable(outfit.closetElementsInOutfit, 330);
		app.selectedOutfitAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyOutfit(app, outfit));
		return outfit;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T startForResult(Activity from, Class<T> cls, int requestCode) {
		// Fails unless the next started activity is cls with this request code, then builds it
		// from that intent.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Touches the element's picture in the gallery and lifts the finger at (x, y) of the model. */
	private static void drop(OutfitAdd add, ClosetElement element, int x, int y) {
		SmoothlyScrollGallery gallery = (SmoothlyScrollGallery) add.findViewById(R.id.galleryClosetElements);
		View model = add.findViewById(R.id.frameLayoutClosetElementInOutfit);
		// Idles first so the gallery has its child views before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		View item = null, image = null;
		for (int i = 0; i < gallery.getChildCount(); i++)
			if (String.valueOf(element.id).equals(String.valueOf(gallery.getChildAt(i).findViewById(R.id.imageViewImage).getTag()))) {
				item = gallery.getChildAt(i);
				image = item.findViewById(R.id.imageViewImage);
			}
		int[] g = new int[2], m = new int[2];
		gallery.getLocationInWindow(g);
		model.getLocationInWindow(m);
		// Presses the centre of the item's image in gallery coordinates.
		touch(gallery, MotionEvent.ACTION_DOWN, item.getLeft() + image.getLeft() + image.getWidth() / 2, item.getTop() + image.getTop() + image.getHeight() / 2);
		// The lift point is given in model coordinates and moved into gallery coordinates through
		// both window positions; with the model at (0, 300) and the gallery at (0, 800), (60, 60)
		// becomes (60, -440).
		touch(gallery, MotionEvent.ACTION_UP, x + m[0] - g[0], y + m[1] - g[1]);
		// lets the gallery's own scroll after the touch finish
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view, int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View view, int action, int x, int y) {
		// Down time and event time are both the current uptime; the event is recycled once
		// dispatched.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Only ClosetElementInOutfitView children are counted as placed elements; any other child of
	 * the model is skipped.
	 */
	private static ArrayList<ClosetElementInOutfitView> views(FrameLayout model) {
		ArrayList<ClosetElementInOutfitView> views = new ArrayList<ClosetElementInOutfitView>();
		for (int i = 0; i < model.getChildCount(); i++)
			if (model.getChildAt(i) instanceof ClosetElementInOutfitView)
				views.add((ClosetElementInOutfitView) model.getChildAt(i));
		return views;
	}

	private static void settle() throws InterruptedException {
		// Twenty rounds of a 50 ms real sleep plus a looper idle, about a second, let work
		// finishing off the main thread post its results and have them run.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
