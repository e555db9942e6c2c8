/*
 * Lets the user edit one bitmap in place with crop, background erasing, rotate, straighten, flip,
 * hue, contrast and transparency tools, then hand it back to the caller. The bitmap arrives
 * through the temp file "DesignImage.png" and is kept in the image field. Before each tool starts,
 * image is copied to "ImageBeforeChanges.png". While an edit is pending, the toolbar is hidden and
 * only OK, Cancel and the action label are shown. OK commits according to the action field, Cancel
 * reloads the copy, and Save writes image back to "DesignImage.png" before finishing with
 * RESULT_OK.
 */
package com.elnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

/**
 * Besides handling its buttons, the activity is its own touch listener, but only during
 * straighten: eraseOrStraighten attaches it to the work area and OK or Cancel detach it.
 */
public class DesignImage extends BasicActivity implements OnTouchListener
{
    /**
     * The toolbar buttons that hideImageButtons and showImageButtons toggle as a group, so at most
     * one edit can be pending at a time.
     */
    static int[] resImageButtons =
        {
                R.id.imageButtonBack,
                R.id.imageButtonSave,
                R.id.imageButtonCrop,
                R.id.imageButtonBackgroundColor,
                R.id.imageButtonRotate,
                R.id.imageButtonImageColor,
                R.id.imageButtonImageContrast,
                R.id.imageButtonImageTransparency
        };
    
    /**
     * Work area that holds the image view; CropHandles and ZoomViewer overlays are added to it and
     * removed from it. It is assigned in create, after the listeners are wired.
     */
    private FrameLayout frameLayout;
  
    /**
     * The current working bitmap; each tool replaces it, and the preview listeners read it as the
     * untouched base while the user drags.
     */
    private Bitmap image = null;

    private enum actionsType { manualerasebackground, autoerasebackground, manualcrop, autocrop, straighten, rotate, changeColor, contrast, transparency }
    /**
     * The pending tool. OkListener, CancelListener and onTouch all switch on it, so each tool must
     * set it before its UI appears.
     */
    private actionsType action;
    private CropHandles cropHandles;
    /**
     * Finger Y where the straighten gesture started; -1 means no touch has been seen yet for this
     * straighten session.
     */
    private float originalY;
    /**
     * Non-null only while manual background erasing is in progress; the undo, erase, brush and
     * seek bar handlers check it before using it.
     */
    private ZoomViewer zoomViewer;

    /**
     * Snapshots image first so Cancel can restore it, then offers straighten, three fixed
     * rotations and two flips in a single-choice list.
     */
    private OnClickListener RotateListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            final TextView textView = (TextView)findViewById(R.id.textViewAction);
        	// This copy is what CancelListener reloads and what onTouch re-rotates from on every
        	// move during straighten.
        	Utils.saveBitmapToTempFile("ImageBeforeChanges.png", image);

        	AlertDialogElement[] elements = new AlertDialogElement[]
    		{
    			new AlertDialogElement(R.string.res_straighten, 0),
    			new AlertDialogElement(R.string.res_rotate90, 0),
    			new AlertDialogElement(R.string.res_rotate180, 0),
    			new AlertDialogElement(R.string.res_rotate270, 0),
    			new AlertDialogElement(R.string.res_fliphorizontal, 0),
    			new AlertDialogElement(R.string.res_flipvertical, 0)
    		};
    		ListAdapter adapter = new AlertDialogAdapter(v.getContext(), elneFenApplication, elements);
    		AlertDialog.Builder menu = new AlertDialog.Builder(v.getContext());
    		// Passing -1 leaves no item preselected, so the first tap picks the tool and the
    		// dialog closes.
    		menu.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                	switch(which)
                    {
                    case 0/*Straighten*/:
                        action = actionsType.straighten;
                    	textView.setText(R.string.res_straighten);
                    	// Resetting the sentinel makes the first touch of this session the
                    	// zero-angle baseline.
                    	originalY = -1;
                    	eraseOrStraighten();
                    	Toast.makeText(DesignImage.this, getString(R.string.res_straightenmessage), Toast.LENGTH_LONG).show();
                        break;

                    case 1/*Rotate 90 degrees*/:
                    	textView.setText(R.string.res_rotate90);
                    	Rotate(90);
                        break;

                    case 2/*Rotate 180 degrees*/:
                    	textView.setText(R.string.res_rotate180);
                    	Rotate(180);
                        break;

                    case 3/*Rotate 270 degrees*/:
                    	textView.setText(R.string.res_rotate270);
                    	Rotate(270);
                        break;

                    case 4/*Flip horizontal*/:
                    	textView.setText(R.string.res_fliphorizontal);
                    	Flip(true);
                        break;

                    case 5/*Flip vertical*/:
                    	textView.setText(R.string.res_flipvertical);
                    	Flip(false);
                        break;
                    }

                    dialog.dismiss();
                }
            });

    		menu.show();
        }
    };
    
    /**
     * Replaces image with a copy rotated about its origin. createBitmap places the result so
     * nothing is clipped, so for 90 and 270 the width and height swap, for example 400x300 becomes
     * 300x400.
     */
    private void Rotate(float degrees)
    {
        // rotate has no case in OK or Cancel, so OK just keeps the new bitmap and Cancel reloads
        // the snapshot.
        action = actionsType.rotate;

        Matrix aMatrix = new Matrix();
        aMatrix.setRotate(degrees);
        
        // If memory runs out, image keeps its old value and that is what is redisplayed; the Ok
        // and Cancel bar is still shown.
        try
        {
        	image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), aMatrix, false);
        }
        catch(OutOfMemoryError ex)
        {
			ex.printStackTrace();
        }

        ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
        imageViewImage.setImageBitmap(image);

        showOkCancel();
    }

    /**
     * Mirrors image by scaling one axis by -1. It shares the rotate action so that OK and Cancel
     * treat it the same way as a rotation.
     */
    private void Flip(boolean doHorizontalFlip)
    {
        action = actionsType.rotate;

        Matrix aMatrix = new Matrix();
        if(doHorizontalFlip == true)
            aMatrix.preScale(-1, 1);
        else
            aMatrix.preScale(1, -1);
        
        try
        {
        	image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), aMatrix, false);
        }
        catch(OutOfMemoryError ex)
        {
			ex.printStackTrace();
        }

        ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
        imageViewImage.setImageBitmap(image);

        showOkCancel();
    }

    /**
     * Snapshots image and then asks whether to crop by dragging handles or let GenericUtils trim
     * it automatically.
     */
    private OnClickListener CropListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            final TextView textView = (TextView)findViewById(R.id.textViewAction);
        	Utils.saveBitmapToTempFile("ImageBeforeChanges.png", image);

        	AlertDialogElement[] elements = new AlertDialogElement[]
    		{
    			new AlertDialogElement(R.string.res_manually, 0),
    			new AlertDialogElement(R.string.res_automatic, 0)
    		};
    		ListAdapter adapter = new AlertDialogAdapter(v.getContext(), elneFenApplication, elements);
    		AlertDialog.Builder menu = new AlertDialog.Builder(v.getContext());
    		menu.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    switch(which)
                    {
                    case 0/*Manually*/:
                        action = actionsType.manualcrop;
                    	textView.setText(getResources().getString(R.string.res_crop) + " (" + getResources().getString(R.string.res_manually) + ")");
                        ManualCrop();
                        break;

                    case 1/*Automatic*/:
                        action = actionsType.autocrop;
                    	textView.setText(getResources().getString(R.string.res_crop) + " (" + getResources().getString(R.string.res_automatic) + ")");
                        AutoCrop();
                        break;
                    }
                    dialog.dismiss();
                }
            });

    		menu.show();
        }
    };

    /**
     * FIT_XY stretches the bitmap over the whole view, so view coordinates map to bitmap pixels by
     * one scale factor per axis; OkListener relies on this when converting the handle rectangle.
     */
    private void ManualCrop()
    {
        ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
        
        imageViewImage.setScaleType(ScaleType.FIT_XY);

        // The handles overlay the image inside the work area; their left, top, width and height
        // are read in view pixels on OK.
        cropHandles = new CropHandles(this);
        frameLayout.addView(cropHandles);

        showOkCancel();
        
        Toast.makeText(DesignImage.this, getString(R.string.res_cropmessage), Toast.LENGTH_LONG).show();
    }

    /**
     * Applies the automatic crop at once; OK keeps the result and Cancel reloads the snapshot.
     */
    private void AutoCrop()
    {
    	image = GenericUtils.AutoCrop(image);

        ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
        imageViewImage.setImageBitmap(image);

        showOkCancel();
    }

    /**
     * Snapshots image and then offers manual erasing on a ZoomViewer overlay or an automatic pass
     * done by GenericUtils.
     */
    private OnClickListener BackgroundColorListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            final TextView textView = (TextView)findViewById(R.id.textViewAction);
        	Utils.saveBitmapToTempFile("ImageBeforeChanges.png", image);

        	AlertDialogElement[] elements = new AlertDialogElement[]
    		{
    			new AlertDialogElement(R.string.res_manually, 0),
    			new AlertDialogElement(R.string.res_automatic, 0)
    		};
    		ListAdapter adapter = new AlertDialogAdapter(v.getContext(), elneFenApplication, elements);
    		AlertDialog.Builder menu = new AlertDialog.Builder(v.getContext());
    		menu.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    switch(which)
                    {
                    case 0/*Manually*/:
                    	action = actionsType.manualerasebackground;
                    	textView.setText(getResources().getString(R.string.res_backgrounderaser) + " (" + getResources().getString(R.string.res_manually) + ")");
                        ManualBackgroundColor();
                        break;

                    case 1/*Automatic*/:
                        action = actionsType.autoerasebackground;
                    	textView.setText(getResources().getString(R.string.res_backgrounderaser) + " (" + getResources().getString(R.string.res_automatic) + ")");
                        AutoBackgroundColor();
                        break;
                    }
                    dialog.dismiss();
                }
            });

    		menu.show();
        }
    };

    /**
     * Shows the eraser controls and overlays a ZoomViewer built from image. On OK the viewer's
     * originalImage becomes the new image.
     */
    private void ManualBackgroundColor()
    {
        ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
        imageViewImage.setScaleType(ScaleType.FIT_XY);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutBackgroundColor);
        linearLayout.setVisibility(View.VISIBLE);
        
        zoomViewer = new ZoomViewer(this, image);
        frameLayout.addView(zoomViewer);
        
		// Undo starts dimmed and disabled. The dimmed mode button marks the active mode, so
		// disabling brush here shows the same state as pressing brush.
		ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonUndo);
		imageButton.setAlpha(80);
        imageButton.setEnabled(false);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonBrush);
        imageButton.setAlpha(80);
        imageButton.setEnabled(false);

        imageButton = (ImageButton)findViewById(R.id.imageButtonErase);
        imageButton.setAlpha(255);
        imageButton.setEnabled(true);

    	// Max 30 with progress 15 matches the range the brush button sets; the seek listener
    	// passes progress + 1 to the viewer, giving 1 to 31.
    	SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarSimilar);
    	seekBar.setMax(30);
    	seekBar.setProgress(15);

        showOkCancel();
    }
    
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread; it redisplays whatever image currently holds when the automatic eraser posts a
     * message.
     */
    private Handler handler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
		        // The message contents are ignored; it only triggers a redraw of the shared image
		        // field.
		        imageViewImage.setImageBitmap(image);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};
	
    private void AutoBackgroundColor()
    {
        // The handler is passed so the library can ask for a redraw; the Ok and Cancel bar is
        // shown straight away rather than after the pass finishes.
        GenericUtils.AutoEraseBackGround(this, image, handler);

        showOkCancel();
    }

    /**
     * Starts a hue change. The seek bar only previews it as a color filter on the view, and OK
     * bakes the chosen hue into image.
     */
    private OnClickListener ImageColorListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            action = actionsType.changeColor;
            
            TextView textView = (TextView)findViewById(R.id.textViewAction);
        	textView.setText(R.string.res_changecolor);

        	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageColor);
        	linearLayout.setVisibility(View.VISIBLE);

            Utils.saveBitmapToTempFile("ImageBeforeChanges.png", image);

	        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarImageColorHue);
	        // Hue runs from 0 to 390, and 0 is the starting point.
	        seekBar.setMax(390);
	    	seekBar.setProgress(0);
	    	
	        showOkCancel();
        }
    };

    /**
     * Starts a contrast change. Progress 0 to 180 maps to an offset of -90 to +90 by subtracting
     * 90, so starting at 90 means no change.
     */
    private OnClickListener ImageContrastListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            action = actionsType.contrast;
            
            TextView textView = (TextView)findViewById(R.id.textViewAction);
        	textView.setText(R.string.res_contrast);

        	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageContrast);
        	linearLayout.setVisibility(View.VISIBLE);

            Utils.saveBitmapToTempFile("ImageBeforeChanges.png", image);

	        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarImageContrast);
	        seekBar.setMax(180);
	    	seekBar.setProgress(90);
	    	
	        showOkCancel();
        }
    };

    /**
     * Starts a transparency change. The seek bar runs 0 to 255 and starts at the bitmap's current
     * alpha, so opening and pressing OK leaves it unchanged.
     */
    private OnClickListener ImageTransparencyListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            action = actionsType.transparency;
            
            TextView textView = (TextView)findViewById(R.id.textViewAction);
        	textView.setText(R.string.res_transparency);

        	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageTransparency);
        	linearLayout.setVisibility(View.VISIBLE);

            Utils.saveBitmapToTempFile("ImageBeforeChanges.png", image);

	        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarImageTransparency);
	        seekBar.setMax(255);
	    	seekBar.setProgress(GenericUtils.getAlpha(image));
	    	
	        showOkCancel();
        }
    };


    /**
     * Used when an edit begins, so no second tool can be started until OK or Cancel.
     */
    private void hideImageButtons()
    {
    	for(int element : resImageButtons)
    	{
    		ImageButton imageButton = (ImageButton)findViewById(element);
    		imageButton.setVisibility(View.GONE);
    	}
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutToolbarMenu);
        relativeLayout.setVisibility(View.GONE);
    }

    private void showImageButtons()
    {
    	for(int element : resImageButtons)
    	{
    		ImageButton imageButton = (ImageButton)findViewById(element);
    		imageButton.setVisibility(View.VISIBLE);
    	}
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutToolbarMenu);
        relativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the pending-edit state and brings the toolbar back; both OK and Cancel call it last.
     */
    private void hideOkCancel()
    {
    	ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonOk);
        imageButton.setVisibility(View.GONE);

		TextView textView = (TextView)findViewById(R.id.textViewAction);
		textView.setVisibility(View.GONE);

        imageButton = (ImageButton)findViewById(R.id.imageButtonCancel);
        imageButton.setVisibility(View.GONE);

        showImageButtons();
    }

    /**
     * Called by every tool entry point after its own setup; it is the counterpart of hideOkCancel.
     */
    private void showOkCancel()
    {
    	ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonOk);
        imageButton.setVisibility(View.VISIBLE);

		TextView textView = (TextView)findViewById(R.id.textViewAction);
		textView.setVisibility(View.VISIBLE);

        imageButton = (ImageButton)findViewById(R.id.imageButtonCancel);
        imageButton.setVisibility(View.VISIBLE);

        hideImageButtons();
    }

    /**
     * Commits the pending tool. The tools that need work here finish it and tear down their
     * overlays; the rest have already changed image. Afterwards the view is refreshed, any hue
     * preview filter is cleared and the toolbar returns.
     */
    private OnClickListener OkListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);

            switch(action)
            {
            case manualerasebackground:
            	{
            		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutBackgroundColor);
                	linearLayout.setVisibility(View.GONE);

                	// The null check allows OK even if the viewer was never created.
                	if(zoomViewer != null)
                	{
                        // The viewer's bitmap holds the erased result, so it becomes the working
                        // image before the overlay is dropped.
                        image = zoomViewer.originalImage;
                		frameLayout.removeView(zoomViewer);
                		zoomViewer = null;
                	}
                    imageViewImage.setScaleType(ScaleType.FIT_CENTER);
            	}
            	break;

            case manualcrop:
                {
                    int imageWidth = image.getWidth();
                    int imageWidthDisplay = imageViewImage.getWidth();
                    // Per-axis ratio of view size to bitmap size. For example, a 1000 px wide
                    // bitmap shown in a 500 px view gives 0.5, so a handle at x = 50 maps to
                    // bitmap x = 100.
                    float widthScale = (float)imageWidthDisplay / (float)imageWidth;

                    int imageHeight = image.getHeight();
                    int imageHeightDisplay = imageViewImage.getHeight();
                    float heightScale = (float)imageHeightDisplay / (float)imageHeight;

                    // Negative origins are clamped to 0, and width and height are cut back so the
                    // rectangle ends at or before the bitmap's edge. For example, left 900 with
                    // width 200 on a 1000 px image becomes width 100.
                    int left = (int)(cropHandles.left / widthScale);
                    if(left < 0)
                    	left = 0;
                    int top = (int)(cropHandles.top / heightScale);
                    if(top < 0)
                    	top = 0;
                    
                    int width = (int)(cropHandles.width / widthScale);
                    if(left + width > imageWidth)
                    	width = imageWidth - left;

                    int height = (int)(cropHandles.height / heightScale);
                    if(top + height > imageHeight)
                    	height = imageHeight - top;
                    
                    try
                    {
                    	// On OutOfMemoryError image keeps its uncropped value, but the handles are
                    	// still removed below.
                    	image = Bitmap.createBitmap(image, left, top, width, height);
                    }
                    catch(OutOfMemoryError ex)
                    {
            			ex.printStackTrace();
                    }
                    
                    frameLayout.removeView(cropHandles);

                    cropHandles = null;

                    imageViewImage.setScaleType(ScaleType.FIT_CENTER);
                }
                break;

        	// Straighten has already replaced image on each move, so OK only stops listening for
        	// touches.
        	case straighten:
        		frameLayout.setOnTouchListener(null);
        		break;

            case changeColor:
            	{
            		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageColor);
                	linearLayout.setVisibility(View.GONE);

            		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarImageColorHue);

                	// The hue preview was just a view filter; this writes the chosen hue into the
                	// pixels.
                	image = GenericUtils.BitmapToColor(image, seekBar.getProgress());
            	}
            	break;
            	
        	case contrast:
        		{
            		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageContrast);
                	linearLayout.setVisibility(View.GONE);

                	SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarImageContrast);

                	// Applied once to the base image with the same -90 offset the preview used, so
                	// the committed result matches what was shown.
                	image = GenericUtils.adjustedContrast(image, seekBar.getProgress() - 90);
        		}
        		break;

        	case transparency:
    			{
            		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageTransparency);
                	linearLayout.setVisibility(View.GONE);

                	SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarImageTransparency);

                	image = GenericUtils.adjustedAlpha(image, seekBar.getProgress());
    			}
    		
            default:
            	break;
            }
            
            // Redisplays the committed image, and removing the color filter drops the hue preview,
            // which would otherwise tint the new bitmap a second time.
            imageViewImage.setImageBitmap(image);
            imageViewImage.setColorFilter(null);

            hideOkCancel();

    		System.gc();
        }
    };

    /**
     * Discards the pending edit. Overlays, listeners and panels are torn down as in OK, then image
     * is reloaded from the snapshot taken when the tool started.
     */
    private OnClickListener CancelListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch(action)
            {
            case manualerasebackground:
            	{
            		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutBackgroundColor);
                	linearLayout.setVisibility(View.GONE);

                	if(zoomViewer != null)
                	{
                		frameLayout.removeView(zoomViewer);
                		zoomViewer = null;
                	}

                    ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
                    imageViewImage.setScaleType(ScaleType.FIT_CENTER);
            	}
            	break;

            case manualcrop:
                frameLayout.removeView(cropHandles);

                cropHandles = null;

                ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
                imageViewImage.setScaleType(ScaleType.FIT_CENTER);
                break;

        	case straighten:
        		frameLayout.setOnTouchListener(null);
        		break;

        	case changeColor:
	        	{
            		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageColor);
                	linearLayout.setVisibility(View.GONE);
	        	}
	        	break;

        	case contrast:
	        	{
            		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageContrast);
                	linearLayout.setVisibility(View.GONE);
	        	}
	        	break;

        	case transparency:
	        	{
            		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutImageTransparency);
                	linearLayout.setVisibility(View.GONE);
	        	}
	        	break;

            default:
            	break;
            }

            // Reloaded whatever the tool was, including rotate, flip and the automatic tools that
            // had already changed image. The alpha conversion matches what onCreate does on load
            // and runs only when a bitmap came back.
            image = Utils.loadBitmapFromTempFile("ImageBeforeChanges.png");
            if(image != null)
            	image = GenericUtils.TransformToAlphaBitmap(image);

            ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
            imageViewImage.setImageBitmap(image);
            // Clears any hue preview so the restored bitmap is shown with its own colors.
            imageViewImage.setColorFilter(null);

            hideOkCancel();
            
            System.gc();
        }
    };

    /**
     * Starts the touch-driven tool. The activity's onTouch becomes the work area's listener until
     * OK or Cancel sets it back to null.
     */
    private void eraseOrStraighten()
    {
        frameLayout.setOnTouchListener((OnTouchListener)this);
        showOkCancel();
    }
    
    /**
     * Drops the references to the bitmap and views so they are not kept past destruction.
     */
    protected void onDestroy()
    {
    	image = null;
    	frameLayout = null;
    	cropHandles = null;
    	zoomViewer = null;
    	
    	super.onDestroy();
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
    	setContentView(R.layout.designimage);
    	super.onCreate(savedInstanceState);
    	
    	// If there is no bitmap to edit, or the alpha conversion fails, the activity ends through
    	// backWithResultCancel and create is never run.
    	image = Utils.loadBitmapFromTempFile("DesignImage.png");
    	if(image == null)
    		backWithResultCancel();
    	else
    	{
           	image = GenericUtils.TransformToAlphaBitmap(image);
        	if(image == null)
        		backWithResultCancel();
        	else
        	{
	           	System.gc();
        		create();
        	}
    	}
    }

    /**
     * Wires each toolbar, OK, Cancel and eraser button to its handler, attaches the four seek bar
     * listeners, shows image and looks up the work area, then applies the theme colors.
     */
    void create()
    {
    	super.create();
    	
    	ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonBack);
    	imageButton.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v)
			{
			    backWithResultCancel();
			}
		});

    	imageButton = (ImageButton)findViewById(R.id.imageButtonSave);
    	imageButton.setOnClickListener(SaveListener);
    	
    	imageButton = (ImageButton)findViewById(R.id.imageButtonCrop);
    	imageButton.setOnClickListener(CropListener);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonBackgroundColor);
    	imageButton.setOnClickListener(BackgroundColorListener);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonRotate);
    	imageButton.setOnClickListener(RotateListener);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonImageColor);
    	imageButton.setOnClickListener(ImageColorListener);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonImageContrast);
    	imageButton.setOnClickListener(ImageContrastListener);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonImageTransparency);
    	imageButton.setOnClickListener(ImageTransparencyListener);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonOk);
    	imageButton.setOnClickListener(OkListener);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonCancel);
    	imageButton.setOnClickListener(CancelListener);

    	imageButton = (ImageButton)findViewById(R.id.imageButtonUndo);
		// Undo, erase and brush act only while a ZoomViewer is open, so they do nothing outside
		// manual background erasing.
		imageButton.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v)
			{
			   	if(zoomViewer != null)
	        	{
			   		zoomViewer.doUndo();
	        	}
			}
		});

    	imageButton = (ImageButton)findViewById(R.id.imageButtonErase);
		imageButton.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v)
			{
			   	if(zoomViewer != null)
	        	{
	        		// Switching to eraser dims erase and enables brush, and narrows the seek bar
	        		// to max 10 with progress 5, giving the viewer 1 to 11.
	        		zoomViewer.changeAction(ZoomViewer.actions.eraser);
	        		
	        		ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonErase);
	        		imageButton.setAlpha(80);
	                imageButton.setEnabled(false);
	                
	                imageButton = (ImageButton)findViewById(R.id.imageButtonBrush);
                    imageButton.setAlpha(255);
                    imageButton.setEnabled(true);
                    
            		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarSimilar);
            		seekBar.setMax(10);
            		seekBar.setProgress(5);
            	}
			}
		});

    	imageButton = (ImageButton)findViewById(R.id.imageButtonBrush);
		imageButton.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v)
			{
			   	if(zoomViewer != null)
	        	{
			   		zoomViewer.changeAction(ZoomViewer.actions.brush);

			   		ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonErase);
	        		imageButton.setAlpha(255);
	                imageButton.setEnabled(true);

	                imageButton = (ImageButton)findViewById(R.id.imageButtonBrush);
	        		imageButton.setAlpha(80);
	                imageButton.setEnabled(false);
	        		
	        		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarSimilar);
            		seekBar.setMax(30);
            		seekBar.setProgress(15);
	        	}
			}
		});
		
		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBarSimilar);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Adding 1 keeps the viewer's value from ever being 0, since a seek bar's progress
				// can be 0.
				if(zoomViewer != null)
					zoomViewer.seekBarProgress = progress + 1;
			}
		});

		seekBar = (SeekBar)findViewById(R.id.seekBarImageColorHue);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
				// Live hue preview only: a color filter on the view, while image stays untouched
				// until OK.
				imageViewImage.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(progress));
			}
		});

		seekBar = (SeekBar)findViewById(R.id.seekBarImageContrast);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
		        // Each move builds a new bitmap from the unchanged image, so previews never
		        // compound. For example, progress 120 previews an offset of +30.
		        imageViewImage.setImageBitmap(GenericUtils.adjustedContrast(image, progress - 90));
			}
		});

		seekBar = (SeekBar)findViewById(R.id.seekBarImageTransparency);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
		        // The preview is built from the untouched image with the raw progress as alpha; OK
		        // repeats the same call to commit.
		        imageViewImage.setImageBitmap(GenericUtils.adjustedAlpha(image, progress));
			}
		});

		ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
    	imageViewImage.setImageBitmap(image);

    	// Looked up only after the listeners are set; tools that add overlays or touch listeners
    	// need this field to be assigned.
    	frameLayout = (FrameLayout)findViewById(R.id.frameLayoutWorkArea);
    	
    	RefreshColors();
    }

    /**
     * Tints each toolbar and control button with the application's icon hue, and sets the action
     * label's color and typeface.
     */
    void RefreshColors()
    {
    	super.RefreshColors();

    	ImageButton imageButton = (ImageButton)findViewById(R.id.imageButtonSave);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

    	imageButton = (ImageButton)findViewById(R.id.imageButtonCrop);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton)findViewById(R.id.imageButtonBackgroundColor);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton)findViewById(R.id.imageButtonRotate);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton)findViewById(R.id.imageButtonImageColor);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton)findViewById(R.id.imageButtonImageContrast);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton)findViewById(R.id.imageButtonImageTransparency);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton)findViewById(R.id.imageButtonOk);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton)findViewById(R.id.imageButtonCancel);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		imageButton = (ImageButton)findViewById(R.id.imageButtonUndo);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		imageButton = (ImageButton)findViewById(R.id.imageButtonErase);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		
		imageButton = (ImageButton)findViewById(R.id.imageButtonBrush);
		imageButton.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));

		TextView textView = (TextView)findViewById(R.id.textViewAction);
		textView.setTextColor(elneFenApplication.textColorNormal);
		textView.setTypeface(Constants.typeface);
    }

    /**
     * Writes the current image, including any committed edits, back to the file onCreate read
     * from, then returns RESULT_OK with the original intent.
     */
    private OnClickListener SaveListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	Utils.saveBitmapToTempFile("DesignImage.png", image);
    		setResult(Activity.RESULT_OK, getIntent());
    		finish();
        }
    };

	/**
	 * Only straighten does anything here; other actions fall through and just redisplay image.
	 * Returning true consumes the gesture so move events keep arriving.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
        switch(action)
        {
        case straighten:
    		// The first event after a session starts becomes the baseline, so the angle begins at
    		// 0 wherever the finger first lands.
    		if(originalY == -1)
    			originalY = event.getY();
    		
    		// Vertical drag distance in pixels is used directly as degrees. For example, from y =
    		// 200 down to y = 290 gives 90 degrees, and dragging upward gives negative angles.
    		float rotate = event.getY() - originalY;
			// Only angles above 360 are reduced, for example 450 becomes 90; negative angles are
			// passed on unchanged.
			while(rotate > 360)
				rotate -= 360;

			Matrix aMatrix = new Matrix();
	        aMatrix.setRotate(rotate);

	        try
	        {
				// Each move rotates the saved snapshot, not the current image, so the angle is
				// absolute for this gesture and earlier rotations are not compounded.
				image = Utils.loadBitmapFromTempFile("ImageBeforeChanges.png");
				if(image != null)
					image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), aMatrix, false);
	        }
	        catch(OutOfMemoryError ex)
	        {
				ex.printStackTrace();
	        }
	        break;
	                
        default:
        	break;
        }

        ImageView imageViewImage = (ImageView)findViewById(R.id.imageViewImage);
        imageViewImage.setImageBitmap(image);

        return true;
	}
}
