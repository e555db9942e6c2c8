/*
 * Draws a 6-column by 8-row grid of square cells over a model figure, with column numbers above
 * the grid, row numbers to its left, and a translucent green fill on the cells in an inclusive
 * selected range. SetSelecctedCells must run before the first draw, and after the view has a
 * width: it loads the figure bitmap, stores the range, sizes the cells and margins once, and
 * resizes the view's height. onDraw then reads all of that state.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class GridRectanglesView extends View {
	/**
	 * Loaded only on the first SetSelecctedCells call; later calls keep this bitmap even if the
	 * application's model settings have changed.
	 */
	private Bitmap imageModel;
	private ElneFenApplication elneFenApplication;
	private int leftMargin = 0;
	private int topMargin = 0;
	private int initCol, endCol, initRow, endRow;
	/**
	 * Side of one square cell in pixels; 0 means not yet computed.
	 */
	private int RECTANGLE_SIZE = 0;

	public GridRectanglesView(Context context) {
		super(context);
	}

	public GridRectanglesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Select cells from initCol to endCol and from initRow to endRow
	 */
	public void SetSelecctedCells(int initCol, int endCol, int initRow, int endRow, ElneFenApplication elneFenApplication) {

		// The application reference is also stored only on this first load, so onDraw keeps using
		// the instance passed the first time.
		if (imageModel == null) {
			this.elneFenApplication = elneFenApplication;
			if (elneFenApplication.model != ElneFenApplication.modelType.white) {
				imageModel = GenericUtils.getBitmapFromDrawable(elneFenApplication.getModel(getContext()));
			} else {
				if (elneFenApplication.department == departmentType.woman) {
					imageModel = Utils.modelWithChangeColor(GenericUtils.decodeResource(getResources(), R.drawable.modelfemale),
							elneFenApplication.modelHairColor, elneFenApplication.modelSkinColor);
				} else {
					imageModel = Utils.modelWithChangeColor(GenericUtils.decodeResource(getResources(), R.drawable.modelmale),
							elneFenApplication.modelHairColor, elneFenApplication.modelSkinColor);
				}
			}
		}
		this.initCol = initCol;
		this.endCol = endCol;
		this.initRow = initRow;
		this.endRow = endRow;

		// Example: width 500 gives 500/5 = 100, then 100*3/6 = 50 per cell; leftMargin = (500 -
		// 300)/2 = 100, which centres the six columns; topMargin = 50. If getWidth() is still 0,
		// the size stays 0 and is recomputed on the next call.
		if (RECTANGLE_SIZE == 0) {
			RECTANGLE_SIZE = (getWidth() / 5) * 3 / 6;
			leftMargin = (getWidth() - RECTANGLE_SIZE * 6) / 2;
			topMargin = RECTANGLE_SIZE;
		}

		// The cast requires the parent to be a LinearLayout; with any other params type it throws
		// ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
		// Ten cells tall: one cell of top margin, eight rows, and one cell below them.
		layoutParams.height = RECTANGLE_SIZE * 10;
		setLayoutParams(layoutParams);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();

		// Draw the model
		Rect rect = new Rect();
		// The figure spans the middle four columns (2 to 5) and runs from just below the grid's
		// top edge to just above its bottom edge.
		rect.left = leftMargin + RECTANGLE_SIZE;
		rect.top = topMargin + 30;
		rect.right = leftMargin + RECTANGLE_SIZE * 5;
		rect.bottom = topMargin + RECTANGLE_SIZE * 8 - 10;
		// This requires SetSelecctedCells to have run first, because it sets imageModel and
		// elneFenApplication.
		canvas.drawBitmap(imageModel, null, rect, null);

		// Draw the number at top of the rectangles
		paint.setColor(elneFenApplication.textColorNormal);
		for (int x = 0; x < 6; x++) {
			// Each column number sits over the centre of its column, a third of a cell above the
			// grid; drawText's y is the text baseline.
			canvas.drawText(String.valueOf(x + 1), leftMargin + (RECTANGLE_SIZE / 2) + RECTANGLE_SIZE * x, topMargin - RECTANGLE_SIZE / 3,
					paint);
		}

		// Draw the number at left of the rectangles
		for (int y = 0; y < 8; y++) {
			// Row numbers are placed half a cell left of the grid, with the baseline at each row's
			// vertical midpoint.
			canvas.drawText(String.valueOf(y + 1), leftMargin - RECTANGLE_SIZE / 2, topMargin + (RECTANGLE_SIZE / 2) + RECTANGLE_SIZE * y,
					paint);
		}

		// Fill the selected cells
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		// Must come after setColor, because setColor(Color.GREEN) resets alpha to fully opaque.
		paint.setAlpha(180);

		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 6; x++) {
				// Cells are compared 1-based and inclusively; e.g. initCol 2, endCol 3, initRow 1,
				// endRow 1 fills only the two cells at x = 1, 2 and y = 0.
				if (x + 1 < initCol || x + 1 > endCol || y + 1 < initRow || y + 1 > endRow) {
					continue;
				}

				canvas.drawRect(leftMargin + RECTANGLE_SIZE * x, topMargin + RECTANGLE_SIZE * y,
						leftMargin + RECTANGLE_SIZE + RECTANGLE_SIZE * x, topMargin + RECTANGLE_SIZE + RECTANGLE_SIZE * y, paint);
			}
		}

		// The outlines are drawn after the fill so that the grid lines stay on top of the green
		// cells.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(elneFenApplication.textColorNormal);

		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 6; x++) {
				canvas.drawRect(leftMargin + RECTANGLE_SIZE * x, topMargin + RECTANGLE_SIZE * y,
						leftMargin + RECTANGLE_SIZE + RECTANGLE_SIZE * x, topMargin + RECTANGLE_SIZE + RECTANGLE_SIZE * y, paint);
			}
		}
	}
}
