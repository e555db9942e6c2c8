/*
 * Shows a centered welcome dialog where the user picks a department, one of 24 look presets and
 * two startup options, and can open contact, social and rating links. onCreate builds every view,
 * restores each control from the shared ElneFenApplication fields and wires the listeners. The
 * preset buttons keep a single selection through setRadioButtonCheckState. Pressing continue shows
 * a blocking progress dialog and starts a worker thread that copies the chosen preset's
 * background, icon hue, text colors and font into the application object and Constants, saves any
 * held bitmap, then posts to the handler. The handler repaints the caller's background view,
 * copies the department and checkbox choices back, persists preferences, refreshes type face and
 * colors, marks the start wizard finished and closes the dialog.
 */
package com.elnefen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.generic.GenericConstants;
import com.library.generic.GenericConstants.elementColor;
import com.library.generic.GenericUtils;
import com.elnefen.ElneFenApplication.backgroundType;
import com.elnefen.ElneFenApplication.themeType;
import com.elnefen.lite.R;

import java.util.Locale;

/**
 * Class for the personal closet welcome screen
 * 
 */
public class WelcomeDialog extends Dialog {

	/**
	 * Shared application state: read in onCreate to restore each control, written by the worker
	 * thread and by the handler when the user continues.
	 */
	private ElneFenApplication elneFenApplication;

	/**
	 * Kept apart from getContext() because the handler casts this exact object to BasicActivity,
	 * so the dialog must be built from a BasicActivity.
	 */
	private Context context;

	/**
	 * Version name placed in both email subjects; it stays empty when the package lookup in
	 * onCreate fails, so the subject is then formatted with an empty string.
	 */
	private String version = "";

	/**
	 * Created anew on each continue click and dismissed by the worker thread that click starts;
	 * the worker guards the dismiss with a null check.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Background view on the screen that opened the dialog; the handler replaces its image or
	 * color and its alpha so the chosen preset shows on that screen.
	 */
	private ImageView imageViewBackground;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            context
	 * @param elneFenApplication
	 *            a reference to the application object
	 * @param imageViewBackground
	 *            image view showing the background
	 */
	public WelcomeDialog(Context context,
			ElneFenApplication elneFenApplication,
			ImageView imageViewBackground) {
		super(context);
		// Only stores references; every view is looked up in onCreate, which the platform runs
		// when the dialog is first shown.
		this.context = context;
		this.elneFenApplication = elneFenApplication;
		this.imageViewBackground = imageViewBackground;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set before any findViewById call below, otherwise every lookup
		// returns null and the first setText or setOnClickListener throws.
		setContentView(R.layout.welcomedialog);
		// set the dialog size
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// center the dialog on screen
		getWindow().setGravity(Gravity.CENTER);

		// Reads the installed version name of this package with flags 0; a failed lookup is only
		// printed and leaves version as the empty string.
		try {
			// Obtain application version
			PackageInfo packageInfo = getContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Printing is the only handling, so the dialog still opens and links still work
			// without a version.
			e.printStackTrace();
		}

		/**
		 * Web link to the blog
		 */
		SpannableString spannableString = new SpannableString(
				"http://wardrobe-news.example");
		// The span runs from index 0 to the full text length, so the whole address is underlined
		// to look like a link.
		spannableString.setSpan(new UnderlineSpan(), 0,
				spannableString.length(), 0);
		TextView textViewBlog = (TextView) findViewById(R.id.textViewBlog);
		textViewBlog.setText(spannableString);
		// A plain view intent with a fixed address; if no app can handle it, startActivity throws
		// and the catch only prints the trace, leaving the dialog open.
		textViewBlog.setOnClickListener(new View.OnClickListener() {

			/**
			 * Launch the blog when clicked on this link
			 */
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("http://wardrobe-news.example"));
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		/**
		 * Link to email our support about this application
		 */
		SpannableString spannableString1 = new SpannableString(
				"support@wardrobe-help.example");
		spannableString1.setSpan(new UnderlineSpan(), 0,
				spannableString1.length(), 0);
		TextView textViewElneFen = (TextView) findViewById(R.id.textViewEmailElneFen);
		textViewElneFen.setText(spannableString1);
		textViewElneFen.setOnClickListener(new View.OnClickListener() {

			/**
			 * Send an email when clicked this link
			 */
			@Override
			public void onClick(View view) {
				try {
					// The mail intent is built on each click, so the current version field is read
					// at click time rather than when the listener is created.
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to apps that take email messages.
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(
							android.content.Intent.EXTRA_EMAIL,
							new String[] { "support@wardrobe-help.example" });
					// The subject is the res_giveopinion format filled with the app name and the
					// version; for example, a format with two %s placeholders, app name X and
					// version 1.2 gives a subject naming X and 1.2, and the second slot is empty
					// when the version lookup failed.
					emailIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							String.format(
									view.getContext()
											.getString(R.string.res_giveopinion),
									view.getContext()
											.getString(R.string.app_name),
									version));
					// Wrapping the intent in a chooser titled with res_sendusing lets the user
					// pick the mail app on every click instead of a stored default.
					view.getContext()
							.startActivity(Intent.createChooser(
									emailIntent,
									view.getContext()
											.getString(R.string.res_sendusing)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		/**
		 * Link to email the developer
		 */
		SpannableString spannableString13 = new SpannableString(
				"contact@app-maker.example");
		spannableString13.setSpan(new UnderlineSpan(), 0,
				spannableString13.length(), 0);
		TextView textViewSmarteasyApp = (TextView) findViewById(R.id.textViewEmailSmartEasyApp);
		textViewSmarteasyApp.setText(spannableString13);
		textViewSmarteasyApp.setOnClickListener(new View.OnClickListener() {

			/**
			 * Send an email when clicked this link
			 */
			@Override
			public void onClick(View view) {
				try {
					// Same flow as the support link above, with a different fixed recipient and
					// the same subject format.
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "contact@app-maker.example" });
					emailIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							String.format(
									view.getContext()
											.getString(R.string.res_giveopinion),
									view.getContext()
											.getString(R.string.app_name),
									version));
					view.getContext()
							.startActivity(Intent.createChooser(
									emailIntent,
									view.getContext()
											.getString(R.string.res_sendusing)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		/**
		 * Link to launch Facebook fan page about this application
		 */
		SpannableString spannableString2 = new SpannableString("Facebook");
		spannableString2.setSpan(new UnderlineSpan(), 0,
				spannableString2.length(), 0);
		// This and the next three social page links all follow one pattern: underlined label, view
		// intent with a fixed address, exceptions printed and ignored.
		TextView textViewFacebook = (TextView) findViewById(R.id.textViewFacebook);
		textViewFacebook.setText(spannableString2);
		textViewFacebook.setOnClickListener(new View.OnClickListener() {

			/**
			 * Launch Facebook when clicked on this link
			 */
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("http://fan-page.example/pages/wardrobe-app"));
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		/**
		 * Link to launch Twitter about this application
		 */
		SpannableString spannableString3 = new SpannableString("Twitter");
		spannableString3.setSpan(new UnderlineSpan(), 0,
				spannableString3.length(), 0);
		TextView textViewTwitter = (TextView) findViewById(R.id.textViewTwitter);
		textViewTwitter.setText(spannableString3);
		textViewTwitter.setOnClickListener(new View.OnClickListener() {

			/**
			 * Launch Twitter when clicked on this link
			 */
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://short-posts.example/wardrobe-app"));
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		/**
		 * Link to launch Google+ about this application
		 */
		SpannableString spannableString11 = new SpannableString("Google+");
		spannableString11.setSpan(new UnderlineSpan(), 0,
				spannableString11.length(), 0);
		TextView textViewGooglePlus = (TextView) findViewById(R.id.textViewGooglePlus);
		textViewGooglePlus.setText(spannableString11);
		textViewGooglePlus.setOnClickListener(new View.OnClickListener() {

			/**
			 * Launch Google+ when clicked on this link
			 */
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://social-profile.example/wardrobe-app"));
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		/**
		 * Link to launch Pinterest about this application
		 */
		SpannableString spannableString12 = new SpannableString("Pinterest");
		spannableString12.setSpan(new UnderlineSpan(), 0,
				spannableString12.length(), 0);
		TextView textViewPinterest = (TextView) findViewById(R.id.textViewPinterest);
		textViewPinterest.setText(spannableString12);
		textViewPinterest.setOnClickListener(new View.OnClickListener() {

			/**
			 * Launch Pinterest when clicked on this link
			 */
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://pin-boards.example/wardrobe-app/"));
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		/**
		 * Rating widget
		 */
		RatingBar ratingBarRate = (RatingBar) findViewById(R.id.ratingBarRate);
		// Touches on the rating bar are used as a button press that opens the store page rather
		// than to set a rating.
		ratingBarRate.setOnTouchListener(new OnTouchListener() {

			/**
			 * Open the market page of this application to rate it
			 */
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// getAction is compared as a whole, so only the plain ACTION_UP value starts the
				// store page; down and move events do nothing.
				int action = event.getAction();

				try {
					if (action == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// A package name that contains .lite after lowercasing with the default
						// locale opens the lite store entry, any other name opens the full one;
						// for example a name ending in .Lite also matches.
						if (view.getContext().getPackageName()
								.toLowerCase(Locale.getDefault())
								.contains(".lite")) {
							intent.setData(Uri
									.parse(GenericConstants.PERSONAL_CLOSET_LITE_URI));
						} else {
							intent.setData(Uri
									.parse(GenericConstants.PERSONAL_CLOSET_FULL_URI));
						}
						view.getContext().startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true for every event consumes all touches, so the bar's own rating
				// never changes when touched.
				return true;
			}
		});

		// The label is entry 0 of res_departaments and the male button uses entry 1, so that array
		// needs at least two entries or the lookup throws.
		final RadioButton radioButtonFemale = (RadioButton) findViewById(R.id.radioButtonFemale);
		radioButtonFemale.setText(context.getResources().getStringArray(
				R.array.res_departaments)[0]);
		// Checking only repaints the dialog's main container with a gradient; the department field
		// itself is written later by the handler, and nothing here writes it.
		radioButtonFemale
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							RelativeLayout relativeLayoutMainContainer = (RelativeLayout) findViewById(R.id.relativeLayoutMainContainer);
							relativeLayoutMainContainer
									.setBackgroundResource(R.drawable.welcome_gradient_woman);
						}
					}
				});
		// The listener is attached before this restore, so when the restore changes the state it
		// also applies the matching gradient on open.
		if (elneFenApplication.department == departmentType.woman) {
			radioButtonFemale.setChecked(true);
		}

		final RadioButton radioButtonMale = (RadioButton) findViewById(R.id.radioButtonMale);
		radioButtonMale.setText(context.getResources().getStringArray(
				R.array.res_departaments)[1]);
		radioButtonMale
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							RelativeLayout relativeLayoutMainContainer = (RelativeLayout) findViewById(R.id.relativeLayoutMainContainer);
							relativeLayoutMainContainer
									.setBackgroundResource(R.drawable.welcome_gradient_man);
						}
					}
				});
		if (elneFenApplication.department == departmentType.man) {
			radioButtonMale.setChecked(true);
		}

		CheckBox checkBoxWeatherForecastOnStartup = (CheckBox) findViewById(R.id.checkBoxWeatherForecastOnStartup);
		// Only switches the box on; when the field is false the box keeps whatever state the
		// layout gives it.
		if (elneFenApplication.weatherForecastOnStartup) {
			checkBoxWeatherForecastOnStartup.setChecked(true);
		}

		CheckBox checkBoxNotShowAgain = (CheckBox) findViewById(R.id.checkBoxNotShowAgain);
		// Inverted mapping: the box means do not show again, so it is checked when
		// showWelcomeWindow is false, and the handler writes back the negation.
		if (elneFenApplication.showWelcomeWindow == false) {
			checkBoxNotShowAgain.setChecked(true);
		}

		/**
		 * Get radio buttons references
		 */
		final RadioButton radioButtonDefault = (RadioButton) findViewById(R.id.radioButtonDefault);
		// Eighteen wallpaper presets are fetched here and six plain color presets below; all 24
		// ids also appear in setRadioButtonCheckState, which is what keeps only one of them
		// checked.
		final RadioButton radioButtonPink = (RadioButton) findViewById(R.id.radioButtonPink);
		final RadioButton radioButtonNature = (RadioButton) findViewById(R.id.radioButtonNature);
		final RadioButton radioButtonZoom = (RadioButton) findViewById(R.id.radioButtonZoom);
		final RadioButton radioButtonBeach = (RadioButton) findViewById(R.id.radioButtonBeach);
		final RadioButton radioButtonSurfer = (RadioButton) findViewById(R.id.radioButtonSurfer);
		final RadioButton radioButtonSunset = (RadioButton) findViewById(R.id.radioButtonSunset);
		final RadioButton radioButtonFashion = (RadioButton) findViewById(R.id.radioButtonFashion);
		final RadioButton radioButtonLove = (RadioButton) findViewById(R.id.radioButtonLove);
		final RadioButton radioButtonZen = (RadioButton) findViewById(R.id.radioButtonZen);
		final RadioButton radioButtonCosmopolitan = (RadioButton) findViewById(R.id.radioButtonCosmopolitan);
		final RadioButton radioButtonFinancial = (RadioButton) findViewById(R.id.radioButtonFinancial);
		final RadioButton radioButtonColors = (RadioButton) findViewById(R.id.radioButtonColors);
		final RadioButton radioButtonWater = (RadioButton) findViewById(R.id.radioButtonWater);
		final RadioButton radioButtonButterfly = (RadioButton) findViewById(R.id.radioButtonButterfly);
		final RadioButton radioButtonJeans = (RadioButton) findViewById(R.id.radioButtonJeans);
		final RadioButton radioButtonGirl = (RadioButton) findViewById(R.id.radioButtonGirl);
		final RadioButton radioButtonSnake = (RadioButton) findViewById(R.id.radioButtonSnake);

		final RadioButton radioButtonWhiteColor = (RadioButton) findViewById(R.id.radioButtonWhiteColor);
		// Each color preset label joins a res_colors entry with the res_color word in parentheses;
		// for example entry A and word B give A (B), and indexes 2, 1, 10, 20, 8 and 16 must exist
		// in res_colors.
		radioButtonWhiteColor.setText(new StringBuilder(context.getResources()
				.getStringArray(R.array.res_colors)[2])
				.append(" (")
				.append(context.getResources()
						.getString(R.string.res_color)).append(")")
				.toString());
		final RadioButton radioButtonBlackColor = (RadioButton) findViewById(R.id.radioButtonBlackColor);
		radioButtonBlackColor.setText(new StringBuilder(context.getResources()
				.getStringArray(R.array.res_colors)[1])
				.append(" (")
				.append(context.getResources()
						.getString(R.string.res_color)).append(")")
				.toString());
		final RadioButton radioButtonPinkColor = (RadioButton) findViewById(R.id.radioButtonPinkColor);
		radioButtonPinkColor.setText(new StringBuilder(context.getResources()
				.getStringArray(R.array.res_colors)[10])
				.append(" (")
				.append(context.getResources()
						.getString(R.string.res_color)).append(")")
				.toString());
		final RadioButton radioButtonWineColor = (RadioButton) findViewById(R.id.radioButtonWineColor);
		radioButtonWineColor.setText(new StringBuilder(context.getResources()
				.getStringArray(R.array.res_colors)[20])
				.append(" (")
				.append(context.getResources()
						.getString(R.string.res_color)).append(")")
				.toString());
		final RadioButton radioButtonOrangeColor = (RadioButton) findViewById(R.id.radioButtonOrangeColor);
		radioButtonOrangeColor.setText(new StringBuilder(context.getResources()
				.getStringArray(R.array.res_colors)[8])
				.append(" (")
				.append(context.getResources()
						.getString(R.string.res_color)).append(")")
				.toString());
		final RadioButton radioButtonBeigeColor = (RadioButton) findViewById(R.id.radioButtonBeigeColor);
		radioButtonBeigeColor.setText(new StringBuilder(context.getResources()
				.getStringArray(R.array.res_colors)[16])
				.append(" (")
				.append(context.getResources()
						.getString(R.string.res_color)).append(")")
				.toString());

		// Every preset listener reacts only to becoming checked and then unchecks the other 23;
		// those unchecks fire the other listeners with false, which they ignore, so the calls do
		// not recurse.
		radioButtonDefault
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonDefault);
						}
					}
				});
		// Restores the saved preset; since the listener is already attached, a state change here
		// also clears any other preset checked by the layout.
		if (elneFenApplication.theme == themeType.bydefault) {
			radioButtonDefault.setChecked(true);
		}

		radioButtonPink
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonPink);
						}
					}
				});
		if (elneFenApplication.theme == themeType.pink) {
			radioButtonPink.setChecked(true);
		}

		radioButtonNature
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonNature);
						}
					}
				});
		if (elneFenApplication.theme == themeType.nature) {
			radioButtonNature.setChecked(true);
		}

		radioButtonZoom
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonZoom);
						}
					}
				});
		if (elneFenApplication.theme == themeType.zoom) {
			radioButtonZoom.setChecked(true);
		}

		radioButtonBeach
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonBeach);
						}
					}
				});
		if (elneFenApplication.theme == themeType.beach) {
			radioButtonBeach.setChecked(true);
		}

		radioButtonSurfer
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonSurfer);
						}
					}
				});
		if (elneFenApplication.theme == themeType.surfer) {
			radioButtonSurfer.setChecked(true);
		}

		radioButtonSunset
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonSunset);
						}
					}
				});
		if (elneFenApplication.theme == themeType.sunset) {
			radioButtonSunset.setChecked(true);
		}

		radioButtonFashion
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonFashion);
						}
					}
				});
		if (elneFenApplication.theme == themeType.fashion) {
			radioButtonFashion.setChecked(true);
		}

		radioButtonLove
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonLove);
						}
					}
				});
		if (elneFenApplication.theme == themeType.love) {
			radioButtonLove.setChecked(true);
		}

		radioButtonZen
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonZen);
						}
					}
				});
		if (elneFenApplication.theme == themeType.zen) {
			radioButtonZen.setChecked(true);
		}

		radioButtonCosmopolitan
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonCosmopolitan);
						}
					}
				});
		if (elneFenApplication.theme == themeType.cosmopolitan) {
			radioButtonCosmopolitan.setChecked(true);
		}

		radioButtonFinancial
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonFinancial);
						}
					}
				});
		if (elneFenApplication.theme == themeType.financial) {
			radioButtonFinancial.setChecked(true);
		}

		radioButtonColors
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonColors);
						}
					}
				});
		if (elneFenApplication.theme == themeType.colors) {
			radioButtonColors.setChecked(true);
		}

		radioButtonWater
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonWater);
						}
					}
				});
		if (elneFenApplication.theme == themeType.water) {
			radioButtonWater.setChecked(true);
		}

		radioButtonButterfly
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonButterfly);
						}
					}
				});
		if (elneFenApplication.theme == themeType.butterfly) {
			radioButtonButterfly.setChecked(true);
		}

		radioButtonJeans
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonJeans);
						}
					}
				});
		if (elneFenApplication.theme == themeType.jeans) {
			radioButtonJeans.setChecked(true);
		}

		radioButtonGirl
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonGirl);
						}
					}
				});
		if (elneFenApplication.theme == themeType.girl) {
			radioButtonGirl.setChecked(true);
		}

		radioButtonSnake
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonSnake);
						}
					}
				});
		if (elneFenApplication.theme == themeType.snake) {
			radioButtonSnake.setChecked(true);
		}

		radioButtonWhiteColor
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonWhiteColor);
						}
					}
				});
		// Color presets restore the same way; every check tests a different themeType constant, so
		// at most one of the 24 restores matches.
		if (elneFenApplication.theme == themeType.whitecolor) {
			radioButtonWhiteColor.setChecked(true);
		}

		radioButtonBlackColor
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonBlackColor);
						}
					}
				});
		if (elneFenApplication.theme == themeType.blackcolor) {
			radioButtonBlackColor.setChecked(true);
		}

		radioButtonPinkColor
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonPinkColor);
						}
					}
				});
		if (elneFenApplication.theme == themeType.pinkcolor) {
			radioButtonPinkColor.setChecked(true);
		}

		radioButtonWineColor
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonWineColor);
						}
					}
				});
		if (elneFenApplication.theme == themeType.winecolor) {
			radioButtonWineColor.setChecked(true);
		}

		radioButtonOrangeColor
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonOrangeColor);
						}
					}
				});
		if (elneFenApplication.theme == themeType.orangecolor) {
			radioButtonOrangeColor.setChecked(true);
		}

		radioButtonBeigeColor
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setRadioButtonCheckState(radioButtonBeigeColor);
						}
					}
				});
		if (elneFenApplication.theme == themeType.beigecolor) {
			radioButtonBeigeColor.setChecked(true);
		}

		// The continue view id and the loading message below come from the com.library.mapview R
		// class, so both must exist in that library's resources.
		TextView textViewContinue = (TextView) findViewById(com.library.mapview.R.id.textViewContinue);
		textViewContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setCancelable(false) keeps the back key from closing the progress dialog while
				// the worker thread runs.
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context
						.getString(com.library.mapview.R.string.res_loadingwait));
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Bitmap decoding and file saving run on this new thread, while all view changes
				// are left to the handler.
				new Thread() {
					public void run() {

						// Branches are tried in order and each needs its button checked and a
						// different current theme, so at most one runs; reselecting the saved
						// preset matches none and leaves background, colors and font as they were.
						// Each wallpaper branch sets background to wallpaper, decodes a drawable
						// into configBackgroundImage, then sets icon hue, normal, data and
						// compulsory text colors and the font name.
						if (radioButtonDefault.isChecked()
								&& elneFenApplication.theme != themeType.bydefault) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.bydefault;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_female);
							elneFenApplication.iconHueColor = 112;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.pink);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.fuchsia);

							// Constants.fontName is a static field read outside this dialog; the
							// handler calls Utils.setTypeFace only after this assignment.
							Constants.fontName = "SpicyRice.ttf";
						} else if (radioButtonPink.isChecked()
								&& elneFenApplication.theme != themeType.pink) {
							// The pink preset uses the same hue, text colors and font as the
							// default preset and differs only in its background drawable.
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.pink;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_pink);
							elneFenApplication.iconHueColor = 112;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.pink);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.fuchsia);

							Constants.fontName = "SpicyRice.ttf";
						} else if (radioButtonNature.isChecked()
								&& elneFenApplication.theme != themeType.nature) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.nature;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_nature);
							elneFenApplication.iconHueColor = 245;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.coral);
							elneFenApplication.textColorData = Color.LTGRAY;
							elneFenApplication.textColorCompulsory = Color.RED;

							Constants.fontName = "PolyGlott.ttf";
						} else if (radioButtonZoom.isChecked()
								&& elneFenApplication.theme != themeType.zoom) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.zoom;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_zoom);
							elneFenApplication.iconHueColor = 45;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.lilac);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.blue);

							Constants.fontName = "Let's Go Digital.ttf";
						} else if (radioButtonBeach.isChecked()
								&& elneFenApplication.theme != themeType.beach) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.beach;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_beach);
							elneFenApplication.iconHueColor = 390;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.beige);
							elneFenApplication.textColorData = Color.YELLOW;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.gold);

							Constants.fontName = "Freshman.ttf";
						} else if (radioButtonSurfer.isChecked()
								&& elneFenApplication.theme != themeType.surfer) {
							// Surfer shares hue 390 and the beige normal text color with beach;
							// its data color, compulsory color and font differ.
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.surfer;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_surfer);
							elneFenApplication.iconHueColor = 390;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.beige);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.coral);

							Constants.fontName = "Advert.ttf";
						} else if (radioButtonSunset.isChecked()
								&& elneFenApplication.theme != themeType.sunset) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.sunset;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_sunset);
							// Hue 360 is shared by sunset, love, zen and the white and black color
							// presets.
							elneFenApplication.iconHueColor = 360;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.gray);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.beige);

							Constants.fontName = "AudioWide.ttf";
						} else if (radioButtonFashion.isChecked()
								&& elneFenApplication.theme != themeType.fashion) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.fashion;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_fashion);
							// Fashion and snake share hue 122, pink normal text and white data
							// text; only the compulsory color and the background differ.
							elneFenApplication.iconHueColor = 122;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.pink);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.fuchsia);

							Constants.fontName = "DeliusSwashCaps.ttf";
						} else if (radioButtonLove.isChecked()
								&& elneFenApplication.theme != themeType.love) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.love;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_love);
							elneFenApplication.iconHueColor = 360;

							elneFenApplication.textColorNormal = Color.WHITE;
							elneFenApplication.textColorData = GenericUtils
									.getColorFromElementColor(elementColor.beige);
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.gold);

							Constants.fontName = "BluePlateSpecial.ttf";
						} else if (radioButtonZen.isChecked()
								&& elneFenApplication.theme != themeType.zen) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.zen;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_zen);
							elneFenApplication.iconHueColor = 360;

							elneFenApplication.textColorNormal = Color.WHITE;
							elneFenApplication.textColorData = Color.LTGRAY;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.beige);

							Constants.fontName = "Righteous.ttf";
						} else if (radioButtonCosmopolitan.isChecked()
								&& elneFenApplication.theme != themeType.cosmopolitan) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.cosmopolitan;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_cosmopolitan);
							elneFenApplication.iconHueColor = 195;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.lilac);
							elneFenApplication.textColorData = GenericUtils
									.getColorFromElementColor(elementColor.beige);
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.pink);

							Constants.fontName = "Aclonica.ttf";
						} else if (radioButtonFinancial.isChecked()
								&& elneFenApplication.theme != themeType.financial) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.financial;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_financial);
							elneFenApplication.iconHueColor = 45;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.turquoise);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = Color.GREEN;

							Constants.fontName = "CherryCreamSoda.ttf";
						} else if (radioButtonColors.isChecked()
								&& elneFenApplication.theme != themeType.colors) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.colors;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_colors);
							elneFenApplication.iconHueColor = 165;

							// Colors reuses the font name of the default and pink presets but sets
							// its own hue and text colors.
							elneFenApplication.textColorNormal = Color.YELLOW;
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.lilac);

							Constants.fontName = "SpicyRice.ttf";
						} else if (radioButtonWater.isChecked()
								&& elneFenApplication.theme != themeType.water) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.water;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_water);
							elneFenApplication.iconHueColor = 370;

							// Water takes its data text color from the silver element color, as
							// does the black color preset.
							elneFenApplication.textColorNormal = Color.WHITE;
							elneFenApplication.textColorData = GenericUtils
									.getColorFromElementColor(elementColor.silver);
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.gold);

							Constants.fontName = "PermanentMarker.ttf";
						} else if (radioButtonButterfly.isChecked()
								&& elneFenApplication.theme != themeType.butterfly) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.butterfly;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_butterfly);
							elneFenApplication.iconHueColor = 390;

							elneFenApplication.textColorNormal = Color.GREEN;
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.beige);

							Constants.fontName = "Newtow.ttf";
						} else if (radioButtonJeans.isChecked()
								&& elneFenApplication.theme != themeType.jeans) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.jeans;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_jeans);
							// Hue 45 is shared by zoom, financial and jeans.
							elneFenApplication.iconHueColor = 45;

							elneFenApplication.textColorNormal = Color.WHITE;
							elneFenApplication.textColorData = GenericUtils
									.getColorFromElementColor(elementColor.cyan);
							elneFenApplication.textColorCompulsory = Color.BLUE;

							Constants.fontName = "Galindo.ttf";
						} else if (radioButtonGirl.isChecked()
								&& elneFenApplication.theme != themeType.girl) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.girl;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_girl);
							elneFenApplication.iconHueColor = 0;

							elneFenApplication.textColorNormal = Color.WHITE;
							elneFenApplication.textColorData = Color.LTGRAY;
							elneFenApplication.textColorCompulsory = Color.CYAN;

							// Girl is the only preset whose font name is read from a string
							// resource (res_default) instead of a font file name, and the only one
							// with hue 0.
							Constants.fontName = context.getResources()
									.getString(R.string.res_default);
						} else if (radioButtonSnake.isChecked()
								&& elneFenApplication.theme != themeType.snake) {
							elneFenApplication.background = backgroundType.wallpaper;
							elneFenApplication.theme = themeType.snake;

							elneFenApplication.configBackgroundImage = GenericUtils
									.decodeResource(context.getResources(),
											R.drawable.background_snake);
							elneFenApplication.iconHueColor = 122;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.pink);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.beige);

							Constants.fontName = "DeliusSwashCaps.ttf";
						} else if (radioButtonWhiteColor.isChecked()
								&& elneFenApplication.theme != themeType.whitecolor) {
							// Color presets switch background to choosecolor and set
							// backgroundColor instead of decoding an image, so
							// configBackgroundImage is not assigned on this path; all six use the
							// same font name.
							elneFenApplication.background = backgroundType.choosecolor;
							elneFenApplication.theme = themeType.whitecolor;

							elneFenApplication.backgroundColor = Color.WHITE;
							elneFenApplication.iconHueColor = 360;

							elneFenApplication.textColorNormal = Color.BLACK;
							elneFenApplication.textColorData = GenericUtils
									.getColorFromElementColor(elementColor.beige);
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.orange);

							Constants.fontName = "DeliusSwashCaps.ttf";
						} else if (radioButtonBlackColor.isChecked()
								&& elneFenApplication.theme != themeType.blackcolor) {
							elneFenApplication.background = backgroundType.choosecolor;
							elneFenApplication.theme = themeType.blackcolor;

							elneFenApplication.backgroundColor = Color.BLACK;
							elneFenApplication.iconHueColor = 360;

							elneFenApplication.textColorNormal = Color.WHITE;
							elneFenApplication.textColorData = GenericUtils
									.getColorFromElementColor(elementColor.silver);
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.beige);

							Constants.fontName = "DeliusSwashCaps.ttf";
						} else if (radioButtonPinkColor.isChecked()
								&& elneFenApplication.theme != themeType.pinkcolor) {
							elneFenApplication.background = backgroundType.choosecolor;
							elneFenApplication.theme = themeType.pinkcolor;

							// From here on backgroundColor comes from GenericUtils element colors,
							// while the white and black presets used Color constants.
							elneFenApplication.backgroundColor = GenericUtils
									.getColorFromElementColor(elementColor.pink);
							elneFenApplication.iconHueColor = 112;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.fuchsia);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.orange);

							Constants.fontName = "DeliusSwashCaps.ttf";
						} else if (radioButtonWineColor.isChecked()
								&& elneFenApplication.theme != themeType.winecolor) {
							elneFenApplication.background = backgroundType.choosecolor;
							elneFenApplication.theme = themeType.winecolor;

							elneFenApplication.backgroundColor = GenericUtils
									.getColorFromElementColor(elementColor.wine);
							elneFenApplication.iconHueColor = 140;

							elneFenApplication.textColorNormal = Color.WHITE;
							elneFenApplication.textColorData = GenericUtils
									.getColorFromElementColor(elementColor.beige);
							elneFenApplication.textColorCompulsory = GenericUtils
									.getColorFromElementColor(elementColor.fuchsia);

							Constants.fontName = "DeliusSwashCaps.ttf";
						} else if (radioButtonOrangeColor.isChecked()
								&& elneFenApplication.theme != themeType.orangecolor) {
							elneFenApplication.background = backgroundType.choosecolor;
							elneFenApplication.theme = themeType.orangecolor;

							elneFenApplication.backgroundColor = GenericUtils
									.getColorFromElementColor(elementColor.orange);
							elneFenApplication.iconHueColor = 300;

							elneFenApplication.textColorNormal = Color.WHITE;
							elneFenApplication.textColorData = GenericUtils
									.getColorFromElementColor(elementColor.lilac);
							elneFenApplication.textColorCompulsory = Color.RED;

							Constants.fontName = "DeliusSwashCaps.ttf";
						} else if (radioButtonBeigeColor.isChecked()
								&& elneFenApplication.theme != themeType.beigecolor) {
							elneFenApplication.background = backgroundType.choosecolor;
							elneFenApplication.theme = themeType.beigecolor;

							elneFenApplication.backgroundColor = GenericUtils
									.getColorFromElementColor(elementColor.beige);
							elneFenApplication.iconHueColor = 380;

							elneFenApplication.textColorNormal = GenericUtils
									.getColorFromElementColor(elementColor.orange);
							elneFenApplication.textColorData = Color.WHITE;
							elneFenApplication.textColorCompulsory = Color.RED;

							Constants.fontName = "DeliusSwashCaps.ttf";
						}

						// Writes the held bitmap to the background file whenever
						// configBackgroundImage is non-null; on the wallpaper path the handler
						// clears that field afterwards.
						if (elneFenApplication.configBackgroundImage != null) {
							Utils
									.saveBitmapToBackgroundFile(elneFenApplication.configBackgroundImage);
						}
						// Sent only after every field above is written, so the handler sees the
						// new preset; the message carries no data and uses what 0.
						handler.sendEmptyMessage(0);

						// Closes the progress dialog this thread's click created, right after
						// posting to the handler.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

					}
				}.start();

			}
		});

	}

	/**
	 * Set checked state for each radiobutton
	 * 
	 * @param currentRadioButton
	 *            current radio button
	 */
	private void setRadioButtonCheckState(RadioButton currentRadioButton) {
		// Lists all 24 preset ids; a preset added to the layout must be added here or it would
		// stay checked next to a newer choice.
		int[] resRadioButtons = { R.id.radioButtonDefault,
				R.id.radioButtonPink, R.id.radioButtonNature,
				R.id.radioButtonZoom, R.id.radioButtonBeach,
				R.id.radioButtonSurfer, R.id.radioButtonSunset,
				R.id.radioButtonFashion, R.id.radioButtonLove,
				R.id.radioButtonZen, R.id.radioButtonCosmopolitan,
				R.id.radioButtonFinancial, R.id.radioButtonColors,
				R.id.radioButtonWater, R.id.radioButtonButterfly,
				R.id.radioButtonJeans, R.id.radioButtonGirl,
				R.id.radioButtonSnake, R.id.radioButtonWhiteColor,
				R.id.radioButtonBlackColor, R.id.radioButtonPinkColor,
				R.id.radioButtonWineColor, R.id.radioButtonOrangeColor,
				R.id.radioButtonBeigeColor };
		// Unchecks every button that is not the same object as currentRadioButton; the reference
		// test works because findViewById returns the same view instance each time. Example:
		// checking zen leaves zen checked and sets the other 23 to false. Every listed id must
		// exist in this layout, otherwise findViewById returns null and setChecked throws.
		for (int resRadioButton : resRadioButtons) {
			RadioButton radioButton = (RadioButton) findViewById(resRadioButton);
			if (currentRadioButton != radioButton) {
				radioButton.setChecked(false);
			}
		}
	}

	/**
	 * Handler in charge of displays the choosen theme
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler constructor binds to the looper of the thread that builds the
		// dialog, so views are changed and the dialog is dismissed on that thread rather than on
		// the worker.
		@Override
		public void handleMessage(Message msg) {

			// Color presets drop any image and show the plain color at full opacity, alpha 255.
			if (elneFenApplication.background == backgroundType.choosecolor) {
				imageViewBackground.setImageDrawable(null);
				imageViewBackground
						.setBackgroundColor(elneFenApplication.backgroundColor);
				imageViewBackground.setAlpha(255);
			} else {
				// Wallpaper presets clear the in-memory bitmap first and then ask the application
				// for the background drawable; if it returns null the view keeps its previous
				// look. A non-null drawable is shown over a transparent background at alpha 150 of
				// 255, about 59 percent opacity.
				elneFenApplication.configBackgroundImage = null;
				Drawable background = elneFenApplication
						.getBackground(context);
				if (background != null) {
					imageViewBackground.setImageDrawable(background);
					imageViewBackground
							.setBackgroundColor(Color.TRANSPARENT);
					imageViewBackground.setAlpha(150);
				}
			}

			// The department is copied from the radio buttons only here; when neither is checked
			// the field keeps its earlier value.
			RadioButton radioButtonFemale = (RadioButton) findViewById(R.id.radioButtonFemale);
			if (radioButtonFemale.isChecked()) {
				elneFenApplication.department = departmentType.woman;
			}

			RadioButton radioButtonMale = (RadioButton) findViewById(R.id.radioButtonMale);
			if (radioButtonMale.isChecked()) {
				elneFenApplication.department = departmentType.man;
			}

			// Unlike the restore in onCreate, both checkboxes are always written back, so
			// unchecking either one clears its field.
			CheckBox checkBoxWeatherForecastOnStartup = (CheckBox) findViewById(R.id.checkBoxWeatherForecastOnStartup);
			elneFenApplication.weatherForecastOnStartup = checkBoxWeatherForecastOnStartup
					.isChecked();

			CheckBox checkBoxNotShowAgain = (CheckBox) findViewById(R.id.checkBoxNotShowAgain);
			elneFenApplication.showWelcomeWindow = !checkBoxNotShowAgain
					.isChecked();

			// The stored context must be a BasicActivity; any other context throws
			// ClassCastException here, after the preset fields were already changed.
			BasicActivity basicActivity = (BasicActivity) context;
			// Persisting runs after every field above is set, so the saved preferences include the
			// new preset, department and checkbox values.
			basicActivity.persistPreferences(false, false);

			// Applies the font name that the worker thread stored in Constants.fontName before it
			// posted the message.
			Utils.setTypeFace(context);

			basicActivity.RefreshColors();

			// Set after the preferences were persisted, so the persist call above sees this flag
			// only as it was before the dialog.
			elneFenApplication.isStartWizzardFinish = true;

			// Closing the dialog is the last step, after persisting and refreshing, so a failure
			// in any earlier step leaves the dialog open.
			dismiss();
		}
	};

}
