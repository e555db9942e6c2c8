/*
 * Shows one packing read-only and lets the user zoom its image, open its elements, edit it or
 * delete it. onCreate takes the packing from elneFenApplication.selectedPacking, or after
 * re-creation from the "id" kept by onSaveInstanceState, then create wires the buttons and the
 * element list and calls RefreshData and RefreshColors to fill and theme the views. Child
 * activities receive their object through the shared selectedPacking, selectedClosetElement and
 * selectedOutfit fields, which onDestroy clears. Before each launch the current showImageType is
 * saved; onActivityResult restores it and either re-reads the packing or finishes if the packing
 * no longer exists.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Class to manage how to show a packing to the users
 */
public class PackingViewer extends BasicActivity {

	/**
	 * Packing object selected by the user to view
	 */
	private Packing packing;

	@Override
	/**
	 * Destroying the activity clears the selected objects
	 */
	protected void onDestroy() {
		// Clears every shared selection this viewer or its child activities used to pass objects,
		// then drops the local reference before the base class tears down.
		this.elneFenApplication.selectedPacking = null;
		this.elneFenApplication.selectedClosetElement = null;
		this.elneFenApplication.selectedOutfit = null;
		packing = null;
		super.onDestroy();
	}


	@Override
	/**
	 * When the configuration of the phone change the activity view should be re-create
	 */
	public void onConfigurationChanged (Configuration newConfig)
	{
		// The new layout replaces every view, so listeners, data and colors must all be set again
		// on the fresh views.
		super.onConfigurationChanged (newConfig);

		setContentView(R.layout.packingviewer);

		//Stop and start again the activity (which NOT finish really!) to update all layout
		onResume();
		create();
	}

	@Override
	/**
	 * Saves in the instance parameter Bundle aBundle the Packing to be represented
	 */
	protected void onSaveInstanceState(Bundle aBundle) {
		super.onSaveInstanceState(aBundle);
		// Only the packing id is saved; onCreate resolves it back through getPackingById when the
		// shared selection is empty. With no packing, nothing is written and a later onCreate
		// falls into the cancel path.
		if(packing != null){
			aBundle.putInt("id", packing.id);
		}
	}

	@Override
	/**
	 * Called when the activity is starting, initializes UI elements.
	 * @param savedInstanceState
	 *            Saved state, used to restore the selected packing
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.packingviewer);
		
		
		super.onCreate(savedInstanceState);
		
		// The bundle is consulted only when the shared selection is null, so a packing already
		// chosen by the caller wins over the saved id. A saved id whose packing was since removed
		// yields null here.
		if(this.elneFenApplication.selectedPacking==null && savedInstanceState !=null && savedInstanceState.containsKey("id")){
			this.elneFenApplication.selectedPacking = this.elneFenApplication.getPackingById(savedInstanceState.getInt("id"));
		}

		this.packing = this.elneFenApplication.selectedPacking;

		// Without a packing, create is skipped, because RefreshData reads packing fields directly.
		if(packing == null)
		{
			//If no packing is selected we go back
			this.backWithResultCancel();
		}else{
			//Correct initializations
			create();
		}
	}//End of onCreate
	@Override
	/**
	 * Initialize all UI elements with the correct data
	 */
	void create() {
		
		super.create();
		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PackingViewer.this.backWithResultOk();
			}
		});

		ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButtonDelete.setOnClickListener(DeleteListener);

		ImageButton imageButtonModify = (ImageButton) findViewById(R.id.imageButtonModify);
		imageButtonModify.setOnClickListener(ModifyListener);

		ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
		// Toggles the global image display type and redraws the element list; RefreshData then
		// rebuilds the adapter and reloads the main image with the new setting.
		imageButtonShowType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PackingViewer.this.elneFenApplication.changeShowImageType();
				ListView listViewElements = (ListView) findViewById(R.id.listViewElements);
				BasicObjectInPackingArrayAdapter elementAdapter = (BasicObjectInPackingArrayAdapter) listViewElements.getAdapter();
				elementAdapter.notifyDataSetChanged();
				RefreshData();
			}
		});

		ImageButton imageButtonZoom = (ImageButton) findViewById(R.id.imageButtonZoom);
		imageButtonZoom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving the display type before leaving lets onActivityResult put it back if the
				// child activity changes it.
				PackingViewer.this.currentshowImageType = PackingViewer.this.elneFenApplication.showImageType;
				Intent intent = new Intent(PackingViewer.this, ZoomImage.class);
				PackingViewer.this.elneFenApplication.selectedPacking = packing;
				startActivityForResult(intent, 0);
			}
		});
		
		
		ListView listViewElements = (ListView) findViewById(R.id.listViewElements);
		// Each list row holds a BasicObjectInPacking; its basicObject opens ClosetElementViewer
		// when it is a ClosetElement, and any other object is cast to Outfit and opens
		// OutfitViewer. Both use request code 2.
		listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				PackingViewer.this.currentshowImageType = PackingViewer.this.elneFenApplication.showImageType;
        		ListView listViewElements = (ListView) findViewById(R.id.listViewElements);
            	BasicObjectInPacking basicObjectInPacking = (BasicObjectInPacking)listViewElements.getAdapter().getItem(position);
            	
            	Intent intent;
            	if(basicObjectInPacking.basicObject instanceof ClosetElement){
            		intent = new Intent(PackingViewer.this, com.elnefen.ClosetElementViewer.class);
            		elneFenApplication.selectedClosetElement = (ClosetElement)basicObjectInPacking.basicObject;
            	}else{
            		intent = new Intent(PackingViewer.this, com.elnefen.OutfitViewer.class);
            		elneFenApplication.selectedOutfit = (Outfit)basicObjectInPacking.basicObject;
            	}
            	startActivityForResult(intent, 2);
            	
            }
        });
		
		RefreshData();
		RefreshColors();
	}
	/**
	 * Guards onWindowFocusChanged so the scroll-to-top and focus move happen only on the first
	 * focus gain, not every time the window regains focus after a dialog or child activity.
	 */
	private boolean onlyOneTime = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    if (hasFocus && !onlyOneTime)
	    {
	    	onlyOneTime = true;
			ScrollView scrollViewMain = (ScrollView) findViewById(R.id.scrollViewMain);
	    	// Scrolling to the top and focusing the name field puts the packing header in view
	    	// rather than whatever view took focus when the layout was shown.
	    	scrollViewMain.fullScroll(ScrollView.FOCUS_UP);
	    	TextView textViewName = (TextView) findViewById(R.id.textViewName);
	    	textViewName.setFocusableInTouchMode(true);
	    	textViewName.requestFocusFromTouch();
	    }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request codes 1 (modify), 2 (element viewers) and 8 are handled; the zoom launch
		// uses 0, so its return neither restores the display type nor refreshes.
		if(requestCode == 1 || requestCode == 2 || requestCode == 8){
			this.elneFenApplication.showImageType = this.currentshowImageType;
			if (resultCode == RESULT_OK){
				// A child may have removed this packing, so it is looked up again by id; if it is
				// gone the viewer closes with RESULT_OK, otherwise the views are refilled from the
				// current data.
				if(this.elneFenApplication.getPackingById(this.packing.id) == null)
				{
					setResult(RESULT_OK);
					finish();
				}
				else{
					RefreshData();
				}
			}
		}
	}

	@Override
	/**
	 * Refresh all the UI element with the correct colors
	 */
	void RefreshColors() {
		// Icon buttons are tinted with a filter built from iconHueColor; the name label uses the
		// compulsory-field color, other labels the normal color, and value fields the data color.
		super.RefreshColors();

		ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButtonDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonModify = (ImageButton) findViewById(R.id.imageButtonModify);
		imageButtonModify.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonZoom = (ImageButton) findViewById(R.id.imageButtonZoom);
		imageButtonZoom.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		TextView textViewLabelName = (TextView) findViewById(R.id.textViewLabelName);
		textViewLabelName.setTextColor(elneFenApplication.textColorCompulsory);
		textViewLabelName.setTypeface(Constants.typeface);
		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		textViewName.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelDescription = (TextView) findViewById(R.id.textViewLabelDescription);
		textViewLabelDescription.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelDescription.setTypeface(Constants.typeface);
		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewDescription.setTextColor(elneFenApplication.textColorData);
		

		TextView textViewLabelDate = (TextView) findViewById(R.id.textViewLabelDate);
		textViewLabelDate.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelDate.setTypeface(Constants.typeface);
		TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
		textViewDate.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewElements = (TextView) findViewById(R.id.textViewElements);
		textViewElements.setTextColor(elneFenApplication.textColorNormal);
		textViewElements.setTypeface(Constants.typeface);
		
		TextView textViewLabelRemainingDays = (TextView) findViewById(R.id.textViewLabelRemainingDays);
		textViewLabelRemainingDays.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelRemainingDays.setTypeface(Constants.typeface);
		TextView textViewRemainingDays = (TextView) findViewById(R.id.textViewRemainingDays);
		textViewRemainingDays.setTextColor(elneFenApplication.textColorData);

		TextView textViewLabelWeight = (TextView) findViewById(R.id.textViewLabelWeight);
		textViewLabelWeight.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelWeight.setTypeface(Constants.typeface);
		TextView textViewWeight = (TextView) findViewById(R.id.textViewWeight);
		textViewWeight.setTextColor(elneFenApplication.textColorData);
		
		CheckBox checkBoxReminder = (CheckBox) findViewById(R.id.checkBoxReminder);
		checkBoxReminder.setTextColor(elneFenApplication.textColorData);
		checkBoxReminder.setTypeface(Constants.typeface);
		
		CheckBox checkBoxAddCalendarEntry = (CheckBox) findViewById(R.id.checkBoxAddCalendarEntry);
		checkBoxAddCalendarEntry.setTextColor(elneFenApplication.textColorData);
		checkBoxAddCalendarEntry.setTypeface(Constants.typeface);
	}// End of RefreshColors

	@Override
	protected void onPause() {
		super.onPause();
		// The image bitmap reference is dropped while paused; onResume loads the full-size image
		// again.
		ImageView imageView = ((ImageView)this.findViewById(R.id.imageViewImage));
		if(imageView != null)
			imageView.setImageBitmap(null);
	}//End of onPause


	@Override
	protected void onResume() {
		super.onResume();
		ImageView imageView = ((ImageView)this.findViewById(R.id.imageViewImage));
		// The image is reloaded only when the ImageView has no background drawable.
		if(imageView != null)
			if(imageView.getBackground() == null)
				imageView.setImageBitmap(this.elneFenApplication.getDataBaseImage(this.packing, DataManager.imageSizeTypes.full));
	}

	@Override
	/**
	 * Refresh all the data in the view
	 */
	void RefreshData() {
		
		ListView listViewElements = (ListView) findViewById(R.id.listViewElements);
		// A new element adapter is built on every refresh, so the list always reflects the
		// packing's current elements after an edit.
		BasicObjectInPackingArrayAdapter elementAdapter = new BasicObjectInPackingArrayAdapter(PackingViewer.this,
				packing, this.elneFenApplication, R.layout.listitem_closetelement,true);
		listViewElements.setAdapter(elementAdapter);
		
		ImageView imageView = ((ImageView)this.findViewById(R.id.imageViewImage));
		imageView.setImageBitmap(this.elneFenApplication.getDataBaseImage(this.packing, DataManager.imageSizeTypes.full));
		
		TextView textViewName = ((TextView) this.findViewById(R.id.textViewName));
		textViewName.setText(packing.name);

		TableRow tableRowDescription= (TableRow) findViewById(R.id.tableRowDescription);

		// A null or empty description hides the whole row instead of showing a blank value.
		if(packing.description == null || packing.description.equals(""))
		{
			tableRowDescription.setVisibility(View.GONE);
		}
		else
		{
			tableRowDescription.setVisibility(View.VISIBLE);
			TextView textViewDescription = ((TextView) findViewById(R.id.textViewDescription));
			textViewDescription.setText(packing.description);
		}

		TextView textViewDate = ((TextView) findViewById(R.id.textViewDate));
		textViewDate.setText(GenericUtils.calendarToString(packing.date));

		// Both calendars get the same field resets, so their difference counts whole days, rounded
		// so a daylight-saving hour does not change the count. For example, a packing dated 3 days
		// ahead gives 259,200,000 ms / 86,400,000 = 3.
		Calendar todayDate = Calendar.getInstance();
		todayDate.set(Calendar.HOUR, 0);
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);
		todayDate.set(Calendar.MILLISECOND, 0);

		Calendar date = Calendar.getInstance();
		// Only year, month and day are copied from packing.date, so the time of day stored in the
		// packing does not affect the day count.
		date.set(Calendar.YEAR, packing.date.get(Calendar.YEAR));
		date.set(Calendar.MONTH, packing.date.get(Calendar.MONTH));
		date.set(Calendar.DAY_OF_MONTH, packing.date.get(Calendar.DAY_OF_MONTH));
		date.set(Calendar.HOUR, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);

		long days = Math.round((date.getTimeInMillis() - todayDate.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));

		TableRow tableRowRemainingDays = (TableRow) findViewById(R.id.tableRowRemainingDays);
		
		// Past dates hide the row; 0 shows the "today" text and a positive count shows the number,
		// e.g. a packing dated yesterday gives -1 and the row disappears.
		if(days < 0)
		{
			tableRowRemainingDays.setVisibility(View.GONE);
		}
		else
		{
			tableRowRemainingDays.setVisibility(View.VISIBLE);
			TextView textViewRemainingDays = ((TextView) findViewById(R.id.textViewRemainingDays));
			if(days == 0)
			{
				textViewRemainingDays.setText(R.string.res_today);
			}
			else if(days > 0)
			{
				textViewRemainingDays.setText(String.valueOf(days));
			}
		}
		
		TableRow tableRowReminder = (TableRow) findViewById(R.id.tableRowReminder);
		// The row appears when either flag is set, and both checkboxes are disabled so they only
		// report the stored values.
		if(!(packing.reminder || packing.addCalendarEntry))
		{
			tableRowReminder.setVisibility(View.GONE);
		}
		else
		{
			tableRowReminder.setVisibility(View.VISIBLE);
			CheckBox checkBoxReminder = (CheckBox) findViewById(R.id.checkBoxReminder);
			checkBoxReminder.setEnabled(false);
			checkBoxReminder.setChecked(packing.reminder);
			
			CheckBox checkBoxAddCalendarEntry = (CheckBox) findViewById(R.id.checkBoxAddCalendarEntry);
			checkBoxAddCalendarEntry.setEnabled(false);
			checkBoxAddCalendarEntry.setChecked(packing.addCalendarEntry);
		}
		
		TableRow tableRowWeight = (TableRow) findViewById(R.id.tableRowWeight);
		
		// A total weight of exactly 0 hides the weight row.
		if(packing.weight() == 0)
		{
			tableRowWeight.setVisibility(View.GONE);
		}
		else
		{
			tableRowWeight.setVisibility(View.VISIBLE);
			TextView textViewWeight = ((TextView) findViewById(R.id.textViewWeight));
			textViewWeight.setText(GenericUtils.numberFormat(packing.weight()));
		}
	}//End of RefreshData

	/**
	 * Listener used to delete the packing after user confirmation
	 */
	private View.OnClickListener DeleteListener = new View.OnClickListener() {

		public void onClick(final View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

			// The confirmation text fills the delete question with the lowercase word for packing
			// in the device locale.
			builder.setMessage(String.format(getString(R.string.res_delete_question),getString(R.string.res_packing).toLowerCase(Locale.getDefault())))
			.setCancelable(false)
			.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

					// Only a true result from removePacking closes the viewer with RESULT_OK; on
					// false the dialog closes and the viewer stays open.
					boolean jascaresult = elneFenApplication.removePacking(v.getContext(), PackingViewer.this.packing);

					if (jascaresult) {
						setResult(RESULT_OK);
						finish();
					}
				}
			})
			.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// Declining just dismisses the dialog and leaves the packing untouched.
					dialog.cancel();
				}
			});

			builder.show();
		}
	};

	private View.OnClickListener ModifyListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The packing goes to PackingAdd through the shared selection with the modify action;
			// request code 1 brings control back to onActivityResult, which refreshes or finishes.
			PackingViewer.this.currentshowImageType = PackingViewer.this.elneFenApplication.showImageType;
			Intent intent = new Intent(PackingViewer.this, com.elnefen.PackingAdd.class);
			PackingViewer.this.elneFenApplication.selectedPacking = packing;
			PackingViewer.this.elneFenApplication.selectedPackingAction = ElneFenApplication.actionType.modify;
			startActivityForResult(intent, 1);
		}
	};


}
