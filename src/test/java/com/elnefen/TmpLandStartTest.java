package com.elnefen;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.graphics.*;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import com.elnefen.lite.R;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpLandStartTest {
  void shot(android.app.Activity a, String f) throws Exception {
    View d = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
    d.draw(new Canvas(b)); b.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(f));
  }
  @Test @Config(qualifiers="w800dp-h480dp-large-land")
  public void land() throws Exception {
    ElneFenApplication app = (ElneFenApplication) RuntimeEnvironment.getApplication();
    Constants.TEMP_PATH = null; Constants.initialize(app);
    app.getSharedPreferences("ElneFenPreferencesFile",0).edit().putBoolean("firstTime", false).putString("version","1.0").putBoolean("weatherForecastOnStartup",false).putBoolean("showWelcomeWindow",false).commit();
    MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
    for (int i=0;i<100 && !app.isStartWizzardFinish;i++){ shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10);} 
    shadowOf(Looper.getMainLooper()).idle();
    shot(m, "/tmp/start/land.png");
    m.findViewById(R.id.buttonConfig).performClick();
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    shadowOf(Looper.getMainLooper()).idle();
    View v = d.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888); v.draw(new Canvas(b)); b.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream("/tmp/start/config.png"));
  }
  @Test @Config(qualifiers="w360dp-h640dp")
  public void welcome() throws Exception {
    ElneFenApplication app = (ElneFenApplication) RuntimeEnvironment.getApplication();
    Constants.TEMP_PATH = null; Constants.initialize(app);
    app.getSharedPreferences("ElneFenPreferencesFile",0).edit().putBoolean("firstTime", false).putString("version","1.0").putBoolean("weatherForecastOnStartup",false).commit();
    MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
    for (int i=0;i<100;i++){ shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10);} 
    shot(m, "/tmp/start/port.png");
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    View v = d.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888); v.draw(new Canvas(b)); b.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream("/tmp/start/welcome.png"));
    new AboutDialog(m);
    d = org.robolectric.shadows.ShadowDialog.getLatestDialog(); shadowOf(Looper.getMainLooper()).idle();
    v = d.getWindow().getDecorView();
    b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888); v.draw(new Canvas(b)); b.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream("/tmp/start/about.png"));
  }
}
