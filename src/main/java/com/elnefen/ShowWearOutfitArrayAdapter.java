/*
 * Renders one cell per day, showing that day's current object, its date and, for a fixed run of
 * positions, weather. Position 8 gets a highlighted border and the application's current
 * condition. Positions 9 to 12 show forecast entries 1 to 4 as min-max ranges. Days with more than
 * one object get a change button that advances that day's ShowWearOutfit cursor and redraws the
 * image in place.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

public class ShowWearOutfitArrayAdapter extends ArrayAdapter<ShowWearOutfit>
{
    private ElneFenApplication elneFenApplication;
    private ArrayList<ShowWearOutfit> data;
    private int itemTemplate;

	ShowWearOutfitArrayAdapter(Context context, ElneFenApplication elneFenApplication, ArrayList<ShowWearOutfit> objects, int resource)
	{
		super(context, resource, objects);
    	
		this.elneFenApplication = elneFenApplication;
		data = objects;
		itemTemplate = resource;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Recycled views keep the state of their last position, so the code below resets what it
        // does not set: temperature text, weather icon, background and the change button.
        View view = convertView;
        if (view == null)
        	view = LayoutInflater.from(getContext()).inflate(itemTemplate, null);
 
        final ImageViewWithAnimation imageView = (ImageViewWithAnimation) view.findViewById(R.id.imageViewImage);

        // getObject returns null when the day has no objects, so the image is set only when there
        // is one to show.
        if(data.get(position).getObject() != null)
        	imageView.setImageBitmapFromDataBase(elneFenApplication, data.get(position).getObject());
        
        TextView textView = (TextView) view.findViewById(R.id.textViewDate);
        textView.setText(data.get(position).date);
        
        TextView textViewTemperature = (TextView) view.findViewById(R.id.textViewTemperature);
        // Cleared and hidden first, so that only positions 8 to 12 with forecast data end up
        // showing an icon and temperature.
        textViewTemperature.setText("");
        view.findViewById(R.id.imageViewWeather).setVisibility(View.INVISIBLE);

        // Position 8 gets the today border. With forecast data, it shows the current condition's
        // single temperature rather than a range.
        if (position == 8)
        {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutParent);
            linearLayout.setBackgroundResource(R.drawable.gallery_border_photo_today);

            if ((elneFenApplication.weather != null) && (!elneFenApplication.weather.weatherForecastConditions.isEmpty()))
            {
            	setImageWeatherForecast(view, elneFenApplication.weather.weatherCurrentCondition);
            	// The unit follows the default locale's country: US shows Fahrenheit, and any
            	// other country shows Celsius.
            	if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("US"))
            		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherCurrentCondition.tempF) + "\u00B0F");
            	else
            		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherCurrentCondition.tempC) + "\u00B0C");
            }
        }
        else
            view.findViewById(R.id.linearLayoutParent).setBackgroundResource(0);

        // Positions 9 to 12 read forecast entry position minus 8, so 9 reads get(1) and 12 reads
        // get(4). Each prints the min value, a hyphen, the max value and the unit, such as
        // 12-20°C.
        if ((position == 9)
        	&& (elneFenApplication.weather != null)
        	&& (!elneFenApplication.weather.weatherForecastConditions.isEmpty()))
    	{
        	setImageWeatherForecast(view, elneFenApplication.weather.weatherForecastConditions.get(1));
        	if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("US"))
        		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(1).tempMinF) + "-" + String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(1).tempMaxF) + "\u00B0F");
        	else
        		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(1).tempMinC) + "-" + String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(1).tempMaxC) + "\u00B0C");
    	}

        if ((position == 10)
            	&& (elneFenApplication.weather != null)
            	&& (!elneFenApplication.weather.weatherForecastConditions.isEmpty()))
        	{
            	setImageWeatherForecast(view, elneFenApplication.weather.weatherForecastConditions.get(2));
            	if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("US"))
            		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(2).tempMinF) + "-" + String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(2).tempMaxF) + "\u00B0F");
            	else
            		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(2).tempMinC) + "-" + String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(2).tempMaxC) + "\u00B0C");
        	}

        if ((position == 11)
            	&& (elneFenApplication.weather != null)
            	&& (!elneFenApplication.weather.weatherForecastConditions.isEmpty()))
        	{
            	setImageWeatherForecast(view, elneFenApplication.weather.weatherForecastConditions.get(3));
            	if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("US"))
            		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(3).tempMinF) + "-" + String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(3).tempMaxF) + "\u00B0F");
            	else
            		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(3).tempMinC) + "-" + String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(3).tempMaxC) + "\u00B0C");
        	}

        if ((position == 12)
            	&& (elneFenApplication.weather != null)
            	&& (!elneFenApplication.weather.weatherForecastConditions.isEmpty()))
        	{
            	setImageWeatherForecast(view, elneFenApplication.weather.weatherForecastConditions.get(4));
            	if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("US"))
            		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(4).tempMinF) + "-" + String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(4).tempMaxF) + "\u00B0F");
            	else
            		textViewTemperature.setText(String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(4).tempMinC) + "-" + String.valueOf(elneFenApplication.weather.weatherForecastConditions.get(4).tempMaxC) + "\u00B0C");
        	}


        // More than one object shows the back panels and change button. Each click advances the
        // cursor, wrapping to the first object, and redraws this cell's image without rebuilding
        // the list.
        if (data.get(position).objects.size() > 1)
        {
	        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBack1);
	        linearLayout.setVisibility(View.VISIBLE);
	
	        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBack2);
	        linearLayout.setVisibility(View.VISIBLE);
	        
	        ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButtonChange);
	        imageButton.setVisibility(View.VISIBLE);
	        
	        // The listener captures this binding's final position and imageView, and it is
	        // replaced on every getView, so a recycled view acts only for its current position.
	        imageButton.setOnClickListener(new View.OnClickListener()
	        {
	        	public void onClick(View view)
	        	{
	        		data.get(position).next();
	        		imageView.setImageBitmapFromDataBase(elneFenApplication, data.get(position).getObject());
	        	}
	        });
        }
        else
        {
	        view.findViewById(R.id.linearLayoutBack1).setVisibility(View.GONE);
	        view.findViewById(R.id.linearLayoutBack2).setVisibility(View.GONE);
	        ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButtonChange);
	        imageButton.setVisibility(View.GONE);
	        // The listener is removed as well, so the hidden button keeps no reference to an
	        // earlier position.
	        imageButton.setOnClickListener(null);
        }
        
        return view;
    }
	
	/**
	 * Shows the given condition's icon in the weather slot and makes it visible, undoing the
	 * INVISIBLE set earlier in getView.
	 */
	private void setImageWeatherForecast(View view, WeatherCondition weatherCondition)
	{
    	ImageViewWithAnimation imageView = (ImageViewWithAnimation) view.findViewById(R.id.imageViewWeather);
    	imageView.setImageBitmapFromObject(weatherCondition);
    	imageView.setVisibility(View.VISIBLE);
	}

    /**
     * Returns the day behind a cell, using the same index as getView.
     */
    public ShowWearOutfit getChild(int groupPosition)
    {
        return data.get(groupPosition);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }
}
