/*
 * Drives the app's main screen. Paged grids of feature buttons sit in a ViewFlipper, a gallery
 * covers the planned items for the days around today, and there is a weather summary plus backup
 * and restore entry points. Long work goes through doProcess, which shows a ProgressDialog, runs
 * one processType step on a worker thread and then posts a message code to handler. handler, on
 * the main thread, updates the dialog, chains the next startup step (weather, welcome, password,
 * backup reminder) or starts a Dropbox or Drive transfer. Feature buttons call AnimateButtons,
 * whose fade-out listener starts the target activity; onActivityResult undoes the fade and calls
 * Refresh, which rebuilds counters, button states and the gallery from the lists held by
 * elneFenApplication.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.TokenPair;
import com.library.drive.core.DriveLibrary;
import com.library.dropbox.core.DropboxDownloadFile;
import com.library.dropbox.core.DropboxUploadFile;
import com.library.generic.GenericConstants;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnTouchListener because create() registers this activity on every feature button and
 * on the flipper, so one onTouch sees every horizontal swipe and can page the ViewFlipper
 * whichever view the finger started on.
 */
public class MainMenu extends BasicActivity implements View.OnTouchListener
{

	/**
	 * Each value names one step doProcess can run on its worker thread.
	 * copyDataBaseFromLiteVersion has no case in doProcess's switch, so it reaches default and
	 * posts message 0, which runs firstTime and Refresh.
	 */
	private enum processType
	{
		loadAllFromDataBase,
		backupToSdCard,
		backupToDropbox,
		backupToGoogleDrive,
		restoreFromFile,
		restoreFromUrl,
		/**
		 * The Dropbox restore is split in two. The Download step clears the temp file and posts
		 * 700, the handler starts the download, and the download-finished listener then runs the
		 * Save step, which restores from the temp file.
		 */
		restoreFromDropbox_Download,
		restoreFromDropbox_Save,
		copyDataBaseFromLiteVersion,
		weatherForecast,
		/**
		 * The Drive restore follows the same split, but its Save step is started from
		 * onActivityResult when request code 6969 comes back with RESULT_OK.
		 */
		restoreFromGoogleDrive_Download,
		restoreFromGoogleDrive_Save,
		/**
		 * Used by onCreate when the database is already open but the startup chain has not
		 * finished, so the chain runs again without reloading the lists.
		 */
		startWithOutLoad
	}

	/**
	 * Loaded once in onCreate. The right pair is used when moving to a lower page index and the
	 * left pair when moving to a higher one, both by viewFlipperChangeChild and by onTouch.
	 */
	private Animation	slideLeftIn;
	private Animation	slideLeftOut;
	private Animation	slideRightIn;
	private Animation	slideRightOut;
	/**
	 * X position recorded on ACTION_DOWN; onTouch compares it with the X of ACTION_UP to decide
	 * whether the gesture was a swipe.
	 */
	private float		downXValue;

	private ViewFlipper					viewFlipper;

	/**
	 * Backing list for the gallery adapter. showWear refills it with 15 day entries, or leaves it
	 * empty when none of those days has anything planned.
	 */
	private ArrayList<ShowWearOutfit>	showWearOutfits;

	/**
	 * Created and shown by doProcess on the main thread, then dismissed and set to null by the
	 * worker thread. handler therefore reads it into a local before the null check.
	 */
	private ProgressDialog	progressDialog;
	/**
	 * Gallery position to restore after returning from a child activity. AnimateButtons stores the
	 * current selection, create() resets it to 8 (today's entry in showWear's list), and a gallery
	 * click stores the clicked position.
	 */
	private int				lastGallerySelection;

	/* Resources */
	int[]					resButtonsOptions1;
	/**
	 * The four page arrays in use, one per flipper child. create() fills them with copies of
	 * either the landscape (L) or the portrait (P) set, and AnimateButtons, onActivityResult and
	 * onTouch read them.
	 */
	int[]					resButtonsOptions2;
	int[]					resButtonsOptions3;
	int[]					resButtonsOptions4;

	/**
	 * Portrait layout: four pages holding 6, 6, 6 and 5 button ids, in the same order as the
	 * flipper children.
	 */
	int[]					resButtonsOptions1P=new int[]{R.id.buttonElementList, R.id.buttonOutfitList, R.id.buttonScheduler,
										R.id.buttonPacking, R.id.buttonShopping, R.id.buttonRandom};
	int[]					resButtonsOptions2P=new int[]{R.id.buttonNearMe, R.id.buttonSaleCalculator, R.id.buttonSize, R.id.buttonMagazines, R.id.buttonFashionNews, R.id.buttonVideos};
	int[]					resButtonsOptions3P=new int[]{R.id.buttonWeather, R.id.buttonCategoriesSubcategories, R.id.buttonStyles, R.id.buttonOutfitTemplateList, R.id.buttonConfig, R.id.buttonBlog};
	int[]					resButtonsOptions4P=new int[]{R.id.buttonBackup, R.id.buttonRestore, R.id.buttonContact, R.id.buttonExit, R.id.buttonSendReport};
	
	/**
	 * Landscape layout: three pages of 8, 8 and 7 ids and an empty fourth array. AnimateButtons on
	 * child 3 therefore animates no view and starts no activity.
	 */
	int[]					resButtonsOptions1L=new int[]{R.id.buttonElementList, R.id.buttonOutfitList, R.id.buttonScheduler,
			R.id.buttonPacking, R.id.buttonShopping, R.id.buttonRandom, R.id.buttonNearMe, R.id.buttonSaleCalculator};
	int[]					resButtonsOptions2L=new int[]{R.id.buttonSize, R.id.buttonMagazines, R.id.buttonFashionNews, R.id.buttonVideos, R.id.buttonWeather, R.id.buttonCategoriesSubcategories, R.id.buttonStyles, R.id.buttonOutfitTemplateList};
	int[]					resButtonsOptions3L=new int[]{R.id.buttonBackup, R.id.buttonRestore, R.id.buttonContact, R.id.buttonConfig, R.id.buttonExit, R.id.buttonBlog, R.id.buttonSendReport};
	int[]					resButtonsOptions4L=new int[]{};

	/**
	 * Every fade listener below starts its activity only in onAnimationEnd, after the other page
	 * buttons have faded. All of them use request code 0, so the result reaches the shared code in
	 * onActivityResult, which clears the fade and refreshes on RESULT_OK.
	 */
	private AnimationListener	SchedulerAnimationListener	= new AnimationListener()
															{
																public void onAnimationStart(Animation animation)
																{
																}

																public void onAnimationRepeat(Animation animation)
																{
																}

																public void onAnimationEnd(Animation animation)
																{
																	// Opens the scheduler screen once the fade ends.
																	Intent intent = new Intent(MainMenu.this, OutfitScheduler.class);
																	startActivityForResult(intent, 0);
																}
															};

	private AnimationListener	ElementListAnimationListener	= new AnimationListener()
															{
																public void onAnimationStart(Animation animation)
																{
																}

																public void onAnimationRepeat(Animation animation)
																{
																}

																public void onAnimationEnd(Animation animation)
																{
																	// Opens the closet element list once the fade ends.
																	Intent intent = new Intent(MainMenu.this, ClosetElementList.class);
																	startActivityForResult(intent, 0);
																}
															};

	private AnimationListener	OutfitListAnimationListener	= new AnimationListener()
															{
																public void onAnimationStart(Animation animation)
																{
																}

																public void onAnimationRepeat(Animation animation)
																{
																}

																public void onAnimationEnd(Animation animation)
																{
																	// Opens the outfit list once the fade ends.
																	Intent intent = new Intent(MainMenu.this, OutfitList.class);
																	startActivityForResult(intent, 0);
																}
															};

	private AnimationListener	ShoppingAnimationListener	= new AnimationListener()
															{
																public void onAnimationStart(Animation animation)
																{
																}

																public void onAnimationRepeat(Animation animation)
																{
																}

																public void onAnimationEnd(Animation animation)
																{
																	// Opens product search once the fade ends.
																	Intent intent = new Intent(MainMenu.this, ProductSearch.class);
																	startActivityForResult(intent, 0);
																}
															};

	private AnimationListener	MagazinesAnimationListener	= new AnimationListener()
															{
																public void onAnimationStart(Animation animation)
																{
																}

																public void onAnimationRepeat(Animation animation)
																{
																}

																public void onAnimationEnd(Animation animation)
																{
																	// Opens the magazine viewer once the fade ends.
																	Intent intent = new Intent(MainMenu.this, MagazineViewer.class);
																	startActivityForResult(intent, 0);
																}
															};

	private AnimationListener	PackingAnimationListener	= new AnimationListener()
															{
																public void onAnimationStart(Animation animation)
																{
																}

																public void onAnimationRepeat(Animation animation)
																{
																}

																public void onAnimationEnd(Animation animation)
																{
																	// Opens the packing list once the fade ends.
																	Intent intent = new Intent(MainMenu.this, PackingList.class);
																	startActivityForResult(intent, 0);
																}
															};

	private AnimationListener	ShowWearOutfitAnimationListener	= new AnimationListener()
																{
																	public void onAnimationStart(Animation animation)
																	{
																	}

																	public void onAnimationRepeat(Animation animation)
																	{
																	}

																	public void onAnimationEnd(Animation animation)
																	{
																		// The outfit to display does not travel in the
																		// intent. The gallery click handler puts it in
																		// elneFenApplication.selectedOutfit before calling
																		// AnimateButtons; only the two boolean extras are
																		// added here.
																		Intent intent = new Intent(MainMenu.this, OutfitViewer.class);
																		intent.putExtra("ShowOutfitList", true);
																		intent.putExtra("HideSetForToday", true);
																		startActivityForResult(intent, 0);
																	}
																};

	private AnimationListener	ShowWearClosetElementAnimationListener	= new AnimationListener()
																		{
																			public void onAnimationStart(Animation animation)
																			{
																			}

																			public void onAnimationRepeat(Animation animation)
																			{
																			}

																			public void onAnimationEnd(Animation animation)
																			{
																				// The element to show was put in
																				// elneFenApplication.selectedClosetElement by the
																				// gallery click handler before the fade started.
																				Intent intent = new Intent(MainMenu.this, ClosetElementViewer.class);
																				intent.putExtra("HideSetForToday", true);
																				startActivityForResult(intent, 0);
																			}
																		};

	private AnimationListener	ShowWearPackingAnimationListener	= new AnimationListener()
																	{
																		public void onAnimationStart(Animation animation)
																		{
																		}

																		public void onAnimationRepeat(Animation animation)
																		{
																		}

																		public void onAnimationEnd(Animation animation)
																		{
																			// The packing to show was put in
																			// elneFenApplication.selectedPacking by the gallery
																			// click handler before the fade started.
																			Intent intent = new Intent(MainMenu.this, PackingViewer.class);
																			startActivityForResult(intent, 0);
																		}
																	};

	private AnimationListener	VideosAnimationListener	= new AnimationListener()
														{
															public void onAnimationStart(Animation animation)
															{
															}

															public void onAnimationRepeat(Animation animation)
															{
															}

															public void onAnimationEnd(Animation animation)
															{
																// Opening an external address with ACTION_VIEW can
																// fail when no installed app handles it. The catch
																// logs that failure so the menu stays open.
																try
																{
																	Intent intent = new Intent(Intent.ACTION_VIEW);

																	// Chooses one of two video channel addresses by
																	// elneFenApplication.department: the woman
																	// department gets the first, every other value gets
																	// the second.
																	if(elneFenApplication.department == departmentType.woman)
																		intent.setData(Uri.parse("http://www.youtube.com/user/FashionChannel"));
																	else
																		intent.setData(Uri.parse("http://www.youtube.com/user/FashionChannelMen"));

																	startActivityForResult(intent, 0);
																}
																catch(Exception exc)
																{
																	exc.printStackTrace();
																}
															}
														};

	private AnimationListener	CategoriesSubcategoriesAnimationListener	= new AnimationListener()
																			{
																				public void onAnimationStart(Animation animation)
																				{
																				}

																				public void onAnimationRepeat(Animation animation)
																				{
																				}

																				public void onAnimationEnd(Animation animation)
																				{
																					// Opens the category list once the fade ends.
																					Intent intent = new Intent(MainMenu.this, CategoryList.class);
																					startActivityForResult(intent, 0);
																				}
																			};

	private AnimationListener	OutfitTemplateListAnimationListener	= new AnimationListener()
																	{
																		public void onAnimationStart(Animation animation)
																		{
																		}

																		public void onAnimationRepeat(Animation animation)
																		{
																		}

																		public void onAnimationEnd(Animation animation)
																		{
																			// Opens the outfit template list once the fade ends.
																			Intent intent = new Intent(MainMenu.this, OutfitTemplateList.class);
																			startActivityForResult(intent, 0);
																		}
																	};

	private AnimationListener	StylesAnimationListener	= new AnimationListener()
														{
															public void onAnimationStart(Animation animation)
															{
															}

															public void onAnimationRepeat(Animation animation)
															{
															}

															public void onAnimationEnd(Animation animation)
															{
																// Opens the style list once the fade ends.
																Intent intent = new Intent(MainMenu.this, StyleList.class);
																startActivityForResult(intent, 0);
															}
														};

	private AnimationListener	WeatherAnimationListener	= new AnimationListener()
															{
																public void onAnimationStart(Animation animation)
																{
																}

																public void onAnimationRepeat(Animation animation)
																{
																}

																public void onAnimationEnd(Animation animation)
																{
																	// Opens the weather forecast once the fade ends. The
																	// weather icon in create() opens the same screen
																	// directly, without a fade.
																	Intent intent = new Intent(MainMenu.this, WeatherForecast.class);
																	startActivityForResult(intent, 0);
																}
															};

	private AnimationListener	NearMeAnimationListener	= new AnimationListener()
														{
															public void onAnimationStart(Animation animation)
															{
															}

															public void onAnimationRepeat(Animation animation)
															{
															}

															public void onAnimationEnd(Animation animation)
															{
																// Opens the NearMe screen once the fade ends.
																Intent intent = new Intent(MainMenu.this, NearMe.class);
																startActivityForResult(intent, 0);
															}
														};

	private AnimationListener	FashionNewsAnimationListener	= new AnimationListener()
																{
																	public void onAnimationStart(Animation animation)
																	{
																	}

																	public void onAnimationRepeat(Animation animation)
																	{
																	}

																	public void onAnimationEnd(Animation animation)
																	{
																		// Opens fashion news once the fade ends.
																		Intent intent = new Intent(MainMenu.this, FashionNews.class);
																		startActivityForResult(intent, 0);
																	}
																};

	/**
	 * Created during construction, so it is bound to the main thread's looper. Worker threads post
	 * here and every branch runs on the UI thread. The codes are: 0 refresh; 100/200/250 dialog
	 * text, max and progress; 400 weather; 500/550/570 startup dialogs; 600/650 uploads; 700/750
	 * downloads; -10 sample data failed; anything else a load error.
	 */
	private Handler				handler							= new Handler()
																{
																	@Override
																	public void handleMessage(Message msg)
																	{
																		// process incoming messages here
																		if(msg.what == 0)
																		{
																			// Default result of doProcess, also used for steps
																			// that post nothing more specific, such as backups
																			// and restores. firstTime runs before Refresh, so a
																			// first-run prompt appears over an updated menu.
																			firstTime();
																			Refresh();
																		}
																		else if(msg.what == 100)
																		{
																			// The worker thread may set progressDialog to null
																			// at any moment. Copying it once keeps the null
																			// check and the call on the same reference.
																			ProgressDialog dialog = progressDialog;
																			if(dialog != null)
																				dialog.setMessage((String)msg.obj);

																		}
																		else if(msg.what == 200)
																		{
																			// msg.obj carries the maximum as a decimal string,
																			// for example "120", which sets the bar maximum to
																			// 120.
																			ProgressDialog dialog = progressDialog;
																			if(dialog != null)
																				dialog.setMax(Integer.parseInt((String)msg.obj));
																		}
																		else if(msg.what == 250)
																		{
																			ProgressDialog dialog = progressDialog;
																			if(dialog != null)
																			{
																				// A string that is not a number would throw from
																				// parseInt. The catch logs it so one bad progress
																				// update does not abort the message.
																				try
																				{
																					dialog.setProgress(Integer.parseInt((String)msg.obj));
																				}
																				catch(Exception exc)
																				{
																					exc.printStackTrace();
																				}
																			}

																		}
																		else if(msg.what == 400)
																			doProcess(processType.weatherForecast);
																		else if(msg.what == 500)
																		{
																			// The reminder needs some data, a changed total and
																			// showNextBackUp. For example, 10 elements, 3
																			// outfits and no schedulers or packings give 13; if
																			// elementsLastBackUp is 12 the reminder shows, and
																			// if it is 13 it does not.
																			if((elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0) && (elneFenApplication.elementsLastBackUp != (elneFenApplication.closetElements.size() + elneFenApplication.outfits.size() + elneFenApplication.schedulers.size() + elneFenApplication.packings.size())) && elneFenApplication.showNextBackUp)
																			{
																				BackUpReminder();
																			}

																			// 500 is posted only when showWelcomeWindow is set.
																			// The welcome dialog is followed by
																			// persistPreferences(false, false), the first-run
																			// checks and Refresh; the password dialog comes
																			// last, when a password is configured.
																			showWelcomeDialog();

																			persistPreferences(false, false);

																			firstTime();

																			Refresh();

																			if(elneFenApplication.usePassword)
																				new PasswordDialog(MainMenu.this, elneFenApplication);

																		}
																		else if(msg.what == 550)
																		{
																			// 550 is posted only when usePassword is set, so the
																			// password dialog here needs no flag check. The
																			// reminder test is repeated because this path skips
																			// the welcome branch.
																			if((elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0) && (elneFenApplication.elementsLastBackUp != (elneFenApplication.closetElements.size() + elneFenApplication.outfits.size() + elneFenApplication.schedulers.size() + elneFenApplication.packings.size())) && elneFenApplication.showNextBackUp)
																			{
																				BackUpReminder();
																			}

																			Refresh();

																			new PasswordDialog(MainMenu.this, elneFenApplication);
																		}
																		else if(msg.what == 570)
																		{
																			// 570 is posted only after the worker has already
																			// passed the same reminder test, so the reminder is
																			// shown without testing again.
																			BackUpReminder();
																			Refresh();
																		}
																		else if(msg.what == 600)
																		{
																			// doProcess deleted the temp file before backUp ran.
																			// If it exists now, it is the backup just written,
																			// and it is uploaded to the Dropbox /Backup/ folder.
																			File file = new File(Constants.TEMP_PATH, "ElneFenBackUp.xml");
																			if(file.exists())
																			{
																				DropboxUploadFile dropboxUploadFile = new DropboxUploadFile(MainMenu.this, dropboxAPI, "/Backup/", file, elneFenApplication.wakeLock);
																				dropboxUploadFile.execute();
																			}
																		}
																		else if(msg.what == 650)
																		{
																			File file = new File(Constants.TEMP_PATH, "ElneFenBackUp.xml");
																			if(file.exists())
																			{
																				// The Drive upload uses the same temp backup file as
																				// Dropbox, sending it to the Backup folder under
																				// ElneFen.
																				DriveLibrary driveLibrary = new DriveLibrary();
																				driveLibrary.Upload(MainMenu.this, "ElneFen", "Backup", "ElneFenBackUp.xml", Constants.TEMP_PATH);
																			}
																		}
																		else if(msg.what == 700)
																		{
																			// The Download step removed any old temp file, so
																			// the Save step started by the finished listener
																			// restores only what this download wrote.
																			DropboxDownloadFile dropboxDownloadFile = new DropboxDownloadFile(MainMenu.this, dropboxAPI, "/Backup/", "ElneFenBackUp.xml", Constants.TEMP_PATH, elneFenApplication.wakeLock);
																			dropboxDownloadFile.setOnDownloadFileFinishedListener(new DropboxDownloadFile.OnDownloadFileFinishedListener()
																			{
																				public void downloadFileFinished()
																				{
																					doProcess(processType.restoreFromDropbox_Save);
																				}
																			});
																			dropboxDownloadFile.execute();
																		}
																		else if(msg.what == 750)
																		{
																			// Only the download starts here. The restore runs
																			// later, from onActivityResult when request code
																			// 6969 returns RESULT_OK.
																			DriveLibrary driveLibrary = new DriveLibrary();
																			driveLibrary.Download(MainMenu.this, "ElneFen", "Backup", "ElneFenBackUp.xml", Constants.TEMP_PATH);
																		}
																		else if(msg.what == -10)
																		{
																			// -10 is posted when restoreFromUrl returns false.
																			// The user sees an error and the menu refreshes with
																			// whatever data is loaded.
																			GenericUtils.showError(MainMenu.this, getString(R.string.res_errordownloadingtestdata));

																			Refresh();
																		}
																		else
																		{
																			// Every code not matched above ends here, including
																			// -1, which the worker posts with the SQLException
																			// as msg.obj. A code without a Throwable in obj
																			// would fail this cast.
																			loadAllFromDataBaseError((Throwable)msg.obj);

																			Refresh();
																		}
																	}
																};

	/**
	 * Fades out every button on the visible page except resButton, then lets the listener's
	 * onAnimationEnd start the next screen. Callers from the gallery pass 0, which matches no
	 * button id, so every button on the page fades.
	 */
	private void AnimateButtons(int resButton, AnimationListener animationListener)
	{
		// Remember the current gallery selection
		Gallery gallery = (Gallery)findViewById(R.id.galleryShowWearOutfits);
		// Stored so showWear can reselect the same gallery day after the child activity returns.
		lastGallerySelection = gallery.getSelectedItemPosition();

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		// Fill-after keeps the faded buttons invisible after the animation ends. onActivityResult
		// clears the animation from every button to show them again.
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setAnimationListener(animationListener);

		int[] resButtons;

		// Picks the id array for the displayed flipper child. Any index of 3 or more uses the
		// fourth array.
		if(viewFlipper.getDisplayedChild() == 0)
			resButtons = resButtonsOptions1;
		else if(viewFlipper.getDisplayedChild() == 1)
			resButtons = resButtonsOptions2;
		else if(viewFlipper.getDisplayedChild() == 2)
			resButtons = resButtonsOptions3;
		else
			resButtons = resButtonsOptions4;

		int length = resButtons.length;
		for(int i = 0; i < length; i++)
		{
			int buttonResId = resButtons[i];
			// The tapped button is left out so it stays visible while the others fade. All other
			// buttons share one Animation object and its listener.
			if(buttonResId != resButton)
			{
				View buttonView = findViewById(buttonResId);
				buttonView.startAnimation(animation);
			}
		}
	}

	/**
	 * Handles a failed database load. With 13 or more application tables the app closes and sends
	 * an error mail. With fewer, the user is offered to rebuild: a second confirmation restores
	 * all data and reloads the lists, and every refusal also closes with an error mail.
	 */
	void loadAllFromDataBaseError(final Throwable e)
	{
		if(this.elneFenApplication.dataManager.getNumApplicationTables() >= 13)
		{
			elneFenApplication.closeApplicationSendingErrorMail(this, e, true);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.res_errorloadingdata));
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.res_regenerate, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					AlertDialog.Builder builderAux = new AlertDialog.Builder(MainMenu.this);
					builderAux.setMessage(R.string.res_restore_question);
					builderAux.setCancelable(false);
					builderAux.setPositiveButton(R.string.res_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Rebuild order: restoreAll first, then initializeLists clears the
							// in-memory lists, and loadAllFromDataBase refills them. Refresh must
							// come last so the counters read the new lists. The reload runs here
							// on the main thread with no handler, unlike the worker-thread load.
							elneFenApplication.dataManager.restoreAll();

							elneFenApplication.initializeLists();
							elneFenApplication.loadAllFromDataBase(null);

							System.gc();

							Refresh();
						}
					});
					builderAux.setNegativeButton(R.string.res_no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							elneFenApplication.closeApplicationSendingErrorMail(MainMenu.this, e, true);
						}
					});
					builderAux.show();
				}
			});
			builder.setNegativeButton(R.string.res_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					elneFenApplication.closeApplicationSendingErrorMail(MainMenu.this, e, true);
				}
			});
			builder.show();
		}
	}

	/**
	 * Shows the full-screen welcome dialog. It receives the background ImageView from this layout,
	 * so it must be called after setContentView.
	 */
	void showWelcomeDialog()
	{
		WelcomeDialog welcomeDialog = new WelcomeDialog(this, this.elneFenApplication, (ImageView)findViewById(R.id.imageViewBackground));
		// The window feature and flags are set before show(), since requestWindowFeature is only
		// accepted before the dialog's content is created.
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		welcomeDialog.show();
	}

	/**
	 * Runs the first-launch and new-version checks from the shared preferences file. It is called
	 * from handler codes 0 and 500, so it runs after the startup load finishes.
	 */
	private void firstTime()
	{
		SharedPreferences settings = getSharedPreferences("ElneFenPreferencesFile", 0);

		// Obtain firstTime value
		boolean firstTime = settings.getBoolean("firstTime", true);

		if(firstTime)
		{
			boolean questionShown = false;
			// A package name containing ".full" and an existing lite-version database lead to a
			// message about copying from the lite version, and questionShown then suppresses the
			// sample-data offer.
			if(getPackageName().toLowerCase(Locale.getDefault()).contains(".full"))
			{
				if(elneFenApplication.existDataBaseLiteVersion())
				{
					GenericUtils.showError(this, getString(R.string.res_copyfromliteversion));

					questionShown = true;
				}
			}

			if(!questionShown)
			{
				// The sample-data question is asked only when online, because accepting it runs
				// restoreFromUrl.
				if(GenericUtils.isOnline(this))
					doProcessQuestion(processType.restoreFromUrl, getString(R.string.res_testdata_question));
			}

			// Called whenever the first-launch flag was true, whether or not any question was
			// shown.
			persistPreferences(true, false);
		}

		String version = "";

		try
		{
			// If the package info lookup fails, version keeps its initial value and the comparison
			// below runs with that value.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// A stored version different from versionName means a first launch after an update, or the
		// first launch ever, since a missing key reads as an empty string.
		if(!settings.getString("version", "").equals(version))
		{
			if(GenericUtils.isOnline(this))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.help_small);
				builder.setMessage(String.format(getString(R.string.res_whatsnews), version));
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.res_yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://wardrobe-news.example"));
							startActivity(intent);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton(R.string.res_no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				builder.show();

				// persistPreferences(false, true) is called only on this online path. Offline, no
				// dialog appears and the same comparison runs again on the next call.
				persistPreferences(false, true);
			}
		}
	}

	/**
	 * Asks whether to back up now, giving the last backup date formatted by
	 * Utils.lastUsedCalendarToString. Yes opens the same context menu as the Backup button, so the
	 * user then picks the target.
	 */
	private void BackUpReminder()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.backup_small);
		builder.setMessage(String.format(getString(R.string.res_lastbackupwarning), Utils.lastUsedCalendarToString(elneFenApplication.dateLastBackUp, getResources())));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.res_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					Button buttonBackup = (Button)findViewById(R.id.buttonBackup);
					// Registering, opening and unregistering in one go shows the menu this once,
					// without leaving a long-press context menu on the button.
					registerForContextMenu(buttonBackup);
					openContextMenu(buttonBackup);
					unregisterForContextMenu(buttonBackup);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(R.string.res_no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Asks a yes/no question and runs doProcess(process) only on yes. The dialog cannot be
	 * cancelled by back or an outside touch, so one button must be chosen.
	 */
	private void doProcessQuestion(final processType process, String question)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(question);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.res_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				doProcess(process);
			}
		});
		builder.setNegativeButton(R.string.res_no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Must be called on the main thread, since it creates and shows the ProgressDialog. The worker
	 * thread runs one step, dismisses the dialog and posts exactly one message; the handler's
	 * reaction to that message is the only continuation.
	 */
	private void doProcess(final processType process)
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(R.drawable.clock_small);
		// Backups and the full load use a horizontal bar starting at max 0. The worker later sends
		// 200 and 250 messages to set the real maximum and progress. Every other step shows the
		// default spinner style.
		if(process == processType.backupToSdCard || process == processType.backupToDropbox || process == processType.backupToGoogleDrive)
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(0);
			progressDialog.setTitle(R.string.res_savingwait);
		}
		else if(process == processType.loadAllFromDataBase)
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(0);
			progressDialog.setTitle(R.string.res_loadingwait);
		}
		else
			progressDialog.setTitle(R.string.res_loadingwait);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The work runs off the main thread so the dialog keeps updating. Anything that touches
		// views must go back through handler.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// Message 0 is the fallback; a case overrides it only when a more specific
				// follow-up is needed.
				Message msg = handler.obtainMessage(0);
				switch(process)
				{
					case loadAllFromDataBase:
						try
						{
							// Load elements from dataBaseAdapter

							elneFenApplication.loadAllFromDataBase(handler);

							// Startup chain, in priority order: weather on startup when online,
							// the welcome window, the password, then the backup reminder. The
							// first that applies becomes the message. isStartWizzardFinish is set
							// here only when none applies.
							if(GenericUtils.isOnline(MainMenu.this) && elneFenApplication.weatherForecastOnStartup)
							{
								msg = handler.obtainMessage(400);
							}
							else if(elneFenApplication.showWelcomeWindow)
							{
								msg = handler.obtainMessage(500);
							}
							else if(elneFenApplication.usePassword)
							{
								msg = handler.obtainMessage(550);
							}
							else if((elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0) && (elneFenApplication.elementsLastBackUp != (elneFenApplication.closetElements.size() + elneFenApplication.outfits.size() + elneFenApplication.schedulers.size() + elneFenApplication.packings.size())) && elneFenApplication.showNextBackUp)
							{
								msg = handler.obtainMessage(570);
							}
							else
							{
								elneFenApplication.isStartWizzardFinish = true;
							}
						}
						catch(SQLException e)
						{
							// The exception travels in msg.obj. -1 matches no explicit branch, so
							// the handler passes it to loadAllFromDataBaseError.
							msg = handler.obtainMessage(-1, e);
						}
						break;
					case backupToSdCard:
						// The SD card backup keeps message 0, so the menu only refreshes
						// afterwards.
						elneFenApplication.backUp(handler, Constants.BACKUP_PATH, true);
						break;
					case backupToDropbox:
					{
						// The stale temp file is deleted first. If backUp writes nothing, the 600
						// handler finds no file and uploads nothing old.
						File file = new File(Constants.TEMP_PATH, "ElneFenBackUp.xml");
						if(file.exists())
							file.delete();

						elneFenApplication.backUp(handler, Constants.TEMP_PATH, false);

						msg = handler.obtainMessage(600);
						break;
					}
					case backupToGoogleDrive:
					{
						File file = new File(Constants.TEMP_PATH, "ElneFenBackUp.xml");
						if(file.exists())
							file.delete();

						elneFenApplication.backUp(handler, Constants.TEMP_PATH, false);

						msg = handler.obtainMessage(650);
						break;
					}
					case restoreFromFile:
						elneFenApplication.restoreFromFile(handler, Constants.BACKUP_PATH);
						break;
					case restoreFromUrl:
						// A false result switches the follow-up to -10, the error branch; success
						// keeps 0.
						boolean OK = elneFenApplication.restoreFromUrl(handler);

						if(!OK)
						{
							msg = handler.obtainMessage(-10);
						}
						break;
					case restoreFromDropbox_Download:
					{
						// Deleting here means the existence check in the Save step can only see
						// the file this download produced.
						File file = new File(Constants.TEMP_PATH, "ElneFenBackUp.xml");
						if(file.exists())
							file.delete();

						msg = handler.obtainMessage(700);

						break;
					}
					case restoreFromDropbox_Save:
					{
						// Restores only if the download produced the file, and deletes it
						// afterwards so a later Save step cannot restore it twice.
						File file = new File(Constants.TEMP_PATH, "ElneFenBackUp.xml");
						if(file.exists())
						{
							elneFenApplication.restoreFromFile(handler, Constants.TEMP_PATH);

							file.delete();
						}
						break;
					}
					case restoreFromGoogleDrive_Download:
					{
						File file = new File(Constants.TEMP_PATH, "ElneFenBackUp.xml");
						if(file.exists())
							file.delete();

						msg = handler.obtainMessage(750);

						break;
					}
					case restoreFromGoogleDrive_Save:
					{
						File file = new File(Constants.TEMP_PATH, "ElneFenBackUp.xml");
						if(file.exists())
						{
							elneFenApplication.restoreFromFile(handler, Constants.TEMP_PATH);

							file.delete();
						}
						break;
					}
					case weatherForecast:
						// The last network-provider location is tried first. If that gives no
						// weather, the stored city and country are used, but only when both are
						// non-empty. The fallback is skipped whenever weather is already non-null,
						// including a value kept from an earlier fetch.
						LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
						if(locationManager != null)
						{
							Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if(location != null)
								try
								{
									elneFenApplication.weather = Utils.getWeater(location.getLatitude(), location.getLongitude());
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
						}

						if(elneFenApplication.weather == null)
						{
							if(elneFenApplication.city.length() > 0 && elneFenApplication.country.length() > 0)
							{
								try
								{
									elneFenApplication.weather = Utils.getWeater(elneFenApplication.city, elneFenApplication.country);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}

						// The chain continues from the welcome step, so weather is not fetched
						// twice. Unlike the load step, the welcome message here also needs the
						// device to be online.
						if(GenericUtils.isOnline(MainMenu.this) && elneFenApplication.showWelcomeWindow)
						{
							msg = handler.obtainMessage(500);
						}
						else if(elneFenApplication.usePassword)
						{
							msg = handler.obtainMessage(550);
						}
						else if((elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0) && (elneFenApplication.elementsLastBackUp != (elneFenApplication.closetElements.size() + elneFenApplication.outfits.size() + elneFenApplication.schedulers.size() + elneFenApplication.packings.size())) && elneFenApplication.showNextBackUp)
						{
							msg = handler.obtainMessage(570);
						}
						else
						{
							elneFenApplication.isStartWizzardFinish = true;
						}
						break;
					case startWithOutLoad:
						try
						{
							// Same chain as after a full load, used when onCreate finds the
							// database open but the wizard unfinished.
							if(GenericUtils.isOnline(MainMenu.this) && elneFenApplication.weatherForecastOnStartup)
							{
								msg = handler.obtainMessage(400);
							}
							else if(elneFenApplication.showWelcomeWindow)
							{
								msg = handler.obtainMessage(500);
							}
							else if(elneFenApplication.usePassword)
							{
								msg = handler.obtainMessage(550);
							}
							else if((elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0) && (elneFenApplication.elementsLastBackUp != (elneFenApplication.closetElements.size() + elneFenApplication.outfits.size() + elneFenApplication.schedulers.size() + elneFenApplication.packings.size())) && elneFenApplication.showNextBackUp)
							{
								msg = handler.obtainMessage(570);
							}
							else
							{
								elneFenApplication.isStartWizzardFinish = true;
							}
						}
						catch(SQLException e)
						{
							msg = handler.obtainMessage(-1, e);
						}
						break;
					default:
						break;
				}

				// Dismissing and clearing the field before posting means any 100, 200 or 250
				// message still queued finds progressDialog null and is ignored.
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Posted last, so the handler's follow-up runs after the dialog is gone.
				handler.sendMessage(msg);
			}
		};

		thread.start();
	}

	/**
	 * Drops references held by this activity and the application's selection fields, then restores
	 * the previous default exception handler.
	 */
	@Override
	protected void onDestroy()
	{
		progressDialog = null;

		slideLeftIn = null;
		slideLeftOut = null;
		slideRightIn = null;
		slideRightOut = null;
		viewFlipper = null;

		// The list is emptied before the reference is dropped, since the gallery adapter was built
		// on this same list.
		showWearOutfits.clear();
		showWearOutfits = null;

		elneFenApplication.selectedClosetElement = null;
		elneFenApplication.selectedOutfit = null;
		dropboxAPI = null;

		// Puts back the handler that was the default before onCreate installed one given this activity.
		if(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)
			Thread.setDefaultUncaughtExceptionHandler(((CustomExceptionHandler)Thread.getDefaultUncaughtExceptionHandler()).defaultUEH);

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Sets allowCloseDataBase to false whenever instance state is saved.
		// onRestoreInstanceState sets it back to true.
		elneFenApplication.allowCloseDataBase = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		elneFenApplication.allowCloseDataBase = true;
	}

	/**
	 * A new layout replaces every view, so create() must rebind all listeners and pick the id
	 * arrays for the new orientation, and Refresh must refill counters and the gallery. The direct
	 * onResume call also repeats the pending Dropbox authentication check.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// reload the layout for the new orientation
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.mainmenu);
		onResume();

		create();

		Refresh();
	}

	/**
	 * Sets up the screen and then takes one of three paths. With the database open, it reruns the
	 * startup chain or just refreshes. Otherwise it opens the database and loads everything on a
	 * worker, or, if opening fails, shows an error whose only button ends the process.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// setContentView runs before super.onCreate, so the layout's views exist by the time
		// BasicActivity's onCreate runs.
		setContentView(R.layout.mainmenu);

		super.onCreate(savedInstanceState);
		
		elneFenApplication.allowCloseDataBase = true;
		
		showWearOutfits = new ArrayList<ShowWearOutfit>();

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// Replaced here and restored in onDestroy by reading back the defaultUEH field of the
		// installed CustomExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, this.elneFenApplication));

		if(elneFenApplication.isDataBaseOpen())
		{
			if(!elneFenApplication.isStartWizzardFinish)
			{
				// The wizard has not finished, so the startup dialogs run again without reloading
				// the data already in memory.
				doProcess(processType.startWithOutLoad);
			}
			else
			{
				Refresh();
			}
		}
		else
		{
			if(elneFenApplication.openDataBase())
			{
				doProcess(processType.loadAllFromDataBase);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.error_small);
				builder.setMessage(getString(R.string.res_erroropendatabase));
				builder.setCancelable(false);
				builder.setNeutralButton(R.string.res_accept, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// The user has only this one button to press. The process is killed, and
						// System.exit follows as a second way out.
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
						System.exit(0);
					}
				});
				builder.show();
			}
		}

		// Runs on every path. Messages posted by the worker are handled only after onCreate
		// returns, because handler shares this main thread, so create() has wired the buttons
		// before any handler Refresh.
		create();
	}

	/**
	 * Binds every view in the current layout: it picks the page arrays, wires click and touch
	 * listeners, hides unavailable buttons and applies colours. onCreate and
	 * onConfigurationChanged both call it after setContentView.
	 */
	@Override
	void create()
	{
		super.create();

		// Copies are taken so the active arrays are separate from the L and P templates. A
		// rotation then swaps in the other set.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			resButtonsOptions1=resButtonsOptions1L.clone();
			resButtonsOptions2=resButtonsOptions2L.clone();
			resButtonsOptions3=resButtonsOptions3L.clone();
			resButtonsOptions4=resButtonsOptions4L.clone();
		}
		else
		{
			resButtonsOptions1=resButtonsOptions1P.clone();
			resButtonsOptions2=resButtonsOptions2P.clone();
			resButtonsOptions3=resButtonsOptions3P.clone();
			resButtonsOptions4=resButtonsOptions4P.clone();
		}
		
		// Each feature button also registers this activity as its touch listener, so a swipe that
		// starts on a button still pages the flipper.
		CounterButtonView buttonScheduler = (CounterButtonView)findViewById(R.id.buttonScheduler);
		buttonScheduler.setOnTouchListener(this);
		buttonScheduler.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonScheduler, SchedulerAnimationListener);
			}
		});

		CounterButtonView buttonElementList = (CounterButtonView)findViewById(R.id.buttonElementList);
		buttonElementList.setOnTouchListener(this);
		buttonElementList.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonElementList, ElementListAnimationListener);
			}
		});

		CounterButtonView buttonOutfitList = (CounterButtonView)findViewById(R.id.buttonOutfitList);
		buttonOutfitList.setOnTouchListener(this);
		buttonOutfitList.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonOutfitList, OutfitListAnimationListener);
			}
		});

		CounterButtonView buttonPacking = (CounterButtonView)findViewById(R.id.buttonPacking);
		buttonPacking.setOnTouchListener(this);
		buttonPacking.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonPacking, PackingAnimationListener);
			}
		});

		Button buttonMagazine = (Button)findViewById(R.id.buttonMagazines);
		buttonMagazine.setOnTouchListener(this);
		buttonMagazine.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonMagazines, MagazinesAnimationListener);
			}
		});

		Button buttonShopping = (Button)findViewById(R.id.buttonShopping);
		buttonShopping.setOnTouchListener(this);
		buttonShopping.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonShopping, ShoppingAnimationListener);
			}
		});

		Button buttonVideo = (Button)findViewById(R.id.buttonVideos);
		buttonVideo.setOnTouchListener(this);
		buttonVideo.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonVideos, VideosAnimationListener);
			}
		});

		// The video button is hidden when the build's apkOutputType is slideme.
		if(Constants.apkOutputType == GenericConstants.apkOutputTypes.slideme)
			buttonVideo.setVisibility(View.GONE);

		CounterButtonView buttonCategoriesSubcategories = (CounterButtonView)findViewById(R.id.buttonCategoriesSubcategories);
		buttonCategoriesSubcategories.setOnTouchListener(this);
		buttonCategoriesSubcategories.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonCategoriesSubcategories, CategoriesSubcategoriesAnimationListener);
			}
		});

		CounterButtonView buttonStyles = (CounterButtonView)findViewById(R.id.buttonStyles);
		buttonStyles.setOnTouchListener(this);
		buttonStyles.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonStyles, StylesAnimationListener);
			}
		});

		CounterButtonView buttonOutfitTemplateList = (CounterButtonView)findViewById(R.id.buttonOutfitTemplateList);
		buttonOutfitTemplateList.setOnTouchListener(this);
		buttonOutfitTemplateList.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonOutfitTemplateList, OutfitTemplateListAnimationListener);
			}
		});

		Button buttonWeather = (Button)findViewById(R.id.buttonWeather);
		buttonWeather.setOnTouchListener(this);
		buttonWeather.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonWeather, WeatherAnimationListener);
			}
		});

		Button buttonRandom = (Button)findViewById(R.id.buttonRandom);
		buttonRandom.setOnTouchListener(this);
		buttonRandom.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// A random pick is reported through onRandom, which rebuilds the day gallery
				// through showWear.
				OutfitRandomDialog outfitRandomDialog = new OutfitRandomDialog(MainMenu.this, elneFenApplication);
				outfitRandomDialog.setOnRandomListener(new OutfitRandomDialog.OnRandomListener()
				{
					public void onRandom()
					{
						showWear();
					}
				});
			}
		});

		Button buttonBackup = (Button)findViewById(R.id.buttonBackup);
		buttonBackup.setOnTouchListener(this);
		buttonBackup.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// Same register, open, unregister pattern as BackUpReminder: the menu opens on a
				// normal tap and no long-press menu is left behind.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});

		Button buttonRestore = (Button)findViewById(R.id.buttonRestore);
		buttonRestore.setOnTouchListener(this);
		buttonRestore.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});

		Button buttonContact = (Button)findViewById(R.id.buttonContact);
		buttonContact.setOnTouchListener(this);
		buttonContact.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// version stays null if the package lookup fails, and String.format then writes
				// that null into the mail subject.
				String version = null;
				try
				{
					PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
					version = info.versionName;
				}
				catch(PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
				try
				{
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					// The message/rfc822 type and the chooser limit the offer to mail-capable
					// apps. The catch covers the case where none can start.
					i.setType("message/rfc822");
					i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@wardrobe-app.example" });
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.res_giveopinion), getString(R.string.app_name), version));
					startActivity(Intent.createChooser(i, getString(R.string.res_sendusing)));

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		Button buttonConfig = (Button)findViewById(R.id.buttonConfig);
		buttonConfig.setOnTouchListener(this);
		buttonConfig.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				openConfigMenu();
			}
		});

		Button salecalculatorButton = (Button)findViewById(R.id.buttonSaleCalculator);
		salecalculatorButton.setOnTouchListener(this);
		salecalculatorButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				SaleCalculatorDialog saleCalculatorDialog = new SaleCalculatorDialog(MainMenu.this, elneFenApplication, false);
				saleCalculatorDialog.show();
			}
		});

		Button sizeButton = (Button)findViewById(R.id.buttonSize);
		sizeButton.setOnTouchListener(this);
		sizeButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				SizeConverterDialog sizeConverterDialog = new SizeConverterDialog(MainMenu.this, elneFenApplication, true);
				sizeConverterDialog.show();
			}
		});

		Button nearMeButton = (Button)findViewById(R.id.buttonNearMe);
		nearMeButton.setOnTouchListener(this);
		nearMeButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonNearMe, NearMeAnimationListener);
			}
		});
		// NearMe is hidden unless GenericUtils reports Maps installed. RefreshButtons still
		// changes its enabled state by connectivity.
		if(!GenericUtils.isGoogleMapsInstalled(this))
		{
			nearMeButton.setVisibility(View.GONE);
		}

		Button fashionNewsButton = (Button)findViewById(R.id.buttonFashionNews);
		fashionNewsButton.setOnTouchListener(this);
		fashionNewsButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				AnimateButtons(R.id.buttonFashionNews, FashionNewsAnimationListener);
			}
		});

		Button blogButton = (Button)findViewById(R.id.buttonBlog);
		blogButton.setOnTouchListener(this);
		blogButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://wardrobe-news.example"));
					startActivity(intent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		Button sendReportButton = (Button)findViewById(R.id.buttonSendReport);
		sendReportButton.setOnTouchListener(this);
		sendReportButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				sendReport();
			}
		});

		Button buttonExit = (Button)findViewById(R.id.buttonExit);
		buttonExit.setOnTouchListener(this);
		buttonExit.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				exitQuestion();
			}
		});

		Gallery galleryShowWearOutfit = (Gallery)findViewById(R.id.galleryShowWearOutfits);
		// 8 is today's index in the 15-day list showWear builds (days -8 to +6), so a fresh layout
		// selects today.
		lastGallerySelection = 8;
		galleryShowWearOutfit.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Gallery gallery = (Gallery)findViewById(R.id.galleryShowWearOutfits);

				// Entries whose getObject() is null are ignored and the selection is not recorded.
				ShowWearOutfit showWearOutfit = (ShowWearOutfit)gallery.getAdapter().getItem(position);
				
				if(showWearOutfit.getObject() != null)
				{
					Object object = showWearOutfit.getObject();

					// The object's type decides which selection field is set and which viewer
					// opens. AnimateButtons gets 0, which matches no id, so every button on the
					// page fades before the viewer starts.
					if(object instanceof Outfit)
					{
						elneFenApplication.selectedOutfit = (Outfit)object;
	
						AnimateButtons(0, ShowWearOutfitAnimationListener);
					}
					else if(object instanceof ClosetElement)
					{
						elneFenApplication.selectedClosetElement = (ClosetElement)object;
	
						AnimateButtons(0, ShowWearClosetElementAnimationListener);
					}
					else if(object instanceof Packing)
					{
						elneFenApplication.selectedPacking = (Packing)object;
	
						AnimateButtons(0, ShowWearPackingAnimationListener);
					}
					
					lastGallerySelection = position;
				}
			}
		});

		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipperOptions);
		viewFlipper.setOnTouchListener(this);
		// A rebuilt layout always starts on the first page.
		viewFlipper.setDisplayedChild(0);

		// The dots come in pairs (imageViewBall1 and imageViewBall11, and so on); both dots of a
		// pair jump to the same page.
		ImageView imageViewBall1 = (ImageView)findViewById(R.id.imageViewBall1);
		imageViewBall1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewFlipperChangeChild(0);
			}
		});

		ImageView imageViewBall11 = (ImageView)findViewById(R.id.imageViewBall11);
		imageViewBall11.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewFlipperChangeChild(0);
			}
		});

		ImageView imageViewBall2 = (ImageView)findViewById(R.id.imageViewBall2);
		imageViewBall2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewFlipperChangeChild(1);
			}
		});

		ImageView imageViewBall21 = (ImageView)findViewById(R.id.imageViewBall21);
		imageViewBall21.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewFlipperChangeChild(1);
			}
		});

		ImageView imageViewBall3 = (ImageView)findViewById(R.id.imageViewBall3);
		imageViewBall3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewFlipperChangeChild(2);
			}
		});

		ImageView imageViewBall31 = (ImageView)findViewById(R.id.imageViewBall31);
		imageViewBall31.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewFlipperChangeChild(2);
			}
		});

		ImageView imageViewBall4 = (ImageView)findViewById(R.id.imageViewBall4);
		// The fourth pair of dots is checked for null because a layout can lack it; the landscape
		// set has no fourth page.
		if(imageViewBall4 != null)
			imageViewBall4.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					viewFlipperChangeChild(3);
				}
			});

		ImageView imageViewBall41 = (ImageView)findViewById(R.id.imageViewBall41);
		if(imageViewBall41 != null)
			imageViewBall41.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					viewFlipperChangeChild(3);
				}
			});

		ImageView imageViewWeather = (ImageView)findViewById(R.id.imageViewWeather);
		imageViewWeather.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(MainMenu.this, WeatherForecast.class);
				// Request code 13 has no case in onActivityResult's switch, so only the shared
				// refresh and animation reset apply on return.
				startActivityForResult(intent, 13);
			}
		});

		RefreshColors();
	}

	/**
	 * Jumps straight to newChild. Animation direction comes from the index change: going from page
	 * 2 to page 0 uses the right-slide pair, going from 0 to 2 the left-slide pair. Asking for the
	 * page already shown does nothing.
	 */
	private void viewFlipperChangeChild(int newChild)
	{
		if(viewFlipper.getDisplayedChild() != newChild)
		{
			if(viewFlipper.getDisplayedChild() > newChild)
			{
				viewFlipper.setInAnimation(slideRightIn);
				viewFlipper.setOutAnimation(slideRightOut);
			}
			else
			{
				viewFlipper.setInAnimation(slideLeftIn);
				viewFlipper.setOutAnimation(slideLeftOut);
			}
			viewFlipper.setDisplayedChild(newChild);
			RefreshBalls();
		}
	}

	/**
	 * Rebuilds the day gallery and the weather, city and date labels. One ShowWearOutfit is made
	 * per day from 8 days ago to 6 days ahead, collecting that day's packings and scheduled
	 * outfits and elements.
	 */
	private void showWear()
	{
		boolean lastFound = false;
		Calendar calendar = Calendar.getInstance();

		Scheduler scheduler;

		// showImageType is set to front on elneFenApplication, shared by all screens, before the
		// adapter is built.
		elneFenApplication.showImageType = imageTypes.front;

		showWearOutfits.clear();

		// Starting 8 days back and stepping one day for 15 iterations covers offsets -8 to +6.
		// Index 8 is today, which is why create() resets lastGallerySelection to 8.
		calendar.add(Calendar.DAY_OF_MONTH, -8);
		for(int i = 0; i < 15; i++)
		{
			ShowWearOutfit showWearOutfit = new ShowWearOutfit();

			// Every packing of the day is added first, then up to five outfits and up to five
			// closet elements from that day's scheduler. A day with one packing and two outfits
			// has three objects.
			ArrayList<Packing> packings = elneFenApplication.getPackingFromDate(calendar);
			if(packings.size() > 0)
			{
				for(Packing packingAux : packings)
				{
					showWearOutfit.objects.add(packingAux);
				}

				lastFound = true;
			}

			scheduler = elneFenApplication.getSchedulerFromDate(calendar);
			if(scheduler != null)
			{
				if(scheduler.outfit != null)
					showWearOutfit.objects.add(scheduler.outfit);
				if(scheduler.outfit2 != null)
					showWearOutfit.objects.add(scheduler.outfit2);
				if(scheduler.outfit3 != null)
					showWearOutfit.objects.add(scheduler.outfit3);
				if(scheduler.outfit4 != null)
					showWearOutfit.objects.add(scheduler.outfit4);
				if(scheduler.outfit5 != null)
					showWearOutfit.objects.add(scheduler.outfit5);

				if(scheduler.closetElement != null)
					showWearOutfit.objects.add(scheduler.closetElement);
				if(scheduler.closetElement2 != null)
					showWearOutfit.objects.add(scheduler.closetElement2);
				if(scheduler.closetElement3 != null)
					showWearOutfit.objects.add(scheduler.closetElement3);
				if(scheduler.closetElement4 != null)
					showWearOutfit.objects.add(scheduler.closetElement4);
				if(scheduler.closetElement5 != null)
					showWearOutfit.objects.add(scheduler.closetElement5);

				lastFound = true;
			}

			showWearOutfit.date = Utils.calendarToString(calendar, getResources());
			showWearOutfits.add(showWearOutfit);

			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		TableRow tableRow = (TableRow)findViewById(R.id.tableRowChoice);

		// If none of the 15 days had anything, the row is hidden and the list emptied, so the
		// gallery shows nothing rather than 15 empty days.
		if(lastFound)
		{
			tableRow.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRow.setVisibility(View.INVISIBLE);
			showWearOutfits.clear();
		}

		Gallery gallery = (Gallery)findViewById(R.id.galleryShowWearOutfits);
		ShowWearOutfitArrayAdapter arrayAdapterClosetElements = new ShowWearOutfitArrayAdapter(this, elneFenApplication, showWearOutfits, R.layout.galleryitem_showwearoutfit);
		gallery.setAdapter(arrayAdapterClosetElements);
		// A stored position of -1 (nothing selected) falls back to 8, today.
		if(lastFound)
			if(lastGallerySelection > -1)
				gallery.setSelection(lastGallerySelection);
			else
				gallery.setSelection(8);

		ImageViewWithAnimation imageViewWeather = (ImageViewWithAnimation)findViewById(R.id.imageViewWeather);
		TextView textViewTemperature = (TextView)findViewById(R.id.textViewTemperatureMenu);

		TextView textViewCity = (TextView)findViewById(R.id.textViewCity);
		// With no weather or an empty forecast list, the icon and temperature are cleared.
		// Otherwise width decides what shows: 400 pixels or more shows the temperature, and
		// landscape wider than 1080 also shows the city.
		if(elneFenApplication.weather == null || elneFenApplication.weather.weatherForecastConditions.isEmpty())
		{
			imageViewWeather.setImageBitmap(null);
			textViewTemperature.setText("");
			textViewTemperature.setVisibility(View.GONE);
		}
		else
		{
			imageViewWeather.setImageBitmapFromObject(elneFenApplication.weather.weatherCurrentCondition);
			if(getWindowManager().getDefaultDisplay().getWidth() >= 400)
			{
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getWindowManager().getDefaultDisplay().getWidth() > 1080)
				{
					// Refresh city
					LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					if(locationManager != null)
					{
						// The city name comes from reverse-geocoding the last network location,
						// limited to one result. If that leaves the label empty, the stored city
						// is used.
						Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if(location != null)
						{
							double lat = location.getLatitude();
							double lng = location.getLongitude();

							Geocoder gcd = new Geocoder(this, Locale.ENGLISH);
							List<Address> addresses;
							try
							{
								addresses = gcd.getFromLocation(lat, lng, 1);
								if(addresses != null && addresses.size() > 0)
									textViewCity.setText(addresses.get(0).getLocality());
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
					}
					if(textViewCity.getText().length() == 0)
						textViewCity.setText(elneFenApplication.city);
					textViewCity.setVisibility(View.VISIBLE);
				}
				else
				{
					textViewCity.setText("");
					textViewCity.setVisibility(View.GONE);
				}

				// A default locale whose country is US shows tempF with °F; every other country
				// shows tempC with °C.
				if(Locale.getDefault().getCountry().toUpperCase(Locale.getDefault()).equals("US"))
					textViewTemperature.setText(elneFenApplication.weather.weatherCurrentCondition.tempF + "\u00B0F");
				else
					textViewTemperature.setText(elneFenApplication.weather.weatherCurrentCondition.tempC + "\u00B0C");
				textViewTemperature.setVisibility(View.VISIBLE);
			}
			else
			{
				textViewCity.setText("");
				textViewCity.setVisibility(View.GONE);
				textViewTemperature.setText("");
				textViewTemperature.setVisibility(View.GONE);
			}
		}

		TextView textViewToday = (TextView)findViewById(R.id.textViewToday);
		// Today's date is shown only in landscape wider than 1080 pixels, the same rule as the
		// city label.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getWindowManager().getDefaultDisplay().getWidth() > 1080)
		{
			textViewToday.setText(GenericUtils.calendarToString(Calendar.getInstance()));
			textViewToday.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewToday.setText("");
			textViewToday.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the Drive download result and then, for every request, clears the fill-after fade
	 * that AnimateButtons left on the page buttons. It refreshes the menu only when the child
	 * reports RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			// Google Drive download finished
			case 6969:
				// 6969 with RESULT_OK starts the Drive Save step, which restores from the
				// downloaded temp file and deletes it.
				if(resultCode == RESULT_OK)
				{
					doProcess(processType.restoreFromGoogleDrive_Save);
				}
				break;
		}

		// All four page arrays are joined so the fade is cleared whatever page was active when the
		// child activity opened.
		int[] allButtons = Utils.concatIntArrays(resButtonsOptions1, resButtonsOptions2);
		allButtons = Utils.concatIntArrays(allButtons, resButtonsOptions3);
		allButtons = Utils.concatIntArrays(allButtons, resButtonsOptions4);

		int length = allButtons.length;
		for(int i = 0; i < length; i++)
		{
			int buttonResId = allButtons[i];
			View buttonView = findViewById(buttonResId);
			buttonView.setAnimation(null);
		}

		// Refresh only when the child activity reports success
		if(resultCode == RESULT_OK)
		{
			Refresh();
			// Refresh runs now and again when a 50 ms CountDownTimer finishes. The timer's
			// callback runs on the main thread, which created it.
			new CountDownTimer(50, 50)
			{
				public void onTick(long millisUntilFinished)
				{
				}

				public void onFinish()
				{
					Refresh();
				}
			}.start();
		}
	}

	/**
	 * Sets each button's icon with 255 and enabled, or 80 and disabled. Network-based buttons
	 * follow GenericUtils.isOnline, Random needs at least one outfit or closet element, and Backup
	 * needs any entry in the four main lists.
	 */
	private void RefreshButtons()
	{
		if(GenericUtils.isOnline(MainMenu.this))
		{
			Button buttonShopping = (Button)findViewById(R.id.buttonShopping);
			Utils.SetIconWithHueColor(buttonShopping, 255, elneFenApplication.iconHueColor);
			buttonShopping.setEnabled(true);

			Button buttonMagazine = (Button)findViewById(R.id.buttonMagazines);
			Utils.SetIconWithHueColor(buttonMagazine, 255, elneFenApplication.iconHueColor);
			buttonMagazine.setEnabled(true);

			Button buttonVideo = (Button)findViewById(R.id.buttonVideos);
			Utils.SetIconWithHueColor(buttonVideo, 255, elneFenApplication.iconHueColor);
			buttonVideo.setEnabled(true);

			Button buttonBlog = (Button)findViewById(R.id.buttonBlog);
			Utils.SetIconWithHueColor(buttonBlog, 255, elneFenApplication.iconHueColor);
			buttonBlog.setEnabled(true);

			Button buttonSendReport = (Button)findViewById(R.id.buttonSendReport);
			Utils.SetIconWithHueColor(buttonSendReport, 255, elneFenApplication.iconHueColor);
			buttonSendReport.setEnabled(true);

			Button fashionNewsButton = (Button)findViewById(R.id.buttonFashionNews);
			Utils.SetIconWithHueColor(fashionNewsButton, 255, elneFenApplication.iconHueColor);
			fashionNewsButton.setEnabled(true);

			Button buttonWeather = (Button)findViewById(R.id.buttonWeather);
			Utils.SetIconWithHueColor(buttonWeather, 255, elneFenApplication.iconHueColor);
			buttonWeather.setEnabled(true);
		}
		else
		{
			Button buttonShopping = (Button)findViewById(R.id.buttonShopping);
			Utils.SetIconWithHueColor(buttonShopping, 80, elneFenApplication.iconHueColor);
			buttonShopping.setEnabled(false);

			Button buttonMagazine = (Button)findViewById(R.id.buttonMagazines);
			Utils.SetIconWithHueColor(buttonMagazine, 80, elneFenApplication.iconHueColor);
			buttonMagazine.setEnabled(false);

			Button buttonVideo = (Button)findViewById(R.id.buttonVideos);
			Utils.SetIconWithHueColor(buttonVideo, 80, elneFenApplication.iconHueColor);
			buttonVideo.setEnabled(false);

			Button buttonBlog = (Button)findViewById(R.id.buttonBlog);
			Utils.SetIconWithHueColor(buttonBlog, 80, elneFenApplication.iconHueColor);
			buttonBlog.setEnabled(false);

			Button buttonSendReport = (Button)findViewById(R.id.buttonSendReport);
			Utils.SetIconWithHueColor(buttonSendReport, 80, elneFenApplication.iconHueColor);
			buttonSendReport.setEnabled(false);

			Button fashionNewsButton = (Button)findViewById(R.id.buttonFashionNews);
			Utils.SetIconWithHueColor(fashionNewsButton, 80, elneFenApplication.iconHueColor);
			fashionNewsButton.setEnabled(false);

			Button buttonWeather = (Button)findViewById(R.id.buttonWeather);
			Utils.SetIconWithHueColor(buttonWeather, 80, elneFenApplication.iconHueColor);
			buttonWeather.setEnabled(false);
		}

		Button buttonNearMe = (Button)findViewById(R.id.buttonNearMe);
		if(GenericUtils.isOnline(MainMenu.this))
		{
			Utils.SetIconWithHueColor(buttonNearMe, 255, elneFenApplication.iconHueColor);
			buttonNearMe.setEnabled(true);
		}
		else
		{
			Utils.SetIconWithHueColor(buttonNearMe, 80, elneFenApplication.iconHueColor);
			buttonNearMe.setEnabled(false);
		}

		Button buttonRandom = (Button)findViewById(R.id.buttonRandom);
		if(elneFenApplication.outfits.size() <= 0 && elneFenApplication.closetElements.size() <= 0)
		{
			Utils.SetIconWithHueColor(buttonRandom, 80, elneFenApplication.iconHueColor);
			buttonRandom.setEnabled(false);
		}
		else
		{
			Utils.SetIconWithHueColor(buttonRandom, 255, elneFenApplication.iconHueColor);
			buttonRandom.setEnabled(true);
		}

		Button buttonBackUp = (Button)findViewById(R.id.buttonBackup);
		if(elneFenApplication.closetElements.size() <= 0 && elneFenApplication.outfits.size() <= 0 && elneFenApplication.schedulers.size() <= 0 && elneFenApplication.packings.size() <= 0)
		{
			Utils.SetIconWithHueColor(buttonBackUp, 80, elneFenApplication.iconHueColor);
			buttonBackUp.setEnabled(false);
		}
		else
		{
			Utils.SetIconWithHueColor(buttonBackUp, 255, elneFenApplication.iconHueColor);
			buttonBackUp.setEnabled(true);
		}
	}

	/**
	 * Applies text colour, typeface and hue to every label, button and page dot, then calls
	 * RefreshButtons last.
	 */
	@Override
	void RefreshColors()
	{
		super.RefreshColors();

		TextView textViewElneFen = (TextView)findViewById(R.id.textViewElneFen);
		textViewElneFen.setTextColor(elneFenApplication.textColorNormal);

		TextView textViewRandom = (TextView)findViewById(R.id.textViewRandom);
		textViewRandom.setTextColor(elneFenApplication.textColorNormal);
		textViewRandom.setTypeface(Constants.typeface);

		TextView textViewCity = (TextView)findViewById(R.id.textViewCity);
		textViewCity.setTextColor(elneFenApplication.textColorNormal);
		textViewCity.setTypeface(Constants.typeface);

		TextView textViewToday = (TextView)findViewById(R.id.textViewToday);
		textViewToday.setTextColor(elneFenApplication.textColorNormal);
		textViewToday.setTypeface(Constants.typeface);

		TextView textViewTemperatureMenu = (TextView)findViewById(R.id.textViewTemperatureMenu);
		textViewTemperatureMenu.setTextColor(elneFenApplication.textColorNormal);
		textViewTemperatureMenu.setTypeface(Constants.typeface);

		CounterButtonView counterButtonViewScheduler = (CounterButtonView)findViewById(R.id.buttonScheduler);
		counterButtonViewScheduler.RefreshColors(elneFenApplication, 255);

		CounterButtonView counterButtonViewElementList = (CounterButtonView)findViewById(R.id.buttonElementList);
		counterButtonViewElementList.RefreshColors(elneFenApplication, 255);

		CounterButtonView counterButtonViewOutfitList = (CounterButtonView)findViewById(R.id.buttonOutfitList);
		counterButtonViewOutfitList.RefreshColors(elneFenApplication, 255);

		CounterButtonView counterButtonViewPacking = (CounterButtonView)findViewById(R.id.buttonPacking);
		counterButtonViewPacking.RefreshColors(elneFenApplication, 255);

		Button buttonShopping = (Button)findViewById(R.id.buttonShopping);
		buttonShopping.setTextColor(elneFenApplication.textColorNormal);
		buttonShopping.setTypeface(Constants.typeface);

		Button buttonMagazine = (Button)findViewById(R.id.buttonMagazines);
		buttonMagazine.setTextColor(elneFenApplication.textColorNormal);
		buttonMagazine.setTypeface(Constants.typeface);

		Button buttonVideos = (Button)findViewById(R.id.buttonVideos);
		buttonVideos.setTextColor(elneFenApplication.textColorNormal);
		buttonVideos.setTypeface(Constants.typeface);

		Button buttonExit = (Button)findViewById(R.id.buttonExit);
		buttonExit.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(buttonExit, 255, elneFenApplication.iconHueColor);
		buttonExit.setTypeface(Constants.typeface);

		CounterButtonView counterButtonViewCategoriesSubcategories = (CounterButtonView)findViewById(R.id.buttonCategoriesSubcategories);
		counterButtonViewCategoriesSubcategories.RefreshColors(elneFenApplication, 255);

		CounterButtonView counterButtonViewStyles = (CounterButtonView)findViewById(R.id.buttonStyles);
		counterButtonViewStyles.RefreshColors(elneFenApplication, 255);

		CounterButtonView counterButtonViewOutfitTemplateList = (CounterButtonView)findViewById(R.id.buttonOutfitTemplateList);
		counterButtonViewOutfitTemplateList.RefreshColors(elneFenApplication, 255);

		Button buttonWeather = (Button)findViewById(R.id.buttonWeather);
		buttonWeather.setTextColor(elneFenApplication.textColorNormal);
		buttonWeather.setTypeface(Constants.typeface);

		Button buttonRandom = (Button)findViewById(R.id.buttonRandom);
		buttonRandom.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(buttonRandom, 255, elneFenApplication.iconHueColor);
		buttonRandom.setTypeface(Constants.typeface);

		Button buttonBackup = (Button)findViewById(R.id.buttonBackup);
		buttonBackup.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(buttonBackup, 255, elneFenApplication.iconHueColor);
		buttonBackup.setTypeface(Constants.typeface);

		Button buttonRestore = (Button)findViewById(R.id.buttonRestore);
		buttonRestore.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(buttonRestore, 255, elneFenApplication.iconHueColor);
		buttonRestore.setTypeface(Constants.typeface);

		Button buttonConfig = (Button)findViewById(R.id.buttonConfig);
		buttonConfig.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(buttonConfig, 255, elneFenApplication.iconHueColor);
		buttonConfig.setTypeface(Constants.typeface);

		Button buttonContact = (Button)findViewById(R.id.buttonContact);
		buttonContact.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(buttonContact, 255, elneFenApplication.iconHueColor);
		buttonContact.setTypeface(Constants.typeface);

		Button saleCalculatorButton = (Button)findViewById(R.id.buttonSaleCalculator);
		saleCalculatorButton.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(saleCalculatorButton, 255, elneFenApplication.iconHueColor);
		saleCalculatorButton.setTypeface(Constants.typeface);

		Button sizeButton = (Button)findViewById(R.id.buttonSize);
		sizeButton.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(sizeButton, 255, elneFenApplication.iconHueColor);
		sizeButton.setTypeface(Constants.typeface);

		Button buttonNearMe = (Button)findViewById(R.id.buttonNearMe);
		buttonNearMe.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(buttonNearMe, 255, elneFenApplication.iconHueColor);
		buttonNearMe.setTypeface(Constants.typeface);

		Button fashionNewsButton = (Button)findViewById(R.id.buttonFashionNews);
		fashionNewsButton.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(fashionNewsButton, 255, elneFenApplication.iconHueColor);
		fashionNewsButton.setTypeface(Constants.typeface);

		Button blogButton = (Button)findViewById(R.id.buttonBlog);
		blogButton.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(blogButton, 255, elneFenApplication.iconHueColor);
		blogButton.setTypeface(Constants.typeface);

		Button buttonSendReport = (Button)findViewById(R.id.buttonSendReport);
		buttonSendReport.setTextColor(elneFenApplication.textColorNormal);
		Utils.SetIconWithHueColor(buttonSendReport, 255, elneFenApplication.iconHueColor);
		buttonSendReport.setTypeface(Constants.typeface);

		ImageView imageView = (ImageView)findViewById(R.id.imageViewBall1);
		// A hue of 360 or more falls back to 0 for the dots' colour filter; below 360 the stored
		// hue is used directly.
		if(elneFenApplication.iconHueColor < 360)
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		else
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(0));

		imageView = (ImageView)findViewById(R.id.imageViewBall11);
		if(elneFenApplication.iconHueColor < 360)
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		else
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(0));

		imageView = (ImageView)findViewById(R.id.imageViewBall2);
		if(elneFenApplication.iconHueColor < 360)
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		else
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(0));

		imageView = (ImageView)findViewById(R.id.imageViewBall21);
		if(elneFenApplication.iconHueColor < 360)
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		else
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(0));

		imageView = (ImageView)findViewById(R.id.imageViewBall3);
		if(elneFenApplication.iconHueColor < 360)
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		else
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(0));

		imageView = (ImageView)findViewById(R.id.imageViewBall31);
		if(elneFenApplication.iconHueColor < 360)
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
		else
			imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(0));

		// The fourth pair of dots can be absent, as in create().
		imageView = (ImageView)findViewById(R.id.imageViewBall4);
		if(imageView != null)
			if(elneFenApplication.iconHueColor < 360)
				imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
			else
				imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(0));

		imageView = (ImageView)findViewById(R.id.imageViewBall41);
		if(imageView != null)
			if(elneFenApplication.iconHueColor < 360)
				imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(elneFenApplication.iconHueColor));
			else
				imageView.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(0));

		// RefreshButtons must come after the 255 icon settings above, so buttons that should be
		// disabled end up at 80.
		RefreshButtons();
	}

	/**
	 * Updates counters from the list sizes and rebuilds the gallery. It is called after every
	 * change to the application's lists. Any exception inside is caught and logged, so a failed
	 * refresh leaves the screen as it was.
	 */
	private void Refresh()
	{
		try
		{
			RefreshButtons();

			CounterButtonView counterButtonViewScheduler = (CounterButtonView)findViewById(R.id.buttonScheduler);
			counterButtonViewScheduler.SetCounter(elneFenApplication.schedulers.size());

			CounterButtonView counterButtonViewElementList = (CounterButtonView)findViewById(R.id.buttonElementList);
			counterButtonViewElementList.SetCounter(elneFenApplication.closetElements.size());

			CounterButtonView counterButtonViewOutfitList = (CounterButtonView)findViewById(R.id.buttonOutfitList);
			counterButtonViewOutfitList.SetCounter(elneFenApplication.outfits.size());

			CounterButtonView counterButtonPacking = (CounterButtonView)findViewById(R.id.buttonPacking);
			counterButtonPacking.SetCounter(elneFenApplication.packings.size());

			CounterButtonView counterButtonCategoriesSubcategories = (CounterButtonView)findViewById(R.id.buttonCategoriesSubcategories);
			counterButtonCategoriesSubcategories.SetCounter(elneFenApplication.categories.size());

			CounterButtonView counterButtonViewStyles = (CounterButtonView)findViewById(R.id.buttonStyles);
			counterButtonViewStyles.SetCounter(elneFenApplication.styles.size());

			CounterButtonView counterButtonOutfitTemplateList = (CounterButtonView)findViewById(R.id.buttonOutfitTemplateList);
			counterButtonOutfitTemplateList.SetCounter(elneFenApplication.outfitTemplates.size());

			showWear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_mainmenu, menu);
		return true;
	}

	/**
	 * Colours each item except featured apps, then sets enabled states by position in
	 * menu_mainmenu. Items 1 and 3 need connectivity and item 4 needs some data, so reordering the
	 * menu resource changes which items these rules hit.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		for(int i = 0; i < menu.size(); i++)
		{
			if(menu.getItem(i).getItemId() != R.id.menu_featuredapps)
				SetColorToMenuItem(menu.getItem(i));
		}

		menu.getItem(1).setEnabled(false);
		menu.getItem(3).setEnabled(false);
		menu.getItem(4).setEnabled(false);

		if(GenericUtils.isOnline(this))
		{
			menu.getItem(1).setEnabled(true);
			menu.getItem(3).setEnabled(true);
		}

		if(elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0)
		{
			menu.getItem(4).setEnabled(true);
		}

		return true;
	}

	// Handle item selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Loading the sample data replaces what is there. With any data present it first asks;
			// with none it starts at once.
			case R.id.menu_examples:
				if(elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0)
					doProcessQuestion(processType.restoreFromUrl, getString(R.string.res_restore_question));
				else
					doProcess(processType.restoreFromUrl);

				break;
			case R.id.menu_removealldata:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.res_restore_question));
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.res_yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Clears the data, reinitialises and reloads the lists on the main thread,
						// then refreshes so the counters drop to the new sizes.
						elneFenApplication.removeAllData();

						elneFenApplication.initializeLists();
						elneFenApplication.loadAllFromDataBase(null);

						System.gc();

						Refresh();
					}
				});
				builder.setNegativeButton(R.string.res_no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				builder.show();
				break;
			case R.id.menu_sendreport:
				sendReport();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds a text report of the database state and hands it to GenericUtils.sendErrorReport as a
	 * report-type message.
	 */
	private void sendReport()
	{
		String stringReport = elneFenApplication.ReportDataBaseInformation();

		GenericUtils.sendErrorReport(this, stringReport, null, "contact@wardrobe-app.example", getString(R.string.app_name), GenericConstants.reportTypes.report);
	}

	/**
	 * Detects horizontal swipes on any registered view. A movement over 100 pixels pages the
	 * flipper and consumes the event; shorter ones return false so the view's own click still
	 * happens.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Stored for every view, so the ACTION_UP comparison works wherever the gesture
				// started.
				downXValue = event.getX();
				// Views that are not buttons keep the gesture so the swipe reaches them
				if(!(v instanceof Button) && !(v instanceof CounterButtonView))
					return true;
				break;
			case MotionEvent.ACTION_UP:
				// Down at x=50 and up at x=200 gives 150, which is over 100, so the previous page
				// slides in from the left. showPrevious wraps from the first page to the last.
				if(event.getX() - downXValue > 100)
				{
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					RefreshBalls();

					// A swipe that started on a button leaves it pressed. Clearing the pressed
					// state of the buttons in all page arrays removes that highlight.
					// Returning true consumes the up event, so the button's click does not fire.
					int[] allButtons = Utils.concatIntArrays(resButtonsOptions1, resButtonsOptions2);
					allButtons = Utils.concatIntArrays(allButtons, resButtonsOptions3);
					allButtons = Utils.concatIntArrays(allButtons, resButtonsOptions4);

					int length = allButtons.length;
					for(int i = 0; i < length; i++)
					{
						int buttonResId = allButtons[i];
						View buttonView = findViewById(buttonResId);
						buttonView.setPressed(false);
					}

					return true;
				}
				else if(downXValue - event.getX() > 100)
				{
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
					RefreshBalls();

					int[] allButtons = Utils.concatIntArrays(resButtonsOptions1, resButtonsOptions2);
					allButtons = Utils.concatIntArrays(allButtons, resButtonsOptions3);
					allButtons = Utils.concatIntArrays(allButtons, resButtonsOptions4);

					int length = allButtons.length;
					for(int i = 0; i < length; i++)
					{
						int buttonResId = allButtons[i];
						View buttonView = findViewById(buttonResId);
						buttonView.setPressed(false);
					}

					return true;
				}
				else
				{
					// A movement of 100 pixels or less is treated as a tap and left to the view.
					return false;
				}
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Marks the dot pair of the displayed page with the blue image and every other pair grey. Any
	 * page index of 3 or more lights the fourth pair when present.
	 */
	private void RefreshBalls()
	{
		try
		{
			ImageView imageViewBall1 = (ImageView)findViewById(R.id.imageViewBall1);
			ImageView imageViewBall11 = (ImageView)findViewById(R.id.imageViewBall11);
			ImageView imageViewBall2 = (ImageView)findViewById(R.id.imageViewBall2);
			ImageView imageViewBall21 = (ImageView)findViewById(R.id.imageViewBall21);
			ImageView imageViewBall3 = (ImageView)findViewById(R.id.imageViewBall3);
			ImageView imageViewBall31 = (ImageView)findViewById(R.id.imageViewBall31);
			ImageView imageViewBall4 = (ImageView)findViewById(R.id.imageViewBall4);
			ImageView imageViewBall41 = (ImageView)findViewById(R.id.imageViewBall41);

			if(viewFlipper.getDisplayedChild() == 0)
			{
				imageViewBall1.setImageResource(R.drawable.button_blue);
				imageViewBall11.setImageResource(R.drawable.button_blue);
				imageViewBall2.setImageResource(R.drawable.button_grey);
				imageViewBall21.setImageResource(R.drawable.button_grey);
				imageViewBall3.setImageResource(R.drawable.button_grey);
				imageViewBall31.setImageResource(R.drawable.button_grey);
				if(imageViewBall4 != null)
				{
					imageViewBall4.setImageResource(R.drawable.button_grey);
					imageViewBall41.setImageResource(R.drawable.button_grey);
				}
			}
			else if(viewFlipper.getDisplayedChild() == 1)
			{
				imageViewBall1.setImageResource(R.drawable.button_grey);
				imageViewBall11.setImageResource(R.drawable.button_grey);
				imageViewBall2.setImageResource(R.drawable.button_blue);
				imageViewBall21.setImageResource(R.drawable.button_blue);
				imageViewBall3.setImageResource(R.drawable.button_grey);
				imageViewBall31.setImageResource(R.drawable.button_grey);
				if(imageViewBall4 != null)
				{
					imageViewBall4.setImageResource(R.drawable.button_grey);
					imageViewBall41.setImageResource(R.drawable.button_grey);
				}
			}
			else if(viewFlipper.getDisplayedChild() == 2)
			{
				imageViewBall1.setImageResource(R.drawable.button_grey);
				imageViewBall11.setImageResource(R.drawable.button_grey);
				imageViewBall2.setImageResource(R.drawable.button_grey);
				imageViewBall21.setImageResource(R.drawable.button_grey);
				imageViewBall3.setImageResource(R.drawable.button_blue);
				imageViewBall31.setImageResource(R.drawable.button_blue);
				if(imageViewBall4 != null)
				{
					imageViewBall4.setImageResource(R.drawable.button_grey);
					imageViewBall41.setImageResource(R.drawable.button_grey);
				}
			}
			else
			{
				imageViewBall1.setImageResource(R.drawable.button_grey);
				imageViewBall11.setImageResource(R.drawable.button_grey);
				imageViewBall2.setImageResource(R.drawable.button_grey);
				imageViewBall21.setImageResource(R.drawable.button_grey);
				imageViewBall3.setImageResource(R.drawable.button_grey);
				imageViewBall31.setImageResource(R.drawable.button_grey);
				if(imageViewBall4 != null)
				{
					imageViewBall4.setImageResource(R.drawable.button_blue);
					imageViewBall41.setImageResource(R.drawable.button_blue);
				}
			}
		}
		catch(OutOfMemoryError e)
		{
			// An OutOfMemoryError while loading the dot images goes to lowMemoryDetected instead
			// of ending the activity.
			elneFenApplication.lowMemoryDetected(this, e);
		}
	}

	/**
	 * Inflates the Backup or Restore menu for whichever button opened it. Restore item 0 needs a
	 * backup file in the normal or lite backup folder. Items 1 and 2 in either menu need
	 * connectivity and Froyo or newer.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		if(v.getId() == R.id.buttonBackup)
			inflater.inflate(R.menu.contextmenu_mainmenu_backup, menu);
		else if(v.getId() == R.id.buttonRestore)
		{
			inflater.inflate(R.menu.contextmenu_mainmenu_restore, menu);
			
			// Disabled first and enabled only when ElneFenBackUp.xml exists in BACKUP_PATH or,
			// failing that, in BACKUP_PATH_LITE.
			menu.getItem(0).setEnabled(false);
			File file = new File(Constants.BACKUP_PATH, "ElneFenBackUp.xml");
			if(file.exists())
			{
				menu.getItem(0).setEnabled(true);
			}
			else
			{
				file = new File (Constants.BACKUP_PATH_LITE, "ElneFenBackUp.xml");
				if(file.exists())
				{
					menu.getItem(0).setEnabled(true);
				}
			}
		}

		// These indexes assume both menu resources have at least three items in the same cloud
		// order.
		menu.getItem(1).setEnabled(false);
		menu.getItem(2).setEnabled(false);
		if(GenericUtils.isOnline(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			menu.getItem(1).setEnabled(true);
			menu.getItem(2).setEnabled(true);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Backups start at once. Restores with existing data ask first, since restoring replaces
		// the lists. Dropbox goes through DropboxExecuteProcess so the account link is checked
		// before doProcess runs.
		switch(item.getItemId())
		{
			case R.id.menu_backup_sdcard:
				doProcess(processType.backupToSdCard);
				break;
			case R.id.menu_backup_dropbox:
				DropboxExecuteProcess(processType.backupToDropbox);
				break;
			case R.id.menu_backup_googledrive:
				doProcess(processType.backupToGoogleDrive);
				break;
			case R.id.menu_restore_sdcard:
				if(elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0)
					doProcessQuestion(processType.restoreFromFile, getString(R.string.res_restore_question));
				else
					doProcess(processType.restoreFromFile);
				break;
			case R.id.menu_restore_dropbox:
				if(elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0)
					DropboxExecuteProcessQuestion(processType.restoreFromDropbox_Download, getString(R.string.res_restore_question));
				else
					DropboxExecuteProcess(processType.restoreFromDropbox_Download);
				break;
			case R.id.menu_restore_googledrive:
				if(elneFenApplication.closetElements.size() > 0 || elneFenApplication.outfits.size() > 0 || elneFenApplication.schedulers.size() > 0 || elneFenApplication.packings.size() > 0)
					doProcessQuestion(processType.restoreFromGoogleDrive_Download, getString(R.string.res_restore_question));
				else
					doProcess(processType.restoreFromGoogleDrive_Download);
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Dropbox counterpart of doProcessQuestion: on yes it goes through the link check in
	 * DropboxExecuteProcess rather than calling doProcess directly.
	 */
	private void DropboxExecuteProcessQuestion(final processType dropboxProcessType, String question)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(question);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.res_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				DropboxExecuteProcess(dropboxProcessType);
			}
		});
		builder.setNegativeButton(R.string.res_no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * dropboxAPI is built anew for each Dropbox action. dropboxProcessType holds the step to run
	 * once authentication completes in onResume, and stays null otherwise.
	 */
	DropboxAPI<AndroidAuthSession>	dropboxAPI;
	processType						dropboxProcessType;

	/**
	 * If the session built from stored tokens is already linked, the step runs now. Otherwise the
	 * step is stored and authentication starts, leaving this activity; onResume resumes the flow
	 * on return.
	 */
	private void DropboxExecuteProcess(processType dropboxProcessType)
	{
		AndroidAuthSession session = DropboxBuildSession();
		dropboxAPI = new DropboxAPI<AndroidAuthSession>(session);

		if(dropboxAPI.getSession().isLinked())
		{
			doProcess(dropboxProcessType);
		}
		else
		{
			this.dropboxProcessType = dropboxProcessType;
			dropboxAPI.getSession().startAuthentication(MainMenu.this);
		}
	}

	/**
	 * Uses the stored access key and secret only when both are non-null, giving a session that may
	 * already be linked. Otherwise the session is unlinked and isLinked fails, which starts
	 * authentication.
	 */
	private AndroidAuthSession DropboxBuildSession()
	{
		AppKeyPair appKeys = new AppKeyPair(Constants.DROPBOX_APP_KEY, Constants.DROPBOX_APP_SECRET);
		AndroidAuthSession session;

		if(elneFenApplication.dropboxAccessKey != null && elneFenApplication.dropboxAccessSecret != null)
		{
			AccessTokenPair access = new AccessTokenPair(elneFenApplication.dropboxAccessKey, elneFenApplication.dropboxAccessSecret);
			session = new AndroidAuthSession(appKeys, Constants.DROPBOX_ACCESS_TYPE, access);
		}
		else
		{
			session = new AndroidAuthSession(appKeys, Constants.DROPBOX_ACCESS_TYPE);
		}

		return session;
	}

	/**
	 * Finishes a pending Dropbox sign-in. When a step is waiting and authentication succeeded, it
	 * stores the new token pair, persists it, runs the step and clears it so later resumes do not
	 * rerun it. An IllegalStateException from finishing shows an error and keeps the step pending.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(dropboxAPI != null)
		{
			if(dropboxProcessType != null)
			{
				AndroidAuthSession session = dropboxAPI.getSession();
	
				if(session.authenticationSuccessful())
				{
					try
					{
						session.finishAuthentication();
		
						TokenPair tokens = session.getAccessTokenPair();
		
						elneFenApplication.dropboxAccessKey = tokens.key;
						elneFenApplication.dropboxAccessSecret = tokens.secret;
		
						persistPreferences(false, false);
		
						doProcess(dropboxProcessType);
		
						dropboxProcessType = null;
					}
					catch(IllegalStateException e)
					{
						GenericUtils.showError(this, "Couldn't authenticate with Dropbox: " + e.getLocalizedMessage());
					}
				}
			}
		}
	}
}
