/*
 * One forecast day: its temperature range in both scales and its date.
 */
package com.elnefen;

import java.util.Calendar;

public class WeatherForecastCondition extends WeatherCondition
{

	int tempMinF;

	int tempMaxF;

	int tempMinC;

	int tempMaxC;

	Calendar date;
}
