/*
 * A sale-price calculator dialog. It reads a price typed as whole hundredths, plus a percent off,
 * an extra percent discount and a tax rate, and recomputes the sale price, tax, final price and
 * savings after every edit. Each field's TextWatcher parses its text into a field of this class
 * and then calls Calculate, which writes the results to the read-only text views. The tax rate
 * text is kept on the shared ElneFenApplication object so it is restored the next time the dialog
 * opens. Continue hands the final price, in currency units, to the registered listener and closes
 * the dialog.
 */
package com.elnefen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.text.NumberFormat;

public class SaleCalculatorDialog extends Dialog {
    /**
     * Shared application object; onCreate reads taxRate from it and the tax watcher writes taxRate
     * back to it.
     */
    private ElneFenApplication elneFenApplication;
    /**
     * Entered price as a count of hundredths, so 1234 means 12.34 in currency units; Calculate and
     * the listener divide by 100 only for display and output.
     */
    private double price;
    /**
     * Percent values are stored exactly as typed, so 15 means 15%, and become 0 when a field is
     * empty or does not parse.
     */
    private double percentOff;
    private double percentAdditionalDiscount;
    private double percentTaxRate;
    /**
     * Final price in hundredths from the latest Calculate run; Continue reads it, so it always
     * reflects the most recent edit.
     */
    private double finaPrice;
    private OnPriceChangedListener onPriceChangedListener;
    private Boolean showCancelButton;

    /**
     * Only stores its arguments; every view lookup and listener is set up in onCreate, once the
     * layout exists.
     */
    public SaleCalculatorDialog(Context context, ElneFenApplication elneFenApplication, Boolean showCancelButton) {
        super(context);

        this.elneFenApplication = elneFenApplication;
        this.showCancelButton = showCancelButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salecalculatordialog);
        setTitle(R.string.res_salecalculator);

        final EditText editTextPrice = (EditText) findViewById(R.id.editTextPrice);
        // Moving the cursor to the end on focus makes each typed digit append on the right, which
        // is what the hundredths-shifting watcher below expects.
        editTextPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    editTextPrice.setSelection(editTextPrice.length());
                }

            }
        });

        // Keeps the price field formatted as currency while the user types digits. Each change is
        // stripped to digits, read as hundredths, reformatted and written back.
        final TextWatcher tw = new TextWatcher() {
            // Last text this watcher wrote into the field. The setText below fires this watcher
            // again, and comparing against this value makes that second call skip reformatting
            // instead of looping.
            private String currentValue = "";

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                if (charSequence.length() > 0)
                {
                    if (!charSequence.toString().equals(this.currentValue))
                    {
                        // The character class removes the default locale's currency symbol,
                        // commas, dots and whitespace (including Unicode space separators),
                        // leaving only digits for parsing.
                        String regex = String.format("[%s,.\\s\\p{Z}]",NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                        try{
                            // For example, "0.00" plus a typed 5 becomes "0.005", strips to "0005"
                            // and gives price 5. Typing 2 next gives "0052", so price is 52, shown
                            // as 0.52. Any leftover non-digit text makes the parse fail, and price
                            // falls back to 0.
                            price = Double.parseDouble(charSequence.toString().replaceAll(regex, ""));
                        }catch(Exception e){
                            price = 0;
                        };
                        // Dividing by 100 turns the hundredths count back into currency units
                        // before formatting.
                        this.currentValue = GenericUtils.currencyFormat(price/100.0d);

                        // set the value to be displayed
                        editTextPrice.setText(this.currentValue);

                        // set the cursor in the end of the EditText
                        editTextPrice.setSelection(this.currentValue.length());
                    }
                }
                else
                {
                    // An empty field counts as a price of 0, and the text is left empty rather
                    // than reformatted.
                    price = 0;
                }

                // Runs on every change, including the re-entrant call triggered by setText above,
                // so the results always match the current price.
                Calculate();
            }

            public void  afterTextChanged (Editable editable) {}

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
        };

        // assign the listener to your EditText
        editTextPrice.addTextChangedListener(tw);
        // Setting the text after the watcher is attached fires it at once, so the field shows a
        // formatted zero and the result views get their first values.
        editTextPrice.setText("0");

        final EditText editTextPercentOff = (EditText) findViewById(R.id.editTextPercentOff);
        // Non-numeric or empty input resets the percentage to 0 instead of keeping the previous
        // value.
        editTextPercentOff.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0)
                {
                    try{
                        percentOff = Double.parseDouble(charSequence.toString());
                    }catch(Exception e){
                        percentOff = 0;
                    };
                }
                else
                {
                    percentOff = 0;
                }
                Calculate();
            }

            public void  afterTextChanged (Editable editable) {}

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // Fires the watcher, so percentOff starts at 0 and Calculate runs again.
        editTextPercentOff.setText("0");

        final EditText editTextAdditionalPercentDiscount = (EditText) findViewById(R.id.editTextAdditionalPercentDiscount);
        editTextAdditionalPercentDiscount.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0)
                {
                    try{
                        percentAdditionalDiscount = Double.parseDouble(charSequence.toString());
                    }catch(Exception e){
                        percentAdditionalDiscount = 0;
                    };
                }
                else
                {
                    percentAdditionalDiscount = 0;
                }
                Calculate();
            }

            public void  afterTextChanged (Editable editable) {}

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // Fires the watcher, so the additional discount starts at 0.
        editTextAdditionalPercentDiscount.setText("0");

        final EditText editTextPercentTaxRate = (EditText) findViewById(R.id.editTextPercentTaxRate);
        editTextPercentTaxRate.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0)
                {
                    try{
                        percentTaxRate = Double.parseDouble(charSequence.toString());
                    }catch(Exception e){
                        percentTaxRate = 0;
                    };
                }
                else
                {
                    percentTaxRate = 0;
                }
                Calculate();
            }

            public void  afterTextChanged (Editable editable) {
                // Stores the raw text, not the parsed number, so exactly what the user typed comes
                // back when the dialog is created again.
                elneFenApplication.taxRate = editable.toString();
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // Restores the saved rate. Setting the text runs both onTextChanged and afterTextChanged,
        // so percentTaxRate is parsed from it and taxRate is written back with the same value.
        editTextPercentTaxRate.setText(elneFenApplication.taxRate);

        // One list backs both spinners, and each entry's position is the index used in the
        // selection callbacks.
        final String[] percents = new String[] {"0","5", "10", "15", "20", "25", "30", "50", "60", "70", "75", "80"};
        Spinner spinnerPercentOff = (Spinner) findViewById(R.id.spinnerPercentOff);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, percents);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPercentOff.setAdapter(adapter);
        spinnerPercentOff.setSelection(-1);
        spinnerPercentOff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                EditText editTextPercentOff = (EditText) findViewById(R.id.editTextPercentOff);
                // Writing the chosen value into the text field fires that field's TextWatcher,
                // which parses it and recalculates; the spinner never touches percentOff directly.
                editTextPercentOff.setText(percents[position]);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        Spinner spinnerAdditionalPercentDiscount = (Spinner) findViewById(R.id.spinnerAdditionalPercentDiscount);
        adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, percents);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdditionalPercentDiscount.setAdapter(adapter);
        spinnerAdditionalPercentDiscount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                EditText editTextAdditionalPercentDiscount = (EditText) findViewById(R.id.editTextAdditionalPercentDiscount);
                // Same path as the first spinner: the text field's watcher updates
                // percentAdditionalDiscount and calls Calculate.
                editTextAdditionalPercentDiscount.setText(percents[position]);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The Continue and Cancel ids come from a library's R class, so the dialog layout must
        // contain views with those ids.
        TextView textViewContinue = (TextView) findViewById(com.library.mapview.R.id.textViewContinue);
        textViewContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The listener is optional; without one, Continue just closes the dialog.
                if (onPriceChangedListener != null)
                {
                    // Converts hundredths back to currency units, so a finaPrice of 7776 is
                    // reported as 77.76.
                    onPriceChangedListener.priceChanged(finaPrice/100.0d);
                }
                dismiss();
            }
        });

        TextView textViewCancel = (TextView) findViewById(com.library.mapview.R.id.textViewCancel);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        // Hides the whole parent container of the cancel view, not just the text itself.
        if (!showCancelButton) {
            ((View) textViewCancel.getParent()).setVisibility(View.GONE);
        }

        // Must run after setContentView, because it looks up the label views by id.
        RefreshColors();
    }

    /**
     * Applies the shared Constants.typeface to each caption label; it sets no colors. A null
     * result from any of these lookups would throw, so the layout must define every id.
     */
    void RefreshColors() {
        TextView textViewLabelPrice = (TextView) findViewById(R.id.textViewLabelPrice);
        textViewLabelPrice.setTypeface(Constants.typeface);

        TextView textViewLabelPercentOff = (TextView) findViewById(R.id.textViewLabelPercentOff);
        textViewLabelPercentOff.setTypeface(Constants.typeface);

        TextView textViewLabelSalePrice = (TextView) findViewById(R.id.textViewLabelSalePrice);
        textViewLabelSalePrice.setTypeface(Constants.typeface);

        TextView textViewLabelAdditionalPercentDiscount = (TextView) findViewById(R.id.textViewLabelAdditionalPercentDiscount);
        textViewLabelAdditionalPercentDiscount.setTypeface(Constants.typeface);

        TextView textViewLabelNewSalePrice = (TextView) findViewById(R.id.textViewLabelNewSalePrice);
        textViewLabelNewSalePrice.setTypeface(Constants.typeface);

        TextView textViewLabelPercentTaxRate = (TextView) findViewById(R.id.textViewLabelPercentTaxRate);
        textViewLabelPercentTaxRate.setTypeface(Constants.typeface);

        TextView textViewLabelTax = (TextView) findViewById(R.id.textViewLabelTax);
        textViewLabelTax.setTypeface(Constants.typeface);

        TextView textViewLabelFinalPrice = (TextView) findViewById(R.id.textViewLabelFinalPrice);
        textViewLabelFinalPrice.setTypeface(Constants.typeface);

        TextView textViewLabelYouSave = (TextView) findViewById(R.id.textViewLabelYouSave);
        textViewLabelYouSave.setTypeface(Constants.typeface);
    }

    /**
     * Recomputes all results from the four stored inputs, all in hundredths. For example, price
     * 10000 with 20% off gives 8000; a further 10% off gives 7200; 8% tax on that is 576; the
     * final price is 7776.
     */
    private void Calculate() {
        double salePrice = 0, newSalePrice = 0, tax = 0, youSave = 0;
        finaPrice = 0;

        try {
            salePrice = price - (price / 100d) * percentOff;
            newSalePrice = salePrice - (salePrice / 100d)
                    * percentAdditionalDiscount;
            tax = (newSalePrice / 100d) * percentTaxRate;
            finaPrice = newSalePrice + tax;
            // Savings compare against the undiscounted price with its own tax, so the tax saved is
            // included. In the example that is 10000 + 800 = 10800, minus 7776, giving 3024.
            double oldTax = (price / 100d) * percentTaxRate;
            double oldPrice = (price + oldTax);
            youSave = oldPrice - finaPrice;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each result is divided by 100 so the formatter gets currency units, matching how the
        // price field is shown.
        TextView textViewSalePrice = (TextView) findViewById(R.id.textViewSalePrice);
        textViewSalePrice.setText(GenericUtils.currencyFormat(salePrice / 100d));

        TextView textViewNewSalePrice = (TextView) findViewById(R.id.textViewNewSalePrice);
        textViewNewSalePrice.setText(GenericUtils.currencyFormat(newSalePrice / 100d));

        TextView textViewTax = (TextView) findViewById(R.id.textViewTax);
        textViewTax.setText(GenericUtils.currencyFormat(tax / 100d));

        TextView textViewFinalPrice = (TextView) findViewById(R.id.textViewFinalPrice);
        textViewFinalPrice.setText(GenericUtils.currencyFormat(finaPrice / 100d));

        TextView textViewYouSave = (TextView) findViewById(R.id.textViewYouSave);
        textViewYouSave.setText(GenericUtils.currencyFormat(youSave / 100d));
    }

    /**
     * Replaces any earlier listener; only the one set last is called when Continue is tapped.
     */
    public void setOnPriceChangedListener(OnPriceChangedListener onPriceChangedListener) {
        this.onPriceChangedListener = onPriceChangedListener;
    }

    public interface OnPriceChangedListener {
        /**
         * Receives the final price in currency units, already divided by 100.
         */
        void priceChanged(double finalPrice);
    }

}
