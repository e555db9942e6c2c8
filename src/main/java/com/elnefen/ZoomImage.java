/*
 * Shows a zoomable, full-screen picture of whichever closet element, outfit or packing is
 * currently selected in the application object, with a button that flips between its front and
 * back image. The chosen object's bitmap is compressed to PNG, base64-encoded into an HTML page
 * and loaded into a WebView built at run time. The selection lives in shared application fields.
 * Their ids are saved with the instance state and looked up again in onCreate when those fields
 * are null, and onDestroy clears them. While a page loads, isWorking and a disabled toggle button
 * block another flip.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class ZoomImage extends BasicActivity
{
	/**
	 * Created in create() and added to linearLayoutContainer. It stays null when onCreate finds
	 * nothing selected, which is why onDestroy checks it.
	 */
	private WebView 			webView;
	private Outfit 				outfit;
	private Packing 			packing;
	private ClosetElement 		closetElement;
	/**
	 * The side Refresh renders. It starts as front and is saved by ordinal across recreation.
	 */
	private imageTypes 			showImageType;
	/**
	 * Set on a flip click or at page start and cleared in onPageFinished, so flip taps during a
	 * load are ignored.
	 */
	private boolean				isWorking=false;
	
	@Override
	protected void onDestroy(){
		// Clearing the shared selections means a later screen does not find this item still
		// selected.
		elneFenApplication.selectedClosetElement=null;
		elneFenApplication.selectedOutfit=null;
		elneFenApplication.selectedPacking=null;

		closetElement=null;
		outfit=null;
		packing=null;
		
		// The WebView is detached from its container before destroy() is called on it.
		LinearLayout linearLayoutContainer = (LinearLayout) findViewById(R.id.linearLayoutContainer);
		if (linearLayoutContainer!=null)linearLayoutContainer.removeAllViews();
		
		if(webView !=null){
			webView.destroyDrawingCache();
			webView.destroy();
			webView=null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
        // Each kind has its own key, since any combination of the three may be set; onCreate reads
        // only the keys present.
        if (elneFenApplication.selectedClosetElement!=null) outState.putInt("id",elneFenApplication.selectedClosetElement.id);
        if (elneFenApplication.selectedOutfit!=null) outState.putInt("id2",elneFenApplication.selectedOutfit.id);
        if (elneFenApplication.selectedPacking!=null) outState.putInt("id3",elneFenApplication.selectedPacking.id);
        // Stored as an ordinal and mapped back through imageTypes.values(), so the order of the
        // enum constants decides the restored side.
        outState.putInt("showImageType",showImageType.ordinal());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState!=null){
    		int img=savedInstanceState.getInt("showImageType");
    		showImageType=imageTypes.values()[img];
    		// onRestoreInstanceState runs after onCreate, so this re-renders the page create()
    		// already loaded with the default front side.
    		Refresh();
        }
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.zoomimage);
        super.onCreate(savedInstanceState);
        // Default side; a saved side is applied later by onRestoreInstanceState.
        showImageType=imageTypes.front;
        // A saved id is looked up only when the shared field is null, so an existing selection is
        // kept.
        if ((elneFenApplication.selectedClosetElement==null) && ((savedInstanceState!=null)) && (savedInstanceState.containsKey("id"))){
        	elneFenApplication.selectedClosetElement=elneFenApplication.getClosetElementById(savedInstanceState.getInt("id"));
        }
        if ((elneFenApplication.selectedOutfit==null) && ((savedInstanceState!=null)) && (savedInstanceState.containsKey("id2"))){
        	elneFenApplication.selectedOutfit=elneFenApplication.getOutfitById(savedInstanceState.getInt("id2"));
        }
        if ((elneFenApplication.selectedPacking==null) && ((savedInstanceState!=null)) && (savedInstanceState.containsKey("id3"))){
        	elneFenApplication.selectedPacking=elneFenApplication.getPackingById(savedInstanceState.getInt("id3"));
        }
        closetElement=elneFenApplication.selectedClosetElement;
        outfit=elneFenApplication.selectedOutfit;
        packing=elneFenApplication.selectedPacking;
        // With nothing to show, the activity returns cancelled and create() is skipped, so no
        // WebView is built.
        if ( (closetElement==null) && (outfit==null) && (packing==null)){
        	backWithResultCancel();
        }
        else{
            create();
        }
    }
    

    @Override
    void create(){
    	super.create();
    	ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
    	imageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backWithResultOk();
			}
		});
    	ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
    	imageButtonShowType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // Disabling the button and setting isWorking before Refresh covers the gap until
	            // onPageStarted; onPageFinished re-enables both.
	            if (!isWorking){
	    			ImageButton imageButtonShowType  = (ImageButton) findViewById(R.id.imageButtonShowType);
	    			imageButtonShowType.setEnabled(false);
	            	isWorking=true;
		    		if (showImageType==imageTypes.front){
			    		showImageType=imageTypes.back;
		    		}
		    		else{
				    	showImageType=imageTypes.front;
		    		}
		    		Refresh();
	            }
			}
		});
        // One dialog is shared by both page callbacks. It is not cancelable, so it stays up until
        // onPageFinished dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(com.library.mapview.R.string.res_loadingwait));
        progressDialog.setCancelable(false);
    	LinearLayout linearLayoutContainer = (LinearLayout) findViewById(R.id.linearLayoutContainer);
    	webView=new WebView(this);
    	linearLayoutContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    	// The transparent background and built-in zoom controls let the image be pinch-zoomed over
    	// the layout.
    	webView.setBackgroundColor(0);
    	webView.getSettings().setSupportZoom(true);
    	webView.getSettings().setBuiltInZoomControls(true);
    	webView.setWebViewClient(new WebViewClient() {
    		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
    			isWorking=true;
    			ImageButton imageButtonShowType  = (ImageButton) findViewById(R.id.imageButtonShowType);
    			if (imageButtonShowType!=null){
        			imageButtonShowType.setEnabled(false);
    			}
                if(!progressDialog.isShowing()){
                 progressDialog.show();
                }
     		};

     		public void onPageFinished(WebView view, String url) {
     			if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
     			isWorking=false;
    			ImageButton imageButtonShowType  = (ImageButton) findViewById(R.id.imageButtonShowType);
    			if (imageButtonShowType!=null){
        			imageButtonShowType.setEnabled(true);
    			}
     		};
    		
		});
    	Refresh();
    	RefreshColors();
    }

    @Override
    void RefreshColors(){
    	super.RefreshColors();
		ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
		// Tints the toggle icon with the application's icon hue.
		imageButtonShowType.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    }
    
    /**
     * Builds the page for the current side. The object is picked in fixed priority: closet
     * element, then outfit, then packing. If the picked object has no bitmap for that side, the
     * stream stays empty and the page gets an empty data URI.
     */
    private void Refresh(){
    	webView.clearHistory();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (showImageType==imageTypes.front){
			if (closetElement!=null){
				if (closetElement.getImage(elneFenApplication)!=null){
			    	closetElement.getImage(elneFenApplication).compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
			else if (outfit!=null){
				if (outfit.getImage(elneFenApplication)!=null){
					outfit.getImage(elneFenApplication).compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
			else if (packing!=null){
				if (packing.getImage(elneFenApplication)!=null){
					packing.getImage(elneFenApplication).compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
		}
		else{
			if (closetElement!=null){
				if (closetElement.getImageBack(elneFenApplication)!=null){
					closetElement.getImageBack(elneFenApplication).compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
			else if (outfit!=null){
				if (outfit.getImageBack(elneFenApplication)!=null){
					outfit.getImageBack(elneFenApplication).compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
			else if (packing!=null){
				if (packing.getImageBack(elneFenApplication)!=null){
					packing.getImageBack(elneFenApplication).compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
		}
		// clearImages runs on the same object only after its bitmap bytes are already in the
		// stream.
		if (closetElement!=null){
			closetElement.clearImages();
		}
		else if (outfit!=null){
			outfit.clearImages();
		}
		else if (packing!=null){
			packing.clearImages();
		}
    	String text = "<html>";
    	text += "<style type=\"text/css\">";
    	// %23 is the URL-encoded '#', because loadData reads this content as URL-encoded. The
    	// wrapper table fills the page so its cell centres the image.
    	text += "\thtml, body, %23wrapper {";
    	// URLEncoder turns the literal '%' into %25 so it is not read as an escape.
    	text += URLEncoder.encode("\t\theight:100%;");
    	text += URLEncoder.encode("\t\twidth: 100%;");
    	text += "\t\tmargin: 0;";
    	text += "\t\tpadding: 0;";
    	text += "\t\tborder: 0;";
    	text += "\t}";
    	text += "\t%23wrapper td {";
    	text += "\t\tvertical-align: middle;";
    	text += "\t\ttext-align: center;";
    	text += "\t}";
    	text += "</style>";
		text += "<body>";
		text += "\t<table id=\"wrapper\">";
		text += "\t\t<tr>";
		text += "\t\t\t<td> <img src=\"data:image/png;base64,";
		// The PNG bytes become a base64 data URI, so the page needs no file or network access.
		text += ElneFenBase64.encodeToString(stream.toByteArray(), 0);
		text += "\" /></td>";
		text += "\t\t</tr>";
		text += "\t</table>";
		text += "</body>";
		text +="</html>";
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.gc();
    	// setInitialScale(100) starts the view at 100 percent before reload runs the load again.
    	webView.loadData(text,  "text/html", null);
    	webView.setInitialScale(100);
        webView.reload();
    }
}
