/*
 * Drives the editor's save through the menu_crop item and checks its results: a file in a
 * ValentineFrames folder whose decoded size equals layoutPhoto's, a media-scanner broadcast, and a
 * SaveActivity launch whose data URI points at that file. The second test takes the permission
 * path: a rationale dialog, then request code 102, then a granted result that saves. The third
 * blocks the folder and expects an error toast. The write finishes off the main looper, so results
 * are polled with short sleeps between idles instead of being read right after the click.
 */
package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The save item writes the photo area as a JPEG into ValentineFrames and shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Idles the main looper until the save task has opened the next screen. */
    private static Intent awaitStarted(EditActivity activity) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about two seconds), idling between sleeps so work
        // posted back to the main thread runs. The peek leaves the intent queued, and the get
        // below takes it off.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            Editor.idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void savesTheAreaAndShowsIt() throws Exception {
        // The permission is granted before the click, so the save runs at once and no rationale
        // dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        EditActivity activity = Editor.open();
        Editor.back(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_crop);

        Intent shown = awaitStarted(activity);
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        // The launch intent's data is a file URI, so its path is the saved file.
        File saved = new File(shown.getData().getPath());
        assertEquals("ValentineFrames", saved.getParentFile().getName());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // Width and height match layoutPhoto exactly, so the area is written one pixel per pixel.
        assertEquals(activity.layoutPhoto.getWidth(), picture.getWidth());
        assertEquals(activity.layoutPhoto.getHeight(), picture.getHeight());
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // SaveActivity is started with the very intent the save sent, which checks that it loads
        // the picture from that URI.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
        ImageView view = save.findViewById(R.id.ivsaved);
        assertEquals(picture.getWidth(), ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void asksForPermissionWithItsRationaleAndTheGrantSaves() throws Exception {
        EditActivity activity = Editor.open();
        Editor.back(activity);
        // With no grant and a rationale wanted, the click shows the explanation dialog instead of
        // saving.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_write_storage_rationale), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Editor.idle();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Takes one recorded activity start off the queue, such as the one the permission request
        // leaves, so that awaitStarted below returns the save's launch.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Calls the result callback by hand with the same code 102; the grant on the line above
        // makes any later permission check pass too.
        activity.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(awaitStarted(activity).getData().getPath()).isFile());
    }

    @Test
    public void aFailedWriteSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        EditActivity activity = Editor.open();
        Editor.back(activity);
        // A file where the folder should be makes the write fail.
        assertTrue(new File(activity.getFilesDir(), "ValentineFrames").createNewFile());
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        // The toast comes only after the write fails off the main thread, so it is polled the same
        // way awaitStarted polls.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            Editor.idle();
        }
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
    }
}
