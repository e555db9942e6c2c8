/*
 * Lets the user edit display and behaviour settings in one modal AlertDialog that the constructor
 * builds and shows: model figure, background, text colours, icon hue, font, theme, department,
 * season filter, startup forecast, search radius and a password. Edits go into this object's
 * fields. The model and background galleries keep two values each: the latest click in model or
 * background, and the settled choice in oldModel or oldBackground. A settled choice changes either
 * at once for stock entries or when a picked image or colour comes back. Pickers, the hosting
 * activity and a worker thread report back through listeners and a main-thread Handler, and each
 * of these rebuilds the affected gallery. Accept copies the settled values into
 * ElneFenApplication, updates the caller's views, persists and refreshes the activity; Cancel only
 * clears the working background image and the opening flag.
 */
package com.elnefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.library.generic.GenericConstants;
import com.library.generic.GenericConstants.elementColor;
import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.io.IOException;

/**
 * Builds and shows the settings dialog from inside the constructor. Every edit is held in this
 * object's fields until Accept copies it into ElneFenApplication. The context must be a
 * BasicActivity, because the constructor and the Accept handler both cast it.
 */
public class ConfigDialog {

    /**
     * Also serves as the BasicActivity that receives listener registrations and the final persist
     * call. The helper methods and the Handler read it after the constructor has returned, so it
     * must stay set for the dialog's lifetime.
     */
    private Context context;
    private ElneFenApplication elneFenApplication;
    /**
     * Root of the inflated layout. Every later findViewById searches under it, including those in
     * listeners, helpers and the Handler, so it has to be assigned before anything else touches a
     * widget.
     */
    private View view;

    private CheckBox checkBoxShowGrid;

    /**
     * Working hair and skin colours. getChooseModels passes both to Utils.modelWithChangeColor
     * when it draws the female and male thumbnails, so the gallery previews them before Accept
     * stores them.
     */
    private int modelHairColor;
    private int modelSkinColor;
    /**
     * model follows the latest gallery click, even for a camera, gallery or search entry whose
     * image has not come back yet. oldModel changes only once a choice is settled. Accept saves
     * oldModel, and the gallery snaps back to it after each click.
     */
    private ElneFenApplication.modelType model;
    private ElneFenApplication.modelType oldModel;
    private Gallery galleryModel;

    /**
     * Same split as for the model: background tracks the latest click, and oldBackground holds the
     * settled kind that Accept saves and the gallery returns to.
     */
    private ElneFenApplication.backgroundType background;
    private ElneFenApplication.backgroundType oldBackground;
    /**
     * Colour used when the settled background is choosecolor. It seeds ColorDialog, and Accept
     * converts it back to an int with getColorFromElementColor.
     */
    private GenericConstants.elementColor backgroundColor;
    private Gallery galleryBackground;

    /**
     * Each text colour is held as an elementColor so that its ordinal can index the res_colors
     * name array shown on the matching button.
     */
    private GenericConstants.elementColor textColorNormal;
    private Button buttonColorNormal;

    private GenericConstants.elementColor textColorData;
    private Button buttonColorData;

    private GenericConstants.elementColor textColorCompulsory;
    private Button buttonColorCompulsory;

    private Spinner spinnerFont;

    private RadioButton radioButtonFemale;
    private RadioButton radioButtonMale;

    private CheckBox checkBoxFilterBySeason;
    private CheckBox checkBoxWeatherForecastOnStartup;

    /**
     * The spinner position stands for a themeType ordinal, both in the delayed theme listener and
     * on Accept.
     */
    private Spinner spinnerTheme;

    /**
     * These three are assigned only after the dialog is shown. Their listeners call
     * RefreshButtons, which needs the dialog's positive button, and the Accept handler that reads
     * them cannot run before that point.
     */
    private CheckBox checkBoxUsePassword;
    private EditText editTextPassword;
    private EditText editTextRePassword;

    /**
     * Builds every section, wires its listeners, creates and shows the dialog, then wires the
     * password fields and applies the current typeface to the labels. The three image views and
     * the grid view belong to the caller and are touched only on Accept. imageViewModel and
     * gridLinesView are checked for null there, while imageViewBackground is used without a check.
     * The suppression covers deprecated platform calls used below, such as getDrawable, the
     * BitmapDrawable bitmap constructor and Display.getWidth.
     */
    @SuppressWarnings("deprecation")
    public ConfigDialog(final Context context, final ElneFenApplication elneFenApplication, final ImageView imageViewBackground, final ImageView imageViewModel, final GridLinesView gridLinesView) {

        this.context = context;
        this.elneFenApplication = elneFenApplication;

        //Config Dialog
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with no parent because the AlertDialog adopts it once setView is called further
        // down.
        view = li.inflate(R.layout.configdialog, null);

        //Grid Lines
        checkBoxShowGrid = (CheckBox) view.findViewById(R.id.checkBoxShowGrid);
        // Checkboxes and radio buttons start from the application's current values, and their
        // state is read back only on Accept.
        checkBoxShowGrid.setChecked(elneFenApplication.grid);

        //Models
        modelHairColor = elneFenApplication.modelHairColor;
        modelSkinColor = elneFenApplication.modelSkinColor;

        model = elneFenApplication.model;
        oldModel = model;

        // configModelImage and configBackgroundImage are the working images for camera, gallery
        // and search picks. They are loaded from the saved files here so that getChooseModels and
        // getChooseWallpapers can show the current picture. Accept writes them back to those files
        // and then sets both to null.
        elneFenApplication.configModelImage = Utils.loadBitmapFromModelFile();

        // A gallery position stands for a modelType ordinal: clicks map back with
        // values()[position], and selection uses model.ordinal(). getChooseModels must therefore
        // build its entries in enum order.
        ChooseWallpaper[] chooseModels = getChooseModels(context, elneFenApplication);
        final ChooseWallpaperAdapter chooseModelAdapter = new ChooseWallpaperAdapter(context, elneFenApplication, chooseModels);
        galleryModel = (Gallery) view.findViewById(R.id.galleryModels);
        galleryModel.setAdapter(chooseModelAdapter);
        // Highlights only the centred item. The border is cleared from every child currently
        // attached to the gallery, then drawn on the newly selected view.
        galleryModel.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //Deselect all
                for (int i = 0; i < galleryModel.getChildCount(); i++) {
                    galleryModel.getChildAt(i).setBackgroundResource(0);
                }

                view.setBackgroundResource(R.drawable.calendartodayschedulerborder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        galleryModel.setOnItemClickListener(new Gallery.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                final int resPosition = position;
                // model takes the click at once. For picker entries oldModel is left alone, so the
                // snap-back timer and Accept still use the last settled figure.
                model = ElneFenApplication.modelType.values()[resPosition];

                // After 200 ms the gallery scrolls back to whatever oldModel is at that moment.
                // For female, male and white, the default branch below has already set oldModel to
                // the click, so the scroll keeps it. For camera, gallery and search, the scroll
                // returns to the previous choice until ConfigModelImageChanged settles the new
                // one.
                new CountDownTimer(200, 100) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (galleryModel != null) {
                            galleryModel.setSelection(oldModel.ordinal(), true);
                        }
                    }
                }.start();

                // Looked up inside the click because the hair and skin button locals are declared
                // later in the constructor and are not in scope here. The same ids yield the same
                // views under the root.
                final Button buttonHairColor = (Button) view.findViewById(R.id.buttonHairColor);
                final Button buttonSkinColor = (Button) view.findViewById(R.id.buttonSkinColor);

                // Picker entries hand off to the application, which reports back through the
                // activity's ConfigModelImageChanged callback. The colour buttons are turned off
                // because only the female and male thumbnails are recoloured in getChooseModels.
                switch (ElneFenApplication.modelType.values()[resPosition]) {
                    case camera:
                        elneFenApplication.TakePhotoFromCameraLowResolution(context, 18);
                        buttonHairColor.setEnabled(false);
                        buttonSkinColor.setEnabled(false);
                        break;

                    case gallery:
                        elneFenApplication.SelectPhotoFromGallery(context, ElneFenApplication.selectPhotoDestinationTypes.config_model);
                        buttonHairColor.setEnabled(false);
                        buttonSkinColor.setEnabled(false);
                        break;

                    case search:
                        // Offline, a search click only disables the colour buttons and runs the
                        // snap-back. getChooseModels also draws that entry dimmed.
                        if (GenericUtils.isOnline(context)) {
                            elneFenApplication.SelectPhotoFromInternet(context, ElneFenApplication.selectPhotoDestinationTypes.config_model);
                        }
                        buttonHairColor.setEnabled(false);
                        buttonSkinColor.setEnabled(false);
                        break;

                    default:
                        // Stock figures are settled immediately. White turns the colour buttons
                        // off and the other stock figures turn them on. Example: clicking position
                        // 1 sets model to values()[1] and oldModel to the same value, so 200 ms
                        // later the timer selects position 1 again and the click sticks.
                        oldModel = model;

                        if (model == ElneFenApplication.modelType.white) {
                            buttonHairColor.setEnabled(false);
                            buttonSkinColor.setEnabled(false);
                        } else {
                            buttonHairColor.setEnabled(true);
                            buttonSkinColor.setEnabled(true);
                        }
                        break;
                }
            }
        });

        // The stored model is selected first, and then the border is drawn directly. This first
        // selection may not have reached the item-selected listener yet, so the border would
        // otherwise be missing.
        galleryModel.setSelection(elneFenApplication.model.ordinal(), true);
        galleryModel.getSelectedView().setBackgroundResource(R.drawable.calendartodayschedulerborder);

        ((BasicActivity) context).setOnConfigModelImageChangedListener(new BasicActivity.OnConfigModelImageChangedListener() {
            @Override
            public void ConfigModelImageChanged() {
                ChooseWallpaper[] chooseModels = getChooseModels(context, elneFenApplication);
                ChooseWallpaperAdapter chooseModelAdapter = new ChooseWallpaperAdapter(context, elneFenApplication, chooseModels);
                galleryModel = (Gallery) view.findViewById(R.id.galleryModels);
                galleryModel.setAdapter(chooseModelAdapter);
                galleryModel.setSelection(model.ordinal(), true);

                oldModel = model;
            }
        });

        //Background
        background = elneFenApplication.background;
        oldBackground = background;

        elneFenApplication.configBackgroundImage = Utils.loadBitmapFromBackgroundFile();

        // The stored int colour is turned into an elementColor so it can seed ColorDialog and be
        // converted back on Accept.
        backgroundColor = GenericUtils.getElementColorFromColor(elneFenApplication.backgroundColor);

        // getChooseWallpapers places colour, wallpaper, camera, gallery and search at positions 0
        // to 4, and clicks map a position back through values()[position]. The backgroundType
        // order therefore has to match that layout.
        ChooseWallpaper[] chooseWallpapers = getChooseWallpapers(context, elneFenApplication);
        final ChooseWallpaperAdapter chooseWallpaperAdapter = new ChooseWallpaperAdapter(context, elneFenApplication, chooseWallpapers);
        galleryBackground = (Gallery) view.findViewById(R.id.galleryBackgrounds);
        galleryBackground.setAdapter(chooseWallpaperAdapter);
        galleryBackground.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //Deselect all
                for (int i = 0; i < galleryBackground.getChildCount(); i++) {
                    galleryBackground.getChildAt(i).setBackgroundResource(0);
                }

                view.setBackgroundResource(R.drawable.calendartodayschedulerborder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        galleryBackground.setOnItemClickListener(new Gallery.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                final int resPosition = position;
                // As with models, background follows the click while oldBackground stays on the
                // settled kind until a colour, image or wallpaper actually arrives.
                background = ElneFenApplication.backgroundType.values()[resPosition];

                // Snaps the gallery back to oldBackground after 200 ms. Every branch below settles
                // only later, through the colour listener, the activity callback or the Handler.
                // Until one of those fires, the gallery shows the previous background.
                new CountDownTimer(200, 100) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (galleryBackground != null) {
                            galleryBackground.setSelection(oldBackground.ordinal(), true);
                        }
                    }
                }.start();

                switch (ElneFenApplication.backgroundType.values()[resPosition]) {
                    case choosecolor:
                        // The colour picker starts from the working colour. On a pick, the gallery
                        // is rebuilt so that its entries reflect the new state, and choosecolor
                        // becomes the settled background.
                        ColorDialog colorDialog = new ColorDialog(context, backgroundColor);
                        colorDialog.setOnColorChangedListener(new ColorDialog.OnColorChangedListener() {
                            @Override
                            public void colorChanged(GenericConstants.elementColor elementColor) {

                                backgroundColor = elementColor;

                                ChooseWallpaper[] chooseWallpapers = getChooseWallpapers(context, elneFenApplication);
                                ChooseWallpaperAdapter chooseWallpaperAdapter = new ChooseWallpaperAdapter(context, elneFenApplication, chooseWallpapers);
                                galleryBackground = (Gallery) view.findViewById(R.id.galleryBackgrounds);
                                galleryBackground.setAdapter(chooseWallpaperAdapter);
                                galleryBackground.setSelection(background.ordinal(), true);
                                oldBackground = background;
                            }
                        });
                        colorDialog.show();
                        break;

                    case camera:
                        // As with models, camera, gallery and search hand off to the application.
                        // Completion arrives through ConfigBackgroundImageChanged, which calls
                        // SetBackground.
                        elneFenApplication.TakePhotoFromCameraLowResolution(context, 14);
                        break;

                    case gallery:
                        elneFenApplication.SelectPhotoFromGallery(context, ElneFenApplication.selectPhotoDestinationTypes.config_background);
                        break;

                    case search:
                        if (GenericUtils.isOnline(context)) {
                            elneFenApplication.SelectPhotoFromInternet(context, ElneFenApplication.selectPhotoDestinationTypes.config_background);
                        }
                        break;

                    case wallpaper:
                        if (GenericUtils.isOnline(context)) {
                            // Wallpaper browsing needs the network, so offline the click only
                            // triggers the snap-back. getChooseWallpapers also draws this entry
                            // dimmed.
                            WallpaperDialog wallpaperDialog = new WallpaperDialog(context);
                            wallpaperDialog.setOnWallpaperChangedListener(new WallpaperDialog.OnWallpaperChangedListener() {
                                public void wallpaperChanged(final String wallpaper) {
                                    // The progress dialog cannot be cancelled, so the user cannot
                                    // touch the config dialog while the image decodes.
                                    progressDialog = new ProgressDialog(context);
                                    progressDialog.setMessage(context.getString(com.library.mapview.R.string.res_loadingwait));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    // Decoding runs on a worker thread so that the UI thread stays
                                    // free during the load.
                                    Thread t = new Thread() {
                                        public void run() {
                                            // The chosen name has "_small" removed before
                                            // decoding, so the stored image comes from that
                                            // altered name rather than the one shown in the
                                            // picker.
                                            elneFenApplication.configBackgroundImage = GenericUtils.decodeStream(wallpaper.replace("_small", ""), 240, 400);
                                            // Gallery changes have to happen on the UI thread, so
                                            // the worker only posts a message. The message code is
                                            // ignored: the Handler always rebuilds the gallery and
                                            // settles the pending background.
                                            handler.sendEmptyMessage(0);
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    };
                                    t.start();
                                }
                            });
                            wallpaperDialog.show();
                        }
                        break;
                }
            }
        });

        // Same start-up steps as for the model gallery: select the stored kind, then draw its
        // border by hand.
        galleryBackground.setSelection(background.ordinal(), true);
        galleryBackground.getSelectedView().setBackgroundResource(R.drawable.calendartodayschedulerborder);

        ((BasicActivity) context).setOnConfigBackgroundImageChangedListener(new BasicActivity.OnConfigBackgroundImageChangedListener() {
            @Override
            public void ConfigBackgroundImageChanged() {
                SetBackground();
            }
        });

        //Colors
        textColorNormal = GenericUtils.getElementColorFromColor(elneFenApplication.textColorNormal);
        buttonColorNormal = (Button) view.findViewById(R.id.buttonColorNormal);
        buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
        // A pick changes only this object's field and the button label. Accept converts the field
        // to an int for ElneFenApplication.
        buttonColorNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ColorDialog colorDialog = new ColorDialog(context, textColorNormal);
                colorDialog.setOnColorChangedListener(new ColorDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(GenericConstants.elementColor elementColor) {
                        textColorNormal = elementColor;
                        buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                    }
                });
                colorDialog.show();
            }
        });

        // Same pattern for the data text colour: the picker callback keeps the field and the
        // button label in step.
        textColorData = GenericUtils.getElementColorFromColor(elneFenApplication.textColorData);
        buttonColorData = (Button) view.findViewById(R.id.buttonColorData);
        buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
        buttonColorData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ColorDialog colorDialog = new ColorDialog(context, textColorData);
                colorDialog.setOnColorChangedListener(new ColorDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(GenericConstants.elementColor elementColor) {
                        textColorData = elementColor;
                        buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                    }
                });
                colorDialog.show();
            }
        });

        // Same pattern again for the compulsory text colour.
        textColorCompulsory = GenericUtils.getElementColorFromColor(elneFenApplication.textColorCompulsory);
        buttonColorCompulsory = (Button) view.findViewById(R.id.buttonColorCompulsory);
        buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
        buttonColorCompulsory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ColorDialog colorDialog = new ColorDialog(context, textColorCompulsory);
                colorDialog.setOnColorChangedListener(new ColorDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(GenericConstants.elementColor elementColor) {
                        textColorCompulsory = elementColor;
                        buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                    }
                });
                colorDialog.show();
            }
        });

        //Colors Models
        Button buttonHairColor = (Button) view.findViewById(R.id.buttonHairColor);
        buttonHairColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picker offers Utils.hairColors and starts from the working colour. A pick
                // rebuilds the model adapter so that the female and male thumbnails are redrawn
                // with it.
                ColorModelDialog colorModelDialog = new ColorModelDialog(context, modelHairColor, Utils.hairColors);
                colorModelDialog.setOnColorModelChangedListener(new ColorModelDialog.OnColorModelChangedListener() {
                    @Override
                    public void colorModelChanged(int color) {
                        modelHairColor = color;

                        ChooseWallpaper[] chooseModels = getChooseModels(context, elneFenApplication);
                        ChooseWallpaperAdapter chooseModelAdapter = new ChooseWallpaperAdapter(context, elneFenApplication, chooseModels);
                        galleryModel.setAdapter(chooseModelAdapter);
                    }
                });
                colorModelDialog.show();
            }
        });

        Button buttonSkinColor = (Button) view.findViewById(R.id.buttonSkinColor);
        buttonSkinColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same as the hair button, with Utils.skinColors. Both colours reach each
                // recoloured thumbnail because getChooseModels always passes them together.
                ColorModelDialog colorModelDialog = new ColorModelDialog(context, modelSkinColor, Utils.skinColors);
                colorModelDialog.setOnColorModelChangedListener(new ColorModelDialog.OnColorModelChangedListener() {
                    @Override
                    public void colorModelChanged(int color) {
                        modelSkinColor = color;

                        ChooseWallpaper[] chooseModels = getChooseModels(context, elneFenApplication);
                        ChooseWallpaperAdapter chooseModelAdapter = new ChooseWallpaperAdapter(context, elneFenApplication, chooseModels);
                        galleryModel.setAdapter(chooseModelAdapter);
                    }
                });
                colorModelDialog.show();
            }
        });

        // Initial button state. Recolouring is offered only for the female and male figures, which
        // matches the rule the gallery click applies later.
        if (model != ElneFenApplication.modelType.female && model != ElneFenApplication.modelType.male) {
            buttonHairColor.setEnabled(false);
            buttonSkinColor.setEnabled(false);
        }

        //Hue
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarHue);
        // Moving the slider tints the four sample icons through the hue filter. The bar's progress
        // is the value Accept stores in iconHueColor.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                ImageButton imageButton1 = (ImageButton) view.findViewById(R.id.imageButtonHueTest1);
                imageButton1.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(progress));

                ImageButton imageButton2 = (ImageButton) view.findViewById(R.id.imageButtonHueTest2);
                imageButton2.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(progress));

                ImageButton imageButton3 = (ImageButton) view.findViewById(R.id.imageButtonHueTest3);
                imageButton3.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(progress));

                ImageButton imageButton4 = (ImageButton) view.findViewById(R.id.imageButtonHueTest4);
                imageButton4.setColorFilter(GenericUtils.GetColorMatrixColorFilterFromHue(progress));
            }
        });
        // Set after the listener is attached. When the stored value differs from the bar's
        // starting progress, the listener fires and the samples show the stored hue on open.
        seekBar.setProgress(elneFenApplication.iconHueColor);

        //Font
        String[] font_list = null;
        try {
            font_list = context.getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] fonts = new String[font_list.length + 1];
        fonts[0] = view.getResources().getString(R.string.res_default);
        for (int i = 0; i < font_list.length; i++) {
            fonts[i + 1] = font_list[i];
        }

        //Size
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            //No remove fonts
        } else {
            //SMALL OR NORMAL SCREENS
            String[] font_list_aux = fonts.clone();
            // The new array is four shorter, and the copy skips four fixed file names, so it is
            // filled exactly when each of those names appears once. Example: 10 entries with all
            // four present keep 6, written at x = 0 to 5 in their original order.
            fonts = new String[fonts.length - 4];
            int x = 0;
            for (int i = 0; i < font_list_aux.length; i++) {
                if (font_list_aux[i].equals("GameCubenDualSet.ttf")) {
                } else if (font_list_aux[i].equals("Plymdale.otf")) {
                } else if (font_list_aux[i].equals("Mama.ttf")) {
                } else if (font_list_aux[i].equals("Indubitably.ttf")) {
                } else {
                    fonts[x] = font_list_aux[i];
                    x++;
                }
            }
        }

        spinnerFont = (Spinner) view.findViewById(R.id.spinnerFont);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, fonts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFont.setAdapter(adapter);

        // Preselects the current font by name. If the name is not in the list, for instance a font
        // dropped on a small screen, the spinner stays on its first entry.
        SetFont(Constants.fontName);

        spinnerFont.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Typeface typeface = Typeface.DEFAULT;
                if (arg2 > 0) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + spinnerFont.getSelectedItem().toString());
                }

                TextView textView1 = (TextView) view.findViewById(R.id.textViewFontTest1);
                textView1.setTypeface(typeface);
                TextView textView2 = (TextView) view.findViewById(R.id.textViewFontTest2);
                textView2.setTypeface(typeface);
                TextView textView3 = (TextView) view.findViewById(R.id.textViewFontTest3);
                textView3.setTypeface(typeface);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        radioButtonFemale = (RadioButton) view.findViewById(R.id.radioButtonFemale);
        // Labels come from res_departaments, with index 0 for woman and 1 for man. If the stored
        // department is neither, no button starts checked, and Accept then leaves department
        // unchanged.
        radioButtonFemale.setText(context.getResources().getStringArray(R.array.res_departaments)[0]);
        if (elneFenApplication.department == departmentType.woman) {
            radioButtonFemale.setChecked(true);
        }

        radioButtonMale = (RadioButton) view.findViewById(R.id.radioButtonMale);
        radioButtonMale.setText(context.getResources().getStringArray(R.array.res_departaments)[1]);
        if (elneFenApplication.department == departmentType.man) {
            radioButtonMale.setChecked(true);
        }

        checkBoxFilterBySeason = (CheckBox) view.findViewById(R.id.checkBoxFilterBySeason);
        checkBoxFilterBySeason.setChecked(elneFenApplication.filterBySeason);

        checkBoxWeatherForecastOnStartup = (CheckBox) view.findViewById(R.id.checkBoxWeatherForecastOnStartup);
        checkBoxWeatherForecastOnStartup.setChecked(elneFenApplication.weatherForecastOnStartup);

        // Unlinking clears the stored key and secret on the application object at once, not on
        // Accept, so Cancel does not bring them back. The button starts disabled only when both
        // values are already null.
        final Button button = (Button) view.findViewById(R.id.buttonUnlinkDropbox);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                elneFenApplication.dropboxAccessKey = null;
                elneFenApplication.dropboxAccessSecret = null;
                button.setEnabled(false);
            }
        });
        if (elneFenApplication.dropboxAccessKey == null && elneFenApplication.dropboxAccessSecret == null) {
            button.setEnabled(false);
        }

        SeekBar seekBarSearchRadius = (SeekBar) view.findViewById(R.id.seekBarRadius);
        // Progress is set before the listener is attached, so the label is written by hand just
        // below rather than by the listener.
        seekBarSearchRadius.setProgress(elneFenApplication.radius);
        seekBarSearchRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                TextView textViewRadius = (TextView) view.findViewById(R.id.textViewRadius);
                // res_searchradius is a format string that receives the current progress as its
                // argument.
                textViewRadius.setText(String.format(context.getString(R.string.res_searchradius), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView textViewRadius = (TextView) view.findViewById(R.id.textViewRadius);
        textViewRadius.setText(String.format(context.getString(R.string.res_searchradius), elneFenApplication.radius));

        //Themes
        String[] themes = new String[ElneFenApplication.themeType.values().length];
        themes[0] = view.getResources().getString(R.string.res_default);
        themes[1] = view.getResources().getString(R.string.res_pink);
        themes[2] = view.getResources().getString(R.string.res_nature);
        themes[3] = view.getResources().getString(R.string.res_zoom);
        themes[4] = view.getResources().getString(R.string.res_beach);
        themes[5] = view.getResources().getString(R.string.res_surfer);
        themes[6] = view.getResources().getString(R.string.res_sunset);
        themes[7] = view.getResources().getString(R.string.res_fashion);
        themes[8] = view.getResources().getString(R.string.res_love);
        themes[9] = view.getResources().getString(R.string.res_zen);
        themes[10] = view.getResources().getString(R.string.res_cosmopolitan);
        themes[11] = view.getResources().getString(R.string.res_financial);
        themes[12] = view.getResources().getString(R.string.res_colors);
        themes[13] = view.getResources().getString(R.string.res_water);
        themes[14] = view.getResources().getString(R.string.res_butterfly);
        themes[15] = view.getResources().getString(R.string.res_jeans);
        themes[16] = view.getResources().getString(R.string.res_girl);
        themes[17] = view.getResources().getString(R.string.res_snake);
        themes[18] = view.getResources().getStringArray(R.array.res_colors)[2] + " (" + view.getResources().getString(R.string.res_color) + ")";
        themes[19] = view.getResources().getStringArray(R.array.res_colors)[1] + " (" + view.getResources().getString(R.string.res_color) + ")";
        themes[20] = view.getResources().getStringArray(R.array.res_colors)[10] + " (" + view.getResources().getString(R.string.res_color) + ")";
        themes[21] = view.getResources().getStringArray(R.array.res_colors)[20] + " (" + view.getResources().getString(R.string.res_color) + ")";
        themes[22] = view.getResources().getStringArray(R.array.res_colors)[8] + " (" + view.getResources().getString(R.string.res_color) + ")";
        themes[23] = view.getResources().getStringArray(R.array.res_colors)[16] + " (" + view.getResources().getString(R.string.res_color) + ")";
        spinnerTheme = (Spinner) view.findViewById(R.id.spinnerTheme);

        ArrayAdapter<String> adapterTheme = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, themes);
        adapterTheme.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTheme.setAdapter(adapterTheme);

        // Selected before any listener exists, so opening the dialog does not apply the stored
        // theme over the current settings.
        spinnerTheme.setSelection(elneFenApplication.theme.ordinal());

        // The theme listener is attached 200 ms later. Otherwise the selection event the spinner
        // sends for its initial position would be caught and would overwrite the colours, font and
        // background just loaded. Only selections made after the delay apply a theme.
        new CountDownTimer(200, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (spinnerTheme != null) {
                    spinnerTheme.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            // A theme rewrites only working values: background kind and image,
                            // icon hue, the three text colours with their button labels, and the
                            // font. None of it reaches ElneFenApplication until Accept, except
                            // configBackgroundImage, which is the shared working image.
                            switch (ElneFenApplication.themeType.values()[arg2]) {
                                case bydefault:
                                    // Wallpaper themes decode a bundled drawable into
                                    // configBackgroundImage and set background to wallpaper.
                                    // SetBackground then rebuilds the gallery, whose wallpaper
                                    // entry shows that image, and settles oldBackground so that
                                    // Accept keeps it.
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_female);
                                    SetBackground();
                                    // Setting the hue slider runs its listener, so the sample
                                    // icons follow the theme too.
                                    seekBar.setProgress(112);
                                    textColorNormal = elementColor.pink;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    // Plain Android colours go through getElementColorFromColor so
                                    // that, like the named constants, they can index res_colors
                                    // for the button label.
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.fuchsia;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    // SetFont selects the spinner entry with exactly this file
                                    // name, which runs the font listener and updates the sample
                                    // lines. If the name was removed for a small screen, the font
                                    // selection stays as it was.
                                    SetFont("SpicyRice.ttf");
                                    break;

                                case pink:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_pink);
                                    SetBackground();
                                    seekBar.setProgress(112);
                                    textColorNormal = elementColor.pink;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.fuchsia;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("SpicyRice.ttf");
                                    break;

                                case nature:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_nature);
                                    SetBackground();
                                    seekBar.setProgress(245);
                                    textColorNormal = elementColor.coral;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.LTGRAY);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = GenericUtils.getElementColorFromColor(Color.RED);
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("PolyGlott.ttf");
                                    break;

                                case zoom:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_zoom);
                                    SetBackground();
                                    seekBar.setProgress(45);
                                    textColorNormal = elementColor.lilac;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.blue;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("Let's Go Digital.ttf");
                                    break;

                                case beach:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_beach);
                                    SetBackground();
                                    seekBar.setProgress(390);
                                    textColorNormal = elementColor.beige;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.YELLOW);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.gold;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("Freshman.ttf");
                                    break;

                                case surfer:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_surfer);
                                    SetBackground();
                                    seekBar.setProgress(390);
                                    textColorNormal = elementColor.beige;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.coral;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("Advert.ttf");
                                    break;

                                case sunset:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_sunset);
                                    SetBackground();
                                    seekBar.setProgress(360);
                                    textColorNormal = elementColor.gray;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.beige;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("AudioWide.ttf");
                                    break;

                                case fashion:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_fashion);
                                    SetBackground();
                                    seekBar.setProgress(122);
                                    textColorNormal = elementColor.pink;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.fuchsia;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("DeliusSwashCaps.ttf");
                                    break;

                                case love:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_love);
                                    SetBackground();
                                    seekBar.setProgress(360);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = elementColor.beige;
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.gold;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("BluePlateSpecial.ttf");
                                    break;

                                case zen:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_zen);
                                    SetBackground();
                                    seekBar.setProgress(360);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.LTGRAY);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.beige;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("Righteous.ttf");
                                    break;

                                case cosmopolitan:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_cosmopolitan);
                                    SetBackground();
                                    seekBar.setProgress(195);
                                    textColorNormal = elementColor.lilac;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = elementColor.beige;
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.pink;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("Aclonica.ttf");
                                    break;

                                case financial:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_financial);
                                    SetBackground();
                                    seekBar.setProgress(45);
                                    textColorNormal = elementColor.turquoise;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = GenericUtils.getElementColorFromColor(Color.GREEN);
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("CherryCreamSoda.ttf");
                                    break;

                                case colors:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_colors);
                                    SetBackground();
                                    seekBar.setProgress(165);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.YELLOW);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.lilac;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("SpicyRice.ttf");
                                    break;

                                case water:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_water);
                                    SetBackground();
                                    seekBar.setProgress(370);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = elementColor.silver;
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.gold;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("PermanentMarker.ttf");
                                    break;

                                case butterfly:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_butterfly);
                                    SetBackground();
                                    seekBar.setProgress(390);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.GREEN);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.beige;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("Newtow.ttf");
                                    break;

                                case jeans:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_jeans);
                                    SetBackground();
                                    seekBar.setProgress(45);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = elementColor.cyan;
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = GenericUtils.getElementColorFromColor(Color.BLUE);
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("Galindo.ttf");
                                    break;

                                case girl:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_girl);
                                    SetBackground();
                                    seekBar.setProgress(0);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.LTGRAY);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = GenericUtils.getElementColorFromColor(Color.CYAN);
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    // Passing the localised default label selects position 0,
                                    // which the font listener maps to Typeface.DEFAULT.
                                    SetFont(context.getResources().getString(R.string.res_default));
                                    break;

                                case snake:
                                    background = ElneFenApplication.backgroundType.wallpaper;
                                    elneFenApplication.configBackgroundImage = GenericUtils.decodeResource(context.getResources(), R.drawable.background_snake);
                                    SetBackground();
                                    seekBar.setProgress(122);
                                    textColorNormal = elementColor.pink;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.beige;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("DeliusSwashCaps.ttf");
                                    break;

                                // Colour themes set background to choosecolor and fill
                                // backgroundColor instead of loading an image.
                                // configBackgroundImage keeps whatever it already held.
                                case whitecolor:
                                    backgroundColor = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    background = ElneFenApplication.backgroundType.choosecolor;
                                    SetBackground();
                                    seekBar.setProgress(360);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.BLACK);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = elementColor.beige;
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.orange;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("DeliusSwashCaps.ttf");

                                    break;

                                case blackcolor:
                                    backgroundColor = GenericUtils.getElementColorFromColor(Color.BLACK);
                                    background = ElneFenApplication.backgroundType.choosecolor;
                                    SetBackground();
                                    seekBar.setProgress(360);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = elementColor.silver;
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.beige;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("DeliusSwashCaps.ttf");

                                    break;

                                case pinkcolor:
                                    backgroundColor = elementColor.pink;
                                    background = ElneFenApplication.backgroundType.choosecolor;
                                    SetBackground();
                                    seekBar.setProgress(112);
                                    textColorNormal = elementColor.fuchsia;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.orange;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("DeliusSwashCaps.ttf");

                                    break;

                                case winecolor:
                                    backgroundColor = elementColor.wine;
                                    background = ElneFenApplication.backgroundType.choosecolor;
                                    SetBackground();
                                    seekBar.setProgress(140);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = elementColor.beige;
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = elementColor.fuchsia;
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("DeliusSwashCaps.ttf");

                                    break;

                                case orangecolor:
                                    backgroundColor = elementColor.orange;
                                    background = ElneFenApplication.backgroundType.choosecolor;
                                    SetBackground();
                                    seekBar.setProgress(300);
                                    textColorNormal = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = elementColor.lilac;
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = GenericUtils.getElementColorFromColor(Color.RED);
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("DeliusSwashCaps.ttf");

                                    break;

                                case beigecolor:
                                    backgroundColor = elementColor.beige;
                                    background = ElneFenApplication.backgroundType.choosecolor;
                                    SetBackground();
                                    seekBar.setProgress(380);
                                    textColorNormal = elementColor.orange;
                                    buttonColorNormal.setText(context.getResources().getStringArray(R.array.res_colors)[textColorNormal.ordinal()]);
                                    textColorData = GenericUtils.getElementColorFromColor(Color.WHITE);
                                    buttonColorData.setText(context.getResources().getStringArray(R.array.res_colors)[textColorData.ordinal()]);
                                    textColorCompulsory = GenericUtils.getElementColorFromColor(Color.RED);
                                    buttonColorCompulsory.setText(context.getResources().getStringArray(R.array.res_colors)[textColorCompulsory.ordinal()]);
                                    SetFont("DeliusSwashCaps.ttf");

                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                }
            }
        }.start();

        // The dialog icon is the config icon recoloured with the stored hue, not with the slider's
        // current value.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        BitmapDrawable largeIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.config_menu_small);
        BitmapDrawable largeIcon2 = new BitmapDrawable(GenericUtils.BitmapToColor(largeIcon.getBitmap(), elneFenApplication.iconHueColor));
        builder.setIcon(largeIcon2);

        builder.setTitle(R.string.res_config);
        builder.setView(view);
        // Not cancelable, so Back cannot close it. Only the two buttons end the dialog, and both
        // clear isOpeningConfigMenu.
        builder.setCancelable(false);
        builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Accept runs in this order: copy settings into the application, update the
                // caller's views, persist and refresh the activity, then drop the working images.
                // Model and background come from oldModel and oldBackground, so a picker click
                // whose image never arrived is not saved.
                elneFenApplication.grid = checkBoxShowGrid.isChecked();

                elneFenApplication.model = oldModel;
                elneFenApplication.modelHairColor = modelHairColor;
                elneFenApplication.modelSkinColor = modelSkinColor;
                // The cached figure drawables are cleared because the hair and skin colours may
                // have changed in this dialog.
                elneFenApplication.modelFemaleDrawable = null;       //Reset
                elneFenApplication.modelFemaleBackDrawable = null;   //Reset
                elneFenApplication.modelMaleDrawable = null;         //Reset
                elneFenApplication.modelMaleBackDrawable = null;     //Reset

                elneFenApplication.background = oldBackground;
                elneFenApplication.backgroundColor = GenericUtils.getColorFromElementColor(backgroundColor);

                // The hue comes straight from the slider, which also reflects any theme picked
                // above.
                elneFenApplication.iconHueColor = seekBar.getProgress();

                elneFenApplication.textColorNormal = GenericUtils.getColorFromElementColor(textColorNormal);
                elneFenApplication.textColorData = GenericUtils.getColorFromElementColor(textColorData);
                elneFenApplication.textColorCompulsory = GenericUtils.getColorFromElementColor(textColorCompulsory);

                // If neither radio button is checked, department keeps its previous value.
                if (radioButtonFemale.isChecked()) {
                    elneFenApplication.department = departmentType.woman;
                }
                if (radioButtonMale.isChecked()) {
                    elneFenApplication.department = departmentType.man;
                }

                elneFenApplication.filterBySeason = checkBoxFilterBySeason.isChecked();
                elneFenApplication.weatherForecastOnStartup = checkBoxWeatherForecastOnStartup.isChecked();

                // The radius bar was only a local in the constructor, so it is looked up again by
                // id.
                SeekBar seekBarSearchRadius = (SeekBar) view.findViewById(R.id.seekBarRadius);
                elneFenApplication.radius = seekBarSearchRadius.getProgress();

                //Update UI
                if (gridLinesView != null) {
                    // The grid is hidden with INVISIBLE rather than GONE, so it keeps its place in
                    // the caller's layout.
                    if (elneFenApplication.grid) {
                        gridLinesView.setVisibility(View.VISIBLE);
                    } else {
                        gridLinesView.setVisibility(View.INVISIBLE);
                    }
                }

                // A colour background removes the image and shows the solid colour fully opaque.
                // Any other kind first writes the working image to the background file, then shows
                // the drawable from getBackground at alpha 150 over a transparent colour. A null
                // drawable leaves the view as it was.
                if (elneFenApplication.background == ElneFenApplication.backgroundType.choosecolor) {
                    imageViewBackground.setImageDrawable(null);
                    imageViewBackground.setBackgroundColor(elneFenApplication.backgroundColor);
                    imageViewBackground.setAlpha(255);
                } else {
                    Utils.saveBitmapToBackgroundFile(elneFenApplication.configBackgroundImage);

                    Drawable background = elneFenApplication.getBackground(context);
                    if (background != null) {
                        imageViewBackground.setImageDrawable(background);
                        imageViewBackground.setBackgroundColor(Color.TRANSPARENT);
                        imageViewBackground.setAlpha(150);
                    }
                }

                // Only picked model images are written to the model file; the stock figures need
                // none.
                if (elneFenApplication.model == ElneFenApplication.modelType.camera ||
                        elneFenApplication.model == ElneFenApplication.modelType.gallery ||
                        elneFenApplication.model == ElneFenApplication.modelType.search) {
                    Utils.saveBitmapToModelFile(elneFenApplication.configModelImage);
                }

                if (imageViewModel != null) {
                    // A null model drawable leaves the view untouched. White is still set as the
                    // drawable, but the view is hidden.
                    if (elneFenApplication.getModel(context) != null) {
                        imageViewModel.setImageDrawable(elneFenApplication.getModel(context));
                        if (elneFenApplication.model == ElneFenApplication.modelType.white) {
                            imageViewModel.setVisibility(View.INVISIBLE);
                        } else {
                            imageViewModel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The selected spinner text is stored globally in Constants and the typeface is
                // rebuilt from it. At position 0 the stored name is therefore the localised
                // default label.
                Constants.fontName = spinnerFont.getSelectedItem().toString();
                Utils.setTypeFace(context);

                // The theme is stored by spinner position, which has to match the themeType
                // ordinal.
                elneFenApplication.theme = ElneFenApplication.themeType.values()[spinnerTheme.getSelectedItemPosition()];

                // The password text is stored even when the checkbox is off. While it is on,
                // Accept can only be pressed when RefreshButtons has enabled it.
                elneFenApplication.usePassword = checkBoxUsePassword.isChecked();
                elneFenApplication.password = editTextPassword.getText().toString();

                //SAVE
                BasicActivity basicActivity = (BasicActivity) context;
                // Saving comes after every field above has been set. The colour refresh is skipped
                // if the activity reports that it is destroyed.
                basicActivity.persistPreferences(false, false);

                //Refresh Colors
                if (!basicActivity.isDestroyed) {
                    basicActivity.RefreshColors();
                }

                // The working images are dropped last, after they have been written to their files
                // above.
                elneFenApplication.configBackgroundImage = null;
                elneFenApplication.configModelImage = null;
                elneFenApplication.isOpeningConfigMenu = false;
            }
        });
        builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Cancel drops the working background copy. None of the dialog's pending values
                // reach ElneFenApplication.
                elneFenApplication.configBackgroundImage = null;
                elneFenApplication.isOpeningConfigMenu = false;
            }
        });

        // show() has to come first: the window size below and the positive button used by
        // RefreshButtons are only available on a shown dialog.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Portrait fills the screen. Landscape caps the width at the largest of 1280, 1024 or 800
        // that the display width exceeds. Example: a 1100-pixel display gets 1024, and an
        // 800-pixel display fills the screen because 800 is not greater than 800.
        if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            if (dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() > 1280) {
                dialog.getWindow().setLayout(1280, LayoutParams.MATCH_PARENT);
            } else if (dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() > 1024) {
                dialog.getWindow().setLayout(1024, LayoutParams.MATCH_PARENT);
            } else if (dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() > 800) {
                dialog.getWindow().setLayout(800, LayoutParams.MATCH_PARENT);
            } else {
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
        }
        // Centring matters for the capped landscape widths, where the window is narrower than the
        // display.
        dialog.getWindow().setGravity(Gravity.CENTER);

        // setChecked runs before the listener is attached, so it does not trigger a refresh while
        // the edit fields are still unassigned.
        checkBoxUsePassword = (CheckBox) view.findViewById(R.id.checkBoxUsePassword);
        checkBoxUsePassword.setChecked(elneFenApplication.usePassword);
        checkBoxUsePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Toggling enables or disables both fields together, then rechecks whether Accept
                // is allowed.
                if (isChecked) {
                    editTextPassword.setEnabled(true);
                    editTextRePassword.setEnabled(true);
                } else {
                    editTextPassword.setEnabled(false);
                    editTextRePassword.setEnabled(false);
                }
                RefreshButtons(dialog);
            }
        });

        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        // The text is set before its watcher is added, so no refresh runs here; editTextRePassword
        // is not assigned until below.
        editTextPassword.setText(elneFenApplication.password);
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                RefreshButtons(dialog);
            }
        });

        editTextRePassword = (EditText) view.findViewById(R.id.editTextRePassword);
        editTextRePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                RefreshButtons(dialog);
            }
        });
        // Filled after its watcher is attached, so this setText runs RefreshButtons once with
        // every password widget assigned. That gives the positive button its correct starting
        // state.
        editTextRePassword.setText(elneFenApplication.password);

        // The fields start disabled when the password is off; the checkbox listener handles only
        // later changes.
        if (!elneFenApplication.usePassword) {
            editTextPassword.setEnabled(false);
            editTextRePassword.setEnabled(false);
        }

        //Refresh Colors
        RefreshColors(view);
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * ConfigDialog. Field initialisers run before the constructor body, so it exists before the
     * wallpaper thread can post to it. It repeats SetBackground's steps on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ChooseWallpaper[] chooseWallpapers = getChooseWallpapers(context, elneFenApplication);
            ChooseWallpaperAdapter chooseWallpaperAdapter = new ChooseWallpaperAdapter(context, elneFenApplication, chooseWallpapers);
            galleryBackground = (Gallery) view.findViewById(R.id.galleryBackgrounds);
            galleryBackground.setAdapter(chooseWallpaperAdapter);
            galleryBackground.setSelection(background.ordinal(), true);
            oldBackground = background;
        }
    };

    /**
     * Shared between the wallpaper callback, which creates and shows it, and the worker thread,
     * which dismisses it once decoding is done.
     */
    private ProgressDialog progressDialog;

    /**
     * Rebuilds the background gallery from the current background and working image, selects
     * background, and settles it into oldBackground. The activity callback and the themes complete
     * a background choice here, while the colour picker and the Handler run the same steps
     * themselves.
     */
    private void SetBackground() {
        ChooseWallpaper[] chooseWallpapers = getChooseWallpapers(context, elneFenApplication);
        ChooseWallpaperAdapter chooseWallpaperAdapter = new ChooseWallpaperAdapter(context, elneFenApplication, chooseWallpapers);
        galleryBackground = (Gallery) view.findViewById(R.id.galleryBackgrounds);
        galleryBackground.setAdapter(chooseWallpaperAdapter);
        // The item-selected listener then moves the highlight border onto the newly selected view.
        galleryBackground.setSelection(background.ordinal(), true);
        oldBackground = background;
    }

    /**
     * Searches by exact string, and the first match is selected. No match leaves the spinner
     * unchanged. Example: for the list [default, A.ttf, B.ttf] and font "B.ttf", position 2 is
     * selected.
     */
    private void SetFont(String font) {
        // The cast holds because the constructor installs an ArrayAdapter of strings before any
        // call.
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerFont.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(font)) {
                spinnerFont.setSelection(i);
                break;
            }
        }
    }

    /**
     * Accept is disabled only when the password is on and the first field has fewer than 3
     * characters or the two fields differ. Example: "ab"/"ab" disables (too short), "abc"/"abd"
     * disables (mismatch), and "abc"/"abc" enables. With the checkbox off, any text enables it.
     */
    private void RefreshButtons(AlertDialog dialog) {
        if (checkBoxUsePassword.isChecked() && (editTextPassword.getText().length() < 3 || !editTextPassword.getText().toString().equals(editTextRePassword.getText().toString()))) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    /**
     * Builds six entries in the order clicks map back by position: female and male recoloured with
     * the working hair and skin colours, white, then camera, gallery and search. A picker entry
     * shows configModelImage only when model is that picker; otherwise it shows its stock icon
     * with the third argument set to true.
     */
    private ChooseWallpaper[] getChooseModels(Context context, ElneFenApplication elneFenApplication) {

        ChooseWallpaper[] chooseModels = new ChooseWallpaper[6];

        chooseModels[0] = new ChooseWallpaper(context.getResources().getStringArray(R.array.res_departaments)[0], Utils.modelWithChangeColor(GenericUtils.decodeResource(context.getResources(), R.drawable.modelfemale, 80, 80), modelHairColor, modelSkinColor), false);

        chooseModels[1] = new ChooseWallpaper(context.getResources().getStringArray(R.array.res_departaments)[1], Utils.modelWithChangeColor(GenericUtils.decodeResource(context.getResources(), R.drawable.modelmale, 80, 80), modelHairColor, modelSkinColor), false);

        chooseModels[2] = new ChooseWallpaper("", GenericUtils.decodeResource(context.getResources(), R.drawable.modelwhite_small, 80, 80), false);

        if (model == ElneFenApplication.modelType.camera) {
            // model is tested, not oldModel, so a picker entry shows configModelImage as soon as
            // it is clicked, including while that pick is still pending.
            chooseModels[3] = new ChooseWallpaper(context.getResources().getString(R.string.res_camera), elneFenApplication.configModelImage, false);
        } else {
            chooseModels[3] = new ChooseWallpaper(context.getResources().getString(R.string.res_camera), GenericUtils.decodeResource(context.getResources(), R.drawable.camera, 80, 80), true);
        }

        if (model == ElneFenApplication.modelType.gallery) {
            chooseModels[4] = new ChooseWallpaper(context.getResources().getString(R.string.res_gallery), elneFenApplication.configModelImage, false);
        } else {
            chooseModels[4] = new ChooseWallpaper(context.getResources().getString(R.string.res_gallery), GenericUtils.decodeResource(context.getResources(), R.drawable.gallery, 80, 80), true);
        }

        if (model == ElneFenApplication.modelType.search) {
            chooseModels[5] = new ChooseWallpaper(context.getResources().getString(com.library.mapview.R.string.res_search), elneFenApplication.configModelImage, false);
        } else {
            chooseModels[5] = new ChooseWallpaper(context.getResources().getString(com.library.mapview.R.string.res_search), GenericUtils.decodeResource(context.getResources(), R.drawable.search, 80, 80), true);
        }

        // Offline, the search entry is dimmed with BitmapToDisabled. It stays clickable, and the
        // click handler skips the search when offline.
        if (!GenericUtils.isOnline(context)) {
            chooseModels[5].image = GenericUtils.BitmapToDisabled(chooseModels[5].image);
        }

        return chooseModels;
    }

    /**
     * Builds five entries matching backgroundType positions: colour, wallpaper, camera, gallery,
     * search. Each image entry shows configBackgroundImage only while background is that kind;
     * otherwise it shows its stock icon with the third argument set to true.
     */
    private ChooseWallpaper[] getChooseWallpapers(Context context, ElneFenApplication elneFenApplication) {

        ChooseWallpaper[] chooseWallpapers = new ChooseWallpaper[5];

        chooseWallpapers[0] = new ChooseWallpaper(context.getResources().getString(R.string.res_color), GenericUtils.decodeResource(context.getResources(), R.drawable.backgroundchoosecolor_small, 80, 80), false);

        // After a wallpaper theme or a wallpaper download, this entry shows the image held in
        // configBackgroundImage.
        if (background == ElneFenApplication.backgroundType.wallpaper) {
            chooseWallpapers[1] = new ChooseWallpaper(context.getResources().getString(R.string.res_wallpaper), elneFenApplication.configBackgroundImage, false);
        } else {
            chooseWallpapers[1] = new ChooseWallpaper(context.getResources().getString(R.string.res_wallpaper), GenericUtils.decodeResource(context.getResources(), R.drawable.monitor, 80, 80), true);
        }

        // Offline, the wallpaper entry is dimmed whichever image it shows, even a bundled theme
        // image.
        if (!GenericUtils.isOnline(context)) {
            chooseWallpapers[1].image = GenericUtils.BitmapToDisabled(chooseWallpapers[1].image);
        }

        if (background == ElneFenApplication.backgroundType.camera) {
            chooseWallpapers[2] = new ChooseWallpaper(context.getResources().getString(R.string.res_camera), elneFenApplication.configBackgroundImage, false);
        } else {
            chooseWallpapers[2] = new ChooseWallpaper(context.getResources().getString(R.string.res_camera), GenericUtils.decodeResource(context.getResources(), R.drawable.camera, 80, 80), true);
        }

        if (background == ElneFenApplication.backgroundType.gallery) {
            chooseWallpapers[3] = new ChooseWallpaper(context.getResources().getString(R.string.res_gallery), elneFenApplication.configBackgroundImage, false);
        } else {
            chooseWallpapers[3] = new ChooseWallpaper(context.getResources().getString(R.string.res_gallery), GenericUtils.decodeResource(context.getResources(), R.drawable.gallery, 80, 80), true);
        }

        if (background == ElneFenApplication.backgroundType.search) {
            chooseWallpapers[4] = new ChooseWallpaper(context.getResources().getString(com.library.mapview.R.string.res_search), elneFenApplication.configBackgroundImage, false);
        } else {
            chooseWallpapers[4] = new ChooseWallpaper(context.getResources().getString(com.library.mapview.R.string.res_search), GenericUtils.decodeResource(context.getResources(), R.drawable.search, 80, 80), true);
        }

        // Offline, the search entry is dimmed too; both network entries stay clickable, and their
        // click handlers check the connection.
        if (!GenericUtils.isOnline(context)) {
            chooseWallpapers[4].image = GenericUtils.BitmapToDisabled(chooseWallpapers[4].image);
        }

        return chooseWallpapers;
    }

    /**
     * Sets Constants.typeface on every label, checkbox, radio button and button in the layout; it
     * changes typefaces only, not colours. In the constructor it runs before Accept, so it applies
     * the typeface that was in effect when the dialog opened.
     */
    void RefreshColors(View view) {

        TextView textViewModel = (TextView) view.findViewById(R.id.textViewModel);
        textViewModel.setTypeface(Constants.typeface);

        TextView textViewBackground = (TextView) view.findViewById(R.id.textViewBackground);
        textViewBackground.setTypeface(Constants.typeface);

        TextView textViewColor = (TextView) view.findViewById(R.id.textViewColor);
        textViewColor.setTypeface(Constants.typeface);

        TextView textViewIconsColor = (TextView) view.findViewById(R.id.textViewIconsColor);
        textViewIconsColor.setTypeface(Constants.typeface);

        TextView textViewColorNormal = (TextView) view.findViewById(R.id.textViewColorNormal);
        textViewColorNormal.setTypeface(Constants.typeface);

        TextView textViewColorCompulsory = (TextView) view.findViewById(R.id.textViewColorCompulsory);
        textViewColorCompulsory.setTypeface(Constants.typeface);

        TextView textViewColorData = (TextView) view.findViewById(R.id.textViewColorData);
        textViewColorData.setTypeface(Constants.typeface);

        TextView textViewFont = (TextView) view.findViewById(R.id.textViewFont);
        textViewFont.setTypeface(Constants.typeface);

        TextView textViewRadius = (TextView) view.findViewById(R.id.textViewRadius);
        textViewRadius.setTypeface(Constants.typeface);

        TextView textViewPassword = (TextView) view.findViewById(R.id.textViewPassword);
        textViewPassword.setTypeface(Constants.typeface);

        TextView textViewRePassword = (TextView) view.findViewById(R.id.textViewRePassword);
        textViewRePassword.setTypeface(Constants.typeface);

        TextView textViewTheme = (TextView) view.findViewById(R.id.textViewTheme);
        textViewTheme.setTypeface(Constants.typeface);

        // These locals share names with fields, but each view is found under the view argument,
        // not the field root.
        CheckBox checkBoxShowGrid = (CheckBox) view.findViewById(R.id.checkBoxShowGrid);
        checkBoxShowGrid.setTypeface(Constants.typeface);

        CheckBox checkBoxFilterBySeason = (CheckBox) view.findViewById(R.id.checkBoxFilterBySeason);
        checkBoxFilterBySeason.setTypeface(Constants.typeface);

        CheckBox checkBoxWeatherForecastOnStartup = (CheckBox) view.findViewById(R.id.checkBoxWeatherForecastOnStartup);
        checkBoxWeatherForecastOnStartup.setTypeface(Constants.typeface);

        CheckBox checkBoxUsePassword = (CheckBox) view.findViewById(R.id.checkBoxUsePassword);
        checkBoxUsePassword.setTypeface(Constants.typeface);

        RadioButton radioButtonFemale = (RadioButton) view.findViewById(R.id.radioButtonFemale);
        radioButtonFemale.setTypeface(Constants.typeface);

        RadioButton radioButtonMale = (RadioButton) view.findViewById(R.id.radioButtonMale);
        radioButtonMale.setTypeface(Constants.typeface);

        Button buttonUnlinkDropbox = (Button) view.findViewById(R.id.buttonUnlinkDropbox);
        buttonUnlinkDropbox.setTypeface(Constants.typeface);

        Button buttonHairColor = (Button) view.findViewById(R.id.buttonHairColor);
        buttonHairColor.setTypeface(Constants.typeface);

        Button buttonSkinColor = (Button) view.findViewById(R.id.buttonSkinColor);
        buttonSkinColor.setTypeface(Constants.typeface);
    }
}
