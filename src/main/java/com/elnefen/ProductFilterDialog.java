/*
 * Builds a product filter dialog with department, category, brand, price, color and size spinners,
 * and stores the chosen positions in the application's productFilter. Filter inflates the layout,
 * keeps the spinners in fields and shows the dialog at once; about 100 ms later a worker thread,
 * behind a progress dialog, downloads whichever ShopStyle lists are still null on the application
 * object. The worker then messages the handler, which fills the spinners from those cached lists
 * and restores the saved selections. Accept copies the positions back and notifies the single
 * registered OnFilteredListener.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductFilterDialog {
	/**
	 * Called only after Accept has written the new selections into productFilter; Cancel does not
	 * call it.
	 */
	public interface OnFilteredListener {void onFiltered();}
	private ElneFenApplication elneFenApplication;
	private Context context;
	/**
	 * Assigned in Filter and read later by the handler and the Accept button, so Filter must run
	 * before either of them uses these fields.
	 */
	Spinner spinnerDepartament;
	Spinner spinnerCategory;
	Spinner spinnerBrand;
	Spinner spinnerPrice;
	Spinner spinnerColor;
	Spinner spinnerSize;
	
	private OnFilteredListener onFilteredListener;
	
	public ProductFilterDialog(Context context, ElneFenApplication elneFenApplication) {
		this.elneFenApplication = elneFenApplication;
		this.context = context;
	}

	/**
	 * Each call inflates a new view and reassigns the spinner fields, so the handler fills the
	 * spinners of the most recent dialog.
	 */
	void Filter() {
		View productfilterdialog = LayoutInflater.from(context).inflate(R.layout.productfilterdialog, null);
		
		spinnerDepartament = (Spinner)productfilterdialog.findViewById(R.id.spinnerDepartament);
		spinnerCategory = (Spinner)productfilterdialog.findViewById(R.id.spinnerCategory);
		spinnerBrand = (Spinner)productfilterdialog.findViewById(R.id.spinnerBrand);
		spinnerPrice = (Spinner)productfilterdialog.findViewById(R.id.spinnerPrice);
		spinnerColor = (Spinner)productfilterdialog.findViewById(R.id.spinnerColor);
		spinnerSize = (Spinner)productfilterdialog.findViewById(R.id.spinnerSize);
		
		// The timer calls onFinish through the calling thread's message queue about 100 ms later,
		// so the dialog built below is shown first and the progress dialog then appears on top of
		// it.
		new CountDownTimer(100, 100) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				final ProgressDialog progressDialog = new ProgressDialog(context);
		         progressDialog.setMessage(context.getString(com.library.mapview.R.string.res_loadingwait));
		         // Not cancelable, so it stays up until the worker has finished loading.
		         progressDialog.setCancelable(false);
		         progressDialog.show();
				new Thread() { 
				    public void run() {
	                    // Each list is fetched only while its field is null, so later openings
	                    // reuse what the application already holds; e.g. on a second Filter call
	                    // with every list loaded, no request is made and the handler fills the
	                    // spinners at once.
	                    if (elneFenApplication.shopStyleBrandIds == null)
	                    	getBrands();
	                    if (elneFenApplication.shopStylePriceIds == null)
	                    	getPrices();
	                    if (elneFenApplication.shopStyleColorIds == null)
	                    	getColors();
	                    if (elneFenApplication.shopStyleSizeIds == null)
	                    	getSizes();
	                    // The categories of both departments are fetched here too, off the UI
	                    // thread, so the department spinner only reads the lists.
	                    if (elneFenApplication.shopStyleWomanCategoryIds == null)
	                    	getCategories("womens-clothes", elneFenApplication.shopStyleWomanCategoryIds = new ArrayList<String>(), elneFenApplication.shopStyleWomanCategoryValues = new ArrayList<String>());
	                    if (elneFenApplication.shopStyleManCategoryIds == null)
	                    	getCategories("mens-clothes", elneFenApplication.shopStyleManCategoryIds = new ArrayList<String>(), elneFenApplication.shopStyleManCategoryValues = new ArrayList<String>());
	                    
	                    // The message goes to the handler's thread, the one that constructed this
	                    // object, so the spinners are filled there rather than on this worker.
	                    handler.sendEmptyMessage(0);
	                    if (progressDialog != null)
                       	 progressDialog.dismiss();
				    }
				  }.start();
			}
		}.start();
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		// The filter icon is recolored with the application's icon hue, the same hue
		// ProductDetails uses to tint its buttons.
		BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(R.drawable.filter_small);
		BitmapDrawable bdc = new BitmapDrawable(GenericUtils.BitmapToColor(bd.getBitmap(), elneFenApplication.iconHueColor));
        builder.setIcon(bdc);
		builder.setTitle(R.string.res_productfilter); 
		builder.setView(productfilterdialog);
		builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Positions are stored, not ids: index 0 is the All entry whose id is -1, and
				// since ids and names are appended in step, a stored position also indexes the
				// matching ids list. The department position maps to departmentType by ordinal, so
				// the order of res_departaments must follow the enum order.
				elneFenApplication.productFilter.department = departmentType.values()[spinnerDepartament.getSelectedItemPosition()];
				elneFenApplication.productFilter.category = spinnerCategory.getSelectedItemPosition();
				elneFenApplication.productFilter.brand = spinnerBrand.getSelectedItemPosition();
				elneFenApplication.productFilter.price = spinnerPrice.getSelectedItemPosition();
				elneFenApplication.productFilter.color = spinnerColor.getSelectedItemPosition();
				elneFenApplication.productFilter.size = spinnerSize.getSelectedItemPosition();
				invokFilteredListener();
			}
		});
		builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		// Create the alert
		builder.show();
        RefreshColors(productfilterdialog);
	}
			
	/**
	 * Created without a looper argument, so it binds to the looper of the thread constructing this
	 * object; that thread must have one, as the UI thread does.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// With no productFilter the spinners stay empty, since every selection restored below
        	// comes from it.
        	if (elneFenApplication.productFilter != null) {
        		ArrayAdapter<CharSequence> adapterDepartament = ArrayAdapter.createFromResource(context,
        				R.array.res_departaments, android.R.layout.simple_spinner_item);
        		adapterDepartament.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	    spinnerDepartament.setAdapter(adapterDepartament);
        	    spinnerDepartament.setSelection(elneFenApplication.productFilter.department.ordinal());
        	    // The listener rebuilds the category spinner for whichever department is selected,
        	    // including the one selected just above.
        	    spinnerDepartament.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	    	  public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        	    		  // Positions other than 0 and 1 keep this empty array, which gives an
        	    		  // empty category spinner.
        	    		  String[] categories = {};
        	    		  switch(position) {
        	    		    case 0:
        	    		    	// Only reached while the lists are still null; the worker creates
        	    		    	// both category lists before sending its message, so this fetch on
        	    		    	// the handler's thread is a fallback.
        	    		    	if (elneFenApplication.shopStyleWomanCategoryIds == null) {
        	    		    		elneFenApplication.shopStyleWomanCategoryIds = new ArrayList<String>();
        	    		    		elneFenApplication.shopStyleWomanCategoryValues = new ArrayList<String>();
        	    		    		getCategories("womens-clothes", elneFenApplication.shopStyleWomanCategoryIds, elneFenApplication.shopStyleWomanCategoryValues);
        	    		    	}
        	    		    	categories = elneFenApplication.shopStyleWomanCategoryValues.toArray(categories);
        	    		    	break;
        	    		    case 1:
        	    		    	if (elneFenApplication.shopStyleManCategoryIds == null) {
        	    		    		elneFenApplication.shopStyleManCategoryIds = new ArrayList<String>();
        	    		    		elneFenApplication.shopStyleManCategoryValues = new ArrayList<String>();
        	    		    		getCategories("mens-clothes", elneFenApplication.shopStyleManCategoryIds, elneFenApplication.shopStyleManCategoryValues);
        	    		    	}
        	    		    	categories = elneFenApplication.shopStyleManCategoryValues.toArray(categories);
        	    		    	break;
        	    		  }
        	    		  ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, categories);
        	        		adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	        	    spinnerCategory.setAdapter(adapterCategory);
        	        	    // The saved category is restored only for the saved department, and
        	        	    // any other department starts at 0, All; e.g. with saved department 1
        	        	    // and category 4, switching to 0 shows All and switching back to 1
        	        	    // selects 4 again.
        	        	    spinnerCategory.setSelection(position == elneFenApplication.productFilter.department.ordinal() ? elneFenApplication.productFilter.category : 0);
        	    	  }
        	    	  public void onNothingSelected(AdapterView<?> parentView) {
        	    	  }

        	    	});
        	    
        		// Brand, price, color and size follow one pattern: copy the cached names into an
        		// array, wrap them in a spinner adapter and select the position saved in
        		// productFilter. toArray allocates an array sized to the list, so the empty
        		// starting array only fixes the element type.
        		String[] brands = {};
        	    brands = elneFenApplication.shopStyleBrandValues.toArray(brands);

        		ArrayAdapter<String> adapterBrand = new ArrayAdapter<String>(context,
        				android.R.layout.simple_spinner_item, brands);
        		adapterBrand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	    spinnerBrand.setAdapter(adapterBrand);
        	    spinnerBrand.setSelection(elneFenApplication.productFilter.brand);
        	    
        		String[] prices = {};
        	    prices = elneFenApplication.shopStylePriceValues.toArray(prices);

        		ArrayAdapter<String> adapterPrice = new ArrayAdapter<String>(context,
        				android.R.layout.simple_spinner_item, prices);
        		adapterPrice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	    spinnerPrice.setAdapter(adapterPrice);
        	    spinnerPrice.setSelection(elneFenApplication.productFilter.price);
        	    
        		String[] colors = {};
        	    colors = elneFenApplication.shopStyleColorValues.toArray(colors);

        		ArrayAdapter<String> adapterColor = new ArrayAdapter<String>(context,
        				android.R.layout.simple_spinner_item, colors);
        		adapterColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	    spinnerColor.setAdapter(adapterColor);
        	    spinnerColor.setSelection(elneFenApplication.productFilter.color);
        	    
        		String[] sizes = {};
        	    sizes = elneFenApplication.shopStyleSizeValues.toArray(sizes);

        		ArrayAdapter<String> adapterSize = new ArrayAdapter<String>(context,
        				android.R.layout.simple_spinner_item, sizes);
        		adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	    spinnerSize.setAdapter(adapterSize);
        	    spinnerSize.setSelection(elneFenApplication.productFilter.size);
        	    
        	}
        }
	};
	
	/**
	 * Both lists start with All under id -1, then take each category whose parentId is the
	 * requested department or women, skipping the entry whose id is the department itself. With a
	 * null response only All remains; a JSON error stops the loop but keeps the entries added
	 * before it.
	 */
	private void getCategories(String departament, ArrayList<String> categoryIds, ArrayList<String> categoryValues) {
    	categoryIds.add("-1");
    	categoryValues.add(context.getString(R.string.res_all));
    	// The department is appended as the cat query parameter of the category histogram URL.
    	JSONObject jsonObject = GenericUtils.getJSONObject(ElneFenApplication.SHOPSTYLE_CATEGORYHISTOGRAM + "&cat=" + departament);
    	if (jsonObject != null) {
            try {
	    	        JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");
	    	        for (int i = 0; i < jsonArrayCategories.length(); i++) {
	    	            JSONObject jsonCategory = jsonArrayCategories.getJSONObject(i);
	    	            if (jsonCategory.getString("parentId").equals(departament) || (jsonCategory.getString("parentId").equals("women"))) {
	    	            	if (!jsonCategory.getString("id").equals(departament)) {
	    		            	categoryIds.add(jsonCategory.getString("id"));
	    		            	categoryValues.add(jsonCategory.getString("name"));
	    	            	}
	    	            }
	    	        }
	        } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }	

    
    /**
     * Replaces the application's brand lists with new ones holding All (id -1) first, then at most
     * 500 brands in response order; e.g. a response with 1200 brands yields 501 entries.
     */
    private void getBrands() {
    	elneFenApplication.shopStyleBrandIds = new ArrayList<String>();
    	elneFenApplication.shopStyleBrandValues = new ArrayList<String>();
    	elneFenApplication.shopStyleBrandIds.add("-1");
    	elneFenApplication.shopStyleBrandValues.add(context.getString(R.string.res_all));
    	JSONObject jsonObject = GenericUtils.getJSONObject(ElneFenApplication.SHOPSTYLE_BRANDS);
    	if (jsonObject != null) {
            try {
	    	        JSONArray jsonArrayCategories = jsonObject.getJSONArray("brands");
	    	        int maxBrandToShow = jsonArrayCategories.length();
	    	        if (maxBrandToShow > 500) maxBrandToShow = 500;
	    	        for (int i = 0; i < maxBrandToShow ; i++) {
	    	            JSONObject jsonCategory = jsonArrayCategories.getJSONObject(i);
	    	            elneFenApplication.shopStyleBrandIds.add(jsonCategory.getString("id"));
	    	            elneFenApplication.shopStyleBrandValues.add(jsonCategory.getString("name"));
	    	        }
	        } catch (Exception e) {
            	e.printStackTrace();
            }
    	}
    }	
    
    /**
     * Prices, colors and sizes each get fresh application lists and share getFilters, differing
     * only in the URL they read.
     */
    private void getPrices() {
    	elneFenApplication.shopStylePriceIds = new ArrayList<String>();
    	elneFenApplication.shopStylePriceValues = new ArrayList<String>();
    	getFilters(elneFenApplication.shopStylePriceIds, elneFenApplication.shopStylePriceValues, ElneFenApplication.SHOPSTYLE_PRICES);
	}

	private void getColors() {
		elneFenApplication.shopStyleColorIds = new ArrayList<String>();
		elneFenApplication.shopStyleColorValues = new ArrayList<String>();
		getFilters(elneFenApplication.shopStyleColorIds, elneFenApplication.shopStyleColorValues, ElneFenApplication.SHOPSTYLE_COLORS);
	}
	
	private void getSizes() {
		elneFenApplication.shopStyleSizeIds = new ArrayList<String>();
		elneFenApplication.shopStyleSizeValues = new ArrayList<String>();
		getFilters(elneFenApplication.shopStyleSizeIds, elneFenApplication.shopStyleSizeValues, ElneFenApplication.SHOPSTYLE_SIZES);
	}
	
	/**
	 * Works like getCategories without any filtering: All with id -1 first, then every id and name
	 * pair from the response's filters array. A null response leaves only All, and a parse error
	 * keeps the pairs read before it.
	 */
	private void getFilters(ArrayList<String> filterIds, ArrayList<String> filterValues, String url) {
    	filterIds.add("-1");
    	filterValues.add(context.getString(R.string.res_all));
    	JSONObject jsonObject = GenericUtils.getJSONObject(url);
    	if (jsonObject != null) {
            try {
	    	        JSONArray jsonArrayCategories = jsonObject.getJSONArray("filters");
	    	        for (int i = 0; i < jsonArrayCategories.length(); i++) {
	    	            JSONObject jsonCategory = jsonArrayCategories.getJSONObject(i);
	    	            filterIds.add(jsonCategory.getString("id"));
	    	            filterValues.add(jsonCategory.getString("name"));
	    	        }
	        } catch (Exception e) {
            	e.printStackTrace();
            }
        }
	}
    
    /**
     * Only one listener is kept: a later call replaces it, and passing null stops notifications.
     */
    public void setOnFilteredListener(OnFilteredListener onFilteredListener) {
        this.onFilteredListener = onFilteredListener;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void invokFilteredListener(){
        if(onFilteredListener != null){
        	onFilteredListener.onFiltered();
        }
    }
    
    // Apply the theme typeface to the labels
    void RefreshColors(View productfilterdialog) {
        // Only the typeface changes here, not colors; the method must receive the view inflated in
        // Filter, because each label is looked up by id inside it.
        TextView textViewLabelDepartament = (TextView)productfilterdialog.findViewById(R.id.textViewLabelDepartament);
        textViewLabelDepartament.setTypeface(Constants.typeface);
        TextView textViewLabelCategory = (TextView)productfilterdialog.findViewById(R.id.textViewLabelCategory);
        textViewLabelCategory.setTypeface(Constants.typeface);
        TextView textViewLabelBrand = (TextView)productfilterdialog.findViewById(R.id.textViewLabelBrand);
        textViewLabelBrand.setTypeface(Constants.typeface);
        TextView textViewLabelPrice = (TextView)productfilterdialog.findViewById(R.id.textViewLabelPrice);
        textViewLabelPrice.setTypeface(Constants.typeface);
        TextView textViewLabelColor = (TextView)productfilterdialog.findViewById(R.id.textViewLabelColor);
        textViewLabelColor.setTypeface(Constants.typeface);
        TextView textViewLabelSize = (TextView)productfilterdialog.findViewById(R.id.textViewLabelSize);
        textViewLabelSize.setTypeface(Constants.typeface);
    }
}
