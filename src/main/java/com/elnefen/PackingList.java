/*
 * Shows the packings held in the shared application object in one of three views: list, grid or
 * photo gallery. A text field filters them live, and a label shows how many match. Only the view
 * named by packingViewType holds an adapter: changeView swaps adapters and visibility, and Refresh
 * re-filters whichever adapter is active and updates the toolbar. Tapping a packing opens an
 * action dialog that deletes, edits, views, shares or copies it; edit and view hand the packing to
 * the next screen through fields on the application object. Sort and statistics choices come from
 * context menus opened by plain clicks, and the sort settings are also stored on the application
 * object.
 */
package com.elnefen;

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

import java.util.Locale;

public class PackingList extends BasicActivity
{

	@Override 
	protected void onDestroy()
	{	
		// Clears the selection and the temporary object list held by the shared application, so
		// the next screen does not see state left behind by this one.
		elneFenApplication.selectedPacking=null;
		if (elneFenApplication.basicObjectsInPackingTemporal!=null){
			elneFenApplication.basicObjectsInPackingTemporal.clear();
			elneFenApplication.basicObjectsInPackingTemporal=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		super.onConfigurationChanged(newConfig); 
 		// Setting the layout again inflates new views, so every listener, adapter and color filter
 		// is lost; create and RefreshToolBar below rebuild them for the new configuration.
 		setContentView(R.layout.packinglist);
 		onResume();

    	create();   
    	RefreshToolBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The layout is set before super.onCreate, so the views already exist when the base class
		// runs.
		setContentView(R.layout.packinglist);
		super.onCreate(savedInstanceState);
    	// Every refresh path later reads packings.size(), so without the shared list the activity
    	// leaves with a cancel result instead of building its views.
    	if (elneFenApplication.packings==null)    		
    		backWithResultCancel();
    	else
    	{   	
	    	create();
	    	RefreshToolBar();
    	}
	}
	
	@Override
	void create()
	{
		// Wires the toolbar and the three item views, then calls changeView so exactly one view
		// holds an adapter before the first Refresh, which casts that adapter and would fail on a
		// view without one.
		super.create();
		
		ImageButton imageButtonBack=(ImageButton)findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	backWithResultOk();
		    }
		});
	    
		ImageButton imageButtonNew=(ImageButton)findViewById(R.id.imageButtonNew);
		imageButtonNew.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	// Saves the current image display type so onActivityResult can restore it when
		    	// PackingAdd returns, whatever it changed in between.
		    	currentshowImageType = elneFenApplication.showImageType;
		    	
		    	ModifyOrNewPacking(ElneFenApplication.actionType.add, new Packing());
		    }
		});
		
		ImageButton imageButtonShowType=(ImageButton)findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	// Only the active view has an adapter, because changeView sets the others to null,
		    	// so only that one is notified to rebind its items with the new image type.
		    	elneFenApplication.changeShowImageType();
		    	
    			switch (elneFenApplication.packingViewType)
    			{
    			case list:
        			ListView listViewElements=(ListView)findViewById(R.id.listViewElements);
        			PackingArrayAdapter elementAdapter=(PackingArrayAdapter)listViewElements.getAdapter();
        			elementAdapter.notifyDataSetChanged();
    				break;
    			case grid:
        			GridView gridViewElements=(GridView)findViewById(R.id.gridviewElements);
        			elementAdapter=(PackingArrayAdapter)gridViewElements.getAdapter();
        			elementAdapter.notifyDataSetChanged();
    				break;
    			case photo:
        			SmoothlyScrollGallery galleryElements=(SmoothlyScrollGallery)findViewById(R.id.galleryElements);
        			elementAdapter=(PackingArrayAdapter)galleryElements.getAdapter();
        			elementAdapter.notifyDataSetChanged();
    				break;
    			}
    			
		    }
		});
		
		ImageButton imageButtonStatistics=(ImageButton)findViewById(R.id.imageButtonStatistics);
		imageButtonStatistics.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {	
            	// Registering, opening and then unregistering makes a plain click show the context
            	// menu, while a long press on the button afterwards does nothing;
            	// onCreateContextMenu tells the two buttons apart by view id.
            	registerForContextMenu(v);
           	 	openContextMenu(v);
           	 	unregisterForContextMenu(v);
		    }
		});
		
		ImageButton imageButtonSort=(ImageButton)findViewById(R.id.imageButtonSort);
		imageButtonSort.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {		            	
		            	registerForContextMenu(v);
		           	 	openContextMenu(v);
		           	 	unregisterForContextMenu(v);
		    }
		});
			
		// The three view-switch buttons may be absent from the current layout, so each is
		// null-checked before a listener is attached.
		ImageButton imageButtonViewList=(ImageButton)findViewById(R.id.imageButtonViewList);
		if (imageButtonViewList!=null)
		{
			imageButtonViewList.setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View v) 
			    {
			    	onViewList();    	
			    }
			});
		}
		
		ImageButton imageButtonViewGrid=(ImageButton)findViewById(R.id.imageButtonViewGrid);
		if (imageButtonViewGrid!=null)
		{
			imageButtonViewGrid.setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View v) 
			    {
			    	onViewGrid(); 
			    }
			});
		}
		
		ImageButton imageButtonViewPhoto=(ImageButton)findViewById(R.id.imageButtonViewPhoto);
		if (imageButtonViewPhoto!=null)
		{
			imageButtonViewPhoto.setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View v) 
			    {
			    	onViewPhoto(); 
			    }
			});
		}
		
		final ListView listViewElements=(ListView)findViewById(R.id.listViewElements);
		listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{		
					// All three item listeners ask the adapter for the packing at the clicked
					// position and pass it to the same action dialog.
					PackingArrayAdapter elementAdapter= (PackingArrayAdapter)listViewElements.getAdapter();
					Packing packing=elementAdapter.getChild(position);
					elementsActions(packing);
				}
		});
		final GridView gridViewElements=(GridView)findViewById(R.id.gridviewElements);
		gridViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{		
					PackingArrayAdapter elementAdapter= (PackingArrayAdapter)gridViewElements.getAdapter();
					Packing packing=elementAdapter.getChild(position);
					elementsActions(packing);
				}
		});
		// On a display at least 600 pixels wide the grid uses four columns; otherwise it keeps the
		// column count set by the layout.
		if (getWindowManager().getDefaultDisplay().getWidth()>=600){
			gridViewElements.setNumColumns(4);}
		
		final SmoothlyScrollGallery galleryElements=(SmoothlyScrollGallery)findViewById(R.id.galleryElements);
		galleryElements.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{		
					PackingArrayAdapter elementAdapter= (PackingArrayAdapter)galleryElements.getAdapter();
					Packing packing=elementAdapter.getChild(position);	
					elementsActions(packing);
				}
		});
		
		changeView();
		
		EditText editText=(EditText)findViewById(R.id.editTextFilter);
		editText.addTextChangedListener(new TextWatcher() 
		{
            @Override
            public void afterTextChanged(Editable s){}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
                // Each edit of the filter text re-runs Refresh with the full current text, so the
                // list and the count follow every keystroke.
                Refresh(s.toString());
            }
		});
		
		Refresh(null);
		RefreshColors();
		
		// Keeps the soft keyboard hidden when the screen opens, even though the filter field is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Enables the buttons for the two views that are not shown and dims and disables the one that
	 * is. When there are no packings, all three are dimmed and disabled, because switching views
	 * would show nothing. An alpha of 80 out of 255 is the dimmed look used throughout this class.
	 */
	private void RefreshToolBar(){
		
		ImageButton imageButtonViewList=(ImageButton)findViewById(R.id.imageButtonViewList);
		if (imageButtonViewList!=null){
			ImageButton imageButtonViewGrid=(ImageButton)findViewById(R.id.imageButtonViewGrid);
			ImageButton imageButtonViewPhoto=(ImageButton)findViewById(R.id.imageButtonViewPhoto);
		
			if (elneFenApplication.packings.size()==0){
				imageButtonViewList.setAlpha(80);
				imageButtonViewList.setEnabled(false);
				imageButtonViewGrid.setAlpha(80);
				imageButtonViewGrid.setEnabled(false);
				imageButtonViewPhoto.setAlpha(80);
				imageButtonViewPhoto.setEnabled(false);
			} else{
				switch (elneFenApplication.packingViewType){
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
	void RefreshColors()
	{	
		// Tints every toolbar icon with the same hue from the application settings and applies the
		// shared typeface to the count label and the filter field.
		super.RefreshColors();
		
		ImageButton imageButtonNew=(ImageButton)findViewById(R.id.imageButtonNew);
		imageButtonNew.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		ImageButton imageButtonShowType=(ImageButton)findViewById(R.id.imageButtonShowType);
		imageButtonShowType.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonStatistics=(ImageButton)findViewById(R.id.imageButtonStatistics);
		imageButtonStatistics.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonSort=(ImageButton)findViewById(R.id.imageButtonSort);
		imageButtonSort.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		ImageButton imageButtonViewList=(ImageButton)findViewById(R.id.imageButtonViewList);
		if (imageButtonViewList!=null)
			imageButtonViewList.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonViewGrid=(ImageButton)findViewById(R.id.imageButtonViewGrid);
		if (imageButtonViewGrid!=null)
			imageButtonViewGrid.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		ImageButton imageButtonViewPhoto=(ImageButton)findViewById(R.id.imageButtonViewPhoto);
		if (imageButtonViewPhoto!=null)
			imageButtonViewPhoto.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		TextView textView=(TextView)findViewById(R.id.textViewCount);
		textView.setTypeface(Constants.typeface);
		
		EditText editText=(EditText)findViewById(R.id.editTextFilter);
		editText.setTypeface(Constants.typeface);
	}
	
	/**
	 * Clears the adapters of the two hidden views and gives the visible one a new
	 * PackingArrayAdapter. Each mode uses its own item layout: listitem_packing,
	 * listitem_packing_grid or galleryitem_full. It then re-applies the current filter text so the
	 * new adapter does not start unfiltered.
	 */
	private void changeView()
	{
		final ListView listViewElements=(ListView)findViewById(R.id.listViewElements);
		final GridView gridViewElements=(GridView)findViewById(R.id.gridviewElements);
		SmoothlyScrollGallery galleryElements=(SmoothlyScrollGallery)findViewById(R.id.galleryElements);
		
		switch (elneFenApplication.packingViewType){
		case list:
			gridViewElements.setAdapter(null);
			gridViewElements.setVisibility(View.GONE);
			galleryElements.setAdapter(null);
			galleryElements.setVisibility(View.GONE);
			PackingArrayAdapter elementAdapter=new PackingArrayAdapter(this,elneFenApplication,R.layout.listitem_packing);
			listViewElements.setAdapter(elementAdapter);
			listViewElements.setVisibility(View.VISIBLE);
			break;
		case grid:
			listViewElements.setAdapter(null);
			listViewElements.setVisibility(View.GONE);			
			galleryElements.setAdapter(null);
			galleryElements.setVisibility(View.GONE);
			
			elementAdapter=new PackingArrayAdapter(this,elneFenApplication,R.layout.listitem_packing_grid);
			gridViewElements.setAdapter(elementAdapter);
			gridViewElements.setVisibility(View.VISIBLE);
			break;
		case photo:
			listViewElements.setAdapter(null);
			listViewElements.setVisibility(View.GONE);			
			gridViewElements.setAdapter(null);
			gridViewElements.setVisibility(View.GONE);	
			
			elementAdapter=new PackingArrayAdapter(this,elneFenApplication,R.layout.galleryitem_full);
			galleryElements.setAdapter(elementAdapter);
			galleryElements.setVisibility(View.VISIBLE);
			break;
		}
		
		final EditText editText=(EditText)findViewById(R.id.editTextFilter);
		// An empty filter field is passed as null rather than as an empty string; the same rule is
		// followed everywhere Refresh is called with the field's text.
		if (editText.getText().length()==0)
			Refresh(null);
		else
			Refresh(editText.getText().toString());
			
		// Asks the runtime to collect the adapter that was just dropped, along with any images it
		// held.
		System.gc();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// currentshowImageType was saved before PackingAdd or PackingViewer was started. It is
		// restored here for those requests, whatever the result.
		if (requestCode==1 || requestCode==2)
			elneFenApplication.showImageType=currentshowImageType;
		
		switch (requestCode)
		{
		case 1://Add or modify or see packing item
		case 2:
			// After a successful add, edit or view, the packing list may have changed, including
			// going from empty to non-empty. So the filter is re-run and the toolbar's enabled
			// states are worked out again.
			if(resultCode == RESULT_OK)
			{
				EditText editText=(EditText)findViewById(R.id.editTextFilter);
				if (editText.getText().length()==0)
					Refresh(null);
				else
					Refresh(editText.getText().toString());
				
				RefreshToolBar();
			}
			break;		
		case 3://Packing sent
			Toast.makeText(this, getString(R.string.res_packing_sent), Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * Re-filters the adapter of the active view and, in photo mode, also forces the gallery to
	 * rebind. The label count is taken from the application's own CountfilterPackings rather than
	 * from the adapter, so it does not wait for the adapter's filter to finish. For example, with
	 * a filter that matches 3 packings, the label shows the res_items format filled with 3. The
	 * statistics, show-type and sort buttons are dimmed and disabled while the shared list is
	 * empty.
	 */
	private void Refresh(String filterText)
	{
		switch (elneFenApplication.packingViewType){
		case list:
			final ListView listViewElements=(ListView)findViewById(R.id.listViewElements);
			PackingArrayAdapter elementAdapter= (PackingArrayAdapter)listViewElements.getAdapter();
			elementAdapter.getFilter().filter(filterText);
			break;
		case grid:
			final GridView gridViewElements=(GridView)findViewById(R.id.gridviewElements);
			elementAdapter=(PackingArrayAdapter)gridViewElements.getAdapter();
			elementAdapter.getFilter().filter(filterText);
			break;
		case photo:
			SmoothlyScrollGallery galleryElements=(SmoothlyScrollGallery)findViewById(R.id.galleryElements);
			elementAdapter=(PackingArrayAdapter)galleryElements.getAdapter();
			elementAdapter.getFilter().filter(filterText);
			elementAdapter.notifyDataSetChanged();
			break;
		}
		TextView textView=(TextView)findViewById(R.id.textViewCount);
		textView.setText(String.format(getString(R.string.res_items), elneFenApplication.CountfilterPackings(filterText)));
		
		final ImageButton imageButtonStatistics=(ImageButton)findViewById(R.id.imageButtonStatistics);
		if (elneFenApplication.packings.size()==0){
			imageButtonStatistics.setAlpha(80);
			imageButtonStatistics.setEnabled(false);
		} else{
			imageButtonStatistics.setAlpha(255);
			imageButtonStatistics.setEnabled(true);
		}
		
		final ImageButton imageButtonShowType=(ImageButton)findViewById(R.id.imageButtonShowType);
		final ImageButton imageButtonSort=(ImageButton)findViewById(R.id.imageButtonSort);
		// The sort button's icon is chosen by the ordinal of the current sort criterion, so it
		// always shows which sort is active.
		imageButtonSort.setImageDrawable(elneFenApplication.getSortBitmap(elneFenApplication.packingSortCriter.ordinal()));
		
		if (elneFenApplication.packings.size()==0){
			imageButtonShowType.setAlpha(80);
			imageButtonShowType.setEnabled(false);
			imageButtonSort.setAlpha(80);
			imageButtonSort.setEnabled(false);
		} else{
			imageButtonShowType.setAlpha(255);
			imageButtonShowType.setEnabled(true);
			imageButtonSort.setAlpha(255);
			imageButtonSort.setEnabled(true);
		}
	}
	
	/**
	 * Passes the packing and the intended action to PackingAdd through fields on the application
	 * object rather than through intent extras. Request code 1 routes the result back to the
	 * refresh branch in onActivityResult.
	 */
	private void ModifyOrNewPacking(ElneFenApplication.actionType action, Packing packing)
	{
		Intent intent=new Intent(this, PackingAdd.class);
		
		elneFenApplication.selectedPacking=packing;

		elneFenApplication.selectedPackingAction=action;
		startActivityForResult(intent, 1);
		
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	   getMenuInflater().inflate(R.menu.menu_packinglist, menu);
	   return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Every menu item except the featured-apps entry is given the app's color.
		for (int i=0; i<menu.size(); i++)
		{
			if (menu.getItem(i).getItemId()!=R.id.menu_featuredapps)
				SetColorToMenuItem(menu.getItem(i));
		}
		
		//Item 4 is selectable only when online
		if (GenericUtils.isOnline(this))
			menu.getItem(4).setEnabled(true);
		else
			menu.getItem(4).setEnabled(false);
		
		// The first three menu positions mirror the view-switch toolbar buttons. Position 0 is
		// disabled in list mode, 1 in grid mode and 2 in photo mode, and all three are disabled
		// when there are no packings. This relies on the order of items in menu_packinglist.
		if (elneFenApplication.packings.size()==0){
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);
		}else{
			switch (elneFenApplication.packingViewType){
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
	
	/**
	 * The three view switches each store the new mode on the application object first, because
	 * both changeView and RefreshToolBar read packingViewType.
	 */
	private void onViewList(){
		elneFenApplication.packingViewType=viewType.list;
		changeView();
		RefreshToolBar();
	}
	
	private void onViewGrid(){
		elneFenApplication.packingViewType=viewType.grid;
		changeView();
		RefreshToolBar();
	}
	
	private void onViewPhoto(){
		elneFenApplication.packingViewType=viewType.photo;
		changeView();
		RefreshToolBar();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	   boolean handled=true;
	   int itemId =item.getItemId();   
	   switch (itemId) 
	   {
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
	           // Menu items not handled here fall through to the base activity, whose return value
	           // is reported as is.
	           handled = super.onOptionsItemSelected(item);
		   break;
	   }	   
	   return handled;
	}
	
    /**
     * Does no reordering itself. It stores the criterion and direction on the application object,
     * then re-runs Refresh with the current filter text, which re-filters the active adapter and
     * updates the sort icon from the new criterion.
     */
    private void sort(Packing.packingSortCriteria criter, sortType sType){
        elneFenApplication.packingSortType=sType;
        elneFenApplication.packingSortCriter=criter;
        
        final EditText editText=(EditText)findViewById(R.id.editTextFilter);
    	if (editText.getText().length()==0)
    		Refresh(null);
    	else
    		Refresh(editText.getText().toString());
    }
	
	private void elementsActions(final Packing packing){

		// Saved here for both the edit and the view choice, because each starts an activity whose
		// result restores showImageType.
		currentshowImageType = elneFenApplication.showImageType;
		
		// The order of this array sets the dialog positions that the which switch below depends
		// on: 0 delete, 1 edit, 2 view, 3 send and 4 copy.
		AlertDialogElement[] elements={new AlertDialogElement(R.string.res_delete,com.library.mapview.R.drawable.delete),
				new AlertDialogElement(R.string.res_edit, R.drawable.edit),	
				new AlertDialogElement(R.string.res_view, R.drawable.view_),
				new AlertDialogElement(R.string.res_send,R.drawable.send),
				new AlertDialogElement(R.string.res_copy,R.drawable.copy)};
    	
    	ListAdapter alertDialogAdapter=new AlertDialogAdapter(this, elneFenApplication,elements);
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    
	    alertDialog.setSingleChoiceItems(alertDialogAdapter, -1, new DialogInterface.OnClickListener() 
	    {
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
				case 0://delete
					AlertDialog.Builder builder = new AlertDialog.Builder(PackingList.this);
					builder.setMessage(String.format(getString(R.string.res_delete_question), getString(R.string.res_packing).toLowerCase(Locale.getDefault())));
					// The confirmation cannot be dismissed with the back button, so only Yes or No
					// closes it.
					builder.setCancelable(false);
					builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        		// The list and the toolbar are refreshed only when removePacking
			        		// reports success; after a failed removal the screen is left as it
			        		// was.
			        		if (elneFenApplication.removePacking(PackingList.this, packing)){
			        	    	EditText editText=(EditText)findViewById(R.id.editTextFilter);
			        	    	Refresh(editText.getText().length()==0 ? null : editText.getText().toString());
			    				RefreshToolBar();
			        		}
			           }
					});
					builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
						}
					});			
					builder.show();
					break;
				case 1://edit
					ModifyOrNewPacking(ElneFenApplication.actionType.modify,packing);
					break;	
					
				case 2://view
					Intent intent=new Intent(PackingList.this, PackingViewer.class);
					
					// PackingViewer reads the packing from the shared selection; request code 2
					// shares the result handling with PackingAdd.
					elneFenApplication.selectedPacking=packing;

					startActivityForResult(intent, 2);
					break;
				case 3://send
					// Builds plain text of the form "date label: date", "description label: text",
					// a blank line, a heading between underscores, then one bullet line per object
					// name. This text is passed to ShareDialog with the packing's name and both of
					// its images.
					String shareTxt="";
					shareTxt+=getString(R.string.res_packingdate)+": "+GenericUtils.calendarToString(packing.date)+"\n";
					shareTxt+=getString(R.string.res_description)+": "+packing.description+"\n";
					shareTxt+="\n";
					shareTxt+="_____ "+getString(R.string.res_showhide_elements)+" _____"+"\n";
					for (BasicObjectInPacking  obj:packing.objects)
						shareTxt+="\u2022 "+obj.basicObject.name+"\n";
					shareTxt+="\n";
					shareTxt+="\n";
					
					new ShareDialog(PackingList.this, packing.name, shareTxt, packing.getImage(elneFenApplication), packing.getImageBack(elneFenApplication));
					// clearImages is called on the packing once the images from getImage and
					// getImageBack have been passed to ShareDialog.
					packing.clearImages();
					break;
					
				case 4://copy
					// A copy is opened in PackingAdd under the add action, so saving it creates a
					// new packing; the original's images are then cleared in the same way as after
					// sharing.
					ModifyOrNewPacking(ElneFenApplication.actionType.add,packing.clone(elneFenApplication));
					packing.clearImages();
					break;
				}
				// The action dialog is closed after any choice; the delete confirmation is a
				// separate dialog and stays open.
				dialog.dismiss(); 
		    }
		});
	    alertDialog.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
    	
		final MenuInflater inflater = getMenuInflater();
		if (v.getId() == R.id.imageButtonStatistics) {
			inflater.inflate(R.menu.contextmenu_packinglist_statistics, menu);
		}else if (v.getId() == R.id.imageButtonSort) {
			inflater.inflate(R.menu.contextmenu_packinglist_sort, menu);
			
			// All sort entries start enabled, then the one that matches the current criterion and
			// direction is disabled. The positions are: 0 none, 1 and 2 id ascending and
			// descending, 3 and 4 name, 5 and 6 date. For example, a name sort in descending order
			// disables position 4. This depends on the item order in contextmenu_packinglist_sort.
			for (int i=0; i<menu.size(); i++)		
				menu.getItem(i).setEnabled(true);

			switch (elneFenApplication.packingSortCriter){
	    	case none:
	    		menu.getItem(0).setEnabled(false);
	    		break;
	    	case name:
	    		if (elneFenApplication.packingSortType==sortType.ascending)
	    			menu.getItem(3).setEnabled(false);
	    		else
	    			menu.getItem(4).setEnabled(false);
	    		break;
	    	case date:
	    		if (elneFenApplication.packingSortType==sortType.ascending)
	    			menu.getItem(5).setEnabled(false);
	    		else
	    			menu.getItem(6).setEnabled(false);
	    		break;
	    	case id:
	    		if (elneFenApplication.packingSortType==sortType.ascending)
	    			menu.getItem(1).setEnabled(false);
	    		else
	    			menu.getItem(2).setEnabled(false);
	    		break;    		
	    	}
		}
	}

	@Override public boolean onContextItemSelected(MenuItem item) 
	{	   
	   boolean handled=true;
	   int itemId =item.getItemId();
		   switch (itemId) 
		   {
	    	case R.id.menu_none:
	    		// Choosing no sort also sets the direction to ascending; the direction is stored
	    		// but plays no part in which menu entry is disabled for the none criterion.
	    		sort(Packing.packingSortCriteria.none,sortType.ascending);
	    		break;
	    	case R.id.menu_idascending:
	    		sort(Packing.packingSortCriteria.id,sortType.ascending);
	    		break;
			case R.id.menu_iddescending:
				sort(Packing.packingSortCriteria.id,sortType.descending);
				break;
			case R.id.menu_nameascending:
				sort(Packing.packingSortCriteria.name,sortType.ascending);
	    		break;
			case R.id.menu_namedescending:
				sort(Packing.packingSortCriteria.name,sortType.descending);
				break;
	    	case R.id.menu_counter:
				// The statistics screen receives the packing statistics type as an ordinal under
				// the "ObjectType" extra. Request code 0 matches no case in onActivityResult, so
				// nothing is refreshed when it returns.
				Intent intent=new Intent(this, CounterStatistics.class);
				intent.putExtra("ObjectType", TopTenStatistics.TopTenStatisticsTypes.Packing.ordinal());
				startActivityForResult(intent,0);
	    		break;	
	    	case R.id.menu_dateascending:
				sort(Packing.packingSortCriteria.date,sortType.ascending);
	    		break;
	    	case R.id.menu_datedescending:
				sort(Packing.packingSortCriteria.date,sortType.descending);
				break;
	
		   default:
		           handled = super.onContextItemSelected(item);
		   break;
		}	   
		return handled;

	}
}
