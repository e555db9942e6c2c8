/*
 * Screen for entering a category's name and managing its subcategories. onCreate reads the
 * category from elneFenApplication.selectedCategory, and only when one is present does create()
 * wire the buttons and bind the subcategory list; otherwise the screen closes with a cancel
 * result. Saving and deleting go through elneFenApplication and end the screen with RESULT_OK.
 * Adding or editing a subcategory sets the shared selectedCategory, selectedSubCategory and
 * selectedSubCategoryAction fields, then starts SubCategoryAdd with request code 1, whose return
 * makes onActivityResult redraw the list. selectedCategoryAction decides whether the delete and
 * new-subcategory buttons show and whether the keyboard starts hidden.
 */
package com.elnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

/**
 * Adds or edits the category in elneFenApplication.selectedCategory. Edits go straight onto
 * that shared object.
 */
public class CategoryAdd extends BasicActivity {
    /**
     * Set once in onCreate from the shared selection; the listeners read and write it, and
     * onDestroy drops the reference.
     */
    private Category category;
    /**
     * Blocks a second tap on save while one is running. It is reset to false only when the save is
     * rejected or fails, so after a success it stays true until the screen finishes.
     */
    private boolean isPersisting = false;

    @Override
    protected void onDestroy() {
        category = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.categoryadd);
        super.onCreate(savedInstanceState);
        category = elneFenApplication.selectedCategory;
        // Without a selected category nothing is wired up, because create() and its listeners all
        // dereference category.
        if (category == null) {
            this.backWithResultCancel();
        } else {
            create();
        }
    }

    @Override
    void create() {
        super.create();

        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonBack);
        imageButton.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                backWithQuestion();
            }
        });

        imageButton = (ImageButton) findViewById(R.id.imageButtonSave);
        imageButton.setOnClickListener(SaveListener);
        ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
        imageButtonDelete.setOnClickListener(DeleteListener);
        // In add mode the delete button is hidden, and the new-subcategory button below is hidden
        // as well.
        if (elneFenApplication.selectedCategoryAction == ElneFenApplication.actionType.add) {
            imageButtonDelete.setVisibility(View.GONE);
        }
        // imageButton is reused here, so the add-mode visibility check that follows applies to the
        // new-subcategory button.
        imageButton = (ImageButton) findViewById(R.id.imageButtonNew);
        imageButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                // SubCategoryAdd takes its input from these shared fields rather than from intent
                // extras, so all three are set before starting it. Request code 1 makes
                // onActivityResult refresh the list on return.
                Intent intent = new Intent(CategoryAdd.this, SubCategoryAdd.class);
                elneFenApplication.selectedCategory = category;
                elneFenApplication.selectedSubCategory = new SubCategory();
                elneFenApplication.selectedSubCategoryAction = ElneFenApplication.actionType.add;
                CategoryAdd.this.startActivityForResult(intent, 1);
            }
        });
        if (elneFenApplication.selectedCategoryAction == ElneFenApplication.actionType.add) {
            imageButton.setVisibility(View.GONE);
        }

        EditText editText = (EditText) findViewById(R.id.editTextName);
        editText.setText(category.name);

        // The adapter is built once over category.subCategories; RefreshData later only notifies
        // it and never replaces it.
        final ListView listView = (ListView) findViewById(R.id.listViewSubCategories);
        SubCategoryArrayAdapter elementAdapter = new SubCategoryArrayAdapter(this, elneFenApplication,
                category.subCategories);
        listView.setAdapter(elementAdapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubCategory subCategory = (SubCategory) listView.getAdapter().getItem(position);
                subCategoryActions(subCategory);
            }
        });

        RefreshColors();
    }

    /**
     * View.OnClickListener Save Method
     */
    private View.OnClickListener SaveListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (isPersisting == false) {
                isPersisting = true;
                EditText editText = (EditText) findViewById(R.id.editTextName);
                // The name is written into the shared category before validation, and put back
                // when the save is rejected or fails.
                String oldName = category.name;
                category.name = editText.getText().toString();
                if (category.isCompulsoryFieldFilled() == true) {
                    // On success the shared selection points at the first entry in
                    // elneFenApplication.categories whose name equals the saved name, in list
                    // order. With two categories named "Shoes", the earlier one becomes selected.
                    // If no name matches, selectedCategory keeps its current value.
                    if (elneFenApplication.addOrModifyCategory(v.getContext(), category) == true) {
                        for (Category cat : elneFenApplication.categories) {
                            if (cat.name.equals(category.name)) {
                                elneFenApplication.selectedCategory = cat;
                                break;
                            }
                        }
                        // isPersisting is left true here, so further taps do nothing while the
                        // screen finishes.
                        CategoryAdd.this.setResult(Activity.RESULT_OK);
                        CategoryAdd.this.finish();
                    } else {
                        category.name = oldName;
                        isPersisting = false;
                    }
                } else {
                    // A null or empty name fails isCompulsoryFieldFilled, so the error is shown
                    // and save is enabled again.
                    GenericUtils.showError(v.getContext(), getString(R.string.res_compulsoryfieldsareempty));
                    category.name = oldName;
                    isPersisting = false;
                }
            }
        }
    };

    /**
     * View.OnClickListener Delete Method
     */
    private View.OnClickListener DeleteListener = new View.OnClickListener() {
        public void onClick(final View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage(String.format(getString(R.string.res_delete_question),
                    getString(R.string.res_category).toLowerCase(Locale.getDefault())));
            // Not cancelable, so the dialog closes only through yes or no.
            builder.setCancelable(false);
            builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // If the removal returns false the screen stays open, and no error is shown
                    // from here.
                    if (elneFenApplication.removeCategory(v.getContext(), category) == true) {
                        CategoryAdd.this.setResult(Activity.RESULT_OK);
                        CategoryAdd.this.finish();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, which covers both subcategory add and edit. The list is
        // refreshed whatever resultCode comes back, a cancel included.
        switch (requestCode) {
            case 1: {
                RefreshData();
                break;
            }
        }
    }

    @Override
    void RefreshColors() {
        super.RefreshColors();

        // Every action icon gets the same hue filter from iconHueColor, and the name label uses
        // the compulsory text color while the subcategory label uses the normal one.
        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonSave);
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.imageButtonDelete);
        imageButtonDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        ImageButton imageButtonNew = (ImageButton) findViewById(R.id.imageButtonNew);
        imageButtonNew.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

        TextView textView = (TextView) findViewById(R.id.textViewLabelName);
        textView.setTextColor(elneFenApplication.textColorCompulsory);
        textView.setTypeface(Constants.typeface);
        TextView textViewOutfits = (TextView) findViewById(R.id.textViewSubcategories);
        textViewOutfits.setTextColor(elneFenApplication.textColorNormal);
        textViewOutfits.setTypeface(Constants.typeface);
    }

    @Override
    void RefreshData() {
        // Relies on create() having set a SubCategoryArrayAdapter on this list; it only asks the
        // list to redraw from the adapter's current data.
        ListView listViewElements = (ListView) findViewById(R.id.listViewSubCategories);
        SubCategoryArrayAdapter elementAdapter = (SubCategoryArrayAdapter) listViewElements.getAdapter();
        elementAdapter.notifyDataSetChanged();
    }

    private void subCategoryActions(final SubCategory subCategory) {

        // The order of this array fixes what which means in the click handler: index 0 is delete,
        // index 1 is edit.
        AlertDialogElement[] elements = {
                new AlertDialogElement(R.string.res_delete, com.library.mapview.R.drawable.delete),
                new AlertDialogElement(R.string.res_edit, R.drawable.edit)};
        ListAdapter adapter = new AlertDialogAdapter(this, elneFenApplication, elements);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // -1 means no item starts checked; the dialog is dismissed after either choice is handled.
        alertDialog.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CategoryAdd.this);
                        builder.setMessage(String.format(getString(R.string.res_delete_question),
                                getString(R.string.res_subcategory).toLowerCase(Locale.getDefault())));
                        builder.setCancelable(false);
                        builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // On success the list redraws; if removal returns false the list
                                // is left as it was.
                                if (elneFenApplication.removeSubCategory(CategoryAdd.this, category, subCategory) == true) {
                                    RefreshData();
                                }
                            }
                        });
                        builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(CategoryAdd.this, SubCategoryAdd.class);
                        // Same shared-field handoff as the new-subcategory button, but with the
                        // chosen subcategory and the modify action.
                        elneFenApplication.selectedCategory = category;
                        elneFenApplication.selectedSubCategory = subCategory;
                        elneFenApplication.selectedSubCategoryAction = ElneFenApplication.actionType.modify;
                        CategoryAdd.this.startActivityForResult(intent, 1);
                        break;
                    }
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When editing, the soft keyboard starts hidden; in add mode the window's default input
        // mode is kept.
        if (elneFenApplication.selectedCategoryAction == ElneFenApplication.actionType.modify) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
