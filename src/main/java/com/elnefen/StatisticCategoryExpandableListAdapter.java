/*
 * Shows statistics as an expandable list with one group per category and one child per item,
 * giving the item's share of the category's yearly sum. generateChildrens turns the
 * StatisticCategory array into parallel lists of category ids and child rows, adding an others row
 * when a remainder exists. It then drops categories with no rows, so the two lists keep matching
 * indexes. Group views show the category name and row count, and child views show the item's
 * image, name and percentage.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.ArrayList;

public class StatisticCategoryExpandableListAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private ElneFenApplication elneFenApplication;
	private StatisticCategory[] statisticCategories;
	private ArrayList<Integer> categories;
	private ArrayList<ArrayList<StatisticElement>> statisticElements;

	public StatisticCategoryExpandableListAdapter(final Context context, final ElneFenApplication elneFenApplication, final StatisticCategory[] statisticCategories)
	{
		this.context = context;
		this.elneFenApplication = elneFenApplication;
		this.statisticCategories = statisticCategories;
		// Builds the group and child lists here so the counts are ready as soon as the adapter is
		// attached.
		generateChildrens(null);
	}

	void generateChildrens(final String filter)
	{
		// Both lists are rebuilt from scratch, so a later call replaces all earlier groups.
		categories = new ArrayList<Integer>();
		statisticElements = new ArrayList<ArrayList<StatisticElement>>();

		for (StatisticCategory statisticCategory : statisticCategories)
		{
			categories.add(statisticCategory.id);

			ArrayList<StatisticElement> statisticElementList = new ArrayList<StatisticElement>();

			for (int i = 0; i < statisticCategory.newIds.size(); i++)
			{
				StatisticElement statisticElement = new StatisticElement();
				statisticElement.id = statisticCategory.newIds.get(i);

				// Share of the yearly sum, rounded to a whole number. Math.round returns a long
				// that is stored as a double, so 30 of 120 becomes 25.0 and prints as "25.0%".
				double value = Math.round(statisticCategory.newValuesSorted.get(i) * 100 / statisticCategory.sumValuesPerYear);

				statisticElement.value = String.valueOf(value)+ "%";
				statisticElementList.add(statisticElement);
			}

			// The remainder row keeps the default id of -1 from StatisticElement's constructor.
			if(statisticCategory.others > 0)
			{
				StatisticElement statisticElement = new StatisticElement();
				
				double value = Math.round(statisticCategory.others  * 100 / statisticCategory.sumValuesPerYear);

				statisticElement.value = String.valueOf(value)+ "%";
				statisticElementList.add(statisticElement);
			}
			
			statisticElements.add(statisticElementList);
		}

		ArrayList<Integer> itemsToDelete = new ArrayList<Integer>();
		
		for (int i = 0; i < statisticElements.size(); i++)
		{
			// Inserting at index 0 reverses the order, so the list holds indexes from highest to
			// lowest.
			if(statisticElements.get(i).size() == 0)
				itemsToDelete.add(0, i);
		}

		//Delete in descending order
		for (int i : itemsToDelete)
		{
			// Removing the highest index first keeps the lower indexes valid. i is an int, so
			// remove(int) removes by position, not by value.
			categories.remove(i);
			statisticElements.remove(i);
		}
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return statisticElements.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		StatisticElement statisticElement = (StatisticElement) getChild(groupPosition, childPosition);
		ClosetElement closetElement = elneFenApplication.getClosetElementById(statisticElement.id);
		
		if (view == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.listitem_statisticelementbycategory, null);
		}

		ImageViewWithAnimation imageView = (ImageViewWithAnimation) view.findViewById(R.id.imageViewImage);
		imageView.setImageBitmapFromDataBase(elneFenApplication,closetElement);
		 
		TextView textView = (TextView) view.findViewById(R.id.textViewName);
		textView.setTextColor(elneFenApplication.textColorNormal);
		// When no closet element matches the id, as may happen for the others row, the name falls
		// back to the others string.
		if (closetElement != null)
			textView.setText(closetElement.name);
		else
			textView.setText(R.string.res_others);
		textView.setTypeface(Constants.typeface);

		textView = (TextView) view.findViewById(R.id.textViewValue);
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setText(statisticElement.value);
		textView.setTypeface(Constants.typeface);
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return statisticElements.get(groupPosition).size();
	}

	@Override
	public Category getGroup(int groupPosition)
	{
		// Maps the group index through the filtered id list, so the group matches
		// statisticElements at the same index.
		return elneFenApplication.getCategoryById(categories.get(groupPosition));
	}

	@Override
	public int getGroupCount()
	{
		return categories.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		String category = "";

		Category categoryObj = getGroup(groupPosition);
		if (categoryObj != null)
			category = categoryObj.name;

		if (view == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.listitem_closetelementcategory, null);
		}

		TextView textView = (TextView) view.findViewById(R.id.textViewName);
		textView.setTextColor(elneFenApplication.textColorNormal);
		// The bracketed count is the number of child rows, including any others row, such as
		// "Shirts (4)".
		textView.setText(category + " ("+ getChildrenCount(groupPosition) + ")");
		textView.setTypeface(Constants.typeface);
		
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
