package com.elnefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.Calendar;

public class AboutDialog {

	/**
	 * Application's version name
	 */
	private String version = "";


	public AboutDialog(Context context) {
		       			
		
		// inflate the view
		View view=LayoutInflater.from(context).inflate(R.layout.aboutdialog, null);
		
		// get the version of application
		try {
			// Flag 0 asks for the basic package info only; if the lookup fails, the version stays
			// an empty string and is shown and sent that way.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TextView textViewVersion=(TextView) view.findViewById(R.id.textViewVersion);	
		// The res_version string is a format pattern whose placeholder receives the version name.
		textViewVersion.setText(String.format(context.getString(R.string.res_version), version));
		
		TextView textViewCopyRight=((TextView) view.findViewById(R.id.textViewCopyRight));	
		// When the current year equals the start year, only that single year is shown; in any
		// later year the line becomes a range ending at the current year.
		if (Calendar.getInstance().get(Calendar.YEAR)==2011)
			textViewCopyRight.setText ("CopyRight © 2011, ");
		else
			textViewCopyRight.setText("CopyRight © 2011 - " + Calendar.getInstance().get(Calendar.YEAR) + ", ");	
		
		SpannableString contentUnderline = new SpannableString("Acme Apps");
		// The underline spans the whole text, from index 0 to its length, so the entry reads as a
		// link.
		contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);	
		
		TextView textViewCompany=((TextView) view.findViewById(R.id.textViewCompany));	
		textViewCompany.setText(contentUnderline);		
		
		// Tapping opens the company web page in whatever app handles ACTION_VIEW; any failure,
		// such as no app to handle it, is only printed.
		textViewCompany.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	
		    	try {
		    		Intent intent = new Intent(Intent.ACTION_VIEW);
		    		intent.setData(Uri.parse("http://www.acmeapps.example/"));
		    		view.getContext().startActivity( intent );
		    		
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}		    	
		    }
		});		
		
		// Reassigning the variable leaves the company text unchanged, since that view already
		// holds the earlier span string.
		contentUnderline = new SpannableString("support@acmeapps.example");
		contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);	
		
		TextView textViewEmail=((TextView) view.findViewById(R.id.textViewEmail));	
		textViewEmail.setText(contentUnderline);		
		
		textViewEmail.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	
		    	try {
		    		// ACTION_SEND with the message/rfc822 type narrows the chooser to email apps;
		    		// the subject is formatted from the app name and the version field read above.
		    		Intent intent = new Intent(Intent.ACTION_SEND);
		    		intent.setType("message/rfc822");
		    		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@acmeapps.example" });
					intent.putExtra(Intent.EXTRA_SUBJECT, String.format(view.getContext().getString(R.string.res_giveopinion), view.getContext().getString(R.string.app_name), version));
		    		view.getContext().startActivity( Intent.createChooser(intent, view.getContext().getString(R.string.res_sendusing)) );
		    		
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}		    	
		    }
		});		
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setView(view);
		// Not cancelable, so the back key and outside taps do not close it; only the button does.
		builder.setCancelable(false);
				
		// The empty listener is enough, because an AlertDialog button dismisses the dialog after
		// its listener returns.
		builder.setNeutralButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				
			}
		});
		

		AlertDialog alert = builder.create();
		alert.show();
		
		// Sizing runs after show(), when the window exists. Portrait fills the screen; in
		// landscape the width drops to the largest step below the display width, e.g. a 1100 px
		// display gets 1024, a 900 px one gets 800, and 800 px or less fills the width.
		if (view.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			alert.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
        else if (alert.getWindow().getWindowManager().getDefaultDisplay().getWidth()>1280)
        	alert.getWindow().setLayout(1280, LayoutParams.MATCH_PARENT);
        else if (alert.getWindow().getWindowManager().getDefaultDisplay().getWidth()>1024)
        	alert.getWindow().setLayout(1024, LayoutParams.MATCH_PARENT);
        else if (alert.getWindow().getWindowManager().getDefaultDisplay().getWidth()>800)
        	alert.getWindow().setLayout(800, LayoutParams.MATCH_PARENT);
        else
        	alert.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		alert.getWindow().setGravity(Gravity.CENTER);
		
		
		// Runs last, after every text view is set up; each of the nine views it looks up must
		// exist in the aboutdialog layout or setTypeface hits a null.
		RefreshColors(view);
	}
	
	/**
	 * Sets Constants.typeface on every text view of the about layout; despite the name, it changes
	 * fonts only, not colours.
	 */
	void RefreshColors(View view) {
		
		((TextView) view.findViewById(R.id.textViewVersion)).setTypeface(Constants.typeface);
		
		((TextView) view.findViewById(R.id.textViewCopyRight)).setTypeface(Constants.typeface);
		
		((TextView) view.findViewById(R.id.textViewCompany)).setTypeface(Constants.typeface);
				
		((TextView) view.findViewById(R.id.textViewEmail)).setTypeface(Constants.typeface);
		
		((TextView) view.findViewById(R.id.textViewLanguages)).setTypeface(Constants.typeface);	
		
		((TextView) view.findViewById(R.id.textViewIcons)).setTypeface(Constants.typeface);			
		
		((TextView) view.findViewById(R.id.textViewImages)).setTypeface(Constants.typeface);	
		
		((TextView) view.findViewById(R.id.textViewFonts)).setTypeface(Constants.typeface);
		
		((TextView) view.findViewById(R.id.textViewWeather)).setTypeface(Constants.typeface);
	}
}
