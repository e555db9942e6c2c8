/*
 * Holds one fetched weather report: a current condition and a list of forecast days, with initial
 * room for five.
 */
package com.elnefen;

import java.util.ArrayList;

public class Weather
{

	WeatherCurrentCondition weatherCurrentCondition = null;

	ArrayList<WeatherForecastCondition> weatherForecastConditions = new ArrayList<WeatherForecastCondition>(5);

	public WeatherForecastCondition getLastWeatherForecastCondition()
	{
		return weatherForecastConditions.get(weatherForecastConditions.size() - 1);
	}

}
