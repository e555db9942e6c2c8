/*
 * Draws a 3x3 grid of light gray lines and a green frame around the cell whose column and row are
 * stored on the application object. A touch-down strictly inside a cell stores that cell there and
 * redraws, so other screens can read the choice. Constructing the view resets the stored cell to
 * the top-left.
 */
package com.elnefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class GridLinesWithSelectionView extends View
{
	/**
	 * Holds one cell's width, not the view's: the constructor divides by numCols, e.g. 900 px
	 * gives 300.
	 */
	private int width;
	private int height;
	ElneFenApplication elneFenApplication;
	
	static final int numCols = 3;
	static final int numRows = 3;
	
	public GridLinesWithSelectionView(Context context, ElneFenApplication elneFenApplication, int width, int height)
	{
		super(context);
		
		this.elneFenApplication=elneFenApplication;
		
		this.width = width / numCols;
		this.height = height / numRows;
		
		elneFenApplication.editOutfitCurrentCol=0;
		elneFenApplication.editOutfitCurrentRow=0;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		
		paint.setColor(Color.TRANSPARENT);
		paint.setStrokeWidth(3);
		canvas.drawPaint(paint); 
		paint.setColor(Color.LTGRAY);
		
		
		// Using <= draws numCols+1 lines, including both outer edges, e.g. at 0, 300, 600 and 900.
		for (int col = 0; col <= numCols; col++)
			canvas.drawLine(col * width, 0, col * width, canvas.getHeight(), paint);

		for (int row = 0; row <= numRows; row++)
			canvas.drawLine(0, row * height, canvas.getWidth(), row * height, paint);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		// The frame is inset by one pixel on every side so it sits inside the grid lines.
		canvas.drawRect(elneFenApplication.editOutfitCurrentCol*width+1, elneFenApplication.editOutfitCurrentRow*height+1, (elneFenApplication.editOutfitCurrentCol+1)*width-1, (elneFenApplication.editOutfitCurrentRow+1)*height-1, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// The comparisons are strict, so a touch exactly on a line or outside the grid
				// matches no cell and leaves the selection unchanged.
				for (int row = 0; row < numRows; row++)
					for (int col = 0; col < numCols; col++)
						if (event.getX() > col * width
							&& event.getX() < (col+1) * width
							&& event.getY() > row * height
							&& event.getY() < (row+1) * height)
						{
							elneFenApplication.editOutfitCurrentCol=col;
							elneFenApplication.editOutfitCurrentRow=row;
							invalidate();
							
							return (true);
						}
				invalidate();
				break;				
			}				
		}
		// Returning false for a touch-down that hits no cell means Android delivers no further
		// events of that gesture to this view.
		return (false);
	}
}
