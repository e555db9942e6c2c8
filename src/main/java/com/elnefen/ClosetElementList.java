/*
 * Shows the shared closet element list in one of three views (expandable list, grid or gallery)
 * and keeps the toolbar, counters and menus in step with the current filter, sort and view state.
 * onCreate resets the filter and applies any intent extras to it. create() wires the controls, and
 * changeView installs the adapter for elementViewType. Refresh then pushes the text filter into
 * that adapter and updates the count and button states. Tapping an element opens a twelve-entry
 * action dialog. Most actions hand data to other screens through fields on elneFenApplication, and
 * onActivityResult restores showImageType and refreshes when they return.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.library.generic.GenericConstants.elementColor;
import com.library.generic.GenericUtils;
import com.elnefen.ClosetElement.elementSortCriteria;
import com.elnefen.ClosetElement.elementStatus;
import com.elnefen.ElementStatusStatistics.ChartStatisticsTypes;
import com.elnefen.NeverUsedStatistics.NeverUsedStatisticsTypes;
import com.elnefen.ElneFenApplication.actionType;
import com.elnefen.TopTenStatistics.TopTenStatisticsTypes;
import com.elnefen.lite.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Screen that lists the closet elements in one of three views: expandable list, grid or photo
 * gallery. It offers a text filter, a filter dialog, sorting, statistics and per-element actions.
 * Filter, sort and view state live on elneFenApplication, so they are shared with the
 * screens launched from here.
 */
public class ClosetElementList extends BasicActivity
{
	/**
	 * Built in onCreate only when the element list exists. Its listener calls Refresh(null), which
	 * fits because the filter button empties the text box before opening the dialog.
	 */
	private ClosetElementFilterDialog closetElementFilterDialog;
	/**
	 * Holds the view type from just before a chart statistics screen is launched with request code
	 * 26. onActivityResult puts it back into elneFenApplication.elementViewType when that screen
	 * returns.
	 */
	private viewType currentElementViewType;
	
    @Override
	protected void onDestroy() 
    {
		// The selected element and the temporary outfit list live on the shared application
		// object, so they are reset here so they do not outlive this screen.
		elneFenApplication.selectedClosetElement=null;
		if(elneFenApplication.closetElementsInOutfitTemporal!=null)
		{
		 // The list is emptied before the field is nulled. Any other holder of the same list
		 // object therefore sees it empty as well, not just detached.
		 elneFenApplication.closetElementsInOutfitTemporal.clear();
		 elneFenApplication.closetElementsInOutfitTemporal=null;
		}
        closetElementFilterDialog = null;
		super.onDestroy();
	}
    
    @Override
	protected void onSaveInstanceState(Bundle savedInstanceState) 
    {
		super.onSaveInstanceState(savedInstanceState);
		// Only the filter fields are written; view type and sort live on the application object.
		// The enums color, status and washingTip are stored by ordinal, so reordering their
		// constants changes what a saved bundle restores to.
		savedInstanceState.putInt("category", elneFenApplication.closetElementFilter.category);
		savedInstanceState.putInt("style", elneFenApplication.closetElementFilter.style);
		savedInstanceState.putInt("subCategory", elneFenApplication.closetElementFilter.subCategory);
		savedInstanceState.putInt("color", elneFenApplication.closetElementFilter.color.ordinal());
		savedInstanceState.putBoolean("isForAutumn", elneFenApplication.closetElementFilter.isForAutumn);
		savedInstanceState.putBoolean("isForSpring", elneFenApplication.closetElementFilter.isForSpring);
		savedInstanceState.putBoolean("isForSummer", elneFenApplication.closetElementFilter.isForSummer);
		savedInstanceState.putBoolean("isForWinter", elneFenApplication.closetElementFilter.isForWinter);
		savedInstanceState.putInt("status", elneFenApplication.closetElementFilter.status.ordinal());
		savedInstanceState.putFloat("rating", elneFenApplication.closetElementFilter.rating);
		savedInstanceState.putInt("washingTip", elneFenApplication.closetElementFilter.washingTip.ordinal());
		savedInstanceState.putString("brand", elneFenApplication.closetElementFilter.brand);
	}
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
    	super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null)
		{ 
			elneFenApplication.closetElementFilter.category = savedInstanceState.getInt("category");
			elneFenApplication.closetElementFilter.style = savedInstanceState.getInt("style");
			elneFenApplication.closetElementFilter.subCategory = savedInstanceState.getInt("subCategory");
			// Each enum is rebuilt by indexing values() with the saved ordinal. An index outside
			// the current constant range would throw ArrayIndexOutOfBoundsException.
			elneFenApplication.closetElementFilter.color = elementColor.values()[savedInstanceState.getInt("color")];
			elneFenApplication.closetElementFilter.isForAutumn = savedInstanceState.getBoolean("isForAutumn");
			elneFenApplication.closetElementFilter.isForSpring = savedInstanceState.getBoolean("isForSpring");
			elneFenApplication.closetElementFilter.isForSummer = savedInstanceState.getBoolean("isForSummer");
			elneFenApplication.closetElementFilter.isForWinter = savedInstanceState.getBoolean("isForWinter");
			elneFenApplication.closetElementFilter.status = ClosetElement.elementStatus.values()[savedInstanceState.getInt("status")];
			elneFenApplication.closetElementFilter.rating = savedInstanceState.getFloat("rating");
			elneFenApplication.closetElementFilter.washingTip = elementWashingTip.values()[savedInstanceState.getInt("washingTip")];
			elneFenApplication.closetElementFilter.brand = savedInstanceState.getString("brand");
			// Once the fields are back, the filter is rerun over the whole element list and the
			// view is refreshed with the text in the filter box.
			elneFenApplication.closetElementFilter.filterClosetElements(elneFenApplication.closetElements);
			RefreshWithFilterBox();
		}
	}
    @Override  
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    // The base save and restore calls may also carry the state of views that have ids, such as
	    // the filter text, from the old layout into the new one.
	    Bundle instanceState = new Bundle();
		onSaveInstanceState(instanceState);
	    // A fresh layout is inflated, so create() attaches its listeners to new views. Calling
	    // create() again on the same views would add a second text watcher.
	    setContentView(R.layout.closetelementlist);
	    this.onResume();
	    create();
	    // Restore must follow create(), because RefreshWithFilterBox reads the new filter box and
	    // casts the adapter that changeView has just installed. The filter is rerun with the
	    // values saved a few lines above.
	    onRestoreInstanceState(instanceState);
	    RefreshToolBar();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// The layout is set before super.onCreate runs, so the views already exist during the base
    	// class setup.
    	setContentView(R.layout.closetelementlist);
        super.onCreate(savedInstanceState);
        // Without an element list the screen returns with a cancel result. No filter dialog is
        // built, and create() is never called.
        if(elneFenApplication.closetElements==null)
        {
        	backWithResultCancel();
        }
        else
        {
        	// Parametros de entrada
			elneFenApplication.removeFilterClosetElements();
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				// Each extra is optional. A missing key leaves status, color and washing tip at
				// none, style and season at 0, and brand empty.
				elementStatus status = elementStatus.none;
				if (extras.containsKey("status"))
					status = elementStatus.values()[extras.getInt("status")];
				
				int style = 0;
				if (extras.containsKey("style"))
					style = extras.getInt("style");
				
				int season = 0;
				if (extras.containsKey("season"))
					season = extras.getInt("season");
				
				elementColor color = elementColor.none;
				if (extras.containsKey("color"))
					color = elementColor.values()[extras.getInt("color")];
				
				elementWashingTip washingTip = elementWashingTip.none;
				if (extras.containsKey("washingTip"))
					washingTip = elementWashingTip.values()[extras.getInt("washingTip")];
				
				// Category, subcategory and rating are not read from the extras, so they keep
				// whatever removeFilterClosetElements left.
				String brand = "";
				if (extras.containsKey("brand"))
					brand = extras.getString("brand");
				
				// The season extra selects exactly one flag: 1 autumn, 2 spring, 3 summer, 4
				// winter. For example season 3 sets only isForSummer. Any other value, including
				// the default 0, clears all four flags.
				if (season == 1)
					elneFenApplication.closetElementFilter.isForAutumn = true;
				else
					elneFenApplication.closetElementFilter.isForAutumn = false;
				if (season == 2)
					elneFenApplication.closetElementFilter.isForSpring = true;
				else
					elneFenApplication.closetElementFilter.isForSpring = false;
				if (season == 3)
					elneFenApplication.closetElementFilter.isForSummer = true;
				else
					elneFenApplication.closetElementFilter.isForSummer = false;
				if (season == 4)
					elneFenApplication.closetElementFilter.isForWinter = true;
				else
					elneFenApplication.closetElementFilter.isForWinter = false;
				
				elneFenApplication.closetElementFilter.status = status;
				elneFenApplication.closetElementFilter.style = style;
				elneFenApplication.closetElementFilter.color = color;
				elneFenApplication.closetElementFilter.washingTip = washingTip;
				elneFenApplication.closetElementFilter.brand = brand;
				
				// The filter is only rerun here when extras were supplied. Without extras the
				// filter still runs, because create() calls changeView, and changeView filters the
				// full list.
				elneFenApplication.closetElementFilter.filterClosetElements(elneFenApplication.closetElements);
			}
			closetElementFilterDialog = new ClosetElementFilterDialog(this, elneFenApplication);
			closetElementFilterDialog.setOnFilteredListener(new ClosetElementFilterDialog.OnFilteredListener() 
			{
	            public void onFiltered() 
	            {
	            	Refresh(null);
	            }
	        });
			create();
			RefreshToolBar();
        }
    }

    void create()
    {
    	super.create();

    	ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonBack);
    	imageButton.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
            	backWithResultOk();      		
            }
        });
    	
    	ImageButton imageButtonNew = (ImageButton) findViewById(R.id.imageButtonNew);
    	imageButtonNew.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// The image display mode is captured before the add screen starts, so
            	// onActivityResult can put it back when request code 1 returns.
            	currentshowImageType = elneFenApplication.showImageType;
            	ModifyOrNewClosetElement(actionType.add, new ClosetElement());
            }
        });
    	
    	ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButtonFilter);
        imageButton1.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// The text box is emptied first so the dialog filter is not combined with leftover
            	// search text. This also matches the Refresh(null) in the dialog listener.
            	EditText editText = (EditText)findViewById(R.id.editTextFilter);
            	editText.setText("");
            	closetElementFilterDialog.Filter();
            }
        });
        
        ImageButton imageButton2 = (ImageButton) findViewById(R.id.imageButtonShowType);
        imageButton2.setOnClickListener(new OnClickListener() 
        {
	       public void onClick(View v1) 
	       {
	        	// After the image display mode changes, only the adapter of the visible view is
	        	// notified. Its items then redraw with the new images while keeping the same
	        	// filtered data.
	        	elneFenApplication.changeShowImageType();
	        	switch(elneFenApplication.elementViewType)
				{
				case list:
					ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
					ClosetElementExpandableListAdapter adapter = (ClosetElementExpandableListAdapter) expandableListViewElements.getExpandableListAdapter();
					adapter.notifyDataSetChanged();
					break;
				case grid:
					GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements);  	
					ClosetElementGridArrayAdapter elementAdapter = (ClosetElementGridArrayAdapter)gridViewElements.getAdapter();
					elementAdapter.notifyDataSetChanged();
					break;
				case photo:
					SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
					ClosetElementArrayAdapter arrayAdapter = (ClosetElementArrayAdapter) galleryElements.getAdapter();
					arrayAdapter.notifyDataSetChanged();    				
					break;
				}
	        }
        });
        
        ImageButton imageButton3 = (ImageButton) findViewById(R.id.imageButtonStatistics);
        imageButton3.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// The menu is registered, opened and unregistered again, so a plain click shows it
            	// and a long press on the button does not. onCreateContextMenu picks the menu
            	// resource by the view id.
            	registerForContextMenu(v);
        		openContextMenu(v);
        		unregisterForContextMenu(v);
            }
        });
        
        ImageButton imageButton4 = (ImageButton) findViewById(R.id.imageButtonSort);
        imageButton4.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
            	registerForContextMenu(v);
        		openContextMenu(v);
        		unregisterForContextMenu(v);
            }
        });
        
        ImageButton imageButtonViewList = (ImageButton) findViewById(R.id.imageButtonViewList);
        // The three view-switch buttons exist only in some layouts, so each is wired only when
        // findViewById returns it.
        if (imageButtonViewList != null)
        imageButtonViewList.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
            {
            	onViewList();
            }
		});
        
        ImageButton imageButtonViewGrid = (ImageButton) findViewById(R.id.imageButtonViewGrid);
        if (imageButtonViewGrid != null)
        imageButtonViewGrid.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
            {
            	onViewGrid();
            }
		});
        
        ImageButton imageButtonViewPhoto = (ImageButton) findViewById(R.id.imageButtonViewPhoto);
        if (imageButtonViewPhoto != null)
        imageButtonViewPhoto.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View v) 
            {
        		onViewPhoto();
            }
		});
        
        ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
        expandableListViewElements.setOnChildClickListener(new OnChildClickListener() 
        {
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
			{
				// Aqui sé o índice do grupo e o índice do filho carregado
				ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
		        // The child comes from whatever adapter is attached to the list, so it follows the
		        // current text filter and grouping.
		        ClosetElement closetElement = (ClosetElement) expandableListViewElements.getExpandableListAdapter().getChild(groupPosition, childPosition);
		        elementsActions(closetElement);				
		        // Returning false reports the click as not consumed, so the list view's default
		        // child click handling still runs after the action dialog opens.
		        return false;
			}
		});
        
        GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements);
        gridViewElements.setOnItemClickListener(new OnItemClickListener() 
    	{ 
    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    	    {
    	    	GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements);  	
    	    	// The grid and the gallery look the element up by position in their own adapter.
    	    	// Positions are therefore in filtered and sorted order, not in the order of
    	    	// closetElements.
    	    	ClosetElement closetElement = ((ClosetElementGridArrayAdapter) gridViewElements.getAdapter()).getChild(position);
    	    	elementsActions(closetElement);
    	    }
		});
        // At 600 pixels of display width or more the grid uses four columns. Narrower screens keep
        // the column count from the layout.
        if(getWindowManager().getDefaultDisplay().getWidth() >=600)
        	gridViewElements.setNumColumns(4);
        
        SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
        galleryElements.setOnItemClickListener(new OnItemClickListener() 
    	{
    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    	    {
    	    	SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
    	    	ClosetElement closetElement = ((ClosetElementArrayAdapter) galleryElements.getAdapter()).getChild(position);
    	    	elementsActions(closetElement);
    	    }
		});        
        
        // changeView must run before the first Refresh, because Refresh casts and uses the adapter
        // installed for the current view type.
        changeView();                
        
        EditText editText = (EditText) findViewById(R.id.editTextFilter);
        editText.addTextChangedListener(new TextWatcher() 
        {
        	public void afterTextChanged(Editable s) 
        	{
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) 
			{
			}
			public void onTextChanged(CharSequence s, int start,int before, int count) 
			{
				// Every keystroke refreshes with the full box text. An emptied box arrives here as
				// an empty string, while RefreshWithFilterBox passes null in that case.
				Refresh(s.toString());
			}
		});
        
        Refresh(null);
        RefreshColors();
        
        // Keeps the keyboard closed when the screen opens, even though the filter box is an
        // editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    /**
     * Dims to alpha 80 and disables the button of the current view, and enables the other two. For
     * example, in grid view the list and photo buttons are enabled and the grid button is dimmed.
     * With no elements at all, all three are dimmed and disabled.
     */
    private void RefreshToolBar()
    {
    	ImageButton imageButtonViewList = (ImageButton) findViewById(R.id.imageButtonViewList);
        // Only the list button is null-checked. The grid and photo buttons are then used directly,
        // on the basis that a layout has either all three or none.
        if (imageButtonViewList != null)
        {
        	ImageButton imageButtonViewGrid = (ImageButton) findViewById(R.id.imageButtonViewGrid);
        	ImageButton imageButtonViewPhoto = (ImageButton) findViewById(R.id.imageButtonViewPhoto);  
        	if(elneFenApplication.closetElements.size()==0)
            {
        		imageButtonViewList.setAlpha(80);
        		imageButtonViewList.setEnabled(false);
        		imageButtonViewGrid.setAlpha(80);
        		imageButtonViewGrid.setEnabled(false);   
        		imageButtonViewPhoto.setAlpha(80);
        		imageButtonViewPhoto.setEnabled(false);
            }
        	else
        	{
	        	switch(elneFenApplication.elementViewType)
				{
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
    
    void RefreshColors()    
    {
    	super.RefreshColors();

    	ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonNew);
        // Each toolbar icon is tinted with a color filter built from the shared iconHueColor. The
        // optional view buttons are tinted only when present in the layout.
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        imageButton = (ImageButton) findViewById(R.id.imageButtonFilter);
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        imageButton = (ImageButton) findViewById(R.id.imageButtonShowType);
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        imageButton = (ImageButton) findViewById(R.id.imageButtonStatistics);
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        imageButton = (ImageButton) findViewById(R.id.imageButtonSort);
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        imageButton = (ImageButton) findViewById(R.id.imageButtonViewList);
        if (imageButton != null)
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        imageButton = (ImageButton) findViewById(R.id.imageButtonViewGrid);
        if (imageButton != null)
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        imageButton = (ImageButton) findViewById(R.id.imageButtonViewPhoto);
        if (imageButton != null)
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        TextView textView = (TextView) findViewById(R.id.textViewCount);
        textView.setTypeface(Constants.typeface);
        
        EditText editText = (EditText) findViewById(R.id.editTextFilter);
        editText.setTypeface(Constants.typeface);
    }
    
    /**
     * Installs a new adapter for the current view type, detaches the adapters of the two hidden
     * views and hides them, then refilters and refreshes. Detaching means only the visible view's
     * adapter keeps a reference to the element data.
     */
    private void changeView() 
	{
		ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
		GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements); 
		SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
		switch(elneFenApplication.elementViewType)
		{
		case list:
			gridViewElements.setAdapter(null);
			gridViewElements.setVisibility(View.GONE);
			galleryElements.setAdapter(null);
			galleryElements.setVisibility(View.GONE);
			ClosetElementExpandableListAdapter adapter = new ClosetElementExpandableListAdapter(this, elneFenApplication);
			expandableListViewElements.setAdapter(adapter);
			expandableListViewElements.setVisibility(View.VISIBLE);
			break;
		case grid:
			expandableListViewElements.setAdapter((ExpandableListAdapter) null);
			expandableListViewElements.setVisibility(View.GONE);
			galleryElements.setAdapter(null);
			galleryElements.setVisibility(View.GONE);
			ClosetElementGridArrayAdapter elementAdapter = new ClosetElementGridArrayAdapter(this, elneFenApplication, R.layout.listitem_closetelement_grid);  	
			gridViewElements.setAdapter(elementAdapter);
			gridViewElements.setVisibility(View.VISIBLE);
			break;
		case photo:
			expandableListViewElements.setAdapter((ExpandableListAdapter) null);
			expandableListViewElements.setVisibility(View.GONE);
			gridViewElements.setAdapter(null);
			gridViewElements.setVisibility(View.GONE);
			ClosetElementArrayAdapter arrayAdapter = new ClosetElementArrayAdapter(this, elneFenApplication, R.layout.galleryitem_full);
			galleryElements.setAdapter(arrayAdapter);
			galleryElements.setVisibility(View.VISIBLE);
			break;
		}
		// The filter is rerun over the whole element list before the refresh, so the new adapter
		// starts from the current filter result. Refresh then applies the text in the filter box.
		elneFenApplication.closetElementFilter.filterClosetElements(elneFenApplication.closetElements);
		RefreshWithFilterBox();
        // Asks the JVM to collect garbage after the old adapters are dropped. The request is only
        // a hint and may not run a collection.
        System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// showImageType is restored for every returning request code, including those the switch
		// ignores, such as 0. The value comes from currentshowImageType, which is set before each
		// launch.
		elneFenApplication.showImageType = currentshowImageType;
		switch (requestCode)
		{ 
			case 1: 		//Modify or New ClosetElement 
			case 2:	   		//ClosetElementViewer
			case 12:		//Get gallery image
			case 26:        //ElementStatusStatistics
				// For chart statistics the saved view type is put back whether or not the result
				// is OK. The refresh below runs only on RESULT_OK.
				if(requestCode == 26)
					elneFenApplication.elementViewType = currentElementViewType;
				if (resultCode == RESULT_OK) 
				{
					RefreshWithFilterBox();
			    	RefreshToolBar();
				} 
				break;
			case 3: 		// Send
				if (resultCode == RESULT_OK) 
				{
					Toast.makeText(this, getString(R.string.res_closetelement_sent),Toast.LENGTH_LONG).show();
				} 
				break;
			case 11:		// Importar fichero
				if (resultCode == RESULT_OK) 
				{
					Uri uri = data.getData();
					// The image URI is resolved to a file path where possible, with the URI path
					// as fallback. Only the folder part is kept: "/sdcard/DCIM/a.jpg" becomes
					// "/sdcard/DCIM/", trailing slash included. A path with no slash is passed on
					// whole.
					String selectedImagePath = getRealPathFromURI(uri);
					if(selectedImagePath==null)
						selectedImagePath = uri.getPath();
					int lastBarIndex = selectedImagePath.lastIndexOf('/');
					if(lastBarIndex>-1)
						selectedImagePath = selectedImagePath.substring(0,lastBarIndex+1);
					Intent intent = new Intent(this, GalleryImageList.class);
			        intent.putExtra("Path", selectedImagePath);
			        // Lanzar ImageList activity
                	startActivityForResult(intent, 12);
				} 
				break;
		}
	}
	
    /**
     * Refreshes with the text in the filter box; an empty box means no text filter.
     */
    private void RefreshWithFilterBox()
    {
    	EditText editText = (EditText)findViewById(R.id.editTextFilter);
    	// An empty box becomes null so Refresh applies no text filter. Any other text is passed
    	// through as typed.
    	Refresh(editText.getText().length()==0 ? null : editText.getText().toString());
    }

   /**
    * Applies the text filter to the adapter of the current view and writes the matching count.
    * Wide screens of 600 pixels or more use a formatted string. Narrow screens show the bare
    * numbers, with the list view's group count on a second line. It then sets the enabled state of
    * the filter, statistics, show-type and sort buttons.
    */
   private void Refresh(String filter) 
   {
        TextView textView = (TextView) findViewById(R.id.textViewCount);
    	switch(elneFenApplication.elementViewType)
		{
		case list:
			ExpandableListView expandableListViewElements = (ExpandableListView) findViewById(R.id.expandableListViewElements);
	        ClosetElementExpandableListAdapter adapter = (ClosetElementExpandableListAdapter)expandableListViewElements.getExpandableListAdapter();
	        // The list view filters by rebuilding its children directly. The grid and the gallery
	        // go through their adapter's Filter instead.
	        adapter.refreshChildrens(filter);
	        if(getWindowManager().getDefaultDisplay().getWidth() >=600)
	        	textView.setText(String.format(getString(R.string.res_itemsincategories), elneFenApplication.CountfilterClosetElements(filter), adapter.getGroupCount()));
	        else
	        	textView.setText(String.valueOf(elneFenApplication.CountfilterClosetElements(filter))+"\n"+String.valueOf(adapter.getGroupCount()));
			break;
		case grid:
			GridView gridViewElements = (GridView)findViewById(R.id.gridviewElements);  	
			ClosetElementGridArrayAdapter elementAdapter = (ClosetElementGridArrayAdapter)gridViewElements.getAdapter();
	        // Android Filter runs its filtering off the UI thread and publishes later. The count
	        // text is therefore taken from CountfilterClosetElements, not from the adapter's
	        // contents.
	        elementAdapter.getFilter().filter(filter);
	        if(getWindowManager().getDefaultDisplay().getWidth() >=600)
	        	textView.setText(String.format(getString(R.string.res_items), elneFenApplication.CountfilterClosetElements(filter)));
	        else
	        	textView.setText(String.valueOf(elneFenApplication.CountfilterClosetElements(filter)));
			break;
		case photo:
			SmoothlyScrollGallery galleryElements = (SmoothlyScrollGallery)findViewById(R.id.galleryElements);
			ClosetElementArrayAdapter ad = (ClosetElementArrayAdapter) galleryElements.getAdapter();
	        ad.getFilter().filter(filter);
	        ad.notifyDataSetChanged();	        
	        if(getWindowManager().getDefaultDisplay().getWidth() >=600)
	        	textView.setText(String.format(getString(R.string.res_items), elneFenApplication.CountfilterClosetElements(filter)));
	        else
	        	textView.setText(String.valueOf(elneFenApplication.CountfilterClosetElements(filter)));
			break;
		}
        
        ImageButton imageButtonFilter = (ImageButton) findViewById(R.id.imageButtonFilter);
        ImageButton imageButtonStatistics = (ImageButton) findViewById(R.id.imageButtonStatistics);
        if(elneFenApplication.closetElementFilter != null)
        	imageButtonFilter.setImageDrawable(elneFenApplication.closetElementFilter.getFilterBitmap(this));
        
        // The filter and statistics buttons depend on the total element count, so a text filter
        // with no matches leaves them usable.
        if(elneFenApplication.closetElements.size()==0)
        {
        	imageButtonFilter.setAlpha(80);
        	imageButtonFilter.setEnabled(false);
        	imageButtonStatistics.setAlpha(80);
        	imageButtonStatistics.setEnabled(false);  
        }
        else
        {
        	imageButtonFilter.setAlpha(255);
        	imageButtonFilter.setEnabled(true);
        	imageButtonStatistics.setAlpha(255);
        	imageButtonStatistics.setEnabled(true);
        }
        
        ImageButton imageButtonShowType = (ImageButton) findViewById(R.id.imageButtonShowType);
        ImageButton imageButtonSort = (ImageButton) findViewById(R.id.imageButtonSort);
        // The sort icon is picked by the ordinal of the current sort criterion, so it changes
        // whenever sort() stores a new criterion and refreshes.
        imageButtonSort.setImageDrawable(elneFenApplication.getSortBitmap(elneFenApplication.elementSortCriter.ordinal()));
        // Show-type and sort depend on the filtered count. For example, typing text that matches
        // nothing disables both while filter and statistics stay enabled.
        if(elneFenApplication.CountfilterClosetElements(filter)==0)
        {
        	imageButtonShowType.setAlpha(80);
        	imageButtonShowType.setEnabled(false);
        	imageButtonSort.setAlpha(80);
        	imageButtonSort.setEnabled(false);
        }
        else
        {
        	imageButtonShowType.setAlpha(255);
        	imageButtonShowType.setEnabled(true);
        	imageButtonSort.setAlpha(255);
        	imageButtonSort.setEnabled(true);
        }
	}
     
     private void ModifyOrNewClosetElement(actionType actionTypeElement, ClosetElement closetElement)
     {
     	// In a package whose name contains ".lite", adding stops at 500 elements: with 500
     	// elements an add shows the warning, while a modify still proceeds. The copy action also
     	// goes through here as an add, so it is capped too.
     	if(getPackageName().toLowerCase(Locale.getDefault()).contains(".lite") && actionTypeElement==actionType.add && elneFenApplication.closetElements.size()>=500)
 		{
 			Utils.showErrorLiteVersion(this, String.format(getString(R.string.res_liteversionwarning),500,100,100, GenericUtils.GetAppStoreName(Constants.apkOutputType)));
 		}
         else
         {
	     	Intent intent = new Intent(this, ClosetElementAdd.class);
	     	// The element and the action reach the edit screen through the shared application
	     	// object, not through intent extras. That screen returns with request code 1.
	     	elneFenApplication.selectedClosetElement = closetElement;
	     	elneFenApplication.selectedClosetElementAction = actionTypeElement;
	     	startActivityForResult(intent, 1);
         }
     }
     
     private void elementsActions(final ClosetElement closetElement)
     {
    	// The image display mode is captured here because most actions below launch other screens,
    	// and onActivityResult restores it on return.
    	currentshowImageType = elneFenApplication.showImageType;    	
    	// The array index of each entry is the value of which in the switch below. Reordering the
    	// entries requires reordering the cases to match.
    	AlertDialogElement[] alertDialogElements = new AlertDialogElement[12];
    	alertDialogElements[0] = new AlertDialogElement(R.string.res_delete, com.library.mapview.R.drawable.delete);
    	alertDialogElements[1] = new AlertDialogElement(R.string.res_edit, R.drawable.edit);
    	alertDialogElements[2] = new AlertDialogElement(R.string.res_view, R.drawable.view_);
    	alertDialogElements[3] = new AlertDialogElement(R.string.res_send, R.drawable.send);
    	alertDialogElements[4] = new AlertDialogElement(R.string.res_setfortoday, R.drawable.calendar);
    	alertDialogElements[5] = new AlertDialogElement(R.string.res_copy, R.drawable.copy);
    	alertDialogElements[6] = new AlertDialogElement(R.string.res_statistics, R.drawable.statistics);
    	alertDialogElements[7] = new AlertDialogElement(R.string.res_changestatus, R.drawable.frontback);
    	alertDialogElements[8] = new AlertDialogElement(R.string.res_outfitlink, R.drawable.link);
    	alertDialogElements[9] = new AlertDialogElement(R.string.res_notoutfitlink, R.drawable.notlink);
    	alertDialogElements[10] = new AlertDialogElement(R.string.res_newoutfit, R.drawable.weartoday);
    	alertDialogElements[11] = new AlertDialogElement(R.string.res_newpacking, R.drawable.packing_small);
    	
 		ListAdapter alertDialogAdapter = new AlertDialogAdapter(this, elneFenApplication, alertDialogElements);
 		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 		alertDialog.setSingleChoiceItems(alertDialogAdapter, -1, new DialogInterface.OnClickListener() 
 		{
 			public void onClick(DialogInterface dialog, int which) 
 			{
 				switch(which)
 				{ 
 					case 0: //Delete
 		        	 	AlertDialog.Builder builder = new AlertDialog.Builder(ClosetElementList.this);
 		                builder.setMessage(String.format(getString(R.string.res_delete_question), getString(R.string.res_closetelement).toLowerCase(Locale.getDefault())));
 		                builder.setCancelable(false);
 		                builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() 
 		                {
 	 	                   public void onClick(DialogInterface dialog, int id) 
 	 	                   {
 	 	                        // Primeiro comprovar que o elemento não está sendo utilizado para notificá-lo
 	 	                        String msg = elneFenApplication.closetElementInUse(closetElement);
 	 	                        if(msg.length()>0)
 	 	                        {
 	 	                        	AlertDialog.Builder builderAux = new AlertDialog.Builder(ClosetElementList.this);
 	 	                        	builderAux.setMessage(msg);
 	 	                        	builderAux.setCancelable(false);
 	 	                        	builderAux.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener()
 	 	                        	{
 	 	                        		public void onClick(DialogInterface dialog, int id) 
 	 	                        	    {	
 				                        	   // The list and toolbar are refreshed only when
 				                        	   // removeClosetElement reports success, so a failed
 				                        	   // removal leaves the view unchanged.
 				                        	   if(elneFenApplication.removeClosetElement(ClosetElementList.this, closetElement))
 				                        	   {
 				                        		   RefreshWithFilterBox();
 				                        		   RefreshToolBar();
 				                        	   }
 	 	                        	    }
 	 	                        	}); 
 	 	                        	builderAux.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() 
 	 	                        	{
 	 	                        		public void onClick(DialogInterface dialog, int id) 
 	 	                        		{
 	 	                        		   dialog.cancel();
 	 	                        		}
 	 	                        	});
 	 	                        	builderAux.show(); 
 	 	                        }
 	 	                        else
 	 	                        {
			                        	if(elneFenApplication.removeClosetElement(ClosetElementList.this, closetElement))
			                        	{
			                        		RefreshWithFilterBox();
			                        		RefreshToolBar();
			                        	}
 	 	                        }
 	 	                   }
 	                    });
 		                
 		                builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() 
 		                {
 	 	                   public void onClick(DialogInterface dialog, int id) 
 	 	                   {
 	 	                        dialog.cancel();
 	 	                   }
 	                    });
 	                    builder.show();
 					break;
 					
 					case 1: //Modify
 						ModifyOrNewClosetElement(actionType.modify, closetElement);
 					break;
 					
 					case 2: //View
 						Intent intent = new Intent(ClosetElementList.this, ClosetElementViewer.class);
 				     	elneFenApplication.selectedClosetElement = closetElement;
 				     	startActivityForResult(intent, 2);
 					break; 						
 					
 					case 3: //Send  
 						// Builds the shared text line by line, leaving out any field that is unset
 						// or empty. Purchase date is the only line always added. Size is followed
 						// by a blank line, and the description by two.
 						String description="";
 	                	Style style = elneFenApplication.getStyleById(closetElement.style);
 	                	Style styleSecond = elneFenApplication.getStyleById(closetElement.styleSecond);
 	                	if(style!=null && styleSecond==null)
 	                	{
 	                		description += getString(R.string.res_style) +": "+ style.name + "\n";
 	                	}
 	                	else if(style==null && styleSecond!=null)
 	                	{
 	                		description += getString(R.string.res_style) +": "+ styleSecond.name + "\n";
 	                	}
 	                	else if(style!=null && styleSecond!=null)
 	                	{
 	                		description += getString(R.string.res_style) +": "+ style.name + ", " + styleSecond.name + "\n";
 	                	}
 	                	
 	                	// Three color cases. Only the first color set gives one name, and only the
 	                	// second gives the other. When the first is set, the earlier branches
 	                	// guarantee the second is also set, so both names are listed. With both
 	                	// colors at none, no color line is written.
 	                	if(closetElement.color != elementColor.none && closetElement.colorSecond == elementColor.none)
 	                		description += getString(R.string.res_color) +": "+ getResources().getStringArray(R.array.res_colors)[closetElement.color.ordinal()] +"\n";
 	                	else if(closetElement.color == elementColor.none && closetElement.colorSecond != elementColor.none)
 	                		description += getString(R.string.res_color) +": "+ getResources().getStringArray(R.array.res_colors)[closetElement.colorSecond.ordinal()] +"\n";
 						else if(closetElement.color != elementColor.none)
 							description += getString(R.string.res_color) +": "+ getResources().getStringArray(R.array.res_colors)[closetElement.color.ordinal()] +", "+ getResources().getStringArray(R.array.res_colors)[closetElement.colorSecond.ordinal()] +"\n";
 	                	
 	                	Category category = elneFenApplication.getCategoryById(closetElement.category);
 	                	if(category!=null)
 	                	{
 	                		description += getString(R.string.res_category) +": "+ category.name + "\n";
 	                		SubCategory subCategory = elneFenApplication.getSubCategoryById(category, closetElement.subCategory);
 	 	                	if(subCategory!=null)
 	 	                		description += getString(R.string.res_subcategory) +": "+ subCategory.name + "\n";
 	                	}
 	                	
 	                	if(closetElement.brand!=null && !closetElement.brand.equals(""))
 	                		description += getString(R.string.res_brand) +": "+ closetElement.brand + "\n";

 	                	if(closetElement.size!=null && !closetElement.size.equals(""))
 	                		description += getString(R.string.res_size) +": "+ closetElement.size + "\n\n";

 	                	if(closetElement.shop!=null && !closetElement.shop.equals(""))
 	                		description += getString(R.string.res_shop) +": "+ closetElement.shop + "\n";
 	                	
 	                	// A price of exactly 0.0 is treated as no price and left out. Otherwise it
 	                	// is formatted with its currency in brackets.
 	                	if(closetElement.price!=0.0)
 	                	   description += getString(R.string.res_price) +": "+ GenericUtils.currencyFormat(closetElement.price)+" ("+closetElement.currency+")" + "\n";

 	                	description += getString(R.string.res_purchasedate) +": "+ GenericUtils.calendarToString(closetElement.purchaseDate) + "\n\n";
 	                	
 	                	if(closetElement.description!=null && !closetElement.description.equals(""))
 	                		description += getString(R.string.res_description) +": "+ closetElement.description + "\n\n\n";
 	                	
 	                    new ShareDialog(ClosetElementList.this, closetElement.name, description, closetElement.getImage(elneFenApplication), closetElement.getImageBack(elneFenApplication));
 	                    // The element's images are loaded for the share dialog, and clearImages
 	                    // runs once the dialog has been built.
 	                    closetElement.clearImages();
 					break; 						
 					
 					case 4: //Set for today 
 						SetFor(closetElement);
 					break;
 									
 					case 5: //Copy 
 						// A clone of the element goes through the add path, so saving it creates a
 						// new element rather than changing the original.
 						ModifyOrNewClosetElement(actionType.add, closetElement.clone(elneFenApplication));
 						closetElement.clearImages();
 					break;
 					
 					case 6: //Statistics
 				    	Intent statisticsIntent = new Intent(ClosetElementList.this, UsesStatistics.class);
 				    	elneFenApplication.selectedClosetElement = closetElement;
 			            startActivityForResult(statisticsIntent, 0);
 					break;
 					
 					case 7: //Change status 				    	
 					{
 						AlertDialogElement[] alertDialogStatuses = new AlertDialogElement[6];
 				    	// Status names come from res_statuses by index, and the chosen index is
 				    	// used as an elementStatus ordinal. Both must list statuses in the same
 				    	// order. The third argument is false only for the entry matching the
 				    	// current status.
 				    	alertDialogStatuses[0] = new AlertDialogElement(getResources().getStringArray(R.array.res_statuses)[0], -1, (closetElement.status.ordinal()!=0));
 				    	alertDialogStatuses[1] = new AlertDialogElement(getResources().getStringArray(R.array.res_statuses)[1], R.drawable.laundry, (closetElement.status.ordinal()!=1));
 				    	alertDialogStatuses[2] = new AlertDialogElement(getResources().getStringArray(R.array.res_statuses)[2], R.drawable.label_ir_tallm, (closetElement.status.ordinal()!=2));
 				    	alertDialogStatuses[3] = new AlertDialogElement(getResources().getStringArray(R.array.res_statuses)[3], R.drawable.wish, (closetElement.status.ordinal()!=3));
 				    	alertDialogStatuses[4] = new AlertDialogElement(getResources().getStringArray(R.array.res_statuses)[4], R.drawable.lentout, (closetElement.status.ordinal()!=4));
 				    	alertDialogStatuses[5] = new AlertDialogElement(getResources().getStringArray(R.array.res_statuses)[5], R.drawable.delivery, (closetElement.status.ordinal()!=5));
 				    	
 				 		ListAdapter alertDialogStatusAdapter = new AlertDialogAdapter(ClosetElementList.this, elneFenApplication, alertDialogStatuses);
 				 		AlertDialog.Builder alertDialogStatus = new AlertDialog.Builder(ClosetElementList.this);
 				 		alertDialogStatus.setSingleChoiceItems(alertDialogStatusAdapter, -1, new DialogInterface.OnClickListener() 
 				 		{
 				 			public void onClick(DialogInterface dialogStatus, int which) 
 				 			{
 	 				 			// Picking the current status does nothing and leaves the dialog
 	 				 			// open. A different status clears the element's notifications,
 	 				 			// stamps the current time, clears the person, and saves before the
 	 				 			// list refreshes.
 	 				 			if(closetElement.status != elementStatus.values()[which])
 				 				{
 	 				 			  elneFenApplication.removeClosetElementNotifications(closetElement);
 	 				 			  closetElement.status = elementStatus.values()[which];
 	 				 			  closetElement.statusDate = Calendar.getInstance();
 	 				 			  closetElement.statusPerson = "";
 	 				 			  elneFenApplication.modifyClosetElementStatus(ClosetElementList.this, closetElement.id, closetElement.name, which, closetElement.statusDate, closetElement.statusPerson);
 	 				 			  dialogStatus.dismiss();		 
 	 					          RefreshWithFilterBox();
             	                }
 				 		    }
 			            });
 				 		alertDialogStatus.show();
 					} 
 					break;
 					
 					case 8: //View Outfits
 			            Intent outfitsIntent = new Intent(ClosetElementList.this, OutfitList.class);
 			            outfitsIntent.putExtra("idClosetElementUsed", closetElement.id);
 			            startActivityForResult(outfitsIntent, 0);
 					break;
 					
 					case 9: //View Outfits Not
 			            Intent outfitsIntentNot = new Intent(ClosetElementList.this, OutfitList.class);
 			            outfitsIntentNot.putExtra("idClosetElementNotUsed", closetElement.id);
 			            startActivityForResult(outfitsIntentNot, 0);
 					break;
 					
 					case 10: // New Outfit 
 						{
 			 	     	Intent outfitIntent = new Intent(ClosetElementList.this, OutfitAdd.class);
 			 	     	ClosetElementInOutfit closetElementTemp = new ClosetElementInOutfit(closetElement);
 			 	     	Outfit outfit = new Outfit();
 			 	     	outfit.closetElementsInOutfit.add(closetElementTemp);
 			 	     	// The one-element outfit is laid out against the toolbar width, halved in
 			 	     	// landscape. For example, an 800 pixel toolbar gives a width of 400 in
 			 	     	// landscape and 800 in portrait.
 			 	     	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
 			 	     		elneFenApplication.organizeClosetElementsInOutfitAsTable(outfit.closetElementsInOutfit, ((LinearLayout)findViewById(R.id.linearLayoutToolbar)).getWidth()/2);
 			 	     	else
 			 	     		elneFenApplication.organizeClosetElementsInOutfitAsTable(outfit.closetElementsInOutfit, ((LinearLayout)findViewById(R.id.linearLayoutToolbar)).getWidth());
 			 	     	// The new outfit reaches the outfit editor through the shared application
 			 	     	// object together with the add action. The result comes back as request
 			 	     	// code 0, which only restores showImageType.
 			 	     	elneFenApplication.selectedOutfit = outfit;			 	     	 
 			 	     	elneFenApplication.selectedOutfitAction = actionType.add;
 			 	     	startActivityForResult(outfitIntent, 0); 	     	
 						}
 					break;
 					
 					case 11: // New Packing 
 						{
 			 	     	Intent packingIntent = new Intent(ClosetElementList.this, PackingAdd.class);
 			 	     	Packing packing = new Packing();
 			 	     	packing.objects.add(new BasicObjectInPacking(closetElement));
 			 	     	elneFenApplication.selectedPacking = packing;			 	     	 
 			 	     	elneFenApplication.selectedPackingAction = actionType.add;
 			 	     	startActivityForResult(packingIntent, 0); 	     	
 						}
 					break;
 				}
 				// Closes the action list after any choice. Confirmation and status dialogs opened
 				// by a case are separate dialogs and stay up.
 				dialog.dismiss();
 		    }
 		});
 		alertDialog.show();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) 
	{
    	getMenuInflater().inflate(R.menu.menu_closetelementlist, menu);
		return true;
	}
    
	@Override  
	public boolean onPrepareOptionsMenu(Menu menu)  
	{
		// All items except featured apps are tinted through SetColorToMenuItem.
		for (int x = 0; x < menu.size(); x++)  
		{
			if(menu.getItem(x).getItemId() != R.id.menu_featuredapps)
				SetColorToMenuItem(menu.getItem(x));
		}
		// Menu items are addressed by position, not by id. Item 5 is enabled only while online,
		// and items 0 to 2 are the list, grid and photo view switches. The menu resource must keep
		// that order.
		if(GenericUtils.isOnline(this))
			menu.getItem(5).setEnabled(true);
		else
			menu.getItem(5).setEnabled(false);
		
		// With no elements all three view switches are disabled. Otherwise only the switch for the
		// current view is disabled, matching RefreshToolBar.
		if(elneFenApplication.closetElements.size()==0)
        {
        	menu.getItem(0).setEnabled(false);
        	menu.getItem(1).setEnabled(false);
        	menu.getItem(2).setEnabled(false); 
        }        
        else
        {
        	switch(elneFenApplication.elementViewType)
        	{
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
	
	private void onViewList()
	{
		// Each view switch stores the new type on the shared application object, rebuilds the view
		// with its adapter, and then updates the toolbar buttons.
		elneFenApplication.elementViewType = viewType.list;
    	changeView();
    	RefreshToolBar();
	}
	
	private void onViewGrid()
	{
		elneFenApplication.elementViewType = viewType.grid;
    	changeView();
    	RefreshToolBar();
	}
	
	private void onViewPhoto()
	{
		elneFenApplication.elementViewType = viewType.photo;
    	changeView();
    	RefreshToolBar();
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{ 
			case R.id.menu_view_list:
				onViewList();		    			
				return true;
				
			case R.id.menu_view_grid:
				onViewGrid();
				return true;
				
	        case R.id.menu_view_photo:
	        	onViewPhoto();
	        	return true;
				
	        case R.id.menu_import_gallery:
				currentshowImageType = elneFenApplication.showImageType;
				// Buscar imagen en la galería
				try 
				{
					Intent intent;
					// Below API level 19 the picker is a GET_CONTENT request limited to images.
					// From 19 on it picks from the external media store images. A failure to start
					// either shows an error instead of crashing.
					if (Build.VERSION.SDK_INT < 19) 
					{
						intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
					} 
					else 
					{
						intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					startActivityForResult(intent, 11);
				} catch (Exception e) 
				{
					GenericUtils.showError(this, getString(R.string.res_errorgetimagefromgallery));
				}
				return true;			
       }
       return super.onOptionsItemSelected(item); 
	}
	
    // Ordenar la Lista
    private void sort(elementSortCriteria elementSortCriter, sortType elementSortType)
    {
      // Only the shared sort fields are changed here, and no list is reordered in this method. The
      // new order takes effect through the refresh that follows.
      elneFenApplication.elementSortType=elementSortType;
      elneFenApplication.elementSortCriter=elementSortCriter;

      RefreshWithFilterBox();
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        if(v.getId() == R.id.imageButtonStatistics)
        {
        	inflater.inflate(R.menu.contextmenu_closetelementlist_statistics, menu);
        }
        else if(v.getId() == R.id.imageButtonSort)
        {
        	inflater.inflate(R.menu.contextmenu_closetelementlist_sort, menu);
        	// Every item is enabled first, so the item disabled for a previous sort setting does
        	// not stay disabled.
        	for (int x = 0; x < menu.size(); x++)  
			{
        		menu.getItem(x).setEnabled(true);
			}
        	// Disables the entry for the sort already in effect, addressed by position: 0 none, 1
        	// and 2 id, 3 and 4 name, 5 and 6 rating, 7 and 8 color, 9 and 10 purchase date, 11
        	// and 12 price, 13 and 14 category, 15 and 16 style. Ascending comes first in each
        	// pair, so name descending disables item 4.
        	switch(elneFenApplication.elementSortCriter)
      	    {
      	    	case none:
      	    		menu.getItem(0).setEnabled(false);
      	    		break;
      	    		
      	    	case name:
      	    		if(elneFenApplication.elementSortType==sortType.ascending)
      	    			menu.getItem(3).setEnabled(false);
      	    		else
      	    			menu.getItem(4).setEnabled(false);
      	    		break;
 		
      	    	case rating:
      	    		if(elneFenApplication.elementSortType==sortType.ascending)
      	    			menu.getItem(5).setEnabled(false);
      	    		else
      	    			menu.getItem(6).setEnabled(false);
      	    		break;
      	    		
      	    	case color:
  	 	    		if(elneFenApplication.elementSortType==sortType.ascending)
  	 	    			menu.getItem(7).setEnabled(false);
  	 	    		else
  	 	    			menu.getItem(8).setEnabled(false);
  	 	    		break;
  	 	    		
      	    	case purchaseDate:
  	 	    		if(elneFenApplication.elementSortType==sortType.ascending)
  	 	    			menu.getItem(9).setEnabled(false);
  	 	    		else
  	 	    			menu.getItem(10).setEnabled(false);
  	 	    		break;
  	 	    		
      	    	case price:
  	 	    		if(elneFenApplication.elementSortType==sortType.ascending)
  	 	    			menu.getItem(11).setEnabled(false);
  	 	    		else
  	 	    			menu.getItem(12).setEnabled(false);
  	 	    		break;
  	 	    		
      	    	case id:
        			if(elneFenApplication.elementSortType==sortType.ascending)
        				menu.getItem(1).setEnabled(false);
        			else
        				menu.getItem(2).setEnabled(false);
        			break;		            		
      	                		
      	    	case category:
  	 	    		if(elneFenApplication.elementSortType==sortType.ascending)
  	 	    			menu.getItem(13).setEnabled(false);
  	 	    		else
  	 	    			menu.getItem(14).setEnabled(false);
  	 	    		break;
  	 	    		
      	    	case style:
  	 	    		if(elneFenApplication.elementSortType==sortType.ascending)
  	 	    			menu.getItem(15).setEnabled(false);
  	 	    		else
  	 	    			menu.getItem(16).setEnabled(false);
  	 	    		break;
  	 	    		
  	 	    	default:
  	 	    		break;	
      	    }
        }           
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	boolean bReturn = true;
    	// The image display mode is captured before any choice, so the statistics screens launched
    	// below return to the same mode.
    	currentshowImageType = elneFenApplication.showImageType;
        switch (item.getItemId()) 
        {
        	case R.id.menu_none:
        		sort(elementSortCriteria.none, sortType.ascending);
     			break;
        		
        	case R.id.menu_idascending:
      			sort(elementSortCriteria.id, sortType.ascending);
      			break;
      		case R.id.menu_iddescending:
      			sort(elementSortCriteria.id, sortType.descending);
      			break;
      		case R.id.menu_nameascending:
				sort( elementSortCriteria.name, sortType.ascending);
				break;
			case R.id.menu_namedescending:
				sort( elementSortCriteria.name, sortType.descending);
				break;			
			case R.id.menu_ratingascending:
				sort( elementSortCriteria.rating, sortType.ascending);
				break;
			case R.id.menu_ratingdescending:
				sort( elementSortCriteria.rating, sortType.descending);
				break;
			case R.id.menu_colorascending:
				sort( elementSortCriteria.color, sortType.ascending);
				break;
			case R.id.menu_colordescending:
				sort( elementSortCriteria.color, sortType.descending);
				break;
			case R.id.menu_purchasedateascending:
				sort( elementSortCriteria.purchaseDate, sortType.ascending);
				break;
			case R.id.menu_purchasedatedescending:
				sort( elementSortCriteria.purchaseDate, sortType.descending);
				break;
			case R.id.menu_priceascending:
				sort( elementSortCriteria.price, sortType.ascending);
				break;
			case R.id.menu_pricedescending:
				sort( elementSortCriteria.price, sortType.descending);
				break;
			case R.id.menu_categoryascending:
				sort( elementSortCriteria.category, sortType.ascending);
				break;
			case R.id.menu_categorydescending:
				sort( elementSortCriteria.category, sortType.descending);
				break;
			case R.id.menu_styleascending:
				sort( elementSortCriteria.style, sortType.ascending);
				break;
			case R.id.menu_styledescending:
				sort( elementSortCriteria.style, sortType.descending);
				break;
			
			case R.id.menu_topten:
				// Statisticas TopTen
		        Intent topTenIntent = new Intent(this, TopTenStatistics.class);
		        topTenIntent.putExtra("TopTenStatisticsType", TopTenStatisticsTypes.ClosetElement.ordinal());
		        startActivityForResult(topTenIntent, 0);
				break;
				
			case R.id.menu_toptenbycategory:
				//Statistics TopTenByCategory
		        Intent toptencategoryIntent = new Intent(this, TopTenByCategoryStatistics.class);
		        startActivityForResult(toptencategoryIntent, 0);
				break;
				
			case R.id.menu_purchases:
				//Statistics Purchases
		        Intent purchasesIntent = new Intent(this, PurchasesStatistics.class);
		        startActivityForResult(purchasesIntent, 0);
				break;
				
			case R.id.menu_neverused:
				// Statisticas NeverUsed
		        Intent neverusedIntent = new Intent(this, NeverUsedStatistics.class);
		        neverusedIntent.putExtra("NeverUsedStatisticsType", NeverUsedStatisticsTypes.ClosetElement.ordinal());
		        startActivityForResult(neverusedIntent, 0);
				break;
				
			case R.id.menu_elementstatus:
				// Statisticas ElementStatusStatistics
		        Intent elementstatusIntent = new Intent(this, ElementStatusStatistics.class);
		        elementstatusIntent.putExtra("ChartStatisticsTypes", ChartStatisticsTypes.Status.ordinal());
		        elementstatusIntent.putExtra("ObjectType", TopTenStatisticsTypes.ClosetElement.ordinal());
		        // The chart statistics screens use request code 26 after saving the view type, so
		        // onActivityResult can put it back when they return.
		        currentElementViewType = elneFenApplication.elementViewType;
		        startActivityForResult(elementstatusIntent, 26);
				break;
			
			case R.id.menu_counter:
				// Statisticas CounterStatistics
		        Intent counterStatisticsIntent = new Intent(this, CounterStatistics.class);
		        counterStatisticsIntent.putExtra("ObjectType", TopTenStatisticsTypes.ClosetElement.ordinal());
		        startActivityForResult(counterStatisticsIntent, 0);
				break;
			
			case R.id.menu_style:
				// Statisticas Style
				Intent styleStatisticsIntent = new Intent(this,  ElementStatusStatistics.class);
				styleStatisticsIntent.putExtra("ChartStatisticsTypes", ChartStatisticsTypes.Style.ordinal());
				styleStatisticsIntent.putExtra("ObjectType", TopTenStatisticsTypes.ClosetElement.ordinal());
				currentElementViewType = elneFenApplication.elementViewType;
		        startActivityForResult(styleStatisticsIntent, 26);
				break;
				
			case R.id.menu_season:
				// Statisticas Season
		        Intent seasonStatisticsIntent = new Intent(this,  ElementStatusStatistics.class);
		        seasonStatisticsIntent.putExtra("ChartStatisticsTypes", ChartStatisticsTypes.Season.ordinal());
		        seasonStatisticsIntent.putExtra("ObjectType", TopTenStatisticsTypes.ClosetElement.ordinal());
		        currentElementViewType = elneFenApplication.elementViewType;
		        startActivityForResult(seasonStatisticsIntent, 26);
				break;
				
			case R.id.menu_color:
				// Statisticas Color
		        Intent colorStatisticsIntent = new Intent(this,  ElementStatusStatistics.class);
		        colorStatisticsIntent.putExtra("ChartStatisticsTypes", ChartStatisticsTypes.Color.ordinal());
		        colorStatisticsIntent.putExtra("ObjectType", TopTenStatisticsTypes.ClosetElement.ordinal());
		        currentElementViewType = elneFenApplication.elementViewType;
		        startActivityForResult(colorStatisticsIntent, 26);
				break;
				
			case R.id.menu_washingTip:
				// Statisticas WashingTip
		        Intent washingTipStatisticsIntent = new Intent(this,  ElementStatusStatistics.class);
		        washingTipStatisticsIntent.putExtra("ChartStatisticsTypes", ChartStatisticsTypes.WashingTip.ordinal());
		        washingTipStatisticsIntent.putExtra("ObjectType", TopTenStatisticsTypes.ClosetElement.ordinal());
		        currentElementViewType = elneFenApplication.elementViewType;
		        startActivityForResult(washingTipStatisticsIntent, 26);
				break;
				
			case R.id.menu_brand:
				// Statisticas Brand
		        Intent brandStatisticsIntent = new Intent(this,  ElementStatusStatistics.class);
		        currentElementViewType = elneFenApplication.elementViewType;
		        brandStatisticsIntent.putExtra("ChartStatisticsTypes", ChartStatisticsTypes.Brand.ordinal());
		        brandStatisticsIntent.putExtra("ObjectType", TopTenStatisticsTypes.ClosetElement.ordinal());
		        startActivityForResult(brandStatisticsIntent, 26);
				break;
			
			default:
				// Unhandled items fall through to the base context menu handler.
				bReturn = super.onContextItemSelected(item); 
				break;
       }
        return bReturn;
    }
}
