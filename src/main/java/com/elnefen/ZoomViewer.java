/*
 * Draws overlays for an image view and edits the bitmap it was given by touch, in one of two
 * modes. In brush mode, dragging shows a magnified 5x5-pixel patch under the finger. Lifting the
 * finger then turns every pixel whose colour is near the touched one transparent, on a worker
 * thread. In the other mode, dragging clears a square brush of pixels directly. Before each edit
 * the bitmap is saved as an Undo_<n>.png temp file, keeping up to ten, and doUndo restores the
 * newest; changes are pushed to the sibling ImageView.
 */
package com.elnefen;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.library.generic.GenericUtils;
import com.library.mapview.R;

import java.util.ArrayList;

public class ZoomViewer extends View{
	/**
	 * The bitmap being edited in place; doUndo may swap in a new one. setPixel and setPixels need
	 * it to be mutable.
	 */
	Bitmap 		originalImage;
	enum actions {eraser,brush};
	private actions action;
	/**
	 * Temp file names, oldest first. The list is capped at ten by deleting index 0 whenever more
	 * than nine exist before a save.
	 */
	private ArrayList<String> undo;
	/**
	 * Grows by one per snapshot and is never reset, so file names stay unique within this view.
	 */
	private int 				undoIndex=0;
	/**
	 * Doubles as tolerance and brush size. It is the colour-distance limit in brush mode and the
	 * erase half-width in pixels in the other mode, starting at 15.
	 */
	int 						seekBarProgress;
	private Bitmap zoomImage;
    private boolean showZoom;
    private boolean showBrush;
    private boolean isMoving;
    private int newX;
    private int newY;
    /**
     * Cached copy of originalImage's pixels, read and written by FromColorToColor. It is refreshed
     * after each erase drag and undo; if it went stale, setPixels there would write erased pixels
     * back.
     */
    private int[] pixels;
   	/**
   	 * Built while the view is constructed, so it handles messages on that thread's looper. The
   	 * worker in FromColorToColor posts here to update the undo button and the ImageView.
   	 */
   	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				enableUndoButto();
				refreshImage();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};    
	/**
	 * Overlay position in view pixels: the magnifier's corner in brush mode, the brush circle's
	 * centre in the other mode.
	 */
	private int left = 0;
	private int top = 0;
	private int width = 150;
	private int height = 150;
	/**
	 * Side of the square patch copied for the magnifier, and the number of grid cells across it.
	 */
	static final int CELL_GAP = 5;

	public ZoomViewer(Context context, Bitmap image) {
		super(context);
       	this.originalImage=image;
       	this.undo=new ArrayList<String>();
       	this.seekBarProgress=15;
       	this.action=actions.brush;
    	this.pixels = GenericUtils.getPixels(this.originalImage);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		// The circle radius is (seekBarProgress+1)*2 view pixels, e.g. 32 at the starting 15.
		if(showBrush){
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
			canvas.drawCircle(left, top, (seekBarProgress+1)*2, paint);
		}

		if(showZoom){
			// The magnifier is always pinned to the top edge; only left moves.
			top = 0;
			if(this.zoomImage!=null){
				
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.LTGRAY);
				paint.setAlpha(100);

				canvas.drawBitmap(this.zoomImage, null, new Rect(left, top, left + width, top + height), null);

				// With width 150 the cells are 30 pixels wide, with lines at 0, 30, 60, 90 and
				// 120. The green frame draws the far edge.
				for(int i = 0; i < CELL_GAP; i++){
					canvas.drawLine(left + i * (width / CELL_GAP), top, left + i * (width / CELL_GAP), top + height, paint);
				}
				for(int i = 0; i < CELL_GAP; i++){
					canvas.drawLine(left, top + i * (height / CELL_GAP), left + width, top + i * (height / CELL_GAP), paint);
				}
				
			}
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			canvas.drawRect(left, top, left + width, top + height, paint);

			paint.setColor(Color.RED);
			// The red box spans 60 to 90 on each axis, the middle cell, which holds the pixel
			// under the finger.
			canvas.drawRect(left + width/5*2, top + height/5*2, left + width/5*3, top + height/5*3, paint);
		}
	}

	@Override
    public boolean onTouchEvent (MotionEvent event){
		if(action==actions.brush){
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					this.showZoom=true;
					// isMoving tells ACTION_UP whether there was a drag; a bare tap changes
					// nothing in brush mode.
					this.isMoving = false;
		           	return true;
		        case MotionEvent.ACTION_MOVE:
		        	this.isMoving = true;
		        	if (originalImage!=null){
			            // Maps view coordinates to bitmap pixels. For example, a 600-pixel-wide
			            // view over a 300-pixel image gives scaleX 2, so x 101 becomes pixel 50.
			            float scaleX = this.getWidth()/(float)this.originalImage.getWidth();
			            float scaleY = this.getHeight()/(float)this.originalImage.getHeight();
			        	this.newX=(int)(event.getX()/scaleX);
			        	this.newY=(int)(event.getY()/scaleY);
			        	// The 5x5 patch starts two pixels before the touched pixel and is clamped
			        	// inside the bitmap, e.g. newX 1 gives ox 0 instead of -1.
			        	int ox=newX-CELL_GAP/2;
			        	if (ox<0){
			        		ox=0;
			        	}
			        	int oy=newY-CELL_GAP/2;
			        	if (oy<0){
			        		oy=0;
			        	}
			        	if (ox+CELL_GAP>originalImage.getWidth()){
				        	ox=originalImage.getWidth()-CELL_GAP;
			        	}
			        	if (oy+CELL_GAP>originalImage.getHeight()){
				        	oy=originalImage.getHeight()-CELL_GAP;
			        	}
		           		zoomImage = Bitmap.createBitmap(originalImage, ox, oy, CELL_GAP, CELL_GAP);
		           		// When the finger is in the left half and within the magnifier's 150-pixel
		           		// height, the magnifier moves to the right edge so it is not under the
		           		// finger.
		           		if((event.getX()<this.getWidth()/2)&&(event.getY()<(this.height))){
			           		this.left=this.getWidth()-this.width-1;
		           		}
		           		else{
		           			this.left=0;
		           		}
		           		invalidate();
		        	}
			    	return true;
		        case MotionEvent.ACTION_UP:
		        	this.showZoom=false;
		        	if (this.isMoving){
		        		this.isMoving = false;
						if (originalImage!=null){
				            // The last move position may lie outside the bitmap, so it is clamped
				            // before getPixel.
				            if (newX<0){
				            	newX=0;
				            }
				            if (newY<0){
				            	newY=0;
				            }
				            if (newX>=originalImage.getWidth()){
				            	newX=originalImage.getWidth()-1;
				            }
				            if (newY>=originalImage.getHeight()){
				            	newY=originalImage.getHeight()-1;
				            }
							// Colour replacement runs only when the picked pixel is not already
							// transparent.
							if (originalImage.getPixel(newX, newY)!=Color.TRANSPARENT){
								FromColorToColor(originalImage.getPixel(newX, newY), Color.TRANSPARENT);
							}
						}
						invalidate();
		        	}
		           	break;
			}
		}
		else{
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:{
			           this.showBrush=true;
			           this.isMoving = false;
			           //save image for undo;
			           if (undo.size()>9){
			        	   GenericUtils.deleteTempFile(Constants.TEMP_PATH, this.undo.get(0));
			        	   undo.remove(0);
			           }
			           undo.add("Undo_"+String.valueOf(undoIndex)+".png");
			           Utils.saveBitmapToTempFile("Undo_"+String.valueOf(undoIndex)+".png", this.originalImage);
			           undoIndex++;
			           enableUndoButto();
			           return true;			
				}
		        case MotionEvent.ACTION_MOVE:{
		        	this.isMoving = true;
		            float scaleX = this.getWidth()/(float)this.originalImage.getWidth();
		            float scaleY = this.getHeight()/(float)this.originalImage.getHeight();
		        	this.left=(int)event.getX();
		        	this.top=(int)event.getY();
		        	this.newX=(int)(event.getX()/scaleX);
		        	this.newY=(int)(event.getY()/scaleY);
		        	// Clears a square of side 2r+1 centred on the pixel, minus its four corners
		        	// and clipped to the bitmap. With r at 15 that is 31x31 less 4, or 957 pixels.
		        	for (int i=newX-seekBarProgress;i<newX+seekBarProgress+1;i++){
		        		for (int u=newY-seekBarProgress;u<newY+seekBarProgress+1;u++){
		        			if (((i!=newX-seekBarProgress) || (u!=newY-seekBarProgress)) && //top left
		        				((i!=newX+seekBarProgress) || (u!=newY-seekBarProgress)) && //top right
			        			((i!=newX-seekBarProgress) || (u!=newY+seekBarProgress)) && //bottom left
			        			((i!=newX+seekBarProgress) || (u!=newY+seekBarProgress)) && //bottom right
			        			((i>=0) && (i<originalImage.getWidth()) && (u>=0) && (u<originalImage.getHeight()))){
			        			originalImage.setPixel(i, u, Color.TRANSPARENT);
		        			}
		        		}
		        	}
					refreshImage();
		           	invalidate();
				    return true;				
		        }
		        case MotionEvent.ACTION_UP:
		           this.showBrush=false;
		           if (this.isMoving){
		        	   this.isMoving = false;
			           // Resyncs the pixel cache with the bitmap after setPixel changed it.
			           this.pixels = GenericUtils.getPixels(originalImage);
		           }
		           else{
		        	   //if it is a simple touch I have to delete the undo
			           GenericUtils.deleteTempFile(Constants.TEMP_PATH, this.undo.get(undo.size()-1));
			           undo.remove(undo.size()-1);
			           if (undo.size()==0){
			        	   disableUndoButto();
			           }
		           }
		           invalidate();
		           break;			
			}
		}
		// Brush mode's ACTION_UP and any unhandled action end here and report the event as not
		// consumed.
		return false;
	}
	
	void changeAction(actions action){
 		this.action=action;
 	}

 	/**
 	 * Restores the newest snapshot by loading it, converting it with TransformToAlphaBitmap and
 	 * rebuilding the pixel cache. It then deletes that file and its entry, which are dropped even
 	 * when loading returns null.
 	 */
 	void doUndo(){
 		if (undo.size()>0){
    	   Bitmap image = Utils.loadBitmapFromTempFile(undo.get(undo.size()-1));
    	   if (image!=null){
    		   this.originalImage=GenericUtils.TransformToAlphaBitmap(image);
    		   if (this.originalImage!=null){
	    		   this.pixels = GenericUtils.getPixels(originalImage);
    		   }
    	   }
    	   GenericUtils.deleteTempFile(Constants.TEMP_PATH, undo.get(undo.size()-1));
    	   undo.remove(undo.size()-1);
    	   if (undo.size()==0){
    		   disableUndoButto();
    	   }
    	   refreshImage();
    	   System.gc();
 		}
    }

 	/**
 	 * Shows a blocking progress dialog. A worker thread then saves an undo snapshot and sets to
 	 * newColor every cached pixel whose RGB distance to color is at most seekBarProgress, ignoring
 	 * alpha. Example: picked (200,100,50) and pixel (210,105,50) are sqrt(125), about 11.2, apart,
 	 * so that pixel is replaced at the default 15.
 	 */
 	private void FromColorToColor(final int color, final int newColor)
    {   	
 		ProgressDialog pd;
        pd = new ProgressDialog(this.getContext());
        pd.setMessage(this.getContext().getString(R.string.res_processingwait));
        pd.setCancelable(false);
        pd.show();
  
        final ProgressDialog finalProgressDialog = pd;
        
    	Thread thread = new Thread() {
            public void run() {
    	           if (undo.size()>9){
    	        	   GenericUtils.deleteTempFile(Constants.TEMP_PATH, undo.get(0));
    	        	   undo.remove(0);
    	           }
    	           undo.add("Undo_"+String.valueOf(undoIndex)+".png");
    	           Utils.saveBitmapToTempFile("Undo_"+String.valueOf(undoIndex)+".png", originalImage);
    	           undoIndex++;
	        	   int originalColorRED = Color.red(color);
	        	   int originalColorGREEN = Color.green(color);
	        	   int originalColorBLUE = Color.blue(color);
	        	   double radius;
				   double a,b,c;
	               int width  = originalImage.getWidth();
	               int height = originalImage.getHeight();
	               int colorPixel;
	        	   int length  = pixels.length;	        	   
	        	   // pixels whose RGB distance to the picked color is within the tolerance become the new color
	        	   for(int i = 0; i < length; i++) {
	            		colorPixel=pixels[i];
						a=Color.red(colorPixel)-originalColorRED;
						b=Color.green(colorPixel)-originalColorGREEN;
						c=Color.blue(colorPixel)-originalColorBLUE;
						radius=Math.sqrt(Math.pow(a, 2.0) + Math.pow(b, 2.0) + Math.pow(c, 2.0));
					   	if (radius<=seekBarProgress){
					   		pixels[i]=newColor;
					   	}
	            }
			    // pixels was changed in place, so it still matches the bitmap after this
			    // write-back.
			    originalImage.setPixels(pixels, 0, width, 0, 0, width, height);
			    // The handler moves the undo-button and ImageView update onto the handler's own
			    // thread.
			    handler.sendEmptyMessage(0);
			    
			    if(finalProgressDialog != null)
			        finalProgressDialog.dismiss();
            }
        };
        thread.start();        
    }

 	private void enableUndoButto(){
 		// The undo button is looked up two parents up, so this relies on the surrounding layout;
 		// if it is not found, nothing happens. Full alpha here contrasts with the dimmed 80 in
 		// disableUndoButto.
 		ImageButton imageButtonUndo = (ImageButton) ((View)this.getParent().getParent()).findViewById(com.elnefen.lite.R.id.imageButtonUndo);
		 if (imageButtonUndo!=null){
			 imageButtonUndo.setAlpha(255);
			 imageButtonUndo.setEnabled(true);
		 }
 	}

 	private void disableUndoButto(){
 		ImageButton imageButtonUndo = (ImageButton) ((View)this.getParent().getParent()).findViewById(com.elnefen.lite.R.id.imageButtonUndo);
		 if (imageButtonUndo!=null){
			 imageButtonUndo.setAlpha(80);
			 imageButtonUndo.setEnabled(false);
		 }
 	}	

 	private void refreshImage(){
	   // Pushes the current bitmap to the sibling ImageView. This is needed both after doUndo
	   // swaps in a new bitmap and after in-place edits.
	   ImageView imageViewImage = (ImageView) ((View)this.getParent()).findViewById(com.elnefen.lite.R.id.imageViewImage);
	   if (imageViewImage!=null){
		   imageViewImage.setImageBitmap(this.originalImage);
	   }
 	}
}
