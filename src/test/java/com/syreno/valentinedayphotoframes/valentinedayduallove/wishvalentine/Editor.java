package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Opens the editor as MainActivity does, on a photo made here, through its first layout pass. */
final class Editor {

    private Editor() {
    }

    /** A photo of one colour, written as a PNG into the app's cache. */
    static File photo(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The colour is in the name, so different colours get separate files and the same colour
        // overwrites its file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** EditActivity on a 200x100 red photo, laid out. */
    static EditActivity open() throws IOException {
        return open(photo(200, 100, 0xFFFF0000));
    }

    static EditActivity open(File photo) {
        // The data is the bare file path parsed as a Uri, with no file scheme.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(Uri.parse(photo.getPath()));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // setup runs create through resume. Idling then runs the posted work, such as the first
        // layout pass.
        idle();
        return activity;
    }

    /** Presses and releases Back, as the key reaches the activity. */
    static void back(EditActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one touch event in window coordinates through the activity. */
    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        // Idling after each event lets posted handling finish before the next event arrives.
        idle();
    }

    static void tap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }
}
