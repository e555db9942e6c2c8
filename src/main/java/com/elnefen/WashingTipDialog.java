/*
 * A single-choice washing tip picker shown in a grid, with the current tip highlighted. Tapping a
 * tip reports it to an optional listener and closes the dialog. Tapping the tip that is already
 * selected reports none instead, which clears the choice.
 */
package com.elnefen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;

public class WashingTipDialog extends Dialog 
{	
	private ElneFenApplication elneFenApplication;
	/**
	 * Tip selected when the dialog opened; it is compared with the tapped tip to detect a
	 * deselect.
	 */
	private elementWashingTip washingTip;
	private OnWashingTipChangedListener onWashingTipChangedListener;
	
	public interface OnWashingTipChangedListener 
    {
    	void WashingTipChanged(elementWashingTip washingTip);
    }
	
	
	public WashingTipDialog(Context context, ElneFenApplication elneFenApplication, elementWashingTip washingTip)
	{
		super(context);
		this.elneFenApplication = elneFenApplication;
		this.washingTip = washingTip;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.washingtipsdialog);
		this.setTitle(R.string.res_selectwashingtips);
				
		String[] WashingTipsListAux = GenericUtils.enumNameToStringArray(elementWashingTip.values());
		// The array is one shorter than the enum because the single constant named none is left
		// out of the grid.
		String[] WashingTipsList = new String[WashingTipsListAux.length -1];
		int i = 0;
		for (String element : WashingTipsListAux)
			if (!element.equals("none"))
				WashingTipsList[i++] = element;
		
		ArrayList<elementWashingTip> washingTips = new ArrayList<elementWashingTip>();
		// A one-item list, so the adapter highlights only the current tip.
		washingTips.add(washingTip);
		WashingTipArrayAdapter elementAdapter = new WashingTipArrayAdapter(getContext(), elneFenApplication, WashingTipsList, washingTips);
		GridView gridView = (GridView) findViewById(R.id.gridview_washingtips);
		gridView.setAdapter(elementAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) 
			{				
				// The tapped position is mapped to a constant with values()[position], the same
				// mapping the adapter uses for drawing.
				elementWashingTip selectedWashingTip = elementWashingTip.values()[position];				
				if (onWashingTipChangedListener!=null)
				{
					// Tapping the selected tip again reports elementWashingTip.none, so the same
					// grid both sets and clears the choice.
					if (WashingTipDialog.this.washingTip == selectedWashingTip) 
						WashingTipDialog.this.onWashingTipChangedListener.WashingTipChanged(elementWashingTip.none);
					else 
						WashingTipDialog.this.onWashingTipChangedListener.WashingTipChanged(selectedWashingTip);
				}
				// The dialog closes on every tap, whether or not a listener is set.
				WashingTipDialog.this.dismiss();
				
		    } });
	}
	
	 public void setOnWashingTipChangedListener(OnWashingTipChangedListener onWashingTipChangedListener) 
	 {
	        this.onWashingTipChangedListener = onWashingTipChangedListener;
	 }
}
