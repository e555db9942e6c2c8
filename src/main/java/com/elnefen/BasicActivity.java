/*
 * Base screen behaviour shared by the app's activities, which subclass it and often get different
 * behaviour by comparing their simple class name. The main menu's onCreate loads every saved
 * setting from one SharedPreferences file into the application object, and its onDestroy or exit()
 * writes them back. Subclasses are expected to set their content view and then call create(),
 * which looks up toolbar views to attach a banner (and, on the main menu, an interstitial) when
 * the package name contains ".lite". Picked background and model images go camera, gallery or
 * internet search, then the design screen, then back to onActivityResult, which stores them on the
 * application object and notifies the registered listener.
 */
package com.elnefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.library.generic.DecodeStream;
import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;
import com.library.mapview.MapViewConstants;
import com.elnefen.lite.R;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Much of this class branches on getSimpleName() of the running subclass, so renaming MainMenu,
 * OutfitAdd, OutfitScheduler or the other compared classes silently changes which branch they
 * take.
 */
public class BasicActivity extends Activity {
    /**
     * Banner created in create() only for the lite package; stays null otherwise and is destroyed
     * and nulled in onDestroy, which is why every lifecycle use checks for null.
     */
    private AdView adView; 
    /**
     * Application-wide object holding all user settings and the database; assigned in onCreate.
     */
    ElneFenApplication elneFenApplication;
    private InterstitialAd interstitial;
    /**
     * Sentinel -1 means no screen layout is being overridden; otherwise holds the real layout bits
     * saved by openOptionsMenu until onOptionsMenuClosed restores them.
     */
    int originalScreenLayout = -1;	
	/**
	 * Height reserved by the banner (90, 60 or 50), or 0 when no banner was attached; subtracted
	 * from the grid height when counting rows per page.
	 */
	private int adViewHeight;
	/**
	 * Set at the start of onDestroy so code running after teardown can tell the activity is gone.
	 */
	boolean isDestroyed;
	/**
	 * Holds the object chosen in SetFor while the date picker is open, because the picker callback
	 * receives only the date.
	 */
	BasicObject basicObjectDate;	
	/**
	 * Per-screen image side; survives recreation through the saved instance state only when it is
	 * non-null.
	 */
	imageTypes currentshowImageType;
	/**
	 * Callback run when a designed background image comes back in onActivityResult (request code
	 * 17); unregistered means the new image is just stored.
	 */
	public interface OnConfigBackgroundImageChangedListener { void ConfigBackgroundImageChanged(); }
	private OnConfigBackgroundImageChangedListener onConfigBackgroundImageChangedListener;
	public void setOnConfigBackgroundImageChangedListener(OnConfigBackgroundImageChangedListener onConfigBackgroundImageChangedListener) { this.onConfigBackgroundImageChangedListener = onConfigBackgroundImageChangedListener; }	
	/**
	 * Callback run when a designed model image comes back in onActivityResult (request code 21).
	 */
	public interface OnConfigModelImageChangedListener { void ConfigModelImageChanged(); }
	private OnConfigModelImageChangedListener onConfigModelImageChangedListener;
	public void setOnConfigModelImageChangedListener(OnConfigModelImageChangedListener onConfigModelImageChangedListener) { this.onConfigModelImageChangedListener = onConfigModelImageChangedListener; }

	@Override
	protected void onPause() {		
      	// The ad is paused before the platform callback, and resumed after it in onResume,
      	// mirroring each other.
      	if(adView != null) adView.pause(); 
		super.onPause();
		this.setVisible(false);
        ImageView imageView = (ImageView)findViewById(R.id.imageViewBackground);
        if(imageView!=null)
        {
        	// Dropping both the image and the background releases the wallpaper drawable while the
        	// screen is hidden; onResume detects the empty background and repaints it.
        	imageView.setImageDrawable(null);       	
        	imageView.setBackgroundDrawable(null);       	       	
        }        			
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
      	if(adView != null) adView.resume();
		this.setVisible(true);
        ImageView imageView = (ImageView)findViewById(R.id.imageViewBackground);
        // The background doubles as a "painted" marker: both branches below set a background
        // colour, so the view is repainted only after onPause cleared it or on first show.
        if(imageView!=null && imageView.getBackground() == null)
        {
    		// A plain colour is drawn fully opaque (alpha 255) with no image on top.
    		if(elneFenApplication.background==ElneFenApplication.backgroundType.choosecolor)
    		{
            	imageView.setImageDrawable(null);       	
            	imageView.setBackgroundColor(elneFenApplication.backgroundColor);
    			imageView.setAlpha(255);
    		}
    		else
    		{
    			// Otherwise the configured image is shown at alpha 150 over a transparent
    			// background; when getBackground returns null nothing is set and the view stays
    			// empty.
    			Drawable backgroundFromConfig = elneFenApplication.getBackground(this);
    			if(backgroundFromConfig != null)
    			{	
    				imageView.setImageDrawable(backgroundFromConfig);
    				imageView.setBackgroundColor(Color.TRANSPARENT);
    				imageView.setAlpha(150);
    			}
    		}
        }
	}
	/**
	 * Loads every setting from "ElneFenPreferencesFile" into the application object and Constants;
	 * missing keys take the defaults written inline, so a first run gets, for example, the grid
	 * on, the white model and the wallpaper background.
	 */
	private void loadePreferences()
	{
        SharedPreferences settings = this.getSharedPreferences("ElneFenPreferencesFile", MODE_PRIVATE);        
	    elneFenApplication.grid = settings.getBoolean("grid", true);	    
	    // Enums are stored by ordinal, so reordering or removing constants in these enums changes
	    // what saved values mean, and a stored ordinal past the end of values() throws
	    // ArrayIndexOutOfBoundsException.
	    elneFenApplication.model = ElneFenApplication.modelType.values()[settings.getInt("model",ElneFenApplication.modelType.white.ordinal())];
	    elneFenApplication.modelSkinColor = settings.getInt("modelSkinColor",Color.parseColor("#ffe8c9"));
	    elneFenApplication.modelHairColor = settings.getInt("modelHairColor",Color.parseColor("#9f6a08"));
	    elneFenApplication.background = ElneFenApplication.backgroundType.values()[settings.getInt("backgroundType",ElneFenApplication.backgroundType.wallpaper.ordinal())];
	    elneFenApplication.backgroundColor = settings.getInt("backgroundColor", Color.BLACK);
	    // Default hue 112 is fed later to GetColorMatrixColorFilterFromHue to tint toolbar icons
	    // and menu items.
	    elneFenApplication.iconHueColor = settings.getInt("iconHueColor", 112);	    
	    elneFenApplication.textColorNormal = settings.getInt("textColorNormal", GenericUtils.getColorFromElementColor(GenericConstants.elementColor.pink));
	    elneFenApplication.textColorData = settings.getInt("textColorData", Color.WHITE);
	    elneFenApplication.textColorCompulsory = settings.getInt("textColorCompulsory", GenericUtils.getColorFromElementColor(GenericConstants.elementColor.fuchsia));
	    elneFenApplication.elementSortType = sortType.values()[settings.getInt("elementSortType", sortType.ascending.ordinal())];
	    elneFenApplication.outfitSortType = sortType.values()[settings.getInt("outfitSortType", sortType.ascending.ordinal())];
	    elneFenApplication.packingSortType = sortType.values()[settings.getInt("packingSortType", sortType.ascending.ordinal())];
	    elneFenApplication.styleSortType = sortType.values()[settings.getInt("styleSortType", sortType.ascending.ordinal())];
	    elneFenApplication.categorySortType = sortType.values()[settings.getInt("categorySortType", sortType.ascending.ordinal())];
	    elneFenApplication.elementSortCriter = ClosetElement.elementSortCriteria.values()[settings.getInt("elementSortCriter", ClosetElement.elementSortCriteria.none.ordinal())];
	    elneFenApplication.outfitSortCriter = Outfit.outfitSortCriteria.values()[settings.getInt("outfitSortCriter", Outfit.outfitSortCriteria.none.ordinal())];
	    elneFenApplication.packingSortCriter = Packing.packingSortCriteria.values()[settings.getInt("packingSortCriter", Packing.packingSortCriteria.none.ordinal())];
	    elneFenApplication.styleSortCriter = Style.styleSortCriteria.values()[settings.getInt("styleSortCriter", Style.styleSortCriteria.none.ordinal())];
	    elneFenApplication.categorySortCriter = Category.categorySortCriteria.values()[settings.getInt("categorySortCriter", Category.categorySortCriteria.none.ordinal())];
	    elneFenApplication.elementViewType = viewType.values()[settings.getInt("elementViewType", viewType.list.ordinal())];
	    elneFenApplication.outfitViewType = viewType.values()[settings.getInt("outfitViewType", viewType.list.ordinal())];
	    elneFenApplication.packingViewType = viewType.values()[settings.getInt("packingViewType", viewType.list.ordinal())];
	    elneFenApplication.editOutfitViewType = outfitEditViewType.values()[settings.getInt("editOutfitViewType", outfitEditViewType.free.ordinal())];
	    elneFenApplication.weatherForecastOnStartup = settings.getBoolean("weatherForecastOnStartup", true);
	    elneFenApplication.filterBySeason = settings.getBoolean("filterBySeason", false);
	    Currency currency;
	    // Currency.getInstance throws for a default locale that has no country or no currency; the
	    // catch then falls back to the German locale's currency.
	    try { currency = Currency.getInstance(Locale.getDefault()); } catch (Exception e) {	currency = Currency.getInstance(Locale.GERMANY); }
	    // Stored as "code-symbol", e.g. "USD-$" for a US default locale, and only computed when no
	    // currency has been saved yet.
	    Constants.currency = settings.getString("currency", currency.getCurrencyCode().toString() + "-" + currency.getSymbol().toString());  
	    elneFenApplication.city = settings.getString("city", "");	    
	    // Default is the device country's name rendered in English, so the value is the same
	    // whatever the display language.
	    elneFenApplication.country = settings.getString("country", Locale.getDefault().getDisplayCountry(Locale.ENGLISH));
	    elneFenApplication.department = departmentType.values()[settings.getInt("department", departmentType.woman.ordinal())];
	    elneFenApplication.showWelcomeWindow = settings.getBoolean("showWelcomeWindow", true);
	    elneFenApplication.theme = ElneFenApplication.themeType.values()[settings.getInt("theme", ElneFenApplication.themeType.bydefault.ordinal())];
	    Constants.fontName = settings.getString("fontName", getResources().getString(R.string.res_default));
	    Utils.setTypeFace(this);
	    // Recent brands and shops are kept as one comma-separated string and split back into a
	    // list; an empty string is the default.
	    elneFenApplication.recentsBrand = GenericUtils.StringsWithComaToList(settings.getString("recentsBrand", ""));
	    elneFenApplication.recentsShop = GenericUtils.StringsWithComaToList(settings.getString("recentsShop", ""));
	    // Tax rate is kept as text, defaulting to "0".
	    elneFenApplication.taxRate = settings.getString("taxRate", "0");
	    elneFenApplication.dropboxAccessKey = settings.getString("dropboxAccessKey", null);
	    elneFenApplication.dropboxAccessSecret = settings.getString("dropboxAccessSecret", null);
	    elneFenApplication.showClothing = settings.getBoolean("showClothing", true);
	    elneFenApplication.showBeauty = settings.getBoolean("showBeauty", true);	    
	    elneFenApplication.showJewelry = settings.getBoolean("showJewelry", true);
	    elneFenApplication.showShoe = settings.getBoolean("showShoe", true);
	    elneFenApplication.showShoppingMall = settings.getBoolean("showShoppingMall", true);	    	    
	    elneFenApplication.travelType = MapViewConstants.travelTypes.values()[settings.getInt("travelType", MapViewConstants.travelTypes.walking.ordinal())];
	    elneFenApplication.mapViewType = MapViewConstants.mapViewTypes.values()[settings.getInt("mapViewType", MapViewConstants.mapViewTypes.map.ordinal())];
	    elneFenApplication.radius = settings.getInt("radius", 450);
	    elneFenApplication.usePassword = settings.getBoolean("usePassword", false);
	    elneFenApplication.password = settings.getString("password","");
	    // Counts main-menu loads since the last interstitial: stored 0, 1 and 2 load as 1, 2 and
	    // 3, and create() shows an ad once the count exceeds 2 and resets it to 0.
	    elneFenApplication.timesLastShowAd = settings.getInt("timesLastShowAd", 0) + 1;
	    elneFenApplication.outfitTemplateViewType = viewType.values()[settings.getInt("outfitTemplateViewType", viewType.list.ordinal())];
	    elneFenApplication.elementsLastBackUp = settings.getInt("elementsLastBackUp", 0);
	    // persistPreferences always stores the month it ran in; when a later load sees a different
	    // month the backup reminder is raised. The default -1 keeps it off on a first run, and
	    // nothing here sets it back to false.
	    int monthNextBackUp = settings.getInt("monthNextBackUp", -1);
	    if(monthNextBackUp > -1 && monthNextBackUp != Calendar.getInstance().get(Calendar.MONTH))
	    	elneFenApplication.showNextBackUp = true;
	    Calendar cal = Calendar.getInstance();
		// 0 encodes "never backed up" and maps to null, matching how persistPreferences writes a
		// null date.
		long dateLastBackUp = settings.getLong("dateLastBackUp", 0);
		if(dateLastBackUp == 0)
			elneFenApplication.dateLastBackUp = null;
		else
		{
			cal.setTimeInMillis(dateLastBackUp);
			elneFenApplication.dateLastBackUp = cal;
		}	    
	}
	
	/**
	 * Writes back every setting loadePreferences reads, under the same keys and with enums as
	 * ordinals; commit() is synchronous so the data is on disk before the caller continues.
	 */
	@SuppressLint("CommitPrefEdits")
	void persistPreferences(boolean persistFirstTime, boolean persistVersion)
	{
		//this can work while application is on onDestroy method so protect it with try catch
		ElneFenApplication elneFenApplication = this.elneFenApplication;
        try 
        {
    		if(elneFenApplication != null) 
            {    		
	    		SharedPreferences settings = getSharedPreferences("ElneFenPreferencesFile",MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putBoolean("grid", elneFenApplication.grid);
	    		editor.putInt("model", elneFenApplication.model.ordinal());
	    		editor.putInt("modelSkinColor", elneFenApplication.modelSkinColor);
	    		editor.putInt("modelHairColor", elneFenApplication.modelHairColor);			
	    		editor.putInt("backgroundType", elneFenApplication.background.ordinal());
	    		editor.putInt("backgroundColor", elneFenApplication.backgroundColor);
	    		editor.putInt("iconHueColor", elneFenApplication.iconHueColor);
	    		editor.putInt("textColorNormal", elneFenApplication.textColorNormal);
	    		editor.putInt("textColorData", elneFenApplication.textColorData);
	    		editor.putInt("textColorCompulsory", elneFenApplication.textColorCompulsory);
	 			// Only written as false here; loadePreferences never reads this key.
	 			if(persistFirstTime) editor.putBoolean("firstTime", false);    
	    		editor.putInt("elementSortType", elneFenApplication.elementSortType.ordinal());
	    		editor.putInt("outfitSortType", elneFenApplication.outfitSortType.ordinal());
	    		editor.putInt("packingSortType", elneFenApplication.packingSortType.ordinal());
	    		editor.putInt("styleSortType", elneFenApplication.styleSortType.ordinal());
	    		editor.putInt("categorySortType", elneFenApplication.categorySortType.ordinal());
	    		editor.putInt("elementSortCriter", elneFenApplication.elementSortCriter.ordinal());
	    		editor.putInt("outfitSortCriter", elneFenApplication.outfitSortCriter.ordinal());
	    		editor.putInt("packingSortCriter", elneFenApplication.packingSortCriter.ordinal());
	    		editor.putInt("styleSortCriter", elneFenApplication.styleSortCriter.ordinal());
	    		editor.putInt("categorySortCriter", elneFenApplication.categorySortCriter.ordinal());
	    		editor.putInt("elementViewType", elneFenApplication.elementViewType.ordinal());
	    		editor.putInt("outfitViewType", elneFenApplication.outfitViewType.ordinal());
	    		editor.putInt("packingViewType", elneFenApplication.packingViewType.ordinal());
	    		editor.putInt("editOutfitViewType", elneFenApplication.editOutfitViewType.ordinal());
	    		editor.putBoolean("weatherForecastOnStartup", elneFenApplication.weatherForecastOnStartup);
	    		editor.putBoolean("filterBySeason", elneFenApplication.filterBySeason);
	    		editor.putString("currency", Constants.currency);	    
	    		editor.putString("city", elneFenApplication.city);
	    		editor.putString("country", elneFenApplication.country);
	    		editor.putInt("department", elneFenApplication.department.ordinal());
	    		editor.putBoolean("showWelcomeWindow", elneFenApplication.showWelcomeWindow);
	    		editor.putInt("theme", elneFenApplication.theme.ordinal());
	    		editor.putString("fontName", Constants.fontName);	    	
	    		editor.putString("recentsBrand", GenericUtils.ListToStringsWithComa(elneFenApplication.recentsBrand));
	    		editor.putString("recentsShop", GenericUtils.ListToStringsWithComa(elneFenApplication.recentsShop));
	    		editor.putString("taxRate", elneFenApplication.taxRate);
	    		editor.putString("dropboxAccessKey", elneFenApplication.dropboxAccessKey);
	    		editor.putString("dropboxAccessSecret", elneFenApplication.dropboxAccessSecret);
	    		editor.putBoolean("showClothing", elneFenApplication.showClothing);	    		
	    		editor.putBoolean("showBeauty", elneFenApplication.showBeauty);
	    		editor.putBoolean("showJewelry", elneFenApplication.showJewelry);
	    		editor.putBoolean("showShoe", elneFenApplication.showShoe);
		    	editor.putBoolean("showShoppingMall", elneFenApplication.showShoppingMall);	    	
	    		editor.putInt("travelType", elneFenApplication.travelType.ordinal());
	    		editor.putInt("mapViewType", elneFenApplication.mapViewType.ordinal());
	    		editor.putInt("radius", elneFenApplication.radius);
	    		editor.putBoolean("usePassword", elneFenApplication.usePassword);
	    		editor.putString("password", elneFenApplication.password);
	    		editor.putInt("timesLastShowAd", elneFenApplication.timesLastShowAd);
	    		editor.putInt("outfitTemplateViewType", elneFenApplication.outfitTemplateViewType.ordinal());
	    		editor.putInt("elementsLastBackUp", elneFenApplication.elementsLastBackUp);
	    		// A null backup date is written as 0, the value loadePreferences turns back into
	    		// null.
	    		editor.putLong("dateLastBackUp", elneFenApplication.dateLastBackUp == null ? 0 : elneFenApplication.dateLastBackUp.getTimeInMillis());
				// Records the current month (0 to 11) so the next load in another month raises the
				// backup reminder.
				editor.putInt("monthNextBackUp", Calendar.getInstance().get(Calendar.MONTH));
	    		// On request also stores the installed versionName; a lookup failure only prints
	    		// the stack trace and the other keys are still committed.
	    		if(persistVersion)
	    		{
	    			try 
	    			{
	    				PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
	    				editor.putString("version", pInfo.versionName);
	    			} 
	    			catch (PackageManager.NameNotFoundException e) 
	    			{
	    				e.printStackTrace();
	    			}
	    		}
	    		// The outer catch means a failure anywhere above drops this whole batch of writes
	    		// without reaching the caller.
	    		editor.commit();
            }
        } 
        catch (Exception e) { e.printStackTrace(); }	
	}
	/**
	 * Closes the database and saves settings first because the process is killed at the end and
	 * nothing after killProcess is guaranteed to run.
	 */
	void exit()
	{
		elneFenApplication.closeDataBase();
		persistPreferences(false, false);
		//delete temp images
		GenericUtils.deleteTempFiles(Constants.TEMP_PATH);			
		setResult(RESULT_OK);
		this.finish();
		// Killing the process ends the app outright instead of returning to any activities still
		// on the back stack.
		int pid = android.os.Process.myPid(); 
		android.os.Process.killProcess(pid);
		System.exit(0);
	}
			
	/**
	 * Finishes with RESULT_OK so an activity that started this one for a result treats it as
	 * accepted.
	 */
	void backWithResultOk()
	{
		setResult(RESULT_OK);
		this.finish();
	}
	/**
	 * Finishes with RESULT_CANCELED, used by the image designer and internet search screens.
	 */
	void backWithResultCancel()
	{
		setResult(RESULT_CANCELED);
		this.finish();
	}

	/**
	 * Asks before quitting; "yes" runs exit(), "no" just closes the dialog, and the dialog cannot
	 * be dismissed by tapping outside or pressing back.
	 */
	void exitQuestion()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.res_exit_question));
		builder.setCancelable(false);
		builder.setPositiveButton(com.library.mapview.R.string.res_yes,	new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) { exit(); }
		});
		builder.setNegativeButton(com.library.mapview.R.string.res_no,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) { dialog.cancel();}
		});
		builder.show();	
	}
	/**
	 * Warns that unsaved changes are lost; confirming finishes with RESULT_CANCELED, declining
	 * keeps the screen open.
	 */
	void backWithQuestion()
	{
		// Captured as final so the anonymous listener can compare it when the user answers.
		final String className = this.getClass().getSimpleName();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.res_lost_changes) + "\n" + getString(R.string.res_exit_question));
		builder.setCancelable(false);
		builder.setPositiveButton(com.library.mapview.R.string.res_yes,	new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{ 
				// For the outfit editor each child that is a ClosetElementInOutfitView has its
				// element's images cleared with clearImages, and the children are then removed,
				// before the screen finishes.
				if(className.equals(OutfitAdd.class.getSimpleName()))
				{	
					FrameLayout frameLayoutClosetElementsOutfit = (FrameLayout)findViewById(R.id.frameLayoutClosetElementInOutfit);
					for(int i=0; i<frameLayoutClosetElementsOutfit.getChildCount();i++)
					{
						View v = frameLayoutClosetElementsOutfit.getChildAt(i);  
						if(v instanceof ClosetElementInOutfitView)
						{
							ClosetElement ce = ((ClosetElementInOutfitView)v).closetElementInOutfit.closetElement;
							if(ce!=null) ce.clearImages();
						}	
					}
					frameLayoutClosetElementsOutfit.removeAllViews();
				}
				setResult(RESULT_CANCELED);
				BasicActivity.this.finish();
			}
		});
		builder.setNegativeButton(com.library.mapview.R.string.res_no,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) { dialog.cancel();}
		});
		builder.show();	
	}
	@Override
	protected void onDestroy() 
	{
		// Set first so anything checking it during the rest of teardown already sees the activity
		// as destroyed.
		isDestroyed = true;
      	if(adView != null) 
      	{
      		adView.destroy(); 
      		adView = null;
      	}
      	if(interstitial != null)
      	{
      		// Detaching the listener stops a late onAdLoaded from trying to show the interstitial
      		// on a dead activity.
      		interstitial.setAdListener(null);
      		interstitial = null;
      	}
		// Only the main menu closes the database (when allowCloseDataBase is set) and saves
		// settings, because it is the one that loaded them in onCreate.
		if(this.getClass().getSimpleName().equals(MainMenu.class.getSimpleName()))
		{
			if(elneFenApplication.allowCloseDataBase) elneFenApplication.closeDataBase();
			persistPreferences(false, false);
		}
		// From here on the field is null, so any callback that uses elneFenApplication
		// after onDestroy throws NullPointerException.
		elneFenApplication = null;
		basicObjectDate = null;
		
	    // Runs on the content root before super.onDestroy while the view tree is still attached.
	    GenericUtils.unbindReferences(getWindow().getDecorView().findViewById(android.R.id.content));
		super.onDestroy();
	}
	
	/**
	 * showImageType is always written, falling back to front when null, so onRestoreInstanceState
	 * can read it without checking; currentshowImageType is written only when set.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	   super.onSaveInstanceState(outState);
	   if(elneFenApplication.showImageType != null)
	   {
		   outState.putInt("showImageType", elneFenApplication.showImageType.ordinal());
	   }
	   else
	   {
		   imageTypes it = imageTypes.front;
		   outState.putInt("showImageType", it.ordinal());
	   }
	   if(currentshowImageType != null)
	   {
		   outState.putInt("currentshowImageType", currentshowImageType.ordinal());		   
	   }
	}
	
	/**
	 * Runs after onCreate and onStart, so the restored showImageType replaces the front value
	 * onCreate assigned.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
	  super.onRestoreInstanceState(savedInstanceState);	  
	  if(savedInstanceState != null)
	  {
		  // Uses the ordinal saved by onSaveInstanceState, so the imageTypes order must not change
		  // between saving and restoring.
		  elneFenApplication.showImageType = imageTypes.values()[savedInstanceState.getInt("showImageType")];
	      if(savedInstanceState.containsKey("currentshowImageType"))
	      {
	    	  currentshowImageType = imageTypes.values()[savedInstanceState.getInt("currentshowImageType")];
	      }	     
	  }		
	}
	
	/**
	 * Chooses the container the banner is inserted into; null means this screen gets no banner.
	 */
	private ViewGroup getMainLayout()
	{
		ViewGroup viewGroup = null;
		boolean smallScreen = false;
		// Small screens are detected from the size bits of the screen layout.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) 
		{
			smallScreen = true;
		}        
		
		String className = this.getClass().getSimpleName();
		if(className.equals(MainMenu.class.getSimpleName()))
		{
			// The main menu takes a banner only on a non-small screen whose display is taller than
			// 480 pixels.
			if(!smallScreen && this.getWindowManager().getDefaultDisplay().getHeight() > 480)
			{
				viewGroup = (ViewGroup)this.findViewById(R.id.linearLayoutMain);
			}
		}
		else if(className.equals(OutfitAdd.class.getSimpleName()))
		{
			//not exists main layout
		}
		else if(!smallScreen || smallScreen && !className.equals(OutfitScheduler.class.getSimpleName())) 
		{
			// The remaining condition is true unless the screen is small and this is
			// OutfitScheduler; the banner then goes into the toolbar's parent, which is a
			// RelativeLayout toolbar for ElementStatusStatistics and a LinearLayout toolbar for
			// every other screen.
			if(className.equals(ElementStatusStatistics.class.getSimpleName()))
			{
				RelativeLayout relativeLayoutToolbar = (RelativeLayout)findViewById(R.id.relativeLayoutToolbar);
				if(relativeLayoutToolbar!=null) viewGroup = (ViewGroup)relativeLayoutToolbar.getParent();
			}
			else
			{
				LinearLayout linearLayoutToolBar = (LinearLayout)findViewById(R.id.linearLayoutToolbar);
				if(linearLayoutToolBar!=null) viewGroup = (ViewGroup)linearLayoutToolBar.getParent();
			}
		}
		return viewGroup;
	}
	
	/**
	 * Every screen resets showImageType to front when created; only the main menu loads the saved
	 * settings, so other screens use whatever values the application object already holds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		elneFenApplication = (ElneFenApplication) getApplication();
		elneFenApplication.showImageType = imageTypes.front;
		if(this.getClass().getSimpleName().equals(MainMenu.class.getSimpleName()))
			loadePreferences();		
	}
	
	/**
	 * Must run after the subclass has set its content view, because it looks up the toolbar and
	 * the menu button; it resets the banner height and builds the ads only in the lite package.
	 */
	@SuppressLint("NewApi")
	void create()
	{
		adViewHeight = 0;		
		// ads are only shown in the lite package
		if(getPackageName().toLowerCase(Locale.getDefault()).contains(".lite"))
		{
			String className = this.getClass().getSimpleName();
			// The interstitial needs all of: the main menu, more than two loads since the last
			// one, none already created, and allowShowAd still true.
			if(className.equals(MainMenu.class.getSimpleName()) && elneFenApplication.timesLastShowAd > 2 && interstitial == null && elneFenApplication.allowShowAd) 
			{
				// Resetting the counter here starts the next cycle of three main-menu loads.
				elneFenApplication.timesLastShowAd = 0;			
			    interstitial = new InterstitialAd(this);
			    interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");		    
				AdRequest adRequest = Utils.getAdRequest(this, elneFenApplication.department);
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener(){
					@Override
					public void onAdLoaded() {
						// The null check matters because onDestroy nulls the field while a load
						// may still be completing.
						if(interstitial!=null && interstitial.isLoaded())
						{
							interstitial.show();
						}				
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
				});
			}
			// Cleared on every lite create(), whatever the screen, so at most one interstitial is
			// attempted until allowShowAd is set true again.
			elneFenApplication.allowShowAd = false;			
			// Screens of size large or bigger get a wider banner: a 728-pixel-wide display gets a
			// leaderboard (height 90), narrower ones a full banner (height 60); smaller screens
			// get the standard banner (height 50).
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) 
			{
				adView = new AdView(this);
				adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
				if(getWindowManager().getDefaultDisplay().getWidth() >= 728)
				{
					adView.setAdSize(AdSize.LEADERBOARD);
					adViewHeight = 90;
				}	
				else
				{
					adView.setAdSize(AdSize.FULL_BANNER);
					adViewHeight = 60;
				}
			}
			else
			{
				adView = new AdView(this);
				adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
				adView.setAdSize(AdSize.BANNER);
				adViewHeight = 50;
			}
			// Inserted at index 0 so the banner is the container's first child; with no container
			// it is never loaded and the reserved height returns to 0.
			ViewGroup viewGroup = getMainLayout();
			if(viewGroup != null)
			{
				viewGroup.addView(adView,0);
				AdRequest adRequest = Utils.getAdRequest(this, elneFenApplication.department);
				adView.loadAd(adRequest);
			}
			else adViewHeight = 0;
		}
	    
		// Layouts with their own menu button open the options menu from it, going through the
		// override below.
		ImageButton imageButtonMenu = (ImageButton)this.findViewById(R.id.imageButtonMenu);
	    if(imageButtonMenu != null)
	    {
	    	imageButtonMenu.setOnClickListener(new View.OnClickListener() {		    	
				public void onClick(View v) { openOptionsMenu(); }
			});
	    }
	}

	/**
	 * originalScreenLayout is saved only when still -1, so opening the menu twice before it closes
	 * keeps the real value instead of the already-overridden one.
	 */
	@Override
	public void openOptionsMenu() 
	{
		Configuration config = getResources().getConfiguration();
		// on screens bigger than large, report a large layout while the menu is open; restored in onOptionsMenuClosed
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			if (originalScreenLayout == -1) originalScreenLayout = config.screenLayout;
		    config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		    super.openOptionsMenu();
		} 
		else super.openOptionsMenu();
	}

	/**
	 * Puts back the screen layout saved by openOptionsMenu and resets the sentinel; on screens
	 * that were never overridden nothing changes.
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) 
	{
		if (originalScreenLayout != -1) 
		{
			Configuration config = getResources().getConfiguration();
		    config.screenLayout = originalScreenLayout;
		    originalScreenLayout = -1;
		}
	}
	
	/**
	 * Applies the configured icon hue and text colour to the shared toolbar views; each lookup is
	 * null-checked because not every layout contains all of them.
	 */
	void RefreshColors()
	{
		ImageButton imageButtonBack = (ImageButton)this.findViewById(R.id.imageButtonBack);
	    if(imageButtonBack!=null) 
	    	imageButtonBack.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
	    ImageButton imageButtonMenu = (ImageButton)this.findViewById(R.id.imageButtonMenu);
	    if(imageButtonMenu!=null) 
	    	imageButtonMenu.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
	    
	    ImageView imageViewSeparator = (ImageView)this.findViewById(R.id.imageViewSeparator);
	    if(imageViewSeparator!=null)
	    	imageViewSeparator.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));	    
	    
	    TextView textViewCount = (TextView)this.findViewById(R.id.textViewCount);
	    if(textViewCount!=null)
	    {
	    	textViewCount.setTextColor(elneFenApplication.textColorNormal);
	    	textViewCount.setTypeface(Constants.typeface);
	    }
	}
	/**
	 * Empty hook called after a date is assigned; subclasses override it to reload what they
	 * display.
	 */
	void RefreshData()
	{
	}	
	/**
	 * Offers four choices whose list positions map to dates: 0 today, 1 tomorrow, 2 the day after,
	 * 3 any date from a picker.
	 */
	void SetFor(final BasicObject basicObject)
	{
		AlertDialogElement[] elements = { new AlertDialogElement(R.string.res_today, 0),
				new AlertDialogElement(R.string.res_tomorrow, 0), new AlertDialogElement(R.string.res_aftertomorrow, 0),
				new AlertDialogElement(R.string.res_scheduler, 0) };
		ListAdapter listAdapterStatuses = new AlertDialogAdapter(this, elneFenApplication, elements);	
		AlertDialog.Builder builderStatus = new AlertDialog.Builder(this);
		builderStatus.setSingleChoiceItems(listAdapterStatuses, -1, new DialogInterface.OnClickListener() 
	    {	    
	    	public void onClick(DialogInterface dialogStatus, int which) 
	        {	            
	    		Calendar selectedDate = Calendar.getInstance();	        	
	        	// Relative dates use Calendar.add, so month ends roll over correctly: tomorrow on
	        	// 31 January is 1 February.
	        	if(which == 0) 
	        	{
	        		SetForAssingDate(basicObject,selectedDate);
	        	}
	        	else if(which == 1) 
	        	{
	        		selectedDate.add(Calendar.DAY_OF_MONTH, 1);
	        		SetForAssingDate(basicObject,selectedDate);
	        	}
	        	else if(which == 2) 
	        	{
	        		selectedDate.add(Calendar.DAY_OF_MONTH, 2);
	        		SetForAssingDate(basicObject,selectedDate);
	        	}
	        	else
	        	{
	        		// The object is parked in basicObjectDate because the picker's shared listener
	        		// receives only the chosen date; the picker opens on today.
	        		basicObjectDate = basicObject;
	        		Calendar calendar = Calendar.getInstance();
					DatePickerDialog datePickerDialog = new DatePickerDialog(BasicActivity.this, CalendarDateSetListener, 
					calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
	        	}
				dialogStatus.dismiss();
	        }	    
	    });
	    builderStatus.show();	    			
	}
	/**
	 * GregorianCalendar(year, month, day) gives midnight of the chosen date, whereas the quick
	 * choices keep the current time of day.
	 */
	private DatePickerDialog.OnDateSetListener CalendarDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			Calendar date = new GregorianCalendar(year, monthOfYear,dayOfMonth);		
			SetForAssingDate(basicObjectDate,date);
		}
	};
	/**
	 * Dispatches on the runtime type: closet elements and outfits are scheduled through the
	 * application object, any other type only triggers a refresh.
	 */
	private void SetForAssingDate(BasicObject basicObject, Calendar date)
	{
		if(basicObject instanceof ClosetElement) elneFenApplication.SetClosetElementForDate(this,(ClosetElement)basicObject,true,date);
		else if(basicObject instanceof Outfit) elneFenApplication.SetOutfitForDate(this,(Outfit)basicObject,date);
		RefreshData();
	}
	/**
	 * Saves the image being edited to "DesignImage.png" and opens the designer with the same
	 * request code, so its result lands in the matching onActivityResult case that reloads that
	 * file; other codes write nothing.
	 */
	private void design(int designRequestCode)
	{
		// 17: background image, 21: model image
		switch (designRequestCode) 
		{
			case 17: Utils.saveBitmapToTempFile("DesignImage.png",elneFenApplication.configBackgroundImage); break;		
			case 21: Utils.saveBitmapToTempFile("DesignImage.png",elneFenApplication.configModelImage); break;
		}				
		Intent designImageIntent = new Intent(this,com.elnefen.DesignImage.class);
		startActivityForResult(designImageIntent, designRequestCode);
	}
	/**
	 * Request codes 14 to 16 and 18 to 20 obtain a raw image and pass it on to design(); 17 and 21
	 * accept the designed result. Whatever the code, the background view and toolbar colours are
	 * repainted at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
			// background image taken with the camera
			case 14:
			if (resultCode == RESULT_OK && data != null) 
			{
				Bundle extras = data.getExtras();
				if(extras!=null)
				{
					// The camera returns its picture as a Bitmap in the "data" extra; a missing
					// extra or bitmap leaves the settings untouched.
					Bitmap capturedImage = (Bitmap)extras.getParcelable("data");
					if(capturedImage != null)
					{
						Bitmap image = null;
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						// The bitmap is recompressed to PNG bytes at quality 100 so it can be
						// decoded again with the 240 by 400 target size.
						capturedImage.compress(Bitmap.CompressFormat.PNG, 100 , byteArrayOutputStream);
						try {						
							// On out-of-memory the error is reported to the application object and
							// image stays null, so nothing is stored and the designer is not
							// opened.
							image = GenericUtils.decodeByteArray(byteArrayOutputStream.toByteArray(), 240, 400);
						} catch (OutOfMemoryError e) { elneFenApplication.lowMemoryDetected(this,e); }							
						if(image != null)
						{
							elneFenApplication.configBackgroundImage = image;
							design(17);
						}
					}
				}
			}
			break;
		
			// background image picked from the gallery
			case 15:
			if (resultCode == RESULT_OK && data != null) 
			{
				// Resolves the MediaStore file path first and falls back to the URI's own path
				// when that returns null.
				Uri selectedImageUri = data.getData();
				String filePath = getRealPathFromURI(selectedImageUri); 
				if(filePath==null) filePath = selectedImageUri.getPath();
				Bitmap image = null;
				try {
					// Paths containing "http" are decoded by DecodeStream and get() waits on this
					// thread for the bitmap; other paths are decoded from the file. Any exception
					// is printed and leaves image null.
					if(filePath.contains("http"))
					{
						DecodeStream decode = 
						    new DecodeStream(filePath,240,400,GenericConstants.calculateInSampleSizeTypes.others);
						image = decode.execute().get();
					}
					else image = GenericUtils.decodeFile(filePath, 240, 400);
				}
				catch (OutOfMemoryError e) { elneFenApplication.lowMemoryDetected(this,e); }
				catch (Exception e) {e.printStackTrace();}
				if(image != null)
				{
					elneFenApplication.configBackgroundImage = image;
					design(17);
				}
			}
			break;
			// background image from the internet search
			case 16:
			// The internet search screen saves its pick to "InternetImage.png"; a cancelled search
			// skips loading it.
			if (resultCode == RESULT_OK) 
			{	
				Bitmap configBackgroundImage = Utils.loadBitmapFromTempFile("InternetImage.png");
				if(configBackgroundImage!=null)
				{						
					elneFenApplication.configBackgroundImage = configBackgroundImage;
					design(17);
				}
			}
			break;
			
			// background image back from the designer
			case 17:
			// Runs whatever the result code, so a cancelled designer still reloads the
			// "DesignImage.png" that design() wrote before starting it.
			Bitmap configBackgroundImage = Utils.loadBitmapFromTempFile("DesignImage.png");
			if(configBackgroundImage!=null)						
			{
				elneFenApplication.configBackgroundImage = configBackgroundImage;
				if(onConfigBackgroundImageChangedListener!=null) onConfigBackgroundImageChangedListener.ConfigBackgroundImageChanged();
			}
			break;		
			// model image taken with the camera
			case 18:
			if (resultCode == RESULT_OK && data != null) 
			{
				Bundle extras = data.getExtras();
				if(extras!=null)
				{
					Bitmap capturedImage = (Bitmap)extras.getParcelable("data");
					if(capturedImage != null)
					{
						Bitmap image = null;
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						capturedImage.compress(Bitmap.CompressFormat.PNG, 100 , byteArrayOutputStream);
						try {						
							image = GenericUtils.decodeByteArray(byteArrayOutputStream.toByteArray(), 240, 400);
						} catch (OutOfMemoryError e) { elneFenApplication.lowMemoryDetected(this,e); }							
						if(image != null)
						{
							elneFenApplication.configModelImage = image;
							design(21);
						}
					}		
				}
			}
			break;
			// model image picked from the gallery
			case 19:
			if (resultCode  == RESULT_OK && data != null) 
			{
				Uri selectedImageUri = data.getData();
				String filePath = getRealPathFromURI(selectedImageUri); 
				if(filePath==null) filePath = selectedImageUri.getPath();
				Bitmap image = null;
				try 
				{	
					// Same 240 by 400 decode as the gallery background case, without the branch
					// for "http" paths.
					image = GenericUtils.decodeFile(filePath, 240, 400);				
				}
				catch (OutOfMemoryError e) { elneFenApplication.lowMemoryDetected(this,e); }
				
				if(image != null)
				{
					elneFenApplication.configModelImage = image;
					design(21);
				}
			}
			break;
			// model image from the internet search
			case 20:
			if (resultCode == RESULT_OK) 
			{	
				Bitmap configModelImage = Utils.loadBitmapFromTempFile("InternetImage.png");
				if(configModelImage!=null)
				{						
					elneFenApplication.configModelImage = configModelImage;
					design(21);
				}
			}
			break;
			// model image back from the designer
			case 21:
			Bitmap configModelImage = Utils.loadBitmapFromTempFile("DesignImage.png");
			if(configModelImage!=null)						
			{
				elneFenApplication.configModelImage = configModelImage;
				if(onConfigModelImageChangedListener!=null) onConfigModelImageChangedListener.ConfigModelImageChanged();
			}
			break;
		}
		// Repaints the background as onResume does, so a newly designed background or a changed
		// colour shows as soon as the user returns.
		ImageView imageViewBackground = (ImageView)findViewById(R.id.imageViewBackground);
		if(elneFenApplication.background==ElneFenApplication.backgroundType.choosecolor)
		{
			imageViewBackground.setImageDrawable(null);
			imageViewBackground.setBackgroundColor(elneFenApplication.backgroundColor);
			imageViewBackground.setAlpha(255);
		}
		else
		{
			Drawable backgroundFromConfig = elneFenApplication.getBackground(this);
			if(backgroundFromConfig != null)
			{	
				imageViewBackground.setImageDrawable(backgroundFromConfig);
				imageViewBackground.setBackgroundColor(Color.TRANSPARENT);
				imageViewBackground.setAlpha(150);
			}
		}

		RefreshColors();
	}	
	/**
	 * Only the back key is handled here and reported as consumed; every other key goes to the
	 * platform.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		boolean ret = true;
		String className = this.getClass().getSimpleName();
		switch (keyCode) 
		{
		    case KeyEvent.KEYCODE_BACK:
			// Back on the main menu asks before quitting; on the add screens it warns about lost
			// changes; the designer and internet search cancel so their callers skip the result;
			// every other screen finishes with RESULT_OK.
			if(className.equals(MainMenu.class.getSimpleName())) exitQuestion();
			else if(className.equals(ClosetElementAdd.class.getSimpleName()) 
				|| className.equals(OutfitAdd.class.getSimpleName())
				|| className.equals(PackingAdd.class.getSimpleName()) || className.equals(CategoryAdd.class.getSimpleName())
				|| className.equals(SubCategoryAdd.class.getSimpleName()) || className.equals(StyleAdd.class.getSimpleName())
				|| className.equals(OutfitTemplateAdd.class.getSimpleName())) backWithQuestion();
			else if(className.equals(DesignImage.class.getSimpleName())
			 || className.equals(InternetImageSearch.class.getSimpleName())) backWithResultCancel();
			else backWithResultOk();
			break;				
			default: ret = super.onKeyDown(keyCode, event);  
		}	
		return ret;
	}
	/**
	 * Every screen inflates the same menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
 		return true;
	}
	/**
	 * Runs each time the menu is about to show, so icon tints and the online state are current.
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		for(int i=0; i<menu.size(); i++)
		{
			// The featured-apps item keeps its own colours; all others get the configured hue.
			if(menu.getItem(i).getItemId() != R.id.menu_featuredapps)
			{
				SetColorToMenuItem(menu.getItem(i));
			}
		}
		// The item at position 1 in the menu resource is enabled only while a connection is
		// available, so it depends on the order of items in that resource.
		if(GenericUtils.isOnline(this)) menu.getItem(1).setEnabled(true);
		else menu.getItem(1).setEnabled(false);
		return true;
	}
	/**
	 * The application-wide flag prevents a second config dialog while one is opening; it is set
	 * here and not cleared here.
	 */
	void openConfigMenu()
	{
		if(!elneFenApplication.isOpeningConfigMenu)
		{
			elneFenApplication.isOpeningConfigMenu = true;
			ImageView imageViewBackground = (ImageView)findViewById(R.id.imageViewBackground);
			ImageView imageViewModel = (ImageView)findViewById(R.id.imageViewModel);	
			GridLinesView gridLinesView = null;
			// id of the grid lines view
			View view = findViewById(69);
			if(view instanceof GridLinesView) gridLinesView =(GridLinesView)view;
			// The dialog gets the background, model and grid views so it can update them in place;
			// any of them may be null on screens that lack them.
			new ConfigDialog (this, elneFenApplication, imageViewBackground, imageViewModel, gridLinesView);
		}
	}
	/**
	 * Each link item starts an ACTION_VIEW intent; if starting it throws, for example when no app
	 * can open the link, the trace is printed and the item still counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean ret = true;
        Intent webIntent = null;        
        switch (item.getItemId()) 
        {
	        case R.id.menu_config: openConfigMenu(); break;
	        case R.id.menu_blog:
			    try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse("http://blog.sample-app.example")); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_facebook: 
	        	try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse("http://www.facebook.com/pages/Sample-App/000000000000000")); startActivity(webIntent); } 
		    	catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_twitter:
			    try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse("http://twitter.com/#!/Sample_App")); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_youtube:
	        	try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse("http://www.youtube.com/playlist?list=PL0000000000000000")); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_googleplus:
	        	try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse("https://plus.google.com/000000000000000000000")); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_pinterest:
	        	try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse("http://pinterest.com/sampleuser/sample-app/")); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;			    	
	        // The about dialog shows itself from its constructor, like the config dialog.
	        case R.id.menu_about: new AboutDialog(this); break;
	        case R.id.menu_mywarranties:	        	
	        	try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse(GenericConstants.MY_WARRANTIES_LITE_URI)); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_fashionplaces:
	        	try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse(GenericConstants.FASHION_PLACES_LITE_URI)); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_tidyhouse:
	        	try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse(GenericConstants.TIDYHOUSE_LITE_URI)); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_avatardesigner: 
    			try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse(GenericConstants.AVATARDESIGNER_LITE_URI)); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;
	        case R.id.menu_funnyadventure: 
	        	try { webIntent = new Intent(Intent.ACTION_VIEW); webIntent.setData(Uri.parse(GenericConstants.FUNNYADVENTURE_LITE_URI)); startActivity(webIntent); }
			    catch (Exception e) { e.printStackTrace(); } break;	        
	        // Items not listed go to the platform so it can report them unhandled.
	        default: ret = super.onOptionsItemSelected(item); break;
       }
       return ret;
    }
	/**
	 * Maps a content URI to the file path stored in the MediaStore DATA column.
	 */
	String getRealPathFromURI(Uri contentUri) 
	{
		String res = null;
		if(contentUri != null)
		{
		    String[] proj = { MediaStore.Images.Media.DATA };
		    // Returns null for a null URI or when no cursor, column or row comes back. Callers
		    // then fall back to the URI's path.
		    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		    if (cursor != null) 
		    {
		    	// A negative index means the provider has no DATA column; moveToFirst fails on an
		    	// empty result.
		    	int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		        if(column_index >= 0 && cursor.moveToFirst())
		        	res = cursor.getString(column_index);
		    }
		}
	    return res;
	}	
	/**
	 * The colour filter is set on the icon's drawable itself; an out-of-memory while building the
	 * filter is printed and the icon keeps its colours.
	 */
	void SetColorToMenuItem(MenuItem item)
	{
        try
        {
            BitmapDrawable drawable = (BitmapDrawable)item.getIcon();
            drawable.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        }
        catch (OutOfMemoryError e) { e.printStackTrace(); }
	}
	/**
	 * Sets the grid's column count from the display width and returns how many items fill one
	 * screen; the grid must already be laid out and the item layout must measure to a non-zero
	 * height.
	 */
	int SetGridViewNumCols_GetItemsPerPage(GridView gridView,int layoutId)
	{
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View viewItem = mInflater.inflate(layoutId, null);
		LinearLayout linearLayout = (LinearLayout)viewItem.findViewById(R.id.linearLayoutContainer);
		// Measuring with UNSPECIFIED specs gives the item container's natural height without a
		// parent.
		linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int cols = 3;
		// Display width picks the columns: 800 or more gives 5, 600 to 799 gives 4, anything
		// narrower 3.
		if(getWindowManager().getDefaultDisplay().getWidth() >= 800)cols = 5;
		else if(getWindowManager().getDefaultDisplay().getWidth() >= 600)cols = 4;
		gridView.setNumColumns(cols);	
		// Integer division drops a partial row: a grid 700 high with a 50 banner and items 130
		// high gives 650 / 130 = 5 rows, so 4 columns yield 20 items.
		int rows = (gridView.getHeight()-adViewHeight)/linearLayout.getMeasuredHeight();
		return cols * rows;
	}
}
