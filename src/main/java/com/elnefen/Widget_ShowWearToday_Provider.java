package com.elnefen;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one of 15 consecutive days, from 8 days before today to 6 days after, and lets the user
 * step through them and through each day's outfits. State is kept in static fields, so the small
 * and large widgets share the same day and image type.
 */
public class Widget_ShowWearToday_Provider extends AppWidgetProvider {
	
	//
	// strings for button actions
	//
	public static final String ACTION_WIDGET_UPDATE_FROM_BUTTON_BACKWARD = "ACTION_WIDGET_UPDATE_FROM_BUTTON_BACKWARD";
	public static final String ACTION_WIDGET_UPDATE_FROM_BUTTON_FORDWARD = "ACTION_WIDGET_UPDATE_FROM_BUTTON_FORDWARD";
	public static final String ACTION_WIDGET_UPDATE_FROM_BUTTON_CHANGE = "ACTION_WIDGET_UPDATE_FROM_BUTTON_CHANGE";
	public static final String ACTION_WIDGET_UPDATE_FROM_BUTTON_REFRESH = "ACTION_WIDGET_UPDATE_FROM_BUTTON_REFRESH";
	public static final String ACTION_WIDGET_UPDATE_FROM_BUTTON_SHOWTYPE = "ACTION_WIDGET_UPDATE_FROM_BUTTON_SHOWTYPE";
	
	//
	// index of the object that starts showing
	//
	static int showImagePosition = 8;
	
	//
	// the objects to show in the widget
	//
	static ArrayList<Widget_Scheduler> showWears;
	
	//
	// type of image to show in widget
	//
	static imageTypes showImageType = imageTypes.front; 
	
	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, Widget_ShowWearToday_Service.class));
	}
	
	@Override 
	public void onReceive(Context context, Intent intent) {
		
		//
		// check for button click
		//
		if (intent.getAction().equals(ACTION_WIDGET_UPDATE_FROM_BUTTON_BACKWARD)) {
			// Positions stay within 0..14, the 15 slots built by RefreshShowWearToday; the
			// starting value 8 is today.
			if (showImagePosition > 0) {
				showImagePosition--;
			}

			// The large provider inherits this handler, so the runtime class name picks the layout
			// to redraw. Renaming either class stops its buttons from refreshing.
			if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider")) {
				Refresh(context, R.layout.widget_showweartoday_layout, null);
			} else if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider_Large")) {
				Refresh(context, R.layout.widget_showweartoday_layout_large, null);
			}
			return;
		// for ACTION_WIDGET_UPDATE_FROM_BUTTON_FORDWARD
		} else if (intent.getAction().equals(ACTION_WIDGET_UPDATE_FROM_BUTTON_FORDWARD)) {
			if (showImagePosition < 14) {
				showImagePosition++;
			}
			if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider")) {
				Refresh(context, R.layout.widget_showweartoday_layout, null);
			} else if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider_Large")) {
				Refresh(context, R.layout.widget_showweartoday_layout_large, null);
			}
			return;
		// for ACTION_WIDGET_UPDATE_FROM_BUTTON_CHANGE
		} else if (intent.getAction().equals(ACTION_WIDGET_UPDATE_FROM_BUTTON_CHANGE)) {
			// Ignored until the list exists. Otherwise it cycles to the next outfit of the day on
			// screen.
			if (showWears != null) {
				Widget_Scheduler s = showWears.get(showImagePosition);
				s.next();
				if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider")) {
					Refresh(context, R.layout.widget_showweartoday_layout, null);
				} else if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider_Large")) {
					Refresh(context, R.layout.widget_showweartoday_layout_large, null);
				}
			}
			return;
		// for ACTION_WIDGET_UPDATE_FROM_BUTTON_REFRESH
		} else if (intent.getAction().equals(ACTION_WIDGET_UPDATE_FROM_BUTTON_REFRESH)) {
			// Rebuilds the days from the database but keeps the current position, so the same day
			// stays on screen.
			RefreshShowWearToday(context);
			if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider")) {
				Refresh(context, R.layout.widget_showweartoday_layout, null);
			} else if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider_Large")) {
				Refresh(context, R.layout.widget_showweartoday_layout_large, null);
			}
			return;
		// for ACTION_WIDGET_UPDATE_FROM_BUTTON_SHOWTYPE
		} else if (intent.getAction().equals(ACTION_WIDGET_UPDATE_FROM_BUTTON_SHOWTYPE)) {
			if (showImageType == imageTypes.front) {
				showImageType = imageTypes.back;
			} else {
				showImageType = imageTypes.front;
			}
			if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider")) {
				Refresh(context, R.layout.widget_showweartoday_layout, null);
			} else if (getClass().getSimpleName().equals("Widget_ShowWearToday_Provider_Large")) {
				Refresh(context, R.layout.widget_showweartoday_layout_large, null);
			}
			return;
		}
		
		// Actions other than the buttons, such as system widget updates, go to the base class,
		// which calls onUpdate.
		super.onReceive(context, intent);
	}

	/**
	 * Builds fresh views from layoutID when remoteViews is null. These hold no click intents, so
	 * they only patch the widget that the service built. layoutID also chooses the image size and
	 * which provider is updated. An id matching neither layout updates nothing.
	 */
	static void Refresh(Context context, int layoutID, RemoteViews remoteViews) { 
		
		//
		// get remote view for upadte
		//
		boolean partially = (remoteViews == null);
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(), layoutID);
		}

		//
		// get color hue value from preferences
		//
		int color = context.getSharedPreferences("ElneFenPreferencesFile", 0).getInt("iconHueColor", 112);

		//
		// change icons color to current color
		//
		BitmapDrawable icon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.backward));
		// Each arrow and type icon is recoloured with the saved hue, the app's default 112 when none was saved.
		icon = new BitmapDrawable(GenericUtils.BitmapToColor(icon.getBitmap(), color));
		Bitmap b = icon.getBitmap();
		remoteViews.setImageViewBitmap(R.id.imageButtonBackward, b);

		icon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.forward));
		icon = new BitmapDrawable(GenericUtils.BitmapToColor(icon.getBitmap(), color));
		b = icon.getBitmap();
		remoteViews.setImageViewBitmap(R.id.imageButtonFordward, b);

		icon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.frontback));
		icon = new BitmapDrawable(GenericUtils.BitmapToColor(icon.getBitmap(), color));
		b = icon.getBitmap();
		remoteViews.setImageViewBitmap(R.id.imageButtonShowType, b);

		//
		// check if need to get objects again
		//
		if (showWears == null) {
			Constants.initialize(context);
			RefreshShowWearToday(context);
		}

		if (showWears != null) {
			// Valid while the list holds 15 entries and the position stays in 0..14.
			Widget_Scheduler s = showWears.get(showImagePosition);
			remoteViews.setTextViewText(R.id.textViewDate, s.dateName); 

			//
			// get the bitmap of the object
			// 
			Bitmap bm = null;
			Widget_Object obj = s.getObject();
			if (obj != null) {
				// The small layout loads the small image and the large layout the full image.
				if (layoutID == R.layout.widget_showweartoday_layout) {
					bm = GetDataBaseImage(context, obj.id, showImageType, obj.type, DataManager.imageSizeTypes.small);
				} else if (layoutID == R.layout.widget_showweartoday_layout_large) {
					bm = GetDataBaseImage(context, obj.id, showImageType, obj.type, DataManager.imageSizeTypes.full);
				}
			}
			// if bitmap exists show the object, else hide it
			if (bm != null) {
				remoteViews.setViewVisibility(R.id.imageViewImage, View.VISIBLE);
				remoteViews.setImageViewBitmap(R.id.imageViewImage, bm);
			}
			// if bitmap is not found hide the image view
			else {
				remoteViews.setViewVisibility(R.id.imageViewImage, View.INVISIBLE);
			}

			//
			// check if backward and fordward buttons need to be enabled or disabled
			//
			if (showImagePosition == 0) {
				remoteViews.setViewVisibility(R.id.imageButtonBackward, View.INVISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.imageButtonBackward, View.VISIBLE);
			}
			if (showImagePosition == 14) {
				remoteViews.setViewVisibility(R.id.imageButtonFordward, View.INVISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.imageButtonFordward, View.VISIBLE);
			}

			//
			// Show indication that can go to multiple outfits this day
			//
			if (showWears.get(showImagePosition).objects.size() > 1) {
				remoteViews.setViewVisibility(R.id.linearLayoutBack1, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.linearLayoutBack2, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.linearLayoutBack1, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.linearLayoutBack2, View.INVISIBLE);
			}	

			//
			// for objects show the showtype button
			//
			remoteViews.setViewVisibility(R.id.imageButtonShowType, View.VISIBLE);
		}

		//
		// not objects to show in widget 
		//
		else {
			remoteViews.setViewVisibility(R.id.imageButtonShowType, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.imageButtonFordward, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.imageButtonChange, View.INVISIBLE);
		}

		//
		// hide show image type button on small screens
		//
		Configuration config = context.getResources().getConfiguration();
		// This runs after the visibility set above, so on small screens it overrides it.
		int androidSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		if (androidSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			remoteViews.setViewVisibility(R.id.imageButtonShowType, View.INVISIBLE);
		}

		//
		// update the apps widget
		//
		if (layoutID == R.layout.widget_showweartoday_layout) {
			UpdateWidget(context, remoteViews, partially);
		} else if (layoutID == R.layout.widget_showweartoday_layout_large) {
			UpdateWidgetLarge(context, remoteViews, partially);
		}
		
	}
	
	//
	// update the widgets on screen
	//
	static void UpdateWidget(Context context, RemoteViews remoteViews, boolean partially) { 
		// Updating by ComponentName pushes the same views to every placed instance of this
		// provider. A partial update keeps the click intents that the widget already has.
		ComponentName componentName = new ComponentName(context, Widget_ShowWearToday_Provider.class);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		if (partially) {
			widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(componentName), remoteViews);
		} else {
			widgetManager.updateAppWidget(componentName, remoteViews);
		}
	}
	
	//
	// update the widgets on screen
	//
	static void UpdateWidgetLarge(Context context, RemoteViews remoteViews, boolean partially) { 
		ComponentName componentName = new ComponentName(context, Widget_ShowWearToday_Provider_Large.class);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		if (partially) {
			widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(componentName), remoteViews);
		} else {
			widgetManager.updateAppWidget(componentName, remoteViews);
		}
	}

	//
	// get image from the database
	//
	static Bitmap GetDataBaseImage(Context context, int id, imageTypes t, DataManager.objectTypes type, DataManager.imageSizeTypes imageType) {
		Bitmap bm = null;
		// If open fails the result is null and the caller hides the image. close is called only
		// after a successful open.
		DataManager app = new DataManager(context);
		if (app != null) {
			if (app.open(context.getPackageName())) {
				bm = app.getImage(id, t, type, imageType);
				app.close();
			}
		}
		return bm;
	}

	//
	// create the objects that should be shown in the widget
	//
	private static void RefreshShowWearToday(Context context) {
		//
		// get wears and schedulers from database
		//
		ArrayList<Widget_Scheduler> schedulers = new ArrayList<Widget_Scheduler>();
		DataManager app = new DataManager(context);
		if (app != null) {
			// On failure showWears is left as it was, either the previous list or null.
			if (!app.open(context.getPackageName())) {
				return;
			}
			app.getAllWidget_Schedulers(schedulers);
		} else {
			return;
		}
		Calendar nowDate = Calendar.getInstance();

		//
		// start from 8 days before current date
		//
		Widget_ShowWearToday_Provider.showWears = new ArrayList<Widget_Scheduler>();
		// Start 8 days back so index 8 is today. For example, today the 10th gives slots from the
		// 2nd to the 16th. Calendar carries into the next or previous month.
		nowDate.add(Calendar.DAY_OF_MONTH, -8);

		//
		// for all 15 widget slots
		//
		for (int i = 0; i < 15; i++) {
			//
			// Get scheduler for date
			//
			Widget_Scheduler s = Utils.getSchedulerFromDate(nowDate, schedulers);
			// Days without a scheduler get an empty one, so all 15 slots exist and getObject
			// returns null there.
			if (s == null) {
				s = new Widget_Scheduler();
			}
			// get date string
			s.dateName = Utils.calendarToString(nowDate, context.getResources());
			// add object to list of widget objects
			Widget_ShowWearToday_Provider.showWears.add(s);

			nowDate.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Closed only here, because both early returns happen before a successful open.
		app.close();
	}
	
	//
	// Service that creates the widget pending intents of the remote views 
	//
	public static class Widget_ShowWearToday_Service extends Service {

		
		//
		// if service is called  
		//
		@Override 
		public void onStart(Intent intent, int startId) { 
			// The small layout; the large service overrides this.
			buildRemoteView(this, R.layout.widget_showweartoday_layout);
		}
		
		//
		// populates the remote views with their actions and starts the initialization process
		//
		public void buildRemoteView(Context context, int layoutID) { 
			//
			// create the remote view
			//
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutID);
			Intent i = null;
			
			//
			// set backward button click interception
			//
			if (layoutID == R.layout.widget_showweartoday_layout) {
				i = new Intent(context, Widget_ShowWearToday_Provider.class);
			} else if (layoutID == R.layout.widget_showweartoday_layout_large) {
				i = new Intent(context, Widget_ShowWearToday_Provider_Large.class);
			}
			// Each button's broadcast targets the provider class of this layout, so onReceive runs
			// in the matching class.
			i.setAction(Widget_ShowWearToday_Provider.ACTION_WIDGET_UPDATE_FROM_BUTTON_BACKWARD);
			// Request code and flags are 0 for every button. The actions differ, so the intents do
			// not compare equal and each button keeps its own PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.imageButtonBackward, pendingIntent);
			
			//
			// set fordward button click interception
			//
			if (layoutID == R.layout.widget_showweartoday_layout) {
				i = new Intent(context, Widget_ShowWearToday_Provider.class);
			} else if (layoutID == R.layout.widget_showweartoday_layout_large) {
				i = new Intent(context, Widget_ShowWearToday_Provider_Large.class);
			}
			i.setAction(Widget_ShowWearToday_Provider.ACTION_WIDGET_UPDATE_FROM_BUTTON_FORDWARD);
			pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.imageButtonFordward, pendingIntent);
			
			//
			// set change button click interception
			//
			if (layoutID == R.layout.widget_showweartoday_layout) {
				i = new Intent(context, Widget_ShowWearToday_Provider.class);
			} else if (layoutID == R.layout.widget_showweartoday_layout_large) {
				i = new Intent(context, Widget_ShowWearToday_Provider_Large.class);
			}
			i.setAction(Widget_ShowWearToday_Provider.ACTION_WIDGET_UPDATE_FROM_BUTTON_CHANGE);
			pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			// Tapping the image itself changes the outfit.
			remoteViews.setOnClickPendingIntent(R.id.imageViewImage, pendingIntent);
			
			//
			// set show image type button interception
			//
			if (layoutID == R.layout.widget_showweartoday_layout) {
				i = new Intent(context, Widget_ShowWearToday_Provider.class);
			} else if (layoutID == R.layout.widget_showweartoday_layout_large) {
				i = new Intent(context, Widget_ShowWearToday_Provider_Large.class);
			}
			i.setAction(Widget_ShowWearToday_Provider.ACTION_WIDGET_UPDATE_FROM_BUTTON_SHOWTYPE);
			pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.imageButtonShowType, pendingIntent);
			
			//
			// set menu button interception
			//
			i = new Intent(context, MainMenu.class);
			pendingIntent = PendingIntent.getActivity(context, 0, i, 0); 
			remoteViews.setOnClickPendingIntent(R.id.icon, pendingIntent); 

			// 
			// prepare data for initializing
			// 
			Constants.initialize(context);
			RefreshShowWearToday(context);
			Refresh(context, layoutID, remoteViews);
		}

		//==============================================================================
		// if the screen is rotated build a new remote view 
		//
		@Override 
		public void onConfigurationChanged(Configuration newConfig) {
			// Rebuilds the views with the small layout after a configuration change such as
			// rotation.
			buildRemoteView(this, R.layout.widget_showweartoday_layout);
		}

		@Override
		public IBinder onBind(Intent intent) {
			// Started only, never bound.
			return null; 
		}
	}
	
	//
	// service that builds the widget with the large layout
	//
	public static class Widget_ShowWearToday_Service_Large extends Widget_ShowWearToday_Service { 
		
		//
		// if service is called  
		//
		@Override 
		public void onStart(Intent intent, int startId) { 
			buildRemoteView(this, R.layout.widget_showweartoday_layout_large);
		}
		
		//
		// if the screen is rotated build a new remote view 
		//
		@Override 
		public void onConfigurationChanged(Configuration newConfig) {
			buildRemoteView(this, R.layout.widget_showweartoday_layout_large);
		}
	}
}
