/*
 * Finds shops of five kinds around the user's position, marks them on a Google map and in a
 * filterable expandable list, and shows each shop's details and a walking or driving route with
 * numbered directions. A position comes from one-shot GPS and network listeners, or after five
 * seconds from the last known fix. updateLocation then pages through the search on a worker thread
 * and hands the places back to the UI thread, where AddOverlaysToMap rebuilds the overlays and
 * ShowHide puts them on the map and builds the list adapter. Marker taps reach
 * DetailsChangedListener, which loads details off-thread and shows them through handlerDetails and
 * showDetails; route requests go through DirectionsAsyncTask to RouteCalculatedListener. The
 * isSearching flag is shared by the search, details and photo loads so a second load cannot start
 * while one runs, and mapView doubles as an alive flag that onDestroy clears.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.library.generic.GenericUtils;
import com.library.mapview.CircleOverlay;
import com.library.mapview.DirectionsAsyncTask;
import com.library.mapview.MapViewConstants;
import com.library.mapview.MapViewUtils;
import com.library.mapview.Place;
import com.library.mapview.PlaceExpandableListAdapter;
import com.library.mapview.PlaceItemizedOverlay;
import com.library.mapview.PlacePhoto;
import com.library.mapview.PlaceReview;
import com.library.mapview.Route;
import com.library.mapview.RouteOverlay;
import com.library.mapview.Segment;
import com.elnefen.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationListener itself because, after the first search, updateLocation registers
 * this activity for periodic GPS and network updates; onLocationChanged forwards each of them to
 * updateLocation.
 */
public class NearMe extends BasicMapActivity implements LocationListener {

	/**
	 * Set to null in onDestroy; handlers, listeners and worker callbacks test it for null to tell
	 * whether the activity still exists before touching views.
	 */
	private MapView mapView = null;
	private MapController mapController = null;
	/**
	 * False until the first search starts; updateLocation uses it to register the periodic
	 * location updates only once.
	 */
	private boolean isFirstTime;
	/**
	 * Fallback timer started by getLocation; whichever listener gets a fix first cancels it so its
	 * onFinish cannot start a second search.
	 */
	private CountDownTimer countDownTimerGetLocation;
	/**
	 * Search-result overlays, one per shop type; AddPlacesToMap fills them from places, in list
	 * order, so an item's index matches the place's rank among places of its type.
	 */
	private PlaceItemizedOverlay placeItemizedOverlayClothing, placeItemizedOverlayBeauty, placeItemizedOverlayJewelry, placeItemizedOverlayShoe, placeItemizedOverlayShoppingMall;
	/**
	 * Counterparts to the result overlays, used instead of them wherever showPlacesType is not
	 * places.
	 */
	private PlaceItemizedOverlay placeItemizedOverlayClothingFavorite, placeItemizedOverlayBeautyFavorite, placeItemizedOverlayJewelryFavorite, placeItemizedOverlayShoeFavorite, placeItemizedOverlayShoppingMallFavorite;
	/**
	 * The Me overlay holds the user's position as item 0; the Route overlay holds one marker per
	 * route segment followed by the start and end markers.
	 */
	private PlaceItemizedOverlay placeItemizedOverlayMe, placeItemizedOverlayRoute;
	private ProgressDialog progressDialog;
	/**
	 * True while a location search, a details load or a large-photo load runs; each of those
	 * starts only when it is false, and the matching handler resets it.
	 */
	private boolean isSearching;
	/**
	 * The route currently shown, or null when none; RefreshButtons and ShowHide both branch on it.
	 */
	private Route route;
	private MapViewConstants.showPlacesTypes showPlacesType;
	/**
	 * Replaced as a whole by each search on the UI thread; its order fixes the index mapping
	 * between list rows and overlay items.
	 */
	private ArrayList<Place> places;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.layout.nearme);
		
		places = new ArrayList<Place>();

    	// Makes list and locate taps go to the search-result overlays instead of the favorite
    	// ones.
    	showPlacesType = MapViewConstants.showPlacesTypes.places;
    	
		//Obtiene la referencia de nuestro componente navegador
		mapView = (MapView) findViewById(R.id.mapa);
		//muestra los controladores de zoom
		mapView.setBuiltInZoomControls(true);
		mapView.setTraffic(false);
		//Obtiene el controlador del mapa para poder manipularlo
		mapController = mapView.getController();
		mapController.setZoom(17);
		 
		// Builds the overlays before any search so that HideAllBalloons, ShowHide and the location
		// button can use them before a position arrives.
		CreateItemizedOverlays();
		
       	LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) { 
    		// Only the network provider is checked here; with it off, the search is not started
    		// even if GPS is on.
    		boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    		if (!network_enabled){
    			//Build the alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(com.library.mapview.R.string.res_turnon);
				// Not cancelable, so the dialog can only be left through its single button.
				builder.setCancelable(false);
				builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens the system location settings and then calls backWithResultOk;
						// getLocation is not called on this path, so no search runs in this
						// instance.
						Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
						startActivity(myIntent);	
						backWithResultOk();
					}
				});
				builder.show();    			
    		}
    		else {
    			// Starts the one-shot location listeners and the five-second fallback timer.
    			getLocation();
    		}
		}
		
		// Expand and collapse swap visibility so only one of them shows, and together they open or
		// close the panel with the place list.
		final ImageButton imageButtonExpand = (ImageButton) findViewById(R.id.imageButtonExpand);
		final ImageButton imageButtonCollapse = (ImageButton) findViewById(R.id.imageButtonCollapse);

		imageButtonExpand.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	imageButtonExpand.setVisibility(View.GONE);
	        	imageButtonCollapse.setVisibility(View.VISIBLE);
        		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutElements);
	        	linearLayout.setVisibility(View.VISIBLE);
	        }
		});

		imageButtonCollapse.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	imageButtonExpand.setVisibility(View.VISIBLE);
	        	imageButtonCollapse.setVisibility(View.GONE);
	    		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutElements);
	    		linearLayout.setVisibility(View.GONE);
	        }
		});
				
		// Recalculates the stored route with the current travel type. RefreshButtons enables this
		// button only when route is not null and the route panel is hidden, so route is set when
		// it is clicked.
		ImageButton imageButtonShowRouteDetails = (ImageButton) findViewById(R.id.imageButtonShowRouteDetails);
		imageButtonShowRouteDetails.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
    			// Closes open balloons so none stays on screen while the route is recalculated and
    			// its panel opens.
    			HideAllBalloons();

    			DirectionsAsyncTask directionsAsyncTask = new DirectionsAsyncTask();
        		directionsAsyncTask.setRouteCalculatedListener(RouteCalculatedListener); 
        		
        		directionsAsyncTask.execute(route.startGeoPoint, route.destinationGeoPoint, elneFenApplication.travelType);
	        }
		});

		ImageButton imageButtonHideRoute = (ImageButton) findViewById(R.id.imageButtonHideRoute);
		imageButtonHideRoute.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	// Clearing route first makes ShowHide leave out the route line and markers and
	        	// makes RefreshButtons disable both route buttons.
	        	route = null;
	   			ShowHide();
	   			RefreshButtons();
	        }
		});		
		
		ImageButton imageButtonSatellite = (ImageButton) findViewById(R.id.imageButtonSatellite);
		imageButtonSatellite.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	// The map type lives in elneFenApplication, and RefreshButtons both applies it to
	        	// the map and swaps the two toggle buttons.
	        	elneFenApplication.mapViewType = MapViewConstants.mapViewTypes.satellite;
	   			RefreshButtons();
	        }
		});

		ImageButton imageButtonMap = (ImageButton) findViewById(R.id.imageButtonMap);
		imageButtonMap.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	elneFenApplication.mapViewType = MapViewConstants.mapViewTypes.map;
	   			RefreshButtons();
	        }
		});

		ImageButton imageButtonLocation = (ImageButton) findViewById(R.id.imageButtonLocation);
		imageButtonLocation.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	// The user marker exists only after the first search has run, so the size check
	        	// avoids tapping an empty overlay.
	        	if (placeItemizedOverlayMe.size() > 0) {
	        		placeItemizedOverlayMe.onTap(0);
	        	}
	        }
		});

		ImageButton imageButtonLayers = (ImageButton) findViewById(R.id.imageButtonLayers);
		imageButtonLayers.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Registering, opening and unregistering around the click shows the layer menu on
				// a tap without leaving a long-press menu on the button; onCreateContextMenu
				// builds the menu and onContextItemSelected applies the choice.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});		
		
		ImageView imageViewCloseRoute = (ImageView) findViewById(R.id.imageViewCloseRoute);
		imageViewCloseRoute.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutRoute);
				linearLayout.setVisibility(View.GONE);
        		ImageButton imageButtonExpand = (ImageButton) findViewById(R.id.imageButtonExpand);
        		// The expand button was disabled when the route panel opened; re-enabling it and
        		// refreshing the buttons restores the route buttons, which stay disabled while
        		// this panel is visible.
        		imageButtonExpand.setEnabled(true);
        		RefreshButtons();
			}
		});		

		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	backWithResultOk();
	        }
		});

		ImageButton imageButtonRouteDriving = (ImageButton) findViewById(R.id.imageButtonRouteDriving);
		imageButtonRouteDriving.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	// RefreshButtons disables the button of the current travel type, so this click
	        	// always switches the mode, and the route is then recalculated with it.
	        	elneFenApplication.travelType = MapViewConstants.travelTypes.driving;

	        	RefreshButtons();
	    		HideAllBalloons();

	    		DirectionsAsyncTask directionsAsyncTask = new DirectionsAsyncTask();
	    		directionsAsyncTask.setRouteCalculatedListener(RouteCalculatedListener);
		    		
	    		directionsAsyncTask.execute(route.startGeoPoint, route.destinationGeoPoint, elneFenApplication.travelType);
	        }
		});

		ImageButton imageButtonRouteWalking = (ImageButton) findViewById(R.id.imageButtonRouteWalking);
		imageButtonRouteWalking.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	// Same as the driving button, with walking as the new mode.
	        	elneFenApplication.travelType = MapViewConstants.travelTypes.walking;

	        	RefreshButtons();
	    		HideAllBalloons();

	    		DirectionsAsyncTask directionsAsyncTask = new DirectionsAsyncTask();
	    		directionsAsyncTask.setRouteCalculatedListener(RouteCalculatedListener);
		    		
	    		directionsAsyncTask.execute(route.startGeoPoint, route.destinationGeoPoint, elneFenApplication.travelType);
	        }
		});
		
		ImageView imageViewCloseDetails = (ImageView) findViewById(R.id.imageViewCloseDetails);
		imageViewCloseDetails.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutDetails);
				linearLayout.setVisibility(View.GONE);
        		ImageButton imageButtonExpand = (ImageButton) findViewById(R.id.imageButtonExpand);
        		// Undoes the disabling done when DetailsChangedListener opened the details panel.
        		imageButtonExpand.setEnabled(true);
			}
		});		
		
		ImageView imageViewClosePhoto = (ImageView) findViewById(R.id.imageViewClosePhoto);
		imageViewClosePhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutPhoto);
				linearLayout.setVisibility(View.GONE);
			}
		});		
		
		final ExpandableListView expandableListViewElements = (ExpandableListView)findViewById(R.id.expandableListViewElements);

		expandableListViewElements.setOnChildClickListener(new OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				ExpandableListView expandableListViewElements = (ExpandableListView)findViewById(R.id.expandableListViewElements);
				PlaceExpandableListAdapter placeExpandableListAdapter = (PlaceExpandableListAdapter) expandableListViewElements.getExpandableListAdapter();
				// A filter hides rows, so the overlay index is the place's position among the places
				// of its type, the order in which AddPlacesToMap added them to that overlay.
				Place place = (Place) placeExpandableListAdapter.getChild(groupPosition, childPosition);
				// Recomputes childPosition as the place's rank among places of its type. Example:
				// places holds A (clothing), B (shoe), C (clothing); tapping C counts A, skips B
				// and stops at C, giving index 1 in the clothing overlay. The match is by
				// reference, not by equals.
				childPosition = 0;
				for (Place p : places) {
					if (p == place)
						break;
					if (p.placeType == place.placeType)
						childPosition++;
				}
				// The group is a shop type; each case taps the matching result or favorite overlay
				// at the computed index, which opens that place's balloon.
				switch (placeExpandableListAdapter.getGroup(groupPosition)) {
				case clothing_store:
					if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
						placeItemizedOverlayClothing.onTap(childPosition);
					}
					else {
						placeItemizedOverlayClothingFavorite.onTap(childPosition);
					}
					break;
				case beauty_salon:
					if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
						placeItemizedOverlayBeauty.onTap(childPosition);
					}
					else {
						placeItemizedOverlayBeautyFavorite.onTap(childPosition);
					}
					break;
				case jewelry_store:
					if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
						placeItemizedOverlayJewelry.onTap(childPosition);
					}
					else {
						placeItemizedOverlayJewelryFavorite.onTap(childPosition);
					}
					break;
				case shoe_store:
					if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
						placeItemizedOverlayShoe.onTap(childPosition);
					}
					else {
						placeItemizedOverlayShoeFavorite.onTap(childPosition);
					}
					break;
				case shopping_mall:
					if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
						placeItemizedOverlayShoppingMall.onTap(childPosition);
					}
					else {
						placeItemizedOverlayShoppingMallFavorite.onTap(childPosition);
					}
					break;
				}

				// Returning false reports the click as not consumed, so the list view keeps its
				// default child-click handling.
				return false;
			}			
		});
		
		EditText editTextFilter = (EditText) findViewById(R.id.editTextFilter);
			
		editTextFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each change rebuilds the adapter's rows from the full text; a null sequence is
            // treated as an empty filter.
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
            	PlaceExpandableListAdapter adapter = (PlaceExpandableListAdapter) expandableListViewElements.getExpandableListAdapter();
            	if (adapter != null) {
            		// generateChildrens rebuilds the visible rows, and notifyDataSetChanged makes
            		// the list redraw them.
            		adapter.generateChildrens(s != null? s.toString() : "");
            		adapter.notifyDataSetChanged();
            	}
            }
        });		

		Display display = getWindowManager().getDefaultDisplay(); 
        // On displays 600 pixels wide or more, the route panel, details panel, list and filter box
        // get a fixed 400-pixel width instead of their layout widths.
        if (display.getWidth() >= 600)
        {
    	    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutRoute);
    	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
    		layoutParams.width=400;
    		linearLayout.setLayoutParams(layoutParams);
    		
    	    linearLayout = (LinearLayout) findViewById(R.id.linearLayoutDetails);
    	    layoutParams = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
    		layoutParams.width=400;
    		linearLayout.setLayoutParams(layoutParams);
    		
			expandableListViewElements.setLayoutParams(new LinearLayout.LayoutParams(400,LayoutParams.WRAP_CONTENT));
			editTextFilter.setLayoutParams(new LinearLayout.LayoutParams(400,LayoutParams.WRAP_CONTENT));
        }
        
		// Applies the initial travel-type, map-type and route button states before any route
		// exists.
		RefreshButtons();
	}

	/**
	 * Stops the five-minute updates registered on the activity and the one-shot listeners that
	 * still wait for a first fix, and nulls mapView, so pending
	 * handlers and route callbacks skip their UI work. The timer is cancelled so onFinish cannot
	 * start a search. The dialog is dismissed because a dialog still showing when its activity is
	 * destroyed leaks its window.
	 */
	@Override
    protected void onDestroy () {
		
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) { 
    		locationManager.removeUpdates(this);
    		locationManager.removeUpdates(locationListenerGps);
    		locationManager.removeUpdates(locationListenerNetwork);
		}
		
		mapView = null;
		mapController = null;
	
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (places != null) {
			places.clear();
			places = null;
		}
		
		placeItemizedOverlayClothing = null; 
		placeItemizedOverlayBeauty = null;
		placeItemizedOverlayJewelry = null;
		placeItemizedOverlayShoe = null;
		placeItemizedOverlayShoppingMall = null;
		placeItemizedOverlayClothingFavorite = null;
		placeItemizedOverlayBeautyFavorite = null;
		placeItemizedOverlayJewelryFavorite = null;
		placeItemizedOverlayShoeFavorite = null;
		placeItemizedOverlayShoppingMallFavorite = null;
		placeItemizedOverlayMe = null;
		placeItemizedOverlayRoute = null;
		route = null;
		
		if (countDownTimerGetLocation != null) {
			countDownTimerGetLocation.cancel();
			countDownTimerGetLocation = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Closes the balloons of all twelve overlays; it relies on CreateItemizedOverlays having run,
	 * which onCreate does before any button can be pressed.
	 */
	private void HideAllBalloons() {
		placeItemizedOverlayClothing.hideAllBalloons();
		placeItemizedOverlayBeauty.hideAllBalloons();
		placeItemizedOverlayJewelry.hideAllBalloons();
		placeItemizedOverlayShoe.hideAllBalloons();
		placeItemizedOverlayShoppingMall.hideAllBalloons();

		placeItemizedOverlayClothingFavorite.hideAllBalloons();
		placeItemizedOverlayBeautyFavorite.hideAllBalloons();
		placeItemizedOverlayJewelryFavorite.hideAllBalloons();
		placeItemizedOverlayShoeFavorite.hideAllBalloons();
		placeItemizedOverlayShoppingMallFavorite.hideAllBalloons();
		
		placeItemizedOverlayMe.hideAllBalloons();
		placeItemizedOverlayRoute.hideAllBalloons();
	}
	
	/**
	 * Brings three groups of controls in line with shared state: the travel-mode buttons with
	 * travelType, the map and satellite toggles with mapViewType, and the route buttons with route
	 * and the route panel. A disabled control is also dimmed to alpha 80; an enabled one gets full
	 * alpha 255.
	 */
	private void RefreshButtons() {

		ImageButton imageButtonRouteDriving = (ImageButton) findViewById(R.id.imageButtonRouteDriving);
		ImageButton imageButtonRouteWalking = (ImageButton) findViewById(R.id.imageButtonRouteWalking);
		// The button for the active mode is dimmed and disabled, leaving the other mode as the
		// only choice.
		switch(elneFenApplication.travelType) {
		case walking:
			imageButtonRouteDriving.setAlpha(255);
			imageButtonRouteDriving.setEnabled(true);
			imageButtonRouteWalking.setAlpha(80);
			imageButtonRouteWalking.setEnabled(false);
			break;
		case driving:
			imageButtonRouteDriving.setAlpha(80);
			imageButtonRouteDriving.setEnabled(false);
			imageButtonRouteWalking.setAlpha(255);
			imageButtonRouteWalking.setEnabled(true);
			break;
		}
		
		ImageButton imageButtonSatellite = (ImageButton) findViewById(R.id.imageButtonSatellite);
		ImageButton imageButtonMap = (ImageButton) findViewById(R.id.imageButtonMap);
		// Only the button that switches to the other view is shown, and the map is put in the
		// matching mode here, which also covers the initial call from onCreate.
		switch(elneFenApplication.mapViewType) {
		case map:
			mapView.setSatellite(false);
			imageButtonSatellite.setVisibility(View.VISIBLE);
			imageButtonMap.setVisibility(View.GONE);
			break;
		case satellite:
			mapView.setSatellite(true);
			imageButtonSatellite.setVisibility(View.GONE);
			imageButtonMap.setVisibility(View.VISIBLE);
			break;
		}		

		ImageButton imageButtonShowRouteDetails = (ImageButton) findViewById(R.id.imageButtonShowRouteDetails);
		ImageButton imageButtonHideRoute = (ImageButton) findViewById(R.id.imageButtonHideRoute);
		// Route buttons are usable only with a route and with its panel hidden, so details cannot
		// be requested again while they are already on screen.
		if (route != null)
		{
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutRoute);
			if (linearLayout.getVisibility() == View.VISIBLE){
				imageButtonShowRouteDetails.setAlpha(80);
				imageButtonShowRouteDetails.setEnabled(false);
				imageButtonHideRoute.setAlpha(80);
				imageButtonHideRoute.setEnabled(false);
			}
			else {
				imageButtonShowRouteDetails.setAlpha(255);
				imageButtonShowRouteDetails.setEnabled(true);
				imageButtonHideRoute.setAlpha(255);
				imageButtonHideRoute.setEnabled(true);
			}
		}
		else {		
			imageButtonShowRouteDetails.setAlpha(80);
			imageButtonShowRouteDetails.setEnabled(false);
			imageButtonHideRoute.setAlpha(80);
			imageButtonHideRoute.setEnabled(false);
		}
	}
	
	// Muestra la ruta calculada en el mapa y sus indicaciones en el panel de ruta
	private DirectionsAsyncTask.OnRouteCalculatedListener RouteCalculatedListener = new DirectionsAsyncTask.OnRouteCalculatedListener() {
		
		@Override
		public void RouteCalculated(Route newRoute) {
			// A route computed after onDestroy is ignored because the views and overlays it would
			// fill are gone.
			if(mapView != null){
				// Stored before ShowHide and RefreshButtons run below, which read it to add the
				// route overlays and set the route buttons.
				route = newRoute;
		    	ImageButton imageButtonExpand = (ImageButton) findViewById(R.id.imageButtonExpand);
		    	imageButtonExpand.setVisibility(View.VISIBLE);
		    	// Expand is disabled while the route panel is open; closing that panel re-enables
		    	// it.
		    	imageButtonExpand.setEnabled(false);
		    	
		    	ImageButton imageButtonCollapse = (ImageButton) findViewById(R.id.imageButtonCollapse);
		    	imageButtonCollapse.setVisibility(View.GONE);
		    	
	    		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutElements);
	    		linearLayout.setVisibility(View.GONE);
	    		
		    	linearLayout = (LinearLayout) findViewById(R.id.linearLayoutDetails);
		    	linearLayout.setVisibility(View.GONE);

		    	ScrollView scrollViewRoute = (ScrollView) findViewById(R.id.scrollViewRoute);
		    	scrollViewRoute.scrollTo(0, 0);
		    	
		    	TextView textViewFrom = (TextView) findViewById(R.id.textViewFrom);
		    	textViewFrom.setText(route.start_address);
		    	TextView textViewTo = (TextView) findViewById(R.id.textViewTo);
		    	textViewTo.setText(route.end_address);
		    	TextView textViewDuration = (TextView) findViewById(R.id.textViewDuration);
		    	textViewDuration.setText(route.durationText);
		    	TextView textViewDistance = (TextView) findViewById(R.id.textViewDistance);
		    	textViewDistance.setText(route.distanceText);
		    	TextView textViewWarnings = (TextView) findViewById(R.id.textViewWarnings);
		    	textViewWarnings.setText(route.getWarning());
		    	
		    	TableLayout tableLayoutRoute = (TableLayout) findViewById(R.id.tableLayoutRoute);
		    	// Removes the previous route's rows, since each calculation appends a fresh set.
		    	tableLayoutRoute.removeAllViews();
		    	
		    	
		    	Drawable marker = getResources().getDrawable(com.library.mapview.R.drawable.route_marker);
	  	        // A new overlay replaces the previous route's markers. Segments are added in
	  	        // order, so overlay item i belongs to the row tagged i.
	  	        placeItemizedOverlayRoute = new PlaceItemizedOverlay(marker, mapView, false);
				for(int i = 0; i < route.getSegments().size(); i++){
					Segment segment = route.getSegments().get(i);

					TableRow tableRowInstruction = new TableRow(mapView.getContext());
					// The tag carries the segment index that the click handler below uses to find
					// its overlay item.
					tableRowInstruction.setTag(i);
					tableRowInstruction.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								TableRow tableRowInstruction = (TableRow)v;
								// Taps the segment's marker through its point; the catch keeps a
								// failed lookup or tap from reaching the caller.
								OverlayItem overlayItem = placeItemizedOverlayRoute.getItem((Integer)tableRowInstruction.getTag());
								if (overlayItem != null) {
									placeItemizedOverlayRoute.onTap(overlayItem.getPoint(),mapView);
								}
							}
							catch (Exception e){
								e.printStackTrace();
							}
						    }
						});
					TextView textview = new TextView(mapView.getContext());
					// Rows are numbered from 1, so segment 0 reads "1. " followed by its
					// instruction; the marker titles below use the same text.
					textview.setText(String.valueOf(i+1) + ". " + segment.getInstruction());
					textview.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					textview.setTextColor(Color.parseColor("#595658"));
					tableRowInstruction.addView(textview);
					tableLayoutRoute.addView(tableRowInstruction, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

					TableRow tableRowLine = new TableRow(mapView.getContext());
					View vline = new View(mapView.getContext());
					vline.setBackgroundColor(Color.parseColor("#595658"));
					// A zero width with weight 1 lets the one-pixel line take all the row width
					// left beside the distance text.
					TableRow.LayoutParams lp=new TableRow.LayoutParams(0,1);
					lp.gravity=Gravity.CENTER_VERTICAL;
					lp.weight=1;
					lp.setMargins(0, 0, 5, 0);
					vline.setLayoutParams(lp);
					tableRowLine.addView(vline);

					textview = new TextView(mapView.getContext());
					textview.setTextSize(12);
					textview.setText(segment.distanceText);
					lp=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					lp.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					textview.setLayoutParams(lp);
					textview.setTextColor(Color.parseColor("#595658"));
					tableRowLine.addView(textview);

					tableLayoutRoute.addView(tableRowLine, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
					
			  	    // Added at index i, matching the tag set on this segment's row.
			  	    OverlayItem overlayItem = new OverlayItem(segment.startPoint(),String.valueOf(i+1) + ". " + segment.getInstruction(),"");
					placeItemizedOverlayRoute.addOverlay(overlayItem,null);
				}

				// Start and end markers are appended after all segments, taking indices n and n+1
				// for n segments, so no instruction row maps to them.
				String address = MapViewUtils.getAdressFromPoint(NearMe.this, route.startGeoPoint); 
				OverlayItem overlayItem = new OverlayItem(route.startGeoPoint, address, "");
				marker = getResources().getDrawable(com.library.mapview.R.drawable.start_marker);
				placeItemizedOverlayRoute.boundCenterMarker(marker);
				// Each endpoint carries its own marker in place of the overlay's default route
				// marker.
				overlayItem.setMarker(marker);
				placeItemizedOverlayRoute.addOverlay(overlayItem,null);
				
				address = MapViewUtils.getAdressFromPoint(NearMe.this, route.destinationGeoPoint); 
				overlayItem = new OverlayItem(route.destinationGeoPoint, address, "");
				marker = getResources().getDrawable(com.library.mapview.R.drawable.end_marker);
				placeItemizedOverlayRoute.boundCenterMarker(marker);
				overlayItem.setMarker(marker);
				placeItemizedOverlayRoute.addOverlay(overlayItem,null);
				
		    	linearLayout = (LinearLayout) findViewById(R.id.linearLayoutRoute);
		    	// The panel is made visible before RefreshButtons, which then disables the route
		    	// buttons because the panel is showing.
		    	linearLayout.setVisibility(View.VISIBLE);
		    	
		    	ShowHide();
				RefreshButtons();
			}
		}
	};	

	/**
	 * Given to every place overlay; it requests a route from the user's marker, item 0 of the Me
	 * overlay, to the point the overlay passes in.
	 */
	private PlaceItemizedOverlay.OnRouteChangedListener RouteChangedListener = new PlaceItemizedOverlay.OnRouteChangedListener() {
		@Override
		public void RouteChanged(GeoPoint point) {
			GeoPoint pointMe = placeItemizedOverlayMe.getItem(0).getPoint();
			
			DirectionsAsyncTask directionsAsyncTask = new DirectionsAsyncTask();
    		directionsAsyncTask.setRouteCalculatedListener(RouteCalculatedListener); 
    		
    		directionsAsyncTask.execute(pointMe, point, elneFenApplication.travelType);
		}
	};	
	
	/**
	 * Given to every place overlay; it closes the list and route panels and opens the details
	 * panel for the place, loading details first when needed.
	 */
	private PlaceItemizedOverlay.OnDetailsChangedListener DetailsChangedListener = new PlaceItemizedOverlay.OnDetailsChangedListener() {
		@Override
		public void DetailsChanged(final Place place) {
			// While a search or another load runs, the request is dropped rather than queued.
			if (!isSearching) {
				isSearching = true; 

		    	ImageButton imageButtonExpand = (ImageButton) findViewById(R.id.imageButtonExpand);
		    	imageButtonExpand.setVisibility(View.VISIBLE);
		    	imageButtonExpand.setEnabled(false);
		    	
		    	ImageButton imageButtonCollapse = (ImageButton) findViewById(R.id.imageButtonCollapse);
		    	imageButtonCollapse.setVisibility(View.GONE);

		    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutElements);
	        		linearLayout.setVisibility(View.GONE);

				linearLayout = (LinearLayout) findViewById(R.id.linearLayoutRoute);
				linearLayout.setVisibility(View.GONE);
				
				// detailsAreLoaded caches a place's details in the Place object, so a second tap
				// on the same place shows it without a network round trip.
				if (place.detailsAreLoaded == false) {
					progressDialog = new ProgressDialog(NearMe.this);
					progressDialog.setMessage(getString(com.library.mapview.R.string.res_loadingwait));
					progressDialog.setCancelable(false);
					progressDialog.show();
	
					// Details and photo images are fetched off the UI thread; showDetails must not
					// run here because it touches views, so the result goes back through
					// handlerDetails.
					new Thread() {
						
						@Override
						public void run() {
							try {
								MapViewUtils.getShopDetails(mapView.getContext(), place);
								for(PlacePhoto placePhoto : place.photos) {
									 placePhoto.getImage(false);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							// Set even after an exception, so the dialog closes, whatever was
							// loaded is shown, and later taps show the place without fetching
							// again.
							place.detailsAreLoaded = true;
							// handlerDetails is created as a field while the activity is built on
							// the main thread, so it handles the message there and can call
							// showDetails.
							handlerDetails.sendMessage(handlerDetails.obtainMessage(-1,place));
							if(progressDialog != null){
								progressDialog.dismiss();
							}
						}
					}.start();
				}
				else {
					// Details are already present, so the flag is cleared at once and nothing is
					// loaded.
					isSearching = false;
					showDetails(place);
				}
			}
		}
	};	
	
	/**
	 * Fills the details panel from place and re-attaches every button listener on each call, so
	 * each listener captures the place being shown. Elements with no data, such as an empty phone,
	 * website, hours, reviews or photos, are hidden.
	 */
	private void showDetails(final Place place) {
		
		// Skipped after onDestroy, since handlerDetails can deliver a place after the activity is
		// gone.
		if (mapView != null) {	

			ScrollView scrollViewDetails = (ScrollView) findViewById(R.id.scrollViewDetails);
			// Scrolls to the top so a newly shown place does not open at the previous place's
			// scroll position.
			scrollViewDetails.scrollTo(0, 0);
        	
			RatingBar ratingBarRating = (RatingBar) findViewById(R.id.ratingBarRating);
			ratingBarRating.setRating(place.rating);

			TextView textViewLabelPlaceName = (TextView) findViewById(R.id.textViewLabelPlaceName);
			textViewLabelPlaceName.setText(place.name); 

			TextView textViewLabelPlaceAdress = (TextView) findViewById(R.id.textViewLabelPlaceAdress);
			textViewLabelPlaceAdress.setText(place.vicinity);

			ImageView imageViewRoute = (ImageView) findViewById(R.id.imageViewRoute);
			imageViewRoute.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
	        		GeoPoint pointMe = placeItemizedOverlayMe.getItem(0).getPoint();
	        		
	 				DirectionsAsyncTask directionsAsyncTask = new DirectionsAsyncTask();
	 				directionsAsyncTask.setRouteCalculatedListener(RouteCalculatedListener); 
	 				
	 				// Place coordinates are degrees, while GeoPoint takes integer microdegrees:
	 				// 12.5 times 1E6 gives 12500000, and the int cast drops any remaining
	 				// fraction.
	 				directionsAsyncTask.execute(pointMe, new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)), elneFenApplication.travelType);
					
				}
			});

			ImageView imageViewStreetView = (ImageView) findViewById(R.id.imageViewStreetView);
			imageViewStreetView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					MapViewUtils.ShowStreetView(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)), NearMe.this);
				}
			});

			ImageView imageViewCall = (ImageView) findViewById(R.id.imageViewCall);
			imageViewCall.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NearMe.this);
				    // The phone number is inserted into the resource's format string for the
				    // confirmation question.
				    builder.setMessage(String.format(getString(com.library.mapview.R.string.res_phonecall_question), place.phoneNumber));
				    builder.setCancelable(false);
				    builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
							try {
						    	Intent i = new Intent(Intent.ACTION_CALL);
								i.setData(Uri.parse("tel:" + place.phoneNumber));
								startActivityForResult(i, 0);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
				        }
				    });
				    builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				        }
				    });
				    builder.show();
				}
			});
			
			TextView textViewLabelPlacePhone = (TextView) findViewById(R.id.textViewLabelPlacePhone);
			textViewLabelPlacePhone.setText(place.phoneNumber);
			// A null or empty number hides the number and dims and disables the call button.
			if (place.phoneNumber == null || place.phoneNumber.equals("")) {
				textViewLabelPlacePhone.setVisibility(View.GONE);
				imageViewCall.setEnabled(false);
				imageViewCall.setAlpha(80);
			}
			else {
				textViewLabelPlacePhone.setVisibility(View.VISIBLE);
				imageViewCall.setEnabled(true);
				imageViewCall.setAlpha(255);
			}
			
			// When hasCallPhonePermision reports false, both the number and the call button are
			// hidden, whatever the number is.
			if (GenericUtils.hasCallPhonePermision(this, this.getPackageName()) == false)
			{
				textViewLabelPlacePhone.setVisibility(View.GONE);
				imageViewCall.setVisibility(View.GONE);
			}

			ImageView imageViewNavigate = (ImageView) findViewById(R.id.imageViewNavigate);
			imageViewNavigate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens the website with any activity that handles the URI; a failure,
						// such as no handler, is printed and ignored.
						intent.setData(Uri.parse(place.website));
						startActivity(intent);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			TextView textViewLabelPlaceWebSite = (TextView) findViewById(R.id.textViewLabelPlaceWebSite);
			textViewLabelPlaceWebSite.setText(place.website);
			// A missing or empty website hides its label and dims and disables the website button.
			if (place.website == null || place.website.equals("")) {
				textViewLabelPlaceWebSite.setVisibility(View.GONE);
				imageViewNavigate.setEnabled(false);
				imageViewNavigate.setAlpha(80);
			}
			else {
				textViewLabelPlaceWebSite.setVisibility(View.VISIBLE);
				imageViewNavigate.setEnabled(true);
				imageViewNavigate.setAlpha(255);
			}
			
			ImageView imageViewLocate = (ImageView) findViewById(R.id.imageViewLocate);
			imageViewLocate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
	 				// Locates by coordinates rather than by index, so it does not depend on the
	 				// list order used by the child-click handler.
	 				switch (place.placeType) {
					case clothing_store:  
						if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
							placeItemizedOverlayClothing.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						else {
							placeItemizedOverlayClothingFavorite.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						break;
					case beauty_salon: 
						if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
							placeItemizedOverlayBeauty.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						else {
							placeItemizedOverlayBeautyFavorite.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						break;
					case jewelry_store: 
						if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
							placeItemizedOverlayJewelry.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						else {
							placeItemizedOverlayJewelryFavorite.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						break;
					case shoe_store: 
						if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
							placeItemizedOverlayShoe.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						else {
							placeItemizedOverlayShoeFavorite.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						break;
					case shopping_mall: 
						if (showPlacesType == MapViewConstants.showPlacesTypes.places) {
							placeItemizedOverlayShoppingMall.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						else {
							placeItemizedOverlayShoppingMallFavorite.onTap(new GeoPoint((int)(place.latitude * 1E6), (int)(place.longitude * 1E6)),mapView);
						}
						break;
					}
				}	
			});

			ImageView imageViewFavorite = (ImageView) findViewById(R.id.imageViewFavorite);
			imageViewFavorite.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});

			ImageView imageViewShare = (ImageView) findViewById(R.id.imageViewShare);
			imageViewShare.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						
						Uri uriImage = null;  
				    	// Only the first photo is attached, written to a file under TEMP_PATH;
				    	// when there is no photo or the file cannot be written, the share carries
				    	// text only.
				    	if (place.photos.size() > 0) {
				    		File file = GenericUtils.saveBitmapToFile(Constants.TEMP_PATH, "Photo.png", place.photos.get(0).getImage(true));
				    		if (file != null) {
				    			uriImage = Uri.fromFile(file);
				    		}
				    	}

				    	if (uriImage != null) {
				    		shareIntent.putExtra(Intent.EXTRA_STREAM, uriImage);
				    	}
				    	
				    	shareIntent.setType("image/jpeg");
				    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, place.name);
				    	shareIntent.putExtra(Intent.EXTRA_TEXT, place.GetShareInformation(NearMe.this) + "\n\n\n" + "http://fashion-blog.example");
				    	
					    // A chooser lets the user pick the app that receives the subject, text and
					    // optional image.
					    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.res_sendusing)));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			TextView textViewLabelPlaceHours = (TextView) findViewById(R.id.textViewLabelPlaceHours);
			TextView textViewPlaceHours = (TextView) findViewById(R.id.textViewPlaceHours);
			textViewPlaceHours.setText(place.GetHours());
			View viewPlaceHours = findViewById(R.id.viewPlaceHours);
			// An empty hours list hides the label, the text and their separator view.
			if (place.hours.size() == 0) {
				textViewLabelPlaceHours.setVisibility(View.GONE);
				textViewPlaceHours.setVisibility(View.GONE);
				viewPlaceHours.setVisibility(View.GONE);
			}
			else {
				textViewLabelPlaceHours.setVisibility(View.VISIBLE);
				textViewPlaceHours.setVisibility(View.VISIBLE);
				viewPlaceHours.setVisibility(View.VISIBLE);
			}

			final TextView textViewLabelPlaceReviews = (TextView) findViewById(R.id.textViewLabelPlaceReviews);
			final LinearLayout linearLayoutReviews = (LinearLayout)findViewById(R.id.linearLayoutReviews);
			
			// The reviews container is emptied first because each call appends the current place's
			// reviews.
			linearLayoutReviews.removeAllViews();
			
			final View viewPlaceReviews = findViewById(R.id.viewPlaceReviews);
			if (place.reviews.size() == 0) {
				textViewLabelPlaceReviews.setVisibility(View.GONE);
				linearLayoutReviews.setVisibility(View.GONE);
				viewPlaceReviews.setVisibility(View.GONE);
			}
			else {
				textViewLabelPlaceReviews.setVisibility(View.VISIBLE);
				linearLayoutReviews.setVisibility(View.VISIBLE);
				viewPlaceReviews.setVisibility(View.VISIBLE);
		    	// Each review adds five views in order: author, date, joined ratings, review text
		    	// and a one-pixel divider.
		    	for (PlaceReview placeReview : place.reviews) {
					TextView textview= new TextView(mapView.getContext());
					textview.setTextSize(12);
					textview.setText(placeReview.authorName);
					textview.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					textview.setTextColor(Color.parseColor("#4481EA"));
					linearLayoutReviews.addView(textview);
	
					textview= new TextView(mapView.getContext());
					textview.setTextSize(10);
					textview.setText(GenericUtils.calendarToString(placeReview.date));
					android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, 0, 6);
					textview.setLayoutParams(layoutParams);
					textview.setTextColor(Color.parseColor("#595658"));
					linearLayoutReviews.addView(textview);
					
					// Ratings are joined with ", " and the last two characters removed: ["a", "b"]
					// becomes "a, b, " and then "a, b". With no ratings the string stays empty and
					// substring is skipped.
					String ratings = "";
					for (String rating : placeReview.ratings) {
						ratings += rating + ", "; 
					}
					if (ratings.length() > 0) {
						ratings = ratings.substring(0, ratings.length()-2); 
					}
					textview= new TextView(mapView.getContext());
					textview.setTextSize(12);
					textview.setText(ratings);
					textview.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					textview.setTextColor(Color.parseColor("#595658"));
					linearLayoutReviews.addView(textview);
					
					textview= new TextView(mapView.getContext());
					textview.setTextSize(12);
					textview.setText(placeReview.text);
					layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 6, 0, 0);
					textview.setLayoutParams(layoutParams);
					textview.setTextColor(Color.parseColor("#595658"));
					linearLayoutReviews.addView(textview);
					
					View view = new View(mapView.getContext());
					view.setBackgroundColor(Color.parseColor("#595658"));
					layoutParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,1);
					layoutParams.setMargins(0, 0, 0, 10);
					view.setLayoutParams(layoutParams);
					linearLayoutReviews.addView(view);					
		    	}
			}
			
			final TextView textViewLabelPlacePhotos = (TextView) findViewById(R.id.textViewLabelPlacePhotos);
			final LinearLayout linearLayoutPhotos = (LinearLayout)findViewById(R.id.linearLayoutPhotos);
			
			// Emptied first for the same reason as the reviews container.
			linearLayoutPhotos.removeAllViews();
			
			final View viewPlacePhotos = findViewById(R.id.viewPlacePhotos);
			if (place.photos.size() == 0) {
				textViewLabelPlacePhotos.setVisibility(View.GONE);
				linearLayoutPhotos.setVisibility(View.GONE);
				viewPlacePhotos.setVisibility(View.GONE);
			}
			else {
				textViewLabelPlacePhotos.setVisibility(View.VISIBLE);
				linearLayoutPhotos.setVisibility(View.VISIBLE);
				viewPlacePhotos.setVisibility(View.VISIBLE);
		    	for (final PlacePhoto placePhoto : place.photos) {
					ImageView imageView = new ImageView(mapView.getContext());
					// The worker in DetailsChangedListener has already called getImage on every
					// photo before showDetails runs.
					imageView.setImageBitmap(placePhoto.getImage(true));
					android.widget.LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					layoutParams.setMargins(0, 0, 0, 10);
					imageView.setLayoutParams(layoutParams);
	
					imageView.setOnClickListener(new OnClickListener() {
					    public void onClick(View v) {
					    	ImageView imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
					    	
					    	// A large image already loaded is shown at once; otherwise the viewer
					    	// opens empty while the image loads below.
					    	if (placePhoto.imageLarge == null) {
					    		imageViewPhoto.setImageBitmap(null);
					    	}
					    	else {
					    		imageViewPhoto.setImageBitmap(placePhoto.getImageLarge(true));
					    	}
					    	
					    	LinearLayout linearLayoutPhoto = (LinearLayout) findViewById(R.id.linearLayoutPhoto);
					    	linearLayoutPhoto.setVisibility(View.VISIBLE);
	
					    	// The isSearching check keeps a second load, and a second dialog, from
					    	// starting while another search or load runs.
					    	if (placePhoto.imageLarge == null && isSearching == false) {
						    	isSearching = true;

						    	progressDialog = new ProgressDialog(NearMe.this);
								progressDialog.setMessage(getString(com.library.mapview.R.string.res_loadingwait));
								progressDialog.setCancelable(false);
								progressDialog.show();

								new Thread() {
									public void run() {
										placePhoto.getImageLarge(false);
										handlerDetailsPhoto.sendMessage(handlerDetails.obtainMessage(-1,placePhoto));
										if(progressDialog != null){
											progressDialog.dismiss();
										}
									}
								}.start();
							}
					    }
					});
					linearLayoutPhotos.addView(imageView);
		    	}
			}
			
	    	// The panel is shown only after all its contents are filled.
	    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutDetails);
	    	linearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the main thread after a large photo loads; it clears isSearching and puts the image
	 * in the open photo viewer.
	 */
	private Handler handlerDetailsPhoto = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	isSearching = false;
	    	
        	ImageView imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
        	imageViewPhoto.setImageBitmap(((PlacePhoto)msg.obj).getImageLarge(true));
		};
	};	

	
	/**
	 * Runs on the main thread after a details load; it clears isSearching and shows the loaded
	 * place.
	 */
	private Handler handlerDetails = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	isSearching = false;
	    	
	    	showDetails((Place)msg.obj);
		};
	};	

	public void onStart() {
		super.onStart();
		//Con esto evitamos que salte el teclado por defecto nada mas abrir el activity
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Builds all twelve overlays anew, replacing the old ones and their items, which is how
	 * AddOverlaysToMap drops the previous search's markers, and also empties the route markers.
	 * Only the ten place overlays get the route and details listeners; the Me and Route overlays
	 * take none.
	 */
	private void CreateItemizedOverlays() {
	  	
		// After onDestroy nothing is built, so the overlay fields stay null.
		if(mapView != null){
			
	  	    // Itemized Overlay init
			Drawable marker = getResources().getDrawable(com.library.mapview.R.drawable.clothing_store);
			//Le pasamos el Drawable a la clase ItemizedOverlay asi como al MapView en el que se coloca.
	  	    placeItemizedOverlayClothing = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayClothing.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayClothing.setOnDetailsChangedListener(DetailsChangedListener);

			marker = getResources().getDrawable(com.library.mapview.R.drawable.clothing_store_favorite);
	  	    placeItemizedOverlayClothingFavorite = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayClothingFavorite.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayClothingFavorite.setOnDetailsChangedListener(DetailsChangedListener);
	  	    
			marker = getResources().getDrawable(com.library.mapview.R.drawable.beauty_salon);
	  	    placeItemizedOverlayBeauty = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayBeauty.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayBeauty.setOnDetailsChangedListener(DetailsChangedListener);

			marker = getResources().getDrawable(com.library.mapview.R.drawable.beauty_salon_favorite);
	  	    placeItemizedOverlayBeautyFavorite = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayBeautyFavorite.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayBeautyFavorite.setOnDetailsChangedListener(DetailsChangedListener);

			marker = getResources().getDrawable(com.library.mapview.R.drawable.jewelry_store);
	  	    placeItemizedOverlayJewelry = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayJewelry.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayJewelry.setOnDetailsChangedListener(DetailsChangedListener);
	  	    
			marker = getResources().getDrawable(com.library.mapview.R.drawable.jewelry_store_favorite);
	  	    placeItemizedOverlayJewelryFavorite = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayJewelryFavorite.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayJewelryFavorite.setOnDetailsChangedListener(DetailsChangedListener);

			marker = getResources().getDrawable(com.library.mapview.R.drawable.shoe_store);
	  	    placeItemizedOverlayShoe = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayShoe.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayShoe.setOnDetailsChangedListener(DetailsChangedListener);
	  	    
			marker = getResources().getDrawable(com.library.mapview.R.drawable.shoe_store_favorite);
	  	    placeItemizedOverlayShoeFavorite = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayShoeFavorite.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayShoeFavorite.setOnDetailsChangedListener(DetailsChangedListener);

			marker = getResources().getDrawable(com.library.mapview.R.drawable.shopping_mall);
	  	    placeItemizedOverlayShoppingMall = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayShoppingMall.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayShoppingMall.setOnDetailsChangedListener(DetailsChangedListener);
	  	    
			marker = getResources().getDrawable(com.library.mapview.R.drawable.shopping_mall_favorite);
	  	    placeItemizedOverlayShoppingMallFavorite = new PlaceItemizedOverlay(marker, mapView, true);
	  	    placeItemizedOverlayShoppingMallFavorite.setOnRouteChangedListener(RouteChangedListener);
	  	    placeItemizedOverlayShoppingMallFavorite.setOnDetailsChangedListener(DetailsChangedListener);
	  	    
			marker = getResources().getDrawable(com.library.mapview.R.drawable.me_marker);
	  	    placeItemizedOverlayMe = new PlaceItemizedOverlay(marker, mapView, false);

			marker = getResources().getDrawable(com.library.mapview.R.drawable.route_marker);
	  	    placeItemizedOverlayRoute = new PlaceItemizedOverlay(marker, mapView, false);
		}
	}	
	
	/**
	 * Centres the map on pointToCenter, rebuilds all overlays and fills in the user marker, with the
	 * address that the search thread looked up, and the places. It runs on the UI thread.
	 */
	private void AddOverlaysToMap(GeoPoint pointToCenter, GeoPoint pointMe, String address) {

		if (mapView != null) {

			if (mapController != null && pointToCenter != null) {
				// Without a controller or a point the map keeps its current center.
				mapController.animateTo(pointToCenter);
			}

			// Rebuilt so markers from the previous search do not remain next to the new ones.
			CreateItemizedOverlays();
			
	 		if (placeItemizedOverlayMe != null) {
		  	    OverlayItem overlayItem = new OverlayItem(pointMe,getString(com.library.mapview.R.string.res_me),address);
		  	    // The user marker becomes item 0 of the Me overlay, the index the location button,
		  	    // ShowHide and the route listeners read; its snippet is the looked-up address.
		  	    placeItemizedOverlayMe.addOverlay(overlayItem,null);
	 		}
	 		
	 		if (places != null) {
	 			// Only the five result overlays are filled here; the favorite overlays get no
	 			// items from this call.
	 			MapViewUtils.AddPlacesToMap(places, placeItemizedOverlayClothing, placeItemizedOverlayBeauty, placeItemizedOverlayJewelry, placeItemizedOverlayShoe, placeItemizedOverlayShoppingMall);
	 		}
		}
	}	

	/**
	 * Starts one background search around location, or around a fixed point when location is null.
	 * The search holds isSearching until handler clears it, and any other call in that time
	 * returns without doing anything.
	 */
	protected void updateLocation(final Location location) {
		
		if (mapView != null && isSearching == false) {
			
			isSearching = true; 

			GeoPoint point;
			
			if (location != null){
				// Converts degrees to GeoPoint microdegrees: 12.5 becomes 12500000.
				point = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
			}
			else {
				// Place it anywhere
		 		Double latitud = 40749118.0;
		     	Double longitud = -73988243.0;
				// These fallback values are already in microdegrees, so they go into the GeoPoint
				// without scaling.
				point = new GeoPoint(latitud.intValue(), longitud.intValue());
			}

			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(com.library.mapview.R.drawable.clock_small);
			progressDialog.setTitle(com.library.mapview.R.string.res_search);
			progressDialog.setMessage(getString(com.library.mapview.R.string.res_searchingwait));
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			// A final copy, because the anonymous thread below can only capture final locals.
			final GeoPoint point1 = point;  

			new Thread() {
				public void run() {
					// The places are gathered in a fresh list, which replaces the previous search's
					// places on the UI thread, where the list and the overlays are used.
					final ArrayList<Place> foundPlaces = new ArrayList<Place>();
					try {
						
						String nextPageToken = null;
						// Pages of results are appended to foundPlaces until getShops returns a null or
						// empty token. Each call passes on the token from the previous one, and
						// the first call passes null.
						do {
							// The point is turned back into degrees for getShops, which appends
							// its page of results to foundPlaces and returns the token for the
							// next page.
							nextPageToken = MapViewUtils.getShops(point1.getLatitudeE6() / 1E6, point1.getLongitudeE6() / 1E6, elneFenApplication.radius, foundPlaces, nextPageToken); 
							if (nextPageToken != null && nextPageToken.equals("") == false) {
								// wait needs the monitor of the object it is called on, here the
								// thread, so the two-second pause between pages is taken inside
								// synchronized.
								synchronized (this) {
							        wait(2000);
								}
							}
						} while(nextPageToken != null && nextPageToken.equals("") == false);
						
						// The sorted order becomes the order of places, which fixes the list-row
						// to overlay-index mapping used by the child-click handler.
						MapViewUtils.SortPlaces(foundPlaces);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					// This runs whether or not the search threw, so the map still gets the user
					// marker and any places added before the failure. The overlays are rebuilt on
					// the UI thread, before handler runs.
					final String address = MapViewUtils.getAdressFromPoint(NearMe.this, point1);
					runOnUiThread(new Runnable() {
						public void run() {
							places = foundPlaces;
							AddOverlaysToMap(point1, point1, address);
						}
					});
					// The handler runs on the main looper after the runnable posted just above, so
					// ShowHide sees the new places and overlays; it also clears isSearching.
					handler.sendEmptyMessage(0);
					if(progressDialog != null){
						progressDialog.dismiss();
					}
				}
			}.start();

			//Si es la primera vez busca en gps y en network.
		    if (!isFirstTime){
		    	isFirstTime = true;
			    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			    if (locationManager != null) { 
			    	locationManager.removeUpdates(this);
	
			       	boolean gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		    		if (gps_enabled) {
		    			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 50, this);
		    		}
		    		
		    		boolean network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		    		if (network_enabled) {
		    			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 50, this);
		    		}
			    }
		    }
		}    
	}	

    /**
     * Finishes a search: refreshes the list and the overlays and clears isSearching. The flag is
     * cleared even when mapView is null, after the activity is gone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			if(mapView != null){
				ShowHide();
			}

	    	isSearching = false;
        };
    };	

    /**
     * Rebuilds the list adapter from places and the five type filters, then refills the map's
     * overlay list in drawing order: the search circle, the shown types' result and favorite
     * overlays, the user marker, and the route line and markers last. Overlays of hidden types are
     * left off, not emptied.
     */
    private void ShowHide() {
    	
    	// places is null only after onDestroy, in which case nothing is touched.
    	if (places != null) {
	    	ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
			PlaceExpandableListAdapter placeExpandableListAdapter = new PlaceExpandableListAdapter(NearMe.this, places, elneFenApplication.showClothing, elneFenApplication.showBeauty, elneFenApplication.showJewelry, elneFenApplication.showShoe, elneFenApplication.showShoppingMall);
			expandableListViewElements.setAdapter(placeExpandableListAdapter);
	    	
			//Ojo, aaqui solo mostrar y mostrarlos en orden conveniente
			List<Overlay> listOfOverlays = mapView.getOverlays();
			listOfOverlays.clear();

			if (placeItemizedOverlayMe.size() > 0) {
				GeoPoint pointMe = placeItemizedOverlayMe.getItem(0).getPoint();
				// The circle is centred on the user marker; a radius above 50 is drawn 150 larger,
				// so 1000 draws 1150 while 50 stays 50.
				CircleOverlay circleOverlay = new CircleOverlay(NearMe.this, pointMe.getLatitudeE6() / 1E6, pointMe.getLongitudeE6() / 1E6, elneFenApplication.radius > 50? elneFenApplication.radius + 150 : elneFenApplication.radius);  
				listOfOverlays.add(circleOverlay);
			}
			
			if (elneFenApplication.showClothing) {
		    	listOfOverlays.add(placeItemizedOverlayClothing);
		    	listOfOverlays.add(placeItemizedOverlayClothingFavorite);
		    }
	
		    if (elneFenApplication.showBeauty) {
		    	listOfOverlays.add(placeItemizedOverlayBeauty);
		    	listOfOverlays.add(placeItemizedOverlayBeautyFavorite);
		    }

		    if (elneFenApplication.showJewelry) {
		    	listOfOverlays.add(placeItemizedOverlayJewelry);
		    	listOfOverlays.add(placeItemizedOverlayJewelryFavorite);
		    }
	    	
		    if (elneFenApplication.showShoe) {
		    	listOfOverlays.add(placeItemizedOverlayShoe);
		    	listOfOverlays.add(placeItemizedOverlayShoeFavorite);
		    }

		    if (elneFenApplication.showShoppingMall) {
		    	listOfOverlays.add(placeItemizedOverlayShoppingMall);
		    	listOfOverlays.add(placeItemizedOverlayShoppingMallFavorite);
		    }
	    	
	  	    // The user marker is added after the shop overlays so it is drawn above them.
	  	    listOfOverlays.add(placeItemizedOverlayMe);

	  	    if (route != null) {
	  	    	RouteOverlay routeOverlay = new RouteOverlay(route, Color.parseColor("#44a6d5"));
	  	    	listOfOverlays.add(routeOverlay);
	  	    	listOfOverlays.add(placeItemizedOverlayRoute);
	  	    }
		    
	        // Repaints the map with the new overlay list.
	        mapView.invalidate(); //Con esto se refresca el mapView, llamando al onDraw() de este y volviendo a dibujar el Layout
    	}		
	}
	
	@Override
	public void onLocationChanged(Location newLocation) {
		updateLocation(newLocation);
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.contextmenu_nearme_chooseplacetype, menu);

		// Checks items by position, 0 to 4 in the order clothing, beauty, jewelry, shoes, shopping
		// mall, so the menu resource must list them in that order.
		menu.getItem(0).setChecked(elneFenApplication.showClothing);
		menu.getItem(1).setChecked(elneFenApplication.showBeauty);
		menu.getItem(2).setChecked(elneFenApplication.showJewelry);
		menu.getItem(3).setChecked(elneFenApplication.showShoe);
		menu.getItem(4).setChecked(elneFenApplication.showShoppingMall);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean handled = true;
	
		// The check mark is toggled first and then read back, so each type's flag takes the new
		// state and ShowHide redraws with it.
		item.setChecked(!item.isChecked());
		switch (item.getItemId()) {
			case R.id.menu_clothing:
				elneFenApplication.showClothing = item.isChecked();
				ShowHide();
				break;
			case R.id.menu_beauty:
				elneFenApplication.showBeauty = item.isChecked();
				ShowHide();
				break;
			case R.id.menu_jewelry:
				elneFenApplication.showJewelry = item.isChecked();
				ShowHide();
				break;
			case R.id.menu_shoes:
				elneFenApplication.showShoe = item.isChecked();
				ShowHide();
				break;
			case R.id.menu_shoppingmall:
				elneFenApplication.showShoppingMall = item.isChecked();
				ShowHide();
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		return handled;
	}	
    
	/**
	 * Asks both enabled providers for fixes as fast as they come, with zero time and distance
	 * limits. The first fix from either listener cancels the timer, removes that listener and
	 * starts the search; if none arrives in five seconds, the timer uses the last known fixes.
	 */
	public void getLocation() {
        
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (locationManager!= null) { 

		   	boolean gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    		if (gps_enabled) {
    			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
    		}
	        
    		boolean network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    		if (network_enabled) {
    			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
    		}
    		
	        // Duration and interval are both 5000 ms, so onTick does nothing and only onFinish
	        // matters.
	        countDownTimerGetLocation = new CountDownTimer(5000, 5000) {
	        	public void onTick(long millisUntilFinished) {}
	
	        	// Removes both one-shot listeners so no later fix starts a second search; if
	        	// neither provider has a last known fix, no search is started.
	        	public void onFinish() {
	    			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    			if (locationManager != null) { 
	    				Location locationGps = null;
	    				Location locationNetwork = null;
	    				
	    		    	boolean gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        			if (gps_enabled) {
	        				locationManager.removeUpdates(locationListenerGps);
	        				locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        			}
	        			
	    		    	boolean network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        			if (network_enabled) {
	        				locationManager.removeUpdates(locationListenerNetwork);
	        				locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        			}
	        			    			
    					// A GPS fix is used before a network fix when both exist.
    					if (locationGps != null) {
    						updateLocation(locationGps);
    					}
    					else if (locationNetwork != null) {
    						updateLocation(locationNetwork);
    					}
	    			}
	        	}
	        };
	        
	        countDownTimerGetLocation.start();
	    }
	}
	
	/**
	 * One-shot GPS listener: the first fix stops the fallback timer, unregisters this listener and
	 * searches. The network listener stays registered, and its fix also reaches updateLocation,
	 * which ignores it while the first search is still running.
	 */
	LocationListener locationListenerGps = new LocationListener() {
	
	    public void onLocationChanged(Location location) {
	    	// Stop the countDown
	    	if (countDownTimerGetLocation != null) {
	    		// Cancelled before the mapView check, so the timer also stops when the activity is
	    		// already gone.
	    		countDownTimerGetLocation.cancel();
	    	}
	    	
			// After onDestroy the fix is dropped; onDestroy has already removed this listener.
			if(mapView != null){
			
		    	LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		    	if (locationManager != null) { 
		    		locationManager.removeUpdates(this);
		    	}
		    	
		    	updateLocation(location);
			}
		}

	    public void onProviderDisabled(String provider) {}
	
	    public void onProviderEnabled(String provider) {}
	
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	  };
	
	  /**
	   * One-shot network listener with the same steps as the GPS listener: stop the timer,
	   * unregister itself and start the search.
	   */
	  LocationListener locationListenerNetwork = new LocationListener() {
		  
	    public void onLocationChanged(Location location) {
	    	// Stop the countDown
	    	if (countDownTimerGetLocation != null) {
	    		countDownTimerGetLocation.cancel();
	    	}

			if(mapView != null){
			
			    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				if (locationManager != null) { 
			    	locationManager.removeUpdates(this);
			    }
		    	
		    	updateLocation(location);
			}
	    }
	
	    public void onProviderDisabled(String provider) {}
	
	    public void onProviderEnabled(String provider) {}
	
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
}
