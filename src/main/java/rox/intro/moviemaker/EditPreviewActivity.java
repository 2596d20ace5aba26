/*
 * Edits a themed title card and turns it into a video. Two copies of the card exist: save_lay1
 * plays a four-second preview with music, while save_lay2 runs the theme's AnimatorSets and is
 * drawn into frames. CopyBitmap captures up to ten frames per batch and SaveBitmap writes them as
 * anim0.jpg onward. The two tasks alternate until 60 frames exist and complete is set, and every
 * edit goes through startAgain, which drops that work and restarts it. Done waits for complete;
 * deletcopy then saves the logo layer and starts CreateVideo, and AddLogo, AddAudio, Complete and
 * Failed are the later steps and end points of the build.
 */
package rox.intro.moviemaker;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import rox.intro.moviemaker.adapter.FontAdapter;
import rox.intro.moviemaker.async.AddAudio;
import rox.intro.moviemaker.async.AddLogo;
import rox.intro.moviemaker.async.CreateVideo;
import rox.intro.moviemaker.touch.MultiTouchListener;
import rox.intro.moviemaker.utils.Utils;

/**
 * One instance owns both card copies, the preview MediaPlayer and four Handlers. The static fields
 * (BGPath, AudioPath, logobit, done_press, complete, images_bit) keep their values across
 * instances, and init resets only done_press and complete.
 */
public class EditPreviewActivity extends AppCompatActivity {

    TextView title;
    ImageView back, done;

    /**
     * The preview copy of the card. setTheme fills and animates these views with view Animations
     * and resetPreview clears them; edits write to them directly, so the user sees changes at
     * once.
     */
    ImageView play_pause;
    RelativeLayout save_lay1;
    public static RoundedImageView bg_img1;
    TextView txt_title1, txt_dsc1;

    /**
     * The capture copy. start_saving drives these views with AnimatorSets, and getBitmapFromView
     * draws save_lay2 into frames. Style edits are applied to both copies so the frames match the
     * preview, while the text content reaches these views only in start_saving.
     */
    RelativeLayout save_lay2;
    public static RoundedImageView bg_img2;
    TextView txt_title2, txt_dsc2;

    /**
     * Editing controls. for_title and for_dsc act as tabs that set current_sel; current_text,
     * size_seek and the three icon buttons then act on the chosen text.
     */
    TextView for_title, for_dsc;
    ImageView text_color, text_shadow, text_font;
    TextView size_text;
    EditText current_text;
    SeekBar size_seek;
    ImageView done_text;

    ImageView background, text, music, logos;
    LinearLayout edit_lay, size_lay;

    /**
     * logo_lay holds the user's logo, and deletcopy captures it alone into logo.png for the build.
     */
    ImageView logo;
    RelativeLayout logo_lay;

    /**
     * Particle layers: star_lay1 is filled by the pre_theme methods through starHandler1, and
     * star_lay2 by the save_theme methods through starHandler2.
     */
    RelativeLayout star_lay1, star_lay2;

    /**
     * The "theme" extra, matched against "Theme 1" to "Theme 10" in setThemeDetail, setTheme and
     * start_saving. Any other value skips every theme branch and leaves the defaults from init.
     */
    String theme_num;
    Typeface font;

    String[] theme_fonts;
    /**
     * Shadow settings passed to setShadowLayer: stroke is the radius, x and y are the offsets and
     * ccolor is the colour. The 1 fields belong to the titles and the 2 fields to the
     * descriptions.
     */
    int stroke1, stroke2, x1, x2, y1, y2, ccolor1, ccolor2;

    int current_sel; // 1 for title, 2 for description

    /**
     * Screen width and height in pixels. Most sizes are scaled from a 1080-wide, 1920-tall design,
     * for example 178 * w / 1080.
     */
    int w, h;
    /**
     * Holds only the 4-second stop posted by setTheme, so resetPreview can cancel it without
     * touching other work.
     */
    Handler mHandler = new Handler();

    String[] font_list;
    /**
     * saveHandler holds the delayed restart from startAgain, and starHandler1 and starHandler2
     * hold the repeating particle runnables, so each can be cleared on its own.
     */
    Handler saveHandler = new Handler();
    Handler starHandler1 = new Handler();
    Handler starHandler2 = new Handler();

    /**
     * Request codes for startActivityForResult; only SEL_LOGO is handled in onActivityResult.
     */
    int SEL_BG = 111;
    int SEL_MUSIC = 222;
    int SEL_LOGO = 333;
    /**
     * BGPath is the background image that build loads into both copies. AudioPath is the sound
     * file the preview plays and AddAudio passes on; writeMp4ToNative sets it after the bundled
     * track is copied.
     */
    public static String BGPath;
    public static String AudioPath;
    /**
     * done_press marks that Done was pressed and the build is waiting for capture; Failed clears
     * it.
     */
    public static boolean done_press;
    /**
     * Capture animators for txt_title2 and txt_dsc2. They are kept so start_saving can cancel the
     * previous run and CopyBitmap and SaveBitmap can pause and resume them around each save.
     */
    AnimatorSet t_title, t_dsc;
    ProgressDialog progress;

    /**
     * Next frame number for SaveBitmap: start_saving sets it to 0, each written JPEG adds one, and
     * 60 ends the loop. It is written on the AsyncTask thread and read on the UI thread.
     */
    int i;

    // For Shadow dialog
    int cs_stroke, cs_x, cs_y, cs_color;
    ImageView current_color;
    TextView preview_text;
    String Logopath;
    public static Bitmap logobit;
    /**
     * Frames of the current batch. CopyBitmap fills the list on its background thread and
     * SaveBitmap writes and recycles them; it is cleared whenever a batch ends or capture is
     * reset.
     */
    static ArrayList<Bitmap> images_bit = new ArrayList<>();
    SaveBitmap saveBitmap;
    CopyBitmap copyBitmap;
    /**
     * True once 60 frames are on disk. While it holds, saveReset keeps the files, and onPause and
     * onResume leave capture alone.
     */
    public static boolean complete;
    ImageLoader imageLoader;
    Animation theme_title, theme_dsc;
    /**
     * Preview player. setMediaPlayer loads AudioPath into it, resetPreview resets it to idle so
     * the next play can set the source again, and onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    boolean playing;
    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_preview);

        // Add Google AdMob for Banner
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {}
                });
        // Gather the ad container(FrameLayout) from layout
        adContainerView = findViewById(R.id.ad_view_container);
        // Create an ad
        adView = new AdView(this);
        // The AdView is created in code and added to ad_view_container; loadBanner then sets its
        // adaptive size and loads a request.
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        // Load the Ad
        loadBanner();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Not cancelable, so the dialog stays up from Done until Failed or Complete dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Creating Video...");
        progress.setCancelable(false);

        // Read once here; setLayout, the dialogs and the particle methods all scale from these
        // values.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // The ImageLoader singleton must be initialised before build is first called, which
        // happens in setTheme and start_saving.
        initImageLoader();

        // init must come first because it looks up the views that setClick, setLayout and
        // setTypeface use. The performClick posted in setClick runs only after all four have
        // returned.
        init();
        setClick();
        setLayout();
        setTypeface();
    }

    /**
     * Binds the views and resets the static flags. It then applies the theme's colours, fonts and
     * shadows to both copies and starts copying the bundled music, whose completion starts the
     * first preview.
     */
    void init() {
        current_sel = 1;

        theme_num = getIntent().getStringExtra("theme");

        title = (TextView) findViewById(R.id.title);

        back = (ImageView) findViewById(R.id.back);
        done = (ImageView) findViewById(R.id.done);

        play_pause = (ImageView) findViewById(R.id.play_pause);

        save_lay1 = (RelativeLayout) findViewById(R.id.save_lay1);
        bg_img1 = (RoundedImageView) findViewById(R.id.bg_img1);
        txt_title1 = (TextView) findViewById(R.id.txt_title1);
        txt_dsc1 = (TextView) findViewById(R.id.txt_dsc1);

        save_lay2 = (RelativeLayout) findViewById(R.id.save_lay2);
        bg_img2 = (RoundedImageView) findViewById(R.id.bg_img2);
        txt_title2 = (TextView) findViewById(R.id.txt_title2);
        txt_dsc2 = (TextView) findViewById(R.id.txt_dsc2);

        for_title = (TextView) findViewById(R.id.for_title);
        for_dsc = (TextView) findViewById(R.id.for_dsc);
        text_color = (ImageView) findViewById(R.id.text_color);
        text_shadow = (ImageView) findViewById(R.id.text_shadow);
        text_font = (ImageView) findViewById(R.id.text_font);
        size_text = (TextView) findViewById(R.id.size_text);

        current_text = (EditText) findViewById(R.id.current_text);

        size_seek = (SeekBar) findViewById(R.id.size_seek);
        done_text = (ImageView) findViewById(R.id.done_text);

        background = (ImageView) findViewById(R.id.background);
        text = (ImageView) findViewById(R.id.text);
        music = (ImageView) findViewById(R.id.music);
        logos = (ImageView) findViewById(R.id.logos);

        edit_lay = (LinearLayout) findViewById(R.id.edit_lay);
        size_lay = (LinearLayout) findViewById(R.id.size_lay);

        logo = (ImageView) findViewById(R.id.logo);
        logo_lay = (RelativeLayout) findViewById(R.id.logo_lay);

        star_lay1 = (RelativeLayout) findViewById(R.id.star_lay1);
        star_lay2 = (RelativeLayout) findViewById(R.id.star_lay2);

        // These flags are static, so without this they would keep the values of an earlier run of
        // this screen in the same process.
        done_press = false;
        complete = false;

        // Starting sizes in sp; the size bar later shows and changes these values.
        txt_title1.setTextSize(25);
        txt_title2.setTextSize(25);
        txt_dsc1.setTextSize(20);
        txt_dsc2.setTextSize(20);

        // setThemeDetail indexes the file names listed here, using indices 0 to 9. If listing
        // fails, theme_fonts stays null.
        try {
            theme_fonts = getAssets().list("Font Style");
        } catch (Exception e) {
            e.toString();
        }

        // Default shadow of radius 10 with no offset. setThemeDetail may override these for its
        // theme before they are applied below.
        stroke1 = 10;
        stroke2 = 10;
        x1 = x2 = 0;
        y1 = y2 = 0;

        setThemeDetail();

        // Titles use the 1 values and descriptions the 2 values on both copies, so preview and
        // frames start with the same shadow.
        txt_title1.setShadowLayer(stroke1, x1, y1, ccolor1);
        txt_title2.setShadowLayer(stroke1, x1, y1, ccolor1);

        txt_dsc1.setShadowLayer(stroke2, x2, y2, ccolor2);
        txt_dsc2.setShadowLayer(stroke2, x2, y2, ccolor2);

        mediaPlayer = new MediaPlayer();

        // Runs as an AsyncTask whose onPostExecute calls setTheme, so the first preview plays only
        // after the music file has been written.
        new CopyMusic().execute();
    }

    /**
     * Wires every control. Most edits end in startAgain, which throws away captured frames and
     * restarts capture with the new look.
     */
    void setClick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the preview and its music before the wait. If the 60 frames are already
                // saved, deletcopy is posted; otherwise SaveBitmap calls it when i reaches 60,
                // because done_press is now true.
                resetPreview();
                progress.show();
                done_press = true;
                if (complete) {
                    // The 100 ms delay lets the progress dialog show before deletcopy's file copy
                    // and the 150 ms sleep in getBitmapFromView run on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            deletcopy();
                        }
                    }, 100);
                }
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While playing, a press stops the preview early. Otherwise setTheme restarts it,
                // and the 4-second timer it posts resets the icon afterwards.
                if (playing) {
                    resetPreview();
                } else {
                    setTheme();
                    play_pause.setImageResource(R.drawable.sc4_pause_click);
                }
            }
        });

        for_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen tab gets the darker colour and the other tab the lighter one.
                for_title.setTextColor(Color.parseColor("#554f4f"));
                for_dsc.setTextColor(Color.parseColor("#b6b4b4"));

                // Switching tabs loads that text from Utils into the edit box with its own length
                // limit (20 for the title, 50 for the description) and moves the cursor to the
                // end.
                current_sel = 1;

                current_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                current_text.setText(Utils.title);
                current_text.setSelection(current_text.length());

                // The bar shows getTextSize()'s pixel value in sp, the unit setTextSize takes; for
                // example, 50 px at a scaled density of 2 reads as "Size 25". The title's maximum is
                // 50 and the description's is 40.
                int sval = (int) (txt_title1.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                size_text.setText("Size " + sval);
                size_seek.setMax(50);
                size_seek.setProgress(sval);
            }
        });

        for_dsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for_dsc.setTextColor(Color.parseColor("#554f4f"));
                for_title.setTextColor(Color.parseColor("#b6b4b4"));

                current_sel = 2;

                current_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                current_text.setText(Utils.dsc);
                current_text.setSelection(current_text.length());

                int sval = (int) (txt_dsc1.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                size_text.setText("Size " + sval);
                size_seek.setMax(40);
                size_seek.setProgress(sval);
            }
        });

        // Changes apply live to both copies while dragging; capture restarts only once, when the
        // drag ends.
        size_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (current_sel == 1) {
                    // Values below 10 for the title and below 5 for the description are ignored.
                    // With maxima of 50 and 40, the usable ranges are 10 to 50 and 5 to 40, in sp.
                    if (i >= 10) {
                        size_text.setText("Size " + i);
                        txt_title1.setTextSize(i);
                        txt_title2.setTextSize(i);
                    }
                } else if (i >= 5) {
                    size_text.setText("Size " + i);
                    txt_dsc1.setTextSize(i);
                    txt_dsc2.setTextSize(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startAgain();
            }
        });

        // Saves the edit box into Utils.title or Utils.dsc and refreshes the preview texts. The
        // capture texts get the new text when start_saving runs after startAgain's one-second
        // delay. An empty box is rejected with an error and nothing changes.
        done_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String val = current_text.getText().toString();
                if (!TextUtils.isEmpty(val)) {
                    if (current_sel == 1) {
                        Utils.title = val;
                    } else {
                        Utils.dsc = val;
                    }

                    txt_title1.setText(Utils.title);
                    txt_dsc1.setText(Utils.dsc);

                    startAgain();

                    // The keyboard is hidden only after a successful save, so on an error it stays
                    // open for correction.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(current_text.getWindowToken(), 0);
                } else {
                    current_text.setError("Invalid Value");
                }
            }
        });

        // The font, colour and shadow dialogs all act on the text chosen by current_sel at the
        // time of the click.
        text_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                font_dialog(current_sel);
            }
        });

        text_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color_dialog(current_sel, false);
            }
        });

        text_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadow_dialog(current_sel);
            }
        });

        // Background, music and logo pickers are separate screens, started with the SEL_ request
        // codes.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(), SelBackground.class), SEL_BG);
            }
        });

        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(), MusicListActivity.class), SEL_MUSIC);
            }
        });

        logos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(), LogosActivity.class), SEL_LOGO);
            }
        });

        // Posting defers the click until after onCreate, so the title tab starts selected with its
        // text and size loaded. setProgress there fires onProgressChanged, which only reapplies
        // the current size; onStopTrackingTouch is not called, so no capture restart happens.
        for_title.post(new Runnable() {
            @Override
            public void run() {
                for_title.performClick();
            }
        });
    }

    /**
     * Sizes the views from w and h, and both card copies keep a 720:405 (16:9) ratio. At w = 1080,
     * save_lay1 is 607 px tall with 15 px side margins and rounded corners, and save_lay2 is 1080
     * x 607 with square corners; save_lay2 is the area captured into frames.
     */
    void setLayout() {
        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 405 * w / 720);
        lp0.setMargins(15 * w / 1080, 0, 15 * w / 1080, 0);
        save_lay1.setLayoutParams(lp0);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(w, w * 405 / 720);
        save_lay2.setLayoutParams(lp2);

        bg_img1.setCornerRadius(20 * w / 1080);
        bg_img2.setCornerRadius(0);

        // One params object is shared by back and done, and another by the five tool icons. At w =
        // 1080 these are 60 px and 178 px squares, and the icons get a 100 * h / 1920 top margin.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(60 * w / 1080, 60 * w / 1080);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(lp3);
        done.setLayoutParams(lp3);

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(178 * w / 1080, 178 * w / 1080);
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp4.setMargins(0, 100 * h / 1920, 0, 0);
        background.setLayoutParams(lp4);
        text.setLayoutParams(lp4);
        music.setLayoutParams(lp4);
        play_pause.setLayoutParams(lp4);
        logos.setLayoutParams(lp4);

        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(300 * w / 1080, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp5.setMargins(0, 70 * h / 1920, 0, 50 * h / 1920);
        for_title.setLayoutParams(lp5);
        for_dsc.setLayoutParams(lp5);

        // At the 1080 design width the edit row is 839 by 106, centred horizontally.
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(w * 839 / 1080, w * 106 / 1080);
        lp6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        edit_lay.setLayoutParams(lp6);

        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(w * 70 / 1080, w * 70 / 1080);
        lp7.setMargins(0, 0, w * 20 / 1080, 0);
        done_text.setLayoutParams(lp7);

        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp8.addRule(RelativeLayout.BELOW, R.id.edit_lay);
        lp8.setMargins(0, 70 * h / 1920, 0, 0);
        size_lay.setLayoutParams(lp8);

        LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(w * 100 / 1080, w * 75 / 1080);
        lp9.setMargins(w * 50 / 1080, 0, w * 50 / 1080, 70 * h / 1920);
        text_color.setLayoutParams(lp9);
        text_font.setLayoutParams(lp9);
        text_shadow.setLayoutParams(lp9);

        // The seek bar thumb is the thumb drawable passed through MainActivity.createThumb.
        Bitmap thumb = MainActivity.createThumb(BitmapFactory.decodeResource(getResources(), R.drawable.thumb));
        size_seek.setThumb(new BitmapDrawable(getResources(), thumb));
    }

    /**
     * Plays the preview once. It starts the music, loads the background into bg_img1, refreshes
     * the texts and runs the theme's view Animations and particles, then stops everything after
     * 4000 ms.
     */
    void setTheme() {
        // setMediaPlayer needs the player in the idle state, which resetPreview restores with
        // reset().
        setMediaPlayer();
        playing = true;
        build(BGPath, bg_img1);

        txt_title1.setText(Utils.title);
        txt_dsc1.setText(Utils.dsc);

        // Themes 7 and 10 also start particles, and Theme 10 uses one animation resource for both
        // texts. Theme 9 loads no text animation, so theme_title and theme_dsc stay null and only
        // the leaves move.
        if (theme_num.equals("Theme 1")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme1_title);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme1_dsc);
        } else if (theme_num.equals("Theme 2")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme2_title);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme2_dsc);
        } else if (theme_num.equals("Theme 3")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme3_title);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme3_dsc);
        } else if (theme_num.equals("Theme 4")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme4_title);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme4_dsc);
        } else if (theme_num.equals("Theme 5")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme5_title);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme5_dsc);
        } else if (theme_num.equals("Theme 6")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme6_title);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme6_dsc);
        } else if (theme_num.equals("Theme 7")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme7_title);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme7_dsc);
            pre_theme7();
        } else if (theme_num.equals("Theme 8")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme8_title);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme8_dsc);
        } else if (theme_num.equals("Theme 9")) {
            pre_theme9();
        } else if (theme_num.equals("Theme 10")) {
            theme_title = AnimationUtils.loadAnimation(this, R.anim.theme10);
            theme_dsc = AnimationUtils.loadAnimation(this, R.anim.theme10);
            pre_theme10();
        }

        // Skipped when either animation is null, which covers Theme 9 and unknown theme names.
        if (theme_title != null && theme_dsc != null) {
            txt_title1.startAnimation(theme_title);
            txt_dsc1.startAnimation(theme_dsc);
        }

        // After 4000 ms, resetPreview stops the texts, the particles and the music. If the preview
        // is stopped earlier, resetPreview removes this callback.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                resetPreview();
            }
        }, 4000);
    }

    /**
     * Stops the preview in any state. It cancels the 4-second timer and particle spawning, removes
     * the particles, clears the text animations, shows the play icon and resets the player. The
     * null check skips the player once onDestroy has released and cleared it.
     */
    void resetPreview() {
        mHandler.removeCallbacksAndMessages(null);
        starHandler1.removeCallbacksAndMessages(null);
        playing = false;
        star_lay1.removeAllViews();
        txt_title1.clearAnimation();
        txt_dsc1.clearAnimation();
        play_pause.setImageResource(R.drawable.sc4_play_click);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * Leaving the screen stops the preview. If capture had not finished, its partial frames are
     * thrown away and onResume starts capture again from frame 0.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resetPreview();
        if (!complete) {
            saveReset();
        }
    }

    @Override
    protected void onDestroy() {
        // Released and cleared so that later resetPreview calls skip it.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.gc();
        // Posting to save_lay2 defers start_saving until after onResume returns. Once complete is
        // true, returning to the screen keeps the saved frames instead of capturing again.
        save_lay2.post(new Runnable() {
            @Override
            public void run() {
                if (!complete) {
                    start_saving();
                }
            }
        });
    }

    /**
     * Starts a capture run from frame 0. It copies the current texts from Utils to the capture
     * copy, cancels the previous animators and reloads the background. It then starts the
     * CopyBitmap and SaveBitmap loop and the theme's animators on txt_title2 and txt_dsc2.
     */
    void start_saving() {
        txt_title2.setText(Utils.title);
        txt_dsc2.setText(Utils.dsc);
        i = 0;
        if (t_title != null) {
            t_title.cancel();
        }
        if (t_dsc != null) {
            t_dsc.cancel();
        }
        build(BGPath, bg_img2);

        // CopyBitmap starts before the animators are created. Its first draw is posted to the UI
        // thread and runs after this method returns, by which time the animators have started.
        copyBitmap = new CopyBitmap();
        copyBitmap.execute();

        if (theme_num.equals("Theme 1")) {
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t1_title);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t1_dsc);
        } else if (theme_num.equals("Theme 2")) {
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t2_title);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t2_dsc);
        } else if (theme_num.equals("Theme 3")) {
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t3_title);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t3_dsc);
        } else if (theme_num.equals("Theme 4")) {
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t4_title);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t4_dsc);
        } else if (theme_num.equals("Theme 5")) {
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t5_title);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t5_dsc);
        } else if (theme_num.equals("Theme 6")) {
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t6_title);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t6_dsc);
        } else if (theme_num.equals("Theme 7")) {
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t7_title);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t7_dsc);
            save_theme7();
        } else if (theme_num.equals("Theme 8")) {
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t8_title);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t8_dsc);
        } else if (theme_num.equals("Theme 9")) {
            // Theme 9 gets only the leaf particles; with no animators, the guard below leaves the
            // capture texts still.
            save_theme9();
        } else if (theme_num.equals("Theme 10")) {
            // Theme 10 starts its particles first and uses one animator resource for both texts.
            save_theme10();
            t_title = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t10);
            t_dsc = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.t10);
        }

        // Both animators must be present. Each one gets its capture text view as target before
        // starting.
        if (t_title != null && t_dsc != null) {
            t_title.setTarget(txt_title2);
            t_dsc.setTarget(txt_dsc2);
            t_title.start();
            t_dsc.start();
        }
    }

    /**
     * Restarts capture after an edit. It stops the current run, clears complete so Done waits for
     * the new frames, and starts again after one second. Because complete is cleared only after
     * saveReset, a finished set of frames stays on disk and the new run overwrites it from
     * anim0.jpg.
     */
    void startAgain() {
        saveReset();
        complete = false;
        // A further edit within that second removes this pending start in saveReset, so a quick
        // series of edits leads to a single run.
        saveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start_saving();
            }
        }, 1000);
    }

    /**
     * Stops capture work by removing a pending restart and the capture copy's particles. When
     * complete is false it also drops the frames in memory, cancels both tasks and deletes the
     * temp folder of JPEGs; when complete is true the files stay.
     */
    void saveReset() {
        System.gc();
        saveHandler.removeCallbacksAndMessages(null);
        star_lay2.removeAllViews();
        starHandler2.removeCallbacksAndMessages(null);

        if (!complete) {
            images_bit.clear();
            if (copyBitmap != null) {
                // After cancel, an AsyncTask's onPostExecute does not run, and that is what ends
                // the CopyBitmap and SaveBitmap chain.
                copyBitmap.cancel(true);
            }
            if (saveBitmap != null) {
                saveBitmap.cancel(true);
            }
            // Remove temporary frame images
            String Path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
            File file = new File(Path + "/" + getString(R.string.temp_folder) + "/temp");
            MainActivity.deleteRecursive(file);
            Log.e("SavedImage", "Reset...!");
        }
    }

    /**
     * Draws a view into a 1280 x 720 bitmap. It is called from CopyBitmap's background thread and
     * from deletcopy on the UI thread. The bitmap first matches the view's size, the draw runs on
     * the UI thread, and the 150 ms sleep gives that draw time to run before scaling.
     */
    public Bitmap getBitmapFromView(final View view) {
        Bitmap b = null;

        try {
            // A view with zero width or height makes createBitmap throw IllegalArgumentException,
            // which is not caught in this method.
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(b);
            // Called on the UI thread, runOnUiThread draws at once; from a background thread it
            // queues the draw.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (view != null)
                            view.draw(c);
                    } catch (Exception e) {
                        Log.e("Preview1", e.toString());
                    }

                }
            });
            try {
                // With ten captures per batch, these sleeps alone add 1.5 s to each CopyBitmap
                // batch.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("ERRORRRR", e.getMessage());
            }
            try {
                // Every frame is stretched to 1280 x 720; a 1080 x 607 capture, for example,
                // becomes 1280 x 720. If scaling throws, the unscaled bitmap is returned.
                b = Bitmap.createScaledBitmap(b, 1280, 720, true);
            } catch (Exception e) {
                e.toString();
            }
        } catch (OutOfMemoryError e) {
            // On out of memory the whole capture restarts and null is returned. CopyBitmap skips
            // null frames, and deletcopy passes null on to SaveWithLogo.
            Log.e("Memory", e.toString());
            System.gc();
            // Capture starts again on the UI thread, which owns the views that both calls touch.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveReset();
                    start_saving();
                }
            });
            b = null;
        }

        return b;
    }

    /**
     * A failed FFmpeg step ends the wait with a message. The frames are kept, so Done can be
     * pressed again.
     */
    public void Failed() {
        progress.dismiss();
        done_press = false;
        Toast.makeText(this, "Video could not be created", Toast.LENGTH_SHORT).show();
    }

    /**
     * Final step of a successful build. After one second it closes the progress dialog, opens
     * Video_Player with the output path in the "path" extra and finishes this screen, so going
     * back does not return to the editor.
     */
    public void Complete(final String Outpath) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                progress.dismiss();
                Intent i = new Intent(getApplicationContext(), Video_Player.class);
                i.putExtra("path", Outpath);
                startActivity(i);
                finish();


            }
        }, 1000);
    }

    /**
     * Lists the fonts in the font_style asset folder. Picking one applies it to both copies of the
     * chosen text (sel 1 for the title, otherwise the description) and restarts capture.
     */
    public void font_dialog(final int sel) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.font_popup);

        LinearLayout mainlay = (LinearLayout) dialog.findViewById(R.id.mainlay);
        // At the 1080 design width the panel is 900 x 1310, and the close icon is an 80 px square
        // 40 px from the right edge.
        LinearLayout.LayoutParams mainLay = new LinearLayout.LayoutParams(w * 900 / 1080, w * 1310 / 1080);
        mainlay.setLayoutParams(mainLay);

        final ImageView close = (ImageView) dialog.findViewById(R.id.close);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(80 * w / 1080, 80 * w / 1080);
        lp0.addRule(RelativeLayout.CENTER_VERTICAL);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp0.setMargins(0, 0, 40 * w / 1080, 0);
        close.setLayoutParams(lp0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        ListView list = (ListView) dialog.findViewById(R.id.list);
        try {
            // font_list is kept in a field because the item listener indexes it by position. If
            // listing fails, no adapter is set and the list stays empty.
            font_list = getAssets().list("font_style");
            list.setAdapter(new FontAdapter(this, font_list));
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Typeface tf = Typeface.createFromAsset(getAssets(), "font_style/" + font_list[i]);
                if (sel == 1) {
                    txt_title1.setTypeface(tf);
                    txt_title2.setTypeface(tf);
                } else {
                    txt_dsc1.setTypeface(tf);
                    txt_dsc2.setTypeface(tf);
                }
                startAgain();
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Colour picker shared by the text colour button and the shadow dialog. With fromshadow true
     * it edits the shadow dialog's working colour and ignores sel; otherwise it sets the chosen
     * text's colour on both copies.
     */
    void color_dialog(final int sel, boolean fromshadow) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.color_popup);

        LinearLayout mainLay = (LinearLayout) dialog.findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(w * 900 / 1080, w * 1089 / 1080);
        mainLay.setLayoutParams(lp0);

        final ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        final ImageView ok = (ImageView) dialog.findViewById(R.id.ok);

        RelativeLayout.LayoutParams lp01 = new RelativeLayout.LayoutParams(310 * w / 1080, 100 * w / 1080);
        lp01.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cancel.setLayoutParams(lp01);
        ok.setLayoutParams(lp01);

        // The local cs_color hides the field. The picker starts at the shadow working colour or at
        // the text's current colour.
        int cs_color;
        if (fromshadow) {
            cs_color = this.cs_color;
        } else if (sel == 1) {
            cs_color = txt_title1.getCurrentTextColor();
        } else {
            cs_color = txt_dsc1.getCurrentTextColor();
        }
        final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w * 500 / 1080, w * 500 / 1080);
        lp.gravity = Gravity.CENTER;
        picker.setLayoutParams(lp);

        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);

        // The old centre colour shows the starting colour beside the new one. The SV and opacity
        // bars are linked first so they follow changes made in the picker.
        picker.setOldCenterColor(cs_color);
        picker.setColor(cs_color);
        svBar.setColor(cs_color);
        opacityBar.setColor(cs_color);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int val = picker.getColor();

                // In shadow mode only the swatch and preview in the shadow dialog change, and
                // capture is not restarted; the shadow dialog's OK applies the values and
                // restarts. This path reads current_color and preview_text, which hold views only
                // after shadow_dialog has set them.
                if (fromshadow) {
                    EditPreviewActivity.this.cs_color = val;
                    current_color.setColorFilter(EditPreviewActivity.this.cs_color);
                    preview_text.setShadowLayer(cs_stroke, cs_x, cs_y, EditPreviewActivity.this.cs_color);
                } else {
                    if (sel == 1) {
                        txt_title1.setTextColor(val);
                        txt_title2.setTextColor(val);
                    } else {
                        txt_dsc1.setTextColor(val);
                        txt_dsc2.setTextColor(val);
                    }
                    // A text colour change restarts capture so the frames use the new colour.
                    startAgain();
                }
                dialog.cancel();
            }
        });

        final ImageView close = (ImageView) dialog.findViewById(R.id.close);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(80 * w / 1080, 80 * w / 1080);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.setMargins(0, 0, 40 * w / 1080, 0);
        close.setLayoutParams(lp1);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Edits a working copy (cs_*) of one text's shadow. The copy is written back to stroke, x, y
     * and ccolor for sel, and applied to both layouts, only on OK; cancel discards it.
     */
    public void shadow_dialog(final int sel) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shadow_popup);

        LinearLayout mainLay = (LinearLayout) dialog.findViewById(R.id.mainlay);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w * 900 / 1080, w * 1166 / 1080);
        mainLay.setLayoutParams(lp);
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        TextView txt_stroke = (TextView) dialog.findViewById(R.id.txt_stroke);
        TextView txt_x = (TextView) dialog.findViewById(R.id.txt_x);
        TextView txt_y = (TextView) dialog.findViewById(R.id.txt_y);
        preview_text = (TextView) dialog.findViewById(R.id.preview_text);
        txt_stroke.setTypeface(font);
        txt_x.setTypeface(font);
        txt_y.setTypeface(font);
        preview_text.setTypeface(font);

        current_color = (ImageView) dialog.findViewById(R.id.current_color);
        final ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        final ImageView ok = (ImageView) dialog.findViewById(R.id.ok);
        final SeekBar stroke_seek = (SeekBar) dialog.findViewById(R.id.stroke_seek);
        final SeekBar x_seek = (SeekBar) dialog.findViewById(R.id.x_seek);
        final SeekBar y_seek = (SeekBar) dialog.findViewById(R.id.y_seek);

        // The radius runs from 0 to 10 and the offsets from -10 to 10, with the offset bars
        // storing value + 10. For example, Theme 6's offset of 5 shows as progress 15, and
        // progress 0 means -10.
        stroke_seek.setMax(10);
        x_seek.setMax(20);
        y_seek.setMax(20);

        // The working copy starts from the chosen text's current shadow, so cancel or close leaves
        // the real values untouched.
        if (sel == 1) {
            cs_color = ccolor1;
            cs_stroke = stroke1;
            cs_x = x1;
            cs_y = y1;
        } else {
            cs_color = ccolor2;
            cs_stroke = stroke2;
            cs_x = x2;
            cs_y = y2;
        }
        current_color.setColorFilter(cs_color);
        stroke_seek.setProgress(cs_stroke);
        x_seek.setProgress(cs_x + 10);
        y_seek.setProgress(cs_y + 10);
        preview_text.setShadowLayer(cs_stroke, cs_x, cs_y, cs_color);

        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(310 * w / 1080, 100 * w / 1080);
        lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(lp0);
        ok.setLayoutParams(lp0);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sel == 1) {
                    ccolor1 = cs_color;
                    stroke1 = cs_stroke;
                    x1 = cs_x;
                    y1 = cs_y;
                    txt_title1.setShadowLayer(stroke1, x1, y1, ccolor1);
                    txt_title2.setShadowLayer(stroke1, x1, y1, ccolor1);
                } else {
                    ccolor2 = cs_color;
                    stroke2 = cs_stroke;
                    x2 = cs_x;
                    y2 = cs_y;
                    txt_dsc1.setShadowLayer(stroke2, x2, y2, ccolor2);
                    txt_dsc2.setShadowLayer(stroke2, x2, y2, ccolor2);
                }
                startAgain();
                dialog.cancel();
            }
        });

        // Opens the colour picker in shadow mode, where the 1 is ignored because fromshadow is
        // true.
        current_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color_dialog(1, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        stroke_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The radius is read only when a drag ends, while the offset bars below update the
                // preview on every change.
                cs_stroke = stroke_seek.getProgress();
                preview_text.setShadowLayer(cs_stroke, cs_x, cs_y, cs_color);
            }
        });
        x_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 to 20 maps to an offset of -10 to 10; for example, progress 3 gives
                // -7.
                cs_x = i - 10;
                preview_text.setShadowLayer(cs_stroke, cs_x, cs_y, cs_color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        y_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                cs_y = i - 10;
                preview_text.setShadowLayer(cs_stroke, cs_x, cs_y, cs_color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final ImageView close = (ImageView) dialog.findViewById(R.id.close);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(80 * w / 1080, 80 * w / 1080);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.setMargins(0, 0, 40 * w / 1080, 0);
        close.setLayoutParams(lp1);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // At w = 1080 the preview box is 767 by 209 with a 50 px top margin, and the colour swatch
        // is a 128 px square.
        LinearLayout lp5 = (LinearLayout) dialog.findViewById(R.id.preview_lay);
        LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(767 * w / 1080, 209 * w / 1080);
        lparams5.gravity = Gravity.CENTER_HORIZONTAL;
        lparams5.setMargins(0, 50 * w / 1080, 0, 0);
        lp5.setLayoutParams(lparams5);

        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(128 * w / 1080, 128 * w / 1080);
        lp6.setMargins(0, 0, 50 * w / 1080, 0);
        current_color.setLayoutParams(lp6);

        Bitmap thumb = MainActivity.createThumb(BitmapFactory.decodeResource(getResources(), R.drawable.thumb));
        stroke_seek.setThumb(new BitmapDrawable(getResources(), thumb));
        x_seek.setThumb(new BitmapDrawable(getResources(), thumb));
        y_seek.setThumb(new BitmapDrawable(getResources(), thumb));

        dialog.show();
    }

    /**
     * Loads AudioPath into the player and prepares it synchronously; the start call is inside the
     * prepared listener. Any exception is swallowed, so a null or unreadable path gives a silent
     * preview while the texts still animate.
     */
    void setMediaPlayer() {
        try {
            mediaPlayer.setDataSource(AudioPath);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Copies a stream into a file in 1 KB chunks until read returns -1, then closes both streams.
     * With isMusic true the file path becomes AudioPath, only after the copy has finished. An
     * IOException leaves AudioPath unchanged and prints the trace.
     */
    public static void writeMp4ToNative(File file, InputStream inputStream, boolean isMusic) {

        try {
            OutputStream out = new FileOutputStream(file);

            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            inputStream.close();
            if (isMusic)
                AudioPath = file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bundled preview track from assets to my_music.mp3 in the app's temp folder on
     * external storage, so MediaPlayer and AddAudio get a file path, then starts the first
     * preview.
     */
    class CopyMusic extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Starts the first preview once the copy task ends. If the copy failed,
            // setMediaPlayer's swallowed error leaves the preview silent.
            setTheme();
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Creates the temp folder if needed; the frames, logo.png and this track all live
            // under it.
            File MainDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + getResources().getString(R.string.temp_folder));
            if (!MainDir.exists()) {
                MainDir.mkdirs();
            }
            File tempMusic = new File(MainDir.getAbsoluteFile() + "/my_music.mp3");
            try {
                // createNewFile leaves an existing file in place, and the FileOutputStream in
                // writeMp4ToNative then overwrites its content.
                tempMusic.createNewFile();
                writeMp4ToNative(tempMusic, getAssets().open("tempmusic/KGFBGMGUN.mp3"), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Drops the frames in memory and stops the preview before leaving. onPause then runs
     * saveReset, which deletes the frame files unless capture had completed.
     */
    @Override
    public void onBackPressed() {
        System.gc();
        images_bit.clear();
        resetPreview();
        super.onBackPressed();
    }

    /**
     * Picks the next build step for a finished video. With no logo chosen it goes straight to
     * AddAudio; otherwise the AddLogo task gets the video and the logo.png path that deletcopy
     * set.
     */
    public void AddLogo(final String videopath) {
        if (logobit == null) {
            AddAudio(videopath);
        } else {
            new AddLogo(this, videopath, Logopath).execute();
        }
    }

    /**
     * Gives the AddAudio task the video, start "0", the track at AudioPath, the video's length in
     * whole seconds and a new output file in the app folder. The output is named video_ plus the
     * current time in milliseconds.
     */
    public void AddAudio(final String videopath) {

        final File dir_path = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        dir_path.mkdirs();
        // mkdirs does nothing if the folder exists, and the millisecond name keeps each result
        // separate.
        File path = new File(dir_path.getAbsolutePath(), "video_" + System.currentTimeMillis() + ".mp4");
        final String output = path.getAbsolutePath();

        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(videopath);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The duration is in milliseconds and is truncated: 15480 ms is passed as
                    // "15". The temporary player is released right after.
                    new AddAudio(EditPreviewActivity.this, videopath, "0", AudioPath, player.getDuration() / 1000 + "", output).execute();
                    player.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First half of the capture loop. It draws save_lay2 ten times and keeps the frames that
     * succeed, then pauses the capture animators and starts SaveBitmap.
     */
    class CopyBitmap extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            if (t_dsc != null) {
                // Pausing holds the capture texts still while the batch is written, so the next
                // batch continues where this one stopped.
                t_dsc.pause();
            }
            if (t_title != null) {
                t_title.pause();
            }

            // A new SaveBitmap is created for each batch because an AsyncTask instance can run
            // only once.
            saveBitmap = new SaveBitmap();
            saveBitmap.execute();

            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            images_bit.clear();
            // Ten attempts per batch. A null bitmap or an exception drops that frame, so a batch
            // can hold fewer than ten.
            for (int k = 0; k < 10; k++) {
                try {
                    Bitmap b = getBitmapFromView(save_lay2);
                    if (b != null) {
                        images_bit.add(b);
                    }
                } catch (Exception e) {
                    Log.e("Bitmap :", "Fail " + e.toString());
                }
            }
            return null;
        }
    }

    /**
     * Second half of the loop. It writes the captured batch as anim<i>.jpg and advances the shared
     * counter i. It resumes the animators and starts another CopyBitmap until i reaches 60.
     * After a batch with no frames it starts capture again instead.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.e("SaveAsyc", "Start " + i);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // After sixty written frames capture is finished and particle spawning stops. If Done
            // is already waiting, the build starts here; if not, Done's click starts it later.
            if (i >= 60) {
                Log.e("SavedImage", "complete");
                complete = true;
                star_lay2.removeAllViews();
                starHandler2.removeCallbacksAndMessages(null);
                if (done_press) {
                    deletcopy();
                }
            } else if (images_bit.size() == 0) {
                // A batch with no frames starts capture again from frame 0.
                start_saving();
            } else {
                if (t_title != null) {
                    t_title.resume();
                }
                if (t_dsc != null) {
                    t_dsc.resume();
                }
                // The written bitmaps were recycled in doInBackground, so the list is cleared
                // before the next batch.
                images_bit.clear();
                copyBitmap = new CopyBitmap();
                copyBitmap.execute();
            }
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Frames are named by the running counter, so batches continue the sequence: after a
            // full first batch, the second writes anim10.jpg to anim19.jpg. A frame that fails to
            // save does not advance i, so the next frame takes its number.
            if (images_bit.size() != 0) {
                for (int j = 0; j < images_bit.size(); j++) {
                    // A cancel stops the writing between frames.
                    if (!isCancelled()) {
                        try {
                            Bitmap dstBmp = images_bit.get(j);
                            String root = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
                            String fname = "anim" + i + ".jpg";
                            File myDir = new File(root + File.separator + getString(R.string.temp_folder) + "/temp");
                            myDir.mkdirs();
                            File file = new File(myDir, fname);
                            if (file.exists()) {
                                file.delete();
                            }

                            FileOutputStream fos = new FileOutputStream(file);
                            // Written as JPEG at quality 90. The bitmap is recycled after writing
                            // because the list holds it only for this batch.
                            dstBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                            dstBmp.recycle();

                            i++;
                        } catch (Exception e) {
                            Log.e("Save : ", "Failed" + e.toString());
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Starts the build once all frames exist, and runs on the UI thread at both of its call sites.
     * It finishes the two earlier screens and replaces anim0.jpg with a copy of anim59.jpg. It
     * then captures the logo layer and hands it to SaveWithLogo, whose completion starts
     * CreateVideo.
     */
    void deletcopy() {
        SetTextActivity.mActivity.finish();
        SetThemeActivity.mActivity.finish();

        // anim0.jpg is deleted first and then rewritten with anim59.jpg's bytes, so the first and
        // last frames are the same image. A copy error is ignored and the build goes on.
        String Path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + getString(R.string.temp_folder) + "/temp/anim0.jpg";
        new File(Path).delete();
        String oldpath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + getString(R.string.temp_folder) + "/temp/anim59.jpg";

        try {
            InputStream input = new FileInputStream(oldpath);
            OutputStream output = new FileOutputStream(Path);
            byte[] buffer = new byte[1024];
            int size;
            // Copies in 1 KB chunks until read returns a count of 0 or less.
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
            input.close();
            output.close();
        } catch (Exception e) {
            e.toString();
        }

        // logo.png sits in the temp folder, and AddLogo later receives this path.
        Logopath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + getString(R.string.temp_folder) + "/logo.png";

        // logo_lay is drawn alone and stretched to 1280 x 720 like the frames.
        Bitmap LogoBitmap = getBitmapFromView(logo_lay);
        new SaveWithLogo(Logopath, LogoBitmap).execute();
    }

    /**
     * Montserrat from assets is used for the editor's own labels; the card texts keep the theme's
     * fonts or the user's chosen ones.
     */
    void setTypeface() {
        font = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
        title.setTypeface(font);
        for_title.setTypeface(font);
        for_dsc.setTypeface(font);
        current_text.setTypeface(font);
        size_text.setTypeface(font);
    }

    /**
     * Writes one bitmap as a PNG at Path, then starts CreateVideo with "15" whether or not the
     * write worked.
     */
    class SaveWithLogo extends AsyncTask<String, String, String> {
        String Path;
        Bitmap Bit;

        SaveWithLogo(String path, Bitmap bitmap) {
            this.Bit = bitmap;
            this.Path = path;
        }

        @Override
        protected void onPreExecute() {
            Log.e("Save_Logo", "Start");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("Save_Logo", "End");
            new CreateVideo(EditPreviewActivity.this, "15").execute();
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                File b = new File(Path);
                if (b.exists()) {
                    b.delete();
                }
                FileOutputStream out = new FileOutputStream(b);
                // PNG is lossless, so the quality value has no effect. A null bitmap from
                // getBitmapFromView throws here, and the error is only logged.
                Bit.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.flush();
                out.close();
                Bit.recycle();
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            return null;
        }
    }

    public static void build(String Path, final ImageView img) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        ImageLoader.getInstance().displayImage("file:///" + Path, img, options);

    }

    /**
     * Sets up the ImageLoader singleton with memory and disk caching and views cleared before
     * loading. build passes its own options object to each call.
     */
    void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader.init(config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the logo picker's result is handled here. logobit must already hold the picked
        // bitmap; it is scaled to a 200 * w / 1080 square (133 px at w = 720) and given a
        // MultiTouchListener.
        if (requestCode == SEL_LOGO) {
            if (resultCode == RESULT_OK) {
                logobit = Bitmap.createScaledBitmap(logobit, 200*w/1080, 200*w/1080, true);
                logo.setImageBitmap(logobit);
                logo.setOnTouchListener(new MultiTouchListener());
            }
        }
    }

    /**
     * Applies the theme's starting look to both copies: shadow colours, text colours and fonts
     * taken from theme_fonts by index, such as 0 for Theme 1 and 9 for Theme 10. Themes 4 and 5
     * set the shadow radius to 0, and Themes 6 to 9 set it to 3 with offsets. Unknown names change
     * nothing.
     */
    void setThemeDetail() {
        if (theme_num.equals("Theme 1")) {
            ccolor1 = ccolor2 = Color.BLACK;

            txt_title1.setTextColor(Color.WHITE);
            txt_title2.setTextColor(Color.WHITE);
            txt_dsc1.setTextColor(Color.WHITE);
            txt_dsc2.setTextColor(Color.WHITE);

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[0]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);
            txt_dsc1.setTypeface(tf);
            txt_dsc2.setTypeface(tf);

        } else if (theme_num.equals("Theme 2")) {
            ccolor1 = Color.parseColor("#3CA4F0");
            ccolor2 = Color.parseColor("#3CA4F0");

            txt_title1.setTextColor(Color.WHITE);
            txt_title2.setTextColor(Color.WHITE);
            txt_dsc1.setTextColor(Color.WHITE);
            txt_dsc2.setTextColor(Color.WHITE);

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[1]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);
            txt_dsc1.setTypeface(tf);
            txt_dsc2.setTypeface(tf);
        } else if (theme_num.equals("Theme 3")) {
            ccolor1 = Color.parseColor("#ff0000");
            ccolor2 = Color.parseColor("#ff0000");

            txt_title1.setTextColor(Color.parseColor("#ECD344"));
            txt_title2.setTextColor(Color.parseColor("#ECD344"));
            txt_dsc1.setTextColor(Color.parseColor("#ECD344"));
            txt_dsc2.setTextColor(Color.parseColor("#ECD344"));

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[2]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);
            txt_dsc1.setTypeface(tf);
            txt_dsc2.setTypeface(tf);
        } else if (theme_num.equals("Theme 4")) {
            // Themes 4 and 5 use font index 3 for the titles and index 4 for the descriptions.
            stroke1 = stroke2 = 0;

            ccolor1 = ccolor2 = Color.BLACK;

            txt_title1.setTextColor(Color.parseColor("#FCDC1B"));
            txt_title2.setTextColor(Color.parseColor("#FCDC1B"));
            txt_dsc1.setTextColor(Color.WHITE);
            txt_dsc2.setTextColor(Color.WHITE);

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[3]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);

            Typeface tf1 = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[4]);
            txt_dsc1.setTypeface(tf1);
            txt_dsc2.setTypeface(tf1);
        } else if (theme_num.equals("Theme 5")) {
            stroke1 = stroke2 = 0;

            ccolor1 = ccolor2 = Color.BLACK;

            txt_title1.setTextColor(Color.WHITE);
            txt_title2.setTextColor(Color.WHITE);
            txt_dsc1.setTextColor(Color.parseColor("#4BF017"));
            txt_dsc2.setTextColor(Color.parseColor("#4BF017"));

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[3]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);

            Typeface tf1 = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[4]);
            txt_dsc1.setTypeface(tf1);
            txt_dsc2.setTypeface(tf1);
        } else if (theme_num.equals("Theme 6")) {
            stroke1 = stroke2 = 3;
            x1 = x2 = 5;
            y1 = y2 = 5;

            ccolor1 = ccolor2 = Color.parseColor("#4C78E5");

            txt_title1.setTextColor(Color.WHITE);
            txt_title2.setTextColor(Color.WHITE);
            txt_dsc1.setTextColor(Color.parseColor("#1A00FC"));
            txt_dsc2.setTextColor(Color.parseColor("#1A00FC"));

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[5]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);

            Typeface tf1 = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[5]);
            txt_dsc1.setTypeface(tf1);
            txt_dsc2.setTypeface(tf1);
        } else if (theme_num.equals("Theme 7")) {
            stroke1 = stroke2 = 3;
            x1 = x2 = 5;
            y1 = y2 = 5;

            ccolor1 = ccolor2 = Color.BLACK;

            txt_title1.setTextColor(Color.WHITE);
            txt_title2.setTextColor(Color.WHITE);
            txt_dsc1.setTextColor(Color.WHITE);
            txt_dsc2.setTextColor(Color.WHITE);

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[6]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);

            Typeface tf1 = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[6]);
            txt_dsc1.setTypeface(tf1);
            txt_dsc2.setTypeface(tf1);
        } else if (theme_num.equals("Theme 8")) {
            // Themes 8 and 9 set only the x offset, so y stays at 0 from init.
            stroke1 = stroke2 = 3;
            x1 = x2 = 5;

            ccolor1 = Color.parseColor("#224886");
            ccolor2 = Color.parseColor("#828487");

            txt_title1.setTextColor(Color.parseColor("#0A0E12"));
            txt_title2.setTextColor(Color.parseColor("#0A0E12"));
            txt_dsc1.setTextColor(Color.parseColor("#F3AA1C"));
            txt_dsc2.setTextColor(Color.parseColor("#F3AA1C"));

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[7]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);

            Typeface tf1 = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[7]);
            txt_dsc1.setTypeface(tf1);
            txt_dsc2.setTypeface(tf1);
        } else if (theme_num.equals("Theme 9")) {
            stroke1 = stroke2 = 3;
            x1 = x2 = 5;

            ccolor1 = ccolor2 = Color.BLACK;

            txt_title1.setTextColor(Color.WHITE);
            txt_title2.setTextColor(Color.WHITE);
            txt_dsc1.setTextColor(Color.WHITE);
            txt_dsc2.setTextColor(Color.WHITE);

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[8]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);

            Typeface tf1 = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[8]);
            txt_dsc1.setTypeface(tf1);
            txt_dsc2.setTypeface(tf1);
        } else if (theme_num.equals("Theme 10")) {

            ccolor1 = ccolor2 = Color.BLACK;

            txt_title1.setTextColor(Color.WHITE);
            txt_title2.setTextColor(Color.WHITE);
            txt_dsc1.setTextColor(Color.WHITE);
            txt_dsc2.setTextColor(Color.WHITE);

            Typeface tf = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[9]);
            txt_title1.setTypeface(tf);
            txt_title2.setTypeface(tf);

            Typeface tf1 = Typeface.createFromAsset(getAssets(), "Font Style/" + theme_fonts[9]);
            txt_dsc1.setTypeface(tf1);
            txt_dsc2.setTypeface(tf1);
        }
    }

    // Particle effects for the preview layout
    void pre_theme7() {
        // Spawns a yellow star every 50 ms until starHandler1 is cleared. Each star lives 400 ms,
        // so about eight are on screen at once.
        star_lay1.removeAllViews();
        starHandler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView img = new ImageView(EditPreviewActivity.this);
                img.setImageResource(R.drawable.star);
                img.setColorFilter(Color.YELLOW);
                star_lay1.addView(img);
                img.setLayoutParams(new RelativeLayout.LayoutParams(50 * w / 1080, 50 * w / 1080));

                // At w = 1080 the position keeps a 30 px side margin: on a 1050 px wide layer, x
                // falls between 30 and 1020. The y range runs from 50 px to the layer height plus
                // 50 px.
                int x1 = 30 * w / 1080;
                int x11 = star_lay1.getWidth() - 30 * w / 1080;
                img.setX(x1 + (new Random().nextFloat() * (x11 - x1)));


                int y1 = 50 * w / 1080;
                int y11 = star_lay1.getHeight() + 50 * w / 1080;
                img.setY(y1 + (new Random().nextFloat() * (y11 - y1)));

                Animation an = AnimationUtils.loadAnimation(EditPreviewActivity.this, R.anim.theme7);
                img.startAnimation(an);

                // Removal uses its own Handler, so it still runs after starHandler1 is cleared; by
                // then removeAllViews in resetPreview has already taken the star away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        star_lay1.removeView(img);
                    }
                }, 400);
                // Reposting itself keeps the spawn loop going.
                starHandler1.postDelayed(this, 50);
            }
        }, 0);
    }

    /**
     * Spawns a leaf every 100 ms and removes each after 800 ms. Only x is randomised; the vertical
     * placement comes from the layout and the theme9 animation.
     */
    void pre_theme9() {
        star_lay1.removeAllViews();
        starHandler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView img = new ImageView(EditPreviewActivity.this);
                img.setImageResource(R.drawable.leaf);
                star_lay1.addView(img);
                img.setLayoutParams(new RelativeLayout.LayoutParams(100 * w / 1080, 60 * w / 1080));

                int x1 = 30 * w / 1080;
                int x11 = star_lay1.getWidth() - 30 * w / 1080;
                img.setX(x1 + (new Random().nextFloat() * (x11 - x1)));


                Animation an = AnimationUtils.loadAnimation(EditPreviewActivity.this, R.anim.theme9);
                img.startAnimation(an);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        star_lay1.removeView(img);
                    }
                }, 800);
                starHandler1.postDelayed(this, 100);
            }
        }, 0);
    }

    /**
     * The same loop as pre_theme7, but with white stars.
     */
    void pre_theme10() {
        star_lay1.removeAllViews();
        starHandler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView img = new ImageView(EditPreviewActivity.this);
                img.setImageResource(R.drawable.star);
                img.setColorFilter(Color.WHITE);
                star_lay1.addView(img);
                img.setLayoutParams(new RelativeLayout.LayoutParams(50 * w / 1080, 50 * w / 1080));

                int x1 = 30 * w / 1080;
                int x11 = star_lay1.getWidth() - 30 * w / 1080;
                img.setX(x1 + (new Random().nextFloat() * (x11 - x1)));


                int y1 = 50 * w / 1080;
                int y11 = star_lay1.getHeight() + 50 * w / 1080;
                img.setY(y1 + (new Random().nextFloat() * (y11 - y1)));

                Animation an = AnimationUtils.loadAnimation(EditPreviewActivity.this, R.anim.theme7);
                img.startAnimation(an);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        star_lay1.removeView(img);
                    }
                }, 400);
                starHandler1.postDelayed(this, 50);
            }
        }, 0);
    }


    // Particle effects for the layout captured into frames
    void save_theme7() {
        // Capture-copy stars use the whole layer, with x and y running from 0 to its width and
        // height. They spawn through starHandler2, which saveReset and the end of capture clear.
        star_lay2.removeAllViews();
        starHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView img = new ImageView(EditPreviewActivity.this);
                img.setImageResource(R.drawable.star);
                img.setColorFilter(Color.YELLOW);
                star_lay2.addView(img);
                img.setLayoutParams(new RelativeLayout.LayoutParams(50 * w / 1080, 50 * w / 1080));

                int x1 = 0;
                int x11 = star_lay2.getWidth();
                img.setX(x1 + (new Random().nextFloat() * (x11 - x1)));


                int y1 = 0;
                int y11 = star_lay2.getHeight();
                img.setY(y1 + (new Random().nextFloat() * (y11 - y1)));

                Animation an = AnimationUtils.loadAnimation(EditPreviewActivity.this, R.anim.theme7);
                img.startAnimation(an);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        star_lay2.removeView(img);
                    }
                }, 400);
                starHandler2.postDelayed(this, 50);
            }
        }, 0);
    }

    /**
     * Capture leaves: one every 200 ms, each kept for 1500 ms, using the theme9_save animation
     * instead of the preview's theme9.
     */
    void save_theme9() {
        star_lay2.removeAllViews();
        starHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView img = new ImageView(EditPreviewActivity.this);
                img.setImageResource(R.drawable.leaf);
                star_lay2.addView(img);
                img.setLayoutParams(new RelativeLayout.LayoutParams(100 * w / 1080, 60 * w / 1080));

                int x1 = 0;
                int x11 = star_lay2.getWidth();
                img.setX(x1 + (new Random().nextFloat() * (x11 - x1)));

                Animation an = AnimationUtils.loadAnimation(EditPreviewActivity.this, R.anim.theme9_save);
                img.startAnimation(an);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        star_lay2.removeView(img);
                    }
                }, 1500);
                starHandler2.postDelayed(this, 200);
            }
        }, 0);
    }

    /**
     * White-star version of save_theme7, used for Theme 10.
     */
    void save_theme10() {
        star_lay2.removeAllViews();
        starHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView img = new ImageView(EditPreviewActivity.this);
                img.setImageResource(R.drawable.star);
                img.setColorFilter(Color.WHITE);
                star_lay2.addView(img);
                img.setLayoutParams(new RelativeLayout.LayoutParams(50 * w / 1080, 50 * w / 1080));

                int x1 = 0;
                int x11 = star_lay2.getWidth();
                img.setX(x1 + (new Random().nextFloat() * (x11 - x1)));


                int y1 = 0;
                int y11 = star_lay2.getHeight();
                img.setY(y1 + (new Random().nextFloat() * (y11 - y1)));

                Animation an = AnimationUtils.loadAnimation(EditPreviewActivity.this, R.anim.theme7);
                img.startAnimation(an);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        star_lay2.removeView(img);
                    }
                }, 400);
                starHandler2.postDelayed(this, 50);
            }
        }, 0);
    }

    /**
     * Sets the adaptive size first, then loads a request built by ConsentSDK.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080 px at density 2.75
     * gives 392 dp. The banner is anchored to the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
