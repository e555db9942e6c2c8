/*
 * Robolectric tests drive the app's tool dialogs through their real views: the size table, the
 * sale calculator, the calculator keypad and the washing tip picker, opened either from MainMenu
 * or from the ClosetElementAdd form. Each test gets a fresh application from AppFixture.open(),
 * with the default locale forced to US so that prices read in the "$80.00" form the assertions
 * expect. tearDown restores the locale and closes the database. The helpers find views by the text
 * they show rather than by fixed positions, and idle() is called after each click before results
 * are read.
 */
package com.elnefen;

import static com.elnefen.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Area M (size converter, sale calculator, washing tips) and B10 (calculator keypad). */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * Opened afresh for each test by setUp; tests set its department, recents and selected element
	 * directly before opening a screen.
	 */
	private ElneFenApplication app;
	/**
	 * Saved before setUp overrides it and restored in tearDown, so a test that switches to UK or
	 * FRANCE does not affect later tests.
	 */
	private Locale locale;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		// US formatting gives a dollar sign and a dot decimal separator, which the price and
		// calculator assertions compare against.
		Locale.setDefault(Locale.US);
		app = AppFixture.open();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// Closes the database the fixture opened, so the next test's application can open it
		// again.
		app.closeDataBase();
	}

	// M1: main menu Size -> woman clothing table, then shoes; sizes of one column are the same size (Spanish = EU + 2).
	@Test
	public void sizeTableFromMainMenuConverts() throws Exception {
		Dialog dialog = openFromMainMenu(R.id.buttonSize);
		// The dialog opens on the woman clothing table: the column holding US 8 reads 10 in the GB
		// row.
		assertEquals("10", convert(dialog, "US", "8", "GB"));
		// EU 46 gives ES 48 in the same column, which is the EU + 2 rule.
		assertEquals("48", convert(dialog, "EU", "46", "ES"));
		// Spinner position 1 switches the table to shoes.
		select(dialog, 1);
		// The expected EU shoe size is 37 followed by the one-half sign.
		assertEquals("37\u00BD", convert(dialog, "US", "7", "EU"));
		dialog.findViewById(R.id.textViewContinue).performClick();
		// Continue must dismiss the dialog.
		assertFalse(dialog.isShowing());
	}

	// M1 slip: a British user's row is relabelled "GB" (Locale never says "UK").
	@Test
	public void sizeTableRelabelsTheBritishRow() throws Exception {
		// Set before the menu starts, so that the size dialog is built for a British user.
		Locale.setDefault(Locale.UK);
		MainMenu menu = startMainMenu();
		// The department is set directly, so the click opens the man's table.
		app.department = departmentType.man;
		menu.findViewById(R.id.buttonSize).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// GB 38 gives EU 48 in the man's table; row() fails the test if no row is headed GB.
		assertEquals("48", convert(dialog, "GB", "38", "EU"));
	}

	// M2: main menu sale calculator: 80.00 with 25 % off and no tax is 60.00; no cancel; an empty price gives 0.
	@Test
	public void saleCalculatorFromMainMenu() throws Exception {
		Dialog dialog = openFromMainMenu(R.id.buttonSaleCalculator);
		EditText price = (EditText) dialog.findViewById(R.id.editTextPrice);
		// Typed digits are taken as cents, so "8000" is reformatted to $80.00.
		price.setText("8000");
		((EditText) dialog.findViewById(R.id.editTextPercentOff)).setText("25");
		assertEquals("$80.00", price.getText().toString());
		// With 25 % off and no tax set: 80 × 0.75 = 60.00 final, so 20.00 is saved.
		assertEquals("$60.00", text(dialog, R.id.textViewFinalPrice));
		assertEquals("$20.00", text(dialog, R.id.textViewYouSave));
		// The row holding Cancel is hidden when the calculator is opened from the main menu.
		assertEquals(View.GONE, ((View) dialog.findViewById(R.id.textViewCancel).getParent()).getVisibility());
		// An empty price counts as zero rather than being rejected.
		price.setText("");
		assertEquals("$0.00", text(dialog, R.id.textViewFinalPrice));
	}

	// M2/B1: the cents entry survives the no-break spaces of e.g. French currency text ("80,00 €").
	@Test
	public void priceWatcherKeepsFrenchCurrencyText() throws Exception {
		Locale.setDefault(Locale.FRANCE);
		// A 10 % tax rate is stored before the menu opens, so the dialog applies it.
		app.getSharedPreferences(ElneFenApplication.PREFS_NAME, 0).edit().putString("taxRate", "10").commit();
		Dialog dialog = openFromMainMenu(R.id.buttonSaleCalculator);
		EditText price = (EditText) dialog.findViewById(R.id.editTextPrice);
		// Each appended digit shifts in as a new cent: 12345 then 6 and 7 give 12345,67 in French
		// formatting.
		price.setText("12345");
		price.append("6");
		price.append("7");
		// Keeping only digits and commas removes the currency sign and the no-break spaces, so the
		// check does not depend on them.
		assertEquals("12345,67", price.getText().toString().replaceAll("[^0-9,]", ""));
		// With no discount and 10 % tax: 12345.67 × 1.10 = 13580.237, shown rounded as 13580,24.
		assertEquals("13580,24", text(dialog, R.id.textViewFinalPrice).replaceAll("[^0-9,]", ""));
	}

	// B10: the element form's calculator: 12.5 x 2 = 25 goes into the price as 25.00.
	@Test
	public void calculatorResultGoesIntoThePrice() {
		ClosetElementAdd add = startClosetElementAdd();
		add.findViewById(R.id.imageButtonCalculator).performClick();
		idle();
		Dialog calculator = ShadowDialog.getLatestDialog();
		// Keys are found by their label; the × sign is multiplication.
		press(calculator, "1", "2", ".", "5", "\u00D7", "2");
		// Continue writes 12.5 × 2 = 25 into the form's price and closes the calculator.
		calculator.findViewById(R.id.textViewContinue).performClick();
		idle();
		assertFalse(calculator.isShowing());
		assertEquals("$25.00", ((EditText) add.findViewById(R.id.editTextPrice)).getText().toString());
	}

	// Keypad rules: operators chain left to right, one decimal point, backspace, clear, division by zero.
	@Test
	public void calculatorKeypadRules() {
		ClosetElementAdd add = startClosetElementAdd();
		add.findViewById(R.id.imageButtonCalculator).performClick();
		idle();
		Dialog calculator = ShadowDialog.getLatestDialog();
		// 2 + 3 is evaluated when × is pressed, so the stack line shows the running 5 and the
		// pending operator.
		press(calculator, "2", "+", "3", "\u00D7", "4");
		assertEquals("5 \u00D7", text(calculator, R.id.txtStack));
		press(calculator, "=");
		// = applies the pending 5 × 4.
		assertEquals("20", text(calculator, R.id.txtInput));
		// C clears; the second decimal point is ignored, giving 1.56; backspace drops the 6,
		// leaving 1.5; then 1.5 − 0.2 = 1.3.
		press(calculator, "C", "1", ".", ".", "5", "6", "\u2190", "\u2212", "0", ".", "2", "=");
		assertEquals("1.3", text(calculator, R.id.txtInput));
		press(calculator, "\u00F7", "0", "=");
		// Division by zero shows the text Error instead of a number.
		assertEquals("Error", text(calculator, R.id.txtInput));
		EditText price = (EditText) add.findViewById(R.id.editTextPrice);
		// With Error showing, Continue must leave the form's price as it was.
		String before = price.getText().toString();
		calculator.findViewById(R.id.textViewContinue).performClick();
		assertEquals(before, price.getText().toString());
	}

	// M3 (a): label button -> washing tips; five are kept, a sixth is refused, Accept puts them on the form.
	@Test
	public void washingTipsComeBackToTheElementForm() {
		ClosetElementAdd add = startClosetElementAdd();
		// The first label button opens the washing tip grid as an AlertDialog.
		add.findViewById(R.id.imageButtonLabel1).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.gridview_washingtips);
		// The grid lists every tip but one, so its count is one less than the enum's.
		assertEquals(elementWashingTip.values().length - 1, grid.getAdapter().getCount());
		// Taps on positions 0 to 5: only five tips are kept and the sixth is refused.
		for (int i = 0; i < 6; i++)
			grid.performItemClick(null, i, i);
		// The neutral button is Accept, which hands the kept tips to the form.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		int[] labels = { R.id.imageButtonLabel1, R.id.imageButtonLabel2, R.id.imageButtonLabel3, R.id.imageButtonLabel4,
				R.id.imageButtonLabel5 };
		// Label buttons 1 to 5 carry the first five enum values as tags, in the order they were
		// tapped.
		for (int i = 0; i < 5; i++)
			assertEquals(elementWashingTip.values()[i], add.findViewById(labels[i]).getTag());
	}

	// M3 (b): single pick from the filter, which may pass no tip; tapping the current tip gives none.
	@Test
	public void washingTipDialogPicksAndClears() {
		// A bare Activity hosts the dialog, so WashingTipDialog is tested without the element
		// form.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<elementWashingTip> picked = new ArrayList<elementWashingTip>();
		// The first pass has no current tip; the second has label_hndw already current.
		for (elementWashingTip current : new elementWashingTip[] { null, elementWashingTip.label_hndw }) {
			WashingTipDialog dialog = new WashingTipDialog(activity, app, current);
			// Each tip the dialog reports is appended to picked, so the list follows the order of
			// the passes.
			dialog.setOnWashingTipChangedListener(picked::add);
			dialog.show();
			idle();
			GridView grid = (GridView) dialog.findViewById(R.id.gridview_washingtips);
			// The test relies on grid position matching the enum ordinal when the dialog is built
			// this way.
			grid.performItemClick(null, elementWashingTip.label_hndw.ordinal(), 0);
			// A single pick closes the dialog on its own.
			assertFalse(dialog.isShowing());
		}
		assertEquals(elementWashingTip.label_hndw, picked.get(0));
		// Tapping the tip that is already current reports none instead of label_hndw.
		assertEquals(elementWashingTip.none, picked.get(1));
	}

	// ------------------------------------------------------------------ helpers

	private MainMenu startMainMenu() throws InterruptedException {
		// MainMenu shows a progress dialog while it loads; the loop idles and sleeps in steps of
		// 10 ms, up to 1000 times (about 10 s), until that dialog is gone.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 1000 && progress != null && progress.isShowing(); i++) {
			idle();
			Thread.sleep(10);
		}
		// A last pause and idle let results posted at the end of loading arrive before any button
		// is clicked.
		Thread.sleep(100);
		idle();
		return menu;
	}

	/**
	 * Returns the latest dialog shown, so the button must open one; otherwise an earlier dialog or
	 * null comes back.
	 */
	private Dialog openFromMainMenu(int button) throws InterruptedException {
		MainMenu menu = startMainMenu();
		menu.findViewById(button).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private ClosetElementAdd startClosetElementAdd() {
		// MainMenu's preference load fills the brand/shop recents before any form opens.
		app.recentsBrand = new ArrayList<String>();
		app.recentsShop = new ArrayList<String>();
		// A new empty element with the add action makes the form open in add mode.
		app.selectedClosetElement = new ClosetElement();
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		return Robolectric.buildActivity(ClosetElementAdd.class).setup().get();
	}

	/** The size in row to whose column value belongs in row from. */
	private static String convert(Dialog dialog, String from, String value, String to) {
		// Column 0 of each row is its header. The value is searched from column 1 in the from row,
		// and the same column is read from the to row. For example, US 8 found in column j returns
		// the GB row's column j, 10. The result is null if no cell matches.
		TableLayout table = (TableLayout) dialog.findViewById(R.id.tableLayoutSizes);
		TableRow rowFrom = row(table, from), rowTo = row(table, to);
		for (int j = 1; j < rowFrom.getChildCount(); j++)
			if (value.equals(((TextView) rowFrom.getChildAt(j)).getText().toString()))
				return ((TextView) rowTo.getChildAt(j)).getText().toString();
		return null;
	}

	private static TableRow row(TableLayout table, String header) {
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			if (header.equals(((TextView) row.getChildAt(0)).getText().toString()))
				return row;
		}
		// Fails the test and names the missing header, instead of returning null.
		throw new AssertionError("no row " + header);
	}

	private static void select(Dialog dialog, int position) {
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerChoose);
		spinner.setSelection(position);
		idle();
		// The listener is also called by hand after idling, so the table change happens even if
		// the selection event is not delivered; it may then run twice for one selection.
		AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
		listener.onItemSelected(spinner, null, position, position);
	}

	private static void press(Dialog calculator, String... keys) {
		GridView grid = (GridView) calculator.findViewById(R.id.grdButtons);
		for (String key : keys) {
			// Each key is found by building every adapter view and comparing its text; the first
			// match wins, and assertTrue names the key when there is none.
			int position = -1;
			for (int i = 0; i < grid.getAdapter().getCount() && position < 0; i++)
				if (key.equals(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString()))
					position = i;
			assertTrue(key, position >= 0);
			grid.performItemClick(null, position, position);
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
