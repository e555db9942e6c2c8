/*
 * Robolectric tests for the shopping screens: product search, its filter dialog, product details,
 * looks and look details. They also test how product JSON becomes a product and a product becomes
 * a closet element. setUp pins the US locale and starts a local server with StandInServer.start(),
 * publishing the URL it returns as the server.url system property before AppFixture.open();
 * tearDown removes the property again. Results arrive after the calls that request them, so
 * helpers poll with await(), which advances the main looper's clock until a condition holds.
 * names() detects a reloaded page by waiting for the grid to hold a new adapter instance.
 */
package com.elnefen;

import static com.elnefen.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericConstants.elementColor;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Area J: product search, filter and details, looks and look details against the ShopStyle stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

	/**
	 * Application opened by AppFixture.open(); its lists hold the elements and outfits the tests
	 * save.
	 */
	private ElneFenApplication app;
	/**
	 * Default locale from before the test, restored in tearDown.
	 */
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		// The property is set before the application is opened, so it is already in place when
		// AppFixture.open() runs.
		System.setProperty("server.url", StandInServer.start());
		app = AppFixture.open();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// Removed so the URL does not carry over to other tests in the same JVM.
		System.clearProperty("server.url");
		app.closeDataBase();
	}

	// J1: main menu -> shopping; a search shows just the matching products, a word in no product an empty page.
	@Test
	public void searchShowsOnlyMatchingProducts() throws Exception {
		ProductSearch search = openProductSearch();
		// Passing null as the old adapter waits for whichever adapter the first page brings.
		assertFalse(names(search, null).isEmpty());

		// Only two products contain "jeans", and they fit on one page, giving the label "(1/1)".
		assertEquals(Arrays.asList("Skinny blue jeans", "White straight jeans"), search(search, "jeans"));
		assertEquals("(1/1)", text(search, R.id.textViewPage));
		// With no match there are no pages at all, so the label reads "(0/0)" rather than "(1/1)".
		assertEquals(Arrays.asList(), search(search, "tuxedo"));
		assertEquals("(0/0)", text(search, R.id.textViewPage));
	}

	// J2: the filter dialog lists the shop's brands and categories; accepting a brand narrows the products.
	@Test
	public void filterByBrandNarrowsTheProducts() throws Exception {
		ProductSearch search = openProductSearch();
		// More than two products at first, so the two after filtering show a real narrowing.
		assertTrue(names(search, null).size() > 2);
		search.findViewById(R.id.imageButtonFilter).performClick();
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		Spinner brand = (Spinner) filter.findViewById(R.id.spinnerBrand);
		Spinner category = (Spinner) filter.findViewById(R.id.spinnerCategory);
		// The spinners get their adapters only once the brand and category lists have arrived, so
		// both are awaited.
		await(() -> category.getAdapter() != null && brand.getAdapter() != null);
		assertTrue(items(category).containsAll(Arrays.asList("All", "Dresses", "Jeans")));
		// The brand is chosen by its label's position in the spinner, not by a fixed index.
		brand.setSelection(items(brand).indexOf("Norte"));
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The current grid adapter is passed as the old one, so the names are read only after the
		// filtered page replaces it.
		assertEquals(Arrays.asList("Skinny blue jeans", "White straight jeans"), names(search, grid(search).getAdapter()));
	}

	// J3: a product opens its details; "add to closet" fills the element form, which saves it with data and image.
	@Test
	public void productDetailsAddTheProductToTheCloset() throws Exception {
		ProductSearch search = openProductSearch();
		// Searching "skinny" leaves the skinny jeans as the only product, at position 0 of the
		// grid.
		search(search, "skinny");
		grid(search).performItemClick(null, 0, 0);
		ProductDetails details = Robolectric.buildActivity(ProductDetails.class, shadowOf(search).getNextStartedActivityForResult().intent)
				.setup().get();
		assertEquals("Skinny blue jeans", text(details, R.id.textViewName));
		assertEquals("$79.90", text(details, R.id.textViewPrice));
		assertEquals("Harbor Store", text(details, R.id.textViewRetailer));
		assertEquals("Stretch denim, mid rise.", text(details, R.id.textViewDescription).trim());
		// The picture comes once it is downloaded.
		ImageView picture = (ImageView) details.findViewById(R.id.imageViewImage);
		// The drawable is null until the download finishes, and await keeps polling until it is
		// set.
		await(() -> picture.getDrawable());
		// A width of 240 shows the downloaded bitmap is displayed rather than a placeholder.
		assertEquals(240, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		details.findViewById(R.id.imageButtonAddCloset).performClick();
		IntentForResult form = shadowOf(details).getNextStartedActivityForResult();
		// Request code 1 is the one the details screen uses for the closet element form.
		assertEquals(1, form.requestCode);
		ClosetElementAdd add = Robolectric.buildActivity(ClosetElementAdd.class, form.intent).setup().get();
		// Lets the form fill its fields from the product before saving.
		idle();
		add.findViewById(R.id.imageButtonSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(details).receiveResult(form.intent, Activity.RESULT_OK, null);
		// After the OK result the add button is disabled, so the same product cannot be added
		// twice from this screen.
		assertFalse(details.findViewById(R.id.imageButtonAddCloset).isEnabled());

		ClosetElement saved = app.closetElements.get(0);
		assertEquals("Skinny blue jeans", saved.name);
		assertEquals("Norte", saved.brand);
		assertEquals("Harbor Store", saved.shop);
		// The price label "$79.90" becomes the number 79.90; the delta allows for floating-point
		// error.
		assertEquals(79.90, saved.price, 0.001);
		assertEquals(elementColor.blue, saved.color);
		// The subcategory is looked up by its names, so the test does not depend on the id the
		// category tables assign.
		assertEquals(subCategory("Clothes", "Jeans").id, saved.subCategory);
		assertNotNull(saved.getImage(app));
	}

	// J4: the looks open from the product search; the woman's looks follow the look type, the man's stylebook
	// loses its "Cool Guy" label and descriptions naming Jane.
	@Test
	public void looksByTypeAndTheMensStylebook() throws Exception {
		ProductSearch search = openProductSearch();
		search.findViewById(R.id.imageButtonLooks).performClick();
		Intent next = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(LookSearch.class.getName(), next.getComponent().getClassName());
		LookSearch looks = Robolectric.buildActivity(LookSearch.class, next).setup().get();
		assertEquals(Arrays.asList("City weekend", "Casual denim", "Garden party"), names(looks, null));
		// The current adapter is kept so the names after the type change are read from the new
		// adapter, not the old one.
		Adapter newLooks = grid(looks).getAdapter();
		((Spinner) looks.findViewById(R.id.spinnerLookTypes)).setSelection(2);
		assertEquals(Arrays.asList("Black on black", "Gold evening"), names(looks, newLooks));
		grid(looks).performItemClick(null, 0, 0);
		assertEquals(LookDetails.class.getName(), shadowOf(looks).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The tapped look is stored on the application, with its two products, before LookDetails
		// opens.
		assertEquals(2, app.selectedShopStyleLook.products.length);

		app.department = departmentType.man;
		// Built without an intent after switching the department, so the screen loads the looks
		// that apply to the man's department.
		LookSearch stylebook = Robolectric.buildActivity(LookSearch.class).setup().get();
		// The expected names start with a space, so the label is removed without trimming what
		// follows it.
		assertEquals(Arrays.asList(" Weekend denim", " Office smart", " Winter layers"), names(stylebook, null));
		// A description that names the person is replaced by an empty string, while one that does
		// not is kept.
		assertEquals("", ((ShopStyleLook) grid(stylebook).getAdapter().getItem(0)).description);
		assertEquals("Shirt and sweater over black denim.", ((ShopStyleLook) grid(stylebook).getAdapter().getItem(1)).description.trim());
	}

	// J5: "add as outfit" saves each product as an element and opens the outfit form with them; saving keeps it.
	@Test
	public void lookBecomesAnOutfit() throws Exception {
		LookDetails details = openLook("501");
		// Look 501 has three products, and all three are listed.
		assertEquals(3, ((ListView) details.findViewById(R.id.listViewProducts)).getAdapter().getCount());
		details.findViewById(R.id.imageButtonAddOutfit).performClick();
		// The click saves one element per product before the outfit form opens, so all three exist
		// already.
		assertEquals(3, app.closetElements.size());
		IntentForResult form = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(OutfitAdd.class.getName(), form.intent.getComponent().getClassName());
		OutfitAdd add = Robolectric.buildActivity(OutfitAdd.class, form.intent).setup().get();
		idle();
		add.findViewById(R.id.imageButtonSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("City weekend", app.outfits.get(0).name);
		assertEquals(3, app.outfits.get(0).closetElementsInOutfit.size());
		// The first element of the outfit is the look's first product, so product order is kept.
		assertEquals("Red wrap dress", app.outfits.get(0).closetElementsInOutfit.get(0).closetElement.name);
		// Turning the device does not offer the saved look again.
		shadowOf(details).receiveResult(form.intent, Activity.RESULT_OK, null);
		// onConfigurationChanged is called directly on the same instance, so the button state must
		// survive the screen being laid out again.
		details.onConfigurationChanged(details.getResources().getConfiguration());
		assertFalse(details.findViewById(R.id.imageButtonAddOutfit).isEnabled());
	}

	// J5 branches: an outfit form left without saving removes the elements made for it; at the lite limit of 100
	// outfits the refusal leaves the button usable.
	@Test
	public void unsavedLookOutfitRemovesItsElementsAndTheLiteLimitRefuses() throws Exception {
		LookDetails details = openLook("503");
		details.findViewById(R.id.imageButtonAddOutfit).performClick();
		// Look 503 has two products, so two elements are saved before the form opens.
		assertEquals(2, app.closetElements.size());
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled form removes both elements again, back to zero, and the button stays enabled
		// for another try.
		assertEquals(0, app.closetElements.size());
		assertTrue(details.findViewById(R.id.imageButtonAddOutfit).isEnabled());

		// Blank outfits are added to the in-memory list only, which is enough to reach the count
		// of 100.
		for (int i = 0; i < 100; i++)
			app.outfits.add(new Outfit());
		details.findViewById(R.id.imageButtonAddOutfit).performClick();
		// No form is started at the limit; a dialog naming the limit is shown instead.
		assertNull(shadowOf(details).getNextStartedActivityForResult());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("100 outfits"));
		assertTrue(details.findViewById(R.id.imageButtonAddOutfit).isEnabled());
	}

	// Product JSON rules: images 1 = small, 3 (or 2) = large; names joined; HTML reduced to text; a missing array
	// ends the product there.
	@Test
	public void productParsingRules() throws Exception {
		// Keys without quotes and single-quoted strings are accepted by org.json. The image URLs
		// sit at indexes 0 to 3, so index 1 gives the small image "s" and index 3 the large image
		// "l3".
		JSONObject json = new JSONObject("{name:'Coat &amp; belt', description:'<p>Soft <b>wool</b></p>', priceLabel:'$50',"
				+ " retailer:'Shop', brandName:'Fenwick', currency:'USD', images:[{url:'m'},{url:'s'},{url:'l2'},{url:'l3'}],"
				+ " colors:[{name:'Blue'},{name:'White'}], sizes:[{name:'S'},{name:'M'}], categories:['Coats & Jackets','Women']}");
		ShopStyleProduct product = Utils.getShopStyleProduct(json);
		// "&amp;" is decoded to "&", and the HTML tags in the description are dropped, leaving
		// "Soft wool".
		assertEquals("Coat & belt", product.name);
		assertEquals("Soft wool", product.description.trim());
		assertEquals("s", product.urlImageSmall);
		assertEquals("l3", product.urlImageLarge);
		assertEquals("Blue, White", product.color);
		assertEquals("S, M", product.size);
		assertEquals("Coats & Jackets, Women", product.category);

		// Without index 3 the large image falls back to index 2, "l2".
		json.getJSONArray("images").remove(3);
		json.remove("sizes");
		// Colours are still read, but with sizes missing both size and category stay null, so
		// categories are never reached.
		ShopStyleProduct partial = Utils.getShopStyleProduct(json);
		assertEquals("l2", partial.urlImageLarge);
		assertEquals("Blue, White", partial.color);
		assertNull(partial.size);
		assertNull(partial.category);
	}

	// Product -> element: colours in res_colors order (first, second), the first subcategory named in the product's
	// categories, and the price label with or without decimals.
	@Test
	public void productToElementMapping() throws Exception {
		ShopStyleProduct product = new ShopStyleProduct();
		product.name = "Coat";
		product.retailer = "Shop";
		product.currency = "USD";
		// "White" maps to white and "Navy Blue" to blue, in that order, as first and second
		// colour.
		product.color = "White, Navy Blue";
		// Of the two category names, the one naming a coat selects the Clothes/Coat subcategory.
		product.category = "Coats & Jackets, Women's Clothing";
		product.price = "$50";
		ClosetElement element = app.getClosetElementFromShopStyleProduct(product);
		assertEquals(elementColor.white, element.color);
		assertEquals(elementColor.blue, element.colorSecond);
		assertEquals(subCategory("Clothes", "Coat").id, element.subCategory);
		assertEquals(50, element.price, 0.001);
		// The currency code and the price label's symbol are joined as "USD-$".
		assertEquals("USD-$", element.currency);
		assertEquals("Shop", element.shop);

		// The comma is dropped as a thousands separator, so "$1,234.56" becomes 1234.56.
		product.price = "$1,234.56";
		// A colour with no match becomes elementColor.another.
		product.color = "Teal";
		product.category = "Ankle Boots";
		element = app.getClosetElementFromShopStyleProduct(product);
		assertEquals(1234.56, element.price, 0.001);
		assertEquals(elementColor.another, element.color);
		assertEquals(subCategory("Shoes", "Boots").id, element.subCategory);
		product.category = "Gadgets";
		// A category that names no subcategory leaves the element's category at 0.
		assertEquals(0, app.getClosetElementFromShopStyleProduct(product).category);
	}

	// ------------------------------------------------------------------ helpers

	/** Main menu -> shopping: the product search with its first page shown. */
	private ProductSearch openProductSearch() throws Exception {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonShopping).performClick();
		// The menu starts the search for result; await polls until that intent is recorded.
		IntentForResult next = await(() -> shadowOf(menu).getNextStartedActivityForResult());
		assertEquals(ProductSearch.class.getName(), next.intent.getComponent().getClassName());
		ProductSearch search = Robolectric.buildActivity(ProductSearch.class, next.intent).setup().get();
		// Waits for the first page so callers get a search screen with products already shown.
		names(search, null);
		return search;
	}

	static MainMenu startMainMenu() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// Waits until no dialog is showing, whether none was raised or the one raised is gone, so
		// later dialog lookups do not pick it up.
		await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return menu;
	}

	private LookDetails openLook(String id) throws Exception {
		startMainMenu();
		// The look is fetched as JSON and parsed, then set on the application, because LookDetails
		// is built without an intent and shows the selected look.
		app.selectedShopStyleLook = Utils.getShopStyleLook(GenericUtils.getJSONObject(ElneFenApplication.SHOPSTYLE_LOOK + id));
		LookDetails details = Robolectric.buildActivity(LookDetails.class).setup().get();
		idle();
		return details;
	}

	/** Types the words, presses search and returns the product names shown. */
	private static List<String> search(ProductSearch search, String words) throws Exception {
		// The adapter from before the search is captured, so names() waits for the one the search
		// brings.
		Adapter before = grid(search).getAdapter();
		((EditText) search.findViewById(R.id.edittext_search)).setText(words);
		search.findViewById(R.id.imagebutton_search).performClick();
		return names(search, before);
	}

	/** The names in the grid once it holds an adapter other than before. */
	private static List<String> names(Activity activity, Adapter before) throws Exception {
		// Only an adapter different from the old one is returned, so a null old adapter accepts
		// the first one set. Items are read as products or else as looks.
		Adapter adapter = await(() -> grid(activity).getAdapter() != before ? grid(activity).getAdapter() : null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.add(item instanceof ShopStyleProduct ? ((ShopStyleProduct) item).name : ((ShopStyleLook) item).name);
		}
		return names;
	}

	private static List<String> items(AdapterView<?> spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			items.add(String.valueOf(spinner.getAdapter().getItem(i)));
		return items;
	}

	private SubCategory subCategory(String category, String name) {
		// Returns the first subcategory whose category name and own name both match, and fails the
		// test with the pair of names if none does.
		for (Category c : app.categories)
			if (c.name.equals(category))
				for (SubCategory s : c.subCategories)
					if (s.name.equals(name))
						return s;
		throw new AssertionError(category + "/" + name);
	}

	private static GridView grid(Activity activity) {
		// Product search and look search share the grid id, so this helper serves both.
		return (GridView) activity.findViewById(R.id.gridview_images);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper (and its clock) until value gives something other than null or false. */
	static <T> T await(Supplier<T> value) throws InterruptedException {
		// Up to 400 rounds, each advancing the looper clock by 50 ms, allow 20 seconds of looper
		// time; the 10 ms real sleep gives work on other threads time to finish.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T result = value.get();
			// A null or Boolean.FALSE result means "not yet", so the same helper can wait on a
			// condition or on a value.
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
