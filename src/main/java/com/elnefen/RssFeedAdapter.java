/*
 * Turns RssFeed articles into rows of the listitem_rssfeed layout for a list view. It reuses a
 * recycled row when one is given. Each row gets the title, the description, an underlined
 * publication date and an optional image loaded from a link, with text colours taken from the
 * application object. The same list is passed to ArrayAdapter and also kept in rssFeedList, which
 * getView and getChild index by position.
 */
package com.elnefen;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.List;

/**
 * Custom adapter used to show RSS feed articles.
 */
public class RssFeedAdapter extends ArrayAdapter<RssFeed> {

	private ElneFenApplication elneFenApplication;
	List<RssFeed> rssFeedList = null;

	public RssFeedAdapter(Context context, ElneFenApplication elneFenApplication, List<RssFeed> rssFeed) {
		// Resource id 0 is passed because getView inflates and fills the rows itself.
		super(context, 0, rssFeed);
		this.elneFenApplication = elneFenApplication;
		rssFeedList = rssFeed;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Recycled rows keep whatever the previous article set, so every view below is written on
		// both branches.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.listitem_rssfeed, null);
		}

		final TextView titleTextView = (TextView) view.findViewById(R.id.textViewTitle);
		titleTextView.setText(rssFeedList.get(position).title);
		titleTextView.setTextColor(elneFenApplication.textColorNormal);
		titleTextView.setTypeface(Constants.typeface);

		final TextView titleDescriptionTextView = (TextView) view.findViewById(R.id.textViewTitleDescription);
		titleDescriptionTextView.setText(rssFeedList.get(position).description);
		titleDescriptionTextView.setTextColor(elneFenApplication.textColorData);

		if (rssFeedList.get(position).pubDate != null) {
			final TextView titleUpdateTimeTextView = (TextView) view.findViewById(R.id.feed_updatetime);
			SpannableString content = new SpannableString(rssFeedList.get(position).pubDate);
			// The underline covers the whole date string, from index 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, rssFeedList.get(position).pubDate.length(), 0);
			titleUpdateTimeTextView.setText(content);
			titleUpdateTimeTextView.setTextColor(elneFenApplication.textColorCompulsory);
		} else {
			((TextView) view.findViewById(R.id.feed_updatetime)).setText("");
		}

		final ImageViewWithAnimation imageView = (ImageViewWithAnimation) view.findViewById(R.id.imageViewImage);
		// The image is shown only for a non-null, non-empty link; otherwise it is set to GONE so
		// the row takes no space for it.
		if (rssFeedList.get(position).imgLink != null && !rssFeedList.get(position).imgLink.equals("")) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmapFromInternet(rssFeedList.get(position).imgLink);
		} 
		else imageView.setVisibility(View.GONE);
		
		return(view);
	}

	public RssFeed getChild(int rssFeedPosition) {
		return rssFeedList.get(rssFeedPosition);
	}
}
