/*
 * Shows how often one closet element or one outfit was used in a chosen year, either as a monthly
 * chart or as an expandable list of the schedulers that used it. The item comes from the
 * application's shared selection fields; if those are empty it is looked up again by the ids saved
 * in the instance state. onCreate restores the year and display mode, then create wires the
 * buttons. Every later change of mode, year or configuration goes through Refresh, which rebuilds
 * the content, title, year label and button states from the type and year fields.
 */
package com.elnefen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.GraphicalView;

public class UsesStatistics extends BasicActivity 
{
	/**
	 * Current display mode. It is saved and restored by its enum ordinal, so reordering the
	 * chartType constants would restore a different mode.
	 */
	private Statistics.chartType type;
	/**
	 * Year being shown. It starts at the current calendar year and each backward or forward tap
	 * moves it by exactly one.
	 */
	private int year;
	/**
	 * Only one of closetElement and outfit is used: Refresh checks closetElement first and falls
	 * back to outfit only when closetElement is null.
	 */
	private ClosetElement closetElement;
	private Outfit outfit;
	
	@Override 
	protected void onDestroy ()
	{
		// Clears the application-wide selection so a later screen does not pick up this item as
		// still selected.
		elneFenApplication.selectedClosetElement = null;
		elneFenApplication.selectedOutfit = null;
		closetElement = null;
		outfit  = null;
		super.onDestroy();
	}
	
	@Override	
	public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);    			
    	// Rebuilds the chart or list with the current type and year so the new view fits the
    	// changed configuration.
    	Refresh();
    }
	
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Only ids are saved; onCreate turns them back into objects through the application's
	    // lookup methods when the shared selection has been lost.
	    if (elneFenApplication.selectedClosetElement!=null)
	    	outState.putInt("id", elneFenApplication.selectedClosetElement.id);
	    if (elneFenApplication.selectedOutfit!=null)
	    	outState.putInt("id2", elneFenApplication.selectedOutfit.id);
	    outState.putInt("year", year);
	    // Stored as an ordinal; onCreate maps it back with chartType.values()[ordinal].
	    outState.putInt("type", type.ordinal());	    
	}
	
	public void onCreate(Bundle savedInstanceState) 
    {
        setContentView(R.layout.usesstatistics);
        super.onCreate(savedInstanceState);
        // The saved id is used only when the shared selection is empty, so a selection that is
        // still set wins over the saved state.
        if (elneFenApplication.selectedClosetElement==null && savedInstanceState!=null && savedInstanceState.containsKey("id"))
        	elneFenApplication.selectedClosetElement = elneFenApplication.getClosetElementById(savedInstanceState.getInt("id"));
        if (elneFenApplication.selectedOutfit==null && savedInstanceState!=null && savedInstanceState.containsKey("id2"))
        	elneFenApplication.selectedOutfit = elneFenApplication.getOutfitById(savedInstanceState.getInt("id2"));
        closetElement = elneFenApplication.selectedClosetElement;
        outfit = elneFenApplication.selectedOutfit;
        
        
        // With neither an element nor an outfit there is nothing to show, so the screen closes
        // with a cancel result and no buttons are wired.
        if (closetElement==null && outfit==null)
        	backWithResultCancel();
        else
        {
        	// A fresh start shows the current year; a recreated screen keeps the year the user had
        	// browsed to.
        	if (savedInstanceState!=null && savedInstanceState.containsKey("year"))
        		year = savedInstanceState.getInt("year");
        	else
        		year = Calendar.getInstance().get(Calendar.YEAR);          		
        	
        	if (savedInstanceState!=null && savedInstanceState.containsKey("type"))
        		type =Statistics.chartType.values()[savedInstanceState.getInt("type")];
        	else
        		type = Statistics.chartType.bar;        	
        
        	// create runs Refresh, so type and year must already be set at this point.
        	create();
        	
        	// Refresh swaps content but never changes which container is visible, so a restored
        	// list mode must hide the chart and show the list here, as the list button handler
        	// does on a tap.
        	if (type == Statistics.chartType.list)
        	{
        		LinearLayout linearLayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
        		linearLayoutChart.setVisibility(View.GONE);
        		ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
        		expandableListViewElements.setVisibility(View.VISIBLE);
        	}
        }
    }
	
    /**
     * Wires each button to change type or year and then call Refresh; the four mode buttons also
     * swap which of the chart and list containers is visible.
     */
    void create()
    {   
    	super.create();
    	
    	ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
    	imageButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { backWithResultOk(); }});
    	
    	ImageButton imageButtonBar = (ImageButton) findViewById(R.id.imageButtonBar);
    	imageButtonBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Chart modes show the chart container and hide the list before Refresh draws the
				// new chart into it.
				LinearLayout linearLayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
        		linearLayoutChart.setVisibility(View.VISIBLE);
        		ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
        		expandableListViewElements.setVisibility(View.GONE);
				type = Statistics.chartType.bar; 
				Refresh();				
			}});
    	
       	ImageButton imageButtonLine = (ImageButton) findViewById(R.id.imageButtonLine);
       	imageButtonLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				LinearLayout linearLayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
        		linearLayoutChart.setVisibility(View.VISIBLE);
        		ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
        		expandableListViewElements.setVisibility(View.GONE);
				type = Statistics.chartType.line; 
				Refresh();				
			}});
    	
       	ImageButton imageButtonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
       	imageButtonPoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				LinearLayout linearLayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
        		linearLayoutChart.setVisibility(View.VISIBLE);
        		ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
        		expandableListViewElements.setVisibility(View.GONE);
				type = Statistics.chartType.point; 
				Refresh();				
			}});
       	
       	ImageButton imageButtonList = (ImageButton) findViewById(R.id.imageButtonList);
       	imageButtonList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				LinearLayout linearLayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
        		linearLayoutChart.setVisibility(View.GONE);
        		ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
        		expandableListViewElements.setVisibility(View.VISIBLE);
				type = Statistics.chartType.list;
				Refresh();				
			}});
       	
       	ImageButton imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
       	imageButtonBackward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// No lower bound is applied; each tap steps back one year and redraws.
				year-=1;
				Refresh();
			}});
       	
       	ImageButton imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
       	imageButtonForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Refresh disables this button once the year equals the current year, so the user
				// cannot step past it.
				year+=1;
				Refresh();
			}});
       	
       	
	
       	// Refresh fills the content and button states first; RefreshColors then tints the icons
       	// and styles the title and year labels.
       	Refresh();
       	RefreshColors();
    }
    
    /**
     * Tints all six icon buttons with the application's icon hue and applies the shared text color
     * and typeface to the two labels.
     */
    void RefreshColors()
    {
    	super.RefreshColors();
    	ImageButton imageButtonBar = (ImageButton) findViewById(R.id.imageButtonBar);
    	imageButtonBar.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonLine = (ImageButton) findViewById(R.id.imageButtonLine);
    	imageButtonLine.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue (elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
    	imageButtonPoint.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue (elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonList = (ImageButton) findViewById(R.id.imageButtonList);
    	imageButtonList.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue (elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
    	imageButtonBackward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue (elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
    	imageButtonForward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue (elneFenApplication.iconHueColor));
    	
    	TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
    	textViewTitle.setTextColor(elneFenApplication.textColorNormal);
    	textViewTitle.setTypeface(Constants.typeface);
    	
    	TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
    	textViewYear.setTextColor(elneFenApplication.textColorNormal);
    	textViewYear.setTypeface(Constants.typeface);
    }
        
	/**
	 * Redraws everything that depends on type and year: the chart or list content, the year label,
	 * the title, and which buttons are enabled.
	 */
	private void Refresh()
	{
		// List mode gives the schedulers that used the item, together with the year, to an
		// expandable list adapter.
		if (type == Statistics.chartType.list)
		{
			ArrayList<Scheduler> schedulers;
			if (closetElement!=null)
				schedulers = elneFenApplication.getSchedulersThatUsedClosetElement(closetElement);
			else
				schedulers = elneFenApplication.getSchedulersThatUsedOutfit(outfit);
			SchedulerExpandableListAdapter schedulerExpandableListAdapter = new SchedulerExpandableListAdapter (this, elneFenApplication, schedulers, year);
    		ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
    		expandableListViewElements.setAdapter(schedulerExpandableListAdapter);
		}
		else
		{				
			// A new chart view is built on every call for the chosen type and year.
			Statistics statistics = new Statistics();
			GraphicalView graphicalView;
			if (closetElement!=null)
				graphicalView = statistics.ElementUsesPerMonth(this, closetElement, year, elneFenApplication, type);
			else
				graphicalView = statistics.OutfitUsesPerMonth(this, outfit, year, elneFenApplication, type);
				
			LinearLayout linearLayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
			// Removes the previous chart so each refresh leaves exactly one chart in the
			// container.
			linearLayoutChart.removeAllViews();			
			linearLayoutChart.addView(graphicalView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
		TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
		textViewYear.setText(String.valueOf(year));

		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		// The title format receives the item's name and the year as its two arguments.
		if (closetElement!=null)
			textViewTitle.setText(String.format(getString(R.string.res_usesoftheelementin), closetElement.name, year));
		else
			textViewTitle.setText(String.format(getString(R.string.res_usesoftheoutfitin), outfit.name, year));
		
		// The button for the current mode is dimmed to alpha 80 and disabled, so it cannot be
		// chosen again. The other three stay fully opaque at 255 and enabled.
		switch (type)
		{
			case bar :
			{
				ImageButton imageButtonBar = (ImageButton) findViewById(R.id.imageButtonBar);	       	
		       	imageButtonBar.setAlpha(80);
		       	imageButtonBar.setEnabled(false);
		       	ImageButton imageButtonLine = (ImageButton) findViewById(R.id.imageButtonLine);	       	
			   	imageButtonLine.setAlpha(255);
			   	imageButtonLine.setEnabled(true);
			   	ImageButton imageButtonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
			   	imageButtonPoint.setAlpha(255);
			   	imageButtonPoint.setEnabled(true);
			   	ImageButton imageButtonList = (ImageButton) findViewById(R.id.imageButtonList);
			   	imageButtonList.setAlpha(255);
			   	imageButtonList.setEnabled(true);
			}break;    		
			case line :
			{
				ImageButton imageButtonBar = (ImageButton) findViewById(R.id.imageButtonBar);	       	
		       	imageButtonBar.setAlpha(255);
		       	imageButtonBar.setEnabled(true);
		       	ImageButton imageButtonLine = (ImageButton) findViewById(R.id.imageButtonLine);	       	
			   	imageButtonLine.setAlpha(80);
			   	imageButtonLine.setEnabled(false);
			   	ImageButton imageButtonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
			   	imageButtonPoint.setAlpha(255);
			   	imageButtonPoint.setEnabled(true);
			   	ImageButton imageButtonList = (ImageButton) findViewById(R.id.imageButtonList);
			   	imageButtonList.setAlpha(255);
			   	imageButtonList.setEnabled(true);
			}break;
			case point :
			{
				ImageButton imageButtonBar = (ImageButton) findViewById(R.id.imageButtonBar);	       	
		       	imageButtonBar.setAlpha(255);
		       	imageButtonBar.setEnabled(true);
		       	ImageButton imageButtonLine = (ImageButton) findViewById(R.id.imageButtonLine);	       	
			   	imageButtonLine.setAlpha(255);
			   	imageButtonLine.setEnabled(true);
			   	ImageButton imageButtonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
			   	imageButtonPoint.setAlpha(80);
			   	imageButtonPoint.setEnabled(false);
			   	ImageButton imageButtonList = (ImageButton) findViewById(R.id.imageButtonList);
			   	imageButtonList.setAlpha(255);
			   	imageButtonList.setEnabled(true);
			}break;  
			case list :
			{
				ImageButton imageButtonBar = (ImageButton) findViewById(R.id.imageButtonBar);	       	
		       	imageButtonBar.setAlpha(255);
		       	imageButtonBar.setEnabled(true);
		       	ImageButton imageButtonLine = (ImageButton) findViewById(R.id.imageButtonLine);	       	
			   	imageButtonLine.setAlpha(255);
			   	imageButtonLine.setEnabled(true);
			   	ImageButton imageButtonPoint = (ImageButton) findViewById(R.id.imageButtonPoint);
			   	imageButtonPoint.setAlpha(255);
			   	imageButtonPoint.setEnabled(true);
			   	ImageButton imageButtonList = (ImageButton) findViewById(R.id.imageButtonList);
			   	imageButtonList.setAlpha(80);
			   	imageButtonList.setEnabled(false);
			}break;
		}
		ImageButton imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		// The forward button is dimmed and disabled only while the shown year is the current year.
		// For example, one backward tap from the current year enables it again, and one forward
		// tap then disables it.
		if (year == Calendar.getInstance().get(Calendar.YEAR))
		{
			imageButtonForward.setAlpha(80);
			imageButtonForward.setEnabled(false);
		}
		else
		{
			imageButtonForward.setAlpha(255);
			imageButtonForward.setEnabled(true);
		}
	}
}
