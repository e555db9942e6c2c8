/*
 * Lets the user pick outfits or closet elements from lists held on the shared application object.
 * The choice is handed back through its selectedOutfit, selectedOutfitList, selectedClosetElement
 * or selectedClosetElementList fields before the screen finishes with an OK result. onCreate reads
 * the intent extras, disables items that a given scheduler or the selected packing already uses,
 * and builds the filter dialog for the kind shown. It then calls create(), which wires the buttons
 * and item clicks and lets changeView() install an adapter for the list, grid or photo mode.
 * Refresh applies the text box filter to the visible adapter and updates the count and toolbar
 * state; it runs after every filter, sort, view or text change. Filters, sort settings and
 * isSelected flags live on shared objects, so they are copied into a Bundle on save and cleared on
 * destroy unless the screen was opened from the outfit add flow.
 */
package com.elnefen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;

public class OutfitSchedulerList extends BasicActivity {

	/**
	 * Set from the "FromOutfitAdd" extra. When true, onCreate and onDestroy leave the shared
	 * filters and the outfit selection fields as they are, so the calling flow keeps them.
	 */
	private boolean fromOutfitAdd;
	/**
	 * Every branch in this class tests only for outfits, so any other value, including null when
	 * the intent has no extras, takes the closet element path.
	 */
	private showElementsType showType;
	/**
	 * With extras the default is true; with no extras it stays false. When true, taps toggle
	 * isSelected and the accept button collects the result. When false, the first tap on an
	 * enabled item returns at once.
	 */
	private boolean isMultipleCheck;
	/**
	 * onCreate builds only the dialog that matches showType; the other one stays null and is never
	 * used.
	 */
	private OutfitFilterDialog outfitFilterDialog;
	private ClosetElementFilterDialog closetElementFilterDialog;
	/**
	 * Chooses which of the three widgets (list, grid or gallery) is visible and holds an adapter.
	 * onCreate sets it to grid, and only onViewList, onViewGrid and onViewPhoto change it
	 * afterwards.
	 */
	private viewType elementsViewType;

	/**
	 * The ordinal of this enum is passed in the "ShowElementsType" extra and saved under
	 * "showType", so reordering the constants changes what callers and saved state mean.
	 */
	enum showElementsType {
		closetElements,
		outfits
	}
	
	@Override
	protected void onDestroy() {
		// The shared filters are cleared only when this screen set them up itself, which mirrors
		// the condition used in onCreate.
		if (!fromOutfitAdd){
			elneFenApplication.removeFilterOutfits();
			elneFenApplication.removeFilterClosetElements();
		}
		
		outfitFilterDialog=null;
		closetElementFilterDialog=null;
		
		// The shared unselect routine is called only for the kind this screen showed.
		if (showType==showElementsType.outfits)
			elneFenApplication.unSelectedOutfits();
		else
			elneFenApplication.unSelectedClosetElements();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		 
		// A null showType is saved as the closetElements ordinal, which matches the branch null
		// already takes, so restoring always finds a valid index.
		outState.putInt("showType", (showType == null ? showElementsType.closetElements : showType).ordinal());
		// Collects the ids of every item flagged isSelected in the full shared collection, not
		// only the filtered rows, so the selection can be marked again after the filter is
		// reapplied on restore.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Only the filter of the shown kind is saved. Keys such as "style", the season flags and
		// "rating" are reused by both branches; the restored showType decides which filter they
		// belong to.
		if (showType == showElementsType.outfits) {
			outState.putInt("idClosetElementNotUsed", elneFenApplication.outfitFilter.idClosetElementNotUsed);
			outState.putInt("idClosetElementUsed", elneFenApplication.outfitFilter.idClosetElementUsed);
			outState.putInt("style", elneFenApplication.outfitFilter.style);
			outState.putBoolean("isForAutumn", elneFenApplication.outfitFilter.isForAutumn);
			outState.putBoolean("isForSpring", elneFenApplication.outfitFilter.isForSpring);
			outState.putBoolean("isForSummer", elneFenApplication.outfitFilter.isForSummer);
			outState.putBoolean("isForWinter", elneFenApplication.outfitFilter.isForWinter);
			outState.putFloat("rating", elneFenApplication.outfitFilter.rating);
			for (Outfit outfit: elneFenApplication.outfits){
				if (outfit.isSelected){
					ids.add(outfit.id);
				}
			}
			
		} else {
			outState.putInt("category", elneFenApplication.closetElementFilter.category);
			outState.putInt("style", elneFenApplication.closetElementFilter.style);
			outState.putInt("subCategory", elneFenApplication.closetElementFilter.subCategory);
			// Enum fields are stored as ordinals and rebuilt with values()[...] on restore, so
			// reordering elementColor or elementStatus would restore different values.
			outState.putInt("color", elneFenApplication.closetElementFilter.color.ordinal());
			outState.putBoolean("isForAutumn", elneFenApplication.closetElementFilter.isForAutumn);
			outState.putBoolean("isForSpring", elneFenApplication.closetElementFilter.isForSpring);
			outState.putBoolean("isForSummer", elneFenApplication.closetElementFilter.isForSummer);
			outState.putBoolean("isForWinter", elneFenApplication.closetElementFilter.isForWinter);
			outState.putInt("status", elneFenApplication.closetElementFilter.status.ordinal());
			outState.putFloat("rating", elneFenApplication.closetElementFilter.rating);
			
			for (ClosetElement closetElement: elneFenApplication.closetElements){
				if (closetElement.isSelected){
					ids.add(closetElement.id);
				}
			}
		}		
		outState.putIntegerArrayList("ids", ids);
	}       
 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			
			// Restoring showType first matters, because it decides which set of keys is read back
			// below.
			showType = showElementsType.values()[savedInstanceState.getInt("showType")];
			ArrayList<Integer> ids = new ArrayList<Integer>();
			// The list that was just created is replaced by the saved one; onSaveInstanceState
			// always writes the "ids" key.
			ids = savedInstanceState.getIntegerArrayList("ids");
			if (showType == showElementsType.outfits) {
				
				elneFenApplication.outfitFilter.idClosetElementNotUsed = savedInstanceState.getInt("idClosetElementNotUsed");
				elneFenApplication.outfitFilter.idClosetElementUsed = savedInstanceState.getInt("idClosetElementUsed");
				elneFenApplication.outfitFilter.style = savedInstanceState.getInt("style");
				elneFenApplication.outfitFilter.isForAutumn = savedInstanceState.getBoolean("isForAutumn");
				elneFenApplication.outfitFilter.isForSpring = savedInstanceState.getBoolean("isForSpring");
				elneFenApplication.outfitFilter.isForSummer = savedInstanceState.getBoolean("isForSummer");
				elneFenApplication.outfitFilter.isForWinter = savedInstanceState.getBoolean("isForWinter");
				elneFenApplication.outfitFilter.rating = savedInstanceState.getFloat("rating");
				
				// The filter is applied again to the shared outfits once its fields change, before
				// any selection is marked.
				elneFenApplication.outfitFilter.filterOutfits(elneFenApplication.outfits);
				

				// An id whose item can no longer be found is skipped by the null check below.
				for (Integer id : ids){
					Outfit outfit= elneFenApplication.getOutfitById(id);
					if (outfit!=null)
						outfit.isSelected= true;
				}
				
			} else {
				
				elneFenApplication.closetElementFilter.category = savedInstanceState.getInt("category");
				elneFenApplication.closetElementFilter.style = savedInstanceState.getInt("style");
				elneFenApplication.closetElementFilter.subCategory = savedInstanceState.getInt("subCategory");
				elneFenApplication.closetElementFilter.color = GenericConstants.elementColor.values()[savedInstanceState.getInt("color")];
				elneFenApplication.closetElementFilter.isForAutumn = savedInstanceState.getBoolean("isForAutumn");
				elneFenApplication.closetElementFilter.isForSpring = savedInstanceState.getBoolean("isForSpring");
				elneFenApplication.closetElementFilter.isForSummer = savedInstanceState.getBoolean("isForSummer");
				elneFenApplication.closetElementFilter.isForWinter = savedInstanceState.getBoolean("isForWinter");
				elneFenApplication.closetElementFilter.status = ClosetElement.elementStatus.values()[savedInstanceState.getInt("status")];
				elneFenApplication.closetElementFilter.rating = savedInstanceState.getFloat("rating");
				
				// The closet element filter is applied again after its fields change, in the same
				// way as the outfit branch above.
				elneFenApplication.closetElementFilter.filterClosetElements(elneFenApplication.closetElements);
				
				for (Integer id : ids){
					ClosetElement closetElement= elneFenApplication.getClosetElementById(id);
					if (closetElement!=null)
						closetElement.isSelected= true;
				}
			}

			// Refresh receives null when the box is empty and the text otherwise, so the adapter
			// shows the same rows as before the save.
			EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
			if (editTextFilter.getText().length()==0)
				Refresh(null);
			else
				Refresh(editTextFilter.getText().toString());
		}
	}

	/**
	 * Rebuilds the screen in place on a configuration change. It captures state into a local
	 * Bundle, loads the layout again, rewires the new views with create(), then writes the state
	 * back.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Bundle outInstanceState = new Bundle();
	    onSaveInstanceState(outInstanceState);
	    
	    // Loading the layout again replaces every view, so the listeners and adapters set earlier
	    // are gone, which is why create() runs again below.
	    setContentView(R.layout.outfitschedulerlist);
	    onResume();
	    
	    create();
	    // Must follow create(), because restoring calls Refresh, which casts the adapters that
	    // changeView has just installed.
	    onRestoreInstanceState(outInstanceState);
	    RefreshToolBar();
 
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.outfitschedulerlist);
		super.onCreate(savedInstanceState);
		
		// With either shared collection missing there is nothing to list, so the screen returns a
		// cancel result and stops before any view is set up.
		if ((elneFenApplication.outfits== null) || (elneFenApplication.closetElements==null)){
			backWithResultCancel();
			return;
		}
		
		elementsViewType=viewType.grid;

		// Clears earlier closet element results so the caller cannot read a stale pick.
		elneFenApplication.selectedClosetElement=null;
		elneFenApplication.selectedClosetElementList=null;

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
		    // The defaults apply only when the key is absent; without any extras both flags keep
		    // their field defaults of false.
		    fromOutfitAdd = extras.getBoolean("FromOutfitAdd", false);
		    isMultipleCheck = extras.getBoolean("isMultipleCheck", true);
		}

		// A fresh opening clears the shared filters and the earlier outfit results.
		if (!fromOutfitAdd){
			elneFenApplication.removeFilterOutfits();
			elneFenApplication.removeFilterClosetElements();
			elneFenApplication.selectedOutfit=null;
			elneFenApplication.selectedOutfitList=null;
		}
		
		if (extras != null) {
		    // showType is set only from extras; without them it stays null and the closet element
		    // branch is used everywhere.
		    showType = showElementsType.values()[extras.getInt("ShowElementsType")];
		    // Items that fill any of the scheduler's five outfit or five closet element slots are
		    // marked disabled, and every item click handler ignores disabled items. If no
		    // scheduler matches the id, nothing is disabled.
		    Scheduler scheduler= elneFenApplication.getSchedulerById(extras.getInt("IdScheduler"));
		    if (scheduler!=null){
		    	if (scheduler.outfit!=null)
		    		scheduler.outfit.enabled=false;
		    	if (scheduler.outfit2!=null)
		    		scheduler.outfit2.enabled=false;
		    	if (scheduler.outfit3!=null)
		    		scheduler.outfit3.enabled=false;
		    	if (scheduler.outfit4!=null)
		    		scheduler.outfit4.enabled=false;
		    	if (scheduler.outfit5!=null)
		    		scheduler.outfit5.enabled=false;
		    	if (scheduler.closetElement!=null)
		    		scheduler.closetElement.enabled=false;
		    	if (scheduler.closetElement2!=null)
		    		scheduler.closetElement2.enabled=false;
		    	if (scheduler.closetElement3!=null)
		    		scheduler.closetElement3.enabled=false;
		    	if (scheduler.closetElement4!=null)
		    		scheduler.closetElement4.enabled=false;
		    	if (scheduler.closetElement5!=null)
		    		scheduler.closetElement5.enabled=false;
		    }
		    
		    // Every object already in the selected packing is disabled as well, whatever its kind.
		    if (elneFenApplication.selectedPacking!=null){
    			for (BasicObjectInPacking basicObjectInPacing : elneFenApplication.selectedPacking.objects){
    				basicObjectInPacing.basicObject.enabled=false;
    			}
    		}
		}
		
		// The dialog's listener calls Refresh(null). The filter button empties the text box before
		// opening the dialog, so null matches what the box shows.
		if (showType == showElementsType.outfits) {
			outfitFilterDialog= new OutfitFilterDialog(this, elneFenApplication);
			outfitFilterDialog.setOnFilteredListener(new OutfitFilterDialog.OnFilteredListener() {
				
				@Override
				public void onFiltered() {
					Refresh(null);
				}
			});
			
		} else {
			closetElementFilterDialog= new ClosetElementFilterDialog(this, elneFenApplication);
			closetElementFilterDialog.setOnFilteredListener(new ClosetElementFilterDialog.OnFilteredListener() {
				
				@Override
				public void onFiltered() {
					Refresh(null);
				}
			});
		}

		create();

		RefreshToolBar();
	}

	@Override
	void create() {
		super.create();
		
		ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns OK without building the selection lists; on a fresh opening they
				// remain null as set in onCreate.
				backWithResultOk();
			}
		});
	    
		ImageButton imageButtonFilter = (ImageButton)findViewById(R.id.imageButtonFilter);
		imageButtonFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the box fires the text watcher, which refreshes with an empty string
				// before the dialog opens.
				EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
				editTextFilter.setText("");
				if (showType == showElementsType.outfits)
					outfitFilterDialog.Filter();
				else
					closetElementFilterDialog.Filter();
			}
		});
		
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the shared image display mode and then only redraws the current
				// adapter. Each cast must match the adapter class that changeView installs for
				// that mode: ClosetElementGridArrayAdapter for the closet element grid and
				// ClosetElementArrayAdapter for the closet element list and photo modes.
				elneFenApplication.changeShowImageType();

				switch (elementsViewType) {
				case list:
					ListView listViewElements= (ListView) findViewById(R.id.listViewElements);
					if (showType == showElementsType.outfits) {
						OutfitArrayAdapter elementAdapterOutfit = (OutfitArrayAdapter)listViewElements.getAdapter();
						elementAdapterOutfit.notifyDataSetChanged();
					} else {
						ClosetElementArrayAdapter elementAdapterClosetElement = (ClosetElementArrayAdapter)listViewElements.getAdapter();
						elementAdapterClosetElement.notifyDataSetChanged();
					}
					break;
				case grid:
					GridView gridViewElements= (GridView) findViewById(R.id.gridviewElements);
					if (showType == showElementsType.outfits) {
						OutfitArrayAdapter elementAdapterOutfit = (OutfitArrayAdapter)gridViewElements.getAdapter();
						elementAdapterOutfit.notifyDataSetChanged();
					} else {
						ClosetElementGridArrayAdapter elementAdapterClosetElement = (ClosetElementGridArrayAdapter)gridViewElements.getAdapter();
						elementAdapterClosetElement.notifyDataSetChanged();
					}
					break;
				case photo:
					SmoothlyScrollGallery galleryElements= (SmoothlyScrollGallery) findViewById(R.id.galleryElements);
					if (showType == showElementsType.outfits) {
						OutfitArrayAdapter elementAdapterOutfit = (OutfitArrayAdapter)galleryElements.getAdapter();
						elementAdapterOutfit.notifyDataSetChanged();
					} else {
						ClosetElementArrayAdapter elementAdapterClosetElement = (ClosetElementArrayAdapter)galleryElements.getAdapter();
						elementAdapterClosetElement.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}				
			}
		});		
		
		ImageButton imageButtonSort = (ImageButton)findViewById(R.id.imageButtonSort);
		imageButtonSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registering, opening and unregistering in turn makes the sort menu open on a
				// normal click, and stops a later long press on the button from opening it.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});	
		
		ImageButton imageButtonViewList = (ImageButton)findViewById(R.id.imageButtonViewList);
		// The view mode buttons may be absent from the layout, so each one is checked for null
		// before it is wired.
		if (imageButtonViewList!=null){
			imageButtonViewList.setOnClickListener(new View.OnClickListener() {
			    
				@Override
				public void onClick(View v) {
					onViewList();
				}
			});	
		}
		
		ImageButton imageButtonViewGrid = (ImageButton)findViewById(R.id.imageButtonViewGrid);
		if (imageButtonViewGrid!=null){
			imageButtonViewGrid.setOnClickListener(new View.OnClickListener() {
			    
				@Override
				public void onClick(View v) {
					onViewGrid();
				}
			});	
		}
		
		ImageButton imageButtonViewPhoto = (ImageButton)findViewById(R.id.imageButtonViewPhoto);
		if (imageButtonViewPhoto!=null){
			imageButtonViewPhoto.setOnClickListener(new View.OnClickListener() {
			    
				@Override
				public void onClick(View v) {
					onViewPhoto();
				}
			});	
		}
		
		ImageButton imageButtonAccept = (ImageButton)findViewById(R.id.imageButtonAccept);
		imageButtonAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a fresh result list from the whole shared collection in its own order, so
				// items flagged as selected but hidden by the filter are included too.
				if (showType == showElementsType.outfits) {
					elneFenApplication.selectedOutfitList= new ArrayList<Outfit>();
					for (Outfit outfit : elneFenApplication.outfits){
						if (outfit.isSelected){
							elneFenApplication.selectedOutfitList.add(outfit);
						}
					}
				} else {
					elneFenApplication.selectedClosetElementList= new ArrayList<ClosetElement>();
					for (ClosetElement closetElement : elneFenApplication.closetElements){
						if (closetElement.isSelected){
							elneFenApplication.selectedClosetElementList.add(closetElement);
						}
					}
					
				}
				
				backWithResultOk();
			}
		});	
		// The accept button only makes sense in multiple mode; in single mode a tap on an item
		// already returns.
		if (isMultipleCheck)
			imageButtonAccept.setVisibility(View.VISIBLE);
		else
			imageButtonAccept.setVisibility(View.GONE);

			
		// The position is an index into the adapter's filtered rows, and getChild maps it to the
		// object. A disabled item does nothing. In multiple mode the tap toggles isSelected and
		// redraws; in single mode it stores the item and returns OK.
		final ListView listViewElements= (ListView) findViewById(R.id.listViewElements);
		listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					if (showType == showElementsType.outfits) {
						OutfitArrayAdapter adapter = (OutfitArrayAdapter)listViewElements.getAdapter();
						Outfit outfit = adapter.getChild(position);
						if (outfit.enabled){
							if (isMultipleCheck){
								outfit.isSelected = !(outfit.isSelected);
								adapter.notifyDataSetChanged();

							}
							else{
								elneFenApplication.selectedOutfit=outfit;
								backWithResultOk();
							}
						}
					} else {
						ClosetElementArrayAdapter adapter = (ClosetElementArrayAdapter)listViewElements.getAdapter();
						ClosetElement closetElement = adapter.getChild(position);
						if (closetElement.enabled){
							if (isMultipleCheck){
								closetElement.isSelected = !(closetElement.isSelected);
								adapter.notifyDataSetChanged();
	
							}
							else{
								elneFenApplication.selectedClosetElement=closetElement;
								backWithResultOk();
							}
						}
					}
			}
		});	
		
		// Same handling as the list. For closet elements the cast is to
		// ClosetElementGridArrayAdapter, which is what changeView installs in grid mode.
		final GridView gridViewElements= (GridView) findViewById(R.id.gridviewElements);
		gridViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					if (showType == showElementsType.outfits) {
						OutfitArrayAdapter adapter = (OutfitArrayAdapter)gridViewElements.getAdapter();
						Outfit outfit = adapter.getChild(position);
						if (outfit.enabled){
							if (isMultipleCheck){
								outfit.isSelected = !(outfit.isSelected);
								adapter.notifyDataSetChanged();

							}
							else{
								elneFenApplication.selectedOutfit=outfit;
								backWithResultOk();
							}
						}
					} else {
						ClosetElementGridArrayAdapter adapter = (ClosetElementGridArrayAdapter)gridViewElements.getAdapter();
						ClosetElement closetElement = adapter.getChild(position);
						if (closetElement.enabled){
							if (isMultipleCheck){
								closetElement.isSelected = !(closetElement.isSelected);
								adapter.notifyDataSetChanged();
								
							}
							else{
								elneFenApplication.selectedClosetElement=closetElement;
								backWithResultOk();
							}
						}
					}
			}
		});	
		
		// A display at least 600 pixels wide gets 4 grid columns; narrower ones keep the column
		// count from the layout.
		if (getWindowManager().getDefaultDisplay().getWidth()>=600){
			// In big screen do the grid of 4 columns.
			gridViewElements.setNumColumns(4);
		}
		
		// Same handling as the list, using the adapter that changeView placed on the gallery for
		// photo mode.
		final SmoothlyScrollGallery galleryElements= (SmoothlyScrollGallery) findViewById(R.id.galleryElements);
		galleryElements.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					if (showType == showElementsType.outfits) {
						OutfitArrayAdapter adapter = (OutfitArrayAdapter)galleryElements.getAdapter();
						Outfit outfit = adapter.getChild(position);
						if (outfit.enabled){
							if (isMultipleCheck){
								outfit.isSelected = !(outfit.isSelected);
								adapter.notifyDataSetChanged();

							}
							else{
								elneFenApplication.selectedOutfit=outfit;
								backWithResultOk();
							}
						}
					} else {
						ClosetElementArrayAdapter adapter = (ClosetElementArrayAdapter)galleryElements.getAdapter();
						ClosetElement closetElement = adapter.getChild(position);
						if (closetElement.enabled){
							if (isMultipleCheck){
								closetElement.isSelected = !(closetElement.isSelected);
								adapter.notifyDataSetChanged();
								
							}
							else{
								elneFenApplication.selectedClosetElement=closetElement;
								backWithResultOk();
							}
						}
					}
			}
		});	
		
		
		// Installs the adapters before the text watcher is added and before Refresh below, since
		// Refresh and the click handlers cast the adapter of the visible widget.
		changeView();
		EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
		editTextFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change filters the visible adapter with the whole contents of the box
				// and updates the count.
				Refresh(s.toString());
			}
		});
		
		Refresh(null);
		RefreshColors();

	    // Hide the keyboard
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	/**
	 * Dims the button for the current mode (alpha 80 of 255) and disables it, and restores the
	 * other two. Only the list button is null-checked, so the layout must hold all three or none
	 * of them.
	 */
	private void RefreshToolBar(){
		ImageButton imageButtonViewList = (ImageButton)findViewById(R.id.imageButtonViewList);
		if (imageButtonViewList!=null){
			ImageButton imageButtonViewGrid = (ImageButton)findViewById(R.id.imageButtonViewGrid);
			ImageButton imageButtonViewPhoto = (ImageButton)findViewById(R.id.imageButtonViewPhoto);
			switch (elementsViewType) {
			case list:
				imageButtonViewList.setAlpha(80);
				imageButtonViewList.setEnabled(false);
				imageButtonViewGrid.setAlpha(255);
				imageButtonViewGrid.setEnabled(true);
				imageButtonViewPhoto.setAlpha(255);
				imageButtonViewPhoto.setEnabled(true);
				break;
			case grid:
				imageButtonViewList.setAlpha(255);
				imageButtonViewList.setEnabled(true);
				imageButtonViewGrid.setAlpha(80);
				imageButtonViewGrid.setEnabled(false);
				imageButtonViewPhoto.setAlpha(255);
				imageButtonViewPhoto.setEnabled(true);
				break;
			case photo:
				imageButtonViewList.setAlpha(255);
				imageButtonViewList.setEnabled(true);
				imageButtonViewGrid.setAlpha(255);
				imageButtonViewGrid.setEnabled(true);
				imageButtonViewPhoto.setAlpha(80);
				imageButtonViewPhoto.setEnabled(false);
				break;
			default:
				break;
			}			
		}
	}
	
	@Override
	void RefreshColors(){
		super.RefreshColors();

		ImageButton imageButtonFilter = (ImageButton)findViewById(R.id.imageButtonFilter);
		imageButtonFilter.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonSort = (ImageButton)findViewById(R.id.imageButtonSort);
		imageButtonSort.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonViewList = (ImageButton)findViewById(R.id.imageButtonViewList);
		if (imageButtonViewList!=null){
			imageButtonViewList.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));			
		}
		
		ImageButton imageButtonViewGrid = (ImageButton)findViewById(R.id.imageButtonViewGrid);
		if (imageButtonViewGrid!=null){
			imageButtonViewGrid.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));			
		}
		
		ImageButton imageButtonViewPhoto = (ImageButton)findViewById(R.id.imageButtonViewPhoto);
		if (imageButtonViewPhoto!=null){
			imageButtonViewPhoto.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));			
		}
		
		ImageButton imageButtonAccept = (ImageButton)findViewById(R.id.imageButtonAccept);
		if (imageButtonAccept!=null){
			imageButtonAccept.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));			
		}
		
		TextView textViewCount = (TextView)findViewById(R.id.textViewCount);
		textViewCount.setTypeface(Constants.typeface);
	}

	/**
	 * Gives an adapter only to the widget for the current mode; the other two get a null adapter
	 * and are hidden. Each mode uses its own item layout. Afterwards the shared filter is applied
	 * again and Refresh runs with the current box text.
	 */
	private void changeView() {
		ListView listViewElements= (ListView) findViewById(R.id.listViewElements);
		GridView gridViewElements= (GridView) findViewById(R.id.gridviewElements);
		SmoothlyScrollGallery galleryElements= (SmoothlyScrollGallery) findViewById(R.id.galleryElements);

		if (showType == showElementsType.outfits) {
			switch (elementsViewType) {
			case list:
				gridViewElements.setAdapter(null);
				gridViewElements.setVisibility(View.GONE);
				galleryElements.setAdapter(null);
				galleryElements.setVisibility(View.GONE);
				OutfitArrayAdapter elementAdapterOutfit = new OutfitArrayAdapter(this, elneFenApplication, R.layout.listitem_outfit);
				listViewElements.setAdapter(elementAdapterOutfit);
				listViewElements.setVisibility(View.VISIBLE);
				break;
			case grid:
				listViewElements.setAdapter(null);
				listViewElements.setVisibility(View.GONE);
				galleryElements.setAdapter(null);
				galleryElements.setVisibility(View.GONE);
				OutfitArrayAdapter elementAdapterOutfitGrid= new OutfitArrayAdapter(this, elneFenApplication, R.layout.listitem_outfit_grid);
				gridViewElements.setAdapter(elementAdapterOutfitGrid);
				gridViewElements.setVisibility(View.VISIBLE);
				break;
			case photo:
				listViewElements.setAdapter(null);
				listViewElements.setVisibility(View.GONE);
				gridViewElements.setAdapter(null);
				gridViewElements.setVisibility(View.GONE);
				OutfitArrayAdapter elementAdapterOutfitPhoto = new OutfitArrayAdapter(this, elneFenApplication, R.layout.galleryitem_full);
				galleryElements.setAdapter(elementAdapterOutfitPhoto);
				galleryElements.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// The filter is applied again after the new adapter exists, so the displayed rows
			// reflect the shared filter settings.
			elneFenApplication.outfitFilter.filterOutfits(elneFenApplication.outfits);
			
		} else {
			switch (elementsViewType) {
			case list:
				gridViewElements.setAdapter(null);
				gridViewElements.setVisibility(View.GONE);
				galleryElements.setAdapter(null);
				galleryElements.setVisibility(View.GONE);
				ClosetElementArrayAdapter elementAdapterClosetElement= new ClosetElementArrayAdapter(this, elneFenApplication, R.layout.listitem_closetelement);
				listViewElements.setAdapter(elementAdapterClosetElement);
				listViewElements.setVisibility(View.VISIBLE);
				break;
			case grid:
				listViewElements.setAdapter(null);
				listViewElements.setVisibility(View.GONE);
				galleryElements.setAdapter(null);
				galleryElements.setVisibility(View.GONE);
				ClosetElementGridArrayAdapter elementAdapterClosetElementGrid= new ClosetElementGridArrayAdapter(this, elneFenApplication, R.layout.listitem_closetelement_grid);
				gridViewElements.setAdapter(elementAdapterClosetElementGrid);
				gridViewElements.setVisibility(View.VISIBLE);
				break;
			case photo:
				listViewElements.setAdapter(null);
				listViewElements.setVisibility(View.GONE);
				gridViewElements.setAdapter(null);
				gridViewElements.setVisibility(View.GONE);
				ClosetElementArrayAdapter elementAdapterClosetElementPhoto= new ClosetElementArrayAdapter(this, elneFenApplication, R.layout.galleryitem_full);
				galleryElements.setAdapter(elementAdapterClosetElementPhoto);
				galleryElements.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			elneFenApplication.closetElementFilter.filterClosetElements(elneFenApplication.closetElements);
		}

		EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
		if (editTextFilter.getText().length()==0)
			Refresh(null);
		else
			Refresh(editTextFilter.getText().toString());
		// Requests garbage collection once the previous adapters have been detached.
		System.gc();
	}
	
	/**
	 * Filters the visible adapter with filterText, which is null when the box is empty, and
	 * recounts the matches with the same text. Wide screens show the count through the res_items
	 * format string; narrow ones show the bare number.
	 */
	private void Refresh(String filterText) {
		ListView listViewElements= (ListView) findViewById(R.id.listViewElements);
		GridView gridViewElements= (GridView) findViewById(R.id.gridviewElements);
		SmoothlyScrollGallery galleryElements= (SmoothlyScrollGallery) findViewById(R.id.galleryElements);
		TextView textViewCount = (TextView)findViewById(R.id.textViewCount);
		ImageButton imageButtonFilter = (ImageButton)findViewById(R.id.imageButtonFilter);
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
		ImageButton imageButtonSort = (ImageButton)findViewById(R.id.imageButtonSort);
		if (showType == showElementsType.outfits) {		
			switch (elementsViewType) {
			case list:
				OutfitArrayAdapter elementAdapterOutfit = (OutfitArrayAdapter)listViewElements.getAdapter();
				elementAdapterOutfit.getFilter().filter(filterText);
				break;
			case grid:
				OutfitArrayAdapter elementAdapterOutfitGrid = (OutfitArrayAdapter)gridViewElements.getAdapter();
				elementAdapterOutfitGrid.getFilter().filter(filterText);
				break;
			case photo:
				OutfitArrayAdapter elementAdapterOutfitPhoto = (OutfitArrayAdapter)galleryElements.getAdapter();
				elementAdapterOutfitPhoto.getFilter().filter(filterText);
				break;
			default:
				break;
			}
			
			if (getWindowManager().getDefaultDisplay().getWidth()>=600)	// Big screen 
				textViewCount.setText(String.format(getString(R.string.res_items),elneFenApplication.CountfilterOutfits(filterText)));
			else
				textViewCount.setText(String.valueOf(elneFenApplication.CountfilterOutfits(filterText)));
			
			// The filter button shows the image returned by the current filter's getFilterBitmap.
			if (elneFenApplication.outfitFilter!=null)
				imageButtonFilter.setImageDrawable(elneFenApplication.outfitFilter.getFilterBitmap(this));

			// The filter button is disabled only when no outfits exist at all, while the show type
			// and sort buttons depend on the filtered count. For example, with 10 outfits and text
			// matching none, the filter stays usable but sort and show type are dimmed.
			if (elneFenApplication.outfits.size() == 0){
				imageButtonFilter.setAlpha(80);
				imageButtonFilter.setEnabled(false);
			} else {
				imageButtonFilter.setAlpha(255);
				imageButtonFilter.setEnabled(true);
			}
			
			// The sort icon is chosen by the ordinal of the current outfit criterion.
			imageButtonSort.setImageDrawable(elneFenApplication.getSortBitmap(elneFenApplication.outfitSortCriter.ordinal()));

			
			if (elneFenApplication.CountfilterOutfits(filterText) == 0){
				imageButtonShowType.setAlpha(80);
				imageButtonShowType.setEnabled(false);
				imageButtonSort.setAlpha(80);
				imageButtonSort.setEnabled(false);
			} else {
				imageButtonShowType.setAlpha(255);
				imageButtonShowType.setEnabled(true);
				imageButtonSort.setAlpha(255);
				imageButtonSort.setEnabled(true);
			}

		} else {
			switch (elementsViewType) {
			case list:
				ClosetElementArrayAdapter elementAdapterClosetElement = (ClosetElementArrayAdapter)listViewElements.getAdapter();
				elementAdapterClosetElement.getFilter().filter(filterText);
				break;
			case grid:
				ClosetElementGridArrayAdapter elementAdapterClosetElementGrid = (ClosetElementGridArrayAdapter)gridViewElements.getAdapter();
				elementAdapterClosetElementGrid.getFilter().filter(filterText);
				break;
			case photo:
				ClosetElementArrayAdapter elementAdapterClosetElementPhoto = (ClosetElementArrayAdapter)galleryElements.getAdapter();
				elementAdapterClosetElementPhoto.getFilter().filter(filterText);
				break;
			default:
				break;
			}
			
			if (getWindowManager().getDefaultDisplay().getWidth()>=600)
				textViewCount.setText(String.format(getString(R.string.res_items),elneFenApplication.CountfilterClosetElements(filterText)));
			else
				textViewCount.setText(String.valueOf(elneFenApplication.CountfilterClosetElements(filterText)));
			
			if (elneFenApplication.closetElementFilter!=null)
				imageButtonFilter.setImageDrawable(elneFenApplication.closetElementFilter.getFilterBitmap(this));

			// The same rule as for outfits applies: the filter button depends on the whole
			// collection, and the sort and show type buttons on the filtered count.
			if (elneFenApplication.closetElements.size() == 0){
				imageButtonFilter.setAlpha(80);
				imageButtonFilter.setEnabled(false);
			} else {
				imageButtonFilter.setAlpha(255);
				imageButtonFilter.setEnabled(true);
			}

			imageButtonSort.setImageDrawable(elneFenApplication.getSortBitmap(elneFenApplication.elementSortCriter.ordinal()));
			
			if (elneFenApplication.CountfilterClosetElements(filterText) == 0){
				imageButtonShowType.setAlpha(80);
				imageButtonShowType.setEnabled(false);
				imageButtonSort.setAlpha(80);
				imageButtonSort.setEnabled(false);
			} else {
				imageButtonShowType.setAlpha(255);
				imageButtonShowType.setEnabled(true);
				imageButtonSort.setAlpha(255);
				imageButtonSort.setEnabled(true);
			}
		} 
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_outfitschedulerlist, menu);
		return true;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Tints every menu item except the featured apps entry.
		for (int i=0; i<menu.size(); i++)
			if (menu.getItem(i).getItemId() != R.id.menu_featuredapps)
				SetColorToMenuItem(menu.getItem(i));
		
		// Items are addressed by position, so these indices depend on the order in the menu
		// resource. The item at index 4 follows the online state, and indices 0 to 2 are the view
		// modes.
		if (GenericUtils.isOnline(this))
			menu.getItem(4).setEnabled(true);
		else 
			menu.getItem(4).setEnabled(false);
			
		// Disables the item for the mode already shown, using the same list, grid, photo order as
		// the toolbar.
		switch (elementsViewType) {
		case list:
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(true);
			menu.getItem(2).setEnabled(true);
			break;
		case grid:
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(true);
			break;
		case photo:
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(true);
			menu.getItem(2).setEnabled(false);
			break;
		default:
			break;
		}

		
		return true;
	}	
	
	/**
	 * Each view switch sets the mode first, because changeView and RefreshToolBar both read it.
	 */
	private void onViewList(){
		elementsViewType=viewType.list;
		changeView();
		RefreshToolBar();
	}
	
	private void onViewGrid(){
		elementsViewType=viewType.grid;
		changeView();
		RefreshToolBar();
	}
	
	private void onViewPhoto(){
		elementsViewType=viewType.photo;  				
		changeView();
		RefreshToolBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the three view items are handled here; every other item is passed to the base
	    // class.
	    switch (item.getItemId()) {
	    	case R.id.menu_view_list:
	    		onViewList();
	    		break;
			case R.id.menu_view_grid:
				onViewGrid();
				break;
			case R.id.menu_view_photo:
				onViewPhoto();
				break;
			default:	
				return super.onOptionsItemSelected(item);
	    }
	    
	    return true;
	}
		
	/**
	 * Stores the direction and the criterion for the shown kind on the shared object, turning the
	 * index back into that kind's enum. Nothing is reordered in this method; Refresh then runs
	 * with the current box text and updates the sort icon.
	 */
	private void sort(int criteria, sortType type){
		if (showType == showElementsType.outfits) {
			elneFenApplication.outfitSortType=type;
			elneFenApplication.outfitSortCriter = Outfit.outfitSortCriteria.values()[criteria];
		} else {
			elneFenApplication.elementSortType=type;
			elneFenApplication.elementSortCriter = ClosetElement.elementSortCriteria.values()[criteria];   	
		}
		
		EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
		if (editTextFilter.getText().length()==0)
			Refresh(null);
		else
			Refresh(editTextFilter.getText().toString());
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.contextmenu_outfitschedulerlist_sort, menu);
		// All items are enabled first, and then the one matching the current criterion and
		// direction is disabled. The order is 0 none, 1 and 2 id, 3 and 4 name, 5 and 6 rating,
		// ascending before descending. For example, outfits sorted by rating descending disable
		// item 6.
		for (int i=0; i<menu.size(); i++){
			menu.getItem(i).setEnabled(true);	
		}
		
		if (showType == showElementsType.outfits) {
			switch (elneFenApplication.outfitSortCriter){
			case none:
				menu.getItem(0).setEnabled(false);
				break;
			case name:
				if (elneFenApplication.outfitSortType==sortType.ascending)
					menu.getItem(3).setEnabled(false);
				else
					menu.getItem(4).setEnabled(false);
				break;
			case rating:
				if (elneFenApplication.outfitSortType==sortType.ascending)
					menu.getItem(5).setEnabled(false);
				else
					menu.getItem(6).setEnabled(false);
				break;
			case id:
				if (elneFenApplication.outfitSortType==sortType.ascending)
					menu.getItem(1).setEnabled(false);
				else
					menu.getItem(2).setEnabled(false);
				break;
			}
			
		} else {
			switch (elneFenApplication.elementSortCriter){
			case none:
				menu.getItem(0).setEnabled(false);
				break;
			case name:
				if (elneFenApplication.elementSortType==sortType.ascending)
					menu.getItem(3).setEnabled(false);
				else
					menu.getItem(4).setEnabled(false);
				break;
			case rating:
				if (elneFenApplication.elementSortType==sortType.ascending)
					menu.getItem(5).setEnabled(false);
				else
					menu.getItem(6).setEnabled(false);
				break;
			case id:
				if (elneFenApplication.elementSortType==sortType.ascending)
					menu.getItem(1).setEnabled(false);
				else
					menu.getItem(2).setEnabled(false);
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
            case R.id.menu_none:
            	// Choosing no sort always stores the ascending direction.
            	sort(Outfit.outfitSortCriteria.none.ordinal(), sortType.ascending);
				break;
   	    	case R.id.menu_idascending:
   	    		// The id items choose the criteria enum according to showType before passing its
   	    		// ordinal to sort.
   	    		sort(showType == showElementsType.outfits ? Outfit.outfitSortCriteria.id.ordinal() : ClosetElement.elementSortCriteria.id.ordinal(), sortType.ascending); 
   	    		break;
   	    	case R.id.menu_iddescending:
   	    		sort(showType == showElementsType.outfits ? Outfit.outfitSortCriteria.id.ordinal() : ClosetElement.elementSortCriteria.id.ordinal(), sortType.descending);
   	    		break;
 	    	case R.id.menu_nameascending:
   	    		sort(Outfit.outfitSortCriteria.name.ordinal(), sortType.ascending);
   	    		break;
   	    	case R.id.menu_namedescending:
  	    		sort(Outfit.outfitSortCriteria.name.ordinal(), sortType.descending); 	    	
  	    		break;
   	    	case R.id.menu_ratingascending:
   	    		sort(Outfit.outfitSortCriteria.rating.ordinal(), sortType.ascending); 
   	    		break;
   	    	case R.id.menu_ratingdescending:
   	    		sort(Outfit.outfitSortCriteria.rating.ordinal(), sortType.descending); 
   	    		break;
			default:	
				return super.onContextItemSelected(item);
	    }
	    
	    return true;
	}
}
