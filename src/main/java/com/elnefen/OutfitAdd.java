/*
 * Edits one outfit on screen. onCreate takes the shared selected outfit, turns both edit modes
 * off, starts an empty undo list and calls create(). create() fills the model frame with one view
 * per stored entry and wires the gallery drop, the toolbar buttons and the data form. Dropped
 * elements and template slots become new views in that frame, and RefreshGallery, RefreshModel and
 * RefreshToolBar bring the gallery, the model image and the buttons back in step after each
 * change. save() reads the form, keeps only the views that hold an element, snapshots them and
 * passes the outfit to addOrModifyOutfit, while onDestroy clears the shared fields this screen
 * set.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;

/**
 * Composes elneFenApplication.selectedOutfit on the model (add or modify by selectedOutfitAction).
 * Each ClosetElementInOutfitView in frameLayoutClosetElementInOutfit edits a clone of one entry, so
 * save() rebuilds the entry list from the views, in their stacking order.
 */
public class OutfitAdd extends BasicActivity {
	/**
	 * The same object as elneFenApplication.selectedOutfit, so save() writes the form values
	 * straight into the shared outfit.
	 */
	private Outfit outfit;
	/**
	 * Created in the global layout listener once the frame has a width, and null before that;
	 * RefreshToolBar checks it for null before touching either grid.
	 */
	private GridLinesWithSelectionView gridLinesWithSelectionView;
	/**
	 * Built together with the selection grid, but added to the frame's parent rather than the
	 * frame; its visibility follows elneFenApplication.grid, not the edit mode.
	 */
	private GridLinesView gridLinesView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.outfitadd);
		super.onCreate(savedInstanceState);
		outfit = elneFenApplication.selectedOutfit;
		// Without a selected outfit the screen leaves at once through backWithResultCancel, and
		// none of the shared state below is set up.
		if (outfit == null) {
			backWithResultCancel();
		} else {
			// The views record their changes only while this list exists.
			elneFenApplication.undo = new ArrayList<Undo>();
			// Both modes start off; RefreshToolBar reads these two flags to colour the delete and
			// block buttons.
			elneFenApplication.isInDeleteMode = false;
			elneFenApplication.isInBlockUnblockMode = false;
			// Lets the views on the model refresh the toolbar after they change, which also
			// updates the undo button; onDestroy unsets the listener.
			elneFenApplication.setOnClosetElementInOutfitViewChangedListener(new ElneFenApplication.OnClosetElementInOutfitViewChangedListener() {
				@Override
				public void closetElementInOutfitViewChanged() {
					RefreshToolBar();
				}
			});
			create();
		}
	}

	@Override
	protected void onDestroy() {
		elneFenApplication.undo = null;
		elneFenApplication.setOnClosetElementInOutfitViewChangedListener(null);
		elneFenApplication.isInDeleteMode = false;
		elneFenApplication.isInBlockUnblockMode = false;
		// Elements placed here were disabled in the gallery; other screens show them normally.
		elneFenApplication.enabledClosetElements();
		elneFenApplication.selectedOutfit = null;
		outfit = null;
		super.onDestroy();
	}

	@Override
	void create() {
		super.create();
		// Keeps the side the user is viewing; snapShot overwrites showImageType, and save() and
		// onActivityResult set it back from this value.
		currentshowImageType = elneFenApplication.showImageType;

		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutClosetElementInOutfit);
		final SmoothlyScrollGallery gallery = (SmoothlyScrollGallery) findViewById(R.id.galleryClosetElements);
		gallery.setAdapter(new ClosetElementArrayAdapter(this, elneFenApplication, R.layout.galleryitem_closetelement));
		// ClosetElementArrayAdapter puts the touched element in the gallery's tag; lifting the
		// finger above the gallery drops it on the model there.
		gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Event coordinates are relative to the gallery, so a negative y means the finger
				// was lifted above its top edge. Adding the gallery's window position and
				// subtracting the frame's converts the point to frame coordinates: with the
				// gallery at window y 900, the frame at y 100 and event y -300, the drop lands at
				// y 500 in the frame.
				if (event.getAction() == MotionEvent.ACTION_UP && v.getTag() instanceof ClosetElement && event.getY() < 0) {
					int[] galleryLocation = new int[2], frameLocation = new int[2];
					v.getLocationInWindow(galleryLocation);
					frameLayout.getLocationInWindow(frameLocation);
					addClosetElement((ClosetElement) v.getTag(), (int) event.getX() + galleryLocation[0] - frameLocation[0],
							(int) event.getY() + galleryLocation[1] - frameLocation[1]);
				}
				// Clearing the tag on every up or cancel means a later lift without a fresh pick
				// drops nothing; returning false leaves the gallery's own scrolling intact.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					v.setTag(null);
				return false;
			}
		});
		// ClosetElementInOutfitView.delete() reaches the gallery through this tag.
		frameLayout.setTag(gallery);
		// Views are added in list order, so the last stored entry ends up on top.
		for (ClosetElementInOutfit closetElementInOutfit : outfit.closetElementsInOutfit)
			frameLayout.addView(new ClosetElementInOutfitView(this, closetElementInOutfit, elneFenApplication));

		// The grids are sized from the model area, known after the first layout.
		frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener fires on every layout pass; the null check builds the grids only
				// once, and the width check skips passes made before the frame has a size.
				if (gridLinesWithSelectionView == null && frameLayout.getWidth() > 0) {
					gridLinesWithSelectionView = new GridLinesWithSelectionView(OutfitAdd.this, elneFenApplication, frameLayout.getWidth(), frameLayout.getHeight());
					// Index 0 puts the selection grid beneath every element view in the frame.
					frameLayout.addView(gridLinesWithSelectionView, 0);
					gridLinesView = new GridLinesView(OutfitAdd.this, elneFenApplication, frameLayout.getWidth(), frameLayout.getHeight());
					gridLinesView.setId(69);
					((ViewGroup) frameLayout.getParent()).addView(gridLinesView, 1);
					// Applies the visibility of the new grids, which RefreshToolBar skipped while
					// they were still null.
					RefreshToolBar();
				}
			}
		});

		findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backWithQuestion();
			}
		});
		findViewById(R.id.imageButtonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.imageButtonModify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap swaps between the form and the model.
				showData(findViewById(R.id.scrollViewData).getVisibility() != View.VISIBLE);
			}
		});
		findViewById(R.id.imageButtonUndo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// undo() does not check for an empty list; RefreshToolBar enables this button only
				// when the list has entries.
				undo();
			}
		});
		findViewById(R.id.imageButtonDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete and block modes exclude each other, so turning one on or off always
				// clears the other.
				elneFenApplication.isInDeleteMode = !elneFenApplication.isInDeleteMode;
				elneFenApplication.isInBlockUnblockMode = false;
				RefreshToolBar();
			}
		});
		findViewById(R.id.imageButtonBlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elneFenApplication.isInBlockUnblockMode = !elneFenApplication.isInBlockUnblockMode;
				elneFenApplication.isInDeleteMode = false;
				RefreshToolBar();
			}
		});
		findViewById(R.id.imageButtonShowType).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elneFenApplication.changeShowImageType();
				// Keeping currentshowImageType in step makes later restores return to the side
				// just chosen.
				currentshowImageType = elneFenApplication.showImageType;
				RefreshModel();
			}
		});
		// free -> grid -> template -> free; entering template mode offers the saved templates.
		findViewById(R.id.buttonEditMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding one modulo 3 cycles through the first three enum values, so ordinal 2
				// goes back to 0. The mode switches even when no templates exist; only then is the
				// template dialog skipped.
				elneFenApplication.editOutfitViewType = outfitEditViewType.values()[(elneFenApplication.editOutfitViewType.ordinal() + 1) % 3];
				if (elneFenApplication.editOutfitViewType == outfitEditViewType.template && elneFenApplication.outfitTemplates.size() > 0)
					chooseTemplate();
				RefreshToolBar();
			}
		});

		((EditText) findViewById(R.id.editTextName)).setText(outfit.name);
		((EditText) findViewById(R.id.editTextDescription)).setText(outfit.description);
		setStyleSpinner(R.id.spinnerStyle, outfit.style);
		setStyleSpinner(R.id.spinnerStyleSecond, outfit.styleSecond);
		((CheckBox) findViewById(R.id.checkBoxSpring)).setChecked(outfit.isForSpring);
		((CheckBox) findViewById(R.id.checkBoxSummer)).setChecked(outfit.isForSummer);
		((CheckBox) findViewById(R.id.checkBoxAutumn)).setChecked(outfit.isForAutumn);
		((CheckBox) findViewById(R.id.checkBoxWinter)).setChecked(outfit.isForWinter);
		((RatingBar) findViewById(R.id.ratingBarRating)).setRating(outfit.rating);

		// Called once all views and the form are filled in, so each refresh sees the final
		// contents.
		RefreshColors();
		RefreshModel();
		RefreshGallery();
		RefreshToolBar();
	}

	private void setStyleSpinner(int id, int style) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elneFenApplication.getStyles());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// A result of -1 means the style is not in the list, and the spinner keeps its first item.
		int position = elneFenApplication.getStylePositionInSpinner(style);
		if (position > -1)
			spinner.setSelection(position);
	}

	/**
	 * Position 0 is "no style" (0); the others are offset by one into the style list.
	 */
	private int getStyleFromSpinner(int id) {
		// For example, position 3 returns the id of styles.get(2).
		int position = ((Spinner) findViewById(id)).getSelectedItemPosition();
		return position > 0 ? elneFenApplication.styles.get(position - 1).id : 0;
	}

	/**
	 * Swaps the model area for the name, description, styles, seasons and rating form.
	 */
	private void showData(boolean show) {
		// Exactly one of the two areas is visible at any time.
		findViewById(R.id.scrollViewData).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.relativeLayoutContainer).setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Free and template modes centre a third-wide square on the drop point; grid mode fills the
	 * grid cell under it.
	 */
	private void addClosetElement(ClosetElement closetElement, int x, int y) {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutClosetElementInOutfit);
		// Both modes size the new element from one grid cell of the frame.
		int width = frameLayout.getWidth() / GridLinesWithSelectionView.numCols;
		int height = frameLayout.getHeight() / GridLinesWithSelectionView.numRows;
		int left, top;
		// With cells of 100 by 120 pixels, a drop at (250, 430) gives column 2 and row 3, so left
		// 200 and top 360. The min and max calls clamp drops outside the frame to the edge cells.
		if (elneFenApplication.editOutfitViewType == outfitEditViewType.grid) {
			elneFenApplication.editOutfitCurrentCol = Math.min(Math.max(x / width, 0), GridLinesWithSelectionView.numCols - 1);
			elneFenApplication.editOutfitCurrentRow = Math.min(Math.max(y / height, 0), GridLinesWithSelectionView.numRows - 1);
			left = elneFenApplication.editOutfitCurrentCol * width;
			top = elneFenApplication.editOutfitCurrentRow * height;
			gridLinesWithSelectionView.invalidate();
		} else {
			// In free and template modes the element is a square one cell wide: with 100-pixel
			// cells, a drop at (250, 430) gives left 200 and top 380.
			height = width;
			left = x - width / 2;
			top = y - height / 2;
		}
		// RefreshGallery then disables the element in the gallery, since it is now on the model.
		frameLayout.addView(new ClosetElementInOutfitView(this, new ClosetElementInOutfit(closetElement), elneFenApplication, left, top, width, height));
		RefreshGallery();
	}

	/**
	 * Lays the chosen template's slots on the model as empty views; tapping one in template mode
	 * picks its element (request 25).
	 */
	private void chooseTemplate() {
		final OutfitTemplateArrayAdapter adapter = new OutfitTemplateArrayAdapter(this, elneFenApplication, R.layout.listitem_alertdialogoutfittemplate);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.res_template);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutClosetElementInOutfit);
				// Each template entry is passed with its own bounds, and the views are added after
				// the existing ones, so the slots lie on top of the elements already placed.
				for (ClosetElementInOutfit slot : adapter.getChild(which).closetElementsInOutfit)
					frameLayout.addView(new ClosetElementInOutfitView(OutfitAdd.this, slot, elneFenApplication, slot.left, slot.top, slot.width, slot.height));
			}
		});
		builder.show();
	}

	private void undo() {
		// Takes the newest record. A deleted view comes back at the end of the frame, on top of
		// the others, whatever its place was before.
		Undo undo = elneFenApplication.undo.remove(elneFenApplication.undo.size() - 1);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutClosetElementInOutfit);
		switch (undo.action) {
			case add:
				frameLayout.removeView(undo.closetElementInOutfitView);
				break;
			case delete:
				frameLayout.addView(undo.closetElementInOutfitView);
				break;
			case modify:
				// A modify record acts on the view's existing entry, and the view is redrawn to
				// show the result.
				undo.copy(undo.closetElementInOutfitView.closetElementInOutfit);
				undo.closetElementInOutfitView.invalidate();
				break;
		}
		// The set of elements on the model and the size of the list have both changed, so the
		// gallery and the undo button are refreshed.
		RefreshGallery();
		RefreshToolBar();
	}

	private ArrayList<ClosetElementInOutfitView> getClosetElementInOutfitViews() {
		ArrayList<ClosetElementInOutfitView> views = new ArrayList<ClosetElementInOutfitView>();
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutClosetElementInOutfit);
		// Skips the grid view and any other child; the list follows child order, from the bottom
		// of the stack to the top.
		for (int i = 0; i < frameLayout.getChildCount(); i++)
			if (frameLayout.getChildAt(i) instanceof ClosetElementInOutfitView)
				views.add((ClosetElementInOutfitView) frameLayout.getChildAt(i));
		return views;
	}

	/**
	 * Elements on the model are disabled in the gallery, so they cannot be dropped twice.
	 */
	private void RefreshGallery() {
		elneFenApplication.removeFilterClosetElements();
		// Empty template slots have no element and are skipped.
		for (ClosetElementInOutfitView view : getClosetElementInOutfitViews())
			if (view.closetElementInOutfit.closetElement != null)
				view.closetElementInOutfit.closetElement.enabled = false;
		SmoothlyScrollGallery gallery = (SmoothlyScrollGallery) findViewById(R.id.galleryClosetElements);
		((ClosetElementArrayAdapter) gallery.getAdapter()).notifyDataSetChanged();
	}

	private void RefreshModel() {
		ImageView imageViewModel = (ImageView) findViewById(R.id.imageViewModel);
		imageViewModel.setImageDrawable(elneFenApplication.getModel(this));
		// On the white model the image view is hidden but keeps its space; the element views are
		// redrawn to pick up the current side.
		imageViewModel.setVisibility(elneFenApplication.model == ElneFenApplication.modelType.white ? View.INVISIBLE : View.VISIBLE);
		for (ClosetElementInOutfitView view : getClosetElementInOutfitViews())
			view.invalidate();
	}

	private void RefreshToolBar() {
		ImageButton imageButtonUndo = (ImageButton) findViewById(R.id.imageButtonUndo);
		// The list is null once the screen is destroyed; alpha 80 dims the disabled button.
		boolean canUndo = elneFenApplication.undo != null && elneFenApplication.undo.size() > 0;
		imageButtonUndo.setEnabled(canUndo);
		imageButtonUndo.setAlpha(canUndo ? 255 : 80);
		// A mode that is on is marked with a red button.
		findViewById(R.id.imageButtonDelete).getBackground().mutate().setColorFilter(elneFenApplication.isInDeleteMode ? Color.RED : Color.WHITE, PorterDuff.Mode.MULTIPLY);
		findViewById(R.id.imageButtonBlock).getBackground().mutate().setColorFilter(elneFenApplication.isInBlockUnblockMode ? Color.RED : Color.WHITE, PorterDuff.Mode.MULTIPLY);
		int[] modeNames = {R.string.res_outfitadd_free, R.string.res_outfitadd_grid, R.string.res_template};
		((Button) findViewById(R.id.buttonEditMode)).setText(modeNames[elneFenApplication.editOutfitViewType.ordinal()]);
		if (gridLinesWithSelectionView != null) {
			gridLinesWithSelectionView.setVisibility(elneFenApplication.editOutfitViewType == outfitEditViewType.grid ? View.VISIBLE : View.GONE);
			// INVISIBLE keeps the grid's place in the layout while hidden.
			gridLinesView.setVisibility(elneFenApplication.grid ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	void RefreshColors() {
		super.RefreshColors();
		int[] imageButtons = {R.id.imageButtonSave, R.id.imageButtonModify, R.id.imageButtonUndo, R.id.imageButtonDelete, R.id.imageButtonBlock, R.id.imageButtonShowType};
		for (int id : imageButtons)
			((ImageButton) findViewById(id)).setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		int[] labels = {R.id.textViewLabelName, R.id.textViewLabelDescription, R.id.textViewLabelStyle, R.id.textViewSeason, R.id.textViewLabelRating};
		for (int id : labels) {
			TextView textView = (TextView) findViewById(id);
			// The name is the compulsory field.
			textView.setTextColor(id == R.id.textViewLabelName ? elneFenApplication.textColorCompulsory : elneFenApplication.textColorNormal);
			textView.setTypeface(Constants.typeface);
		}
	}

	/**
	 * Draws the placed elements (not empty slots or grid lines) with the given side, cropped and
	 * reduced like the other snapshots.
	 */
	private Bitmap snapShot(ArrayList<ClosetElementInOutfitView> views, imageTypes imageType) {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutClosetElementInOutfit);
		// Setting the shared showImageType makes each view draw the requested side; the caller
		// restores it afterwards.
		elneFenApplication.showImageType = imageType;
		// The bitmap starts fully transparent at the frame's size, and the views are drawn in list
		// order, so the stacking is kept before AutoCrop trims the empty margins.
		Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (ClosetElementInOutfitView view : views)
			view.draw(canvas);
		return Utils.getOutfitBitmapReduced(GenericUtils.AutoCrop(bitmap));
	}

	private void save() {
		EditText editTextName = (EditText) findViewById(R.id.editTextName);
		// With an empty name the form is shown and an error raised, and nothing of the outfit is
		// changed.
		if (editTextName.getText().length() == 0) {
			showData(true);
			GenericUtils.showError(this, getString(R.string.res_compulsoryfieldsareempty));
			return;
		}
		outfit.name = editTextName.getText().toString();
		outfit.description = ((EditText) findViewById(R.id.editTextDescription)).getText().toString();
		outfit.style = getStyleFromSpinner(R.id.spinnerStyle);
		outfit.styleSecond = getStyleFromSpinner(R.id.spinnerStyleSecond);
		outfit.isForSpring = ((CheckBox) findViewById(R.id.checkBoxSpring)).isChecked();
		outfit.isForSummer = ((CheckBox) findViewById(R.id.checkBoxSummer)).isChecked();
		outfit.isForAutumn = ((CheckBox) findViewById(R.id.checkBoxAutumn)).isChecked();
		outfit.isForWinter = ((CheckBox) findViewById(R.id.checkBoxWinter)).isChecked();
		outfit.rating = ((RatingBar) findViewById(R.id.ratingBarRating)).getRating();

		// Empty template slots are not part of the outfit.
		ArrayList<ClosetElementInOutfitView> views = new ArrayList<ClosetElementInOutfitView>();
		ArrayList<ClosetElementInOutfit> closetElementsInOutfit = new ArrayList<ClosetElementInOutfit>();
		boolean hasAnyBackImage = false;
		for (ClosetElementInOutfitView view : getClosetElementInOutfitViews()) {
			if (view.closetElementInOutfit.closetElement != null) {
				// hideRectangle is called on each kept view before the snapshots are drawn.
				view.hideRectangle();
				views.add(view);
				closetElementsInOutfit.add(view.closetElementInOutfit);
				// A back image is made only when at least one element has a back image of its own.
				hasAnyBackImage |= view.closetElementInOutfit.closetElement.getImageBack(elneFenApplication) != null;
			}
		}
		outfit.closetElementsInOutfit = closetElementsInOutfit;
		// An outfit with no elements gets no front image.
		outfit.image = views.size() > 0 ? snapShot(views, imageTypes.front) : null;
		outfit.imageBack = hasAnyBackImage ? snapShot(views, imageTypes.back) : null;
		elneFenApplication.showImageType = currentshowImageType;

		// If addOrModifyOutfit returns false the screen stays open with the edited values.
		if (elneFenApplication.addOrModifyOutfit(this, outfit)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen's side is restored whatever the request or result.
		elneFenApplication.showImageType = currentshowImageType;
		// A template slot asked for its element; the slot was brought to the front before.
		if (requestCode == ElneFenApplication.CHOOSE_CLOSET_ELEMENT_FROM_TEMPLATE_REQUEST && resultCode == RESULT_OK
				&& elneFenApplication.selectedClosetElement != null) {
			ArrayList<ClosetElementInOutfitView> views = getClosetElementInOutfitViews();
			// The element goes to the last view in the frame, with no check that this view is an
			// empty slot.
			views.get(views.size() - 1).closetElementInOutfit.closetElement = elneFenApplication.selectedClosetElement;
		}
		// Redrawing and refreshing the gallery show the new element and disable it in the gallery.
		RefreshModel();
		RefreshGallery();
	}
}
