package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnefen.lite.R;

/**
 * Rows for the objects of a packing, read straight from packing.objects: picture (front or back
 * as showImageType), name, description, status icon and rating, each only where the row layout
 * has it. checkBoxSelected ticks the object as packed; a stored packing (one in the application's
 * list, as the viewer shows) is written at once, the editor's working copy by its own save.
 * imageButtonDelete takes the object out of the packing and tells the application's
 * onClosetElementInOutfitViewChangedListener. With changeContainerSize the list is made tall
 * enough for every row, as BasicObjectArrayAdapter does for a list inside a ScrollView.
 */
public class BasicObjectInPackingArrayAdapter extends ArrayAdapter<BasicObjectInPacking> {

	private ElneFenApplication elneFenApplication;
	private Packing packing;
	private int itemTemplate;
	private boolean changeContainerSize;
	private int templateHeight = 0;

	BasicObjectInPackingArrayAdapter(Context context, Packing packing, ElneFenApplication elneFenApplication, int itemTemplate, boolean changeContainerSize) {
		super(context, itemTemplate, packing.objects);
		this.packing = packing;
		this.elneFenApplication = elneFenApplication;
		this.itemTemplate = itemTemplate;
		this.changeContainerSize = changeContainerSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView == null)
			view = LayoutInflater.from(getContext()).inflate(itemTemplate, null);
		else
			view = convertView;

		final BasicObjectInPacking basicObjectInPacking = getItem(position);
		BasicObject basicObject = basicObjectInPacking.basicObject;

		ImageViewWithAnimation imageViewImage = (ImageViewWithAnimation) view.findViewById(R.id.imageViewImage);
		if (imageViewImage != null)
			imageViewImage.setImageBitmapFromDataBase(elneFenApplication, basicObject);

		ImageView imageViewStatus = (ImageView) view.findViewById(R.id.imageViewStatus);
		if (imageViewStatus != null) {
			if (basicObject instanceof ClosetElement) {
				imageViewStatus.setVisibility(View.VISIBLE);
				Utils.SetStatusImage(getContext(), ((ClosetElement) basicObject).status, imageViewStatus);
			} else
				imageViewStatus.setVisibility(View.GONE);
		}

		TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
		if (textViewName != null) {
			textViewName.setText(basicObject.name);
			textViewName.setTextColor(elneFenApplication.textColorNormal);
			textViewName.setTypeface(Constants.typeface);
		}

		TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
		if (textViewDescription != null) {
			textViewDescription.setText(basicObject.description);
			textViewDescription.setTextColor(elneFenApplication.textColorNormal);
			textViewDescription.setTypeface(Constants.typeface);
		}

		RatingBar ratingBarRating = (RatingBar) view.findViewById(R.id.ratingBarRating);
		if (ratingBarRating != null) {
			if (basicObject.rating > 0) {
				ratingBarRating.setRating(basicObject.rating);
				ratingBarRating.setVisibility(View.VISIBLE);
			} else
				ratingBarRating.setVisibility(View.GONE);
		}

		CheckBox checkBoxSelected = (CheckBox) view.findViewById(R.id.checkBoxSelected);
		if (checkBoxSelected != null) {
			// Unhooked before the recycled box is set, so setting it is not taken for a tap.
			checkBoxSelected.setOnCheckedChangeListener(null);
			checkBoxSelected.setChecked(basicObjectInPacking.isChecked);
			checkBoxSelected.setVisibility(View.VISIBLE);
			checkBoxSelected.setFocusable(false);
			checkBoxSelected.setTextColor(elneFenApplication.textColorNormal);
			checkBoxSelected.setTypeface(Constants.typeface);
			checkBoxSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					basicObjectInPacking.isChecked = isChecked;
					if (elneFenApplication.packings.contains(packing))
						elneFenApplication.dataManager.persistPacking(packing);
				}
			});
		}

		ImageButton imageButtonDelete = (ImageButton) view.findViewById(R.id.imageButtonDelete);
		if (imageButtonDelete != null) {
			imageButtonDelete.setFocusable(false);
			imageButtonDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					packing.objects.remove(basicObjectInPacking);
					notifyDataSetChanged();
					if (elneFenApplication.onClosetElementInOutfitViewChangedListener != null)
						elneFenApplication.onClosetElementInOutfitViewChangedListener.closetElementInOutfitViewChanged();
				}
			});
		}

		if (changeContainerSize) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (templateHeight < view.getHeight())
						templateHeight = view.getHeight();
					ViewGroup containerView = (ViewGroup) view.getParent();
					if (containerView != null)
						containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getCount() * (templateHeight + 5)));
				}
			});
		}

		return view;
	}
}
