/*
 * Base layout for one weather cell: subclasses inflate their own layout and override reset,
 * setData and RefreshColors, while setRemoteImage hands the condition to the cell's animated image
 * view.
 */
package com.elnefen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnefen.lite.R;

public class WeatherConditionView extends LinearLayout
{

	public WeatherConditionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public WeatherConditionView(Context context)
	{
		super(context);
	}

	void reset(int iconHueColor)
	{

	}

	void setData(WeatherCondition weatherCondition)
	{

	}

	void RefreshColors(ElneFenApplication elneFenApplication)
	{

	}

	void setRemoteImage(WeatherCondition weatherCondition)
	{
		// Needs a subclass layout that contains imageViewWeather.
		ImageViewWithAnimation imageViewWithAnimation = (ImageViewWithAnimation) findViewById(R.id.imageViewWeather);
		imageViewWithAnimation.setImageBitmapFromObject(weatherCondition);
	}

}
