/*
 * Fills a gallery of ChooseWallpaper entries. Each item view shows the entry's image, tinted with
 * the application's icon hue when the entry asks for it, and its name in the application's normal
 * text colour and the shared typeface.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class ChooseWallpaperAdapter extends ArrayAdapter<ChooseWallpaper>
{ 
	  private ChooseWallpaper data[] = null;
	  private ElneFenApplication elneFenApplication = null;
	  
	  public ChooseWallpaperAdapter(Context context,ElneFenApplication App, ChooseWallpaper[] ChooseWallpapers)
	  {
	    super(context, R.layout.galleryitem_choosewallpaper, ChooseWallpapers);
	    elneFenApplication = App;
	    data = ChooseWallpapers;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
	    // Reuses convertView when one is given and inflates the item layout otherwise. Because
	    // views are recycled, the tint is cleared for entries that need none, so an earlier tint
	    // does not carry over.
	    View view = convertView;
	    if(view == null)
	    {
	      // ROW INFLATION
	      LayoutInflater inflater = LayoutInflater.from(getContext());
	      view = inflater.inflate(R.layout.galleryitem_choosewallpaper, null);
	    }

	    ImageView image = (ImageView)view.findViewById(R.id.imageViewImage);
	    image.setImageBitmap(data[position].image);
	    if (data[position].changeIconColor) 
	    	image.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue( (elneFenApplication).iconHueColor));
	    else
	    	image.clearColorFilter();
	    
	    TextView txtName = (TextView)view.findViewById(R.id.textViewName);
	    txtName.setTextColor(elneFenApplication.textColorNormal);
	    txtName.setText(data[position].name);
	    txtName.setTypeface(Constants.typeface);

	    return view;
	  }  

}
