/*
 * A compound view that inflates the counterbutton layout, a button plus a counter text, into
 * itself. XML attributes label the button and place an icon on top of it. Clicks on the inner
 * button are forwarded so listeners set on this view fire. SetCounter shows or hides the count
 * badge, and RefreshColors tints both parts from the application's colors.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class CounterButtonView extends RelativeLayout {
    public CounterButtonView(Context context) {
           this(context, null);
     }

     public CounterButtonView(Context context, AttributeSet attrs)
     {
           this(context, attrs, 0);
     }

     public CounterButtonView(Context context, AttributeSet attrs, int defStyle)
     {
           super(context, attrs);

           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           // Passing true attaches the inflated layout directly to this RelativeLayout, so
           // findViewById below finds its children.
           inflater.inflate(R.layout.counterbutton, this, true);
           Button button = (Button) findViewById(R.id.buttonCounter);
           if (attrs != null) {
               // Text and icon are read as resource ids from the standard android namespace
               // attributes, with -1 returned when an attribute is missing.
               int textId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
               int icon = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
               button.setText(textId);
               // The second argument is the top slot, so the icon sits above the label.
               button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
           }
           // The inner button consumes the touch, so its click is re-raised as a click on this
           // view for outside listeners.
           button.setOnClickListener( new OnClickListener() {
					public void onClick(View v) {
						performClick();
					}
           });
     }

     void SetCounter(int count) {
 		TextView textViewCounter = (TextView) findViewById(R.id.textViewCounter);
		// Zero or negative counts hide the badge with GONE so it takes no space; 3 shows "3".
		if (count > 0) {
			textViewCounter.setVisibility(View.VISIBLE);
			textViewCounter.setText(String.valueOf(count));
		} else
			textViewCounter.setVisibility(View.GONE);
     }
     
     void RefreshColors(ElneFenApplication elneFenApplication, int alpha) {
 		Button button = (Button) findViewById(R.id.buttonCounter);
 		button.setTextColor(elneFenApplication.textColorNormal);
 		Utils.SetIconWithHueColor(button, alpha, elneFenApplication.iconHueColor);
 		button.setTypeface(Constants.typeface);

 		TextView textViewCounter = (TextView) findViewById(R.id.textViewCounter);
 		textViewCounter.setTextColor(elneFenApplication.textColorNormal);
        Drawable background = textViewCounter.getBackground();
        // The badge background gets the same hue filter and alpha as the button icon, so both stay
        // in one color.
        background.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        background.setAlpha(alpha);
     }
}
