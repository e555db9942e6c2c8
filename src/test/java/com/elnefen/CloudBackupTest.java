package com.elnefen;

import static com.elnefen.AppFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MenuItem;

import com.dropbox.client2.android.AuthActivity;
import com.elnefen.lite.R;
import com.library.drive.core.DriveActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Area H6-H9: backup to and restore from Dropbox and Google Drive through the stand-in server; unlink Dropbox. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ElneFenApplication app;
	private SharedPreferences prefs;
	private ActivityController<MainMenu> controller;

	@Before
	public void setUp() throws Exception {
		System.setProperty("server.url", standin.StandInServer.start());
		System.setProperty("standin.files", folder.newFolder("cloud").getPath()); // the services' storage
		// No SD card: TEMP_PATH is the app's files folder (the transfers join it with the file name).
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder.getRoot().getPath(), "no-sdcard"));
		app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		Constants.TEMP_PATH = null;
		Constants.initialize(app);
		prefs = app.getSharedPreferences(ElneFenApplication.PREFS_NAME, 0);
		prefs.edit().putBoolean("firstTime", false).putString("version", "1.0").putBoolean("weatherForecastOnStartup", false)
				.putBoolean("showWelcomeWindow", false).putBoolean("showNextBackUp", false).commit();
		assertTrue(app.openDataBase());
		app.loadAllFromDataBase(null);
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
	}

	@After
	public void tearDown() {
		System.clearProperty("server.url");
		System.clearProperty("standin.files");
		app.closeDataBase();
	}

	// H6 + H7: Dropbox backup (with the sign-in), remove all data, Dropbox restore -> every record back.
	@Test
	public void dropboxBackupThenRestoreBringsBackTheData() throws Exception {
		makeData();
		MainMenu menu = startMainMenu();
		clickContextItem(menu, R.id.buttonBackup, 1);
		Intent signIn = nextStarted(menu);
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		controller.pause().resume(); // back from the sign-in: the backup runs
		waitForIdle();
		assertTrue(prefs.getString("dropboxAccessKey", "").length() > 0);

		removeAllData(menu);
		clickContextItem(menu, R.id.buttonRestore, 1);
		waitForIdle();
		assertRestored();
	}

	// H7: nothing on Dropbox -> "No backup file was found." and the data stays.
	@Test
	public void dropboxRestoreWithoutBackupKeepsTheData() throws Exception {
		prefs.edit().putString("dropboxAccessKey", "token-key").putString("dropboxAccessSecret", "secret").commit();
		makeData();
		MainMenu menu = startMainMenu();
		clickContextItem(menu, R.id.buttonRestore, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // replace data?
		waitForIdle();
		assertNull(shadowOf(menu).getNextStartedActivityForResult()); // linked: no sign-in
		assertEquals("No backup file was found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, app.dataManager.getNumElementsOutfitsSchedulersPackings());
	}

	// Unlink in the settings forgets the stored token: the next Dropbox backup asks to sign in again.
	@Test
	public void unlinkDropboxForgetsTheToken() throws Exception {
		prefs.edit().putString("dropboxAccessKey", "token-key").putString("dropboxAccessSecret", "secret").commit();
		makeData();
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonConfig).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog config = ShadowAlertDialog.getLatestAlertDialog();
		config.findViewById(R.id.buttonUnlinkDropbox).performClick();
		assertFalse(config.findViewById(R.id.buttonUnlinkDropbox).isEnabled());
		config.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(prefs.getString("dropboxAccessKey", null));
		clickContextItem(menu, R.id.buttonBackup, 1);
		assertEquals(AuthActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	// H8 + H9: Drive backup (account picked; ElneFen exists without Backup), remove all data, Drive restore.
	@Test
	public void driveBackupThenRestoreBringsBackTheData() throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("server.url") + "/www.googleapis.com/drive/v2/files").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Authorization", "Bearer other-device");
		try (OutputStream out = post.getOutputStream()) {
			out.write("{\"title\":\"ElneFen\",\"mimeType\":\"application/vnd.google-apps.folder\"}".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
		makeData();
		MainMenu menu = startMainMenu();
		clickContextItem(menu, R.id.buttonBackup, 2);
		DriveActivity upload = runDrive(nextStarted(menu));
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

		removeAllData(menu);
		clickContextItem(menu, R.id.buttonRestore, 2);
		IntentForResult download = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(6969, download.requestCode);
		DriveActivity drive = runDrive(download.intent);
		shadowOf(menu).receiveResult(download.intent, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
		waitForIdle();
		assertRestored();
	}

	// H9: no backup on Drive, or a backup whose download fails -> error shown, nothing restored, data kept.
	@Test
	public void driveRestoreFailuresKeepTheData() throws Exception {
		makeData();
		MainMenu menu = startMainMenu();
		restoreFromDriveFails(menu, "No backup file was found.");

		// A backup cancelled while it runs stores no copy (it ran to the end all the same).
		clickContextItem(menu, R.id.buttonBackup, 2);
		startDrive(nextStarted(menu));
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("The upload was cancelled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, new File(System.getProperty("standin.files"), "drive").listFiles((dir, name) -> name.endsWith(".bin")).length);

		clickContextItem(menu, R.id.buttonBackup, 2);
		runDrive(nextStarted(menu));
		for (File stored : new File(System.getProperty("standin.files"), "drive").listFiles())
			if (stored.getName().endsWith(".bin"))
				assertTrue(stored.delete()); // the stored copy is lost: its download fails
		restoreFromDriveFails(menu, "The download failed. Please try again.");
	}

	private void restoreFromDriveFails(MainMenu menu, String error) throws Exception {
		clickContextItem(menu, R.id.buttonRestore, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // replace data?
		waitForIdle();
		IntentForResult download = shadowOf(menu).getNextStartedActivityForResult();
		DriveActivity drive = runDrive(download.intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(error, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drive.isFinishing());
		shadowOf(menu).receiveResult(download.intent, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
		waitForIdle();
		assertEquals(2, app.dataManager.getNumElementsOutfitsSchedulersPackings());
	}

	/** Starts DriveActivity with the intent, picks the device's Google account, waits for the end or an error. */
	private static DriveActivity runDrive(Intent intent) throws Exception {
		DriveActivity drive = startDrive(intent);
		waitUntil(() -> drive.isFinishing() || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return drive;
	}

	/** Starts DriveActivity with the intent and picks the device's Google account, which starts the transfer. */
	private static DriveActivity startDrive(Intent intent) {
		assertEquals(DriveActivity.class.getName(), intent.getComponent().getClassName());
		DriveActivity drive = Robolectric.buildActivity(DriveActivity.class, intent).setup().get();
		Intent picker = nextStarted(drive);
		shadowOf(drive).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
		return drive;
	}

	/** The intent of the next activity started (the started-for-result list holds every start, in order). */
	private static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** A dress and an outfit wearing it, made as the screens make them. */
	private void makeData() {
		ClosetElement dress = new ClosetElement();
		dress.name = "Red dress";
		dress.category = 1;
		dress.subCategory = 1;
		dress.image = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyClosetElement(app, dress));
		Outfit party = new Outfit();
		party.name = "Party";
		party.closetElementsInOutfit.add(new ClosetElementInOutfit(dress));
		app.selectedOutfitAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyOutfit(app, party));
	}

	private void assertRestored() {
		app.initializeLists();
		app.loadAllFromDataBase(null);
		assertEquals(1, app.closetElements.size());
		assertEquals("Red dress", app.closetElements.get(0).name);
		assertEquals(20, app.closetElements.get(0).getImage(app).getHeight());
		assertEquals("Party", app.outfits.get(0).name);
		assertSame(app.closetElements.get(0), app.outfits.get(0).closetElementsInOutfit.get(0).closetElement);
	}

	private MainMenu startMainMenu() throws InterruptedException {
		controller = Robolectric.buildActivity(MainMenu.class).setup();
		waitForIdle();
		return controller.get();
	}

	/** Waits until no progress dialog (job or transfer) has shown for a while. */
	private static void waitForIdle() throws InterruptedException {
		int quiet = 0;
		for (int i = 0; i < 1000 && quiet < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			quiet = latest instanceof ProgressDialog && latest.isShowing() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		assertEquals(10, quiet);
	}

	/** Taps the button, which opens its context menu, and picks the (enabled) item at position. */
	private static void clickContextItem(MainMenu menu, int button, int position) throws InterruptedException {
		menu.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog contextMenu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((MenuItem) contextMenu.getListView().getAdapter().getItem(position)).isEnabled());
		shadowOf(contextMenu).clickOnItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		waitForIdle();
	}

	private void removeAllData(MainMenu menu) throws InterruptedException {
		shadowOf(menu).clickMenuItem(R.id.menu_removealldata);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForIdle();
		assertEquals(0, app.dataManager.getNumElementsOutfitsSchedulersPackings());
	}
}
