/*
 * Lists the application's styles with a text filter, a sort menu and per-item delete and edit
 * actions, and closes with a cancel result if styles is null. It shares state with StyleAdd and
 * the adapter through elneFenApplication: selectedStyle and selectedStyleAction are set before
 * StyleAdd starts with request code 1, and the sort menu writes styleSortCriter and styleSortType.
 * Typing, returning from StyleAdd, deleting, restoring and re-sorting all end in Refresh. Refresh
 * re-filters the adapter with the current filter text (null when empty), updates the count and the
 * sort icon, and disables sorting when there are no styles.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.Locale;

//-----------------------
// LIST STYLES
//--------------------------------------------------------------------------------------------------
public class StyleList extends BasicActivity {

  @Override
  protected void onDestroy() {
    // Clears the shared selection that this screen sets for StyleAdd, so no style stays selected
    // after the list closes.
    elneFenApplication.selectedStyle = null;
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.stylelist);
    super.onCreate(savedInstanceState);

    // The adapter and the count both read elneFenApplication.styles, so the screen cannot be built
    // without it.
    if (elneFenApplication.styles == null) {
      backWithResultCancel();
    } else {
      create();
    }
  } // onCreate

  @Override
  void create() {
    super.create();


    ImageButton imageButton;
    ListView listViewElements;

    //-- BACK
    imageButton = (ImageButton)findViewById(R.id.imageButtonBack);
    imageButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Back from the list always reports RESULT_OK to its caller.
        backWithResultOk();
      }
    });


    //-- ADD
    final ImageButton imageButtonNew = (ImageButton)findViewById(R.id.imageButtonNew);
    imageButtonNew.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Intent i = new Intent(StyleList.this, StyleAdd.class);
        // A fresh Style has id -1 and an empty name. Together with action add, it makes StyleAdd
        // hide its delete button.
        elneFenApplication.selectedStyle  = new Style();
        elneFenApplication.selectedStyleAction = ElneFenApplication.actionType.add;
        // Request code 1 is the case onActivityResult handles by refreshing the list.
        startActivityForResult(i, 1);
      }
    });


    //-- SORT
    imageButton = (ImageButton)findViewById(R.id.imageButtonSort);
    imageButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The context menu is registered just for this one opening, so only the sort button brings
        // up the sort menu built in onCreateContextMenu.
        registerForContextMenu(view);
        openContextMenu(view);
        unregisterForContextMenu(view);
      }
    });

    //-- LIST VIEW
    final StyleArrayAdapter adapter = new StyleArrayAdapter(this, elneFenApplication);
    listViewElements = (ListView)findViewById(R.id.listViewStyles);
    listViewElements.setAdapter(adapter);
    listViewElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's filtered and sorted data, so the style comes from the
        // adapter and not from elneFenApplication.styles.
        Style style =((StyleArrayAdapter)listViewElements.getAdapter()).getChild(position);
        styleActions(style);
      }
    });
    // Touch focus goes to the list when it has entries, otherwise to the add button.
    if (elneFenApplication.styles.size() > 0) {
      listViewElements.setFocusableInTouchMode(true);
      listViewElements.requestFocusFromTouch();
    } else {
      imageButtonNew.setFocusableInTouchMode(true);
      imageButtonNew.requestFocusFromTouch();
    }

    //-- FILTER
    final EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
    editTextFilter.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke re-filters. When the field is cleared, an empty string reaches the
        // adapter filter, which treats it like null and shows every style.
        Refresh(s.toString());
      }
    });



    // The first Refresh fills the adapter through its filter and sets the count and sort icon
    // before any text is typed.
    Refresh(null);
    RefreshColors();

  }


  @Override
  void RefreshColors() {
    super.RefreshColors();

    //-- ADD
    ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonNew);
    imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

    //-- SORT
    imageButton = (ImageButton)findViewById(R.id.imageButtonSort);
    imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

    TextView textView = (TextView)findViewById(R.id.textViewCount);
    textView.setTypeface(Constants.typeface);

    EditText editText = (EditText)findViewById(R.id.editTextFilter);
    editText.setTypeface(Constants.typeface);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // The list is refreshed whatever the result code, so a save, a delete or a plain back from
      // StyleAdd all lead to the same reload using the current filter text.
      case 1:
        // DETAIL STYLE
        EditText editText = (EditText)findViewById(R.id.editTextFilter);
        if (editText.getText().length()==0) {
          Refresh(null);
        } else {
          Refresh(editText.getText().toString());
        }
        break;
    }
  }

  private void Refresh(String filter) {
    StyleArrayAdapter adapter;
    ListView listViewElements;
    TextView textView;

    listViewElements = (ListView)findViewById(R.id.listViewStyles);
    adapter = (StyleArrayAdapter)listViewElements.getAdapter();
    // Android filtering is asynchronous: performFiltering runs on a worker thread and
    // publishResults on the UI thread. The rows therefore change later, while the count below is
    // computed at once by CountfilterStyles.
    adapter.getFilter().filter(filter);

    // COUNT
    textView = (TextView)findViewById(R.id.textViewCount);
    textView.setText(String.format(getString(R.string.res_items),elneFenApplication.CountfilterStyles(filter)));

    // SORT
    ImageButton imageButtonSort = (ImageButton)findViewById(R.id.imageButtonSort);
    // The icon is chosen by the criterion's ordinal: none is 0, name is 1 and id is 2.
    imageButtonSort.setImageDrawable(elneFenApplication.getSortBitmap(elneFenApplication.styleSortCriter.ordinal()));

    if (elneFenApplication.styles.size()==0) {
      // This setAlpha overload takes 0 to 255, so 80 dims the button. It is also disabled, because
      // there is nothing to sort.
      imageButtonSort.setAlpha(80);
      imageButtonSort.setEnabled(false);
    } else {
      imageButtonSort.setAlpha(255);
      imageButtonSort.setEnabled(true);
    }


  } // refresh

  private void styleActions(final Style style) {

    // The array order sets the index that arrives as which below: 0 is delete and 1 is edit.
    final AlertDialogElement alertDialogElements[] = new AlertDialogElement[2];
    alertDialogElements[0] = new AlertDialogElement(R.string.res_delete,com.library.mapview.R.drawable.delete);
    alertDialogElements[1] = new AlertDialogElement(R.string.res_edit,R.drawable.edit);

    final ListAdapter alertDialogAdapter = new AlertDialogAdapter(this, elneFenApplication, alertDialogElements);
    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

    // Passing -1 means no item starts checked.
    alertDialog.setSingleChoiceItems(alertDialogAdapter, -1, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0: // DELETE
            final AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(StyleList.this);
            builder.setMessage(String.format(getString(R.string.res_delete_question),getString(R.string.res_style).toLowerCase(Locale.getDefault())));
            builder.setCancelable(false);
            builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // On success the list is refiltered with the current filter text.
                if (elneFenApplication.removeStyle(StyleList.this,style)==true) {
                  EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
                  // After a successful removal the list is re-filtered with the current filter
                  // text, mapped to null when empty.
                  Refresh(editTextFilter.getText().length()==0 ? null : editTextFilter.getText().toString());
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

          case 1: // EDIT
            Intent i = new Intent(StyleList.this, StyleAdd.class);
            // Edit passes the existing list object, so StyleAdd changes that object in place, with
            // action modify.
            elneFenApplication.selectedStyle  = style;
            elneFenApplication.selectedStyleAction = ElneFenApplication.actionType.modify;
            startActivityForResult(i, 1);
            break;
        } // switch
        // The choice dialog closes after either action; the delete confirmation is a separate
        // dialog that stays open until answered.
        dialog.dismiss();
      }
    });
    alertDialog.show();


  }


  //----------------------------------------------------------------------------------------------------------------------------------------------
  // MENU
  //----------------------------------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_stylelist, menu);
    return true;
  } // onCreateOptionsMenu

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    for (int i = 0; i < menu.size(); i++) {
      // The featured-apps item keeps its own colors and is the only item skipped by the tinting.
      if (menu.getItem(i).getItemId()!=R.id.menu_featuredapps) {
        SetColorToMenuItem(menu.getItem(i));
      }
    }

    // The third item, by position in the menu, is enabled only while the device is online.
    if (GenericUtils.isOnline(this)) {
      menu.getItem(2).setEnabled(true);
    } else {
      menu.getItem(2).setEnabled(false);
    }

    return true;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    switch (item.getItemId()) {

      case R.id.menu_restore_styles:
        final AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.res_restore_question));
        builder.setCancelable(false);
        builder.setPositiveButton(com.library.mapview.R.string.res_yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // After restoreStyles, the list is refreshed with the current filter text, so the
            // restored styles appear with the same filter and sort applied.
            elneFenApplication.restoreStyles();
            // refresh
            final EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
            if (editTextFilter.getText().length()==0) {
              Refresh(null);
            } else {
              Refresh(editTextFilter.getText().toString());
            }

          }
        });
        builder.setNegativeButton(com.library.mapview.R.string.res_no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
        builder.show();
        result=true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  } // onOptionsItemSelected




  //--------------------------------------------------------------------------------------------------
  // CONTEXT
  //--------------------------------------------------------------------------------------------------
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    getMenuInflater().inflate(R.menu.contextmenu_stylelist_sort, menu);

    // Every item is first enabled and then only the current sort is disabled, so earlier states of
    // the menu do not carry over.
    for (int i = 0; i < menu.size(); i++) {
      menu.getItem(i).setEnabled(true);
    }

    // For example, with criterion name and ascending order, item 3 (a-z) is disabled and the other
    // four stay selectable.
    switch (elneFenApplication.styleSortCriter) {
      case none:
        menu.getItem(0).setEnabled(false); // none
        break;

      case name:
        if (elneFenApplication.styleSortType == sortType.ascending) {
          menu.getItem(3).setEnabled(false); // a-z
        } else {
          menu.getItem(4).setEnabled(false); // z-a
        }
        break;

      case id:
        if (elneFenApplication.styleSortType == sortType.ascending) {
          menu.getItem(1).setEnabled(false); // id1..id2
        } else {
          menu.getItem(2).setEnabled(false); // id2..id1
        }
        break;

    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean result;

    switch (item.getItemId()) {

      case R.id.menu_none:
        sort(Style.styleSortCriteria.none, sortType.ascending);
        result = true;
        break;

      case R.id.menu_idascending:
        sort(Style.styleSortCriteria.id, sortType.ascending);
        result = true;
        break;

      case R.id.menu_iddescending:
        sort(Style.styleSortCriteria.id, sortType.descending);
        result = true;
        break;

      case R.id.menu_nameascending:
        sort(Style.styleSortCriteria.name, sortType.ascending);
        result = true;
        break;

      case R.id.menu_namedescending:
        sort(Style.styleSortCriteria.name, sortType.descending);
        result = true;
        break;

      default:
        result = super.onContextItemSelected(item);
    }

    return result;
  }

  private void sort(Style.styleSortCriteria criteria, sortType type) {

    // The shared sort state is set before Refresh, because publishResults in the adapter reads
    // these fields to sort the filtered list.
    elneFenApplication.styleSortType = type;
    elneFenApplication.styleSortCriter = criteria;

    final EditText editTextFilter = (EditText)findViewById(R.id.editTextFilter);
    // Empty filter text is passed as null, in the same way as the other Refresh calls on this
    // screen.
    if (editTextFilter.getText().length() == 0) {
      Refresh(null);
    } else {
      Refresh(editTextFilter.getText().toString());
    }

  } // sort

}
