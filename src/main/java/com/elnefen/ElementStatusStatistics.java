/*
 * Shows one statistic for closet elements or outfits as a chart beside or above a list of its
 * categories. onCreate reads the chart kind and object kind from intent extras and snapshots the
 * matching shared filter held by the application object. It then calls create, which wires the
 * back button and builds the screen through Refresh. Tapping a list row opens the matching list
 * screen for that category with request code 8. When that screen returns, onActivityResult writes
 * the snapshot back into the shared filter, refilters the shared collection and rebuilds the
 * screen if the result was OK.
 */
package com.elnefen;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericConstants;
import com.elnefen.lite.R;

import java.util.ArrayList;

import org.achartengine.GraphicalView;

public class ElementStatusStatistics extends BasicActivity {

	/**
	 * Which statistic is shown and whether it covers outfits or closet elements; both come from
	 * intent extras and drive every branch in Refresh and in the row click handler.
	 */
	private ChartStatisticsTypes chartStatisticsTypes;

	private TopTenStatistics.TopTenStatisticsTypes objectType;

	/**
	 * Snapshot of the shared filter taken in onCreate and written back after a list screen
	 * returns. For outfits only style and the four season flags are captured; status, color,
	 * washing tip and brand are used only for closet elements.
	 */
	private ClosetElement.elementStatus CurrentElementStatus;
	private int CurrentStyle;
	private boolean CurrentIsForSpring;
	private boolean CurrentIsForSummer;
	private boolean CurrentIsForAutumn;
	private boolean CurrentIsForWinter;
	private GenericConstants.elementColor CurrentColor;
	private elementWashingTip CurrentWashingTip;
	private String CurrentBrand;

	/**
	 * Incoming extras select these by ordinal, so reordering the constants changes which chart a
	 * given number selects.
	 */
	enum ChartStatisticsTypes {
		Status, Style, Season, Color, WashingTip, Brand
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.elementstatusstatistics);

		super.onCreate(savedInstanceState);

		// Without the application object the screen closes with a cancelled result and nothing is
		// built.
		if (elneFenApplication == null) {
			backWithResultCancel();
		} else {

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Both extras are enum ordinals: ChartStatisticsTypes 3 selects Color, and a
				// number outside the enum's range throws. Without extras both fields stay null,
				// and a null object type takes the closet-element branches below and in Refresh.
				chartStatisticsTypes = ChartStatisticsTypes.values()[extras
						.getInt("ChartStatisticsTypes")];
				objectType = TopTenStatistics.TopTenStatisticsTypes.values()[extras
						.getInt("ObjectType")];
			}

			// Only an existing filter is snapshotted; with none, the fields keep their defaults.
			if (objectType == TopTenStatistics.TopTenStatisticsTypes.Outfit) {
				if (elneFenApplication.outfitFilter != null) {
					CurrentStyle = elneFenApplication.outfitFilter.style;
					CurrentIsForSpring = elneFenApplication.outfitFilter.isForSpring;
					CurrentIsForSummer = elneFenApplication.outfitFilter.isForSummer;
					CurrentIsForAutumn = elneFenApplication.outfitFilter.isForAutumn;
					CurrentIsForWinter = elneFenApplication.outfitFilter.isForWinter;
				}
			} else {

				if (elneFenApplication.closetElementFilter != null) {
					CurrentElementStatus = elneFenApplication.closetElementFilter.status;
					CurrentStyle = elneFenApplication.closetElementFilter.style;
					CurrentIsForSpring = elneFenApplication.closetElementFilter.isForSpring;
					CurrentIsForSummer = elneFenApplication.closetElementFilter.isForSummer;
					CurrentIsForAutumn = elneFenApplication.closetElementFilter.isForAutumn;
					CurrentIsForWinter = elneFenApplication.closetElementFilter.isForWinter;
					CurrentColor = elneFenApplication.closetElementFilter.color;
					CurrentWashingTip = elneFenApplication.closetElementFilter.washingTip;
					CurrentBrand = elneFenApplication.closetElementFilter.brand;
				}
			}
			create();
		}
	}

	@Override
	void create() {

		super.create();

		ImageButton buttonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		// Back finishes with an OK result through the base class.
		buttonBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				backWithResultOk();
			}
		});

		Refresh();
		RefreshColors();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Rebuilding lays chart and list out again for the new orientation; this runs only when
		// the activity handles the configuration change itself instead of being recreated.
		Refresh();
	}

	@Override
	void RefreshColors() {

		super.RefreshColors();

		// The title takes the application's normal text color and the shared typeface.
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setTextColor(elneFenApplication.textColorNormal);
		textViewTitle.setTypeface(Constants.typeface);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 8 is the one used when a row tap opens a list screen below.
		case 8:
			// The shared filter is reset to the snapshot and the shared collection refiltered
			// whether or not the list screen returned OK, so the filter is back to what it was
			// when this screen opened.
			if (objectType == TopTenStatistics.TopTenStatisticsTypes.Outfit) {
				if (elneFenApplication != null) {
					if (elneFenApplication.outfitFilter != null) {
						elneFenApplication.outfitFilter.style = CurrentStyle;
						elneFenApplication.outfitFilter.isForSpring = CurrentIsForSpring;
						elneFenApplication.outfitFilter.isForSummer = CurrentIsForSummer;
						elneFenApplication.outfitFilter.isForAutumn = CurrentIsForAutumn;
						elneFenApplication.outfitFilter.isForWinter = CurrentIsForWinter;
						elneFenApplication.outfitFilter
								.filterOutfits(elneFenApplication.outfits);
					}
				}
			} else {
				if (elneFenApplication != null) {
					if (elneFenApplication.closetElementFilter != null) {
						elneFenApplication.closetElementFilter.status = CurrentElementStatus;
						elneFenApplication.closetElementFilter.style = CurrentStyle;
						elneFenApplication.closetElementFilter.isForSpring = CurrentIsForSpring;
						elneFenApplication.closetElementFilter.isForSummer = CurrentIsForSummer;
						elneFenApplication.closetElementFilter.isForAutumn = CurrentIsForAutumn;
						elneFenApplication.closetElementFilter.isForWinter = CurrentIsForWinter;
						elneFenApplication.closetElementFilter.color = CurrentColor;
						elneFenApplication.closetElementFilter.washingTip = CurrentWashingTip;
						elneFenApplication.closetElementFilter.brand = CurrentBrand;
						elneFenApplication.closetElementFilter
								.filterClosetElements(elneFenApplication.closetElements);
					}
				}
			}

			// Only an OK result rebuilds the chart and list.
			if (resultCode == RESULT_OK) {
				Refresh();
			}
			break;
		}
	}
	
	private void Refresh() {

		// The same list goes to the chart builder and then to the adapter, so the rows are
		// whatever the chosen Statistics call put into it.
		ArrayList<StatisticElement> statisticElements = new ArrayList<StatisticElement>();
		GraphicalView graphicalView = null;

		Statistics statistics = new Statistics();
		// Outfits offer only Style and Season charts; closet elements offer all six kinds.
		if (objectType == TopTenStatistics.TopTenStatisticsTypes.Outfit) {
			if (chartStatisticsTypes == ChartStatisticsTypes.Style) {
				graphicalView = statistics.OutfitStyle(this,
						elneFenApplication, statisticElements);
			} else if (chartStatisticsTypes == ChartStatisticsTypes.Season) {
				graphicalView = statistics.OutfitSeason(this,
						elneFenApplication, statisticElements);
			}
		} else {
			if (chartStatisticsTypes == ChartStatisticsTypes.Status) {
				graphicalView = statistics.ClosetElementStatus(this,
						elneFenApplication, statisticElements);
			} else if (chartStatisticsTypes == ChartStatisticsTypes.Style) {
				graphicalView = statistics.ClosetElementStyle(this,
						elneFenApplication, statisticElements);
			} else if (chartStatisticsTypes == ChartStatisticsTypes.Season) {
				graphicalView = statistics.ClosetElementSeason(this,
						elneFenApplication, statisticElements);
			} else if (chartStatisticsTypes == ChartStatisticsTypes.Color) {
				graphicalView = statistics.ClosetElementColor(this,
						elneFenApplication, statisticElements);
			} else if (chartStatisticsTypes == ChartStatisticsTypes.WashingTip) {
				graphicalView = statistics.ClosetElementWashingTip(this,
						elneFenApplication, statisticElements);
			} else if (chartStatisticsTypes == ChartStatisticsTypes.Brand) {
				graphicalView = statistics.ClosetElementBrand(this,
						elneFenApplication, statisticElements);
			}
		}

		LinearLayout linearLayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
		// Clearing first keeps repeated calls from stacking charts and lists.
		linearLayoutChart.removeAllViews();
		LinearLayout.LayoutParams layoutParams;

		// Landscape places chart and list side by side with zero width and a weight, portrait
		// stacks them with zero height; the weights share out the space.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			linearLayoutChart.setOrientation(LinearLayout.HORIZONTAL);
			layoutParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.FILL_PARENT);
		} else {
			linearLayoutChart.setOrientation(LinearLayout.VERTICAL);
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0);
		}
		layoutParams.weight = 1;
		linearLayoutChart.addView(graphicalView, layoutParams);

		// Status and WashingTip rows use the layout with an image; the other kinds use the layout
		// without one.
		StatisticElementArrayAdapter adapter = null;
		if (chartStatisticsTypes == ChartStatisticsTypes.Status) {
			adapter = new StatisticElementArrayAdapter(this,
					elneFenApplication, statisticElements,
					R.layout.listitem_statisticelement);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.Style) {
			adapter = new StatisticElementArrayAdapter(this,
					elneFenApplication, statisticElements,
					R.layout.listitem_statisticelementwithoutimage);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.Season) {
			adapter = new StatisticElementArrayAdapter(this,
					elneFenApplication, statisticElements,
					R.layout.listitem_statisticelementwithoutimage);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.Color) {
			adapter = new StatisticElementArrayAdapter(this,
					elneFenApplication, statisticElements,
					R.layout.listitem_statisticelementwithoutimage);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.WashingTip) {
			adapter = new StatisticElementArrayAdapter(this,
					elneFenApplication, statisticElements,
					R.layout.listitem_statisticelement);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.Brand) {
			adapter = new StatisticElementArrayAdapter(this,
					elneFenApplication, statisticElements,
					R.layout.listitem_statisticelementwithoutimage);
		}

		// A new list is built on every call, with single choice, the custom selector drawn over
		// rows and transparent 2 px dividers.
		final ListView listViewElements = new ListView(this);
		listViewElements.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewElements.setSelector(R.drawable.listview_selector);
		listViewElements.setDrawSelectorOnTop(true);
		listViewElements.setCacheColorHint(Color.TRANSPARENT);
		listViewElements.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listViewElements.setDividerHeight(2);
		listViewElements.setAdapter(adapter);
		listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

				StatisticElement e = (StatisticElement) listViewElements
						.getAdapter().getItem(position);

				// Rows with id -1 or lower do nothing when tapped.
				if (e.id > -1) {

					Intent closetElementListIntent;

					if (objectType == TopTenStatistics.TopTenStatisticsTypes.Outfit) {
						closetElementListIntent = new Intent(
								ElementStatusStatistics.this, OutfitList.class);
					} else {
						closetElementListIntent = new Intent(
								ElementStatusStatistics.this,
								ClosetElementList.class);
					}

					// The extra key names the category to filter on; Brand sends the row's name,
					// and every other kind sends the row's id.
					if (chartStatisticsTypes == ChartStatisticsTypes.Status) {
						closetElementListIntent.putExtra("status", e.id);
					} else if (chartStatisticsTypes == ChartStatisticsTypes.Style) {
						closetElementListIntent.putExtra("style", e.id);
					} else if (chartStatisticsTypes == ChartStatisticsTypes.Season) {
						closetElementListIntent.putExtra("season", e.id);
					} else if (chartStatisticsTypes == ChartStatisticsTypes.Color) {
						closetElementListIntent.putExtra("color", e.id);
					} else if (chartStatisticsTypes == ChartStatisticsTypes.WashingTip) {
						closetElementListIntent.putExtra("washingTip", e.id);
					} else if (chartStatisticsTypes == ChartStatisticsTypes.Brand) {
						closetElementListIntent.putExtra("brand", e.name);
					}

					// Request code 8 routes the return to onActivityResult, which restores the
					// snapshot.
					ElementStatusStatistics.this.startActivityForResult(
							closetElementListIntent, 8);
				}
			}
		});
		// The chart has weight 1, and the list gets 1 in landscape, splitting the width in half.
		// In portrait the list gets 2, so a 900 px tall area gives about 300 px to the chart and
		// 600 px to the list.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams.weight = 1;
		} else {
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0);
			layoutParams.weight = 2;
		}
		linearLayoutChart.addView(listViewElements, layoutParams);

		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		// The title names the chosen kind of statistic.
		if (chartStatisticsTypes == ChartStatisticsTypes.Status) {
			textViewTitle.setText(R.string.res_status);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.Style) {
			textViewTitle.setText(R.string.res_style);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.Season) {
			textViewTitle.setText(R.string.res_season);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.Color) {
			textViewTitle.setText(R.string.res_color);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.WashingTip) {
			textViewTitle.setText(R.string.res_washingtips);
		} else if (chartStatisticsTypes == ChartStatisticsTypes.Brand) {
			textViewTitle.setText(R.string.res_brand);
		}
	}
}
