/*
 * Binds an array of GalleryImage objects to grid cells, each with a thumbnail, an up/down sequence
 * control, a selection checkbox and a front/back spinner. Every edit writes straight into the
 * shared array and reruns checkIncosistences, which resets and recomputes each item's conflict
 * mark, redraws the cells and reports whether any conflict remains to the registered listener.
 * Each control keeps its row index in its tag, set on every bind, so its listener always writes to
 * the item the recycled view currently shows.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.elnefen.lite.R;

import java.util.ArrayList;

public class GalleryImageArrayAdapter extends ArrayAdapter<GalleryImage> 
{		
	/**
	 * The same array passed to the base adapter and held by the caller, so edits here change the
	 * caller's GalleryImage objects.
	 */
	private GalleryImage[] data;
	private int itemTemplate;
	private ElneFenApplication elneFenApplication;
	
	GalleryImageArrayAdapter(Context context, GalleryImage[] data, int itemTemplate, ElneFenApplication elneFenApplication) 
	{
		super(context, itemTemplate, data);
		this.data = data;
		this.itemTemplate = itemTemplate;
		this.elneFenApplication = elneFenApplication;
	}	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		// A recycled convertView is reused; only a fresh cell is inflated.
		if (view == null)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			view = layoutInflater.inflate(itemTemplate, null);
		}
		RelativeLayout relativeLayoutContainer=(RelativeLayout)view.findViewById(R.id.relativeLayoutContainer);	
		// has inconsistency
		if (data[position].hasInconsistency) relativeLayoutContainer.setBackgroundResource(R.drawable.border_galleryimage_inconsistency);
		else relativeLayoutContainer.setBackgroundResource(R.drawable.border_galleryimage);
		ImageViewWithAnimation imageViewImage=(ImageViewWithAnimation)view.findViewById(R.id.imageViewImage);			
		imageViewImage.setImageBitmapFromFile(data[position].path);		
		final UpDownButtonView upDownButtonView=(UpDownButtonView)view.findViewById(R.id.upDownButtonSequence);
		upDownButtonView.RefreshColors(elneFenApplication);
		upDownButtonView.setTag(position);
		upDownButtonView.setSpeed(150);
		// The range 1..data.length matches the sequence numbers GalleryImageList walks when
		// saving.
		upDownButtonView.setRange(1, data.length);
		upDownButtonView.setCurrent(data[position].sequence);
		upDownButtonView.setOnCurrentChangedListener(new UpDownButtonView.OnCurrentChangedListener() 
		{
	        @Override
	        public void currentChanged(int current) 
	        {
				data[(Integer)upDownButtonView.getTag()].sequence=current;
				checkIncosistences();
	        }
	    });
		// checkbox
		final CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBoxSelected);
		// The tag is updated before setChecked, so if a listener from an earlier bind fires on a
		// recycled view it writes this item's own value back.
		checkBox.setTag(position);
		checkBox.setChecked(data[position].selected);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    {
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	        {
	        	data[(Integer)checkBox.getTag()].selected=isChecked;
	        	checkIncosistences();
	        } 
	    });
	    // type
	    String[] types={getContext().getResources().getString(R.string.res_front),getContext().getResources().getString(R.string.res_back)};
	     
	    ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, types);
	    adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     
	    final Spinner spinner = (Spinner)view.findViewById(R.id.spinnerType);
	    spinner.setAdapter(adapterType);
	    spinner.setTag(position);
	    spinner.setSelection(data[position].type.ordinal());
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	        {
	        	// Only a real change updates the item and rechecks, so the callback fired by
	        	// setSelection while binding does not trigger a recheck and full redraw.
	        	if (data[(Integer)spinner.getTag()].type!=imageTypes.values()[position])
	        	{
	        		data[(Integer)spinner.getTag()].type=imageTypes.values()[position];
	        		checkIncosistences();
	        	}
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) 
	        {
	        }
	    });
		return (view);
	}
	
	/**
	 * Clears every mark, then for each selected image flags conflicts: more than two images
	 * returned for its sequence number, or more than one selected image sharing both its sequence
	 * and its type. For example, two selected images at sequence 1, one front and one back, pass;
	 * two fronts at sequence 1 are both flagged.
	 */
	private void checkIncosistences()
	{
		boolean hasInconsistencies=false;
		// clear status
		for (GalleryImage image:data) image.hasInconsistency=false;
		// load analysis
		int position=0;
		while (true)
		{
			if (position >= data.length) break;
			if (data[position].selected)
			{
				ArrayList<GalleryImage> imagesWithSequence = Utils.getElementWithSequence(data[position].sequence, data);
				// check count images with sequence
				if (imagesWithSequence.size() > 2)
				{
					hasInconsistencies=true;
					for (GalleryImage image:imagesWithSequence) image.hasInconsistency=true;
				}
				
				// check count images with sequence and type
				ArrayList<GalleryImage> imagesWithTypeAndSequence = getElementWithSequenceAndType(data[position].sequence, data[position].type);
				if (imagesWithTypeAndSequence.size() > 1)
				{
					hasInconsistencies=true;
					for (GalleryImage image:imagesWithTypeAndSequence) image.hasInconsistency=true;
				}
				
			}
			position++;
		}
		// Redraws all cells so borders pick up the new marks; the listener gets the overall
		// result, which GalleryImageList uses to enable or disable saving.
		notifyDataSetChanged();
		if (onHasInconsistencyChangedListener!=null) onHasInconsistencyChangedListener.hasInconsistencyChanged(hasInconsistencies);
	}
	
	public interface OnHasInconsistencyChangedListener 
	{
	    void hasInconsistencyChanged(boolean hasInconsistency);
	}
	private OnHasInconsistencyChangedListener onHasInconsistencyChangedListener;
	public void setOnHasInconsistencyChangedListener(OnHasInconsistencyChangedListener onHasInconsistencyChangedListener) 
	{
	    this.onHasInconsistencyChangedListener = onHasInconsistencyChangedListener;
	}
	
	/**
	 * Counts only selected images, so deselected duplicates never cause a conflict.
	 */
	private ArrayList<GalleryImage> getElementWithSequenceAndType(int sequence, imageTypes type)
	{
		ArrayList<GalleryImage> items = new ArrayList<GalleryImage>();			
		for (GalleryImage item:data)
		{
			if (item.selected && item.sequence == sequence && item.type == type) items.add(item);
		}
		return (items);
	}
}
