/*
 * Builds and shows a modal form whose spinners, color button, rating bar, season boxes,
 * washing-tip picker and brand field are filled from the shared closetElementFilter. Filter()
 * inflates the layout, loads each control from the application's lists and the current filter
 * values, then shows an AlertDialog. Pending choices live only in the widgets, as spinner
 * positions and view tags, until Accept copies them back, re-runs filterClosetElements over the
 * application's elements and calls the registered OnFilteredListener. The subcategory spinner is
 * filled by CategoryOnItemSelectedListener, and RefreshLabels redraws the washing-tip area
 * whenever a tip is picked.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

/**
 * Dialog that edits elneFenApplication.closetElementFilter. The filter is changed only when
 * Accept is pressed; Cancel leaves it as it was.
 */
public class ClosetElementFilterDialog {

	/**
	 * Used to inflate the layout, read resources, build adapters and open the color and
	 * washing-tip dialogs.
	 */
	private Context context;
	/**
	 * Kept as fields because CategoryOnItemSelectedListener and the Accept handler read them; each
	 * Filter() call overwrites them with the spinners of its new view.
	 */
	private Spinner spinnerCategory;
	private Spinner spinnerSubCategory;
	/**
	 * Holds the filter, the category, style and brand lists, and the appearance settings; Accept
	 * writes straight into its closetElementFilter.
	 */
	private ElneFenApplication elneFenApplication;
	/**
	 * One listener at most; stays null until setOnFilteredListener is called.
	 */
	private OnFilteredListener onFilteredListener;
	/**
	 * True only until the first category selection callback, so the saved subcategory is restored
	 * once; later category changes leave the subcategory at position 0.
	 */
	private boolean firstTime;
	
	public interface OnFilteredListener 
	{
	    /**
	     * Called only after Accept has written the filter and applied it to the elements, never on
	     * Cancel.
	     */
	    public abstract void onFiltered();
	}

	
	/**
	 * Only stores the references; nothing is built until Filter() is called.
	 */
	public ClosetElementFilterDialog(Context context, ElneFenApplication elneFenApplication)
	{
		this.elneFenApplication=elneFenApplication;
		this.context=context;	
	}
	
	/**
	 * Each call inflates a new view and builds a new dialog, so it can be called again to reopen
	 * the form with the current filter.
	 */
	void Filter()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.closetelementfilterdialog, null);
		
		// categories
		spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategory);
		// Position 0 stands for no category: the Accept handler and the listener map a position p
		// above 0 to categories.get(p-1), so getCategories() must start with one extra entry
		// followed by categories in the same order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 
				android.R.layout.simple_spinner_item,elneFenApplication.getCategories());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(adapter); 
		
		// A negative position means the saved category was not found; the spinner then stays at
		// its default position 0.
		int pos=elneFenApplication.getCategoryPositionInSpinner(elneFenApplication.closetElementFilter.category);
		if (pos>-1)
			spinnerCategory.setSelection(pos);		
		// The subcategory spinner gets its adapter only from this listener's callback, so it stays
		// empty until the first selection event arrives.
		spinnerCategory.setOnItemSelectedListener(new CategoryOnItemSelectedListener());

		// subcategories	
		spinnerSubCategory = (Spinner) view.findViewById(R.id.spinnerSubCategory);
		// Set before the dialog is shown so the first onItemSelected restores
		// closetElementFilter.subCategory instead of leaving position 0.
		firstTime=true;

		// styles
		final Spinner spinnerStyle = (Spinner) view.findViewById(R.id.spinnerStyle);
		// Same leading-entry rule as the categories: a position p above 0 maps to styles.get(p-1)
		// on Accept.
		ArrayAdapter<String> adapterStyles = new ArrayAdapter<String>(context, 
				android.R.layout.simple_spinner_item,elneFenApplication.getStyles());
		adapterStyles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStyle.setAdapter(adapterStyles); 
		
		pos=elneFenApplication.getStylePositionInSpinner(elneFenApplication.closetElementFilter.style);
		if (pos>-1)
			spinnerStyle.setSelection(pos);		
		
		// status 
		String[] s=view.getResources().getStringArray(R.array.res_statuses);
		
		// st is the status list shifted by one with the "none" label at index 0; for example,
		// three statuses give four entries, with status i at index i+1.
		String[] st=new String[s.length+1];	
			
		st[0]= view.getResources().getStringArray(R.array.res_arraywithnone)[0];
		
		for (int i=0;i<s.length;i++){st[i+1]=s[i];}
		
		final Spinner spinnerStatus = (Spinner) view.findViewById(R.id.spinnerStatus);		
		 
		ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(context, 
				android.R.layout.simple_spinner_item,st);
		adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatus.setAdapter(adapterStatus);
		
		// An enum ordinal k is shown at position k+1, and Accept reverses it with values()[pos-1],
		// so res_statuses must list the statuses in enum order.
		if (elneFenApplication.closetElementFilter.status==ClosetElement.elementStatus.none)
			spinnerStatus.setSelection(0);
		else
			spinnerStatus.setSelection(elneFenApplication.closetElementFilter.status.ordinal()+1);
		
		// color
		final Button button=(Button) view.findViewById(R.id.buttonColor);
		// The label is looked up by ordinal, so res_colors must be in elementColor order.
		button.setText(context.getResources().getStringArray(R.array.res_colors)[elneFenApplication.closetElementFilter.color.ordinal()]);
		// The button's tag, not the filter, holds the pending color; Accept reads it back, so a
		// color picked and then cancelled never reaches the filter.
		button.setTag(elneFenApplication.closetElementFilter.color);
		
		button.setOnClickListener(new View.OnClickListener() { 
			   public void onClick(View v) { 
				   // The picker opens on the pending tag value, so reopening it shows the last
				   // pick made in this dialog.
				   final ColorDialog d = new ColorDialog(context,(GenericConstants.elementColor) button.getTag());
				   
				   d.setOnColorChangedListener(new ColorDialog.OnColorChangedListener()
				   {
					   public void colorChanged(GenericConstants.elementColor color)
					   {
						   button.setText(context.getResources().getStringArray(R.array.res_colors)[color.ordinal()]);
						   button.setTag(color);
					   }
				   });
				   
				   d.show();
			   } 
		});
		
		// rating
		final RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBarRating);     
	    ratingBar.setRating(elneFenApplication.closetElementFilter.rating); 

	    // seasons
		final CheckBox checkBoxSpring = (CheckBox) view.findViewById(R.id.checkBoxSpring);
	    checkBoxSpring.setChecked(elneFenApplication.closetElementFilter.isForSpring);
	    final CheckBox checkBoxSummer = (CheckBox) view.findViewById(R.id.checkBoxSummer);
	    checkBoxSummer.setChecked(elneFenApplication.closetElementFilter.isForSummer);
	    final CheckBox checkBoxAutumn = (CheckBox) view.findViewById(R.id.checkBoxAutumn);
	    checkBoxAutumn.setChecked(elneFenApplication.closetElementFilter.isForAutumn);
	    final CheckBox checkBoxWinter = (CheckBox) view.findViewById(R.id.checkBoxWinter);
	    checkBoxWinter.setChecked(elneFenApplication.closetElementFilter.isForWinter); 	    
		
	    // washingtips
	    final ImageButton imageButtonLabel1= (ImageButton) view.findViewById(R.id.imageButtonLabel1);	
		// The image button's tag holds the pending washing tip, which may be null; RefreshLabels
		// draws from it and Accept copies it into the filter.
		imageButtonLabel1.setTag(elneFenApplication.closetElementFilter.washingTip);
		imageButtonLabel1.setOnClickListener(WashingTipsListener);
		
		final RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.relativeLayoutSelectWashingTips);
		// Clicking either the tip image or the layout around it opens the same picker;
		// WashingTipsListener finds the image button through the clicked view's parent.
		relativeLayout.setOnClickListener(WashingTipsListener);
		
		// brand
	    ArrayAdapter<String> arrayAdapterBrand = 
	      new ArrayAdapter<String>(context,android.R.layout.simple_dropdown_item_1line,elneFenApplication.recentsBrand);
    
	    final AutoCompleteTextView autoCompleteTextViewBrand = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextViewBrand);
	    autoCompleteTextViewBrand.setAdapter(arrayAdapterBrand);
	    // Suggestions come from recentsBrand, and the field starts with the brand already in the
	    // filter.
	    autoCompleteTextViewBrand.setText(elneFenApplication.closetElementFilter.brand);
	    
	    
		// AlertDialog
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    
	    // The filter icon is recoloured with iconHueColor before it is used as the dialog icon.
	    BitmapDrawable d=(BitmapDrawable)context.getResources().getDrawable(R.drawable.filter_small);
	    BitmapDrawable dc = new BitmapDrawable(GenericUtils.BitmapToColor(d.getBitmap(), elneFenApplication.iconHueColor));
	    
	    builder.setIcon(dc);
	    builder.setTitle(R.string.res_closetelementfilter);
	    	
	    builder.setView(view);
	        
	    builder.setPositiveButton(com.library.mapview.R.string.res_accept,new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int id)
	    	{
	    		// Position 0 clears the category to id 0; for example, position 3 stores
	    		// categories.get(2).id.
	    		if (spinnerCategory.getSelectedItemPosition()!=0)
	    			elneFenApplication.closetElementFilter.category=elneFenApplication.categories.get(spinnerCategory.getSelectedItemPosition()-1).id;
	    		else
	    			elneFenApplication.closetElementFilter.category=0;
	    		
	    		// A subcategory is kept only under a chosen category; pos-1 indexes that
	    		// category's subCategories, which must match the list getSubCategories(idcat) gave
	    		// the spinner.
	    		if (elneFenApplication.closetElementFilter.category!=0 && spinnerSubCategory.getSelectedItemPosition()!=0)
	    			elneFenApplication.closetElementFilter.subCategory=elneFenApplication.getCategoryById(elneFenApplication.closetElementFilter.category).subCategories.get(spinnerSubCategory.getSelectedItemPosition()-1).id;
	    		else
	    			elneFenApplication.closetElementFilter.subCategory=0;
	    		
	    		if (spinnerStyle.getSelectedItemPosition()!=0)
	    			elneFenApplication.closetElementFilter.style=elneFenApplication.styles.get(spinnerStyle.getSelectedItemPosition()-1).id;
	    		else
	    			elneFenApplication.closetElementFilter.style=0;
	    		
	    		// Reverse of the status mapping: position 0 stores none, and position k+1 stores
	    		// values()[k].
	    		if (spinnerStatus.getSelectedItemPosition()==0)
	    			elneFenApplication.closetElementFilter.status=ClosetElement.elementStatus.none;
	    		else
	    			elneFenApplication.closetElementFilter.status=ClosetElement.elementStatus.values()[spinnerStatus.getSelectedItemPosition()-1];
	    		
	    		elneFenApplication.closetElementFilter.color=(GenericConstants.elementColor) button.getTag();

	    		elneFenApplication.closetElementFilter.rating=ratingBar.getRating();
	    		elneFenApplication.closetElementFilter.isForSpring=checkBoxSpring.isChecked();
	    		elneFenApplication.closetElementFilter.isForSummer=checkBoxSummer.isChecked();
	    		elneFenApplication.closetElementFilter.isForAutumn=checkBoxAutumn.isChecked();
	    		elneFenApplication.closetElementFilter.isForWinter=checkBoxWinter.isChecked();
	    		
	    		// Copied straight from the tag, so the filter gets whatever the picker left there,
	    		// including null if no tip was ever set.
	    		elneFenApplication.closetElementFilter.washingTip=(elementWashingTip) imageButtonLabel1.getTag();
	    		
                // Stored as typed; an empty field stores an empty string.
                elneFenApplication.closetElementFilter.brand=autoCompleteTextViewBrand.getText().toString();
                
                // The elements are filtered before the listener runs, so the callback sees the
                // updated result.
                elneFenApplication.closetElementFilter.filterClosetElements(elneFenApplication.closetElements);
                
                invokFilteredListener();
	    	}
	     });
	    builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int id) 
	    	{
	    		// Closes without touching the filter; the pending positions and tags are discarded
	    		// with the view.
	    		dialog.cancel();
	    	}
	    });
	    
	    builder.show();

		// RefreshLabels draws the initial washing-tip state from the tag set above; RefreshColors
		// only applies the shared typeface.
		RefreshLabels(view);
		RefreshColors(view);
	}
	
	public void setOnFilteredListener(OnFilteredListener listener)
	{
		onFilteredListener = listener;
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	private void invokFilteredListener() 
	{
	    if (onFilteredListener != null) 
	    {
	        onFilteredListener.onFiltered();
	    }
	}
	
	/**
	 * Only applies Constants.typeface to the eight field labels and the four season checkboxes; no
	 * colors are set here.
	 */
	void RefreshColors(View view)
	{
		final TextView textViewLabelCategory = (TextView) view.findViewById(R.id.textViewLabelCategory); 
		textViewLabelCategory.setTypeface(Constants.typeface);
		final TextView textViewLabelSubCategory = (TextView) view.findViewById(R.id.textViewLabelSubCategory);
		textViewLabelSubCategory.setTypeface(Constants.typeface);
		final TextView textViewLabelStyle = (TextView) view.findViewById(R.id.textViewLabelStyle);
		textViewLabelStyle.setTypeface(Constants.typeface);
		final TextView textViewLabelStatus = (TextView) view.findViewById(R.id.textViewLabelStatus);
		textViewLabelStatus.setTypeface(Constants.typeface);
		final TextView textViewLabelColor = (TextView) view.findViewById(R.id.textViewLabelColor);
		textViewLabelColor.setTypeface(Constants.typeface);
		final TextView textViewLabelWashingtips = (TextView) view.findViewById(R.id.textViewLabelWashingtips);
		textViewLabelWashingtips.setTypeface(Constants.typeface);
		final TextView textViewLabelRating = (TextView) view.findViewById(R.id.textViewLabelRating);
		textViewLabelRating.setTypeface(Constants.typeface);
		final TextView textViewLabelBrand = (TextView) view.findViewById(R.id.textViewLabelBrand);
		textViewLabelBrand.setTypeface(Constants.typeface);
		
	    final CheckBox checkBoxSpring = (CheckBox) view.findViewById(R.id.checkBoxSpring);
	    checkBoxSpring.setTypeface(Constants.typeface);

	    final CheckBox checkBoxSummer = (CheckBox) view.findViewById(R.id.checkBoxSummer);
	    checkBoxSummer.setTypeface(Constants.typeface);

	    final CheckBox checkBoxAutumn = (CheckBox) view.findViewById(R.id.checkBoxAutumn);
	    checkBoxAutumn.setTypeface(Constants.typeface);

	    final CheckBox checkBoxWinter = (CheckBox) view.findViewById(R.id.checkBoxWinter);
	    checkBoxWinter.setTypeface(Constants.typeface);
	}
	
	/**
	 * Shared by the image button and its surrounding layout; it is created with the object and
	 * reads context and elneFenApplication only when clicked.
	 */
	private View.OnClickListener WashingTipsListener=new View.OnClickListener() 
	{     	
		public void onClick(View v) 
		{
		   // The clicked view's parent must contain imageButtonLabel1, textViewSelectWashingTips
		   // and relativeLayoutSelectWashingTips, because both this lookup and RefreshLabels(view)
		   // search only that subtree.
		   final View view=(View) v.getParent();
		   final ImageButton imageButtonLabel1= (ImageButton) view.findViewById(R.id.imageButtonLabel1);	
		   
		   // The picker starts from the pending tag, not from the filter.
		   WashingTipDialog washingTipDialog=new WashingTipDialog(context,elneFenApplication,(elementWashingTip) imageButtonLabel1.getTag());
		   washingTipDialog.setOnWashingTipChangedListener(new WashingTipDialog.OnWashingTipChangedListener() 
		   {
			   public void WashingTipChanged(elementWashingTip washingTip)
			   {
				   // Updates only the pending tag and redraws it; the filter changes only on
				   // Accept.
				   imageButtonLabel1.setTag(washingTip);
				   RefreshLabels(view);
			   }
		   });
		   
		   washingTipDialog.show();	   
		}
	};
	
	/**
	 * b stays true when no tip is chosen (tag null or none), which shows the select prompt on
	 * light gray; a chosen tip hides the prompt, shows its image and switches to white.
	 */
	private void RefreshLabels(View view)
	{
		boolean b=true;
		
		final ImageButton imageButtonLabel1= (ImageButton) view.findViewById(R.id.imageButtonLabel1);
		if (imageButtonLabel1.getTag()!=null) 
		{
			final elementWashingTip washingTip=(elementWashingTip)imageButtonLabel1.getTag();
			// none is handled like null: the image is cleared and the prompt is shown.
			if (!washingTip.equals(elementWashingTip.none))
			{
			   imageButtonLabel1.setImageDrawable(elneFenApplication.getWashingTip(context,washingTip));	
			   b=false;
			}
			else imageButtonLabel1.setImageDrawable(null);
		}
		else imageButtonLabel1.setImageDrawable(null);
		
		final TextView textView=(TextView) view.findViewById(R.id.textViewSelectWashingTips);
		final RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.relativeLayoutSelectWashingTips);
		
		if (b) 
		{
			textView.setVisibility(View.VISIBLE);
			relativeLayout.setBackgroundColor(Color.LTGRAY);
			imageButtonLabel1.setBackgroundColor(Color.LTGRAY);
		}
		else
		{
			textView.setVisibility(View.GONE);
			relativeLayout.setBackgroundColor(Color.WHITE);
			imageButtonLabel1.setBackgroundColor(Color.WHITE);
		}
	}
	
	/**
	 * Rebuilds the subcategory list each time the category selection changes.
	 */
	public class CategoryOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) 
	    {
	    	int idcat=0;
	    	
	    	// Position 0 gives idcat 0, so getSubCategories(0) supplies the list shown when no
	    	// category is chosen.
	    	if (spinnerCategory.getSelectedItemPosition()!=0)	
	    		idcat=elneFenApplication.categories.get(spinnerCategory.getSelectedItemPosition()-1).id;

	        // A new adapter resets the subcategory selection, so changing the category drops the
	        // previously chosen subcategory.
	        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,
				elneFenApplication.getSubCategories(idcat));
	        
	        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerSubCategory.setAdapter(arrayAdapter);
	        
	        if (firstTime)
		    {	       		
	        	// Runs once and restores the saved subcategory within the first selected category;
	        	// a result of -1 (not found) leaves position 0.
	        	int pos1=elneFenApplication.getSubCategoryPositionInSpinner(idcat,elneFenApplication.closetElementFilter.subCategory);
				if (pos1>-1) spinnerSubCategory.setSelection(pos1);
					
				firstTime=false;
		    }
	    }

	    public void onNothingSelected(AdapterView<?> parent) 
	    {
	      // Do nothing.
	    }
	}
}
