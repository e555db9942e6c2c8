// Stand-in for mapviewballoons (com.readystatesoftware.mapviewballoons, not served by any registry):
// called members only, written from the app's callers.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.maps.OverlayItem;
import com.library.mapview.R;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private final LinearLayout layout;
	private TextView title;
	private TextView snippet;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(10, 0, 10, balloonBottomOffset);
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		setupView(context, layout);
		addView(layout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	protected void setupView(Context context, final ViewGroup parent) {
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.balloon_overlay, parent);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		v.findViewById(R.id.balloon_close).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				parent.setVisibility(GONE);
			}
		});
	}

	public void setData(Item item) {
		layout.setVisibility(VISIBLE);
		setBalloonData(item, layout);
	}

	/**
	 * This stub sets both texts as given, even when null, whereas the library hides the title or
	 * snippet view whose text is null.
	 */
	protected void setBalloonData(Item item, ViewGroup parent) {
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
	}
}
