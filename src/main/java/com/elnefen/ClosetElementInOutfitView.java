/*
 * Draws one closet element, or a template slot, of an outfit as a picture that can be moved,
 * resized and rotated inside a shared FrameLayout, and turns touches into edits of a cloned
 * ClosetElementInOutfit. onDraw reads that element's left, top, width, height, degrees and blocked
 * fields together with the show flags. onTouchEvent sets those flags on ACTION_DOWN according to
 * which handle was hit, then changes the geometry on ACTION_MOVE. Modes set on ElneFenApplication
 * (delete, template, block) are checked before any dragging. A drag adds one Undo entry on its
 * first move, and the gallery's container is hidden until ACTION_UP restores its saved visibility.
 */
package com.elnefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

public class ClosetElementInOutfitView extends View{
	
	/*
	 * draw the view of the ClosetElement inside an Outfit
	 */	
	
	private enum dragAndDropStatus {
		start_dragging_rotate,
		start_dragging_move,
		start_dragging_cropleft,
		start_dragging_cropright,
		start_dragging_croptop,
		start_dragging_cropbottom,
		start_dragging_cropleftbottom,
		start_dragging_croprightbottom,
		start_dragging_block,
		stop_draggin}
	private dragAndDropStatus status;
	
	private ElneFenApplication elneFenApplication;
	
	/**
	 * Working copy of the element that every drawing and touch method reads and changes; the
	 * constructors fill it from clone(), not from the object passed in.
	 */
	ClosetElementInOutfit closetElementInOutfit;
	/**
	 * Last touch point used to compute drag deltas; the crop cases move it forward on every move
	 * event, while rotation keeps the ACTION_DOWN point.
	 */
	private int originalX, originalY; 
	
	/**
	 * Visibility of the gallery's parent, saved by hideElements so that showElements can restore
	 * the same value after a drag.
	 */
	private int currentVisibility;
	
	/**
	 * The handle bitmaps are static, so they are decoded once and then shared by every instance of
	 * this view.
	 */
	private static Bitmap imageBlock = null;
	private static Bitmap imageCropLeftWidthHeight = null;
	private static Bitmap imageCropRightWidthHeight = null;
	private static Bitmap imageCropHeight = null;
	private static Bitmap imageCropWidth = null;
	private static Bitmap imageRotate = null;
	private static Bitmap imageDelete = null;
	private boolean showRotateHandles;
	private boolean showSizeHandles;
	private boolean showSizeBothHandles;
	boolean showRectangle;	
	/**
	 * Set when a drag starts so that the first ACTION_MOVE records exactly one Undo entry, holding
	 * the geometry from before that move; the move then clears it.
	 */
	private boolean isUndo;
		
	public ClosetElementInOutfitView(Context context, ClosetElementInOutfit elementInOutfit, ElneFenApplication pca) {
		super(context);		
		// Works on the result of clone(), so a drag changes this view's own copy and not the
		// element object the caller holds.
		closetElementInOutfit = elementInOutfit.clone();
		elneFenApplication = pca;
		//Load image only the first time
		if (imageCropHeight == null) {
			imageCropLeftWidthHeight = GenericUtils.decodeResource(getResources(), R.drawable.cropleftwidthheight); 
			imageCropRightWidthHeight = GenericUtils.decodeResource(getResources(), R.drawable.croprightwidthheight); 
			imageCropHeight = GenericUtils.decodeResource(getResources(), R.drawable.cropheight); 
			imageCropWidth = GenericUtils.decodeResource(getResources(), R.drawable.cropwidth);	
			imageRotate = GenericUtils.decodeResource(getResources(), R.drawable.rotate);	
			imageDelete = GenericUtils.decodeResource(getResources(), R.drawable.del);	
			imageBlock = GenericUtils.decodeResource(getResources(), R.drawable.block_small);	
		}
		status = dragAndDropStatus.stop_draggin;
	}
	
	/**
	 * Builds a view with fresh geometry, shows it as selected, and records an add entry, so that
	 * placing the element can be undone.
	 */
	public ClosetElementInOutfitView(Context context, ClosetElementInOutfit elementInOutfit, ElneFenApplication pca, int left, int top, int width, int height) {
		super(context);		
		closetElementInOutfit = elementInOutfit.clone();
		elneFenApplication = pca;
		
		// The given position and size replace the cloned element's geometry before anything is
		// drawn or stored in the undo entry.
		closetElementInOutfit.left = left;
		closetElementInOutfit.top = top;
		closetElementInOutfit.width = width;
		closetElementInOutfit.height = height;
		
		//Load image only the first time
		if (imageCropHeight == null) {
			imageCropLeftWidthHeight = GenericUtils.decodeResource(getResources(), R.drawable.cropleftwidthheight); 
			imageCropRightWidthHeight = GenericUtils.decodeResource(getResources(), R.drawable.croprightwidthheight); 
			imageCropHeight = GenericUtils.decodeResource(getResources(), R.drawable.cropheight); 
			imageCropWidth = GenericUtils.decodeResource(getResources(), R.drawable.cropwidth);	
			imageRotate = GenericUtils.decodeResource(getResources(), R.drawable.rotate);	
			imageDelete = GenericUtils.decodeResource(getResources(), R.drawable.del);	
			imageBlock = GenericUtils.decodeResource(getResources(), R.drawable.block_small);
		}
		status = dragAndDropStatus.stop_draggin;
		showRectangle = true;
		// Called after the geometry is set, because addToUndoList copies the element's current
		// state into the Undo entry.
		addToUndoList(Undo.actionType.add);
		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Bitmap image;
		boolean imageNotAvailableUseOther = false;
		// Chooses the front or back picture from showImageType; if that one is missing, the other
		// side is used and marked so it can be drawn faint.
		if (closetElementInOutfit.closetElement != null) {
			if(elneFenApplication.showImageType == imageTypes.front ) {
				image = closetElementInOutfit.closetElement.getImage(elneFenApplication);
				if (image == null) {
					image = closetElementInOutfit.closetElement.getImageBack(elneFenApplication);
					imageNotAvailableUseOther = true;
				}
			}
			else {
				image = closetElementInOutfit.closetElement.getImageBack(elneFenApplication);
				if (image == null) {
					image= closetElementInOutfit.closetElement.getImage(elneFenApplication);
					imageNotAvailableUseOther = true;
				}
			}
		}
		else
			image = GenericUtils.decodeResource(elneFenApplication.getResources(),
					closetElementInOutfit.getTemplateImageResource(elneFenApplication),			
					256,
					256);
		
		if (showRectangle) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			if  (closetElementInOutfit.blocked)
				paint.setColor(Color.RED);
			else
				paint.setColor(Color.GREEN);
			// Outline drawn one pixel outside the element's bounds, red when blocked and green
			// otherwise, so that it does not cover the picture's edge.
			canvas.drawRect(closetElementInOutfit.left -1 , closetElementInOutfit.top -1 , closetElementInOutfit.left  + closetElementInOutfit.width + 1, closetElementInOutfit.top  + closetElementInOutfit.height + 1, paint);
		}
		
		Rect rect = new Rect();
		rect.left = closetElementInOutfit.left;
		rect.top = closetElementInOutfit.top;
		rect.right = closetElementInOutfit.left + closetElementInOutfit.width;
		rect.bottom = closetElementInOutfit.top + closetElementInOutfit.height;
		
		if (image != null) {
			Paint options = null;
			if (imageNotAvailableUseOther) {
				options = new Paint();
				// An alpha of 40 out of 255 draws the substitute side faint, which shows that the
				// requested side has no picture.
				options.setAlpha(40);				
			}
		   if (closetElementInOutfit.degrees != 0) {
			   Matrix matrix = new Matrix();
			   matrix.setRotate(closetElementInOutfit.degrees);
			   // Rotates a copy of the picture; the copy's bounding box is then stretched into the
			   // unrotated rectangle, so the rotated picture stays inside the element's frame.
			   Bitmap imageTmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
			   canvas.drawBitmap(imageTmp, null, rect, options);
		   }
		   else
			   canvas.drawBitmap(image, null, rect, options);
		}
		
		if (showSizeHandles) {
			// The height handles sit centred on the midpoints of the top and bottom edges, and the
			// width handles below sit on the midpoints of the left and right edges; onTouchEvent
			// tests these same spots.
			canvas.drawBitmap(imageCropHeight, closetElementInOutfit.left + closetElementInOutfit.width/2 - imageCropHeight.getWidth()/2, closetElementInOutfit.top - imageCropHeight.getHeight()/2, null);
			canvas.drawBitmap(imageCropHeight, closetElementInOutfit.left + closetElementInOutfit.width/2 - imageCropHeight.getWidth()/2, closetElementInOutfit.top - imageCropHeight.getHeight()/2 + closetElementInOutfit.height, null);
			canvas.drawBitmap(imageCropWidth, closetElementInOutfit.left -imageCropWidth.getWidth()/2, closetElementInOutfit.top + closetElementInOutfit.height/2 -  imageCropWidth.getHeight()/2, null);
			canvas.drawBitmap(imageCropWidth, closetElementInOutfit.left -imageCropWidth.getWidth()/2 + closetElementInOutfit.width, closetElementInOutfit.top + closetElementInOutfit.height/2 -  imageCropWidth.getHeight()/2, null);
		}
		
		if (showSizeBothHandles) {
			// The two corner handles sit centred on the bottom-left and bottom-right corners.
			canvas.drawBitmap(imageCropLeftWidthHeight, closetElementInOutfit.left -imageCropLeftWidthHeight.getWidth()/2, closetElementInOutfit.top -  imageCropLeftWidthHeight.getHeight()/2 + closetElementInOutfit.height, null);
			canvas.drawBitmap(imageCropRightWidthHeight, closetElementInOutfit.left + closetElementInOutfit.width -imageCropRightWidthHeight.getWidth()/2, closetElementInOutfit.top -  imageCropRightWidthHeight.getHeight()/2 + closetElementInOutfit.height, null);
		}

		if (showRotateHandles) {
			// The rotate handle is centred on the top-right corner.
			canvas.drawBitmap(imageRotate, closetElementInOutfit.left + closetElementInOutfit.width -imageRotate.getWidth()/2, closetElementInOutfit.top -  imageRotate.getHeight()/2 , null);
		}
		if (showRectangle) {
			// The top-left corner shows the block icon for a blocked element and the delete icon
			// otherwise; ACTION_DOWN treats only the delete icon as a button.
			if (closetElementInOutfit.blocked)
				canvas.drawBitmap(imageBlock, closetElementInOutfit.left -imageBlock.getWidth()/2, closetElementInOutfit.top -  imageBlock.getHeight()/2 , null);
			else
				canvas.drawBitmap(imageDelete, closetElementInOutfit.left -imageDelete.getWidth()/2, closetElementInOutfit.top -  imageDelete.getHeight()/2 , null);
		}
	}

	private void blockUnblock() {
		// Toggling also sets the selection frame to follow the new state, so a blocked element
		// keeps its red frame and block icon visible, and an unblocked one loses its selection.
		closetElementInOutfit.blocked  = !closetElementInOutfit.blocked;
		showRectangle = closetElementInOutfit.blocked ;
		invalidate();
	}

	private void delete() {
		// The parent FrameLayout carries the gallery in its tag, so the tag is read from that
		// parent after this view is removed.
		FrameLayout flHolder;
		flHolder = ((FrameLayout) getParent());
		flHolder.removeView(this);
		if (closetElementInOutfit.closetElement !=null) {
			// Marks the closet element as available again and drops its loaded images once it
			// leaves the outfit.
			closetElementInOutfit.closetElement.enabled = true;
			closetElementInOutfit.closetElement.clearImages();
		}
		SmoothlyScrollGallery ge = (SmoothlyScrollGallery)flHolder.getTag();
		// Clears conditionalLayout and refreshes the gallery's adapter, so the gallery redraws
		// with the element available again.
		ge.conditionalLayout = false;
		ClosetElementArrayAdapter cea = (ClosetElementArrayAdapter) ge.getAdapter();

		cea.notifyDataSetChanged();
		// The undo entry keeps a reference to this view, through new Undo(this), after the view
		// has left the layout.
		addToUndoList(Undo.actionType.delete);	
		
	}
	
	private void ToFront() {
		FrameLayout flHolder;
		flHolder = ((FrameLayout) getParent());
		// Moves this view to the end of its parent's child order, so it draws over its siblings
		// and gets the first chance at later touches.
		flHolder.bringChildToFront(this);
		invalidate();
	}
	
	private View getGallery() {
		//View is inserted inside FrameLayout
		ViewGroup vg = (ViewGroup)getParent();
		//FrameLayout is inserted inside RelativeLayout
		vg = (ViewGroup)vg.getParent();
		//Gallery is inside RelativeLayout
		return vg.findViewById(R.id.galleryClosetElements);
	}
	private void hideElements() {
		View v = getGallery();
		if (v != null) {
			//Gallery is inserted inside LinearLayout						
			ViewGroup vg = (ViewGroup)v.getParent();
			if (vg != null) {
				// The current visibility is saved before hiding, so a drag does not leave the
				// container visible if it was hidden before.
				currentVisibility = vg.getVisibility();
				vg.setVisibility(View.GONE);
			}
		}
	}
	
	private void showElements() {
		View v = getGallery();
		if (v != null) {
		//Gallery is inserted inside LinearLayout						
		ViewGroup vg = (ViewGroup)v.getParent();
		if (vg != null) {
			// Restores the value hideElements saved; if no drag has hidden the container yet, the
			// field still holds 0, which is View.VISIBLE.
			vg.setVisibility(currentVisibility);
		}
		}
	}
	
	private void addToUndoList(Undo.actionType action) {
		// Copies the element's geometry at this moment into the Undo entry, so it must run before
		// the change it should undo.
		Undo undo = new Undo(this);
		undo.action = action;
		undo.copyBack(closetElementInOutfit);
		
		// With no undo list on the application, nothing is stored and the change listener is not
		// called.
		if (elneFenApplication.undo != null) {
			elneFenApplication.undo.add(undo);
			if (elneFenApplication.onClosetElementInOutfitViewChangedListener != null)
				elneFenApplication.onClosetElementInOutfitViewChangedListener.closetElementInOutfitViewChanged();
		}
	}

	public void hideRectangle() {
		//Hide the selection rectangle
		showRectangle = false;
		invalidate();
	}
	
	/**
	 * In template mode a touched slot opens the element list, filtered to this slot's category and
	 * subcategory.
	 */
	private void getClosetElement() {
		ToFront();
		// Nothing opens when the application has no closet elements.
		if(elneFenApplication.closetElements.size() > 0) {
			elneFenApplication.closetElementFilter.category = closetElementInOutfit.category;
			elneFenApplication.closetElementFilter.subCategory = closetElementInOutfit.subCategory;
			Intent intent = new Intent(getContext(), OutfitSchedulerList.class);
			
			intent.putExtra("ShowElementsType", OutfitSchedulerList.showElementsType.closetElements.ordinal());
			intent.putExtra("FromOutfitAdd", true);
			intent.putExtra("isMultipleCheck", false);			
			((Activity) getContext()).startActivityForResult(intent, 25);
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		FrameLayout flHolder;
	
		// The three modes are checked before dragging; each one returns false even after acting,
		// so this view never takes the rest of the gesture.
		if (elneFenApplication.isInDeleteMode) {
			// Hit tests use strict inequalities, so a touch exactly on the element's border counts
			// as outside.
			if (event.getX() > closetElementInOutfit.left &&
					event.getX() < closetElementInOutfit.left + closetElementInOutfit.width &&
					event.getY() > closetElementInOutfit.top &&
					event.getY() < closetElementInOutfit.top + closetElementInOutfit.height) {
				//Touched element on canvas
				delete();
			}
			return false;
		}
		
		else if (elneFenApplication.editOutfitViewType == outfitEditViewType.template) {
			if (event.getX() > closetElementInOutfit.left &&
					event.getX() < closetElementInOutfit.left + closetElementInOutfit.width &&
					event.getY() > closetElementInOutfit.top &&
					event.getY() < closetElementInOutfit.top + closetElementInOutfit.height) {
				//Touched element on canvas
				getClosetElement();
			}	
			return false;
		}

		else if (elneFenApplication.isInBlockUnblockMode) {
			if (event.getX() > closetElementInOutfit.left &&
					event.getX() < closetElementInOutfit.left + closetElementInOutfit.width &&
					event.getY() > closetElementInOutfit.top &&
					event.getY() < closetElementInOutfit.top + closetElementInOutfit.height) {
				//Touched element on canvas
				blockUnblock();
			}
			
			return false;
		}
		
		else {
			// Only ACTION_DOWN can start a gesture. Returning true from it makes the view receive
			// the following MOVE and UP events, and returning false lets the touch go to sibling
			// views.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				originalX = (int)event.getX();
				originalY = (int)event.getY();
				// Left and right edges of the width handles and top and bottom edges of the height
				// handles; these are the same positions onDraw uses.
				int imageCropLeftX = closetElementInOutfit.left - imageCropWidth.getWidth()/2;
				int imageCropRightX = closetElementInOutfit.left  - imageCropWidth.getWidth()/2 + closetElementInOutfit.width;
				int imageCropTopY = closetElementInOutfit.top - imageCropHeight.getHeight()/2;
				int imageCropBottomY = closetElementInOutfit.top - imageCropHeight.getHeight()/2 + closetElementInOutfit.height;
				// Every down clears all handles; only the branch that is hit turns its own handles
				// back on. The delete icon was shown only if the element was selected.
				boolean isDeleteShown = showRectangle;
				showSizeHandles = false;
				showSizeBothHandles = false;
				showRotateHandles = false;
				showRectangle = false;
				// A blocked element can only be selected. Its status has no move case, so the drag
				// leaves it unchanged, and a touch outside it passes on.
				if (closetElementInOutfit.blocked) {
					//ClosetElement is blocked, it can only be selected
					if (event.getX() > closetElementInOutfit.left &&
						event.getX() < closetElementInOutfit.left + closetElementInOutfit.width &&
						event.getY() > closetElementInOutfit.top &&
						event.getY() < closetElementInOutfit.top + closetElementInOutfit.height) {
						//Touched element on canvas
						status = dragAndDropStatus.start_dragging_block;
						showRectangle = true;					
						ToFront();
						return true;
					}
					return false;
				}
				
					
				//Check delete touch
				if (isDeleteShown && event.getX() > closetElementInOutfit.left - imageDelete.getWidth()/2 &&
					event.getX() < closetElementInOutfit.left + imageDelete.getWidth()/2 &&
					event.getY() > closetElementInOutfit.top - imageDelete.getHeight()/2 && 
					event.getY() < closetElementInOutfit.top + imageDelete.getHeight()/2) {
					//Remove the element
					delete();
					return true;
				}
				
				//Check rotate touch
				if (event.getX() > closetElementInOutfit.left + closetElementInOutfit.width - imageRotate.getWidth()/2 &&
					event.getX() < closetElementInOutfit.left + closetElementInOutfit.width + imageRotate.getWidth()/2 &&
					event.getY() > closetElementInOutfit.top - imageRotate.getHeight()/2 && 
					event.getY() < closetElementInOutfit.top + imageRotate.getHeight()/2) {
					//Touched rotate, start dragging
					status = dragAndDropStatus.start_dragging_rotate;
					showRotateHandles = true;
					showRectangle = true;
					isUndo = true;
					ToFront();
					hideElements();					
					return true;
				}					

				//Check crop left and bottom image, only if menu edit type is Free
				if (elneFenApplication.editOutfitViewType == outfitEditViewType.free) {
					if (event.getX() > closetElementInOutfit.left - imageCropLeftWidthHeight.getWidth()/2  &&
						event.getX() < closetElementInOutfit.left + imageCropLeftWidthHeight.getWidth()/2 &&
						event.getY() > closetElementInOutfit.top + closetElementInOutfit.height - imageCropLeftWidthHeight.getHeight()/2 &&
						event.getY() < closetElementInOutfit.top + closetElementInOutfit.height + imageCropLeftWidthHeight.getHeight()/2) {
						//Touched crop left and bottom, start dragging
						status = dragAndDropStatus.start_dragging_cropleftbottom;
						showSizeBothHandles = true;
						showRectangle = true;
						isUndo = true;
						ToFront();
						hideElements();					
						return true;
					}
				}
				
				//Check crop right and bottom image, only if menu edit type is Free
				if (elneFenApplication.editOutfitViewType == outfitEditViewType.free) {
					if (event.getX() > closetElementInOutfit.left + closetElementInOutfit.width - imageCropRightWidthHeight.getWidth()/2  &&
						event.getX() < closetElementInOutfit.left  + closetElementInOutfit.width + imageCropRightWidthHeight.getWidth()/2 &&
						event.getY() > closetElementInOutfit.top + closetElementInOutfit.height - imageCropRightWidthHeight.getHeight()/2 &&
						event.getY() < closetElementInOutfit.top + closetElementInOutfit.height + imageCropRightWidthHeight.getHeight()/2) {
						//Touched crop right and bottom, start dragging
						status = dragAndDropStatus.start_dragging_croprightbottom;
						showSizeBothHandles = true;
						showRectangle = true;
						isUndo = true;
						ToFront();
						hideElements();					
						return true;
					}
				}

				//Check crop left image, only if menu edit type is Free
				if (elneFenApplication.editOutfitViewType == outfitEditViewType.free) {
					// The left strip is one handle wide, centred on the left edge, and as tall as
					// the element.
					if (event.getX() > imageCropLeftX &&
						event.getX() < imageCropLeftX + imageCropWidth.getWidth() &&
						event.getY() > closetElementInOutfit.top  &&
						event.getY() < closetElementInOutfit.top + closetElementInOutfit.height) {
						//Touched crop left, start dragging
						status = dragAndDropStatus.start_dragging_cropleft;
						showSizeHandles = true;
						showRectangle = true;
						isUndo = true;
						ToFront();
						hideElements();					
						return true;
					}
				}
				//Check crop right image, only if menu edit type is Free
				if (elneFenApplication.editOutfitViewType == outfitEditViewType.free) {
					if (event.getX() > imageCropRightX &&
						event.getX() < imageCropRightX + imageCropWidth.getWidth() &&
						event.getY() > closetElementInOutfit.top &&
						event.getY() < closetElementInOutfit.top + closetElementInOutfit.height) {
						//Touched crop right, start dragging
						status = dragAndDropStatus.start_dragging_cropright;
						showSizeHandles = true;
						showRectangle = true;
						isUndo = true;
						ToFront();
						hideElements();					
						return true;
					}
				}
				//Check crop top image, only if menu edit type is Free
				if (elneFenApplication.editOutfitViewType == outfitEditViewType.free) {
					// The top strip is as wide as the element and one handle tall, centred on the
					// top edge.
					if (event.getX() > closetElementInOutfit.left &&
							event.getX() < closetElementInOutfit.left + closetElementInOutfit.width &&
							event.getY() > imageCropTopY &&
							event.getY() < imageCropTopY + imageCropHeight.getHeight()) {
							//Touched crop top, start dragging
							status = dragAndDropStatus.start_dragging_croptop;
							showSizeHandles = true;
							showRectangle = true;
							isUndo = true;
							ToFront();
							hideElements();					
							return true;
						}
				}
				//Check crop bottom image, only if menu edit type is Free
				if (elneFenApplication.editOutfitViewType == outfitEditViewType.free) {
					if (event.getX() > closetElementInOutfit.left &&
							event.getX() < closetElementInOutfit.left + closetElementInOutfit.width &&
							event.getY() > imageCropBottomY &&
							event.getY() < imageCropBottomY + imageCropHeight.getHeight()) {
							//Touched crop bottom, start dragging
							status = dragAndDropStatus.start_dragging_cropbottom;
							showSizeHandles = true;
							showRectangle = true;
							isUndo = true;
							ToFront();
							hideElements();					
							return true;
						}
				}
				
				//Check if element is clicked
				if (event.getX() > closetElementInOutfit.left &&
					event.getX() < closetElementInOutfit.left + closetElementInOutfit.width &&
					event.getY() > closetElementInOutfit.top &&
					event.getY() < closetElementInOutfit.top + closetElementInOutfit.height) {
					// In free mode a touch on the body starts a move. In other modes it only
					// selects the element and records which grid cell was pressed.
					if (elneFenApplication.editOutfitViewType == outfitEditViewType.free) {
						status = dragAndDropStatus.start_dragging_move;
						isUndo = true;
						hideElements();
					}
					else {
						//Calculate row and column where finger was pressed
						int width, height, i, j;
						flHolder = ((FrameLayout) getParent());
						// Splits the holder into a three by three grid. Example: a 300 by 300
						// holder gives cells of 100, so a touch at (150, 250) gives column 1 and
						// row 2.
						width = flHolder.getWidth()/3;
						height = flHolder.getHeight()/3;
						
						for (i = 0; i <= 3; i++) {
							for (j = 0; j <= 3; j++) {
								if (event.getX() > j * width &&
										event.getX() < j * width + width &&
										event.getY() > i * height &&
										event.getY() < i * height + height) {
									elneFenApplication.editOutfitCurrentCol = j;
									elneFenApplication.editOutfitCurrentRow = i;
									break;
								}
							}
						}
					}
					showRectangle = true;
					ToFront();
					return true;
				}

				// A missed touch has already cleared the handles and frame, so a redraw removes
				// them from the screen before the event is passed on.
				invalidate();
				break;					

			case MotionEvent.ACTION_UP:
				//Stop dragging and hide the handles
				if (status != dragAndDropStatus.stop_draggin) {
					status = dragAndDropStatus.stop_draggin;
					showSizeHandles = false;
					showSizeBothHandles = false;
					showRotateHandles = false;
					isUndo = false;
					invalidate();
					showElements();
				}
				return false;
				
			case MotionEvent.ACTION_MOVE:
				// The first move of a drag records the geometry from before that move, so undo
				// returns to the state when the finger went down.
				if (isUndo) {
					addToUndoList(Undo.actionType.modify);
					isUndo = false;
				}
				switch(status) {
				case start_dragging_rotate:
					// originalY stays at the down point, so every move adds half the total
					// vertical distance. Example: 40 pixels below the down point adds 20 degrees
					// on each event. Values above 360 are brought down by 360.
					closetElementInOutfit.degrees +=  (((int)event.getY() - originalY)/2);
					while (closetElementInOutfit.degrees > 360)
						closetElementInOutfit.degrees -= 360;
					invalidate();
					return true;
				case start_dragging_move:
					// Centres the element on the finger rather than keeping the offset from the
					// grab point. Example: width 100 and a finger at x=300 give left=250.
					closetElementInOutfit.left = (int)event.getX() - closetElementInOutfit.width/2;
					closetElementInOutfit.top = (int)event.getY() - closetElementInOutfit.height/2;	
					invalidate();
					return true;
				case start_dragging_cropleft:
					// The left edge follows the finger and the width changes by the opposite
					// amount, so the right edge stays fixed.
					closetElementInOutfit.left = closetElementInOutfit.left - originalX + (int)event.getX();  
					closetElementInOutfit.width = closetElementInOutfit.width + originalX - (int)event.getX();  
					if (closetElementInOutfit.width < imageCropWidth.getWidth()) {
						// The minimum width is one handle width, and left is moved back so the
						// right edge still does not move. Example: left 100, width 50, finger from
						// 100 to 140, handle 32 wide: left becomes 118, width 32, and the right
						// edge stays at 150.
						closetElementInOutfit.left =  closetElementInOutfit.left -  (imageCropWidth.getWidth() - closetElementInOutfit.width);
						closetElementInOutfit.width = imageCropWidth.getWidth();  
					}
					// Moving the reference point makes each move event apply only the distance
					// since the last event.
					originalX = (int)event.getX();  				
					invalidate();
					return true;
				case start_dragging_cropright:
					// Only the width changes, so the left edge stays put; the width is clamped to
					// one handle width.
					closetElementInOutfit.width = closetElementInOutfit.width  - originalX + (int)event.getX();  
					if (closetElementInOutfit.width < imageCropWidth.getWidth()) {
						closetElementInOutfit.width = imageCropWidth.getWidth();  
					}
					originalX = (int)event.getX();  			
					invalidate();
					return true;
				case start_dragging_croptop:
					// Works like the left crop but on the vertical axis: the top follows the
					// finger and the bottom edge stays fixed, with the minimum height being one
					// handle height.
					closetElementInOutfit.top = closetElementInOutfit.top -originalY + (int)event.getY();  
					closetElementInOutfit.height = closetElementInOutfit.height + originalY - (int)event.getY();  
					if (closetElementInOutfit.height < imageCropHeight.getHeight()) {
						closetElementInOutfit.top =  closetElementInOutfit.top -  (imageCropHeight.getHeight() - closetElementInOutfit.height);
						closetElementInOutfit.height = imageCropHeight.getHeight();  
					}
					originalY = (int)event.getY();  
					invalidate();
					return true;
				case start_dragging_cropbottom:
					// Only the height changes, so the top edge stays put; the height is clamped to
					// one handle height.
					closetElementInOutfit.height = closetElementInOutfit.height -originalY + (int)event.getY();  
					if (closetElementInOutfit.height < imageCropHeight.getHeight()) {
						closetElementInOutfit.height = imageCropHeight.getHeight();  
					}
					originalY = (int)event.getY();  				
					invalidate();
					return true;
				case start_dragging_cropleftbottom:				
					// Combines a left crop, which keeps the right edge fixed, with a bottom crop;
					// each axis has its own reference point and minimum.
					closetElementInOutfit.left = closetElementInOutfit.left - originalX + (int)event.getX();  
					closetElementInOutfit.width = closetElementInOutfit.width + originalX - (int)event.getX();  
					if (closetElementInOutfit.width < imageCropWidth.getWidth()) {
						closetElementInOutfit.left =  closetElementInOutfit.left -  (imageCropWidth.getWidth() - closetElementInOutfit.width);
						closetElementInOutfit.width = imageCropWidth.getWidth();  
					}
					originalX = (int)event.getX();  				
					
					closetElementInOutfit.height = closetElementInOutfit.height -originalY + (int)event.getY();  
					if (closetElementInOutfit.height < imageCropHeight.getHeight()) {
						closetElementInOutfit.height = imageCropHeight.getHeight();  
					}
					originalY = (int)event.getY();  				
					invalidate();
					return true;
				case start_dragging_croprightbottom:				
					// Combines a right crop and a bottom crop, so the top-left corner stays fixed
					// while the bottom-right corner follows the finger.
					closetElementInOutfit.width = closetElementInOutfit.width + (int)event.getX() - originalX;  
					if (closetElementInOutfit.width < imageCropWidth.getWidth()) {
						closetElementInOutfit.width = imageCropWidth.getWidth();  
					}
					originalX = (int)event.getX();  				
					
					closetElementInOutfit.height = closetElementInOutfit.height -originalY + (int)event.getY();  
					if (closetElementInOutfit.height < imageCropHeight.getHeight()) {
						closetElementInOutfit.height = imageCropHeight.getHeight();  
					}
					originalY = (int)event.getY();  				
					invalidate();
					return true;
				}
			}
		}
		// Reached when a missed ACTION_DOWN breaks out of the switch, or when the action or status
		// has no case; returning false leaves the event unhandled.
		return false;	
	}

}
