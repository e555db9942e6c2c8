/*
 * Cell for the current observation. The constructor inflates its layout and shows placeholders.
 * setData fills each text view from a WeatherCurrentCondition and loads the icon through the base
 * class. RefreshColors applies the application's text colours and the shared typeface. reset puts
 * every field back to a question-mark placeholder with a hue-tinted help icon, which is used
 * before data arrives and after a failed fetch.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class WeatherCurrentConditionView extends WeatherConditionView
{

	public WeatherCurrentConditionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with attachToRoot true adds the layout as children of this view, so the
		// findViewById calls below search it.
		inflater.inflate(R.layout.weathercurrentconditionview, this, true);

		// Placeholders show until the activity supplies data; the activity calls reset again with
		// the application's hue when there is none.
		reset(0);
	}

	@Override
	void reset(int iconHueColor)
	{
		// The help drawable is tinted by the given hue and shown as the unknown-weather icon.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.help);
		BitmapDrawable coloredBitmapDrawable = new BitmapDrawable(GenericUtils.BitmapToColor(bitmapDrawable.getBitmap(), iconHueColor));

		ImageView image = (ImageView) findViewById(R.id.imageViewWeather);
		image.setImageDrawable(coloredBitmapDrawable);
		TextView text = (TextView) findViewById(R.id.textViewCondition);
		text.setText("?");
		text = (TextView) findViewById(R.id.textViewTime);
		// The time field shows only the "now" string until data supplies the observation time.
		text.setText(R.string.res_now);
		text = (TextView) findViewById(R.id.textViewTemp);
		text.setText("? \u00B0F / ? \u00B0C");
		text = (TextView) findViewById(R.id.textViewWind);
		text.setText("? mph / ? kmph (?)");
		text = (TextView) findViewById(R.id.textViewHumidity);
		text.setText("? %");
		text = (TextView) findViewById(R.id.textViewVisibility);
		text.setText("? km");
		text = (TextView) findViewById(R.id.textViewCloudCover);
		text.setText("? %");

	}

	@Override
	void setData(WeatherCondition weatherCondition)
	{
		// The cast needs a WeatherCurrentCondition; any other subtype throws ClassCastException.
		WeatherCurrentCondition weatherCurrentCondition = (WeatherCurrentCondition) weatherCondition;

		setRemoteImage(weatherCondition);

		TextView text = (TextView) findViewById(R.id.textViewCondition);
		text.setText(weatherCurrentCondition.condition);
		text = (TextView) findViewById(R.id.textViewTime);
		// For a time of 10:00 this reads the "now" string followed by " (10:00)".
		text.setText(getContext().getString(R.string.res_now) + " (" + weatherCurrentCondition.time + ")");
		text = (TextView) findViewById(R.id.textViewTemp);
		// Fahrenheit comes first: tempF 72 and tempC 22 give "72 °F / 22 °C".
		text.setText(weatherCurrentCondition.tempF + " \u00B0F / " + weatherCurrentCondition.tempC + " \u00B0C");
		text = (TextView) findViewById(R.id.textViewWind);
		// Speeds 9 and 15 with direction NW give "9 mph / 15 kmph (NW)".
		text.setText(weatherCurrentCondition.windSpeedMiles + " mph / " + weatherCurrentCondition.windSpeedKmph + " kmph" + " ("
				+ weatherCurrentCondition.windDirection + ")");
		text = (TextView) findViewById(R.id.textViewHumidity);
		text.setText(weatherCurrentCondition.humidityPercent + " %");
		text = (TextView) findViewById(R.id.textViewVisibility);
		text.setText(weatherCurrentCondition.visibilityKm + " km");
		text = (TextView) findViewById(R.id.textViewCloudCover);
		text.setText(weatherCurrentCondition.cloudCoverPercent + " %");

		}

	@Override
	void RefreshColors(ElneFenApplication elneFenApplication)
	{
		// The condition, time and temperature lines take the normal text colour.
		TextView text = (TextView) findViewById(R.id.textViewCondition);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);

		text = (TextView) findViewById(R.id.textViewTime);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewTemp);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);

		// Each label takes the compulsory colour and its value takes the data colour, pairwise for
		// wind, humidity, visibility and cloud cover.
		text = (TextView) findViewById(R.id.textViewLabelWind);
		text.setTextColor(elneFenApplication.textColorCompulsory);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewWind);
		text.setTextColor(elneFenApplication.textColorData);
		text.setTypeface(Constants.typeface);

		text = (TextView) findViewById(R.id.textViewLabelHumidity);
		text.setTextColor(elneFenApplication.textColorCompulsory);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewHumidity);
		text.setTextColor(elneFenApplication.textColorData);
		text.setTypeface(Constants.typeface);

		text = (TextView) findViewById(R.id.textViewLabelVisibility);
		text.setTextColor(elneFenApplication.textColorCompulsory);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewVisibility);
		text.setTextColor(elneFenApplication.textColorData);
		text.setTypeface(Constants.typeface);

		text = (TextView) findViewById(R.id.textViewLabelCloudCover);
		text.setTextColor(elneFenApplication.textColorCompulsory);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewCloudCover);
		text.setTextColor(elneFenApplication.textColorData);
		text.setTypeface(Constants.typeface);
	}
}
