/*
 * Shows the outfit templates in one of three views (list, grid or gallery) and filters them by the
 * text in the filter box. The chosen view is kept in the shared outfitTemplateViewType on the
 * application object. onCreate returns a cancel result when the template list is absent; otherwise
 * create wires the buttons, one item-click listener shared by the three views and the filter
 * watcher, then builds the first view. changeView makes a fresh adapter for the current type and
 * calls Refresh, which filters it and updates the count. A tapped template opens an edit or delete
 * choice, and either outcome rebuilds the view when it succeeds.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

/**
 * Browses the outfit templates in list, grid or photo view (outfitTemplateViewType); a tap offers
 * edit (OutfitTemplateAdd) and delete.
 */
public class OutfitTemplateList extends BasicActivity {
	/**
	 * changeView indexes this array by the view type's ordinal and by the same loop index as the
	 * layouts array, so the order here must follow the list, grid, photo ordinals.
	 */
	private static final int[] VIEW_BUTTONS = {R.id.imageButtonViewList, R.id.imageButtonViewGrid, R.id.imageButtonViewPhoto};
	/**
	 * A new adapter is made on every changeView; the shared item-click listener reads this field,
	 * so a tap resolves against the adapter of the visible view.
	 */
	private OutfitTemplateArrayAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.outfittemplatelist);
		super.onCreate(savedInstanceState);
		// changeView calls outfitTemplates.size(), so without the list the screen returns a cancel
		// result instead of building any view.
		if (elneFenApplication.outfitTemplates == null)
			backWithResultCancel();
		else
			create();
	}

	@Override
	protected void onDestroy() {
		// Clears the template handed to the edit screen so it does not stay in the shared
		// application state after this screen is gone.
		elneFenApplication.selectedOutfitTemplate = null;
		super.onDestroy();
	}

	@Override
	void create() {
		super.create();
		findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backWithResultOk();
			}
		});
		// Each listener captures its own final type, so the button at VIEW_BUTTONS[i] always
		// selects viewTypes[i].
		final viewType[] viewTypes = {viewType.list, viewType.grid, viewType.photo};
		for (int i = 0; i < 3; i++) {
			final viewType type = viewTypes[i];
			findViewById(VIEW_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice is stored on the application object, so changeView and later
					// openings of this screen read the same view type.
					elneFenApplication.outfitTemplateViewType = type;
					changeView();
				}
			});
		}
		// A single listener serves all three views; only the visible view holds the adapter, so
		// position always refers to it.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				templateActions(adapter.getChild(position));
			}
		};
		((ListView) findViewById(R.id.listViewElements)).setOnItemClickListener(itemClickListener);
		((GridView) findViewById(R.id.gridviewElements)).setOnItemClickListener(itemClickListener);
		((SmoothlyScrollGallery) findViewById(R.id.galleryElements)).setOnItemClickListener(itemClickListener);
		((EditText) findViewById(R.id.editTextFilter)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Refresh();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// adapter is null until changeView runs, so it must come before anything that reads it;
		// its Refresh also applies any filter text already in the box.
		changeView();
		RefreshColors();
		// The filter field exists on this screen, but the keyboard stays hidden until the user
		// taps it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Only the view of the current type is shown and holds the adapter.
	 */
	private void changeView() {
		ListView listView = (ListView) findViewById(R.id.listViewElements);
		GridView gridView = (GridView) findViewById(R.id.gridviewElements);
		SmoothlyScrollGallery gallery = (SmoothlyScrollGallery) findViewById(R.id.galleryElements);
		viewType type = elneFenApplication.outfitTemplateViewType;
		// Picked by ordinal. For example, the grid type has ordinal 1 and gets
		// listitem_outfit_grid; the grid then receives the adapter and becomes visible, while the
		// list and gallery get a null adapter and GONE.
		int[] layouts = {R.layout.listitem_outfit, R.layout.listitem_outfit_grid, R.layout.galleryitem_full};
		adapter = new OutfitTemplateArrayAdapter(this, elneFenApplication, layouts[type.ordinal()]);
		listView.setAdapter(type == viewType.list ? adapter : null);
		listView.setVisibility(type == viewType.list ? View.VISIBLE : View.GONE);
		gridView.setAdapter(type == viewType.grid ? adapter : null);
		gridView.setVisibility(type == viewType.grid ? View.VISIBLE : View.GONE);
		gallery.setAdapter(type == viewType.photo ? adapter : null);
		gallery.setVisibility(type == viewType.photo ? View.VISIBLE : View.GONE);
		for (int i = 0; i < 3; i++) {
			// A button is off for the view already shown, and all three are off when there are no
			// templates. For example, the photo view with five templates leaves buttons 0 and 1
			// enabled and dims button 2 to alpha 80 of 255.
			boolean enabled = i != type.ordinal() && elneFenApplication.outfitTemplates.size() > 0;
			findViewById(VIEW_BUTTONS[i]).setEnabled(enabled);
			((ImageButton) findViewById(VIEW_BUTTONS[i])).setAlpha(enabled ? 255 : 80);
		}
		// The new adapter starts unfiltered, so the current filter text has to be applied again.
		Refresh();
	}

	private void Refresh() {
		EditText editText = (EditText) findViewById(R.id.editTextFilter);
		// An empty box passes null, not an empty string, both to the adapter filter and to the
		// count. Filter.filter runs asynchronously, so the count is taken from the application's
		// templates rather than from the adapter.
		String filterText = editText.getText().length() == 0 ? null : editText.getText().toString();
		adapter.getFilter().filter(filterText);
		TextView textView = (TextView) findViewById(R.id.textViewCount);
		// A display at least 600 pixels wide gets the full res_items text; a narrower one shows
		// only the number.
		if (getWindowManager().getDefaultDisplay().getWidth() >= 600)
			textView.setText(String.format(getString(R.string.res_items), elneFenApplication.CountfilterOutfitTemplates(filterText)));
		else
			textView.setText(String.valueOf(elneFenApplication.CountfilterOutfitTemplates(filterText)));
	}

	/**
	 * No entry is preselected (-1). Choice 0 is edit, and any other choice goes to the delete
	 * confirmation.
	 */
	private void templateActions(final OutfitTemplate outfitTemplate) {
		AlertDialogElement[] alertDialogElements = {new AlertDialogElement(R.string.res_edit, R.drawable.edit),
				new AlertDialogElement(R.string.res_delete, com.library.mapview.R.drawable.delete)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(new AlertDialogAdapter(this, elneFenApplication, alertDialogElements), -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					// The template and the modify action reach OutfitTemplateAdd through the
					// application object; the Intent carries no extras.
					elneFenApplication.selectedOutfitTemplate = outfitTemplate;
					elneFenApplication.selectedOutfitTemplateAction = ElneFenApplication.actionType.modify;
					// Request code 1 is the one onActivityResult checks before rebuilding.
					startActivityForResult(new Intent(OutfitTemplateList.this, OutfitTemplateAdd.class), 1);
				} else {
					AlertDialog.Builder builderDelete = new AlertDialog.Builder(OutfitTemplateList.this);
					builderDelete.setMessage(String.format(getString(R.string.res_delete_question), getString(R.string.res_template).toLowerCase(Locale.getDefault())));
					// Only yes or no can close the confirmation.
					builderDelete.setCancelable(false);
					builderDelete.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The view is rebuilt only when removal reports success; the rebuild
							// also disables the view buttons if no templates remain.
							if (elneFenApplication.removeOutfitTemplate(OutfitTemplateList.this, outfitTemplate))
								changeView();
						}
					});
					builderDelete.setNegativeButton(com.library.mapview.R.string.res_no, null);
					builderDelete.show();
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit rebuilds the view; a cancelled edit leaves the current view and
		// filter untouched.
		if (requestCode == 1 && resultCode == RESULT_OK)
			changeView();
	}

	@Override
	void RefreshColors() {
		super.RefreshColors();
		// All three view buttons get the same hue filter from iconHueColor.
		for (int id : VIEW_BUTTONS)
			((ImageButton) findViewById(id)).setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		((EditText) findViewById(R.id.editTextFilter)).setTypeface(Constants.typeface);
	}
}
