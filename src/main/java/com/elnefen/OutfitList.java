/*
 * Lists the outfits held in the shared application object and lets the user filter, sort, view and
 * act on them. The same outfits can be shown as a list, a grid or a gallery. onCreate turns
 * optional intent extras into the shared outfit filter. create() then wires every control, and
 * changeView installs a fresh adapter in the chosen view and reapplies the filter. Refresh passes
 * the search text to that adapter and updates the count and the toolbar buttons. Filter, view
 * type, sort settings and the outfit being edited all live in fields of elneFenApplication, so
 * other screens see and can change them. onActivityResult restores or refreshes what they may have
 * changed.
 */
package com.elnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Extends BasicActivity, whose create() and RefreshColors() are overridden here and called first.
 * elneFenApplication and currentshowImageType are used without being declared in this class, so
 * they come from that base.
 */
public class OutfitList extends BasicActivity {
	/**
	 * Copy of the shared view type, taken just before a chart screen is started with request code
	 * 26. onActivityResult writes it back for that code whatever the result.
	 */
	private viewType currentOutfitViewType;
	/**
	 * Built in onCreate only when outfits exist. Its filtered callback refreshes with no text
	 * filter, and the filter button opens it.
	 */
	private OutfitFilterDialog outfitFilterDialog;
	
	/**
	 * Clears the shared selection, the outfit filter and the temporary element list, so none of
	 * this screen's state stays in the application object once it closes.
	 */
	protected void onDestroy() {
		elneFenApplication.selectedOutfit = null;
		elneFenApplication.removeFilterOutfits();
		outfitFilterDialog = null;
		if (elneFenApplication.closetElementsInOutfitTemporal != null) {
			elneFenApplication.closetElementsInOutfitTemporal.clear();
			elneFenApplication.closetElementsInOutfitTemporal = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the eight fields of the shared outfit filter under fixed keys.
		// onRestoreInstanceState reads the same keys, so both lists must change together.
		// onConfigurationChanged also calls this with a local Bundle.
		super.onSaveInstanceState(outState);
		
		outState.putInt("idClosetElementNotUsed", elneFenApplication.outfitFilter.idClosetElementNotUsed);
		outState.putInt("idClosetElementUsed", elneFenApplication.outfitFilter.idClosetElementUsed);
		outState.putInt("style", elneFenApplication.outfitFilter.style);
		outState.putBoolean("isForAutumn", elneFenApplication.outfitFilter.isForAutumn);
		outState.putBoolean("isForSpring", elneFenApplication.outfitFilter.isForSpring);
		outState.putBoolean("isForSummer", elneFenApplication.outfitFilter.isForSummer);
		outState.putBoolean("isForWinter", elneFenApplication.outfitFilter.isForWinter);
		outState.putFloat("rating", elneFenApplication.outfitFilter.rating);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// After the fields are copied back, the shared list is filtered again and the adapter is
		// refreshed with the text box contents, so the restored filter takes effect on screen.
		if (savedInstanceState != null) {
			elneFenApplication.outfitFilter.idClosetElementNotUsed = savedInstanceState.getInt("idClosetElementNotUsed");
			elneFenApplication.outfitFilter.idClosetElementUsed = savedInstanceState.getInt("idClosetElementUsed");
			elneFenApplication.outfitFilter.style = savedInstanceState.getInt("style");
			elneFenApplication.outfitFilter.isForAutumn = savedInstanceState.getBoolean("isForAutumn");
			elneFenApplication.outfitFilter.isForSpring = savedInstanceState.getBoolean("isForSpring");
			elneFenApplication.outfitFilter.isForSummer = savedInstanceState.getBoolean("isForSummer");
			elneFenApplication.outfitFilter.isForWinter = savedInstanceState.getBoolean("isForWinter");
			elneFenApplication.outfitFilter.rating = savedInstanceState.getFloat("rating");
			
			elneFenApplication.outfitFilter.filterOutfits(elneFenApplication.outfits);
			RefreshWithFilterBox();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Bundle outState = new Bundle();
		onSaveInstanceState(outState);
		
		setContentView(R.layout.outfitlist);
		onResume();
		
		create();
		
		onRestoreInstanceState(outState);
		RefreshToolBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.outfitlist);
		
		super.onCreate(savedInstanceState);

		// With no outfit list the screen closes at once with a cancel result. create() never runs
		// and the filter dialog stays null.
		if (elneFenApplication.outfits == null) {
			backWithResultCancel();
		} else {
			// Starts from an empty filter. The extras, when present, then set it: a missing used
			// or not-used element id becomes -1, a missing style becomes 0 and a missing season
			// becomes 0.
			elneFenApplication.removeFilterOutfits();
			
	        Bundle extras = getIntent().getExtras();
	        
			if (extras != null) {
				int idClosetElementUsed = -1;
				int idClosetElementNotUsed = -1;
				if(extras.containsKey("idClosetElementUsed"))
					idClosetElementUsed = extras.getInt("idClosetElementUsed");
				if(extras.containsKey("idClosetElementNotUsed"))
					idClosetElementNotUsed = extras.getInt("idClosetElementNotUsed");
				
				int style = 0;
				if(extras.containsKey("style"))
					style = extras.getInt("style");
				
				int season = 0;
				if(extras.containsKey("season")) {
					season = extras.getInt("season");
				}
				
				// Season 1 to 4 selects autumn, spring, summer or winter and turns the other three
				// off. Any other value, 0 included, turns all four off. For example, season 3
				// leaves only isForSummer true. The rating field is not set from extras.
				if (season == 1) {
					elneFenApplication.outfitFilter.isForAutumn = true;
				}
				else {
					elneFenApplication.outfitFilter.isForAutumn = false;
				}
				if (season == 2) {
					elneFenApplication.outfitFilter.isForSpring = true;
				}
				else {
					elneFenApplication.outfitFilter.isForSpring = false;
				}
				if (season == 3) {
					elneFenApplication.outfitFilter.isForSummer = true;
				}
				else {
					elneFenApplication.outfitFilter.isForSummer = false;
				}
				if (season == 4) {
					elneFenApplication.outfitFilter.isForWinter = true;
				}
				else {
					elneFenApplication.outfitFilter.isForWinter = false;
				}
				
				elneFenApplication.outfitFilter.idClosetElementUsed = idClosetElementUsed;
				elneFenApplication.outfitFilter.idClosetElementNotUsed = idClosetElementNotUsed;
				elneFenApplication.outfitFilter.style = style;
				// Without extras there is no filtering here, but changeView, reached through
				// create(), filters the list anyway.
				elneFenApplication.outfitFilter.filterOutfits(elneFenApplication.outfits);
			}
			
			outfitFilterDialog = new OutfitFilterDialog(this, elneFenApplication);
			// When the dialog reports a change, the list is refreshed with no text filter, which
			// matches the filter button clearing the text box before it opens the dialog.
			outfitFilterDialog.setOnFilteredListener(new OutfitFilterDialog.OnFilteredListener() {
				
				@Override
				public void onFiltered() {
					Refresh(null);
				}
			});
	        
			create();
			
			RefreshToolBar();
		}
	}
	
	@Override
	void create() {
		super.create();
		
		ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonBack);
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backWithResultOk();
			}
		});
		
		ImageButton imageButtonNew = (ImageButton)findViewById(R.id.imageButtonNew);
		imageButtonNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the current image type so onActivityResult can put it back, then opens
				// the editor with a new, empty outfit in add mode.
				currentshowImageType = elneFenApplication.showImageType;
				ModifyOrNewOutfit(ElneFenApplication.actionType.add, new Outfit());
			}
		});
		
		ImageButton imageButton1 = (ImageButton)findViewById(R.id.imageButtonFilter);
		imageButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the box also fires the text watcher registered below, which refreshes
				// the list before the dialog opens.
				EditText editText = (EditText)findViewById(R.id.editTextFilter);
				editText.setText("");
				outfitFilterDialog.Filter();
			}
		});
		
		ImageButton imageButton2 = (ImageButton)findViewById(R.id.imageButtonShowType);
		imageButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the shared image type and only redraws the current adapter; nothing is
				// filtered again. The cast assumes changeView has put an OutfitArrayAdapter in the
				// visible view.
				elneFenApplication.changeShowImageType();
				
				switch (elneFenApplication.outfitViewType) {
				case list:
					ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
					OutfitArrayAdapter elementAdapter = (OutfitArrayAdapter)listViewElements.getAdapter();
					elementAdapter.notifyDataSetChanged();
					break;
				case grid:
					GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements);
					OutfitArrayAdapter elementAdapter2 = (OutfitArrayAdapter)gridViewElements.getAdapter();
					elementAdapter2.notifyDataSetChanged();
					break;
				case photo:
					SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
					OutfitArrayAdapter elementAdapter3 = (OutfitArrayAdapter)galleryElements.getAdapter();
					elementAdapter3.notifyDataSetChanged();
					break;
				}
			}
		});
		
		ImageButton imageButton3 = (ImageButton)findViewById(R.id.imageButtonStatistics);
		imageButton3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registering, opening and unregistering around the click makes a plain tap show
				// the context menu on this button. onCreateContextMenu picks the menu by the
				// button's id.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});
		
		ImageButton imageButton4 = (ImageButton)findViewById(R.id.imageButtonSort);
		imageButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});
		
		ImageButton imageButton5 = (ImageButton)findViewById(R.id.imageButtonViewList);
		if(imageButton5 != null) {
			imageButton5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewList();
				}
			});
		}
		
		ImageButton imageButton6 = (ImageButton)findViewById(R.id.imageButtonViewGrid);
		if(imageButton6 != null) {
			imageButton6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewGrid();
				}
			});
		}
		
		ImageButton imageButton7 = (ImageButton)findViewById(R.id.imageButtonViewPhoto);
		if(imageButton7 != null) {
			imageButton7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewPhoto();
				}
			});
		}
		
		// Each of the three views asks its own adapter for the outfit at the tapped position, so
		// positions refer to the adapter's filtered contents, not to indexes in the outfit list.
		final ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
		listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Outfit outfit = ((OutfitArrayAdapter)listViewElements.getAdapter()).getChild(position);
            	elementsActions(outfit);
            }
        });
		
		final GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements);
		gridViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Outfit outfit = ((OutfitArrayAdapter)gridViewElements.getAdapter()).getChild(position);
            	elementsActions(outfit);
            }
        });
		
		WindowManager manager = getWindowManager();
		// getWidth is in pixels. At 600 or more the grid uses four columns; otherwise the layout's
		// column setting stays. Refresh uses the same test to choose the count text.
		if (manager.getDefaultDisplay().getWidth() >= 600) {
			gridViewElements.setNumColumns(4);
		}
		
		final SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
		galleryElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Outfit outfit = ((OutfitArrayAdapter)galleryElements.getAdapter()).getChild(position);
            	elementsActions(outfit);
            }
        });
		
		// Must come before Refresh(null) below, because Refresh casts and uses the adapter that
		// changeView installs.
		changeView();
		
		EditText editText = (EditText)findViewById(R.id.editTextFilter);
		// Each edit refreshes with the full box text. An emptied box passes an empty string here,
		// while RefreshWithFilterBox passes null.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Refresh(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		Refresh(null);
		
		RefreshColors();
		
		// Keeps the keyboard hidden when the screen opens, even though the text box is present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Dims (alpha 80) and disables the button of the current view and fully shows the other two.
	 * For grid, list and photo are enabled and grid is dimmed. When there are no outfits at all,
	 * the unfiltered count, all three are disabled. Nothing happens if the layout has no list
	 * button.
	 */
	private void RefreshToolBar() {
		ImageButton imageButtonViewList = (ImageButton)findViewById(R.id.imageButtonViewList);
		if(imageButtonViewList != null) {
			ImageButton imageButtonViewGrid = (ImageButton)findViewById(R.id.imageButtonViewGrid);
			ImageButton imageButtonViewPhoto = (ImageButton)findViewById(R.id.imageButtonViewPhoto);
			
			if(elneFenApplication.outfits.size() == 0) {
				imageButtonViewList.setAlpha(80);
				imageButtonViewList.setEnabled(false);
				imageButtonViewGrid.setAlpha(80);
				imageButtonViewGrid.setEnabled(false);
				imageButtonViewPhoto.setAlpha(80);
				imageButtonViewPhoto.setEnabled(false);
			} else {
				switch (elneFenApplication.outfitViewType) {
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
				}
			}
		}
	}
	
	@Override
	void RefreshColors() {
		super.RefreshColors();
		
		ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonNew);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButton1 = (ImageButton)findViewById(R.id.imageButtonFilter);
		imageButton1.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButton2 = (ImageButton)findViewById(R.id.imageButtonShowType);
		imageButton2.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButton3 = (ImageButton)findViewById(R.id.imageButtonStatistics);
		imageButton3.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButton4 = (ImageButton)findViewById(R.id.imageButtonSort);
		imageButton4.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButton5 = (ImageButton)findViewById(R.id.imageButtonViewList);
		if(imageButton5 != null) {
			imageButton5.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		}
		
		ImageButton imageButton6 = (ImageButton)findViewById(R.id.imageButtonViewGrid);
		if(imageButton6 != null) {
			imageButton6.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		}
		
		ImageButton imageButton7 = (ImageButton)findViewById(R.id.imageButtonViewPhoto);
		if(imageButton7 != null) {
			imageButton7.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		}
		
		TextView textView = (TextView)findViewById(R.id.textViewCount);
		textView.setTypeface(Constants.typeface);
		
		EditText editText = (EditText)findViewById(R.id.editTextFilter);
		editText.setTypeface(Constants.typeface);
	}
	
	/**
	 * Show elements depending of ViewType property
	 */
	private void changeView() {
		// Only one of the three views keeps an adapter and stays visible. The other two get a null
		// adapter and GONE, which drops their item views. Each call builds a new
		// OutfitArrayAdapter with the item layout for that view.
		ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
		GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements);
		SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
		
		switch (elneFenApplication.outfitViewType) {
		case list:
			gridViewElements.setAdapter(null);
			gridViewElements.setVisibility(View.GONE);
			galleryElements.setAdapter(null);
			galleryElements.setVisibility(View.GONE);
			
			OutfitArrayAdapter elementAdapter = new OutfitArrayAdapter(OutfitList.this,
					elneFenApplication,
					R.layout.listitem_outfit);
			listViewElements.setAdapter(elementAdapter);
			listViewElements.setVisibility(View.VISIBLE);
			break;
		case grid:
			listViewElements.setAdapter(null);
			listViewElements.setVisibility(View.GONE);
			galleryElements.setAdapter(null);
			galleryElements.setVisibility(View.GONE);
			
			OutfitArrayAdapter elementAdapter2 = new OutfitArrayAdapter(OutfitList.this,
					elneFenApplication,
					R.layout.listitem_outfit_grid);
			gridViewElements.setAdapter(elementAdapter2);
			gridViewElements.setVisibility(View.VISIBLE);
			break;
		case photo:
			listViewElements.setAdapter(null);
			listViewElements.setVisibility(View.GONE);
			gridViewElements.setAdapter(null);
			gridViewElements.setVisibility(View.GONE);
			
			OutfitArrayAdapter elementAdapter3 = new OutfitArrayAdapter(OutfitList.this,
					elneFenApplication,
					R.layout.galleryitem_full);
			galleryElements.setAdapter(elementAdapter3);
			galleryElements.setVisibility(View.VISIBLE);
			break;
		}
		
		// The shared filter is applied before the refresh, so the new adapter starts from the
		// current filter and keeps the text still in the box.
		elneFenApplication.outfitFilter.filterOutfits(elneFenApplication.outfits);
		
		RefreshWithFilterBox();
		
		//Lanzo un garbage collector para liberar memoria
		System.gc();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		elneFenApplication.showImageType = currentshowImageType;
		
		switch (requestCode)
		{
		// Codes 1 (editor), 2 (viewer) and 26 (charts) refresh the list and toolbar only on
		// RESULT_OK. Code 26 restores the view type on any result.
		case 1:
		case 2:
		case(26):
			if (requestCode == 26) {
				elneFenApplication.outfitViewType = currentOutfitViewType;
			}
			
			if (resultCode == Activity.RESULT_OK)
			{
				RefreshWithFilterBox();
				RefreshToolBar();
			}
			break;
		// Code 3 only shows a confirmation toast on RESULT_OK.
		case 3:
			if (resultCode == Activity.RESULT_OK)
			Toast.makeText(OutfitList.this, getString(R.string.res_outfit_sent),
					Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * Refreshes with the text in the filter box; an empty box means no text filter.
	 */
	private void RefreshWithFilterBox() {
		// Used after any change to data, sort or view, so the text typed in the box keeps
		// filtering the list.
		EditText editText = (EditText)findViewById(R.id.editTextFilter);
		Refresh(editText.getText().length()==0 ? null : editText.getText().toString());
	}

	/**
	 * Refrescar el contenido de la lista.
	 * @param filterText Texto para filtrar la lista (opcional).
	 */
	private void Refresh(String filterText) {
		// Passes the text to the Filter of the adapter that changeView installed for the current
		// view. Only the gallery also gets an explicit notifyDataSetChanged.
		switch(elneFenApplication.outfitViewType){
	    	case list:
	    		ListView listViewElements = (ListView)findViewById(R.id.listViewElements);
				OutfitArrayAdapter elementAdapter = (OutfitArrayAdapter)listViewElements.getAdapter();
				elementAdapter.getFilter().filter(filterText);
	    		break;
	    	case grid:
	    		GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements);
	    		OutfitArrayAdapter elementAdapter2 = (OutfitArrayAdapter)gridViewElements.getAdapter();
	    		elementAdapter2.getFilter().filter(filterText);
	    		break;
	    	case photo:
	    		SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
	    		OutfitArrayAdapter elementAdapter3 = (OutfitArrayAdapter)galleryElements.getAdapter();
	    		elementAdapter3.getFilter().filter(filterText);
	    		elementAdapter3.notifyDataSetChanged();
	    		break;
		}
		
		TextView textView = (TextView)findViewById(R.id.textViewCount);
		WindowManager manager = getWindowManager();
		if (manager.getDefaultDisplay().getWidth() >= 600) {
			// The count comes from the application's CountfilterOutfits for the same text, not
			// from the adapter. Wide screens show it inside the res_items format; narrow ones show
			// the bare number.
			textView.setText(String.format(getString(R.string.res_items), elneFenApplication.CountfilterOutfits(filterText)));
		} else {
			textView.setText(String.valueOf(elneFenApplication.CountfilterOutfits(filterText)));
		}
		
		ImageButton imageButtonFilter = (ImageButton)findViewById(R.id.imageButtonFilter);
		ImageButton imageButtonStatistics = (ImageButton)findViewById(R.id.imageButtonStatistics);
		
		if(elneFenApplication.outfitFilter != null) {
			// The filter button's image comes from the current filter, so it shows whether a
			// filter is active.
			imageButtonFilter.setImageDrawable(elneFenApplication.outfitFilter.getFilterBitmap(this));
		}
		
		// Filter and statistics depend on the total number of outfits, while show-type and sort
		// below depend on the filtered count. With 5 outfits and text matching none, filter and
		// statistics stay enabled, while show-type and sort are dimmed and disabled.
		if(elneFenApplication.outfits.size() == 0) {
			imageButtonFilter.setAlpha(80);
			imageButtonFilter.setEnabled(false);
			
			imageButtonStatistics.setAlpha(80);
			imageButtonStatistics.setEnabled(false);
		} else {
			imageButtonFilter.setAlpha(255);
			imageButtonFilter.setEnabled(true);
			
			imageButtonStatistics.setAlpha(255);
			imageButtonStatistics.setEnabled(true);
		}
		
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
		ImageButton imageButtonSort = (ImageButton)findViewById(R.id.imageButtonSort);
		// The sort icon is chosen by the ordinal of the current sort criterion.
		imageButtonSort.setImageDrawable(elneFenApplication.getSortBitmap(elneFenApplication.outfitSortCriter.ordinal()));
		
		if(elneFenApplication.CountfilterOutfits(filterText) == 0) {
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
	
	/**
	 * Modificar o insertar una nueva combinación
	 * @param type Indica si es un alta o una modificación
	 * @param outfit Combinación para modificar o insertar
	 */
	private void ModifyOrNewOutfit(ElneFenApplication.actionType type, Outfit outfit) {
		// In a package whose name contains ".lite", adding is refused once there are 100 or more
		// outfits. With 100 outfits an add shows the error; with 99 it goes ahead. Edits are never
		// limited, and copies go through here as adds, so the limit applies to them too.
		if (getPackageName().toLowerCase(Locale.getDefault()).contains(".lite")
				&& type == ElneFenApplication.actionType.add
				&& elneFenApplication.outfits.size() >= 100){
			Utils.showErrorLiteVersion(this, String.format(getString(R.string.res_liteversionwarning),
					500, 100, 100,
					GenericUtils.GetAppStoreName(Constants.apkOutputType)));
		} else {
			Intent intent = new Intent(this, OutfitAdd.class);
			// The outfit and the action reach OutfitAdd through shared fields, not intent extras,
			// and request code 1 makes onActivityResult refresh on OK.
			elneFenApplication.selectedOutfit = outfit;
			elneFenApplication.selectedOutfitAction = type;
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_outfitlist, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Tints every item except the featured-apps one.
		for(int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getItemId() != R.id.menu_featuredapps) {
				SetColorToMenuItem(menu.getItem(i));
			}
		}
		
		// Position 4 is enabled only when the device is online, so these fixed positions depend on
		// the order of items in menu_outfitlist.
		if (GenericUtils.isOnline(this)) {
			menu.getItem(4).setEnabled(true);
		} else {
			menu.getItem(4).setEnabled(false);
		}
		
		// Positions 0 to 2 follow the same rule as RefreshToolBar for list, grid and photo: all
		// three are off with no outfits, otherwise only the current view's position is off.
		if(elneFenApplication.outfits.size() == 0){
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);
		} else {
			switch (elneFenApplication.outfitViewType) {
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
			}
		}
		
	    return true;
	}
	
	private void onViewList() {
		// The view type is stored in the shared object, so the choice outlasts this screen.
		// Rebuilding the view and toolbar right after keeps the display and buttons in step with
		// it.
		elneFenApplication.outfitViewType = viewType.list;
		changeView();
		RefreshToolBar();
	}
	
	private void onViewGrid() {
		elneFenApplication.outfitViewType = viewType.grid;
		changeView();
		RefreshToolBar();
	}
	
	private void onViewPhoto() {
		elneFenApplication.outfitViewType = viewType.photo;
		changeView();
		RefreshToolBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.menu_view_list:
	    	onViewList();
	    	return true;
	    case R.id.menu_view_grid:
	    	onViewGrid();
	    	return true;
	    case R.id.menu_view_photo:
	    	onViewPhoto();
	    	return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Ordenar combinaciones
	 * @param criter Criterio para ordenar
	 * @param type Tipo para ordernar
	 */
	private void sort(Outfit.outfitSortCriteria criter, sortType type){
		
		// Only stores the criterion and direction in the shared object and refreshes through the
		// text box; no sorting is done in this method.
		elneFenApplication.outfitSortType = type;
		elneFenApplication.outfitSortCriter = criter;
		RefreshWithFilterBox();
	}
	
	private void elementsActions(final Outfit outfit) {
		// The image type is recorded first because several actions below open other screens.
		currentshowImageType = elneFenApplication.showImageType;
		
		// The switch below uses each choice's index in this array, so entries and cases 0 to 9
		// must stay in the same order. For example, index 3 is send.
		AlertDialogElement[] alertDialogElements = new AlertDialogElement[]{
			new AlertDialogElement(R.string.res_delete, com.library.mapview.R.drawable.delete),
			new AlertDialogElement(R.string.res_edit, R.drawable.edit),
			new AlertDialogElement(R.string.res_view, R.drawable.view_),
			new AlertDialogElement(R.string.res_send, R.drawable.send),
			new AlertDialogElement(R.string.res_setfortoday, R.drawable.calendar),
			new AlertDialogElement(R.string.res_copy, R.drawable.copy),
			new AlertDialogElement(R.string.res_statistics, R.drawable.statistics),
			new AlertDialogElement(R.string.res_deletewithelements, com.library.mapview.R.drawable.delete),
			new AlertDialogElement(R.string.res_newpacking, R.drawable.packing_small),
			new AlertDialogElement(R.string.res_saveastemplate, R.drawable.template_small)};
		ListAdapter alertDialogAdapter = new AlertDialogAdapter(
				OutfitList.this,
				elneFenApplication,
				alertDialogElements);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setSingleChoiceItems(alertDialogAdapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case (0)://Borrar
							AlertDialog.Builder builder = new AlertDialog.Builder(OutfitList.this);
							builder.setMessage(String.format(getString(R.string.res_delete_question),
									getString(R.string.res_outfit).toLowerCase(Locale.getDefault())));
							builder.setCancelable(false);
							builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int i) {
									// A non-empty in-use message asks a second time and shows that
									// message, and accepting it still removes the outfit. With an
									// empty message the outfit is removed at once. The list and
									// toolbar refresh only when removeOutfit returns true.
									String isInUseError = elneFenApplication.outfitInUse(outfit);
									if(isInUseError.length() > 0){
										AlertDialog.Builder builder = new AlertDialog.Builder(OutfitList.this);
										builder.setMessage(isInUseError);
										builder.setCancelable(false);
										builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												if(elneFenApplication.removeOutfit(OutfitList.this, outfit)) {
													RefreshWithFilterBox();
								        			RefreshToolBar();
								        		}
											}
										});
										builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										builder.show();
									}else if(elneFenApplication.removeOutfit(OutfitList.this, outfit)) {
										RefreshWithFilterBox();
					        			RefreshToolBar();
					        		}
								}
							});
							builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.show();
							break;
						case (1)://Editar
							ModifyOrNewOutfit(ElneFenApplication.actionType.modify, outfit);
							break;
						case (2)://Ver
							Intent intent = new Intent(OutfitList.this, OutfitViewer.class);
					        elneFenApplication.selectedOutfit = outfit;
							startActivityForResult(intent, 2);
							break;
						case (3)://Enviar
							// Builds share text from one optional style line, the description when
							// non-empty, a header and one bullet per element that has a closet
							// element. Both styles give a line such as the res_style label then ":
							// A, B".
							String description = "";
							
							Style style = elneFenApplication.getStyleById(outfit.style);
							Style styleSecond = elneFenApplication.getStyleById(outfit.styleSecond);
							
							if(style != null && styleSecond == null)
								description += getString(R.string.res_style) + ": " + style.name + "\n";
							else if(style == null && styleSecond != null)
								description += getString(R.string.res_style) + ": " + styleSecond.name + "\n";
							else if(style != null && styleSecond != null)
								description += getString(R.string.res_style) + ": " + style.name + ", " + styleSecond.name + "\n";
							
							if(outfit.description != null
									&& !outfit.description.equals("")){
								description += getString(R.string.res_description) + ": " + outfit.description+ "\n\n";
							}
							
							description += "_____ "+getString(R.string.res_showhide_elements)+" _____" + "\n";
							
							for(ClosetElementInOutfit ci : outfit.closetElementsInOutfit) {
								if(ci.closetElement != null)
									description += "\u2022 " + ci.closetElement.name + "\n";
							}
							description += "\n\n";

							new ShareDialog(OutfitList.this,
									outfit.name,
									description,
									outfit.getImage(elneFenApplication),
									outfit.getImageBack(elneFenApplication));
							
							// Runs after the share dialog has been handed the front and back
							// images.
							outfit.clearImages();
							break;
						case (4)://Planear
							SetFor(outfit);
							break;
						case (5)://Copiar
							// The copy opens the editor as a new outfit, so the lite limit
							// applies. The original outfit's images are cleared afterwards.
							ModifyOrNewOutfit(ElneFenApplication.actionType.add, outfit.clone(elneFenApplication));
							outfit.clearImages();
							break;
						case (6)://Estadísticas
							Intent intentUsesStatistics = new Intent(OutfitList.this, UsesStatistics.class);
						    elneFenApplication.selectedOutfit = outfit;
						    startActivityForResult(intentUsesStatistics, 0);
							break;
						case (7)://Borrar con elementos
							AlertDialog.Builder builderElements = new AlertDialog.Builder(OutfitList.this);
							builderElements.setMessage(String.format(getString(R.string.res_delete_question),
									getString(R.string.res_outfit).toLowerCase(Locale.getDefault())));
							builderElements.setCancelable(false);
							builderElements.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int i) {
									String isInUseError = elneFenApplication.outfitInUse(outfit);
									if(isInUseError.length() > 0){
										AlertDialog.Builder builder = new AlertDialog.Builder(OutfitList.this);
										builder.setMessage(isInUseError);
										builder.setCancelable(false);
										builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												// The outfit's element list is kept before removal
												// and walked only after removeOutfit succeeds. Each
												// element is then tested on its own and removed only
												// when its in-use message is empty.
												ArrayList<ClosetElementInOutfit> closetElementsInOutfits =
														outfit.closetElementsInOutfit;
												if(elneFenApplication.removeOutfit(OutfitList.this, outfit)) {
													for (ClosetElementInOutfit closetElementsInOutfit : closetElementsInOutfits) {
														// Elements still used elsewhere stay.
														if(closetElementsInOutfit.closetElement != null && elneFenApplication.closetElementInUse(closetElementsInOutfit.closetElement).length() == 0) {
															elneFenApplication.removeClosetElement(OutfitList.this,
																	closetElementsInOutfit.closetElement,
																	false,
																	false);
														}
													}
													RefreshWithFilterBox();
													RefreshToolBar();
								        		}
											}
										});
										builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										builder.show();
									}else{
										// Same removal as above for an outfit with no in-use
										// message, reached without the extra confirmation.
										ArrayList<ClosetElementInOutfit> closetElementsInOutfits =
												outfit.closetElementsInOutfit;
										if(elneFenApplication.removeOutfit(OutfitList.this, outfit)) {
											for (ClosetElementInOutfit closetElementsInOutfit : closetElementsInOutfits) {
												if(closetElementsInOutfit.closetElement != null && elneFenApplication.closetElementInUse(closetElementsInOutfit.closetElement).length() == 0)
												elneFenApplication.removeClosetElement(OutfitList.this,
														closetElementsInOutfit.closetElement,
														false,
														false);
											}
											RefreshWithFilterBox();
											RefreshToolBar();
						        		}
									}
								}
							});
							builderElements.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builderElements.show();
							break;
						case 8:// Empaquetar
							// A new packing holding only this outfit is passed to PackingAdd
							// through shared fields in add mode, with request code 0.
							Intent intentPacking = new Intent(OutfitList.this, PackingAdd.class);
							Packing packing = new Packing();
						    packing.objects.add(new BasicObjectInPacking(outfit));
							elneFenApplication.selectedPacking = packing;
							elneFenApplication.selectedPackingAction = ElneFenApplication.actionType.add;
							startActivityForResult(intentPacking, 0);
							break;
						case 9:// Salvar como plantilla
							// The template is named after the outfit plus a space and the
							// res_template string, and takes both images. Each element clone
							// copies category and subcategory from its closet element when
							// present, then drops the link, so the template refers to categories,
							// not to particular items. It is saved at once, without opening a
							// screen.
							OutfitTemplate outfitTemplate = new OutfitTemplate();
							outfitTemplate.name = outfit.name + " " + getString(R.string.res_template);
							outfitTemplate.image = outfit.getImage(elneFenApplication);
							outfitTemplate.imageBack = outfit.getImageBack(elneFenApplication);
							for (ClosetElementInOutfit c : outfit.closetElementsInOutfit) {
								ClosetElementInOutfit clone = c.clone();
								if(clone.closetElement != null) {
									clone.category = clone.closetElement.category;
									clone.subCategory = clone.closetElement.subCategory;
								}
								clone.closetElement = null;
								outfitTemplate.closetElementsInOutfit.add(clone);
							}
							elneFenApplication.selectedOutfitTemplateAction = ElneFenApplication.actionType.add;
							elneFenApplication.addOrModifyOutfitTemplate(OutfitList.this, outfitTemplate);
							break;
						default:
							break;
						}
						// The choice list closes after every choice, including those that open
						// another dialog.
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    // The sort menu starts with every item enabled and then disables the current choice, using
	    // fixed positions in contextmenu_outfitlist_sort: 0 none, then ascending and descending
	    // pairs for id 1 and 2, name 3 and 4, rating 5 and 6, create date 7 and 8, and style 9 and
	    // 10. Name descending disables item 4.
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    if(v.getId() == R.id.imageButtonStatistics){
	    	inflater.inflate(R.menu.contextmenu_outfitlist_statistics, menu);
	    }else if(v.getId() == R.id.imageButtonSort) {
	    	inflater.inflate(R.menu.contextmenu_outfitlist_sort, menu);
	    	for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setEnabled(true);
			}
	    	switch (elneFenApplication.outfitSortCriter) {
			case none:
				menu.getItem(0).setEnabled(false);
				break;
			case name:
				if(elneFenApplication.outfitSortType == sortType.ascending) {
					menu.getItem(3).setEnabled(false);
				} else {
					menu.getItem(4).setEnabled(false);
				}
				break;
			case rating:
				if(elneFenApplication.outfitSortType == sortType.ascending) {
					menu.getItem(5).setEnabled(false);
				} else {
					menu.getItem(6).setEnabled(false);
				}
				break;
			case createDate:
				if(elneFenApplication.outfitSortType == sortType.ascending) {
					menu.getItem(7).setEnabled(false);
				} else {
					menu.getItem(8).setEnabled(false);
				}
				break;
			case id:
				if(elneFenApplication.outfitSortType == sortType.ascending) {
					menu.getItem(1).setEnabled(false);
				} else {
					menu.getItem(2).setEnabled(false);
				}
				break;
			case style:
				if(elneFenApplication.outfitSortType == sortType.ascending) {
					menu.getItem(9).setEnabled(false);
				} else {
					menu.getItem(10).setEnabled(false);
				}
				break;
			}
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Records the image type for onActivityResult, since some choices open statistics screens.
	    currentshowImageType = elneFenApplication.showImageType;
	    switch (item.getItemId()) {
	        case R.id.menu_none:
	        	sort(Outfit.outfitSortCriteria.none, sortType.ascending);
				return true;
	        case R.id.menu_idascending:
	        	sort(Outfit.outfitSortCriteria.id, sortType.ascending);
				return true;
	        case R.id.menu_iddescending:
	        	sort(Outfit.outfitSortCriteria.id, sortType.descending);
				return true;
	        case R.id.menu_nameascending:
	        	sort(Outfit.outfitSortCriteria.name, sortType.ascending);
				return true;
	        case R.id.menu_namedescending:
	        	sort(Outfit.outfitSortCriteria.name, sortType.descending);
				return true;
	        case R.id.menu_ratingascending:
	        	sort(Outfit.outfitSortCriteria.rating, sortType.ascending);
				return true;
	        case R.id.menu_ratingdescending:
	        	sort(Outfit.outfitSortCriteria.rating, sortType.descending);
				return true;
			case R.id.menu_styleascending:
				sort(Outfit.outfitSortCriteria.style, sortType.ascending);
				return true;
			case R.id.menu_styledescending:
				sort(Outfit.outfitSortCriteria.style, sortType.descending);
				return true;
			case R.id.menu_topten:
				Intent intentTopTen = new Intent(OutfitList.this, TopTenStatistics.class);
				// Statistics screens receive enum ordinals as extras, so their enum order must
				// match what the receiving screen expects.
				intentTopTen.putExtra("TopTenStatisticsType",
										TopTenStatistics.TopTenStatisticsTypes.Outfit.ordinal());
			    startActivityForResult(intentTopTen, 0);
				return true;
			case R.id.menu_neverused:
				Intent intentNeverUsed = new Intent(OutfitList.this, NeverUsedStatistics.class);
				intentNeverUsed.putExtra("NeverUsedStatisticsType",
											NeverUsedStatistics.NeverUsedStatisticsTypes.Outfit.ordinal());
			    startActivityForResult(intentNeverUsed, 0);
				return true;
			case R.id.menu_counter:
				Intent intentCounter = new Intent(OutfitList.this, CounterStatistics.class);
				intentCounter.putExtra("ObjectType",
										TopTenStatistics.TopTenStatisticsTypes.Outfit.ordinal());
			    startActivityForResult(intentCounter, 0);
				return true;
			case R.id.menu_style:
				Intent intentStatusStyle = new Intent(OutfitList.this, ElementStatusStatistics.class);
				intentStatusStyle.putExtra("ChartStatisticsTypes",
										ElementStatusStatistics.ChartStatisticsTypes.Style.ordinal());
				intentStatusStyle.putExtra("ObjectType",
										TopTenStatistics.TopTenStatisticsTypes.Outfit.ordinal());
				// The two chart screens use request code 26, so the view type saved here is
				// written back when they return.
				currentOutfitViewType = elneFenApplication.outfitViewType;
			    startActivityForResult(intentStatusStyle, 26);
				return true;
			case R.id.menu_season:
				Intent intentStatusSeason = new Intent(OutfitList.this, ElementStatusStatistics.class);
				intentStatusSeason.putExtra("ChartStatisticsTypes",
										ElementStatusStatistics.ChartStatisticsTypes.Season.ordinal());
				intentStatusSeason.putExtra("ObjectType",
										TopTenStatistics.TopTenStatisticsTypes.Outfit.ordinal());
				currentOutfitViewType = elneFenApplication.outfitViewType;
			    startActivityForResult(intentStatusSeason, 26);
				return true;
			case R.id.menu_createdateascending:
				sort(Outfit.outfitSortCriteria.createDate, sortType.ascending);
				return true;
			case R.id.menu_createdatedescending:
				sort(Outfit.outfitSortCriteria.createDate, sortType.descending);
				return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
}
