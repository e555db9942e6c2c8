/*
 * Shows one year of usage statistics for either outfits or closet elements as a chart plus a list.
 * The kind is read from the intent's "TopTenStatisticsType" extra as an ordinal of
 * TopTenStatisticsTypes. onCreate sets year and type and calls create, which wires the back,
 * backward and forward buttons and then runs Refresh and RefreshColors. Refresh recomputes the
 * statistics, puts the chart and a code-built ListView into linearLayoutChart with an
 * orientation-dependent split, and updates the year label, title and forward button. Tapping an
 * entry stores the outfit or element on the shared application object and starts its viewer with
 * request code 2; RESULT_OK triggers another Refresh.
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

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.GraphicalView;

public class TopTenStatistics extends BasicActivity {
	
	/**
	 * Order matters: the intent extra is used as an index into values(), so 0 is ClosetElement, 1
	 * is Outfit and 2 is Packing.
	 */
	enum TopTenStatisticsTypes {
			ClosetElement,
			Outfit,
			Packing;		
	}
	
	/**
	 * Set only from the intent extras in onCreate and not saved in onSaveInstanceState, so a
	 * recreated activity reads it from its intent again.
	 */
	private TopTenStatisticsTypes type;
	private int year;
	
	// ***************************************************************************************************************
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Only the year is saved, under the key onCreate reads back.
		savedInstanceState.putInt("year", year);
	}

	// ***************************************************************************************************************
	@Override
	protected void onDestroy() {
		if (elneFenApplication != null) {
			// Both selections are cleared because a list click sets one or the other depending on
			// type.
			elneFenApplication.selectedOutfit = null;
			elneFenApplication.selectedClosetElement = null;
		}
		
		super.onDestroy();
	}

	// ***************************************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.toptenstatistics);

		super.onCreate(savedInstanceState);

		// Without the application object nothing can be loaded, so the screen ends with a cancel
		// result and create is never called.
		if (elneFenApplication == null) backWithResultCancel();
		else {
			// ********************************
			// Restore state
			// ********************************
			if (savedInstanceState != null && savedInstanceState.containsKey("year"))
				year = savedInstanceState.getInt("year");
			else
				year = java.util.Calendar.getInstance().get(Calendar.YEAR);

			// ********************************
			// Asking the type of TopTen
			// ********************************
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 when the key is absent, which maps to ClosetElement.
				type = TopTenStatisticsTypes.values()[extras.getInt("TopTenStatisticsType")];
			}
			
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
		// Backward
		// ********************************
		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
		imageButtonBackward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh must follow the year change to reload the chart and list and update the
				// forward button.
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
				// Only reachable before the current year, since Refresh disables this button once
				// year equals the current year.
				year++;

				Refresh();
			}
		});

		Refresh();
		
		RefreshColors();
	}
	
	// ***************************************************************************************************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refresh reads the orientation each time, so calling it here rebuilds the chart and list
        // with the split for the new orientation; year and type stay as they are because the
        // activity is not recreated.
        super.onConfigurationChanged(newConfig);
        
        // *******************
        // Rebuild the layout for the new orientation
        // *******************
    	Refresh();      
    }
	 
	// ***************************************************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

    	// Request code 2 is the viewer started from a list item; only RESULT_OK reloads the
    	// statistics.
    	if (requestCode == 2) {
			if (resultCode == RESULT_OK) Refresh(); 
		}
	}
	
	// ***************************************************************************************************************
	@Override
	void RefreshColors() {
		super.RefreshColors();
		
		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
		// Backward and forward buttons are tinted with a color filter built from the application's
		// icon hue; title and year label get the normal text color and shared typeface.
		imageButtonBackward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		imageButtonForward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		textViewTitle.setTextColor(elneFenApplication.textColorNormal);
		textViewTitle.setTypeface(Constants.typeface);
		
		TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
		textViewYear.setTextColor(elneFenApplication.textColorNormal);
		textViewYear.setTypeface(Constants.typeface);
	}
	
	// ***************************************************************************************************************
	private void Refresh() {
		// The statistics call picked by type returns the chart and is given statisticElements, the
		// same list the adapter below then shows.
		GraphicalView mChart = null;
		ArrayList<StatisticElement> statisticElements = new ArrayList<StatisticElement>();
		
		// ********************************
		// Some stats
		// ********************************
		Statistics statistics = new Statistics();
    	if (type == TopTenStatisticsTypes.Outfit) 
			mChart = statistics.OutfitTopTenUsesPerYear(this, year, elneFenApplication, statisticElements);
    	else if (type == TopTenStatisticsTypes.ClosetElement) 
	    	mChart = statistics.ClosetElementTopTenUsesPerYear(this, year, elneFenApplication, statisticElements);
		
		// ***************************
		// Adding graph
		// ***************************
		LinearLayout linearlayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
		// The chart and list are added to this layout on every Refresh, so clearing it first stops
		// year or orientation changes from stacking old views.
		linearlayoutChart.removeAllViews();
		LinearLayout.LayoutParams layoutParams;
		
		// ********************************
		// Config is landscape
		// ********************************
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			linearlayoutChart.setOrientation(LinearLayout.HORIZONTAL);
     		layoutParams = new LinearLayout.LayoutParams(
     				0,LinearLayout.LayoutParams.FILL_PARENT);
		}
		// ********************************
		// Config is portrait
		// ********************************
		else {
			linearlayoutChart.setOrientation(LinearLayout.VERTICAL);
			layoutParams = new LinearLayout.LayoutParams(
     				LinearLayout.LayoutParams.FILL_PARENT,0);
		}
		// The chart has weight 1. In landscape the list also has weight 1, so each takes half the
		// width. In portrait the list has weight 2, so the chart takes a third of the height and
		// the list two thirds.
		layoutParams.weight = 1.0f;
		linearlayoutChart.addView(mChart, layoutParams);

		// ***************************
		// Adding Elements as list
		// ***************************
		StatisticElementArrayAdapter statisticElementsArrayAdapter = new StatisticElementArrayAdapter(this, elneFenApplication, statisticElements, R.layout.listitem_statisticelement);   

		// The list is created anew on each Refresh and declared final so the click listener below
		// can read its adapter.
		final ListView listViewElements = new ListView(this);
		listViewElements.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewElements.setSelector(R.drawable.listview_selector);
		listViewElements.setDrawSelectorOnTop(true);
		listViewElements.setCacheColorHint(Color.TRANSPARENT);
		// A fully transparent divider 2 pixels high leaves a gap between rows without a visible
		// line.
		listViewElements.setDivider(new ColorDrawable(0x00000000));
		listViewElements.setDividerHeight(1*2);
		
		listViewElements.setAdapter(statisticElementsArrayAdapter);

		LinearLayout.LayoutParams layoutParams2;
		
		// ********************************
		// Config is landscape
		// ********************************
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
     		layoutParams2 = new LinearLayout.LayoutParams(
     				0,LinearLayout.LayoutParams.FILL_PARENT);
     		layoutParams2.weight = 1.0f;
		}
		// ********************************
		// Config is portrait
		// ********************************
		else {
			layoutParams2 = new LinearLayout.LayoutParams(
     				LinearLayout.LayoutParams.FILL_PARENT,0);
     		layoutParams2.weight = 2.0f;
		}		
		linearlayoutChart.addView(listViewElements, layoutParams2);

		// ********************************
		// Set on item click listener for opening the item
		// ********************************
		listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	// *********************
				// Select the Item of this Position (not using listViewElements.getChild, because the listener is for the listViewElements.
				// *********************  
				StatisticElement statisticElement = (StatisticElement) listViewElements.getAdapter().getItem(position);
				
				// Entries with a negative id are not opened.
				if (statisticElement.id > -1) {
					Intent intent = null;
					
					// *****************************************
					// Opening the viewer for the Outfit
					// *****************************************
					if (type == TopTenStatisticsTypes.Outfit) {
						intent = new Intent(TopTenStatistics.this, OutfitViewer.class);
	
						// The viewer gets its item through the shared application object, not the
						// intent, so the selection is set before starting it; onDestroy clears it
						// again.
						elneFenApplication.selectedOutfit = elneFenApplication.getOutfitById(statisticElement.id);
					}
					// *****************************************
					// Opening the viewer for the ClosetElement
					// *****************************************
					else if (type == TopTenStatisticsTypes.ClosetElement) {
						intent = new Intent(TopTenStatistics.this, ClosetElementViewer.class);
	
						elneFenApplication.selectedClosetElement = elneFenApplication.getClosetElementById(statisticElement.id);
					}
					
	    			// Request code 2 lets onActivityResult recognise the return and reload on
	    			// RESULT_OK.
	    			startActivityForResult(intent, 2);
				}
				
				return;
			}
		});	

		TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
		textViewYear.setText(String.valueOf(year));
		
		// The title resource is chosen by type and is a format pattern filled with the year.
		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		// ********************************
		// Creating the title
		// ********************************
		if (type == TopTenStatisticsTypes.Outfit) 
			textViewTitle.setText(String.format(getString(R.string.res_toptenusedoutfitsin), year));
		else if (type == TopTenStatisticsTypes.ClosetElement) 
			textViewTitle.setText(String.format(getString(R.string.res_toptenusedclosetelementsin), year));
		
		ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		// At the current calendar year the forward button is dimmed to alpha 80 of 255 and
		// disabled; in any other year it is opaque and enabled.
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
