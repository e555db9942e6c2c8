/*
 * Edits or creates the style held in elneFenApplication.selectedStyle, and closes at once with a
 * cancel result if none is set. create wires the back, save and delete buttons, hides delete in
 * add mode and shows the current name, while RefreshColors tints the icons and the compulsory
 * label. Saving writes the typed name into that shared style object and checks it. On a successful
 * addOrModifyStyle it points selectedStyle at the stored entry with that name and returns
 * RESULT_OK. Deleting asks for confirmation and returns RESULT_OK only if removeStyle succeeds.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

//-----------------------
// DETAIL STYLE
//--------------------------------------------------------------------------------------------------
public class StyleAdd extends BasicActivity {
  private Style style;

  /**
   * Blocks a second save while one is running. It is reset only on failure, so after a successful
   * save further taps do nothing until the activity finishes.
   */
  private boolean isPersisting;
  @Override
  protected void onDestroy() {
    // Drops only this activity's reference; the object is still reachable through
    // elneFenApplication.selectedStyle.
    style = null;
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.styleadd);
    super.onCreate(savedInstanceState);

    style=elneFenApplication.selectedStyle;
    // Without a selected style the views below would dereference null, so the screen leaves with a
    // cancel result instead of building them.
    if (style==null) {
      backWithResultCancel();
    } else {
      create();
    }
  } // onCreate

  @Override
  void create() {
    super.create();

    // ------------------------------------------------------------
    // TOP RIGHT
    // ------------------------------------------------------------

    ImageButton imageButton;

    //-- BACK
    imageButton = (ImageButton)findViewById(R.id.imageButtonBack);
    imageButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        backWithQuestion();
      }
    });

    //-- SAVE
    imageButton = (ImageButton)findViewById(R.id.imageButtonSave);
    imageButton.setOnClickListener(SaveListener);


    //-- DELETE
    imageButton = (ImageButton)findViewById(R.id.imageButtonDelete);
    imageButton.setOnClickListener(DeleteListener);
    // In add mode the style is a fresh object that the list has not stored yet, so the delete
    // button is removed from the layout.
    if (elneFenApplication.selectedStyleAction==ElneFenApplication.actionType.add) {
      imageButton.setVisibility(View.GONE);
    }



    // ------------------------------------------------------------
    // DATA
    // ------------------------------------------------------------


    EditText editText;

    //-- Name
    editText = (EditText)findViewById(R.id.editTextName);
    // A new style shows an empty field here because Style starts with an empty name.
    editText.setText(style.name);


    // Runs after all views are found so the tints and label style apply to the final layout.
    RefreshColors();
  } // create

  @Override
  void RefreshColors() {
    super.RefreshColors();

    //-- SAVE
    ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonSave);
    imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

    //-- DELETE
    imageButton = (ImageButton)findViewById(R.id.imageButtonDelete);
    imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

    //-- LABELS
    TextView textView= (TextView) findViewById(R.id.textViewLabelName);
    textView.setTextColor(elneFenApplication.textColorCompulsory);
    textView.setTypeface(Constants.typeface);
  }


  // ------------------------------------------------------------------------------------------------
  // LISTENERS
  // ------------------------------------------------------------------------------------------------

  private View.OnClickListener SaveListener = new View.OnClickListener() {
    public void onClick(View v) {
      if (!isPersisting) {
        isPersisting=true;

        //-- Name
        EditText editText = (EditText)findViewById(R.id.editTextName);
        // The typed name goes into the shared style object before validation, and is put back
        // if the check or the save then fails.
        String oldName=style.name;
        style.name=editText.getText().toString();

        //-- Save
        if (style.isCompulsoryFieldFilled()==true) {
          if (elneFenApplication.addOrModifyStyle(v.getContext(), style)==true) {
            // After saving, selectedStyle is pointed at the list entry whose name matches the
            // saved name. If several styles share a name, the first one in list order is chosen.
            for(Style sty:elneFenApplication.styles) {
              if (sty.name.equals(style.name)) {
                elneFenApplication.selectedStyle=sty;
                break;
              }
            }
            setResult(RESULT_OK);
            finish();
          } else {
            // A refused save restores the previous name, so the shared object is unchanged and the
            // user can try again.
            style.name=oldName;
            isPersisting=false;
          }
        } else {
          // An empty or null name shows the compulsory-fields error and rolls the name back, as a
          // failed save does.
          GenericUtils.showError(v.getContext(), getString(R.string.res_compulsoryfieldsareempty));
          style.name=oldName;
          isPersisting=false;
        }
      }
    }
  };

  private View.OnClickListener DeleteListener = new View.OnClickListener() {
    public void onClick(final View v) {

      final AlertDialog.Builder builder;

      builder = new AlertDialog.Builder(v.getContext());
      // The question text gets the lowercased word for style in the device locale, filled into its
      // format placeholder.
      builder.setMessage(String.format(getString(R.string.res_delete_question),getString(R.string.res_style).toLowerCase(Locale.getDefault())));
      // Not cancelable, so back or an outside tap cannot dismiss it; the user must answer yes or
      // no.
      builder.setCancelable(false);
      builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // If removeStyle fails, the dialog closes and this screen stays open with nothing
          // changed.
          if (elneFenApplication.removeStyle(v.getContext(),style)==true) {
            setResult(RESULT_OK);
            finish();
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

}
