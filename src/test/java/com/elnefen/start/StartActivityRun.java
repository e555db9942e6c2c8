/*
 * Launches the Activity named by the start.activity system property under Robolectric with native
 * graphics, and lets its main looper run for about two seconds. It then prints every visible
 * non-empty text of the window and of each dialog still showing, and writes a PNG of the window to
 * the path in start.screenshot. A local server is started for server.url only when that property
 * is unset. START: ok is printed only after every earlier step has succeeded.
 */
package com.elnefen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Run by Start (not by the test suite): launches one Activity, prints its texts, saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityRun {

	@Test
	public void start() throws Exception {
		if (System.getProperty("server.url") == null)
			System.setProperty("server.url", standin.StandInServer.start());
		// The device has the Google Maps library, as the app's manifest asks for.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
		Class<?> cls = Class.forName(System.getProperty("start.activity"), true, getClass().getClassLoader());
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls).setup().get();
		// Twenty rounds of idling followed by a 100 ms sleep give background work about two
		// seconds to post its results.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("ACTIVITY " + cls.getName() + " app=" + activity.getApplication().getClass().getName()
				+ " decor=" + decor.getWidth() + "x" + decor.getHeight());
		print(decor);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing()) {
				System.out.println("DIALOG");
				print(dialog.getWindow().getDecorView());
			}
		// Math.max(1, …) keeps the bitmap at least 1×1, since createBitmap rejects a zero width or
		// height when the window was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("start.screenshot"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREENSHOT " + System.getProperty("start.screenshot"));
		System.out.println("START: ok");
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("TEXT " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
