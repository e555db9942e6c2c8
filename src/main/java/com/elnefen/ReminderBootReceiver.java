/*
 * Re-registers reminder alarms with AlarmManager after the device finishes booting, because alarms
 * set earlier do not survive a restart. It opens the app's DataManager and reads active reminders
 * from packings, schedulers and closet elements. It moves each reminder date to midnight and
 * schedules only the dates from today onward. A scheduler with a day of week repeats weekly, and
 * every other reminder fires once.
 */
package com.elnefen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast with another action is ignored.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			DataManager dataManager = new DataManager(context);
			// If the store cannot be opened, no alarm is set and close() is not called.
			if (dataManager != null && dataManager.open(context.getPackageName())) {
				// Today is cut to midnight so that a reminder dated today compares equal to it and
				// is still scheduled.
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, 0);
				today.set(Calendar.MINUTE, 0);
				today.set(Calendar.SECOND, 0);
				today.set(Calendar.MILLISECOND, 0);

				ArrayList<Packing> activePackings = dataManager.getActiveReminderPackings();
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				for (Packing packing : activePackings) {
					// This is the packing's own Calendar object, so cutting the time here changes
					// packing.date itself.
					Calendar reminderDate = packing.date;
					reminderDate.set(Calendar.HOUR_OF_DAY, 0);
					reminderDate.set(Calendar.MINUTE, 0);
					reminderDate.set(Calendar.SECOND, 0);
					reminderDate.set(Calendar.MILLISECOND, 0);
					// The alarm time is midnight of the reminder day. For a reminder dated today
					// that moment has already passed, and AlarmManager fires such alarms right
					// away.
					if (reminderDate.compareTo(today) >= 0)
						alarmManager.set(AlarmManager.RTC_WAKEUP, 
								reminderDate.getTimeInMillis(), 
								Utils.getDisplayNotificationPendingIntent(context, packing.id, packing.name));
				}

				ArrayList<Scheduler> activeSchedulers = dataManager.getActiveReminderSchedulers();
				for (Scheduler scheduler : activeSchedulers) {
					Calendar reminderDate = scheduler.getDate();
					reminderDate.set(Calendar.HOUR_OF_DAY, 0);
					reminderDate.set(Calendar.MINUTE, 0);
					reminderDate.set(Calendar.SECOND, 0);
					reminderDate.set(Calendar.MILLISECOND, 0);
					if (reminderDate.compareTo(today) >= 0) {
						// Unlike packings, scheduler ids and names go through Utils helpers before
						// being used for the notification intent.
						PendingIntent pendingIntent = Utils.getDisplayNotificationPendingIntent(context,
								Utils.getDisplayNotificationSchedulerId(scheduler.id),
								Utils.getDisplayNotificationSchedulerName(scheduler));
						// A dayOfWeek of -1 or below means a one-off reminder. Any other value
						// repeats every seven days (INTERVAL_DAY * 7) from the first date.
						if (scheduler.dayOfWeek > -1)
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
									reminderDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, 
									pendingIntent);
						else alarmManager.set(AlarmManager.RTC_WAKEUP, reminderDate.getTimeInMillis(), pendingIntent);
					}
				}

				ArrayList<ClosetElement> activeReminderClosetElements = dataManager.getActiveReminderClosetElements();
				for (ClosetElement closetElement : activeReminderClosetElements) {
					Calendar reminderDate = closetElement.statusDate;
					reminderDate.set(Calendar.HOUR_OF_DAY, 0);
					reminderDate.set(Calendar.MINUTE, 0);
					reminderDate.set(Calendar.SECOND, 0);
					reminderDate.set(Calendar.MILLISECOND, 0);
					if (reminderDate.compareTo(today) >= 0)
						alarmManager.set(AlarmManager.RTC_WAKEUP, 
								reminderDate.getTimeInMillis(), 
								Utils.getDisplayNotificationPendingIntent(
										context, Utils.getDisplayNotificationClosetElementId(closetElement.id), closetElement.name));
				}
				// Closed only on the branch where open() succeeded.
				dataManager.close();
			}
		}
	}
}
