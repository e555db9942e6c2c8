/*
 * Gives the rest of the program one place to load and change its data, and every method
 * dereferences db, so open must succeed before any other call. Loading fills the application's
 * lists, and the order matters: outfits find their elements by id through the application,
 * schedulers look up outfits and elements, and packings look up both. So getAllElements runs
 * before getAllOutfits, and both run before getAllSchedulers and getAllPackings. Writes use one
 * rule: id -1 inserts and any other id updates. Link rows for outfits, templates and packings are
 * deleted and written again inside a transaction. The reminder and widget readers work from the
 * database alone and build lightweight objects.
 */
package com.elnefen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads and writes the application objects through one SQLiteDatabase opened by DataManagerHelper.
 * Lists are loaded without pictures; pictures are read on demand from the BLOB columns.
 */
public class DataManager {

	/**
	 * Ordinals are stored (ObjectsInPacking.objectType, backup files), so the order must not change.
	 */
	enum objectTypes {
		/**
		 * Each ordinal also indexes OBJECT_TABLES and OBJECT_ID_COLUMNS. For example, packing is
		 * ordinal 2, which selects TABLE_PACKINGS with "idPacking", while closetElement (0)
		 * selects TABLE_ELEMENTS with "idElement".
		 */
		closetElement, outfit, packing, outfitTemplate
	}

	/**
	 * small = snapshot size, full = full image size.
	 */
	enum imageSizeTypes {
		/**
		 * getImage uses these to choose decode bounds: snapshot width and height for small, and
		 * the full maximum width and height for full.
		 */
		small, full
	}

	// Indexed by objectTypes ordinal
	private static final String[] OBJECT_TABLES = {DataManagerHelper.TABLE_ELEMENTS, DataManagerHelper.TABLE_OUTFITS, DataManagerHelper.TABLE_PACKINGS, DataManagerHelper.TABLE_OUTFITTEMPLATES};
	/**
	 * Paired with OBJECT_TABLES by position, so nameOf and getImageBytes can build a filter such
	 * as "idOutfit = ?" for any object type. Both arrays must keep the enum's order.
	 */
	private static final String[] OBJECT_ID_COLUMNS = {"idElement", "idOutfit", "idPacking", "idOutfitTemplate"};
	/**
	 * The eleven tables counted by getReportNumRegistersInTables, in report order.
	 */
	private static final String[] APPLICATION_TABLES = {DataManagerHelper.TABLE_ELEMENTS, DataManagerHelper.TABLE_OUTFITS, DataManagerHelper.TABLE_ELEMENTS_IN_OUTFIT,
		DataManagerHelper.TABLE_SCHEDULERS, DataManagerHelper.TABLE_CATEGORIES, DataManagerHelper.TABLE_SUBCATEGORIES, DataManagerHelper.TABLE_STYLES,
		DataManagerHelper.TABLE_PACKINGS, DataManagerHelper.TABLE_OBJECTS_IN_PACKING, DataManagerHelper.TABLE_OUTFITTEMPLATES, DataManagerHelper.TABLE_ELEMENTS_IN_OUTFITTEMPLATE};
	/**
	 * Projection for getAllElements. Leaving out the image columns is what keeps the BLOBs out of
	 * list loading. Any column missing here is read by getInt or getString as its default, because
	 * getColumnIndex returns -1 for it.
	 */
	private static final String[] ELEMENT_COLUMNS = {"idElement", "name", "description", "style", "styleSecond", "isForSpring", "isForSummer", "isForAutumn", "isForWinter",
		"category", "subCategory", "color", "colorSecond", "brand", "size", "purchaseDate", "shop", "price", "currency", "washingTip1", "washingTip2", "washingTip3",
		"washingTip4", "washingTip5", "rating", "status", "statusDate", "statusPerson", "statusReminder", "weight"};
	/**
	 * Projection for getAllOutfits: the shared BasicObject columns plus createDate, with no
	 * picture columns.
	 */
	private static final String[] OUTFIT_COLUMNS = {"idOutfit", "name", "description", "style", "styleSecond", "isForSpring", "isForSummer", "isForAutumn", "isForWinter",
		"createDate", "rating"};
	/**
	 * Shared by getAllPackings and getActiveReminderPackings, because both go through
	 * cursorToPacking and need the same columns.
	 */
	private static final String[] PACKING_COLUMNS = {"idPacking", "name", "description", "date", "reminder", "addCalendarEntry", "calendarEntryId"};

	private DataManagerHelper dataManagerHelper;
	/**
	 * Null until open succeeds and again after close. Only istDataBaseOpen and getDataBaseVersion
	 * check for null; every other method assumes an open handle.
	 */
	private SQLiteDatabase db;
	// Objects loaded so far in one loadAllFromDataBase run (progress code 250)
	private int loadedCount;

	/**
	 * Creates only the helper; no database is opened until open is called.
	 */
	public DataManager(Context context) {
		dataManagerHelper = new DataManagerHelper(context);
	}

	//Open / close
	//--------------------------------------
	/**
	 * Full packages with writable external storage work on the SD card copy, which SQLiteOpenHelper
	 * never upgrades, so the upgrade runs here. Others use the helper's internal database.
	 */
	boolean open(String packageName) {
		try {
			// Returns early when a handle is already open, so a repeated call keeps the current
			// connection instead of opening a second one.
			if (istDataBaseOpen())
				return true;
			// The package test is done in lower case, so any name containing ".lite" takes the
			// internal database branch. The same happens when external storage cannot be written.
			if (Environment.getExternalStorageDirectory().canWrite() && !packageName.toLowerCase(Locale.getDefault()).contains(".lite")) {
				// When the SD card copy cannot be created, db stays as it was and the call reports
				// false.
				if (!dataManagerHelper.createDataBase())
					return false;
				db = dataManagerHelper.openDataBase();
				int version = db.getVersion();
				// Only an older file is upgraded. A file whose version is equal or higher is used
				// as it is.
				if (version < DataManagerHelper.DATABASE_VERSION) {
					dataManagerHelper.onUpgrade(db, version, DataManagerHelper.DATABASE_VERSION);
					// The version is recorded only after onUpgrade returns, so an upgrade that
					// throws is not marked done and runs again on the next open.
					db.setVersion(DataManagerHelper.DATABASE_VERSION);
				}
			} else
				db = dataManagerHelper.getWritableDatabase();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one in the upgrade, leaves no handle, so istDataBaseOpen
			// reports false afterwards.
			db = null;
			return false;
		}
	}

	boolean istDataBaseOpen() {
		return db != null && db.isOpen();
	}

	void close() {
		if (db != null)
			db.close();
		dataManagerHelper.close();
		// Cleared after closing, so istDataBaseOpen turns false and a later open builds a new
		// handle.
		db = null;
	}

	boolean existDataBaseLiteVersion() {
		return dataManagerHelper.existDataBaseLiteVersion();
	}

	void backupDataBase(String packageName) throws IOException {
		dataManagerHelper.backupDataBase();
	}

	void removeAllData() {
		dataManagerHelper.removeAllData(db);
	}

	void restoreAll() {
		dataManagerHelper.restoreAll(db);
	}

	void restoreCategories() {
		dataManagerHelper.restoreCategories(db);
	}

	void restoreStyles() {
		dataManagerHelper.restoreStyles(db);
	}

	/**
	 * Resets the AUTOINCREMENT counters, so rows inserted into emptied tables get ids from 1 again.
	 */
	boolean autonumericInitialize() {
		try {
			// Deleting every row of sqlite_sequence resets all AUTOINCREMENT tables at once. A
			// failure is printed and reported as false.
			db.delete(DataManagerHelper.TABLE_SQLITE_SEQUENCE, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//Information
	//--------------------------------------
	int getNumApplicationTables() {
		int num = 0;
		try {
			// Counts every entry of type table in sqlite_master, so SQLite's own sqlite_sequence
			// is counted when it exists. On any error the result stays 0.
			Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = ?", new String[] {"table"});
			if (cursor.moveToFirst())
				num = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	int getDataBaseVersion() {
		// Reports 0 when no database is open.
		return db != null ? db.getVersion() : 0;
	}

	String getReportNumRegistersInTables() {
		StringBuilder report = new StringBuilder();
		// Each table is counted on its own try, so one failing table puts its error message in
		// place of the count and the report goes on. A line reads, for example, "Table <name> =
		// 12".
		for (String table : APPLICATION_TABLES) {
			String count;
			try {
				count = String.valueOf(count(table));
			} catch (Exception e) {
				count = "error (" + e.getMessage() + ")";
			}
			report.append("Table ").append(table).append(" = ").append(count).append("\n");
		}
		return report.append("\n").toString();
	}

	int getNumElementsOutfitsSchedulersPackings() {
		// Unlike the report, a failure in any of the four counts is not caught here and reaches
		// the caller.
		return count(DataManagerHelper.TABLE_ELEMENTS) + count(DataManagerHelper.TABLE_OUTFITS) + count(DataManagerHelper.TABLE_SCHEDULERS) + count(DataManagerHelper.TABLE_PACKINGS);
	}

	private int count(String table) {
		// The table name is joined into the SQL. It comes only from the DataManagerHelper
		// constants used in this class.
		Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table, null);
		int num = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return num;
	}

	//Loads
	//--------------------------------------
	private void progress(Handler handler) {
		// The counter grows even without a handler. Only getAllElements resets it, so later loads
		// go on counting: 10 elements and then 3 outfits send 1 to 10 and then 11 to 13.
		loadedCount++;
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(250, String.valueOf(loadedCount)));
	}

	void getAllElements(ElneFenApplication app, Handler handler) {
		// Starts a new progress count for the whole load run.
		loadedCount = 0;
		Cursor cursor = db.query(DataManagerHelper.TABLE_ELEMENTS, ELEMENT_COLUMNS, null, null, null, null, "idElement");
		while (cursor.moveToNext()) {
			// Rows are appended to the application's list in idElement order.
			app.closetElements.add(cursorToElement(cursor));
			progress(handler);
		}
		cursor.close();
	}

	private ClosetElement cursorToElement(Cursor c) {
		ClosetElement ce = new ClosetElement();
		ce.id = getInt(c, "idElement", -1);
		readBasicObject(c, ce);
		ce.category = getInt(c, "category", 0);
		ce.subCategory = getInt(c, "subCategory", 0);
		// The stored ordinal indexes elementColor.values(), and NULL falls back to none. A stored
		// number outside the enum would throw here, and this method does not catch it.
		ce.color = GenericConstants.elementColor.values()[getInt(c, "color", GenericConstants.elementColor.none.ordinal())];
		ce.colorSecond = GenericConstants.elementColor.values()[getInt(c, "colorSecond", GenericConstants.elementColor.none.ordinal())];
		ce.brand = getString(c, "brand", "");
		ce.size = getString(c, "size", "");
		ce.shop = getString(c, "shop", "");
		// The price column is in the projection, so its index is valid; NULL is read as 0.
		ce.price = c.isNull(c.getColumnIndex("price")) ? 0 : c.getDouble(c.getColumnIndex("price"));
		// The default is the element's own starting currency, so a NULL column keeps whatever
		// ClosetElement sets.
		ce.currency = getString(c, "currency", ce.currency);
		// A NULL date leaves the date the new ClosetElement already holds instead of setting null.
		Calendar purchaseDate = getCalendar(c, "purchaseDate");
		if (purchaseDate != null)
			ce.purchaseDate = purchaseDate;
		// Slots are read from 1 to 5 and NULL slots are skipped, so the list is compacted. Tips
		// stored only in slots 1 and 3 become list positions 0 and 1.
		for (int i = 1; i <= 5; i++) {
			int tip = getInt(c, "washingTip" + i, -1);
			if (tip > -1)
				ce.washingTips.add(elementWashingTip.values()[tip]);
		}
		// NULL status reads as available; other values index elementStatus.values() by ordinal.
		ce.status = ClosetElement.elementStatus.values()[getInt(c, "status", ClosetElement.elementStatus.available.ordinal())];
		Calendar statusDate = getCalendar(c, "statusDate");
		if (statusDate != null)
			ce.statusDate = statusDate;
		ce.statusPerson = getString(c, "statusPerson", "");
		// Booleans are stored as integers, and any non-zero value reads as true.
		ce.statusReminder = getInt(c, "statusReminder", 0) != 0;
		ce.weight = getInt(c, "weight", 0);
		return ce;
	}

	private void readBasicObject(Cursor c, BasicObject bo) {
		bo.name = getString(c, "name", "");
		bo.description = getString(c, "description", "");
		bo.style = getInt(c, "style", 0);
		bo.styleSecond = getInt(c, "styleSecond", 0);
		bo.isForSpring = getInt(c, "isForSpring", 0) != 0;
		bo.isForSummer = getInt(c, "isForSummer", 0) != 0;
		bo.isForAutumn = getInt(c, "isForAutumn", 0) != 0;
		bo.isForWinter = getInt(c, "isForWinter", 0) != 0;
		// NULL rating becomes 0, which the list rows treat as no rating and hide.
		bo.rating = c.isNull(c.getColumnIndex("rating")) ? 0 : c.getFloat(c.getColumnIndex("rating"));
	}

	/**
	 * Needs app.closetElements loaded first, because each placement row is resolved through
	 * getClosetElementById.
	 */
	void getAllOutfits(ElneFenApplication app, Handler handler) {
		Cursor cursor = db.query(DataManagerHelper.TABLE_OUTFITS, OUTFIT_COLUMNS, null, null, null, null, "idOutfit");
		while (cursor.moveToNext()) {
			Outfit outfit = new Outfit();
			outfit.id = getInt(cursor, "idOutfit", -1);
			readBasicObject(cursor, outfit);
			outfit.createDate = getCalendar(cursor, "createDate");
			// An outfit with no stored createDate gets the current time, and is written with it on
			// its next save.
			if (outfit.createDate == null)
				outfit.createDate = Calendar.getInstance();
			// Ordered by rowid, so placements come back in the order persistOutfit inserted them,
			// which is the list order at the last save.
			Cursor entries = db.query(DataManagerHelper.TABLE_ELEMENTS_IN_OUTFIT, null, "idOutfit = ?", new String[] {String.valueOf(outfit.id)}, null, null, "rowid");
			while (entries.moveToNext()) {
				ClosetElement ce = app.getClosetElementById(getInt(entries, "idElement", -1));
				// A placement whose element no longer exists is dropped from the loaded outfit.
				if (ce != null) {
					ClosetElementInOutfit entry = new ClosetElementInOutfit(ce);
					// The entry takes category and subCategory from its element, because outfit
					// placement rows do not store them, unlike template rows.
					entry.category = ce.category;
					entry.subCategory = ce.subCategory;
					readPlacement(entries, entry);
					outfit.closetElementsInOutfit.add(entry);
				}
			}
			entries.close();
			app.outfits.add(outfit);
			progress(handler);
		}
		cursor.close();
	}

	/**
	 * Shared by outfit and template placements, which both use the left, top, width, height,
	 * degrees and blocked columns.
	 */
	private void readPlacement(Cursor c, BasicClosetElementInOutfit entry) {
		entry.left = getInt(c, "left", 0);
		entry.top = getInt(c, "top", 0);
		entry.width = getInt(c, "width", 0);
		entry.height = getInt(c, "height", 0);
		entry.degrees = getInt(c, "degrees", 0);
		entry.blocked = getInt(c, "blocked", 0) != 0;
	}

	/**
	 * Needs outfits and elements loaded first. A NULL slot is read as -1 and passed to the same
	 * lookups.
	 */
	void getAllSchedulers(ElneFenApplication app, Handler handler) {
		Cursor cursor = db.query(DataManagerHelper.TABLE_SCHEDULERS, null, null, null, null, null, "idScheduler");
		while (cursor.moveToNext()) {
			Scheduler scheduler = new Scheduler();
			readBasicScheduler(cursor, scheduler);
			scheduler.description = getString(cursor, "description", "");
			scheduler.reminder = getInt(cursor, "reminder", 0) != 0;
			scheduler.outfit = app.getOutfitById(getInt(cursor, "idOutfit", -1));
			scheduler.outfit2 = app.getOutfitById(getInt(cursor, "idOutfit2", -1));
			scheduler.outfit3 = app.getOutfitById(getInt(cursor, "idOutfit3", -1));
			scheduler.outfit4 = app.getOutfitById(getInt(cursor, "idOutfit4", -1));
			scheduler.outfit5 = app.getOutfitById(getInt(cursor, "idOutfit5", -1));
			scheduler.closetElement = app.getClosetElementById(getInt(cursor, "idElement", -1));
			scheduler.closetElement2 = app.getClosetElementById(getInt(cursor, "idElement2", -1));
			scheduler.closetElement3 = app.getClosetElementById(getInt(cursor, "idElement3", -1));
			scheduler.closetElement4 = app.getClosetElementById(getInt(cursor, "idElement4", -1));
			scheduler.closetElement5 = app.getClosetElementById(getInt(cursor, "idElement5", -1));
			app.schedulers.add(scheduler);
			progress(handler);
		}
		cursor.close();
	}

	private void readBasicScheduler(Cursor c, BasicScheduler scheduler) {
		scheduler.id = getInt(c, "idScheduler", -1);
		// A NULL date marks a repeating scheduler. NULL day columns read as -1, the value
		// BasicScheduler uses for not set.
		scheduler.date = getCalendar(c, "date");
		scheduler.dayOfWeek = getInt(c, "dayOfWeek", -1);
		scheduler.dayOfMoth = getInt(c, "dayOfMoth", -1);
	}

	void getAllCategories(ElneFenApplication app) {
		Cursor cursor = db.query(DataManagerHelper.TABLE_CATEGORIES, null, null, null, null, null, "idCategory");
		while (cursor.moveToNext()) {
			Category category = new Category();
			category.id = getInt(cursor, "idCategory", -1);
			category.name = getString(cursor, "name", "");
			// Subcategories are read per category with one nested query each, in idSubCategory
			// order. Their ids are only unique within their category.
			Cursor subCursor = db.query(DataManagerHelper.TABLE_SUBCATEGORIES, null, "idCategory = ?", new String[] {String.valueOf(category.id)}, null, null, "idSubCategory");
			while (subCursor.moveToNext()) {
				SubCategory subCategory = new SubCategory();
				subCategory.id = getInt(subCursor, "idSubCategory", -1);
				subCategory.name = getString(subCursor, "name", "");
				subCategory.posX = getInt(subCursor, "posX", 0);
				subCategory.posY = getInt(subCursor, "posY", 0);
				subCategory.numCols = getInt(subCursor, "numCols", 0);
				subCategory.numRows = getInt(subCursor, "numRows", 0);
				subCategory.useCreateRandomOutfit = getInt(subCursor, "useCreateRandomOutfit", 0) != 0;
				category.subCategories.add(subCategory);
			}
			subCursor.close();
			app.categories.add(category);
		}
		cursor.close();
	}

	void getAllStyles(ElneFenApplication app) {
		Cursor cursor = db.query(DataManagerHelper.TABLE_STYLES, null, null, null, null, null, "idStyle");
		while (cursor.moveToNext()) {
			Style style = new Style();
			style.id = getInt(cursor, "idStyle", -1);
			style.name = getString(cursor, "name", "");
			app.styles.add(style);
		}
		cursor.close();
	}

	/**
	 * Needs elements and outfits loaded, because packed objects are resolved through the
	 * application by id.
	 */
	void getAllPackings(ElneFenApplication app, Handler handler) {
		Cursor cursor = db.query(DataManagerHelper.TABLE_PACKINGS, PACKING_COLUMNS, null, null, null, null, "idPacking");
		while (cursor.moveToNext()) {
			Packing packing = cursorToPacking(cursor);
			Cursor objects = db.query(DataManagerHelper.TABLE_OBJECTS_IN_PACKING, null, "idPacking = ?", new String[] {String.valueOf(packing.id)}, null, null, "rowid");
			while (objects.moveToNext()) {
				int idObject = getInt(objects, "idObject", -1);
				BasicObject basicObject;
				// A NULL objectType counts as a closet element, and every other type is looked up
				// as an outfit.
				if (getInt(objects, "objectType", objectTypes.closetElement.ordinal()) == objectTypes.closetElement.ordinal())
					basicObject = app.getClosetElementById(idObject);
				else
					basicObject = app.getOutfitById(idObject);
				// Objects that no longer exist are left out of the loaded packing.
				if (basicObject != null) {
					BasicObjectInPacking objectInPacking = new BasicObjectInPacking(basicObject);
					objectInPacking.isChecked = getInt(objects, "isChecked", 0) != 0;
					packing.objects.add(objectInPacking);
				}
			}
			objects.close();
			app.packings.add(packing);
			progress(handler);
		}
		cursor.close();
	}

	private Packing cursorToPacking(Cursor c) {
		Packing packing = new Packing();
		packing.id = getInt(c, "idPacking", -1);
		packing.name = getString(c, "name", "");
		packing.description = getString(c, "description", "");
		Calendar date = getCalendar(c, "date");
		if (date != null)
			packing.date = date;
		packing.reminder = getInt(c, "reminder", 0) != 0;
		packing.addCalendarEntry = getInt(c, "addCalendarEntry", 0) != 0;
		int index = c.getColumnIndex("calendarEntryId");
		// A NULL calendar entry id becomes 0, which persistPacking writes back unchanged.
		packing.calendarEntryId = c.isNull(index) ? 0 : c.getLong(index);
		return packing;
	}

	void getAllOutfitTemplates(ElneFenApplication app) {
		// The projection holds only id and name, so template pictures are read later through
		// getOutfitTemplateImage. No progress message is sent for templates.
		Cursor cursor = db.query(DataManagerHelper.TABLE_OUTFITTEMPLATES, new String[] {"idOutfitTemplate", "name"}, null, null, null, null, "idOutfitTemplate");
		while (cursor.moveToNext()) {
			OutfitTemplate outfitTemplate = new OutfitTemplate();
			outfitTemplate.id = getInt(cursor, "idOutfitTemplate", -1);
			outfitTemplate.name = getString(cursor, "name", "");
			Cursor entries = db.query(DataManagerHelper.TABLE_ELEMENTS_IN_OUTFITTEMPLATE, null, "idOutfitTemplate = ?", new String[] {String.valueOf(outfitTemplate.id)}, null, null, "rowid");
			while (entries.moveToNext()) {
				// Template entries have no element. Their category and subCategory come from the
				// row itself and say which kind of element fills the slot.
				ClosetElementInOutfit entry = new ClosetElementInOutfit(null);
				entry.category = getInt(entries, "category", 0);
				entry.subCategory = getInt(entries, "subCategory", 0);
				readPlacement(entries, entry);
				outfitTemplate.closetElementsInOutfit.add(entry);
			}
			entries.close();
			app.outfitTemplates.add(outfitTemplate);
		}
		cursor.close();
	}

	//Reminders and widget
	//--------------------------------------
	ArrayList<Packing> getActiveReminderPackings() {
		ArrayList<Packing> packings = new ArrayList<Packing>();
		// Matches rows whose reminder was written as true, which is stored as 1.
		Cursor cursor = db.query(DataManagerHelper.TABLE_PACKINGS, PACKING_COLUMNS, "reminder = ?", new String[] {"1"}, null, null, "idPacking");
		while (cursor.moveToNext())
			packings.add(cursorToPacking(cursor));
		cursor.close();
		return packings;
	}

	/**
	 * Every referenced outfit or element is a new stub holding only id and name, so this works
	 * without the application's lists loaded. It costs one extra query for each filled slot, up to
	 * ten per scheduler.
	 */
	ArrayList<Scheduler> getActiveReminderSchedulers() {
		ArrayList<Scheduler> schedulers = new ArrayList<Scheduler>();
		Cursor cursor = db.query(DataManagerHelper.TABLE_SCHEDULERS, null, "reminder = ?", new String[] {"1"}, null, null, "idScheduler");
		while (cursor.moveToNext()) {
			Scheduler scheduler = new Scheduler();
			readBasicScheduler(cursor, scheduler);
			scheduler.reminder = true;
			scheduler.description = getString(cursor, "description", "");
			scheduler.outfit = outfitWithName(getInt(cursor, "idOutfit", -1));
			scheduler.outfit2 = outfitWithName(getInt(cursor, "idOutfit2", -1));
			scheduler.outfit3 = outfitWithName(getInt(cursor, "idOutfit3", -1));
			scheduler.outfit4 = outfitWithName(getInt(cursor, "idOutfit4", -1));
			scheduler.outfit5 = outfitWithName(getInt(cursor, "idOutfit5", -1));
			scheduler.closetElement = elementWithName(getInt(cursor, "idElement", -1));
			scheduler.closetElement2 = elementWithName(getInt(cursor, "idElement2", -1));
			scheduler.closetElement3 = elementWithName(getInt(cursor, "idElement3", -1));
			scheduler.closetElement4 = elementWithName(getInt(cursor, "idElement4", -1));
			scheduler.closetElement5 = elementWithName(getInt(cursor, "idElement5", -1));
			schedulers.add(scheduler);
		}
		cursor.close();
		return schedulers;
	}

	/**
	 * A negative id, as read from a NULL slot, returns null without a query. A missing row also
	 * gives null, and a NULL name gives an empty string.
	 */
	private String nameOf(objectTypes type, int id) {
		if (id < 0)
			return null;
		Cursor cursor = db.query(OBJECT_TABLES[type.ordinal()], new String[] {"name"}, OBJECT_ID_COLUMNS[type.ordinal()] + " = ?", new String[] {String.valueOf(id)}, null, null, null);
		String name = cursor.moveToFirst() ? getString(cursor, "name", "") : null;
		cursor.close();
		return name;
	}

	private Outfit outfitWithName(int id) {
		String name = nameOf(objectTypes.outfit, id);
		// A slot that points to a deleted outfit becomes null instead of a stub.
		if (name == null)
			return null;
		Outfit outfit = new Outfit();
		outfit.id = id;
		outfit.name = name;
		return outfit;
	}

	private ClosetElement elementWithName(int id) {
		String name = nameOf(objectTypes.closetElement, id);
		if (name == null)
			return null;
		ClosetElement closetElement = new ClosetElement();
		closetElement.id = id;
		closetElement.name = name;
		return closetElement;
	}

	ArrayList<ClosetElement> getActiveReminderClosetElements() {
		ArrayList<ClosetElement> closetElements = new ArrayList<ClosetElement>();
		// Only the columns needed for the reminder are read; the other fields keep ClosetElement's
		// defaults.
		Cursor cursor = db.query(DataManagerHelper.TABLE_ELEMENTS, new String[] {"idElement", "name", "statusDate"}, "statusReminder = ?", new String[] {"1"}, null, null, "idElement");
		while (cursor.moveToNext()) {
			ClosetElement closetElement = new ClosetElement();
			closetElement.id = getInt(cursor, "idElement", -1);
			closetElement.name = getString(cursor, "name", "");
			closetElement.statusReminder = true;
			Calendar statusDate = getCalendar(cursor, "statusDate");
			if (statusDate != null)
				closetElement.statusDate = statusDate;
			closetElements.add(closetElement);
		}
		cursor.close();
		return closetElements;
	}

	/**
	 * Fills the given list with schedulers that hold only ids and types: up to five outfits and
	 * then up to five elements, in slot order. Nothing checks that the referenced rows still
	 * exist.
	 */
	void getAllWidget_Schedulers(ArrayList<Widget_Scheduler> schedulers) {
		Cursor cursor = db.query(DataManagerHelper.TABLE_SCHEDULERS, null, null, null, null, null, "idScheduler");
		while (cursor.moveToNext()) {
			Widget_Scheduler scheduler = new Widget_Scheduler();
			readBasicScheduler(cursor, scheduler);
			for (String column : new String[] {"idOutfit", "idOutfit2", "idOutfit3", "idOutfit4", "idOutfit5"}) {
				int id = getInt(cursor, column, -1);
				if (id > -1)
					scheduler.objects.add(new Widget_Object(id, objectTypes.outfit));
			}
			for (String column : new String[] {"idElement", "idElement2", "idElement3", "idElement4", "idElement5"}) {
				int id = getInt(cursor, column, -1);
				if (id > -1)
					scheduler.objects.add(new Widget_Object(id, objectTypes.closetElement));
			}
			schedulers.add(scheduler);
		}
		cursor.close();
	}

	//Images
	//--------------------------------------
	private byte[] getImageBytes(int id, imageTypes imageType, objectTypes objectType) {
		// The back picture is in imageBack, and every other image type reads the image column.
		String column = imageType == imageTypes.back ? "imageBack" : "image";
		Cursor cursor = db.query(OBJECT_TABLES[objectType.ordinal()], new String[] {column}, OBJECT_ID_COLUMNS[objectType.ordinal()] + " = ?", new String[] {String.valueOf(id)}, null, null, null);
		// A missing row or a NULL BLOB gives null.
		byte[] bytes = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getBlob(0) : null;
		cursor.close();
		return bytes;
	}

	/**
	 * The decoded picture replaces the object's image or imageBack field, so a missing or
	 * undecodable BLOB leaves that field null. BitmapFactory returns null for bytes it cannot
	 * decode.
	 */
	private Bitmap getFullImage(PrimaryObject object, imageTypes imageType, objectTypes objectType) {
		byte[] bytes = getImageBytes(object.id, imageType, objectType);
		Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
		if (imageType == imageTypes.back)
			object.imageBack = bitmap;
		else
			object.image = bitmap;
		return bitmap;
	}

	void getElementImage(ClosetElement closetElement, imageTypes imageType) {
		getFullImage(closetElement, imageType, objectTypes.closetElement);
	}

	void getOutfitImage(Outfit outfit, imageTypes imageType) {
		getFullImage(outfit, imageType, objectTypes.outfit);
	}

	void getPackingImage(Packing packing, imageTypes imageType) {
		getFullImage(packing, imageType, objectTypes.packing);
	}

	void getOutfitTemplateImage(OutfitTemplate outfitTemplate, imageTypes imageType) {
		getFullImage(outfitTemplate, imageType, objectTypes.outfitTemplate);
	}

	/**
	 * Unlike the get*Image methods, this returns a new scaled bitmap and leaves every object
	 * untouched.
	 */
	Bitmap getImage(int id, imageTypes imageType, objectTypes objectType, imageSizeTypes imageSize) {
		byte[] bytes = getImageBytes(id, imageType, objectType);
		if (bytes == null)
			return null;
		// Closet elements use their own bounds, and every other type (outfits, packings,
		// templates) uses the outfit bounds.
		boolean element = objectType == objectTypes.closetElement;
		if (imageSize == imageSizeTypes.small)
			return GenericUtils.decodeByteArray(bytes, element ? Constants.CLOSETELEMENT_SNAPSHOT_WIDTH : Constants.OUTFIT_SNAPSHOT_WIDTH,
					element ? Constants.CLOSETELEMENT_SNAPSHOT_HEIGHT : Constants.OUTFIT_SNAPSHOT_HEIGHT);
		return GenericUtils.decodeByteArray(bytes, element ? Constants.CLOSETELEMENT_IMAGE_FULL_MAX_WIDTH : Constants.OUTFIT_IMAGE_FULL_MAX_WIDTH,
				element ? Constants.CLOSETELEMENT_IMAGE_FULL_MAX_HEIGHT : Constants.OUTFIT_IMAGE_FULL_MAX_HEIGHT);
	}

	//Writes
	//--------------------------------------
	/**
	 * INSERT when id is -1, else UPDATE of that id. Returns the row's id, or -1 on failure.
	 */
	private int save(String table, String idColumn, ContentValues values, int id) {
		if (id == -1)
			return (int) db.insert(table, null, values);
		// An update that matches no row gives -1 instead of inserting, so an object whose row was
		// deleted elsewhere reports failure.
		return db.update(table, values, idColumn + " = ?", new String[] {String.valueOf(id)}) > 0 ? id : -1;
	}

	/**
	 * Pictures that are null are left out of the values, so an UPDATE keeps the stored BLOBs. An
	 * object loaded without its pictures can therefore be saved without erasing them.
	 */
	private void putImages(ContentValues values, PrimaryObject object) {
		if (object.image != null)
			values.put("image", toBytes(object.image));
		if (object.imageBack != null)
			values.put("imageBack", toBytes(object.imageBack));
	}

	private static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect; the stored bytes
		// round-trip through decodeByteArray.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
		return bao.toByteArray();
	}

	private void putBasicObject(ContentValues values, BasicObject bo) {
		values.put("name", bo.name);
		values.put("description", bo.description);
		values.put("style", bo.style);
		values.put("styleSecond", bo.styleSecond);
		values.put("isForSpring", bo.isForSpring);
		values.put("isForSummer", bo.isForSummer);
		values.put("isForAutumn", bo.isForAutumn);
		values.put("isForWinter", bo.isForWinter);
		values.put("rating", bo.rating);
		putImages(values, bo);
	}

	/**
	 * Dates are stored as epoch milliseconds and getCalendar reads them back in the device's
	 * default time zone. Null is written as NULL so the date can be cleared.
	 */
	private static void putCalendar(ContentValues values, String column, Calendar calendar) {
		if (calendar != null)
			values.put(column, calendar.getTimeInMillis());
		else
			values.putNull(column);
	}

	boolean persistElement(ClosetElement ce) {
		try {
			ContentValues values = new ContentValues();
			putBasicObject(values, ce);
			values.put("category", ce.category);
			values.put("subCategory", ce.subCategory);
			values.put("color", ce.color.ordinal());
			values.put("colorSecond", ce.colorSecond.ordinal());
			values.put("brand", ce.brand);
			values.put("size", ce.size);
			values.put("shop", ce.shop);
			values.put("price", ce.price);
			values.put("currency", ce.currency);
			putCalendar(values, "purchaseDate", ce.purchaseDate);
			// Slots past the list's size are written as NULL, so an UPDATE clears tips that were
			// removed. Two tips fill washingTip1 and washingTip2 and clear 3 to 5; tips past the
			// fifth are not stored.
			for (int i = 1; i <= 5; i++) {
				if (ce.washingTips.size() >= i)
					values.put("washingTip" + i, ce.washingTips.get(i - 1).ordinal());
				else
					values.putNull("washingTip" + i);
			}
			values.put("status", ce.status.ordinal());
			putCalendar(values, "statusDate", ce.statusDate);
			values.put("statusPerson", ce.statusPerson);
			values.put("statusReminder", ce.statusReminder);
			values.put("weight", ce.weight);
			// A new element's id comes back from the insert. On failure ce.id keeps its old value.
			int id = save(DataManagerHelper.TABLE_ELEMENTS, "idElement", values, ce.id);
			if (id == -1)
				return false;
			ce.id = id;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Updates only status, statusDate and statusPerson; statusReminder and every other column are
	 * left as stored. Returns false when no row has that id.
	 */
	boolean persistElementStatus(int id, int status, Calendar date, String person) {
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			putCalendar(values, "statusDate", date);
			values.put("statusPerson", person);
			return db.update(DataManagerHelper.TABLE_ELEMENTS, values, "idElement = ?", new String[] {String.valueOf(id)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Also removes the element from outfits, packings and scheduler slots.
	 */
	boolean deleteElement(ClosetElement ce) {
		// The links cleared are outfit placements, packing rows with objectType closetElement, and
		// the idElement to idElement5 scheduler slots.
		return deleteObject(DataManagerHelper.TABLE_ELEMENTS, "idElement", ce.id, objectTypes.closetElement);
	}

	/**
	 * Deletes the row and its links: idColumn also names it in the outfit placements and the scheduler
	 * slots; packings link it by id and type.
	 */
	private boolean deleteObject(String table, String idColumn, int id, objectTypes type) {
		String[] args = new String[] {String.valueOf(id)};
		db.beginTransaction();
		try {
			// When nothing was deleted, the early return still passes through finally.
			// endTransaction then runs without setTransactionSuccessful and no link is touched.
			if (db.delete(table, idColumn + " = ?", args) == 0)
				return false;
			// For an outfit this removes its own placement rows; for an element it removes the
			// element from every outfit.
			db.delete(DataManagerHelper.TABLE_ELEMENTS_IN_OUTFIT, idColumn + " = ?", args);
			db.delete(DataManagerHelper.TABLE_OBJECTS_IN_PACKING, "idObject = ? AND objectType = ?", new String[] {String.valueOf(id), String.valueOf(type.ordinal())});
			clearSchedulerSlots(idColumn, id);
			// Any exception before this line rolls back the main delete together with all link
			// changes.
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The scheduler rows stay and only the matching slot column is set to NULL. With prefix
	 * "idElement" and id 7, a scheduler holding 7 in idElement3 keeps the row but loses that slot.
	 */
	private void clearSchedulerSlots(String prefix, int id) {
		for (String column : new String[] {prefix, prefix + "2", prefix + "3", prefix + "4", prefix + "5"}) {
			ContentValues values = new ContentValues();
			values.putNull(column);
			db.update(DataManagerHelper.TABLE_SCHEDULERS, values, column + " = ?", new String[] {String.valueOf(id)});
		}
	}

	boolean persistOutfit(Outfit outfit) {
		// The outfit row and its placements commit together. Any early return or exception rolls
		// back both.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			putBasicObject(values, outfit);
			putCalendar(values, "createDate", outfit.createDate);
			int id = save(DataManagerHelper.TABLE_OUTFITS, "idOutfit", values, outfit.id);
			if (id == -1)
				return false;
			outfit.id = id;
			// All placements are deleted and inserted again in list order, which is the rowid
			// order getAllOutfits reads back.
			db.delete(DataManagerHelper.TABLE_ELEMENTS_IN_OUTFIT, "idOutfit = ?", new String[] {String.valueOf(outfit.id)});
			for (ClosetElementInOutfit entry : outfit.closetElementsInOutfit) {
				// Entries without an element are not stored.
				if (entry.closetElement == null)
					continue;
				ContentValues entryValues = placementValues(entry);
				entryValues.put("idOutfit", outfit.id);
				entryValues.put("idElement", entry.closetElement.id);
				// insertOrThrow turns a failed placement into an exception, which rolls back the
				// whole save instead of leaving a partial outfit.
				db.insertOrThrow(DataManagerHelper.TABLE_ELEMENTS_IN_OUTFIT, null, entryValues);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Shared by outfit and template placements; the caller adds the owner id and the element or
	 * category columns.
	 */
	private static ContentValues placementValues(BasicClosetElementInOutfit entry) {
		ContentValues values = new ContentValues();
		values.put("left", entry.left);
		values.put("top", entry.top);
		values.put("width", entry.width);
		values.put("height", entry.height);
		values.put("degrees", entry.degrees);
		values.put("blocked", entry.blocked);
		return values;
	}

	/**
	 * Also removes the outfit from packings and scheduler slots.
	 */
	boolean deleteOutfit(Outfit outfit) {
		// deleteObject with "idOutfit" removes the outfit's own placement rows, its packing rows
		// with objectType outfit, and the idOutfit to idOutfit5 scheduler slots.
		return deleteObject(DataManagerHelper.TABLE_OUTFITS, "idOutfit", outfit.id, objectTypes.outfit);
	}

	boolean persistCategory(Category category) {
		try {
			ContentValues values = new ContentValues();
			values.put("name", category.name);
			int id = save(DataManagerHelper.TABLE_CATEGORIES, "idCategory", values, category.id);
			if (id == -1)
				return false;
			category.id = id;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean deleteCategory(Category category) {
		String[] args = new String[] {String.valueOf(category.id)};
		try {
			// Subcategories are deleted first and outside a transaction. The result reflects only
			// the category row.
			db.delete(DataManagerHelper.TABLE_SUBCATEGORIES, "idCategory = ?", args);
			return db.delete(DataManagerHelper.TABLE_CATEGORIES, "idCategory = ?", args) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static ContentValues subCategoryValues(SubCategory subCategory) {
		ContentValues values = new ContentValues();
		values.put("name", subCategory.name);
		values.put("posX", subCategory.posX);
		values.put("posY", subCategory.posY);
		values.put("numCols", subCategory.numCols);
		values.put("numRows", subCategory.numRows);
		values.put("useCreateRandomOutfit", subCategory.useCreateRandomOutfit);
		return values;
	}

	/**
	 * A new subcategory (id -1) gets the next id within its category.
	 */
	boolean persistSubCategory(Category category, SubCategory subCategory) {
		try {
			ContentValues values = subCategoryValues(subCategory);
			if (subCategory.id == -1) {
				// max(idSubCategory) is NULL for a category with no subcategories, which gives id
				// 1. Ids 1, 2 and 5 give 6, so gaps are never reused below the maximum.
				Cursor cursor = db.rawQuery("SELECT max(idSubCategory) FROM " + DataManagerHelper.TABLE_SUBCATEGORIES + " WHERE idCategory = ?", new String[] {String.valueOf(category.id)});
				int id = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) + 1 : 1;
				cursor.close();
				values.put("idCategory", category.id);
				values.put("idSubCategory", id);
				if (db.insert(DataManagerHelper.TABLE_SUBCATEGORIES, null, values) == -1)
					return false;
				subCategory.id = id;
				return true;
			}
			// Subcategories are keyed by the pair, so an update needs both the category id and its
			// own id.
			return db.update(DataManagerHelper.TABLE_SUBCATEGORIES, values, "idCategory = ? AND idSubCategory = ?", new String[] {String.valueOf(category.id), String.valueOf(subCategory.id)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Inserts a restored subcategory under the given id, or under its own id (from the file) when
	 * idSubCategory is -1.
	 */
	boolean persistSubCategoryFromRestore(int idSubCategory, Category category, SubCategory subCategory) {
		try {
			// A negative argument keeps the id read from the file; any other value replaces
			// subCategory.id before the insert.
			if (idSubCategory > -1)
				subCategory.id = idSubCategory;
			ContentValues values = subCategoryValues(subCategory);
			values.put("idCategory", category.id);
			values.put("idSubCategory", subCategory.id);
			return db.insert(DataManagerHelper.TABLE_SUBCATEGORIES, null, values) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean deleteSubCategory(Category category, SubCategory subCategory) {
		try {
			return db.delete(DataManagerHelper.TABLE_SUBCATEGORIES, "idCategory = ? AND idSubCategory = ?", new String[] {String.valueOf(category.id), String.valueOf(subCategory.id)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean persistStyle(Style style) {
		try {
			ContentValues values = new ContentValues();
			values.put("name", style.name);
			// Same insert-or-update rule as the other persist methods, with the new id written
			// back only on success.
			int id = save(DataManagerHelper.TABLE_STYLES, "idStyle", values, style.id);
			if (id == -1)
				return false;
			style.id = id;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean deleteStyle(Style style) {
		try {
			return db.delete(DataManagerHelper.TABLE_STYLES, "idStyle = ?", new String[] {String.valueOf(style.id)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean persistScheduler(Scheduler scheduler) {
		try {
			ContentValues values = new ContentValues();
			putCalendar(values, "date", scheduler.date);
			// A day of -1 is written as NULL, which readBasicScheduler turns back into -1.
			putDay(values, "dayOfWeek", scheduler.dayOfWeek);
			putDay(values, "dayOfMoth", scheduler.dayOfMoth);
			values.put("description", scheduler.description);
			values.put("reminder", scheduler.reminder);
			putObjectId(values, "idOutfit", scheduler.outfit);
			putObjectId(values, "idOutfit2", scheduler.outfit2);
			putObjectId(values, "idOutfit3", scheduler.outfit3);
			putObjectId(values, "idOutfit4", scheduler.outfit4);
			putObjectId(values, "idOutfit5", scheduler.outfit5);
			putObjectId(values, "idElement", scheduler.closetElement);
			putObjectId(values, "idElement2", scheduler.closetElement2);
			putObjectId(values, "idElement3", scheduler.closetElement3);
			putObjectId(values, "idElement4", scheduler.closetElement4);
			putObjectId(values, "idElement5", scheduler.closetElement5);
			// Each of the ten slots is written even when empty, so removing an outfit or element
			// from a scheduler clears its column on update.
			int id = save(DataManagerHelper.TABLE_SCHEDULERS, "idScheduler", values, scheduler.id);
			if (id == -1)
				return false;
			scheduler.id = id;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void putDay(ContentValues values, String column, int day) {
		if (day > -1)
			values.put(column, day);
		else
			values.putNull(column);
	}

	/**
	 * A null object writes NULL, the value that load and clearSchedulerSlots use for an empty
	 * slot.
	 */
	private static void putObjectId(ContentValues values, String column, PrimaryObject object) {
		if (object != null)
			values.put(column, object.id);
		else
			values.putNull(column);
	}

	boolean deleteScheduler(Scheduler scheduler) {
		try {
			return db.delete(DataManagerHelper.TABLE_SCHEDULERS, "idScheduler = ?", new String[] {String.valueOf(scheduler.id)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean persistOutfitTemplate(OutfitTemplate outfitTemplate) {
		// Same pattern as persistOutfit, except that entries are stored even without an element,
		// together with their category and subCategory.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("name", outfitTemplate.name);
			putImages(values, outfitTemplate);
			int id = save(DataManagerHelper.TABLE_OUTFITTEMPLATES, "idOutfitTemplate", values, outfitTemplate.id);
			if (id == -1)
				return false;
			outfitTemplate.id = id;
			db.delete(DataManagerHelper.TABLE_ELEMENTS_IN_OUTFITTEMPLATE, "idOutfitTemplate = ?", new String[] {String.valueOf(outfitTemplate.id)});
			for (ClosetElementInOutfit entry : outfitTemplate.closetElementsInOutfit) {
				ContentValues entryValues = placementValues(entry);
				entryValues.put("idOutfitTemplate", outfitTemplate.id);
				entryValues.put("category", entry.category);
				entryValues.put("subCategory", entry.subCategory);
				db.insertOrThrow(DataManagerHelper.TABLE_ELEMENTS_IN_OUTFITTEMPLATE, null, entryValues);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	boolean deleteOutfitTemplate(OutfitTemplate outfitTemplate) {
		String[] args = new String[] {String.valueOf(outfitTemplate.id)};
		try {
			// Entries go before the template row; the two deletes do not share a transaction.
			db.delete(DataManagerHelper.TABLE_ELEMENTS_IN_OUTFITTEMPLATE, "idOutfitTemplate = ?", args);
			return db.delete(DataManagerHelper.TABLE_OUTFITTEMPLATES, "idOutfitTemplate = ?", args) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Called by the packing list rows each time a box is ticked, for packings in the application's
	 * list. Every call rewrites the whole object list.
	 */
	boolean persistPacking(Packing packing) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("name", packing.name);
			values.put("description", packing.description);
			putCalendar(values, "date", packing.date);
			values.put("reminder", packing.reminder);
			values.put("addCalendarEntry", packing.addCalendarEntry);
			values.put("calendarEntryId", packing.calendarEntryId);
			putImages(values, packing);
			int id = save(DataManagerHelper.TABLE_PACKINGS, "idPacking", values, packing.id);
			if (id == -1)
				return false;
			packing.id = id;
			// Object rows are replaced in list order. Objects without a basicObject are skipped,
			// and each insertOrThrow failure rolls back the whole packing save.
			db.delete(DataManagerHelper.TABLE_OBJECTS_IN_PACKING, "idPacking = ?", new String[] {String.valueOf(packing.id)});
			for (BasicObjectInPacking objectInPacking : packing.objects) {
				if (objectInPacking.basicObject == null)
					continue;
				ContentValues objectValues = new ContentValues();
				objectValues.put("idPacking", packing.id);
				objectValues.put("idObject", objectInPacking.basicObject.id);
				// Closet elements are stored as type closetElement and every other object as
				// outfit, matching the two cases getAllPackings reads.
				objectValues.put("objectType", (objectInPacking.basicObject instanceof ClosetElement ? objectTypes.closetElement : objectTypes.outfit).ordinal());
				objectValues.put("isChecked", objectInPacking.isChecked);
				db.insertOrThrow(DataManagerHelper.TABLE_OBJECTS_IN_PACKING, null, objectValues);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	boolean deletePacking(Packing packing) {
		String[] args = new String[] {String.valueOf(packing.id)};
		try {
			// Object rows go before the packing row. The result reports only whether the packing
			// row existed.
			db.delete(DataManagerHelper.TABLE_OBJECTS_IN_PACKING, "idPacking = ?", args);
			return db.delete(DataManagerHelper.TABLE_PACKINGS, "idPacking = ?", args) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean deleteAll(String... tables) {
		try {
			// Stops at the first failing table. Tables already emptied stay empty because there is
			// no transaction.
			for (String table : tables)
				db.delete(table, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean deleteAllElements() {
		return deleteAll(DataManagerHelper.TABLE_ELEMENTS);
	}

	boolean deleteAllOutfits() {
		return deleteAll(DataManagerHelper.TABLE_OUTFITS, DataManagerHelper.TABLE_ELEMENTS_IN_OUTFIT);
	}

	boolean deleteAllCategories() {
		return deleteAll(DataManagerHelper.TABLE_CATEGORIES, DataManagerHelper.TABLE_SUBCATEGORIES);
	}

	boolean deleteAllStyles() {
		return deleteAll(DataManagerHelper.TABLE_STYLES);
	}

	boolean deleteAllOutfitTemplates() {
		return deleteAll(DataManagerHelper.TABLE_OUTFITTEMPLATES, DataManagerHelper.TABLE_ELEMENTS_IN_OUTFITTEMPLATE);
	}

	boolean deleteAllSchedulers() {
		return deleteAll(DataManagerHelper.TABLE_SCHEDULERS);
	}

	boolean deleteAllPackings() {
		return deleteAll(DataManagerHelper.TABLE_PACKINGS, DataManagerHelper.TABLE_OBJECTS_IN_PACKING);
	}

	//Cursor helpers
	//--------------------------------------
	private static int getInt(Cursor c, String column, int defaultValue) {
		// An index below 0 means the column is not in the cursor, for example when it is left out
		// of a projection, and gives the default just as NULL does.
		int index = c.getColumnIndex(column);
		return index < 0 || c.isNull(index) ? defaultValue : c.getInt(index);
	}

	private static String getString(Cursor c, String column, String defaultValue) {
		int index = c.getColumnIndex(column);
		// Same rule as getInt: an absent column or NULL gives the supplied default.
		return index < 0 || c.isNull(index) ? defaultValue : c.getString(index);
	}

	private static Calendar getCalendar(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		// An absent or NULL column gives null, which the callers treat as keeping the object's
		// default date.
		if (index < 0 || c.isNull(index))
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(c.getLong(index));
		return calendar;
	}
}
