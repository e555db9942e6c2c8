package com.elnefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app as a returning user starts it: preferences past the first start, database open and loaded. */
final class AppFixture {

	static ElneFenApplication open() {
		ElneFenApplication app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		// Constants keep static paths from an earlier test's (deleted) folders.
		Constants.TEMP_PATH = null;
		Constants.initialize(app);
		app.getSharedPreferences(ElneFenApplication.PREFS_NAME, 0).edit().putBoolean("firstTime", false).putString("version", "1.0")
				.putBoolean("weatherForecastOnStartup", false).putBoolean("showWelcomeWindow", false).commit();
		assertTrue(app.openDataBase());
		app.loadAllFromDataBase(null);
		return app;
	}

	/** Runs what is posted to every looper (the app's own threads too), then to the main one. */
	static void idle() {
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until done holds, for at most about ten seconds of background work. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
		assertTrue(done.getAsBoolean());
	}
}
