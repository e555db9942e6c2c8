package com.elnefen;

import java.util.Calendar;

/**
 * A day in the calendar: a fixed date, or a repetition every dayOfWeek (Calendar.DAY_OF_WEEK) or
 * every dayOfMoth (1-31) with a null date.
 */
public class BasicScheduler {

	int id = -1;
	Calendar date;
	int dayOfWeek = -1;
	int dayOfMoth = -1;

	boolean isEqual(Calendar calendar) {
		if (date != null)
			return date.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
					&& date.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
					&& date.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
		if (dayOfWeek > -1)
			return calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek;
		return dayOfMoth > -1 && calendar.get(Calendar.DAY_OF_MONTH) == dayOfMoth;
	}

	/**
	 * A modifiable copy of the date; for a repetition, its next occurrence from today on.
	 */
	Calendar getDate() {
		if (date != null)
			return (Calendar) date.clone();
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 366 && !isEqual(calendar); i++)
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar;
	}
}
