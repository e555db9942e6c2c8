/*
 * Shows one year of per-category closet-element statistics from
 * Statistics.ClosetElementTopTenUsesByCategoryPerYear as an expandable list, and lets the user
 * step between years and open an element's viewer. onCreate restores or defaults the year, then
 * calls create. create wires the buttons and ends with Refresh and RefreshColors. Every year
 * change goes through Refresh, which rebuilds the adapter from fresh statistics. Opening a child
 * puts the element in the shared application object's selectedClosetElement and starts the viewer
 * with request code 2; onActivityResult puts back the image type saved before the viewer opened.
 */
package com.elnefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Calendar;

public class TopTenByCategoryStatistics extends BasicActivity {

	/**
	 * Year whose statistics are shown. It starts at the current calendar year, survives recreation
	 * under the "year" key, and is changed by the backward and forward buttons.
	 */
	private int year;

	// ***************************************************************************************************************
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saved under the same key that onCreate checks, so a recreated activity keeps the year
		// the user had browsed to instead of jumping back to the current one.
		savedInstanceState.putInt("year", year);
	}

	// ***************************************************************************************************************
	@Override
	protected void onDestroy() {
		// Clears the element selection this screen writes before opening the viewer, so it does
		// not linger on the shared application object; the null check covers the path where
		// onCreate cancelled early.
		if (elneFenApplication != null) elneFenApplication.selectedClosetElement = null;

		super.onDestroy();
	}

	// ***************************************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.toptenbycategorystatistics);

		super.onCreate(savedInstanceState);

		// Without the application object nothing can be loaded, so the screen is left with a
		// cancel result and create is never called.
		if (elneFenApplication == null) backWithResultCancel();
		else {
			// ********************************
			// Restore state
			// ********************************
			if (savedInstanceState != null && savedInstanceState.containsKey("year"))
				year = savedInstanceState.getInt("year");
			else
				year = java.util.Calendar.getInstance().get(Calendar.YEAR);

			// year must already be set here, because create ends by calling Refresh, which loads
			// statistics for that year.
			create();
		}
	}

	// ***************************************************************************************************************
	@Override
	void create() {
		super.create();

		
		// ********************************
		// Back button for leaving the activity
		// ********************************
		ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				backWithResultOk();
			}
		});


		// ********************************
		// Show type button for getting different types of images
		// ********************************
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Only the way images are drawn changes, not which elements are listed, so
				// notifying the existing adapter is enough and a full Refresh is not needed. The
				// cast holds because Refresh, run at the end of create, always installs a
				// StatisticCategoryExpandableListAdapter.
				elneFenApplication.changeShowImageType();

				// ****************************************************
				// We only need to fire the notifyDataSetChanged event
				// ****************************************************

				// ******************************************
				// Refresh ListView from adapter
				// ******************************************
				ExpandableListView expandablelistviewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
				// *******************************************
				// Getting the adapter
				// *******************************************
				StatisticCategoryExpandableListAdapter statisticCategoriesExpandableListAdapter = (StatisticCategoryExpandableListAdapter) expandablelistviewElements.getExpandableListAdapter();
				// *******************************************
				// Refreshing the data of the adapter
				// *******************************************
				statisticCategoriesExpandableListAdapter.notifyDataSetChanged();
			}
		});
		
		// ********************************
		// Backward
		// ********************************
		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
		imageButtonBackward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Changing the year alone shows nothing; Refresh must follow to reload the
				// statistics and update the year label, title and forward button.
				year--;

				Refresh();
			}
		});

		// ********************************
		// Forward
		// ********************************
		ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		imageButtonForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only reachable while year is before the current year, because Refresh disables
				// this button once year equals it; if the current year is Y, stepping forward from
				// Y-1 lands on Y and greys the button out.
				year++;

				Refresh();
			}
		});

		// ********************************
		// Set on child click listener for opening the element
		// ********************************
		ExpandableListView expandablelistviewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
		expandablelistviewElements.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ExpandableListView expandablelistviewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);

				// The adapter's children are StatisticElement objects, so the clicked entry is
				// fetched by group and child position rather than read from the clicked view.
				StatisticElement statisticElement = (StatisticElement) expandablelistviewElements.getExpandableListAdapter().getChild(groupPosition, childPosition);
				
				// ***************************************
				// Opening the viewer for the ClosetElement
				// ***************************************
				if (statisticElement.id > -1) {
					// The current image type is remembered so onActivityResult can write it back,
					// whatever value the viewer leaves in the shared showImageType.
					currentshowImageType = elneFenApplication.showImageType;
					Intent intent = new Intent(TopTenByCategoryStatistics.this, ClosetElementViewer.class);

					// No extras go on the intent; the element is handed over through the shared
					// application object, so it is set before the activity starts.
					elneFenApplication.selectedClosetElement = elneFenApplication.getClosetElementById(statisticElement.id);

					startActivityForResult(intent, 2);
				}
				
				// Returning false leaves the click unconsumed, so the list's own default handling
				// still runs.
				return false;
			}
		});


		// Refresh installs the adapter and texts before RefreshColors styles the title and year
		// label.
		Refresh();
		
		RefreshColors();
	}

	// ***************************************************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 marks a return from the viewer started in the child click listener.
		if (requestCode == 2) {
			// Restore the image type that was shown before opening the viewer
			elneFenApplication.showImageType = currentshowImageType;

			// Statistics are reloaded only on RESULT_OK; any other result keeps the current list.
			if (resultCode == RESULT_OK) Refresh(); 
		}
	}

	// ***************************************************************************************************************
	@Override
	void RefreshColors() {
		super.RefreshColors();
		
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
		// The show-type, backward and forward buttons are each tinted with a color filter built
		// from the application's icon hue.
		imageButtonShowType.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
		imageButtonBackward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		imageButtonForward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		

		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		// Title and year label use the application's normal text color and the shared typeface.
		textViewTitle.setTextColor(elneFenApplication.textColorNormal);
		textViewTitle.setTypeface(Constants.typeface);

		TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
		textViewYear.setTextColor(elneFenApplication.textColorNormal);
		textViewYear.setTypeface(Constants.typeface);
	}

	// ***************************************************************************************************************
	private void Refresh() {
		
		// Each call builds a fresh adapter from newly computed statistics, replacing whatever the
		// list showed for the previous year.
		Statistics statistics = new Statistics();
		
		StatisticCategory statisticCategories[] = statistics.ClosetElementTopTenUsesByCategoryPerYear(this, year, elneFenApplication);

		ExpandableListView expandablelistviewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
		StatisticCategoryExpandableListAdapter statisticCategoriesExpandableListAdapter = new StatisticCategoryExpandableListAdapter(this, elneFenApplication, statisticCategories);
		expandablelistviewElements.setAdapter(statisticCategoriesExpandableListAdapter);

		TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
		textViewYear.setText(String.valueOf(year));
		
		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		// The title string resource is a format pattern that receives the year.
		textViewTitle.setText(String.format(getString(R.string.res_toptenbycategoryin), year));
		
		ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		// When year is the current calendar year the forward button is dimmed to alpha 80 of 255
		// and disabled; otherwise it is fully opaque and enabled.
		if (year == java.util.Calendar.getInstance().get(Calendar.YEAR)) { 
			imageButtonForward.setAlpha(80);
			imageButtonForward.setEnabled(false); 
		}
		else {
			imageButtonForward.setAlpha(255);
			imageButtonForward.setEnabled(true);
		}
	}

}
