/*
 * Keeps the app's SQLite database in a file under Constants.SDCARD_DATABASE_PATH and manages its
 * schema. createDataBase is meant to run before openDataBase: on first run it lets
 * SQLiteOpenHelper build the schema in the internal databases folder, then copies that file to the
 * SD path. onUpgrade moves older files forward one numbered step at a time. The add* methods fill
 * the lookup tables from string-array resources, and the restore/remove methods rebuild or reset
 * tables on an open database using the same CREATE strings and seed methods.
 */
package com.elnefen;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class DataManagerHelper extends SQLiteOpenHelper {
	
	/**
	 * File name shared by the internal copy, the SD copy, the lite copy and the backup, so all
	 * four paths differ only in folder.
	 */
	private static final String DATABASE_NAME = "ElneFen.db";
	/**
	 * Built in the constructor from the running package name. It is the folder where
	 * SQLiteOpenHelper creates the file before createDataBase copies it out.
	 */
	private String INTERNAL_DATABASE_PATH = "";
	private String INTERNAL_DATABASE_LITE_PATH = "";
	/**
	 * Passed to the SQLiteOpenHelper constructor. When a file's stored version is lower, onUpgrade
	 * receives the old value, so raising this number needs a matching "oldVersion < N" step.
	 */
	static final int DATABASE_VERSION = 16;
	static final int DATABASE_TABLES = 13;
	static final String TABLE_ELEMENTS = "Elements";
	static final String TABLE_OUTFITS = "Outfits";
	static final String TABLE_ELEMENTS_IN_OUTFIT = "ElementsInOutfit";
	static final String TABLE_SCHEDULERS = "Schedulers";
	static final String TABLE_CATEGORIES = "Categories";
	static final String TABLE_SUBCATEGORIES = "SubCategories";
	static final String TABLE_STYLES = "Styles";
	static final String TABLE_PACKINGS = "Packings";
	static final String TABLE_OBJECTS_IN_PACKING = "ObjectsInPacking";
	static final String TABLE_OUTFITTEMPLATES = "OutfitTemplates";
	static final String TABLE_ELEMENTS_IN_OUTFITTEMPLATE = "ElementsInOutfitTemplate";
    static final String TABLE_SQLITE_SEQUENCE = "sqlite_sequence";
	/**
	 * Needed by the seed methods to read the string arrays for categories, subcategories and
	 * styles.
	 */
	private Context context;
	
    /**
     * Only computes paths and keeps the context; no database is opened or created until a helper
     * method is called.
     */
    public DataManagerHelper(Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	this.INTERNAL_DATABASE_PATH = "/data/data/" + context.getPackageName().toLowerCase(Locale.getDefault()) + "/databases/";
    	this.INTERNAL_DATABASE_LITE_PATH = "/data/data/" + "com.elnefen.lite/databases/";
		this.context = context;
    }
    	
	/**
     * Creates the database in the internal path if needed and moves it to the SD card database path.
     */
    public boolean createDataBase() {
 
        // A failed open means "no file", so a corrupt or locked SD copy also leads to a fresh
        // database being created and copied over it.
        boolean dbExist = existDataBase();
 
        if(!dbExist) {
            //Opening the database creates it in the internal path so it can be copied to the SD card path.
        	this.getReadableDatabase();
        	// Closing releases the internal file before it is copied, so the copy is not taken
        	// while the helper still holds it open.
        	this.close();
 
            try {
                copyDataBase();
                // The internal databases folder is deleted only after the SD copy opens, so a
                // failed copy leaves the original in place. Only an IOException from the copy
                // makes the method return false.
                if (existDataBase()) 
                	GenericUtils.deleteDirectory(new File(INTERNAL_DATABASE_PATH));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        
        return true;
    }
 
    boolean existDataBaseLiteVersion() {
    	File tempFile = new File(this.INTERNAL_DATABASE_LITE_PATH, DATABASE_NAME);
    	return tempFile.exists();
    }
    
    /**
     * Check if the database already exists in the SD card database path.
     * @return true if it exists, false if it doesn't
     */
    private boolean existDataBase() {
 
        // A successful read-write open, not mere file presence, counts as "exists". The handle is
        // closed again at once.
        SQLiteDatabase checkDB = null;
 
        try {
            String myPath = Constants.SDCARD_DATABASE_PATH + DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
        } catch(SQLiteException e){
        }
 
        if(checkDB != null) {
            checkDB.close();
        }
 
        // Stays null when SQLiteException was caught, so any open failure maps to false.
        return checkDB != null ? true : false;
    }
 
    /**
     * Copies the database from the internal database folder to the SD card database path.
     * */
    private void copyDataBase() throws IOException{
 
        // Copies the internal file to the SD path; createDataBase calls this only after closing
        // the helper.
        GenericUtils.copyFile(INTERNAL_DATABASE_PATH + DATABASE_NAME, Constants.SDCARD_DATABASE_PATH + DATABASE_NAME);
 
    }
    
    /**
     * Chooses the source by package name. A package containing ".lite" is backed up from the fixed
     * lite internal folder, any other from the SD path. Either way it overwrites the same file
     * name under Constants.BACKUP_PATH.
     */
    void backupDataBase() throws IOException{
    	if (context.getPackageName().toLowerCase(Locale.getDefault()).contains(".lite"))
    		GenericUtils.copyFile(INTERNAL_DATABASE_LITE_PATH + DATABASE_NAME, Constants.BACKUP_PATH + DATABASE_NAME);
    	else
    		GenericUtils.copyFile(Constants.SDCARD_DATABASE_PATH + DATABASE_NAME, Constants.BACKUP_PATH + DATABASE_NAME);
    }
    
    /**
     * Opens the SD file directly rather than through getWritableDatabase, so this call never runs
     * onCreate or onUpgrade. createDataBase must have produced the file first, or the open throws.
     */
    public SQLiteDatabase openDataBase() throws SQLException{
    	String myPath = Constants.SDCARD_DATABASE_PATH + DATABASE_NAME;
    	return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Each lookup table is created just before its seed method runs, because the inserts need
		// the table to exist.
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_ELEMENTS);
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_OUTFITS);
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_ELEMENTS_IN_OUTFIT);
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_SCHEDULERS);
		
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_CATEGORIES);
		addCategories(sqLiteDatabase);
		
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_SUBCATEGORIES);
		addSubCategories(sqLiteDatabase);
		
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_STYLES);
		addStyles(sqLiteDatabase);
		
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_PACKINGS);
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_OBJECTS_IN_PACKING);
		
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_OUTFITTEMPLATES);
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_ELEMENTS_IN_OUTFITTEMPLATE);
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Each later block checks only oldVersion, so the steps add up. A version 1 file runs
		// every block and a version 10 file runs the 11, 12, 14, 15 and 16 blocks. No block is
		// keyed to 13.
		System.gc();
		
		// Every step has its own catch, so a statement that fails, for example adding a column
		// that already exists, is logged and the later steps still run.
		if (oldVersion<2) 
		{
			try
			{
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "colorSecond INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "currency STRING");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "imageBack BLOB");
				
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_OUTFITS + " ADD " + "imageBack BLOB");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_OUTFITS + " ADD " + "createDate INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (oldVersion<3) 
		{
			try
			{
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "washingTip1 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "washingTip2 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "washingTip3 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "washingTip4 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "washingTip5 INTEGER");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (oldVersion<4) 
		{
			try
			{
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "rating INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_OUTFITS + " ADD " + "rating INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (oldVersion<5) 
		{
			try
			{
				// Plain CREATE TABLE, so if Categories already exists the exception skips both
				// seeds. Subcategories are then not added either, because they share this try.
				sqLiteDatabase.execSQL(SQL_CREATE_TABLE_CATEGORIES);
				addCategories(sqLiteDatabase);
				sqLiteDatabase.execSQL(SQL_CREATE_TABLE_SUBCATEGORIES);
				addSubCategories(sqLiteDatabase);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (oldVersion<6) 
		{
			try
			{
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "description TEXT");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idOutfit2 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idOutfit3 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idOutfit4 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idOutfit5 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idElement INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idElement2 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idElement3 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idElement4 INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "idElement5 INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (oldVersion<7) 
		{
			try
			{
				sqLiteDatabase.execSQL(SQL_CREATE_TABLE_STYLES);
				addStyles(sqLiteDatabase);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (oldVersion<8) 
		{
			try
			{
				sqLiteDatabase.execSQL(SQL_CREATE_TABLE_PACKINGS);
				sqLiteDatabase.execSQL(SQL_CREATE_TABLE_OBJECTS_IN_PACKING);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (oldVersion<9) 
		{
			try
			{
				// Lists only the columns Elements had up to version 4. Columns present in the
				// rebuilt table but not in this list, such as status, statusDate and statusPerson,
				// are left NULL in the copied rows.
				String sFields = "idElement, name, description, image, style, isForSpring, isForSummer, isForAutumn, isForWinter, category, subCategory, color, brand, size, purchaseDate, shop, price, colorSecond, currency, imageBack, washingTip1, washingTip2, washingTip3, washingTip4, washingTip5, rating";
				// Rename, recreate, copy and drop succeed or fail together. If any step throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back, so the
				// original Elements table keeps its name and rows.
				sqLiteDatabase.beginTransaction();
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " RENAME TO TEMP_" + TABLE_ELEMENTS);
				sqLiteDatabase.execSQL(SQL_CREATE_TABLE_ELEMENTS);
				// The rebuilt table uses the current SQL_CREATE_TABLE_ELEMENTS. It already holds
				// styleSecond, statusReminder and weight, so the later ALTERs on Elements fail and
				// are caught for files that passed through this step.
				sqLiteDatabase.execSQL("INSERT INTO " + TABLE_ELEMENTS + "(" +  sFields + ")" + " SELECT " + sFields + " FROM TEMP_" + TABLE_ELEMENTS); 
				sqLiteDatabase.execSQL("DROP TABLE TEMP_" + TABLE_ELEMENTS);
				sqLiteDatabase.setTransactionSuccessful();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				sqLiteDatabase.endTransaction();
			}
		}
		
		if (oldVersion<10) 
		{
			try
			{
				// Schedulers goes first on purpose. Packings created by the version 8 step already
				// has reminder, so the second ALTER can fail after the first has already taken
				// effect.
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SCHEDULERS + " ADD " + "reminder INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_PACKINGS + " ADD " + "reminder INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (oldVersion<11) 
		{
			try
			{
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "styleSecond INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Separate step: the Elements column already exists when the table was rebuilt above
			try
			{
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_OUTFITS + " ADD " + "styleSecond INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (oldVersion<12) 
		{
			try
			{
				// Fails harmlessly when Elements was rebuilt by the version 9 step, because the
				// current schema already has this column.
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "statusReminder INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (oldVersion<14) 
		{
			try
			{
				// ObjectsInPacking created by the version 8 step already contains isChecked, so
				// this ALTER adds the column only for tables made before that step.
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_OBJECTS_IN_PACKING + " ADD " + "isChecked INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (oldVersion<15) 
		{
			try
			{
				// Both template tables are new at this version and are created from the current
				// schema strings. Nothing is copied into them.
				sqLiteDatabase.execSQL(SQL_CREATE_TABLE_OUTFITTEMPLATES);
				sqLiteDatabase.execSQL(SQL_CREATE_TABLE_ELEMENTS_IN_OUTFITTEMPLATE);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (oldVersion<16) 
		{
			try
			{
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_ELEMENTS + " ADD " + "weight INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Separate step: the Elements column already exists when the table was rebuilt above
			try
			{
				// Packings created by the version 8 step already has both columns, so for those
				// files this block only logs an exception.
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_PACKINGS + " ADD " + "addCalendarEntry INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_PACKINGS + " ADD " + "calendarEntryId INTEGER");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Loads the category names from res_categories and inserts one row per name into Categories.
	 */
	private void addCategories(SQLiteDatabase sqLiteDatabase)
	{
		String arrayCategories[] = context.getResources().getStringArray(R.array.res_categories);
		ContentValues values;
		int len = arrayCategories.length;
		// Index 0 of the resource array is skipped and each later index becomes its id. An array
		// of 6 names gives ids 1 to 5, and an array of 0 or 1 entries inserts nothing.
		for (int i=1 ; i<len ; i++) 
		{
			values = new ContentValues();
			values.put("idCategory", i);
			values.put("name", arrayCategories[i]);
			sqLiteDatabase.insert(TABLE_CATEGORIES, null, values);
		}
	}

	/**
	 * The ids 1 to 5 passed here are the ordinals of clothes to beauty in elementCategory, which
	 * addSubCategory uses to choose the layout rules. Each resource array must sit beside the
	 * category with that id.
	 */
	private void addSubCategories(SQLiteDatabase sqLiteDatabase)
	{
		addSubCategory(sqLiteDatabase, 1, context.getResources().getStringArray(R.array.res_clothescategories));
		addSubCategory(sqLiteDatabase, 2, context.getResources().getStringArray(R.array.res_jewellerycategories));
		addSubCategory(sqLiteDatabase, 3, context.getResources().getStringArray(R.array.res_shoecategories));
		addSubCategory(sqLiteDatabase, 4, context.getResources().getStringArray(R.array.res_complementcategories));
		addSubCategory(sqLiteDatabase, 5, context.getResources().getStringArray(R.array.res_beautycategories));
	}

	/**
	 * Inserts one row per array entry from index 1 on, with idSubCategory equal to the index and a
	 * grid placement derived from the category and subcategory.
	 */
	private void addSubCategory(SQLiteDatabase sqLiteDatabase, int idCategory, String[] arrayCategories)
	{
		ContentValues values;

		int len = arrayCategories.length;

		// For clothes, jewellery, shoe and complement, index i is turned into an enum constant via
		// values()[i]. The array order must therefore match the enum order, and an array longer
		// than its enum throws ArrayIndexOutOfBoundsException. A clothes array of 17 entries fails
		// at i = 16. Beauty reads no enum, so its arrays may be any length.
		for (int i=1 ; i<len ; i++) 
		{
			values = new ContentValues();
			values.put("idCategory", idCategory);
			values.put("idSubCategory", i);
			values.put("name", arrayCategories[i]);
			
			int posX = 0;
			int posY = 0;
			int numCols = 0;
			int numRows = 0;
			// Left true unless a case turns it off, so each subcategory not named as an exception
			// takes part in the column of the same name.
			boolean useCreateRandomOutfit = true;
			
			// By default posX,posY,numCols and numRows are initialized for 'none' subCategory 
			switch (elementCategory.values()[idCategory])
			{
				// Clothes start from a 4 by 3 block at (2,2), and cases override single values.
				// Trousers, for example, end as posX 3, posY 5, numCols 2 and numRows 3 with the
				// flag still true, while top, shirt or sock keep the defaults.
				case clothes:
					{
						posX = 2;
						posY = 2;
						numCols = 4;
						numRows = 3;
						// The enum index is i, the same value stored as idSubCategory, so the
						// layout and the stored id always refer to the same array entry.
						switch (clothesCategory.values()[i])
						{
							case none:
								posX = posY = numCols = numRows = 0;
								useCreateRandomOutfit = false;
								break;
							case another:
								posX = posY = numCols = numRows = 0;
								useCreateRandomOutfit = false;
								break;
							case dress:
								numCols = 3;
								numRows = 6;
								useCreateRandomOutfit = false;
								break;
							case coat:
								numRows = 4;
								break;
							case waistcoat:
								useCreateRandomOutfit = false;
								break;
							case trousers:
							case jeans:
							case skirt:
								posX = 3;
								posY = 5;
								numCols = 2;
								break;
							default:
								break;
						}
					}
					break;
				case jewellery:
					{
						posX = 1;
						posY = 2;
						numCols = 1;
						numRows = 1;
						switch (jewelleryCategory.values()[i])
						{
							case none:
								posX = posY = numCols = numRows = 0;
								useCreateRandomOutfit = false;
								break;
							case another:
								posX = posY = numCols = numRows = 0;
								useCreateRandomOutfit = false;
								break;
							case bracelet:
								posX = 6;
								posY = 4;
								break;								
							case earring:
								posX = 6;
								break;								
							case ring:
								posY = 4;
								break;
							default:
								break;
						}
					}
					break;
				case shoe:
					{
						posX = 3;
						posY = 8;
						numCols = 1;
						numRows = 1;
						switch (shoeCategory.values()[i])
						{
							case none:
								posX = posY = numCols = numRows = 0;
								useCreateRandomOutfit = false;
								break;
							case another:
								posX = posY = numCols = numRows = 0;
								useCreateRandomOutfit = false;
								break;
							default:
								break;
						}
					}
					break;
				// Unlike the other categories, complements start at position (0,0) with a 1 by 1
				// size. Each named case then sets its own position, so a case left out would be
				// stored at the origin.
				case complement:
					{
						numCols = 1;
						numRows = 1;
						switch (complementCategory.values()[i])
						{
							case sunglasses:
								posX = 2;
								posY = 1;
								break;
							case belt:
								posX = 6;
								posY = 5;
								break;
							case umbrella:
								posX = 1;
								posY = 7;
								numRows = 2;
								useCreateRandomOutfit = false;
								break;
							case bag:
								posX = 5;
								posY = 6;
								numCols = 2;
								numRows = 2;
								break;
							case wallet:
							case purse:
							case dressingcase:
								posX = 1;
								posY = 6;
								useCreateRandomOutfit = false;
								break;
							case handkerchief:
								posX = 5;
								posY = 1;
								break;
							case hat:							
							case cap:
								posX = 3;
								posY = 1;
								numCols = 1;
								break;
							case scarf:
								posX = 6;
								posY = 1;
								useCreateRandomOutfit = false;
								break;
							case gloves:
								posX = 1;
								posY = 6;
								useCreateRandomOutfit = false;
								break;
							case tie:
								posX = 1;
								posY = 3;
								break;
							case watch:
								posX = 1;
								posY = 5;
								break;
							case none:
								posX = posY = numCols = numRows = 0;
								useCreateRandomOutfit = false;
								break;
							case another:
								posX = posY = numCols = numRows = 0;
								useCreateRandomOutfit = false;
								break;
							default:
								break;
						}
					}
					break;
				// Beauty subcategories all get zero placement and no random-outfit use, whatever
				// their index.
				case beauty:
					posX = posY = numCols = numRows = 0;
					useCreateRandomOutfit = false;
					break;
				default:
					break;
			}

			values.put("posX", posX);
			values.put("posY", posY);
			values.put("numCols", numCols);
			values.put("numRows", numRows);
			// The boolean goes into the INTEGER column useCreateRandomOutfit.
			values.put("useCreateRandomOutfit", useCreateRandomOutfit);
			sqLiteDatabase.insert(TABLE_SUBCATEGORIES, null, values);
		}
	}
	
	/**
	 * Same pattern as addCategories: index 0 of res_styles is skipped and each later index is used
	 * as idStyle.
	 */
	private void addStyles(SQLiteDatabase sqLiteDatabase)
	{
		String arrayStyles[] = context.getResources().getStringArray(R.array.res_styles);
		ContentValues values;
		int len = arrayStyles.length;
		for (int i=1 ; i<len ; i++) 
		{
			values = new ContentValues();
			values.put("idStyle", i);
			values.put("name", arrayStyles[i]);
			sqLiteDatabase.insert(TABLE_STYLES, null, values);
		}
	}
	
	/**
	 * Probes each table with a full query whose cursor is closed at once. Any exception is read as
	 * "table missing", and only that table is created, with seeds for the lookup tables. Existing
	 * tables and their columns are left untouched.
	 */
	void restoreAll(SQLiteDatabase sqLiteDatabase)
	{
		try
		{
			sqLiteDatabase.query(TABLE_ELEMENTS, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_ELEMENTS);
		}
		
		try
		{
			sqLiteDatabase.query(TABLE_OUTFITS, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_OUTFITS);
		}
		
		try
		{
			sqLiteDatabase.query(TABLE_ELEMENTS_IN_OUTFIT, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_ELEMENTS_IN_OUTFIT);
		}
		
		try
		{
			sqLiteDatabase.query(TABLE_SCHEDULERS, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_SCHEDULERS);
		}
		
		try
		{
			sqLiteDatabase.query(TABLE_CATEGORIES, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_CATEGORIES);
			// Seeds are added only when the table was just created here, so a table that already
			// exists keeps its rows and gets no duplicates.
			addCategories(sqLiteDatabase);
		}
		
		try
		{
			sqLiteDatabase.query(TABLE_SUBCATEGORIES, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_SUBCATEGORIES);
			addSubCategories(sqLiteDatabase);
		}
		
		try
		{
			sqLiteDatabase.query(TABLE_STYLES, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_STYLES);
			addStyles(sqLiteDatabase);
		}
		
		try
		{
			sqLiteDatabase.query(TABLE_PACKINGS, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_PACKINGS);
		}
		
		try
		{
			sqLiteDatabase.query(TABLE_OBJECTS_IN_PACKING, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_OBJECTS_IN_PACKING);
		}

		try
		{
			sqLiteDatabase.query(TABLE_OUTFITTEMPLATES, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_OUTFITTEMPLATES);
		}

		try
		{
			sqLiteDatabase.query(TABLE_ELEMENTS_IN_OUTFITTEMPLATE, null, null, null, null, null, null).close();
		}
		catch(Exception e)
		{
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_ELEMENTS_IN_OUTFITTEMPLATE);
		}
	}
	
	/**
	 * Drops and rebuilds Categories and Subcategories together so subcategory rows always match
	 * fresh category ids. If Categories is missing, the first DROP throws and nothing is dropped
	 * or recreated.
	 */
	void restoreCategories(SQLiteDatabase sqLiteDatabase)
	{
		try
		{
			sqLiteDatabase.execSQL("Drop table " + TABLE_CATEGORIES);
			sqLiteDatabase.execSQL("Drop table " + TABLE_SUBCATEGORIES);
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_CATEGORIES);
			addCategories(sqLiteDatabase);
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_SUBCATEGORIES);
			addSubCategories(sqLiteDatabase);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Drops and reseeds Styles. A missing table makes the DROP throw, and the method then only
	 * logs the exception.
	 */
	void restoreStyles(SQLiteDatabase sqLiteDatabase)
	{
		try
		{
			sqLiteDatabase.execSQL("Drop table " + TABLE_STYLES);
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_STYLES);
			addStyles(sqLiteDatabase);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs without a catch, so any failing statement stops here and the exception reaches the
	 * caller.
	 */
	void removeAllData(SQLiteDatabase sqLiteDatabase)
	{
		// DELETE empties the rows but leaves AUTOINCREMENT counters in sqlite_sequence as they
		// were, so new elements, outfits and similar rows get ids after the highest ones used
		// before.
		sqLiteDatabase.execSQL("Delete from " + TABLE_ELEMENTS);
		sqLiteDatabase.execSQL("Delete from " + TABLE_OUTFITS);
		sqLiteDatabase.execSQL("Delete from " + TABLE_ELEMENTS_IN_OUTFIT);
		sqLiteDatabase.execSQL("Delete from " + TABLE_SCHEDULERS);
		
		// Each lookup table is emptied just before its reseed. The result is the same default rows
		// a new database gets, with their fixed ids.
		sqLiteDatabase.execSQL("Delete from " + TABLE_CATEGORIES);
		addCategories(sqLiteDatabase);

		sqLiteDatabase.execSQL("Delete from " + TABLE_SUBCATEGORIES);
		addSubCategories(sqLiteDatabase);

		sqLiteDatabase.execSQL("Delete from " + TABLE_STYLES);
		addStyles(sqLiteDatabase);

		sqLiteDatabase.execSQL("Delete from " + TABLE_PACKINGS);
		sqLiteDatabase.execSQL("Delete from " + TABLE_OBJECTS_IN_PACKING);

		sqLiteDatabase.execSQL("Delete from " + TABLE_OUTFITTEMPLATES);
		sqLiteDatabase.execSQL("Delete from " + TABLE_ELEMENTS_IN_OUTFITTEMPLATE);
	}

	/**
	 * Ordinals line up with category ids 1 to 5 as stored by addCategories. The none constant sits
	 * at 0 to match the skipped resource index.
	 */
	enum elementCategory 
	{
		none, clothes, jewellery, shoe, complement, beauty;
	}
	/**
	 * Order must follow res_clothescategories entry for entry, because addSubCategory maps array
	 * indexes to these constants by ordinal.
	 */
	private enum clothesCategory 
	{
		none, dress, top, vest, shirt, sweater, coat, jacket, waistcoat, skirt, trousers, jeans, underwear, swimsuit, sock, another;
	}
	private enum jewelleryCategory 
	{
		none, ring, necklace, earring, bracelet, another;
	}
	private enum shoeCategory 
	{
		none, sandals, shoes, boots, sport, thongs, another;
	}
	private enum complementCategory 
	{
		none, sunglasses, belt, umbrella, bag, wallet, purse, dressingcase, handkerchief, hat, cap, scarf, gloves, tie, watch, another;
	}

	/**
	 * Always describes the newest Elements layout. onCreate, restoreAll and the version 9 rebuild
	 * all use it, so a new column belongs both here and in a new onUpgrade step.
	 */
	private static final String SQL_CREATE_TABLE_ELEMENTS = "CREATE TABLE " + TABLE_ELEMENTS + " (" +
			"idElement INTEGER PRIMARY KEY AUTOINCREMENT" +
			", name TEXT" +
			", description TEXT" +
			", image BLOB" +
			", style INTEGER" +
			", isForSpring INTEGER" +
			", isForSummer INTEGER" +
			", isForAutumn INTEGER" +
			", isForWinter INTEGER" +
			", category INTEGER" +
			", subCategory INTEGER" +
			", color INTEGER" +
			", brand TEXT" +
			", size TEXT" +
			", purchaseDate INTEGER" +
			", shop TEXT" +
			", price INTEGER" +
			", colorSecond INTEGER" +
			", currency STRING" +
			", imageBack BLOB" +
			", washingTip1 INTEGER" +	//only version 3
			", washingTip2 INTEGER" +	//only version 3
			", washingTip3 INTEGER" +	//only version 3
			", washingTip4 INTEGER" +	//only version 3
			", washingTip5 INTEGER" +	//only version 3
			", rating INTEGER" +		//only version 4
			", status INTEGER" +		//only version 9
			", statusDate INTEGER" +	//only version 9
			", statusPerson TEXT" +		//only version 9
			", styleSecond INTEGER" +	//only version 11
			", statusReminder INTEGER" +//only version 12
			", weight INTEGER" +		//only version 16
		")";
	private static final String SQL_CREATE_TABLE_OUTFITS = "CREATE TABLE " + TABLE_OUTFITS + " (" +
			"idOutfit INTEGER PRIMARY KEY AUTOINCREMENT" +
			", name TEXT" +
			", description TEXT" +
			", image BLOB" +
			", style INTEGER" +
			", isForSpring INTEGER" +
			", isForSummer INTEGER" +
			", isForAutumn INTEGER" +
			", isForWinter INTEGER" +
			", imageBack BLOB" +
			", createDate INTEGER" +	//only version 2
			", rating INTEGER" +		//only version 4
			", styleSecond INTEGER" +	//only version 11
		")";
	/**
	 * Link table with no primary key. Each row places one element in one outfit with position,
	 * size, rotation and a blocked flag.
	 */
	private static final String SQL_CREATE_TABLE_ELEMENTS_IN_OUTFIT = "CREATE TABLE " + TABLE_ELEMENTS_IN_OUTFIT + " (" +
			"idOutfit INTEGER" +
			", idElement INTEGER" +
			", left INTEGER" +
			", top INTEGER" +
			", width INTEGER" +
			", height INTEGER" +
			", degrees INTEGER" +
			", blocked INTEGER" +
		")";
	private static final String SQL_CREATE_TABLE_SCHEDULERS = "CREATE TABLE " + TABLE_SCHEDULERS + " (" +
			//only version 1
			"idScheduler INTEGER PRIMARY KEY AUTOINCREMENT" +
			", idOutfit INTEGER" +
			", dayOfWeek INTEGER" +
			", dayOfMoth INTEGER" +
			", date INTEGER" +
			//only version 6
			", description TEXT" +
			", idOutfit2 INTEGER" +
			", idOutfit3 INTEGER" +
			", idOutfit4 INTEGER" +
			", idOutfit5 INTEGER" +
			", idElement INTEGER" +
			", idElement2 INTEGER" +
			", idElement3 INTEGER" +
			", idElement4 INTEGER" +
			", idElement5 INTEGER" +
			", reminder INTEGER" +	//only version 10
		")";
	private static final String SQL_CREATE_TABLE_CATEGORIES = "CREATE TABLE " + TABLE_CATEGORIES + " (" +
			"idCategory INTEGER PRIMARY KEY AUTOINCREMENT" +
			", name TEXT" +
		")";
	/**
	 * No key is declared here; rows are identified by the pair idCategory and idSubCategory that
	 * addSubCategory writes.
	 */
	private static final String SQL_CREATE_TABLE_SUBCATEGORIES = "CREATE TABLE " + TABLE_SUBCATEGORIES + " (" +
			"idCategory INTEGER" +
			", idSubCategory INTEGER" +
			", name TEXT" +
			", posX INTEGER" +
			", posY INTEGER" +
			", numCols INTEGER" +
			", numRows INTEGER" +
			", useCreateRandomOutfit INTEGER" +
		")";
	private static final String SQL_CREATE_TABLE_STYLES = "CREATE TABLE " + TABLE_STYLES + " (" +
			"idStyle INTEGER PRIMARY KEY AUTOINCREMENT" +
			", name TEXT" +
		")";
	private static final String SQL_CREATE_TABLE_PACKINGS = "CREATE TABLE " + TABLE_PACKINGS + " (" +
			"idPacking INTEGER PRIMARY KEY AUTOINCREMENT" +
			", name TEXT" +
			", description TEXT" +
			", date INTEGER" +
			", image BLOB" +
			", imageBack BLOB" +
			", reminder INTEGER" +	//only version 10
			", addCalendarEntry INTEGER" +	//only version 16
			", calendarEntryId INTEGER" +	//only version 16
		")";
	/**
	 * idObject and objectType are kept together in one row, so the same idObject can appear more
	 * than once with different objectType values.
	 */
	private static final String SQL_CREATE_TABLE_OBJECTS_IN_PACKING = "CREATE TABLE " + TABLE_OBJECTS_IN_PACKING + " (" +
			"idPacking INTEGER" +
			", idObject INTEGER" +
			", objectType INTEGER" +
			", isChecked INTEGER" +	//only version 14
		")";
	private static final String SQL_CREATE_TABLE_OUTFITTEMPLATES = "CREATE TABLE " + TABLE_OUTFITTEMPLATES + " (" +
			"idOutfitTemplate INTEGER PRIMARY KEY AUTOINCREMENT" +
			", name TEXT" +
			", image BLOB" +
			", imageBack BLOB" +
		")";
	/**
	 * Holds the same placement columns as ElementsInOutfit, but rows refer to a category and
	 * subcategory instead of a specific element.
	 */
	private static final String SQL_CREATE_TABLE_ELEMENTS_IN_OUTFITTEMPLATE = "CREATE TABLE " + TABLE_ELEMENTS_IN_OUTFITTEMPLATE + " (" +
			"idOutfitTemplate INTEGER" +
			", category INTEGER" +
			", subCategory INTEGER" +
			", left INTEGER" +
			", top INTEGER" +
			", width INTEGER" +
			", height INTEGER" +
			", degrees INTEGER" +
			", blocked INTEGER" +
		")";
}
