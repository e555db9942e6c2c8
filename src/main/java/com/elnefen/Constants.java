/*
 * Holds app-wide settings as static fields: some fixed, others filled once per process by
 * initialize(context). initialize picks the lite or full Dropbox and weather credentials from the
 * package name. It enlarges the image and snapshot limits on large screens. It then sets the
 * storage directories: under external storage when that is writable, otherwise in the app's
 * private directories. Fields that start as null here must not be read before initialize has run.
 */
package com.elnefen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Environment;

import com.dropbox.client2.session.Session;
import com.library.generic.GenericConstants;

import java.io.File;
import java.util.Locale;

/*************** CONSTANTS **************/
public class Constants {
	// AdMob
	final static String		ADMOB_ID_BANNER = "YOUR_ADMOB_BANNER_ID";
	final static String		ADMOB_ID_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
	
	//Dropbox
	final static String		DROPBOX_APP_KEY_LITE = "YOUR_DROPBOX_APP_KEY_LITE";
	final static String		DROPBOX_APP_KEY_FULL = "YOUR_DROPBOX_APP_KEY_FULL";	
	/**
	 * Null until initialize copies the lite or full key into it; DROPBOX_APP_SECRET and
	 * WORLDWEATHERONLINE_ID follow the same rule.
	 */
	static String			DROPBOX_APP_KEY = null; 
	final static String		DROPBOX_APP_SECRET_LITE = "YOUR_DROPBOX_APP_SECRET_LITE";
	final static String		DROPBOX_APP_SECRET_FULL = "YOUR_DROPBOX_APP_SECRET_FULL";
	static String			DROPBOX_APP_SECRET = null; 
	final static Session.AccessType	DROPBOX_ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	final static String 	DROPBOX_BACKUP_PATH = "/Backup/";
	
	//WORLDWEATHERONLINE
	final static String		WORLDWEATHERONLINE_ID_LITE = "YOUR_WORLDWEATHERONLINE_ID_LITE";
	final static String		WORLDWEATHERONLINE_ID_FULL = "YOUR_WORLDWEATHERONLINE_ID_FULL";
	static String			WORLDWEATHERONLINE_ID = null; 
	final static String		WORLDWEATHERONLINE_URI = "http://api.worldweatheronline.com/free/v1/weather.ashx";
	
	final static String		EMAIL_PERSONALCLOSETCUSTOMERHELP = "support@mail.example";
	
	final static int		ARTICLES_LIMIT = 25;
	/**
	 * Nothing in this class assigns typeface, fontName or currency, so they stay null until code
	 * outside it sets them.
	 */
	static Typeface			typeface = null;
	static String			fontName = null;
	static String			currency = null;
	final static GenericConstants.apkOutputTypes apkOutputType = GenericConstants.apkOutputTypes.google; 

	final static String		FACEBOOK_URI = "http://social.example/pages/sample-app/100000000000000";
	final static String		GOOGLEPLUS_URI = "https://plus.example/100000000000000000000";
	final static String		TWITTER_URI = "http://microblog.example/#!/sample_app";
	final static String		PINTEREST_URI = "http://pins.example/sampleuser/sample-board/";
	final static String		YOUTUBE_URI = "http://video.example/playlist?list=PL0000000000000000";
	final static String		FASHION_VIDEOS_FEMALE_YOUTUBE_URI = "http://www.youtube.com/user/FashionChannel";
	final static String		FASHION_VIDEOS_MALE_YOUTUBE_URI = "http://www.youtube.com/user/FashionChannelMen";
	final static String 	BLOG_URI = "http://blog.example";
	/**
	 * Built by concatenating onto BLOG_URI, so changing the base also moves this link.
	 */
	final static String 	BLOG_URI_LOWMEMORY = BLOG_URI + "/2012/03/what-do-you-have-to-do-in-case-of.html";
	final static String 	BACKGROUNDS_URI = "http://downloads.example/backgrounds/";
	final static String 	BACKGROUNDS_SMALL_PREFIX = "_small";
	final static int 		BACKGROUNDS_COUNT = 105;
	
	final static String 	TEST_DATA_URI_240 = "http://downloads.example/download/TestData_240.xml";
	final static String 	TEST_DATA_URI_320 = "http://downloads.example/download/TestData_320.xml";
	final static String 	TEST_DATA_URI_480 = "http://downloads.example/download/TestData_480.xml";
	final static String 	TEST_DATA_URI_600 = "http://downloads.example/download/TestData_600.xml";
	
	/**
	 * Set only in initialize's writable-external-storage branch, so it stays null when the app
	 * falls back to private storage; the same holds for SDCARD_DATABASE_PATH.
	 */
	static String			SDCARD_PATH = null;
	static String			SDCARD_DATABASE_PATH = null;
	static String			BACKGROUND_PATH =  null;
	static String			BACKUP_PATH =  null;
	static String			BACKUP_PATH_LITE =  null;
	final static String 	GOOGLEDRIVE_ROOT_PATH = "ElneFen";
	final static String 	GOOGLEDRIVE_BACKUP_PATH = "Backup";
	static String			TEMP_PATH = null;
	final static int		NOTIFICATIONCLOSETELEMENTIDINCREMENT = 20000;
	final static int		NOTIFICATIONSCHEDULERIDINCREMENT = 10000;
	
	// Image maximum sizes
	static int				CLOSETELEMENT_IMAGE_FULL_MAX_WIDTH = 140;
	static int				CLOSETELEMENT_IMAGE_FULL_MAX_HEIGHT = 300;
	static int				OUTFIT_IMAGE_FULL_MAX_WIDTH = 240;
	static int				OUTFIT_IMAGE_FULL_MAX_HEIGHT = 320;
	final static int		CLOSETELEMENT_IMAGE_MAX_WIDTH = 240;
	final static int		CLOSETELEMENT_IMAGE_MAX_HEIGHT = 400;
	final static int		OUTFIT_IMAGE_MAX_WIDTH = 300;
	final static int		OUTFIT_IMAGE_MAX_HEIGHT = 500;
	
	/**
	 * The snapshot sizes are raised the same way on large screens, for example 85x85 becomes
	 * 130x130.
	 */
	static int 				CLOSETELEMENT_SNAPSHOT_WIDTH = 85;
	static int 				CLOSETELEMENT_SNAPSHOT_HEIGHT = 85;
	static int 				OUTFIT_SNAPSHOT_WIDTH = 90;
	static int 				OUTFIT_SNAPSHOT_HEIGHT = 100;
	
	public static void initialize(Context context) {
		// TEMP_PATH is assigned in both storage branches below, so it doubles as the "already
		// initialized" flag and later calls do nothing.
		if (TEMP_PATH == null) {
			GenericConstants.initializeConstants(apkOutputType);
			
			// The lowercased package name only has to contain ".lite" anywhere, so
			// com.elnefen.lite selects the lite credentials and any other name selects the full
			// ones.
			if (context.getPackageName().toLowerCase(Locale.getDefault()).contains(".lite")) {
				DROPBOX_APP_KEY = DROPBOX_APP_KEY_LITE;
				DROPBOX_APP_SECRET = DROPBOX_APP_SECRET_LITE;
				WORLDWEATHERONLINE_ID = WORLDWEATHERONLINE_ID_LITE;
			} else {
				DROPBOX_APP_KEY = DROPBOX_APP_KEY_FULL;
				DROPBOX_APP_SECRET = DROPBOX_APP_SECRET_FULL;
				WORLDWEATHERONLINE_ID = WORLDWEATHERONLINE_ID_FULL;
			}
		
			// Masking keeps only the size bits of screenLayout, so the other layout flags packed
			// into the same int do not affect the comparison.
			int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			if ((screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) || (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
				CLOSETELEMENT_IMAGE_FULL_MAX_WIDTH = 240;
				CLOSETELEMENT_IMAGE_FULL_MAX_HEIGHT = 400;
				OUTFIT_IMAGE_FULL_MAX_WIDTH = 300;
				OUTFIT_IMAGE_FULL_MAX_HEIGHT = 500;
				CLOSETELEMENT_SNAPSHOT_WIDTH = 130;
				CLOSETELEMENT_SNAPSHOT_HEIGHT = 130;
				OUTFIT_SNAPSHOT_WIDTH = 120;
				OUTFIT_SNAPSHOT_HEIGHT = 130;
			}

			// External storage is used only when its root reports writable; otherwise every path
			// comes from app-private directories.
			if (Environment.getExternalStorageDirectory().canWrite()) {
				SDCARD_PATH = Environment.getExternalStorageDirectory() + "/ElneFen/";

				// The temp, database and background folders are per package, for example
				// <external>/ElneFen/com.elnefen.lite/temp/, so the lite and full builds keep
				// separate working data.
				TEMP_PATH = SDCARD_PATH + context.getPackageName().toLowerCase(Locale.getDefault()) + "/temp/";
				SDCARD_DATABASE_PATH = SDCARD_PATH + context.getPackageName().toLowerCase(Locale.getDefault()) + "/databases/";
				BACKGROUND_PATH = SDCARD_PATH + context.getPackageName().toLowerCase(Locale.getDefault()) + "/background/";
				// Both backup paths point at the shared ElneFen root, not at a package folder, so
				// lite and full builds use the same backup location on external storage.
				BACKUP_PATH =  SDCARD_PATH;
				BACKUP_PATH_LITE =  SDCARD_PATH;
				
				// mkdirs also creates any missing parent folders, including ElneFen itself on
				// first run.
				File tempPath = new File(TEMP_PATH);
				if (tempPath.exists() == false)
					 tempPath.mkdirs();
				
				File databasePath = new File(SDCARD_DATABASE_PATH);
				if (databasePath.exists() == false)
					databasePath.mkdirs();
					
				File backgroundPath = new File(BACKGROUND_PATH);
				if (backgroundPath.exists() == false)
					 backgroundPath.mkdirs();
			} else  {
				// In this branch SDCARD_PATH and SDCARD_DATABASE_PATH remain null; getDir creates
				// the named directory if it does not exist.
				TEMP_PATH = context.getFilesDir().toString() + "/";
				BACKGROUND_PATH = context.getDir("background", 0) + "/";
				BACKUP_PATH = context.getDir("backup", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE) + "/";
				// A fixed path into the com.elnefen.lite package's data, matching the
				// app_-prefixed folder that getDir("backup") creates in that package.
				BACKUP_PATH_LITE = "/data/data/com.elnefen.lite/app_backup/";
			}
		}
	}
}
