/*
 * Runs a four-function calculator inside a dialog. A tap on a grid cell is mapped by its position
 * to a KeypadButton value and passed to press, which edits txtInput and txtStack according to the
 * button's category. The unfinished operation lives in three fields, operand, pendingOperator and
 * startNewNumber, and calculate folds the pending operator into the shown number. Continue first
 * presses CALCULATE so that any pending operation is finished, then reports the shown number
 * unless it is the error text.
 */
package com.library.generic;

import java.math.BigDecimal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Four-function calculator. txtInput shows the number being typed or the last result, txtStack
 * the pending operand and operator. Continue hands the value (pending operation done) to the
 * listener and closes; Cancel closes.
 */
public class CalculatorDialog extends Dialog {

	public interface OnResultChangedListener {
		void resultChanged(double result);
	}

	/**
	 * Shown in txtInput and compared against it, so press and Continue treat this text as "no
	 * number"; it must be text that Double.parseDouble would reject.
	 */
	private static final String ERROR = "Error";

	private OnResultChangedListener onResultChangedListener;
	private TextView txtInput;
	private TextView txtStack;
	/**
	 * Value read from txtInput when an operator was pressed; it only has meaning while
	 * pendingOperator is non-null.
	 */
	private double operand;
	private KeypadButton pendingOperator;
	// true when the next digit starts a new number (after an operator, a result or an error)
	private boolean startNewNumber = true;

	public CalculatorDialog(Context context) {
		super(context);
		setContentView(R.layout.calculatordialog);
		setTitle(R.string.res_calculator);

		txtInput = (TextView) findViewById(R.id.txtInput);
		txtStack = (TextView) findViewById(R.id.txtStack);
		txtInput.setText("0");

		GridView grdButtons = (GridView) findViewById(R.id.grdButtons);
		grdButtons.setAdapter(new KeypadAdapter(context));
		// The position indexes KeypadButton.values() directly, in the same order KeypadAdapter
		// lays the cells out, so reordering the enum changes both the layout and which button
		// acts.
		grdButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				press(KeypadButton.values()[position]);
			}
		});

		findViewById(R.id.textViewContinue).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				press(KeypadButton.CALCULATE);
				// Because CALCULATE runs first, "2 + 3" then Continue reports 5, not 3; after a
				// division by zero the text is the error, so the listener is skipped but the
				// dialog still closes.
				if (onResultChangedListener != null && !ERROR.equals(txtInput.getText().toString()))
					onResultChangedListener.resultChanged(Double.parseDouble(txtInput.getText().toString()));
				dismiss();
			}
		});
		findViewById(R.id.textViewCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void setOnResultChangedListener(OnResultChangedListener listener) {
		onResultChangedListener = listener;
	}

	private void press(KeypadButton button) {
		String input = txtInput.getText().toString();
		switch (button.getCategory()) {
		case NUMBER:
			// A new number replaces the display: after "5 +", pressing 7 shows "7", and "0" then 4
			// shows "4"; the separator starts from "0", so it shows "0" followed by the separator.
			if (startNewNumber || input.equals("0") || input.equals(ERROR))
				input = button == KeypadButton.DECIMAL_SEP ? "0" : "";
			// A second separator in the same number is ignored; a fresh number starts from "0",
			// which has none, so the first one always gets through.
			if (button == KeypadButton.DECIMAL_SEP && input.contains("."))
				return;
			txtInput.setText(input + button.getText());
			startNewNumber = false;
			break;
		case OPERATOR:
			if (input.equals(ERROR))
				return;
			// Chained operators: "2 + 3 *" first turns the display into 5, which then becomes the
			// operand; two operators in a row only swap the operator, and a failed division stops
			// here with no operator pending.
			if (pendingOperator != null && !startNewNumber) {
				if (!calculate())
					return;
			}
			// Reads txtInput again rather than input, because calculate may just have replaced the
			// text with its result.
			operand = Double.parseDouble(txtInput.getText().toString());
			pendingOperator = button;
			txtStack.setText(format(operand) + " " + button.getText());
			startNewNumber = true;
			break;
		case RESULT:
			// With no operator pending, "=" only clears the stack line and marks the shown value
			// as finished.
			if (pendingOperator != null && !input.equals(ERROR))
				calculate();
			pendingOperator = null;
			txtStack.setText("");
			startNewNumber = true;
			break;
		case CLEAR:
			txtInput.setText("0");
			txtStack.setText("");
			pendingOperator = null;
			startNewNumber = true;
			break;
		case OTHER:
			// Backspace edits only a number still being typed, never a result or the error text;
			// "12" becomes "1", then "0".
			if (!startNewNumber && button == KeypadButton.BACKSPACE)
				txtInput.setText(input.length() > 1 ? input.substring(0, input.length() - 1) : "0");
			break;
		default:
			break;
		}
	}

	/** Applies the pending operator to the operand and the input; false on division by zero. */
	private boolean calculate() {
		// PLUS, MINUS and MULTIPLY are handled by name; every other operator reaches the default
		// branch and divides. A zero divisor shows the error text, resets the state and returns
		// false, so press stops at once.
		double value = Double.parseDouble(txtInput.getText().toString());
		double result;
		switch (pendingOperator) {
		case PLUS: result = operand + value; break;
		case MINUS: result = operand - value; break;
		case MULTIPLY: result = operand * value; break;
		default:
			if (value == 0) {
				txtInput.setText(ERROR);
				txtStack.setText("");
				pendingOperator = null;
				startNewNumber = true;
				return false;
			}
			result = operand / value;
			break;
		}
		txtInput.setText(format(result));
		pendingOperator = null;
		txtStack.setText("");
		startNewNumber = true;
		return true;
	}

	private static String format(double value) {
		// Rounds to ten decimals half up and drops trailing zeros, so 0.1 + 0.2 shows "0.3" and
		// 6.0 shows "6". toPlainString keeps 100 as "100" instead of exponent form.
		String text = new BigDecimal(value).setScale(10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		return text.equals("-0") ? "0" : text;
	}

	private static class KeypadAdapter extends BaseAdapter {
		private final Context context;

		KeypadAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return KeypadButton.values().length;
		}

		public Object getItem(int position) {
			return KeypadButton.values()[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disabled cells do not reach the item click listener, so DUMMY buttons never get to
			// press.
			return KeypadButton.values()[position].getCategory() != KeypadButtonCategory.DUMMY;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled TextView may still carry another button's text and colour, so every
			// property is set again below.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			KeypadButton button = KeypadButton.values()[position];
			view.setText(button.getText());
			view.setGravity(Gravity.CENTER);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			// The padding is in pixels, not scaled by density.
			view.setPadding(0, 16, 0, 16);
			view.setTextColor(Color.BLACK);
			switch (button.getCategory()) {
			case OPERATOR: view.setBackgroundColor(0xFFFFCC80); break;
			case RESULT: view.setBackgroundColor(0xFFA5D6A7); break;
			case CLEAR: view.setBackgroundColor(0xFFEF9A9A); break;
			case DUMMY: view.setBackgroundColor(Color.TRANSPARENT); break;
			default: view.setBackgroundColor(0xFFE0E0E0); break;
			}
			return view;
		}
	}
}
