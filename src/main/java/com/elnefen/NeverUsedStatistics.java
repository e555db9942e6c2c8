/*
 * Lists the closet elements or the outfits that have no scheduler entry dated in a chosen year,
 * starting at the current year. The back and forward arrows step the year and rebuild the list
 * through Refresh, and the year survives activity recreation through the saved state. Tapping a
 * row passes the object to ClosetElementViewer or OutfitViewer through shared application fields,
 * and onDestroy clears those fields again.
 */
package com.elnefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Calendar;

public class NeverUsedStatistics extends BasicActivity {
	/**
	 * The intent extra "NeverUsedStatisticsType" holds this enum's ordinal, 0 for closet elements
	 * and 1 for outfits; any other value makes values()[...] throw.
	 */
	enum NeverUsedStatisticsTypes {
	    ClosetElement,
	    Outfit;
	}
	
	/**
	 * Stays null when the intent has no extras, and Refresh then lists closet elements because
	 * only Outfit takes the other branch.
	 */
	private NeverUsedStatisticsTypes type;
	private int year;

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only the year is saved; the type is read again from the intent on recreation.
		outState.putInt("year", year);
  	}	
	
	@Override
	protected void onDestroy() {
		if (elneFenApplication != null) {
			// Clears the objects this screen put into the shared application fields when a row was
			// opened.
			elneFenApplication.selectedOutfit = null;
			elneFenApplication.selectedClosetElement = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.neverusedstatistics);
		super.onCreate(savedInstanceState);
		if (elneFenApplication == null) {
			// Without the application object nothing can be listed, so the activity closes with a
			// cancel result and create() is never called.
			backWithResultCancel();
		}
		else {			
	        if (
	  	        savedInstanceState != null &&
	  	        savedInstanceState.containsKey("year")
	  	    ) {
	  	    	year = savedInstanceState.getInt("year");
	  	    }
	  	    else {
	  	    	final Calendar calendar = Calendar.getInstance();
	  	    	year = calendar.get(Calendar.YEAR);
	  	    }
	  	    
			Bundle b = getIntent().getExtras();
			if (b != null) {
				type = NeverUsedStatisticsTypes.values()[b.getInt("NeverUsedStatisticsType")];
			}	      
			create();
		}
	}

	@Override
	void create() {
		super.create();
	
		// Get the button and link the listener 	
		final ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
    	View.OnClickListener imageButtonBackListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {   
				backWithResultOk();
			} 
		};
		imageButtonBack.setOnClickListener(imageButtonBackListener);

    	// Showtype button
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
    	View.OnClickListener imageButtonShowTypeListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {   	
				// Switches the image mode for the whole application, then only redraws the
				// existing rows instead of rebuilding the list.
				elneFenApplication.changeShowImageType();
				
				ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
				BasicObjectArrayAdapter adapter = (BasicObjectArrayAdapter)listViewElements.getAdapter();	    
				adapter.notifyDataSetChanged();			
			} 
		};
		imageButtonShowType.setOnClickListener(imageButtonShowTypeListener);
		
		// Back
		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
    	View.OnClickListener imageButtonBackwardListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {   
				// The year has no lower bound; each press goes one year further back.
				year--;
				Refresh();
			} 
		};
		imageButtonBackward.setOnClickListener(imageButtonBackwardListener);
		// Forward
		ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
    	View.OnClickListener imageButtonForwardListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {   
				// Refresh disables this button once the year reaches the current year.
				year++;
				Refresh();
			} 
		};
		imageButtonForward.setOnClickListener(imageButtonForwardListener);		
		
		// Events
		ListView listViewElements = (ListView)findViewById(R.id.listViewElements);			
    	AdapterView.OnItemClickListener listViewClosetElementsListener = new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The current image mode is saved before the viewer opens so onActivityResult can
				// restore it when the viewer returns.
				currentshowImageType = elneFenApplication.showImageType;				
				final ListView listViewElements = (ListView)findViewById(R.id.listViewElements);	
				
				final BasicObject basicObject = (BasicObject)listViewElements.getAdapter().getItem(position);				
		        Intent wevButtonIntent;
		        
		        if (basicObject instanceof ClosetElement) {
		        	wevButtonIntent = new Intent(NeverUsedStatistics.this, ClosetElementViewer.class);
		        	elneFenApplication.selectedClosetElement = (ClosetElement)basicObject;
		        } else {
		        	wevButtonIntent = new Intent(NeverUsedStatistics.this, OutfitViewer.class);
		        	elneFenApplication.selectedOutfit = (Outfit)basicObject;
		        }
		        
				// Request code 2 is the only one onActivityResult handles.
				startActivityForResult(wevButtonIntent, 2);
			} 
		};
		listViewElements.setOnItemClickListener(listViewClosetElementsListener);
		
		Refresh();
		RefreshColors();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			
			case 2: {
				// The image mode is restored on every return from the viewer, whatever its result.
				elneFenApplication.showImageType = currentshowImageType;
				
				// Refresh if changes has been made
				if (resultCode == Activity.RESULT_OK) {
					// Only an OK result rebuilds the list, since the viewer may have changed the
					// object or its usages.
					Refresh();
				}
			} break;
			
		}
	}	
	
	@Override
	void RefreshColors() {
		super.RefreshColors();
		
		// Buttons
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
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
	
	/**
	 * Rebuilds the list from scratch: each object is kept only if none of its schedulers is dated
	 * in the selected year. For example, an element scheduled only in year Y appears for every
	 * year except Y, and an element with no schedulers appears for every year.
	 */
	private void Refresh() {
		ArrayList<BasicObject> elements = new ArrayList<BasicObject>();		
		BasicObject[] basicObjects;
		
		// Get initial values
		if (type == NeverUsedStatisticsTypes.Outfit) {
			// Copying to an array means the loop walks a snapshot, not the live application list.
			basicObjects = elneFenApplication.outfits.toArray(new BasicObject[elneFenApplication.outfits.size()]);
		} else {
			basicObjects = elneFenApplication.closetElements.toArray(new BasicObject[elneFenApplication.closetElements.size()]);
		}
		
		// Loop though the basic object to generate the array
		for (BasicObject basicObject : basicObjects) {
			
			// Get its usages
			ArrayList<Scheduler> schedulers;			
			if (basicObject instanceof ClosetElement) {
				schedulers = elneFenApplication.getSchedulersThatUsedClosetElement((ClosetElement)basicObject);
			} else {
				schedulers = elneFenApplication.getSchedulersThatUsedOutfit((Outfit)basicObject);
			}	
						
			boolean hasBeenUsed = false;
			
			if (schedulers.size() > 0) {
				for (Scheduler scheduler : schedulers) {
					// Only the year of the scheduler date is compared; month and day do not
					// matter.
					if (scheduler.getDate().get(Calendar.YEAR) == year) {				
						hasBeenUsed = true;		
						break;
					}
				}
			}
			
			if (!hasBeenUsed) {
				elements.add(basicObject);
			}
		}
		
		ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
		// A new adapter is set on every call, which also resets the list's scroll position.
		BasicObjectArrayAdapter clothesAdapter = new BasicObjectArrayAdapter(this, elneFenApplication, elements, R.layout.listitem_closetelement, false);
    	listViewElements.setAdapter(clothesAdapter);
    	
		TextView textViewYear = (TextView)findViewById(R.id.textViewYear);
		textViewYear.setText(String.valueOf(year));
		
		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		if (type == NeverUsedStatisticsTypes.Outfit) {
	    	textViewTitle.setText(String.format(getString(R.string.res_neverusedoutfitsin), year));
	    	
	    } else {
	    	textViewTitle.setText(String.format(getString(R.string.res_neverusedclosetelementsin), year));
		}
		
		final ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		// Disables forward only when the year equals the current year; the year is only checked
		// for equality here.
		if (year == (Calendar.getInstance().get(Calendar.YEAR))) {
			imageButtonForward.setAlpha(80);
			imageButtonForward.setEnabled(false);
		}
		else {
			imageButtonForward.setAlpha(255);
			imageButtonForward.setEnabled(true);
		}		
	}
}
