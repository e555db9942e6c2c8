package com.elnefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Guide lines over the model while an outfit is designed: a grid of 6 columns and 8 rows over the
 * area given to the constructor. The outfit editor adds it with id 69; the settings show or hide it.
 */
public class GridLinesView extends View
{
	static final int numCols = 6;
	static final int numRows = 8;

	private float width;
	private float height;

	/** width and height are those of the area the grid covers (the outfit's frame). */
	public GridLinesView(Context context, ElneFenApplication elneFenApplication, int width, int height)
	{
		super(context);

		this.width = width / (float)numCols;
		this.height = height / (float)numRows;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(1);

		for (int col = 0; col <= numCols; col++)
			canvas.drawLine(col * width, 0, col * width, numRows * height, paint);

		for (int row = 0; row <= numRows; row++)
			canvas.drawLine(0, row * height, numCols * width, row * height, paint);
	}
}
