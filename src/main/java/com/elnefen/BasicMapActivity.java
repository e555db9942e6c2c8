/*
 * Shared base for map screens: subclasses call the two-argument onCreate with their layout, which
 * sets the content, gets the application object, resets the image type to front, and in the lite
 * package adds a banner ad. The ad then follows the activity lifecycle through pause, resume and
 * destroy. The back key always ends the screen with RESULT_OK.
 */
package com.elnefen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.MapActivity;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

public class BasicMapActivity extends MapActivity {

	ElneFenApplication elneFenApplication;

    private AdView adView;
    /**
     * MapActivity requires this method; returning false reports that no route is displayed.
     */
    protected boolean isRouteDisplayed() {

        // Stub method
        return false;
    }

    void backWithResultOk() {
		
		setResult(RESULT_OK);
		finish();		
	}

    @Override
    protected void onPause() {

        // The ad is paused before super.onPause() and resumed after super.onResume(), so it runs
        // only while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (adView!=null) {
            adView.resume();
        }
    }

	@Override
	protected void onDestroy() {

        if (adView!=null) {
            adView.destroy();
            adView=null;
        }

        elneFenApplication = null;

		// Unbinds the view tree under the content view before calling super, after the ad and the
		// application reference are dropped.
		GenericUtils.unbindReferences(getWindow().getDecorView().findViewById(android.R.id.content));
		
		super.onDestroy();
	}	
	
	/**
	 * This is an overload, not the framework onCreate, so subclasses must call it themselves with
	 * their layout.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutRedId) {

		super.onCreate(savedInstanceState);
		setContentView(layoutRedId);
		
		elneFenApplication=(ElneFenApplication)getApplication();
        elneFenApplication.showImageType=imageTypes.front;

        // Only a package name containing .lite gets an ad; lowercasing makes the check
        // case-insensitive.
        if (getPackageName().toLowerCase(Locale.getDefault()).contains(".lite")) {

            // create adview
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
            // The ad is inserted at index 0, the top of linearLayoutMain; if the layout has no
            // such view, the ad is created but never added or loaded.
            if (linearLayoutMain != null) {

                linearLayoutMain.addView(adView, 0);

                // Initiate a generic request to load it with an ad
                AdRequest adRequest = Utils.getAdRequest(this, elneFenApplication.department);
                adView.loadAd(adRequest);
            }
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back skips the default handling and finishes with RESULT_OK, so the caller sees
            // success even when the user just leaves.
            case KeyEvent.KEYCODE_BACK:
                backWithResultOk();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }	
}
