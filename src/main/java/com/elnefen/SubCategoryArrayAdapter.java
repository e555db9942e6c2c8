/*
 * Adapts a list of sub-categories to list rows that show only each name, styled with the
 * application's normal text color and shared typeface. At construction the list is sorted once
 * through the application, using its category sort criterion and direction.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnefen.Category.categorySortCriteria;
import com.elnefen.lite.R;

import java.util.ArrayList;

public class SubCategoryArrayAdapter extends ArrayAdapter<SubCategory> {

    private ArrayList<SubCategory> data;
    private ElneFenApplication elneFenApplication;

    SubCategoryArrayAdapter(Context context, ElneFenApplication elneFenApplication, ArrayList<SubCategory> data) {
        super(context, R.layout.listitem_look, data);
        this.elneFenApplication = elneFenApplication;
        this.data = data;
        // A criterion of none leaves the list in the order it was passed in.
        if (elneFenApplication.categorySortCriter != categorySortCriteria.none) {
            if (elneFenApplication.categorySortType == sortType.ascending)
                sort_ascending(elneFenApplication.categorySortCriter);
            else
                sort_descending(elneFenApplication.categorySortCriter);
        }

    }

    /**
     * Sorting is delegated to the application on the backing list, and the view is then told to
     * redraw the rows.
     */
    public void sort_ascending(categorySortCriteria criter) {
        elneFenApplication.SubCategoriesSortAscending(data, criter);
        notifyDataSetChanged();
    }

    public void sort_descending(categorySortCriteria criter) {
        elneFenApplication.SubCategoriesSortDescending(data, criter);
        notifyDataSetChanged();
    }

    /**
     * Recycled rows are reused; color, text and typeface are set on every call, so a reused row
     * never shows values from another position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.listitem_subcategory, null);
        }
        TextView textName = (TextView) row.findViewById(R.id.textViewName);
        textName.setTextColor(elneFenApplication.textColorNormal);
        textName.setText(data.get(position).name);
        textName.setTypeface(Constants.typeface);
        return row;
    }
}
