/*
 * Lists the categories held in elneFenApplication as expandable groups, with subcategories as
 * children, and lets the user filter, add a category, edit or delete a subcategory, restore
 * categories and choose a sort order. Refresh is the common end point: it has the adapter rebuild
 * its children for a filter, then updates the count label and the sort button. Typing, returning
 * from an add or edit screen, a delete, a restore, a sort and the application's change listener
 * all end in Refresh. Editing screens get their target through the application's selected fields,
 * which are set before startActivityForResult with request code 1.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

/**
 * Screen listing categories with their subcategories as children, filtered by the text box and
 * sorted from a context menu. All data and selections live in elneFenApplication.
 */
public class CategoryList extends BasicActivity
{
	/**
	 * Drops the listener registered in create, whose anonymous class holds this activity, and
	 * clears the selections so a later screen does not see a stale category or subcategory.
	 */
	@Override
	protected void onDestroy()
    {
		elneFenApplication.setOnClosetElementInOutfitViewChangedListener(null);
		elneFenApplication.selectedCategory =  null;
		elneFenApplication.selectedSubCategory =  null;
		super.onDestroy();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before anything else because create and RefreshColors look up views by
        // id. Without categories the screen closes with a cancel result and create never runs.
        setContentView(R.layout.categorylist);
        super.onCreate(savedInstanceState);

        // If there is no valid data, there is nothing to list.
        if (elneFenApplication.categories == null)
        {        	 
        	// exit
        	backWithResultCancel();
        }        	
        else 
        	create();
    }
    
    /**
     * Wires the buttons, list and filter box, then fills the list. The adapter must be attached to
     * the ExpandableListView before the first Refresh, because Refresh reads it back from the
     * view.
     */
    @Override
    void create()
    {
    	super.create();
    	
        ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonBack); 
        imageButton.setOnClickListener(new ImageButton.OnClickListener() 
        {
        	  public void onClick(View view)
        	  {
        		  backWithResultOk();
        	  }   
        });
    
        ImageButton imageButtonNew = (ImageButton)findViewById(R.id.imageButtonNew); 
        imageButtonNew.setOnClickListener(new ImageButton.OnClickListener() 
        {
        	  public void onClick(View view)
        	  {
      	  			// Launch New activity (for result).
        		  	Intent intent = new Intent(CategoryList.this, CategoryAdd.class);       		  	
        		  	// The add screen works on a fresh Category and the add action stored in the
        		  	// application, not on an intent extra.
        		  	elneFenApplication.selectedCategory = new Category();
        		  	elneFenApplication.selectedCategoryAction = ElneFenApplication.actionType.add;
        			startActivityForResult(intent, 1);
        	  }        	
        });

        ImageButton imageButton1 = (ImageButton)findViewById(R.id.imageButtonSort); 
        imageButton1.setOnClickListener(new ImageButton.OnClickListener() 
        {
        	  public void onClick(View view)
        	  {
        		// Registering only around openContextMenu lets a tap show the sort menu, while a
        		// later long-press on the button shows none.
        		registerForContextMenu(view);
        		openContextMenu(view);
        		unregisterForContextMenu(view);
        	  }   
        });
        
        CategoryExpandableListAdapter adapter = new CategoryExpandableListAdapter(this,elneFenApplication);
        final ExpandableListView expandableListViewElements = (ExpandableListView)findViewById(R.id.expandableListViewCategories);
		expandableListViewElements.setAdapter(adapter);
		expandableListViewElements.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			public boolean onChildClick(ExpandableListView parent, View view,	int groupPosition, int childPosition, long id) 
			{
				// Group and child come from the adapter, so the positions refer to the rows it
				// currently shows.
				Category category = (Category)expandableListViewElements.getExpandableListAdapter().getGroup(groupPosition);
				SubCategory subCategory = (SubCategory)expandableListViewElements.getExpandableListAdapter().getChild(groupPosition, childPosition);
				subCategoryActions(category,subCategory);				
				// Returning false reports the click as not consumed.
				return false;
			}
		});		
        
        EditText editText = (EditText)findViewById(R.id.editTextFilter);        
        editText.addTextChangedListener(new TextWatcher()
        {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Refreshes on every keystroke with the whole current text.
				Refresh(s.toString());
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {/*do nothing */}
			
			public void afterTextChanged(Editable s) {/*do nothing */}
		});
        
        
		// Fill list items
		Refresh(null);
		
	    // Change textcolor and ImageButton related
        RefreshColors();

 		// Any change the application reports reloads the list with a null filter.
 		elneFenApplication.setOnClosetElementInOutfitViewChangedListener(new ElneFenApplication.OnClosetElementInOutfitViewChangedListener()
		{
				public void closetElementInOutfitViewChanged()
				{
					// Fill list items
					Refresh(null);
				}
			});
 		   		
 		// Hide KeyBoard automatically
 		getWindow().setSoftInputMode(
 		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

   }


	/**
	 * Adds to the base recolouring: the icon hue on the new and sort buttons, and
	 * Constants.typeface on the count label and the filter box.
	 */
	@Override
	void RefreshColors()
	{
		super.RefreshColors();

	    // Change textcolor and ImageButton related
        ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonNew);        
        imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
        
        ImageButton imageButton1 = (ImageButton)findViewById(R.id.imageButtonSort);
        imageButton1.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

        TextView textView = (TextView)findViewById(R.id.textViewCount);        
        textView.setTypeface(Constants.typeface);
        
        EditText editText = (EditText)findViewById(R.id.editTextFilter);        
        editText.setTypeface(Constants.typeface);
		
	}
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		// Request code 1 serves both the category add screen and the subcategory edit screen. The
		// list is rebuilt whatever the result code, with the current filter text, or with null
		// when the box is empty.
		switch (requestCode) 
		{
			case 1:
			{
				EditText editText = ((EditText)findViewById(R.id.editTextFilter));

				if (editText.getText().length() == 0)
					Refresh(null);
				else
					Refresh(editText.getText().toString());
				break;
			}
		}    	
    }

    
    

	/**
	 * Rebuilds the adapter's children for filter, where null means no filter, then notifies the
	 * view. The count label fills res_subcategoriesincategories with the application's count of
	 * matching subcategories and the adapter's group count; for example, 12 and 3 fill its two
	 * placeholders in that order. The sort button shows the bitmap for the current
	 * categorySortCriter ordinal.
	 */
	private void Refresh(String filter) 
	{
        ExpandableListView expandableListViewElements = (ExpandableListView)findViewById(R.id.expandableListViewCategories);
        CategoryExpandableListAdapter adapter = (CategoryExpandableListAdapter)expandableListViewElements.getExpandableListAdapter();
        adapter.generateChildrens(filter);
        adapter.notifyDataSetChanged();
                
        TextView textView = (TextView)findViewById(R.id.textViewCount);        
        textView.setText(String.format(getString(R.string.res_subcategoriesincategories),elneFenApplication.CountfilterSubCategories(filter),adapter.getGroupCount()));

        ImageButton imagebutton = (ImageButton)findViewById(R.id.imageButtonSort);
        imagebutton.setImageDrawable(elneFenApplication.getSortBitmap(elneFenApplication.categorySortCriter.ordinal()));

        // With no categories there is nothing to sort, so the button is dimmed to alpha 80 of 255
        // and disabled. Otherwise it is fully opaque and enabled again.
        if (elneFenApplication.categories.size() == 0)
		{
			imagebutton.setAlpha(80);
			imagebutton.setEnabled(false);
		}		
		else
		{
			imagebutton.setAlpha(255);
			imagebutton.setEnabled(true);
		}
		
	}
	
	
	
    /**
     * Offers delete and edit for one subcategory. The positions 0 and 1 in the switch below follow
     * the order of alertDialogElements.
     */
    private void subCategoryActions(final Category category, final SubCategory subCategory)
    {

    	AlertDialogElement []alertDialogElements; 
    	alertDialogElements = new AlertDialogElement []
    	{   
       		new AlertDialogElement (R.string.res_delete,com.library.mapview.R.drawable.delete),
    		new AlertDialogElement (R.string.res_edit,R.drawable.edit)  		
       	};
		
    	ListAdapter adapter = new AlertDialogAdapter(this,elneFenApplication,alertDialogElements);
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	// Passing -1 leaves no item checked, so any tap is a fresh choice.
    	alertDialog.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() 
    	{
            public void onClick(DialogInterface dialog, int which) 
            {
            	switch(which)
            	{
            		case 0:
            		{
            			final AlertDialog.Builder alertconfirm = new AlertDialog.Builder(CategoryList.this);
            			// The question is formatted with the subcategory word, lower-cased in the
            			// default locale.
            			alertconfirm.setMessage(String.format(getString(R.string.res_delete_question), getString(R.string.res_subcategory).toLowerCase(Locale.getDefault())));
            			// The dialog cannot be cancelled, so the user must answer yes or no.
            			alertconfirm.setCancelable(false);
            			alertconfirm.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
            				public void onClick(final DialogInterface dialog, final int id) 
            				{
            					// Delete record
      		            		if (elneFenApplication.removeSubCategory(CategoryList.this, category, subCategory))
      		            		{
      		            			// Refresh the list.
      		            			EditText editText = (EditText)findViewById(R.id.editTextFilter);
      		            			if (editText.getText().length() == 0)
      		            				Refresh(null);
      		            			else
      		            				Refresh(editText.getText().toString());
      		            		}

            				}
            			});
            			alertconfirm.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
            				public void onClick(final DialogInterface dialog, final int id) 
            				{
            					dialog.cancel();
            				}
            			});
            			alertconfirm.show();            			
            			break;
            		}
            		case 1:
            		{
            	  			// Launch New activity (for result).
            		  	Intent intent = new Intent(CategoryList.this, SubCategoryAdd.class);       		  	                		  	
            		  	// SubCategoryAdd reads the category, the subcategory and the modify action
            		  	// from the application, so these are set before the activity starts.
            		  	elneFenApplication.selectedCategory =  category;
            		  	elneFenApplication.selectedSubCategory =  subCategory;
            		  	elneFenApplication.selectedSubCategoryAction = ElneFenApplication.actionType.modify;
            			startActivityForResult(intent, 1);                		  
            			break;
            		}           		            		
            	}
                // The 'which' argument contains the index position of the selected item
            	dialog.dismiss();
            }
        });

    	alertDialog.show();

    }
    
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuInflater menuinflater = getMenuInflater();
    	menuinflater.inflate(R.menu.menu_categorylist, menu);
    	
		return true;
		
    }

    
    
	/**
	 * Every item except featured apps gets the base colour. Item index 2 is enabled only while
	 * GenericUtils.isOnline reports a connection, which depends on the item order in
	 * menu_categorylist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    for (int i=0; i<menu.size();i++) 
	    {
	        if(menu.getItem(i).getItemId()!=R.id.menu_featuredapps) 
	        	super.SetColorToMenuItem(menu.getItem(i));
	    }

	    if (GenericUtils.isOnline(this))
	    	menu.getItem(2).setEnabled(true); // turn your item On
	    else
	    	menu.getItem(2).setEnabled(false); // turn your item Off
	    
	    return true;
	}
    
    

	
    // This method is called when the users selects a menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		switch (item.getItemId()) 
		{
			case R.id.menu_restore_categories:
			{
				final AlertDialog.Builder alertconfirm = new AlertDialog.Builder(this);
				alertconfirm.setMessage((getString(R.string.res_restore_question)));
				alertconfirm.setCancelable(false);
				alertconfirm.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) 
					{
						// Restores the categories in the application, then refreshes with the
						// current filter text, or with null when the box is empty.
						elneFenApplication.restoreCategories();
			        	// Refresh elements
			        	EditText editText = (EditText)findViewById(R.id.editTextFilter);			
						if (editText.getText().length() == 0)
							Refresh(null);
						else
							Refresh(editText.getText().toString());
					}
				});
				alertconfirm.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) 
					{
						dialog.cancel();
					}
				});
				alertconfirm.show();
				break;
			}

			default:
				// Other items go to the base activity, whose result is returned unchanged.
				return super.onOptionsItemSelected(item);
       }
		return true;

    }
    
	/**
	 * Enables every sort option, then disables the one already in force. The indices follow the
	 * contextmenu_categorylist_sort order: 0 none, 1 id ascending, 2 id descending, 3 name
	 * ascending, 4 name descending. For example, name with descending disables item 4.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater menuinflater = getMenuInflater();
	    menuinflater.inflate(R.menu.contextmenu_categorylist_sort, menu);
	    for (int i=0; i<menu.size();i++)
	    	menu.getItem(i).setEnabled(true);
	    
	    
	    
	    switch (elneFenApplication.categorySortCriter)
	    {
	    	case none:
	    		menu.getItem(0).setEnabled(false);
	    		break;
	    	case name:
	    		if (elneFenApplication.categorySortType == sortType.ascending)
	    			menu.getItem(3).setEnabled(false);
	    		else
	    			menu.getItem(4).setEnabled(false);
	    		break;
	    	case id:
	    		if (elneFenApplication.categorySortType == sortType.ascending)
	    			menu.getItem(1).setEnabled(false);
	    		else
	    			menu.getItem(2).setEnabled(false);
	    		break;
	    }
	   
	}
	
	/**
	 * Each item maps to one criterion and direction; unhandled ids go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) 
	    {
	        case R.id.menu_none:
	        	sort(Category.categorySortCriteria.none,sortType.ascending);
	            break;
	        case R.id.menu_idascending:
	        	sort(Category.categorySortCriteria.id,sortType.ascending);
	            break;
	        case R.id.menu_iddescending:
	        	sort(Category.categorySortCriteria.id,sortType.descending);
	            break;
	        case R.id.menu_nameascending:
	        	sort(Category.categorySortCriteria.name,sortType.ascending);
	            break;	            
	        case R.id.menu_namedescending:
	        	sort(Category.categorySortCriteria.name,sortType.descending);
	            break;	              
	        default:
	            return super.onContextItemSelected(item);
	    }
	    return true;
	}	
	
	
	/**
	 * Stores the criterion and direction first, so that Refresh draws the matching sort icon.
	 * Refresh then regenerates children for the current filter, and only afterwards does the
	 * adapter reorder them with the same filter, which is null when the box is empty.
	 */
	private void sort(final Category.categorySortCriteria criteria, final sortType type) 
	{
		elneFenApplication.categorySortType = type;
		elneFenApplication.categorySortCriter = criteria;
		
    	 EditText editText = (EditText)findViewById(R.id.editTextFilter);			
			
		if (editText.getText().length() == 0)
			Refresh(null);
		else
			Refresh(editText.getText().toString());

		CategoryExpandableListAdapter adapter =  (CategoryExpandableListAdapter)((ExpandableListView)findViewById(R.id.expandableListViewCategories)).getExpandableListAdapter();	

		if (editText.getText().length() == 0)
		{
			if (type == sortType.ascending)
				adapter.sort_ascending(null,criteria);
			else
				adapter.sort_descending(null,criteria);
		}
		else
		{
			if (type == sortType.ascending)
				adapter.sort_ascending(editText.getText().toString(),criteria);
			else
				adapter.sort_descending(editText.getText().toString(),criteria);
		}
				
	}	
	
	
}
