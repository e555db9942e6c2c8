/*
 * Activity that looks up weather for a city and country and shows today's observation plus up to
 * five forecast days. create pre-fills the fields from the last network location or from the saved
 * city and country. It then wires the buttons and either starts a fetch or redraws from the
 * weather already cached on the application object. getWeatherForecast runs the download on a
 * worker thread, which stores the result on the application and posts to handler. handler then
 * redraws or resets the cells on the main thread, and isSearching stops a second fetch from
 * starting while one runs.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class WeatherForecast extends BasicActivity
{

	private boolean isSearching;

	private ProgressDialog progressDialog;

	/**
	 * Created on the thread that constructs the activity, so its messages run there; what 0 means
	 * the fetch stored new weather, and any other value means it failed.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				refreshWeatherForecast();
			}
			else
			{
				resetWeatherInfoViews();
			}

		}

	};

	@Override
	protected void onDestroy()
	{
		// The worker thread checks for null before dismissing, so clearing it here makes a late
		// finish skip the dismiss.
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		EditText edit = (EditText) findViewById(R.id.editTextCity);
		// Only the typed city and country are saved; the weather itself lives on the application
		// object.
		savedInstanceState.putString("city", edit.getText().toString());
		edit = (EditText) findViewById(R.id.editTextCountry);
		savedInstanceState.putString("country", edit.getText().toString());

	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null)
		{
			EditText edit = (EditText) findViewById(R.id.editTextCity);
			edit.setText(savedInstanceState.getString("city"));
			edit = (EditText) findViewById(R.id.editTextCountry);
			edit.setText(savedInstanceState.getString("country"));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// A fresh bundle carries the field text across the layout swap below, since setContentView
		// replaces every view.
		Bundle savedInstanceState = new Bundle();
		onSaveInstanceState(savedInstanceState);

		setContentView(R.layout.weatherforecast);

		// create runs on the new views to re-register listeners and redraw; its location lookup
		// may overwrite the fields, so the saved text is restored afterwards.
		onResume();
		create();

		onRestoreInstanceState(savedInstanceState);

		refreshButtons();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set first so its views exist when create looks them up.
		setContentView(R.layout.weatherforecast);

		super.onCreate(savedInstanceState);

		create();
	}

	@Override
	void create()
	{
		super.create();

		TextWatcher watcher = new LocalTextWatcher();

		EditText editTextCity = (EditText) findViewById(R.id.editTextCity);
		// One watcher serves both fields, and any edit re-evaluates the refresh button.
		editTextCity.addTextChangedListener(watcher);
		EditText editTextCountry = (EditText) findViewById(R.id.editTextCountry);
		editTextCountry.addTextChangedListener(watcher);

		LocationManager locman = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locman != null)
		{
			// Uses only the cached network fix; when none is known this is null and the fields are
			// left as they are.
			Location loc = locman.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null)
			{
				double latitude = loc.getLatitude();
				double longitude = loc.getLongitude();

				// Locale.ENGLISH gives English place names; the lookup is a blocking call made on
				// this thread.
				Geocoder gcd = new Geocoder(this, Locale.ENGLISH);
				List<Address> addresses;
				try
				{
					addresses = gcd.getFromLocation(latitude, longitude, 1);

					if (addresses != null && addresses.size() > 0)
					{
						editTextCity.setText(addresses.get(0).getLocality());
						editTextCountry.setText(addresses.get(0).getCountryName());
					}
				}
				catch (IOException e)
				{
					// A failed lookup is only logged, and the fields fall back to the saved values
					// below.
					e.printStackTrace();
				}
			}
		}

		// Saved values are used only when location gave neither a city nor a country.
		if ((editTextCity.getText().length() == 0) && (editTextCountry.getText().length() == 0))
		{
			editTextCity.setText(elneFenApplication.city);
			editTextCountry.setText(elneFenApplication.country);
		}

		ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View aView)
			{
				backWithResultOk();
			}
		});

		imageButton = (ImageButton) findViewById(R.id.imageButtonRefresh);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View aView)
			{
				// Hide soft keyboard
				EditText customEditText = (EditText) findViewById(R.id.editTextCity);

				// The keyboard is hidden for both fields, since either may hold focus.
				InputMethodManager imm = (InputMethodManager) aView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(customEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Hide soft keyboard
				customEditText = (EditText) findViewById(R.id.editTextCountry);

				imm = (InputMethodManager) aView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(customEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// isSearching blocks a second tap from starting another fetch while one is
				// running; the worker clears it.
				if (!isSearching)
				{
					isSearching = true;
					getWeatherForecast();
				}

			}
		});

		// Fetches automatically only when no weather is cached and both fields hold text;
		// otherwise it shows the cached report or placeholders.
		if (!isSearching && (elneFenApplication.weather == null) && (editTextCity.getText().length() > 0) && (editTextCountry.getText().length() > 0))
		{
			isSearching = true;
			getWeatherForecast();
		}
		else
		{
			refreshWeatherForecast();
		}

		refreshButtons();

		RefreshColors();

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void getWeatherForecast()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(com.library.mapview.R.drawable.clock_small);
		progressDialog.setTitle(R.string.res_weatherforecast);
		progressDialog.setMessage(getString(com.library.mapview.R.string.res_searchingwait));
		// The dialog cannot be cancelled, so the user waits until the worker dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The typed values are stored on the application and passed to persistPreferences before
		// the fetch, whether or not it succeeds.
		elneFenApplication.city = ((EditText) findViewById(R.id.editTextCity)).getText().toString();
		elneFenApplication.country = ((EditText) findViewById(R.id.editTextCountry)).getText().toString();

		persistPreferences(false, false);

		Thread thread = new Thread()
		{

			@Override
			public void run()
			{
				try
				{
					// Runs off the main thread; the result is written to the application before
					// the message that makes handler read it.
					elneFenApplication.weather = Utils.getWeater(elneFenApplication.city,
							elneFenApplication.country);
					handler.sendEmptyMessage(0);
				}
				catch (Exception e)
				{
					// Any exception sends -1, which handler treats as failure and resets every
					// cell.
					handler.sendEmptyMessage(-1);
				}
				if (progressDialog != null)
					progressDialog.dismiss();
				// Cleared only after the message is posted, so a tap in between still sees a
				// search running.
				isSearching = false;
			}

		};
		thread.start();

	}

	private void refreshWeatherForecast()
	{
		// A missing report, or one with no forecast days, resets all six cells, including today.
		if ((elneFenApplication.weather == null) || elneFenApplication.weather.weatherForecastConditions.isEmpty())
		{
			resetWeatherInfoViews();
		}
		else
		{
			// Today uses the current observation; if that is null, the cell shows placeholders.
			updateWeatherInfoView(R.id.weather_today, elneFenApplication.weather.weatherCurrentCondition);

			// Days the forecast does not hold show the placeholder.
			int[] dayViews = {R.id.weather_1, R.id.weather_2, R.id.weather_3, R.id.weather_4, R.id.weather_5};
			// With three forecast entries, weather_1 to weather_3 get indices 0 to 2, and
			// weather_4 and weather_5 get null.
			for (int i = 0; i < dayViews.length; i++)
				updateWeatherInfoView(dayViews[i], i < elneFenApplication.weather.weatherForecastConditions.size() ? elneFenApplication.weather.weatherForecastConditions.get(i) : null);
		}
	}

	@Override
	void RefreshColors()
	{
		super.RefreshColors();

		ImageButton image = (ImageButton) findViewById(R.id.imageButtonRefresh);
		// The refresh button is tinted with the same hue used for the placeholder icons.
		image.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		TextView text = (TextView) findViewById(R.id.textViewLabelCity);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);
		text = (TextView) findViewById(R.id.textViewLabelCountry);
		text.setTextColor(elneFenApplication.textColorNormal);
		text.setTypeface(Constants.typeface);

		// Each cell recolours its own text views.
		updateColor(R.id.weather_today);
		updateColor(R.id.weather_1);
		updateColor(R.id.weather_2);
		updateColor(R.id.weather_3);
		updateColor(R.id.weather_4);
		updateColor(R.id.weather_5);

	}

	private void updateColor(int aResourceID)
	{
		WeatherConditionView weatherConditionView = (WeatherConditionView) findViewById(aResourceID);
		weatherConditionView.RefreshColors(elneFenApplication);
	}

	private void updateWeatherInfoView(int aResourceID, WeatherCondition weatherCondition)
	{
		// The id must name a WeatherConditionView in the current layout.
		WeatherConditionView weatherConditionView = (WeatherConditionView) findViewById(aResourceID);

		// Null shows the hue-tinted placeholder instead of data.
		if (weatherCondition != null)
		{
			weatherConditionView.setData(weatherCondition);
		}
		else
		{
			weatherConditionView.reset(elneFenApplication.iconHueColor);
		}
	}

	private void resetWeatherInfoViews()
	{
		((WeatherConditionView) findViewById(R.id.weather_today)).reset(elneFenApplication.iconHueColor);

		((WeatherConditionView) findViewById(R.id.weather_1)).reset(elneFenApplication.iconHueColor);
		((WeatherConditionView) findViewById(R.id.weather_2)).reset(elneFenApplication.iconHueColor);
		((WeatherConditionView) findViewById(R.id.weather_3)).reset(elneFenApplication.iconHueColor);
		((WeatherConditionView) findViewById(R.id.weather_4)).reset(elneFenApplication.iconHueColor);
		((WeatherConditionView) findViewById(R.id.weather_5)).reset(elneFenApplication.iconHueColor);
	}

	void refreshButtons()
	{
		EditText customEditText = (EditText) findViewById(R.id.editTextCity);
		EditText customEditText2 = (EditText) findViewById(R.id.editTextCountry);

		// isEmptyEditText returns true when the field holds text, so the button is enabled only
		// when both fields are non-empty.
		boolean enabled = isEmptyEditText(customEditText) && isEmptyEditText(customEditText2);

		ImageButton image = (ImageButton) findViewById(R.id.imageButtonRefresh);
		image.setEnabled(enabled);
	}

	private boolean isEmptyEditText(EditText editText)
	{
		return editText.getText().length() > 0;
	}

	private class LocalTextWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			// Re-checks the refresh button after every edit of either field.
			refreshButtons();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

	}

}
