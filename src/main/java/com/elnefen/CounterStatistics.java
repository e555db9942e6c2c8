/*
 * Charts how many outfits, closet elements or packings were added per month in one year; the kind
 * comes from the "ObjectType" intent extra as an enum ordinal. The year and chart type survive
 * recreation through the saved state. create wires the buttons: three switch between bar, line and
 * point charts, and two step the year. Every such action ends in Refresh, which rebuilds the chart
 * through Statistics and updates the title, the year label and which buttons are enabled.
 */
package com.elnefen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.Statistics.chartType;
import com.elnefen.TopTenStatistics.TopTenStatisticsTypes;
import com.elnefen.lite.R;

import java.util.Calendar;

import org.achartengine.GraphicalView;

public class CounterStatistics extends BasicActivity {
	/**
	 * The year shown, starting at the current calendar year and moved one at a time by the arrow
	 * buttons.
	 */
	private int year;
	/**
	 * Saved by ordinal, so reordering chartType's constants would change what a saved state
	 * restores to.
	 */
	private chartType type;
	/**
	 * Comes only from the intent extras, so it is not written to the saved state.
	 */
	private TopTenStatisticsTypes objectType;

	protected void onDestroy() {
		super.onDestroy();
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilding the chart lets it lay out again for the new configuration.
		Refresh();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("year", year);
		// Only year and type are saved; objectType is read again from the same intent when the
		// activity is recreated.
		outState.putInt("type", type.ordinal());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is in place before BasicActivity.onCreate runs.
		setContentView(R.layout.counterstatistics);
		super.onCreate(savedInstanceState);
		
		// Without the application object, the activity leaves with a cancel result and returns
		// before anything below dereferences it.
		if (elneFenApplication == null) {
			backWithResultCancel();
			return;
		}
		if ((savedInstanceState != null) && savedInstanceState.containsKey("year"))
			year =savedInstanceState.getInt("year");
		else
			year = Calendar.getInstance().get(Calendar.YEAR);
		
		// The ordinal indexes chartType.values(), with bar as the default when nothing was saved.
		if ((savedInstanceState != null) && savedInstanceState.containsKey("type"))
			type = chartType.values()[savedInstanceState.getInt("type")];
		else
			type = chartType.bar;
				
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is missing, so an intent with extras but no
			// ObjectType selects the first TopTenStatisticsTypes constant.
			objectType = TopTenStatisticsTypes.values()[extras.getInt("ObjectType")];
		}
		
		create();
		
		// Only a restored state can hold list here, because the create buttons set bar, line or
		// point; in that case the chart area is swapped for the expandable list.
		if (type == chartType.list) {
			((LinearLayout)findViewById(R.id.linearLayoutChart)).setVisibility(LinearLayout.GONE);
			((ExpandableListView)findViewById(R.id.expandableListViewElements)).setVisibility(ExpandableListView.VISIBLE);
		}
	}

	void create() {
		super.create();
		
		ImageButton backButton = (ImageButton) findViewById(R.id.imageButtonBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backWithResultOk();
			}
		});

		// Each chart-type button shows the chart area and hides the list before storing its type
		// and redrawing.
		ImageButton barButton = (ImageButton) findViewById(R.id.imageButtonBar);
		barButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LinearLayout)findViewById(R.id.linearLayoutChart)).setVisibility(LinearLayout.VISIBLE);
				((ExpandableListView)findViewById(R.id.expandableListViewElements)).setVisibility(LinearLayout.GONE);
				type = chartType.bar;
				Refresh();
			}
		});
		ImageButton lineButton = (ImageButton) findViewById(R.id.imageButtonLine);
		lineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LinearLayout)findViewById(R.id.linearLayoutChart)).setVisibility(LinearLayout.VISIBLE);
				((ExpandableListView)findViewById(R.id.expandableListViewElements)).setVisibility(LinearLayout.GONE);
				type = chartType.line;
				Refresh();
			}
		});
		ImageButton pointButton = (ImageButton) findViewById(R.id.imageButtonPoint);
		pointButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LinearLayout)findViewById(R.id.linearLayoutChart)).setVisibility(LinearLayout.VISIBLE);
				((ExpandableListView)findViewById(R.id.expandableListViewElements)).setVisibility(LinearLayout.GONE);
				type = chartType.point;
				Refresh();
			}
		});
		ImageButton backwardButton = (ImageButton) findViewById(R.id.imageButtonBackward);
		backwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The year can step back without a lower limit; Refresh simply charts whatever
				// year results.
				year--;
				Refresh();
			}
		});
		ImageButton forwardButton = (ImageButton) findViewById(R.id.imageButtonForward);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh disables this button once the year equals the current year, so the
				// arrows cannot move past it.
				year++;
				Refresh();
			}
		});
		// Refresh runs before RefreshColors, so the chart and button states exist before colors
		// and typeface are applied.
		Refresh();
		RefreshColors();
	}
	
	void RefreshColors() {
		super.RefreshColors();
		ImageButton barButton = (ImageButton) findViewById(R.id.imageButtonBar);
		// Each of the five image buttons gets the same hue-derived color filter.
		barButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton lineButton = (ImageButton) findViewById(R.id.imageButtonLine);
		lineButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton pointButton = (ImageButton) findViewById(R.id.imageButtonPoint);
		pointButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton backwardButton = (ImageButton) findViewById(R.id.imageButtonBackward);
		backwardButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton forwardButton = (ImageButton) findViewById(R.id.imageButtonForward);
		forwardButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		TextView textView = (TextView) findViewById(R.id.textViewTitle);
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
		textView = (TextView) findViewById(R.id.textViewYear);
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
	}	
	
	private void Refresh() {
      	// Read on every Refresh so the forward-button limit follows the clock rather than the date
      	// the activity opened.
      	int currentYear = Calendar.getInstance().get(Calendar.YEAR);
      	GraphicalView view = null;
    	// A fresh Statistics object builds the GraphicalView for the chosen kind, year and chart
    	// type.
    	Statistics statistics = new Statistics();
    	if (objectType == TopTenStatisticsTypes.Outfit)
    		view = statistics.OutfitsPerMonth(this, year, elneFenApplication, type);
    	else if (objectType == TopTenStatisticsTypes.ClosetElement)
    		view = statistics.ElementsPerMonth(this, year, elneFenApplication, type);
    	else if (objectType == TopTenStatisticsTypes.Packing)
    		view = statistics.PackingsPerMonth(this, year, elneFenApplication, type);
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutChart); 
        // The old chart is removed first so the container only ever holds the latest one.
        layout.removeAllViews();
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = (TextView) findViewById(R.id.textViewYear);
        textView.setText(String.valueOf(year));
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        // Outfit and element titles are format strings filled with the year; the packing title
        // takes no year.
        if (objectType == TopTenStatisticsTypes.Outfit)
        	textViewTitle.setText(String.format(getString(R.string.res_outfitsaddedin), year));
        else if (objectType == TopTenStatisticsTypes.ClosetElement)
        	textViewTitle.setText(String.format(getString(R.string.res_elementsaddedin), year));
        else if (objectType == TopTenStatisticsTypes.Packing)
        	textViewTitle.setText(R.string.res_packingdate);
        	
        
        // The active type's button is dimmed to alpha 80 and disabled, while the other two return
        // to full alpha and become enabled; for example line dims only the line button. The list
        // type matches no case and leaves the buttons unchanged.
        switch (type){
        case bar: {
    		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonBar);
    		imageButton.setAlpha(80);
    		imageButton.setEnabled(false);
    		imageButton = (ImageButton) findViewById(R.id.imageButtonLine);
    		imageButton.setAlpha(255);
    		imageButton.setEnabled(true);
    		imageButton = (ImageButton) findViewById(R.id.imageButtonPoint);
    		imageButton.setAlpha(255);
    		imageButton.setEnabled(true);
        	break;
        }
        case line: {
    		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonBar);
    		imageButton.setAlpha(255);
    		imageButton.setEnabled(true);
    		imageButton = (ImageButton) findViewById(R.id.imageButtonLine);
    		imageButton.setAlpha(80);
    		imageButton.setEnabled(false);
    		imageButton = (ImageButton) findViewById(R.id.imageButtonPoint);
    		imageButton.setAlpha(255);
    		imageButton.setEnabled(true);
        	break;
        }
        case point: {
    		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonBar);
    		imageButton.setAlpha(255);
    		imageButton.setEnabled(true);
    		imageButton = (ImageButton) findViewById(R.id.imageButtonLine);
    		imageButton.setAlpha(255);
    		imageButton.setEnabled(true);
    		imageButton = (ImageButton) findViewById(R.id.imageButtonPoint);
    		imageButton.setAlpha(80);
    		imageButton.setEnabled(false);
        	break;
        }
        	
        }
        
		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonForward);
        // Only the current year disables forward; for example 2 years back it stays enabled until
        // the user reaches the current year.
        if (year == currentYear) {
    		imageButton.setAlpha(80);
    		imageButton.setEnabled(false);
        } else {
    		imageButton.setAlpha(255);
    		imageButton.setEnabled(true);
        }
	}
	
}
