/*
 * Displays one outfit read from the application's selectedOutfit: its image, name, description,
 * styles, dates, usage counts, seasons, cost per currency, rating and the list of its closet
 * elements. create wires the buttons and the list, then calls RefreshData to fill the fields and
 * RefreshColors to apply the theme. RefreshData runs again whenever a child screen returns
 * RESULT_OK for request code 1, 2 or 8. Before launching a child screen, the current image type is
 * stored in currentshowImageType and the shared selection fields are set, and onDestroy clears
 * those selections again.
 */
package com.elnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows one outfit, taken from elneFenApplication.selectedOutfit, which other screens set
 * before starting this one; with no outfit it finishes at once with a cancel result.
 */
public class OutfitViewer extends BasicActivity {
	
	//General	
	private Outfit outfit;
	/**
	 * Makes the scroll-to-top and focus step in onWindowFocusChanged run only on the first focus
	 * gain of this instance; nothing resets it, so a configuration change does not repeat that
	 * step.
	 */
	private boolean onlyOneTime = false;
	
	
	@Override
	protected void onDestroy() {
		// Clears the shared selections so that no later screen finds this outfit or an element
		// picked from its list still selected; the temporary element list is emptied before its
		// reference is dropped.
		elneFenApplication.selectedOutfit = null;
		elneFenApplication.selectedClosetElement = null;
		outfit = null;
		if (elneFenApplication.closetElementsInOutfitTemporal != null) {
			elneFenApplication.closetElementsInOutfitTemporal.clear();
			elneFenApplication.closetElementsInOutfitTemporal = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity handles the change itself instead of being recreated, so it re-inflates the
		// layout, reloads the image through onResume and rebinds every listener and value through
		// create, which also repaints the colors.
		super.onConfigurationChanged(newConfig);														  
		setContentView(R.layout.outfitviewer);
		onResume();
		create();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (outfit != null){
			// Only the id is saved; onCreate uses it to look the outfit up again through
			// getOutfitById when selectedOutfit is null on recreation.
			bundle.putInt("id", outfit.id);	
		}		
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle bundle) {    	
    	setContentView(R.layout.outfitviewer);
    	super.onCreate(bundle);
        
        //cojo el actual
    	if (elneFenApplication.selectedOutfit == null &&
    		bundle != null &&
    		bundle.containsKey("id")) {
    			// Restores from the saved id only when nothing is selected yet, so a selection set
    			// by the launching screen takes priority over saved state.
    			elneFenApplication.selectedOutfit = elneFenApplication.getOutfitById(bundle.getInt("id"));
    	}	
		outfit = elneFenApplication.selectedOutfit;
		// With no outfit, create is never called, so no listener or value is bound before the
		// screen closes.
		if (outfit == null) {
			backWithResultCancel();
		}
		else {	    	
			create();
	    }    
		
    }
    
	@Override
	void create() {
		super.create();
		
		ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backWithResultOk();
			}
		});
        
    	ImageButton imageButtonOutfitDelete = (ImageButton)findViewById(R.id.imageButtonDelete);
    	imageButtonOutfitDelete.setOnClickListener(DeleteListener);
    	
    	ImageButton imageButtonOutfitModify = (ImageButton)findViewById(R.id.imageButtonModify);
    	imageButtonOutfitModify.setOnClickListener(ModifyListener);    	
    	
    	ImageButton imageButtonGotoOutfitList = (ImageButton)findViewById(R.id.imageButtonOutfitList);
    	imageButtonGotoOutfitList.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
	    		//guardo el tipo de imagen actual
				currentshowImageType = elneFenApplication.showImageType;				
				
				//muestro el listado de outfits				
				Intent i = new Intent(OutfitViewer.this, OutfitList.class);
				// Request code 8: on return, onActivityResult puts back the saved image type and
				// then either refreshes this screen or closes it.
				startActivityForResult(i, 8);
			}
		});
    	Bundle extras =  getIntent().getExtras();
    	if (extras != null) {
			// getBoolean returns false when the extra is absent, so the outfit-list button is only
			// made visible when the caller asks for it; otherwise it keeps its layout visibility.
			boolean showOutfitList = extras.getBoolean("ShowOutfitList");
			if (showOutfitList) {
				imageButtonGotoOutfitList.setVisibility(View.VISIBLE);
			}
    	}
    	
    	ImageButton imageButtonSetOutfitForToday = (ImageButton)findViewById(R.id.imageButtonSetForToday);
    	imageButtonSetOutfitForToday.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				SetFor(outfit);									
			}
		});
    	
    	if (extras != null) {
			// Likewise, a missing HideSetForToday extra leaves the set-for-today button as laid
			// out.
			boolean hideSetForToday = extras.getBoolean("HideSetForToday");
			if (hideSetForToday) {
				imageButtonSetOutfitForToday.setVisibility(View.GONE);
			}
    	}
    	
		ImageButton imageButtonShowType = (ImageButton)findViewById(R.id.imageButtonShowType);
    	imageButtonShowType.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				// Toggling the image type changes how the element rows and the main image render;
				// notifyDataSetChanged redraws the current adapter at once, then RefreshData
				// builds a new adapter and reloads the image.
				elneFenApplication.changeShowImageType();

				//refresco la lista de elementos
				ListView lista = ((ListView)findViewById(R.id.listViewElements));			
				ClosetElementInOutfitArrayAdapter adapter = (ClosetElementInOutfitArrayAdapter)lista.getAdapter();
				adapter.notifyDataSetChanged();

				//Muestro los datos
				RefreshData();
				
			}
		});
		
    	ImageButton imageButtonGotoOutfitStatistics = (ImageButton)findViewById(R.id.imageButtonStatistics);
    	imageButtonGotoOutfitStatistics.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				//guardo el tipo de imagen actual
				currentshowImageType = elneFenApplication.showImageType;
				
				// Request code 0 is not handled in onActivityResult, so the image type saved here
				// is not restored and no refresh follows when this screen returns.
				Intent i = new Intent(OutfitViewer.this, UsesStatistics.class);
				elneFenApplication.selectedOutfit = outfit;
				startActivityForResult(i, 0);
			}
		});
    	
    	ImageButton imageButtonZoom = (ImageButton)findViewById(R.id.imageButtonZoom);
    	imageButtonZoom.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {		
				//guardo el tipo de imagen actual
				currentshowImageType = elneFenApplication.showImageType;

				//muestro la imagen ampliada
				Intent i = new Intent(OutfitViewer.this, ZoomImage.class);
				// Uses the same request code 0 as the statistics button, with the same lack of
				// handling on return.
				elneFenApplication.selectedOutfit = outfit;
				startActivityForResult(i, 0);
			}
		});
        
        ListView lista = ((ListView)findViewById(R.id.listViewElements));
        ClosetElementInOutfitArrayAdapter adapter = new ClosetElementInOutfitArrayAdapter(this,    												  
	     														  getClosetElementInOutfit(),
	     														  elneFenApplication,
	     														  R.layout.listitem_closetelement);
        
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//guardo el tipo de imagen actual
				currentshowImageType = elneFenApplication.showImageType;
					
				//cojo el seleccionado y muestro su detalle
				ListView lista = ((ListView)findViewById(R.id.listViewElements));				
				// The item is read from the adapter currently set on the list, which RefreshData
				// may have replaced since create, so the position is resolved against the rows the
				// user tapped.
				ClosetElementInOutfit elementoSeleccionado = (ClosetElementInOutfit)lista.getAdapter().getItem(position);
				
				//Viewer				
				Intent i = new Intent(OutfitViewer.this, ClosetElementViewer.class);						
		        elneFenApplication.selectedClosetElement = elementoSeleccionado.closetElement;
				// Request code 2: on RESULT_OK, onActivityResult checks that the outfit still
				// exists and then refreshes this screen.
				startActivityForResult(i, 2);				
			}
		});        				
		
		//muestro
		RefreshData();		
		
		//actualizo los colores
		RefreshColors();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on focus rather than in onCreate because the views are laid out by then; it moves
		// the scroll view to the top and gives the name text focus, so the screen opens at the
		// outfit header.
		if (hasFocus && !onlyOneTime) {
			onlyOneTime = true;			
			ScrollView scrollViewMain = (ScrollView)findViewById(R.id.scrollViewMain);						
			scrollViewMain.fullScroll(View.FOCUS_UP);
			
			TextView editTextName = ((TextView)findViewById(R.id.textViewName));
			editTextName.setFocusableInTouchMode(true);			
			editTextName.requestFocusFromTouch();							
		}
	}
	
	private View.OnClickListener DeleteListener = new View.OnClickListener() {
		   public void onClick(View v) {
			   AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				// The question string takes the outfit label, lower-cased in the default locale,
				// as its format argument.
				builder.setMessage(String.format(getString(R.string.res_delete_question), getString(R.string.res_outfit).toLowerCase(Locale.getDefault())));
				builder.setCancelable(false);
				builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//miro si se usa en algún horario o petate
						String mensajeUsado = elneFenApplication.outfitInUse(outfit);						
						if(mensajeUsado.length() > 0) {
							//aviso de que está usado y pido confirmación
							AlertDialog.Builder builder = new AlertDialog.Builder(OutfitViewer.this);							
							builder.setMessage(mensajeUsado);
							builder.setCancelable(false);
							builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {															
								public void onClick(DialogInterface dialog, int id) {										
					    			//borro el outfit
			    					if (elneFenApplication.removeOutfit(OutfitViewer.this, outfit)) {			    						
				    				    setResult(Activity.RESULT_OK);
				    				    finish();	
			    					}																								
								}
							});
							builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});		
							builder.show();							
						}
						else {
							//se puede borrar
							if (elneFenApplication.removeOutfit(OutfitViewer.this, outfit)) {			    						
			    				setResult(Activity.RESULT_OK);
			    				finish();	
	    					}								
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
	};
	
	private View.OnClickListener ModifyListener = new View.OnClickListener() {
		   public void onClick(View v) {			   
			 //guardo el tipo de imagen actual
			   currentshowImageType = elneFenApplication.showImageType;
			   
			 //actualizo las variables de control
				Intent i = new Intent(OutfitViewer.this, OutfitAdd.class);								
				// Both shared fields are set before the start so the editor is launched with this
				// outfit and the modify action; request code 1 triggers the refresh or close in
				// onActivityResult.
				elneFenApplication.selectedOutfit = outfit;
				elneFenApplication.selectedOutfitAction = ElneFenApplication.actionType.modify;
				startActivityForResult(i, 1);  		
		   }
	};	
	
	
	/**
	 * Builds a new list of the outfit's entries, skipping those whose closetElement is null, so
	 * the adapter gets no entry without an element; for example, three entries with one null
	 * element give a list of two.
	 */
	private ArrayList<ClosetElementInOutfit> getClosetElementInOutfit() {		
		ArrayList<ClosetElementInOutfit> closetElementInOutfitList = new ArrayList<ClosetElementInOutfit>();
		for (ClosetElementInOutfit closetElementInOutfit : outfit.closetElementsInOutfit) {
			if (closetElementInOutfit.closetElement != null) {
				closetElementInOutfitList.add(closetElementInOutfit);
			}
		}
		return closetElementInOutfitList;
	}
	
	@Override
	void RefreshData() {		
		// Each refresh builds a fresh adapter from the filtered entries instead of updating the
		// old one, so changes made by child screens to the outfit's entries show up.
		ListView lista = ((ListView)findViewById(R.id.listViewElements));				
        ClosetElementInOutfitArrayAdapter adapter = new ClosetElementInOutfitArrayAdapter(this,    												  
	     														  getClosetElementInOutfit(),
	     														  elneFenApplication,
	     														  R.layout.listitem_closetelement);
        lista.setAdapter(adapter);		
		
		ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
		imageViewImage.setImageBitmap(elneFenApplication.getDataBaseImage(outfit, DataManager.imageSizeTypes.full));
		
		//nombre
		TextView textViewName = (TextView)findViewById(R.id.textViewName);
		textViewName.setText(outfit.name);

		//description
		TableRow tableRow = (TableRow)findViewById(R.id.tableRowDescription);
		// A null or empty description hides the whole row.
		if (outfit.description == null || outfit.description.equals("")) {
			tableRow.setVisibility(View.GONE);
		}
		else {
			tableRow.setVisibility(View.VISIBLE);
			TextView textViewDescription = (TextView)findViewById(R.id.textViewDescription);
			textViewDescription.setText(outfit.description);
		}		
		
		//style
		tableRow = (TableRow)findViewById(R.id.tableRowStyle);
		Style style = elneFenApplication.getStyleById(outfit.style);
		Style styleSecond = elneFenApplication.getStyleById(outfit.styleSecond);
		// Either style may fail to resolve; the row shows whichever one exists, joins both with ",
		// " when both exist, and is hidden when neither does.
		if (style == null && styleSecond == null) {
			tableRow.setVisibility(View.GONE);
		}
		else {
			tableRow.setVisibility(View.VISIBLE);
			TextView textViewStyle = (TextView)findViewById(R.id.textViewStyle);
			if (style != null && styleSecond == null) {
				textViewStyle.setText(style.name);
			}
			else if (style == null && styleSecond != null) {
				textViewStyle.setText(styleSecond.name);
			}
			else if (style != null && styleSecond != null) {
				textViewStyle.setText(style.name + ", " + styleSecond.name);
			}			
		}
		
		//create date
		TextView textViewCreateDate = (TextView)findViewById(R.id.textViewCreateDate);
		String stringCreate = GenericUtils.calendarToString(outfit.createDate);
		textViewCreateDate.setText(stringCreate);
		
		//las fecha de última utilización
		TextView textViewUsed = (TextView)findViewById(R.id.textViewUsed);		
		String stringLastUsed = Utils.lastUsedCalendarToString(elneFenApplication.getLastDateUsedOutfit(outfit), getResources());				
		textViewUsed.setText(stringLastUsed);		
		
		//Número de veces usado en los horarios y petates
		tableRow = (TableRow)findViewById(R.id.tableRowUsedIn);
		// The row is hidden only when both counts are zero; otherwise both counts are queried
		// again for the format string, so 2 schedulers and 0 packings still show the row.
		if(elneFenApplication.getNumSchedulersUsedOutfit(outfit.id) == 0 &&
		   elneFenApplication.getNumPackingsUsedOutfit(outfit.id) == 0) {
			tableRow.setVisibility(View.GONE);
		}
		else {			
			tableRow.setVisibility(View.VISIBLE);
			TextView textViewUsedIn = (TextView)findViewById(R.id.textViewUsedIn);
			textViewUsedIn.setText(String.format(getString(R.string.res_usedinchoicespackings),
					                             elneFenApplication.getNumSchedulersUsedOutfit(outfit.id),
					                             elneFenApplication.getNumPackingsUsedOutfit(outfit.id)));
	    }		
		
		//primavera y verano
		tableRow = (TableRow)findViewById(R.id.tableRowSpringSummer);
		// The season checkboxes are disabled, so they show the flags without being editable; each
		// pair's row is hidden when neither of its two seasons is set.
		if (outfit.isForSpring || outfit.isForSummer) {
			tableRow.setVisibility(View.VISIBLE);
			CheckBox checkBoxSpring = (CheckBox)findViewById(R.id.checkBoxSpring);
			checkBoxSpring.setEnabled(false);
			checkBoxSpring.setChecked(outfit.isForSpring);
			CheckBox checkBoxSummer = (CheckBox)findViewById(R.id.checkBoxSummer);
			checkBoxSummer.setEnabled(false);
			checkBoxSummer.setChecked(outfit.isForSummer);
		}
		else {
			tableRow.setVisibility(View.GONE);
		}
		
		//otoño e invierno
		tableRow = (TableRow)findViewById(R.id.tableRowAutumnWinter);
		if (outfit.isForAutumn || outfit.isForWinter) {
			tableRow.setVisibility(View.VISIBLE);
			CheckBox checkBoxAutumn = (CheckBox)findViewById(R.id.checkBoxAutumn);
			checkBoxAutumn.setEnabled(false);
			checkBoxAutumn.setChecked(outfit.isForAutumn);
			CheckBox checkBoxWinter = (CheckBox)findViewById(R.id.checkBoxWinter);
			checkBoxWinter.setEnabled(false);
			checkBoxWinter.setChecked(outfit.isForWinter);
		}
		else {
			tableRow.setVisibility(View.GONE);
		}						
		
		//calculo el coste
		HashMap<String, Double> costs = new HashMap<String, Double>();
		for (ClosetElementInOutfit closetElementInOutfit : outfit.closetElementsInOutfit) {
			ClosetElement closetElement = closetElementInOutfit.closetElement;
			if (closetElement != null && closetElement.price > 0) {
				String currency = closetElement.currency;
				if (!costs.containsKey(currency)) {
					costs.put(currency, (double)0);					
				}	
				costs.put(currency, costs.get(currency) + closetElement.price);
			}
		}
		// keySet and values of the same unchanged HashMap iterate in the same order, so index i
		// pairs a currency with its total. For example, items of 20 and 30 in EUR and one of 15 in
		// USD give the lines "50  EUR" and "15  USD", in map order, with numbers formatted for the
		// default locale.
		ArrayList<String> keys = new ArrayList<String>(costs.keySet());
		ArrayList<Double> values = new ArrayList<Double>(costs.values());
		String cost = "";
		for(int i = 0, max = keys.size(); i < max; i++) {
			cost += NumberFormat.getInstance().format(values.get(i)) + "  " + keys.get(i) + "\n"; 
		}
		if (cost.length() > 0) {
			// Drops the newline after the last line; an empty string means no priced elements,
			// which hides the cost row.
			cost = cost.substring(0, cost.length() -1);
		}		
		tableRow = (TableRow)findViewById(R.id.tableRowCost);
		if (cost.length() == 0) {
			tableRow.setVisibility(View.GONE);
		}
		else {
			tableRow.setVisibility(View.VISIBLE);
			TextView textViewCost = (TextView)findViewById(R.id.textViewCost);
			textViewCost.setText(cost);
		}
		
		//rating
		tableRow = (TableRow)findViewById(R.id.tableRowRating);
		// A rating of 0 counts as unrated and hides the row.
		if (outfit.rating == 0) {
			tableRow.setVisibility(View.GONE);
		}
		else {
			tableRow.setVisibility(View.VISIBLE);
			RatingBar ratingBarRating = (RatingBar)findViewById(R.id.ratingBarRating);
			ratingBarRating.setRating(outfit.rating);			
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only requests 1, 2 and 8 are handled; the image type stored before launch is put back
		// because the shared showImageType may have been changed while the child screen was open.
		if (requestCode == 1 ||
			requestCode == 2 ||
			requestCode == 8) {
			
			//restauro el tipo de imagen guardado antes de entrar a la actividad
			elneFenApplication.showImageType = currentshowImageType;			
			
			 if (resultCode == Activity.RESULT_OK) {
				 // If the outfit can no longer be found by its id, it is gone from the
				 // application's data, so this viewer closes with RESULT_OK instead of refreshing
				 // a removed outfit.
				 if (elneFenApplication.getOutfitById(outfit.id) == null) {
					 setResult(Activity.RESULT_OK);
					 finish();					 
				 }
				 else {			 
					 RefreshData();
				 }
			}		
		}		
	}

	@Override		
	void RefreshColors() {
		// Applies the theme on top of the base class: every action button is tinted with a filter
		// built from iconHueColor, labels get textColorNormal and the shared typeface, the name
		// label uses textColorCompulsory, and value fields use textColorData.
		super.RefreshColors();
		
		//botones
    	ImageButton imageButtonOutfitDelete = (ImageButton)findViewById(R.id.imageButtonDelete);
    	imageButtonOutfitDelete.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonOutfitModify = (ImageButton)findViewById(R.id.imageButtonModify);
    	imageButtonOutfitModify.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonGotoOutfitList = (ImageButton)findViewById(R.id.imageButtonOutfitList);
    	imageButtonGotoOutfitList.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonSetOutfitForToday = (ImageButton)findViewById(R.id.imageButtonSetForToday);
    	imageButtonSetOutfitForToday.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonZoom = (ImageButton)findViewById(R.id.imageButtonShowType);
    	imageButtonZoom.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonGotoOutfitStatistics = (ImageButton)findViewById(R.id.imageButtonStatistics);
    	imageButtonGotoOutfitStatistics.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	ImageButton imageButtonZoom2 = (ImageButton)findViewById(R.id.imageButtonZoom);
    	imageButtonZoom2.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
    	
    	//nombre
		TextView labelName = (TextView)findViewById(R.id.textViewLabelName);
		labelName.setTextColor(elneFenApplication.textColorCompulsory);
		labelName.setTypeface(Constants.typeface);
		
		TextView textViewName = (TextView)findViewById(R.id.textViewName);
		textViewName.setTextColor(elneFenApplication.textColorData);
		
		//style
		TextView textViewLabelStyle = (TextView)findViewById(R.id.textViewLabelStyle);
		textViewLabelStyle.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelStyle.setTypeface(Constants.typeface);
		
		TextView textViewStyle = (TextView)findViewById(R.id.textViewStyle);
		textViewStyle.setTextColor(elneFenApplication.textColorData);		
		
		//description
		TextView textViewLabelDescription = (TextView)findViewById(R.id.textViewLabelDescription);
		textViewLabelDescription.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelDescription.setTypeface(Constants.typeface);
		
		TextView textViewDescription = (TextView)findViewById(R.id.textViewDescription);
		textViewDescription.setTextColor(elneFenApplication.textColorData);
		
		//create		
		TextView textViewLabelCreateDate = (TextView)findViewById(R.id.textViewLabelCreateDate);
		textViewLabelCreateDate.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelCreateDate.setTypeface(Constants.typeface);

		TextView textViewCreateDate = (TextView)findViewById(R.id.textViewCreateDate);
		textViewCreateDate.setTextColor(elneFenApplication.textColorData);		
		
		//rating y fecha de uso
		TextView textViewLabelRating = (TextView)findViewById(R.id.textViewLabelRating);
		textViewLabelRating.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelRating.setTypeface(Constants.typeface);

		TextView textViewLabelUsed = (TextView)findViewById(R.id.textViewLabelUsed);
		textViewLabelUsed.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelUsed.setTypeface(Constants.typeface);

		TextView textViewUsed = (TextView)findViewById(R.id.textViewUsed);
		textViewUsed.setTextColor(elneFenApplication.textColorData);
		
		//coste
		TextView textViewLabelCost = (TextView)findViewById(R.id.textViewLabelCost);
		textViewLabelCost.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelCost.setTypeface(Constants.typeface);

		TextView textViewCost = (TextView)findViewById(R.id.textViewCost);
		textViewCost.setTextColor(elneFenApplication.textColorData);
		
		//CheckBox
		CheckBox checkBoxSpring = (CheckBox)findViewById(R.id.checkBoxSpring);
		checkBoxSpring.setTextColor(elneFenApplication.textColorData);
		checkBoxSpring.setTypeface(Constants.typeface);
		
		CheckBox checkBoxSummer = (CheckBox)findViewById(R.id.checkBoxSummer);
		checkBoxSummer.setTextColor(elneFenApplication.textColorData);
		checkBoxSummer.setTypeface(Constants.typeface);
		
		CheckBox checkBoxAutumn = (CheckBox)findViewById(R.id.checkBoxAutumn);
		checkBoxAutumn.setTextColor(elneFenApplication.textColorData);
		checkBoxAutumn.setTypeface(Constants.typeface);
		
		CheckBox checkBoxWinter = (CheckBox)findViewById(R.id.checkBoxWinter);
		checkBoxWinter.setTextColor(elneFenApplication.textColorData);
		checkBoxWinter.setTypeface(Constants.typeface);
		
		//Prendas
		TextView textViewLabelClosetElement = (TextView)findViewById(R.id.textViewElements);
		textViewLabelClosetElement.setTextColor(elneFenApplication.textColorNormal);
		textViewLabelClosetElement.setTypeface(Constants.typeface);
		
		//Usado en
		TextView textViewUsedInLabel = (TextView)findViewById(R.id.textViewLabelUsedIn);
		textViewUsedInLabel.setTextColor(elneFenApplication.textColorNormal);
		textViewUsedInLabel.setTypeface(Constants.typeface);

		TextView textViewUsedIn = (TextView)findViewById(R.id.textViewUsedIn);
		textViewUsedIn.setTextColor(elneFenApplication.textColorData);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the full-size bitmap while the screen is not visible; onResume loads it again.
		ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
		if (imageViewImage != null) {
			imageViewImage.setImageBitmap(null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
		// Reloads the image only when the view exists and has no background drawable, which pairs
		// with the release in onPause.
		if (imageViewImage != null && imageViewImage.getBackground() == null) {
			imageViewImage.setImageBitmap(elneFenApplication.getDataBaseImage(outfit, DataManager.imageSizeTypes.full));
		}
	}	

}
