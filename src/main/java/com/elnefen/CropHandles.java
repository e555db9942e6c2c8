/*
 * Draws an adjustable crop rectangle over this view and lets the user move or resize it by touch.
 * onDraw dims everything outside the rectangle, outlines it in green and, during a resize, draws a
 * handle bitmap centred on each edge. onTouchEvent picks a drag mode on ACTION_DOWN from where the
 * finger lands. It then updates left, top, width and height on each ACTION_MOVE, and clears the
 * mode on ACTION_UP.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class CropHandles extends View {

	int left = 50;
	int top = 50;
	int width = 200;
	int height = 200;

	/**
	 * Static, so the first instance decodes them once and every later instance shares them; their
	 * sizes also set the touch zones and the minimum crop size.
	 */
	private static Bitmap imageCropHeight;
	private static Bitmap imageCropWidth;
	/**
	 * Resizing works on the change since the previous event, so these are reset after every resize
	 * step.
	 */
	private int originalX;
	private int originalY;
	private boolean showHandles;
	private dragAndDropStatus status;

	public CropHandles(Context context) {
		super(context);

		if (imageCropHeight == null) {
			imageCropHeight = GenericUtils.decodeResource(getResources(),
					R.drawable.cropheight);
			imageCropWidth = GenericUtils.decodeResource(getResources(),
					R.drawable.cropwidth);
		}

		status = dragAndDropStatus.stop_draggin;
	}

	@Override
	public void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setARGB(125, 50, 50, 50);

		canvas.save();
		// Clip out the rectangle grown by one pixel so the translucent fill dims only the outside
		// and leaves the outline's pixels clear; restore then drops the clip before the outline
		// and handles are drawn.
		canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.clipRect(left - 1, top - 1, left + width + 1, top + height + 1,
				Region.Op.DIFFERENCE);
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		canvas.restore();

		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setColor(Color.GREEN);

		canvas.drawRect(left - 1, top - 1, left + width + 1, top + height + 1,
				paint1);
		// With left 50, width 200 and a 20 px wide bitmap, the top handle starts at x = 50 + 100 -
		// 10 = 140, centred on the edge.
		if (showHandles) {
			canvas.drawBitmap(imageCropHeight,
					left + width / 2 - imageCropHeight.getWidth() / 2, top
							- imageCropHeight.getHeight() / 2, null);
			canvas.drawBitmap(imageCropHeight,
					left + width / 2 - imageCropHeight.getWidth() / 2, top
							- imageCropHeight.getHeight() / 2 + height, null);
			canvas.drawBitmap(imageCropWidth, left - imageCropWidth.getWidth()
					/ 2, top + height / 2 - imageCropWidth.getHeight() / 2,
					null);
			canvas.drawBitmap(imageCropWidth, left - imageCropWidth.getWidth()
					/ 2 + width, top + height / 2 - imageCropWidth.getHeight()
					/ 2, null);
		}
	}

	private enum dragAndDropStatus {
		start_dragging_move, start_dragging_cropleft, start_dragging_cropright, start_dragging_croptop, start_dragging_cropbottom, stop_draggin
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			originalX = (int) event.getX();
			originalY = (int) event.getY();

			int imageCropLeftX = left - imageCropWidth.getWidth() / 2;
			int imageCropRightX = left - imageCropWidth.getWidth() / 2 + width;
			int imageCropTopY = top - imageCropHeight.getHeight() / 2;
			int imageCropBottomY = top - imageCropHeight.getHeight() / 2
					+ height;

			showHandles = false;

			// Each zone is the handle bitmap's extent across its edge, stretched along the whole
			// edge. Tests run left, right, top, bottom, then interior, so where zones overlap the
			// earlier one wins, and a touch exactly on a border misses.
			if (event.getX() > imageCropLeftX
					&& event.getX() < imageCropLeftX + imageCropWidth.getWidth()
					&& event.getY() > top && event.getY() < top + height) {
				status = dragAndDropStatus.start_dragging_cropleft;
				showHandles = true;
				return true;
			}

			else if (event.getX() > imageCropRightX
					&& event.getX() < imageCropRightX
							+ imageCropWidth.getWidth() && event.getY() > top
					&& event.getY() < top + height) {
				status = dragAndDropStatus.start_dragging_cropright;
				showHandles = true;
				return true;
			} else if (event.getX() > left && event.getX() < left + width
					&& event.getY() > imageCropTopY
					&& event.getY() < imageCropTopY
							+ imageCropHeight.getHeight()) {
				status = dragAndDropStatus.start_dragging_croptop;
				showHandles = true;
				return true;
			} else if (event.getX() > left && event.getX() < left + width
					&& event.getY() > imageCropBottomY
					&& event.getY() < imageCropBottomY
							+ imageCropHeight.getHeight()) {
				status = dragAndDropStatus.start_dragging_cropbottom;
				showHandles = true;
				return true;
			} else if (event.getX() > left && event.getX() < left + width
					&& event.getY() > top && event.getY() < top + height) {
				status = dragAndDropStatus.start_dragging_move;
				return true;
			}
			// A touch outside every zone returns false, so the view does not receive the rest of
			// that gesture.
			break;
		}

		case MotionEvent.ACTION_UP:
			if (status != dragAndDropStatus.stop_draggin) {
				status = dragAndDropStatus.stop_draggin;
				showHandles = false;
				this.invalidate();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			switch (status) {
			case start_dragging_move:
				// Moving centres the rectangle on the finger rather than keeping the first touch's
				// offset.
				left = ((int) event.getX() - width / 2);
				top = ((int) event.getY() - height / 2);
				this.invalidate();
				return true;
			case start_dragging_cropleft:
				// Left 50, width 200 and a finger going from 50 to 60 give left 60 and width 190,
				// so the right edge stays fixed. If width falls below the handle width, left is
				// pushed back by the shortfall, which still keeps the right edge fixed.
				left = left - originalX + (int) event.getX();
				width = width + originalX - (int) event.getX();
				if (width < imageCropWidth.getWidth()) {
					left = left - (imageCropWidth.getWidth() - width);
					width = imageCropWidth.getWidth();
				}
				originalX = ((int) event.getX());
				this.invalidate();
				return true;
			case start_dragging_cropright:
				width = width - originalX + (int) event.getX();
				if (width < imageCropWidth.getWidth()) {
					width = imageCropWidth.getWidth();
				}
				originalX = (int) event.getX();
				this.invalidate();
				return true;
			case start_dragging_croptop:
				// Same scheme as the left edge on the vertical axis, keeping the bottom edge
				// fixed.
				top = top - originalY + (int) event.getY();
				height = height + originalY - (int) event.getY();
				if (height < imageCropHeight.getHeight()) {
					top = top - (imageCropHeight.getHeight() - height);
					height = imageCropHeight.getHeight();
				}
				originalY = ((int) event.getY());
				this.invalidate();
				return true;
			case start_dragging_cropbottom:
				height = height - originalY + (int) event.getY();
				if (height < imageCropHeight.getHeight()) {
					height = imageCropHeight.getHeight();
				}
				originalY = (int) event.getY();
				this.invalidate();
				return true;
			}
			break;
		}
		return false;
	}
}
