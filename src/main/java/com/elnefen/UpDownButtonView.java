/*
 * Numeric stepper: an inflated layout with increment and decrement buttons around a number-input
 * text view showing mCurrent. A click moves the value by one through changeCurrent, which wraps
 * within mStart..mEnd, records mPrevious, redraws the text and notifies the listener. A long click
 * sets mIncrement or mDecrement and posts mRunnable, which keeps stepping every mSpeed
 * milliseconds until cancelIncrement or cancelDecrement clears the flag. Until setRange is called
 * both bounds are 0, so every step wraps back to 0.
 */
package com.elnefen;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnefen.lite.R;

public class UpDownButtonView extends LinearLayout {
	protected int mStart;
	protected int mEnd;
	protected int mCurrent;
	protected int mPrevious;
	private UpDownButton mIncrementButton;
	private UpDownButton mDecrementButton;
	private TextView mText;
	private OnCurrentChangedListener onCurrentChangedListener;
	private boolean mIncrement;
	private boolean mDecrement;

	private final Handler mHandler;
	/**
	 * Reposts itself while a flag is set; once both flags are cleared the next run does nothing
	 * and the repetition stops.
	 */
	private final Runnable mRunnable = new Runnable() {
		public void run() {
			if (mIncrement) {
				changeCurrent(mCurrent + 1);
				mHandler.postDelayed(this, mSpeed);
			} else if (mDecrement) {
				changeCurrent(mCurrent - 1);
				mHandler.postDelayed(this, mSpeed);
			}
		}
	};

	public interface OnCurrentChangedListener {
		void currentChanged(int current);
	}

	/**
	 * Delay between repeated steps while a button is held; a change through setSpeed applies from
	 * the next repost.
	 */
	private long mSpeed = 300; 	// milliseconds between button repetition

	// ***************************************************************************************************************
	public UpDownButtonView(Context context) {
		this(context, null);
	}

	// ***************************************************************************************************************
	public UpDownButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// ***************************************************************************************************************
	public UpDownButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		// ********************************
		// Inflating the layout
		// ********************************
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.updownbuttonselector, this, true);

		// Bound to the looper of the thread that builds the view, so mRunnable runs on that
		// thread.
		mHandler = new Handler();

		// ********************************
		// increment button
		// ********************************
		mIncrementButton = (UpDownButton) findViewById(R.id.increment);
		mIncrementButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The click listeners use mText, which is assigned further down; they run only
				// after construction, when it is already set.
				if (!mText.hasFocus()) {
					mText.requestFocus();
				}
				changeCurrent(mCurrent + 1);
			}
		});
		mIncrementButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				mText.clearFocus();
				mIncrement = true;
				mHandler.post(mRunnable);
				// Returning true consumes the long click, so no extra ordinary click step follows.
				return true;
			}
		});

		// ********************************
		// decrement button
		// ********************************
		mDecrementButton = (UpDownButton) findViewById(R.id.decrement);
		mDecrementButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mText.hasFocus()) {
					mText.requestFocus();
				}
				changeCurrent(mCurrent - 1);
			}
		});
		mDecrementButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				mText.clearFocus();
				mDecrement = true;
				mHandler.post(mRunnable);
				return true;
			}
		});

		// ********************************
		// Setting the UpDownButtonView
		// ********************************
		mIncrementButton.setNumberPicker(this);
		mDecrementButton.setNumberPicker(this);

		// ********************************
		// Getting the TextView
		// ********************************
		mText = (TextView) findViewById(R.id.monitor);

		// Requests a numeric keyboard for the monitor text.
		mText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	}

	// ***************************************************************************************************************
	void RefreshColors(ElneFenApplication elneFenApplication) {
		TextView textViewMonitor = (TextView) findViewById(R.id.monitor);
		textViewMonitor.setTextColor(elneFenApplication.textColorNormal);
		textViewMonitor.setTypeface(Constants.typeface);
	}

	// ***************************************************************************************************************
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		// Resets the value to the range start and shows it without notifying the listener.
		mCurrent = start;

		updateView();
	}

	// ***************************************************************************************************************
	public void setCurrent(int current) {
		// The value is not checked against the range and the listener is not called; only
		// changeCurrent wraps and notifies.
		mCurrent = current;

		updateView();
	}

	// ***************************************************************************************************************
	public void setSpeed(long speed) {
		mSpeed = speed;
	}

	// ***************************************************************************************************************
	protected void changeCurrent(int current) {
		// Wraps instead of clamping: with range 1..5, stepping up from 5 gives 6, which is above
		// 5, so 1; stepping down from 1 gives 0, which is below 1, so 5.
		if (current > mEnd)
			current = mStart;
		else if (current < mStart)
			current = mEnd;

		// mPrevious is updated only here, so setRange and setCurrent leave it unchanged.
		mPrevious = mCurrent;
		mCurrent = current;

		updateView();

		if (onCurrentChangedListener != null)
			onCurrentChangedListener.currentChanged(mCurrent);
	}

	// ***************************************************************************************************************
	public void setOnCurrentChangedListener(OnCurrentChangedListener onCurrentChangedListener) {
		this.onCurrentChangedListener = onCurrentChangedListener;
	}

	// ***************************************************************************************************************
	protected void updateView() {
		mText.setText(String.valueOf(mCurrent));
	}

	// ***************************************************************************************************************
	public void cancelIncrement() {
		mIncrement = false;
	}

	// ***************************************************************************************************************
	public void cancelDecrement() {
		mDecrement = false;
	}

	// ***************************************************************************************************************
	public int getCurrent() {
		return mCurrent;
	}
}
