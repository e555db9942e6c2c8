/*
 * Handles uncaught exceptions by sending an error report with the application's database
 * information and the app name. It then passes the exception on to whichever handler was the
 * default when this object was built, so normal crash handling still follows.
 */
package com.elnefen;

import android.content.Context;

import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	Thread.UncaughtExceptionHandler defaultUEH;
	private Context context;
	private ElneFenApplication elneFenApplication;

	public CustomExceptionHandler(Context context,
			ElneFenApplication elneFenApplication) {

		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.context = context;
		this.elneFenApplication = elneFenApplication;
	}

	public void uncaughtException(Thread t, Throwable e) {

		GenericUtils.sendErrorReport(context,
				elneFenApplication.ReportDataBaseInformation(), e,
				"help@support.example",
				context.getString(R.string.app_name),
				GenericConstants.reportTypes.error);

		if (defaultUEH != null) {
			defaultUEH.uncaughtException(t, e);
		}
	}
}
