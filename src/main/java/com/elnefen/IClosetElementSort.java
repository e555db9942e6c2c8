/*
 * Sorts closet elements in one category, ascending or descending, by a chosen criterion.
 */
package com.elnefen;

public interface IClosetElementSort {
	void sort_ascending(String category, ClosetElement.elementSortCriteria closetElementSortCriteria);
	void sort_descending(String category, ClosetElement.elementSortCriteria closetElementSortCriteria);
}
