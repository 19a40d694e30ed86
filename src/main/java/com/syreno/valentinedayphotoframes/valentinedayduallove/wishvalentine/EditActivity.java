/*
 * Runs the photo-editing screen: it loads the photo named by the launching intent's data, places
 * it as a movable sticker over a chosen frame, and lets the user add asset stickers, captions,
 * cropped pictures and typed text, apply an effect, flip the photo, and save the composed view as
 * a JPEG. The tool icons fill one shared horizontal list with asset thumbnails, and a single
 * selection listener routes each pick by its path to setFrame, addTextSticker or addImageSticker.
 * The field mode (0 plain editing, 1 text panel open, 2 source chooser open) decides what the
 * toolbar items and back key do, and setMenuClickable locks the tools while a panel is open. View
 * sizes are known only after the first layout pass, so the first frame and the photo sticker are
 * placed there. Saving renders layoutPhoto's drawing cache in SaveImageTask, then opens
 * SaveActivity with the file path, sometimes after an interstitial.
 */
package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.Ads.MyPreference;
import com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.easyphotopicker.EasyPhotoPicker;
import com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.easyphotopicker.PickerCallback;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import adapters.ColorAdapter;
import adapters.EffectAdapter;
import adapters.FontAdapter;
import adapters.FrameAdapter;
import adapters.StickerAdapter;
import ads.AdManager;
import ads.BannerAdLoader;
import ads.ClickCounter;
import ads.MaxAdLoader;
import base.BaseActivity;
import filtering.FilterBuilder;
import filtering.FilterListener;
import filtering.FilterPipeline;
import filters.BitmapFilter;
import filters.ImageFilter;
import imaging.BitmapLoader;
import imaging.BitmapScaler;
import stickers.ImageStickerView;
import stickers.StickerViewUtils;
import stickers.TextStickerView;
import utils.DisplayUtils;
import utils.StickerTouchListener;

/**
 * Hosts the editor and serves as the ImageStickerView.TextListener that addImageSticker assigns to
 * each picture sticker. Nearly all state lives in public fields that the static helpers setFrame,
 * addImageSticker, addTextSticker and applyEffect reach through the activity they are passed.
 * Those helpers touch views, so they must run on the main thread after onCreate has found the
 * views.
 */
@SuppressLint("WrongConstant")
public class EditActivity extends BaseActivity implements ImageStickerView.TextListener {

    /**
     * Serves as mode 0 (plain editing), as the request type passed to the photo picker, as the
     * start index of the child loops, and as the value the ad skip counter is reset to.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * Read in onCreate from intent extras that use the crop library's key names. When the extras
     * are absent, the crop library's toolbar colour resources are used instead.
     */
    public int toolbarColor;
    public int toolbarWidgetColor;
    public String toolbarTitle;

    /**
     * The outer container, whose size is fixed once in the first global layout pass. frameParams
     * records that size, and setFrame later reads its height.
     */
    public RelativeLayout layoutBack;
    /**
     * Sized by setFrame to match the frame's shape. It holds the caption, cropped-picture and
     * typed-text stickers, all TextStickerView, and its drawing cache is what SaveImageTask writes
     * to disk.
     */
    public RelativeLayout layoutPhoto;
    /**
     * Holds the ImageStickerView children: the photo sticker tagged "isphoto", placed first, and
     * any asset stickers added after it.
     */
    public RelativeLayout layoutEnd;
    public ImageView frameView;
    /**
     * Null until the first global layout pass. setFrame reads its height, so no frame can be
     * applied before that pass has run.
     */
    public RelativeLayout.LayoutParams frameParams;
    /**
     * frameBitmap is the full-size image of the current frame. originalBitmap is the photo with no
     * effect; each flip replaces it with a flipped copy, and every effect is rebuilt from it.
     */
    public Bitmap frameBitmap, originalBitmap;
    /**
     * Scratch array shared by every list tool and loadFrames. Each tool overwrites it with its own
     * filtered, folder-prefixed thumbnail paths.
     */
    public String[] assetNames;
    /**
     * Replaced each time a sticker-type list is shown. setStickerListener attaches its listener to
     * whichever instance is current.
     */
    public StickerAdapter stickerAdapter;
    public RecyclerView recyclerSelect;
    public EffectAdapter effectAdapter;
    /**
     * Set only when a selected sticker's top-right corner is tapped while its text is empty.
     * dispatchTouchEvent compares the list's adapter with it to tell whether the frame colour
     * palette is on screen.
     */
    public FrameAdapter frameAdapter;
    public TextView titleView;
    /**
     * Screen width in pixels. Sticker sizes are fractions of it (three fifths for picture
     * stickers, half for captions and cropped pictures), and landscape or square frames take all
     * of it.
     */
    public int screenWidth;
    public ImageView iconBackground, iconRainbow, iconSticker, iconText, iconAbc, iconSparkle, iconFlip, iconEffect;
    /**
     * Name of the last chosen effect. Any name containing "effect_00001" means no effect. The flip
     * tool reapplies this name so a flipped photo keeps its effect.
     */
    public String effectName = "effect_00001";
    /**
     * 0 is plain editing, 1 means the text panel is open, and 2 means the gallery-or-camera
     * chooser is open. onCreate starts in 2, and onOptionsItemSelected and onKeyDown branch on
     * this value.
     */
    public int mode = ZERO_VALUE;
    /**
     * The gallery-or-camera chooser panel. While it is visible, dispatchTouchEvent skips all
     * sticker hit tests.
     */
    public RelativeLayout layoutCamera;

    /**
     * The text panel. While it is visible, dispatchTouchEvent leaves the stickers alone.
     */
    public RelativeLayout layoutText;
    public RecyclerView recyclerText;
    /**
     * Live preview of the typed text. Its rendered pixels become the text sticker's bitmap when
     * the text is committed.
     */
    public AutofitTextView textView;
    public EditText textInput;
    /**
     * textValue, overlayColor and fontName hold the last text, colour and font given to
     * applyTextStyle, and they are copied into the text sticker on commit. savedPath is the file
     * written by the last save, or an empty string when the write failed.
     */
    public String textValue, overlayColor, fontName, savedPath;
    /**
     * The tags on these icons store the alignment and shadow state. iconAlign holds 1 for centre,
     * 2 for left and 3 for right; iconCircle holds 0 for no shadow and 1 for the white shadow.
     * Both are copied into text stickers on commit and read back from them when editing.
     */
    public ImageView iconAlign, iconCircle;
    public String[] fontFiles;
    /**
     * Palette of 23 hex colours, used both for text colour and for a sticker's frame colour. Each
     * entry is in the #RRGGBB form that Color.parseColor accepts.
     */
    public String[] colors = new String[] {"#000000", "#515A5A", "#AAB7B8", "#FFFFFF", "#873600", "#DC7633", "#9C640C", "#9A7D0A", "#0E6655", "#1D8348", "#52BE80", "#48C9B0", "#1A5276", "#2980B9", "#5DADE2", "#5B2C6F", "#A569BD", "#C39BD3", "#7B241C", "#C0392B", "#E74C3C", "#FA8072", "#F08080"};
    /**
     * isLoading chooses which toolbar item onPrepareOptionsMenu shows: the loader while true, the
     * save item while false. touchHit records on ACTION_DOWN whether a sticker in layoutPhoto was
     * hit, so ACTION_UP knows whether to deselect everything.
     */
    public boolean isLoading = true, touchHit;

    /**
     * Loads the full-size frame by dropping "thumb_" from the path, then resizes layoutPhoto to
     * the frame's shape. A portrait frame keeps frameParams' height and scales the width: a 1080
     * by 1440 frame with height 1200 gets width 1200*1080/1440 = 900. A landscape or square frame
     * takes the full screen width: a 1440 by 1080 frame on a 1080-pixel screen gets height
     * 1080*1080/1440 = 810. Integer division drops any fraction.
     */
    public static void setFrame(EditActivity activity, String _path) {
        activity.frameBitmap = BitmapLoader.loadScaled(activity, new int[]{1440, 1440}, _path.replace("thumb_", ""));

        if (activity.frameBitmap.getWidth() < activity.frameBitmap.getHeight()) {
            // Centred horizontally because the width is the side that shrinks; the other branch
            // centres vertically for the same reason.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((activity.frameParams.height * (activity.frameBitmap.getWidth())) / activity.frameBitmap.getHeight(), activity.frameParams.height);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            activity.layoutPhoto.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.screenWidth, (activity.screenWidth * (activity.frameBitmap.getHeight())) / activity.frameBitmap.getWidth());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            activity.layoutPhoto.setLayoutParams(params);
        }
        activity.frameView.setImageBitmap(activity.frameBitmap);
    }

    /**
     * Adds a picture sticker whose longer side is three fifths of the screen width, keeping the
     * aspect ratio. On a 1080-pixel screen that side is 648, so a 2000 by 1000 bitmap becomes 648
     * by 324 and a 1000 by 2000 one becomes 324 by 648. A square goes through the first branch.
     * The sticker starts at the top-left of layoutEnd, on top of any earlier children.
     */
    public static void addImageSticker(EditActivity activity, Bitmap _bitmap) {
        Bitmap bitmap;
        if (_bitmap.getWidth() >= _bitmap.getHeight()) {
            bitmap = BitmapScaler.scale(_bitmap, (activity.screenWidth * 3) / 5, (_bitmap.getHeight() * ((activity.screenWidth * 3) / 5)) / _bitmap.getWidth());
        } else {
            bitmap = BitmapScaler.scale(_bitmap, (_bitmap.getWidth() * ((activity.screenWidth * 3) / 5)) / _bitmap.getHeight(), (activity.screenWidth * 3) / 5);
        }

        ImageStickerView view = new ImageStickerView(activity);
        view.listener = activity;
        view.setOnTouchListener(new StickerTouchListener(view.new TouchHandler(), activity.frameView));
        view.setImage(bitmap);
        // The view is given exactly the scaled bitmap's size, so its bounds match the image when
        // first placed.
        view.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        view.setX(0);
        view.setY(0);
        activity.layoutEnd.addView(view);
        // The "isimage" tag marks picture stickers (the photo's is then tagged "isphoto"); text
        // stickers are tagged "text" and caption stickers with their asset path.
        view.setTag("isimage");
    }

    /**
     * Adds a caption from the texts assets as a TextStickerView that fills layoutPhoto, aligned to
     * the top and bottom of R.id.image. The full-size caption is loaded with the 512 by 512 size
     * argument, then scaled so its longer side is half the screen width: on a 1080-pixel screen a
     * 512 by 256 caption becomes 540 by 270.
     */
    public static void addTextSticker(EditActivity activity, String _imagePath) {
        TextStickerView stickerView = new TextStickerView(activity,false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        activity.layoutPhoto.addView(stickerView, params);
        Bitmap textBitmap = BitmapLoader.loadScaled(activity, new int[]{512, 512}, _imagePath.replace("thumb_", ""));
        Bitmap scaledBitmap = (textBitmap.getWidth() >= textBitmap.getHeight()) ? BitmapScaler.scale(textBitmap, activity.screenWidth / 2, (textBitmap.getHeight() * (activity.screenWidth / 2)) / textBitmap.getWidth()) : BitmapScaler.scale(textBitmap, (textBitmap.getWidth() * (activity.screenWidth / 2)) / textBitmap.getHeight(), activity.screenWidth / 2);

        stickerView.setBitmap(scaledBitmap, true);
        // The tag keeps the asset path exactly as passed, "thumb_" included.
        stickerView.setTag(_imagePath);
    }

    /**
     * Builds the screen in a fixed order: the banner ad, the toolbar from the intent extras, the
     * photo load, the tool listeners, the chooser in mode 2, and finally a one-time layout
     * listener that places the first frame and the photo sticker once view sizes are known.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // Offline, no banner loads. Online, the first of the three preference flags equal to
        // "true" picks which banner loader fills its view, and the flags after it are not checked.
        if (AdManager.isOnline(getApplicationContext()))
        {
            if (MyPreference.getPrimaryFlag().equals("true"))
            {
                AdManager.loadAdView(this,findViewById(R.id.adview));
            }
            else if (MyPreference.getSecondaryFlag().equals("true"))
            {
                BannerAdLoader.loadBanner(this,findViewById(R.id.adview));
            }
            else if (MyPreference.getTertiaryFlag().equals("true"))
            {
                MaxAdLoader.loadAd(findViewById(R.id.MaxAdView));
            }
        }
        Intent intent = getIntent();

        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
        toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        // An empty or missing title extra falls back to the editphoto string.
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.editphoto);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(toolbarWidgetColor);

        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setTextColor(toolbarWidgetColor);
        titleView.setText(toolbarTitle);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font1.ttf"));

        final Drawable closeDrawable = ContextCompat.getDrawable(this, R.mipmap.ucrop_ic_cross);
        // mutate gives this drawable its own state, so later changes to it do not reach other
        // users of the same resource.
        toolbar.setNavigationIcon(closeDrawable.mutate());
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // With isLoading false, onPrepareOptionsMenu shows the save item instead of the spinning
        // loader.
        isLoading = false;
        screenWidth = DisplayUtils.getScreenWidth(this);
        // The launching intent must carry a data Uri whose path names the photo file. The photo is
        // loaded with the 1440 by 1440 size argument and kept as the unfiltered base for effects
        // and flips.
        originalBitmap = BitmapLoader.load(new int[]{1440, 1440}, new File(intent.getData().getPath()).getAbsolutePath());
        layoutBack = findViewById(R.id.rlback);
        layoutPhoto = findViewById(R.id.rlphoto);
        layoutEnd = findViewById(R.id.rlend);
        frameView = findViewById(R.id.ivframe);
        recyclerSelect = findViewById(R.id.rvselect);
        // One horizontal list is reused by the frame, rainbow, effect, sticker, caption and
        // sparkle tools; each tap swaps its adapter.
        recyclerSelect.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // Shows the frame thumbnails first, before any tool has been tapped.
        loadFrames();

        iconBackground = findViewById(R.id.icbackground);
        iconBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    // ClickCounter.count is static, so every tool icon here advances the same
                    // counter. Starting at 1, five taps raise it to 6, and the sixth tap shows the
                    // ad and sets it back to 1. Offline, the reset still happens but no ad
                    // appears.
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        // Only the first flag that holds picks the interstitial; the primary flag
                        // is tested with contains, the others with equals. The callbacks are
                        // empty, so the tool action below runs at once rather than waiting for the
                        // ad to close.
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                // Switches the title and the list back to frames. A frame picked there reaches
                // setFrame through setStickerListener.
                titleView.setText(getResources().getString(R.string.frames));
                loadFrames();
            }
        });

        iconRainbow = findViewById(R.id.icanimal);
        iconRainbow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                titleView.setText(getResources().getString(R.string.rainbow));

                try {
                    assetNames = getAssets().list("rainbows");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (assetNames != null) {
                    List<String> assets = new ArrayList<>();

                    // Keeps only names containing "thumb_" and adds the folder prefix, so
                    // "thumb_a.png" becomes "rainbows/thumb_a.png". The listener later strips
                    // "thumb_" to load the full image, so each thumbnail needs a matching file
                    // without that marker.
                    for (int i = 0; i < assetNames.length; i++) {
                        if (assetNames[i].contains("thumb_")) {
                            assets.add("rainbows/" + assetNames[i]);
                        }
                    }

                    assetNames = assets.toArray(new String[assets.size()]);
                    stickerAdapter = new StickerAdapter(assetNames, EditActivity.this);
                    recyclerSelect.setAdapter(stickerAdapter);
                    // Must run after the new adapter is created, because it attaches the listener
                    // to the current stickerAdapter field.
                    EditActivity.this.setStickerListener();
                }
            }
        });

        iconEffect = findViewById(R.id.iceffect);
        iconEffect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                titleView.setText(getResources().getString(R.string.effects));

                try {
                    assetNames = getAssets().list("effects");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (assetNames != null) {
                    List<String> assets = new ArrayList<>();

                    for (int i = 0; i < assetNames.length; i++) {
                        if (assetNames[i].contains("thumb_")) {
                            assets.add("effects/" + assetNames[i]);
                        }
                    }

                    assetNames = assets.toArray(new String[assets.size()]);
                    // The list's current height is passed in; before the first layout pass,
                    // getHeight returns 0.
                    effectAdapter = new EffectAdapter(assetNames, EditActivity.this,  recyclerSelect.getHeight());
                    recyclerSelect.setAdapter(effectAdapter);
                    effectAdapter.listener = new EffectAdapter.OnEffectSelectedListener() {

                        @Override
                        public void onEffectSelected(String _effect) {
                            // The chosen name is kept in effectName so the flip tool can apply the
                            // same effect to the flipped photo.
                            effectName = _effect;
                            applyEffect(EditActivity.this, effectName);
                        }
                    };
                }
            }
        });

        iconSticker = findViewById(R.id.icsticker);
        iconSticker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                titleView.setText(getResources().getString(R.string.stickers));

                try {
                    assetNames = getAssets().list("stickers");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (assetNames != null) {
                    List<String> assets = new ArrayList<>();

                    for (int i = 0; i < assetNames.length; i++) {
                        if (assetNames[i].contains("thumb_")) {
                            assets.add("stickers/" + assetNames[i]);
                        }
                    }

                    // Picks from this list become picture stickers, because setStickerListener
                    // sends any path containing neither "texts" nor "frames" to addImageSticker.
                    assetNames = assets.toArray(new String[assets.size()]);
                    stickerAdapter = new StickerAdapter(assetNames, EditActivity.this);
                    recyclerSelect.setAdapter(stickerAdapter);
                    EditActivity.this.setStickerListener();
                }
            }
        });

        iconAbc = findViewById(R.id.icabc);
        iconAbc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                titleView.setText(getResources().getString(R.string.captions));

                try {
                    assetNames = getAssets().list("texts");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (assetNames != null) {
                    List<String> assets = new ArrayList<>();

                    for (int i = 0; i < assetNames.length; i++) {
                        if (assetNames[i].contains("thumb_")) {
                            assets.add("texts/" + assetNames[i]);
                        }
                    }

                    // Paths here contain "texts", which setStickerListener checks first. Each pick
                    // therefore becomes a caption sticker in layoutPhoto rather than a picture
                    // sticker in layoutEnd.
                    assetNames = assets.toArray(new String[assets.size()]);
                    stickerAdapter = new StickerAdapter(assetNames, EditActivity.this);
                    recyclerSelect.setAdapter(stickerAdapter);
                    EditActivity.this.setStickerListener();
                }
            }
        });

        iconSparkle = findViewById(R.id.icrainbow);
        iconSparkle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                titleView.setText(getResources().getString(R.string.sparkle));

                try {
                    assetNames = getAssets().list("sparkles");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (assetNames != null) {
                    List<String> assets = new ArrayList<>();

                    for (int i = 0; i < assetNames.length; i++) {
                        if (assetNames[i].contains("thumb_")) {
                            assets.add("sparkles/" + assetNames[i]);
                        }
                    }

                    // Sparkle assets go through the same filtering, and their picks become picture
                    // stickers, as with the sticker tool.
                    assetNames = assets.toArray(new String[assets.size()]);
                    stickerAdapter = new StickerAdapter(assetNames, EditActivity.this);
                    recyclerSelect.setAdapter(stickerAdapter);
                    EditActivity.this.setStickerListener();
                }
            }
        });

        iconFlip = findViewById(R.id.icflip);
        iconFlip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                titleView.setText(getResources().getString(R.string.flip));

                try {
                    // Only the unfiltered base is flipped. applyEffect then rebuilds the photo
                    // sticker from it, so the current effect is laid over the flipped photo rather
                    // than being flipped with it. No other sticker changes.
                    originalBitmap = BitmapScaler.flip(originalBitmap, true, false);
                    applyEffect(EditActivity.this, effectName);
                } catch (Exception e) {
                    // a failed flip leaves the photo as it was
                } catch (OutOfMemoryError ignored) {
                }
            }
        });

        iconText = findViewById(R.id.ictext);
        iconText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                // Opens the panel for a new text. With mode 1, the save item commits the text and
                // the back key cancels it.
                mode = 1;
                titleView.setText(getResources().getString(R.string.addtext));
                layoutText.setVisibility(View.VISIBLE);
                recyclerText.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                // applyTextStyle skips an empty text argument, so the preview and the input are
                // cleared directly here.
                textView.setText("");
                textInput.setText("");
                // Alignment restarts at centre (tag 1) and the shadow at off (tag 0), matching the
                // icons set next to them.
                iconAlign.setTag(1);
                iconAlign.setImageResource(R.drawable.iccentertextalignment);
                iconCircle.setTag(0);
                iconCircle.setImageResource(R.drawable.iccircle);
                textView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                // The tools stay locked until the panel is closed through the toolbar or the back
                // key.
                setMenuClickable(false);
                // Black and font1 are the defaults for a new text; the empty text argument leaves
                // the just-cleared text as it is.
                applyTextStyle("#000000", "fonts/font1.ttf", "");
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        layoutCamera = findViewById(R.id.rlcamera);
        // The chooser shows at the start: mode 2 locks the tools until it is closed.
        mode = 2;
        setMenuClickable(false);
        ImageView gallery = findViewById(R.id.ivgallery);
        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutCamera.setVisibility(View.GONE);
                // Closing the chooser returns to mode 0 and unlocks the tools before the picker
                // starts, so editing can go on whether or not a photo is picked.
                mode = 0;
                titleView.setText(getResources().getString(R.string.editphoto));
                setMenuClickable(true);

                try {
                    // pickSource records which button asked, so a later grant of request 103 can
                    // click the same button again.
                    StickerViewUtils.pickSource = 1;
                    if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Without write permission the picker does not start now;
                        // onRequestPermissionsResult repeats the tap after a grant.
                        EditActivity.this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 103);
                    } else {
                        if (EasyPhotoPicker.isStorageReady(EditActivity.this)) {
                            // The picked file comes back through onActivityResult and
                            // EasyPhotoPicker.handleResult, then goes on to the crop screen.
                            EasyPhotoPicker.pickFromGallery(EditActivity.this, ZERO_VALUE);
                        } else {
                            EasyPhotoPicker.requestGalleryPermission(EditActivity.this, ZERO_VALUE);
                        }
                    }
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        ImageView camera = findViewById(R.id.ivcamera);
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutCamera.setVisibility(View.GONE);
                mode = ZERO_VALUE;
                titleView.setText(getResources().getString(R.string.editphoto));
                setMenuClickable(true);

                try {
                    // 2 marks the camera; onRequestPermissionsResult reads it back.
                    StickerViewUtils.pickSource = 2;
                    if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        EditActivity.this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 103);
                    } else {
                        // If the camera shot is cancelled, onActivityResult deletes the camera
                        // file.
                        EasyPhotoPicker.pickFromCamera(EditActivity.this, ZERO_VALUE);
                    }
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        // These views are looked up after the text icon's listener is attached. That works because
        // the listener reads these fields only when tapped, which happens after onCreate has
        // finished.
        layoutText = findViewById(R.id.rltext);
        recyclerText = findViewById(R.id.rvtext);
        textView = findViewById(R.id.afltext);
        textInput = findViewById(R.id.edtext);
        ImageView text = findViewById(R.id.ivchangetext);
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                // Switches the panel from a style list back to the text input and brings up the
                // keyboard.
                recyclerText.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change in the input is copied into the preview, and the preview's
                // rendering is what becomes the sticker bitmap.
                textView.setText(s.toString());
            }
        });

        ImageView font = findViewById(R.id.ivchangefont);
        font.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                // Swaps the input for the font list and hides the keyboard so the list can be
                // seen.
                recyclerText.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                recyclerText.setLayoutManager(new LinearLayoutManager(EditActivity.this, RecyclerView.HORIZONTAL, false));
                try {
                    fontFiles = getAssets().list("fonts");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (fontFiles != null) {
                    for (int i = 0; i < fontFiles.length; i++) {
                        // Names are prefixed in place, so "font1.ttf" becomes "fonts/font1.ttf",
                        // the asset path form that applyTextStyle passes to
                        // Typeface.createFromAsset.
                        fontFiles[i] = "fonts/" + fontFiles[i];
                    }

                    FontAdapter adapter = new FontAdapter(fontFiles, EditActivity.this);
                    recyclerText.setAdapter(adapter);
                    adapter.listener = new FontAdapter.OnFontSelectedListener() {

                        @Override
                        public void onFontSelected(String _file) {
                            // The empty colour and text arguments leave those unchanged; only the
                            // font is applied and remembered in fontName.
                            applyTextStyle("", _file, "");
                        }
                    };
                }
            }
        });

        ImageView fill = findViewById(R.id.ivchangecolor);
        fill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // every sixth tap shows an interstitial
                if (ClickCounter.count == 6)
                {
                    ClickCounter.count = 1;
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                    }
                }
                else
                {
                    ClickCounter.count++;
                }

                recyclerText.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();

                recyclerText.setLayoutManager(new LinearLayoutManager(EditActivity.this, RecyclerView.HORIZONTAL, false));
                // The same palette also supplies frame colours for stickers in dispatchTouchEvent.
                ColorAdapter adapter = new ColorAdapter(colors, EditActivity.this);
                recyclerText.setAdapter(adapter);

                adapter.listener = new ColorAdapter.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(String _color) {
                        // Only the colour changes, and overlayColor keeps it for the commit.
                        applyTextStyle(_color, "", "");
                    }
                };
            }
        });

        iconAlign = findViewById(R.id.ivalign);
        iconAlign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap moves one step around centre, left and right. Tag 1 sets left and
                // becomes 2, tag 2 sets right and becomes 3, and tag 3 sets centre and becomes 1.
                // The tag is a boxed Integer, so equals compares values; a tag outside 1 to 3
                // leaves everything unchanged.
                if (iconAlign.getTag().equals(1)) {
                    textView.setGravity(Gravity.LEFT);
                    iconAlign.setImageResource(R.drawable.icalignleft);
                    iconAlign.setTag(2);
                } else if (iconAlign.getTag().equals(2)) {
                    textView.setGravity(Gravity.RIGHT);
                    iconAlign.setImageResource(R.drawable.icalignright);
                    iconAlign.setTag(3);
                } else if (iconAlign.getTag().equals(3)) {
                    textView.setGravity(Gravity.CENTER);
                    iconAlign.setImageResource(R.drawable.iccentertextalignment);
                    iconAlign.setTag(1);
                }
            }
        });

        iconCircle = findViewById(R.id.ivcircle);
        iconCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between no shadow (tag 0) and a white shadow of radius 1.6, offset 4
                // pixels right and 4 pixels down (tag 1).
                if (iconCircle.getTag().equals(0)) {
                    iconCircle.setImageResource(R.drawable.iccirclepressed);
                    iconCircle.setTag(1);
                    textView.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                } else if (iconCircle.getTag().equals(1)) {
                    iconCircle.setTag(0);
                    iconCircle.setImageResource(R.drawable.iccircle);
                    textView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                }
            }
        });

        // Sizes can be read only after layout, so this listener places the first frame and the
        // photo. It removes itself first so that only the first pass runs it.
        layoutBack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    EditActivity.this.layoutBack.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int topMargin = DisplayUtils.dpToPx(EditActivity.this,10f);
                    int minHeight = EditActivity.this.layoutBack.getMinimumHeight();
                    int toolsHeight = DisplayUtils.dpToPx(EditActivity.this,125f);
                    // The usable height is the measured height minus the 10 dp top margin, the
                    // container's minimum height and 125 dp for the tools. For example, if 10 dp
                    // is 30 pixels and 125 dp is 375, a measured height of 1800 with a minimum
                    // height of 0 gives 1800 - 30 - 0 - 375 = 1395.
                    frameParams = new RelativeLayout.LayoutParams(EditActivity.this.layoutBack.getMeasuredWidth(), EditActivity.this.layoutBack.getMeasuredHeight() - topMargin - minHeight - toolsHeight);
                    frameParams.setMargins(0, topMargin, 0, 0);
                    frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    frameParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    // frameParams also becomes layoutBack's own layout, placed below the toolbar
                    // and centred.
                    EditActivity.this.layoutBack.setLayoutParams(frameParams);

                    // The path is given in thumbnail form because setFrame drops "thumb_" to load
                    // the full frame.
                    setFrame(EditActivity.this, "frames/thumb_frame_00001.png");
                    addImageSticker(EditActivity.this, originalBitmap);
                    // Tags the photo so updateImageStickers knows which sticker to rebuild when
                    // the effect changes. This relies on the photo being layoutEnd's first child.
                    layoutEnd.getChildAt(ZERO_VALUE).setTag("isphoto");

                } catch (Exception e) {
                    // A failure here is printed, and the steps after the failing one are skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Request 69 is the crop screen started from setCustomImage; any other code goes to the
        // photo picker, cancelled or not, so a cancelled camera shot's empty file is deleted.
        if (resultCode == RESULT_OK || requestCode != 69) {
            if (requestCode == 69) {
                // The crop result is read from the output extra; a missing Uri adds nothing.
                final Uri resultUri = result.getParcelableExtra("com.yalantis.ucrop.OutputUri");

                if (resultUri != null) {
                    Bitmap resultBitmap = BitmapLoader.load(new int[]{1440, 1440}, new File(resultUri.getPath()).getAbsolutePath());
                    // Adds a white border of screenWidth/60 pixels on every side. On a 1080-pixel
                    // screen that is 18 pixels, so a 1000 by 800 crop becomes 1036 by 836.
                    int padding = screenWidth / 60;
                    Bitmap newBitmap = Bitmap.createBitmap(resultBitmap.getWidth() + padding * 2, resultBitmap.getHeight() + padding * 2, resultBitmap.getConfig());
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(resultBitmap, padding, padding, null);
                    // The loaded crop is no longer needed once it is drawn into the bordered copy,
                    // so its pixel memory is released.
                    resultBitmap.recycle();

                    TextStickerView stickerView = new TextStickerView(EditActivity.this,false);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
                    layoutPhoto.addView(stickerView, params);
                    // The bordered picture is scaled so its longer side is half the screen width
                    // (540 on a 1080-pixel screen), keeping its aspect ratio.
                    Bitmap scaledBitmap = (newBitmap.getWidth() >= newBitmap.getHeight()) ? BitmapScaler.scale(newBitmap, screenWidth / 2, (newBitmap.getHeight() * (screenWidth / 2)) / newBitmap.getWidth()) : BitmapScaler.scale(newBitmap, (newBitmap.getWidth() * (screenWidth / 2)) / newBitmap.getHeight(), screenWidth / 2);

                    stickerView.setEffect(true);
                    stickerView.setBitmap(scaledBitmap, true);
                    // Tagged "isimage" like the picture stickers, but it lives in layoutPhoto as a
                    // TextStickerView, so dispatchTouchEvent's selection and corner checks apply
                    // to it.
                    stickerView.setTag("isimage");
                }
            } else {
                EasyPhotoPicker.handleResult(requestCode, resultCode, result, this, new PickerCallback() {

                    @Override
                    public void onImagesPicked(List<File> imageFiles, EasyPhotoPicker.PickerSource source, int type) {
                        // Only the first picked file is used. It goes to the crop screen and comes
                        // back here with request 69.
                        setCustomImage(imageFiles.get(ZERO_VALUE));
                    }

                    @Override
                    public void onImagePickerCancelled(EasyPhotoPicker.PickerSource source, int type) {
                        if (source == EasyPhotoPicker.PickerSource.CAMERA_IMAGE) {
                            // A cancelled camera shot leaves its target file behind; deleting it
                            // here keeps the empty file out of storage.
                            File imagePath = EasyPhotoPicker.getCameraFile(EditActivity.this);
                            if (imagePath != null) {
                                imagePath.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, EasyPhotoPicker.PickerSource source, int type) {
                        e.printStackTrace();
                    }
                });
            }
        }

        // Result code 96 carries the crop screen's error as a Throwable extra, and only its
        // message is logged.
        if (resultCode == 96) {
            Log.i("Photos to Collage", ((Throwable) result.getSerializableExtra("com.yalantis.ucrop.Error")).getMessage());
        }
    }

    /**
     * Routes a list pick by its path. A path containing "texts" becomes a caption, one containing
     * "frames" replaces the frame, and any other becomes a picture sticker. The checks run in that
     * order, so "texts" wins when a path holds both words.
     */
    public final void setStickerListener() {
        stickerAdapter.listener = new StickerAdapter.OnStickerSelectedListener() {

            @Override
            public void onStickerSelected(String _image) {
                // Resets pickSource to 0, so it no longer names the gallery or the camera.
                StickerViewUtils.pickSource = ZERO_VALUE;
                if (_image.contains("texts")) {
                    TextStickerView.internalChange = true;
                    addTextSticker(EditActivity.this, _image);
                } else if (_image.contains("frames")) {
                    setFrame(EditActivity.this, _image);
                } else {
                    // Picture stickers load the full asset (without "thumb_") with the 512 by 512
                    // size argument; addImageSticker then rescales it to three fifths of the
                    // screen width.
                    addImageSticker(EditActivity.this, BitmapLoader.loadScaled(EditActivity.this, new int[]{512, 512}, _image.replace("thumb_", "")));
                }
            }
        };
    }

    // opens the cropper for the picked image
    private void setCustomImage(File _image) {
        // Both ends are file Uris. The output always goes to CropImage.jpg in the cache folder, so
        // each crop overwrites the previous one.
        Uri sourceUri = Uri.fromFile(_image);
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "CropImage.jpg"));
        Intent cropIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.yalantis.ucrop.InputUri", sourceUri);
        bundle.putParcelable("com.yalantis.ucrop.OutputUri", destinationUri);
        bundle.putFloat("com.yalantis.ucrop.AspectRatioX", 0);
        bundle.putFloat("com.yalantis.ucrop.AspectRatioY", 0);
        // Caps the crop output at 1440 on each side and sets JPEG compression. Request 69 is the
        // code onActivityResult checks for.
        bundle.putInt("com.yalantis.ucrop.MaxSizeX", 1440);
        bundle.putInt("com.yalantis.ucrop.MaxSizeY", 1440);

        bundle.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.JPEG.name());
        cropIntent.setClass(EditActivity.this, UCropActivity.class);
        cropIntent.putExtras(bundle);
        startActivityForResult(cropIntent, 69);
    }

    /**
     * Request 102 is used when write permission is missing, and onRequestPermissionsResult calls
     * saveImage again after a grant.
     */
    public final void saveImage() {
        if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            EditActivity.this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 102);
        } else {
            // An AsyncTask instance can be executed only once, so each save creates a new task.
            new SaveImageTask().execute();
        }
    }

    /**
     * Locks or unlocks the eight tool icons and the photo area together; the text panel's own
     * buttons are not in this set.
     */
    public final void setMenuClickable(boolean clickable) {
        iconBackground.setClickable(clickable);
        iconRainbow.setClickable(clickable);
        iconEffect.setClickable(clickable);
        iconSticker.setClickable(clickable);
        iconText.setClickable(clickable);
        iconAbc.setClickable(clickable);
        iconSparkle.setClickable(clickable);
        iconFlip.setClickable(clickable);
        layoutPhoto.setClickable(clickable);
    }

    /**
     * Hides the keyboard from whichever view has focus. When no view has focus, it focuses
     * textInput first and hides the keyboard using that field's window token.
     */
    public final void hideKeyboard() {
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            textInput.requestFocus();
            InputMethodManager imgr = (InputMethodManager) textInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imgr != null) {
                imgr.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * Fills the shared list with frame thumbnails from the frames asset folder, keeping names that
     * contain "thumb_" and adding the "frames/" prefix. setStickerListener sends these paths to
     * setFrame.
     */
    public final void loadFrames() {
        try {
            assetNames = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> assets = new ArrayList<>();

            for (int i = 0; i < assetNames.length; i++) {
                if (assetNames[i].contains("thumb_")) {
                    assets.add("frames/" + assetNames[i]);
                }
            }

            assetNames = assets.toArray(new String[assets.size()]);
            stickerAdapter = new StickerAdapter(assetNames, EditActivity.this);
            recyclerSelect.setAdapter(stickerAdapter);
            setStickerListener();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the crop library's menu with its loader and crop items; here the crop item acts
        // as save. The loader icon is cast to Animatable and started whenever present, so the menu
        // resource must give it an animatable drawable.
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem itemLoader = menu.findItem(R.id.menu_loader);
        Drawable drawableLoader = itemLoader.getIcon();

        if (drawableLoader != null) {
            try {
                drawableLoader.mutate();
                itemLoader.setIcon(drawableLoader);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) itemLoader.getIcon()).start();
        }
        MenuItem itemCrop = menu.findItem(R.id.menu_crop);
        final Drawable drawableCrop = itemCrop.getIcon();

        if (drawableCrop != null) {
            drawableCrop.mutate();
            itemCrop.setIcon(drawableCrop);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        // Exactly one of the two items is visible: the loader while isLoading is true, the save
        // item otherwise.
        menuItemLoader.setVisible(isLoading);
        MenuItem menuItemCrop = menu.findItem(R.id.menu_crop);
        menuItemCrop.setVisible(!isLoading);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Branches on mode. In mode 0 the save item saves and home leaves the screen. In mode 1 the
     * save item commits the typed text and home cancels the edit, and the panel closes either way.
     * In mode 2 any item closes the chooser.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mode == ZERO_VALUE) {
            if (item.getItemId() == R.id.menu_crop) {
                saveImage();

            } else if (item.getItemId() == android.R.id.home) {
                if (AdManager.isOnline(getApplicationContext()))
                {
                    if (MyPreference.getPrimaryFlag().contains("true"))
                    {
                        // Frequency cap for the primary ad: it shows only while fewer than
                        // getMaxShows ads have been shown and at least getShowInterval exits have
                        // been skipped. With an interval of 2, the first two exits leave at once
                        // with skipCount going 0 then 1 to 2, and the third exit shows the ad and
                        // resets skipCount to 0.
                        if (MyPreference.primaryCounter < MyPreference.getMaxShows() &&
                                MyPreference.skipCount >= MyPreference.getShowInterval()) {
                            AdManager.showInterstitial(this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    // finish waits for the ad to close, so the screen stays open
                                    // behind the ad.
                                    finish();
                                }
                            });
                            MyPreference.primaryCounter++;
                            MyPreference.skipCount = ZERO_VALUE;
                        }
                        else
                        {
                            finish();
                            // skipCount is raised after finish is called, so each exit without an
                            // ad brings the next ad one step closer.
                            MyPreference.skipCount++;
                        }
                    }
                    else if (MyPreference.getSecondaryFlag().equals("true"))
                    {
                        // The secondary and tertiary loaders have no cap here: an interstitial is
                        // requested on every exit, and the screen closes in the callback.
                        BannerAdLoader.showInterstitial(this, new AdManager.AdCallback() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        });
                    }
                    else if (MyPreference.getTertiaryFlag().equals("true"))
                    {
                        MaxAdLoader.showInterstitial(this, new AdManager.AdCallback() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        });
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
            }
        } else if (mode == 1) {
            if (item.getItemId() == R.id.menu_crop) {
                // An empty preview commits nothing, but the panel still closes below.
                textValue = textView.getText().toString();

                if (!textValue.equals("")) {
                    textView.setDrawingCacheEnabled(true);
                    textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    // The preview's drawing cache is taken as a bitmap before the cache is turned
                    // off.
                    final Bitmap textBitmap = Bitmap.createBitmap(textView.getDrawingCache());
                    textView.setDrawingCacheEnabled(false);
                    boolean positionFound = false;

                    // Looks for a text sticker marked as being edited (set when its top-right
                    // corner was tapped) and updates the first one found with the current text,
                    // colour, font, alignment, shadow and image.
                    for (int i = ZERO_VALUE; i < layoutPhoto.getChildCount(); i++) {
                        try {
                            if (layoutPhoto.getChildAt(i) instanceof TextStickerView) {
                                if (((TextStickerView) layoutPhoto.getChildAt(i)).editing) {
                                    try {
                                        ((TextStickerView) layoutPhoto.getChildAt(i)).setEdit(false);
                                        ((TextStickerView) layoutPhoto.getChildAt(i)).setText(textValue);
                                        ((TextStickerView) layoutPhoto.getChildAt(i)).setColor(overlayColor);
                                        ((TextStickerView) layoutPhoto.getChildAt(i)).setFont(fontName);
                                        ((TextStickerView) layoutPhoto.getChildAt(i)).setAlign((int) iconAlign.getTag());
                                        ((TextStickerView) layoutPhoto.getChildAt(i)).setCircle((int) iconCircle.getTag());
                                        ((TextStickerView) layoutPhoto.getChildAt(i)).setBitmap(textBitmap, false);
                                        // positionFound stops the loop and skips creating a new
                                        // sticker.
                                        positionFound = true;
                                        break;
                                    } catch (Exception ignored) {
                                        // a failed update moves on to the next sticker
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("Photos to Collage", e.getMessage());
                        }
                    }

                    // No sticker was being edited, so a new one is built with true as its second
                    // constructor argument, added to layoutPhoto and tagged "text".
                    if (!positionFound) {
                        TextStickerView stickerView = new TextStickerView(EditActivity.this,true);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
                        layoutPhoto.addView(stickerView, params);
                        stickerView.setBitmap(textBitmap, true);
                        stickerView.setTag("text");
                        stickerView.setColor(overlayColor);
                        stickerView.setFont(fontName);
                        stickerView.setText(textValue);
                        stickerView.setAlign((int) iconAlign.getTag());
                        stickerView.setCircle((int) iconCircle.getTag());
                    }
                }

            } else if (item.getItemId() == android.R.id.home) {
                // Cancelling clears the editing mark on every text sticker, so the next commit
                // adds a new sticker instead of changing an existing one.
                clearEditState();
            }

            // Runs for any item in mode 1: the panel closes, the tools unlock and the keyboard
            // hides.
            layoutText.setVisibility(View.GONE);
            mode = ZERO_VALUE;
            titleView.setText(getResources().getString(R.string.editphoto));
            setMenuClickable(true);
            hideKeyboard();
        } else if (mode == 2) {
            // In mode 2 any toolbar item, home included, just closes the chooser.
            layoutCamera.setVisibility(View.GONE);
            mode = ZERO_VALUE;
            titleView.setText(getResources().getString(R.string.editphoto));
            setMenuClickable(true);
        }
        // super is called in every mode, after the branch above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
                // Follows the same exit rules as the home item: the primary ad is capped by
                // primaryCounter and skipCount, the other loaders request an ad every time, and
                // offline the default back handling runs at once.
                if (AdManager.isOnline(getApplicationContext()))
                {
                    if (MyPreference.getPrimaryFlag().contains("true"))
                    {
                        if (MyPreference.primaryCounter < MyPreference.getMaxShows() &&
                                MyPreference.skipCount >= MyPreference.getShowInterval()) {
                            AdManager.showInterstitial(this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    // EditActivity.super reaches the activity's inherited back
                                    // handling from inside the anonymous callback.
                                    EditActivity.super.onBackPressed();
                                }
                            });
                            MyPreference.primaryCounter++;
                            MyPreference.skipCount = ZERO_VALUE;
                        }
                        else
                        {
                            super.onBackPressed();
                            // As with the home item, skipCount rises after each back press that
                            // shows no ad.
                            MyPreference.skipCount++;
                        }
                    }
                    else if (MyPreference.getSecondaryFlag().equals("true"))
                    {
                        BannerAdLoader.showInterstitial(this, new AdManager.AdCallback() {
                            @Override
                            public void onAdClosed() {
                                EditActivity.super.onBackPressed();
                            }
                        });
                    }
                    else if (MyPreference.getTertiaryFlag().equals("true"))
                    {
                        MaxAdLoader.showInterstitial(this, new AdManager.AdCallback() {
                            @Override
                            public void onAdClosed() {
                                EditActivity.super.onBackPressed();
                            }
                        });
                    }
                    else
                    {
                        super.onBackPressed();
                    }
                }
                else
                {
                    super.onBackPressed();
                }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In mode 0 the back key leaves here and consumes the key, so onBackPressed does not
            // run too; in modes 1 and 2 it closes the open panel and returns false instead of
            // leaving the screen.
            if (mode == 0) {
                if (AdManager.isOnline(getApplicationContext()))
                {
                    if (MyPreference.getPrimaryFlag().contains("true"))
                    {
                        if (MyPreference.primaryCounter < MyPreference.getMaxShows() &&
                                MyPreference.skipCount >= MyPreference.getShowInterval()) {
                            AdManager.showInterstitial(this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    finish();
                                }
                            });
                            MyPreference.primaryCounter++;
                            MyPreference.skipCount = ZERO_VALUE;
                        }
                        else
                        {
                            finish();
                            MyPreference.skipCount++;
                        }
                    }
                    else if (MyPreference.getSecondaryFlag().equals("true"))
                    {
                        BannerAdLoader.showInterstitial(this, new AdManager.AdCallback() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        });
                    }
                    else if (MyPreference.getTertiaryFlag().equals("true"))
                    {
                        MaxAdLoader.showInterstitial(this, new AdManager.AdCallback() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        });
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
                return true;
            } else if (mode == 1) {
                // Cancels editing on every text sticker and closes the text panel without
                // committing what was typed.
                clearEditState();
                mode = ZERO_VALUE;
                layoutText.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setMenuClickable(true);
                return false;
            } else if (mode == 2) {
                // Closes the chooser without picking a photo; the tools unlock and editing
                // continues on the photo from the intent.
                mode = ZERO_VALUE;
                layoutCamera.setVisibility(View.GONE);
                setMenuClickable(true);
                return false;
            }
        }

        // Other keys, and the back key in a mode outside 0 to 2, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 102:
                // A grant reruns saveImage, which now finds the permission and starts the save; a
                // denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                }
                break;

            case 103:
                // Gallery and camera ask with 103; the grant repeats the tap that asked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pickSource 1 clicks the gallery button; any other value clicks the camera
                    // button.
                    findViewById(StickerViewUtils.pickSource == 1 ? R.id.ivgallery : R.id.ivcamera).performClick();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Sticker selection is handled before the views receive the touch, and only while neither
        // the text panel nor the chooser is visible. The touch is passed on to the normal dispatch
        // in every case.
        if (layoutText.getVisibility() == View.GONE && layoutCamera.getVisibility() == View.GONE) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchHit = false;
                int positionX = (int) motionEvent.getX();
                // Moves the touch into layoutPhoto's coordinates by subtracting the offsets that
                // StickerViewUtils reports for it.
                positionX -= (StickerViewUtils.getOffsetX(EditActivity.this.layoutPhoto));

                int positionY = (int) motionEvent.getY();
                positionY -= (StickerViewUtils.getOffsetY(EditActivity.this.layoutPhoto));

                // Scans from the last child down, so the sticker drawn on top is checked first.
                for (int i = layoutPhoto.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (layoutPhoto.getChildAt(i) instanceof TextStickerView) {
                            final TextStickerView stickerView = ((TextStickerView) layoutPhoto.getChildAt(i));

                            // Corner hits count only on the selected (focusable) sticker. A
                            // top-left or bottom-right hit marks the touch as handled and ends the
                            // scan.
                            if ((stickerView.hitsTopLeft(positionX, positionY) && stickerView.isFocusable()) ||
                                    (stickerView.hitsBottomRight(positionX, positionY) && stickerView.isFocusable())) {
                                touchHit = true;
                                break;
                            }

                            // A top-right hit on the selected sticker shows the frame colour
                            // palette when its text is empty; otherwise it opens the text for
                            // editing. The scan does not stop here, so the checks below still run
                            // for the same sticker.
                            if (stickerView.hitsTopRight(positionX, positionY) && stickerView.isFocusable()) {
                                touchHit = true;

                                // a failure here still lets the remaining hit checks run
                                try {
                                    if (stickerView.getText().equals("")) {
                                        // The palette replaces whatever the shared list showed;
                                        // ACTION_UP later recognises it by comparing the list's
                                        // adapter with frameAdapter.
                                        frameAdapter = new FrameAdapter(colors, EditActivity.this, recyclerSelect.getHeight());
                                        recyclerSelect.setAdapter(frameAdapter);
                                        frameAdapter.listener = new FrameAdapter.OnFrameSelectedListener() {

                                            @Override
                                            public void onFrameSelected(String _color) {
                                                stickerView.setFrame(_color);
                                            }

                                            @Override
                                            public void onFrameClear(String _color) {
                                                // Clearing passes an empty colour to the sticker's
                                                // setFrame.
                                                stickerView.setFrame("");
                                            }
                                        };
                                    } else {
                                        titleView.setText(getResources().getString(R.string.edittext));
                                        // Opens the text panel in edit mode. setEdit(true) marks
                                        // this sticker, so the commit in onOptionsItemSelected
                                        // updates it instead of adding a new one.
                                        mode = 1;
                                        stickerView.setEdit(true);
                                        layoutText.setVisibility(View.VISIBLE);
                                        recyclerText.setVisibility(View.GONE);
                                        textInput.setVisibility(View.VISIBLE);
                                        // The sticker's stored alignment becomes the icon tag, and
                                        // the preview gravity and icon follow the same mapping as
                                        // the align button: 1 centre, 2 left, 3 right.
                                        iconAlign.setTag(stickerView.getAlign());
                                        textInput.requestFocus();

                                        if (iconAlign.getTag().equals(1)) {
                                            textView.setGravity(Gravity.CENTER);
                                            iconAlign.setImageResource(R.drawable.iccentertextalignment);
                                        } else if (iconAlign.getTag().equals(2)) {
                                            textView.setGravity(Gravity.LEFT);
                                            iconAlign.setImageResource(R.drawable.icalignleft);
                                        } else if (iconAlign.getTag().equals(3)) {
                                            textView.setGravity(Gravity.RIGHT);
                                            iconAlign.setImageResource(R.drawable.icalignright);
                                        }

                                        // The stored shadow state is restored the same way: 0 for
                                        // none, 1 for the white shadow.
                                        iconCircle.setTag(stickerView.getCircle());

                                        if (iconCircle.getTag().equals(0)) {
                                            iconCircle.setImageResource(R.drawable.iccircle);
                                            textView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                                        } else if (iconCircle.getTag().equals(1)) {
                                            iconCircle.setImageResource(R.drawable.iccirclepressed);
                                            textView.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                        }

                                        // The text is non-empty on this branch, so the preview and
                                        // the input both receive it; an empty stored colour or
                                        // font would leave the current one in place.
                                        applyTextStyle(stickerView.getColor(), stickerView.getFont(), stickerView.getText());
                                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        inputManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                } catch (Exception e) {
                                    Log.i("Photos to Collage", e.getMessage());
                                }
                            }

                            // A bottom-left hit on the selected sticker also counts as handled and
                            // ends the scan.
                            if (stickerView.hitsBottomLeft(positionX, positionY) && stickerView.isFocusable()) {
                                touchHit = true;
                                break;
                            } else if (stickerView.getContentRect().contains(positionX, positionY)) {
                                touchHit = true;

                                if (!stickerView.isFocusable()) {
                                    clearFocusables();
                                    stickerView.setFocusable(true);
                                    stickerView.bringToFront();
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The band covering the shared list, from the list's top down through its height,
                // across the full screen width.
                Rect elementRect = new Rect(0, recyclerSelect.getTop(), screenWidth, recyclerSelect.getTop() + recyclerSelect.getHeight());

                // A touch that hit no sticker deselects them all, unless it lands in that band
                // while the frame palette is showing. This keeps the sticker selected while a
                // frame colour is chosen.
                if (!touchHit) {
                    if (!(recyclerSelect.getAdapter() == frameAdapter && elementRect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))) {
                        clearFocusables();
                    }
                }
            }
        }

        try {
            // Any exception from the views' own dispatch is swallowed, and the touch is reported
            // as not handled.
            return super.dispatchTouchEvent(motionEvent);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds the photo sticker from the unfiltered photo; a null effect restores the plain
     * photo. List stickers keep their own images.
     */
    public final void updateImageStickers(Bitmap effectBitmap) {
        for (int i = ZERO_VALUE; i < layoutEnd.getChildCount(); i++) {
            try {
                // Only the sticker tagged "isphoto" is changed.
                if (layoutEnd.getChildAt(i) instanceof ImageStickerView && "isphoto".equals(layoutEnd.getChildAt(i).getTag())) {
                    // Each rebuild starts from originalBitmap, so effects do not stack: choosing
                    // effect A and then effect B shows only B over the photo.
                    Bitmap newBitmap = originalBitmap;

                    if (effectBitmap != null) {
                        newBitmap = null;

                        try {
                            // The effect image becomes a BitmapFilter's bitmap and the photo
                            // becomes the pipeline input; build returns the combined result.
                            FilterBuilder filterBuilder = new FilterBuilder(this);
                            final ImageFilter filter = new BitmapFilter();
                            filter.setBitmap(effectBitmap);
                            filterBuilder.filter = filter;
                            FilterPipeline filterPipeline = filterBuilder.pipeline;
                            filterPipeline.setFilterListener(new FilterListener(filterPipeline, filter));
                            filterBuilder.source = originalBitmap;
                            filterBuilder.pipeline.setInput(originalBitmap, false);
                            newBitmap = filterBuilder.build();
                        } catch (Exception e) {
                            // a failed filter leaves the sticker without an image
                        }
                    }
                    ((ImageStickerView) layoutEnd.getChildAt(i)).setImage(newBitmap);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Updates the preview with each non-empty argument and remembers it; an empty string leaves
     * that part unchanged. For example, ("", "fonts/font2.ttf", "") changes only the font. The
     * colour must be a string Color.parseColor accepts, such as the palette's #RRGGBB values.
     */
    public final void applyTextStyle(final String color, final String font, final String text) {
        if (!text.equals("")) {
            textView.setText(text);
            // Setting the input also fires the text watcher, which writes the same text into the
            // preview again.
            textInput.setText(text);
            textValue = text;
        }

        if (!color.equals("")) {
            textView.setTextColor(Color.parseColor(color));
            overlayColor = color;
        }

        if (!font.equals("")) {
            textView.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontName = font;
        }
    }

    /**
     * A name containing "effect_00001" yields null, which restores the plain photo. Any other name
     * loads the overlay by dropping "thumb_" and turning "jpg" into "png", so
     * "effects/thumb_effect_00005.jpg" becomes "effects/effect_00005.png", loaded with the 512 by
     * 512 size argument.
     */
    public static void applyEffect(EditActivity activity, String _filterName) {
        final Bitmap newBitmap = _filterName.contains("effect_00001") ? null : BitmapLoader.loadScaled(activity, new int[]{512, 512}, _filterName.replace("thumb_", "").replace("jpg", "png"));
        activity.updateImageStickers(newBitmap);
    }

    /**
     * Clears the editing mark on every text sticker, so no pending edit survives a cancel.
     */
    public final void clearEditState() {
        for (int i = ZERO_VALUE; i < layoutPhoto.getChildCount(); i++) {
            try {
                if (layoutPhoto.getChildAt(i) instanceof TextStickerView) {
                    ((TextStickerView) layoutPhoto.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Deselects every TextStickerView in layoutPhoto; the picture stickers in layoutEnd are not
     * touched.
     */
    public final void clearFocusables() {
        for (int i = ZERO_VALUE; i < layoutPhoto.getChildCount(); i++) {
            try {
                if (layoutPhoto.getChildAt(i) instanceof TextStickerView) {
                    layoutPhoto.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Renders and saves the composed picture. onPreExecute sets the loading state, doInBackground
     * returns an empty string, and onPostExecute does the rendering, writing and navigation on the
     * main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            isLoading = true;
        }

        @Override
        public String doInBackground(Void... voids) {
            return "";
        }

        @Override
        public void onPostExecute(String result) {

            // layoutPhoto's drawing cache is the saved image, so only what layoutPhoto draws ends
            // up in the file.
            layoutPhoto.setDrawingCacheEnabled(true);
            layoutPhoto.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            Bitmap finalBitmap = layoutPhoto.getDrawingCache();
            String currentDateAndTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
            File folder;

            String curTime = String.valueOf(System.currentTimeMillis());
            // The name is the yyyyMMdd day stamp, then the current milliseconds, then ".jpg", so
            // two saves on the same day still get different names.
            String imageName = currentDateAndTime + curTime + ".jpg";
            String storageState = Environment.getExternalStorageState();

            // On Android 10 and later, the folder sits directly under the public Pictures
            // directory when external storage is mounted, and under the app's files directory
            // otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + File.separator + "ValentineFrames");
                } else {
                    folder = new File(EditActivity.this.getFilesDir()
                            + File.separator + "ValentineFrames");
                }

                if (!folder.exists()) {
                    folder.mkdirs();
                }
            } else {
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    try {
                        // Below Android 10 with storage mounted, the path nests a second Pictures
                        // folder inside the public Pictures directory; without storage it falls
                        // back to the app's files directory.
                        String destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + File.separator + "Pictures"
                                + File.separator + "ValentineFrames";
                        folder = new File(destPath);
                    } catch (Exception ignored) {
                        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + File.separator + "ValentineFrames");
                    }

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    folder = new File(EditActivity.this.getFilesDir()
                            + File.separator + "ValentineFrames");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                }
            }

            String imagePath = "";

            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The JPEG at quality 100 is built in memory first, then written to a newly
                // created file in a single write.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String outpath = folder.getAbsolutePath() + File.separator + imageName;
                File imageFile = new File(outpath);
                imageFile.createNewFile();
                try (FileOutputStream fo = new FileOutputStream(imageFile)) {
                    fo.write(bytes.toByteArray());
                    fo.flush();
                }
                // imagePath is set only after the write succeeds; any failure leaves it empty, and
                // the check below reports that with a toast.
                imagePath = outpath;
                // The media scanner broadcast asks the system to index the new file so that
                // gallery apps can list it.
                Intent intentUpdate = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri uri = Uri.fromFile(imageFile);
                intentUpdate.setData(uri);
                sendBroadcast(intentUpdate);
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            } finally {
                // The cache is turned off whether or not the write worked.
                layoutPhoto.setDrawingCacheEnabled(false);
            }

            savedPath = imagePath;
            // Clearing isLoading lets onPrepareOptionsMenu show the save item again the next time
            // the menu is prepared.
            isLoading = false;

                // On success, SaveActivity is opened with the path as its Uri data, under the same
                // ad rules as leaving the screen: capped for the primary flag, every time for the
                // secondary and tertiary flags, and directly when offline or when no flag holds.
                if (savedPath.equals("")) {
                    Toast.makeText(EditActivity.this, "Couldn't save photo, error",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (AdManager.isOnline(getApplicationContext()))
                    {
                        if (MyPreference.getPrimaryFlag().contains("true"))
                        {
                            if (MyPreference.primaryCounter < MyPreference.getMaxShows() &&
                                    MyPreference.skipCount >= MyPreference.getShowInterval()) {
                                AdManager.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                    @Override
                                    public void onAdClosed() {
                                        // SaveActivity opens only once the ad closes. The plain
                                        // file path parses into a Uri that has no scheme.
                                        Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                                        intent.setData(Uri.parse(savedPath));
                                        startActivity(intent);
                                    }
                                });
                                MyPreference.primaryCounter++;
                                MyPreference.skipCount = ZERO_VALUE;
                            }
                            else
                            {

                                Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                                intent.setData(Uri.parse(savedPath));
                                startActivity(intent);
                                MyPreference.skipCount++;
                            }
                        }
                        else if (MyPreference.getSecondaryFlag().equals("true"))
                        {
                            BannerAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                                    intent.setData(Uri.parse(savedPath));
                                    startActivity(intent);
                                }
                            });

                        }
                        else if (MyPreference.getTertiaryFlag().equals("true"))
                        {
                            MaxAdLoader.showInterstitial(EditActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                                    intent.setData(Uri.parse(savedPath));
                                    startActivity(intent);
                                }
                            });

                        }
                        else
                        {
                            Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                            intent.setData(Uri.parse(savedPath));
                            startActivity(intent);

                        }
                    }
                    else
                    {
                        Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                        intent.setData(Uri.parse(savedPath));
                        startActivity(intent);
                    }
                }

        }
    }

}
