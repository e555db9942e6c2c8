/*
 * Runs a calendar screen where picking a day loads that day's scheduler entry from the shared
 * application object and fills the form, the weather panel and a gallery of up to five closet
 * elements and five outfits. A day change runs selecteDay, which sets the field scheduler and the
 * widgets. The add buttons start a picker activity with request code 10 or 9. onActivityResult
 * puts the returned picks into the first free slots and calls SaveScheduler. SaveScheduler copies
 * the widgets back into scheduler and persists it, and Refresh then reloads the day. The
 * application's selection fields pass picks between screens, and currentshowImageType keeps the
 * image mode across child activities.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calls create again after each setContentView, because every listener and colour is bound to the
 * views of the current layout.
 */
public class OutfitScheduler extends BasicActivity {

	
	/**
	 * Holds the entry for the selected day, or null when that day has none. selecteDay replaces it
	 * on every day change, the add buttons and onActivityResult create it when absent, and
	 * SaveScheduler persists it.
	 */
	private Scheduler scheduler;	
	/**
	 * Set while SaveScheduler runs, so a second call that arrives during a save returns at once
	 * instead of persisting twice.
	 */
	private boolean isPersisting;
	
	/**
	 * Asks for confirmation before deleting. Only a positive answer that the application reports
	 * as successful triggers Refresh, which reloads the day and so clears the form.
	 */
	private void  DeleteScheduler () 
	{	
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		 // The question text is res_delete_question formatted with res_choice, lowercased in the
		 // default locale.
		 builder.setMessage(String.format(getString(R.string.res_delete_question), getString(R.string.res_choice).toLowerCase(Locale.getDefault())))
		        .setCancelable(false)
		        .setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() 
				{
		               public void onClick(DialogInterface dialog, int id) 
		               {	
		               		// Refresh runs selecteDay again, which looks up the day again and
		               		// replaces scheduler with the lookup result.
		               		if ( elneFenApplication.removeScheduler(OutfitScheduler.this,scheduler))
							{
		            		   Refresh();
							}
		               }
		           });
		         builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() 
		         {
		               public void onClick(DialogInterface dialog, int id) 
		               {	
		                    dialog.cancel();
		               }
		           });
				
				AlertDialog alert = builder.create();
				alert.show();
				
		
	}

	/**
	 * Reads scheduler with no null check, so it expects an entry to be set. The save button is
	 * enabled only when selecteDay found one, and the other callers create or already hold one.
	 */
	private void SaveScheduler() {
		
		// Guard against re-entry. The flag is set before any work and cleared only after
		// persisting, so a call made while it is true returns without saving.
		if (isPersisting==true)		
		{
			return;
		}
		else
		{
			isPersisting=true;
		}
		// Asks the VM for a collection before the widgets are read. The VM may ignore the request.
		System.gc();
		// Each recurrence option takes its value from the tag that selecteDay stored on the
		// button. Unchecked options store -1 or null, so only checked options carry a value.
		// Example: a selected Tuesday with day-of-week checked stores dayOfWeek 3
		// (Calendar.TUESDAY), dayOfMoth -1 and date null.
		RadioButton radioButtonDayOfWeek = (RadioButton) findViewById(R.id.radioButtonDayOfWeek);
		if (radioButtonDayOfWeek.isChecked()) {
			// The tag holds a boxed int from selecteDay. The toString and valueOf round trip turns
			// it back into an Integer.
			scheduler.dayOfWeek = Integer.valueOf(radioButtonDayOfWeek.getTag().toString());
		} else {
			scheduler.dayOfWeek = -1;
		}
		RadioButton radioButtonDayOfMoth = (RadioButton) findViewById(R.id.radioButtonDayOfMoth);
		if (radioButtonDayOfMoth.isChecked()) {
			scheduler.dayOfMoth = Integer.valueOf(radioButtonDayOfMoth.getTag().toString());
		} else {
			scheduler.dayOfMoth = -1;
		}
		RadioButton radioButtonDate = (RadioButton) findViewById(R.id.radioButtonDate);
		if (radioButtonDate.isChecked()) {
			// Stores the same Calendar object that selecteDay put in the tag. No copy is made
			// here.
			scheduler.date = (Calendar) radioButtonDate.getTag();
		} else {
			scheduler.date = null;
		}
		EditText editText = (EditText) findViewById(R.id.editTextDescription);
		scheduler.description = editText.getText().toString();
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		scheduler.reminder = checkBox.isChecked();
		
		
		// Refresh runs only when the application reports that the add or modify call succeeded.
		// Otherwise the form keeps its current values.
		if (elneFenApplication.addOrModifyScheduler(this, scheduler))
		{
			Refresh();
		}
		
		// Cleared only after the whole save, including Refresh, has finished.
		isPersisting=false;
	}
	
	
	/**
	 * Clears the application's selection hand-off fields, so a later screen does not pick up
	 * choices made here, and drops the current entry.
	 */
	@Override
	protected void onDestroy() {

		elneFenApplication.selectedClosetElement=null;
		elneFenApplication.selectedClosetElementList=null;
		elneFenApplication.selectedOutfit=null;
		elneFenApplication.selectedOutfitList=null;
		
		scheduler=null;
		
		
		super.onDestroy();
	}
	

	/**
	 * Saves only widget state under string keys that onRestoreInstanceState reads back. The entry
	 * itself is not saved, because it is looked up again from the selected day.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		

		CalendarView calendarView = (CalendarView) findViewById(R.id.calendar_view);
		// The selected day is stored as epoch milliseconds and rebuilt into a Calendar on restore.
		outState.putLong("calendar", calendarView.getSelectedDay().getTimeInMillis());
		EditText editText = (EditText) findViewById(R.id.editTextDescription);
		outState.putString("description", editText.getText().toString());

		RadioButton radioButtonDayOfWeek = (RadioButton) findViewById(R.id.radioButtonDayOfWeek);
		outState.putBoolean("dayOfWeek",radioButtonDayOfWeek.isChecked());
		RadioButton radioButtonDayOfMoth = (RadioButton) findViewById(R.id.radioButtonDayOfMoth);
		outState.putBoolean("dayOfMoth",radioButtonDayOfMoth.isChecked());
		RadioButton radioButtonDate = (RadioButton) findViewById(R.id.radioButtonDate);
		outState.putBoolean("date",radioButtonDate.isChecked());

		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		outState.putBoolean("reminder",checkBox.isChecked());
		

	};


	/**
	 * Restores in a set order. The day is selected first, selecteDay then fills the form from the
	 * stored entry, and the saved widget values are written over that. This lets unsaved edits to
	 * the description, reminder and recurrence survive.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		

		super.onRestoreInstanceState(savedInstanceState);
	
		

		if (savedInstanceState != null) {
			
			Calendar calendar = Calendar.getInstance();
			// A missing key reads as 0, which selects the epoch day. The missing boolean keys read
			// as false.
			calendar.setTimeInMillis(savedInstanceState.getLong("calendar"));
			CalendarView calendarView = (CalendarView) findViewById(R.id.calendar_view);
			calendarView.setSelectedDay(calendar);
			// Marks the days that have events before loading the selected day, the same order the
			// day-change listener uses.
			calendarView.setDaysWithEvents(elneFenApplication);
			selecteDay(calendar);
	
			EditText editText = (EditText) findViewById(R.id.editTextDescription);
			editText.setText(savedInstanceState.getString("description"));
			
			RadioButton radioButtonDayOfWeek = (RadioButton) findViewById(R.id.radioButtonDayOfWeek);
			radioButtonDayOfWeek.setChecked(savedInstanceState.getBoolean("dayOfWeek"));
			RadioButton radioButtonDayOfMoth = (RadioButton) findViewById(R.id.radioButtonDayOfMoth);
			radioButtonDayOfMoth.setChecked(savedInstanceState.getBoolean("dayOfMoth"));
			RadioButton radioButtonDate = (RadioButton) findViewById(R.id.radioButtonDate);
			radioButtonDate.setChecked(savedInstanceState.getBoolean("date"));
			
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
			checkBox.setChecked(savedInstanceState.getBoolean("reminder"));
			
		
			
		}
	}
	
	/**
	 * Rebuilds the screen in place instead of recreating the activity. The widget state is
	 * snapshotted before setContentView, because the newly inflated views start empty. The layout
	 * is then inflated for the new configuration, listeners are rewired by create, and the
	 * snapshot is restored on top.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig2) {
		super.onConfigurationChanged(newConfig2);
		Bundle savedInstanceState = new Bundle();
		onSaveInstanceState(savedInstanceState);
		
		setContentView(R.layout.outfitscheduler);
		// Runs onResume directly against the new layout before create wires it.
		onResume();
		create();
		onRestoreInstanceState(savedInstanceState);
	}
	

	/**
	 * Sets the layout before super.onCreate, so the views already exist when the base class runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.outfitscheduler);
		
		super.onCreate(savedInstanceState);

		// With no scheduler list loaded, the screen closes at once with a cancel result and create
		// is never run.
		if (elneFenApplication.schedulers==null)
		{
			backWithResultCancel();
		}
		else
		{
			// Clears the outfit filter before create, so the gallery and pickers start unfiltered.
			elneFenApplication.removeFilterOutfits();
			create();
		}
	
	}

	/**
	 * Wires every button, the calendar and the gallery, then applies colours, loads the selected
	 * day and sets which buttons are enabled. The order matters because RefreshButtons runs after
	 * Refresh and adjusts button states on top of it.
	 */
	void create()
	{
		super.create();
		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Leaving through the back button always returns RESULT_OK.
				backWithResultOk();
			}
		});

		
		
		ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				SaveScheduler();
			}
		});


		ImageButton imageButtonNewClosetElement = (ImageButton) findViewById(R.id.imageButtonNewClosetElement);
		imageButtonNewClosetElement.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Creates an entry only when the day has none. The lite limit applies only then: a
				// package name containing ".lite" together with at least 100 existing entries
				// shows the warning and adds nothing. Entries that already exist can still be
				// edited.
				if (scheduler == null) {
					if (OutfitScheduler.this.getPackageName().toLowerCase(Locale.getDefault()).contains(".lite")&&OutfitScheduler.this.elneFenApplication.schedulers.size()>=100){
						// The format arguments are passed as they stand into the
						// res_liteversionwarning text, along with the store name for the build
						// type.
						Utils.showErrorLiteVersion(OutfitScheduler.this,String.format(OutfitScheduler.this.getString(R.string.res_liteversionwarning), 500,100,100,GenericUtils.GetAppStoreName(Constants.apkOutputType)));
						return;
					}
					// The new entry is not persisted here. It stays in memory until
					// onActivityResult saves it, or until the next selecteDay replaces it.
					scheduler = new Scheduler();
				}
				// Snapshots the image mode, because onActivityResult writes it back after the
				// child activity returns.
				currentshowImageType = elneFenApplication.showImageType;

				Intent intent = new Intent(OutfitScheduler.this, OutfitSchedulerList.class);
				intent.putExtra("ShowElementsType", OutfitSchedulerList.showElementsType.closetElements.ordinal());
				intent.putExtra("IdScheduler", scheduler.id);
				// Request code 10 marks a closet element pick. onActivityResult uses it to choose
				// which slots to fill.
				startActivityForResult(intent, 10);

			}
		});

		ImageButton imageButtonNewOutfit = (ImageButton) findViewById(R.id.imageButtonNewOutfit);
		imageButtonNewOutfit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				if (scheduler == null) {
					if (OutfitScheduler.this.getPackageName().toLowerCase(Locale.getDefault()).contains(".lite")&&OutfitScheduler.this.elneFenApplication.schedulers.size()>=100){
						Utils.showErrorLiteVersion(OutfitScheduler.this,String.format(OutfitScheduler.this.getString(R.string.res_liteversionwarning), 500,100,100,GenericUtils.GetAppStoreName(Constants.apkOutputType)));
						return;
					}
					scheduler = new Scheduler();
				}
				currentshowImageType = elneFenApplication.showImageType;

				Intent intent = new Intent(OutfitScheduler.this, OutfitSchedulerList.class);
				intent.putExtra("ShowElementsType", OutfitSchedulerList.showElementsType.outfits.ordinal());
				intent.putExtra("IdScheduler", scheduler.id);
				// Request code 9 marks an outfit pick, handled by case 9 in onActivityResult.
				startActivityForResult(intent, 9);

			}
		});

		ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButtonDelete.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
		     	DeleteScheduler();
				
			}
		});
		

		final ImageButton imageButtonRandom = (ImageButton) findViewById(R.id.imageButtonRandom);
		imageButtonRandom.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// After a random pick is reported, the button states and the day view are
				// reloaded, so new data appears in the gallery.
				final OutfitRandomDialog outfitRandomDialog = new OutfitRandomDialog(OutfitScheduler.this,elneFenApplication);
				outfitRandomDialog.setOnRandomListener(new OutfitRandomDialog.OnRandomListener() {
					
					@Override
					public void onRandom() {
						RefreshButtons();
						Refresh();					
					}
				});
				
			}
		});
		
		ImageButton imageButtonWeather = (ImageButton) findViewById(R.id.imageButtonWeather);
		imageButtonWeather.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				currentshowImageType = elneFenApplication.showImageType;
				Intent intent = new Intent(OutfitScheduler.this, WeatherForecast.class);
				// Request code 13 returns to the branch in onActivityResult that only reloads the
				// day.
				startActivityForResult(intent, 13);
				
			}
		});

		final CalendarView calendarView = (CalendarView) findViewById(R.id.calendar_view);
		calendarView.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
			// On a month change, only the event-day marks are refreshed. The selected day and the
			// form stay as they are.
			public void onMonthChanged(CalendarView view) {
				
				calendarView.setDaysWithEvents(elneFenApplication);
				
			}
		});
		
		calendarView.setOnSelectedDayChangedListener(new CalendarView.OnSelectedDayChangedListener() {
			// Marks event days first, then loads the newly selected day into the form and the
			// gallery.
			public void onSelectedDayChanged(CalendarView view) {
				calendarView.setDaysWithEvents(elneFenApplication);
				selecteDay(view.getSelectedDay());
			}
		});
		
		final ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				// Toggles the image mode stored on the application, forces the gallery to redraw
				// its items with layout enabled, and reloads the selected day so the gallery and
				// calendar show the new mode.
				OutfitScheduler.this.elneFenApplication.changeShowImageType();
				final SmoothlyScrollGallery gallery = (SmoothlyScrollGallery) findViewById(R.id.galleryOutfits);
				gallery.conditionalLayout=false;
				BasicObjectArrayAdapter elementAdapter= (BasicObjectArrayAdapter) gallery.getAdapter();
				elementAdapter.notifyDataSetChanged();
				calendarView.setDaysWithEvents(elneFenApplication);
				selecteDay(calendarView.getSelectedDay());
			}
		});

		
		// Tapping a gallery item opens a chooser whose two entries match cases 0 and 1 below:
		// delete and view.
		final Gallery gallery = (Gallery) findViewById(R.id.galleryOutfits);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {


				final AlertDialogElement[] alertDialogElement = 
				{
						new AlertDialogElement(R.string.res_delete, com.library.mapview.R.drawable.delete),
						new AlertDialogElement(R.string.res_view, R.drawable.view_)
				};


				final ListAdapter alertDialogAdapter = new AlertDialogAdapter(OutfitScheduler.this,OutfitScheduler.this.elneFenApplication, alertDialogElement);

				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(OutfitScheduler.this);

				// An initial selection of -1 leaves no entry pre-checked.
				alertDialog.setSingleChoiceItems(alertDialogAdapter, -1, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// Looks up the item by position in the adapter that is current when
							// the choice is made. The gallery list holds closet elements first,
							// then outfits.
							final BasicObject basicObject = (BasicObject) gallery.getAdapter().getItem(position);
							switch (which) {
							
							
								case 0: {

									final AlertDialog.Builder builder = new AlertDialog.Builder(OutfitScheduler.this);
									builder.setMessage(String.format(OutfitScheduler.this.getString(R.string.res_delete_question), OutfitScheduler.this.getString(basicObject instanceof Outfit ? R.string.res_outfit : R.string.res_closetelement).toLowerCase(Locale.getDefault())))
											.setCancelable(false)
											.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													

													// Clears every slot whose object equals the tapped
													// one, so a duplicate in several slots is removed
													// from all of them. Remaining slots are not shifted.
													// For example, removing outfit2 leaves a gap that
													// the next add fills, because onActivityResult uses
													// the first null slot.
													if (scheduler.outfit!=null&&scheduler.outfit.equals(basicObject)) {
														scheduler.outfit = null;
													}
													if (scheduler.outfit2!=null&&scheduler.outfit2.equals(basicObject)) {
														scheduler.outfit2 = null;
													}
													if (scheduler.outfit3!=null&&scheduler.outfit3.equals(basicObject)) {
														scheduler.outfit3 = null;
													}
													if (scheduler.outfit4!=null&&scheduler.outfit4.equals(basicObject)) {
														scheduler.outfit4 = null;
													}
													if (scheduler.outfit5!=null&&scheduler.outfit5.equals(basicObject)) {
														scheduler.outfit5 = null;
													}
													
													
													if (scheduler.closetElement !=null&&scheduler.closetElement.equals(basicObject)) {
														scheduler.closetElement  = null;
													}
													if (scheduler.closetElement2 !=null&&scheduler.closetElement2.equals(basicObject)) {
														scheduler.closetElement2  = null;
													}
													if (scheduler.closetElement3 !=null&&scheduler.closetElement3.equals(basicObject)) {
														scheduler.closetElement3 = null;
													}
													if (scheduler.closetElement4 !=null&&scheduler.closetElement4.equals(basicObject)) {
														scheduler.closetElement4  = null;
													}
													if (scheduler.closetElement5 !=null&&scheduler.closetElement5.equals(basicObject)) {
														scheduler.closetElement5 = null;
													}
													

													// SaveScheduler also reads the form, so any pending
													// description, reminder or recurrence edits are
													// saved together with the removal.
													SaveScheduler();
													
													

												}
											});
									builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

									final AlertDialog alert = builder.create();
									alert.show();

									
									break;
								}
								case 1: {
									
									// Snapshots the image mode so it can be restored when the
									// viewer returns with request code 2.
									currentshowImageType = elneFenApplication.showImageType;
									
									Intent intent;
									// Any item that is not a ClosetElement is cast to Outfit. The
									// choice of viewer follows the same test.
									if (basicObject instanceof ClosetElement) {
										intent = new Intent(OutfitScheduler.this, ClosetElementViewer.class);
										OutfitScheduler.this.elneFenApplication.selectedClosetElement = (ClosetElement) basicObject;
									} else {
										intent = new Intent(OutfitScheduler.this, OutfitViewer.class);
										OutfitScheduler.this.elneFenApplication.selectedOutfit = (Outfit) basicObject;
									}

									// Request code 2 shares the reload-only branch of
									// onActivityResult with the weather screen.
									startActivityForResult(intent, 2);
									
									break;
								}

							}
							// Closes the chooser after either choice. The delete confirmation is
							// its own dialog and stays open.
							dialog.dismiss();
						}
					});

				final AlertDialog alert = alertDialog.create();
				alert.show();
			}
		});
		// Colours come first, then Refresh loads the day, which sets the per-day buttons.
		// RefreshButtons then sets the weather, show-type and random buttons.
		RefreshColors();
		Refresh();
		RefreshButtons();
		// Gives the calendar touch focus, so the form fields do not take focus and raise the
		// keyboard on entry.
		calendarView.setFocusableInTouchMode(true);
		calendarView.requestFocusFromTouch();
		
		
		
	}
	
	/**
	 * Applies the application's icon hue and text colours to this screen's controls. The calendar
	 * receives textColorNormal first, then redraws its headers and cells and remarks event days,
	 * so the colour must be set before those redraws.
	 */
	void RefreshColors()
	{
		
		super.RefreshColors();
		
		ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
		// Each icon receives a colour-matrix filter derived from iconHueColor.
		imageButtonSave.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonNewClosetElement = (ImageButton) findViewById(R.id.imageButtonNewClosetElement);
		imageButtonNewClosetElement.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonNewOutfit = (ImageButton) findViewById(R.id.imageButtonNewOutfit);
		imageButtonNewOutfit.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButtonDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonWeather = (ImageButton) findViewById(R.id.imageButtonWeather);
		imageButtonWeather.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonRandom = (ImageButton) findViewById(R.id.imageButtonRandom);
		imageButtonRandom.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		TextView textViewLabelDescription = (TextView) findViewById(R.id.textViewLabelDescription);
		textViewLabelDescription.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelDescription.setTypeface(Constants.typeface);
		
		TextView textViewLabelWeatherForecast = (TextView) findViewById(R.id.textViewLabelWeatherForecast);
		textViewLabelWeatherForecast.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelWeatherForecast.setTypeface(Constants.typeface);
		
		TextView textViewSeason = (TextView) findViewById(R.id.textViewSeason);
		// Weather values use textColorData, while labels and options use textColorNormal.
		textViewSeason.setTextColor(elneFenApplication.textColorData);
		textViewSeason.setTypeface(Constants.typeface);
		
		TextView textViewCondition = (TextView) findViewById(R.id.textViewCondition);
		textViewCondition.setTextColor(elneFenApplication.textColorData);
		textViewCondition.setTypeface(Constants.typeface);
		
		TextView textViewTemp = (TextView) findViewById(R.id.textViewTemp);
		textViewTemp.setTextColor(elneFenApplication.textColorData);
		textViewTemp.setTypeface(Constants.typeface);
		
		TextView textViewWind= (TextView) findViewById(R.id.textViewWind);
		textViewWind.setTextColor(elneFenApplication.textColorData);
		textViewWind.setTypeface(Constants.typeface);
		
		RadioButton radioButtonDayOfWeek = (RadioButton) findViewById(R.id.radioButtonDayOfWeek);
		radioButtonDayOfWeek.setTextColor(elneFenApplication.textColorNormal);
		radioButtonDayOfWeek.setTypeface(Constants.typeface);
		
		RadioButton radioButtonDayOfMoth = (RadioButton) findViewById(R.id.radioButtonDayOfMoth);
		radioButtonDayOfMoth.setTextColor(elneFenApplication.textColorNormal);
		radioButtonDayOfMoth.setTypeface(Constants.typeface);
		
		RadioButton radioButtonDate = (RadioButton) findViewById(R.id.radioButtonDate);
		radioButtonDate.setTextColor(elneFenApplication.textColorNormal);
		radioButtonDate.setTypeface(Constants.typeface);
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		checkBox.setTextColor(elneFenApplication.textColorNormal);
		checkBox.setTypeface(Constants.typeface);
		
		CalendarView calendarView = (CalendarView) findViewById(R.id.calendar_view);
		calendarView.textColorNormal=elneFenApplication.textColorNormal;
		calendarView.refreshHeaderDays();
		calendarView.refreshHeaderMonths();
		calendarView.refreshHeaderButtons();
		calendarView.refreshDayCells();
		calendarView.setDaysWithEvents(elneFenApplication);
		
		TextView textViewCount = (TextView) findViewById(R.id.textViewCount);
		// The count label receives only the typeface here. Its colour is left to the layout.
		textViewCount.setTypeface(Constants.typeface);

		
	}
	
	/**
	 * Sets the button states that do not depend on the selected day. Alpha 255 marks a button as
	 * enabled and alpha 80 shows it dimmed and disabled.
	 */
	private void RefreshButtons()
	{
		final ImageButton imageButtonWeather = (ImageButton) findViewById(R.id.imageButtonWeather);
		
		// The weather button is usable only while the device reports a network connection.
		if(GenericUtils.isOnline(this))
		{
			//enable
			imageButtonWeather.setAlpha(255);
			imageButtonWeather.setEnabled(true);
		}
		else
		{
			//disable
			imageButtonWeather.setAlpha(80);
			imageButtonWeather.setEnabled(false);
		}

		final ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
		final ImageButton imageButtonRandomOutfit = (ImageButton) findViewById(R.id.imageButtonRandom);
		
		// Show-type and random need at least one closet element or one outfit in the library.
		if(	elneFenApplication.closetElements.size()>0 || elneFenApplication.outfits.size()>0 )
		{
			//enable
			imageButtonShowType.setAlpha(255);
			imageButtonShowType.setEnabled(true);
			
			imageButtonRandomOutfit.setAlpha(255);
			imageButtonRandomOutfit.setEnabled(true);
		}
		else
		{
			//disable
			imageButtonShowType.setAlpha(80);
			imageButtonShowType.setEnabled(false);
			
			imageButtonRandomOutfit.setAlpha(80);
			imageButtonRandomOutfit.setEnabled(false);
		}

		
	}
	
	/**
	 * Loads the given day into the whole screen: recurrence option labels and tags, the weather
	 * panel, the stored entry with its form fields and button states, and the gallery of assigned
	 * items. Nothing at all happens when the application object is null.
	 */
	private void selecteDay(Calendar date) {


		if (elneFenApplication != null) {
			ArrayList<BasicObject> basicObjectArray = new ArrayList<BasicObject>();

			SmoothlyScrollGallery gallery = (SmoothlyScrollGallery) findViewById(R.id.galleryOutfits);
			// The same conditional-layout reset that the show-type button uses before the gallery
			// gets new content.
			gallery.conditionalLayout=false;

			RadioButton radioButtonDayOfWeek = (RadioButton) findViewById(R.id.radioButtonDayOfWeek);
			// Tags carry the values SaveScheduler stores. Day of week uses Calendar numbering
			// (Sunday 1 to Saturday 7), day of month is the date number, and the exact date is the
			// Calendar object itself.
			radioButtonDayOfWeek.setTag(date.get(Calendar.DAY_OF_WEEK));
			radioButtonDayOfWeek.setText(String.format(getString(R.string.res_dayofweek), DateUtils.getDayOfWeekString(date.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG)));
			
			RadioButton radioButtonDayOfMoth = (RadioButton) findViewById(R.id.radioButtonDayOfMoth);
			radioButtonDayOfMoth.setTag(date.get(Calendar.DAY_OF_MONTH));
			radioButtonDayOfMoth.setText(String.format(getString(R.string.res_dayofmonth), date.get(Calendar.DAY_OF_MONTH)));
			
			RadioButton radioButtonDate = (RadioButton) findViewById(R.id.radioButtonDate);
			radioButtonDate.setTag(date);
			radioButtonDate.setText(String.format(getString(R.string.res_date), GenericUtils.calendarToString(date)));
			
			
			
			TextView weatherLabel =  (TextView) findViewById(R.id.textViewLabelWeatherForecast);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWeatherForecast);
			// The forecast list is read by position, with today at index 0 and each following day
			// one index higher. A missing or empty forecast hides the panel.
			if (elneFenApplication.weather!=null&&!elneFenApplication.weather.weatherForecastConditions.isEmpty())
			{
				WeatherForecastCondition weatherForecastCondition = null;
				Calendar dateCondition =Calendar.getInstance();
				// Compares year, month and day separately, so the time of day does not matter and
				// only the date has to match.
				if (dateCondition.get(Calendar.YEAR)==date.get(Calendar.YEAR)&&dateCondition.get(Calendar.MONTH)==date.get(Calendar.MONTH)&&dateCondition.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH))
				{
					weatherForecastCondition = elneFenApplication.weather.weatherForecastConditions.get(0);
				}
				else
				{
					// add rolls over month and year ends, which is why all three fields are
					// compared. For example, if today is Monday the 10th and the selected day is
					// Wednesday the 12th, offsets 0 and 1 fail and offset 2 matches, giving index
					// 2.
					dateCondition.add(Calendar.DATE, 1);
					if (dateCondition.get(Calendar.YEAR)==date.get(Calendar.YEAR)&&dateCondition.get(Calendar.MONTH)==date.get(Calendar.MONTH)&&dateCondition.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH))
					{
						weatherForecastCondition = elneFenApplication.weather.weatherForecastConditions.get(1);
					}
					else
					{
						dateCondition.add(Calendar.DATE, 1);
						if (dateCondition.get(Calendar.YEAR)==date.get(Calendar.YEAR)&&dateCondition.get(Calendar.MONTH)==date.get(Calendar.MONTH)&&dateCondition.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH))
						{
							weatherForecastCondition = elneFenApplication.weather.weatherForecastConditions.get(2);
						}
						else
						{
							
							dateCondition.add(Calendar.DATE, 1);
							if (dateCondition.get(Calendar.YEAR)==date.get(Calendar.YEAR)&&dateCondition.get(Calendar.MONTH)==date.get(Calendar.MONTH)&&dateCondition.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH))
							{
								weatherForecastCondition = elneFenApplication.weather.weatherForecastConditions.get(3);
							}
							else
							{
								
								dateCondition.add(Calendar.DATE, 1);
								// The last offset checked is +4. A past day, or one five or more
								// days ahead, leaves the condition null and hides the panel.
								if (dateCondition.get(Calendar.YEAR)==date.get(Calendar.YEAR)&&dateCondition.get(Calendar.MONTH)==date.get(Calendar.MONTH)&&dateCondition.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH))
								{
									weatherForecastCondition = elneFenApplication.weather.weatherForecastConditions.get(4);
								}
							}
						}
					}
				}
				
				if(weatherForecastCondition!=null)
				{
					weatherLabel.setVisibility(View.VISIBLE);
					relativeLayout.setVisibility(View.VISIBLE);
					
					ImageViewWithAnimation imageViewWeatherForecast = (ImageViewWithAnimation) findViewById(R.id.imageViewWeatherForecast);
					// Sets a fallback drawable before passing the forecast object to the view for
					// its own image.
					imageViewWeatherForecast.setImageDrawable(getResources().getDrawable(R.drawable.help));
					imageViewWeatherForecast.setImageBitmapFromObject(weatherForecastCondition);
					
					
					TextView textViewSeason = (TextView) findViewById(R.id.textViewSeason);
					// The season label comes from Utils checks that take no date, so it does not
					// follow the selected day. Winter is the fallback when the other three checks
					// fail.
					if(Utils.isSpring())
					{
						textViewSeason.setText(R.string.res_spring);
					}
					else if(Utils.isSummer())
					{
						textViewSeason.setText(R.string.res_summer);
					}
					else if(Utils.isAutumn())
					{
						textViewSeason.setText(R.string.res_autumn);
					}
					else
					{
						textViewSeason.setText(R.string.res_winter);
					}
					
					
					
					TextView textViewCondition = (TextView) findViewById(R.id.textViewCondition);
					textViewCondition.setText(weatherForecastCondition.condition);
					
					TextView textViewTemp = (TextView) findViewById(R.id.textViewTemp);
					// Shows min-max in both units, for example "50 - 61 °F / 10 - 16 °C".
					textViewTemp.setText(weatherForecastCondition.tempMinF
							+ " - " + weatherForecastCondition.tempMaxF
							+ " °F / " + weatherForecastCondition.tempMinC
							+ " - " + weatherForecastCondition.tempMaxC + " °C");
					
					TextView textViewWind = (TextView) findViewById(R.id.textViewWind);
					textViewWind.setText(weatherForecastCondition.windSpeedMiles + " mph / " + weatherForecastCondition.windSpeedKmph + " kmph ("+ weatherForecastCondition.windDirection +")");
				}
				else
				{
					weatherLabel.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.GONE);
				}

			}
			else
			{
				weatherLabel.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.GONE);

			}
			
			
		EditText editText = (EditText) findViewById(R.id.editTextDescription);
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		
		final ImageButton imageButtonNewClosetElement = (ImageButton) findViewById(R.id.imageButtonNewClosetElement);
		final ImageButton imageButtonNewOutfit = (ImageButton) findViewById(R.id.imageButtonNewOutfit);
		final ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
		final ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);

		// Replaces the current entry with the lookup for this date. An unsaved new entry created
		// by an add button is dropped here.
		scheduler = elneFenApplication.getSchedulerFromDate(date);
		
		
		
			if (scheduler != null) {
				
				editText.setText(scheduler.description);
				checkBox.setChecked(scheduler.reminder);
				
				// Chooses the option in a fixed order: an exact-date match wins, then a matching
				// weekday. Any other case selects day of month. For example, an entry with
				// dayOfWeek 3 shown on a Tuesday checks the day-of-week option.
				if (scheduler.date!=null&&scheduler.date.get(Calendar.YEAR)==date.get(Calendar.YEAR)&&scheduler.date.get(Calendar.MONTH)==date.get(Calendar.MONTH)&&scheduler.date.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH))
				{
					radioButtonDate.setChecked(true);
				}
				else if (scheduler.dayOfWeek==date.get(Calendar.DAY_OF_WEEK))
				{
					radioButtonDayOfWeek.setChecked(true);
				}
				else 
				{
					radioButtonDayOfMoth.setChecked(true);
				}
				
				
				//enable
				imageButtonSave.setAlpha(255);
				imageButtonSave.setEnabled(true);
				
				
				imageButtonDelete.setAlpha(255);
				imageButtonDelete.setEnabled(true);
				


				// The add button for closet elements is disabled only when all five closet slots
				// are filled. The outfit button follows the same rule.
				if (scheduler.closetElement!=null&&scheduler.closetElement2!=null&&scheduler.closetElement3!=null&&scheduler.closetElement4!=null&&scheduler.closetElement5!=null)
				{
					imageButtonNewClosetElement.setAlpha(80);
					imageButtonNewClosetElement.setEnabled(false);
				}
				else
				{
					imageButtonNewClosetElement.setAlpha(255);
					imageButtonNewClosetElement.setEnabled(true);
				}
				
				
				if (scheduler.outfit!=null&&scheduler.outfit2!=null&&scheduler.outfit3!=null&&scheduler.outfit4!=null&&scheduler.outfit5!=null)
				{
					imageButtonNewOutfit.setAlpha(80);
					imageButtonNewOutfit.setEnabled(false);
				}
				else
				{
					imageButtonNewOutfit.setAlpha(255);
					imageButtonNewOutfit.setEnabled(true);
				}
				
				// Gallery order is closetElement to closetElement5, then outfit to outfit5,
				// skipping empty slots. The item click handler relies on these positions.
				if (scheduler.closetElement!=null)
					basicObjectArray.add(scheduler.closetElement);
				if (scheduler.closetElement2!=null)
					basicObjectArray.add(scheduler.closetElement2);
				if (scheduler.closetElement3!=null)
					basicObjectArray.add(scheduler.closetElement3);
				if (scheduler.closetElement4!=null)
					basicObjectArray.add(scheduler.closetElement4);
				if (scheduler.closetElement5!=null)
					basicObjectArray.add(scheduler.closetElement5);
				if (scheduler.outfit!=null)
					basicObjectArray.add(scheduler.outfit);
				if (scheduler.outfit2!=null)
					basicObjectArray.add(scheduler.outfit2);
				if (scheduler.outfit3!=null)
					basicObjectArray.add(scheduler.outfit3);
				if (scheduler.outfit4!=null)
					basicObjectArray.add(scheduler.outfit4);
				if (scheduler.outfit5!=null)
					basicObjectArray.add(scheduler.outfit5);
				
				
			}
			else
			{
				// A day with no entry shows a blank form with the exact-date option checked. Save
				// and delete stay disabled until an item is added.
				editText.setText("");
				checkBox.setChecked(false);
				
				radioButtonDate.setChecked(true);

				
				//disable
				imageButtonSave.setAlpha(80);
				imageButtonSave.setEnabled(false);

				
				imageButtonDelete.setAlpha(80);
				imageButtonDelete.setEnabled(false);
				
				
				// Adding is possible only when the library has items of that kind to pick.
				if(	elneFenApplication.closetElements.size()==0)
				{
					imageButtonNewClosetElement.setAlpha(80);
					imageButtonNewClosetElement.setEnabled(false);
				}
				else
				{
					imageButtonNewClosetElement.setAlpha(255);
					imageButtonNewClosetElement.setEnabled(true);
				}
				
				if(	elneFenApplication.outfits.size()==0)
				{
					imageButtonNewOutfit.setAlpha(80);
					imageButtonNewOutfit.setEnabled(false);
				}
				else
				{
					imageButtonNewOutfit.setAlpha(255);
					imageButtonNewOutfit.setEnabled(true);
				}
				
			}
			// A fresh adapter is built on every call, so the gallery always shows the current
			// entry's items.
			BasicObjectArrayAdapter elementAdapter= new BasicObjectArrayAdapter(OutfitScheduler.this, elneFenApplication, basicObjectArray, R.layout.galleryitem_outfit,false);
			gallery.setAdapter(elementAdapter);


			if (basicObjectArray.size() > 1) {
				// Selects the middle item, for example position 2 of 5 or position 2 of 4.
				gallery.setSelection(Math.abs(basicObjectArray.size() / 2));
			}
			
			
		}
		
	}


	/**
	 * Updates the entry count, then reloads event marks and the selected day. Screens at least 600
	 * pixels wide show the formatted res_items text, and narrower ones show the bare number.
	 */
	private void Refresh() {
		
		
		TextView textViewCount = (TextView) findViewById(R.id.textViewCount);
		
		
		final WindowManager wm = getWindowManager();
	    final int displayWidth = wm.getDefaultDisplay().getWidth();
		
		if (displayWidth>=600)
		{	
			textViewCount.setText( String.format(getString(R.string.res_items), elneFenApplication.schedulers.size()) );			
		}
		else
		{
			textViewCount.setText( String.valueOf(elneFenApplication.schedulers.size())  );	
		}
		
		CalendarView calendarView = (CalendarView) findViewById(R.id.calendar_view);
		calendarView.setDaysWithEvents(elneFenApplication);
		selecteDay(calendarView.getSelectedDay());

		
	}

	/**
	 * Writes back the image mode snapshotted before the child started, whatever the result code.
	 * Only RESULT_OK triggers any update.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		elneFenApplication.showImageType = currentshowImageType;
		
		if (resultCode == RESULT_OK) 
		{	
			 // The weather screen (13) and the viewers (2) only need the day reloaded. Nothing is
			 // merged into the entry.
			 if (requestCode == 13|| requestCode == 2) {
				CalendarView calendarView = (CalendarView) findViewById(R.id.calendar_view);
				calendarView.setDaysWithEvents(elneFenApplication);
				selecteDay(calendarView.getSelectedDay());
		    }
			 else if(elneFenApplication.selectedClosetElement != null||elneFenApplication.selectedClosetElementList != null||elneFenApplication.selectedOutfit != null||elneFenApplication.selectedOutfitList != null)
			 {
					
				
				RefreshButtons();

				switch (requestCode) {
					case 9: {
							
							// The entry is created here when no entry existed, for example after a
							// configuration rebuild reloaded a day that has none.
							if (scheduler==null)
							{
							   	scheduler = new Scheduler();
							}
							// A single selected outfit takes precedence over a list. Only one of
							// the two is merged.
							if (elneFenApplication.selectedOutfit != null) {


								if (scheduler.outfit == null) {
									scheduler.outfit = elneFenApplication.selectedOutfit;
								} else
								if (scheduler.outfit2 == null) {
									scheduler.outfit2 = elneFenApplication.selectedOutfit;
								} else
								if (scheduler.outfit3 == null) {
									scheduler.outfit3 = elneFenApplication.selectedOutfit;
								} else
								if (scheduler.outfit4 == null) {
									scheduler.outfit4 = elneFenApplication.selectedOutfit;
								} else
								if (scheduler.outfit5 == null) {
									scheduler.outfit5 = elneFenApplication.selectedOutfit;
								}

							} else
							if (elneFenApplication.selectedOutfitList != null) {
								
								// Each pick fills the first empty slot. For example, with outfit
								// and outfit2 filled, four picks fill slots 3 to 5, and the fourth
								// pick finds no free slot and is skipped.
								for (Outfit selectedOutfit:elneFenApplication.selectedOutfitList)
								{
									if (scheduler.outfit == null) {
										
										scheduler.outfit= selectedOutfit;
									} else
									if (scheduler.outfit2 == null) {
										scheduler.outfit2 = selectedOutfit;
									} else
									if (scheduler.outfit3 == null) {
										scheduler.outfit3 = selectedOutfit;
									} else
									if (scheduler.outfit4 == null) {
										scheduler.outfit4= selectedOutfit;
									} else
									if (scheduler.outfit5 == null) {
										scheduler.outfit5 = selectedOutfit;
									}
								}
								
								
							}

							break;
					}
					case 10: {
						
						if (scheduler==null)
						{
						   	scheduler = new Scheduler();
						}
						
					
						// The same rules apply to closet elements: a single selection wins over
						// the list, and each pick fills the first empty slot.
						if (elneFenApplication.selectedClosetElement != null) {


							if (scheduler.closetElement == null) {
								scheduler.closetElement = elneFenApplication.selectedClosetElement;
							} else
							if (scheduler.closetElement2 == null) {
								scheduler.closetElement2 = elneFenApplication.selectedClosetElement;
							} else
							if (scheduler.closetElement3 == null) {
								scheduler.closetElement3 = elneFenApplication.selectedClosetElement;
							} else
							if (scheduler.closetElement4 == null) {
								scheduler.closetElement4 = elneFenApplication.selectedClosetElement;
							} else
							if (scheduler.closetElement5 == null) {
								scheduler.closetElement5 = elneFenApplication.selectedClosetElement;
							}

						} else
						if (elneFenApplication.selectedClosetElementList != null) {
							
							for (ClosetElement selectedClosetElement:elneFenApplication.selectedClosetElementList)
							{
								if (scheduler.closetElement == null) {
									scheduler.closetElement = selectedClosetElement;
								} else
								if (scheduler.closetElement2 == null) {
									scheduler.closetElement2 = selectedClosetElement;
								} else
								if (scheduler.closetElement3 == null) {
									scheduler.closetElement3 = selectedClosetElement;
								} else
								if (scheduler.closetElement4 == null) {
									scheduler.closetElement4= selectedClosetElement;
								} else
								if (scheduler.closetElement5 == null) {
									scheduler.closetElement5= selectedClosetElement;
								}
							}
							
							
						}


						break;
					
					}

				}
				
				// Persists the merged entry together with the current form. Refresh inside
				// SaveScheduler then looks the day up again, which replaces scheduler with the
				// stored entry.
				SaveScheduler();
			
				
				
			}
		}
		
	}

}
