package com.elnefen;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import com.elnefen.lite.R;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearMeShotTmp {
	@Test
	public void shot() throws Exception {
		System.setProperty("server.url", StandInServer.start());
		ElneFenApplication app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		Constants.initialize(app);
		app.openDataBase();
		app.loadAllFromDataBase(null);
		app.showClothing = app.showBeauty = app.showJewelry = app.showShoe = app.showShoppingMall = true;
		app.radius = 450;
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location("network"); l.setLatitude(40.7491); l.setLongitude(-73.9882); l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation("network", l);
		NearMe nearMe = Robolectric.buildActivity(NearMe.class).setup().get();
		for (int i = 0; i < 200 && ((ExpandableListView) nearMe.findViewById(R.id.expandableListViewElements)).getExpandableListAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10); }
		shadowOf(Looper.getMainLooper()).idle();
		String mode = System.getProperty("shot.mode", "map");
		if (mode.equals("list")) { nearMe.findViewById(R.id.imageButtonExpand).performClick(); ((ExpandableListView) nearMe.findViewById(R.id.expandableListViewElements)).expandGroup(0); }
		if (mode.equals("balloon") || mode.equals("details") || mode.equals("route")) {
			ExpandableListView list = nearMe.findViewById(R.id.expandableListViewElements);
			list.expandGroup(0);
			list.performItemClick(null, 2, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (mode.equals("details") || mode.equals("route")) {
			nearMe.findViewById(R.id.mapa).findViewById(mode.equals("route") ? com.library.mapview.R.id.balloon_route_image : com.library.mapview.R.id.balloon_inner_layout).performClick();
			for (int i = 0; i < 200 && nearMe.findViewById(mode.equals("route") ? R.id.linearLayoutRoute : R.id.linearLayoutDetails).getVisibility() != View.VISIBLE; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10); }
			if (mode.equals("route")) nearMe.findViewById(R.id.imageViewCloseRoute).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		View decor = nearMe.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/nearme-" + mode + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
}
