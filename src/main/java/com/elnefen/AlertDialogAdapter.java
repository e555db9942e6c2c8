/*
 * Renders AlertDialogElement rows for a list shown in a dialog: each row has an icon tinted by the
 * application's hue and a name, and is dimmed when the element is disabled. The element's
 * imageResId picks one of three row kinds: -1 for a hidden icon, 0 for a spacer, and anything else
 * for a drawable resource.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class AlertDialogAdapter extends ArrayAdapter<AlertDialogElement> {
		
	private AlertDialogElement[] data;
	private ElneFenApplication elneFenApplication;
	
    public AlertDialogAdapter(Context context, ElneFenApplication elneFenApplication, AlertDialogElement[] elements) {
        super(context, R.layout.listitem_alertdialogelement, elements);
		this.elneFenApplication=elneFenApplication;    
		this.data = elements;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	View view = convertView;
    	if (view == null) {
    		view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_alertdialogelement,null);
           }

    	// The tag holds the layout params from the first inflation, so a recycled view that served
    	// as a spacer gets them back when its new element is not a spacer.
    	ImageView imageViewImage=((ImageView) view.findViewById(R.id.imageViewImage));
    	// Keep the inflated layout params so a reused separator row can be restored.
    	if (imageViewImage.getTag()==null)
    		imageViewImage.setTag(imageViewImage.getLayoutParams());
    	if (data[position].imageResId!=0)
    		imageViewImage.setLayoutParams((ViewGroup.LayoutParams) imageViewImage.getTag());
    	if (data[position].imageResId==-1)
    		imageViewImage.setVisibility(View.INVISIBLE);
    	else if (data[position].imageResId==0) { // a separator
    		// A spacer shrinks the icon to zero width and 50 px height, leaving only vertical
    		// space.
    		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0,50);
    		imageViewImage.setLayoutParams(layoutParams);
    	}
    	else {
	    	imageViewImage.setVisibility(View.VISIBLE);
	    	imageViewImage.setImageResource(data[position].imageResId);
    	}

		// The hue filter is applied to every row kind and is read from the application on each
		// call.
		imageViewImage.setColorFilter(
				GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	TextView textViewName=((TextView) view.findViewById(R.id.textViewName));
		textViewName.setTypeface(Constants.typeface);
		// A positive nameResId wins; otherwise the plain name string is shown.
		if (data[position].nameResId>0)
			textViewName.setText(data[position].nameResId);
		else	
			textViewName.setText(data[position].name);

		// Disabled rows get icon alpha 80 out of 255 and light gray text; enabled rows are
		// restored to full alpha and black, which matters for recycled views.
		if (data[position].isEnabled) {
			imageViewImage.setAlpha(255);
			imageViewImage.setEnabled(true);
			textViewName.setTextColor(Color.BLACK);
			textViewName.setEnabled(true);						
		}
		else {
			imageViewImage.setAlpha(80);
			imageViewImage.setEnabled(false);
			textViewName.setTextColor(Color.LTGRAY);
			textViewName.setEnabled(false);						
		}


	    return view;
    }
    
}
