/*
 * Lets the user search the web for images, browse the results page by page in a grid, and pick
 * one. The picked image is saved to a temporary file, then the activity finishes with RESULT_OK. A
 * search, a page button, a horizontal swipe on the grid or the Back key each move pagination and
 * then call showImages. showImages either shows a page that pagination already returns, or fetches
 * it on a worker thread through makeQuery and passes the result to handler on the UI thread. The
 * isSearching flag stops a second request from starting until the current page is shown.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.library.generic.Pagination;
import com.elnefen.lite.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternetImageSearch extends BasicActivity implements View.OnTouchListener {

	/**
	 * Base URL of the image search service; makeQuery appends the start offset, fixed size, type
	 * and count filters, and the encoded query.
	 */
	private static final String GOOGLE_SEARCH_IMAGES = "http://ajax.googleapis.com/ajax/services/search/images";
	/**
	 * Results expected per service call; the start offset of a service page is its index times
	 * this value.
	 */
	private static final int imagesPerPage = 8;
	private Pagination pagination;
	private ProgressDialog progressDialog;
	/**
	 * Set before showImages runs and cleared once a page is shown or the fetch result reaches
	 * handler; Refresh, StepBackwar and StepForward do nothing while it is true.
	 */
	private boolean isSearching;
	/**
	 * X coordinate of the last ACTION_DOWN on the grid, compared with the ACTION_UP position to
	 * detect a swipe.
	 */
	private float downXValue;
	/**
	 * Service calls combined into one screen page, set from the grid size after the first layout;
	 * it stays 1 until then.
	 */
	private int numCallsToApi = 1;
	private GridView gridView;

	/**
	 * Clears the grid and dialog so that a fetch finishing after destruction finds gridView null
	 * in handler and leaves the views alone.
	 */
	@Override
	protected void onDestroy() {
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "search" and read back by onRestoreInstanceState, which
		// onConfigurationChanged also calls directly.
		outState.putString("search",
				((EditText) findViewById(R.id.edittext_search)).getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String search = savedInstanceState.getString("search");
		EditText editText = (EditText) findViewById(R.id.edittext_search);
		editText.setText(search);
	}

	/**
	 * Rebuilds the screen for the new configuration without recreating the activity. The search
	 * text is saved first because setContentView inflates an empty field. onResume and create then
	 * rewire the screen, and the text is put back last. create's search check runs later, after
	 * layout and a 200 ms timer, so the restored text is already in place by then.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Bundle outState = new Bundle();
		onSaveInstanceState(outState);
		this.setContentView(R.layout.internetimagesearch);
		onResume();
		create();
		onRestoreInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.internetimagesearch);
		super.onCreate(savedInstanceState);
		create();
	}

	@Override
	void create() {
		super.create();
		// A fresh Pagination discards pages from before a configuration change; the delayed
		// Refresh below fetches again when the field has text.
		pagination = new Pagination();

		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backWithResultCancel();
			}
		});

		ImageButton imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
		// Both page buttons start dimmed (alpha 80) and disabled; refreshButtons enables them once
		// a page count is known.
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

		gridView = (GridView) findViewById(R.id.gridview_images);
		gridView.setOnTouchListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The large image is downloaded on a worker thread, so the screen does not wait for it.
				final InternetImage internetImage = (InternetImage) gridView.getAdapter().getItem(position);
				new Thread() {
					public void run() {
						Utils.saveBitmapToTempFile("InternetImage.png", internetImage.getImageLarge(false));
						runOnUiThread(new Runnable() {
							public void run() {
								setResult(RESULT_OK, getIntent());
								InternetImageSearch.this.finish();
							}
						});
					}
				}.start();
			}
		});

		if (getWindowManager().getDefaultDisplay().getWidth() >= 600) {// in a tablet we have 4 columns
			gridView.setNumColumns(4);
		}

		ImageButton imageButtonSearch = (ImageButton) findViewById(R.id.imagebutton_search);
		imageButtonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Refresh();
			}
		});

		// The item count depends on the grid's measured size, so the work waits for the first
		// global layout. The listener removes itself so it runs once per create, and a 200 ms
		// timer delays the work further; only onFinish does anything.
		ViewTreeObserver viewTreeObserver = gridView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				new CountDownTimer(200, 100) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						// The activity may have been destroyed during the delay. Example: if the
						// value returned for the grid is 24, numCallsToApi becomes 24 / 8 = 3; a
						// value of 5 gives 0, so 1 is used. A non-empty field, such as text
						// restored after rotation, starts a search at once.
						if (gridView != null) {
							// At least one request, also when fewer than imagesPerPage cells fit.
							numCallsToApi = Math.max(1, SetGridViewNumCols_GetItemsPerPage(gridView, R.layout.listitem_internetimage) / imagesPerPage);
							EditText editText = (EditText) findViewById(R.id.edittext_search);
							if (editText.length() > 0)
								Refresh();
						}

					}
				}.start();
			}
		});

		RefreshColors();
	}

	/**
	 * The keyboard is hidden even while a fetch is running; only the new search waits on
	 * isSearching, and it resets pagination with Init before calling showImages.
	 */
	private void Refresh() {
		EditText editText = (EditText) findViewById(R.id.edittext_search);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if (!isSearching) {
			isSearching = true;
			pagination.Init();
			showImages();
		}
	}

	@Override
	void RefreshColors() {
		super.RefreshColors();

		ImageButton imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
		imageButtonBackward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		imageButtonForward.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonSearch = (ImageButton) findViewById(R.id.imagebutton_search);
		imageButtonSearch.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		TextView textView = (TextView) findViewById(R.id.textViewPage);
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);

		EditText editText = (EditText) findViewById(R.id.edittext_search);
		editText.setTypeface(Constants.typeface);
	}

	/**
	 * Moves pagination one page back and shows that page unless a fetch is still running;
	 * StepForward below works the same way in the other direction.
	 */
	private void StepBackwar() {
		if (!isSearching) {
			isSearching = true;
			pagination.StepBackwar();
			showImages();
		}
	}

	private void StepForward() {
		if (!isSearching) {
			isSearching = true;
			pagination.StepForward();
			showImages();
		}
	}

	/**
	 * Enables each page button only when a page exists in that direction. Example: with totalPages
	 * 3, page 0 dims Backward, page 1 enables both, and page 2 dims Forward.
	 */
	private void refreshButtons() {
		ImageButton imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
		if (pagination.currentPage > 0) {
			imageButtonBackward.setAlpha(255);
			imageButtonBackward.setEnabled(true);
		} else {
			imageButtonBackward.setAlpha(80);
			imageButtonBackward.setEnabled(false);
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
	 * Shows the current page straight from pagination when it returns one. Otherwise it shows a
	 * progress dialog that cannot be canceled and runs makeQuery on a worker thread. The result
	 * reaches handler as message 0, which stores it with setCurrentPage.
	 */
	private void showImages() {
		Object[] objects = pagination.getCurrentPage();
		if (objects != null) {
			InternetImage[] internetImages = Arrays.asList(objects).toArray(new InternetImage[0]);
			InternetImageArrayAdapter elementAdapter = new InternetImageArrayAdapter(this, this.elneFenApplication, internetImages);
			gridView.setAdapter(elementAdapter);
			isSearching = false;
			refreshButtons();
			TextView textView = (TextView) findViewById(R.id.textViewPage);
			textView.setText(pagination.getCounterValue());
		} else {
			final EditText editText = ((EditText) findViewById(R.id.edittext_search));

			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(com.library.mapview.R.drawable.clock_small);
			progressDialog.setTitle(com.library.mapview.R.string.res_search);
			progressDialog.setMessage(getString(com.library.mapview.R.string.res_searchingwait));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The network calls stay off the UI thread; the dialog is dismissed from this thread
			// after the message is posted.
			new Thread() {
				public void run() {
					InternetImage[] internetImages = makeQuery(editText.getText().toString());
					handler.sendMessage(handler.obtainMessage(0, internetImages));
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			}.start();
		}
	}

	/**
	 * Created during construction, so it handles messages on the UI thread; each message carries
	 * the array built by makeQuery.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			if (gridView != null) {
				InternetImage[] internetImages = (InternetImage[]) (message.obj);
				if (internetImages != null) {
					pagination.setCurrentPage((Arrays.asList(internetImages)).toArray());
					InternetImageArrayAdapter elementAdapter = new InternetImageArrayAdapter(InternetImageSearch.this, elneFenApplication, internetImages);
					gridView.setAdapter(elementAdapter);
				}
				refreshButtons();
				TextView textView = (TextView) findViewById(R.id.textViewPage);
				textView.setText(pagination.getCounterValue());
			}
			// Cleared even when the grid is gone, so the flag does not stay set after a fetch.
			isSearching = false;
		}
	};

	/**
	 * Builds one screen page from numCallsToApi consecutive service calls and joins their results,
	 * then updates pagination from the service cursor. A null or unparsable response adds nothing,
	 * and the loop goes on with the next offset.
	 */
	private InternetImage[] makeQuery(String query) {
		ArrayList<InternetImage> internetImages = new ArrayList<InternetImage>();
		// Screen page index converted to the first service page index. Example: screen page 2 with
		// numCallsToApi 3 gives service pages 6, 7 and 8, requested with start 48, 56 and 64.
		int currentPage = pagination.currentPage * numCallsToApi;

		try {
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < numCallsToApi; i++) {
			JSONObject json = GenericUtils.getJSONObject(GOOGLE_SEARCH_IMAGES + "?start=" + currentPage * imagesPerPage
					+ "&imgsz=medium&imgtype=photo&rsz=large&v=1.0&q=" + query);
			if (json != null) {
				try {
					// Each parsed response overwrites the screen page and page count by dividing
					// the service values by numCallsToApi, so the last response decides. Example:
					// currentPageIndex 8 and 8 listed pages with numCallsToApi 3 give currentPage
					// 2 and totalPages 2.
					pagination.currentPage = json.getJSONObject("responseData").getJSONObject("cursor").getInt("currentPageIndex") / numCallsToApi;
					pagination.totalPages = json.getJSONObject("responseData").getJSONObject("cursor").getJSONArray("pages").length() / numCallsToApi;
					JSONArray jsonArrayImages = json.getJSONObject("responseData").getJSONArray("results");
					for (int index = 0; index < jsonArrayImages.length(); index++) {
						JSONObject jsonObject = jsonArrayImages.getJSONObject(index);
						InternetImage internetImage = new InternetImage();
						internetImage.name = jsonObject.getString("titleNoFormatting");
						internetImage.url = jsonObject.getString("url");
						internetImages.add(internetImage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentPage++;
		}

		return internetImages.toArray(new InternetImage[0]);
	}

	/**
	 * Detects a horizontal swipe: a drag of more than 150 pixels to the right steps back, and one
	 * to the left steps forward. Example: down at x 300 and up at x 500 is +200, so it goes back.
	 * Returning false lets the grid still scroll and handle item clicks.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downXValue = event.getX();
			break;
		case MotionEvent.ACTION_UP: {
			float currentX = event.getX();
			if (currentX - downXValue > 150)
				StepBackwar();
			if (downXValue - currentX > 150)
				StepForward();
			break;
		}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;

		switch (keyCode) {
		// Key code 4 is KeyEvent.KEYCODE_BACK. Past the first page it steps back a page and
		// consumes the key; otherwise the default Back handling runs.
		case 4: {
			boolean checkClause1 = pagination != null;
			boolean checkClause2 = checkClause1 && pagination.currentPage > 0;
			if (checkClause1 & checkClause2) {
				StepBackwar();
			} else {
				returnValue = super.onKeyDown(keyCode, event);
			}
			break;
		}
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}

		return returnValue;
	}
}
