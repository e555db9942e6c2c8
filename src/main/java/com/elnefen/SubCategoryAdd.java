/*
 * Provides the screen that edits one sub-category of a category: its name, a grid position (X 0–6,
 * Y 0–8), a size in columns and rows, and a random-outfit flag. onCreate takes the category and
 * sub-category from the application's current selection, and falls back to ids saved in the bundle
 * when no category is selected. create() fills the widgets from the sub-category and wires
 * listeners that keep each size bar inside the grid and redraw the selected cells. Save copies
 * widget values into the shared sub-category and rolls them back if validation or persisting
 * fails. Rotation is handled in place by snapshotting the widgets, reloading the layout and
 * restoring them.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.ElneFenApplication.actionType;
import com.elnefen.UpDownButtonView.OnCurrentChangedListener;
import com.elnefen.lite.R;

import java.util.Locale;

public class SubCategoryAdd extends BasicActivity {
    /**
     * Parent whose subCategories list is searched after a successful save; taken from
     * elneFenApplication.selectedCategory in onCreate and cleared in onDestroy.
     */
    private Category category;
    /**
     * Same instance as elneFenApplication.selectedSubCategory, so Save writes into the shared
     * object directly; that is why a failed save has to put the old values back.
     */
    private SubCategory subCategory;
    /**
     * Blocks a second save from repeated taps while one is running; it is reset only on failure,
     * because success finishes the activity.
     */
    private boolean isPersisting;

    private OnClickListener SaveListener = new OnClickListener() {
        public void onClick(View v) {
            if (isPersisting == false) {
                isPersisting = true;

                // Snapshot the current values before the widgets overwrite them, so
                // restoreSubCategory can undo the edit if validation or persisting fails.
                String oldName = subCategory.name;
                int oldPosX = subCategory.posX;
                int oldPosY = subCategory.posY;
                int oldNumCols = subCategory.numCols;
                int oldNumRows = subCategory.numRows;
                boolean oldUseCreateRandomOutfit = subCategory.useCreateRandomOutfit;

                EditText editTextName = (EditText) findViewById(R.id.editTextName);
                subCategory.name = editTextName.getText().toString();

                UpDownButtonView upDownButtonPosX = (UpDownButtonView) findViewById(R.id.upDownButtonPosX);
                // mCurrent is read as a field; its value lies in the range set in create (0–6
                // here, 0–8 for Y).
                subCategory.posX = upDownButtonPosX.mCurrent;

                UpDownButtonView upDownButtonPosY = (UpDownButtonView) findViewById(R.id.upDownButtonPosY);
                subCategory.posY = upDownButtonPosY.mCurrent;

                SeekBar seekBarNumCols = (SeekBar) findViewById(R.id.seekBarNumCols);
                // Progress is the column count; create and the X listener cap it at 7 - posX.
                subCategory.numCols = seekBarNumCols.getProgress();

                SeekBar seekBarNumRows = (SeekBar) findViewById(R.id.seekBarNumRows);
                subCategory.numRows = seekBarNumRows.getProgress();

                CheckBox checkBoxUseCreateRandomOutfit = (CheckBox) findViewById(R.id.checkBoxUseCreateRandomOutfit);
                subCategory.useCreateRandomOutfit = checkBoxUseCreateRandomOutfit.isChecked();

                // Validation runs on the object after the new widget values have been copied in,
                // not on the old values.
                if (subCategory.isCompulsoryFieldFilled()) {
                    if (elneFenApplication.addOrModifySubCategory(v.getContext(), category, subCategory)) {
                        // The saved sub-category is found again by name and made the current
                        // selection; if several share a name, the first in the list wins.
                        for (SubCategory subCat : category.subCategories) {
                            if (subCat.name.equals(subCategory.name)) {
                                elneFenApplication.selectedSubCategory = subCat;
                                break;
                            }
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On a persisting failure the shared object is rolled back and the guard
                        // is cleared, so the user can correct the input and tap Save again.
                        restoreSubCategory(oldName, oldPosX, oldPosY, oldNumCols, oldNumRows, oldUseCreateRandomOutfit);
                        isPersisting = false;
                    }
                } else {
                    GenericUtils.showError(v.getContext(), getString(R.string.res_compulsoryfieldsareempty));
                    restoreSubCategory(oldName, oldPosX, oldPosY, oldNumCols, oldNumRows, oldUseCreateRandomOutfit);
                    isPersisting = false;
                }
            }
        }
    };

    private OnClickListener DeleteListener = new OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            // The question is formatted with the lowercased sub-category label, using the default
            // locale for the case change.
            builder.setMessage(String.format(getString(R.string.res_delete_question),
                    getString(R.string.res_subcategory).toLowerCase(Locale.getDefault())));
            // Not cancelable, so the back key or a tap outside cannot dismiss the dialog; the user
            // has to pick yes or no.
            builder.setCancelable(false);
            builder.setPositiveButton(com.library.mapview.R.string.res_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only a successful removal closes the screen with RESULT_OK;
                            // otherwise the dialog closes and the editor stays open.
                            if (elneFenApplication.removeSubCategory(v.getContext(), category, subCategory)) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
            builder.setNegativeButton(com.library.mapview.R.string.res_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
    };

    /**
     * Writes the snapshot taken at the start of Save back into the shared sub-category, field by
     * field.
     */
    private void restoreSubCategory(String name, int posX, int posY, int numCols, int numRows,
                                    boolean useCreateRandomOutfit) {
        subCategory.name = name;
        subCategory.posX = posX;
        subCategory.posY = posY;
        subCategory.numCols = numCols;
        subCategory.numRows = numRows;
        subCategory.useCreateRandomOutfit = useCreateRandomOutfit;
    }

    @Override
    protected void onDestroy() {
        // Drops the references to the shared objects when the activity ends.
        subCategory = null;
        category = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {

        super.onSaveInstanceState(state);
        // The "id" and "id2" keys let onCreate find the category and sub-category again when the
        // application no longer has them selected; each key is written only when its selection is
        // non-null.
        if (elneFenApplication.selectedCategory != null)
            state.putInt("id", elneFenApplication.selectedCategory.id);

        if (elneFenApplication.selectedSubCategory != null)
            state.putInt("id2", elneFenApplication.selectedSubCategory.id);

        // Widget values are saved as the user left them, including unsaved edits;
        // onConfigurationChanged also calls this directly with its own bundle.
        EditText editTextName = (EditText) findViewById(R.id.editTextName);
        state.putString("name", editTextName.getText().toString());

        UpDownButtonView upDownButtonPosX = (UpDownButtonView) findViewById(R.id.upDownButtonPosX);
        state.putInt("posX", upDownButtonPosX.mCurrent);

        UpDownButtonView upDownButtonPosY = (UpDownButtonView) findViewById(R.id.upDownButtonPosY);
        state.putInt("posY", upDownButtonPosY.mCurrent);

        SeekBar seekBarNumCols = (SeekBar) findViewById(R.id.seekBarNumCols);
        state.putInt("numCols", seekBarNumCols.getProgress());

        SeekBar seekBarNumRows = (SeekBar) findViewById(R.id.seekBarNumRows);
        state.putInt("numRows", seekBarNumRows.getProgress());

        CheckBox checkBoxUseCreateRandomOutfit = (CheckBox) findViewById(R.id.checkBoxUseCreateRandomOutfit);
        state.putBoolean("useCreateRandomOutfit", checkBoxUseCreateRandomOutfit.isChecked());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onConfigurationChanged passes a bundle it has just filled, so both callers reach this
        // block with the keys onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            EditText editTextName = (EditText) findViewById(R.id.editTextName);
            editTextName.setText(savedInstanceState.getString("name"));

            UpDownButtonView upDownButtonPosX = (UpDownButtonView) findViewById(R.id.upDownButtonPosX);
            upDownButtonPosX.setCurrent(savedInstanceState.getInt("posX"));

            UpDownButtonView upDownButtonPosY = (UpDownButtonView) findViewById(R.id.upDownButtonPosY);
            upDownButtonPosY.setCurrent(savedInstanceState.getInt("posY"));

            SeekBar seekBarNumCols = (SeekBar) findViewById(R.id.seekBarNumCols);
            seekBarNumCols.setProgress(savedInstanceState.getInt("numCols"));

            SeekBar seekBarNumRows = (SeekBar) findViewById(R.id.seekBarNumRows);
            seekBarNumRows.setProgress(savedInstanceState.getInt("numRows"));

            CheckBox checkBoxUseCreateRandomOutfit = (CheckBox) findViewById(R.id.checkBoxUseCreateRandomOutfit);
            checkBoxUseCreateRandomOutfit.setChecked(savedInstanceState.getBoolean("useCreateRandomOutfit"));
        }
    }

    /**
     * Called instead of recreating the activity when it handles the change itself. Order matters:
     * widgets are snapshotted before setContentView replaces them, and create() refills the new
     * views from subCategory, which still holds the last saved values. So onRestoreInstanceState
     * has to run last to bring back unsaved edits.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        final Bundle saveActivity = new Bundle();
        onSaveInstanceState(saveActivity);

        // Reinflating lets the layout for the new orientation be used; create() then resizes the
        // grid for that orientation.
        setContentView(R.layout.subcategoryadd);
        onResume();
        create();

        onRestoreInstanceState(saveActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so views already exist during the base
        // class's onCreate.
        setContentView(R.layout.subcategoryadd);
        super.onCreate(savedInstanceState);

        // Recovery from the bundle runs only when the application holds no selected category; an
        // existing selection is used as is.
        if (elneFenApplication.selectedCategory == null) {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("id")) {
                    int categoryId = savedInstanceState.getInt("id");
                    elneFenApplication.selectedCategory = elneFenApplication.getCategoryById(categoryId);
                    if (elneFenApplication.selectedCategory != null) {

                        if (elneFenApplication.selectedSubCategory == null) {
                            if (savedInstanceState != null) {
                                if (savedInstanceState.containsKey("id2")) {
                                    int subcategoryId = savedInstanceState.getInt("id2");
                                    // In add mode a fresh SubCategory replaces the saved one;
                                    // otherwise the id is looked up inside the recovered category.
                                    if (elneFenApplication.selectedSubCategoryAction == actionType.add) {
                                        elneFenApplication.selectedSubCategory = new SubCategory();
                                    } else {
                                        elneFenApplication.selectedSubCategory = elneFenApplication
                                                .getSubCategoryById(elneFenApplication.selectedCategory, subcategoryId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        category = elneFenApplication.selectedCategory;
        subCategory = elneFenApplication.selectedSubCategory;
        // Without both objects there is nothing to edit, so the screen closes with a cancel result
        // and no listeners are wired.
        if (category != null && subCategory != null) {
            create();
        } else {
            backWithResultCancel();
        }
    }

    @Override
    void create() {
        // Also called from onConfigurationChanged after a new layout is set, so every listener and
        // widget value here is bound again to the new views.
        super.create();
        ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                backWithQuestion();
            }
        });

        ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
        imageButtonSave.setOnClickListener(SaveListener);

        ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
        imageButtonDelete.setOnClickListener(DeleteListener);
        // A sub-category being added has nothing to delete, so the button is hidden in add mode.
        if (elneFenApplication.selectedSubCategoryAction == actionType.add)
            imageButtonDelete.setVisibility(View.GONE);

        final EditText editText = (EditText) findViewById(R.id.editTextName);
        editText.setText(subCategory.name);
        // Hides the soft keyboard when the name field loses focus; the other widgets call
        // clearFocus on it for this reason.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    EditText editText = (EditText) v;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        UpDownButtonView upDownButtonPosX = (UpDownButtonView) findViewById(R.id.upDownButtonPosX);
        upDownButtonPosX.RefreshColors(elneFenApplication);
        upDownButtonPosX.setSpeed(150);
        // X runs from 0 to 6, so the grid is 7 cells wide.
        upDownButtonPosX.setRange(0, 6);
        upDownButtonPosX.setCurrent(subCategory.posX);
        upDownButtonPosX.setOnCurrentChangedListener(new OnCurrentChangedListener() {
            public void currentChanged(int newCurrent) {
                editText.clearFocus();
                SeekBar seekBarNumCols = (SeekBar) findViewById(R.id.seekBarNumCols);
                // Caps the column count so the block ends inside the grid: max = 7 - posX, so posX
                // 4 allows 3 columns (cells 4, 5, 6) and posX 0 allows 7. A larger current value
                // is cut down to the new max before the cells are redrawn.
                seekBarNumCols.setMax(6 - newCurrent + 1);
                if (seekBarNumCols.getProgress() > seekBarNumCols.getMax())
                    seekBarNumCols.setProgress(seekBarNumCols.getMax());
                RefreshSelectedCells();
            }
        });

        UpDownButtonView upDownButtonPosY = (UpDownButtonView) findViewById(R.id.upDownButtonPosY);
        upDownButtonPosY.RefreshColors(elneFenApplication);
        upDownButtonPosY.setSpeed(150);
        // Y runs from 0 to 8, so the grid is 9 cells high.
        upDownButtonPosY.setRange(0, 8);
        upDownButtonPosY.setCurrent(subCategory.posY);
        upDownButtonPosY.setOnCurrentChangedListener(new OnCurrentChangedListener() {
            public void currentChanged(int newCurrent) {
                editText.clearFocus();
                SeekBar seekBarNumRows = (SeekBar) findViewById(R.id.seekBarNumRows);
                // The same cap for rows: max = 9 - posY, so posY 8 allows one row and posY 0
                // allows 9.
                seekBarNumRows.setMax(8 - newCurrent + 1);
                if (seekBarNumRows.getProgress() > seekBarNumRows.getMax())
                    seekBarNumRows.setProgress(seekBarNumRows.getMax());
                RefreshSelectedCells();
            }
        });

        SeekBar seekBarNumCols = (SeekBar) findViewById(R.id.seekBarNumCols);
        // Sets the initial max from the stored position, clamping a stored column count that would
        // run past the grid edge; for example posX 5 with numCols 4 shows 2.
        seekBarNumCols.setMax(6 - subCategory.posX + 1);
        if (subCategory.numCols > seekBarNumCols.getMax())
            seekBarNumCols.setProgress(seekBarNumCols.getMax());
        else
            seekBarNumCols.setProgress(subCategory.numCols);
        // onProgressChanged also fires for programmatic progress changes, such as the clamping in
        // the position listeners, so the drawn selection follows the bar in every case.
        seekBarNumCols.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                editText.clearFocus();
                RefreshSelectedCells();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarNumRows = (SeekBar) findViewById(R.id.seekBarNumRows);
        // Rows get the same clamp as columns, using the Y range: the max is 9 - posY.
        seekBarNumRows.setMax(8 - subCategory.posY + 1);
        if (subCategory.numRows > seekBarNumRows.getMax())
            seekBarNumRows.setProgress(seekBarNumRows.getMax());
        else
            seekBarNumRows.setProgress(subCategory.numRows);
        seekBarNumRows.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                editText.clearFocus();
                RefreshSelectedCells();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        CheckBox checkBoxUseCreateRandomOutfit = (CheckBox) findViewById(R.id.checkBoxUseCreateRandomOutfit);
        // Only the checkbox state is copied here; its value reaches the sub-category only when
        // Save runs.
        checkBoxUseCreateRandomOutfit.setChecked(subCategory.useCreateRandomOutfit);

        GridRectanglesView gridRectanglesViewCells = (GridRectanglesView) findViewById(R.id.gridRectanglesViewCells);
        int orientation = getResources().getConfiguration().orientation;
        // In landscape the grid and the form scroll view each take half the display width, side by
        // side; in portrait the grid takes the full width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (getWindowManager().getDefaultDisplay().getWidth() / 2, LayoutParams.WRAP_CONTENT);
            gridRectanglesViewCells.setLayoutParams(params);

            ScrollView scrollViewData = (ScrollView) findViewById(R.id.scrollViewData);
            LinearLayout.LayoutParams paramsData = new LinearLayout.LayoutParams
                    (getWindowManager().getDefaultDisplay().getWidth() / 2, LayoutParams.MATCH_PARENT);
            scrollViewData.setLayoutParams(paramsData);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (getWindowManager().getDefaultDisplay().getWidth(), LayoutParams.WRAP_CONTENT);
            gridRectanglesViewCells.setLayoutParams(params);
        }

        // Draw the selection once the grid has been laid out, then stop listening
        ViewTreeObserver vto = gridRectanglesViewCells.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                GridRectanglesView gridRectanglesViewCells = (GridRectanglesView) findViewById(R.id.gridRectanglesViewCells);
                RefreshSelectedCells();
                ViewTreeObserver obs = gridRectanglesViewCells.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });
        // Colors are applied after every widget is bound, each time create runs.
        RefreshColors();
    }

    /**
     * Tints the save and delete icons with the application's hue and styles the labels; the name
     * label uses the compulsory text color, which marks it as required.
     */
    void RefreshColors() {
        super.RefreshColors();

        ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
        imageButtonSave.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

        ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
        imageButtonDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

        TextView textViewLabelName = (TextView) findViewById(R.id.textViewLabelName);
        textViewLabelName.setTextColor(elneFenApplication.textColorCompulsory);
        textViewLabelName.setTypeface(Constants.typeface);

        CheckBox checkBoxUseCreateRandomOutfit = (CheckBox) findViewById(R.id.checkBoxUseCreateRandomOutfit);
        checkBoxUseCreateRandomOutfit.setTextColor(elneFenApplication.textColorNormal);
        checkBoxUseCreateRandomOutfit.setTypeface(Constants.typeface);

        TextView textViewLabelArrangeElements = (TextView) findViewById(R.id.textViewLabelArrangeElements);
        textViewLabelArrangeElements.setTextColor(elneFenApplication.textColorNormal);
        textViewLabelArrangeElements.setTypeface(Constants.typeface);

        TextView textViewLabelPosition = (TextView) findViewById(R.id.textViewLabelPosition);
        textViewLabelPosition.setTextColor(elneFenApplication.textColorNormal);
        textViewLabelPosition.setTypeface(Constants.typeface);

        TextView textViewLabelSize = (TextView) findViewById(R.id.textViewLabelSize);
        textViewLabelSize.setTextColor(elneFenApplication.textColorNormal);
        textViewLabelSize.setTypeface(Constants.typeface);
    }

    /**
     * Reads the selection from the widgets, not from subCategory, so it shows unsaved edits.
     * Despite their names, row1 holds the X position and col1 the Y position. The view receives
     * inclusive start and end pairs: posX 2 with 3 columns gives 2..4, and posY 1 with 2 rows
     * gives 1..2. A count of 0 makes the end one less than the start.
     */
    private void RefreshSelectedCells() {
        UpDownButtonView upDownButtonPosX = (UpDownButtonView) findViewById(R.id.upDownButtonPosX);
        int row1 = upDownButtonPosX.mCurrent;
        UpDownButtonView upDownButtonPosY = (UpDownButtonView) findViewById(R.id.upDownButtonPosY);
        int col1 = upDownButtonPosY.mCurrent;
        SeekBar seekBarNumCols = (SeekBar) findViewById(R.id.seekBarNumCols);
        int numCols = seekBarNumCols.getProgress();
        SeekBar seekBarNumRows = (SeekBar) findViewById(R.id.seekBarNumRows);
        int numRows = seekBarNumRows.getProgress();
        GridRectanglesView gridRectanglesViewCells = (GridRectanglesView) findViewById(R.id.gridRectanglesViewCells);
        gridRectanglesViewCells.SetSelecctedCells(row1, row1 + numCols - 1, col1, col1 + numRows - 1, elneFenApplication);
    }

    /**
     * When an existing sub-category is being modified, the keyboard is kept hidden on entry; in
     * add mode the default soft input behavior is left in place.
     */
    public void onStart() {
        super.onStart();
        if (elneFenApplication.selectedSubCategoryAction == actionType.modify) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
