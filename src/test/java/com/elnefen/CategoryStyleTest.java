/*
 * Robolectric tests that work the category, subcategory and style screens through clicks and
 * saves, then check the application's lists both in memory and after a simulated restart that
 * reloads them from the database. Each test opens and loads the database in setUp and closes it in
 * tearDown. The helpers chain screens together: a click starts an activity, follow builds that
 * activity from the started intent, save fills the name field and presses save, and confirm
 * presses the positive button of the latest dialog. Checks on saved data run after restart, so
 * they read only what reached the database.
 */
package com.elnefen;

import static com.elnefen.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Area F: categories, subcategories and styles, from their lists as MainMenu opens them. */
@RunWith(RobolectricTestRunner.class)
public class CategoryStyleTest {

	private ElneFenApplication app;
	private Locale locale;

	@Before
	public void setUp() {
		// The default locale is kept so tearDown can put it back; US is forced so texts like " in
		// 11 categories" and "1 items" come out in English.
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		// The database must open before loadAllFromDataBase fills the lists that every screen and
		// helper here reads.
		assertTrue(app.openDataBase());
		app.loadAllFromDataBase(null);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		app.closeDataBase();
	}

	/** Starts what activity started and returns it. */
	private static <T extends Activity> T follow(Activity activity, Class<T> expected) {
		// If the activity started nothing, this intent is null and getComponent throws, which
		// fails the test.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The activity is built from the same intent it was started with, so any extras it carries
		// reach it; idle then runs the work it posted.
		T next = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return next;
	}

	private static void save(Activity activity, String name) {
		((EditText) activity.findViewById(R.id.editTextName)).setText(name);
		activity.findViewById(R.id.imageButtonSave).performClick();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The app started again: lists reloaded from the database. */
	private void restart() {
		// Closing, reopening, resetting the lists and loading again stands in for a fresh start,
		// so later lookups reflect only what was written to the database.
		app.closeDataBase();
		assertTrue(app.openDataBase());
		app.initializeLists();
		app.loadAllFromDataBase(null);
	}

	private Category category(String name) {
		// Returns the first category whose name matches exactly, or null, which lets tests check
		// both renames and deletions.
		for (Category category : app.categories)
			if (category.name.equals(name))
				return category;
		return null;
	}

	private Style style(String name) {
		for (Style style : app.styles)
			if (style.name.equals(name))
				return style;
		return null;
	}

	private static int group(CategoryList list, String name) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.expandableListViewCategories);
		// Indexes come from the adapter, so they follow the current filter; a name not shown gives
		// -1.
		for (int i = 0; i < view.getExpandableListAdapter().getGroupCount(); i++)
			if (((Category) view.getExpandableListAdapter().getGroup(i)).name.equals(name))
				return i;
		return -1;
	}

	private static void clickGroupIcon(CategoryList list, String name, int iconId) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.expandableListViewCategories);
		// The group row is built directly by the adapter with no view to reuse, and the icon
		// inside it is clicked as a user would tap it.
		view.getExpandableListAdapter().getGroupView(group(list, name), false, null, view).findViewById(iconId).performClick();
		idle();
	}

	private ClosetElement elementIn(Category category, Style style) {
		ClosetElement closetElement = new ClosetElement();
		// The fixed name "Bikini" lets the refusal messages below be checked for the element that
		// blocks a delete.
		closetElement.name = "Bikini";
		closetElement.category = category.id;
		// A style of 0 means the element has no style.
		closetElement.style = style == null ? 0 : style.id;
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyClosetElement(app, closetElement));
		return closetElement;
	}

	@Test
	public void categoryAddedAndRenamedSurvivesARestartAndADuplicateIsNotAdded() {
		CategoryList list = Robolectric.buildActivity(CategoryList.class).setup().get();
		int count = app.categories.size();
		list.findViewById(R.id.imageButtonNew).performClick();
		CategoryAdd add = follow(list, CategoryAdd.class);
		save(add, "Swimwear");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Returning RESULT_OK to the list makes it refresh its count; with 10 categories before,
		// the text then ends in " in 11 categories".
		shadowOf(list).receiveResult(new Intent(list, CategoryAdd.class), Activity.RESULT_OK, null);
		assertTrue(((TextView) list.findViewById(R.id.textViewCount)).getText().toString().endsWith(" in " + (count + 1) + " categories"));

		clickGroupIcon(list, "Swimwear", R.id.imageViewEdit);
		// Saving with an empty name leaves the category as it was, so "Swimwear" is still found.
		save(follow(list, CategoryAdd.class), "");
		assertNotNull(category("Swimwear"));
		clickGroupIcon(list, "Swimwear", R.id.imageViewEdit);
		save(follow(list, CategoryAdd.class), "Beachwear");
		// Adding another "Beachwear" must not raise the count, which stays at count + 1.
		list.findViewById(R.id.imageButtonNew).performClick();
		save(follow(list, CategoryAdd.class), "Beachwear");
		assertEquals(count + 1, app.categories.size());

		restart();
		assertEquals(count + 1, app.categories.size());
		assertNotNull(category("Beachwear"));
		assertNull(category("Swimwear"));
	}

	@Test
	public void categoryListFiltersSubcategoriesAndDeletesOnlyUnusedCategories() {
		Category used = app.categories.get(0);
		SubCategory first = used.subCategories.get(0);
		CategoryList list = Robolectric.buildActivity(CategoryList.class).setup().get();
		((EditText) list.findViewById(R.id.editTextFilter)).setText(first.name.toLowerCase(Locale.US));
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.expandableListViewCategories);
		int shown = view.getExpandableListAdapter().getChildrenCount(group(list, used.name));
		// At least one child must remain visible but not all of them, which proves the filter both
		// kept and hid subcategories.
		assertTrue(shown >= 1 && shown < used.subCategories.size());
		for (int i = 0; i < shown; i++)
			assertTrue(((SubCategory) view.getExpandableListAdapter().getChild(group(list, used.name), i)).name.contains(first.name));

		ClosetElement bikini = elementIn(used, null);
		// While "Bikini" uses the category, confirming the delete brings up a message naming it
		// and the category stays.
		clickGroupIcon(list, used.name, R.id.imageViewDelete);
		confirm();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Bikini"));
		assertNotNull(category(used.name));

		// Once the element is gone, the same delete removes the category, and the restart shows
		// the removal was stored.
		assertTrue(app.removeClosetElement(app, bikini));
		clickGroupIcon(list, used.name, R.id.imageViewDelete);
		confirm();
		assertNull(category(used.name));
		restart();
		assertNull(category(used.name));
	}

	@Test
	public void subCategoryAddedFromItsCategoryKeepsItsPlaceOnTheModel() {
		CategoryList list = Robolectric.buildActivity(CategoryList.class).setup().get();
		Category category = app.categories.get(1);
		clickGroupIcon(list, category.name, R.id.imageViewEdit);
		CategoryAdd categoryAdd = follow(list, CategoryAdd.class);
		int count = category.subCategories.size();
		categoryAdd.findViewById(R.id.imageButtonNew).performClick();
		SubCategoryAdd add = follow(categoryAdd, SubCategoryAdd.class);
		((UpDownButtonView) add.findViewById(R.id.upDownButtonPosX)).changeCurrent(5); // as the up button does
		SeekBar cols = (SeekBar) add.findViewById(R.id.seekBarNumCols);
		assertEquals(6 - 5 + 1, cols.getMax()); // columns 5 and 6 are left
		// Progress 2 is stored directly as numCols 2, as checked after the restart.
		cols.setProgress(2);
		((UpDownButtonView) add.findViewById(R.id.upDownButtonPosY)).changeCurrent(3);
		((SeekBar) add.findViewById(R.id.seekBarNumRows)).setProgress(4);
		((CheckBox) add.findViewById(R.id.checkBoxUseCreateRandomOutfit)).setChecked(true);
		save(add, "Sarong");
		shadowOf(categoryAdd).receiveResult(new Intent(categoryAdd, SubCategoryAdd.class), Activity.RESULT_OK, null);
		assertEquals(count + 1, ((ListView) categoryAdd.findViewById(R.id.listViewSubCategories)).getAdapter().getCount());

		restart();
		// If "Sarong" was not reloaded this stays null and the next assert throws.
		SubCategory sarong = null;
		for (SubCategory subCategory : category(category.name).subCategories)
			if (subCategory.name.equals("Sarong"))
				sarong = subCategory;
		assertEquals(5, sarong.posX);
		assertEquals(2, sarong.numCols);
		assertEquals(3, sarong.posY);
		assertEquals(4, sarong.numRows);
		assertTrue(sarong.useCreateRandomOutfit);
	}

	@Test
	public void styleRenameIsSavedAndAStyleInUseIsNotDeleted() {
		StyleList list = Robolectric.buildActivity(StyleList.class).setup().get();
		idle();
		list.findViewById(R.id.imageButtonNew).performClick();
		save(follow(list, StyleAdd.class), "Boho");
		shadowOf(list).receiveResult(new Intent(list, StyleAdd.class), Activity.RESULT_OK, null);
		idle();
		((EditText) list.findViewById(R.id.editTextFilter)).setText("boh");
		idle();
		ListView view = (ListView) list.findViewById(R.id.listViewStyles);
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("1 items", ((TextView) list.findViewById(R.id.textViewCount)).getText().toString());

		view.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // edit
		save(follow(list, StyleAdd.class), "Bohemian");
		restart();
		assertNotNull(style("Bohemian"));
		assertNull(style("Boho"));

		// Giving "Bikini" this style makes the later delete fail, and its message must name the
		// element.
		elementIn(app.categories.get(0), style("Bohemian"));
		list = Robolectric.buildActivity(StyleList.class).setup().get();
		((EditText) list.findViewById(R.id.editTextFilter)).setText("boh");
		idle();
		((ListView) list.findViewById(R.id.listViewStyles)).performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // delete
		confirm();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Bikini"));
		restart();
		assertNotNull(style("Bohemian"));
	}
}
