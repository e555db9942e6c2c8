/*
 * Turns the application's in-memory lists into chart views of three kinds: twelve monthly values
 * for one year, the top ten by uses in one year, and pie distributions. The monthly methods add
 * into a twelve-slot array indexed by Calendar.MONTH and pass it to monthChart. The top-ten and
 * distribution methods append rows to the caller's list through addSlice, which drops empty
 * slices. chart then builds labels, values and colours from that same list, so chart and list
 * share order and colours. The list is appended to, not cleared, so rows already in it also appear
 * in the chart. ClosetElementTopTenUsesByCategoryPerYear returns per-category figures and no
 * chart.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.achartengine.GraphicalView;

/**
 * Computes the statistics screens' figures from the application's in-memory lists and returns
 * them as a chart. Uses are the schedulers of an element or outfit whose getDate() falls in the
 * year. The distribution and top ten methods also fill the given list with one row per slice or
 * bar, in the chart's order and colours.
 */
public class Statistics {
	/**
	 * Only monthChart reads it: line and point choose those kinds, and bar, list or anything else
	 * gives a bar chart.
	 */
	enum chartType {
		bar, line, point, list
	}

	/**
	 * Ten colours. Top-ten rows take PALETTE[i] by rank, status slices take it by ordinal, and
	 * style, washing-tip and brand slices wrap with modulo, so the eleventh reuses the first
	 * colour.
	 */
	private static final int[] PALETTE = { Color.rgb(51, 153, 255), Color.rgb(255, 102, 0), Color.rgb(0, 170, 85),
			Color.rgb(220, 40, 60), Color.rgb(153, 102, 255), Color.rgb(255, 204, 0), Color.rgb(0, 190, 200),
			Color.rgb(230, 80, 180), Color.rgb(120, 90, 50), Color.rgb(128, 128, 128) };

	// ---------------------------------------------------------------- 12 monthly values of one year

	GraphicalView OutfitsPerMonth(Context context, int year, ElneFenApplication app, chartType type) {
		// Each outfit counts once, in the month of its createDate, when that date falls in year.
		double[] values = new double[12];
		for (Outfit outfit : app.outfits)
			addInMonth(values, outfit.createDate, year, 1);
		return monthChart(context, values, type);
	}

	GraphicalView ElementsPerMonth(Context context, int year, ElneFenApplication app, chartType type) {
		double[] values = new double[12];
		// Elements are counted by purchaseDate, not by when they were added.
		for (ClosetElement closetElement : app.closetElements)
			addInMonth(values, closetElement.purchaseDate, year, 1);
		return monthChart(context, values, type);
	}

	GraphicalView PackingsPerMonth(Context context, int year, ElneFenApplication app, chartType type) {
		double[] values = new double[12];
		for (Packing packing : app.packings)
			addInMonth(values, packing.date, year, 1);
		return monthChart(context, values, type);
	}

	/** Money spent per month: the prices of the elements purchased in each month. */
	GraphicalView ClosetElementPurchasesPerMonth(Context context, int year, ElneFenApplication app, chartType type) {
		// Amounts are prices, not counts. For example, two elements bought in March of year for 20
		// and 35 give values[2] = 55, since Calendar.MONTH is 2 for March.
		double[] values = new double[12];
		for (ClosetElement closetElement : app.closetElements)
			addInMonth(values, closetElement.purchaseDate, year, closetElement.price);
		return monthChart(context, values, type);
	}

	GraphicalView ElementUsesPerMonth(Context context, ClosetElement closetElement, int year, ElneFenApplication app, chartType type) {
		// The element's uses are the schedulers that list it, each counted in the month of its
		// getDate().
		return usesPerMonth(context, app.getSchedulersThatUsedClosetElement(closetElement), year, type);
	}

	GraphicalView OutfitUsesPerMonth(Context context, Outfit outfit, int year, ElneFenApplication app, chartType type) {
		return usesPerMonth(context, app.getSchedulersThatUsedOutfit(outfit), year, type);
	}

	private GraphicalView usesPerMonth(Context context, ArrayList<Scheduler> schedulers, int year, chartType type) {
		double[] values = new double[12];
		for (Scheduler scheduler : schedulers)
			addInMonth(values, scheduler.getDate(), year, 1);
		return monthChart(context, values, type);
	}

	/**
	 * Null dates and dates of other years are skipped. Calendar.MONTH runs from 0 for January to
	 * 11 for December, matching the twelve slots.
	 */
	private static void addInMonth(double[] values, Calendar date, int year, double amount) {
		if (date != null && date.get(Calendar.YEAR) == year)
			values[date.get(Calendar.MONTH)] += amount;
	}

	private GraphicalView monthChart(Context context, double[] values, chartType type) {
		// getShortMonths returns thirteen entries, the last one empty; cutting to twelve keeps the
		// labels matched to the twelve values.
		String[] months = Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12);
		GraphicalView.Kind kind = GraphicalView.Kind.BAR;
		if (type == chartType.line)
			kind = GraphicalView.Kind.LINE;
		else if (type == chartType.point)
			kind = GraphicalView.Kind.POINT;
		return new GraphicalView(context, kind, months, values, null);
	}

	// ---------------------------------------------------------------- top ten by uses in one year

	private static int usesInYear(ElneFenApplication app, BasicObject basicObject, int year) {
		// Anything that is not a ClosetElement is cast to Outfit, so callers must pass only
		// elements or outfits.
		ArrayList<Scheduler> schedulers = basicObject instanceof ClosetElement
				? app.getSchedulersThatUsedClosetElement((ClosetElement) basicObject)
				: app.getSchedulersThatUsedOutfit((Outfit) basicObject);
		int uses = 0;
		for (Scheduler scheduler : schedulers)
			if (scheduler.getDate().get(Calendar.YEAR) == year)
				uses++;
		return uses;
	}

	/** The used objects with their uses, most used first (ties keep the list order). */
	private static ArrayList<Object[]> usedSorted(ElneFenApplication app, ArrayList<? extends BasicObject> objects, int year) {
		ArrayList<Object[]> used = new ArrayList<Object[]>();
		for (BasicObject basicObject : objects) {
			int uses = usesInYear(app, basicObject, year);
			if (uses > 0)
				used.add(new Object[] { basicObject, uses });
		}
		Collections.sort(used, new Comparator<Object[]>() {
			public int compare(Object[] o1, Object[] o2) {
				// Descending by uses. Collections.sort is stable, so with A=3, B=5, C=3 in list
				// order the result is B, A, C. Counts are positive, so the subtraction cannot
				// overflow.
				return (Integer) o2[1] - (Integer) o1[1];
			}
		});
		return used;
	}

	GraphicalView OutfitTopTenUsesPerYear(Context context, int year, ElneFenApplication app, ArrayList<StatisticElement> out) {
		return topTen(context, usedSorted(app, app.outfits, year), app, out);
	}

	GraphicalView ClosetElementTopTenUsesPerYear(Context context, int year, ElneFenApplication app, ArrayList<StatisticElement> out) {
		return topTen(context, usedSorted(app, app.closetElements, year), app, out);
	}

	private GraphicalView topTen(Context context, ArrayList<Object[]> used, ElneFenApplication app, ArrayList<StatisticElement> out) {
		// At most ten rows; the most used object gets the first palette colour.
		for (int i = 0; i < used.size() && i < 10; i++) {
			BasicObject basicObject = (BasicObject) used.get(i)[0];
			// Each row carries the object's small image from the database as its snapshot.
			addSlice(out, basicObject.id, basicObject.name, (Integer) used.get(i)[1], PALETTE[i],
					app.getDataBaseImage(basicObject, DataManager.imageSizeTypes.small));
		}
		// Drawn from the whole out list, so rows already in it are charted too.
		return chart(context, GraphicalView.Kind.BAR, out);
	}

	/**
	 * Per category: the ten most used elements of the year (newIds / newValuesSorted, most used
	 * first), the uses of the rest (others) and all the category's uses (sumValuesPerYear).
	 */
	StatisticCategory[] ClosetElementTopTenUsesByCategoryPerYear(Context context, int year, ElneFenApplication app) {
		// One entry per category, in the order of app.categories; only elements whose category
		// equals the category id belong to it.
		StatisticCategory[] statisticCategories = new StatisticCategory[app.categories.size()];
		for (int c = 0; c < statisticCategories.length; c++) {
			Category category = app.categories.get(c);
			StatisticCategory statisticCategory = new StatisticCategory(category.id);
			ArrayList<ClosetElement> closetElements = new ArrayList<ClosetElement>();
			for (ClosetElement closetElement : app.closetElements)
				if (closetElement.category == category.id)
					closetElements.add(closetElement);
			ArrayList<Object[]> used = usedSorted(app, closetElements, year);
			// Only elements used in the year take part. For example, twelve elements with uses
			// 5,4,4,3,3,3,2,2,2,1,1,1 give ten ids with values 5 down to 1 and numAdds 10, others
			// 2 and sumValuesPerYear 31.
			for (int i = 0; i < used.size(); i++) {
				int uses = (Integer) used.get(i)[1];
				if (i < 10) {
					statisticCategory.newIds.add(((ClosetElement) used.get(i)[0]).id);
					statisticCategory.newValuesSorted.add((double) uses);
					statisticCategory.numAdds++;
				} else
					statisticCategory.others += uses;
				// Counts every used element, the top ten included, so the total equals the top-ten
				// values plus others.
				statisticCategory.sumValuesPerYear += uses;
			}
			statisticCategories[c] = statisticCategory;
		}
		return statisticCategories;
	}

	// ---------------------------------------------------------------- distributions (pie)

	GraphicalView ClosetElementStatus(Context context, ElneFenApplication app, ArrayList<StatisticElement> out) {
		// Names are looked up by status ordinal, so res_statuses must list the statuses in enum
		// order.
		String[] names = context.getResources().getStringArray(R.array.res_statuses);
		for (ClosetElement.elementStatus status : ClosetElement.elementStatus.values()) {
			// Elements with status none are counted in no slice.
			if (status == ClosetElement.elementStatus.none)
				continue;
			int count = 0;
			for (ClosetElement closetElement : app.closetElements)
				if (closetElement.status == status)
					count++;
			// The status icon is taken by letting Utils.SetStatusImage fill a throwaway ImageView
			// and then converting its drawable.
			ImageView imageView = new ImageView(context);
			Utils.SetStatusImage(context, status, imageView);
			addSlice(out, status.ordinal(), names[status.ordinal()], count, PALETTE[status.ordinal()], toBitmap(imageView.getDrawable()));
		}
		return chart(context, GraphicalView.Kind.PIE, out);
	}

	GraphicalView ClosetElementStyle(Context context, ElneFenApplication app, ArrayList<StatisticElement> out) {
		return styles(context, app, app.closetElements, out);
	}

	GraphicalView OutfitStyle(Context context, ElneFenApplication app, ArrayList<StatisticElement> out) {
		return styles(context, app, app.outfits, out);
	}

	/** An object counts for its style and its second style, as the drill-down filter shows it. */
	private GraphicalView styles(Context context, ElneFenApplication app, ArrayList<? extends BasicObject> objects, ArrayList<StatisticElement> out) {
		int i = 0;
		for (Style style : app.styles) {
			int count = 0;
			// An object whose two style fields are different ids counts in both slices, so the
			// slice totals can exceed the number of objects; when both fields hold the same id it
			// counts once.
			for (BasicObject basicObject : objects)
				if (basicObject.style == style.id || basicObject.styleSecond == style.id)
					count++;
			addSlice(out, style.id, style.name, count, PALETTE[i++ % PALETTE.length], null);
		}
		int none = 0;
		// The none slice counts only objects with 0 in both style fields and has id -1.
		for (BasicObject basicObject : objects)
			if (basicObject.style == 0 && basicObject.styleSecond == 0)
				none++;
		addSlice(out, -1, noneName(context), none, Color.LTGRAY, null);
		return chart(context, GraphicalView.Kind.PIE, out);
	}

	GraphicalView ClosetElementSeason(Context context, ElneFenApplication app, ArrayList<StatisticElement> out) {
		return seasons(context, app.closetElements, out);
	}

	GraphicalView OutfitSeason(Context context, ElneFenApplication app, ArrayList<StatisticElement> out) {
		return seasons(context, app.outfits, out);
	}

	/** Ids are the drill-down season codes: 1 autumn, 2 spring, 3 summer, 4 winter. */
	private GraphicalView seasons(Context context, ArrayList<? extends BasicObject> objects, ArrayList<StatisticElement> out) {
		// Slot 0 is unused so the season codes index directly; an object flagged for several
		// seasons counts in each of them.
		int[] counts = new int[5];
		for (BasicObject basicObject : objects) {
			if (basicObject.isForAutumn) counts[1]++;
			if (basicObject.isForSpring) counts[2]++;
			if (basicObject.isForSummer) counts[3]++;
			if (basicObject.isForWinter) counts[4]++;
		}
		// Index 0 is a placeholder; the loop starts at season 1 and never reads it.
		int[] names = { 0, R.string.res_autumn, R.string.res_spring, R.string.res_summer, R.string.res_winter };
		int[] colors = { 0, Color.rgb(200, 110, 30), Color.rgb(90, 190, 70), Color.rgb(255, 200, 0), Color.rgb(70, 140, 230) };
		for (int season = 1; season <= 4; season++)
			addSlice(out, season, context.getString(names[season]), counts[season], colors[season], null);
		return chart(context, GraphicalView.Kind.PIE, out);
	}

	/** An element counts for its colour and its second colour, as the drill-down filter shows it. */
	GraphicalView ClosetElementColor(Context context, ElneFenApplication app, ArrayList<StatisticElement> out) {
		String[] names = context.getResources().getStringArray(R.array.res_colors);
		// An element whose colour and second colour are the same counts once for that colour.
		for (GenericConstants.elementColor color : GenericConstants.elementColor.values()) {
			if (color == GenericConstants.elementColor.none)
				continue;
			int count = 0;
			for (ClosetElement closetElement : app.closetElements)
				if (closetElement.color == color || closetElement.colorSecond == color)
					count++;
			addSlice(out, color.ordinal(), names[color.ordinal()], count, GenericUtils.getColorFromElementColor(color), null);
		}
		int none = 0;
		for (ClosetElement closetElement : app.closetElements)
			if (closetElement.color == GenericConstants.elementColor.none && closetElement.colorSecond == GenericConstants.elementColor.none)
				none++;
		// Elements with no colour in either field form a slice with id -1, labelled with names[0].
		addSlice(out, -1, names[0], none, Color.LTGRAY, null);
		return chart(context, GraphicalView.Kind.PIE, out);
	}

	GraphicalView ClosetElementWashingTip(Context context, ElneFenApplication app, ArrayList<StatisticElement> out) {
		for (elementWashingTip washingTip : elementWashingTip.values()) {
			if (washingTip == elementWashingTip.none)
				continue;
			int count = 0;
			for (ClosetElement closetElement : app.closetElements)
				if (closetElement.washingTips.contains(washingTip))
					count++;
			// Washing-tip slices have an empty name; the tip's icon, converted to a bitmap, is
			// their only label.
			if (count > 0)
				addSlice(out, washingTip.ordinal(), "", count, PALETTE[washingTip.ordinal() % PALETTE.length],
						toBitmap(app.getWashingTip(context, washingTip)));
		}
		return chart(context, GraphicalView.Kind.PIE, out);
	}

	/** Brands are grouped ignoring case, as the drill-down filter matches them. */
	GraphicalView ClosetElementBrand(Context context, ElneFenApplication app, ArrayList<StatisticElement> out) {
		ArrayList<String> brands = new ArrayList<String>();
		ArrayList<Integer> counts = new ArrayList<Integer>();
		int none = 0;
		for (ClosetElement closetElement : app.closetElements) {
			// A null or empty brand goes to the none slice.
			if (closetElement.brand == null || closetElement.brand.length() == 0) {
				none++;
				continue;
			}
			// Linear search ignoring case; the first spelling seen becomes the label. For example,
			// Blue, BLUE and blue give one slice named Blue with count 3.
			int i = 0;
			while (i < brands.size() && !brands.get(i).equalsIgnoreCase(closetElement.brand))
				i++;
			if (i == brands.size()) {
				brands.add(closetElement.brand);
				counts.add(0);
			}
			counts.set(i, counts.get(i) + 1);
		}
		// Brand slice ids are positions in first-seen order within this call, not stored ids.
		for (int i = 0; i < brands.size(); i++)
			addSlice(out, i, brands.get(i), counts.get(i), PALETTE[i % PALETTE.length], null);
		addSlice(out, -1, noneName(context), none, Color.LTGRAY, null);
		return chart(context, GraphicalView.Kind.PIE, out);
	}

	// ---------------------------------------------------------------- helpers

	private static String noneName(Context context) {
		// Label of the none slices for styles and brands: the first entry of res_arraywithnone.
		return context.getResources().getStringArray(R.array.res_arraywithnone)[0];
	}

	/** A slice is listed only when something falls in it. */
	private static void addSlice(ArrayList<StatisticElement> out, int id, String name, int count, int color, Bitmap snapShot) {
		// Zero counts are dropped, so out never holds a zero row and the pies show no empty
		// slices.
		if (count == 0)
			return;
		StatisticElement statisticElement = new StatisticElement();
		statisticElement.id = id;
		statisticElement.name = name;
		// Stored as text; chart parses it back with Double.parseDouble.
		statisticElement.value = String.valueOf(count);
		statisticElement.color = color;
		statisticElement.snapShot = snapShot;
		out.add(statisticElement);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		// A null drawable gives a null snapshot instead of being converted.
		return drawable == null ? null : GenericUtils.getBitmapFromDrawable(drawable);
	}

	private static GraphicalView chart(Context context, GraphicalView.Kind kind, ArrayList<StatisticElement> elements) {
		String[] labels = new String[elements.size()];
		double[] values = new double[elements.size()];
		int[] colors = new int[elements.size()];
		// Element i becomes label i, value i and colour i, keeping the chart in the list's order.
		for (int i = 0; i < labels.length; i++) {
			labels[i] = elements.get(i).name;
			values[i] = Double.parseDouble(elements.get(i).value);
			colors[i] = elements.get(i).color;
		}
		return new GraphicalView(context, kind, labels, values, colors);
	}
}
