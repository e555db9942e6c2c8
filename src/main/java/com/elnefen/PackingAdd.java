/*
 * Edits one packing list, or creates a new one. The screen works on a clone of the packing the
 * application has selected, and writes the clone's contents back into the original only when Save
 * succeeds. Closet elements and outfits are picked in OutfitSchedulerList, which is started for a
 * result, and onActivityResult appends them to the clone's objects. Saving first draws the packed
 * items into a hidden suitcase table and captures it as a front image, plus a back image when any
 * item has one, on posted handler callbacks before save() persists through the application. Form
 * state survives a rotation through a Bundle plus an object list held on the application, and the
 * application's selection fields are cleared when the activity is destroyed.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PackingAdd extends BasicActivity {
	/**
	 * Working copy that receives all edits and added objects; the grid adapter, the weight and the
	 * snapshots read from it.
	 */
	private Packing packingCloned;
	/**
	 * The selected packing itself; it receives the clone's values in save() and is the object
	 * passed to removal.
	 */
	private Packing packing;
	/**
	 * Set when Save starts and reset only when saving fails, so repeated taps during the posted
	 * snapshot steps do nothing; on success the activity finishes instead.
	 */
	private boolean isPersisting;
	/**
	 * Date shown on the date button and stored by save(); the picker replaces it with a new
	 * calendar rather than changing it in place.
	 */
	private Calendar packingDate;

	private View.OnClickListener DeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {			
			// Asks for confirmation with the localized delete question, filled with the
			// lower-cased word for a packing; since the dialog is not cancelable, only Yes or No
			// closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setMessage(String.format(getString(R.string.res_delete_question),getString(R.string.res_packing).toLowerCase(Locale.getDefault())));
			builder.setCancelable(false);
			builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The packing being edited is removed, not its working copy (which has no id).
					// The screen closes only when removal succeeds.
					if(elneFenApplication.removePacking(v.getContext(),packing)){
						setResult(RESULT_OK);
						PackingAdd.this.finish();
					}
				}
			});		    
			builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();			
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Builds the date at midnight from the picker's fields; monthOfYear is zero-based as
			// Calendar expects, so no shift is needed, and the button text is updated at once.
			packingDate = new GregorianCalendar(year,monthOfYear,dayOfMonth);
			Button button = (Button) findViewById(R.id.buttonDate);
			button.setText(GenericUtils.calendarToString(packingDate));
		}
	};
	/**
	 * Reports whether at least one packed object has a back image and stops at the first one
	 * found; with no objects it returns false, which lets the save flow skip the back snapshot.
	 */
	private boolean hasAnyBackImage(){
		boolean result = false;
		for(BasicObjectInPacking basicObjectInPacking:packingCloned.objects){
			if(basicObjectInPacking.basicObject.getImageBack(elneFenApplication)!=null){
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * Copies the captured images, a list of the clone's objects and the form values from the views
	 * into the original packing, then persists it.
	 */
	private void save(){		
		packing.image = packingCloned.image;
		packing.imageBack = packingCloned.imageBack;
		// A new list is built so later changes to the clone's list do not alter the original's
		// list; the elements themselves are shared between both.
		packing.objects = new ArrayList<BasicObjectInPacking>();
		for(BasicObjectInPacking basicObjectInPacking: packingCloned.objects){
			packing.objects.add(basicObjectInPacking);
		}			
		EditText editText = (EditText) findViewById(R.id.editTextName);
		packing.name = editText.getText().toString();
		editText = (EditText) findViewById(R.id.editTextDescription);
		packing.description = editText.getText().toString();	
		packing.date = packingDate;
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		packing.reminder = checkBox.isChecked();
		checkBox = (CheckBox) findViewById(R.id.checkBoxAddCalendarEntry);
		packing.addCalendarEntry = checkBox.isChecked();
		
		//-> Save data
		if(packing.isCompulsoryFieldFilled()){
			// The screen finishes with RESULT_OK only when the application reports the packing
			// stored.
			if(elneFenApplication.addOrModifyPacking(PackingAdd.this, packing)){
				setResult(RESULT_OK);
				finish();
			}else{
				isPersisting=false;
				LinearLayout linearLayoutToolbar = (LinearLayout) findViewById(R.id.linearLayoutToolbar);
				linearLayoutToolbar.setVisibility(View.VISIBLE);
				LinearLayout linearLayoutElements = (LinearLayout) findViewById(R.id.linearLayoutElements);
				linearLayoutElements.setVisibility(View.VISIBLE);	
				LinearLayout linearLayoutSuitcase = (LinearLayout) findViewById(R.id.linearLayoutSuitcase);
				linearLayoutSuitcase.setVisibility(View.GONE);
				elneFenApplication.showImageType = currentshowImageType;					
			}
		}else{
			GenericUtils.showError(PackingAdd.this, getString(R.string.res_compulsoryfieldsareempty));
			isPersisting=false;
			LinearLayout linearLayoutToolbar = (LinearLayout) findViewById(R.id.linearLayoutToolbar);
			linearLayoutToolbar.setVisibility(View.VISIBLE);
			LinearLayout linearLayoutElements = (LinearLayout) findViewById(R.id.linearLayoutElements);
			linearLayoutElements.setVisibility(View.VISIBLE);
			LinearLayout linearLayoutSuitcase = (LinearLayout) findViewById(R.id.linearLayoutSuitcase);
			linearLayoutSuitcase.setVisibility(View.GONE);
			elneFenApplication.showImageType = currentshowImageType;					
		}
	}
	@Override
	protected void onDestroy() {
		// Releases the images held by both copies before dropping the references.
		if(packing!=null){
			packing.clearImages();
			packing=null;
		}
		if(packingCloned!=null){
			packingCloned.clearImages();
			packingCloned=null;
		}
		// Clears the selections that this screen and the chooser exchange through the application,
		// so a later screen does not see stale values.
		elneFenApplication.selectedPacking = null;
		elneFenApplication.selectedClosetElement = null;
		elneFenApplication.selectedClosetElementList = null;
		elneFenApplication.selectedOutfit = null;
		elneFenApplication.selectedOutfitList = null;
		packingDate = null;
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The id is stored only when a packing exists; onCreate looks for this key to rebuild the
		// selection when the application has lost it.
		if(packing!=null){
			outState.putInt("id", packing.id);
		}
		
		// The date is saved as epoch milliseconds and rebuilt from them by onRestoreInstanceState.
		outState.putLong("packingDate", packingDate.getTimeInMillis());
		EditText editText = (EditText) findViewById(R.id.editTextName);
		outState.putString("name", editText.getText().toString());
		editText = (EditText) findViewById(R.id.editTextDescription);
		outState.putString("description", editText.getText().toString());
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		outState.putBoolean("reminder", checkBox.isChecked());
		checkBox = (CheckBox) findViewById(R.id.checkBoxAddCalendarEntry);
		outState.putBoolean("addCalendarEntry", checkBox.isChecked());		
		
		// The packed objects are parked on the application instead of in the Bundle, as a new list
		// holding the same elements; onRestoreInstanceState moves them back and clears the field.
		elneFenApplication.basicObjectsInPackingTemporal = new ArrayList<BasicObjectInPacking>();
		for(int i=0;i<packingCloned.objects.size();i++){
			elneFenApplication.basicObjectsInPackingTemporal.add(packingCloned.objects.get(i));
		}	
		
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Rebuilds the date from milliseconds in the default time zone, so the time of day is kept
		// as well.
		if(savedInstanceState!=null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(savedInstanceState.getLong("packingDate"));
			packingDate = calendar;
		}
		
		// The parked objects replace the current list of packingCloned, which still holds them
		// after a rotation.
		if(packingCloned!=null && elneFenApplication.basicObjectsInPackingTemporal!=null){
			packingCloned.objects.clear();
			for(BasicObjectInPacking basicObjectInPacking:elneFenApplication.basicObjectsInPackingTemporal){
				packingCloned.objects.add(basicObjectInPacking);
			}			
			
			elneFenApplication.basicObjectsInPackingTemporal.clear();
			elneFenApplication.basicObjectsInPackingTemporal = null;
		}
			
		Button button = (Button) findViewById(R.id.buttonDate);
		button.setText(GenericUtils.calendarToString(packingDate));
		
		// Form values are written after create() has filled the views from the clone, so text
		// typed before the rotation wins over the clone's stored values.
		EditText editText = (EditText) findViewById(R.id.editTextName);
		editText.setText(savedInstanceState.getString("name"));
		editText = (EditText) findViewById(R.id.editTextDescription);
		editText.setText(savedInstanceState.getString("description"));
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		checkBox.setChecked(savedInstanceState.getBoolean("reminder"));
		checkBox = (CheckBox) findViewById(R.id.checkBoxAddCalendarEntry);
		checkBox.setChecked(savedInstanceState.getBoolean("addCalendarEntry"));
		
		// Refresh updates the grid, weight and toolbar for the restored object list.
		Refresh();		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//-> Backup values
		super.onConfigurationChanged(newConfig);
		
		// The configuration change is handled in place: the views are read into a Bundle through
		// onSaveInstanceState, the layout is inflated again, onResume and create() wire the new
		// views, and the Bundle is then applied back.
		Bundle outState = new Bundle();
		onSaveInstanceState(outState);
		//<- Backup values
		
		setContentView(R.layout.packingadd);
		
		onResume();
		create();
		
		//-> Restore values
		onRestoreInstanceState(outState);		
		//<- Restore values						
	}	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.packingadd);
    	super.onCreate(savedInstanceState);  
    	// When the application has lost its selection but saved state holds an id, the action
    	// decides how to rebuild it: a new empty packing for add, otherwise the stored packing
    	// looked up by that id.
    	if(elneFenApplication.selectedPacking==null && savedInstanceState!=null && savedInstanceState.containsKey("id")){
    		if(elneFenApplication.selectedPackingAction == ElneFenApplication.actionType.add){
    			elneFenApplication.selectedPacking = new Packing();
    		}else{
    			elneFenApplication.selectedPacking = elneFenApplication.getPackingById(savedInstanceState.getInt("id"));
    		}
    	}
    	// Without a packing there is nothing to edit, so the screen closes with a cancel result.
    	if(elneFenApplication.selectedPacking==null){
    		backWithResultCancel();
    	}else{    		    		
    		// Edits go to a clone, so leaving without saving keeps the selected packing as it was;
    		// packing keeps the reference that save() and delete act on, and the name is assigned
    		// to the clone again after cloning.
    		packingCloned = elneFenApplication.selectedPacking.clone(elneFenApplication);
    		packingCloned.name = elneFenApplication.selectedPacking.name;
    		packing = elneFenApplication.selectedPacking;
    		packingDate = packingCloned.date;

    		// Any change the application reports through this listener refreshes the grid, weight
    		// and toolbar.
    		elneFenApplication.setOnClosetElementInOutfitViewChangedListener(new ElneFenApplication.OnClosetElementInOutfitViewChangedListener() {				
    			@Override
    			public void closetElementInOutfitViewChanged() {
    				Refresh();								
    			}
    		});	
    		create();
    	}	    	
    }	    	
	/**
	 * Wires every toolbar button and the date button to the current layout and fills the form from
	 * the clone; it runs from onCreate and again after each configuration change, so listeners are
	 * set on the freshly inflated views each time.
	 */
	void create(){				
		super.create();
				
		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				backWithQuestion();
			}
		});
		
		imageButton = (ImageButton) findViewById(R.id.imageButtonSave);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The snapshot path is asynchronous, so this flag keeps a second tap from starting
				// another capture before save() has finished or failed.
				if(!isPersisting){
					isPersisting=true;

					// The user's image type is kept so save() can restore it if saving fails,
					// since the snapshots force front and back in turn.
					currentshowImageType =  elneFenApplication.showImageType;
					// With no objects there is nothing to draw, so both images are cleared and the
					// packing is saved directly.
					if(packingCloned.objects.size()>0){
						//-> Hide the tool bar and the elements, show the suitcase for the snapshot
						LinearLayout linearLayoutToolbar = (LinearLayout) findViewById(R.id.linearLayoutToolbar);
						linearLayoutToolbar.setVisibility(View.GONE);
						LinearLayout linearLayoutElements = (LinearLayout) findViewById(R.id.linearLayoutElements);
						linearLayoutElements.setVisibility(View.GONE);
						final LinearLayout linearLayoutSuitcase = (LinearLayout) findViewById(R.id.linearLayoutSuitcase);
						linearLayoutSuitcase.setVisibility(View.VISIBLE);	
						// The drawing cache lets the suitcase be read back as a bitmap once it has
						// been drawn.
						linearLayoutSuitcase.setDrawingCacheEnabled(true);
						//<- Hide the tool bar and the elements, show the suitcase for the snapshot
							
						//-> Force the front image type						
						elneFenApplication.showImageType = imageTypes.front;
						//-> Create a table view with the same data 
						CreateTableViewWithImagesForSnapShot();
						//-> Capture the suitcase view once it has been laid out
						linearLayoutSuitcase.getHandler().post(new Runnable() {
							@Override
							public void run() {
								// An OutOfMemoryError here is caught and printed, leaving the
								// front image as it was, and the flow still continues to the back
								// pass and save().
								try {
									Bitmap ImageFront = linearLayoutSuitcase.getDrawingCache();
									if(ImageFront!=null){
										// The cache bitmap belongs to the view, which may reuse it
										// when the back table is drawn, so an independent
										// ARGB_8888 copy is cropped and reduced.
										packingCloned.image = GenericUtils.AutoCrop(ImageFront.copy( Bitmap.Config.ARGB_8888, true));
										packingCloned.image = Utils.getOutfitBitmapReduced(packingCloned.image);
									}else{
										packingCloned.getImage(elneFenApplication);
									}										
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}	
								//-> Force the back image type
								if(hasAnyBackImage()){
									elneFenApplication.showImageType = imageTypes.back;
									//-> Create a table view with the same data 
									CreateTableViewWithImagesForSnapShot();	
									//-> Capture the suitcase view once it has been laid out
									linearLayoutSuitcase.getHandler().post(new Runnable() {
										@Override
										public void run() {
											try {	
												// Marks the suitcase for redraw before its cache is
												// read.
												linearLayoutSuitcase.invalidate();
												Bitmap ImageBack = linearLayoutSuitcase.getDrawingCache();
												if(ImageBack!=null){
													packingCloned.imageBack = GenericUtils.AutoCrop(ImageBack.copy( Bitmap.Config.ARGB_8888, true));	
													packingCloned.imageBack = Utils.getOutfitBitmapReduced(packingCloned.imageBack);
												}else{
													packingCloned.getImageBack(elneFenApplication);
												}
											} catch (OutOfMemoryError e) {
												e.printStackTrace();
											}		
											save();
										}
									});	
								}else{
									packingCloned.imageBack = null;	
									save();
								}
							}
						});	
					}else{
						packingCloned.image = null;
						packingCloned.imageBack = null;
						save();	
					}							
				}				
			}
		});
		ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButtonDelete.setOnClickListener(DeleteListener);
		// A packing being added has nothing to delete yet, so the delete button is hidden.
		if(elneFenApplication.selectedPackingAction == ElneFenApplication.actionType.add){
			imageButtonDelete.setVisibility(View.GONE);
		}
		
		ImageButton imageButtonNewClosetElement = (ImageButton) findViewById(R.id.imageButtonNewClosetElement);
		imageButtonNewClosetElement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {	
				// Before the chooser opens, the image type is kept for onActivityResult and the
				// clone becomes the application's selection, so the chooser works on the packing
				// being edited; request code 10 marks closet elements.
				currentshowImageType = elneFenApplication.showImageType; 
				Intent intent = new Intent(PackingAdd.this, OutfitSchedulerList.class);
				intent.putExtra("ShowElementsType", OutfitSchedulerList.showElementsType.closetElements.ordinal());
				elneFenApplication.selectedPacking = packingCloned;
				startActivityForResult(intent,10);
			}
		});
		// With no closet elements to pick, the button is dimmed to alpha 80 of 255 and disabled;
		// the outfit button below follows the same rule for outfits.
		if(elneFenApplication.closetElements.size()==0){
			imageButtonNewClosetElement.setAlpha(80);
			imageButtonNewClosetElement.setEnabled(false);
		}	
		
		ImageButton imageButtonNewOutfit = (ImageButton) findViewById(R.id.imageButtonNewOutfit);
		imageButtonNewOutfit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {	
				// Same as the closet button, but lists outfits under request code 9.
				currentshowImageType = elneFenApplication.showImageType;
				Intent intent = new Intent(PackingAdd.this, OutfitSchedulerList.class);
				intent.putExtra("ShowElementsType", OutfitSchedulerList.showElementsType.outfits.ordinal());
				elneFenApplication.selectedPacking = packingCloned;
				startActivityForResult(intent,9);

			}
		});
		if(elneFenApplication.outfits.size()==0){
			imageButtonNewOutfit.setAlpha(80);
			imageButtonNewOutfit.setEnabled(false);	
		}	
		
		// Switches the application's image type and redraws the grid with it.
		ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				//->Change the show elements type
				elneFenApplication.changeShowImageType();
				//<-Change the show elements type
				GridView gridView = (GridView) PackingAdd.this.findViewById(R.id.gridviewElements);
				BasicObjectInPackingArrayAdapter itemList = (BasicObjectInPackingArrayAdapter) gridView.getAdapter();
				itemList.notifyDataSetChanged();				
			}
		});	
		
		EditText editText = (EditText) findViewById(R.id.editTextName);
		editText.setText(packingCloned.name);
		editText = (EditText) findViewById(R.id.editTextDescription);
		editText.setText(packingCloned.description);
		
		Button button = (Button) findViewById(R.id.buttonDate);
		button.setText(GenericUtils.calendarToString(packingDate));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The picker opens on the current date, and its result arrives in
				// mDateSetListener.
				new DatePickerDialog(PackingAdd.this,mDateSetListener,packingDate.get(Calendar.YEAR),packingDate.get(Calendar.MONTH),packingDate.get(Calendar.DAY_OF_MONTH)).show();			
			}
		});		
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		checkBox.setChecked(packingCloned.reminder);
		
		checkBox = (CheckBox) findViewById(R.id.checkBoxAddCalendarEntry);
		checkBox.setChecked(packingCloned.addCalendarEntry);
		
		BasicObjectInPackingArrayAdapter elementAdapter = new BasicObjectInPackingArrayAdapter(this, packingCloned, elneFenApplication, R.layout.galleryitem_basicobject,false);
		GridView gridViewElements = (GridView) findViewById(R.id.gridviewElements);
		gridViewElements.setAdapter(elementAdapter);
		// Two grid columns are used on wide displays: in portrait from 600 pixels of width, in
		// landscape only above 800, otherwise the layout's column count stands; a width of 720 in
		// portrait gives 2 columns, a width of 800 in landscape does not.
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			if(this.getWindowManager().getDefaultDisplay().getWidth()>=600){
				gridViewElements.setNumColumns(2);	
			}
		}else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			if(this.getWindowManager().getDefaultDisplay().getWidth()>800){
				gridViewElements.setNumColumns(2);	
			}
		}
			
		// Colors are applied first, then Refresh fills in the weight and toolbar state for the
		// objects now in the clone.
		RefreshColors();
		Refresh();
	} 
	/**
	 * Fills the suitcase table with 80 by 80 small images of the clone's objects, row by row,
	 * sized to the area two levels above the table and cut off when that area is full.
	 */
	private void CreateTableViewWithImagesForSnapShot() {
		TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayoutElements);
		tableLayout.removeAllViews(); 
		// The grid is sized from the table's grandparent: a width of 515 with no padding gives
		// (515 - 35) / 80 = 6 columns, and a height of 400 gives 400 / 80 = 5 rows, so at most 30
		// images are drawn.
		int numColumns= (((View)tableLayout.getParent().getParent()).getWidth() - 35 - tableLayout.getPaddingLeft() - tableLayout.getPaddingRight()) / 80;
		int numRows= (((View)tableLayout.getParent().getParent()).getHeight() - tableLayout.getPaddingTop() - tableLayout.getPaddingBottom()) / 80;				
		int col=0,row=0;
		TableRow tableRow = new TableRow(this);
		for (BasicObjectInPacking basicObjectInPacking :packingCloned.objects) {
			ImageView imageView = new ImageView(this);

			imageView.setImageBitmap(elneFenApplication.getDataBaseImage(basicObjectInPacking.basicObject, DataManager.imageSizeTypes.small));
			TableRow.LayoutParams params = new TableRow.LayoutParams(80, 80);

			imageView.setLayoutParams(params);
			tableRow.addView(imageView);
			
			col++;
			// A full row is added and a new one started; once the row count is reached the loop
			// stops and tableRow is set to null so no extra row follows. With 0 columns each image
			// gets its own row.
			if(col>numColumns-1){
				col=0;
				tableLayout.addView(tableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			
				row++;
				if(row>numRows-1){
					tableRow = null;
					break;
				}
				tableRow = new TableRow(this);
			}
		}
		// Adds the last, possibly partly filled row; when the objects fill their rows exactly,
		// this row is empty.
		if(tableRow!=null){
			tableLayout.addView(tableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * Tints the five toolbar buttons with the application's icon hue and applies the configured
	 * text colors and typeface; the name label uses the compulsory color, and the weight value
	 * gets the data color without a typeface change.
	 */
	void RefreshColors() {
		super.RefreshColors();
		ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
		imageButtonSave.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButtonDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonNewClosetElement = (ImageButton) findViewById(R.id.imageButtonNewClosetElement);
		imageButtonNewClosetElement.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonNewOutfit = (ImageButton) findViewById(R.id.imageButtonNewOutfit);
		imageButtonNewOutfit.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));	
		ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		TextView textView = (TextView) findViewById(R.id.textViewLabelName) ;
		textView.setTextColor(elneFenApplication.textColorCompulsory);
		textView.setTypeface(Constants.typeface);
		textView = (TextView) findViewById(R.id.textViewLabelDescription) ;
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
		textView = (TextView) findViewById(R.id.textViewLabelDate) ;
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
		textView = (TextView) findViewById(R.id.textViewElements) ;
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
		textView = (TextView) findViewById(R.id.textViewLabelWeight) ;
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
		textView = (TextView) findViewById(R.id.textViewWeight) ;
		textView.setTextColor(elneFenApplication.textColorData);
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxReminder);
		checkBox.setTextColor(elneFenApplication.textColorNormal);
		checkBox.setTypeface(Constants.typeface);		
		checkBox = (CheckBox) findViewById(R.id.checkBoxAddCalendarEntry);
		checkBox.setTextColor(elneFenApplication.textColorNormal);
		checkBox.setTypeface(Constants.typeface);
	}
	/**
	 * Redraws the grid from the clone's objects, shows their total weight formatted as a number,
	 * then updates the toolbar.
	 */
	private void Refresh() {
		GridView gridView = (GridView) findViewById(R.id.gridviewElements);
		BasicObjectInPackingArrayAdapter itemList = (BasicObjectInPackingArrayAdapter) gridView.getAdapter();
		itemList.notifyDataSetChanged();
		TextView textView = (TextView) findViewById(R.id.textViewWeight);
		textView.setText(GenericUtils.numberFormat(packingCloned.weight()));
		RefreshToolBar();
	}
	/**
	 * The image-type button is only useful when objects exist, so it is dimmed to alpha 80 and
	 * disabled on an empty list and fully shown otherwise.
	 */
	private void RefreshToolBar() {
		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonShowType);
		if(packingCloned.objects.size()==0){
			imageButton.setAlpha(80);
			imageButton.setEnabled(false);
		}else{
			imageButton.setAlpha(255);
			imageButton.setEnabled(true);
		}
	}
	@Override
	public void onStart(){
		super.onStart();
		// When an existing packing is opened for modification, the soft keyboard stays hidden.
		if(elneFenApplication.selectedPackingAction == ElneFenApplication.actionType.modify){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//-> Restore the show image type saved before starting the other activity.
    	elneFenApplication.showImageType = currentshowImageType;
    	//<- Restore the show image type saved before starting the other activity.
    	
    	switch(resultCode)
    	{    		        	
    		// Only a successful result that left some selection on the application adds objects; a
    		// single selection takes precedence over a list, and each picked item is appended to
    		// the clone as a new BasicObjectInPacking without checking for items already present.
    		case RESULT_OK: {
    			if(elneFenApplication.selectedClosetElement!=null ||
    				elneFenApplication.selectedClosetElementList!=null ||
    				elneFenApplication.selectedOutfit!=null ||
    				elneFenApplication.selectedOutfitList!=null){
    				//-> Add the selected elements to the packing.
					switch (requestCode) {
						// Request 10 came from the closet-element button.
						case 10:
						{
							if(elneFenApplication.selectedClosetElement!=null){						
								packingCloned.objects.add(new BasicObjectInPacking(elneFenApplication.selectedClosetElement));						
							}else if(elneFenApplication.selectedClosetElementList!=null){					
								for(ClosetElement closetElement:elneFenApplication.selectedClosetElementList){
									packingCloned.objects.add(new BasicObjectInPacking(closetElement));	
								}
							}						
							break;
						}
						// Request 9 came from the outfit button.
						case 9: {	
							if(elneFenApplication.selectedOutfit!=null){	
								packingCloned.objects.add(new BasicObjectInPacking(elneFenApplication.selectedOutfit));								
							}else if(elneFenApplication.selectedOutfitList!=null){
								for(Outfit outfit:elneFenApplication.selectedOutfitList){
									packingCloned.objects.add(new BasicObjectInPacking(outfit));	
								}							
							}								
							break;							
						}
					} 
					// Refresh shows the new objects and their total weight.
					Refresh();
    			}
				break;    			
    		}		
    	}
	}	
}
