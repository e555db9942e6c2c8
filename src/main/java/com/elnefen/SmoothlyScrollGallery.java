package com.elnefen;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Gallery that keeps its scroll position when its children ask for a new layout, for example when
 * an image finishes loading in the background. After each full layout conditionalLayout is set,
 * and later layout passes that neither resize the gallery nor follow a data change are skipped.
 * Callers set conditionalLayout to false right before they change the adapter or its data.
 */
public class SmoothlyScrollGallery extends Gallery {
	public boolean conditionalLayout = false;

	private SpinnerAdapter observedAdapter;
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			conditionalLayout = false;
		}

		public void onInvalidated() {
			conditionalLayout = false;
		}
	};

	public SmoothlyScrollGallery(Context context) {
		super(context);
	}

	public SmoothlyScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (observedAdapter != null)
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		conditionalLayout = false;
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataSetObserver);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (conditionalLayout && !changed)
			return;
		super.onLayout(changed, l, t, r, b);
		conditionalLayout = getChildCount() > 0;
	}
}
