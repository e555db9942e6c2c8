/*
 * Shows a dialog that picks a random outfit or closet element, optionally limited to the checked
 * seasons, and on Accept assigns the pick to the current date. Changing the type or a season box,
 * or tapping the image, calls animateImages. Its background thread posts frame indices to the
 * handler every 80 ms and then a final -1. The handler shows small previews for the indices and,
 * on -1, calls filterOutfits or filterClosetElements to choose the real result. The chosen item's
 * id travels in the image view's tag, which Accept reads back, with -1 meaning nothing chosen; the
 * radio buttons stay disabled while a run is in progress.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class OutfitRandomDialog {

	private enum randomTypes {
		ClosetElement, Outfit
	}

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that builds the
	 * dialog; the worker thread only sends it indices, and every image and radio button change
	 * happens in handleMessage.
	 */
	private Handler handler;

	private ElneFenApplication elneFenApplication;
	private ImageView imageView;
	private OnRandomListener onRandomListener;
	private RadioButton radioButtonOutfits;
	private RadioButton radioButtonClosetElements;
	private CheckBox checkBoxSpring;
	private CheckBox checkBoxSummer;
	private CheckBox checkBoxAutumn;
	private CheckBox checkBoxWinter;
	/**
	 * Set by animateImages and cleared only by the handler's -1 message, so requests made during a
	 * run are dropped, not queued.
	 */
	private boolean isAnimating;
	private Context context;
	private Random random;
	/**
	 * Decides which list the frames and the final pick come from; the worker thread reads it to
	 * size the run, and the handler reads it to show frames and to choose.
	 */
	private randomTypes randomType;

	public OutfitRandomDialog(Context context, ElneFenApplication elneFenApplication) {

		// Non-negative messages show an animation frame; -1 ends the animation and picks the result
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (imageView != null && OutfitRandomDialog.this.elneFenApplication != null) {
					if (msg.what > -1) {
						// Frames index the unfiltered list by position, so a preview may show an
						// item the season filter later excludes; the thread's count keeps every
						// index below the list size.
						if (randomType == randomTypes.Outfit)
							imageView.setImageBitmap(OutfitRandomDialog.this.elneFenApplication.getDataBaseImage(
									OutfitRandomDialog.this.elneFenApplication.outfits.get(msg.what),
									imageTypes.front, DataManager.imageSizeTypes.small));
						else
							imageView.setImageBitmap(OutfitRandomDialog.this.elneFenApplication.getDataBaseImage(
									OutfitRandomDialog.this.elneFenApplication.closetElements.get(msg.what), imageTypes.front,
									DataManager.imageSizeTypes.small));
					} else {
						if (randomType == randomTypes.Outfit)
							filterOutfits();
						else
							filterClosetElements();

						// Both radios were disabled when the run started; only those whose list is
						// non-empty are enabled again, which keeps the constructor's disabling of
						// empty types.
						if (OutfitRandomDialog.this.elneFenApplication.outfits.size() > 0)
							radioButtonOutfits.setEnabled(true);

						if (OutfitRandomDialog.this.elneFenApplication.closetElements.size() > 0)
							radioButtonClosetElements.setEnabled(true);

						isAnimating = false;

					}
				}
				
			}
		};

		this.elneFenApplication = elneFenApplication;
		this.context = context;
		random = new Random();

		LayoutInflater li = LayoutInflater.from(this.context);
		View view = li.inflate(R.layout.outfitrandomdialog, null);

		radioButtonOutfits = (RadioButton) view.findViewById(R.id.radioButtonOutfits);
		radioButtonOutfits.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Resetting the tag drops an id that belongs to the other list, so pressing
					// Accept during the new run assigns nothing instead of looking up that id as
					// the new type.
					if (imageView != null)
						imageView.setTag(-1);
					randomType = randomTypes.Outfit;
					animateImages();
				}
			}
		});

		radioButtonClosetElements = (RadioButton) view.findViewById(R.id.radioButtonClosetElements);
		radioButtonClosetElements.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (imageView != null)
						imageView.setTag(-1);
					randomType = randomTypes.ClosetElement;
					animateImages();
				}
			}
		});

		// setChecked below fires the closet listener, which starts the first run at once;
		// imageView is still null here, which the listener's null check covers, and the
		// animateImages call at the end of the constructor then returns early because isAnimating
		// is already set.
		if (this.elneFenApplication.outfits.size() == 0) {
			radioButtonOutfits.setBackgroundColor(Color.TRANSPARENT);
			radioButtonOutfits.getBackground().setAlpha(80);
			radioButtonOutfits.setEnabled(false);
			radioButtonClosetElements.setChecked(true);
		}
		if (this.elneFenApplication.closetElements.size() == 0) {
			radioButtonClosetElements.setBackgroundColor(Color.TRANSPARENT);
			radioButtonClosetElements.getBackground().setAlpha(80);
			radioButtonClosetElements.setEnabled(false);
		}

		checkBoxSpring = (CheckBox) view.findViewById(R.id.checkBoxSpring);
		// The checked state is set before the listener is attached, so the season preset does not
		// start a run; with filterBySeason off every box starts unchecked.
		checkBoxSpring.setChecked(elneFenApplication.filterBySeason ? Utils.isSpring() : false);
		checkBoxSpring.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				animateImages();
			}
		});
		checkBoxSummer = (CheckBox) view.findViewById(R.id.checkBoxSummer);
		checkBoxSummer.setChecked(elneFenApplication.filterBySeason ? Utils.isSummer() : false);
		checkBoxSummer.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				animateImages();
			}
		});

		checkBoxAutumn = (CheckBox) view.findViewById(R.id.checkBoxAutumn);
		checkBoxAutumn.setChecked(elneFenApplication.filterBySeason ? Utils.isAutumn() : false);
		checkBoxAutumn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				animateImages();
			}
		});
		checkBoxWinter = (CheckBox) view.findViewById(R.id.checkBoxWinter);
		checkBoxWinter.setChecked(elneFenApplication.filterBySeason ? Utils.isWinter() : false);
		checkBoxWinter.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				animateImages();
			}
		});

		imageView = (ImageView) view.findViewById(R.id.imageViewRandom);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				animateImages();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setView(view);
		builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Stays -1 when the tag is missing or not a number, which the catch absorbs, for
				// example when Accept is pressed before any run has set a tag.
				int basicObjectId = -1;
				try {
					basicObjectId = Integer.valueOf(imageView.getTag().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (basicObjectId > -1) {
					if (randomType == randomTypes.Outfit) {
						elneFenApplication.SetOutfitForDate(context, elneFenApplication.getOutfitById(basicObjectId),
								false, Calendar.getInstance());
					} else {
						elneFenApplication.SetClosetElementForDate(context,
								elneFenApplication.getClosetElementById(basicObjectId), false, Calendar.getInstance());
					}
				}

				// The listener is told after every Accept, whether or not an item was assigned.
				invokRandomListener();

			}
		});
		builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();

		RefreshColors(view);

		// Outfits are preferred when any exist; if the closet listener already started a run
		// above, the call below is ignored and that run's type stays in effect.
		if (this.elneFenApplication.outfits.size() > 0) {
			randomType = randomTypes.Outfit;
		} else {
			randomType = randomTypes.ClosetElement;
		}
		animateImages();
	}

	/**
	 * Each checked season box requires the matching flag on the outfit, and an unchecked box adds
	 * no condition. With Spring and Winter checked, an outfit marked only for Spring is dropped.
	 * One survivor is picked uniformly with random.nextInt, shown at full size, and its id is
	 * stored in the tag. If none survive, the image is cleared and the tag set to -1.
	 */
	private void filterOutfits() {
		ArrayList<Outfit> outfitsFiltered = new ArrayList<Outfit>();
		for (Outfit outfit : elneFenApplication.outfits) {
			boolean addOutfit = true;
			if (checkBoxAutumn.isChecked()) {
				if (outfit.isForAutumn != checkBoxAutumn.isChecked())
					addOutfit = false;
			}
			if (checkBoxSpring.isChecked()) {
				if (outfit.isForSpring != checkBoxSpring.isChecked())
					addOutfit = false;
			}
			if (checkBoxSummer.isChecked()) {
				if (outfit.isForSummer != checkBoxSummer.isChecked())
					addOutfit = false;
			}
			if (checkBoxWinter.isChecked()) {
				if (outfit.isForWinter != checkBoxWinter.isChecked())
					addOutfit = false;
			}
			if (addOutfit)
				outfitsFiltered.add(outfit);
		}
		if (outfitsFiltered.size() > 0) {
			int position = random.nextInt(outfitsFiltered.size());
			Outfit outfit = outfitsFiltered.get(position);
			imageView.setImageBitmap(elneFenApplication.getDataBaseImage(outfit, imageTypes.front, DataManager.imageSizeTypes.full));
			imageView.setTag(outfit.id);
		} else {
			imageView.setImageBitmap(null);
			imageView.setTag(-1);
		}
	}

	/**
	 * Applies the same season rules and picking as filterOutfits, but to closet elements.
	 */
	private void filterClosetElements() {
		ArrayList<ClosetElement> closetElementsFiltered = new ArrayList<ClosetElement>();
		for (ClosetElement closetElement : elneFenApplication.closetElements) {
			boolean addOutfit = true;
			if (checkBoxAutumn.isChecked()) {
				if (closetElement.isForAutumn != checkBoxAutumn.isChecked())
					addOutfit = false;
			}
			if (checkBoxSpring.isChecked()) {
				if (closetElement.isForSpring != checkBoxSpring.isChecked())
					addOutfit = false;
			}
			if (checkBoxSummer.isChecked()) {
				if (closetElement.isForSummer != checkBoxSummer.isChecked())
					addOutfit = false;
			}
			if (checkBoxWinter.isChecked()) {
				if (closetElement.isForWinter != checkBoxWinter.isChecked())
					addOutfit = false;
			}
			if (addOutfit)
				closetElementsFiltered.add(closetElement);
		}
		if (closetElementsFiltered.size() > 0) {
			int position = random.nextInt(closetElementsFiltered.size());
			ClosetElement closetElement = closetElementsFiltered.get(position);
			imageView.setImageBitmap(elneFenApplication.getDataBaseImage(closetElement, imageTypes.front,
					DataManager.imageSizeTypes.full));
			imageView.setTag(closetElement.id);
		} else {
			imageView.setImageBitmap(null);
			imageView.setTag(-1);
		}
	}

	private void animateImages() {
		if (!isAnimating) {
			isAnimating = true;
			radioButtonOutfits.setEnabled(false);
			radioButtonClosetElements.setEnabled(false);
			(new Thread() {
				public void run() {
					// The run length is the list size capped at 150, one frame per 80 ms. 40
					// outfits give 40 frames, about 3.2 s, while 500 give 150 frames, about 12 s.
					// An empty list gives no frames and goes straight to the final -1 pick.
					int count = 150;
					if (randomType == randomTypes.Outfit)
						count = elneFenApplication.outfits.size() < 150 ? elneFenApplication.outfits.size() : 150;
					else
						count = elneFenApplication.closetElements.size() < 150 ? elneFenApplication.closetElements
								.size() : 150;

					for (int i = 0; i < count; ++i) {
						handler.sendEmptyMessage(i);

						try {
							sleep(80);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Cleared only when the final message is handled, so the next call starts a
					// fresh run.
					handler.sendEmptyMessage(-1);
				}
			}).start();
		}
	}

	public void setOnRandomListener(final OnRandomListener onRandomListener) {
		this.onRandomListener = onRandomListener;
	}

	private void invokRandomListener() {
		if (onRandomListener != null)
			onRandomListener.onRandom();
	}

	/**
	 * Applies the shared typeface to the four season boxes, looking each one up again by id in the
	 * inflated view.
	 */
	void RefreshColors(View view) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxSpring);
		checkBox.setTypeface(Constants.typeface);

		checkBox = (CheckBox) view.findViewById(R.id.checkBoxSummer);
		checkBox.setTypeface(Constants.typeface);

		checkBox = (CheckBox) view.findViewById(R.id.checkBoxAutumn);
		checkBox.setTypeface(Constants.typeface);

		checkBox = (CheckBox) view.findViewById(R.id.checkBoxWinter);
		checkBox.setTypeface(Constants.typeface);
	}

	/**
	 * Callback run once for each press of Accept, after any assignment has been made.
	 */
	public interface OnRandomListener {
		public abstract void onRandom();
	}

}
