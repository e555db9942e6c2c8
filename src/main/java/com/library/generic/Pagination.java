package com.library.generic;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * Init must be called first; until then every method does nothing or returns null. Pages are keyed
 * by their index as a string.
 */
public class Pagination {
	private HashMap<String, Object[]> pages;
	public int currentPage;
	public int totalPages;
	// how many pages we store in cache
	private static final int pagesInCache = 3;

	public void Init() {

		currentPage = 0;
		pages = new HashMap<String, Object[]>();

	}

	public void StepBackwar() {

		if (pages == null)
			return;

		if (currentPage > 0) {
			// Eviction runs before the move and only when more than 3 pages are held, so the next
			// setCurrentPage can leave 4 cached.
			if (pages.size() > pagesInCache)
				pages.remove(itemToRemoveFromCache());
			currentPage--;
		}

	}

	public void StepForward() {

		if (pages == null)
			return;

		// The caller sets totalPages, and stepping stops at index totalPages - 1.
		if (currentPage < (totalPages - 1)) {
			if (pages.size() > pagesInCache)
				pages.remove(itemToRemoveFromCache());
			currentPage++;
		}

	}

	public Object[] getCurrentPage() {
		return pages != null ? pages.get(String.valueOf(currentPage)) : null;
	}

	public void setCurrentPage(Object[] listItems) {
		if (pages != null)
			pages.put(String.valueOf(this.currentPage), listItems);
	}

	/**
	 * 
	 * @return counter text such as (1/3), or (0/0) if there are no pages
	 */
	public String getCounterValue() {

		if (totalPages == 0)
			return "(0/0)";

		return "("
				+ NumberFormat.getIntegerInstance().format((currentPage + 1))
				+ "/"
				+ NumberFormat.getIntegerInstance().format(totalPages) + ")";
	}

	/**
	 * Returns the key farthest from currentPage, with the higher key winning a tie: current 2 with
	 * keys 0..4 gives "4".
	 */
	private String itemToRemoveFromCache() {
		/*
		 * This method should return a key pointing to the object in the HashMap
		 * that is most distant to the currentPage.
		 */
		int maxKey = Integer.MIN_VALUE;
		int minKey = Integer.MAX_VALUE;

		/* Loop through keys. */
		for (Object key : pages.keySet().toArray()) {
			// parse key to int
			int keyNumber = Integer.parseInt((String) key);
			// find maxKey
			if (keyNumber > maxKey)
				maxKey = keyNumber;
			// find minKey
			if (keyNumber < minKey)
				minKey = keyNumber;
		}

		/*
		 * Find which of two, absolute value of (maxKey-currentKey) or
		 * minKey-currentKey) is greater and decide which one to remove
		 */
		if (Math.abs(currentPage - minKey) > Math.abs(currentPage - maxKey))
			return String.valueOf(minKey);
		else
			return String.valueOf(maxKey);
	}
}
