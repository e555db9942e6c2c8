/*
 * A multi-choice washing tip picker built and shown from its constructor as an AlertDialog. Taps
 * toggle tips in the caller's own list, with no more than five selected, and the grid is redrawn
 * after each tap. The dialog cannot be cancelled, so the Accept button is the only way out, and
 * Accept reports the changed list to the listener. A listener set right after construction is
 * still called, because it is read only when Accept is pressed.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;

public class WashingTipsDialog 
{	
	private OnWashingTipChangedListener onWashingTipChangedListener;
	
	public interface OnWashingTipChangedListener 
    {
    	void WashingTipChanged(ArrayList<elementWashingTip> washingTips);
    }
	
	
	/**
	 * The dialog is shown before the constructor returns; washingTips is changed in place, so the
	 * caller's list holds the edits even without a listener.
	 */
	public WashingTipsDialog(Context context, final ElneFenApplication elneFenApplication, final ArrayList<elementWashingTip> washingTips)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.washingtipsdialog, null);
		
		String[] WashingTipsListAux = GenericUtils.enumNameToStringArray(elementWashingTip.values());
		// The constant named none is left out, so the grid has one cell fewer than the enum has
		// constants.
		String[] WashingTipsList = new String[WashingTipsListAux.length -1];
		int i = 0;
		for (String element : WashingTipsListAux)
			if (!element.equals("none"))
				WashingTipsList[i++] = element;
				
		final WashingTipArrayAdapter elementAdapter = new WashingTipArrayAdapter(context, elneFenApplication, WashingTipsList, washingTips);
		GridView gridView = (GridView) view.findViewById(R.id.gridview_washingtips);
		gridView.setAdapter(elementAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) 
			{				
				elementWashingTip selectedWashingTip = elementWashingTip.values()[position];				
				// A selected tip is always removed. An unselected tip is added only while fewer
				// than five are selected, so with five chosen a tap on a new tip does nothing.
				if (washingTips.contains(selectedWashingTip)) 
					washingTips.remove(selectedWashingTip);
				else if (washingTips.size()<5)
					washingTips.add(selectedWashingTip);
				
				// The adapter reads the same list, so redrawing updates the highlights to match
				// the edit.
				elementAdapter.notifyDataSetChanged();						
		} });
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.about_small);
		// The about icon is recolored with the application's icon hue before it is used as the
		// dialog icon.
		BitmapDrawable iconBitmapDrawable = new BitmapDrawable(GenericUtils.BitmapToColor(bitmapDrawable.getBitmap(), elneFenApplication.iconHueColor));
		alertDialogBuilder.setIcon(iconBitmapDrawable);
		alertDialogBuilder.setTitle(R.string.res_selectwashingtips);
		alertDialogBuilder.setView(view);
		// Back and outside taps are ignored, so the user must press Accept to close the dialog.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNeutralButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {				    	
	        @Override
	        public void onClick(DialogInterface dialog, int id) 
	        {
	        	// The list passed is the same instance that was given in and edited in place.
	        	if (onWashingTipChangedListener!=null)
		  			onWashingTipChangedListener.WashingTipChanged(washingTips);
	        }
	    });			
		alertDialogBuilder.show();	
	}
	
	public void setOnWashingTipChangedListener(OnWashingTipChangedListener onWashingTipChangedListener) 
	{
	    this.onWashingTipChangedListener = onWashingTipChangedListener;
	}
}
