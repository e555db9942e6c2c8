/*
 * Restores the application's data from an XML document whose root is "data", first emptying the
 * database tables through dataManager and the matching in-memory lists on the application. parse
 * then attaches android.sax listeners for each record kind and streams the document through them.
 * Each kind shares one pattern: a start listener puts a fresh object in one of the fields below,
 * text listeners fill it from child tags, and an end listener persists it and, on success, adds it
 * to the application's list. Nested tags (entries in an outfit, subcategories, packing objects)
 * add to whichever parent object is current. Progress is posted to an optional Handler as record
 * counts grow.
 */
package com.elnefen;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.library.generic.GenericConstants;
import com.elnefen.lite.R;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Calendar;

import org.xml.sax.Attributes;

public class ElneFenSaxParser {
	/**
	 * Each field holds the record currently being built for its tag. It is replaced when that tag
	 * starts (or, for the nested entries, when a key child ends) and is read by the text and end
	 * listeners until the next one replaces it.
	 */
	private Style style;
	private Category category;
	private SubCategory subCategory;
	private ClosetElement closetElement;
	private Outfit outfit;
	private OutfitTemplate outfitTemplate;
	private Packing packing;
	private Scheduler scheduler;
	/**
	 * Shared by outfit entries and outfit template entries. For outfits it is created when
	 * idElement ends; for templates it is created when the tag starts.
	 */
	private ClosetElementInOutfit closetElementInOutfit;
	/**
	 * Created when an object's idObject text ends, so isChecked is only applied if idObject comes
	 * before it inside the same object.
	 */
	private BasicObjectInPacking basicObjectInPacking;
	/**
	 * Set from an object's objectType text and read when idObject ends, so inside each object
	 * objectType must come first. It is not reset between objects.
	 */
	private DataManager.objectTypes objectType;
	/**
	 * Kept in a field so the end listeners, which run during Xml.parse, can post progress. It is
	 * null when the caller passed none.
	 */
	private Handler handler;
	
	/**
	 * Returns false when the ids cannot be reset or the XML parse throws. Records persisted before that point stay
	 * saved. The handler may be null, in which case no progress is sent.
	 */
	public boolean parse(final InputStream in, final ElneFenApplication elneFenApplication, boolean importCategories, Handler handler) {
		// Set before anything else, because the listeners read this field rather than the
		// parameter.
		this.handler = handler;
		// Notifications for the records about to be deleted are cleared first. Notifications for
		// restored records are registered again one by one in the end listeners.
		elneFenApplication.removeAllNotifications();
		
		// Deletes happen before the new id counters are set up and before any record is read. If a
		// later step fails, the old data is already gone.
		elneFenApplication.dataManager.deleteAllElements();
		elneFenApplication.dataManager.deleteAllOutfits();
		// With importCategories false, the existing categories, styles and outfit templates are
		// kept, and those sections of the document are skipped.
		if(importCategories){
			elneFenApplication.dataManager.deleteAllCategories();
			elneFenApplication.dataManager.deleteAllStyles();
			elneFenApplication.dataManager.deleteAllOutfitTemplates();
		}
		elneFenApplication.dataManager.deleteAllSchedulers();
		elneFenApplication.dataManager.deleteAllPackings();

		// Emptying the lists also sets the progress counts back to zero, because each progress
		// message reports these list sizes.
		elneFenApplication.closetElements.clear();
		elneFenApplication.outfits.clear();
		if(importCategories){
			elneFenApplication.categories.clear();
			elneFenApplication.styles.clear();
			elneFenApplication.outfitTemplates.clear();
		}
		elneFenApplication.schedulers.clear();
		elneFenApplication.packings.clear();
		// When this returns false, the stream is never read and the method returns false with all
		// stores emptied.
		boolean inserttedInNewAutonumeric = elneFenApplication.dataManager.autonumericInitialize();
		
		if(inserttedInNewAutonumeric){
			// android.sax matches by path, so only record tags that are direct children of <data>
			// reach the listeners registered below. A tag with the same name anywhere else is
			// ignored.
			RootElement root = new RootElement("data");
			// data
			Element element = root.getChild("element");
			Element outfit = root.getChild("outfit");
			Element category = root.getChild("category");
			Element style = root.getChild("style");
			Element scheduler = root.getChild("scheduler");
			Element packing = root.getChild("packing");
			Element outfittemplate = root.getChild("outfitTemplate");
		     
			// These calls only register listeners, and nothing is read yet. When importCategories
			// is false, category, style and outfitTemplate tags have no listeners, and their
			// contents pass through unprocessed.
			parseClosetElements(element, elneFenApplication);
			parseOutfits(outfit, elneFenApplication);
			if(importCategories){
				parseCategories(category, elneFenApplication);
				parseStyles(style, elneFenApplication);
			}
			parseSchedulers(scheduler, elneFenApplication);
			parsePackings(packing, elneFenApplication);
			if(importCategories){
				parseOutfitTemplates(outfittemplate, elneFenApplication);
			}
	            
			try {
				// Xml.parse runs every listener on this thread, in document order. Any runtime
				// exception a listener does not catch ends the parse here: a malformed number, an
				// enum index out of range or a bad URL escape. Records whose end tags were already
				// handled remain persisted.
				Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
	        } catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// Reaching this line with true means the id counters were set up and the whole document
		// was parsed without a throw.
		return inserttedInNewAutonumeric;
	}
	
	/**
	 * Wires up the <element> records, the closet items. Every field of a ClosetElement comes from
	 * a child tag of the same name, and the item is saved when </element> is seen. By then every
	 * child has already been applied.
	 */
	private void parseClosetElements(Element element, final ElneFenApplication elneFenApplication) {
		// A new object is created for each <element>, so a field missing from one record keeps the
		// default that ClosetElement gives it, not the previous record's value.
		element.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				closetElement = new ClosetElement();
				}
		});
		element.setEndElementListener(new EndElementListener(){
			public void end() {
				// Notifications are registered once persisting has given the element its id, the
				// request code of its alarm.
				if(elneFenApplication.dataManager.persistElement(closetElement)){
					elneFenApplication.addClosetElementNotifications(closetElement);
					elneFenApplication.closetElements.add(closetElement);
				} else { //Persist failed
					// On a failed save the item is not added to closetElements, and any
					// notifications are removed. A progress message is still sent, with unchanged
					// counts.
					elneFenApplication.removeClosetElementNotifications(closetElement);
				}
				// Runs whatever the save returned, after persistElement has used the object. The
				// item added to the list therefore no longer holds the decoded bitmaps.
				closetElement.clearImages();
				
				if(handler != null){
					// The message has what 100, and its object is the progress string formatted
					// with four counts in this order: elements, outfits, schedulers, packings.
					// After the third saved element, and before any outfit, it is built from 3, 0,
					// 0, 0.
					handler.sendMessage(handler.obtainMessage(100, String.format(elneFenApplication.getString(R.string.res_progresscount), 
							elneFenApplication.closetElements.size(),
							elneFenApplication.outfits.size(),
							elneFenApplication.schedulers.size(),
							elneFenApplication.packings.size())));
				}
			}
		});
		element.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			// URLDecoder turns '+' into a space and %XX escapes into characters, so
			// "Blue+shirt%2Fcotton" becomes "Blue shirt/cotton". A malformed escape throws, which
			// aborts the whole parse.
			@Override public void end(String body) {closetElement.name = URLDecoder.decode(body);}
		});
		element.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.description = URLDecoder.decode(body);}
		});
		element.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) { 
				// If decoding returns null, image is left as it was. BitmapFactory returns null
				// for bytes it cannot decode, which also leaves the item without an image.
				byte[] decodedString = ElneFenBase64.decode(body.getBytes(), 0);
				if(decodedString != null){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A purgeable bitmap lets the system drop its pixel memory under pressure
						// and decode it again from the bytes when needed.
						options.inPurgeable = true;
						closetElement.image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Same handling as image, for the second picture.
		element.getChild("imageBack").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				byte[] decodedString = ElneFenBase64.decode(body.getBytes(), 0);
				if(decodedString != null){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						closetElement.imageBack = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} 
			}
		});
		element.getChild("style").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				// A non-numeric style is logged and skipped, and the field keeps its default. Only
				// style, styleSecond and category among the numeric fields get this tolerance.
				try {
					closetElement.style = Integer.parseInt(body);
				} catch (NumberFormatException e) {e.printStackTrace();}
			}
		});
		element.getChild("styleSecond").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				try {
					closetElement.styleSecond = Integer.parseInt(body);
				} catch (NumberFormatException e) {e.printStackTrace();}
			}
		});
		// Boolean.parseBoolean never throws. Only "true", in any letter case, gives true, and any
		// other text gives false.
		element.getChild("isForSpring").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.isForSpring = Boolean.parseBoolean(body);}
		});
		element.getChild("isForSummer").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.isForSummer = Boolean.parseBoolean(body);}
		});
		element.getChild("isForAutumn").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.isForAutumn = Boolean.parseBoolean(body);}
		});
		element.getChild("isForWinter").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.isForWinter = Boolean.parseBoolean(body);}
		});
		element.getChild("category").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				try {
					closetElement.category = Integer.parseInt(body);
				} catch (NumberFormatException e) {e.printStackTrace();}
			}
		});
		// This parse is not wrapped, so a non-numeric subCategory propagates out of Xml.parse and
		// makes parse return false.
		element.getChild("subCategory").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				closetElement.subCategory = Integer.parseInt(body);
			}
		});
		element.getChild("color").setEndTextElementListener(new EndTextElementListener() {
			// The number is an ordinal into elementColor. "2" selects the third constant, and a
			// number at or beyond the constant count throws ArrayIndexOutOfBoundsException, which
			// ends the import.
			@Override public void end(String body) {closetElement.color = GenericConstants.elementColor.values()[Integer.parseInt(body)];}
		});
		element.getChild("colorSecond").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.colorSecond = GenericConstants.elementColor.values()[Integer.parseInt(body)];}
		});
		element.getChild("brand").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.brand = URLDecoder.decode(body);}
		});
		element.getChild("shop").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.shop = URLDecoder.decode(body);}
		});
		element.getChild("size").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.size = URLDecoder.decode(body);}
		});
		// The text is milliseconds since the epoch. It becomes a Calendar in the device's default
		// time zone and locale.
		element.getChild("purchaseDate").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(body));
				closetElement.purchaseDate = calendar;
			}
		});
		element.getChild("price").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.price = Double.parseDouble(body);}
		});
		// Currency is stored exactly as written, without URL decoding, unlike the other text
		// fields.
		element.getChild("currency").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.currency = body;}
		});	
		// Each of the five tags appends one tip in the order the tags appear. The list is not
		// checked for duplicates, so the same ordinal under two tags adds that tip twice.
		element.getChild("washingTip1").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.washingTips.add(elementWashingTip.values()[Integer.parseInt(body)]);}
		});
		element.getChild("washingTip2").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.washingTips.add(elementWashingTip.values()[Integer.parseInt(body)]);}
		});
		element.getChild("washingTip3").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.washingTips.add(elementWashingTip.values()[Integer.parseInt(body)]);}
		});
		element.getChild("washingTip4").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.washingTips.add(elementWashingTip.values()[Integer.parseInt(body)]);}
		});
		element.getChild("washingTip5").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.washingTips.add(elementWashingTip.values()[Integer.parseInt(body)]);}
		});
		element.getChild("rating").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.rating = Float.parseFloat(body);}
		});
		element.getChild("status").setEndTextElementListener(new EndTextElementListener() {
			// An ordinal into ClosetElement.elementStatus, read the same way as color.
			@Override public void end(String body) {closetElement.status = ClosetElement.elementStatus.values()[Integer.parseInt(body)];}
		});
		element.getChild("statusDate").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(body));
				closetElement.statusDate = calendar;
			}
		});
		element.getChild("statusPerson").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.statusPerson = URLDecoder.decode(body);}
		});
		element.getChild("statusReminder").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.statusReminder = Boolean.parseBoolean(body);}
		});
		element.getChild("weight").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {closetElement.weight = Integer.parseInt(body);}
		});
	}
	
	/**
	 * The parameter is named outfit, which hides the field. Every access to the current Outfit is
	 * therefore qualified with ElneFenSaxParser.this.
	 */
	private void parseOutfits(Element outfit, final ElneFenApplication elneFenApplication) {
		outfit.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				ElneFenSaxParser.this.outfit = new Outfit();
				}
		});
		outfit.setEndElementListener(new EndElementListener(){
			public void end() {
				// The nested elementinoutfit tags end before </outfit>, so the outfit saved here
				// already contains all its entries.
				if(elneFenApplication.dataManager.persistOutfit(ElneFenSaxParser.this.outfit)){
					// Unlike closet elements, a failed outfit save neither clears the images nor
					// sends a progress message, and no notifications are involved.
					ElneFenSaxParser.this.outfit.clearImages();
					elneFenApplication.outfits.add(ElneFenSaxParser.this.outfit);
					if(handler != null){
						handler.sendMessage(handler.obtainMessage(100, String.format(elneFenApplication.getString(R.string.res_progresscount), 
								elneFenApplication.closetElements.size(),
								elneFenApplication.outfits.size(),
								elneFenApplication.schedulers.size(),
								elneFenApplication.packings.size())));
					}
				}
			}
		});
		outfit.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.outfit.name = URLDecoder.decode(body);}
		});
		outfit.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.outfit.description = URLDecoder.decode(body);}
		});
		outfit.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				byte[] decodedString = ElneFenBase64.decode(body.getBytes(), 0);
				if(decodedString != null){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						ElneFenSaxParser.this.outfit.image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		});
		outfit.getChild("imageBack").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				byte[] decodedString = ElneFenBase64.decode(body.getBytes(), 0);
				if(decodedString != null){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						ElneFenSaxParser.this.outfit.imageBack = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} 
			}
		});
		outfit.getChild("style").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				try {
					ElneFenSaxParser.this.outfit.style = Integer.parseInt(body);
				} catch (NumberFormatException e) {e.printStackTrace();}
			}
		});
		outfit.getChild("styleSecond").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				try {
					ElneFenSaxParser.this.outfit.styleSecond = Integer.parseInt(body);
				} catch (NumberFormatException e) {e.printStackTrace();}
			}
		});
		outfit.getChild("isForSpring").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.outfit.isForSpring = Boolean.parseBoolean(body);}
		});
		outfit.getChild("isForSummer").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.outfit.isForSummer = Boolean.parseBoolean(body);}
		});
		outfit.getChild("isForAutumn").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.outfit.isForAutumn = Boolean.parseBoolean(body);}
		});
		outfit.getChild("isForWinter").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.outfit.isForWinter = Boolean.parseBoolean(body);}
		});
		// Epoch milliseconds, converted as for purchaseDate.
		outfit.getChild("createDate").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(body));
				ElneFenSaxParser.this.outfit.createDate = calendar;
			}
		});
		outfit.getChild("rating").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.outfit.rating = Float.parseFloat(body);}
		});
		// Entries of an outfit are nested tags. Each one is appended to the current outfit when it
		// ends.
		Element elementElementInOutfit = outfit.getChild("elementinoutfit");
		parseElementsInOutfit(elementElementInOutfit, elneFenApplication);
	}

	/**
	 * There is no start listener here: the entry object is created when idElement ends. idElement
	 * must therefore come first in each entry, otherwise left, top and the other fields are
	 * written to the object left over from before.
	 */
	private void parseElementsInOutfit(Element elementElementInOutfit, final ElneFenApplication elneFenApplication) {
		elementElementInOutfit.setEndElementListener(new EndElementListener(){
			public void end() {
				// Appends whatever closetElementInOutfit holds at this moment to the outfit that
				// is currently open.
				ElneFenSaxParser.this.outfit.closetElementsInOutfit.add(closetElementInOutfit);
			}
		});
		elementElementInOutfit.getChild("idElement").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				// The id is looked up through the application as soon as this tag ends, not after
				// the whole document. The entry wraps whatever that look-up returns.
				ElneFenSaxParser.this.closetElementInOutfit = new ClosetElementInOutfit(elneFenApplication.getClosetElementById(Integer.parseInt(body)));}
		});
		elementElementInOutfit.getChild("left").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.left = Integer.parseInt(body);}
		});
		elementElementInOutfit.getChild("top").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.top = Integer.parseInt(body);}
		});
		elementElementInOutfit.getChild("width").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.width = Integer.parseInt(body);}
		});
		elementElementInOutfit.getChild("height").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.height = Integer.parseInt(body);}
		});
		elementElementInOutfit.getChild("degrees").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.degrees = Integer.parseInt(body);}
		});
		elementElementInOutfit.getChild("blocked").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.blocked = Boolean.parseBoolean(body);}
		});
	}
	
	/**
	 * The category parameter hides the field, so the current Category is reached through
	 * ElneFenSaxParser.this. Only registered when importCategories is true.
	 */
	private void parseCategories(Element category, final ElneFenApplication elneFenApplication) {
		category.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				ElneFenSaxParser.this.category = new Category();
				}
		});
		category.setEndElementListener(new EndElementListener(){
			public void end() {
				// Subcategory tags end before </category>, so the loop below covers every
				// subcategory in this category. They are saved only after the category itself has
				// been saved.
				if(elneFenApplication.dataManager.persistCategory(ElneFenSaxParser.this.category)){
					elneFenApplication.categories.add(ElneFenSaxParser.this.category);
					for (SubCategory subCategory : ElneFenSaxParser.this.category.subCategories) {
						// Each subcategory is saved against the category that was just persisted,
						// with -1 passed as the first argument. The boolean result of each call is
						// not checked.
						elneFenApplication.dataManager.persistSubCategoryFromRestore(-1, ElneFenSaxParser.this.category, subCategory);
					}
				}
			}
		});
		category.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.category.name = URLDecoder.decode(body);}
		});
		Element elementSubCategory = category.getChild("subcategory");
		parseSubCategory(elementSubCategory, elneFenApplication);
	}

	/**
	 * Builds one SubCategory per tag and attaches it to the category currently open. Unlike the
	 * other records, its id is taken from the document.
	 */
	private void parseSubCategory(Element elementSubCategory, final ElneFenApplication elneFenApplication) {
		elementSubCategory.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				ElneFenSaxParser.this.subCategory = new SubCategory();
				}
		});
		elementSubCategory.setEndElementListener(new EndElementListener(){
			public void end() {
				// Adds to the in-memory list only. Saving happens later, in the category's end
				// listener.
				ElneFenSaxParser.this.category.subCategories.add(subCategory);
			}
		});
		elementSubCategory.getChild("idSubCategory").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.subCategory.id = Integer.parseInt(body);}
		});
		elementSubCategory.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.subCategory.name = URLDecoder.decode(body);}
		});
		elementSubCategory.getChild("posX").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.subCategory.posX = Integer.parseInt(body);}
		});
		elementSubCategory.getChild("posY").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.subCategory.posY = Integer.parseInt(body);}
		});
		elementSubCategory.getChild("numCols").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.subCategory.numCols = Integer.parseInt(body);}
		});
		elementSubCategory.getChild("numRows").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.subCategory.numRows = Integer.parseInt(body);}
		});
		elementSubCategory.getChild("useCreateRandomOutfit").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) { ElneFenSaxParser.this.subCategory.useCreateRandomOutfit = Boolean.parseBoolean(body);}
		});	
	}
	
	/**
	 * A style carries only a name. It is added to styles only if persistStyle succeeds.
	 */
	private void parseStyles(Element style, final ElneFenApplication elneFenApplication) {
		style.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				ElneFenSaxParser.this.style = new Style();
				}
		});
		style.setEndElementListener(new EndElementListener(){
			public void end() {
				if(elneFenApplication.dataManager.persistStyle(ElneFenSaxParser.this.style)){
					elneFenApplication.styles.add(ElneFenSaxParser.this.style);
				}
			}
		});
		style.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.style.name = URLDecoder.decode(body);}
		});
	}

	/**
	 * A scheduler refers to up to five outfits and five closet elements by id. Each id is resolved
	 * through the application as its tag ends. A failed save sends a progress message, as for
	 * closet elements.
	 */
	private void parseSchedulers(Element scheduler, final ElneFenApplication elneFenApplication) {
		scheduler.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				ElneFenSaxParser.this.scheduler = new Scheduler();
				}
		});
		scheduler.setEndElementListener(new EndElementListener(){
			public void end() {
				// As with elements, notifications are added once the save has given the id.
				if(elneFenApplication.dataManager.persistScheduler(ElneFenSaxParser.this.scheduler)){
					elneFenApplication.addSchedulerNotifications(ElneFenSaxParser.this.scheduler);
					elneFenApplication.schedulers.add(ElneFenSaxParser.this.scheduler);
				} else { //Failed persist
					elneFenApplication.removeSchedulerNotifications(ElneFenSaxParser.this.scheduler);
				}

				if(handler != null){
					handler.sendMessage(handler.obtainMessage(100, String.format(elneFenApplication.getString(R.string.res_progresscount), 
							elneFenApplication.closetElements.size(),
							elneFenApplication.outfits.size(),
							elneFenApplication.schedulers.size(),
							elneFenApplication.packings.size())));
				}
			}
		});
		// Each idOutfit tag fills a separate slot. A slot whose tag is absent keeps the Scheduler
		// default.
		scheduler.getChild("idOutfit").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.outfit = elneFenApplication.getOutfitById(Integer.parseInt(body));}
		});
		scheduler.getChild("idOutfit2").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.outfit2 = elneFenApplication.getOutfitById(Integer.parseInt(body));}
		});
		scheduler.getChild("idOutfit3").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.outfit3 = elneFenApplication.getOutfitById(Integer.parseInt(body));}
		});
		scheduler.getChild("idOutfit4").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.outfit4 = elneFenApplication.getOutfitById(Integer.parseInt(body));}
		});
		scheduler.getChild("idOutfit5").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.outfit5 = elneFenApplication.getOutfitById(Integer.parseInt(body));}
		});
		scheduler.getChild("idElement").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.closetElement = elneFenApplication.getClosetElementById(Integer.parseInt(body));}
		});
		scheduler.getChild("idElement2").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.closetElement2 = elneFenApplication.getClosetElementById(Integer.parseInt(body));}
		});
		scheduler.getChild("idElement3").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.closetElement3 = elneFenApplication.getClosetElementById(Integer.parseInt(body));}
		});
		scheduler.getChild("idElement4").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.closetElement4 = elneFenApplication.getClosetElementById(Integer.parseInt(body));}
		});
		scheduler.getChild("idElement5").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.closetElement5 = elneFenApplication.getClosetElementById(Integer.parseInt(body));}
		});		
		scheduler.getChild("dayOfWeek").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.dayOfWeek = Integer.parseInt(body);}
		});
		// The tag name must be spelled dayOfMoth exactly, matching the field, for the value to be
		// read.
		scheduler.getChild("dayOfMoth").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.dayOfMoth = Integer.parseInt(body);}
		});
		// Epoch milliseconds, converted as for the other dates.
		scheduler.getChild("date").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(body));
				ElneFenSaxParser.this.scheduler.date = calendar;
			}
		});
		scheduler.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.description = URLDecoder.decode(body);}
		});
		scheduler.getChild("reminder").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.scheduler.reminder = Boolean.parseBoolean(body);}
		});
	}

	/**
	 * Builds Packing records and their nested objects, saving each one at </packing>. Objects end
	 * before </packing>, so the saved packing already holds them all.
	 */
	private void parsePackings(Element packing, final ElneFenApplication elneFenApplication) {
		packing.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				ElneFenSaxParser.this.packing= new Packing();
				}
		});
		packing.setEndElementListener(new EndElementListener(){
			public void end() {
				// Unlike elements and schedulers, notifications are registered before the save. A
				// failed save removes them again in the else branch.
				elneFenApplication.addPackingNotifications(ElneFenSaxParser.this.packing);
				if(elneFenApplication.dataManager.persistPacking(ElneFenSaxParser.this.packing)){
					// Called only after a successful save, with the packing as persisted.
					elneFenApplication.moveNewPackingReminder(ElneFenSaxParser.this.packing);
					elneFenApplication.packings.add(ElneFenSaxParser.this.packing);
				} else { //Failed persist
					elneFenApplication.removePackingNotifications(ElneFenSaxParser.this.packing);
				}
				// Runs on both outcomes, as for closet elements, after the save has used the
				// object.
				ElneFenSaxParser.this.packing.clearImages();
				
				if(handler != null){
					handler.sendMessage(handler.obtainMessage(100, String.format(elneFenApplication.getString(R.string.res_progresscount), 
							elneFenApplication.closetElements.size(),
							elneFenApplication.outfits.size(),
							elneFenApplication.schedulers.size(),
							elneFenApplication.packings.size())));
				}
			}
		});
		packing.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.packing.name = URLDecoder.decode(body);}
		});
		packing.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.packing.description = URLDecoder.decode(body);}
		});
		packing.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				byte[] decodedString = ElneFenBase64.decode(body.getBytes(), 0);
				if(decodedString != null){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						ElneFenSaxParser.this.packing.image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		});
		packing.getChild("imageBack").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				byte[] decodedString = ElneFenBase64.decode(body.getBytes(), 0);
				if(decodedString != null){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						ElneFenSaxParser.this.packing.imageBack = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} 
			}
		});
		// Epoch milliseconds, converted as for the other dates.
		packing.getChild("date").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(body));
				ElneFenSaxParser.this.packing.date = calendar;
			}
		});
		packing.getChild("reminder").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.packing.reminder = Boolean.parseBoolean(body);}
		});
		packing.getChild("addCalendarEntry").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.packing.addCalendarEntry = Boolean.parseBoolean(body);}
		});
		// Objects are nested tags, handled in parseObjects.
		Element objectElement = packing.getChild("object");
		parseObjects(objectElement, elneFenApplication);
	}
	
	/**
	 * Each packing object is either a closet element or an outfit, chosen by objectType. The
	 * object is built when idObject ends and appended to the current packing when the object tag
	 * closes.
	 */
	private void parseObjects(Element objectElement, final ElneFenApplication elneFenApplication) {
		objectElement.setEndElementListener(new EndElementListener(){
			public void end() {
				ElneFenSaxParser.this.packing.objects.add(basicObjectInPacking);
			}
		});
		objectElement.getChild("objectType").setEndTextElementListener(new EndTextElementListener() {
			// An ordinal into DataManager.objectTypes. An out-of-range number throws and ends the
			// import.
			@Override public void end(String body) {ElneFenSaxParser.this.objectType = DataManager.objectTypes.values()[Integer.parseInt(body)];}
		});
		objectElement.getChild("idObject").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				// Any type other than closetElement is treated as an outfit id, including a null
				// type before any objectType has been read.
				if(ElneFenSaxParser.this.objectType == DataManager.objectTypes.closetElement){
					ElneFenSaxParser.this.basicObjectInPacking = new BasicObjectInPacking(elneFenApplication.getClosetElementById(Integer.parseInt(body)));
				}else{
					ElneFenSaxParser.this.basicObjectInPacking = new BasicObjectInPacking(elneFenApplication.getOutfitById(Integer.parseInt(body)));
				}
			}
		});
		objectElement.getChild("isChecked").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.basicObjectInPacking.isChecked = Boolean.parseBoolean(body);}
		});
		
	}
	
	/**
	 * Only registered when importCategories is true. Templates are saved like outfits but never
	 * trigger progress messages.
	 */
	private void parseOutfitTemplates(Element outfittemplate, final ElneFenApplication elneFenApplication) {
		outfittemplate.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				ElneFenSaxParser.this.outfitTemplate = new OutfitTemplate();
				}
		});
		outfittemplate.setEndElementListener(new EndElementListener(){
			public void end() {
				// Nested template entries end before </outfitTemplate>, so the template is saved
				// with all of them. Images are cleared only after a successful save.
				if(elneFenApplication.dataManager.persistOutfitTemplate(ElneFenSaxParser.this.outfitTemplate)){
					ElneFenSaxParser.this.outfitTemplate.clearImages();
					elneFenApplication.outfitTemplates.add(ElneFenSaxParser.this.outfitTemplate);
				}
			}
		});
		outfittemplate.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.outfitTemplate.name = URLDecoder.decode(body);}
		});
		outfittemplate.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				byte[] decodedString = ElneFenBase64.decode(body.getBytes(), 0);
				if(decodedString != null){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						ElneFenSaxParser.this.outfitTemplate.image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		});
		outfittemplate.getChild("imageBack").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {
				byte[] decodedString = ElneFenBase64.decode(body.getBytes(), 0);
				if(decodedString != null){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						ElneFenSaxParser.this.outfitTemplate.imageBack = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} 
			}
		});
		// The entry tag here is elementinoutfitTemplate, not the elementinoutfit used for outfits.
		Element elementElementInOutfitTemplate = outfittemplate.getChild("elementinoutfitTemplate");
		parseElementsInOutfitTemplate(elementElementInOutfitTemplate, elneFenApplication);
	}

	/**
	 * Template entries hold no closet element: each is created with null when its tag starts, and
	 * is filled with category and subCategory numbers plus the same layout fields as outfit
	 * entries.
	 */
	private void parseElementsInOutfitTemplate(Element elementElementInOutfitTemplate, final ElneFenApplication elneFenApplication) {
		elementElementInOutfitTemplate.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// A start listener is used here, unlike outfit entries, so every entry gets a
				// fresh object whatever order its children come in.
				ElneFenSaxParser.this.closetElementInOutfit = new ClosetElementInOutfit(null);
				}
		});
		elementElementInOutfitTemplate.setEndElementListener(new EndElementListener(){
			public void end() {
				ElneFenSaxParser.this.outfitTemplate.closetElementsInOutfit.add(closetElementInOutfit);
			}
		});
		elementElementInOutfitTemplate.getChild("category").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.category = Integer.parseInt(body);}
		});
		elementElementInOutfitTemplate.getChild("subCategory").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.subCategory = Integer.parseInt(body);}
		});
		elementElementInOutfitTemplate.getChild("left").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.left = Integer.parseInt(body);}
		});
		elementElementInOutfitTemplate.getChild("top").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.top = Integer.parseInt(body);}
		});
		elementElementInOutfitTemplate.getChild("width").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.width = Integer.parseInt(body);}
		});
		elementElementInOutfitTemplate.getChild("height").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.height = Integer.parseInt(body);}
		});
		elementElementInOutfitTemplate.getChild("degrees").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.degrees = Integer.parseInt(body);}
		});
		elementElementInOutfitTemplate.getChild("blocked").setEndTextElementListener(new EndTextElementListener() {
			@Override public void end(String body) {ElneFenSaxParser.this.closetElementInOutfit.blocked = Boolean.parseBoolean(body);}
		});
	}
	
}
