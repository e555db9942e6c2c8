package com.elnefen;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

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
}
