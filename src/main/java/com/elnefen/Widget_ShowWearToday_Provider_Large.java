/*
 * Starts the large-layout service on each widget update; button clicks go to the inherited
 * onReceive, which matches this class's simple name to pick the large layout.
 */
package com.elnefen;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class Widget_ShowWearToday_Provider_Large extends Widget_ShowWearToday_Provider {
	
	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, Widget_ShowWearToday_Provider.Widget_ShowWearToday_Service_Large.class));
	}
}
