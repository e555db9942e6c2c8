// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (not served by any registry):
// a plain grey box with the word "Ad" at the banner's size; it loads nothing from any network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setHeight((int) (adSize.getHeight() * density));
        if (adSize.getWidth() > 0)
            setWidth((int) (adSize.getWidth() * density));
    }

    /** Shows the placeholder; the request itself is not sent anywhere. */
    public void loadAd(AdRequest adRequest) {
        setVisibility(VISIBLE);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
