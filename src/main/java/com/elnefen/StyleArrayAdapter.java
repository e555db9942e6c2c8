/*
 * Adapts the application's style list to a ListView and draws each name with the current filter
 * text highlighted. The constructor sorts the shared list by the saved criterion and order. The
 * filter builds a new list of styles whose names contain the typed text, ignoring case, and
 * publishResults swaps that list into data and sorts it again. getCount, getView and getChild all
 * read data, so once a filter has run, positions refer to the filtered list rather than to
 * elneFenApplication.styles.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

// ----------------------
// STYLES
// ---------------------------------------------------------------------------------------
public class StyleArrayAdapter extends ArrayAdapter<Style> implements Filterable {
  private ElneFenApplication elneFenApplication;

  //-- Filter
  private VisibilityFilter filter;
  /**
   * Null when no filter is active; otherwise the text passed to the highlight helper for every
   * row.
   */
  private String filterText;
  /**
   * Starts as the same list object as elneFenApplication.styles, so the constructor's sort
   * reorders the application's own list. After the first filter it is a separate list built by
   * performFiltering.
   */
  private ArrayList<Style> data ;


  StyleArrayAdapter(Context context, ElneFenApplication elneFenApplication) {
    super(context, R.layout.listitem_style, elneFenApplication.styles);

    this.elneFenApplication = elneFenApplication;
    this.data = elneFenApplication.styles;

    if (elneFenApplication.styleSortType == sortType.ascending) {
      sort_ascending(elneFenApplication.styleSortCriter);
    } else {
      sort_descending(elneFenApplication.styleSortCriter);
    }

  }

  public void sort_ascending(Style.styleSortCriteria criteria) {
    elneFenApplication.StylesSortAscending(data, criteria);
    this.notifyDataSetChanged();
  }

  public void sort_descending(Style.styleSortCriteria criteria) {
    elneFenApplication.StylesSortDescending(data, criteria);
    this.notifyDataSetChanged();
  }



  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View viewResult = convertView;
    TextView textView;

    if (viewResult == null) {
      LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new row is inflated only when no recycled view is offered; recycled rows are refilled
      // below.
      viewResult = layoutInflater.inflate(R.layout.listitem_style, null);
    }


    textView = (TextView) viewResult.findViewById(R.id.textViewName);
    textView.setTextColor(elneFenApplication.textColorNormal);
    // The name at this position of data is drawn with any occurrence of filterText highlighted.
    GenericUtils.SetTextWithHighLight(textView, data.get(position).name, filterText);
    textView.setTypeface(Constants.typeface);

    return viewResult;
  }

  public Style getChild(int stylePosition) {
    return (data.get(stylePosition));
  }

  @Override
  public int getCount() {
    return data.size();
  }


  // ---------------------------------------------------------------
  // Filter
  // ---------------------------------------------------------------
  @Override
  public Filter getFilter() {
    if (filter==null) {
      filter = new VisibilityFilter();
    }
    return filter;
  }

  private class VisibilityFilter extends Filter {
    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence prefix, Filter.FilterResults results) {
      // This is the list built in performFiltering, which now replaces what the adapter shows.
      data = (ArrayList<Style>) results.values;

      // An empty prefix counts as no filter, so nothing gets highlighted.
      filterText = (prefix != null && prefix.length() > 0) ? prefix.toString() : null;

      // With criterion none the new list keeps the order of elneFenApplication.styles, because
      // performFiltering copies in that order.
      if (elneFenApplication.styleSortCriter != Style.styleSortCriteria.none) {
        if (elneFenApplication.styleSortType == sortType.ascending) {
          sort_ascending(elneFenApplication.styleSortCriter);
        } else {
          sort_descending(elneFenApplication.styleSortCriter);
        }
      }

      // An empty result invalidates the data set instead of only reporting a change.
      if (results.count > 0) {
        notifyDataSetChanged();
      } else {
        notifyDataSetInvalidated();
      }
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence prefix) {
      Filter.FilterResults results = new Filter.FilterResults();
      ArrayList<Style> styles = new ArrayList<>();

      // A null or empty prefix copies every style, so the empty-filter and unfiltered cases look
      // the same.
      if (prefix!=null && prefix.toString().length()>0) {

        for (Style style: elneFenApplication.styles) {
          // Both sides are uppercased in the default locale, so the prefix "red" matches a style
          // named "Dark Red".
          if (style.name.toUpperCase(Locale.getDefault()).contains(prefix.toString().toUpperCase(Locale.getDefault())))
            styles.add(style);
        }
      } else {

        for (Style style: elneFenApplication.styles){
          styles.add(style);
        }
      }

      results.values = styles;
      results.count = styles.size();

      return results;
    }
  }



}
