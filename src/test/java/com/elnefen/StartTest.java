/*
 * Drives the main menu's startup with Robolectric and checks what the app shows and stores: the
 * first-run wizard and sample-data question, the password prompt and exit, settings that persist
 * across a restart, the welcome theme, the About box, a downloaded wallpaper and sharing an
 * element's pictures. Each test writes keys into the shared preferences file before it builds
 * MainMenu, so the start takes the path it wants; skipFirstRunQuestions clears the first-run,
 * weather and welcome prompts. Parts of the start report back from worker threads, so tests poll
 * with waitFor, which idles the main looper between checks. Dialogs are found through
 * ShadowDialog's record of shown dialogs. setUp resets Constants, and tearDown clears the server
 * property and drains AsyncTask's serial executor, so no test's state or background work reaches
 * the next one.
 */
package com.elnefen;

import static com.elnefen.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnefen.lite.R;
import com.library.generic.GenericUtils;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Area A and I: start and startup chain, main menu, password, exit, settings, welcome wizard, about. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The Robolectric application cast to the app's class; tests read and set its public fields
	 * (isStartWizzardFinish, categories, model, theme and so on) directly instead of going through
	 * screens.
	 */
	private ElneFenApplication app;
	/**
	 * Opened under the app's own preferences file name in mode 0 (private), so what tests write
	 * here is what the start reads, and what the app saves can be asserted here.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		// Constants keep static paths from an earlier test's (deleted) folders.
		Constants.TEMP_PATH = null;
		// Runs after TEMP_PATH is nulled, so the paths are rebuilt for this test's application and
		// its folders.
		Constants.initialize(app);
		prefs = app.getSharedPreferences("ElneFenPreferencesFile", 0);
	}

	@After
	public void tearDown() throws Exception {
		// Only the wallpaper test sets this, and clearing it keeps later tests from being pointed
		// at a server that is no longer running.
		System.clearProperty("server.url");
		// Pictures still loading in the background: let them end before the next test.
		java.util.concurrent.FutureTask<Void> loaded = new java.util.concurrent.FutureTask<Void>(() -> null);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(loaded);
		// If a load hangs, get throws a TimeoutException after 5 seconds and the test fails rather
		// than blocking the whole run.
		loaded.get(5, java.util.concurrent.TimeUnit.SECONDS);
	}

	// A1-A3 + I3: first start: the chain shows the welcome wizard and the sample-data question; after
	// Continue the main menu shows its pages, buttons and counters.
	@Test
	public void firstStartShowsWizardSampleDataQuestionAndMenu() {
		// With empty preferences, setup() (create, start, resume) takes the first-run branch of
		// the startup chain.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WelcomeDialog));
		WelcomeDialog welcome = null;
		AlertDialog sampleData = null;
		// The wizard and the sample-data question can both be open at once, so all shown dialogs
		// are scanned instead of taking the latest; the question is recognised by its message text
		// and by still showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof WelcomeDialog) welcome = (WelcomeDialog) d;
			if (d instanceof AlertDialog && d.isShowing() && message(d).equals(app.getString(R.string.res_testdata_question)))
				sampleData = (AlertDialog) d;
		}
		assertNotNull(welcome);
		assertNotNull(sampleData);
		// Declining the sample data still clears firstTime, so the question is not asked again at
		// the next start.
		sampleData.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(sampleData.isShowing());
		assertFalse(prefs.getBoolean("firstTime", true));

		final WelcomeDialog w = welcome;
		// The Continue view's id comes from the library's R class because the wizard's layout is
		// defined there.
		w.findViewById(com.library.mapview.R.id.textViewContinue).performClick();
		waitFor(() -> !w.isShowing());
		assertTrue(app.isStartWizzardFinish);

		// Once the wizard is finished, the menu must hold four pages, an Exit button, and a
		// category counter equal to the number of loaded categories; the element counter stays
		// hidden while there are no elements.
		assertEquals(4, ((android.widget.ViewFlipper) menu.findViewById(R.id.viewFlipperOptions)).getChildCount());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.buttonExit).getVisibility());
		TextView categories = menu.findViewById(R.id.buttonCategoriesSubcategories).findViewById(R.id.textViewCounter);
		assertTrue(app.categories.size() > 0);
		assertEquals(String.valueOf(app.categories.size()), categories.getText().toString());
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.buttonElementList).findViewById(R.id.textViewCounter).getVisibility());
		assertFalse(menu.findViewById(R.id.buttonRandom).isEnabled()); // no outfit or element yet
	}

	// I4 + A8: with a password set, a wrong one is refused and the right one lets the start go on;
	// Exit saves, closes the database and ends the process.
	@Test
	public void passwordIsCheckedAndExitClosesTheApp() {
		// The stored password is the plain string "abc"; the other keys come from
		// skipFirstRunQuestions, so only the password prompt stands in the way of the menu.
		skipFirstRunQuestions().putBoolean("usePassword", true).putString("password", "abc").commit();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// Waits until the latest dialog is an AlertDialog with a positive button, which is the
		// password prompt once it has been shown.
		waitFor(() -> latest() instanceof AlertDialog && ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
		AlertDialog password = (AlertDialog) latest();
		// The input field is looked up by walking the dialog's view tree, since no id is used for
		// it here.
		EditText editText = findEditText(password.getWindow().getDecorView());

		// "abd" differs from the stored value in its last letter: the dialog must stay open, the
		// start must not finish, and a toast must report the wrong password.
		editText.setText("abd");
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(password.isShowing());
		assertFalse(app.isStartWizzardFinish);
		assertEquals(app.getString(R.string.start_password_wrong), ShadowToast.getTextOfLatestToast());

		editText.setText("abc");
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(password.isShowing());
		assertTrue(app.isStartWizzardFinish);

		menu.findViewById(R.id.buttonExit).performClick();
		AlertDialog question = (AlertDialog) latest();
		assertEquals(app.getString(R.string.res_exit_question), message(question));
		// The previous manager is kept and restored in finally; otherwise every later test would
		// run with System.exit turned into an exception.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// Reached only when the click did not call System.exit; an AssertionError is not an
			// ExitCalled, so it passes the catch and fails the test.
			throw new AssertionError("exit did not end the process");
		} catch (ExitCalled e) {
			assertEquals(0, e.status);
		} finally {
			System.setSecurityManager(old);
		}
		// By the time exit was called the activity was finishing, the database was closed and the
		// process was killed through android.os.Process, all recorded by Robolectric.
		assertTrue(menu.isFinishing());
		assertFalse(app.isDataBaseOpen());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// I1 + I4: settings Accept stores the changes, and they are loaded again at the next start; a
	// password that is too short or typed differently keeps Accept disabled; a model tile whose photo never came is not saved.
	@Test
	public void settingsAcceptPersistsAndPasswordRuleHoldsAccept() {
		skipFirstRunQuestions().commit();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		waitFor(() -> app.isStartWizzardFinish);
		menu.findViewById(R.id.buttonConfig).performClick();
		AlertDialog config = (AlertDialog) latest();
		View view = config.getWindow().getDecorView();
		View accept = config.getButton(DialogInterface.BUTTON_POSITIVE);

		((CheckBox) view.findViewById(R.id.checkBoxFilterBySeason)).setChecked(true);
		((RadioButton) view.findViewById(R.id.radioButtonMale)).setChecked(true);
		((CheckBox) view.findViewById(R.id.checkBoxUsePassword)).setChecked(true);
		EditText password = view.findViewById(R.id.editTextPassword);
		EditText rePassword = view.findViewById(R.id.editTextRePassword);
		// Two matching characters keep Accept disabled, three characters that differ keep it
		// disabled, and only three matching ones enable it.
		password.setText("ab");
		rePassword.setText("ab");
		assertFalse(accept.isEnabled());
		password.setText("abc");
		rePassword.setText("abd");
		assertFalse(accept.isEnabled());
		rePassword.setText("abc");
		assertTrue(accept.isEnabled());
		// A photo model whose camera never answers is not kept.
		ElneFenApplication.modelType model = app.model;
		((Gallery) view.findViewById(R.id.galleryModels)).performItemClick(null, ElneFenApplication.modelType.camera.ordinal(), 0);
		// The camera model was picked but no camera result ever arrives, so Accept must leave
		// app.model at the value saved just before.
		accept.performClick();
		idle();
		assertEquals(model, app.model);

		assertTrue(prefs.getBoolean("filterBySeason", false));
		assertEquals(departmentType.man.ordinal(), prefs.getInt("department", -1));
		assertTrue(prefs.getBoolean("usePassword", false));
		assertEquals("abc", prefs.getString("password", ""));

		// Restart: the next main menu loads the stored settings.
		app.filterBySeason = false;
		// Both fields are changed in memory first, so the asserts after the rebuild can only pass
		// if the new MainMenu reloads them from preferences.
		app.department = departmentType.woman;
		// No waitFor is needed here: the asserts right after show the settings are loaded while
		// setup() runs.
		Robolectric.buildActivity(MainMenu.class).setup();
		assertTrue(app.filterBySeason);
		assertEquals(departmentType.man, app.department);
	}

	// I3: Continue applies the chosen theme preset and the wizard's choices, and stores them.
	@Test
	public void welcomeContinueAppliesTheChosenTheme() {
		// showWelcomeWindow is set back to true after skipFirstRunQuestions, so the wizard appears
		// without the sample-data question.
		skipFirstRunQuestions().putBoolean("showWelcomeWindow", true).commit();
		Robolectric.buildActivity(MainMenu.class).setup();
		waitFor(() -> latest() instanceof WelcomeDialog);
		final WelcomeDialog welcome = (WelcomeDialog) latest();
		((RadioButton) welcome.findViewById(R.id.radioButtonNature)).setChecked(true);
		((CheckBox) welcome.findViewById(R.id.checkBoxNotShowAgain)).setChecked(true);
		welcome.findViewById(com.library.mapview.R.id.textViewContinue).performClick();
		waitFor(() -> !welcome.isShowing());

		// These are the values the nature preset is expected to set, both in memory and in the
		// saved theme and font keys.
		assertEquals(ElneFenApplication.themeType.nature, app.theme);
		assertEquals(245, app.iconHueColor);
		assertEquals(ElneFenApplication.themeType.nature.ordinal(), prefs.getInt("theme", -1));
		assertEquals("PolyGlott.ttf", prefs.getString("fontName", ""));
		// The "not show again" box must be saved as showWelcomeWindow false.
		assertFalse(prefs.getBoolean("showWelcomeWindow", true));
		assertTrue(app.isStartWizzardFinish);
	}

	// I5: the options menu's About shows the version and the maker's links.
	@Test
	public void aboutShowsVersionAndLinks() {
		skipFirstRunQuestions().commit();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		waitFor(() -> app.isStartWizzardFinish);
		// Robolectric's shadow delivers the menu item to the activity as if it had been chosen
		// from the options menu.
		shadowOf(menu).clickMenuItem(R.id.menu_about);
		View about = ((AlertDialog) latest()).getWindow().getDecorView();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
		assertEquals("support@acmeapps.example", ((TextView) about.findViewById(R.id.textViewEmail)).getText().toString());
	}

	// I2 + I7: settings -> background "wallpaper" -> the 105 thumbnails of the wallpaper server (the stand-in);
	// a tap loads the full picture, Accept saves it as ElneFenBackground.png and the screen's background shows it.
	@Test
	public void wallpaperLoadsFromTheServerAndBecomesTheBackground() throws Exception {
		// start returns the address of a server run inside the test process, and the app reads it
		// from the server.url property.
		System.setProperty("server.url", standin.StandInServer.start());
		MainMenu menu = startMenu();
		menu.findViewById(R.id.buttonConfig).performClick();
		AlertDialog config = (AlertDialog) latest();
		((Gallery) config.findViewById(R.id.galleryBackgrounds)).performItemClick(null, ElneFenApplication.backgroundType.wallpaper.ordinal(), 0);
		GridView grid = latest().findViewById(R.id.gridview_wallpapers);
		assertEquals(105, grid.getAdapter().getCount());
		// Asking the adapter for position 7 with no view to reuse builds a fresh cell and starts
		// its thumbnail download; the wait ends when a bitmap 80 pixels wide has been set.
		ImageView thumbnail = (ImageView) grid.getAdapter().getView(7, null, grid);
		waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable && thumbnail.getDrawable().getIntrinsicWidth() == 80);
		// The tap opens a progress dialog that closes once the full picture has been loaded.
		grid.performItemClick(null, 7, 7);
		Dialog progress = latest();
		waitFor(() -> !progress.isShowing());
		config.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The expected picture is decoded from the same server path with the same 240 by 400
		// bounds, and sameAs compares pixels, so the saved file and the screen background must
		// hold that exact image.
		Bitmap expected = GenericUtils.decodeStream("http://wallpapers.example/backgrounds/7.jpg", 240, 400);
		Bitmap saved = Utils.loadBitmapFromBackgroundFile();
		assertEquals(240, saved.getWidth());
		assertTrue(saved.sameAs(expected));
		Bitmap shown = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.imageViewBackground)).getDrawable()).getBitmap();
		assertTrue(shown.sameAs(expected));
		assertEquals(ElneFenApplication.backgroundType.wallpaper.ordinal(), prefs.getInt("backgroundType", -1));
	}

	// I6: element action "send" with front and back pictures asks which to send: both go as two PNG streams
	// (ACTION_SEND_MULTIPLE), the back alone as one (ACTION_SEND), each with the name, description and link.
	@Test
	public void shareSendsTheChosenPictures() throws Exception {
		MainMenu menu = startMenu();
		// The front is 30 by 60 (tall) and the back 60 by 30 (wide), so the shape of a shared file
		// tells which side it holds.
		ClosetElement coat = new ClosetElement();
		coat.name = "Coat";
		coat.description = "Warm wool";
		coat.category = app.categories.get(0).id;
		coat.image = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
		coat.imageBack = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyClosetElement(app, coat, false, true));
		menu.findViewById(R.id.buttonElementList).performClick();
		// The menu starts the element list for a result; the test builds that activity from the
		// recorded intent itself.
		waitFor(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
		ClosetElementList list = Robolectric.buildActivity(ClosetElementList.class,
				shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
		list.findViewById(R.id.imageButtonViewGrid).performClick();
		idle();
		// The same element is shared twice, first with both pictures and then with the back alone;
		// grid item 0 is the coat, the only element.
		for (int radio : new int[] { R.id.radioButtonBoth, R.id.radioButtonBack }) {
			((GridView) list.findViewById(R.id.gridviewElements)).performItemClick(null, 0, 0);
			ListView actions = ((AlertDialog) latest()).getListView();
			// Item 3 of the action list is the send action.
			actions.performItemClick(actions.getAdapter().getView(3, null, actions), 3, 3);
			AlertDialog share = (AlertDialog) latest();
			((RadioButton) share.findViewById(radio)).setChecked(true);
			share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			ShadowActivity.IntentForResult chooser = shadowOf(list).getNextStartedActivityForResult();
			assertEquals(3, chooser.requestCode);
			// The chooser intent wraps the actual send intent in EXTRA_INTENT.
			Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("Coat", send.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.contains(": Warm wool\n") && text.endsWith("\nhttp://wardrobe-blog.example"));
			// With one picture the stream is a single Uri; with two it is a list, wrapped here so
			// both cases are checked the same way.
			java.util.List<Uri> streams = radio == R.id.radioButtonBack ? java.util.Collections.singletonList(send.getParcelableExtra(Intent.EXTRA_STREAM))
					: send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			assertEquals(radio == R.id.radioButtonBack ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE, send.getAction());
			assertEquals(radio == R.id.radioButtonBack ? "[PhotoBack.png]" : "[PhotoFront.png, PhotoBack.png]",
					streams.stream().map(Uri::getLastPathSegment).collect(java.util.stream.Collectors.toList()).toString());
			// The last stream is always the back; being wider than tall shows it holds the 60 by
			// 30 picture.
			Bitmap back = android.graphics.BitmapFactory.decodeFile(streams.get(streams.size() - 1).getPath());
			assertTrue(back.getWidth() > back.getHeight());
		}
	}

	/**
	 * Returns the editor without committing, so callers can add keys before the single commit.
	 */
	private SharedPreferences.Editor skipFirstRunQuestions() {
		return prefs.edit().putBoolean("firstTime", false).putString("version", "1.0").putBoolean("weatherForecastOnStartup", false)
				.putBoolean("showWelcomeWindow", false);
	}

	private MainMenu startMenu() {
		skipFirstRunQuestions().commit();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		waitFor(() -> app.isStartWizzardFinish);
		return menu;
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Returns an empty string when the dialog has no message view, so callers can compare with
	 * equals without a null check.
	 */
	private static String message(Dialog dialog) {
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/**
	 * Searches depth-first in child order and returns the first EditText found, or null if there
	 * is none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	/** Runs the main looper until the worker threads of the startup chain have reported back. */
	private static void waitFor(BooleanSupplier condition) {
		// Gives up with a failure after 10 seconds; the 10 ms sleep between checks gives worker
		// threads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/**
	 * A SecurityException subtype, so throwing it from checkExit stops System.exit and carries the
	 * exit status out to the test.
	 */
	private static class ExitCalled extends SecurityException {
		final int status;
		ExitCalled(int status) { this.status = status; }
	}

	/** Turns System.exit into an exception, so the test process survives the app's exit(). */
	private static class NoExit extends SecurityManager {
		/**
		 * Every other permission check passes, so only exiting is blocked while this manager is
		 * installed.
		 */
		@Override public void checkPermission(Permission perm) {}
		@Override public void checkPermission(Permission perm, Object context) {}
		@Override public void checkExit(int status) { throw new ExitCalled(status); }
	}
}
