/*
 * Shows a WebView-based browser for a fixed list of fashion magazine sites, chosen from a spinner,
 * with back, forward and "add to closet" buttons. Choosing an entry calls Refresh, which sets
 * doClearHistory and loads a site address picked from the entry index and, for some entries, the
 * device language. The WebViewClient shows loadingDialog while a page loads, wipes the history
 * when doClearHistory is still set, then calls RefreshButtons so the back and forward buttons
 * match the history. The add button captures the visible page as a bitmap and hands it to
 * ClosetElementAdd through fields on the shared application object.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

public class MagazineViewer extends BasicActivity {
	/**
	 * Set by every Refresh and cleared by any touch on the WebView, so only pages that finish
	 * loading after a spinner switch and before the user touches the page wipe the history.
	 */
	private boolean doClearHistory;
	private WebView webView;
	/**
	 * Holds the same dialog the WebViewClient shows and hides, so onDestroy can dismiss it if a
	 * load is still running when the activity ends.
	 */
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed first.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		
		// The WebView is detached from the layout before destroy() is called, so the view
		// hierarchy keeps no reference to a destroyed WebView.
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutContainer);
		if (linearLayout != null) {
			linearLayout.removeAllViews();
		} 
		
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
		
		super.onDestroy();
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set first because create() looks up the buttons, spinner and container
		// with findViewById.
		setContentView(R.layout.magazineviewer);
		super.onCreate(savedInstanceState);
		create();
	}

	@Override
	void create() {
		super.create();
				
		// Get the button and link the listener 	
		final ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
    	View.OnClickListener imageButtonBackListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {   
				backWithResultOk();
			} 
		};
		imageButtonBack.setOnClickListener(imageButtonBackListener);
		
		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
    	View.OnClickListener imageButtonBackwardListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {   
				webView.goBack();
			} 
		};
		imageButtonBackward.setOnClickListener(imageButtonBackwardListener);
		
		final ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		// The forward button starts dimmed (alpha 80 of 255) and disabled because a fresh WebView
		// has no forward history; RefreshButtons updates it after each page finishes.
		imageButtonForward.setAlpha(80);
		imageButtonForward.setEnabled(false);
    	View.OnClickListener imageButtonForwardListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {   
				webView.goForward();
			} 
		};
		imageButtonForward.setOnClickListener(imageButtonForwardListener);
		
		ImageButton imageButtonAddCloset = (ImageButton)findViewById(R.id.imageButtonAddCloset);
    	View.OnClickListener imageButtonAddClosetListener = new View.OnClickListener() { 
			// In a package whose name contains ".lite", adding stops once the application holds
			// 500 or more closet elements and an error message is shown instead; full packages
			// have no limit here.
			@Override
			public void onClick(View v) {   
				// check if lite
				if (
					getPackageName().toLowerCase(Locale.getDefault()).contains(".lite") &&
					elneFenApplication.closetElements.size() >= 500
				) { 
					Utils.showErrorLiteVersion(MagazineViewer.this, String.format(getString(R.string.res_liteversionwarning), 
						500,
						100,
						100,
						GenericUtils.GetAppStoreName(Constants.apkOutputType)
					));
				} else {
					// Copy the bitmap
					ClosetElement closetElement = new ClosetElement();
					// The drawing cache is turned on so getDrawingCache can return a snapshot of
					// what the WebView currently shows, zoom and scroll included.
					webView.setDrawingCacheEnabled(true);
					try {
						android.graphics.Bitmap bitmap = webView.getDrawingCache();
						if (bitmap != null) {
							// The cached bitmap belongs to the view and can be replaced or
							// recycled, so a mutable ARGB_8888 copy is stored in the element.
							closetElement.image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						}
					} catch (OutOfMemoryError e) {
						// If the copy runs out of memory the element keeps whatever image it was
						// created with, and the add screen still opens.
						e.printStackTrace();						
					}
					
					// try to free variables
					System.gc(); 
					
					// Call the add closet element activity
			        Intent wevButtonIntent = new Intent(MagazineViewer.this, ClosetElementAdd.class);						
					// The new element and the add action go to ClosetElementAdd through shared
					// application fields rather than intent extras, so both must be set before the
					// activity starts.
					elneFenApplication.selectedClosetElement = closetElement;
					elneFenApplication.selectedClosetElementAction = ElneFenApplication.actionType.add;					
					startActivityForResult(wevButtonIntent, 1);
				}
			} 
		};
		imageButtonAddCloset.setOnClickListener(imageButtonAddClosetListener);
		
		Spinner spinnerMagazine = (Spinner)findViewById(R.id.spinnerMagazine);
		// The order of the res_magazines array must match the case numbers in Refresh; a position
		// with no matching case loads nothing and leaves the current page on screen.
		ArrayAdapter<CharSequence> spinnerMagazinesAdapter = ArrayAdapter.createFromResource(
				this, R.array.res_magazines, android.R.layout.simple_spinner_item);
		spinnerMagazinesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMagazine.setAdapter(spinnerMagazinesAdapter);
        
		spinnerMagazine.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() { 		
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The spinner position is passed straight to Refresh as the site index, so
					// position 3 loads the site in case 3.
					Refresh(position);    
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }});
		
		final ProgressDialog progressDialog = new ProgressDialog(MagazineViewer.this);
		loadingDialog = progressDialog;
		progressDialog.setMessage(this.getString(com.library.mapview.R.string.res_loadingwait));
		// The dialog cannot be dismissed with the back key; its only way out is the cancel button,
		// which stops the load and so leads to onPageFinished or onReceivedError.
		progressDialog.setCancelable(false);
		progressDialog.setButton(getResources().getString(com.library.mapview.R.string.res_cancel), 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						// Stopping the load leads to a finish or error callback, and those
						// callbacks dismiss the dialog.
						webView.stopLoading();
					}});
		
		final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutContainer);		
		webView = new WebView(this);
		// The WebView is created in code and added to the container so onDestroy can remove and
		// destroy it explicitly.
		linearLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		webView.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves the touch to the WebView, so scrolling, zooming and link
				// taps still work; clearing the flag keeps pages the user opens from this point in
				// the history.
				doClearHistory = false;
				return false;
			}});
		// Zoom support and the built-in controls let the user size the page before the add button
		// captures it.
		webView.getSettings().setJavaScriptEnabled(true);		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The show is guarded because a page can start while the dialog is already up, for
				// example on a redirect.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// Drop the history after a magazine switch
				if (view != null && doClearHistory) {
					// After a magazine switch the previous site's pages are dropped, so the back
					// button cannot return to the old magazine; for example, switching from entry
					// 0 to entry 2 leaves canGoBack false once the new page finishes.
					view.clearHistory();
				}
				// Runs after clearHistory so the button state reflects the trimmed history.
				RefreshButtons();
			}
			
			// A failed load must also close the dialog, or the non-cancelable dialog would stay up
			// with only its cancel button to close it.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				RefreshButtons();
			}			
		});
		
		// Loads the first entry as soon as the view is built.
		Refresh(0);
		RefreshColors();
	}
	
	@Override
	void RefreshColors() {
		super.RefreshColors();
		
		// Buttons
		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
		// All three buttons are tinted with the same hue from the application settings.
		imageButtonBackward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		imageButtonForward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonAddCloset = (ImageButton)findViewById(R.id.imageButtonAddCloset);
		imageButtonAddCloset.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
	}
	
	/**
	 * Sets doClearHistory before starting the load so the history wipe in onPageFinished applies
	 * to the page this call opens.
	 */
	private void Refresh(int index) {		
		doClearHistory = true;
		
		switch (index) {
			
			// Glamour 0
			case 0: {
				// Locale.FRENCH.getLanguage() is "fr"; the other branches compare the two-letter
				// language code directly, and any language without a branch falls through to the
				// default address.
				if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
					webView.loadUrl("http://www.glamourparis.com/");			
				} else if (Locale.getDefault().getLanguage().equals("nl")) {
					webView.loadUrl("http://www.glamour.nl/");				
				} else if (Locale.getDefault().getLanguage().equals("de")) {
					webView.loadUrl("http://www.glamour.de/");				
				} else if (Locale.getDefault().getLanguage().equals("es")) {
					webView.loadUrl("http://www.glamour.es/");
				} else if (Locale.getDefault().getLanguage().equals("ru")) {
					webView.loadUrl("http://www.glamour.ru/");
				} else if (Locale.getDefault().getLanguage().equals("it")) {
					webView.loadUrl("http://www.glamour.it/");
				} else if (Locale.getDefault().getLanguage().equals("pt")) {
					webView.loadUrl("http://www.glamour.com.br/");
				} else {
					webView.loadUrl("http://www.glamour.com/");
				}
			} break;
			
			// Marie claire 1
			case 1: {
				// The language branches differ per entry: a device set to "pt" gets its own branch
				// in entry 0, but in entry 1 it gets the default address because this entry has no
				// "pt" or "de" branch.
				if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
					webView.loadUrl("http://www.marieclaire.fr/");				
				} else if (Locale.getDefault().getLanguage().equals("nl")) {
					webView.loadUrl("http://www.marieclaire.nl/");						
				} else if (Locale.getDefault().getLanguage().equals("es")) {
					webView.loadUrl("http://www.marie-claire.es/");
				} else if (Locale.getDefault().getLanguage().equals("ru")) {
					webView.loadUrl("http://www.marieclaire.ru/");
				} else if (Locale.getDefault().getLanguage().equals("it")) {
					webView.loadUrl("http://www.marieclaire.it/");
				} else {				
					webView.loadUrl("http://www.marieclaire.com/");				
				}
			} break;
			
			// Elle 2
			case 2: {
				if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
					webView.loadUrl("http://www.elle.fr/");
				} else if (Locale.getDefault().getLanguage().equals("nl")) {
					webView.loadUrl("http://www.elle.nl/");				
				} else if (Locale.getDefault().getLanguage().equals("de")) {
					webView.loadUrl("http://www.elle.de/");				
				} else if (Locale.getDefault().getLanguage().equals("es")) {
					webView.loadUrl("http://www.elle.es/");
				} else if (Locale.getDefault().getLanguage().equals("ru")) {
					webView.loadUrl("http://www.elle.ru/");
				} else if (Locale.getDefault().getLanguage().equals("it")) {
					webView.loadUrl("http://www.elle.it/");
				} else if (Locale.getDefault().getLanguage().equals("ja")) {
					webView.loadUrl("http://www.elle.co.jp/");
				} else {				
					webView.loadUrl("http://www.elle.com/");
				}
			} break;
			
			// Cosmopolitan
			case 3: {		
				if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
					webView.loadUrl("http://www.cosmopolitan.fr/");
				} else if (Locale.getDefault().getLanguage().equals("nl")) {
					webView.loadUrl("http://www.cosmopolitan.nl/");				
				} else if (Locale.getDefault().getLanguage().equals("de")) {
					webView.loadUrl("http://www.cosmopolitan.de/");
				} else if (Locale.getDefault().getLanguage().equals("es")) {
					webView.loadUrl("http://www.cosmohispano.com/");
				} else if (Locale.getDefault().getLanguage().equals("ru")) {
					webView.loadUrl("http://www.cosmo.ru/");
				} else if (Locale.getDefault().getLanguage().equals("it")) {
					webView.loadUrl("http://www.cosmopolitan.it/");
				} else {				
				webView.loadUrl("http://www.cosmopolitan.com/");
				}				
			} break;
			
			// Entries 4 to 6 and 8 to 28 load one fixed address whatever the device language.
			case 4: {
				webView.loadUrl("http://www.net-a-porter.com/");
			} break;
			
			case 5: {
				webView.loadUrl("http://www.bibimagazine.com/");
			} break;	
			
			case 6: {
				webView.loadUrl("http://www.sassybella.com/");
			} break; 
			
			case 7: {
				if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
					webView.loadUrl("http://www.vogue.fr/");								
				} else if (Locale.getDefault().getLanguage().equals("nl")) {
					webView.loadUrl("http://www.vogue.nl/");								
				} else if (Locale.getDefault().getLanguage().equals("de")) {
					webView.loadUrl("http://www.vogue.de/");								
				} else if (Locale.getDefault().getLanguage().equals("es")) {
					webView.loadUrl("http://www.vogue.es/");
				} else if (Locale.getDefault().getLanguage().equals("ru")) {
					webView.loadUrl("http://www.vogue.ru/");
				} else if (Locale.getDefault().getLanguage().equals("it")) {
					webView.loadUrl("http://www.vogue.it/");					
				} else if (Locale.getDefault().getLanguage().equals("pt")) {
					webView.loadUrl("http://vogue.globo.com/");					
				} else if (Locale.getDefault().getLanguage().equals("ja")) {					
					webView.loadUrl("http://www.vogue.co.jp/");
				} else {				
			       	webView.loadUrl("http://www.vogue.com/");				
				}
			} break;	
			
			// telva.com
			case 8: {
		       	webView.loadUrl("http://www.telva.com/");				
			} break;
			
			// asmoda.com
			case 9: {
		       	webView.loadUrl("http://www.asmoda.com/");				
			} break;
			
			// fashionmagazine.com
			case 10: {
		       	webView.loadUrl("http://www.fashionmagazine.com/");				
			} break;			
			
			// adversus.com
			case 11: {
		       	webView.loadUrl("http://www.adversus.com/");				
			} break;		

			// factio-magazine.com
			case 12: {
		       	webView.loadUrl("http://www.factio-magazine.com/");				
			} break;		

			// thefashioninsider.com
			case 13: {
		       	webView.loadUrl("http://www.thefashioninsider.com/");				
			} break;	
			
			// flare.com
			case 14: {
		       	webView.loadUrl("http://www.flare.com/");				
			} break;					
			
			// flip-zone.com
			case 15: {
		       	webView.loadUrl("http://www.flip-zone.com/");				
			} break;				

			// focusonstyle.com
			case 16: {
		       	webView.loadUrl("http://www.focusonstyle.com/");				
			} break;				
			
			// harpersbazaar.com
			case 17: {
		       	webView.loadUrl("http://www.harpersbazaar.com/");				
			} break;	
			
			// iconique.com
			case 18: {
		       	webView.loadUrl("http://www.iconique.com/");				
			} break;	
			
			// japanesestreets.com
			case 19: {
		       	webView.loadUrl("http://www.japanesestreets.com/");				
			} break;				

			// jcreport.com
			case 20: {
		       	webView.loadUrl("http://jcreport.com/");				
			} break;			

			// lucire.com
			case 21: {
		       	webView.loadUrl("http://www.lucire.com/");				
			} break;		
			
			// mcmag.co.uk
			case 22: {
		       	webView.loadUrl("http://www.mcmag.co.uk/");				
			} break;		
			
			// nirvanawoman.net
			case 23: {
		       	webView.loadUrl("http://www.nirvanawoman.net/");				
			} break;				

			// twill.info
			case 24: {
		       	webView.loadUrl("http://www.twill.info");				
			} break;							
			
			// thefashionablehousewife
			case 25: {
		       	webView.loadUrl("http://www.thefashionablehousewife.com/");				
			} break;						
			
			// gq
			case 26: {
		       	webView.loadUrl("http://www.gq.com/");				
			} break;		
			
			// fashionmenmagazine.com
			case 27: {
		       	webView.loadUrl("http://www.fashionmenmagazine.com/");				
			} break;		
			
			// porhomme.com
			case 28: {
		       	webView.loadUrl("http://www.porhomme.com/");				
			} break;					
			
			
		}			
	}
	
	/**
	 * Dims (alpha 80) and disables each arrow when the WebView has no history in that direction,
	 * otherwise shows it fully opaque (alpha 255) and enables it.
	 */
	private void RefreshButtons() {
		// onDestroy sets webView to null, so this check skips the update if a page callback runs
		// after that.
		if (webView != null) {		
			final ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);		
			if (webView.canGoBack()) {
				imageButtonBackward.setAlpha(255);
				imageButtonBackward.setEnabled(true);
			}
			else {
				imageButtonBackward.setAlpha(80);
				imageButtonBackward.setEnabled(false);
			}
			
			final ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
			if (webView.canGoForward()) {
				imageButtonForward.setAlpha(255);
				imageButtonForward.setEnabled(true);
			}
			else {
				imageButtonForward.setAlpha(80);
				imageButtonForward.setEnabled(false);
			}		
		}
	}	
}
