/*
 * Starts DriveActivity with the five extras that its onCreate reads and passes the action as the
 * enum ordinal. Upload starts the activity from any Context and returns no result. Download must
 * be called with an Activity and starts it for a result under RESTORE_GOOGLEDRIVE_SAVE, so the
 * caller's onActivityResult receives RESULT_OK or RESULT_CANCELED.
 */
package com.library.drive.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DriveLibrary {

	/**
	 * The request code a caller matches in onActivityResult to recognise the download result.
	 */
	public static final int RESTORE_GOOGLEDRIVE_SAVE = 6969;

	public void Upload(Context context, String driveRootFolderName, String driveChildFolderName, String driveFileName, String filePath) {

		Intent googleDriveIntent = new Intent(context, DriveActivity.class);
		googleDriveIntent.putExtra("driveRootFolderName", driveRootFolderName);
		googleDriveIntent.putExtra("driveChildFolderName", driveChildFolderName);
		googleDriveIntent.putExtra("driveFileName", driveFileName);
		googleDriveIntent.putExtra("filePath", filePath);
		// DriveActivity turns this ordinal back into the action with driveActionTypes.values().
		googleDriveIntent.putExtra("driveAction", DriveActivity.driveActionTypes.upload.ordinal());
		// Started without a request code, so the caller gets no result from an upload.
		context.startActivity(googleDriveIntent);
	}

	public void Download(Context context, String driveRootFolderName, String driveChildFolderName, String driveFileName, String filePath) {

		// context must be an Activity here, because the result is delivered to it; any other
		// Context makes the cast throw ClassCastException.
		Intent googleDriveIntent = new Intent(context, DriveActivity.class);
		googleDriveIntent.putExtra("driveRootFolderName", driveRootFolderName);
		googleDriveIntent.putExtra("driveChildFolderName", driveChildFolderName);
		googleDriveIntent.putExtra("driveFileName", driveFileName);
		googleDriveIntent.putExtra("filePath", filePath);
		googleDriveIntent.putExtra("driveAction", DriveActivity.driveActionTypes.download.ordinal());
		((Activity) context).startActivityForResult(googleDriveIntent, RESTORE_GOOGLEDRIVE_SAVE);
	}
}
