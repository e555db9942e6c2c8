/*
 * Shows a dialog for editing the shared outfit filter held in pla.outfitFilter. It builds a style
 * spinner, a rating bar and four season checkboxes from the layout, each filled with the filter's
 * current values. Accept writes the choices back, applies the filter to pla.outfits and then calls
 * the optional listener. Cancel closes the dialog and leaves the filter as it was. The dialog does
 * not touch the closet-element ids in the filter.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class OutfitFilterDialog {

	private ElneFenApplication pla;
	private Context context;

	public OutfitFilterDialog(Context context, ElneFenApplication pla) {
		this.pla = pla;
		this.context = context;
	}	
	
	void Filter(){
		
		View view = LayoutInflater.from(context).inflate(R.layout.outfitfilterdialog, null);
		final Spinner spinnerStyle = (Spinner) view.findViewById(R.id.spinnerStyle);
		ArrayAdapter<String> dataAdapterStyle = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, pla.getStyles());
		dataAdapterStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStyle.setAdapter(dataAdapterStyle);
		// The current style is preselected only when the lookup finds it. Otherwise the spinner
		// keeps its default position.
		int positionSt=pla.getStylePositionInSpinner(pla.outfitFilter.style);
		if(positionSt>-1){
			spinnerStyle.setSelection(positionSt);
		}


		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBarRating);
		ratingBar.setRating(pla.outfitFilter.rating);

		final CheckBox checkBoxSpring = (CheckBox) view.findViewById(R.id.checkBoxSpring);
		checkBoxSpring.setChecked(pla.outfitFilter.isForSpring);
		final CheckBox checkBoxSummer = (CheckBox) view.findViewById(R.id.checkBoxSummer);
		checkBoxSummer.setChecked(pla.outfitFilter.isForSummer);
		final CheckBox checkBoxAutumn = (CheckBox) view.findViewById(R.id.checkBoxAutumn);
		checkBoxAutumn.setChecked(pla.outfitFilter.isForAutumn);
		final CheckBox checkBoxWinter = (CheckBox) view.findViewById(R.id.checkBoxWinter);
		checkBoxWinter.setChecked(pla.outfitFilter.isForWinter);

			
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		BitmapDrawable d = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.filter_small));
		// The dialog icon is the filter drawable recoloured with the application hue.
		BitmapDrawable ndraw = new BitmapDrawable(GenericUtils.BitmapToColor(d.getBitmap(),pla.iconHueColor));
		builder.setIcon(ndraw);
		builder.setTitle(R.string.res_outfitfilter);
		builder.setView(view);

		builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Spinner position 0 stands for no style and stores 0. Any other position is
				// offset by one from pla.styles, so position 2 stores the id of pla.styles.get(1).
				if (spinnerStyle.getSelectedItemPosition() != 0) {
					pla.outfitFilter.style = pla.styles.get(spinnerStyle.getSelectedItemPosition() - 1).id;
				} else {
					pla.outfitFilter.style = 0;
				}
				pla.outfitFilter.rating = ratingBar.getRating();
				pla.outfitFilter.isForSpring = checkBoxSpring.isChecked();
				pla.outfitFilter.isForSummer = checkBoxSummer.isChecked();
				pla.outfitFilter.isForAutumn = checkBoxAutumn.isChecked();
				pla.outfitFilter.isForWinter = checkBoxWinter.isChecked();
							
				// The criteria are written before filterOutfits runs so the new values apply. The
				// listener is called afterwards so it sees the updated visibility.
				pla.outfitFilter.filterOutfits(pla.outfits);
				invokFilteredListener();
				
			}
		});
		builder.setNegativeButton(com.library.mapview.R.string.res_cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		builder.show();
		// Applies the shared typeface to the labels and checkboxes of the inflated view after the
		// dialog is shown.
		RefreshColors(view);
		
	}
	
	/**
	 * May be left unset; invokFilteredListener skips the call when it is null.
	 */
	private OnFilteredListener onFilteredListener;
	
	public void setOnFilteredListener(OnFilteredListener listener){
		this.onFilteredListener=listener;
	}
	
	private void invokFilteredListener(){
		if (onFilteredListener!=null){
			onFilteredListener.onFiltered();
		}
	}
	
	void RefreshColors(View view){
		TextView t =(TextView)view.findViewById(R.id.textViewLabelStyle);
		t.setTypeface(Constants.typeface);
		t =(TextView)view.findViewById(R.id.textViewLabelRating);
		t.setTypeface(Constants.typeface);
		CheckBox cb =(CheckBox)view.findViewById(R.id.checkBoxSpring);
		cb.setTypeface(Constants.typeface);
		cb =(CheckBox)view.findViewById(R.id.checkBoxSummer);
		cb.setTypeface(Constants.typeface);
		cb =(CheckBox)view.findViewById(R.id.checkBoxAutumn);
		cb.setTypeface(Constants.typeface);
		cb =(CheckBox)view.findViewById(R.id.checkBoxWinter);
		cb.setTypeface(Constants.typeface);
	}
	
	
    /**
     * Called once after each accepted filter, when the outfits' visibility has been recomputed.
     */
    public interface OnFilteredListener{
    	public void onFiltered();
	}
	
}
