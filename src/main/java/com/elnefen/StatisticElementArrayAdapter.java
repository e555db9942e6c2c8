/*
 * Binds each StatisticElement to a list row that shows its snapshot, name, value and a color
 * swatch, using the application's text color and shared typeface.
 */
package com.elnefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.ArrayList;

public class StatisticElementArrayAdapter extends ArrayAdapter<StatisticElement>
{
    private ElneFenApplication elneFenApplication;
	private ArrayList<StatisticElement> data;
    private int itemTemplate;

	StatisticElementArrayAdapter(Context context, ElneFenApplication elneFenApplication, ArrayList<StatisticElement> objects, int resource)
	{
		super(context, resource, objects);
    	
		this.elneFenApplication = elneFenApplication;
		data = objects;
		
		itemTemplate = resource;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A given convertView is reused, so every field below is set on each call to overwrite the
        // previous row's content.
        View view = convertView;
        if (view == null)
        	view = LayoutInflater.from(getContext()).inflate(itemTemplate, null);
 
        // The image view is optional, so the same adapter works with row layouts that have no
        // image. The name, value and color views must exist.
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewImage);
        if(imageView != null)
        	imageView.setImageBitmap(data.get(position).snapShot);

        TextView textView = (TextView) view.findViewById(R.id.textViewName);
        textView.setTextColor(elneFenApplication.textColorNormal);
        textView.setText(data.get(position).name);
        textView.setTypeface(Constants.typeface);

        textView = (TextView) view.findViewById(R.id.textViewValue);
        textView.setTextColor(elneFenApplication.textColorNormal);
        textView.setText(data.get(position).value);
        textView.setTypeface(Constants.typeface);

        View viewColor = view.findViewById(R.id.viewColor);
        // color is used as a packed ARGB int, and the default 0 is fully transparent.
        viewColor.setBackgroundColor(data.get(position).color);

        return view;
    }
}
