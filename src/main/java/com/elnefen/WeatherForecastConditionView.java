/*
 * Cell for one forecast day. The constructor inflates its layout and shows placeholders. setData
 * fills the day name, condition, temperature ranges and wind in both units from a
 * WeatherForecastCondition and loads the icon through the base class. RefreshColors sets every
 * text view to the normal colour and the shared typeface.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Calendar;

public class WeatherForecastConditionView extends WeatherConditionView
{

	public WeatherForecastConditionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot true places the layout's views inside this cell, so the lookups below find
		// them.
		inflater.inflate(R.layout.weatherforecastconditionview, this, true);

		// Placeholders show until data arrives; hue 0 is used until the activity resets the cell
		// with its own hue.
		reset(0);
	}

	@Override
	void reset(int iconHueColor)
	{
		// The help icon, tinted by the given hue, marks an unknown day.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.help);
		BitmapDrawable coloredBitmapDrawable = new BitmapDrawable(GenericUtils.BitmapToColor(bitmapDrawable.getBitmap(), iconHueColor));

		ImageView image = (ImageView) findViewById(R.id.imageViewWeather);
		image.setImageDrawable(coloredBitmapDrawable);
		TextView text = (TextView) findViewById(R.id.textViewCondition);
		text.setText("?");
		text = (TextView) findViewById(R.id.textViewDate);
		text.setText("?");
		text = (TextView) findViewById(R.id.textViewTempF);
		text.setText("? - ? \u00B0F");
		text = (TextView) findViewById(R.id.textViewTempC);
		text.setText("? - ? \u00B0C");
		text = (TextView) findViewById(R.id.textViewWindMph);
		text.setText("? mph (?)");
		text = (TextView) findViewById(R.id.textViewWindKmph);
		text.setText("? (?)");

	}

	@Override
	void setData(WeatherCondition weatherCondition)
	{
		// Only a WeatherForecastCondition is accepted; other subtypes throw ClassCastException.
		WeatherForecastCondition weatherForecastCondition = (WeatherForecastCondition) weatherCondition;

		setRemoteImage(weatherCondition);

		TextView text = (TextView) findViewById(R.id.textViewCondition);
		text.setText(weatherForecastCondition.condition);
		text = (TextView) findViewById(R.id.textViewDate);
		// DAY_OF_WEEK from the date becomes the full weekday name; for example, Calendar.MONDAY
		// gives "Monday" in an English locale, and a null date throws.
		text.setText(DateUtils.getDayOfWeekString(weatherForecastCondition.date.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG));
		text = (TextView) findViewById(R.id.textViewTempF);
		// A range of 50 to 68 shows as "50 - 68 °F"; the Celsius line below follows the same form.
		text.setText(weatherForecastCondition.tempMinF + " - " + weatherForecastCondition.tempMaxF + " \u00B0F");
		text = (TextView) findViewById(R.id.textViewTempC);
		text.setText(weatherForecastCondition.tempMinC + " - " + weatherForecastCondition.tempMaxC + " \u00B0C");
		text = (TextView) findViewById(R.id.textViewWindMph);
		// Wind direction is repeated on both speed lines, e.g. "9 mph (NW)" and "15 kmph (NW)".
		text.setText(weatherForecastCondition.windSpeedMiles + " mph (" + weatherForecastCondition.windDirection + ")");
		text = (TextView) findViewById(R.id.textViewWindKmph);
		text.setText(weatherForecastCondition.windSpeedKmph + " kmph (" + weatherForecastCondition.windDirection + ")");
	}

	@Override
	void RefreshColors(ElneFenApplication elneFenApplication)
	{
		// Unlike the current-condition cell, every line here takes the normal colour.
		TextView text = (TextView) findViewById(R.id.textViewCondition);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);

		text = (TextView) findViewById(R.id.textViewDate);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);

		text = (TextView) findViewById(R.id.textViewTempF);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewTempC);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewWindMph);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewWindKmph);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);
	}
}
