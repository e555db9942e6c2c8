/*
 * Activity screen for creating or editing the outfit template held in the application's
 * selectedOutfitTemplate, with selectedOutfitTemplateAction telling add from modify. onCreate
 * resolves that template, rebuilding it from a saved id after recreation. create then binds the
 * buttons, the name field and the element list. Save validates the template and persists it
 * through the application, and Delete asks for confirmation before removing it. onDestroy clears
 * the shared selection, so whoever opens this screen must set it each time.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

public class OutfitTemplateAdd extends BasicActivity {

	private OutfitTemplate outfitTemplate;
	/**
	 * Set while a save is running so repeated taps don't persist twice; it is reset whenever the
	 * save fails, so the user can try again.
	 */
	private boolean isPersisting;

	@Override
	protected void onDestroy() {

		// After this, the next opening must set selectedOutfitTemplate again, or onCreate backs
		// out with a cancel result.
		this.outfitTemplate = null;
		this.elneFenApplication.selectedOutfitTemplate = null;

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The id is saved only when a template is selected; onCreate looks for this key to rebuild
		// the selection when it has been lost.
		if (this.elneFenApplication.selectedOutfitTemplate != null)
			savedInstanceState.putInt("id", this.elneFenApplication.selectedOutfitTemplate.id);

		EditText editText = (EditText) findViewById(R.id.editTextName);
		savedInstanceState.putString("name", editText.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			EditText editText = (EditText) findViewById(R.id.editTextName);
			editText.setText(savedInstanceState.getString("name"));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again instead of recreating the activity. The typed name is saved
		// first and restored last, because create resets the field to the template's stored name.
		Bundle bundle = new Bundle();
		this.onSaveInstanceState(bundle);
		setContentView(R.layout.outfittemplateadd);
		this.onResume();
		this.create();
		this.onRestoreInstanceState(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.outfittemplateadd);
		super.onCreate(savedInstanceState);

		// After recreation with no selection, add mode starts a fresh empty template, so unsaved
		// elements are lost while the name comes back through onRestoreInstanceState; modify mode
		// looks the template up by its saved id.
		if (elneFenApplication.selectedOutfitTemplate == null && savedInstanceState != null
				&& savedInstanceState.containsKey("id")) {
			if (elneFenApplication.selectedOutfitTemplateAction == ElneFenApplication.actionType.add)
				elneFenApplication.selectedOutfitTemplate = new OutfitTemplate();
			else
				elneFenApplication.selectedOutfitTemplate = elneFenApplication.getOutfitTemplateById(savedInstanceState
						.getInt("id"));
		}

		this.outfitTemplate = elneFenApplication.selectedOutfitTemplate;

		// With no template to show, the screen closes with a cancel result.
		if (this.outfitTemplate == null) {
			this.backWithResultCancel();
		} else {
			this.outfitTemplate.getImage(this.elneFenApplication);
			this.outfitTemplate.getImageBack(this.elneFenApplication);

			create();
		}
	}

	@Override
	void create() {
		super.create();

		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				backWithQuestion();

			}
		});

		imageButton = (ImageButton) findViewById(R.id.imageButtonSave);
		imageButton.setOnClickListener(SaveListener);
		imageButton = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButton.setOnClickListener(DeleteListener);
		// A template being added has nothing to delete yet, so the delete button is hidden.
		if (this.elneFenApplication.selectedOutfitTemplateAction == ElneFenApplication.actionType.add)
			imageButton.setVisibility(View.GONE);

		EditText editText = (EditText) findViewById(R.id.editTextName);
		editText.setText(this.outfitTemplate.name);

		ListView listViewElements = (ListView) findViewById(R.id.listViewElements);
		ClosetElementInOutfitTemplateArrayAdapter elementAdapter = new ClosetElementInOutfitTemplateArrayAdapter(this,
				outfitTemplate.closetElementsInOutfit, this.elneFenApplication,
				R.layout.listitem_closetelementinoutfittemplate);
		listViewElements.setAdapter(elementAdapter);

		RefreshColors();

	}

	@Override
	void RefreshColors() {
		super.RefreshColors();

		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonSave);
		// The save and delete icons are tinted from the application's hue setting, and the name
		// label gets the compulsory text color to mark the required field.
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton) findViewById(R.id.imageButtonDelete);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		TextView textView = (TextView) findViewById(R.id.textViewLabelName);
		textView.setTextColor(this.elneFenApplication.textColorCompulsory);
		textView.setTypeface(Constants.typeface);

		textView = (TextView) findViewById(R.id.textViewElements);
		textView.setTextColor(this.elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);

	}

	private View.OnClickListener SaveListener = new ImageButton.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isPersisting) {
				isPersisting = true;
				EditText editText = (EditText) findViewById(R.id.editTextName);
				// The typed name is written into the template before the compulsory check, so
				// validation sees the current text.
				outfitTemplate.name = editText.getText().toString();

				if (outfitTemplate.isCompulsoryFieldFilled()) {
					if (elneFenApplication.addOrModifyOutfitTemplate(v.getContext(), outfitTemplate)) {
						setResult(RESULT_OK);
						finish();
					} else
						isPersisting = false;
				} else {
					GenericUtils.showError(v.getContext(), getString(R.string.res_compulsoryfieldsareempty));
					isPersisting = false;
				}
			}
		}
	};

	private View.OnClickListener DeleteListener = new ImageButton.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

			builder.setMessage(String.format(getString(R.string.res_delete_question), getString(R.string.res_template)
					.toLowerCase(Locale.getDefault())));

			// Only Yes or No closes the question; on Yes the screen finishes with RESULT_OK only
			// if removal succeeds, otherwise it stays open.
			builder.setCancelable(false);
			builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (elneFenApplication.removeOutfitTemplate(v.getContext(), outfitTemplate)) {
						setResult(RESULT_OK);
						finish();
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

	@Override
	public void onStart() {
		super.onStart();

		// Editing an existing template keeps the soft keyboard hidden on start, while add mode
		// keeps the default behavior.
		if (elneFenApplication.selectedOutfitTemplateAction == ElneFenApplication.actionType.modify)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
