/*
 * Shows a paged grid of looks fetched from a JSON web service, with arrow buttons, horizontal
 * swipes and the back key moving between pages. Every page change goes through Refresh,
 * StepBackwar or StepForward, which set isSearching as a guard, move pagination, then call
 * showLooks. showLooks either displays the page pagination already holds or runs makeQuery on a
 * worker thread and passes the result to handler on the UI thread, which stores it, binds the
 * adapter and clears isSearching. looksPerPage is measured from the laid-out grid before loading,
 * because it shapes the request offsets.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.library.generic.Pagination;
import com.elnefen.lite.R;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookSearch extends BasicActivity implements View.OnTouchListener {
	private Pagination pagination;
	private GridView gridView;
	private ProgressDialog progressDialog;
	private boolean isSearching;
	private int looksPerPage;
	private departmentType department;

	@Override
	protected void onDestroy() {
		// Clears the look shared through the application object, then dismisses any visible dialog
		// and drops the views before the superclass teardown.
		elneFenApplication.selectedShopStyleLook = null;
		pagination = null;
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
		if (gridView != null) {
			gridView.setAdapter(null);
			gridView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates the layout for the new configuration; create() then rebuilds the listeners
		// and a fresh Pagination, so paging starts again from the first page.
		setContentView(R.layout.looksearch);
		onResume();
		create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// department is read from the application before create(), because create() branches on
		// it.
		setContentView(R.layout.looksearch);
		super.onCreate(savedInstanceState);
		department = elneFenApplication.department;
		create();
	}

	@Override
	void create() {
		super.create();
		// A new Pagination on every create, so pages fetched earlier are no longer reachable.
		pagination = new Pagination();

		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backWithResultOk();
			}
		});

		ImageButton imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
		// Both arrows start dimmed (alpha 80 of 255) and disabled until refreshButtons sees the
		// page count.
		imageButtonBackward.setAlpha(80);
		imageButtonBackward.setEnabled(false);
		imageButtonBackward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StepBackwar();
			}
		});
		ImageButton imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		imageButtonForward.setAlpha(80);
		imageButtonForward.setEnabled(false);
		imageButtonForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StepForward();
			}
		});
		Spinner spinnerLookTypes = (Spinner) findViewById(R.id.spinnerLookTypes);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.res_looktypes,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLookTypes.setAdapter(adapter);
		spinnerLookTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Every selection change restarts from the first page after the delay, so the
				// query picks up the newly selected look type.
				forzeRefreshDataDelayed();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Only the woman department sends a look type in makeQuery; the selector row is hidden for
		// the others.
		if (department != departmentType.woman) {
			LinearLayout linearLayoutLookTypes = (LinearLayout) findViewById(R.id.linearLayoutLookTypes);
			linearLayoutLookTypes.setVisibility(View.GONE);
		}
		gridView = (GridView) findViewById(R.id.gridview_images);
		gridView.setOnTouchListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked look is read from the current adapter and handed to LookDetails
				// through the shared application field, not through the Intent.
				ShopStyleLook shopProductSale = (ShopStyleLook) gridView
						.getAdapter().getItem(position);
				Intent lookDetails = new Intent(LookSearch.this, LookDetails.class);
				
				elneFenApplication.selectedShopStyleLook = shopProductSale;
				LookSearch.this.startActivityForResult(lookDetails, 0);
			}
		});
		RefreshColors();
		// Only the man department starts loading here; the woman department loads from the
		// spinner's selection callback.
		if (department == departmentType.man){
			forzeRefreshDataDelayed();
		}
	}
	
	private void forzeRefreshDataDelayed(){
		// Waits 200 ms, ignoring ticks, before the grid's columns and page size are measured; the
		// null check skips the load if the activity was destroyed meanwhile.
		new CountDownTimer(200, 100) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				if (gridView != null) {
					looksPerPage = SetGridViewNumCols_GetItemsPerPage(gridView, R.layout.listitem_look);
					Refresh();
				}
			}
		}.start();
	}
	
	@Override
	void RefreshColors() {
		super.RefreshColors();
		ImageButton imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
		// Tints both arrow icons with the hue held by the application.
		imageButtonBackward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		imageButtonForward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		TextView textViewLabelLookTypes = (TextView) findViewById(R.id.textViewLabelLookTypes);
		textViewLabelLookTypes.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelLookTypes.setTypeface(Constants.typeface);
		TextView textViewPage = (TextView) findViewById(R.id.textViewPage);
		textViewPage.setTextColor(elneFenApplication.textColorNormal);
		textViewPage.setTypeface(Constants.typeface);
	}
	
	private void Refresh() {
		// isSearching blocks overlapping loads: a tap or swipe arriving while a query runs is
		// ignored. The flag is cleared only by showLooks when a page is already held, or by
		// handler.
		if (!isSearching) {
			isSearching = true;
			pagination.Init();
			showLooks();
		}
	}
	
	private void StepBackwar() {
		if (!isSearching) {
			isSearching = true;
			pagination.StepBackwar();
			showLooks();
		}
	}

	private void StepForward() {
		if (!isSearching) {
			isSearching = true;
			pagination.StepForward();
			showLooks();
		}
	}

	private void refreshButtons() {
		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBackward);
		// Backward is live only past the first page, forward only while currentPage < totalPages -
		// 1. With 3 pages, page 0 has backward dimmed and forward enabled; page 2 the reverse.
		if (pagination.currentPage > 0) {
			imageButtonBack.setAlpha(255);
			imageButtonBack.setEnabled(true);
		} else {
			imageButtonBack.setAlpha(80);
			imageButtonBack.setEnabled(false);
		}
		ImageButton imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		if (pagination.currentPage < pagination.totalPages - 1) {
			imageButtonForward.setAlpha(255);
			imageButtonForward.setEnabled(true);
		} else {
			imageButtonForward.setAlpha(80);
			imageButtonForward.setEnabled(false);
		}
	}

	/**
	 * Runs on the UI thread with the worker's result in msg.obj. A null result leaves the grid and
	 * pagination unchanged but still updates buttons and counter; isSearching is cleared even
	 * after the activity is gone, so later steps are not blocked.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (gridView != null) {
				ShopStyleLook[] shopStyleLooks = (ShopStyleLook[]) msg.obj;
				if (shopStyleLooks != null) {
					pagination.setCurrentPage(Arrays.asList(shopStyleLooks)
							.toArray());
					LookArrayAdapter elementAdapter = new LookArrayAdapter(
							LookSearch.this, elneFenApplication, shopStyleLooks);
					gridView.setAdapter(elementAdapter);
				}
				refreshButtons();
				TextView textViewPage = (TextView) findViewById(R.id.textViewPage);
				textViewPage.setText(pagination.getCounterValue());
			}
			isSearching = false;
		}
	};

	private void showLooks() {
		// A non-null page from pagination is shown straight away without a request; null means it
		// must be fetched.
		Object[] objectArray = pagination.getCurrentPage();
		if (objectArray != null) {
			// Converts the Object[] to a ShopStyleLook[] for the adapter; the zero-length array
			// only supplies the element type.
			ShopStyleLook[] Array = new ShopStyleLook[0];
			Array = Arrays.asList(objectArray).toArray(Array);
			LookArrayAdapter elementAdapter = new LookArrayAdapter(this,
					elneFenApplication, Array);
			gridView.setAdapter(elementAdapter);
			isSearching = false;
			refreshButtons();
			TextView textViewPage = (TextView) findViewById(R.id.textViewPage);
			textViewPage.setText(pagination.getCounterValue());
		} else {
			// Show a dialog
			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(com.library.mapview.R.drawable.clock_small);
			progressDialog.setTitle(com.library.mapview.R.string.res_search);
			progressDialog.setMessage(getString(com.library.mapview.R.string.res_searchingwait));
			// The dialog cannot be cancelled, so it stays up until the worker thread dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The requests run off the UI thread; the result, possibly null, goes back through
			// handler, which does all view work.
			new Thread() {
				public void run() {
					ShopStyleLook[] shopStyleLooks = makeQuery();
					// Send the looks back to the UI thread with a handler
					handler.sendMessage(handler.obtainMessage(0, shopStyleLooks));
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}.start();
		}
	}

	private ShopStyleLook[] makeQuery() {
		// Returns null when the list request yields nothing or parsing fails.
		ShopStyleLook[] shopStyleLooks = null;
		JSONObject jsonObjectStylebook = null;
		if (department == departmentType.woman) {
			String lookParameters = "&type=";
			Spinner spinnerLookTypes = (Spinner) findViewById(R.id.spinnerLookTypes);
			// Positions 0 to 3 map to the four type values; any other position leaves the type
			// parameter empty.
			switch (spinnerLookTypes.getSelectedItemPosition()) {
			case 0:
				lookParameters += "New";
				break;
			case 1:
				lookParameters += "TopRated";
				break;
			case 2:
				lookParameters += "Celebrities";
				break;
			case 3:
				lookParameters += "Featured";
				break;

			default:
				break;
			}
			// Offsets count items, not pages: on page 2 with 12 looks per page the request asks
			// for min=24 and count=12.
			jsonObjectStylebook = GenericUtils
					.getJSONObject(ElneFenApplication.SHOPSTYLE_LOOKS
							+ lookParameters + "&min=" + pagination.currentPage
							* looksPerPage + "&count=" + looksPerPage);
		} else {
			jsonObjectStylebook = GenericUtils
					.getJSONObject(ElneFenApplication.SHOPSTYLE_STYLEBOOK
							+ "&min=" + pagination.currentPage * looksPerPage
							+ "&count=" + looksPerPage);
		}
		if (jsonObjectStylebook != null) {
			try {
				// totalPages rounds up: 30 looks at 12 per page give ceil(2.5) = 3 pages.
				double totalCount = jsonObjectStylebook.getDouble("totalCount");
				pagination.totalPages = (int) Math
						.ceil(totalCount / looksPerPage);
				JSONArray jsonArrayLooks = jsonObjectStylebook
						.getJSONArray("looks");
				shopStyleLooks = new ShopStyleLook[jsonArrayLooks.length()];
				// For each listed look its id drives a separate request for the full record, which
				// Utils parses, so a page of n looks costs n+1 requests.
				for (int i = 0; i < jsonArrayLooks.length(); i++) {
					JSONObject jsonObjectLook = jsonArrayLooks.getJSONObject(i);
					ShopStyleLook shopStyleLook;
					if (department == departmentType.woman) {
						JSONObject jsonObjectApiLook = GenericUtils
								.getJSONObject(ElneFenApplication.SHOPSTYLE_LOOK
										+ GenericUtils.getJsonObjectString(
												jsonObjectLook, "id"));
						shopStyleLook = Utils.getShopStyleLook(jsonObjectApiLook);
					} else {
						JSONObject jsonObjectApiLook = GenericUtils
								.getJSONObject(ElneFenApplication.SHOPSTYLE_LOOK
										+ GenericUtils.getJsonObjectString(
												jsonObjectLook, "id"));
						shopStyleLook = Utils.getShopStyleLook(jsonObjectApiLook);
						// Strip the stylebook label from the look name
						shopStyleLook.name = shopStyleLook.name.replace("Cool Guy -","");
						shopStyleLook.name = shopStyleLook.name.replace("Cool Guy","");
						shopStyleLook.name = shopStyleLook.name.replace("CoolGuy","");
						// A description containing that word in any letter case is blanked.
						if (shopStyleLook.description.toLowerCase(Locale.getDefault())
								.contains("jane"))
							shopStyleLook.description = "";
					}
					shopStyleLooks[i] = shopStyleLook;
				}
			} catch (Exception e) {
				e.printStackTrace();
				shopStyleLooks = null;
			}
		}
		return shopStyleLooks;
	}

	private float downXValue;

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Records where the finger went down; the swipe is judged on release.
			downXValue = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			// A horizontal move of more than 150 pixels pages: down at 200 and up at 400 goes back
			// a page, down at 400 and up at 200 goes forward; moves of 150 or less do neither.
			if (event.getX() - downXValue > 150) {
				StepBackwar();
			}
			if (downXValue - event.getX() > 150) {
				StepForward();
			}
			break;
		}
		default:
			break;
		}
		return false; // allow other events like Click to be processed
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back steps to the previous page while past the first; on the first page, or before
			// pagination exists, the key goes to the superclass.
			if ((pagination != null) && (pagination.currentPage > 0)){
				StepBackwar();
			}
			else{
				returnValue = super.onKeyDown(keyCode, event);
			}
			break;
		}
		default: {
			returnValue = super.onKeyDown(keyCode, event);
		}
		}
		return returnValue;
	}
}
