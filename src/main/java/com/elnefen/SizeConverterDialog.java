/*
 * Shows a dialog with a table of equivalent clothing or shoe sizes across countries, for the woman
 * or man department held in the application object. onCreate builds one string row per country,
 * each starting with a header code, and relabels some headers with the device's country code.
 * Picking clothing or shoes in the spinner calls paintTable and then paintLegent, which rebuild
 * the table and the code legend from the chosen group. When the accept button is hidden, tapping a
 * size cell sends its text to the registered OnSizeChangedListener and closes the dialog;
 * otherwise the continue text only closes it.
 */
package com.elnefen;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.util.Locale;

public class SizeConverterDialog extends Dialog 
{
	/**
	 * Set through setOnSizeChangedListener; stays null until then, and the cell click handler
	 * checks for null before calling it.
	 */
	private OnSizeChangedListener onSizeChangedListener;
	private ElneFenApplication elneFenApplication; 
	/**
	 * Picks the mode: true keeps the continue control and leaves cells inert, false hides that
	 * control and makes size cells selectable.
	 */
	private Boolean showAcceptButton;
	
	/**
	 * Only stores its arguments; views are looked up later, in onCreate.
	 */
	public SizeConverterDialog(Context context,ElneFenApplication elneFenApplication, Boolean showAcceptButton)
	{
		super(context);
		this.elneFenApplication=elneFenApplication;
		this.showAcceptButton=showAcceptButton;
	}
	
	/**
	 * Builds the size rows, relabels headers for the device country, wires the spinner and the
	 * continue control, then lets the spinner's first selection paint the table.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Index 0 of each row is its header, shown in the first column, and later indexes are
		// aligned columns within a group; for example, index 4 gives M, US 8, GB 10, ES 38, EU 36
		// and IT 42.
		String[] internationalWomanClothingSizes = new String[]{"","XS","S","S","M","M","L","L","XL","XL","2X","2X","3X"};
		String[] usWomanClothingSizes = new String[]{"US","2","4","6","8","10","12","14","16","18","20","22","24"};
		String[] ukWomanClothingSizes = new String[]{"GB","4","6","8","10","12","14","16","18","20","22","24","26"};
		String[] spWomanClothingSizes = new String[]{"ES","32","34","36","38","40","42","44","46","48","50","52","54"};
		String[] euWomanClothingSizes = new String[]{"EU","30","32","34","36","38","40","42","44","46","48","50","52"};
		String[] itWomanClothingSizes = new String[]{"IT","36","38","40","42","44","46","48","50","52","54","56","58"};
		String[] auWomanClothingSizes = new String[]{"AU","6","8","10","12","14","16","18","20","22","24","26","28"};
		String[] jpWomanClothingSizes = new String[]{"JP","5","7","9","11","13","15","17","19","21","23","25","27"};
    	String[] ruWomanClothingSizes = new String[]{"RU","40","40","42","42","44","46","48","50","52","54","56","58"};
    	// The last three empty entries become blank cells, keeping this row at 13 entries; the
    	// trailing comma adds no element.
    	String[] krWomanClothingSizes = new String[]{"KR","44","55","55","66","66","77","77","88","88","","","",};
    	String[] cnWomanClothingSizes = new String[]{"CN","86","88","90","92","96","98","102","106","110","114","118","122"};
    	
    	String[] usWomanShoesSizes = new String[]{"US","5","5\u00BD","6","6\u00BD","7","7\u00BD","8","8\u00BD","9","9\u00BD","10","10\u00BD","12","13","14","15\u00BD"};
		String[] ukWomanShoesSizes = new String[]{"GB","2\u00BD","3","3\u00BD","4","4\u00BD","5","5\u00BD","6","6\u00BD","7","7\u00BD","8","9\u00BD","10\u00BD","11\u00BD","13"};
		// The first five columns are empty, so those cells show blank in the table.
		String[] mxWomanShoesSizes = new String[]{"MX","","","","","","4\u00BD","5","5\u00BD","6","6\u00BD","7","7\u00BD","9","10","11","12\u00BD"};
		String[] euWomanShoesSizes = new String[]{"EU","35","35\u00BD","36","37","37\u00BD","38","38\u00BD","39","40","41","42","43","44","45","46\u00BD","48\u00BD"};
		String[] auWomanShoesSizes = new String[]{"AU","3\u00BD","4","4\u00BD","5","5\u00BD","6","6\u00BD","7","7\u00BD","8","8\u00BD","9","10\u00BD","11\u00BD","12\u00BD","14"};
		String[] jpWomanShoesSizes = new String[]{"JP","21","21\u00BD","22","22\u00BD","23","23\u00BD","24","24\u00BD","25","25\u00BD","26","27","28","29","30","31"};
		String[] ruWomanShoesSizes = new String[]{"RU","33\u00BD","34","","35","","36","","37","","38","","39","","","",""};
		String[] krWomanShoesSizes = new String[]{"KR","228","231","235","238","241","245","248","251","254","257","260","267","273","279","286","292"};
		
		
		// Man clothing rows hold a header plus 7 columns; the US and EU rows leave the XS column
		// blank.
		String[] internationalManClothingSizes = new String[]{"","XS","S","M","L","XL","2X","3X"};
		String[] usManClothingSizes = new String[]{"US","","36","38","40","42","44","46"};
		String[] euManClothingSizes = new String[]{"EU","","46","48","50","52","54","56"};
		String[] jpManClothingSizes = new String[]{"JP","36","38","40","42","44","46","48"};
		String[] krManClothingSizes = new String[]{"KR","90","95","100","105","110","115","120"};
		String[] cnManClothingSizes = new String[]{"CN","80","82","88","92","100","106","110"};
		
		String[] usManShoesSizes = new String[]{"US","3\u00BD","4","4\u00BD","5","5\u00BD","6","6\u00BD","7","7\u00BD","8","8\u00BD","9","10\u00BD","11\u00BD","12\u00BD","14"};
		String[] ukManShoesSizes = new String[]{"GB","3","3\u00BD","4","4\u00BD","5","5\u00BD","6","6\u00BD","7","7\u00BD","8","8\u00BD","10","11","12","13\u00BD"};
		String[] mxManShoesSizes = new String[]{"MX","","","","","","4\u00BD","5","5\u00BD","6","6\u00BD","7","7\u00BD","9","10","11","12\u00BD"};
		String[] euManShoesSizes = new String[]{"EU","35","35\u00BD","36","37","37\u00BD","38","38\u00BD","39","40","40\u00BD","41","42","44","45","46\u00BD","48\u00BD"};
		String[] ruManShoesSizes = new String[]{"RU","","","","","","","","","39","40","41","42","43\u00BD","","",""};
		String[] krManShoesSizes = new String[]{"KR","229","232","235","238","241","245","248","251","254","257","260","263","273","280","286","295"};
		String[] jpManShoesSizes = new String[]{"JP","21\u00BD","22","22\u00BD","23","23\u00BD","24","24\u00BD","25","25\u00BD","26","26\u00BD","27\u00BD","28\u00BD","29\u00BD","30\u00BD","31\u00BD"};
		
        // The order of rows in each group sets both the table's row order and the legend's line
        // order.
        String[][] womanClothingSizes = {internationalWomanClothingSizes,usWomanClothingSizes,ukWomanClothingSizes,spWomanClothingSizes,euWomanClothingSizes,itWomanClothingSizes,auWomanClothingSizes,jpWomanClothingSizes,ruWomanClothingSizes,krWomanClothingSizes,cnWomanClothingSizes};
        String[][] womanShoesSizes = {usWomanShoesSizes,ukWomanShoesSizes,mxWomanShoesSizes,euWomanShoesSizes,auWomanShoesSizes,jpWomanShoesSizes,ruWomanShoesSizes,krWomanShoesSizes};
        
        String[][] manClothingSizes = {internationalManClothingSizes,usManClothingSizes,euManClothingSizes,jpManClothingSizes,krManClothingSizes,cnManClothingSizes};
        String[][] manShoesSizes = {usManShoesSizes,ukManShoesSizes,mxManShoesSizes,euManShoesSizes,jpManShoesSizes,ruManShoesSizes,krManShoesSizes};

		// Runs after the arrays are built, but setContentView must still come before any
		// findViewById below.
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.sizeconverterdialog);
		
    	// Upper-cased so it can be matched against the header codes, both here and again in
    	// paintTable.
    	String country = Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());
    	
		// Relabel the header of the matching system with the user's own country code
		if(country.equals("CA"))
		{
			// The rows are changed in place and the group arrays hold the same row objects, so the
			// new header shows in the table and legend, and paintTable highlights that row because
			// it now equals the device country.
			usWomanClothingSizes[0]=country;
			usWomanShoesSizes[0]=country;
			usManClothingSizes[0]=country;
			usManShoesSizes[0]=country;
		}
		else if(country.equals("PT")||country.equals("FR")||country.equals("ES"))
		{
			// In Spain, Portugal or France the ES clothing row and the EU shoe and man clothing
			// rows take the local code, so a device in FR gets its clothing row shown as FR and
			// highlighted.
			spWomanClothingSizes[0]=country;
			euWomanShoesSizes[0]=country;
			euManClothingSizes[0]=country;
			euManShoesSizes[0]=country;
		}
		else if(country.equals("BR")||country.equals("DK")||country.equals("DE")||country.equals("NL")||country.equals("SE")||country.equals("CH"))
		{
			euWomanClothingSizes[0]=country;
			euWomanShoesSizes[0]=country;
			euManClothingSizes[0]=country;
			euManShoesSizes[0]=country;
		}
		else if(country.equals("CN"))
		{
			// The CN clothing row already carries CN, so only the EU woman shoe header is
			// relabelled here.
			euWomanShoesSizes[0]=country;
		}
		else if(country.equals("AU"))
		{
			ukManShoesSizes[0]=country;
			usManClothingSizes[0]=country;
		}
		else if(country.equals("GB"))
		{
			usManClothingSizes[0]=country;
		}
		
		setTitle(R.string.res_clothingsizeconversion);
		
		// Position 0 is clothing and position 1 is shoes, matching the two cases of the selection
		// switch below.
		String[] chooseList = new String[]{getContext().getResources().getString(R.string.res_clothing),getContext().getResources().getString(R.string.res_shoes)};
		
		Spinner spinner = (Spinner) findViewById(R.id.spinnerChoose);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, chooseList);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(arrayAdapter);
    	// The spinner reports its initial selection, which paints the clothing table when the
    	// dialog first opens.
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
            {
            	switch(position)
            	{
            	case 0:
            		// The department is read on each selection, so a change in the application
            		// object shows at the next spinner pick.
            		if(elneFenApplication.department==departmentType.woman)
            		{
            			// Clothing passes true so its first row, the international letter sizes,
            			// gets a separator background; shoes pass false.
            			paintTable(womanClothingSizes,true);
            			paintLegent(womanClothingSizes);
            		}
            		else 
            		{
            			paintTable(manClothingSizes,true);
            			paintLegent(manClothingSizes);
            		}
            		break;
            		
            	case 1:
            		if(elneFenApplication.department==departmentType.woman)
            		{
            			paintTable(womanShoesSizes,false);
            			paintLegent(womanShoesSizes);
            		}
            		else 
            		{
            			paintTable(manShoesSizes,false);
            			paintLegent(manShoesSizes);
            		}
            		break;
            	}
            }
            
            public void onNothingSelected(AdapterView<?> parent) 
            {
            }
        });
		
		// A tap only dismisses the dialog and sends no size.
		TextView textView= (TextView)findViewById(com.library.mapview.R.id.textViewContinue);
		
		textView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dismiss();
			}
		}); 
    	
		// Hides the parent container rather than the text alone, so the whole bar around it takes
		// no space.
		if(!showAcceptButton) ((View)textView.getParent()).setVisibility(View.GONE);
		
		// Sizes the window to the table instead of the default dialog width.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	}

	
	/**
	 * Clears the legend and adds one line per row, the header code followed by the country name
	 * Utils returns for it; a row whose header is the empty literal, such as the international
	 * row, gets no line.
	 */
	private void paintLegent(String[][] sizes) 
    {
    	LinearLayout linearLayout=(LinearLayout)findViewById(R.id.linearLayoutLegend);
    	linearLayout.removeAllViews();
    	
    	for(int i=0;i<sizes.length;i++)
        {
        	if(sizes[i][0]!="")
        	{
        		String country=Utils.getDisplayCountryFromCountryCode(sizes[i][0]);
        		if(country!="")
        		{
        			TextView textView=new TextView(getContext());
        			textView.setText(sizes[i][0]+" - "+country);
        			linearLayout.addView(textView);
        		}
        	}
        }
    }
    
    /**
     * Clears and rebuilds the table: one TableRow per size row and one centered TextView per
     * entry, so rows of different lengths make rows of different widths.
     */
    private void paintTable(String[][] sizes,Boolean showSeparator)
    {
    	TableLayout tableLayout=(TableLayout)findViewById(R.id.tableLayoutSizes);
    	tableLayout.removeAllViews();
    	
    	for(int i=0;i<sizes.length;i++)
        {
    		TableRow tableRow = new TableRow(getContext());
    		// Only the first row can get the separator background, and only when the caller asks
    		// for it.
    		if(i==0&&showSeparator) tableRow.setBackgroundResource(R.drawable.calendarheaderline);
    		
            for(int j=0;j<sizes[i].length;j++)
            {
            	TextView textView=new TextView(getContext());
            	textView.setText(sizes[i][j]);
            	
            	textView.setGravity(Gravity.CENTER);  
            	
            	// Cell size follows the screen size class: 60x50 pixels with 20sp text on xlarge,
            	// 50x40 with 18sp on large, else 40x30 with the default text size.
            	if((getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE)
	            {
            		textView.setLayoutParams(new TableRow.LayoutParams(60, 50));
            		textView.setTextSize(20);
	            }
	            else if((getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE)
	            {
	               textView.setLayoutParams(new TableRow.LayoutParams(50, 40));
	               textView.setTextSize(18);
	            }
	            else
	            {
	            	textView.setLayoutParams(new TableRow.LayoutParams(40, 30));
	            }
                  
            	// The header column is bold gold; if it equals the device country the row gets a
            	// border background, which replaces any separator set on the first row.
            	if(j==0)
            	{
            		textView.setTypeface(Constants.typeface, Typeface.BOLD);
                    textView.setTextColor(Color.parseColor("#FFFFD700"));
            		
            		String country=Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());
                	if(country.equals(sizes[i][j]))
                	{
                		tableRow.setBackgroundResource(R.drawable.calendartodayschedulerborder);
                	}
            	}
            	else
            	{
            		textView.setTextColor(Color.WHITE);
            		textView.setTypeface(Constants.typeface, Typeface.NORMAL);
            	}
                        	
            	// Cells are clickable only in selection mode and never in the header column;
            	// tapping a blank cell passes an empty string.
            	if(!showAcceptButton)
            	{
            		if(j>0)
        			{
            			textView.setOnClickListener(new View.OnClickListener() 
		            	{
		        			public void onClick(View v) 
		        			{
		        				if(onSizeChangedListener!=null)  onSizeChangedListener.sizeChanged(((TextView)v).getText().toString());
		        				SizeConverterDialog.this.dismiss();
		        			}
		        		});	
        			}
            	} 
            	tableRow.addView(textView);
            }
            // Each row wraps its content, so the table grows with the cell sizes chosen above.
            tableLayout.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

	/**
	 * Receives the chosen cell's text, such as a number with a half sign, not an index into the
	 * rows.
	 */
	public interface OnSizeChangedListener
	{
		public void sizeChanged(String size);
	}
	
	/**
	 * Replaces any earlier listener; it must be set before a cell is tapped for that tap to be
	 * reported.
	 */
	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) 
	{
		this.onSizeChangedListener = onSizeChangedListener;
	}
	
}
