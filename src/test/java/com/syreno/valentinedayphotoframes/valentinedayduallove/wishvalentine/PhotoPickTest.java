/*
 * Drives photo picking from the editor's chooser through a real crop screen to a new sticker. Each
 * test clears FileProvider's static cache, opens a fresh editor, records how many children
 * layoutPhoto has and grants storage permissions. Helpers click a chooser button, fake the camera
 * writing its capture file, and run UCropActivity on the intent the editor started. They then feed
 * its result back to the editor. The tests cover the resulting sticker size, the permission
 * prompt, an empty camera shot and a failed crop.
 */
package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.easyphotopicker.EasyPhotoPicker;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stickers.TextStickerView;

/** A gallery or camera photo goes through the crop to a bordered picture sticker. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    private EditActivity editor;
    /**
     * Child count of layoutPhoto before any pick; each test compares against it to see whether a
     * sticker was added.
     */
    private int children;

    @Before
    public void open() throws Exception {
        // FileProvider keeps the first test's files folder in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so it can only be read after opening it to reflection.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        editor = Editor.open();
        children = editor.layoutPhoto.getChildCount();
        // With both permissions granted, the gallery and camera buttons start their activities at
        // once; the gallery test later denies one to reach the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    /**
     * Every chooser button must hide layoutCamera; the result is whatever activity the click
     * started, or null if it started none.
     */
    private ShadowActivity.IntentForResult click(int id) {
        editor.findViewById(id).performClick();
        assertEquals(View.GONE, editor.layoutCamera.getVisibility());
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Takes a photo with the camera: its capture file starts empty. */
    private void shoot() throws Exception {
        Intent camera = click(R.id.ivcamera).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes into this file, so the test fills it with a 200x100 green PNG before
        // sending RESULT_OK.
        File capture = EasyPhotoPicker.getCameraFile(editor);
        assertEquals(0, capture.length());
        Files.copy(Editor.photo(200, 100, 0xFF00FF00).toPath(), capture.toPath(), REPLACE_EXISTING);
        // The data intent is null because the photo is read from the capture file, not from the
        // result.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Runs the crop started with request 69, its input file dropped if asked; returns its result. */
    private Intent crop(boolean dropInput) {
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(69, started.requestCode);
        if (dropInput) {
            // Deleting the input file makes the crop screen fail, so its result intent carries an
            // error instead of an image.
            new File(((Uri) started.intent.getParcelableExtra("com.yalantis.ucrop.InputUri")).getPath()).delete();
        }
        // Runs the real crop activity on the started intent and hands its result code and intent
        // straight back to the editor.
        ShadowActivity crop = shadowOf(Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get());
        shadowOf(editor).receiveResult(started.intent, crop.getResultCode(), crop.getResultIntent());
        return crop.getResultIntent();
    }

    /** The new sticker is the 200x100 photo, a screenWidth/60 border added, long side screenWidth/2. */
    private void assertPictureSticker() {
        assertEquals(children + 1, editor.layoutPhoto.getChildCount());
        View last = editor.layoutPhoto.getChildAt(children);
        assertEquals("isimage", last.getTag());
        Rect content = ((TextStickerView) last).getContentRect();
        // For a screen width of 320, pad is 5 and half is 160. The bordered photo is then 210x110,
        // so the expected height is 110 * 160 / 210 = 83 in integer division.
        int pad = editor.screenWidth / 60, half = editor.screenWidth / 2;
        assertEquals(half, content.width());
        assertEquals((100 + 2 * pad) * half / (200 + 2 * pad), content.height());
    }

    /** Without storage permission the gallery asks for it, and opens once it is granted. */
    @Test
    public void galleryPhotoBecomesABorderedSticker() throws Exception {
        ShadowActivity.IntentForResult picker = click(R.id.ivgallery);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        File photo = Editor.photo(200, 100, 0xFF0000FF);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(false);
        assertPictureSticker();

        // Denying write access makes the next gallery click request the permission rather than
        // open the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        click(R.id.ivgallery);
        int code = shadowOf(editor).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The grant is reported with the request code the editor asked with; only then is the
        // gallery picker started.
        editor.onRequestPermissionsResult(code, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
    }

    /** A camera shot goes through the crop to a bordered sticker; an empty shot is deleted. */
    @Test
    public void cameraShotBecomesABorderedStickerAndAnEmptyOneIsDeleted() throws Exception {
        shoot();
        crop(false);
        assertPictureSticker();

        // No photo is copied this time, so the capture file stays empty as the camera left it.
        ShadowActivity.IntentForResult camera = click(R.id.ivcamera);
        File capture = EasyPhotoPicker.getCameraFile(editor);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // An empty shot is deleted and no crop is started, leaving only the first sticker.
        assertFalse(capture.exists());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(children + 1, editor.layoutPhoto.getChildCount());
    }

    /** A failed crop is logged and adds nothing. */
    @Test
    public void failedCropIsLogged() throws Exception {
        shoot();
        // The crop reports its failure as a Throwable extra; the editor must log exactly that
        // message under this tag and add no sticker.
        Throwable error = (Throwable) crop(true).getSerializableExtra("com.yalantis.ucrop.Error");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Photos to Collage");
        assertEquals(error.getMessage(), logs.get(logs.size() - 1).msg);
        assertEquals(children, editor.layoutPhoto.getChildCount());
    }
}
