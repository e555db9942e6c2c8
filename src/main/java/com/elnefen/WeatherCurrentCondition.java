/*
 * Current-observation fields added to the shared wind and icon data.
 */
package com.elnefen;

public class WeatherCurrentCondition extends WeatherCondition
{

	int tempC;

	int tempF;

	String time;

	int humidityPercent;

	int visibilityKm;

	int cloudCoverPercent;

}
