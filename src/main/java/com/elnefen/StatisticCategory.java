/*
 * Per-category statistics data: parallel lists of sorted values and item ids, an others remainder,
 * and the yearly sum that serves as the percentage base.
 */
package com.elnefen;

import java.util.ArrayList;

public class StatisticCategory
{
	int id;
	ArrayList<Double> newValuesSorted;
	ArrayList<Integer> newIds;
	int numAdds;
	double others;
	double sumValuesPerYear;
	 
	public StatisticCategory(final int id)
	{
		this.id = id;
		newValuesSorted = new ArrayList<Double>();
		newIds = new ArrayList<Integer>();
		numAdds = 0;
		others = 0;
		sumValuesPerYear = 0;
	}
	
}
