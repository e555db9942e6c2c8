/*
 * Shows a paged grid of products fetched from a JSON search service, narrowed by a free-text box
 * and by a product filter kept on the shared application object. showProducts draws the current
 * page at once when pagination already holds its items; otherwise makeQuery runs on a worker
 * thread and passes its result to the main-thread handler, which stores it in pagination and draws
 * it. The isSearching flag is set by Refresh, StepForward and StepBackwar and cleared once a page
 * is handled, so requests made while a fetch is running are dropped. The first search waits for
 * the grid's layout, because the page size comes from the laid-out grid.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.library.generic.Pagination;
import com.elnefen.lite.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSearch
	extends BasicActivity
	implements OnTouchListener
{
	private GridView gridView;
	/**
	 * True from the moment a page request starts until that page is drawn or the handler has run;
	 * while it is true, further search and paging requests are ignored.
	 */
	private boolean isSearching;
	private Pagination pagination;
	/**
	 * Zero until the layout timer in create sets it; each query uses it as the result count, as
	 * the multiplier for the start offset and as the divisor for the page total.
	 */
	private int productsPerPage;
	private ProductFilterDialog productFilterDialog;
	private ProgressDialog progressDialog;
	/**
	 * X position recorded on ACTION_DOWN and compared with the ACTION_UP position in onTouch.
	 */
	private float downXValue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.productsearch);
		super.onCreate(savedInstanceState);
		// A new filter for the application's current department replaces any earlier one each time
		// the screen is created; onRestoreInstanceState may overwrite its fields afterwards.
		elneFenApplication.productFilter = new ProductFilter(elneFenApplication.department);
		productFilterDialog = new ProductFilterDialog(this, elneFenApplication);
		productFilterDialog.setOnFilteredListener
		(
			new ProductFilterDialog.OnFilteredListener()
			{
				public void onFiltered()
				{
					// Applying the filter dialog runs the same path as the search button, so
					// results restart from the first page.
					Refresh();
				}
			}
		);

		create();
	}
	
	@Override
	void create()
	{
		super.create();
		// Recreated on every create, including after a configuration change, so any pages held
		// from before are dropped.
		pagination = new Pagination();
		ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View arg0)
				{
					backWithResultOk();
				}
			}
		);
		ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
		// Both arrows start dimmed and disabled; refreshButtons enables them once a page count is
		// known.
		imageButtonBackward.setAlpha(80);
		imageButtonBackward.setEnabled(false);
		imageButtonBackward.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					StepBackwar();
				}
			}
		);
		ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
		imageButtonForward.setAlpha(80);
		imageButtonForward.setEnabled(false);
		imageButtonForward.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					StepForward();
				}
			}
		);
		ImageButton imageButtonFilter = (ImageButton)findViewById(R.id.imageButtonFilter);
		imageButtonFilter.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View arg0)
				{
					productFilterDialog.Filter();
				}
			}
		);
		// The shop's looks open from the search toolbar.
		((ImageButton)findViewById(R.id.imageButtonLooks)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				startActivityForResult(new Intent(ProductSearch.this, LookSearch.class), 0);
			}
		});
		gridView = (GridView)findViewById(R.id.gridview_images);
		gridView.setOnTouchListener(this);
		gridView.setOnItemClickListener
		(
			new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					ShopStyleProduct shopStyleProduct = (ShopStyleProduct)gridView.getAdapter().getItem(position);
					Intent intent = new Intent(ProductSearch.this, ProductDetails.class);
					// The chosen product reaches the details screen through a shared application
					// field rather than intent extras; onDestroy clears it.
					elneFenApplication.selectedShopStyleProduct = shopStyleProduct;
		        	startActivityForResult(intent, 0);
				}
			}
		);
        ImageButton imageButtonSearch = (ImageButton)findViewById(R.id.imagebutton_search);
        imageButtonSearch.setOnClickListener
        (
    		new OnClickListener()
    		{
        		public void onClick(View arg0) 
		        {
        			Refresh();
				}
    		}
        );
        ViewTreeObserver viewTreeObserver = gridView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener
        (
    		new OnGlobalLayoutListener()
    		{
    		    public void onGlobalLayout()
    		    {
    		        // The listener removes itself on its first call, so repeated layout passes do
    		        // not start more timers and searches.
    		        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    		        // Ticks are ignored; the first page size and search happen only when the 200
    		        // ms timer finishes.
    		        new CountDownTimer(200, 100)
    		        {
						public void onTick(long millisUntilFinished)
						{
						}    		        	
    		          	public void onFinish()
    		          	{
    		          		// onDestroy sets gridView to null, so a timer that finishes after the
    		          		// screen is gone does nothing.
    		          		if (gridView != null)
    		          		{
    		    		        // The value returned here becomes the page size for every later
    		    		        // query until the next create.
    		    		        productsPerPage = SetGridViewNumCols_GetItemsPerPage(gridView, R.layout.listitem_product_grid);
    		    		        Refresh();
    		          		}
    		          	}
    		        }.start();
    		    }
    		}
        );
        RefreshColors();
	}

    @Override
    protected void onDestroy()
    {
    	elneFenApplication.selectedShopStyleProduct = null;
    	productFilterDialog = null;
    	pagination = null;
    	// A dialog still on screen is dismissed so it does not stay attached to a window being
    	// destroyed.
    	if (progressDialog != null && progressDialog.isShowing())
    	{
    		progressDialog.dismiss();
    	}
    	progressDialog = null;
    	if (gridView != null)
    	{
            gridView.setAdapter(null);
            // With gridView null, the handler skips drawing any results that arrive after
            // destruction.
            gridView = null;
    	}
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
    	super.onSaveInstanceState(bundle);
    	bundle.putInt("brand", elneFenApplication.productFilter.brand);
    	bundle.putInt("category", elneFenApplication.productFilter.category);
    	bundle.putInt("color", elneFenApplication.productFilter.color);
    	// The department enum is stored by ordinal and rebuilt with values()[ordinal] on restore,
    	// so changing the enum's order changes which department a saved state maps back to.
    	bundle.putInt("department", elneFenApplication.productFilter.department.ordinal());
    	bundle.putInt("price", elneFenApplication.productFilter.price);
    	bundle.putInt("size", elneFenApplication.productFilter.size);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
       super.onRestoreInstanceState(bundle);
       if (bundle != null)
       {
        	elneFenApplication.productFilter.brand = bundle.getInt("brand");
        	elneFenApplication.productFilter.category = bundle.getInt("category");
        	elneFenApplication.productFilter.color = bundle.getInt("color");
        	elneFenApplication.productFilter.department = departmentType.values()[bundle.getInt("department")];
        	elneFenApplication.productFilter.price = bundle.getInt("price");
        	elneFenApplication.productFilter.size = bundle.getInt("size");
        	// Before the layout timer has measured the page size, its own search picks up the restored filter.
        	if (productsPerPage > 0)
        	{
        		Refresh();
        	}
       }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	// The screen is rebuilt in place: the filter is saved to a bundle, the layout and
    	// listeners are recreated, and the filter is read back. productsPerPage keeps its earlier
    	// value, so the restore step searches at once, and the new layout listener searches again
    	// when its timer ends.
    	Bundle bundle = new Bundle();
    	onSaveInstanceState(bundle);
    	setContentView(R.layout.productsearch);
    	onResume();  
    	create();
    	onRestoreInstanceState(bundle);
    }

    @Override
    public void onStart()
    {
    	super.onStart();
    	// Keeps the soft keyboard hidden when the window appears, even though the screen has a
    	// text box.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    void RefreshColors()
    {
    	super.RefreshColors();
        ImageButton imageButtonBackward = (ImageButton)findViewById(R.id.imageButtonBackward);
        // Each toolbar icon gets a color filter built from the same application hue, so the icons
        // follow the app's color setting.
        imageButtonBackward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
        imageButtonForward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        ImageButton imageButtonFilter = (ImageButton)findViewById(R.id.imageButtonFilter);
        imageButtonFilter.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        ImageButton imageButtonSearch = (ImageButton)findViewById(R.id.imagebutton_search);
        imageButtonSearch.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        TextView textView = (TextView)findViewById(R.id.textViewPage);
        textView.setTextColor(elneFenApplication.textColorNormal);
        textView.setTypeface(Constants.typeface);
        EditText editText = (EditText)findViewById(R.id.edittext_search);
        editText.setTypeface(Constants.typeface);
    }

    /**
     * Hides the keyboard, updates the filter button's image to show the current filter, then asks
     * pagination for a fresh start and fetches, unless a request is already running.
     */
    private void Refresh()
    {
    	EditText editText = (EditText)findViewById(R.id.edittext_search);
    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		ImageButton imageButtonFilter = (ImageButton)findViewById(R.id.imageButtonFilter);
		if (elneFenApplication.productFilter != null)
		{
			imageButtonFilter.setImageDrawable(elneFenApplication.productFilter.getFilterBitmap(this));
		}
       	if (isSearching == false)
    	{
    		isSearching = true;
            // Init runs before showProducts, which then asks pagination for the current page.
            pagination.Init();
            showProducts();
    	}
    }
    
    private void refreshButtons()
    {
        ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBackward);
        // Backward is enabled past the first page; forward only while a later page exists. With
        // totalPages 3, page index 2 disables forward; with totalPages 0, 0 < -1 fails and both
        // stay disabled.
        if (pagination.currentPage > 0)
        {
        	imageButtonBack.setAlpha(255);
        	imageButtonBack.setEnabled(true);
        }
        else
        {
        	imageButtonBack.setAlpha(80);
        	imageButtonBack.setEnabled(false);
        }
        ImageButton imageButtonForward = (ImageButton)findViewById(R.id.imageButtonForward);
        if (pagination.currentPage < pagination.totalPages - 1)
        {
        	imageButtonForward.setAlpha(255);
        	imageButtonForward.setEnabled(true);
        }
        else
        {
            imageButtonForward.setAlpha(80);
            imageButtonForward.setEnabled(false);
        }
    }

    private void StepBackwar()
    {
       	// Uses the same guard as Refresh, so a swipe or key press during a fetch does not move the
       	// page twice.
       	if (isSearching == false)
    	{
    		isSearching = true;
            pagination.StepBackwar();
            showProducts();
    	}
    }

    private void StepForward()
    {
       	if (isSearching == false)
    	{
    		isSearching = true;
            pagination.StepForward();
            showProducts();
    	}
    }
    
	private void showProducts()
	{
		// A non-null array means pagination already holds this page's items and they are drawn
		// straight away; null means the page must be fetched.
		Object[] arrayPage =  pagination.getCurrentPage();
		if (arrayPage != null)
		{
			ShopStyleProduct[] shopStyleProducts = new ShopStyleProduct[0];
			// Arrays.asList(...).toArray with a typed empty array copies the stored Object[] into
			// a new ShopStyleProduct[], which the adapter needs.
			shopStyleProducts = Arrays.asList(arrayPage).toArray(shopStyleProducts);
			ProductArrayAdapter elementAdapter = new ProductArrayAdapter(this, elneFenApplication, shopStyleProducts, R.layout.listitem_product_grid);
	        gridView.setAdapter(elementAdapter);
	        // On this path nothing is fetched, so the flag is cleared right here.
	        isSearching = false;
	        refreshButtons();
	        TextView textView = (TextView)findViewById(R.id.textViewPage);
	        textView.setText(pagination.getCounterValue());
		}
		else
		{
			// Declared final so the worker thread can read the search text.
			final EditText editText = (EditText)findViewById(R.id.edittext_search);
			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(com.library.mapview.R.drawable.clock_small);
			progressDialog.setTitle(com.library.mapview.R.string.res_search);
			progressDialog.setMessage(getString(com.library.mapview.R.string.res_searchingwait));
			// Not cancelable, so the user cannot dismiss the wait dialog while the query runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread()
			{
				public void run()
				{
					ShopStyleProduct[] result = makeQuery(editText.getText().toString());
					// The result, which may be null, travels to the main thread as the message
					// object; drawing happens only in handleMessage.
					handler.sendMessage(handler.obtainMessage(0, result));
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Builds the query string from the search text and the filter, fetches one page of JSON and
	 * turns it into products. For text "red dress" with the woman department and no other filters,
	 * the string is "&fts=red+dress&cat=womens-clothes".
	 */
	private ShopStyleProduct[] makeQuery(String key)
	{
		ShopStyleProduct[] shopStyleProducts = null;
    	try
    	{
      		key = URLEncoder.encode(key, "UTF-8");
    	} 
    	catch (UnsupportedEncodingException e)
    	{
    		e.printStackTrace();
    	}
    	String filter = "";
    	if (key.length() > 0)
    	{
       		filter += "&fts=" + key;
    	}
    	// A category index above zero is looked up in the department's own id list; zero falls
    	// back to the whole men's or women's clothing category.
    	if (elneFenApplication.productFilter.category > 0)
    	{
    		if (elneFenApplication.productFilter.department == departmentType.woman)
    		{
        		filter += "&cat=" + elneFenApplication.shopStyleWomanCategoryIds.get(elneFenApplication.productFilter.category);
    		}
    		else
    		{
        		filter += "&cat=" + elneFenApplication.shopStyleManCategoryIds.get(elneFenApplication.productFilter.category);
    		}
    	}
    	else
    	{
    		if (elneFenApplication.productFilter.department == departmentType.woman)
    		{
        		filter += "&cat=" + "womens-clothes";
    		}
    		else
    		{
        		filter += "&cat=" + "mens-clothes";
    		}
    	}
    	// For brand, price, color and size, index zero means no filter; any other index adds an fl
    	// parameter whose id is prefixed with b, p, c or s.
    	if (elneFenApplication.productFilter.brand > 0)
    	{
    		filter += "&fl=b" + elneFenApplication.shopStyleBrandIds.get(elneFenApplication.productFilter.brand);
    	}
    	if (elneFenApplication.productFilter.price > 0)
    	{
    		filter += "&fl=p" + elneFenApplication.shopStylePriceIds.get(elneFenApplication.productFilter.price);
    	}
    	if (elneFenApplication.productFilter.color > 0)
    	{
    		filter += "&fl=c" + elneFenApplication.shopStyleColorIds.get(elneFenApplication.productFilter.color);
    	}    		
    	if (elneFenApplication.productFilter.size > 0)
    	{
    		filter += "&fl=s" + elneFenApplication.shopStyleSizeIds.get(elneFenApplication.productFilter.size);
    	}    		

       	// The start offset is page index times page size: page index 2 with 12 per page gives
       	// min=24 and count=12.
       	JSONObject jsonObject = GenericUtils.getJSONObject(ElneFenApplication.SHOPSTYLE_SEARCH + filter + "&min=" + pagination.currentPage * productsPerPage + "&count=" + productsPerPage);
       	if (jsonObject != null)
       	{
			try 
	    	{
				double totalCount = jsonObject.getDouble("totalCount");
				// Rounds up so a partial last page counts: 50 results at 12 per page gives 4.17,
				// so 5 pages.
				pagination.totalPages = (int)Math.ceil(totalCount / (double)productsPerPage);
				JSONArray jsonArrayProducts = jsonObject.getJSONArray("products");
				shopStyleProducts = new ShopStyleProduct[jsonArrayProducts.length()];
				for (int i = 0; i < jsonArrayProducts.length(); i++)
				{
					shopStyleProducts[i] = Utils.getShopStyleProduct(jsonArrayProducts.getJSONObject(i));
				}
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        } 
		}
		// Null when the request returned no JSON; after a parse error, whatever was built before
		// the error is returned.
		return shopStyleProducts;
	}

	/**
	 * Created with no looper argument while the activity is being built on the main thread, so
	 * handleMessage runs on that thread and may touch views.
	 */
	private Handler handler = new Handler()
    {
		@Override
		public void handleMessage(Message message)
		{
			// Skips drawing when the screen was destroyed while the query was running.
			if (gridView != null)
			{
				ShopStyleProduct[] shopStyleProducts = (ShopStyleProduct[])message.obj;
		        if (shopStyleProducts != null) 
		        {
		        	// Storing the page lets a later visit to it be drawn without a new query.
		        	pagination.setCurrentPage(Arrays.asList(shopStyleProducts).toArray());
		        	ProductArrayAdapter elementAdapter = new ProductArrayAdapter(ProductSearch.this, elneFenApplication, shopStyleProducts, R.layout.listitem_product_grid);
		        	gridView.setAdapter(elementAdapter);
		        }
	   		 	refreshButtons();
	   		 	TextView textView = (TextView)findViewById(R.id.textViewPage);
	   		 	textView.setText(pagination.getCounterValue());
			}
	       	// Cleared in every case, including null results or a destroyed screen, so the next
	       	// request is not blocked.
	       	isSearching = false;
		}
    };

	// a horizontal swipe of more than 150 pixels turns the page
	public boolean onTouch(View view, MotionEvent touchevent)
	{
		// Returns false in all cases, so the grid still handles its own scrolling and item clicks.
		switch (touchevent.getAction())
		{
			case MotionEvent.ACTION_DOWN :
			{
				downXValue = touchevent.getX();
				break;
			}
			case MotionEvent.ACTION_UP :
			{
				float currentX = touchevent.getX();
				// Moving right by more than 150 px goes back a page and moving left goes forward:
				// down at 400 and up at 200 moves 200 px left, so StepForward runs.
				if (currentX - downXValue > 150)
				{
					StepBackwar();
				}
				if (downXValue - currentX > 150)
				{
					StepForward();
				}
				break;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		switch (keyCode)
		{
		    case KeyEvent.KEYCODE_BACK:
        		// Back first steps through earlier pages; only on the first page, or before
        		// pagination exists, does the base class handle it.
        		if (pagination != null && pagination.currentPage > 0)
        		{
        			StepBackwar();
        		}
        		else
        		{
            		result = super.onKeyDown(keyCode, event);
        		}
	            break;
		    default:
	    		result = super.onKeyDown(keyCode, event);
	            break;
		}
	    return result;
	}
}
