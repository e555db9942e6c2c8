/*
 * Runs an Android screen that creates or edits one closet element. create() fills the form from
 * the element held in the application's selectedClosetElement and wires up the buttons, spinners
 * and text watchers. The save listener copies the form back into that same element and hands it to
 * the application to persist. Front and back pictures live in two bitmap fields, and the type
 * field records which side a camera, gallery, internet or design request targets, so
 * onActivityResult can route the returned image and often chain into the design screen through a
 * temp file. Colour detection matches downscaled pixels against a palette to pre-fill the colour
 * buttons. Form state, including PNG-encoded images, goes into a Bundle in onSaveInstanceState and
 * comes back through onRestoreInstanceState, which onConfigurationChanged also uses to rebuild the
 * layout in place.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.library.generic.CalculatorDialog;
import com.library.generic.CalculatorDialog.OnResultChangedListener;
import com.library.generic.DecodeStream;
import com.library.generic.GenericConstants;
import com.library.generic.GenericConstants.calculateInSampleSizeTypes;
import com.library.generic.GenericConstants.elementColor;
import com.library.generic.GenericUtils;
import com.elnefen.ColorDialog.OnColorChangedListener;
import com.elnefen.ElneFenApplication.actionType;
import com.elnefen.SaleCalculatorDialog.OnPriceChangedListener;
import com.elnefen.SizeConverterDialog.OnSizeChangedListener;
import com.elnefen.WashingTipsDialog.OnWashingTipChangedListener;
import com.elnefen.lite.R;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The form is the working copy: fields and widgets change freely while editing, and closetElement
 * itself is only overwritten when the save listener runs. Request codes used with
 * startActivityForResult and onActivityResult are 4 (camera), 5 (gallery Uri), 6 (internet temp
 * file), 7 (design screen), 22 (new category), 23 (new subcategory) and 24 (new style).
 */
public class ClosetElementAdd extends BasicActivity {

	/**
	 * Same object as elneFenApplication.selectedClosetElement, taken in onCreate. Saving mutates
	 * it in place, and onDestroy clears both references.
	 */
	private ClosetElement closetElement;
	/**
	 * Working front picture. It is null when the element has none or the user deleted it, and that
	 * null state drives placeholders and button enabling in refreshImageStatus.
	 */
	private Bitmap closetElementImage;
	/**
	 * Working back picture, with the same null rules as the front one.
	 */
	private Bitmap closetElementImageBack;
	/**
	 * Side (front or back) that the next photo, design or delete action applies to. It must be set
	 * before launching an image request, because onActivityResult reads it to decide which bitmap
	 * field receives the result.
	 */
	private imageTypes type;
	/**
	 * Working purchase date, seeded from the element in onCreate and replaced by the date picker.
	 * It is dereferenced without null checks when the button text is drawn and the picker opens.
	 */
	private Calendar closetElementPurchaseDate;
	/**
	 * Working status date. The status spinner listener resets it to today when the status changes
	 * and puts back the element's stored date when the original status is chosen again.
	 */
	private Calendar closetElementStatusDate;
	/**
	 * Kept as a field so the price TextWatcher can rewrite the very field it watches.
	 */
	private EditText editTextPrice;
	/**
	 * Palette of reference colours, built lazily on the first getColorFromDistance call and
	 * released in onDestroy.
	 */
	private ArrayList<Integer> applicationColors;

	// boolean variable to persisting object only one time (save button)
	private boolean isPersisting;

	/**
	 * Shared by the five washing-tip buttons. It opens the tips dialog with the current tags, and
	 * the callback writes the chosen list back into the button tags before redrawing them.
	 */
	private OnClickListener WashingTipsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WashingTipsDialog washingTipsDialog = new WashingTipsDialog(ClosetElementAdd.this,
					elneFenApplication, LabelsGetTag());
			washingTipsDialog.setOnWashingTipChangedListener(new OnWashingTipChangedListener() {
				@Override
				public void WashingTipChanged(ArrayList<elementWashingTip> washingTips) {
					// Tags must be set before RefreshLabels, because RefreshLabels draws each icon
					// from its button's tag.
					LabelsSetTag(washingTips);
					RefreshLabels();

					// move focus to the price field
					EditText editTextPrice = (EditText) findViewById(R.id.editTextPrice);
					editTextPrice.requestFocus();
				}
			});
		}
	};

	/**
	 * Copies every form field into closetElement and then asks the application to add or modify
	 * it. On success it returns RESULT_OK and finishes; on failure it stays open for another try.
	 */
	private OnClickListener SaveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// to ensure single saving
			if (isPersisting == false) {
				// Set before any work so that a second tap arriving while this save is in progress
				// is ignored. Each failure path below clears it again.
				isPersisting = true;
				System.gc();
				// get data from user interface
				EditText editTextName = (EditText) findViewById(R.id.editTextName);
				closetElement.name = editTextName.getText().toString();
				EditText editTextDescription = (EditText) findViewById(R.id.editTextDescription);
				closetElement.description = editTextDescription.getText().toString();
				AutoCompleteTextView autoCompleteTextViewBrand = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewBrand);
				closetElement.brand = autoCompleteTextViewBrand.getText().toString();
				// Remembers the brand in the recents list that feeds the brand autocomplete
				// adapter built in create().
				Utils.AddToRecents(elneFenApplication.recentsBrand, closetElement.brand);
				EditText editTextSize = (EditText) findViewById(R.id.editTextSize);
				closetElement.size = editTextSize.getText().toString();
				AutoCompleteTextView autoCompleteTextViewShop = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewShop);
				closetElement.shop = autoCompleteTextViewShop.getText().toString();
				Utils.AddToRecents(elneFenApplication.recentsShop, closetElement.shop);

				EditText editTextPrice = (EditText) findViewById(R.id.editTextPrice);
				// An empty price field means price 0. Otherwise the formatted text is reduced to
				// digits and read as a count of hundredths.
				if (editTextPrice.getText().length() > 0) {
					// Builds a character class that strips the locale's currency symbol, commas,
					// periods and any whitespace or Unicode separator, so thousands and decimal
					// marks vanish together.
					String replaceable = String.format("[%s,.\\s\\p{Z}]",
							NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
					try {
						double cleanString = Double.parseDouble(editTextPrice.getText().toString().replaceAll(replaceable, ""));
						// The digits are hundredths: "1,234.50" strips to "123450", which gives
						// 123450 / 100 = 1234.5.
						closetElement.price = cleanString / 100;
					} catch (NumberFormatException e) {
						// If parsing fails, the element keeps whatever price it had before this
						// save.
						e.printStackTrace();
					}
				} else {
					closetElement.price = 0;
				}

				EditText editTextWeight = (EditText) findViewById(R.id.editTextWeight);
				// Weight goes through the same stripping pattern, and the remaining digits are
				// read as a whole number. An empty field stores 0.
				if (editTextWeight.getText().length() > 0) {
					String replaceable = String.format("[%s,.\\s\\p{Z}]",
							NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
					try {
						int cleanString = Integer.parseInt(editTextWeight.getText().toString().replaceAll(replaceable, ""));
						closetElement.weight = cleanString;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					closetElement.weight = 0;
				}

				// Position 0 of the category spinner is the "no category" entry, so list indexes
				// are shifted by one; position 3 maps to categories.get(2).
				Spinner spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
				// if position is first, category id is 0
				if (spinnerCategory.getSelectedItemPosition() != 0)
					closetElement.category = elneFenApplication.categories.get(spinnerCategory.getSelectedItemPosition() - 1).id;
				else
					closetElement.category = 0;

				// A subcategory is only taken when a category is chosen, and it is looked up
				// inside that category's own subcategory list using the same one-position offset.
				Spinner spinnerSubCategory = (Spinner) findViewById(R.id.spinnerSubCategory);
				// if position is first, subcategory id is 0
				if (closetElement.category != 0 && spinnerSubCategory.getSelectedItemPosition() != 0)
					closetElement.subCategory = elneFenApplication.getCategoryById(closetElement.category).subCategories
							.get(spinnerSubCategory.getSelectedItemPosition() - 1).id;
				else
					closetElement.subCategory = 0;

				// Both style spinners share elneFenApplication.styles and the same offset-by-one
				// mapping.
				Spinner spinnerStyle = (Spinner) findViewById(R.id.spinnerStyle);
				// if position is first, style id is 0
				if (spinnerStyle.getSelectedItemPosition() != 0)
					closetElement.style = elneFenApplication.styles.get(spinnerStyle.getSelectedItemPosition() - 1).id;
				else
					closetElement.style = 0;

				Spinner spinnerStyleSecond = (Spinner) findViewById(R.id.spinnerStyleSecond);
				// if position is first, style id is 0
				if (spinnerStyleSecond.getSelectedItemPosition() != 0)
					closetElement.styleSecond = elneFenApplication.styles.get(spinnerStyleSecond.getSelectedItemPosition() - 1).id;
				else
					closetElement.styleSecond = 0;

				// Stores the currency text itself, not a position. It is also copied into
				// Constants.currency, where it stays after this screen closes.
				Spinner spinnerCurrency = (Spinner) findViewById(R.id.spinnerCurrency);
				closetElement.currency = String.valueOf(spinnerCurrency.getSelectedItem());
				// save currency
				Constants.currency = closetElement.currency;

				// element images
				if (closetElementImage != null)
					closetElement.image = closetElementImage;
				else
					closetElement.image = null;
				if (closetElementImageBack != null)
					closetElement.imageBack = closetElementImageBack;
				else
					closetElement.imageBack = null;

				// The colour buttons carry their elementColor in the view tag; the visible text is
				// only the localized name.
				Button buttonColor = (Button) findViewById(R.id.buttonColor);
				closetElement.color = (elementColor) buttonColor.getTag();
				Button buttonColorSecond = (Button) findViewById(R.id.buttonColorSecond);
				closetElement.colorSecond = (elementColor) buttonColorSecond.getTag();

				// Copies the reference to the working purchase date, not a clone.
				closetElement.purchaseDate = closetElementPurchaseDate;

				CheckBox checkBoxSpring = (CheckBox) findViewById(R.id.checkBoxSpring);
				closetElement.isForSpring = checkBoxSpring.isChecked();
				CheckBox checkBoxSummer = (CheckBox) findViewById(R.id.checkBoxSummer);
				closetElement.isForSummer = checkBoxSummer.isChecked();
				CheckBox checkBoxAutumn = (CheckBox) findViewById(R.id.checkBoxAutumn);
				closetElement.isForAutumn = checkBoxAutumn.isChecked();
				CheckBox checkBoxWinter = (CheckBox) findViewById(R.id.checkBoxWinter);
				closetElement.isForWinter = checkBoxWinter.isChecked();

				// washing tips
				closetElement.washingTips = LabelsGetTag();

				// The rating is stored as the float the RatingBar reports.
				RatingBar ratingBarRating = (RatingBar) findViewById(R.id.ratingBarRating);
				closetElement.rating = ratingBarRating.getRating();

				// Converts the spinner position straight to an enum constant, so the order of the
				// res_statuses array must match the declaration order of
				// ClosetElement.elementStatus.
				Spinner spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
				closetElement.status = ClosetElement.elementStatus.values()[spinnerStatus.getSelectedItemPosition()];
				closetElement.statusDate = closetElementStatusDate;
				CheckBox checkBoxStatusReminder = (CheckBox) findViewById(R.id.checkBoxStatusReminder);
				closetElement.statusReminder = checkBoxStatusReminder.isChecked();
				EditText editTextStatusPerson = (EditText) findViewById(R.id.editTextStatusPerson);
				closetElement.statusPerson = editTextStatusPerson.getText().toString();

				// The compulsory check runs on the already-updated element. When it fails, the
				// element has still been modified in memory, but nothing is persisted.
				if (closetElement.isCompulsoryFieldFilled()) {
					// addOrModifyClosetElement decides between insert and update. A false result
					// keeps the screen open with the user's edits intact.
					if (elneFenApplication.addOrModifyClosetElement(v.getContext(), closetElement)) {
						setResult(RESULT_OK);
						finish();
					} else
						// is not saved, save button is enable for another attempt
						isPersisting = false;
				} else {
					GenericUtils.showError(v.getContext(), getString(R.string.res_compulsoryfieldsareempty));
					// is not saved, save button is enable for another attempt
					isPersisting = false;
				}
			}
		}
	};

	/**
	 * Deletes the element after confirmation. If the application reports the element is in use, it
	 * asks a second time, showing that message.
	 */
	private OnClickListener DeleteListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setMessage(String.format(getString(R.string.res_delete_question),
					getString(R.string.res_closetelement).toLowerCase(Locale.getDefault())));
			builder.setCancelable(false);
			builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// A non-empty string means other data refers to this element, and its text
					// becomes the second question. An empty string means it can be removed
					// directly.
					String errorMessage = elneFenApplication.closetElementInUse(closetElement);
					if (errorMessage.length() > 0) {
						// element is in use, ask again before removing
						AlertDialog.Builder builderAux = new AlertDialog.Builder(ClosetElementAdd.this);
						builderAux.setMessage(errorMessage);
						builderAux.setCancelable(false);
						builderAux.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Removal is attempted only after the user accepts the in-use
								// warning. The screen closes only when removal reports success.
								if (elneFenApplication.removeClosetElement(ClosetElementAdd.this, closetElement)) {
									setResult(RESULT_OK);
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
					} else {
						// Not in use, so removal follows the first confirmation alone.
						if (elneFenApplication.removeClosetElement(ClosetElementAdd.this, closetElement)) {
							setResult(RESULT_OK);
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

	/**
	 * Opens a source chooser for the picture that was tapped. The tapped view's id decides whether
	 * the front or the back image is being replaced.
	 */
	private OnClickListener PhotoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText editTextName = (EditText) findViewById(R.id.editTextName);
			// Hides the soft keyboard before the chooser appears; the name field only supplies the
			// window token.
			InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editTextName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// The same listener serves both image views. Any view other than the front one is
			// treated as the back.
			if (v.getId() == R.id.imageViewImage)
				type = imageTypes.front;
			else
				type = imageTypes.back;

			AlertDialogElement[] alertDialogElements;
			// The internet option is appended only when online. Choices 0 and 1 keep the same
			// meaning either way, so the switch below needs no extra check.
			if (GenericUtils.isOnline(ClosetElementAdd.this))
				alertDialogElements = new AlertDialogElement[] { new AlertDialogElement(R.string.res_camera, R.drawable.camera),
						new AlertDialogElement(R.string.res_gallery, R.drawable.gallery),
						new AlertDialogElement(R.string.res_internet, R.drawable.search) };
			else
				alertDialogElements = new AlertDialogElement[] { new AlertDialogElement(R.string.res_camera, R.drawable.camera),
						new AlertDialogElement(R.string.res_gallery, R.drawable.gallery) };
			ListAdapter alertDialogAdapter = new AlertDialogAdapter(v.getContext(), elneFenApplication, alertDialogElements);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
			alertDialog.setSingleChoiceItems(alertDialogAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choice indexes follow the array order above: 0 camera, 1 gallery, 2
					// internet. The resulting pictures arrive later in onActivityResult.
					switch (which) {
					case 0:
						// The 4 passed here is the request code that onActivityResult case 4
						// handles by reading the camera temp file.
						elneFenApplication.TakePhotoFromCameraHighResolution(ClosetElementAdd.this, 4);
						break;
					case 1:
						elneFenApplication.SelectPhotoFromGallery(ClosetElementAdd.this,
								ElneFenApplication.selectPhotoDestinationTypes.other);
						break;
					case 2:
						elneFenApplication.SelectPhotoFromInternet(ClosetElementAdd.this,
								ElneFenApplication.selectPhotoDestinationTypes.other);
						break;
					}
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	};

	/**
	 * DatePicker months are zero-based, and so is the GregorianCalendar constructor, so the values
	 * pass through unchanged; March arrives as 2 and stays 2.
	 */
	private DatePickerDialog.OnDateSetListener PurchaseDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			closetElementPurchaseDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
			Button buttonPurchaseDate = (Button) findViewById(R.id.buttonPurchaseDate);
			buttonPurchaseDate.setText(GenericUtils.calendarToString(closetElementPurchaseDate));
		}
	};

	/**
	 * Mirrors the purchase-date listener for the status date.
	 */
	private DatePickerDialog.OnDateSetListener StatusDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			closetElementStatusDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
			Button buttonStatusDate = (Button) findViewById(R.id.buttonStatusDate);
			buttonStatusDate.setText(GenericUtils.calendarToString(closetElementStatusDate));
		}
	};

	/**
	 * Hands the side chosen by type to the design screen through the temp file DesignImage.png.
	 * The edited picture comes back through the same file name in onActivityResult case 7, which
	 * relies on type still naming the same side.
	 */
	private void design() {
		// save bitmap to a temp file for the design screen
		if (type == imageTypes.front)
			Utils.saveBitmapToTempFile("DesignImage.png", closetElementImage);
		else
			Utils.saveBitmapToTempFile("DesignImage.png", closetElementImageBack);
		Intent intent = new Intent(this, DesignImage.class);
		startActivityForResult(intent, 7);
	}

	/**
	 * Releases the element's images and drops the shared selectedClosetElement, so a later
	 * onCreate with no saved id finds nothing and cancels.
	 */
	@Override
	protected void onDestroy() {
		if (closetElement != null) {
			closetElement.clearImages();
			closetElement = null;
		}
		// if closetElement is null then can't create
		elneFenApplication.selectedClosetElement = null;
		closetElementImage = null;
		closetElementImageBack = null;
		editTextPrice = null;
		closetElementPurchaseDate = null;
		closetElementStatusDate = null;

		applicationColors = null;

		super.onDestroy();
	}

	/**
	 * Detaching the bitmaps from both image views while paused leaves the field copies as the only
	 * holders; onResume puts them back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// ensure that images don't occupy memory
		ImageView imageViewImage = (ImageView) findViewById(R.id.imageViewImage);
		if (imageViewImage != null)
			imageViewImage.setImageBitmap(null);
		ImageView imageViewImageBack = (ImageView) findViewById(R.id.imageViewImageBack);
		if (imageViewImageBack != null)
			imageViewImageBack.setImageBitmap(null);
	}

	/**
	 * Re-attaches the working bitmaps, or a department-specific placeholder when a side has no
	 * picture. Views that have a background set are left untouched.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		ImageView imageView = (ImageView) findViewById(R.id.imageViewImage);
		if (imageView != null) {
			if (imageView.getBackground() == null) {
				if (closetElementImage != null)
					imageView.setImageBitmap(closetElementImage);
				else {
					// The placeholder depends on department: woman shows the elementfront
					// drawable, anything else shows elementfrontman.
					if (elneFenApplication.department == departmentType.woman)
						imageView.setImageResource(R.drawable.elementfront);
					else
						imageView.setImageResource(R.drawable.elementfrontman);
				}
			}
		}
		imageView = (ImageView) findViewById(R.id.imageViewImageBack);
		if (imageView != null) {
			if (imageView.getBackground() == null) {
				if (closetElementImageBack != null)
					imageView.setImageBitmap(closetElementImageBack);
				else {
					if (elneFenApplication.department == departmentType.woman)
						imageView.setImageResource(R.drawable.elementback);
					else
						imageView.setImageResource(R.drawable.elementbackman);
				}
			}
		}
	}

	/**
	 * Serializes the whole form into the Bundle under fixed keys that onRestoreInstanceState reads
	 * back. Spinner and enum values are stored as positions or ordinals, so they are only valid
	 * against the same lists and enum order.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The id lets onCreate rebuild selectedClosetElement when the application lost it; without
		// an element, no id is written.
		if (elneFenApplication.selectedClosetElement != null)
			outState.putInt("id", elneFenApplication.selectedClosetElement.id);
		// type, closetElementPurchaseDate and closetElementStatusDate are dereferenced here
		// without checks, so they must be set before state is saved.
		outState.putInt("imageType", type.ordinal());
		outState.putLong("closetElementPurchaseDate", closetElementPurchaseDate.getTimeInMillis());
		outState.putLong("closetElementStatusDate", closetElementStatusDate.getTimeInMillis());

		// get data from user interface
		outState.putString("name", ((EditText) findViewById(R.id.editTextName)).getText().toString());
		outState.putString("description", ((EditText) findViewById(R.id.editTextDescription)).getText().toString());
		outState.putString("brand", ((AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewBrand)).getText().toString());
		outState.putString("size", ((EditText) findViewById(R.id.editTextSize)).getText().toString());
		outState.putString("shop", ((AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewShop)).getText().toString());
		outState.putString("price", ((EditText) findViewById(R.id.editTextPrice)).getText().toString());
		outState.putString("weight", ((EditText) findViewById(R.id.editTextWeight)).getText().toString());
		// These are raw spinner positions, offset entries included, not ids; restoring them only
		// works while the lists keep the same order.
		outState.putInt("category", ((Spinner) findViewById(R.id.spinnerCategory)).getSelectedItemPosition());
		outState.putInt("subCategory", ((Spinner) findViewById(R.id.spinnerSubCategory)).getSelectedItemPosition());
		outState.putInt("style", ((Spinner) findViewById(R.id.spinnerStyle)).getSelectedItemPosition());
		outState.putInt("styleSecond", ((Spinner) findViewById(R.id.spinnerStyleSecond)).getSelectedItemPosition());
		outState.putInt("currency", ((Spinner) findViewById(R.id.spinnerCurrency)).getSelectedItemPosition());

		Button buttonColor = (Button) findViewById(R.id.buttonColor);
		// Colour tags are saved as enum ordinals and restored with elementColor.values()[ordinal].
		outState.putInt("color", ((elementColor) buttonColor.getTag()).ordinal());
		Button buttonColorSecond = (Button) findViewById(R.id.buttonColorSecond);
		outState.putInt("colorSecond", ((elementColor) buttonColorSecond.getTag()).ordinal());

		outState.putBoolean("isForSpring", ((CheckBox) findViewById(R.id.checkBoxSpring)).isChecked());
		outState.putBoolean("isForSummer", ((CheckBox) findViewById(R.id.checkBoxSummer)).isChecked());
		outState.putBoolean("isForAutumn", ((CheckBox) findViewById(R.id.checkBoxAutumn)).isChecked());
		outState.putBoolean("isForWinter", ((CheckBox) findViewById(R.id.checkBoxWinter)).isChecked());

		// Washing tips become an int array of ordinals, because the Bundle has no direct slot for
		// a list of enum values.
		ArrayList<elementWashingTip> wt = LabelsGetTag();
		int[] intWt = new int[wt.size()];
		for (int i = 0; i < wt.size(); i++)
			intWt[i] = wt.get(i).ordinal();
		outState.putIntArray("washingTips", intWt);

		outState.putFloat("rating", ((RatingBar) findViewById(R.id.ratingBarRating)).getRating());
		outState.putInt("status", ((Spinner) findViewById(R.id.spinnerStatus)).getSelectedItemPosition());
		outState.putBoolean("statusReminder", ((CheckBox) findViewById(R.id.checkBoxStatusReminder)).isChecked());
		outState.putString("statusPerson", ((EditText) findViewById(R.id.editTextStatusPerson)).getText().toString());

		// element images
		if (closetElementImage != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The images are PNG-encoded byte arrays; PNG is lossless, so the quality value 100
			// has no effect on the result.
			closetElementImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
			outState.putByteArray("closetElementImage", baos.toByteArray());
		}
		if (closetElementImageBack != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			closetElementImageBack.compress(Bitmap.CompressFormat.PNG, 100, baos);
			outState.putByteArray("closetElementImageBack", baos.toByteArray());
		}
	}

	/**
	 * Replays the Bundle from onSaveInstanceState onto the already-built form. It runs after
	 * create() has populated defaults, so its values override those.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the pending image side, so a result that arrives after recreation still
			// lands on the right bitmap.
			type = imageTypes.values()[savedInstanceState.getInt("imageType")];

			// Each date gets a fresh Calendar set from the stored milliseconds; the dates were not
			// kept as calendar fields.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(savedInstanceState.getLong("closetElementPurchaseDate"));
			closetElementPurchaseDate = calendar;

			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(savedInstanceState.getLong("closetElementStatusDate"));
			closetElementStatusDate = calendar;

			EditText editTextName = (EditText) findViewById(R.id.editTextName);
			editTextName.setText(savedInstanceState.getString("name"));
			EditText editTextDescription = (EditText) findViewById(R.id.editTextDescription);
			editTextDescription.setText(savedInstanceState.getString("description"));
			AutoCompleteTextView autoCompleteTextViewBrand = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewBrand);
			autoCompleteTextViewBrand.setText(savedInstanceState.getString("brand"));
			EditText editTextSize = (EditText) findViewById(R.id.editTextSize);
			editTextSize.setText(savedInstanceState.getString("size"));
			AutoCompleteTextView autoCompleteTextViewShop = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewShop);
			autoCompleteTextViewShop.setText(savedInstanceState.getString("shop"));
			EditText editTextPrice = (EditText) findViewById(R.id.editTextPrice);
			editTextPrice.setText(savedInstanceState.getString("price"));
			EditText editTextWeight = (EditText) findViewById(R.id.editTextWeight);
			editTextWeight.setText(savedInstanceState.getString("weight"));
			Spinner spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
			spinnerCategory.setSelection(savedInstanceState.getInt("category"));

			// restore subcategory after generation
			final Bundle bundle = savedInstanceState;
			// Restores the subcategory 300 ms later (the 100 ms ticks do nothing). Restoring the
			// category triggers CategoryOnItemSelectedListener, which replaces the subcategory
			// adapter; setting the position before that would be discarded with the old adapter.
			new CountDownTimer(300, 100) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					Spinner spinnerSubCategory = (Spinner) findViewById(R.id.spinnerSubCategory);
					if (spinnerSubCategory != null)
						spinnerSubCategory.setSelection(bundle.getInt("subCategory"));
				}
			}.start();

			Spinner spinnerStyle = (Spinner) findViewById(R.id.spinnerStyle);
			spinnerStyle.setSelection(savedInstanceState.getInt("style"));
			Spinner spinnerStyleSecond = (Spinner) findViewById(R.id.spinnerStyleSecond);
			spinnerStyleSecond.setSelection(savedInstanceState.getInt("styleSecond"));
			Spinner spinnerCurrency = (Spinner) findViewById(R.id.spinnerCurrency);
			spinnerCurrency.setSelection(savedInstanceState.getInt("currency"));
			Button buttonColor = (Button) findViewById(R.id.buttonColor);
			// The text is the localized colour name indexed by ordinal, so res_colors must list
			// names in elementColor order.
			buttonColor.setText(getResources().getStringArray(R.array.res_colors)[savedInstanceState.getInt("color")]);
			buttonColor.setTag(elementColor.values()[savedInstanceState.getInt("color")]);
			Button buttonColorSecond = (Button) findViewById(R.id.buttonColorSecond);
			buttonColorSecond.setText(getResources().getStringArray(R.array.res_colors)[savedInstanceState.getInt("colorSecond")]);
			buttonColorSecond.setTag(elementColor.values()[savedInstanceState.getInt("colorSecond")]);
			CheckBox checkBoxSpring = (CheckBox) findViewById(R.id.checkBoxSpring);
			checkBoxSpring.setChecked(savedInstanceState.getBoolean("isForSpring"));
			CheckBox checkBoxSummer = (CheckBox) findViewById(R.id.checkBoxSummer);
			checkBoxSummer.setChecked(savedInstanceState.getBoolean("isForSummer"));
			CheckBox checkBoxAutumn = (CheckBox) findViewById(R.id.checkBoxAutumn);
			checkBoxAutumn.setChecked(savedInstanceState.getBoolean("isForAutumn"));
			CheckBox checkBoxWinter = (CheckBox) findViewById(R.id.checkBoxWinter);
			checkBoxWinter.setChecked(savedInstanceState.getBoolean("isForWinter"));

			// Tip ordinals are turned back into enum values and pushed through the same
			// tag-then-redraw sequence the tips dialog uses.
			int[] intWt = savedInstanceState.getIntArray("washingTips");
			ArrayList<elementWashingTip> wt = new ArrayList<elementWashingTip>();
			for (int i = 0; i < intWt.length; i++)
				wt.add(elementWashingTip.values()[intWt[i]]);
			LabelsSetTag(wt);
			RefreshLabels();

			RatingBar ratingBarRating = (RatingBar) findViewById(R.id.ratingBarRating);
			ratingBarRating.setRating(savedInstanceState.getFloat("rating"));
			// The status listener would treat a restored selection as a user change, resetting the
			// status date to today and clearing the person. So it is detached, the selection is
			// set in a posted runnable, and a second post re-attaches it after that selection has
			// been handled.
			final Spinner spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
			final OnItemSelectedListener listener = spinnerStatus.getOnItemSelectedListener();
			spinnerStatus.setOnItemSelectedListener(null);
			spinnerStatus.post(new Runnable() {
				public void run() {
					spinnerStatus.setSelection(bundle.getInt("status"));
					spinnerStatus.post(new Runnable() {
						public void run() {
							spinnerStatus.setOnItemSelectedListener(listener);
						}
					});
				}
			});
			CheckBox checkBoxStatusReminder = (CheckBox) findViewById(R.id.checkBoxStatusReminder);
			checkBoxStatusReminder.setChecked(savedInstanceState.getBoolean("statusReminder"));
			EditText editTextStatusPerson = (EditText) findViewById(R.id.editTextStatusPerson);
			editTextStatusPerson.setText(savedInstanceState.getString("statusPerson"));

			Button buttonPurchaseDate = (Button) findViewById(R.id.buttonPurchaseDate);
			buttonPurchaseDate.setText(GenericUtils.calendarToString(closetElementPurchaseDate));
			Button buttonStatusDate = (Button) findViewById(R.id.buttonStatusDate);
			buttonStatusDate.setText(GenericUtils.calendarToString(closetElementStatusDate));
			TableRow tableRowStatusDate = (TableRow) findViewById(R.id.tableRowStatusDate);
			TableRow tableRowStatusReminder = (TableRow) findViewById(R.id.tableRowStatusReminder);
			TableRow tableRowStatusPerson = (TableRow) findViewById(R.id.tableRowStatusPerson);

			// Sets the visibility of the date, reminder and person rows directly, because the
			// detached status listener will not do it for this restored selection.
			switch (ClosetElement.elementStatus.values()[savedInstanceState.getInt("status")]) {
			case available:
			case wish:
				tableRowStatusDate.setVisibility(View.GONE);
				tableRowStatusReminder.setVisibility(View.GONE);
				tableRowStatusPerson.setVisibility(View.GONE);
				break;
			case laundry:
			case drycleaning:
				tableRowStatusDate.setVisibility(View.VISIBLE);
				tableRowStatusReminder.setVisibility(View.GONE);
				tableRowStatusPerson.setVisibility(View.GONE);
				break;
			case lentout:
				tableRowStatusDate.setVisibility(View.VISIBLE);
				tableRowStatusReminder.setVisibility(View.GONE);
				tableRowStatusPerson.setVisibility(View.VISIBLE);
				break;
			case pendingreceipt:
				tableRowStatusDate.setVisibility(View.VISIBLE);
				tableRowStatusReminder.setVisibility(View.VISIBLE);
				tableRowStatusPerson.setVisibility(View.GONE);
				break;
			}

			// element images
			if (savedInstanceState.containsKey("closetElementImage")) {
				// Rebuilds the bitmap from the saved PNG bytes. An OutOfMemoryError is only
				// printed, which leaves that side's field at its previous value.
				byte[] bA = savedInstanceState.getByteArray("closetElementImage");
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inPurgeable is a BitmapFactory option that lets the system reclaim the
					// decoded pixels, which are re-decoded when needed.
					options.inPurgeable = true;
					closetElementImage = BitmapFactory.decodeByteArray(bA, 0, bA.length, options);
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}
			if (savedInstanceState.containsKey("closetElementImageBack")) {
				byte[] bA = savedInstanceState.getByteArray("closetElementImageBack");
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					closetElementImageBack = BitmapFactory.decodeByteArray(bA, 0, bA.length, options);
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}
			// Re-evaluates the design, delete and detect-colour buttons and the front/back
			// captions for the restored images.
			refreshImageStatus();
		}
	}

	/**
	 * Handles rotation in place instead of recreating the activity. The order matters: capture the
	 * form first, inflate the new layout, re-attach images, rewire the new views in create(), then
	 * replay the captured values onto them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Bundle bundle = new Bundle();
		// Must run before setContentView, because it reads every value from the views that are
		// about to be replaced.
		onSaveInstanceState(bundle);
		setContentView(R.layout.closetelementadd);
		// Called directly so the new image views get the working bitmaps or placeholders.
		onResume();

		// create() fills the fresh views from closetElement, which holds the last saved values
		// rather than the user's edits; the restore that follows overwrites them.
		create();
		onRestoreInstanceState(bundle);
	}

	/**
	 * The layout is inflated before super.onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.closetelementadd);
		super.onCreate(savedInstanceState);
		// Recovers from the application losing selectedClosetElement while this screen had saved
		// state. In add mode a blank element is created; in modify mode the element is fetched
		// again by the saved id.
		if (elneFenApplication.selectedClosetElement == null && savedInstanceState != null
				&& savedInstanceState.containsKey("id")) {
			if (elneFenApplication.selectedClosetElementAction == actionType.add)
				elneFenApplication.selectedClosetElement = new ClosetElement();
			else
				elneFenApplication.selectedClosetElement = elneFenApplication.getClosetElementById(savedInstanceState
						.getInt("id"));
		}
		closetElement = elneFenApplication.selectedClosetElement;
		// With no element to work on, the screen is left at once with a cancel result and create()
		// is not called.
		if (closetElement == null) {
			// no element to edit, go back
			backWithResultCancel();
		} else {
			// The images are fetched once into the working fields; later edits change only these
			// fields until save.
			closetElementImage = closetElement.getImage(elneFenApplication);
			closetElementImageBack = closetElement.getImageBack(elneFenApplication);
			// Defaults to front so that onSaveInstanceState always has a side to store.
			type = imageTypes.front;
			closetElementPurchaseDate = closetElement.purchaseDate;
			closetElementStatusDate = closetElement.statusDate;
			create();
		}
	}

	/**
	 * Wires the form to closetElement and to the working fields. It is called from onCreate and
	 * again from onConfigurationChanged after a new layout is set, so it must only read the
	 * current state and never assume it has run once.
	 */
	@Override
	void create() {
		super.create();

		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backWithQuestion();
			}
		});
		ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(SaveListener);
		ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButtonDelete.setOnClickListener(DeleteListener);
		// Delete is hidden in add mode, because the element has not been stored yet.
		if (elneFenApplication.selectedClosetElementAction == actionType.add)
			imageButtonDelete.setVisibility(View.GONE);
		ImageButton imageButtonDesign = (ImageButton) findViewById(R.id.imageButtonDesign);

		// Alpha 80 out of 255 dims the button while it is disabled; refreshImageStatus restores
		// 255 once a picture exists.
		if (closetElementImage == null && closetElementImageBack == null) {
			imageButtonDesign.setAlpha(80);
			imageButtonDesign.setEnabled(false);
		}
		imageButtonDesign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With exactly one picture present, that side is designed directly. With both
				// present, a front/back chooser decides. With neither, the button is disabled and
				// this code is not reached.
				if (closetElementImage != null && closetElementImageBack == null) {
					type = imageTypes.front;
					design();
				} else if (closetElementImage == null && closetElementImageBack != null) {
					type = imageTypes.back;
					design();
				} else {
					// Chooser order is fixed: index 0 is front and index 1 is back, matching the
					// switch below.
					AlertDialogElement[] alertDialogElements = new AlertDialogElement[2];
					if (elneFenApplication.department == departmentType.woman) {
						alertDialogElements[0] = new AlertDialogElement(R.string.res_front, R.drawable.elementfront);
						alertDialogElements[1] = new AlertDialogElement(R.string.res_back, R.drawable.elementback);
					} else {
						alertDialogElements[0] = new AlertDialogElement(R.string.res_front, R.drawable.elementfrontman);
						alertDialogElements[1] = new AlertDialogElement(R.string.res_back, R.drawable.elementbackman);
					}
					ListAdapter alertDialogAdapter = new AlertDialogAdapter(v.getContext(), elneFenApplication, alertDialogElements);

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
					alertDialog.setSingleChoiceItems(alertDialogAdapter, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								type = imageTypes.front;
								design();
								break;
							case 1:
								type = imageTypes.back;
								design();
								break;
							}
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
		});

		// The photo-delete button follows the same enable rule as design: usable only when at
		// least one picture exists.
		ImageButton imageButtonPhotoDelete = (ImageButton) findViewById(R.id.imageButtonPhotoDelete);
		if (closetElementImage == null && closetElementImageBack == null) {
			imageButtonPhotoDelete.setAlpha(80);
			imageButtonPhotoDelete.setEnabled(false);
		}
		imageButtonPhotoDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ClosetElementAdd.this);
				builder.setMessage(R.string.res_deletephoto_question);
				builder.setCancelable(false);
				builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// One picture present: that side is cleared and its placeholder shown
						// straight away. Both present: a front/back chooser picks the side to
						// clear.
						if (closetElementImage != null && closetElementImageBack == null) {
							closetElementImage = null;
							ImageView imageView = (ImageView) findViewById(R.id.imageViewImage);
							if (elneFenApplication.department == departmentType.woman)
								imageView.setImageResource(R.drawable.elementfront);
							else
								imageView.setImageResource(R.drawable.elementfrontman);
							refreshImageStatus();
						} else if (closetElementImage == null && closetElementImageBack != null) {
							closetElementImageBack = null;
							ImageView imageView = (ImageView) findViewById(R.id.imageViewImageBack);
							if (elneFenApplication.department == departmentType.woman)
								imageView.setImageResource(R.drawable.elementback);
							else
								imageView.setImageResource(R.drawable.elementbackman);
							refreshImageStatus();
						} else {
							// The same two-entry chooser as the design button; index 0 clears the
							// front and index 1 clears the back.
							AlertDialogElement[] alertDialogElements = new AlertDialogElement[2];
							if (elneFenApplication.department == departmentType.woman) {
								alertDialogElements[0] = new AlertDialogElement(R.string.res_front, R.drawable.elementfront);
								alertDialogElements[1] = new AlertDialogElement(R.string.res_back, R.drawable.elementback);
							} else {
								alertDialogElements[0] = new AlertDialogElement(R.string.res_front, R.drawable.elementfrontman);
								alertDialogElements[1] = new AlertDialogElement(R.string.res_back, R.drawable.elementbackman);
							}
							ListAdapter alertDialogAdapter = new AlertDialogAdapter(ClosetElementAdd.this, elneFenApplication,
									alertDialogElements);

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ClosetElementAdd.this);
							alertDialog.setSingleChoiceItems(alertDialogAdapter, -1, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										closetElementImage = null;
										ImageView imageView = (ImageView) findViewById(R.id.imageViewImage);
										if (elneFenApplication.department == departmentType.woman)
											imageView.setImageResource(R.drawable.elementfront);
										else
											imageView.setImageResource(R.drawable.elementfrontman);
										break;
									case 1:
										closetElementImageBack = null;
										ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewImageBack);
										if (elneFenApplication.department == departmentType.woman)
											imageViewBack.setImageResource(R.drawable.elementback);
										else
											imageViewBack.setImageResource(R.drawable.elementbackman);
										break;
									}
									refreshImageStatus();
									dialog.dismiss();
								}
							});
							alertDialog.show();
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
		});

		// Detect-colour needs a picture to sample, so it starts disabled when both sides are
		// empty.
		ImageButton imageButtonDetectColor = (ImageButton) findViewById(R.id.imageButtonDetectColor);
		if (closetElementImage == null && closetElementImageBack == null) {
			imageButtonDetectColor.setAlpha(80);
			imageButtonDetectColor.setEnabled(false);
		}
		imageButtonDetectColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DetectColor();
			}
		});

		ImageButton imageButtonAddCategory = (ImageButton) findViewById(R.id.imageButtonAddCategory);
		imageButtonAddCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank Category and the add action are placed on the application before launch.
				// Result 22 later reads selectedCategory.id to select the new entry.
				Intent intent = new Intent(ClosetElementAdd.this, CategoryAdd.class);
				elneFenApplication.selectedCategory = new Category();
				elneFenApplication.selectedCategoryAction = actionType.add;
				startActivityForResult(intent, 22);
			}
		});

		ImageButton imageButtonAddSubCategory = (ImageButton) findViewById(R.id.imageButtonAddSubCategory);
		imageButtonAddSubCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Spinner spinnerCategory = ((Spinner) findViewById(R.id.spinnerCategory));
				// Nothing happens while the "no category" entry is selected, because a subcategory
				// needs a parent; the parent is found with the same offset-by-one lookup.
				if (spinnerCategory.getSelectedItemPosition() != 0) {
					Intent intent = new Intent(ClosetElementAdd.this, SubCategoryAdd.class);
					elneFenApplication.selectedCategory = elneFenApplication.categories.get(spinnerCategory
							.getSelectedItemPosition() - 1);
					elneFenApplication.selectedSubCategory = new SubCategory();
					elneFenApplication.selectedSubCategoryAction = actionType.add;
					startActivityForResult(intent, 23);
				}
			}
		});

		ImageButton imageButtonAddStyle = (ImageButton) findViewById(R.id.imageButtonAddStyle);
		imageButtonAddStyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClosetElementAdd.this, StyleAdd.class);
				elneFenApplication.selectedStyle = new Style();
				elneFenApplication.selectedStyleAction = actionType.add;
				startActivityForResult(intent, 24);
			}
		});

		// The calculator result is written back into the price field as formatted currency; the
		// price TextWatcher then reparses that text.
		ImageButton imageButtonCalculator = (ImageButton) findViewById(R.id.imageButtonCalculator);
		imageButtonCalculator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalculatorDialog calculatorDialog = new CalculatorDialog(ClosetElementAdd.this);
				calculatorDialog.setOnResultChangedListener(new OnResultChangedListener() {
					@Override
					public void resultChanged(double result) {
						EditText editTextPrice = (EditText) findViewById(R.id.editTextPrice);
						editTextPrice.setText(GenericUtils.currencyFormat(result));
					}
				});
				calculatorDialog.show();
			}
		});

		ImageButton imageButtonSaleCalculator = (ImageButton) findViewById(R.id.imageButtonSaleCalculator);
		imageButtonSaleCalculator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sale calculator reports a final price, which replaces the price field the
				// same way as the plain calculator.
				SaleCalculatorDialog saleCalculatorDialog = new SaleCalculatorDialog(ClosetElementAdd.this, elneFenApplication, true);
				saleCalculatorDialog.setOnPriceChangedListener(new OnPriceChangedListener() {
					@Override
					public void priceChanged(double price) {
						EditText editTextPrice = (EditText) findViewById(R.id.editTextPrice);
						editTextPrice.setText(GenericUtils.currencyFormat(price));
					}
				});
				saleCalculatorDialog.show();
			}
		});

		ImageButton imageButtonSizeConverter = (ImageButton) findViewById(R.id.imageButtonSizeConverter);
		imageButtonSizeConverter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The size converter returns text, which is copied into the size field unchanged.
				SizeConverterDialog sizeConverterDialog = new SizeConverterDialog(ClosetElementAdd.this, elneFenApplication, false);
				sizeConverterDialog.setOnSizeChangedListener(new OnSizeChangedListener() {
					@Override
					public void sizeChanged(String size) {
						EditText editTextSize = (EditText) findViewById(R.id.editTextSize);
						editTextSize.setText(size);
					}
				});
				sizeConverterDialog.show();
			}
		});

		// getCategories supplies the spinner labels, including the leading "no category" entry
		// that the save logic offsets by one.
		Spinner spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
		ArrayAdapter<String> arrayAdapterCategory = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				elneFenApplication.getCategories());
		arrayAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(arrayAdapterCategory);
		// A position of -1 means the element's category was not found, and the spinner keeps its
		// default selection.
		int i = elneFenApplication.getCategoryPositionInSpinner(closetElement.category);
		if (i > -1)
			spinnerCategory.setSelection(i);
		// Attached after the selection, so the subcategory list is rebuilt for that category when
		// the spinner delivers its selection.
		spinnerCategory.setOnItemSelectedListener(new CategoryOnItemSelectedListener());

		Spinner spinnerStyle = (Spinner) findViewById(R.id.spinnerStyle);
		ArrayAdapter<String> arrayAdapterStyle = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				elneFenApplication.getStyles());
		arrayAdapterStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStyle.setAdapter(arrayAdapterStyle);
		// Both style spinners look up their positions independently, because the element stores
		// two unrelated style ids.
		i = elneFenApplication.getStylePositionInSpinner(closetElement.style);
		if (i > -1)
			spinnerStyle.setSelection(i);

		Spinner spinnerStyleSecond = (Spinner) findViewById(R.id.spinnerStyleSecond);
		ArrayAdapter<String> arrayAdapterStyleSecond = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				elneFenApplication.getStyles());
		arrayAdapterStyleSecond.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStyleSecond.setAdapter(arrayAdapterStyleSecond);
		i = elneFenApplication.getStylePositionInSpinner(closetElement.styleSecond);
		if (i > -1)
			spinnerStyleSecond.setSelection(i);

		Spinner spinnerCurrency = (Spinner) findViewById(R.id.spinnerCurrency);
		ArrayAdapter<String> arrayAdapterCurrency = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				elneFenApplication.currencies);
		arrayAdapterCurrency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCurrency.setAdapter(arrayAdapterCurrency);
		// Selects by the currency text. An unknown currency gives indexOf -1, which is passed to
		// setSelection unchanged.
		spinnerCurrency.setSelection(elneFenApplication.currencies.indexOf(closetElement.currency));

		final Button buttonColor = (Button) findViewById(R.id.buttonColor);
		// The button shows the localized name and carries the enum in its tag; the save listener
		// and onSaveInstanceState read the tag.
		buttonColor.setText(getResources().getStringArray(R.array.res_colors)[closetElement.color.ordinal()]);
		buttonColor.setTag(closetElement.color);
		buttonColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the colour currently in the tag; the callback updates both
				// the text and the tag so they stay in step.
				ColorDialog colorDialog = new ColorDialog(ClosetElementAdd.this, (elementColor) buttonColor.getTag());
				colorDialog.setOnColorChangedListener(new OnColorChangedListener() {
					@Override
					public void colorChanged(elementColor color) {
						buttonColor.setText(getResources().getStringArray(R.array.res_colors)[color.ordinal()]);
						buttonColor.setTag(color);
					}
				});
				colorDialog.show();
			}
		});
		final Button buttonColorSecond = (Button) findViewById(R.id.buttonColorSecond);
		buttonColorSecond.setText(getResources().getStringArray(R.array.res_colors)[closetElement.colorSecond.ordinal()]);
		buttonColorSecond.setTag(closetElement.colorSecond);
		buttonColorSecond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorDialog colorDialog = new ColorDialog(ClosetElementAdd.this, (elementColor) buttonColorSecond.getTag());
				colorDialog.setOnColorChangedListener(new OnColorChangedListener() {
					@Override
					public void colorChanged(elementColor color) {
						buttonColorSecond.setText(getResources().getStringArray(R.array.res_colors)[color.ordinal()]);
						buttonColorSecond.setTag(color);
					}
				});
				colorDialog.show();
			}
		});
		// Both image views share PhotoListener, which tells the sides apart by view id.
		ImageView imageViewImage = (ImageView) findViewById(R.id.imageViewImage);
		imageViewImage.setOnClickListener(PhotoListener);
		ImageView imageViewImageBack = (ImageView) findViewById(R.id.imageViewImageBack);
		imageViewImageBack.setOnClickListener(PhotoListener);
		EditText editTextName = (EditText) findViewById(R.id.editTextName);
		editTextName.setText(closetElement.name);
		EditText editTextDescription = (EditText) findViewById(R.id.editTextDescription);
		editTextDescription.setText(closetElement.description);
		ArrayAdapter<String> arrayAdapterBrand = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				elneFenApplication.recentsBrand);
		AutoCompleteTextView autoCompleteTextViewBrand = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewBrand);
		autoCompleteTextViewBrand.setAdapter(arrayAdapterBrand);
		autoCompleteTextViewBrand.setText(closetElement.brand);
		EditText editTextSize = (EditText) findViewById(R.id.editTextSize);
		editTextSize.setText(String.valueOf(closetElement.size));
		ArrayAdapter<String> arrayAdapterShop = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				elneFenApplication.recentsShop);
		AutoCompleteTextView autoCompleteTextViewShop = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewShop);
		autoCompleteTextViewShop.setAdapter(arrayAdapterShop);
		autoCompleteTextViewShop.setText(closetElement.shop);
		// The field is assigned before its watcher is added, because the watcher refers to this
		// field rather than to a local view.
		editTextPrice = (EditText) findViewById(R.id.editTextPrice);

		editTextPrice.setText(GenericUtils.currencyFormat(closetElement.price));
		// On focus the cursor jumps to the end, where the watcher below also places it, so digits
		// are always typed at the right-hand side.
		editTextPrice.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText ed = (EditText) v;
					ed.setSelection(ed.length());
				}
			}
		});
		// Reformats the price on every edit so that typed digits shift in from the right as
		// hundredths.
		editTextPrice.addTextChangedListener(new TextWatcher() {
			private String currentValue = "";

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// setText inside this callback fires it again. Comparing with currentValue, the text
			// this watcher last wrote, stops that second pass from reformatting its own output.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0)
					if (!s.toString().equals(this.currentValue)) {
						// The stripping pattern matches the save listener's, so display and saving
						// read the digits the same way.
						String replaceable = String.format("[%s,.\\s\\p{Z}]",
								NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
						double cleanString = 0;
						try {
							cleanString = Double.parseDouble(s.toString().replaceAll(replaceable, ""));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Example: with "0.01" shown, typing 2 gives "0.012", which strips to
						// "0012", parses as 12, and is written back as the formatted value of
						// 0.12. An unparsable string leaves the value at 0.
						this.currentValue = GenericUtils.currencyFormat(cleanString / 100);
						editTextPrice.setText(this.currentValue);
						editTextPrice.setSelection(this.currentValue.length());
					}
			}
		});
		EditText editTextWeight = (EditText) findViewById(R.id.editTextWeight);

		editTextWeight.setText(GenericUtils.numberFormat(closetElement.weight));
		editTextWeight.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText ed = (EditText) v;
					ed.setSelection(ed.length());
				}
			}
		});
		// The weight watcher works like the price watcher but with whole numbers and no division
		// by 100.
		editTextWeight.addTextChangedListener(new TextWatcher() {
			private String currentValue = "";

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0)
					if (!s.toString().equals(this.currentValue)) {
						String replaceable = String.format("[%s,.\\s\\p{Z}]",
								NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
						int cleanString = 0;
						try {
							cleanString = Integer.parseInt(s.toString().replaceAll(replaceable, ""));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Example: "1,234" followed by a typed 5 strips to "12345" and is
						// rewritten as the number-formatted 12345, with the cursor placed at the
						// end.
						this.currentValue = GenericUtils.numberFormat(cleanString);
						editTextWeight.setText(this.currentValue);
						editTextWeight.setSelection(this.currentValue.length());
					}
			}
		});
		CheckBox checkBoxSpring = (CheckBox) findViewById(R.id.checkBoxSpring);
		checkBoxSpring.setChecked(closetElement.isForSpring);
		CheckBox checkBoxSummer = (CheckBox) findViewById(R.id.checkBoxSummer);
		checkBoxSummer.setChecked(closetElement.isForSummer);
		CheckBox checkBoxAutumn = (CheckBox) findViewById(R.id.checkBoxAutumn);
		checkBoxAutumn.setChecked(closetElement.isForAutumn);
		CheckBox checkBoxWinter = (CheckBox) findViewById(R.id.checkBoxWinter);
		checkBoxWinter.setChecked(closetElement.isForWinter);
		Button buttonPurchaseDate = (Button) findViewById(R.id.buttonPurchaseDate);
		buttonPurchaseDate.setText(GenericUtils.calendarToString(closetElementPurchaseDate));
		buttonPurchaseDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is seeded from the working purchase date; Calendar.MONTH is
				// zero-based, which is what DatePickerDialog expects.
				new DatePickerDialog(ClosetElementAdd.this, PurchaseDateSetListener, closetElementPurchaseDate.get(Calendar.YEAR),
						closetElementPurchaseDate.get(Calendar.MONTH), closetElementPurchaseDate.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		// All five label buttons open the same dialog, which edits the whole list of tips at once.
		ImageButton imageButtonLabel1 = (ImageButton) findViewById(R.id.imageButtonLabel1);
		imageButtonLabel1.setOnClickListener(WashingTipsListener);
		ImageButton imageButtonLabel2 = (ImageButton) findViewById(R.id.imageButtonLabel2);
		imageButtonLabel2.setOnClickListener(WashingTipsListener);
		ImageButton imageButtonLabel3 = (ImageButton) findViewById(R.id.imageButtonLabel3);
		imageButtonLabel3.setOnClickListener(WashingTipsListener);
		ImageButton imageButtonLabel4 = (ImageButton) findViewById(R.id.imageButtonLabel4);
		imageButtonLabel4.setOnClickListener(WashingTipsListener);
		ImageButton imageButtonLabel5 = (ImageButton) findViewById(R.id.imageButtonLabel5);
		imageButtonLabel5.setOnClickListener(WashingTipsListener);
		RatingBar ratingBarRating = (RatingBar) findViewById(R.id.ratingBarRating);
		ratingBarRating.setRating(closetElement.rating);
		// Spinner positions map to elementStatus by ordinal, so res_statuses must follow the enum
		// order.
		final Spinner spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.res_statuses,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatus.setAdapter(adapter);
		spinnerStatus.setSelection(closetElement.status.ordinal());
		// Shows the rows relevant to the chosen status and moves focus to the first one. It also
		// resets or restores the status date and person depending on whether the status differs
		// from the one stored on the element.
		spinnerStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Spinner spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
				TableRow tableRowStatusDate = (TableRow) findViewById(R.id.tableRowStatusDate);
				TableRow tableRowStatusReminder = (TableRow) findViewById(R.id.tableRowStatusReminder);
				TableRow tableRowStatusPerson = (TableRow) findViewById(R.id.tableRowStatusPerson);
				TextView textViewLabelStatusDate = (TextView) findViewById(R.id.textViewLabelStatusDate);
				Button buttonStatusDate = (Button) findViewById(R.id.buttonStatusDate);
				EditText editTextStatusPerson = (EditText) findViewById(R.id.editTextStatusPerson);

				// A different status starts over with today's date and an empty person. Going back
				// to the stored status puts back the element's own date and person.
				if (ClosetElement.elementStatus.values()[spinnerStatus.getSelectedItemPosition()] != closetElement.status) {
					closetElementStatusDate = Calendar.getInstance();
					buttonStatusDate.setText(GenericUtils.calendarToString(closetElementStatusDate));
					editTextStatusPerson.setText("");
				} else {
					closetElementStatusDate = closetElement.statusDate;
					buttonStatusDate.setText(GenericUtils.calendarToString(closetElementStatusDate));
					editTextStatusPerson.setText(closetElement.statusPerson);
				}
				// The visible rows per status: available and wish show none; laundry and
				// drycleaning show the date; lentout shows date and person; pendingreceipt shows
				// date and reminder.
				switch (ClosetElement.elementStatus.values()[spinnerStatus.getSelectedItemPosition()]) {
				case available:
				case wish:
					tableRowStatusDate.setVisibility(View.GONE);
					tableRowStatusReminder.setVisibility(View.GONE);
					tableRowStatusPerson.setVisibility(View.GONE);
					break;
				case laundry:
					tableRowStatusDate.setVisibility(View.VISIBLE);
					tableRowStatusReminder.setVisibility(View.GONE);
					tableRowStatusPerson.setVisibility(View.GONE);
					textViewLabelStatusDate.setText(R.string.res_statuslaundrydate);
					// The row is made focusable in touch mode so requestFocusFromTouch can move
					// focus there and bring it into view.
					tableRowStatusDate.setFocusableInTouchMode(true);
					tableRowStatusDate.requestFocusFromTouch();
					break;
				case drycleaning:
					tableRowStatusDate.setVisibility(View.VISIBLE);
					tableRowStatusReminder.setVisibility(View.GONE);
					tableRowStatusPerson.setVisibility(View.GONE);
					textViewLabelStatusDate.setText(R.string.res_statusdrycleaningdate);
					tableRowStatusDate.setFocusableInTouchMode(true);
					tableRowStatusDate.requestFocusFromTouch();
					break;
				case lentout:
					tableRowStatusDate.setVisibility(View.VISIBLE);
					tableRowStatusReminder.setVisibility(View.GONE);
					tableRowStatusPerson.setVisibility(View.VISIBLE);
					textViewLabelStatusDate.setText(R.string.res_statuslentoutdate);
					tableRowStatusPerson.setFocusableInTouchMode(true);
					tableRowStatusPerson.requestFocusFromTouch();
					break;
				case pendingreceipt:
					tableRowStatusDate.setVisibility(View.VISIBLE);
					tableRowStatusReminder.setVisibility(View.VISIBLE);
					tableRowStatusPerson.setVisibility(View.GONE);
					textViewLabelStatusDate.setText(R.string.res_receiveddate);
					tableRowStatusReminder.setFocusableInTouchMode(true);
					tableRowStatusReminder.requestFocusFromTouch();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The status date button works like the purchase date button, but reads and writes
		// closetElementStatusDate.
		Button buttonStatusDate = (Button) findViewById(R.id.buttonStatusDate);
		buttonStatusDate.setText(GenericUtils.calendarToString(closetElementStatusDate));
		buttonStatusDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(ClosetElementAdd.this, StatusDateSetListener, closetElementStatusDate.get(Calendar.YEAR),
						closetElementStatusDate.get(Calendar.MONTH), closetElementStatusDate.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		CheckBox checkBoxStatusReminder = (CheckBox) findViewById(R.id.checkBoxStatusReminder);
		checkBoxStatusReminder.setChecked(closetElement.statusReminder);
		EditText editTextStatusPerson = (EditText) findViewById(R.id.editTextStatusPerson);
		editTextStatusPerson.setText(closetElement.statusPerson);

		// Tags must be set before RefreshLabels draws them. refreshImageStatus and RefreshColors
		// come last, once all the views they touch are configured.
		LabelsSetTag(closetElement.washingTips);
		RefreshLabels();
		refreshImageStatus();
		RefreshColors();
	}

	/**
	 * Collects the tips from the five label buttons in button order, skipping untagged buttons, so
	 * the list has between zero and five entries.
	 */
	private ArrayList<elementWashingTip> LabelsGetTag() {
		ArrayList<elementWashingTip> wts = new ArrayList<elementWashingTip>();
		ImageButton imageButtonLabel1 = (ImageButton) findViewById(R.id.imageButtonLabel1);
		if (imageButtonLabel1.getTag() != null)
			wts.add((elementWashingTip) imageButtonLabel1.getTag());
		ImageButton imageButtonLabel2 = (ImageButton) findViewById(R.id.imageButtonLabel2);
		if (imageButtonLabel2.getTag() != null)
			wts.add((elementWashingTip) imageButtonLabel2.getTag());
		ImageButton imageButtonLabel3 = (ImageButton) findViewById(R.id.imageButtonLabel3);
		if (imageButtonLabel3.getTag() != null)
			wts.add((elementWashingTip) imageButtonLabel3.getTag());
		ImageButton imageButtonLabel4 = (ImageButton) findViewById(R.id.imageButtonLabel4);
		if (imageButtonLabel4.getTag() != null)
			wts.add((elementWashingTip) imageButtonLabel4.getTag());
		ImageButton imageButtonLabel5 = (ImageButton) findViewById(R.id.imageButtonLabel5);
		if (imageButtonLabel5.getTag() != null)
			wts.add((elementWashingTip) imageButtonLabel5.getTag());
		return wts;
	}

	/**
	 * Puts the list's entries into the buttons by index and clears the tags of the unused buttons.
	 * With seven tips, only the first five are kept; with an empty list, all five are cleared.
	 */
	private void LabelsSetTag(ArrayList<elementWashingTip> wts) {
		ImageButton imageButtonLabel1 = (ImageButton) findViewById(R.id.imageButtonLabel1);
		if (wts.size() > 0)
			imageButtonLabel1.setTag(wts.get(0));
		else
			imageButtonLabel1.setTag(null);

		ImageButton imageButtonLabel2 = (ImageButton) findViewById(R.id.imageButtonLabel2);
		if (wts.size() > 1)
			imageButtonLabel2.setTag(wts.get(1));
		else
			imageButtonLabel2.setTag(null);

		ImageButton imageButtonLabel3 = (ImageButton) findViewById(R.id.imageButtonLabel3);
		if (wts.size() > 2)
			imageButtonLabel3.setTag(wts.get(2));
		else
			imageButtonLabel3.setTag(null);

		ImageButton imageButtonLabel4 = (ImageButton) findViewById(R.id.imageButtonLabel4);
		if (wts.size() > 3)
			imageButtonLabel4.setTag(wts.get(3));
		else
			imageButtonLabel4.setTag(null);

		ImageButton imageButtonLabel5 = (ImageButton) findViewById(R.id.imageButtonLabel5);
		if (wts.size() > 4)
			imageButtonLabel5.setTag(wts.get(4));
		else
			imageButtonLabel5.setTag(null);
	}

	/**
	 * Reapplies the theme: icon buttons get a colour filter built from iconHueColor, and labels
	 * get the app typeface with normal or compulsory text colour.
	 */
	@Override
	void RefreshColors() {
		super.RefreshColors();

		ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
		imageButtonSave.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButtonDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonDesign = (ImageButton) findViewById(R.id.imageButtonDesign);
		imageButtonDesign.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonPhotoDelete = (ImageButton) findViewById(R.id.imageButtonPhotoDelete);
		imageButtonPhotoDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonDetectColor = (ImageButton) findViewById(R.id.imageButtonDetectColor);
		imageButtonDetectColor.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonAddCategory = (ImageButton) findViewById(R.id.imageButtonAddCategory);
		imageButtonAddCategory.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonAddSubCategory = (ImageButton) findViewById(R.id.imageButtonAddSubCategory);
		imageButtonAddSubCategory.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonAddStyle = (ImageButton) findViewById(R.id.imageButtonAddStyle);
		imageButtonAddStyle.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonCalculator = (ImageButton) findViewById(R.id.imageButtonCalculator);
		imageButtonCalculator.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonSaleCalculator = (ImageButton) findViewById(R.id.imageButtonSaleCalculator);
		imageButtonSaleCalculator.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonSizeConverter = (ImageButton) findViewById(R.id.imageButtonSizeConverter);
		imageButtonSizeConverter.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		TextView textViewChangeImage = (TextView) findViewById(R.id.textViewChangeImage);
		textViewChangeImage.setTextColor(elneFenApplication.textColorNormal);
		textViewChangeImage.setTypeface(Constants.typeface);
		TextView textViewFront = (TextView) findViewById(R.id.textViewFront);
		textViewFront.setTextColor(elneFenApplication.textColorNormal);
		textViewFront.setTypeface(Constants.typeface);
		TextView textViewBack = (TextView) findViewById(R.id.textViewBack);
		textViewBack.setTextColor(elneFenApplication.textColorNormal);
		textViewBack.setTypeface(Constants.typeface);
		TextView textViewLabelName = (TextView) findViewById(R.id.textViewLabelName);
		// Name and category are drawn in the compulsory colour, marking the fields that
		// isCompulsoryFieldFilled presumably checks.
		textViewLabelName.setTextColor(elneFenApplication.textColorCompulsory);
		textViewLabelName.setTypeface(Constants.typeface);
		TextView textViewLabelCategory = (TextView) findViewById(R.id.textViewLabelCategory);
		textViewLabelCategory.setTextColor(elneFenApplication.textColorCompulsory);
		textViewLabelCategory.setTypeface(Constants.typeface);
		TextView textViewLabelSubCategory = (TextView) findViewById(R.id.textViewLabelSubCategory);
		textViewLabelSubCategory.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelSubCategory.setTypeface(Constants.typeface);
		TextView textViewLabelStyle = (TextView) findViewById(R.id.textViewLabelStyle);
		textViewLabelStyle.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStyle.setTypeface(Constants.typeface);
		TextView textViewLabelDescription = (TextView) findViewById(R.id.textViewLabelDescription);
		textViewLabelDescription.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelDescription.setTypeface(Constants.typeface);
		TextView textViewLabelColor = (TextView) findViewById(R.id.textViewLabelColor);
		textViewLabelColor.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelColor.setTypeface(Constants.typeface);
		CheckBox checkBoxSpring = (CheckBox) findViewById(R.id.checkBoxSpring);
		checkBoxSpring.setTextColor(elneFenApplication.textColorNormal);
		checkBoxSpring.setTypeface(Constants.typeface);
		CheckBox checkBoxSummer = (CheckBox) findViewById(R.id.checkBoxSummer);
		checkBoxSummer.setTextColor(elneFenApplication.textColorNormal);
		checkBoxSummer.setTypeface(Constants.typeface);
		CheckBox checkBoxAutumn = (CheckBox) findViewById(R.id.checkBoxAutumn);
		checkBoxAutumn.setTextColor(elneFenApplication.textColorNormal);
		checkBoxAutumn.setTypeface(Constants.typeface);
		CheckBox checkBoxWinter = (CheckBox) findViewById(R.id.checkBoxWinter);
		checkBoxWinter.setTextColor(elneFenApplication.textColorNormal);
		checkBoxWinter.setTypeface(Constants.typeface);
		TextView textViewLabelBrand = (TextView) findViewById(R.id.textViewLabelBrand);
		textViewLabelBrand.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelBrand.setTypeface(Constants.typeface);
		TextView textViewLabelSize = (TextView) findViewById(R.id.textViewLabelSize);
		textViewLabelSize.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelSize.setTypeface(Constants.typeface);
		TextView textViewLabelShop = (TextView) findViewById(R.id.textViewLabelShop);
		textViewLabelShop.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelShop.setTypeface(Constants.typeface);
		TextView textViewLabelPrice = (TextView) findViewById(R.id.textViewLabelPrice);
		textViewLabelPrice.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelPrice.setTypeface(Constants.typeface);
		TextView textViewLabelWeight = (TextView) findViewById(R.id.textViewLabelWeight);
		textViewLabelWeight.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelWeight.setTypeface(Constants.typeface);
		TextView textViewLabelPurchaseDate = (TextView) findViewById(R.id.textViewLabelPurchaseDate);
		textViewLabelPurchaseDate.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelPurchaseDate.setTypeface(Constants.typeface);
		TextView textViewLabelWashingtips = (TextView) findViewById(R.id.textViewLabelWashingtips);
		textViewLabelWashingtips.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelWashingtips.setTypeface(Constants.typeface);
		TextView textViewLabelRating = (TextView) findViewById(R.id.textViewLabelRating);
		textViewLabelRating.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelRating.setTypeface(Constants.typeface);
		TextView textViewLabelStatus = (TextView) findViewById(R.id.textViewLabelStatus);
		textViewLabelStatus.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStatus.setTypeface(Constants.typeface);
		TextView textViewLabelStatusDate = (TextView) findViewById(R.id.textViewLabelStatusDate);
		textViewLabelStatusDate.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStatusDate.setTypeface(Constants.typeface);
		TextView textViewLabelStatusPerson = (TextView) findViewById(R.id.textViewLabelStatusPerson);
		textViewLabelStatusPerson.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStatusPerson.setTypeface(Constants.typeface);
		CheckBox checkBoxStatusReminder = (CheckBox) findViewById(R.id.checkBoxStatusReminder);
		checkBoxStatusReminder.setTextColor(elneFenApplication.textColorNormal);
		checkBoxStatusReminder.setTypeface(Constants.typeface);
	}

	/**
	 * Draws each label button's tip icon from its tag or clears it. isEmpty ends true only when
	 * none of the five buttons has a tag.
	 */
	private void RefreshLabels() {
		boolean isEmpty = true;

		ImageButton imageButtonLabel1 = (ImageButton) findViewById(R.id.imageButtonLabel1);
		if (imageButtonLabel1.getTag() != null) {
			imageButtonLabel1.setImageDrawable(elneFenApplication.getWashingTip(this, (elementWashingTip) imageButtonLabel1.getTag()));
			isEmpty = false;
		} else {
			imageButtonLabel1.setImageDrawable(null);
		}
		ImageButton imageButtonLabel2 = (ImageButton) findViewById(R.id.imageButtonLabel2);
		if (imageButtonLabel2.getTag() != null) {
			imageButtonLabel2.setImageDrawable(elneFenApplication.getWashingTip(this, (elementWashingTip) imageButtonLabel2.getTag()));
			isEmpty = false;
		} else {
			imageButtonLabel2.setImageDrawable(null);
		}
		ImageButton imageButtonLabel3 = (ImageButton) findViewById(R.id.imageButtonLabel3);
		if (imageButtonLabel3.getTag() != null) {
			imageButtonLabel3.setImageDrawable(elneFenApplication.getWashingTip(this, (elementWashingTip) imageButtonLabel3.getTag()));
			isEmpty = false;
		} else {
			imageButtonLabel3.setImageDrawable(null);
		}
		ImageButton imageButtonLabel4 = (ImageButton) findViewById(R.id.imageButtonLabel4);
		if (imageButtonLabel4.getTag() != null) {
			imageButtonLabel4.setImageDrawable(elneFenApplication.getWashingTip(this, (elementWashingTip) imageButtonLabel4.getTag()));
			isEmpty = false;
		} else {
			imageButtonLabel4.setImageDrawable(null);
		}
		ImageButton imageButtonLabel5 = (ImageButton) findViewById(R.id.imageButtonLabel5);
		if (imageButtonLabel5.getTag() != null) {
			imageButtonLabel5.setImageDrawable(elneFenApplication.getWashingTip(this, (elementWashingTip) imageButtonLabel5.getTag()));
			isEmpty = false;
		} else {
			imageButtonLabel5.setImageDrawable(null);
		}
		TextView textViewSelectWashingTips = (TextView) findViewById(R.id.textViewSelectWashingTips);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSelectWashingTips);
		// With no tips, a hint text appears on a light-grey strip. Once any tip exists, the hint
		// is hidden and the strip and buttons turn white.
		if (isEmpty) {
			textViewSelectWashingTips.setVisibility(View.VISIBLE);
			relativeLayout.setBackgroundColor(Color.LTGRAY);
			imageButtonLabel1.setBackgroundColor(Color.LTGRAY);
			imageButtonLabel2.setBackgroundColor(Color.LTGRAY);
			imageButtonLabel3.setBackgroundColor(Color.LTGRAY);
			imageButtonLabel4.setBackgroundColor(Color.LTGRAY);
			imageButtonLabel5.setBackgroundColor(Color.LTGRAY);
		} else {
			textViewSelectWashingTips.setVisibility(View.GONE);
			relativeLayout.setBackgroundColor(Color.WHITE);
			imageButtonLabel1.setBackgroundColor(Color.WHITE);
			imageButtonLabel2.setBackgroundColor(Color.WHITE);
			imageButtonLabel3.setBackgroundColor(Color.WHITE);
			imageButtonLabel4.setBackgroundColor(Color.WHITE);
			imageButtonLabel5.setBackgroundColor(Color.WHITE);

		}
	}

	/**
	 * In modify mode the keyboard starts hidden; add mode keeps the window's default behaviour.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (elneFenApplication.selectedClosetElementAction == actionType.modify)
			// hide keyboard at start if is modify
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Only RESULT_OK results are handled. Each image case stores the bitmap into the side named by
	 * type, and most image sources continue into the design screen. Cases 22 to 24 refresh a
	 * spinner after a new entry was created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			ImageView imageView = (ImageView) findViewById(R.id.imageViewImage);
			ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewImageBack);
			switch (requestCode) {
			// The design screen wrote its output to the same temp file design() filled, so the
			// bitmap replaces the side it was started for.
			case 7:
				bitmap = Utils.loadBitmapFromTempFile("DesignImage.png");
				if (bitmap != null) {
					if (type == imageTypes.front) {
						closetElementImage = bitmap;
						imageView.setImageBitmap(closetElementImage);
					} else {
						closetElementImageBack = bitmap;
						imageViewBack.setImageBitmap(closetElementImageBack);
					}
					// Automatic colour detection runs only while the first colour is still none,
					// so a colour the user picked is never overwritten.
					elementColor color = ((elementColor) findViewById(R.id.buttonColor).getTag());
					if (color == elementColor.none) {
						DetectColor();
					}
				}
				break;
			// The camera writes to a fixed temp path. It is decoded with target bounds 240 and 400
			// to limit memory, and out-of-memory is reported through the application.
			case 4:
				try {
					bitmap = GenericUtils.decodeFile(Constants.TEMP_PATH + "PhotoFromCamera", 240, 400);
				} catch (OutOfMemoryError error) {
					// OutOfMemoryError error is treated generically
					elneFenApplication.lowMemoryDetected(this, error);
				}
				if (bitmap != null) {
					if (type == imageTypes.front) {
						closetElementImage = bitmap;
						imageView.setImageBitmap(closetElementImage);
					} else {
						closetElementImageBack = bitmap;
						imageViewBack.setImageBitmap(closetElementImageBack);
					}
					// A new camera picture goes straight to the design screen; design() relies on
					// type still naming the side that was just filled.
					design();
				}
				break;
			// The gallery result carries a Uri. Without data, nothing changes.
			case 5:
				if (data != null) {
					Uri imageFromGalleryUri = data.getData();
					// getRealPathFromURI may give null, for example for Uris that do not map to a
					// file, in which case the Uri's own path is used.
					String path = getRealPathFromURI(imageFromGalleryUri);
					if (path == null)
						path = imageFromGalleryUri.getPath();
					try {
						// Paths containing "http" are fetched with DecodeStream, and get() waits
						// for its result; local paths are decoded directly. Either way the targets
						// are 240 and 400.
						if (path.contains("http")) {
							DecodeStream decodeStream = new DecodeStream(path, 240, 400, calculateInSampleSizeTypes.others);
							bitmap = decodeStream.execute().get();
						} else
							bitmap = GenericUtils.decodeFile(path, 240, 400);
					} catch (OutOfMemoryError error) {
						// OutOfMemoryError error is treated generically
						elneFenApplication.lowMemoryDetected(this, error);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						if (type == imageTypes.front) {
							closetElementImage = bitmap;
							imageView.setImageBitmap(closetElementImage);
						} else {
							closetElementImageBack = bitmap;
							imageViewBack.setImageBitmap(closetElementImageBack);
						}
						design();
					}
				}
				break;
			// The internet picker leaves its result in InternetImage.png, which is loaded the same
			// way as the design output.
			case 6:
				bitmap = Utils.loadBitmapFromTempFile("InternetImage.png");
				if (bitmap != null) {
					if (type == imageTypes.front) {
						closetElementImage = bitmap;
						imageView.setImageBitmap(closetElementImage);
					} else {
						closetElementImageBack = bitmap;
						imageViewBack.setImageBitmap(closetElementImageBack);
					}
					design();
				}
				break;
			// A category was added elsewhere, so the adapter is rebuilt from fresh data and the
			// new category, found through selectedCategory.id, is selected.
			case 22:
				Spinner spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
				ArrayAdapter<String> arrayAdapterCategory = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						elneFenApplication.getCategories());
				arrayAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerCategory.setAdapter(arrayAdapterCategory);
				// setSelection here triggers CategoryOnItemSelectedListener, which rebuilds the
				// subcategory list for the new category.
				int i = elneFenApplication.getCategoryPositionInSpinner(elneFenApplication.selectedCategory.id);
				if (i > -1)
					spinnerCategory.setSelection(i);
				break;
			// Subcategories can only be reloaded while a real category is selected; the new one is
			// located by its id inside that category.
			case 23:
				Spinner spinnerCategoryAux = (Spinner) findViewById(R.id.spinnerCategory);
				if (spinnerCategoryAux.getSelectedItemPosition() != 0) {
					int category = elneFenApplication.categories.get(spinnerCategoryAux.getSelectedItemPosition() - 1).id;
					Spinner spinnerSubCategory = (Spinner) findViewById(R.id.spinnerSubCategory);
					ArrayAdapter<String> arrayAdapterSubCategory = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item,
							elneFenApplication.getSubCategories(category));
					arrayAdapterSubCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerSubCategory.setAdapter(arrayAdapterSubCategory);
					i = elneFenApplication.getSubCategoryPositionInSpinner(category,
							elneFenApplication.selectedSubCategory.id);
					if (i > -1)
						spinnerSubCategory.setSelection(i);
				}
				break;
			// A new style can be chosen in either spinner, so both adapters are rebuilt. Only the
			// first spinner is moved to the new style.
			case 24:
				Spinner spinnerStyle = (Spinner) findViewById(R.id.spinnerStyle);
				ArrayAdapter<String> arrayAdapterStyle = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						elneFenApplication.getStyles());
				arrayAdapterStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerStyle.setAdapter(arrayAdapterStyle);
				i = elneFenApplication.getStylePositionInSpinner(elneFenApplication.selectedStyle.id);
				if (i > -1)
					spinnerStyle.setSelection(i);

				Spinner spinnerStyleSecond = (Spinner) findViewById(R.id.spinnerStyleSecond);
				ArrayAdapter<String> arrayAdapterStyleSecond = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						elneFenApplication.getStyles());
				arrayAdapterStyleSecond.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerStyleSecond.setAdapter(arrayAdapterStyleSecond);
				break;
			}
			// Runs for every successful result, since any of the image cases may have filled an
			// empty side.
			refreshImageStatus();
		}
	}

	/**
	 * Enables design, photo-delete and detect-colour when at least one side has a picture, and
	 * shows the front or back caption only for a side that is empty.
	 */
	private void refreshImageStatus() {
		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonDesign);
		if (closetElementImage == null && closetElementImageBack == null) {
			// Alpha 80 of 255 is the dimmed look used for disabled buttons; 255 is fully opaque.
			imageButton.setAlpha(80);
			imageButton.setEnabled(false);
		} else {
			imageButton.setAlpha(255);
			imageButton.setEnabled(true);
		}
		imageButton = (ImageButton) findViewById(R.id.imageButtonPhotoDelete);
		if (closetElementImage == null && closetElementImageBack == null) {
			imageButton.setAlpha(80);
			imageButton.setEnabled(false);
		} else {
			imageButton.setAlpha(255);
			imageButton.setEnabled(true);
		}
		imageButton = (ImageButton) findViewById(R.id.imageButtonDetectColor);
		if (closetElementImage == null && closetElementImageBack == null) {
			imageButton.setAlpha(80);
			imageButton.setEnabled(false);
		} else {
			imageButton.setAlpha(255);
			imageButton.setEnabled(true);
		}

		// A caption stays visible over a placeholder and is hidden once that side has a real
		// picture.
		TextView textView = (TextView) findViewById(R.id.textViewFront);
		if (closetElementImage == null)
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.GONE);
		textView = (TextView) findViewById(R.id.textViewBack);
		if (closetElementImageBack == null)
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.GONE);
	}

	/**
	 * Maps an ARGB pixel to the nearest palette colour by straight-line distance in RGB space,
	 * accepting only matches closer than 30. The palette is built once on first use.
	 */
	private elementColor getColorFromDistance(int referenceColor) {
		// The palette starts with eleven named element colours, followed by every hex string of
		// the eleven colour groups, parsed with Color.parseColor.
		if (applicationColors == null) {
			String[][] colors = { GenericConstants.blueColors, GenericConstants.grayColors, GenericConstants.greenColors,
					GenericConstants.redColors, GenericConstants.yellowColors, GenericConstants.pinkColors,
					GenericConstants.orangeColors, GenericConstants.brownColors, GenericConstants.purpleColors,
					GenericConstants.whiteColors, GenericConstants.blackColors };
			applicationColors = new ArrayList<Integer>();
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.fuchsia));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.cyan));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.magenta));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.beige));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.khaki));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.lilac));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.turquoise));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.wine));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.gold));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.silver));
			applicationColors.add(GenericUtils.getColorFromElementColor(elementColor.coral));

			for (int i = 0; i < colors.length; i++)
				for (int j = 0; j < colors[i].length; j++)
					applicationColors.add(Color.parseColor(colors[i][j]));
		}

		// Stays 0 when no palette colour is within range, and 0 is what is then handed to
		// getElementColorFromColor.
		int colorObtained = 0;
		int red = Color.red(referenceColor);
		int green = Color.green(referenceColor);
		int blue = Color.blue(referenceColor);

		// 500 exceeds the largest possible RGB distance, about 441.7 for black against white, so
		// the first accepted match always replaces it.
		double distance = 500.0;
		for (int c : applicationColors) {
			double rmean = Math.pow((Color.red(c) - red), 2);
			double gmean = Math.pow((Color.green(c) - green), 2);
			double bmean = Math.pow((Color.blue(c) - blue), 2);
			// Example: pixel (100,100,100) against palette entry (110,120,100) gives sqrt(100 +
			// 400 + 0) ≈ 22.4, under 30 and so a candidate.
			double distanceAuxility = Math.sqrt(rmean + gmean + bmean);
			// Using <= lets a later palette entry at an equal distance win over an earlier one.
			if (distanceAuxility < 30) {
				if (distanceAuxility <= distance) {
					distance = distanceAuxility;
					colorObtained = c;
				}
			}
		}
		return GenericUtils.getElementColorFromColor(colorObtained);
	}

	/**
	 * Counts how many pixels map to each element colour and returns the top one or two. It returns
	 * null when no pixel produced a usable colour.
	 */
	private elementColor[] getDominantColor(int[] colors) {
		HashMap<elementColor, Integer> oA = new HashMap<elementColor, Integer>();
		for (int color : colors) {
			// A pixel value of 0 is fully transparent black in ARGB, so it is skipped, and so are
			// pixels classed as another.
			if (color != 0) {
				// 0 is transparent
				elementColor eColor = getColorFromDistance(color);
				if (eColor == elementColor.another)
					continue;
				if (!oA.containsKey(eColor))
					oA.put(eColor, 1);
				else
					oA.put(eColor, oA.get(eColor) + 1);
			}
		}
		// The code reads the last key as the most frequent and the one before it as the runner-up,
		// so it relies on the sorted map iterating in ascending count order.
		oA = Utils.sortHashMapByIntegerValues(oA);
		ArrayList<elementColor> aL = new ArrayList<elementColor>(oA.keySet());
		elementColor[] eC = null;
		// Two or more colours: the runner-up is included only with more than 50 pixels. For
		// example, counts of 900 and 51 return both, while 900 and 50 return the first alone.
		if (oA.size() > 1) {
			if (oA.get(aL.get(aL.size() - 2)) > 50) {
				// second color appears more than 50 times
				eC = new elementColor[] { aL.get(aL.size() - 1), aL.get(aL.size() - 2) };
			} else {
				// second color appears 50 times or less
				eC = new elementColor[] { aL.get(aL.size() - 1) };
			}
		} else {
			if (oA.size() > 0) {
				eC = new elementColor[] { aL.get(aL.size() - 1) };
			}
		}
		// A single counted colour yields a one-element array; no counted colour leaves eC null.
		return eC;
	}

	/**
	 * Samples a 40 by 40 copy of the front picture, or of the back one when there is no front. It
	 * writes the dominant colour to the first colour button and, when found, a second colour to
	 * the other.
	 */
	private void DetectColor() {
		int[] aI = null;
		if (closetElementImage != null)
			aI = GenericUtils.getPixels(GenericUtils.getResizedImage(closetElementImage, 40, 40));
		else if (closetElementImageBack != null)
			aI = GenericUtils.getPixels(GenericUtils.getResizedImage(closetElementImageBack, 40, 40));

		if (aI != null) {
			elementColor[] eC = getDominantColor(aI);

			// With no recognisable colour both buttons keep their values. With only one colour
			// found, the second button keeps its previous value.
			if (eC != null) {
				Button buttonColor = (Button) findViewById(R.id.buttonColor);
				buttonColor.setText(getResources().getStringArray(R.array.res_colors)[eC[0].ordinal()]);
				buttonColor.setTag(eC[0]);

				if (eC.length > 1) {
					Button buttonColorSecond = (Button) findViewById(R.id.buttonColorSecond);
					buttonColorSecond.setText(getResources().getStringArray(R.array.res_colors)[eC[1].ordinal()]);
					buttonColorSecond.setTag(eC[1]);
				}
			}
		}
	}

	/**
	 * Keeps the subcategory spinner in step with the category spinner. It is attached in create()
	 * and fires on each category selection, including the one delivered after an adapter is
	 * replaced.
	 */
	public class CategoryOnItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Spinner spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
			ImageButton imageButtonAddSubCategory = (ImageButton) findViewById(R.id.imageButtonAddSubCategory);
			// Category id 0 is used when the "no category" entry is selected, and the
			// add-subcategory button is disabled then.
			int c = 0;
			if (spinnerCategory.getSelectedItemPosition() != 0) {
				c = elneFenApplication.categories.get(spinnerCategory.getSelectedItemPosition() - 1).id;
				imageButtonAddSubCategory.setEnabled(true);
			} else
				imageButtonAddSubCategory.setEnabled(false);
			Spinner spinnerSubCategory = (Spinner) findViewById(R.id.spinnerSubCategory);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ClosetElementAdd.this, android.R.layout.simple_spinner_item,
					elneFenApplication.getSubCategories(c));
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Replacing the adapter drops the previous subcategory selection, so any earlier
			// choice is lost whenever the category changes.
			spinnerSubCategory.setAdapter(arrayAdapter);

			// The element's stored subcategory is reselected only when the chosen category is the
			// element's own one, so switching back to it restores the original subcategory.
			if (c == closetElement.category) {
				int i = elneFenApplication.getSubCategoryPositionInSpinner(c, closetElement.subCategory);
				if (i > -1)
					spinnerSubCategory.setSelection(i);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
