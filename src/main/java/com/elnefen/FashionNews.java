/*
 * Shows a list of RSS articles and opens a tapped article's link in whatever app handles
 * ACTION_VIEW. onCreate sets the layout and calls create, which wires the back button and list
 * click handler and then starts RssFeedTask with the application object. The task shows a
 * non-cancellable progress dialog, fetches a feed chosen by department and device country on a
 * background thread, and hands the parsed list to onPostExecute through its rssStr field, which
 * installs the list adapter. onDestroy cancels a still-running task and dismisses its dialog.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elnefen.lite.R;

import java.util.List;
import java.util.Locale;

public class FashionNews extends BasicActivity 
{			
	/**
	 * Kept as a field so onDestroy can cancel the download and close its dialog.
	 */
	private RssFeedTask rssFeedTask;

	@Override
	protected void onDestroy() 
	{		
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog has to be
		// dismissed here or it would stay attached to a destroyed window.
		if (rssFeedTask != null)
		{
			rssFeedTask.cancel(true);
			if (rssFeedTask.progressDialog != null && rssFeedTask.progressDialog.isShowing()) rssFeedTask.progressDialog.dismiss();
		}
		super.onDestroy();
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so views exist if the base class looks any up
		// during its own onCreate.
		setContentView(R.layout.fashionnews);
		super.onCreate(savedInstanceState);
		create();
	}

	@Override
	void create() 
	{
		super.create();
		
		ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v)
			{
				backWithResultOk();
			}
    	});

		ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
	    listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) 
			{
				// position indexes the adapter that onPostExecute installed; before that the list
				// has no adapter and so no rows to click.
				ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
				RssFeed rssFeed = ((RssFeedAdapter)listViewElements.getAdapter()).getChild(position);
				
				// Rows with a null or empty url do nothing; otherwise the parsed URI goes to
				// whichever app the system resolves for ACTION_VIEW.
				if (rssFeed.url != null && !rssFeed.url.isEmpty())
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(rssFeed.url));
					startActivity(intent);
				}
			}        
	    });	    	    
	    
	    rssFeedTask = new RssFeedTask();
	    // The application object is the task's only parameter and is read back as param[0] in
	    // doInBackground.
	    rssFeedTask.execute(elneFenApplication);
		  
		RefreshColors();
	}
	
	@Override
	void RefreshColors()
	{		
		super.RefreshColors();
	}
	
	/**
	 * The String result is always null; the parsed articles travel through the rssStr field
	 * instead.
	 */
	private class RssFeedTask extends AsyncTask<Object, Void, String>
	{				
		private ProgressDialog progressDialog;
		/**
		 * Written on the background thread and read in onPostExecute on the UI thread; stays null
		 * when fetching or parsing throws.
		 */
		List<RssFeed> rssStr;
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(FashionNews.this);
		    // The dialog cannot be cancelled, so it stays until onPostExecute or onDestroy dismisses
		    // it, even after a failed load.
		    progressDialog.setCancelable(false); 
		    progressDialog.setMessage(FashionNews.this.getResources().getString(com.library.mapview.R.string.res_loadingwait));
		    progressDialog.show();
		}
		
		@Override 
		protected String doInBackground(Object... param) 
		{		
			ElneFenApplication elneFenApplication = (ElneFenApplication)param[0];  	   		    

			String urlLink = null;
    	   	
			// The country code is upper-cased and matched against two-letter codes, e.g. a device
			// locale of fr_FR gives "FR" and the second feed, while an empty or unlisted country
			// falls to the final else; any other department always uses one fixed feed.
			if (elneFenApplication.department == departmentType.woman)
			{
				if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("GB")) urlLink = "http://www.graziadaily.co.uk/pub/21publish/f/fashion/__rss__/fashion.rss";
				else if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("FR")) urlLink = "http://www.vogue.fr/home.xml";
				else if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("DE")) urlLink = "http://www.vogue.de/rss/feed/modestilblog";
				else if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("ES")) urlLink = "http://www.vogue.es/home.xml";
				else if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("JP")) urlLink = "http://www.vogue.co.jp/rss/vogue";
				else if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("PT")) urlLink = "http://vogue.globo.com/rss/ultimas/feed.xml";
				else if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("IT")) urlLink = "http://www.vogue.it/feed";
				else if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("NL")) urlLink = "http://www.vogue.nl/rss";
				else if (Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("RU")) urlLink = "http://feeds.feedburner.com/vogueru?format=xml";
				else urlLink = "http://www.vogue.com/rss/just-in";
			}
			else
			{
				urlLink = "http://www.wwd.com/rss/2/news/mens";
			}
		    
			// Any exception is printed and swallowed, leaving rssStr null so onPostExecute
			// installs no adapter.
			try
			{
		        RssFeedXmlHandler rssFeedXmlHandler = new RssFeedXmlHandler();		        
		        rssStr = rssFeedXmlHandler.getLatestArticles(urlLink);
		        			        
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		   	    	   		
			return (null);        
		}

		@Override 
		protected void onPostExecute(String result) 
		{
			// An empty but non-null list still gets an adapter; the dialog is dismissed in every
			// case.
			if (rssStr != null)
			{
				ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
				RssFeedAdapter rssFeedAdapter = new RssFeedAdapter(FashionNews.this, elneFenApplication, rssStr);			
			    listViewElements.setAdapter(rssFeedAdapter);
			}

			progressDialog.dismiss();
		}			
	}
}
