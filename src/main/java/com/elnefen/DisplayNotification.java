/*
 * Turns the "Id" and "Name" intent extras into a reminder notification, using Id both to choose
 * the message and as the notification id.
 */
package com.elnefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnefen.lite.R;

public class DisplayNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		int id = intent.getExtras().getInt("Id");
		String name = intent.getExtras().getString("Name");
		
		NotificationManager mNotificationManager = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);

		String message;
		// Id ranges pick the text: above 20000 the element-receive message, 10001 to 20000 the
		// choice-for-today one, otherwise the packing one; 15000 gives the choice message.
		if (id > 20000) {
			message = String.format(context.getResources().getString(R.string.res_elementreceivetoday),
					name);
		} else if (id > 10000) {
			message = String.format(context.getResources().getString(R.string.res_yourchoicefortoday),
					name);
		} else {
			message = String.format(context.getResources().getString(R.string.res_yourpackingfortoday),
					name);
		}

		Notification notification = new Notification(R.drawable.icon,
				context.getResources().getString(R.string.res_reminder), System.currentTimeMillis());
		notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name),
				message,
				Utils.getHideNotificationPendingIntent(context, id, name));
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Posting under the same id replaces an earlier notification with that id; auto-cancel
		// removes it once tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The pattern alternates off and on times in milliseconds, starting with a delay: wait
		// 100, buzz 250, wait 100, buzz 500.
		notification.vibrate = new long[] { 100L, 250L, 100L, 500L };

		// Send the notification.
		mNotificationManager.notify(id, notification);
	
	}

}
