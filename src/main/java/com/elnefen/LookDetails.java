/*
 * Shows the look stored in the application as selectedShopStyleLook, with its large image, name,
 * description and product list, and lets the user turn it into an outfit. Adding an outfit first
 * stores each product as a closet element and builds the outfit in application state. It then
 * opens OutfitAdd with request code 1, and onActivityResult undoes those closet elements unless
 * that screen returns RESULT_OK. Tapping a product opens ProductDetails with request code 0.
 */
package com.elnefen;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

public class LookDetails extends BasicActivity {

	ShopStyleLook shopStyleLook;
	ArrayList<ClosetElement> closetElementsForDelete;

	@Override
	protected void onDestroy() {
		closetElementsForDelete = null;
		if (shopStyleLook != null) {
			shopStyleLook.clearImages();
		}
		shopStyleLook = null;
		super.onDestroy();
	}

	/**
	 * Rebuilds the screen in place. The add button's disabled state is read before setContentView
	 * replaces the button, then applied again after create, because create does not disable it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean addOutfitEnabled = findViewById(R.id.imageButtonAddOutfit).isEnabled();
		this.setContentView(R.layout.lookdetails);
		onResume();
		create();
		if (!addOutfitEnabled) {
			ImageButton imageButtonAddOutfit = (ImageButton) findViewById(R.id.imageButtonAddOutfit);
			imageButtonAddOutfit.setAlpha(80);
			imageButtonAddOutfit.setEnabled(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.lookdetails);
		super.onCreate(savedInstanceState);

		shopStyleLook = this.elneFenApplication.selectedShopStyleLook;

		// With no selected look there is nothing to show, so the screen closes with a cancel
		// result and create is skipped.
		if (shopStyleLook == null)
			backWithResultCancel();
		else
			create();
	}

	@Override
	void create() {
		super.create();

		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backWithResultOk();
			}
		});

		final ImageButton imageButtonAddOutfit = (ImageButton) findViewById(R.id.imageButtonAddOutfit);
		imageButtonAddOutfit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Allowed when the package name has no ".lite" part or fewer than 100 outfits
				// exist; otherwise an error message explains the limit.
				if (!getPackageName().toLowerCase(Locale.getDefault()).contains(".lite")
						|| (elneFenApplication.outfits.size() < 100)) {
					// Stays disabled until onActivityResult, so repeated taps cannot add the same
					// products again while OutfitAdd is open.
					imageButtonAddOutfit.setAlpha(80);
					imageButtonAddOutfit.setEnabled(false);
					Intent intent = new Intent(LookDetails.this, OutfitAdd.class);
					Outfit outfit = new Outfit();
					outfit.name = shopStyleLook.name;
					outfit.description = shopStyleLook.description;
					outfit.image = shopStyleLook.getImageLarge(true);
					elneFenApplication.selectedClosetElementAction = ElneFenApplication.actionType.add;
					// Tracks each closet element added in this attempt so that a canceled
					// OutfitAdd can remove them again.
					closetElementsForDelete = new ArrayList<ClosetElement>();
					for (ShopStyleProduct shopStyleProduct : shopStyleLook.products) {
						ClosetElement closetElement = elneFenApplication.getClosetElementFromShopStyleProduct(shopStyleProduct);
						closetElementsForDelete.add(closetElement);
						elneFenApplication.addOrModifyClosetElement(LookDetails.this, closetElement, false, false);
						outfit.closetElementsInOutfit.add(new ClosetElementInOutfit(closetElement));
					}
					// The products are laid out as a table within the toolbar's width, halved in
					// landscape.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						elneFenApplication.organizeClosetElementsInOutfitAsTable(outfit.closetElementsInOutfit, ((LinearLayout) findViewById(R.id.linearLayoutToolbar))
								.getWidth() / 2);
					else
						elneFenApplication.organizeClosetElementsInOutfitAsTable(outfit.closetElementsInOutfit, ((LinearLayout) findViewById(R.id.linearLayoutToolbar))
								.getWidth());
					elneFenApplication.selectedOutfit = outfit;
					elneFenApplication.selectedOutfitAction = ElneFenApplication.actionType.add;
					startActivityForResult(intent, 1);

				} else {
					Utils.showErrorLiteVersion(LookDetails.this, String.format(getString(R.string.res_liteversionwarning), 500, 100, 100, GenericUtils.GetAppStoreName(Constants.apkOutputType)));
				}

			}
		});

		// The large image is downloaded on a worker thread, so the screen opens without waiting for it.
		final ImageView imageView = (ImageView) findViewById(R.id.imageViewImage);
		// A local reference keeps the look available to the worker even if onDestroy clears the
		// field while the image loads.
		final ShopStyleLook look = shopStyleLook;
		new Thread() {
			public void run() {
				final Bitmap image = look.getImageLarge(false);
				runOnUiThread(new Runnable() {
					public void run() {
						imageView.setImageBitmap(image);
					}
				});
			}
		}.start();

		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		textViewName.setText(shopStyleLook.name);
		// give the name view the focus
		textViewName.setFocusableInTouchMode(true);
		textViewName.requestFocusFromTouch();

		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewDescription.setText(shopStyleLook.description);

		ListView listViewElements = (ListView) findViewById(R.id.listViewProducts);
		ProductArrayAdapter elementAdapter = new ProductArrayAdapter(this, this.elneFenApplication, shopStyleLook.products, R.layout.listitem_product_list);
		listViewElements.setAdapter(elementAdapter);
		listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listViewElements = (ListView) findViewById(R.id.listViewProducts);
				ShopStyleProduct item = (ShopStyleProduct) listViewElements.getAdapter().getItem(position);
				Intent intent = new Intent(LookDetails.this, ProductDetails.class);
				elneFenApplication.selectedShopStyleProduct = item;
				startActivityForResult(intent, 0);
			}

		});

		RefreshColors();
	}

	@Override
	void RefreshColors() {
		super.RefreshColors();

		ImageButton imageButtonAddOutfit = (ImageButton) findViewById(R.id.imageButtonAddOutfit);
		imageButtonAddOutfit.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(this.elneFenApplication.iconHueColor));

		TextView textViewLabelName = (TextView) findViewById(R.id.textViewLabelName);
		textViewLabelName.setTextColor(this.elneFenApplication.textColorNormal);
		textViewLabelName.setTypeface(Constants.typeface);
		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		textViewName.setTextColor(this.elneFenApplication.textColorData);

		TextView textViewLabelDescription = (TextView) findViewById(R.id.textViewLabelDescription);
		textViewLabelDescription.setTextColor(this.elneFenApplication.textColorNormal);
		textViewLabelDescription.setTypeface(Constants.typeface);
		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewDescription.setTextColor(this.elneFenApplication.textColorData);

		TextView textViewLabelElementsInLook = (TextView) findViewById(R.id.textViewLabelElementsInLook);
		textViewLabelElementsInLook.setTextColor(this.elneFenApplication.textColorNormal);
		textViewLabelElementsInLook.setTypeface(Constants.typeface);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the outfit request is handled: any result other than RESULT_OK enables the add
		// button again and removes the closet elements stored for that attempt; on success they
		// stay.
		if (requestCode == 1)
			if (resultCode != RESULT_OK) {
				ImageButton imageButtonAddOutfit = (ImageButton) findViewById(R.id.imageButtonAddOutfit);
				imageButtonAddOutfit.setAlpha(255);
				imageButtonAddOutfit.setEnabled(true);

				if (closetElementsForDelete != null)
					for (ClosetElement closetElement : closetElementsForDelete) {
						elneFenApplication.removeClosetElement(this, closetElement, false);
					}
				closetElementsForDelete = null;
			}
	}

}
