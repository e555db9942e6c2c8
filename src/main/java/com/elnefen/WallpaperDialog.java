/*
 * A dialog that shows a grid of 105 wallpaper thumbnails. Tapping one passes its address string to
 * an optional listener and closes the dialog. The grid uses four columns when the screen is at
 * least 600 pixels wide.
 */
package com.elnefen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnefen.lite.R;

public class WallpaperDialog  extends Dialog 
{
	/**
	 * Callback that receives the address string of the chosen thumbnail.
	 */
	public interface OnWallpaperChangedListener 
    {
    	void wallpaperChanged(String wallpaper);
    }
	private int screenWidth;
	private OnWallpaperChangedListener onWallpaperChangedListener;
	public WallpaperDialog(Context context)
	{
		super(context);
		// The cast requires the context to be a BasicActivity; the width read here decides the
		// column count in onCreate.
		screenWidth = ((BasicActivity)context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.wallpaperdialog);
		this.setTitle(R.string.res_choosebackground);
				
		final String[] wallpapers = new String[105];
		// Addresses differ only by their index 0 to 104, so a grid position maps directly to an
		// array entry.
		for (int i=0;i<105;i++)
			wallpapers[i] = "http://wallpapers.example/backgrounds/" + String.valueOf(i) + "_small.jpg";
		 
		
		WallpaperArrayAdapter elementAdapter = new WallpaperArrayAdapter(getContext(),  wallpapers);
		GridView gridView = (GridView) findViewById(R.id.gridview_wallpapers);
		gridView.setAdapter(elementAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) 
			{				
				// Without a listener, a tap only closes the dialog.
				if (onWallpaperChangedListener!=null)
					onWallpaperChangedListener.wallpaperChanged(wallpapers[position]);
				WallpaperDialog.this.dismiss();
				
		    } });
		
		// Below 600 pixels the layout's own column count is kept.
		if (screenWidth>=600)
			gridView.setNumColumns(4);
	}
	
	public void setOnWallpaperChangedListener(OnWallpaperChangedListener onWallpaperChangedListener) 
    {
        this.onWallpaperChangedListener = onWallpaperChangedListener;
    }
}
