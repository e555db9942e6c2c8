/*
 * Lists the .jpg, .png and .webp files in the directory named by the "Path" extra, lets the user
 * number, select and mark each as front or back, then imports them as closet elements. A missing
 * or "http" path returns a cancelled result without building the screen. Saving runs on a worker
 * thread that walks sequence numbers, pairs images into front and back, and reports each step to a
 * Handler that advances the horizontal progress dialog. The save button stays disabled while there
 * are no images or while the adapter reports a conflict.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;

public class GalleryImageList extends BasicActivity 
{		
	/**
	 * Starts empty so a missing or unreadable directory still yields a working screen with zero
	 * items.
	 */
	private GalleryImage[] galleryImages = new GalleryImage[0];
	private GridView gridView;
	private ProgressDialog progressDialog;
	/**
	 * Stops repeated taps from starting a second import thread; it is never reset because the
	 * activity finishes when the import ends.
	 */
	private boolean isPersisting;
	/**
	 * The worker thread sends its step number as message.what; the handler applies it on the
	 * thread that created it, the main thread.
	 */
	private Handler handler = new Handler()
    {
        @Override 
        public void handleMessage(Message message)
        {
           // progressDialog may already be null when queued messages arrive after onDestroy.
           if (progressDialog != null) progressDialog.setProgress(message.what);
        } 
    }; 
	
	@Override
	protected void onDestroy() 
	{		
		super.onDestroy();
		progressDialog = null;
		if (gridView != null)
		{
			gridView.setAdapter(null);
			gridView = null;
		}
		galleryImages = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.galleryimagelist);
		super.onCreate(savedInstanceState);

		// Path
		String Path = null;
		Bundle extras = getIntent().getExtras();
		// Without extras or a "Path" entry, the activity cancels.
		if (extras != null) Path = extras.getString("Path");
				
		if (Path == null)
		{
			backWithResultCancel();
		}
		else if (Path.contains("http"))
		{
			backWithResultCancel();
		}
		else
		{
			File dir = new File(Path);			
			if (dir.exists())
			{
				File[] filelist = dir.listFiles(new FilenameFilter()
			    {
			        public boolean accept(File dir, String name)
			        {
						// The suffix match is case-sensitive, so a name ending in ".JPG" is
						// skipped.
						return (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".webp"));
			        }
			    });

				// listFiles returns null when the path is not a directory or cannot be read.
				if (filelist == null) filelist = new File[0];
				galleryImages = new GalleryImage[filelist.length];
				int i=0;
				while (true)
				{
					if (i>=filelist.length) break;
					GalleryImage item = new GalleryImage();
					// Sequence numbers start at 1 and follow listFiles order, which is not
					// guaranteed to be sorted.
					item.sequence=(i+1);
					item.path=filelist[i].getAbsolutePath();
					galleryImages[i] = item;
					i++;
				}	
		    }
			create();
		}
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
    	ImageButton imageButtonSave = (ImageButton)findViewById(R.id.imageButtonSave);
    	imageButtonSave.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v)
			{
				if (!isPersisting)
				{
					isPersisting=true;
					
					progressDialog = new ProgressDialog(GalleryImageList.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMessage(getString(com.library.mapview.R.string.res_processingwait));
					progressDialog.setCancelable(false);
					progressDialog.setMax(galleryImages.length);
					// A local copy of the array keeps the thread working after onDestroy sets the
					// field to null.
					final GalleryImage[] images = galleryImages;
					progressDialog.show();

					new Thread()
					{
						public void run()
						{
							elneFenApplication.selectedClosetElementAction=ElneFenApplication.actionType.add;
							String importedDate=GenericUtils.calendarToString(Calendar.getInstance());
							int importedIndex=1;
							// Each sequence number from 1 to the image count yields at most one
							// element. With three images at sequences 1, 1, 2 (front, back,
							// front), step 1 builds an element with both sides, step 2 one with a
							// front only, and step 3 finds nothing and is skipped.
							for (int i=0;i<images.length;i++)
							{
								handler.sendEmptyMessage(i+1);
								ArrayList<GalleryImage> elements=Utils.getElementWithSequence(i+1, images); 
								if (elements.size()>0)
								{
									ClosetElement closetElement = new ClosetElement();
				
									// The counter grows only when an element is created, so names
									// stay consecutive (date_1, date_2) even when some sequence
									// numbers are unused.
									closetElement.name=importedDate+"_"+String.valueOf(importedIndex);
									importedIndex++;
									
									if (elements.get(0).type==imageTypes.front) closetElement.image=elements.get(0).getImageLarge();
									else closetElement.imageBack=elements.get(0).getImageLarge();
											
									if (elements.size()>1)
									{
										if (elements.get(1).type==imageTypes.front) closetElement.image=elements.get(1).getImageLarge();
										else closetElement.imageBack=elements.get(1).getImageLarge();
									}
									
									// clearImages runs only when addOrModifyClosetElement returns
									// true.
									if (elneFenApplication.addOrModifyClosetElement(GalleryImageList.this, closetElement, false, false)) closetElement.clearImages();
								}							
							}
							handler.sendEmptyMessage(images.length);
							if (progressDialog != null) progressDialog.dismiss();
							setResult(RESULT_OK);
				    		finish();			    					
						}
					}.start();					
					
				}
			}
    	});
    	
    	// An alpha of 80 out of 255 dims the button while it is disabled.
    	if (galleryImages.length == 0)
    	{	    	
    		imageButtonSave.setAlpha(80);
    		imageButtonSave.setEnabled(false);
    	}

		GalleryImageArrayAdapter elementAdapter = new GalleryImageArrayAdapter(this, galleryImages, R.layout.galleryitem_galleryimage, elneFenApplication);
		elementAdapter.setOnHasInconsistencyChangedListener(new GalleryImageArrayAdapter.OnHasInconsistencyChangedListener() 
		{
	        public void hasInconsistencyChanged(boolean hasInconsistency) 
	        {
	        	ImageButton imageButtonSave = (ImageButton)findViewById(R.id.imageButtonSave);
	        	if (hasInconsistency)
	        	{
		        	imageButtonSave.setAlpha(80);
		        	imageButtonSave.setEnabled(false);
	        	}
	        	else
	        	{	        		
	        		imageButtonSave.setAlpha(255);
	        		imageButtonSave.setEnabled(true);
	        	}
	        }
	    });
	    
	    gridView = (GridView)findViewById(R.id.gridviewElements);
	    gridView.setAdapter(elementAdapter);
	    gridView.setFocusableInTouchMode(true);
	    gridView.requestFocusFromTouch();
	    // Displays at least 600 pixels wide get four columns; others keep the layout's column
	    // count.
	    if (getWindowManager().getDefaultDisplay().getWidth() >= 600) gridView.setNumColumns(4);

		TextView textView = (TextView)findViewById(R.id.textViewCount);
		textView.setText(String.format(getString(R.string.res_items), galleryImages.length));
    			
		RefreshColors();
	}
	
	@Override
	void RefreshColors()
	{		
		super.RefreshColors();
		ImageButton imageButtonSave = (ImageButton)findViewById(R.id.imageButtonSave);
		imageButtonSave.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		TextView textViewCount = (TextView)findViewById(R.id.textViewCount);
		textViewCount.setTypeface(Constants.typeface);		
	}

}
