/*
 * Checks the statistics screens and the Statistics computations against a small database built in
 * setUp, using dates relative to the current year so the screens' default year is the one with
 * most data. Each screen test opens an activity with the intent extras that choose its mode, idles
 * the main looper, and reads the chart's values through GraphicalView and the rows of the list
 * beside it. The default locale is forced to US so titles, percentages and formatted numbers match
 * the expected strings, and tearDown restores it and closes the database. The last three tests
 * call Statistics directly to check counting rules: second colours, season codes, the top-ten cut
 * with its "others" total, and counting a scheduled day once.
 */
package com.elnefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericConstants.elementColor;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Area G. Three elements and two outfits used on known dates: shirt and jeans (first category,
 * bought in February), scarf (second category, bought last December); outfit "Office" (shirt +
 * jeans) worn on 10 January, the shirt alone on 11 January, outfit "Weekend" (scarf) on 2 April,
 * the jeans alone on 1 June of last year.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private ElneFenApplication app;
	private Locale locale;
	/**
	 * Taken when the test instance is created; a year's change between this and the activity's own
	 * clock would shift the expected years.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR);
	private ClosetElement shirt, jeans, scarf;
	private Outfit office, weekend;

	@Before
	public void setUp() {
		// Kept so tearDown can restore it; setDefault is global and would otherwise leak into
		// other tests.
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		app = (ElneFenApplication) RuntimeEnvironment.getApplication();
		// The fixture relies on the loaded default data having at least two categories (three for
		// the top-ten test) and two styles.
		assertTrue(app.openDataBase());
		app.loadAllFromDataBase(null);
		int c1 = app.categories.get(0).id, c2 = app.categories.get(1).id;
		shirt = element("Shirt", c1, app.styles.get(0).id, ClosetElement.elementStatus.available, elementColor.blue, "Zara", 20, date(year, Calendar.FEBRUARY, 10));
		jeans = element("Jeans", c1, app.styles.get(1).id, ClosetElement.elementStatus.laundry, elementColor.blue, "zara", 50, date(year, Calendar.FEBRUARY, 20));
		// Style 0 and an empty brand: the scarf has no style, and it is counted under "None" in
		// the brand statistics.
		scarf = element("Scarf", c2, 0, ClosetElement.elementStatus.lentout, elementColor.red, "", 15, date(year - 1, Calendar.DECEMBER, 24));
		// Set after saving; the colour and season checks below expect both values to count.
		jeans.colorSecond = elementColor.black;
		shirt.isForSummer = true;
		office = outfit("Office", app.styles.get(0).id, date(year, Calendar.MARCH, 1), shirt, jeans);
		weekend = outfit("Weekend", app.styles.get(1).id, date(year, Calendar.MARCH, 5), scarf);
		// Shirt: January 10 through the Office outfit and January 11 alone, 2 uses. Jeans: January
		// 10 this year and June 1 last year. Scarf: April 2 through Weekend.
		use(date(year, Calendar.JANUARY, 10), office, null);
		use(date(year, Calendar.JANUARY, 11), null, shirt);
		use(date(year, Calendar.APRIL, 2), weekend, null);
		use(date(year - 1, Calendar.JUNE, 1), null, jeans);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		app.closeDataBase();
	}

	/**
	 * The time is fixed at noon, while the milliseconds keep the current clock's value.
	 */
	private static Calendar date(int y, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(y, month, day, 12, 0, 0);
		return calendar;
	}

	private ClosetElement element(String name, int category, int style, ClosetElement.elementStatus status, elementColor color, String brand,
			double price, Calendar purchaseDate) {
		ClosetElement closetElement = new ClosetElement();
		closetElement.name = name;
		closetElement.category = category;
		closetElement.style = style;
		closetElement.status = status;
		closetElement.color = color;
		closetElement.brand = brand;
		closetElement.price = price;
		closetElement.purchaseDate = purchaseDate;
		// The add action makes addOrModifyClosetElement insert a new row instead of updating the
		// selected one.
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyClosetElement(app, closetElement));
		return closetElement;
	}

	private Outfit outfit(String name, int style, Calendar createDate, ClosetElement... closetElements) {
		Outfit outfit = new Outfit();
		outfit.name = name;
		outfit.style = style;
		outfit.createDate = createDate;
		for (ClosetElement closetElement : closetElements)
			outfit.closetElementsInOutfit.add(new ClosetElementInOutfit(closetElement));
		app.selectedOutfitAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyOutfit(app, outfit));
		return outfit;
	}

	private void use(Calendar date, Outfit outfit, ClosetElement closetElement) {
		Scheduler scheduler = new Scheduler();
		scheduler.date = date;
		scheduler.outfit = outfit;
		scheduler.closetElement = closetElement;
		assertTrue(app.addOrModifyScheduler(app, scheduler));
	}

	private <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		// setClass fills in the component the bare intent lacks; idling afterwards lets work
		// posted during setup finish before the test reads the screen.
		T activity = Robolectric.buildActivity(activityClass, intent.setClass(app, activityClass)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Pads with zeros to twelve months; months(0, 2) means January 0, February 2, the rest 0.
	 */
	private static double[] months(double... firstMonths) {
		return Arrays.copyOf(firstMonths, 12);
	}

	private static GraphicalView chart(Activity activity) {
		// The chart is always child 0 of linearLayoutChart and the list child 1.
		return (GraphicalView) ((LinearLayout) activity.findViewById(R.id.linearLayoutChart)).getChildAt(0);
	}

	private static ArrayList<String> rows(Activity activity) {
		ListView listView = (ListView) ((LinearLayout) activity.findViewById(R.id.linearLayoutChart)).getChildAt(1);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			// Each row becomes "name=value", the form the expected lists are written in.
			rows.add(((TextView) row.findViewById(R.id.textViewName)).getText() + "=" + ((TextView) row.findViewById(R.id.textViewValue)).getText());
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void counterStatisticsCountsAdditionsPerMonthOfTheChosenYear() {
		CounterStatistics elements = open(CounterStatistics.class,
				new Intent().putExtra("ObjectType", TopTenStatistics.TopTenStatisticsTypes.ClosetElement.ordinal()));
		assertEquals("Elements added in " + year, text(elements, R.id.textViewTitle));
		// Elements are counted by purchase date: shirt and jeans in February make 2, and the scarf
		// appears only in last December.
		assertArrayEquals(months(0, 2), chart(elements).getValues(), 0);
		// Forward is disabled because the screen opens on the current year.
		assertFalse(elements.findViewById(R.id.imageButtonForward).isEnabled());
		elements.findViewById(R.id.imageButtonBackward).performClick();
		assertEquals(String.valueOf(year - 1), text(elements, R.id.textViewYear));
		assertEquals(1, chart(elements).getValues()[Calendar.DECEMBER], 0);

		CounterStatistics outfits = open(CounterStatistics.class,
				new Intent().putExtra("ObjectType", TopTenStatistics.TopTenStatisticsTypes.Outfit.ordinal()));
		// Outfits are counted by creation date: Office on March 1 and Weekend on March 5 make 2 in
		// March, and switching to a line chart keeps the values.
		outfits.findViewById(R.id.imageButtonLine).performClick();
		assertEquals(GraphicalView.Kind.LINE, chart(outfits).getKind());
		assertArrayEquals(months(0, 0, 2), chart(outfits).getValues(), 0);
	}

	@Test
	public void purchasesStatisticsSumsThePricesPerMonth() {
		PurchasesStatistics activity = open(PurchasesStatistics.class, new Intent());
		// February sums the shirt's 20 and the jeans' 50 to 70; last December holds the scarf's
		// 15.
		assertArrayEquals(months(0, 70), chart(activity).getValues(), 0);
		activity.findViewById(R.id.imageButtonBackward).performClick();
		assertEquals(15, chart(activity).getValues()[Calendar.DECEMBER], 0);
	}

	@Test
	public void usesStatisticsShowsUsesPerMonthAndTheDaysList() {
		app.selectedClosetElement = shirt;
		UsesStatistics activity = open(UsesStatistics.class, new Intent());
		assertEquals("Uses of Shirt in " + year, text(activity, R.id.textViewTitle));
		// The shirt's uses on January 10 and 11 make 2 in January and zero elsewhere.
		assertArrayEquals(months(2), chart(activity).getValues(), 0);

		activity.findViewById(R.id.imageButtonList).performClick();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListViewElements);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The list has one group per month, so group index January holds the two days of use.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(Calendar.JANUARY)); // one group a month
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(Calendar.APRIL));

		activity.findViewById(R.id.imageButtonBar).performClick();
		// Going back one year reaches a year with no shirt uses, so all twelve values are zero.
		activity.findViewById(R.id.imageButtonBackward).performClick(); // a year without uses
		assertArrayEquals(months(), chart(activity).getValues(), 0);
	}

	@Test
	public void topTenStatisticsListsTheMostUsedFirstAndOpensTheViewer() {
		TopTenStatistics activity = open(TopTenStatistics.class,
				new Intent().putExtra("TopTenStatisticsType", TopTenStatistics.TopTenStatisticsTypes.ClosetElement.ordinal()));
		// Ordered by uses this year: shirt 2, then jeans and scarf with 1 each; going back a year
		// leaves only the jeans' June use.
		assertEquals(Arrays.asList("Shirt=2", "Jeans=1", "Scarf=1"), rows(activity));
		assertArrayEquals(new double[] { 2, 1, 1 }, chart(activity).getValues(), 0);

		ListView listView = (ListView) ((LinearLayout) activity.findViewById(R.id.linearLayoutChart)).getChildAt(1);
		// Tapping a row opens the viewer and selects that row's element in the application.
		listView.performItemClick(null, 0, 0);
		assertEquals(ClosetElementViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(shirt, app.selectedClosetElement);

		activity.findViewById(R.id.imageButtonBackward).performClick();
		assertEquals(Arrays.asList("Jeans=1"), rows(activity));
	}

	@Test
	public void topTenByCategoryShowsSharesAndKeepsTheImageTypeAcrossTheViewer() {
		TopTenByCategoryStatistics activity = open(TopTenByCategoryStatistics.class, new Intent());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListViewElements);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Two categories have used elements; the first holds shirt and jeans. Jeans had 1 of that
		// category's 3 uses (shirt 2, jeans 1), and the share is shown as "33.0%", not 33.3%.
		assertEquals(2, adapter.getGroupCount());
		TextView group = (TextView) adapter.getGroupView(0, false, null, list).findViewById(R.id.textViewName);
		assertEquals(app.categories.get(0).name + " (2)", group.getText().toString());
		View child = adapter.getChildView(0, 1, false, null, list);
		assertEquals("Jeans", ((TextView) child.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("33.0%", ((TextView) child.findViewById(R.id.textViewValue)).getText().toString());

		// The show-type button changes the screen's image type; when the viewer returns, even
		// cancelled, the screen writes its type back into app.showImageType, replacing the front
		// value set meanwhile.
		activity.findViewById(R.id.imageButtonShowType).performClick();
		list.expandGroup(0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ClosetElementViewer.class.getName(), viewer.intent.getComponent().getClassName());
		app.showImageType = imageTypes.front; // the viewer starts on the front
		shadowOf(activity).receiveResult(viewer.intent, Activity.RESULT_CANCELED, null);
		assertEquals(imageTypes.back, app.showImageType);
	}

	@Test
	public void neverUsedStatisticsListsWhatHasNoUseInTheYear() {
		NeverUsedStatistics activity = open(NeverUsedStatistics.class,
				new Intent().putExtra("NeverUsedStatisticsType", NeverUsedStatistics.NeverUsedStatisticsTypes.ClosetElement.ordinal()));
		ListView listView = (ListView) activity.findViewById(R.id.listViewElements);
		// Every element was used this year, so the list is empty; last year only the jeans were
		// used, leaving shirt and scarf in that order.
		assertEquals(0, listView.getAdapter().getCount());
		activity.findViewById(R.id.imageButtonBackward).performClick();
		listView = (ListView) activity.findViewById(R.id.listViewElements);
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals(shirt, listView.getAdapter().getItem(0));
		assertEquals(scarf, listView.getAdapter().getItem(1));
	}

	@Test
	public void elementStatusStatisticsCountsEachValueAndDrillsDown() {
		ElementStatusStatistics status = open(ElementStatusStatistics.class, new Intent()
				.putExtra("ChartStatisticsTypes", ElementStatusStatistics.ChartStatisticsTypes.Status.ordinal())
				.putExtra("ObjectType", TopTenStatistics.TopTenStatisticsTypes.ClosetElement.ordinal()));
		String[] statuses = app.getResources().getStringArray(R.array.res_statuses);
		// Each element has a different status, and only statuses with a non-zero count appear,
		// each with 1.
		assertEquals(Arrays.asList(statuses[0] + "=1", statuses[1] + "=1", statuses[4] + "=1"), rows(status));

		ElementStatusStatistics brand = open(ElementStatusStatistics.class, new Intent()
				.putExtra("ChartStatisticsTypes", ElementStatusStatistics.ChartStatisticsTypes.Brand.ordinal())
				.putExtra("ObjectType", TopTenStatistics.TopTenStatisticsTypes.ClosetElement.ordinal()));
		// "Zara" and "zara" are counted together as 2 under the first spelling, and the empty
		// brand is counted as "None".
		assertEquals(Arrays.asList("Zara=2", "None=1"), rows(brand));
		ListView listView = (ListView) ((LinearLayout) brand.findViewById(R.id.linearLayoutChart)).getChildAt(1);
		// Tapping the "None" row starts nothing, while tapping a brand opens the element list
		// filtered by it, with request code 8.
		listView.performItemClick(null, 1, 1); // "None" is not a filter
		assertEquals(null, shadowOf(brand).getNextStartedActivity());
		listView.performItemClick(null, 0, 0);
		IntentForResult list = shadowOf(brand).getNextStartedActivityForResult();
		assertEquals(ClosetElementList.class.getName(), list.intent.getComponent().getClassName());
		assertEquals("Zara", list.intent.getStringExtra("brand"));
		assertEquals(8, list.requestCode);

		ElementStatusStatistics outfitStyle = open(ElementStatusStatistics.class, new Intent()
				.putExtra("ChartStatisticsTypes", ElementStatusStatistics.ChartStatisticsTypes.Style.ordinal())
				.putExtra("ObjectType", TopTenStatistics.TopTenStatisticsTypes.Outfit.ordinal()));
		// Office and Weekend have different styles, one outfit each.
		assertEquals(Arrays.asList(app.styles.get(0).name + "=1", app.styles.get(1).name + "=1"), rows(outfitStyle));
	}

	// ---------------------------------------------------------------- computations

	@Test
	public void distributionsCountSecondValuesAndSeasonCodesAsTheDrillDownFilters() {
		Statistics statistics = new Statistics();
		ArrayList<StatisticElement> colors = new ArrayList<StatisticElement>();
		// Jeans are counted under blue and under their second colour black, so blue has 2 and
		// three colours appear, black listed before blue.
		statistics.ClosetElementColor(app, app, colors);
		// jeans are blue and black: counted under both, as the colour filter shows them
		assertEquals(3, colors.size());
		assertEquals(elementColor.black.ordinal(), colors.get(0).id);
		assertEquals(elementColor.blue.ordinal(), colors.get(1).id);
		assertEquals("2", colors.get(1).value);

		ArrayList<StatisticElement> seasons = new ArrayList<StatisticElement>();
		// The shirt is the only element marked for summer, so one season entry is produced.
		statistics.ClosetElementSeason(app, app, seasons);
		assertEquals(1, seasons.size());
		assertEquals(3, seasons.get(0).id); // summer is drill-down season 3
	}

	@Test
	public void topTenKeepsTheTenMostUsedAndCountsTheRestAsOthers() {
		// The third category has no fixture elements, so only the twelve made here count in it.
		int category = app.categories.get(2).id;
		ArrayList<ClosetElement> many = new ArrayList<ClosetElement>();
		Calendar day = date(year, Calendar.MAY, 1);
		// Ei is used on i consecutive days from May 1 (E1 once, E12 twelve times), 78 uses in all
		// (1 + 2 + ... + 12).
		for (int i = 1; i <= 12; i++) { // element Ei is used on i days
			ClosetElement closetElement = element("E" + i, category, 0, ClosetElement.elementStatus.available, elementColor.none, "", 0, date(year, 0, 1));
			for (int u = 0; u < i; u++, day.add(Calendar.DATE, 1))
				use((Calendar) day.clone(), null, closetElement);
			many.add(closetElement);
		}
		// A use in the next year must be left out of this year's counts.
		use(date(year + 1, Calendar.MAY, 1), null, many.get(0)); // another year: not counted

		ArrayList<StatisticElement> top = new ArrayList<StatisticElement>();
		new Statistics().ClosetElementTopTenUsesPerYear(app, year, app, top);
		// The ten kept are E12 down to E3; E1, E2 and the fixture elements (at most 2 uses) fall
		// below E3's 3.
		assertEquals(10, top.size());
		assertEquals("E12", top.get(0).name);
		assertEquals("12", top.get(0).value);
		assertEquals("E3", top.get(9).name);

		// Index 2 is taken as the third category's entry: it keeps the same ten ids with E12
		// first, counts E1 and E2's 1 + 2 uses as others, and its yearly sum covers all 78 uses.
		StatisticCategory byCategory = new Statistics().ClosetElementTopTenUsesByCategoryPerYear(app, year, app)[2];
		assertEquals(10, byCategory.newIds.size());
		assertEquals(many.get(11).id, (int) byCategory.newIds.get(0));
		assertEquals(12.0, byCategory.newValuesSorted.get(0), 0);
		assertEquals(1 + 2, byCategory.others, 0);
		assertEquals(78, byCategory.sumValuesPerYear, 0);
	}

	@Test
	public void usesPerMonthCountsAScheduledDayOnceAndOnlyInItsYear() {
		// on 12 January the jeans are in the day's outfit and in an element slot: one use
		use(date(year, Calendar.JANUARY, 12), office, jeans);
		Statistics statistics = new Statistics();
		assertArrayEquals(months(2), statistics.ElementUsesPerMonth(app, jeans, year, app, Statistics.chartType.bar).getValues(), 0);
		// Last year holds only the June 1 use; the chart type chosen does not change the values.
		double[] lastYear = statistics.ElementUsesPerMonth(app, jeans, year - 1, app, Statistics.chartType.point).getValues();
		assertEquals(1, lastYear[Calendar.JUNE], 0);
		assertEquals(1, Arrays.stream(lastYear).sum(), 0);
	}
}
