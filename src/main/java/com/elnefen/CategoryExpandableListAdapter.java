/*
 * Feeds an expandable list with categories as groups and their matching subcategories as children,
 * and handles the new, delete and edit icons on each category row. The constructor and both sort
 * methods first order elneFenApplication.categories through the application's sort helpers. They
 * then rebuild the group and child lists with generateChildrens and notify the list. Group and
 * child views are bound by position into those lists. The icon handlers hand the chosen category
 * to SubCategoryAdd or CategoryAdd through shared fields on elneFenApplication with request code
 * 1, leaving the hosting activity to react to the result.
 */
package com.elnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows categories as groups and their subcategories as children. Both lists are snapshots built
 * by generateChildrens from elneFenApplication.categories. They must be rebuilt whenever
 * that list changes.
 */
public class CategoryExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Used for inflating rows, building dialogs and starting activities; the icon handlers cast it
     * to Activity, so it must be one.
     */
    private Context context;
    private ElneFenApplication elneFenApplication;
    /**
     * Group list. subCategories holds one child list per group at the same index, so
     * generateChildrens rebuilds both together.
     */
    private ArrayList<Category> categories;
    private ArrayList<ArrayList<SubCategory>> subCategories;
    /**
     * Last filter passed to generateChildrens, kept so that child rows can highlight it; null
     * means no filter.
     */
    private String filterText;

    public CategoryExpandableListAdapter(Context context, ElneFenApplication elneFenApplication) {
        super();
        this.context = context;
        this.elneFenApplication = elneFenApplication;

        // The first build uses no filter, so every subcategory is shown. It takes order and
        // criterion from the application's current settings.
        if (elneFenApplication.categorySortType == sortType.ascending) {
            sort_ascending(null, elneFenApplication.categorySortCriter);
        } else {
            sort_descending(null, elneFenApplication.categorySortCriter);
        }
    }

    /**
     * Sorts the categories in an ascending order according to a given criteria.
     *
     * @param filterText the filter text of categories and subcategories to be displayed in the UI
     * @param sortCriter the sort criteria: none, name, id
     */
    public void sort_ascending(String filterText, Category.categorySortCriteria sortCriter) {
        // The snapshot is taken after the sort call returns, so groups follow the resulting order
        // of elneFenApplication.categories.
        this.elneFenApplication.CategoriesSortAscending(elneFenApplication.categories, sortCriter);
        generateChildrens(filterText);
        notifyDataSetChanged();
    }

    /**
     * Sorts the categories in a descending order according to a given criteria.
     *
     * @param filterText the filter text of categories and subcategories to be displayed in the UI
     * @param sortCriter the sort criteria: none, name, id
     */
    public void sort_descending(String filterText, Category.categorySortCriteria sortCriter) {
        this.elneFenApplication.CategoriesSortDescending(elneFenApplication.categories, sortCriter);
        generateChildrens(filterText);
        notifyDataSetChanged();
    }

    /**
     * Generates the categories and subcategories to be displayed in the searching UI.
     *
     * @param filterText the filter text of categories and subcategories to be displayed in the UI
     */
    void generateChildrens(String filterText) {
        // Categories are never filtered out: a category with no matching subcategory still appears
        // as a group with zero children.
        this.filterText = filterText;
        categories = new ArrayList<Category>();
        subCategories = new ArrayList<ArrayList<SubCategory>>();
        for (Category category : elneFenApplication.categories) {
            categories.add(category);
            // Each category's own subcategory list is sorted with the application's stored sort
            // type and criterion, not with the sortCriter handed to sort_ascending or
            // sort_descending.
            if (elneFenApplication.categorySortType == sortType.ascending) {
                elneFenApplication.SubCategoriesSortAscending(category.subCategories, elneFenApplication.categorySortCriter);
            } else {
                elneFenApplication.SubCategoriesSortDescending(category.subCategories, elneFenApplication.categorySortCriter);
            }
            ArrayList<SubCategory> subCat = new ArrayList<SubCategory>();
            for (SubCategory subCategory : category.subCategories) {
                // Matching is a case-insensitive substring test in the default locale. For
                // example, filter "sh" keeps "T-Shirt" because "T-SHIRT" contains "SH". A null
                // filter keeps every subcategory.
                if (filterText != null) {
                    if (filterText != null && subCategory.name.toUpperCase(Locale.getDefault()).contains(filterText.toUpperCase(Locale.getDefault()))) {
                        subCat.add(subCategory);
                    }
                } else {
                    subCat.add(subCategory);
                }
            }
            subCategories.add(subCat);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int categoryPosition, int subCategoryPosition) {
        SubCategory subCategory = subCategories.get(categoryPosition).get(subCategoryPosition);
        return subCategory;
    }

    @Override
    public long getChildId(int categoryPosition, int subCategoryPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: after a rebuild the
        // same id can point to a different subcategory.
        return subCategoryPosition;
    }

    @Override
    public View getChildView(int categoryPosition, int subCategoryPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        SubCategory subCategory = (SubCategory) getChild(categoryPosition, subCategoryPosition);
        // A recycled row is reused as it is, and only its text, color and typeface are set again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.listitem_subcategory, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textViewName);

        textView.setTextColor(elneFenApplication.textColorNormal);
        // The current filter is passed along so the matching part of the name can be highlighted;
        // it is null when no filter is active.
        GenericUtils.SetTextWithHighLight(textView, subCategory.name, filterText);
        textView.setTypeface(Constants.typeface);

        return convertView;
    }

    @Override
    public int getChildrenCount(int categoryPosition) {
        return subCategories.get(categoryPosition).size();
    }

    @Override
    public Category getGroup(int categoryPosition) {
        return categories.get(categoryPosition);
    }

    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    @Override
    public long getGroupId(int categoryPosition) {
        return categoryPosition;
    }

    @Override
    public View getGroupView(final int categoryPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Category category = getGroup(categoryPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_category, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textViewName);
        textView.setTextColor(elneFenApplication.textColorNormal);
        // The count is the number of children after filtering. With filter "sh", a category "Tops"
        // holding T-Shirt and Jeans shows as "Tops (1)".
        textView.setText(category.name + " (" + getChildrenCount(categoryPosition) + ")");
        textView.setTypeface(Constants.typeface);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewNew);
        imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        // The position is stored as the view's tag, and each icon handler reads it back to find
        // its category.
        imageView.setTag(categoryPosition);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // SubCategoryAdd reads the category, a fresh subcategory and the add action from
                // these shared fields, so they are set before the activity starts.
                Intent intent = new Intent(context, SubCategoryAdd.class);
                elneFenApplication.selectedCategory = getGroup((Integer) view.getTag());
                elneFenApplication.selectedSubCategory = new SubCategory();
                elneFenApplication.selectedSubCategoryAction = ElneFenApplication.actionType.add;
                ((Activity) (context)).startActivityForResult(intent, 1);
            }
        });
        ImageView imageViewDelete = (ImageView) convertView.findViewById(R.id.imageViewDelete);
        imageViewDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        imageViewDelete.setTag(categoryPosition);

        imageViewDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final Category category = getGroup((Integer) view.getTag());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(String.format(context.getString(R.string.res_delete_question), context.getString(R.string.res_category).toLowerCase(Locale.getDefault())));
                builder.setCancelable(false);
                builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After a removal the groups are rebuilt with a null filter, so any active
                        // filter text is dropped. The registered change listener, if any, is then
                        // notified.
                        if (elneFenApplication.removeCategory(context, category) == true) {
                            // Calculate and display elements
                            generateChildrens(null);
                            // Refresh elements list view
                            notifyDataSetChanged();

                            if (elneFenApplication.onClosetElementInOutfitViewChangedListener != null)
                                elneFenApplication.onClosetElementInOutfitViewChangedListener.closetElementInOutfitViewChanged();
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


        ImageView imageViewEdit = (ImageView) convertView.findViewById(R.id.imageViewEdit);
        imageViewEdit.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        imageViewEdit.setTag(categoryPosition);
        imageViewEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // CategoryAdd takes the group's Category object from selectedCategory, and the
                // modify action makes it keep the delete and new-subcategory buttons and start
                // with the keyboard hidden.
                Intent intent = new Intent(context, CategoryAdd.class);
                elneFenApplication.selectedCategory = getGroup((Integer) view.getTag());
                elneFenApplication.selectedCategoryAction = ElneFenApplication.actionType.modify;
                ((Activity) (context)).startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
