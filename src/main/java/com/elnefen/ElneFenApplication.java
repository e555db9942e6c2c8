package com.elnefen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.library.generic.GenericConstants;
import com.library.generic.GenericConstants.elementColor;
import com.library.generic.GenericUtils;
import com.library.mapview.MapViewConstants;
import com.elnefen.Category.categorySortCriteria;
import com.elnefen.ClosetElement.elementSortCriteria;
import com.elnefen.ClosetElement.elementStatus;
import com.elnefen.DataManager.imageSizeTypes;
import com.elnefen.DataManager.objectTypes;
import com.elnefen.Outfit.outfitSortCriteria;
import com.elnefen.Packing.packingSortCriteria;
import com.elnefen.Style.styleSortCriteria;
import com.elnefen.lite.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * As an Application subclass, one instance is created by the platform for the process before any
 * activity starts. Its instance fields therefore act as state shared by all screens until the
 * process is killed or closeApplication ends it.
 */
public class ElneFenApplication extends Application
{	
	static final String PREFS_NAME = "ElneFenPreferencesFile";	
	PowerManager.WakeLock wakeLock = null;
	static final int NUM_ROWS = 8;
	static final int NUM_COLS = 6;	
	static final int SCHEDULERS_MAX_LITE_VERSION = 100;
	static final int OUTFITS_MAX_LITE_VERSION = 100;
	static final int CLOSETELEMENTS_MAX_LITE_VERSION = 500;
	/**
	 * Backup file name. backUp writes it in the folder it is given, and restoreFromFile looks for
	 * it there and then in Constants.BACKUP_PATH_LITE. ReportDataBaseInformation reports its size
	 * and modification date.
	 */
	static final String BACKUP_FILE = "ElneFenBackUp.xml";

	//Properties
	//--------------------------------------
	ArrayList<ClosetElement> closetElements;
	ArrayList<String> recentsBrand;
	ArrayList<String> recentsShop;
	ArrayList<String> currencies;
	ArrayList<Outfit> outfits;
	ArrayList<Scheduler> schedulers;
	ArrayList<Category> categories;
	ArrayList<Packing> packings;
	ArrayList<Style> styles;
	ArrayList<OutfitTemplate> outfitTemplates;
	ArrayList<Undo> undo;
	Outfit selectedOutfit;
	ArrayList<Outfit> selectedOutfitList;
	ArrayList<ClosetElement> selectedClosetElementList;
	ClosetElement selectedClosetElement;
	Packing selectedPacking;
	OutfitTemplate selectedOutfitTemplate;
	Category selectedCategory;
	SubCategory selectedSubCategory;
	Style selectedStyle;	
	/**
	 * Set by a screen before it calls the matching add-or-modify method. With add, the method
	 * appends the object to its list after a successful write; with modify, it only shows the
	 * modified toast. Schedulers have no such field, because addOrModifyScheduler decides from the
	 * id.
	 */
	actionType selectedOutfitAction;  
	actionType selectedClosetElementAction;
	actionType selectedPackingAction;
	actionType selectedCategoryAction;
	actionType selectedSubCategoryAction;
	actionType selectedStyleAction;
	actionType selectedOutfitTemplateAction;
	/**
	 * Filter objects for the element and outfit lists. removeFilterClosetElements and
	 * removeFilterOutfits replace them with fresh instances built on this application.
	 */
	ClosetElementFilter closetElementFilter;
	OutfitFilter outfitFilter;
	ProductFilter productFilter;
	int editOutfitCurrentRow;
	int editOutfitCurrentCol;
	/**
	 * Set by backUp to the number of elements, outfits, schedulers and packings it wrote;
	 * categories, styles and templates are not included. It is shown with dateLastBackUp in
	 * ReportDataBaseInformation.
	 */
	int elementsLastBackUp; 
	Calendar dateLastBackUp;
	Weather weather;
	boolean weatherForecastOnStartup;
	String city;
	String country;
	int radius;	
	boolean grid;
	boolean usePassword;
	boolean allowCloseDataBase;
	String password;
	String taxRate;
	boolean showNextBackUp;
	String dropboxAccessKey;
	String dropboxAccessSecret;
	boolean filterBySeason;
	/**
	 * getModel switches on model. modelHairColor and modelSkinColor are read only when a female or
	 * male figure is first built and cached.
	 */
	modelType model = modelType.white;
	backgroundType background = backgroundType.wallpaper; 
	int modelSkinColor;
	int modelHairColor;
	int backgroundColor = Color.BLACK;
	int iconHueColor = 112;
	int textColorNormal = GenericUtils.getColorFromElementColor(elementColor.pink);
	int textColorData = Color.WHITE;
	int textColorCompulsory = GenericUtils.getColorFromElementColor(elementColor.fuchsia);
	ArrayList<BasicObjectInPacking> basicObjectsInPackingTemporal;
	ArrayList<ClosetElementInOutfit> closetElementsInOutfitTemporal;
	Bitmap configBackgroundImage;
	Bitmap configModelImage;
	boolean showWelcomeWindow;
	boolean allowShowAd;
	departmentType department = departmentType.woman;
	themeType theme = themeType.bydefault;
	int timesLastShowAd;
	boolean isInDeleteMode=false;
	boolean isInBlockUnblockMode=false;
	boolean isOpeningConfigMenu;
	/**
	 * Holds at most one listener; setOnClosetElementInOutfitViewChangedListener replaces whatever
	 * was there.
	 */
	OnClosetElementInOutfitViewChangedListener onClosetElementInOutfitViewChangedListener;
	/**
	 * Figures built lazily by getModel and returned unchanged on later calls. getModel rebuilds
	 * one only while its field is null.
	 */
	Drawable modelFemaleDrawable;
	Drawable modelFemaleBackDrawable;
	Drawable modelMaleDrawable;
	Drawable modelMaleBackDrawable;
	private Drawable modelWhiteDrawable;

	//Sort options
	sortType elementSortType = sortType.ascending;
	sortType outfitSortType = sortType.ascending;
	sortType packingSortType = sortType.ascending;
	sortType styleSortType = sortType.ascending;
	sortType categorySortType = sortType.ascending;
	elementSortCriteria elementSortCriter = elementSortCriteria.none;
	outfitSortCriteria outfitSortCriter = outfitSortCriteria.none;
	packingSortCriteria packingSortCriter = packingSortCriteria.none;
	styleSortCriteria styleSortCriter = styleSortCriteria.none;
	categorySortCriteria categorySortCriter = categorySortCriteria.none;

	/**
	 * Front or back. It chooses the figure getModel returns and the image the two-argument
	 * getDataBaseImage loads; changeShowImageType flips it.
	 */
	imageTypes showImageType = imageTypes.front;

	//Browse view
	viewType elementViewType = viewType.list;
	viewType outfitViewType = viewType.list;
	viewType packingViewType = viewType.list;
	viewType outfitTemplateViewType = viewType.list;

	outfitEditViewType editOutfitViewType = outfitEditViewType.free;	
	MapViewConstants.travelTypes travelType = MapViewConstants.travelTypes.walking;
	MapViewConstants.mapViewTypes mapViewType = MapViewConstants.mapViewTypes.map;

	boolean isStartWizzardFinish = false;
	
	//shareshop variables
	ShopStyleLook selectedShopStyleLook;
	ShopStyleProduct selectedShopStyleProduct;
	ArrayList<String> shopStyleBrandIds;
	ArrayList<String> shopStyleBrandValues;
	ArrayList<String> shopStyleManCategoryIds;
	ArrayList<String> shopStyleManCategoryValues;
	ArrayList<String> shopStyleWomanCategoryIds;
	ArrayList<String> shopStyleWomanCategoryValues;
	ArrayList<String> shopStylePriceIds;
	ArrayList<String> shopStylePriceValues;
	ArrayList<String> shopStyleSizeIds;
	ArrayList<String> shopStyleSizeValues;
	ArrayList<String> shopStyleColorIds;
	ArrayList<String> shopStyleColorValues;
	Boolean showClothing;
	Boolean showJewelry;
	Boolean showShoe;
	Boolean showBeauty;
	Boolean showShoppingMall;
	/**
	 * Query parameters shared by the search URLs below; each URL string is assembled once, when
	 * the class is loaded.
	 */
	private static final String SHOPSTYLE_PID = "?pid=YOUR_SHOPSTYLE_PID";
	private static final String SHOPSTYLE_FORMAT = "&format=json";
	/**
	 * The non-final URLs are extended in onCreate with a site parameter chosen from the locale, so
	 * reading them before onCreate gives the form without it. SHOPSTYLE_STYLEBOOK and
	 * SHOPSTYLE_LOOK are not extended there.
	 */
	static String SHOPSTYLE_SEARCH = "http://api.shopstyle.com/action/apiSearch" + SHOPSTYLE_PID + SHOPSTYLE_FORMAT;
	static String SHOPSTYLE_CATEGORYHISTOGRAM = "http://api.shopstyle.com/action/apiGetCategoryHistogram" + SHOPSTYLE_PID + SHOPSTYLE_FORMAT;
	static String SHOPSTYLE_BRANDS = "http://api.shopstyle.com/action/apiGetBrands" + SHOPSTYLE_PID + SHOPSTYLE_FORMAT;
	private static final String SHOPSTYLE_FILTERHISTOGRAM = "http://api.shopstyle.com/action/apiGetFilterHistogram" + SHOPSTYLE_PID + SHOPSTYLE_FORMAT;
	/**
	 * Prices, sizes and colors all call the filter-histogram action and differ only in the
	 * filterType parameter.
	 */
	static String SHOPSTYLE_PRICES = SHOPSTYLE_FILTERHISTOGRAM + "&filterType=Price";
	static String SHOPSTYLE_SIZES = SHOPSTYLE_FILTERHISTOGRAM + "&filterType=Size";
	static String SHOPSTYLE_COLORS = SHOPSTYLE_FILTERHISTOGRAM + "&filterType=Color";
	static String SHOPSTYLE_LOOKS = "http://api.shopstyle.com/action/apiGetLooks" + SHOPSTYLE_PID + SHOPSTYLE_FORMAT;
	static String SHOPSTYLE_STYLEBOOK = "http://api.shopstyle.com/action/apiGetStylebook" + SHOPSTYLE_PID + SHOPSTYLE_FORMAT + "&handle=samplehandle";
	static String SHOPSTYLE_LOOK = "http://api.shopstyle.com/action/apiGetLook" + SHOPSTYLE_PID + SHOPSTYLE_FORMAT + "&look=";

	//Constants
	//--------------------------------------
	static final int MODIFY_ELEMENT_REQUEST = 1;
	static final int VIEW_ELEMENT_REQUEST = 2;
	static final int SEND_REQUEST = 3;	
	static final int IMAGE_CAPTURE_REQUEST = 4;
	static final int IMAGE_GALLERY_REQUEST = 5;
	static final int IMAGE_INTERNET_REQUEST = 6;
	static final int IMAGE_DESIGN_REQUEST = 7;
	static final int LIST_ELEMENT_REQUEST = 8;
	static final int CHOOSE_OUTFIT_REQUEST = 9;
	static final int CHOOSE_CLOSET_ELEMENT_REQUEST = 10;
	static final int IMPORT_GALLERY_REQUEST = 11;
	static final int IMPORT_GALLERY_PROCESS_REQUEST = 12;
	static final int WEATHER_FORECAST_REQUEST = 13;
	static final int IMAGE_CAPTURE_REQUEST_CONFIG_BACKGROUND = 14;
	static final int IMAGE_GALLERY_REQUEST_CONFIG_BACKGROUND = 15;
	static final int IMAGE_INTERNET_REQUEST_CONFIG_BACKGROUND = 16;	
	static final int IMAGE_DESIGN_REQUEST_CONFIG_BACKGROUND = 17;
	static final int IMAGE_CAPTURE_REQUEST_CONFIG_MODEL = 18;
	static final int IMAGE_GALLERY_REQUEST_CONFIG_MODEL = 19;
	static final int IMAGE_INTERNET_REQUEST_CONFIG_MODEL = 20;
	static final int IMAGE_DESIGN_REQUEST_CONFIG_MODEL = 21;
	static final int ADD_CATEGORY_REQUEST = 22;
	static final int ADD_SUBCATEGORY_REQUEST = 23;
	static final int ADD_STYLE_REQUEST = 24;
	static final int CHOOSE_CLOSET_ELEMENT_FROM_TEMPLATE_REQUEST = 25;
	static final int ELEMENTSTATUS_STATISTICS = 26;

	/**
	 * Created in onCreate. The database wrapper methods check it for null, while the add, modify,
	 * delete and image methods call it directly and so assume onCreate has run.
	 */
	DataManager dataManager;

	enum actionType
	{
		add,
		modify,
	}

	/**
	 * In getModel, female, male and white use bundled figures. Camera, gallery and search all fall
	 * to the default branch, which loads the saved model image.
	 */
	enum modelType
	{
		female,
		male,
		white,
		camera,
		gallery,
		search,				
	}
	
	enum backgroundType
	{
		choosecolor,
		wallpaper,
		camera,
		gallery,
		search,				
	}
	
	/**
	 * Selects the request code in SelectPhotoFromGallery and SelectPhotoFromInternet, so a picked
	 * image for the config background or the config model can be told apart from any other.
	 */
	enum selectPhotoDestinationTypes
	{
		config_background,
		config_model,
		other
	}

	enum themeType
	{
		bydefault,
		pink,
		nature,
		zoom,
		beach,
		surfer,
		sunset,
		fashion,
		love,
		zen,
		cosmopolitan,
		financial,
		colors,
		water,
		butterfly,
		jeans,
		girl,
		snake,
		whitecolor,
		blackcolor,
		pinkcolor,
		winecolor,
		orangecolor,
		beigecolor,
	}

	//Lifecycle
	//--------------------------------------
	@Override
	public void onCreate() 
	{		
		super.onCreate();		
		// Flags set once per process start, before any screen can read them.
		allowShowAd=true;
		allowCloseDataBase = true;
		// Constants is initialized before anything else in onCreate. Later code here that reads
		// it, such as closeApplication's temp path, therefore sees it set up.
		Constants.initialize(this.getBaseContext());	
		dataManager = new DataManager(this.getApplicationContext());
		// The main lists start empty here and are filled later by loadAllFromDataBase. Code that
		// runs earlier sees empty lists rather than null.
		initializeLists();
		
		// Picks the search site's domain suffix from the default locale's country code,
		// upper-cased. GB gives .co.uk, FR gives .fr, DE gives .de, AU gives .co.au, and any other
		// code gives .com.
		StringBuilder site = new StringBuilder();
		site.append("www.shopstyle");
		if(Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("GB"))
			site.append(".co.uk");
		else if(Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("FR"))
			site.append(".fr");
		else if(Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("DE"))
			site.append(".de");
		else if(Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("AU"))
			site.append(".co.au");
		else 
			site.append(".com");
		
		// Appends the site parameter to seven of the static URLs. Application onCreate runs once
		// per process, so each URL is extended once per process start.
		SHOPSTYLE_SEARCH += "&site=" + site.toString();
		SHOPSTYLE_CATEGORYHISTOGRAM += "&site=" + site.toString();
		SHOPSTYLE_BRANDS += "&site=" + site.toString();
		SHOPSTYLE_PRICES += "&site=" + site.toString();
		SHOPSTYLE_SIZES += "&site=" + site.toString();
		SHOPSTYLE_COLORS += "&site=" + site.toString();
		SHOPSTYLE_LOOKS += "&site=" + site.toString();
		
		// Builds the currency choices as code-dash-symbol strings over all installed locales.
		// Currency.getInstance throws for a locale with no country or an unsupported one, and the
		// empty catch skips that locale. getSymbol uses the default locale, so the same code may
		// read USD-$ on one device and USD-US$ on another.
		currencies = new ArrayList<String>();
		for(Locale locale : Locale.getAvailableLocales()) 
		{
			try 
			{
				Currency currency = Currency.getInstance(locale);
				String cs = currency.getCurrencyCode() + "-" + currency.getSymbol();
				// Many locales share one currency, so a pair is added only the first time it
				// appears, keeping the list free of duplicates.
				if(!currencies.contains(cs))
					currencies.add(cs);
			}
			catch(Exception e)
			{
			}				
		}
		currencies.add("LBP-LBP"); //Lebanon
	}

	/**
	 * Returns the model figure for the current model type and front/back view, or null when it
	 * can't be built. The female and male front and back figures are recolored once with the hair
	 * and skin colors and cached in their fields. The white figure is cached as loaded. Camera,
	 * gallery and search reload the saved model file on every call.
	 */
	@SuppressWarnings("deprecation")
	Drawable getModel(Context context)
	{
		Drawable model = null;
		try
		{
			switch(this.model)
			{
				case female:
					if(showImageType==imageTypes.front)
					{
						if(modelFemaleDrawable==null)
							modelFemaleDrawable = Utils.getModelWithChangeColor(getResources(), R.drawable.modelfemale, modelHairColor, modelSkinColor);
						model = modelFemaleDrawable;
					}
					else
					{
						if(modelFemaleBackDrawable==null)
							modelFemaleBackDrawable = Utils.getModelWithChangeColor(getResources(), R.drawable.modelfemaleback, modelHairColor, modelSkinColor);
						model = modelFemaleBackDrawable;
					}
					break;
				case male:
					if(showImageType==imageTypes.front)
					{
						if(modelMaleDrawable==null)
							modelMaleDrawable = Utils.getModelWithChangeColor(getResources(), R.drawable.modelmale, modelHairColor, modelSkinColor);
						model = modelMaleDrawable;
					}
					else
					{
						if(modelMaleBackDrawable==null)
							modelMaleBackDrawable = Utils.getModelWithChangeColor(getResources(), R.drawable.modelmaleback, modelHairColor, modelSkinColor);
						model = modelMaleBackDrawable;
					}
					
					break;
				case white:
					if(modelWhiteDrawable==null)
						modelWhiteDrawable = getResources().getDrawable(R.drawable.modelwhite_small);
					model = modelWhiteDrawable;
					break;
				default:
					// Default covers camera, gallery and search; when the file can't be loaded,
					// model stays null.
					Bitmap bitmap = Utils.loadBitmapFromModelFile();
					if (bitmap!=null)
						model = (Drawable) new BitmapDrawable(bitmap);
					break;
			}
		}
		catch(OutOfMemoryError e)
		{
			lowMemoryDetected(context, e);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * Returns the saved background image. When no file exists yet, the bundled female background
	 * is decoded, saved to the background file so later calls load it from there, and returned.
	 * The result is null if both steps fail.
	 */
	@SuppressWarnings("deprecation")
	Drawable getBackground(Context context)
	{
		Drawable background = null;
		try
		{
			Bitmap bitmap = Utils.loadBitmapFromBackgroundFile();
			if (bitmap!=null)
				background = (Drawable) new BitmapDrawable(bitmap);
			else
			{
				bitmap = GenericUtils.decodeResource(getResources(), R.drawable.background_female);
				if(bitmap!=null)
				{
					Utils.saveBitmapToBackgroundFile(bitmap);
					background = (Drawable) new BitmapDrawable(bitmap);
				}
			}
		}
		catch(OutOfMemoryError e)
		{
			lowMemoryDetected(context, e);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return background;
	}
	
	/**
	 * Maps each washing-label value to the drawable resource of the same name, loaded through the
	 * caller's context. A value with no case here returns null, as does a load failure. Running
	 * out of memory goes to lowMemoryDetected, as in the other image getters.
	 */
	Drawable getWashingTip(Context context, elementWashingTip washingTip)
	{
		Drawable drawable = null;
		try
		{
			switch(washingTip)
			{
				case label_b_any:
					drawable = context.getResources().getDrawable(R.drawable.label_b_any);
					break;
					
				case label_b_dont_s:
					drawable = context.getResources().getDrawable(R.drawable.label_b_dont_s);
					break;
					
				case label_b_nonchl:
					drawable = context.getResources().getDrawable(R.drawable.label_b_nonchl);
					break;
					
				case label_dc_a:
					drawable = context.getResources().getDrawable(R.drawable.label_dc_a);
					break;
					
				case label_dc_circle:
					drawable = context.getResources().getDrawable(R.drawable.label_dc_circle);
					break;
					
				case label_dc_donot:
					drawable = context.getResources().getDrawable(R.drawable.label_dc_donot);
					break;
					
				case label_dc_f:
					drawable = context.getResources().getDrawable(R.drawable.label_dc_f);
					break;
					
				case label_dc_p:
					drawable = context.getResources().getDrawable(R.drawable.label_dc_p);
					break;
					
				case label_dr_donot:
					drawable = context.getResources().getDrawable(R.drawable.label_dr_donot);
					break;
					
				case label_dr_line:
					drawable = context.getResources().getDrawable(R.drawable.label_dr_line);
					break;
					
				case label_hndw:
					drawable = context.getResources().getDrawable(R.drawable.label_hndw);
					break;
					
				case label_hndw30cb:
					drawable = context.getResources().getDrawable(R.drawable.label_hndw30cb);
					break;
					
				case label_hndw40cb:
					drawable = context.getResources().getDrawable(R.drawable.label_hndw40cb);
					break;
					
				case label_ir_dontt:
					drawable = context.getResources().getDrawable(R.drawable.label_ir_dontt);
					break;
					
				case label_ir_tall:
					drawable = context.getResources().getDrawable(R.drawable.label_ir_tall);
					break;
					
				case label_ir_tallh:
					drawable = context.getResources().getDrawable(R.drawable.label_ir_tallh);
					break;
					
				case label_ir_talll:
					drawable = context.getResources().getDrawable(R.drawable.label_ir_talll);
					break;
					
				case label_ir_tallm:
					drawable = context.getResources().getDrawable(R.drawable.label_ir_tallm);
					break;
					
				case label_mw30c:
					drawable = context.getResources().getDrawable(R.drawable.label_mw30c);
					break;
					
				case label_mw40c:
					drawable = context.getResources().getDrawable(R.drawable.label_mw40c);
					break;
					
				case label_mw50c:
					drawable = context.getResources().getDrawable(R.drawable.label_mw50c);
					break;
					
				case label_mw60c:
					drawable = context.getResources().getDrawable(R.drawable.label_mw60c);
					break;
					
				case label_mw70c:
					drawable = context.getResources().getDrawable(R.drawable.label_mw70c);
					break;
					
				case label_mw95c:
					drawable = context.getResources().getDrawable(R.drawable.label_mw95c);
					break;
					
				case label_td_donot:
					drawable = context.getResources().getDrawable(R.drawable.label_td_donot);
					break;
					
				case label_td_nor_h:
					drawable = context.getResources().getDrawable(R.drawable.label_td_nor_h);
					break;
					
				case label_td_nor_l:
					drawable = context.getResources().getDrawable(R.drawable.label_td_nor_l);
					break;
					
				case label_td_nor_m:
					drawable = context.getResources().getDrawable(R.drawable.label_td_nor_m);
					break;
					
				case label_td_norm:
					drawable = context.getResources().getDrawable(R.drawable.label_td_norm);
					break;
					
				case label_td_nornh:
					drawable = context.getResources().getDrawable(R.drawable.label_td_nornh);
					break;
					
				case label_w_donot:
					drawable = context.getResources().getDrawable(R.drawable.label_w_donot);
					break;

				case label_wr_donot:
					drawable = context.getResources().getDrawable(R.drawable.label_wr_donot);
					break;
			}
		}
		catch(OutOfMemoryError e)
		{
			lowMemoryDetected(context, e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * Replaces the seven main lists with new empty ones; the recents, currencies and search lists
	 * are untouched. Code still holding a reference to an old list keeps its old contents, so it
	 * has to re-read the fields afterwards.
	 */
	void initializeLists()
	{
		closetElements = new ArrayList<ClosetElement>();
		outfits = new ArrayList<Outfit>();
		schedulers = new ArrayList<Scheduler>();
		categories = new ArrayList<Category>();
		styles = new ArrayList<Style>();
		packings = new ArrayList<Packing>();
		outfitTemplates = new ArrayList<OutfitTemplate>();
	}

	/**
	 * Fills the main lists from the database in this order: elements, outfits, schedulers,
	 * categories, styles, packings, templates. A given handler first receives what code 200 with
	 * the count from getNumElementsOutfitsSchedulersPackings as a string, the same code backUp
	 * uses for its total. It is then passed to the element, outfit, scheduler and packing loaders.
	 * Nothing happens when dataManager is null.
	 */
	void loadAllFromDataBase(Handler handler)
	{
		if(dataManager!=null)
		{
			if(handler!=null) handler.sendMessage(handler.obtainMessage(200, String.valueOf(dataManager.getNumElementsOutfitsSchedulersPackings())));
			dataManager.getAllElements(this, handler);
			dataManager.getAllOutfits(this, handler);
			dataManager.getAllSchedulers(this, handler);			
			dataManager.getAllCategories(this);
			dataManager.getAllStyles(this);
			dataManager.getAllPackings(this, handler);			
			dataManager.getAllOutfitTemplates(this);
			System.gc();
		}
	}

	/**
	 * These wrappers return false, or do nothing, while dataManager is still null, that is, before
	 * onCreate has created it.
	 */
	boolean openDataBase()
	{
		return dataManager!=null ? dataManager.open(this.getPackageName()) : false;
	}

	boolean isDataBaseOpen()
	{
		return dataManager!=null ? dataManager.istDataBaseOpen() : false;
	}

	void closeDataBase()
	{
		if(dataManager!=null)
			dataManager.close();
	}

	/**
	 * Alarms and calendar entries are cancelled first, while the lists still hold the objects
	 * their ids and names come from. The database is cleared afterwards, and the in-memory lists
	 * are left as they are.
	 */
	void removeAllData()
	{
		if(dataManager!=null)
		{
			removeAllNotifications();
			dataManager.removeAllData();
		}
	}

	boolean existDataBaseLiteVersion()
	{
		return dataManager!=null ? dataManager.existDataBaseLiteVersion() : false;
	}

	/**
	 * Closes the database and deletes temp files before killing the process, because nothing
	 * placed after killProcess can be counted on to run.
	 */
	void closeApplication()
	{
		closeDataBase();
		GenericUtils.deleteTempFiles(Constants.TEMP_PATH);
		int id = android.os.Process.myPid();
		android.os.Process.killProcess(id);
		System.exit(0);
	}
	
	/**
	 * Sends an error report carrying the throwable and the text from ReportDataBaseInformation.
	 * When closeApplication is true, it then runs the same shutdown steps as closeApplication;
	 * otherwise the app keeps running.
	 */
	void closeApplicationSendingErrorMail(Context context, Throwable throwable, boolean closeApplication)
	{		
		GenericUtils.sendErrorReport(context, ReportDataBaseInformation(), throwable, "support@help.example", context.getString(R.string.app_name), GenericConstants.reportTypes.error);
		if(closeApplication)
		{
			closeDataBase();
			GenericUtils.deleteTempFiles(Constants.TEMP_PATH);
			int id = android.os.Process.myPid();
			android.os.Process.killProcess(id);
			System.exit(0);
		}
	}
	
	/**
	 * Shows a dialog that the back key can't dismiss. Its single button opens a help page in the
	 * browser when the device is online, then sends the error report and ends the process. The
	 * context must be one that can show a dialog, normally an Activity.
	 */
	void lowMemoryDetected(final Context context, final Throwable throwable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.error_small);
		builder.setMessage(getString(R.string.res_errorlowmemory));
		builder.setCancelable(false);
		builder.setNeutralButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				if(GenericUtils.isOnline(context))
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://help.example/2012/03/what-do-you-have-to-do-in-case-of.html"));
						// The activity is started from the Application, which is not an Activity,
						// so the intent needs FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// This call sits outside the online check, so accepting the dialog ends the app
				// whether or not the page opened.
				closeApplicationSendingErrorMail(context, throwable, true);
			}
		});					
		builder.show();
	}

	/**
	 * Schedules a wake-up alarm at 00:01 on the status date when statusReminder is set and that
	 * moment is still ahead. calendarTime is the element's own statusDate object, so the element
	 * keeps the changed time; milliseconds are not reset. Example: a status date of 3 May 18:20
	 * becomes 3 May 00:01:00, and at 3 May 10:00 no alarm is set.
	 */
	void addClosetElementNotifications(ClosetElement closetElement)
	{
		if(closetElement.statusReminder)
		{
			Calendar calendarTime = closetElement.statusDate;
	        calendarTime.set(Calendar.HOUR_OF_DAY, 0);
	        calendarTime.set(Calendar.MINUTE, 1);
	        calendarTime.set(Calendar.SECOND, 0);
	        if(calendarTime.after(Calendar.getInstance()))
	        {        	
	        	AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        	// removeClosetElementNotifications rebuilds this PendingIntent from the same id
	        	// and name to cancel the alarm.
	        	alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTime.getTimeInMillis(), Utils.getDisplayNotificationPendingIntent(getBaseContext(), Utils.getDisplayNotificationClosetElementId(closetElement.id), closetElement.name));
	        }
		}
	}
	
	/**
	 * Cancels only when statusReminder is currently true. addOrModifyClosetElement runs this
	 * before its write, so the alarm for the old date is dropped before a new one is set.
	 */
	void removeClosetElementNotifications(ClosetElement closetElement)
	{
		if(closetElement.statusReminder)
		{
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(Utils.getDisplayNotificationPendingIntent(getBaseContext(), Utils.getDisplayNotificationClosetElementId(closetElement.id), closetElement.name));
		}
	}

	/**
	 * Handles two independent notices for a packing, each at 00:01 on its date and only when that
	 * moment is still ahead: a calendar entry when addCalendarEntry is set, and a wake-up alarm
	 * when reminder is set. Both reuse packing.date itself, so the packing's date is left at
	 * 00:01:00. Example: a date of 12 July 15:30 checked on 12 July at 08:00 is already past, so
	 * neither notice is created.
	 */
	void addPackingNotifications(Packing packing)
	{
		if(packing.addCalendarEntry)
		{
			Calendar calendarTime = packing.date;
	        calendarTime.set(Calendar.HOUR_OF_DAY, 0);
	        calendarTime.set(Calendar.MINUTE, 1);
	        calendarTime.set(Calendar.SECOND, 0);
	        // The id returned by AddCalendarEntry is kept on the packing.
	        // removePackingNotifications deletes the entry only when this id is above 0.
	        if(calendarTime.after(Calendar.getInstance()))
				packing.calendarEntryId = GenericUtils.AddCalendarEntry(getBaseContext(), getBaseContext().getResources().getString(R.string.res_reminder), String.format(getBaseContext().getResources().getString(R.string.res_yourpackingfortoday), packing.name), calendarTime.getTimeInMillis());
		}
		if(packing.reminder)
		{
			Calendar calendarTime = packing.date;
	        calendarTime.set(Calendar.HOUR_OF_DAY, 0);
	        calendarTime.set(Calendar.MINUTE, 1);
	        calendarTime.set(Calendar.SECOND, 0);
	        if(calendarTime.after(Calendar.getInstance()))
	        {        	
	        	AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        	// The alarm is keyed by packing.id as it is now. For a packing not yet written
	        	// that id is -1, and moveNewPackingReminder moves the alarm after the write.
	        	alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTime.getTimeInMillis(), Utils.getDisplayNotificationPendingIntent(getBaseContext(), packing.id, packing.name));
	        }
		}
	}
	
	/**
	 * A new packing is armed before its first write, under the default id -1, so that its calendar
	 * entry id is stored with it; once the write has given it an id, its reminder moves to that id.
	 */
	void moveNewPackingReminder(Packing packing)
	{
		if(packing.reminder)
		{
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(Utils.getDisplayNotificationPendingIntent(getBaseContext(), -1, packing.name));
			if(packing.date.after(Calendar.getInstance()))
				alarmManager.set(AlarmManager.RTC_WAKEUP, packing.date.getTimeInMillis(), Utils.getDisplayNotificationPendingIntent(getBaseContext(), packing.id, packing.name));
		}
	}
	
	/**
	 * Deletes the calendar entry only when its id is positive and the date is still ahead, then
	 * sets the id to 0; an entry whose date has passed is kept, and so is its id. The alarm is
	 * cancelled with the packing's current id and name. The packing's date is left at 00:01:00, as
	 * in addPackingNotifications.
	 */
	void removePackingNotifications(Packing packing)
	{
		if(packing.calendarEntryId>0)
		{
			Calendar calendarTime = packing.date;
	        calendarTime.set(Calendar.HOUR_OF_DAY, 0);
	        calendarTime.set(Calendar.MINUTE, 1);
	        calendarTime.set(Calendar.SECOND, 0);
	        if(calendarTime.after(Calendar.getInstance()))
	        {
				GenericUtils.DeleteCalendarEntry(getBaseContext(), packing.calendarEntryId);
				packing.calendarEntryId = 0;
	        }
		}
		if(packing.reminder)
		{
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(Utils.getDisplayNotificationPendingIntent(getBaseContext(), packing.id, packing.name));
		}
	}
	
	/**
	 * Sets an alarm at 00:01 on the date from getDate when reminder is set and that moment is
	 * ahead. A scheduler with dayOfWeek of 0 or more repeats weekly from that first time; any
	 * other gets a single alarm. The time fields are set on whatever object getDate returns.
	 */
	void addSchedulerNotifications(Scheduler scheduler)
	{
		if(scheduler.reminder)
		{
			Calendar calendarTime = scheduler.getDate();
	        calendarTime.set(Calendar.HOUR_OF_DAY, 0);
	        calendarTime.set(Calendar.MINUTE, 1);
	        calendarTime.set(Calendar.SECOND, 0);
	        if(calendarTime.after(Calendar.getInstance()))
	        {
	        	PendingIntent pendingIntent = Utils.getDisplayNotificationPendingIntent(getBaseContext(), Utils.getDisplayNotificationSchedulerId(scheduler.id), Utils.getDisplayNotificationSchedulerName(scheduler));
	        	AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        	// 1000 * 60 * 60 * 24 * 7 is 604,800,000 ms, one week, well within int range.
	        	if(scheduler.dayOfWeek>-1)
	        		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarTime.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent);
	        	else
	        		alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTime.getTimeInMillis(), pendingIntent);
	        }
		}
	}

	void removeSchedulerNotifications(Scheduler scheduler)
	{
		if(scheduler.reminder)
		{
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(Utils.getDisplayNotificationPendingIntent(getBaseContext(), Utils.getDisplayNotificationSchedulerId(scheduler.id), Utils.getDisplayNotificationSchedulerName(scheduler)));
		}
	}

	/**
	 * Cancels notices for everything in the three lists that carry them; categories, styles and
	 * templates have none.
	 */
	void removeAllNotifications()
	{
		for(ClosetElement ce : closetElements)
			removeClosetElementNotifications(ce);
		
		for(Packing p : packings)
			removePackingNotifications(p);
		
		for(Scheduler s : schedulers)
			removeSchedulerNotifications(s);
	}
	
	/**
	 * Writes only the status fields for the given id. The in-memory element and its reminder alarm
	 * are not changed here, so a caller that changes the status must update those itself. Returns
	 * false after showing an error with the name, or true after a toast.
	 */
	boolean modifyClosetElementStatus(Context context, int id, String name, int status, Calendar statusDate, String statusPerson)
	{	
		boolean result = false;
		if(!dataManager.persistElementStatus(id, status, statusDate, statusPerson))
		{
			GenericUtils.showError(context, String.format(getString(R.string.res_erroraddmodifyelementdatabase), name));
		}
		else
		{
			Toast.makeText(context, getString(R.string.res_closetelement_modified), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}
	
	/**
	 * Shortcut with both the toast and the error dialog on.
	 */
	boolean addOrModifyClosetElement(Context context, ClosetElement closetElement)
	{	
		return addOrModifyClosetElement(context, closetElement, true, true);
	}
	
	boolean addOrModifyClosetElement(Context context, ClosetElement closetElement, boolean showToast, boolean showError)
	{	
		boolean result = false;
		// Cancelled before the write so the alarm for the old date or reminder setting goes away.
		// If the write then fails, the alarm is not set again.
		removeClosetElementNotifications(closetElement);
		if(!dataManager.persistElement(closetElement))
		{
			if(showError) GenericUtils.showError(context, String.format(getString(R.string.res_erroraddmodifyelementdatabase), closetElement.name));
		}
		else
		{	
			addClosetElementNotifications(closetElement);			
			// The object is appended only when the screen set selectedClosetElementAction to add.
			// With modify, the list is left unchanged and only the toast differs.
			if(selectedClosetElementAction==actionType.add){closetElements.add(closetElement); if(showToast) Toast.makeText(context, getString(R.string.res_closetelement_added), Toast.LENGTH_SHORT).show();}
			else if(showToast) Toast.makeText(context, getString(R.string.res_closetelement_modified), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/**
	 * Shortcuts: this one keeps the toast on, and the next one also keeps the error dialog on.
	 */
	boolean removeClosetElement(Context context, ClosetElement closetElement)
	{
		return removeClosetElement(context, closetElement, true);
	}

	boolean removeClosetElement(Context context, ClosetElement closetElement, boolean showToast)
	{
		return removeClosetElement(context, closetElement, showToast, true);
	}
		
	/**
	 * Returns an empty string when the element is unused. Otherwise it returns a formatted message
	 * naming the outfits and packings that hold it and counting the schedulers that name it in any
	 * of their five slots. Each outfit or packing is listed once because of the break, and each
	 * scheduler is counted once. Elements are matched by id, not identity.
	 */
	String closetElementInUse(ClosetElement closetElement)
	{	
		boolean inUse = false;
		int schedulersCount = 0;
		String outfitsInUseList = "";
		String packingsInUseList = "";
		String result = "";
		for(Outfit o : outfits)
		{
			for(ClosetElementInOutfit el: o.closetElementsInOutfit)
			{
				if(el.closetElement.id==closetElement.id)
				{
					outfitsInUseList += ", " + o.name;
					inUse = true;
					break;
				}
			}
		}

		for(Scheduler s : schedulers)
		{
			if((s.closetElement!=null && s.closetElement.id==closetElement.id)||
			   (s.closetElement2!=null && s.closetElement2.id==closetElement.id)||
			   (s.closetElement3!=null && s.closetElement3.id==closetElement.id)||
			   (s.closetElement4!=null && s.closetElement4.id==closetElement.id)||
			   (s.closetElement5!=null && s.closetElement5.id==closetElement.id))
			{
				schedulersCount++;
				inUse = true;
			}										
		}

		for(Packing p : packings)
		{
			for(BasicObjectInPacking e : p.objects)
			{
				if((e.basicObject instanceof ClosetElement)&&(e.basicObject.id==closetElement.id))
				{
					packingsInUseList += ", " + p.name;
					inUse = true;
					break;
				}
			}
		}
		
		if(inUse)
		{
			// Each name was added with a leading comma and space, so substring(2) drops the first
			// pair: ", Summer, Work" becomes "Summer, Work".
			if(outfitsInUseList.length()>0) outfitsInUseList = outfitsInUseList.substring(2);
			if(packingsInUseList.length()>0) packingsInUseList = packingsInUseList.substring(2, packingsInUseList.length());
			result = String.format(getString(R.string.res_errordeleteelementinuse), closetElement.name, outfitsInUseList, schedulersCount, packingsInUseList);
		}
		return result;		
	}
	
	/**
	 * Deletes from the database first. Only on success is the alarm cancelled and the element
	 * removed from the list by equals. Usage in outfits, schedulers and packings is not checked
	 * here; closetElementInUse answers that.
	 */
	boolean removeClosetElement(Context context, ClosetElement closetElement, boolean showToast, boolean showError)
	{
		boolean result = false;
		if(!dataManager.deleteElement(closetElement))
		{
			if(showError) GenericUtils.showError(context, String.format(getString(R.string.res_errordeleteelementdatabase), closetElement.name));
		}
		else
		{
			removeClosetElementNotifications(closetElement);
			closetElements.remove(closetElement);
			if(showToast) Toast.makeText(context, getString(R.string.res_closetelement_deleted), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}
	
	/**
	 * Same pattern as closet elements but without alarms: write first, then append only when
	 * selectedOutfitAction is add. A failed write shows an error naming the outfit and returns
	 * false.
	 */
	boolean addOrModifyOutfit(Context context, Outfit outfit)
	{	
		boolean result = false;
		if(!dataManager.persistOutfit(outfit))
			GenericUtils.showError(context, String.format(getString(R.string.res_erroraddmodifyoutfitdatabase), outfit.name));
		else
		{
			if(selectedOutfitAction==actionType.add){outfits.add(outfit); Toast.makeText(context, getString(R.string.res_outfit_added), Toast.LENGTH_SHORT).show();}
			else Toast.makeText(context, getString(R.string.res_outfit_modified), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/**
	 * Returns an empty string when no scheduler slot or packing refers to the outfit. Otherwise it
	 * returns a message with the outfit name, the number of schedulers and the packing names.
	 * Matching is by id, and each packing is listed once because of the break.
	 */
	String outfitInUse(Outfit outfit)
	{	
		boolean inUse = false;
		int schedulersCount = 0;
		String packingsInUseList = "";
		String result = "";

		for(Scheduler s : schedulers)
		{
			if((s.outfit!=null && s.outfit.id==outfit.id)||
			   (s.outfit2!=null && s.outfit2.id==outfit.id)||
			   (s.outfit3!=null && s.outfit3.id==outfit.id)||
			   (s.outfit4!=null && s.outfit4.id==outfit.id)||
			   (s.outfit5!=null && s.outfit5.id==outfit.id))
			{
				schedulersCount++;
				inUse = true;
			}										
		}

		for(Packing p : packings)
		{
			for(BasicObjectInPacking e : p.objects)
			{
				if((e.basicObject instanceof Outfit)&&(e.basicObject.id==outfit.id))
				{
					packingsInUseList += ", " + p.name;
					inUse = true;
					break;
				}
			}
		}

		if(inUse)
		{
			if(packingsInUseList.length()>0)
				packingsInUseList = packingsInUseList.substring(2, packingsInUseList.length());
			result = String.format(getString(R.string.res_errordeleteoutfitinuse), outfit.name, schedulersCount, packingsInUseList);
		}
		return result;		
	}
	
	/**
	 * Like removeClosetElement, this does not consult outfitInUse. On success the outfit leaves
	 * the list by equals and a toast is shown.
	 */
	boolean removeOutfit(Context context, Outfit outfit)
	{
		boolean result = false;
		if(!dataManager.deleteOutfit(outfit))
			GenericUtils.showError(context, String.format(getString(R.string.res_errordeleteoutfitdatabase), outfit.name));
		else
		{
			outfits.remove(outfit);
			Toast.makeText(context, getString(R.string.res_outfit_deleted), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}
	
	/**
	 * When another category already has exactly the same name, compared case-sensitively, the
	 * method returns true without writing, appending or showing a toast. The category itself is
	 * skipped by identity, so re-saving it under its own name still writes. Example: adding "Tops"
	 * when "Tops" exists does nothing, while "tops" is written.
	 */
	boolean addOrModifyCategory(Context context, Category category)
	{	
		boolean result = true;
		for(Category c : categories)
			if((c!=category)&&(c.name.equals(category.name)))
				return result;
		
		if(!dataManager.persistCategory(category))
		{
			GenericUtils.showError(context, String.format(getString(R.string.res_erroraddmodifycategorydatabase), category.name));
			result = false;
		}
		else
		{
			if(selectedCategoryAction==actionType.add){categories.add(category); Toast.makeText(context, getString(R.string.res_category_added), Toast.LENGTH_SHORT).show();}
			else Toast.makeText(context, getString(R.string.res_category_modified), Toast.LENGTH_SHORT).show();
		}		
		return result;
	}

	/**
	 * Deletion is refused while any closet element has this category's id, and the error lists
	 * every such element. Otherwise the database delete runs, and only on success is the category
	 * removed from the list.
	 */
	boolean removeCategory(Context context, Category category)
	{
		boolean result = false;
		
		boolean inUse = false;
		String elementsInUseList = "";
		for(ClosetElement el: closetElements)
		{
			if(el.category==category.id)
			{
				elementsInUseList += ", " + el.name;
				inUse = true;
			}
		}

		if(inUse)
		{
			// elementsInUseList is non-empty whenever inUse is true, so substring(2) always has a
			// leading comma and space to drop.
			GenericUtils.showError(context, String.format(getString(R.string.res_errordeletecategoryinuse), category.name, elementsInUseList.substring(2, elementsInUseList.length())));
		}
		else if(!dataManager.deleteCategory(category))
		{
			GenericUtils.showError(context, String.format(getString(R.string.res_errordeletecategorydatabase), category.name));
		}
		else
		{
			categories.remove(category);
			Toast.makeText(context, getString(R.string.res_category_deleted), Toast.LENGTH_SHORT).show();
			result = true;
		}				
		return result;
	}
	
	/**
	 * Duplicate names are checked only among the given category's subcategories, so two categories
	 * may hold subcategories with the same name. As with categories, a duplicate returns true with
	 * no write.
	 */
	boolean addOrModifySubCategory(Context context, Category category, SubCategory subCategory)
	{	
		boolean result = true;
		for(SubCategory sc : category.subCategories)
			if((sc!=subCategory)&&(sc.name.equals(subCategory.name)))
				return result;
		
		if(!dataManager.persistSubCategory(category, subCategory))
		{
			GenericUtils.showError(context, String.format(getString(R.string.res_erroraddmodifysubcategorydatabase), subCategory.name));
			result = false;
		}
		else
		{
			if(selectedSubCategoryAction==actionType.add){category.subCategories.add(subCategory); Toast.makeText(context, getString(R.string.res_subcategory_added), Toast.LENGTH_SHORT).show();}
			else Toast.makeText(context, getString(R.string.res_subcategory_modified), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	boolean removeSubCategory(Context context, Category category, SubCategory subCategory)
	{
		boolean result = false;

		boolean inUse = false;
		String elementsInUseList = "";
		for(ClosetElement el: closetElements)
		{
			// Both ids are compared, matching how elements store a subcategory alongside its
			// category.
			if(el.category==category.id && el.subCategory==subCategory.id)
			{
				elementsInUseList += ", " + el.name;
				inUse = true;
			}
		}
		
		if(inUse)
		{
			GenericUtils.showError(context, String.format(getString(R.string.res_errordeletesubcategoryinuse), subCategory.name, elementsInUseList.substring(2, elementsInUseList.length())));
		}
		else if(!dataManager.deleteSubCategory(category, subCategory))
		{
			GenericUtils.showError(context, String.format(getString(R.string.res_errordeletesubcategorydatabase), subCategory.name));
		}
		else
		{
			// Removes from the instance found by id in categories, which may be a different object
			// from the category argument.
			getCategoryById(category.id).subCategories.remove(subCategory);
			Toast.makeText(context, getString(R.string.res_subcategory_deleted), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}
	
	boolean addOrModifyStyle(Context context, Style style)
	{	
		boolean result = true;
		// Same rule as categories: another style with the same name ends the call with true and no
		// write (the style itself is skipped by identity).
		for(Style s : styles)
			if((s!=style)&&(s.name.equals(style.name)))
				return result;
		
		if(!dataManager.persistStyle(style))
		{
			GenericUtils.showError(context, String.format(getString(R.string.res_erroraddmodifystyledatabase), style.name));
			result = false;
		}
		else
		{
			if(selectedStyleAction==actionType.add){styles.add(style); Toast.makeText(context, getString(R.string.res_style_added), Toast.LENGTH_SHORT).show();}
			else Toast.makeText(context, getString(R.string.res_style_modified), Toast.LENGTH_SHORT).show();
		}		
		return result;
	}

	/**
	 * Deletion is refused while any element or outfit has this style's id in its style field. Both
	 * name lists go into the error, and either of them may be empty.
	 */
	boolean removeStyle(Context context, Style style)
	{
		boolean result = false;
		
		boolean inUse = false;
		String elementsInUseList = "";
		for(ClosetElement el: closetElements)
		{
			if(el.style==style.id)
			{
				elementsInUseList += ", " + el.name;
				inUse = true;
			}
		}

		String outfitsInUseList = "";
		for(Outfit o: outfits)
		{
			if(o.style==style.id)
			{
				outfitsInUseList += ", " + o.name;
				inUse = true;
			}
		}

		if(inUse)
		{
			if(elementsInUseList.length()>0) elementsInUseList = elementsInUseList.substring(2, elementsInUseList.length());
			if(outfitsInUseList.length()>0) outfitsInUseList = outfitsInUseList.substring(2, outfitsInUseList.length());
			GenericUtils.showError(context, String.format(getString(R.string.res_errordeletestyleinuse), style.name, elementsInUseList, outfitsInUseList));
		}
		else if(!dataManager.deleteStyle(style))
		{
			GenericUtils.showError(context, String.format(getString(R.string.res_errordeletestyledatabase), style.name));
		}
		else
		{
			styles.remove(style);
			Toast.makeText(context, getString(R.string.res_style_deleted), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}
	
	/**
	 * Decides add or modify from the id: greater than -1 means the scheduler is already stored.
	 * The old alarm is cancelled before the write and a new one is set only after success, so a
	 * failed write leaves no alarm. After success, both widget provider classes are sent a refresh
	 * broadcast.
	 */
	boolean addOrModifyScheduler(Context context, Scheduler scheduler)
	{	
		boolean result = false;
		actionType action = actionType.add;
		if(scheduler.id>-1)
			action = actionType.modify;
		
		removeSchedulerNotifications(scheduler);
		if(!dataManager.persistScheduler(scheduler))
		{
			GenericUtils.showError(context, getString(R.string.res_erroraddmodifyschedulerdatabase));
		}
		else
		{	
			addSchedulerNotifications(scheduler);			
			if(action==actionType.add){schedulers.add(scheduler); Toast.makeText(context, getString(R.string.res_scheduler_added), Toast.LENGTH_SHORT).show();}
			else Toast.makeText(context, getString(R.string.res_scheduler_modified), Toast.LENGTH_SHORT).show();
			UpdateWidget(context);
			result = true;
		}
		return result;
	}

	boolean addOrModifyOutfitTemplate(Context context, OutfitTemplate outfitTemplate)
	{	
		boolean result = false;
		if(!dataManager.persistOutfitTemplate(outfitTemplate))
			GenericUtils.showError(context, String.format(getString(R.string.res_erroraddmodifyoutfittemplatedatabase), outfitTemplate.name));
		else
		{
			if(selectedOutfitTemplateAction==actionType.add){outfitTemplates.add(outfitTemplate); Toast.makeText(context, getString(R.string.res_outfittemplate_added), Toast.LENGTH_SHORT).show(); }
			else Toast.makeText(context, getString(R.string.res_outfittemplate_modified), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	boolean removeOutfitTemplate(Context context, OutfitTemplate outfitTemplate)
	{
		boolean result = false;
		if(!dataManager.deleteOutfitTemplate(outfitTemplate))
			GenericUtils.showError(context, String.format(getString(R.string.res_errordeleteoutfittemplatedatabase), outfitTemplate.name));
		else
		{
			outfitTemplates.remove(outfitTemplate);
			Toast.makeText(context, getString(R.string.res_outfittemplate_deleted), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}
	
	/**
	 * Sends the same refresh action to the normal and the large provider class by explicit
	 * intents, so each size receives it.
	 */
	private void UpdateWidget(Context context)
	{
		Intent updateWidgetIntent = new Intent(context, Widget_ShowWearToday_Provider.class);
    	updateWidgetIntent.setAction("ACTION_WIDGET_UPDATE_FROM_BUTTON_REFRESH");
		sendBroadcast(updateWidgetIntent);
		
		Intent updateWidget_LargeIntent = new Intent(context, Widget_ShowWearToday_Provider_Large.class);
    	updateWidget_LargeIntent.setAction("ACTION_WIDGET_UPDATE_FROM_BUTTON_REFRESH");
    	sendBroadcast(updateWidget_LargeIntent);
	}

	/**
	 * Database delete first. On success the alarm is cancelled, the scheduler leaves the list by
	 * equals, and the widgets are sent a refresh.
	 */
	boolean removeScheduler(Context context, Scheduler scheduler)
	{
		boolean result = false;
		if(!dataManager.deleteScheduler(scheduler))
		{
			GenericUtils.showError(context, getString(R.string.res_errordeleteschedulerdatabase));
		}
		else
		{
			removeSchedulerNotifications(scheduler);
			schedulers.remove(scheduler);
			Toast.makeText(context, getString(R.string.res_scheduler_deleted), Toast.LENGTH_SHORT).show();
			UpdateWidget(context);
			result = true;
		}
		return result;
	}
	
	/**
	 * Arms the notices before the write so that the calendar entry id set by
	 * addPackingNotifications is stored with the packing. The earlier notices are removed first,
	 * so a changed date doesn't leave an old entry or alarm behind. If the write fails, the new
	 * notices are removed again.
	 */
	boolean addOrModifyPacking(Context context, Packing packing)
	{	
		boolean result = false;
		// Read before persistPacking, because the moveNewPackingReminder step after it depends on
		// whether the alarm was first set under -1.
		boolean isNew = packing.id == -1;
		removePackingNotifications(packing);
		addPackingNotifications(packing);
		
		if(!dataManager.persistPacking(packing))
		{
			removePackingNotifications(packing);
			GenericUtils.showError(context, String.format(getString(R.string.res_erroraddmodifypackingdatabase), packing.name));
		}
		else
		{
			if(isNew) moveNewPackingReminder(packing);
			if(selectedPackingAction==actionType.add){packings.add(packing); Toast.makeText(context, getString(R.string.res_packing_added), Toast.LENGTH_SHORT).show();}
			else Toast.makeText(context, getString(R.string.res_packing_modified), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/**
	 * Database delete first. On success the notices are removed, the packing leaves the list by
	 * equals, and its alarm is cancelled once more, this time through the caller's context.
	 */
	boolean removePacking(Context context, Packing packing)
	{
		boolean result = false;
		if(!dataManager.deletePacking(packing))
		{
			GenericUtils.showError(context, getString(R.string.res_errordeletepackingdatabase));
		}
		else
		{
			removePackingNotifications(packing);
			packings.remove(packing);
			if(packing.reminder)
			{
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(Utils.getDisplayNotificationPendingIntent(context, packing.id, packing.name));
			}
			Toast.makeText(context, getString(R.string.res_packing_deleted), Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/**
	 * Linear lookup by id over the in-memory list: the first match is returned, or null when none
	 * has that id. The getters below follow the same rule.
	 */
	ClosetElement getClosetElementById(int id)
	{
		for(ClosetElement ce : closetElements)
			if(ce.id==id)
				return ce;
		return null;
	}
	
	Outfit getOutfitById(int id)
	{
		for(Outfit o : outfits)
			if(o.id==id)
				return o;
		return null;
	}
	
	OutfitTemplate getOutfitTemplateById(int id)
	{
		for(OutfitTemplate o : outfitTemplates)
			if(o.id==id)
				return o;
		return null;
	}
	
	Scheduler getSchedulerById(int id)
	{
		for(Scheduler s : schedulers)
			if(s.id==id)
				return s;
		return null;
	}
	
	Category getCategoryById(int id)
	{
		for(Category c : categories)
			if(c.id==id)
				return c;
		return null;
	}

	/**
	 * Searches only the given category's subcategories, so the same subcategory id under another
	 * category is not found.
	 */
	SubCategory getSubCategoryById(Category category, int id)
	{
		for(SubCategory c : category.subCategories)
			if(c.id==id)
				return c;
		return null;
	}
	
	Style getStyleById(int id)
	{
		for(Style s : styles)
			if(s.id==id)
				return s;
		return null;
	}

	Packing getPackingById(int id)
	{
		for(Packing p : packings)
			if(p.id==id)
				return p;
		return null;
	}
	
	/**
	 * Counts outfits, not placements: the break stops at the first match, so an element placed
	 * twice in one outfit adds 1. Slots whose closetElement is null are skipped.
	 */
	int getNumOutfitsUsedClosetElement(int closetElementId)
	{
		int cuantity = 0;
		for(Outfit outfit : outfits)
		{
			for(ClosetElementInOutfit el: outfit.closetElementsInOutfit)
			{
				if(el.closetElement!=null && el.closetElement.id==closetElementId)
				{
					cuantity++;
					break;
				}
			}
		}
		return cuantity;
	}

	int getNumSchedulersUsedClosetElement(int closetElementId)
	{
		int count = 0;
		for(Scheduler s : schedulers)
		{
			// A scheduler counts once even when the element fills several of its five slots.
			if((s.closetElement!=null && s.closetElement.id==closetElementId)||
			   (s.closetElement2!=null && s.closetElement2.id==closetElementId)||
			   (s.closetElement3!=null && s.closetElement3.id==closetElementId)||
			   (s.closetElement4!=null && s.closetElement4.id==closetElementId)||
			   (s.closetElement5!=null && s.closetElement5.id==closetElementId))
				count++;										
		}
		return count;
	}

	int getNumSchedulersUsedOutfit(int outfitId)
	{
		int count = 0;
		for(Scheduler s : schedulers)
		{
			if((s.outfit!=null && s.outfit.id==outfitId)||
			   (s.outfit2!=null && s.outfit2.id==outfitId)||
			   (s.outfit3!=null && s.outfit3.id==outfitId)||
			   (s.outfit4!=null && s.outfit4.id==outfitId)||
			   (s.outfit5!=null && s.outfit5.id==outfitId))
				count++;										
		}
		return count;
	}

	/**
	 * Counts packings, not entries: each packing adds at most 1 because of the break.
	 */
	int getNumPackingsUsedClosetElement(int closetElementId)
	{
		int count = 0;
		for(Packing p : packings)
		{
			for(BasicObjectInPacking e : p.objects)
			{
				if((e.basicObject instanceof ClosetElement)&&(e.basicObject.id==closetElementId))
				{
					count++;
					break;
				}
			}
		}
		return count;
	}

	int getNumPackingsUsedOutfit(int outfitId)
	{
		int count = 0;
		for(Packing p : packings)
		{
			for(BasicObjectInPacking e : p.objects)
			{
				if((e.basicObject instanceof Outfit)&&(e.basicObject.id==outfitId))
				{
					count++;
					break;
				}
			}
		}
		return count;
	}

	/**
	 * Replaces the filter with a new one built from this application, then hands it the full
	 * element list. removeFilterOutfits does the same for outfits.
	 */
	void removeFilterClosetElements()
	{
		closetElementFilter = new ClosetElementFilter(this);
		closetElementFilter.visibleClosetElements(closetElements);
	}
	
	void removeFilterOutfits()
	{
		outfitFilter = new OutfitFilter(this);
		outfitFilter.visibleOutfits(outfits);
	}
	
	/**
	 * Resets a per-object flag across the whole list. unSelectedClosetElements and
	 * unSelectedOutfits do the same for isSelected.
	 */
	void enabledClosetElements()
	{
		for(ClosetElement ce : closetElements)
			ce.enabled = true;
	}
	
	void unSelectedClosetElements()
	{
		for(ClosetElement ce : closetElements)
			ce.isSelected = false;
	}
	
	void unSelectedOutfits()
	{
		for(Outfit o : outfits)
			o.isSelected = false;
	}
	
	/**
	 * Copies the list into a PrimaryObject array so that the one counter below serves outfits,
	 * elements, packings and templates alike.
	 */
	int CountfilterOutfits(String filter)
	{
		return CountfilterElements(outfits.toArray(new PrimaryObject[outfits.size()]), filter);
	}
		
	int CountfilterClosetElements(String filter)
	{
		return CountfilterElements(closetElements.toArray(new PrimaryObject[closetElements.size()]), filter);
	}
	
	int CountfilterPackings(String filter)
	{
		return CountfilterElements(packings.toArray(new PrimaryObject[packings.size()]), filter);
	}
	
	int CountfilterOutfitTemplates(String filter)
	{
		return CountfilterElements(outfitTemplates.toArray(new PrimaryObject[outfitTemplates.size()]), filter);
	}
	
	/**
	 * Counts objects whose visibility is 0. With a filter, an object also needs the filter text in
	 * its name or description, compared upper-cased in the default locale; a null filter counts
	 * every visible object. Example: filter "red" counts a visible "Red Dress" and a visible item
	 * described as "dark red", but not a hidden one.
	 */
	private int CountfilterElements(PrimaryObject items[], String filter)
	{
		int count = 0;
		for(PrimaryObject element : items)
		{
			if(element.visibility==0)
			{
				if(filter!=null)
				{
					if(element.name.toUpperCase(Locale.getDefault()).contains(filter.toUpperCase(Locale.getDefault())) ||
					   element.description.toUpperCase(Locale.getDefault()).contains(filter.toUpperCase(Locale.getDefault())))
					{
						count++;
					}
				}
				else
				{
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Counts subcategories across all categories with no visibility check. A null filter counts
	 * them all, which is how ReportDataBaseInformation gets its total.
	 */
	int CountfilterSubCategories(String filter)
	{
		int count = 0;
		for(Category c : categories)
		{
			for(SubCategory sc : c.subCategories)
			{
				if(filter!=null)
				{
					if(sc.name.toUpperCase(Locale.getDefault()).contains(filter.toUpperCase(Locale.getDefault())))
					{
						count++;
					}
				}
				else
				{
					count++;
				}
			}
		}		
		return count;
	}

	/**
	 * Same as the subcategory count, but over style names.
	 */
	int CountfilterStyles(String filter)
	{
		int count =0;
		for(Style s : styles)
		{
			if(filter!=null)
			{
				if(s.name.toUpperCase(Locale.getDefault()).contains(filter.toUpperCase(Locale.getDefault())))
				{
					count++;
				}
			}
			else
			{
				count++;
			}
		}			
		return count;
	}


	/**
	 * Shortcut that asks before replacing a full scheduler.
	 */
	void SetOutfitForDate(Context context, Outfit outfit, Calendar date)
	{
		SetOutfitForDate(context, outfit, true, date);
	}
	
	/**
	 * Adds the outfit to the scheduler for the date. If that scheduler already holds the outfit in
	 * any of its five slots, nothing happens. If all five slots are full, the scheduler is
	 * replaced, after a yes/no dialog when ask is true. Otherwise the outfit goes into the first
	 * free slot, or into a new scheduler when the date has none.
	 */
	void SetOutfitForDate(final Context context, final Outfit outfit, boolean ask, Calendar date)
	{
		final Scheduler scheduler = getSchedulerFromDate(date);
		final Calendar fdate = date;
		boolean alredyInList = false;
		boolean maxScheduler = false;
		if(scheduler!=null)
		{
			// Membership here uses equals, unlike the id matching used elsewhere in this class.
			if(((scheduler.outfit!=null)&&(scheduler.outfit.equals(outfit)))||
			   ((scheduler.outfit2!=null)&&(scheduler.outfit2.equals(outfit)))||
			   ((scheduler.outfit3!=null)&&(scheduler.outfit3.equals(outfit)))||
			   ((scheduler.outfit4!=null)&&(scheduler.outfit4.equals(outfit)))||
			   ((scheduler.outfit5!=null)&&(scheduler.outfit5.equals(outfit))))
				alredyInList = true;	
			else if((scheduler.outfit!=null)&&(scheduler.outfit2!=null)&&(scheduler.outfit3!=null)&&(scheduler.outfit4!=null)&&(scheduler.outfit5!=null))
				maxScheduler = true;
		}
		
		if(!alredyInList)
		{
			if(maxScheduler)
			{
				if(ask)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(getString(R.string.res_schedulerexistreplace));
					builder.setCancelable(false);
					builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							// The whole scheduler is deleted, closet elements included. When that
							// delete succeeds, getSchedulerFromDate no longer finds it, and the
							// outfit starts a fresh scheduler on its own.
							removeScheduler(context, scheduler);
							createNewOutfitSchedulerForDate(context, outfit, fdate);
						}
					});
					builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});
					builder.show();
				}
				else
				{
					removeScheduler(context, scheduler);
					createNewOutfitSchedulerForDate(context, outfit, fdate);
				}
			}
			else
			{
				createNewOutfitSchedulerForDate(context, outfit, fdate);
			}
		}
	}
	
	/**
	 * Fills the first empty outfit slot of the date's scheduler, or of a new Scheduler when the
	 * date has none, then saves through addOrModifyScheduler. If no slot is empty, the outfit is
	 * not stored, but the scheduler is still saved.
	 */
	private void createNewOutfitSchedulerForDate(Context context, Outfit outfit, Calendar date)
	{
		Scheduler scheduler = getSchedulerFromDate(date);
		if(scheduler==null)
		{
			scheduler = new Scheduler();
		}
		if(scheduler.outfit==null)
			scheduler.outfit = outfit;
		else if(scheduler.outfit2==null)
			scheduler.outfit2 = outfit;
		else if(scheduler.outfit3==null)
			scheduler.outfit3 = outfit;
		else if(scheduler.outfit4==null)
			scheduler.outfit4 = outfit;
		else if(scheduler.outfit5==null)
			scheduler.outfit5 = outfit;
		// The caller's Calendar object becomes the scheduler's date, replacing any it had.
		scheduler.date = date;
		addOrModifyScheduler(context, scheduler);
	}
	
	/**
	 * Closet-element counterpart of SetOutfitForDate, with the same rules applied to the five
	 * closetElement slots.
	 */
	void SetClosetElementForDate(final Context context, final ClosetElement closetElement, boolean ask, Calendar date)
	{
		final Scheduler scheduler = getSchedulerFromDate(date);
		final Calendar fdate = date;
		boolean alredyInList = false;
		boolean maxScheduler = false;
		if(scheduler!=null)
		{
			if(((scheduler.closetElement!=null)&&(scheduler.closetElement.equals(closetElement)))||
			   ((scheduler.closetElement2!=null)&&(scheduler.closetElement2.equals(closetElement)))||
			   ((scheduler.closetElement3!=null)&&(scheduler.closetElement3.equals(closetElement)))||
			   ((scheduler.closetElement4!=null)&&(scheduler.closetElement4.equals(closetElement)))||
			   ((scheduler.closetElement5!=null)&&(scheduler.closetElement5.equals(closetElement))))
				alredyInList = true;	
			else if((scheduler.closetElement!=null)&&(scheduler.closetElement2!=null)&&(scheduler.closetElement3!=null)&&(scheduler.closetElement4!=null)&&(scheduler.closetElement5!=null))
				maxScheduler = true;
		}
		
		if(!alredyInList)
		{
			if(maxScheduler)
			{
				if(ask)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(getString(R.string.res_schedulerexistreplace));
					builder.setCancelable(false);
					builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							removeScheduler(context, scheduler);
							createNewClosetElementSchedulerForDate(context, closetElement, fdate);
						}
					});
					builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});
					builder.show();
				}
				else
				{
					removeScheduler(context, scheduler);
					createNewClosetElementSchedulerForDate(context, closetElement, fdate);
				}
			}
			else
			{
				createNewClosetElementSchedulerForDate(context, closetElement, fdate);
			}
		}
	}
	
	/**
	 * Same slot filling as createNewOutfitSchedulerForDate, on the closetElement slots.
	 */
	private void createNewClosetElementSchedulerForDate(Context context, ClosetElement closetElement, Calendar date)
	{
		Scheduler scheduler = getSchedulerFromDate(date);
		if(scheduler==null)
		{
			scheduler = new Scheduler();
		}
		if(scheduler.closetElement==null)
			scheduler.closetElement = closetElement;
		else if(scheduler.closetElement2==null)
			scheduler.closetElement2 = closetElement;
		else if(scheduler.closetElement3==null)
			scheduler.closetElement3 = closetElement;
		else if(scheduler.closetElement4==null)
			scheduler.closetElement4 = closetElement;
		else if(scheduler.closetElement5==null)
			scheduler.closetElement5 = closetElement;
		scheduler.date = date;
		addOrModifyScheduler(context, scheduler);
	}
	
	/**
	 * Downloads a sample data file sized for the screen width and feeds it to the SAX parser.
	 * Returns true only when the server answers 200 and the parser reports success. Any other
	 * status, a parse failure or an exception gives false.
	 */
	public boolean restoreFromUrl(Handler handler)
	{
    	URI uri;
    	HttpResponse response;
    	HttpEntity entity;
    	try
    	{
    		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    		int width =  display.getWidth();
    		// The width picks the variant: below 320 the 240 file, below 480 the 320 file, below
    		// 600 the 480 file, otherwise the 600 file. Example: a 400-pixel-wide display gets the
    		// 320 file.
    		if(width<320)
    			uri = new URI("https://data.example/download/TestData_240.xml");
    		else if(width<480)
    			uri = new URI("https://data.example/download/TestData_320.xml");
    		else if(width<600)
    			uri = new URI("https://data.example/download/TestData_480.xml");
    		else
    			uri = new URI("https://data.example/download/TestData_600.xml");
    		
    		HttpGet method = new HttpGet(GenericUtils.getServerUrl(uri.toString())); 
    		HttpClient client = new DefaultHttpClient();
    		response = client.execute(method);
    		if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
    		{
    			entity = response.getEntity();
    			ElneFenSaxParser parser = new ElneFenSaxParser();
    			if(!parser.parse(entity.getContent(), this, false, handler))
    				return false;
    			return true;
    		}
			return false;
    	}
		catch (Exception e)
		{
			e.printStackTrace();
    	}
    	return false;
	}

	/**
	 * Parses the backup file in the given folder or, when it is missing there, the one in
	 * Constants.BACKUP_PATH_LITE. When neither exists, nothing happens. Exceptions are only
	 * printed, and the method returns nothing.
	 */
	public void restoreFromFile(Handler handler, String path) 
	{
		try
		{
			File file = new File(path, BACKUP_FILE);
			if(file.exists())
			{
				ElneFenSaxParser parser = new ElneFenSaxParser();
				parser.parse(new FileInputStream(file), this, true, handler);
			}
			else
			{
				file = new File(Constants.BACKUP_PATH_LITE, BACKUP_FILE);
				if(file.exists())
				{
					ElneFenSaxParser parser = new ElneFenSaxParser();
					parser.parse(new FileInputStream(file), this, true, handler);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();					
		}
	}

	/**
	 * Writes the main lists into one XML file, numbering each kind from 1 in list order. The
	 * database-id to backup-id pairs are recorded in SparseIntArray maps so that references
	 * between objects use the new numbers. Categories and styles go first because elements use
	 * their maps, and elements and outfits come before schedulers and packings, which use theirs.
	 * The database file itself is copied afterwards when asked.
	 */
	void backUp(Handler handler, String path, Boolean backUpDataBase)
	{
		SparseIntArray mapingCl = new SparseIntArray();
		SparseIntArray mapingOut = new SparseIntArray();
		SparseIntArray mapingCat = new SparseIntArray();
		SparseIntArray mapingSty = new SparseIntArray();
		SparseIntArray mapingOutT = new SparseIntArray();
		try
		{
			int idElement = 1;
			int idOutfit = 1;
			int idCategory = 1;  
			int idScheduler = 1;
			int idStyle = 1;
			int idPacking = 1;
			int idOutfitTemplate = 1;
			File file = new File(path, BACKUP_FILE);
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bufferedWriter.write("<data>\n");
			// Total for the progress display: elements, outfits, schedulers and packings plus 1.
			// Categories, styles and templates are not counted.
			if(handler!=null) handler.sendMessage(handler.obtainMessage(200, String.valueOf(1 + closetElements.size() + outfits.size() + schedulers.size() + packings.size())));
			
			// SparseIntArray.get returns 0 for a missing key, and 0 is also stored for key 0. An
			// id of 0 and an id never written both map to 0, which the writers treat as "write no
			// tag".
			mapingCat.put(0, 0);
			for(Category category : categories)
			{
				bufferedWriter.write(getXmlFromCategory(category, idCategory, mapingCat));
				idCategory++;
			}
			
			mapingSty.put(0, 0);
			for(Style style : styles)
			{
				bufferedWriter.write(getXmlFromStyle(style, idStyle, mapingSty));
				idStyle++;
			}
			
			for(ClosetElement closetElement : closetElements)
			{
				bufferedWriter.write(getXmlFromElement(closetElement, idElement, mapingCl, mapingCat, mapingSty));
				idElement++;
				// Running count: the four counters each start at 1, so subtracting 4 gives the
				// number written. After the first element: 2 + 1 + 1 + 1 - 4 = 1.
				if(handler!=null) handler.sendMessage(handler.obtainMessage(250, String.valueOf(idElement + idOutfit + idScheduler + idPacking - 4)));
			}
			
			for(Outfit outfit : outfits)
			{
				bufferedWriter.write(getXmlFromOutfit(outfit, idOutfit, mapingCl, mapingOut, mapingSty));
				idOutfit++;
				if(handler!=null) handler.sendMessage(handler.obtainMessage(250, String.valueOf(idElement + idOutfit + idScheduler + idPacking - 4)));
			}

			for(Scheduler scheduler : schedulers)
			{
				bufferedWriter.write(getXmlFromScheduler(scheduler, idScheduler, mapingCl, mapingOut));
				idScheduler++;
				if(handler!=null) handler.sendMessage(handler.obtainMessage(250, String.valueOf(idElement + idOutfit + idScheduler + idPacking - 4)));
			}

			for(Packing packing : packings)
			{
				bufferedWriter.write(getXmlFromPacking(packing, idPacking, mapingCl, mapingOut));
				idPacking++;
				if(handler!=null) handler.sendMessage(handler.obtainMessage(250, String.valueOf(idElement + idOutfit + idScheduler + idPacking - 4)));
			}
			
			// Templates are written last and are not part of the progress count.
			for(OutfitTemplate outfitTemplate : outfitTemplates)
			{
				bufferedWriter.write(getXmlFromOutfitTemplate(outfitTemplate, idOutfitTemplate, mapingOutT, mapingCat));
				idOutfitTemplate++;
			}
			bufferedWriter.write("</data>");
			bufferedWriter.flush();
			bufferedWriter.close();
			fileWriter.close();
			// The backup statistics are set only after the file is closed; an exception earlier
			// skips them and the database copy.
			elementsLastBackUp =  closetElements.size() + outfits.size() + schedulers.size() + packings.size(); 
			dateLastBackUp = Calendar.getInstance();
			
			// Change backup file permissions when external storage is not writable
			if(!Environment.getExternalStorageDirectory().canWrite())
			{
			    try
			    {
			    	// 0755 is octal: the owner can read, write and execute, while group and others
			    	// can read and execute.
			    	chmod(file, 0755);
				}
			    catch(Exception e)
			    {
					e.printStackTrace();					
			    }
			}
		  
			System.gc();
			// The database file copy is made only when the caller asks for it and dataManager
			// exists.
			if(dataManager!=null && backUpDataBase)
			{
				dataManager.backupDataBase(this.getPackageName());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
	}	
	
	/**
	 * Calls the platform's hidden android.os.FileUtils.setPermissions through reflection, passing
	 * -1 for both the owner and group arguments, and returns its int result. It throws when that
	 * class or method can't be found or invoked; backUp catches this.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int chmod(File path, int mode) throws Exception
    {
        Class fileUtils = Class.forName("android.os.FileUtils");
        Method setPermissions = fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);
        return (Integer)setPermissions.invoke(null, path.getAbsolutePath(), mode, -1, -1);         
    }
	
	//XML methods
	//----------------------------------------------------------------------
	private String getXmlFromElement(ClosetElement closetElement, int idElement, SparseIntArray mapingCl, SparseIntArray mapingCat, SparseIntArray mapingSty)
	{
		// Builds one element record. Text goes through URLEncoder and images become Base64 PNG.
		// Most fields are written only when they differ from their default (false, 0, none,
		// available or empty), so a reader must treat a missing tag as that default.
		StringBuilder builder = new StringBuilder();
		builder.append("\t<element>\n");
		// Recorded before the outfit, scheduler and packing writers run, because they look this
		// element up by its database id.
		mapingCl.put(closetElement.id, idElement);
		builder.append("\t\t<idElement>").append(idElement).append("</idElement>\n");
		// URL-encoding keeps XML markup out of the text: "Tee & Jeans <new>" becomes
		// "Tee+%26+Jeans+%3Cnew%3E".
		builder.append("\t\t<name>").append(URLEncoder.encode(closetElement.name)).append("</name>\n");
		if(closetElement.description!=null)
			if(!closetElement.description.equals(""))
				builder.append("\t\t<description>").append(URLEncoder.encode(closetElement.description)).append("</description>\n");
		// Each image is fetched, compressed to lossless PNG and Base64-encoded. getImage is called
		// once for the null check and again for the data, and clearImages runs only after both
		// images are encoded.
		if(closetElement.getImage(this)!=null)
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			closetElement.getImage(this).compress(Bitmap.CompressFormat.PNG, 100, bao);
			builder.append("\t\t<image>").append(ElneFenBase64.encodeToString(bao.toByteArray(), 0)).append("</image>\n");
		}
		if(closetElement.getImageBack(this)!=null)
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			closetElement.getImageBack(this).compress(Bitmap.CompressFormat.PNG, 100, bao);
			builder.append("\t\t<imageBack>").append(ElneFenBase64.encodeToString(bao.toByteArray(), 0)).append("</imageBack>\n");
		}
		closetElement.clearImages();
		// Looked up through the style map, so the tag holds the backup id. A style of 0, or one
		// that was not written, gets 0 and is omitted.
		if(mapingSty.get(closetElement.style)!=0)
			builder.append("\t\t<style>").append(mapingSty.get(closetElement.style)).append("</style>\n");
		if(mapingSty.get(closetElement.styleSecond)!=0)
			builder.append("\t\t<styleSecond>").append(mapingSty.get(closetElement.styleSecond)).append("</styleSecond>\n");
		if(closetElement.isForSpring)
			builder.append("\t\t<isForSpring>").append(closetElement.isForSpring).append("</isForSpring>\n");
		if(closetElement.isForSummer)
			builder.append("\t\t<isForSummer>").append(closetElement.isForSummer).append("</isForSummer>\n");
		if(closetElement.isForAutumn)
			builder.append("\t\t<isForAutumn>").append(closetElement.isForAutumn).append("</isForAutumn>\n");
		if(closetElement.isForWinter)
			builder.append("\t\t<isForWinter>").append(closetElement.isForWinter).append("</isForWinter>\n");
		if(mapingCat.get(closetElement.category)!=0)
			builder.append("\t\t<category>").append(mapingCat.get(closetElement.category)).append("</category>\n");
		// Subcategory ids are written unmapped, matching the category writer, which keeps each
		// subcategory's database id.
		builder.append("\t\t<subCategory>").append(closetElement.subCategory).append("</subCategory>\n");
		// Colors, washing tips and status are stored by enum ordinal, so reordering those enums
		// would change what existing backups mean.
		if(closetElement.color!=elementColor.none)
			builder.append("\t\t<color>").append(closetElement.color.ordinal()).append("</color>\n");
		if(closetElement.colorSecond!=elementColor.none)
			builder.append("\t\t<colorSecond>").append(closetElement.colorSecond.ordinal()).append("</colorSecond>\n");
		if(closetElement.brand!=null)
			if(!closetElement.brand.equals(""))
				builder.append("\t\t<brand>").append(URLEncoder.encode(closetElement.brand)).append("</brand>\n");
		if(closetElement.size!=null)
			if(!closetElement.size.equals(""))
				builder.append("\t\t<size>").append(URLEncoder.encode(closetElement.size)).append("</size>\n");
		if(closetElement.shop!=null)
			if(!closetElement.shop.equals(""))
				builder.append("\t\t<shop>").append(URLEncoder.encode(closetElement.shop)).append("</shop>\n");
		if(closetElement.price!=0)
			builder.append("\t\t<price>").append(closetElement.price).append("</price>\n");
		// The currency tag is written only when it differs from the preferred currency
		// (Constants.currency), which is what an element without the tag gets on restore.
		if(closetElement.currency!=null)
			if(!closetElement.currency.equals(Constants.currency))
				builder.append("\t\t<currency>").append(closetElement.currency).append("</currency>\n");
		// Both dates are stored as milliseconds since the epoch and are written even when they
		// hold their defaults.
		builder.append("\t\t<purchaseDate>").append(closetElement.purchaseDate.getTimeInMillis()).append("</purchaseDate>\n");		
		// At most five washing tips are written, in list order; any beyond the fifth are left out.
		if(closetElement.washingTips.size()>0)
			builder.append("\t\t<washingTip1>").append(closetElement.washingTips.get(0).ordinal()).append("</washingTip1>\n");
		if(closetElement.washingTips.size()>1)
			builder.append("\t\t<washingTip2>").append(closetElement.washingTips.get(1).ordinal()).append("</washingTip2>\n");
		if(closetElement.washingTips.size()>2)
			builder.append("\t\t<washingTip3>").append(closetElement.washingTips.get(2).ordinal()).append("</washingTip3>\n");
		if(closetElement.washingTips.size()>3)
			builder.append("\t\t<washingTip4>").append(closetElement.washingTips.get(3).ordinal()).append("</washingTip4>\n");
		if(closetElement.washingTips.size()>4)
			builder.append("\t\t<washingTip5>").append(closetElement.washingTips.get(4).ordinal()).append("</washingTip5>\n");
		if(closetElement.rating!=0)
			builder.append("\t\t<rating>").append(closetElement.rating).append("</rating>\n");
		
		if(closetElement.status!=elementStatus.available)
			builder.append("\t\t<status>").append(closetElement.status.ordinal()).append("</status>\n");
		builder.append("\t\t<statusDate>").append(closetElement.statusDate.getTimeInMillis()).append("</statusDate>\n");
		if(closetElement.statusPerson!=null)
			if(!closetElement.statusPerson.equals(""))
				builder.append("\t\t<statusPerson>").append(URLEncoder.encode(closetElement.statusPerson)).append("</statusPerson>\n");
		if(closetElement.statusReminder)
			builder.append("\t\t<statusReminder>").append(closetElement.statusReminder).append("</statusReminder>\n");
		
		if(closetElement.weight!=0)
			builder.append("\t\t<weight>").append(closetElement.weight).append("</weight>\n");
		builder.append("\t</element>\n");
		return builder.toString();
	}
	
	private String getXmlFromOutfit(Outfit outfit, int idOutfit, SparseIntArray mapingCl, SparseIntArray mapingOut, SparseIntArray mapingSty)
	{
		// Builds one outfit record with the same encoding and default-omission rules as elements.
		// It then adds one elementinoutfit block per placed element, with its position, size,
		// rotation and blocked flag.
		StringBuilder builder = new StringBuilder();
		builder.append("\t<outfit>\n");
		mapingOut.put(outfit.id, idOutfit);
		builder.append("\t\t<idOutfit>").append(idOutfit).append("</idOutfit>\n");
		builder.append("\t\t<name>").append(URLEncoder.encode(outfit.name)).append("</name>\n");
		if(outfit.description!=null)
			if(!outfit.description.equals(""))
				builder.append("\t\t<description>").append(URLEncoder.encode(outfit.description)).append("</description>\n");
		if(outfit.getImage(this)!=null)
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			outfit.getImage(this).compress(Bitmap.CompressFormat.PNG, 100, bao);
			builder.append("\t\t<image>").append(ElneFenBase64.encodeToString(bao.toByteArray(), 0)).append("</image>\n");
		}
		if(outfit.getImageBack(this)!=null)
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			outfit.getImageBack(this).compress(Bitmap.CompressFormat.PNG, 100, bao);
			builder.append("\t\t<imageBack>").append(ElneFenBase64.encodeToString(bao.toByteArray(), 0)).append("</imageBack>\n");
		}
		outfit.clearImages();
		if(mapingSty.get(outfit.style)!=0)
			builder.append("\t\t<style>").append(mapingSty.get(outfit.style)).append("</style>\n");
		if(mapingSty.get(outfit.styleSecond)!=0)
			builder.append("\t\t<styleSecond>").append(mapingSty.get(outfit.styleSecond)).append("</styleSecond>\n");
		if(outfit.isForSpring)
			builder.append("\t\t<isForSpring>").append(outfit.isForSpring).append("</isForSpring>\n");
		if(outfit.isForSummer)
			builder.append("\t\t<isForSummer>").append(outfit.isForSummer).append("</isForSummer>\n");
		if(outfit.isForAutumn)
			builder.append("\t\t<isForAutumn>").append(outfit.isForAutumn).append("</isForAutumn>\n");
		if(outfit.isForWinter)
			builder.append("\t\t<isForWinter>").append(outfit.isForWinter).append("</isForWinter>\n");
		builder.append("\t\t<createDate>").append(outfit.createDate.getTimeInMillis()).append("</createDate>\n");
		if(outfit.rating!=0)
			builder.append("\t\t<rating>").append(outfit.rating).append("</rating>\n");
		
		// Placements with no closetElement are skipped. The element id goes through mapingCl,
		// which was filled while elements were written; an element missing from it would be
		// written as 0.
		for(ClosetElementInOutfit el: outfit.closetElementsInOutfit)
		{
			if(el.closetElement!=null)
			{
				builder.append("\t\t<elementinoutfit>\n");
				builder.append("\t\t\t<idElement>").append(mapingCl.get(el.closetElement.id)).append("</idElement>\n");
				builder.append("\t\t\t<left>").append(el.left).append("</left>\n");
				builder.append("\t\t\t<top>").append(el.top).append("</top>\n");
				builder.append("\t\t\t<width>").append(el.width).append("</width>\n");
				builder.append("\t\t\t<height>").append(el.height).append("</height>\n");
				if(el.degrees!=0)
					builder.append("\t\t\t<degrees>").append(el.degrees).append("</degrees>\n");
				if(el.blocked)
					builder.append("\t\t\t<blocked>").append(el.blocked).append("</blocked>\n");
				builder.append("\t\t</elementinoutfit>\n");
			}
		}
		builder.append("\t</outfit>\n");
		return builder.toString();
	}

	private String getXmlFromCategory(Category category, int idCategory, SparseIntArray mapingCat)
	{
		// Builds one category record with a nested block per subcategory. Subcategory ids keep
		// their database values, and layout fields at 0 or false are omitted.
		StringBuilder builder = new StringBuilder();
		builder.append("\t<category>\n");
		mapingCat.put(category.id, idCategory);
		builder.append("\t\t<idCategory>").append(idCategory).append("</idCategory>\n");
		builder.append("\t\t<name>").append(URLEncoder.encode(category.name)).append("</name>\n");
		for(SubCategory el: category.subCategories)
		{
			builder.append("\t\t<subcategory>\n");
			builder.append("\t\t\t<idSubCategory>").append(el.id).append("</idSubCategory>\n");
			builder.append("\t\t\t<name>").append(URLEncoder.encode(el.name)).append("</name>\n");
			if(el.posX!=0)
				builder.append("\t\t\t<posX>").append(el.posX).append("</posX>\n");
			if(el.posY!=0)
				builder.append("\t\t\t<posY>").append(el.posY).append("</posY>\n");
			if(el.numCols!=0)
				builder.append("\t\t\t<numCols>").append(el.numCols).append("</numCols>\n");
			if(el.numRows!=0)
				builder.append("\t\t\t<numRows>").append(el.numRows).append("</numRows>\n");
			if(el.useCreateRandomOutfit)
				builder.append("\t\t\t<useCreateRandomOutfit>").append(el.useCreateRandomOutfit).append("</useCreateRandomOutfit>\n");
			builder.append("\t\t</subcategory>\n");
		}
		builder.append("\t</category>\n");
		return builder.toString();
	}

	private String getXmlFromStyle(Style style, int idStyle, SparseIntArray mapingSty)
	{
		// A style record holds only its new id and its name.
		StringBuilder builder = new StringBuilder();
		builder.append("\t<style>\n");
		mapingSty.put(style.id, idStyle);
		builder.append("\t\t<idStyle>").append(idStyle).append("</idStyle>\n");
		builder.append("\t\t<name>").append(URLEncoder.encode(style.name)).append("</name>\n");
		builder.append("\t</style>\n");
		return builder.toString();
	}

	private String getXmlFromScheduler(Scheduler scheduler, int idScheduler, SparseIntArray mapingCl, SparseIntArray mapingOut)
	{
		// Builds one scheduler record; nothing refers to schedulers, so their ids go into no map.
		// Each filled outfit or element slot is written under its own tag with the mapped id.
		// dayOfWeek and dayOfMoth are written only when 0 or above, and the date only when set.
		StringBuilder builder = new StringBuilder();
		builder.append("\t<scheduler>\n");
		builder.append("\t\t<idScheduler>").append(idScheduler).append("</idScheduler>\n");
		if(scheduler.outfit!=null)
			builder.append("\t\t<idOutfit>").append(mapingOut.get(scheduler.outfit.id)).append("</idOutfit>\n");
		if(scheduler.outfit2!=null)
			builder.append("\t\t<idOutfit2>").append(mapingOut.get(scheduler.outfit2.id)).append("</idOutfit2>\n");
		if(scheduler.outfit3!=null)
			builder.append("\t\t<idOutfit3>").append(mapingOut.get(scheduler.outfit3.id)).append("</idOutfit3>\n");
		if(scheduler.outfit4!=null)
			builder.append("\t\t<idOutfit4>").append(mapingOut.get(scheduler.outfit4.id)).append("</idOutfit4>\n");
		if(scheduler.outfit5!=null)
			builder.append("\t\t<idOutfit5>").append(mapingOut.get(scheduler.outfit5.id)).append("</idOutfit5>\n");
		if(scheduler.closetElement!=null)
			builder.append("\t\t<idElement>").append(mapingCl.get(scheduler.closetElement.id)).append("</idElement>\n");
		if(scheduler.closetElement2!=null)
			builder.append("\t\t<idElement2>").append(mapingCl.get(scheduler.closetElement2.id)).append("</idElement2>\n");
		if(scheduler.closetElement3!=null)
			builder.append("\t\t<idElement3>").append(mapingCl.get(scheduler.closetElement3.id)).append("</idElement3>\n");
		if(scheduler.closetElement4!=null)
			builder.append("\t\t<idElement4>").append(mapingCl.get(scheduler.closetElement4.id)).append("</idElement4>\n");
		if(scheduler.closetElement5!=null)
			builder.append("\t\t<idElement5>").append(mapingCl.get(scheduler.closetElement5.id)).append("</idElement5>\n");
		if(scheduler.dayOfWeek>-1)
			builder.append("\t\t<dayOfWeek>").append(scheduler.dayOfWeek).append("</dayOfWeek>\n");
		if(scheduler.dayOfMoth>-1)
			builder.append("\t\t<dayOfMoth>").append(scheduler.dayOfMoth).append("</dayOfMoth>\n");
		if(scheduler.date!=null)
			builder.append("\t\t<date>").append(scheduler.date.getTimeInMillis()).append("</date>\n");
		if(scheduler.description!=null)
			if(!scheduler.description.equals(""))
				builder.append("\t\t<description>").append(URLEncoder.encode(scheduler.description)).append("</description>\n");
		if(scheduler.reminder)
			builder.append("\t\t<reminder>").append(scheduler.reminder).append("</reminder>\n");
		builder.append("\t</scheduler>\n");
		return builder.toString();
	}

	private String getXmlFromPacking(Packing packing, int idPacking, SparseIntArray mapingCl, SparseIntArray mapingOut)
	{
		// Builds one packing record with its date, flags and one object block per entry. Each
		// entry gets a type ordinal from DataManager.objectTypes and an id translated through the
		// element or outfit map. An entry that is not a ClosetElement is written as an outfit.
		StringBuilder builder = new StringBuilder();
		builder.append("\t<packing>\n");
		builder.append("\t\t<idPacking>").append(idPacking).append("</idPacking>\n");
		builder.append("\t\t<name>").append(URLEncoder.encode(packing.name)).append("</name>\n");
		if(packing.description!=null)
			if(!packing.description.equals(""))
				builder.append("\t\t<description>").append(URLEncoder.encode(packing.description)).append("</description>\n");
		if(packing.getImage(this)!=null)
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			packing.getImage(this).compress(Bitmap.CompressFormat.PNG, 100, bao);
			builder.append("\t\t<image>").append(ElneFenBase64.encodeToString(bao.toByteArray(), 0)).append("</image>\n");
		}
		if(packing.getImageBack(this)!=null)
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			packing.getImageBack(this).compress(Bitmap.CompressFormat.PNG, 100, bao);
			builder.append("\t\t<imageBack>").append(ElneFenBase64.encodeToString(bao.toByteArray(), 0)).append("</imageBack>\n");
		}
		
		packing.clearImages();
		builder.append("\t\t<date>").append(packing.date.getTimeInMillis()).append("</date>\n");
		if(packing.reminder)
			builder.append("\t\t<reminder>").append(packing.reminder).append("</reminder>\n");
		if(packing.addCalendarEntry)
			builder.append("\t\t<addCalendarEntry>").append(packing.addCalendarEntry).append("</addCalendarEntry>\n");
		for(BasicObjectInPacking el: packing.objects)
		{
			builder.append("\t\t<object>\n");
			builder.append("\t\t<idPacking>").append(idPacking).append("</idPacking>\n");
			if(el.basicObject instanceof ClosetElement)
			{
				builder.append("\t\t\t<objectType>").append(DataManager.objectTypes.closetElement.ordinal()).append("</objectType>\n");
				builder.append("\t\t\t<idObject>").append(mapingCl.get(el.basicObject.id)).append("</idObject>\n");
			}
			else
			{
				builder.append("\t\t\t<objectType>").append(DataManager.objectTypes.outfit.ordinal()).append("</objectType>\n");
				builder.append("\t\t\t<idObject>").append(mapingOut.get(el.basicObject.id)).append("</idObject>\n");
			}
			builder.append("\t\t<isChecked>").append(el.isChecked).append("</isChecked>\n");			
			builder.append("\t\t</object>\n");
		}
		builder.append("\t</packing>\n");
		return builder.toString();
	}

	private String getXmlFromOutfitTemplate(OutfitTemplate outfitTemplate, int idOutfitTemplate, SparseIntArray mapingOutT, SparseIntArray mapingCat)
	{
		// Builds one template record: images as for elements, then one block per slot holding a
		// mapped category, an unmapped subcategory and the slot's layout.
		StringBuilder builder = new StringBuilder();
		builder.append("\t<outfitTemplate>\n");
		mapingOutT.put(outfitTemplate.id, idOutfitTemplate);
		builder.append("\t\t<idOutfitTemplate>").append(idOutfitTemplate).append("</idOutfitTemplate>\n");
		builder.append("\t\t<name>").append(URLEncoder.encode(outfitTemplate.name)).append("</name>\n");
		if(outfitTemplate.getImage(this)!=null)
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			outfitTemplate.getImage(this).compress(Bitmap.CompressFormat.PNG, 100, bao);
			builder.append("\t\t<image>").append(ElneFenBase64.encodeToString(bao.toByteArray(), 0)).append("</image>\n");
		}
		if(outfitTemplate.getImageBack(this)!=null)
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			outfitTemplate.getImageBack(this).compress(Bitmap.CompressFormat.PNG, 100, bao);
			builder.append("\t\t<imageBack>").append(ElneFenBase64.encodeToString(bao.toByteArray(), 0)).append("</imageBack>\n");
		}
		
		outfitTemplate.clearImages();		
		for(ClosetElementInOutfit el: outfitTemplate.closetElementsInOutfit)
		{
			builder.append("\t\t<elementinoutfitTemplate>\n");
			builder.append("\t\t\t<category>").append(mapingCat.get(el.category)).append("</category>\n");
			builder.append("\t\t\t<subCategory>").append(el.subCategory).append("</subCategory>\n");
			builder.append("\t\t\t<left>").append(el.left).append("</left>\n");
			builder.append("\t\t\t<top>").append(el.top).append("</top>\n");
			builder.append("\t\t\t<width>").append(el.width).append("</width>\n");
			builder.append("\t\t\t<height>").append(el.height).append("</height>\n");
			if(el.degrees!=0)
				builder.append("\t\t\t<degrees>").append(el.degrees).append("</degrees>\n");
			if(el.blocked)
				builder.append("\t\t\t<blocked>").append(el.blocked).append("</blocked>\n");
			builder.append("\t\t</elementinoutfitTemplate>\n");
		}
		builder.append("\t</outfitTemplate>\n");
		return builder.toString();
	}
	
	/**
	 * Loads the image of the given kind into the object through the DataManager call for its
	 * runtime type; objects of other types are ignored.
	 */
	void getDataBaseImageToObject(Object object, imageTypes imageType)
	{
		if(object instanceof ClosetElement)
			dataManager.getElementImage((ClosetElement) object, imageType);
		else if(object instanceof Outfit)
			dataManager.getOutfitImage((Outfit) object, imageType);
		else if(object instanceof Packing)
			dataManager.getPackingImage((Packing) object, imageType);
		else  if(object instanceof OutfitTemplate)
			dataManager.getOutfitTemplateImage((OutfitTemplate) object, imageType);
	}

	/**
	 * Returns the stored bitmap for the object's id and runtime type at the requested size, or
	 * null for any type not listed.
	 */
	Bitmap getDataBaseImage(Object object, imageTypes imageType, imageSizeTypes imageSize)
	{
		if(object instanceof ClosetElement)
			return dataManager.getImage(((ClosetElement) object).id, imageType, objectTypes.closetElement, imageSize);
		else if(object instanceof Outfit)
			return dataManager.getImage(((Outfit) object).id, imageType, objectTypes.outfit, imageSize);
		else if(object instanceof Packing)
			return dataManager.getImage(((Packing) object).id, imageType, objectTypes.packing, imageSize);
		else  if(object instanceof OutfitTemplate)
			return dataManager.getImage(((OutfitTemplate) object).id, imageType, objectTypes.outfitTemplate, imageSize);
		return null;
    }

	/**
	 * Uses the current front/back choice in showImageType.
	 */
	Bitmap getDataBaseImage(Object object, imageSizeTypes imageSize)
	{
    	return getDataBaseImage(object, showImageType, imageSize);
   }
	
	/**
	 * Sets the element's category and subcategory to the first subcategory whose name appears
	 * inside the product's category text, compared lower-cased. Categories and subcategories are
	 * tried in list order, so an earlier in-place sort changes which one wins. With no match, both
	 * become 0. Example: the product category "Women's Skinny Jeans" matches a subcategory named
	 * "jeans".
	 */
	private void getCategorySubCategoryFromShopStyleProduct(ShopStyleProduct sProduct, ClosetElement cElement)
	{
		for (Category category : categories)
		{
	        for (SubCategory subCategory : category.subCategories)
	        {	        	
	            if (sProduct.category.toLowerCase(Locale.getDefault()).contains(subCategory.name.toLowerCase(Locale.getDefault())))
	            {
	            	cElement.category = category.id;
	            	cElement.subCategory = subCategory.id;
	            	return;
	            }
			}
		}
		cElement.category = 0;
		cElement.subCategory =0;
	}
	
	/**
	 * Fills color and colorSecond from the product's color text in two passes. The first pass
	 * matches the localized names in R.array.res_colors and uses each index i as
	 * elementColor.values()[i], so that array must list names in the enum's order. Its first hit
	 * sets color, and a second hit sets colorSecond and ends the method.
	 */
	private void getColorFromShopStyleProduct(ShopStyleProduct sProduct, ClosetElement cElement)
	{
		boolean assignedColor = false;
		String[] colors = ElneFenApplication.this.getResources().getStringArray(R.array.res_colors);
		for(int i=0; i<colors.length;i++)
		{
			if(sProduct.color.toLowerCase(Locale.getDefault()).contains(colors[i].toLowerCase(Locale.getDefault())))
			{
				if(assignedColor)
				{
					cElement.colorSecond = elementColor.values()[i];
					return;
				}
				else
				{
					cElement.color = elementColor.values()[i];
					assignedColor = true;
				}
			}
		}
		
		// assignedColor is reset and the same scan runs over the enum's own names; hits here
		// overwrite whatever the first pass set.
		assignedColor = false;
		for(int i=0; i<elementColor.values().length;i++)
		{
			if(sProduct.color.toLowerCase(Locale.getDefault()).contains(elementColor.values()[i].name()))
			{
				if(assignedColor)
				{
					cElement.colorSecond = elementColor.values()[i];
					return;
				}
				else
				{
					cElement.color = elementColor.values()[i];
					assignedColor = true;
				}
			}
		}
		
		// The fallback is set when the second pass found nothing.
		if(!assignedColor)
			cElement.color = elementColor.another;
	}
	
	/**
	 * Copies a search product's name, description, image, brand, size and retailer into a new
	 * ClosetElement, then derives its color, category, currency and price. A failure in currency
	 * or price parsing leaves that field as the new element had it.
	 */
	ClosetElement getClosetElementFromShopStyleProduct(ShopStyleProduct sProduct)
	{
		ClosetElement cElement = new ClosetElement();
		cElement.name = sProduct.name;
		cElement.description = sProduct.description;
		cElement.image = sProduct.getImageLarge(true);
		cElement.brand = sProduct.brand;
		cElement.size = sProduct.size;
		cElement.shop = sProduct.retailer;
		getColorFromShopStyleProduct(sProduct, cElement);
		getCategorySubCategoryFromShopStyleProduct(sProduct, cElement);
		try
		{
			// Stored in the same code-dash-symbol form as the currencies list from onCreate, for
			// example EUR-€. An unknown code throws IllegalArgumentException, which is caught and
			// leaves the currency unset here.
			Currency currency = Currency.getInstance(sProduct.currency);
			cElement.currency = currency.getCurrencyCode() + "-" + currency.getSymbol();
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}

        try
        {
            if(sProduct.price.length()>0)
            {
                // Strips the $, € and £ signs, the default locale's currency symbol, commas, dots
                // and whitespace, then divides by 100 when the label has two decimals. "$1,234.56"
                // becomes "123456", which gives 1234.56; "$50" gives 50. A parse failure leaves price as
                // it was.
                String replaceThis = String.format("[$\u20ac\u00a3%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                cElement.price = (Double.parseDouble(sProduct.price.replaceAll(replaceThis, "")) / (sProduct.price.matches(".*[.,]\\d\\d\\D*") ? 100 : 1));
            }
            else
            {
                cElement.price = 0;
            }
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		return cElement;
	}
	
	/***
     * Organice the elements in a table format of three columns.   
     * @param elements
     * @param width
     */
    void organizeClosetElementsInOutfitAsTable(ArrayList<ClosetElementInOutfit> elements, int width)
    {	    
    	// Cells are square: wh = (width - 30) / 3, and each cell starts 5 units in with 10 between
    	// cells. Example: width 480 gives wh 150 and lefts 5, 165 and 325. A fourth element goes
    	// to the second row, at top 165.
    	int i=0, j = 0, wh = (width - 20 - 10)/3;
     	for(ClosetElementInOutfit ce : elements)
    	{
     		ce.top = (wh+10)*j+5; 
    		ce.left = (wh+10)*i+5;
    		ce.width = wh;
    		ce.height = wh;
    		i++;
    		if(i==3) {i=0;j++;}
    	}
    }
    
    /**
     * Returns the outfits that hold the element in at least one placement, each listed once and
     * matched by id.
     */
    private ArrayList<Outfit> getOutfitsThatUsedClosetElement(ClosetElement closetElement)
    {
    	ArrayList<Outfit> outfitsThatUsedClosetElement = new ArrayList<Outfit>();
    	for(Outfit outfit : outfits)
    	{
    		for(ClosetElementInOutfit ce : outfit.closetElementsInOutfit)
    		{
    			if(ce.closetElement!=null && ce.closetElement.id==closetElement.id)
    			{
    				outfitsThatUsedClosetElement.add(outfit);
    				break;
    			}
    		}
    	}
    	return outfitsThatUsedClosetElement;
    }
    
    /**
     * Returns the schedulers with the outfit in any of their five slots, matched by id.
     */
    ArrayList<Scheduler> getSchedulersThatUsedOutfit(Outfit outfit)
    {
    	ArrayList<Scheduler> schedulersThatUsedOutfit = new ArrayList<Scheduler>();
    	for(Scheduler scheduler : schedulers)
    		if((scheduler.outfit!=null && scheduler.outfit.id==outfit.id)||
    		   (scheduler.outfit2!=null && scheduler.outfit2.id==outfit.id)||
    		   (scheduler.outfit3!=null && scheduler.outfit3.id==outfit.id)||
    		   (scheduler.outfit4!=null && scheduler.outfit4.id==outfit.id)||
     	       (scheduler.outfit5!=null && scheduler.outfit5.id==outfit.id))
     			schedulersThatUsedOutfit.add(scheduler);
    	return schedulersThatUsedOutfit;
    }

    /**
     * Collects the schedulers that name the element directly, then adds those that name any outfit
     * containing it, skipping ones already collected. The locals outfits and schedulers shadow the
     * fields, which is why the loop reads this.schedulers.
     */
    ArrayList<Scheduler> getSchedulersThatUsedClosetElement(ClosetElement closetElement)
    {
    	ArrayList<Outfit> outfits = getOutfitsThatUsedClosetElement(closetElement);
    	ArrayList<Scheduler> schedulers = new ArrayList<Scheduler>();
    	for(Scheduler scheduler : this.schedulers)
		{
			if((scheduler.closetElement!=null && scheduler.closetElement.id==closetElement.id)||
	   		   (scheduler.closetElement2!=null && scheduler.closetElement2.id==closetElement.id)||
	   		   (scheduler.closetElement3!=null && scheduler.closetElement3.id==closetElement.id)||
	   		   (scheduler.closetElement4!=null && scheduler.closetElement4.id==closetElement.id)||
	   		   (scheduler.closetElement5!=null && scheduler.closetElement5.id==closetElement.id))
				schedulers.add(scheduler);
		}
    	
		for(Outfit outfit : outfits)
			for(Scheduler scheduler : getSchedulersThatUsedOutfit(outfit))
				if(!schedulers.contains(scheduler))
					schedulers.add(scheduler);
		return schedulers;
    }
    
    /**
     * Latest date on which the element was scheduled, directly or through an outfit; getLastDate
     * sets when the result is null.
     */
    Calendar getLastDateUsedClosetElement(ClosetElement closetElement)
    {
    	return getLastDate(getSchedulersThatUsedClosetElement(closetElement));
    }
    
    Calendar getLastDateUsedOutfit(Outfit outfit)
    {
    	return getLastDate(getSchedulersThatUsedOutfit(outfit));
    }
    
    /**
     * Returns the latest scheduler date, starting from a floor of 3650 days before today at 00:00;
     * a date at or before the floor never replaces it. With no later date, the floor itself is
     * returned. The result is null for an empty list, or when the latest date is after 00:00
     * today. Example: on 10 March, dates of 1 and 20 March give null.
     */
    private Calendar getLastDate(ArrayList<Scheduler> schedulers)
    {
    	if(schedulers.size()>0)
    	{
    		Calendar lastDate = Calendar.getInstance();
    		lastDate.add(Calendar.DATE, -3650);//10 year before
    		lastDate.set(Calendar.HOUR_OF_DAY, 0);
        	lastDate.set(Calendar.MINUTE, 0);
        	lastDate.set(Calendar.SECOND, 0);
        	lastDate.set(Calendar.MILLISECOND, 0);
    		for(Scheduler scheduler : schedulers)
    			if(scheduler.getDate().after(lastDate))
    				lastDate = scheduler.getDate();
    		Calendar todayDate = Calendar.getInstance();
     		todayDate.set(Calendar.HOUR_OF_DAY, 0);
        	todayDate.set(Calendar.MINUTE, 0);
        	todayDate.set(Calendar.SECOND, 0);
        	todayDate.set(Calendar.MILLISECOND, 0);
        	if(lastDate.after(todayDate))
    			return null;
    		else
    			return lastDate;
    	}
    	else
    	{
    		return null;
    	}
    }
     
    /**
     * Flips between front and back; the change affects both getModel and the two-argument
     * getDataBaseImage.
     */
    void changeShowImageType()
    {
		if(showImageType == imageTypes.front)
		{
			showImageType = imageTypes.back;
		}
		else
		{
			showImageType = imageTypes.front;
		}
   }
	
	/**
	 * DataManager restores the stored categories first, then the list is cleared and reloaded from
	 * the database; restoreStyles follows the same order.
	 */
	void restoreCategories()
	{
		dataManager.restoreCategories();
		categories.clear();
		dataManager.getAllCategories(this);
		System.gc();
	}
	
	void restoreStyles()
	{
		dataManager.restoreStyles();
		styles.clear();
		dataManager.getAllStyles(this);
		System.gc();
	}
		
	//Sort methods
	//------------------------------------------------------------------------------------
	public void SubCategoriesSortAscending(ArrayList<SubCategory> data, final categorySortCriteria criteria)
	{
		// Collections.sort is stable, so elements with equal keys keep their relative order.
		// Criteria id and none compare ids, while name compares case-insensitively. comparation
		// starts at -1 and stays there for any criterion without a case.
		Collections.sort(data, new Comparator<SubCategory>()
		{
			public int compare(SubCategory o1, SubCategory o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o2.id > o1.id)
							comparation = -1;
						else if(o2.id < o1.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case name:
						comparation = o1.name.compareToIgnoreCase(o2.name);
						break;
				}
				return comparation;
			}
		});
	}

	public void SubCategoriesSortDescending(ArrayList<SubCategory> data, final categorySortCriteria criteria)
	{
		// Mirror of the ascending sort with the operands swapped, so higher ids and later names
		// come first.
		Collections.sort(data, new Comparator<SubCategory>()
		{
			public int compare(SubCategory o1, SubCategory o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o1.id > o2.id)
							comparation = -1;
						else if(o1.id < o2.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case name:
						comparation = o2.name.compareToIgnoreCase(o1.name);
						break;
				}
				return comparation;
			}
		});
	}
	
	public void CategoriesSortAscending(ArrayList<Category> data, final categorySortCriteria criteria)
	{
		// Same comparator as the ascending subcategory sort, applied to categories.
		Collections.sort(data, new Comparator<Category>()
		{
			public int compare(Category o1, Category o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o2.id > o1.id)
							comparation = -1;
						else if(o2.id < o1.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case name:
						comparation = o1.name.compareToIgnoreCase(o2.name);
						break;
				}
				return comparation;
			}
		});
	}

	public void CategoriesSortDescending(ArrayList<Category> data, final categorySortCriteria criteria)
	{
		// Descending counterpart for categories, with swapped operands.
		Collections.sort(data, new Comparator<Category>()
		{
			public int compare(Category o1, Category o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o1.id > o2.id)
							comparation = -1;
						else if(o1.id < o2.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case name:
						comparation = o2.name.compareToIgnoreCase(o1.name);
						break;
				}
				return comparation;
			}
		});
	}

	public void StylesSortAscending(ArrayList<Style> data, final styleSortCriteria criteria)
	{
		// Same scheme for styles: id or none sorts by id, and name sorts case-insensitively.
		Collections.sort(data, new Comparator<Style>()
		{
			public int compare(Style o1, Style o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o2.id > o1.id)
							comparation = -1;
						else if(o2.id < o1.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case name:
						comparation = o1.name.compareToIgnoreCase(o2.name);
						break;
				}
				return comparation;
			}
		});
	}

	public void StylesSortDescending(ArrayList<Style> data, final styleSortCriteria criteria)
	{
		// Descending counterpart for styles.
		Collections.sort(data, new Comparator<Style>()
		{
			public int compare(Style o1, Style o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o1.id > o2.id)
							comparation = -1;
						else if(o1.id < o2.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case name:
						comparation = o2.name.compareToIgnoreCase(o1.name);
						break;
				}
				return comparation;
			}
		});
	}

	public void ClosetElementsSortAscending(ArrayList<ClosetElement> data, final elementSortCriteria criteria)
	{
		// Ascending element sort. Category and style compare their numeric ids, not names. Color
		// compares by enum order and purchaseDate by Calendar time. Price, rating and id compare
		// numerically and give 0 on ties, so the stable sort keeps tied elements in their current
		// order.
		Collections.sort(data, new Comparator<ClosetElement>()
		{
			public int compare(ClosetElement o1, ClosetElement o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o2.id > o1.id)
							comparation = -1;
						else if(o2.id < o1.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case category:
						if(o2.category > o1.category)
							comparation = -1;
						else if(o2.category < o1.category)
							comparation = 1;
						else
							comparation = 0;
						break;
					case color:
						comparation = o1.color.compareTo(o2.color);
						break;
					case name:
						comparation = o1.name.compareToIgnoreCase(o2.name);
						break;
					case purchaseDate:
						comparation = o1.purchaseDate.compareTo(o2.purchaseDate);
						break;
					case price:
						if(o2.price > o1.price)
							comparation = -1;
						else if(o2.price < o1.price)
							comparation = 1;
						else
							comparation = 0;
						break;
					case rating:
						if(o2.rating > o1.rating)
							comparation = -1;
						else if(o2.rating < o1.rating)
							comparation = 1;
						else
							comparation = 0;
						break;
					case style:
						if(o2.style > o1.style)
							comparation = -1;
						else if(o2.style < o1.style)
							comparation = 1;
						else
							comparation = 0;
						break;
				}
				return comparation;
			}
		});
	}

	public void ClosetElementsSortDescending(ArrayList<ClosetElement> data, final elementSortCriteria criteria)
	{
		// Descending counterpart: every comparison has its operands swapped.
		Collections.sort(data, new Comparator<ClosetElement>()
		{
			public int compare(ClosetElement o1, ClosetElement o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o1.id > o2.id)
							comparation = -1;
						else if(o1.id < o2.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case category:
						if(o1.category > o2.category)
							comparation = -1;
						else if(o1.category < o2.category)
							comparation = 1;
						else
							comparation = 0;
						break;
					case color:
						comparation = o2.color.compareTo(o1.color);
						break;
					case name:
						comparation = o2.name.compareToIgnoreCase(o1.name);
						break;
					case purchaseDate:
						comparation = o2.purchaseDate.compareTo(o1.purchaseDate);
						break;
					case price:
						if(o1.price > o2.price)
							comparation = -1;
						else if(o1.price < o2.price)
							comparation = 1;
						else
							comparation = 0;
						break;
					case rating:
						if(o1.rating > o2.rating)
							comparation = -1;
						else if(o1.rating < o2.rating)
							comparation = 1;
						else
							comparation = 0;
						break;
					case style:
						if(o1.style > o2.style)
							comparation = -1;
						else if(o1.style < o2.style)
							comparation = 1;
						else
							comparation = 0;
						break;
				}
				return comparation;
			}
		});
	}

	public void OutfitsSortDescending(ArrayList<Outfit> data, final outfitSortCriteria criteria)
	{
		// Descending outfit sort by id, name, style id, rating or creation date, with operands
		// swapped relative to the ascending version.
		Collections.sort(data, new Comparator<Outfit>()
		{
			public int compare(Outfit o1, Outfit o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o1.id > o2.id)
							comparation = -1;
						else if(o1.id < o2.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case name:
						comparation = o2.name.compareToIgnoreCase(o1.name);
						break;
					case style:
						if(o1.style > o2.style)
							comparation = -1;
						else if(o1.style < o2.style)
							comparation = 1;
						else
							comparation = 0;
						break;
					case rating:
						if(o1.rating > o2.rating)
							comparation = -1;
						else if(o1.rating < o2.rating)
							comparation = 1;
						else
							comparation = 0;
						break;
					case createDate:
						comparation = o2.createDate.compareTo(o1.createDate);
						break;
				}
				return comparation;
			}
		});
	}

	public void OutfitsSortAscending(ArrayList<Outfit> data, final outfitSortCriteria criteria)
	{
		// Ascending outfit sort over the same criteria as the descending one.
		Collections.sort(data, new Comparator<Outfit>()
		{
			public int compare(Outfit o1, Outfit o2)
			{
				int comparation = -1;
				switch(criteria)
				{
					case id:
					case none:
						if(o2.id > o1.id)
							comparation = -1;
						else if(o2.id < o1.id)
							comparation = 1;
						else
							comparation = 0;
						break;
					case name:
						comparation = o1.name.compareToIgnoreCase(o2.name);
						break;
					case style:
						if(o2.style > o1.style)
							comparation = -1;
						else if(o2.style < o1.style)
							comparation = 1;
						else
							comparation = 0;
						break;
					case rating:
						if(o2.rating > o1.rating)
							comparation = -1;
						else if(o2.rating < o1.rating)
							comparation = 1;
						else
							comparation = 0;
						break;
					case createDate:
						comparation = o1.createDate.compareTo(o2.createDate);
						break;
				}
				return comparation;
			}
		});
	}

	/**
	 * Position in the array from getCategories: index + 1, because slot 0 there is the "none"
	 * entry, or -1 when no category has the id. It matches only the list order in effect when
	 * getCategories built that array, since that call may sort the list in place.
	 */
	int getCategoryPositionInSpinner(int idCategory)
	{
		for(int i=0; i<categories.size();i++)
			if(categories.get(i).id==idCategory)
				return i+1;
		return -1;
	}
	
	/**
	 * Same rule for a subcategory within one category; returns -1 when the category or the
	 * subcategory is not found.
	 */
	int getSubCategoryPositionInSpinner(int idCategory, int idSubCategory)
	{
		Category category = getCategoryById(idCategory);
		if(category!=null)
			for(int i=0; i<category.subCategories.size();i++)
				if(category.subCategories.get(i).id==idSubCategory)
					return i+1;
		return -1;
	}
	
	/**
	 * Returns the "none" label followed by the category names. When a sort criterion is set,
	 * this.categories itself is sorted first, so the shared list and any positions from
	 * getCategoryPositionInSpinner follow that order.
	 */
	String[] getCategories()
	{
		String[] categories = new String[this.categories.size() + 1];
		categories[0] = getResources().getStringArray(R.array.res_arraywithnone)[0];
		if(categorySortCriter!=categorySortCriteria.none)
		{
			if(categorySortType==sortType.ascending)
				CategoriesSortAscending(this.categories, categorySortCriter);
			else
				CategoriesSortDescending(this.categories, categorySortCriter);
		}
			
		for(int i=0; i<this.categories.size(); i++)
			categories[i+1] = this.categories.get(i).name;
		return categories;
	}
	
	/**
	 * Returns "none" plus the category's subcategory names, sorted in place as in getCategories;
	 * an unknown category id gives only the "none" entry. Slot 0 is filled last so that it is set
	 * in both branches.
	 */
	String[] getSubCategories(int idCategory)
	{
		String[] subCategories;
		Category category = getCategoryById(idCategory); 
		if(category!=null)
		{
			subCategories = new String[category.subCategories.size() + 1];
			if(categorySortCriter!=categorySortCriteria.none)
			{
				if(categorySortType==sortType.ascending)
					SubCategoriesSortAscending(category.subCategories, categorySortCriter);
				else
					SubCategoriesSortDescending(category.subCategories, categorySortCriter);
			}
			for(int i=0; i<category.subCategories.size(); i++)
				subCategories[i+1] = category.subCategories.get(i).name;
		}
		else
		{
			subCategories = new String[1];
		}
		subCategories[0] = getResources().getStringArray(R.array.res_arraywithnone)[0];
		return subCategories;		
	}

	/**
	 * Position of a style in the array from getStyles: index + 1 for the "none" slot, or -1 when
	 * not found.
	 */
	int getStylePositionInSpinner(int idStyle)
	{
		for(int i=0; i<styles.size();i++)
			if(styles.get(i).id==idStyle)
				return i+1;
		return -1;
	}
	
	/**
	 * Like getCategories, but for styles: this.styles is sorted in place when a criterion is set.
	 */
	String[] getStyles()
	{
		String[] styles = new String[this.styles.size() + 1];
		styles[0] = getResources().getStringArray(R.array.res_arraywithnone)[0];
		if(styleSortCriter!=styleSortCriteria.none)
		{
			if(styleSortType==sortType.ascending)
				StylesSortAscending(this.styles, styleSortCriter);
			else
				StylesSortDescending(this.styles, styleSortCriter);
		}
			
		for(int i=0; i<this.styles.size(); i++)
			styles[i+1] = this.styles.get(i).name;
		return styles;
	}
	
	/**
	 * Returns the first scheduler whose isEqual accepts the date, or null. The Set...ForDate
	 * methods use it to find a day's scheduler.
	 */
	Scheduler getSchedulerFromDate(Calendar date)
	{
		for(Scheduler scheduler : schedulers)
			if(scheduler.isEqual(date))
				return scheduler;
		return null;
	}

	/**
	 * Returns the packings dated on the same day, comparing year, month and day of month only;
	 * packings without a date are skipped. Example: a packing at 9 May 22:00 is returned for 9 May
	 * 07:00.
	 */
	ArrayList<Packing> getPackingFromDate(Calendar date)
	{
		ArrayList<Packing> packingsday = new ArrayList<Packing>();
		for(Packing packing : packings)
			if(packing.date!=null && packing.date.get(Calendar.YEAR)==(date.get(Calendar.YEAR)) && packing.date.get(Calendar.MONTH)==(date.get(Calendar.MONTH)) && packing.date.get(Calendar.DATE)==date.get(Calendar.DATE))
				packingsday.add(packing);
		return packingsday;
	}

	/**
	 * Starts the camera with EXTRA_OUTPUT pointing at a file named PhotoFromCamera in
	 * Constants.TEMP_PATH, so the full-size photo is written to that file. The context must be an
	 * Activity; otherwise the cast fails and, as when no camera app answers, the take-photo error
	 * is shown.
	 */
	void TakePhotoFromCameraHighResolution(Context context, int requestCode)
	{
		System.gc();
		try
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.TEMP_PATH, "PhotoFromCamera")));
		    ((Activity) context).startActivityForResult(intent, requestCode);
		}
		catch(Exception e)
		{
			GenericUtils.showError(context, getString(R.string.res_errortakephoto));
		}
	}
	
	/**
	 * Starts the camera without an output file, passing a return-data extra and a PNG outputFormat
	 * extra instead. Errors, including a non-Activity context, show the take-photo error.
	 */
	void TakePhotoFromCameraLowResolution(Context context, int requestCode)
	{
		System.gc();
		try
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());			
		    ((Activity) context).startActivityForResult(intent, requestCode);
		}
		catch(Exception e)
		{
			GenericUtils.showError(context, getString(R.string.res_errortakephoto));
		}
	}

	void SelectPhotoFromGallery(Context context, selectPhotoDestinationTypes type)
  	{
		System.gc();
		try
		{
			Intent intent;  
			if(Build.VERSION.SDK_INT<19)
			{
				intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
			}
			else
				intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);			
			switch(type)
			{
				case config_background:
				    ((Activity) context).startActivityForResult(intent, ElneFenApplication.IMAGE_GALLERY_REQUEST_CONFIG_BACKGROUND);
					break;
				case config_model:
				    ((Activity) context).startActivityForResult(intent, ElneFenApplication.IMAGE_GALLERY_REQUEST_CONFIG_MODEL);
					break;
				case other:
				    ((Activity) context).startActivityForResult(intent, ElneFenApplication.IMAGE_GALLERY_REQUEST);
					break;
			}
		}
		catch(Exception e)
		{
			GenericUtils.showError(context, getString(R.string.res_errorgetimagefromgallery));
		}
  	}

	/**
	 * Opens the in-app InternetImageSearch screen with the request code for the destination.
	 * Unlike the gallery picker there is no try here, so the context must be an Activity or the
	 * cast throws.
	 */
	void SelectPhotoFromInternet(Context context, selectPhotoDestinationTypes type)
  	{
		System.gc();
		Intent intent = new Intent(context, InternetImageSearch.class);
		switch(type)
		{
			case config_background:
			    ((Activity) context).startActivityForResult(intent, ElneFenApplication.IMAGE_INTERNET_REQUEST_CONFIG_BACKGROUND);
				break;
			case config_model:
			    ((Activity) context).startActivityForResult(intent, ElneFenApplication.IMAGE_INTERNET_REQUEST_CONFIG_MODEL);
				break;
			case other:
			    ((Activity) context).startActivityForResult(intent, ElneFenApplication.IMAGE_INTERNET_REQUEST);
				break;
		}  		
  	}
	
	/**
	 * Builds the plain-text summary sent with error reports. It holds the in-memory list sizes,
	 * the table counts and version from DataManager, the paths in use, the backup file's size and
	 * date when it exists, and the last backup figures.
	 */
	String ReportDataBaseInformation()
	{
		String report = "Market = " + Constants.apkOutputType.name() + "\n\n";
		report += "Memory Elements = " + closetElements.size() + "\n";
		report += "Memory Outfits = " + outfits.size() + "\n";
		report += "Memory Categories = " + categories.size() + "\n";
		report += "Memory Subcategories = " + CountfilterSubCategories(null) + "\n";
		report += "Memory Choices = " + schedulers.size() + "\n";
		report += "Memory Packings = " + packings.size() + "\n";
		report += "Memory Templates = " + outfitTemplates.size() + "\n\n";
		report += dataManager.getReportNumRegistersInTables();
		report += "DataBase version = " + dataManager.getDataBaseVersion() + "\n";
		report += "Tables in DataBase = " + dataManager.getNumApplicationTables() + "\n\n";
		// The database path reported is Constants.SDCARD_DATABASE_PATH only when external storage
		// is writable and the package name has no ".lite"; otherwise it is the app's private
		// databases folder.
		if(Environment.getExternalStorageDirectory().canWrite() && !this.getPackageName().toLowerCase(Locale.getDefault()).contains(".lite"))
			report += "DataBase path = " + Constants.SDCARD_DATABASE_PATH + "\n";
		else
			report += "DataBase path = /data/data/" + this.getPackageName().toLowerCase(Locale.getDefault()) + "/databases/\n";
		report += "Temp path = " + Constants.TEMP_PATH + "\n";
		report += "Background path = " + Constants.BACKGROUND_PATH + "\n\n";
		
		File file;
		// The package name decides which backup folder is examined: names containing ".lite" use
		// BACKUP_PATH_LITE, all others BACKUP_PATH.
		if(this.getPackageName().toLowerCase(Locale.getDefault()).contains(".lite"))
		{
			report += "Backup path = " + Constants.BACKUP_PATH_LITE + "\n";
			file = new File(Constants.BACKUP_PATH_LITE, BACKUP_FILE);
		}
		else
		{
			report += "Backup path = " + Constants.BACKUP_PATH + "\n";
			file = new File(Constants.BACKUP_PATH, BACKUP_FILE);
		}
		if(file.exists())
		{		
			report += "Backup size = " + Formatter.formatFileSize(getApplicationContext(), file.length()) + "\n";
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(file.lastModified());
			report += "Backup last modified = " + GenericUtils.calendarToString(calendar) + "\n\n";
		}
		else
		{
			report += "\n";
		}
		report += "Date last Backup = " + GenericUtils.calendarToString(dateLastBackUp) + "\n";
		report += "Elements last Backup = " + elementsLastBackUp + "\n\n";
		return report;
	}

    /**
     * Callback invoked when a placed element's view changes; it is registered through
     * setOnClosetElementInOutfitViewChangedListener.
     */
    public interface OnClosetElementInOutfitViewChangedListener
    {
        void closetElementInOutfitViewChanged();
    }
    
    public void setOnClosetElementInOutfitViewChangedListener(OnClosetElementInOutfitViewChangedListener onClosetElementInOutfitViewChangedListener)
    {
    	this.onClosetElementInOutfitViewChangedListener = onClosetElementInOutfitViewChangedListener;
    }
    
    /**
     * Any criterion value above 0 gets the sorted icon; 0 or below gets the plain one.
     */
    public Drawable getSortBitmap(int sortCriteria)
    {
    	if(sortCriteria>0)
    		return getApplicationContext().getResources().getDrawable(R.drawable.sorted_small);
    	else
    		return getApplicationContext().getResources().getDrawable(R.drawable.sort_small);
    }
}
