/*
 * Displays one product taken from the application's selected product and offers back,
 * add-to-closet and buy actions. onCreate leaves with a cancel result when no product is selected;
 * otherwise create wires the buttons, fills the text views, starts the large-image download and
 * calls RefreshColors to apply theme colors. The add button launches ClosetElementAdd with request
 * code 1 and stays disabled unless onActivityResult gets a result other than OK. onDestroy
 * releases the large image held by the shared product object.
 */
package com.elnefen;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

/**
 * Shows the product held in elneFenApplication.selectedShopStyleProduct and lets the user
 * add it to the closet or open its purchase link.
 */
public class ProductDetails extends BasicActivity { 
    /**
     * Set from the application's selected product in onCreate and read by create and the button
     * listeners; onDestroy sets it to null, which is why the image thread works from its own local
     * copy.
     */
    ShopStyleProduct shopStyleProduct;
    
    @Override
    protected void onDestroy() {
    	// shopStyleProduct is the same object as
    	// elneFenApplication.selectedShopStyleProduct, so dropping imageLarge here also
    	// clears it for any later reader of that application field.
    	if (shopStyleProduct != null)
    		shopStyleProduct.imageLarge = null;
    	shopStyleProduct = null;
        super.onDestroy();
    } 
    
    /**
     * Inflating the layout again gives fresh views with no listeners or text, so create has to
     * wire and fill them again from shopStyleProduct.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.productdetails);
        onResume();    
        create();
    }  

     @Override
     public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.productdetails);
         super.onCreate(savedInstanceState);  
         // With no selected product the activity leaves through backWithResultCancel and create is
         // never called, so the field reads in create only happen when shopStyleProduct is
         // non-null.
         shopStyleProduct = elneFenApplication.selectedShopStyleProduct;
         if (shopStyleProduct == null) 
        	
            backWithResultCancel();
         else  
         	create();
     }

     /**
      * Runs once from onCreate and again after each configuration change, so every call looks its
      * views up by id anew and attaches new listeners to them.
      */
     @Override
     void create() {
     	super.create();
     	
     	// Set back button event listener
     	ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
         @Override
        	public void onClick(View v) {
             // Back returns an OK result, unlike the cancel result onCreate sends when no product
             // is selected.
             backWithResultOk();
         }
     	});

        // Set add-to-closet button event listener
        final ImageButton imageButtonAddCloset = (ImageButton)findViewById(R.id.imageButtonAddCloset);
        imageButtonAddCloset.setOnClickListener(new View.OnClickListener() {
         @Override
        	public void onClick(View v) {
            // The limit only applies when the lower-cased package name contains .lite; e.g. with
            // 500 closet elements stored, 500 >= 500 holds, the lite-version error is shown and
            // nothing is launched.
            if (getPackageName().toLowerCase(Locale.getDefault()).contains(".lite"))
	        	if (elneFenApplication.closetElements.size() >= 500) {
	        		Utils.showErrorLiteVersion(ProductDetails.this, String.format(getString(R.string.res_liteversionwarning), 500, 100, 100, GenericUtils.GetAppStoreName(Constants.apkOutputType)));
	        		return;
	            }
            // The button is dimmed to alpha 80 of 255 and disabled before ClosetElementAdd starts,
            // so a second tap cannot launch it again; onActivityResult restores both only when the
            // add does not end with RESULT_OK.
            imageButtonAddCloset.setAlpha(80);
            imageButtonAddCloset.setEnabled(false);
			Intent intent = new Intent(ProductDetails.this, ClosetElementAdd.class);
			// The closet element built from this product and the add action are stored on the
			// application object before the activity starts; request code 1 is the one
			// onActivityResult checks.
			elneFenApplication.selectedClosetElement = elneFenApplication.getClosetElementFromShopStyleProduct(shopStyleProduct);
			elneFenApplication.selectedClosetElementAction = ElneFenApplication.actionType.add;
        	startActivityForResult(intent, 1);
         }
     	});
        
     // Set buy button event listener
     	ImageButton imageButtonBuy = (ImageButton)findViewById(R.id.imageButtonBuy);
        imageButtonBuy.setOnClickListener(new View.OnClickListener() {
         @Override
        	public void onClick(View v) {
             // Any failure, such as a null purchase URL making Uri.parse throw or no installed app
             // handling the view intent, is only printed, so the tap then has no visible effect.
             try {
                 Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.setData(Uri.parse(shopStyleProduct.urlPurchase));
                 
                 v.getContext().startActivity(intent);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     	});
    
        // The large image is downloaded on a worker thread, so the screen opens without waiting for it.
        final ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
        // Copied into a final local because onDestroy may set shopStyleProduct to null while the
        // download is still running; the thread keeps its own reference to the product.
        final ShopStyleProduct product = shopStyleProduct;
        new Thread() {
            public void run() {
                final Bitmap image = product.getImageLarge(false);
                // setImageBitmap touches a view, which Android allows only on the UI thread, so
                // the bitmap is handed back through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        imageViewImage.setImageBitmap(image);
                    }
                });
            }
        }.start();
        
        // Each value view receives the matching product string as it is; RefreshColors at the end
        // styles these views and their labels.
        TextView textViewName = (TextView)findViewById(R.id.textViewName);
        textViewName.setText(shopStyleProduct.name);
        
        TextView textViewDescription = (TextView)findViewById(R.id.textViewDescription);
        textViewDescription.setText(shopStyleProduct.description);

        TextView textViewCategory = (TextView)findViewById(R.id.textViewCategory);
        textViewCategory.setText(shopStyleProduct.category);
        
        TextView textViewBrand = (TextView)findViewById(R.id.textViewBrand);
        textViewBrand.setText(shopStyleProduct.brand);

        TextView textViewRetailer = (TextView)findViewById(R.id.textViewRetailer);
        textViewRetailer.setText(shopStyleProduct.retailer);

        TextView textViewPrice = (TextView)findViewById(R.id.textViewPrice);
        textViewPrice.setText(shopStyleProduct.price);

        TextView textViewColor = (TextView)findViewById(R.id.textViewColor);
        textViewColor.setText(shopStyleProduct.color);

        TextView textViewSize = (TextView)findViewById(R.id.textViewSize);
        textViewSize.setText(shopStyleProduct.size);
        
        // Called after the views are filled, so the colors and typeface apply to the views this
        // call just set up.
        RefreshColors();
     }
     
     /**
      * Both action buttons are tinted with a filter built from the application's icon hue; each
      * label gets textColorNormal and the theme typeface, and each value gets textColorData, so
      * labels and data stay visually distinct.
      */
     @Override
     void RefreshColors() {
     	super.RefreshColors();
         // Set the button colors 
         ImageButton imageButtonAddCloset = (ImageButton)findViewById(R.id.imageButtonAddCloset);
         imageButtonAddCloset.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
         ImageButton imageButtonBuy = (ImageButton)findViewById(R.id.imageButtonBuy);
         imageButtonBuy.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
         
         // Set the text colors 
         TextView textViewLabelName = (TextView)findViewById(R.id.textViewLabelName);
         textViewLabelName.setTextColor(elneFenApplication.textColorNormal);
         textViewLabelName.setTypeface(Constants.typeface);
         TextView textViewName = (TextView)findViewById(R.id.textViewName);
         textViewName.setTextColor(elneFenApplication.textColorData);
         
         // Set the text colors 
         TextView textViewLabelDescription = (TextView)findViewById(R.id.textViewLabelDescription);
         textViewLabelDescription.setTextColor(elneFenApplication.textColorNormal);
         textViewLabelDescription.setTypeface(Constants.typeface);
         TextView textViewDescription = (TextView)findViewById(R.id.textViewDescription);
         textViewDescription.setTextColor(elneFenApplication.textColorData);
         
         // Set the text colors 
         TextView textViewLabelCategory = (TextView)findViewById(R.id.textViewLabelCategory);
         textViewLabelCategory.setTextColor(elneFenApplication.textColorNormal);
         textViewLabelCategory.setTypeface(Constants.typeface);
         TextView textViewCategory = (TextView)findViewById(R.id.textViewCategory);
         textViewCategory.setTextColor(elneFenApplication.textColorData);

         // Set the text colors 
         TextView textViewLabelBrand = (TextView)findViewById(R.id.textViewLabelBrand);
         textViewLabelBrand.setTextColor(elneFenApplication.textColorNormal);
         textViewLabelBrand.setTypeface(Constants.typeface);
         TextView textViewBrand = (TextView)findViewById(R.id.textViewBrand);
         textViewBrand.setTextColor(elneFenApplication.textColorData);

         // Set the text colors 
         TextView textViewLabelRetailer = (TextView)findViewById(R.id.textViewLabelRetailer);
         textViewLabelRetailer.setTextColor(elneFenApplication.textColorNormal);
         textViewLabelRetailer.setTypeface(Constants.typeface);
         TextView textViewRetailer = (TextView)findViewById(R.id.textViewRetailer);
         textViewRetailer.setTextColor(elneFenApplication.textColorData);
         
         // Set the text colors 
         TextView textViewLabelPrice = (TextView)findViewById(R.id.textViewLabelPrice);
         textViewLabelPrice.setTextColor(elneFenApplication.textColorNormal);
         textViewLabelPrice.setTypeface(Constants.typeface);
         TextView textViewPrice = (TextView)findViewById(R.id.textViewPrice);
         textViewPrice.setTextColor(elneFenApplication.textColorData);

         // Set the text colors 
         TextView textViewLabelColor = (TextView)findViewById(R.id.textViewLabelColor);
         textViewLabelColor.setTextColor(elneFenApplication.textColorNormal);
         textViewLabelColor.setTypeface(Constants.typeface);
         TextView textViewColor = (TextView)findViewById(R.id.textViewColor);
         textViewColor.setTextColor(elneFenApplication.textColorData);
         
         // Set the text colors 
         TextView textViewLabelSize = (TextView)findViewById(R.id.textViewLabelSize);
         textViewLabelSize.setTextColor(elneFenApplication.textColorNormal);
         textViewLabelSize.setTypeface(Constants.typeface);
         TextView textViewSize = (TextView)findViewById(R.id.textViewSize);
         textViewSize.setTextColor(elneFenApplication.textColorData);
     }

 	/**
 	 * Only request code 1, the add-to-closet launch, is handled; any result other than RESULT_OK,
 	 * such as RESULT_CANCELED when the user backs out, makes the button fully opaque (255) and
 	 * tappable again, while an OK result leaves it disabled.
 	 */
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		if (requestCode == 1) {
        	if (resultCode != RESULT_OK) {
                final ImageButton imageButtonAddCloset = (ImageButton)findViewById(R.id.imageButtonAddCloset);
                imageButtonAddCloset.setAlpha(255);
                imageButtonAddCloset.setEnabled(true);
        	}
		}
 	}    
}
