/*
 * Displays a chart of closet element purchases per month for one year and lets the user switch the
 * chart style between bar, line and point or move one year back or forward. The year and the chart
 * type are the only state. Both are saved in the instance bundle and restored from it, and
 * otherwise default to the current calendar year and the bar style. create() wires the buttons,
 * and each button changes the year or the type and then calls Refresh(). Refresh() rebuilds the
 * chart through Statistics, rewrites the year and title labels, and dims and disables the button
 * of the active style. It also disables the forward button while the current year is shown.
 */
package com.elnefen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Calendar;

import org.achartengine.GraphicalView;

/**
 * Shows a chart with statistics on closet elements purchases dates.
 *
 */
public class PurchasesStatistics extends BasicActivity {

	/**
	 * Year whose purchases are charted; each backward or forward click changes it by exactly one.
	 */
	private int year; 
	/**
	 * Saved as its enum ordinal and restored with values()[ordinal], so the constants of chartType
	 * must keep their order for restored state to map back to the same style.
	 */
	private Statistics.chartType type;
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("year", year);
		outState.putInt("type", type.ordinal());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.purchasesstatistics);
		super.onCreate(savedInstanceState);

		// Without the application object the activity finishes with a cancel result and none of
		// the state or views below are set up.
		if (elneFenApplication == null) backWithResultCancel();
		else {
			if (savedInstanceState != null && savedInstanceState.containsKey("year"))
				year = savedInstanceState.getInt("year");
			else year = Calendar.getInstance().get(Calendar.YEAR);
			
			if (savedInstanceState != null && savedInstanceState.containsKey("type"))
				type = Statistics.chartType.values()[(savedInstanceState.getInt("type"))];
			else type = Statistics.chartType.bar;

			// Runs only after year and type hold values, because create() ends with Refresh(),
			// which reads both of them.
			create();
		}
	}
	
	@Override
	void create() {
		super.create();

		final ImageButton buttonBack = (ImageButton)findViewById(R.id.imageButtonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backWithResultOk();
			}
		});

		final ImageButton buttonBar = (ImageButton)findViewById(R.id.imageButtonBar);
		buttonBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each style button only changes type and redraws; Refresh() then disables the
				// pressed button, so a click never re-selects the style already shown.
				type = Statistics.chartType.bar;
				Refresh();
			}
		});

		final ImageButton buttonLine = (ImageButton)findViewById(R.id.imageButtonLine);
		buttonLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = Statistics.chartType.line;
				Refresh();
			}
		});

		final ImageButton buttonPoint = (ImageButton)findViewById(R.id.imageButtonPoint);
		buttonPoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = Statistics.chartType.point;
				Refresh();
			}
		});

		final ImageButton buttonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
		buttonBackward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No lower limit is checked, so repeated clicks keep going into earlier years.
				year = year - 1;
				Refresh();
			}
		});

		final ImageButton buttonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		buttonForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reachable only while Refresh() has left this button enabled, which it does when
				// year differs from the current year.
				year = year + 1;
				Refresh();
			}
		});

		Refresh();
		RefreshColors();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The chart view is built again and re-added after every configuration change instead of
		// being kept.
		Refresh();
	}

	@Override
	void RefreshColors() {
		super.RefreshColors();
		ImageButton buttonBar = (ImageButton) findViewById(R.id.imageButtonBar);
		// All five icon buttons get the same hue-based colour filter, taken from the application's
		// iconHueColor.
		buttonBar.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton buttonLine = (ImageButton) findViewById(R.id.imageButtonLine);
		buttonLine.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton buttonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
		buttonPoint.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton buttonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
		buttonBackward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton buttonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		buttonForward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		textViewTitle.setTextColor(elneFenApplication.textColorNormal);
		textViewTitle.setTypeface(Constants.typeface);
		TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
		textViewYear.setTextColor(elneFenApplication.textColorNormal);
		textViewYear.setTypeface(Constants.typeface);
	}

	private void Refresh() {
		// A new Statistics object and chart view are made on every refresh, so the chart always
		// reflects the current year and type.
		Statistics stats = new Statistics();

		GraphicalView chart = stats.ClosetElementPurchasesPerMonth(PurchasesStatistics.this, year, elneFenApplication, type);

		LinearLayout linearLayoutChart = (LinearLayout)findViewById(R.id.linearLayoutChart);
		// The old chart is removed first; otherwise each refresh would stack another chart inside
		// the layout.
		linearLayoutChart.removeAllViews();
		linearLayoutChart.addView(chart, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		final TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
		textViewYear.setText(String.valueOf(year));

		final TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		// The year is the argument of the res_purchasesin format string.
		textViewTitle.setText(String.format(getString(R.string.res_purchasesin), year));

		// Exactly one style button ends up dimmed to alpha 80 and disabled (the active one), and
		// the other two go back to alpha 255 and enabled. For example, after Line is clicked, the
		// bar button is re-enabled and the line button is dimmed.
		switch (type) {
		case bar:
		{
			ImageButton buttonBar = (ImageButton) findViewById(R.id.imageButtonBar);
			buttonBar.setAlpha(80);
			buttonBar.setEnabled(false);

			ImageButton buttonLine = (ImageButton) findViewById(R.id.imageButtonLine);
			buttonLine.setAlpha(255);
			buttonLine.setEnabled(true);

			ImageButton buttonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
			buttonPoint.setAlpha(255);
			buttonPoint.setEnabled(true);
			break;
		}
		case line:
		{
			ImageButton buttonBar = (ImageButton) findViewById(R.id.imageButtonBar);
			buttonBar.setAlpha(255);
			buttonBar.setEnabled(true);

			ImageButton buttonLine = (ImageButton) findViewById(R.id.imageButtonLine);
			buttonLine.setAlpha(80);
			buttonLine.setEnabled(false);

			ImageButton buttonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
			buttonPoint.setAlpha(255);
			buttonPoint.setEnabled(true);
			break;
		}
		case point:
		{
			ImageButton buttonBar = (ImageButton) findViewById(R.id.imageButtonBar);
			buttonBar.setAlpha(255);
			buttonBar.setEnabled(true);

			ImageButton buttonLine = (ImageButton) findViewById(R.id.imageButtonLine);
			buttonLine.setAlpha(255);
			buttonLine.setEnabled(true);

			ImageButton buttonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
			buttonPoint.setAlpha(80);
			buttonPoint.setEnabled(false);
			break;
		}
		}

		final ImageButton buttonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		// Compared against the clock at each refresh. If the current year is Y, showing Y disables
		// forward and showing Y-1 enables it.
		if (year == Calendar.getInstance().get(Calendar.YEAR)) {
			buttonForward.setAlpha(80);
			buttonForward.setEnabled(false);
		}
		else {
			buttonForward.setAlpha(255);
			buttonForward.setEnabled(true);
		}
	}
}
