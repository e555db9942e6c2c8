/*
 * Draws each washing tip as a 52 by 52 cell. A filled rectangle sits behind the tip's icon, and
 * the rectangle is highlighted when the tip is in the shared selection list. The dialogs pass in
 * the same list they change, so calling notifyDataSetChanged after a change redraws the
 * highlights.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class WashingTipArrayAdapter extends ArrayAdapter<String> 
{
	private ElneFenApplication elneFenApplication;
	private ArrayList<elementWashingTip> washingTips;
	
	/**
	 * The string array only sets how many cells there are; resource id 0 is never inflated because
	 * getView is overridden.
	 */
	WashingTipArrayAdapter(Context context, ElneFenApplication elneFenApplication, String[] WashingTips, ArrayList<elementWashingTip> washingTips) 
	{
		super(context, 0, WashingTips);
		this.elneFenApplication = elneFenApplication;
		this.washingTips = washingTips;
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		View convertView_ = convertView;	
				
		// Cells are plain Views whose only content is their background, so any recycled view can
		// be reused as is.
		if (convertView_ == null)
			convertView_ = new View(getContext());	
		
		ShapeDrawable shapeDrawableBackground = new ShapeDrawable(new RectShape());
		shapeDrawableBackground.getPaint().setStyle(Paint.Style.FILL);
		// The position is mapped to an enum constant with values()[position], and that constant is
		// checked against the selection list to choose a highlight or a white fill.
		if (washingTips.contains(elementWashingTip.values()[position]))
			shapeDrawableBackground.getPaint().setColor( Color.parseColor("#FFE27C"));					
		else
			shapeDrawableBackground.getPaint().setColor( Color.WHITE);	
		
		// The background rectangle is the first layer, so the tip icon is drawn over it.
		Drawable[] layers = new Drawable[]{shapeDrawableBackground, elneFenApplication.getWashingTip(getContext(), elementWashingTip.values()[position])};
		
		
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(52, 52);				
		
		
        convertView_.setLayoutParams(layoutParams);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        convertView_.setBackgroundDrawable(layerDrawable);       		
		return convertView_;
	}	
}
