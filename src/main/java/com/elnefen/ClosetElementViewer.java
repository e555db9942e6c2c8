/*
 * Shows one closet element read-only, with buttons to edit, delete, zoom, view statistics, list
 * linked outfits and set it for today. onCreate takes the element from the application's shared
 * selectedClosetElement field, or looks it up by the id saved in the instance bundle, and keeps it
 * in closetElement. create then wires the buttons and calls RefreshData, which fills the rows and
 * hides empty ones, and RefreshColors, which applies the theme colours. Front and back images are
 * loaded in onResume and released in onPause. The shared field passes the element to the screens
 * started here, and onDestroy clears it.
 */
package com.elnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Calendar;
import java.util.Locale;

// Activity for view the information of a closet element.
public class ClosetElementViewer extends BasicActivity {

	/**
	 * Element on display, copied from the shared selection in onCreate; almost every method and
	 * listener reads it, and it is set back to null in onDestroy.
	 */
	private ClosetElement closetElement;
	
	// Function executed when the activity finish.
	@Override
	protected void onDestroy() {
		// Clears the shared selection so a later screen does not find this element still selected.
		elneFenApplication.selectedClosetElement = null;	
		closetElement = null;
		super.onDestroy();
	} 

	// Function executed when the device orientation change.
	// It launch again all the necessary function. 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is inflated again for the new orientation, so the new views have no
		// listeners, text, colours or images yet.
		super.onConfigurationChanged(newConfig);
        setContentView(R.layout.closetelementviewer);
        // onResume is called directly to load the front and back bitmaps into the new ImageViews;
        // create then rebinds listeners, data and colours on them.
        onResume();
        create();
	}
	
	// Function executed to store the status of the activity.
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Saves only the element id; onCreate uses it to look the element up again if the shared
		// selection was lost along with the process.
		super.onSaveInstanceState(bundle);
		if (closetElement != null)
        	bundle.putInt("id", closetElement.id);
	}

	// Function executed when the activity starts.
	// It set the layout view and launch all necessary function to run the activity.
	@Override
	public void onCreate(Bundle bundle) {
		
		// The layout is set before super.onCreate, so views exist before the base class runs.
		setContentView(R.layout.closetelementviewer);
		super.onCreate(bundle);
		
		// The bundle is used only when the shared selection is empty, so a live selection always
		// takes precedence over the saved id.
		if (elneFenApplication.selectedClosetElement == null &&
			bundle != null && bundle.containsKey("id"))
        	elneFenApplication.selectedClosetElement = elneFenApplication.getClosetElementById(bundle.getInt("id"));
			
		closetElement = elneFenApplication.selectedClosetElement;
		
		// With no element, for example when the saved id no longer matches any element, the screen
		// returns a cancel result instead of drawing.
		if (closetElement == null)
			backWithResultCancel();
		else
			create();
	}

    // Function executed to draw the activity components.
	@Override
	void create() {
		
		// The base class setup runs first; the listeners and data below are bound to views of the
		// current layout, so create must run again after each setContentView.
		super.create();
		
		// Return button.
		ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				backWithResultOk();
			}
		});
		
		// Delete button.
		ImageButton imageButtonDelete = (ImageButton)findViewById(R.id.imageButtonDelete);
		// The delete listener asks for confirmation and may show a second "in use" dialog before
		// removing the element.
		imageButtonDelete.setOnClickListener(DeleteListener);
		
		// Modify button.
		ImageButton imageButtonModify = (ImageButton)findViewById(R.id.imageButtonModify);
		// The modify listener starts the editor with request code 1, the only code
		// onActivityResult handles.
		imageButtonModify.setOnClickListener(ModifyListener);
		
		// Set for today button.
		ImageButton imageButtonSetForToday = (ImageButton)findViewById(R.id.imageButtonSetForToday);
		imageButtonSetForToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SetFor(closetElement);
			}
		});
		
        // The launching intent can pass the boolean extra "HideSetForToday"; when it is true the
        // set-for-today button is removed from the layout entirely (GONE).
        Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("HideSetForToday") == true)
			imageButtonSetForToday.setVisibility(View.GONE);		
		
		// Manage outfit button.
		ImageButton imageButtonOutfitLink = (ImageButton)findViewById(R.id.imageButtonOutfitLink);
		imageButtonOutfitLink.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Start outfit manage activity (outfits containing the closet element).
				Intent intent = new Intent(ClosetElementViewer.this, OutfitList.class);
				// The outfit list receives the element id as an extra, not through the shared
				// selection.
				intent.putExtra("idClosetElementUsed", closetElement.id);
				// Request code 0 is not handled in onActivityResult, so nothing is refreshed when
				// the outfit list returns.
				startActivityForResult(intent, 0);
			}
		});
		
		// Uses statistics button.
		ImageButton imageButtonStatistics = (ImageButton)findViewById(R.id.imageButtonStatistics);
		imageButtonStatistics.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Start uses statistics activity.
				Intent intent = new Intent(ClosetElementViewer.this, UsesStatistics.class);
				// The shared selection is set again before each launch, so it holds this element
				// even if another screen changed it in the meantime.
				elneFenApplication.selectedClosetElement = closetElement;
				startActivityForResult(intent, 0);				
			}
		});
		
		// Zoom image button.
		ImageButton imageButtonZoom = (ImageButton)findViewById(R.id.imageButtonZoom);
		imageButtonZoom.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Start zoom image activity.
				Intent intent = new Intent(ClosetElementViewer.this, ZoomImage.class);
				// As with statistics, the element is handed over through the shared field; the
				// result of request code 0 is ignored on return.
				elneFenApplication.selectedClosetElement = closetElement;
				startActivityForResult(intent, 0);				
			}
		});
		
		// Data is filled before colours, and both read the same views found by id in the current
		// layout.
		RefreshData();
		RefreshColors();
	}
    
    // Function executed when a activity ends and return data to this activity.
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        
        // Only request code 1, the modify flow started by ModifyListener, is handled; every other
        // code falls through with no action.
        switch(requestCode) { 
	        case 1 : 
	        	if (resultCode == Activity.RESULT_OK) {
       			 	// If the editor returned OK but the id no longer resolves, the element was
       			 	// removed there, so this viewer passes OK up to its caller and closes instead
       			 	// of showing a missing element.
       			 	if (elneFenApplication.getClosetElementById(closetElement.id) == null) {        	
       			 		setResult(Activity.RESULT_OK);
       			 		finish();
       			 	}
       			 	else
       			 		RefreshData();
	        	}
	
	        	 break; 
        } 
    } 

	//Refresh de colors of the components.
 	@Override
	void RefreshColors() {
 		
 		// Every action icon is tinted from elneFenApplication.iconHueColor through a colour-matrix
 		// filter, and every label gets the shared typeface.
 		super.RefreshColors();
   		
		ImageButton imageButtonDelete = (ImageButton)findViewById(R.id.imageButtonDelete);
 		imageButtonDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
 		ImageButton imageButtonModify = (ImageButton)findViewById(R.id.imageButtonModify);
 		imageButtonModify.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
 		ImageButton imageButtonSetForToday = (ImageButton)findViewById(R.id.imageButtonSetForToday);
 		imageButtonSetForToday.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
 		ImageButton imageButtonOutfitLink = (ImageButton)findViewById(R.id.imageButtonOutfitLink);
 		imageButtonOutfitLink.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
 		ImageButton imageButtonStatistics = (ImageButton)findViewById(R.id.imageButtonStatistics);
 		imageButtonStatistics.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
 		ImageButton imageButtonZoom = (ImageButton)findViewById(R.id.imageButtonZoom);
 		imageButtonZoom.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		// Name and category labels use textColorCompulsory; every other label uses
		// textColorNormal, and value fields use textColorData.
		TextView textViewLabelName = (TextView)findViewById(R.id.textViewLabelName);
		textViewLabelName.setTextColor(elneFenApplication.textColorCompulsory);
		textViewLabelName.setTypeface(Constants.typeface);
		TextView textViewName = (TextView)findViewById(R.id.textViewName);
		textViewName.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelCategory = (TextView)findViewById(R.id.textViewLabelCategory);
		textViewLabelCategory.setTextColor(elneFenApplication.textColorCompulsory);
		textViewLabelCategory.setTypeface(Constants.typeface);
		TextView textViewCategory = (TextView)findViewById(R.id.textViewCategory);
		textViewCategory.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelSubCategory = (TextView)findViewById(R.id.textViewLabelSubCategory);
		textViewLabelSubCategory.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelSubCategory.setTypeface(Constants.typeface);
		TextView textViewSubCategory = (TextView)findViewById(R.id.textViewSubCategory);
		textViewSubCategory.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelStyle = (TextView)findViewById(R.id.textViewLabelStyle);
		textViewLabelStyle.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStyle.setTypeface(Constants.typeface);
		TextView textViewStyle = (TextView)findViewById(R.id.textViewStyle);
		textViewStyle.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelDescription = (TextView)findViewById(R.id.textViewLabelDescription);
		textViewLabelDescription.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelDescription.setTypeface(Constants.typeface);
		TextView textViewDescription = (TextView)findViewById(R.id.textViewDescription);
		textViewDescription.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelColor = (TextView)findViewById(R.id.textViewLabelColor);
		textViewLabelColor.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelColor.setTypeface(Constants.typeface);
		TextView textViewColor = (TextView)findViewById(R.id.textViewColor);
		textViewColor.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelUsed = (TextView)findViewById(R.id.textViewLabelUsed);
		textViewLabelUsed.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelUsed.setTypeface(Constants.typeface);
		TextView textViewUsed = (TextView)findViewById(R.id.textViewUsed);
		textViewUsed.setTextColor(elneFenApplication.textColorData);
		
		// The season checkboxes only show values, so they take the data colour rather than a label
		// colour.
		CheckBox checkBoxSpring = (CheckBox)findViewById(R.id.checkBoxSpring);
		checkBoxSpring.setTextColor(elneFenApplication.textColorData);
		checkBoxSpring.setTypeface(Constants.typeface);
		CheckBox checkBoxSummer = (CheckBox)findViewById(R.id.checkBoxSummer);
		checkBoxSummer.setTextColor(elneFenApplication.textColorData);
		checkBoxSummer.setTypeface(Constants.typeface);
		CheckBox checkBoxAutumn = (CheckBox)findViewById(R.id.checkBoxAutumn);
		checkBoxAutumn.setTextColor(elneFenApplication.textColorData);
		checkBoxAutumn.setTypeface(Constants.typeface);
		CheckBox checkBoxWinter = (CheckBox)findViewById(R.id.checkBoxWinter);
		checkBoxWinter.setTextColor(elneFenApplication.textColorData);
		checkBoxWinter.setTypeface(Constants.typeface);
		
		TextView textViewLabelBrand = (TextView)findViewById(R.id.textViewLabelBrand);
		textViewLabelBrand.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelBrand.setTypeface(Constants.typeface);
		TextView textViewBrand = (TextView)findViewById(R.id.textViewBrand);
		textViewBrand.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelSize = (TextView)findViewById(R.id.textViewLabelSize);
		textViewLabelSize.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelSize.setTypeface(Constants.typeface);
		TextView textViewSize = (TextView)findViewById(R.id.textViewSize);
		textViewSize.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelShop = (TextView)findViewById(R.id.textViewLabelShop);
		textViewLabelShop.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelShop.setTypeface(Constants.typeface);
		TextView textViewShop = (TextView)findViewById(R.id.textViewShop);
		textViewShop.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelPrice = (TextView)findViewById(R.id.textViewLabelPrice);
		textViewLabelPrice.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelPrice.setTypeface(Constants.typeface);
		TextView textViewCurrency = (TextView)findViewById(R.id.textViewCurrency);
		textViewCurrency.setTextColor(elneFenApplication.textColorData);
		TextView textViewPrice = (TextView)findViewById(R.id.textViewPrice);
		textViewPrice.setTextColor(elneFenApplication.textColorData);

		TextView textViewLabelWeight = (TextView)findViewById(R.id.textViewLabelWeight);
		textViewLabelWeight.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelWeight.setTypeface(Constants.typeface);
		TextView textViewWeight = (TextView)findViewById(R.id.textViewWeight);
		textViewWeight.setTextColor(elneFenApplication.textColorData);
	
		TextView textViewLabelPurchaseDate = (TextView)findViewById(R.id.textViewLabelPurchaseDate);
		textViewLabelPurchaseDate.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelPurchaseDate.setTypeface(Constants.typeface);
		TextView textViewPurchaseDate = (TextView)findViewById(R.id.textViewPurchaseDate);
		textViewPurchaseDate.setTextColor(elneFenApplication.textColorData);
	
		// Washing tips and rating have only a label here; their values are images and a rating bar
		// that are not text-coloured.
		TextView textViewLabelWashingtips = (TextView)findViewById(R.id.textViewLabelWashingtips);
		textViewLabelWashingtips.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelWashingtips.setTypeface(Constants.typeface);
		
		TextView textViewLabelRating = (TextView)findViewById(R.id.textViewLabelRating);
		textViewLabelRating.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelRating.setTypeface(Constants.typeface);
		
		TextView textViewLabelUsedIn = (TextView)findViewById(R.id.textViewLabelUsedIn);
		textViewLabelUsedIn.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelUsedIn.setTypeface(Constants.typeface);
		TextView textViewUsedIn = (TextView)findViewById(R.id.textViewUsedIn);
		textViewUsedIn.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelStatus = (TextView)findViewById(R.id.textViewLabelStatus);
		textViewLabelStatus.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStatus.setTypeface(Constants.typeface);
		TextView textViewStatus = (TextView)findViewById(R.id.textViewStatus);
		textViewStatus.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelStatusDate = (TextView)findViewById(R.id.textViewLabelStatusDate);
		textViewLabelStatusDate.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStatusDate.setTypeface(Constants.typeface);
		TextView textViewStatusDate = (TextView)findViewById(R.id.textViewStatusDate);
		textViewStatusDate.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelStatusDays = (TextView)findViewById(R.id.textViewLabelStatusDays);
		textViewLabelStatusDays.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStatusDays.setTypeface(Constants.typeface);
		TextView textViewStatusDays = (TextView)findViewById(R.id.textViewStatusDays);
		textViewStatusDays.setTextColor(elneFenApplication.textColorData);
		
		TextView textViewLabelStatusPerson = (TextView)findViewById(R.id.textViewLabelStatusPerson);
		textViewLabelStatusPerson.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStatusPerson.setTypeface(Constants.typeface);
		TextView textViewStatusPerson = (TextView)findViewById(R.id.textViewStatusPerson);
		textViewStatusPerson.setTextColor(elneFenApplication.textColorData);
		
		CheckBox checkBoxStatusReminder = (CheckBox)findViewById(R.id.checkBoxStatusReminder);
		checkBoxStatusReminder.setTextColor(elneFenApplication.textColorData);
		checkBoxStatusReminder.setTypeface(Constants.typeface);
 	}

	// Function executed when the activity lose focus (it is going to background).
	@Override
	protected void onPause() {
		
		super.onPause();

		// Setting the bitmaps to null drops the view's hold on the full-size images while the
		// screen is in the background; onResume loads them again.
		ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
		if (imageViewImage != null)
			imageViewImage.setImageBitmap(null);
		ImageView imageViewImageBack = (ImageView)findViewById(R.id.imageViewImageBack);
		if (imageViewImageBack != null)
			imageViewImageBack.setImageBitmap(null);
	}

	// Function executed when the activity receives focus.
	@Override
	protected void onResume() {
		
		super.onResume();

		// The null checks allow for a layout without these views. An image is loaded only when the
		// view has no background drawable.
		ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
		if (imageViewImage != null && imageViewImage.getBackground() == null) {
			// Loads the full-size front image of the element through the application; a null
			// result means there is no image, and the view is hidden.
			Bitmap bitmap = elneFenApplication.getDataBaseImage(closetElement, imageTypes.front, DataManager.imageSizeTypes.full);
			
			if (bitmap == null)
				imageViewImage.setVisibility(View.GONE);
			else {
				imageViewImage.setVisibility(View.VISIBLE);			
				imageViewImage.setImageBitmap(bitmap);
			}
		}	
		
		ImageView imageViewImageBack = (ImageView)findViewById(R.id.imageViewImageBack);
		if (imageViewImageBack != null && imageViewImageBack.getBackground() == null) {
			// Same as the front image, but for the back image type.
			Bitmap bitmap = elneFenApplication.getDataBaseImage(closetElement, imageTypes.back, DataManager.imageSizeTypes.full);
			
			if (bitmap == null)
				imageViewImageBack.setVisibility(View.GONE);
			else {
				imageViewImageBack.setVisibility(View.VISIBLE);			
				imageViewImageBack.setImageBitmap(bitmap);
			}
		}	
	}

	// Function that refresh the data.
	@Override
	void RefreshData() {

		// Each row below follows one pattern: hide the TableRow when its value is empty, null or
		// zero, else show it and set its text, so no row keeps a stale visibility from an earlier
		// call.
		TextView textViewName = (TextView)findViewById(R.id.textViewName);
		textViewName.setText(closetElement.name);
		
		TableRow tableRowDescription = (TableRow)findViewById(R.id.tableRowDescription);
		if (closetElement.description == null || closetElement.description.equals("")) {
			tableRowDescription.setVisibility(View.GONE);
		}
		else {
			tableRowDescription.setVisibility(View.VISIBLE);
			TextView textViewDescription = (TextView)findViewById(R.id.textViewDescription);
			textViewDescription.setText(closetElement.description);
		}		

		TableRow tableRowStyle = (TableRow)findViewById(R.id.tableRowStyle);
		// Both style ids are resolved through the application; an id with no style gives null and
		// is treated as not set.
		Style style = elneFenApplication.getStyleById(closetElement.style);
		Style styleSecond = elneFenApplication.getStyleById(closetElement.styleSecond);
		if (style == null && styleSecond == null) {
			tableRowStyle.setVisibility(View.GONE);
		}
		else {
			tableRowStyle.setVisibility(View.VISIBLE);
			TextView textViewStyle = (TextView)findViewById(R.id.textViewStyle);
			// One or both styles are shown: for example first style "Casual" with no second gives
			// "Casual", and both set gives "Casual, Sport".
			if (style != null && styleSecond == null)
				textViewStyle.setText(style.name);
			else if (style == null && styleSecond != null)
				textViewStyle.setText(styleSecond.name);
			else if (style != null && styleSecond != null)
				textViewStyle.setText(style.name + ", " + styleSecond.name);			
		}

		TableRow tableRowColor = (TableRow)findViewById(R.id.tableRowColor);
		// The row is hidden only when both colours are elementColor.none.
		if (closetElement.color == GenericConstants.elementColor.none && closetElement.colorSecond == GenericConstants.elementColor.none) {
			tableRowColor.setVisibility(View.GONE);
		}
		else {
			tableRowColor.setVisibility(View.VISIBLE);
			TextView textViewColor = (TextView)findViewById(R.id.textViewColor);
			// Colour names come from the res_colors string array indexed by the enum ordinal, so
			// that array must keep the same order as GenericConstants.elementColor.
			if (closetElement.color != GenericConstants.elementColor.none && closetElement.colorSecond == GenericConstants.elementColor.none)
				textViewColor.setText(getResources().getStringArray(R.array.res_colors)[closetElement.color.ordinal()]);
			else if (closetElement.color == GenericConstants.elementColor.none && closetElement.colorSecond != GenericConstants.elementColor.none)
				textViewColor.setText(getResources().getStringArray(R.array.res_colors)[closetElement.colorSecond.ordinal()]);
			else 
				textViewColor.setText(getResources().getStringArray(R.array.res_colors)[closetElement.color.ordinal()] + ", " + 
									  getResources().getStringArray(R.array.res_colors)[closetElement.colorSecond.ordinal()]);
		}	
		
		TableRow tableRowCategory = (TableRow)findViewById(R.id.tableRowCategory);
		TableRow tableRowSubCategory = (TableRow)findViewById(R.id.tableRowSubCategory);
		Category category = elneFenApplication.getCategoryById(closetElement.category);
		// Without a category the subcategory row is hidden too, since the subcategory is looked up
		// inside its category.
		if (category == null) {
			tableRowCategory.setVisibility(View.GONE);
			tableRowSubCategory.setVisibility(View.GONE);
		}
		else {
			tableRowCategory.setVisibility(View.VISIBLE);
			TextView textViewCategory = (TextView)findViewById(R.id.textViewCategory);
			textViewCategory.setText(category.name);
			// The subcategory is resolved within the found category; an id missing from it hides
			// only the subcategory row.
			SubCategory subCategory = elneFenApplication.getSubCategoryById(category, closetElement.subCategory);
			if (subCategory != null) {
				tableRowSubCategory.setVisibility(View.VISIBLE);
				TextView textViewSubCategory = (TextView)findViewById(R.id.textViewSubCategory);
				textViewSubCategory.setText(subCategory.name);
			}
			else
				tableRowSubCategory.setVisibility(View.GONE);
		}			
		
		TableRow tableRowBrand = (TableRow)findViewById(R.id.tableRowBrand);
		if (closetElement.brand == null || closetElement.brand.equals("")) {
			tableRowBrand.setVisibility(View.GONE);
		}
		else {
			tableRowBrand.setVisibility(View.VISIBLE);
			TextView textViewBrand = (TextView)findViewById(R.id.textViewBrand);
			textViewBrand.setText(closetElement.brand);
		}
		
		TableRow tableRowSize = (TableRow)findViewById(R.id.tableRowSize);
		if (closetElement.size == null || closetElement.size.equals("")) {
			tableRowSize.setVisibility(View.GONE);
		}
		else {
			tableRowSize.setVisibility(View.VISIBLE);
			TextView textViewSize = (TextView)findViewById(R.id.textViewSize);
			textViewSize.setText(closetElement.size);
		}
		
		TableRow tableRowShop = (TableRow)findViewById(R.id.tableRowShop);
		if (closetElement.shop == null || closetElement.shop.equals("")) {
			tableRowShop.setVisibility(View.GONE);
		}
		else {
			tableRowShop.setVisibility(View.VISIBLE);
			TextView textViewShop = (TextView)findViewById(R.id.textViewShop);
			textViewShop.setText(closetElement.shop);
		}
		
		TableRow tableRowPrice = (TableRow)findViewById(R.id.tableRowPrice);
		// A price of exactly 0 counts as not set; otherwise the currency text and the value
		// formatted by GenericUtils.currencyFormat are shown.
		if (closetElement.price == 0) {
			tableRowPrice.setVisibility(View.GONE);
		}
		else {
			tableRowPrice.setVisibility(View.VISIBLE);
			TextView textViewCurrency = (TextView)findViewById(R.id.textViewCurrency);
			textViewCurrency.setText(closetElement.currency);
			TextView textViewPrice = (TextView)findViewById(R.id.textViewPrice);
			textViewPrice.setText(GenericUtils.currencyFormat(closetElement.price));		
		}
	
		TableRow tableRowWeight = (TableRow)findViewById(R.id.tableRowWeight);
		// A weight of 0 likewise hides the row.
		if (closetElement.weight == 0) {
			tableRowWeight.setVisibility(View.GONE);
		}
		else {
			tableRowWeight.setVisibility(View.VISIBLE);
			TextView textViewWeight = (TextView)findViewById(R.id.textViewWeight);
			textViewWeight.setText(GenericUtils.numberFormat(closetElement.weight));
		}
		
		TextView textViewUsed = (TextView)findViewById(R.id.textViewUsed);
		// The last use date is computed by the application from usage records, and Utils turns it
		// into text using the app resources.
		textViewUsed.setText(Utils.lastUsedCalendarToString(elneFenApplication.getLastDateUsedClosetElement(closetElement), getResources()));

		TextView textViewPurchaseDate = (TextView)findViewById(R.id.textViewPurchaseDate);
		// The purchase date and the used line are always visible; only their text is set here.
		textViewPurchaseDate.setText(GenericUtils.calendarToString(closetElement.purchaseDate));
	
		TableRow tableRowUsedIn = (TableRow)findViewById(R.id.tableRowUsedIn);
		// The row is hidden when the element appears in no outfit, no scheduler entry and no
		// packing.
		if (elneFenApplication.getNumOutfitsUsedClosetElement(closetElement.id) == 0 &&
			elneFenApplication.getNumSchedulersUsedClosetElement(closetElement.id) == 0 &&
			elneFenApplication.getNumPackingsUsedClosetElement(closetElement.id) == 0) {
			tableRowUsedIn.setVisibility(View.GONE);
		}
		else {
			tableRowUsedIn.setVisibility(View.VISIBLE);
			TextView textViewUsedIn = (TextView)findViewById(R.id.textViewUsedIn);
			// The three counts are queried again and inserted, in that order, into the
			// res_usedinoutfitschoicespackings format string.
			textViewUsedIn.setText(String.format(getString(R.string.res_usedinoutfitschoicespackings), 
										elneFenApplication.getNumOutfitsUsedClosetElement(closetElement.id),
										elneFenApplication.getNumSchedulersUsedClosetElement(closetElement.id),
										elneFenApplication.getNumPackingsUsedClosetElement(closetElement.id)));
		}		
		
		TextView textViewStatus = (TextView)findViewById(R.id.textViewStatus);
		// Status names come from res_statuses indexed by the status enum ordinal, so that array
		// must follow the enum order.
		textViewStatus.setText(getResources().getStringArray(R.array.res_statuses)[closetElement.status.ordinal()]);
		
		TextView textViewStatusDate = (TextView)findViewById(R.id.textViewStatusDate);
		textViewStatusDate.setText(GenericUtils.calendarToString(closetElement.statusDate));
	
		TextView textViewStatusDays = (TextView)findViewById(R.id.textViewStatusDays);
		// Both calendars start from the current instant and get the same time fields zeroed, so
		// their difference depends only on the calendar dates.
		Calendar todayDate = Calendar.getInstance();
		todayDate.set(Calendar.HOUR, 0);
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);
		todayDate.set(Calendar.MILLISECOND, 0);							
		Calendar statusDate = Calendar.getInstance();
		// Only year, month and day are copied from the stored status date; its own time of day is
		// dropped.
		statusDate.set(Calendar.YEAR, closetElement.statusDate.get(Calendar.YEAR));
		statusDate.set(Calendar.MONTH, closetElement.statusDate.get(Calendar.MONTH));
		statusDate.set(Calendar.DATE, closetElement.statusDate.get(Calendar.DATE));							
		statusDate.set(Calendar.HOUR, 0);
		statusDate.set(Calendar.MINUTE, 0);
		statusDate.set(Calendar.SECOND, 0);
		statusDate.set(Calendar.MILLISECOND, 0);	
		long diff;
		// For pendingreceipt the count runs from today to the expected date, otherwise from the
		// status date to today. For example, laundry dated five days ago gives 5, and pending
		// receipt due in two days gives 2.
		if (closetElement.status == ClosetElement.elementStatus.pendingreceipt)
			diff = statusDate.getTimeInMillis() - todayDate.getTimeInMillis();
		else
			diff = todayDate.getTimeInMillis() - statusDate.getTimeInMillis();				
		// One day is 86,400,000 ms, and the quotient is rounded to the nearest whole day so a
		// daylight-saving hour does not change the count. A difference of 259,200,000 ms gives 3 days.
		long days = Math.round(diff / (24.0 * 60 * 60 * 1000));
		// Zero shows the "today" text; a negative count (a future laundry date, or a receipt date
		// already past) matches neither branch and leaves the text unchanged.
		if (days == 0)
			textViewStatusDays.setText(R.string.res_today);
		else if (days > 0)
			textViewStatusDays.setText(String.valueOf(days));
						
		TextView textViewStatusPerson = (TextView)findViewById(R.id.textViewStatusPerson);
		textViewStatusPerson.setText(closetElement.statusPerson);
		
		TableRow tableRowStatusDate = (TableRow)findViewById(R.id.tableRowStatusDate);
		TableRow tableRowStatusDays = (TableRow)findViewById(R.id.tableRowStatusDays);
		TableRow tableRowStatusPerson = (TableRow)findViewById(R.id.tableRowStatusPerson);
		TableRow tableRowStatusReminder = (TableRow)findViewById(R.id.tableRowStatusReminder);
		TextView textViewLabelStatusDate = (TextView)findViewById(R.id.textViewLabelStatusDate);
		
		// Visibility by status: wish and available hide all status detail rows; laundry and dry
		// cleaning show date and days; lent out also shows the person; pending receipt shows date,
		// days and the reminder instead.
		switch(closetElement.status) {
		case wish:
		case available:
			tableRowStatusDate.setVisibility(View.GONE);
			tableRowStatusDays.setVisibility(View.GONE);
			tableRowStatusReminder.setVisibility(View.GONE);
			tableRowStatusPerson.setVisibility(View.GONE);			
			break;
		case laundry:
			tableRowStatusDate.setVisibility(View.VISIBLE);
			tableRowStatusDays.setVisibility(View.VISIBLE);
			tableRowStatusReminder.setVisibility(View.GONE);
			tableRowStatusPerson.setVisibility(View.GONE);
			// The label of the date row changes with the status, while the date text itself is set
			// above for every status.
			textViewLabelStatusDate.setText(R.string.res_statuslaundrydate);
			break;			
		case drycleaning:
			tableRowStatusDate.setVisibility(View.VISIBLE);
			tableRowStatusDays.setVisibility(View.VISIBLE);
			tableRowStatusReminder.setVisibility(View.GONE);
			tableRowStatusPerson.setVisibility(View.GONE);
			textViewLabelStatusDate.setText(R.string.res_statusdrycleaningdate);
			break;
		case lentout:
			tableRowStatusDate.setVisibility(View.VISIBLE);
			tableRowStatusDays.setVisibility(View.VISIBLE);
			tableRowStatusReminder.setVisibility(View.GONE);
			tableRowStatusPerson.setVisibility(View.VISIBLE);
			textViewLabelStatusDate.setText(R.string.res_statuslentoutdate);
			break;
		case pendingreceipt:
			tableRowStatusDate.setVisibility(View.VISIBLE);
			tableRowStatusDays.setVisibility(View.VISIBLE);
			tableRowStatusReminder.setVisibility(View.VISIBLE);
			tableRowStatusPerson.setVisibility(View.GONE);
			textViewLabelStatusDate.setText(R.string.res_receiveddate);
			break;
		// Any other status leaves the four rows as they were.
		default:
			break;
		}
			
		CheckBox checkBoxStatusReminder = (CheckBox)findViewById(R.id.checkBoxStatusReminder);
		// Disabled so the checkbox only shows the stored reminder flag and cannot be toggled here.
		checkBoxStatusReminder.setEnabled(false);
		checkBoxStatusReminder.setChecked(closetElement.statusReminder);		

		TableRow tableRowSpringSummer = (TableRow)findViewById(R.id.tableRowSpringSummer);
		// Spring and summer share one row, shown when at least one of the two flags is set; the
		// checkboxes are disabled and show the stored flags.
		if (closetElement.isForSpring == false && closetElement.isForSummer  == false)
			tableRowSpringSummer.setVisibility(View.GONE);
		else {
			tableRowSpringSummer.setVisibility(View.VISIBLE);
			CheckBox checkBoxSpring = (CheckBox)findViewById(R.id.checkBoxSpring);
			checkBoxSpring.setEnabled(false);
			checkBoxSpring.setChecked(closetElement.isForSpring);
			CheckBox checkBoxSummer = (CheckBox)findViewById(R.id.checkBoxSummer);
			checkBoxSummer.setEnabled(false);
			checkBoxSummer.setChecked(closetElement.isForSummer);
		}

		TableRow tableRowAutumnWinter = (TableRow)findViewById(R.id.tableRowAutumnWinter);
		// Autumn and winter share a second row with the same rule.
		if (closetElement.isForAutumn == false && closetElement.isForWinter  == false)
			tableRowAutumnWinter.setVisibility(View.GONE);
		else {
			tableRowAutumnWinter.setVisibility(View.VISIBLE);
			CheckBox checkBoxAutumn = (CheckBox)findViewById(R.id.checkBoxAutumn);
			checkBoxAutumn.setEnabled(false);
			checkBoxAutumn.setChecked(closetElement.isForAutumn);
			CheckBox checkBoxWinter = (CheckBox)findViewById(R.id.checkBoxWinter);
			checkBoxWinter.setEnabled(false);
			checkBoxWinter.setChecked(closetElement.isForWinter);
		}
		
		TableRow tableRowWashingTips = (TableRow)findViewById(R.id.tableRowWashingtips);
		// The layout has five icon slots; tips after the fifth are not shown, and empty slots get
		// a null drawable so they show no image.
		if (closetElement.washingTips.size() == 0)
			tableRowWashingTips.setVisibility(View.GONE);
		else {
			tableRowWashingTips.setVisibility(View.VISIBLE);

			ImageView imageViewLabel1 = (ImageView)findViewById(R.id.imageViewLabel1);
			// Inside this branch the list holds at least one tip, so the first slot always gets a
			// drawable.
			if (closetElement.washingTips.size() > 0)
				imageViewLabel1.setImageDrawable(elneFenApplication.getWashingTip(this, closetElement.washingTips.get(0)));
			else
				imageViewLabel1.setImageDrawable(null);
			ImageView imageViewLabel2 = (ImageView)findViewById(R.id.imageViewLabel2);
			if (closetElement.washingTips.size() > 1)
				imageViewLabel2.setImageDrawable(elneFenApplication.getWashingTip(this, closetElement.washingTips.get(1)));
			else
				imageViewLabel2.setImageDrawable(null);
			ImageView imageViewLabel3 = (ImageView)findViewById(R.id.imageViewLabel3);
			if (closetElement.washingTips.size() > 2)
				imageViewLabel3.setImageDrawable(elneFenApplication.getWashingTip(this, closetElement.washingTips.get(2)));
			else
				imageViewLabel3.setImageDrawable(null);
			ImageView imageViewLabel4 = (ImageView)findViewById(R.id.imageViewLabel4);
			if (closetElement.washingTips.size() > 3)
				imageViewLabel4.setImageDrawable(elneFenApplication.getWashingTip(this, closetElement.washingTips.get(3)));
			else
				imageViewLabel4.setImageDrawable(null);
			ImageView imageViewLabel5 = (ImageView)findViewById(R.id.imageViewLabel5);
			if (closetElement.washingTips.size() > 4)
				imageViewLabel5.setImageDrawable(elneFenApplication.getWashingTip(this, closetElement.washingTips.get(4)));
			else
				imageViewLabel5.setImageDrawable(null);
		}	

		// A rating of 0 counts as not rated and hides the row.
		TableRow tableRowRating = (TableRow)findViewById(R.id.tableRowRating);
		if (closetElement.rating == 0)
			tableRowRating.setVisibility(View.GONE);
		else {
			tableRowRating.setVisibility(View.VISIBLE);
			RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBarRating);
			ratingBar.setRating(closetElement.rating);
		}		
	}
	
	// Delete button listener.
	private View.OnClickListener DeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			// The question text is built from res_delete_question with the lower-cased element
			// label as its argument.
			builder.setMessage(String.format(getString(R.string.res_delete_question),
							getString(R.string.res_closetelement).toLowerCase(Locale.getDefault())));
			// Not cancelable, so the dialog closes only through Yes or No.
			builder.setCancelable(false);
			builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					// closetElementInUse returns an empty string when nothing refers to the
					// element, otherwise a message describing where it is used.
					String error = elneFenApplication.closetElementInUse(closetElement);
					if (error.length() > 0) {
						// When the element is in use, the message is shown in a second dialog, and
						// Accept still goes ahead with the removal.
						AlertDialog.Builder builderAux = new AlertDialog.Builder(ClosetElementViewer.this);
						builderAux.setMessage(error);
						builderAux.setCancelable(false);
						builderAux.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								// The screen closes with OK only if removal reports true; on false
								// the dialog closes and the viewer stays open on the same element.
								if (elneFenApplication.removeClosetElement(ClosetElementViewer.this, closetElement) == true) {
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
						});
						builderAux.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						builderAux.show();
	                }
					else {
						// Not in use: the element is removed at once, with the same rule on the
						// result.
						if(elneFenApplication.removeClosetElement(ClosetElementViewer.this, closetElement) == true) {
							setResult(Activity.RESULT_OK);
							finish();
						}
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
	
	// Modify button listener.
	private View.OnClickListener ModifyListener = new View.OnClickListener() {
		
		// Start closet element edition activity asking for element modification.
		@Override
		public void onClick(View v) {
			// The editor is started with the element placed in the shared selection and the action
			// set to modify.
			Intent intent = new Intent(ClosetElementViewer.this, ClosetElementAdd.class);
			elneFenApplication.selectedClosetElement = closetElement;
			elneFenApplication.selectedClosetElementAction = ElneFenApplication.actionType.modify;
	        // Request code 1 sends the editor's result to the case in onActivityResult, which
	        // either closes this viewer after a deletion or refreshes the rows.
	        startActivityForResult(intent, 1); 
		}
	};
}
