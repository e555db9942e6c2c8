package com.elnefen;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import com.elnefen.lite.R;

/**
 * Increment or decrement button of an UpDownButtonView. A long press starts a repeat in the view;
 * releasing the button, a key up or losing the focus stops it.
 */
public class UpDownButton extends Button {
	private UpDownButtonView mNumberPicker;

	public UpDownButton(Context context) {
		super(context);
	}

	public UpDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumberPicker(UpDownButtonView numberPicker) {
		mNumberPicker = numberPicker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			cancelRepeat();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		cancelRepeat();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!gainFocus)
			cancelRepeat();
	}

	private void cancelRepeat() {
		if (mNumberPicker == null)
			return;
		if (getId() == R.id.increment)
			mNumberPicker.cancelIncrement();
		else if (getId() == R.id.decrement)
			mNumberPicker.cancelDecrement();
	}
}
