package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.easyphotopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Picks a single image from the gallery or the camera and hands it back as a local file.
 */
public final class EasyPhotoPicker {

    /**
     * handleResult acts on 3471 and 3472, so the calling activity must not use these codes for its
     * own requests.
     */
    private static final int REQUEST_GALLERY = 3471;
    private static final int REQUEST_CAMERA = 3472;
    private static final int REQUEST_PERMISSION = 3473;

    /**
     * The type and the camera file path are kept in shared preferences, not in fields, so they
     * outlast the activity being recreated while the other app is open.
     */
    private static final String PREFS = "easyphotopicker";
    private static final String KEY_CAMERA_FILE = "camera_file";
    private static final String KEY_TYPE = "type";

    /**
     * Where a picked image came from.
     */
    public enum PickerSource { GALLERY, CAMERA_IMAGE }

    private EasyPhotoPicker() {
    }

    /**
     * Whether the app may read the gallery.
     */
    public static boolean isStorageReady(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user for gallery access (request code 3473).
     */
    public static void requestGalleryPermission(Activity activity, int type) {
        // type is not stored here. The answer reaches the activity's onRequestPermissionsResult
        // with code 3473.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    /**
     * Opens the system image picker; the result comes back with request code 3471.
     */
    public static void pickFromGallery(Activity activity, int type) {
        // The type is stored before leaving, so handleResult can pass it back with the result.
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        // GET_CONTENT returns a content Uri, not a file path; that is why handleResult copies it
        // into a file.
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    /**
     * Opens the camera writing into a new empty file in app storage; the result comes back with
     * request code 3472.
     */
    public static void pickFromCamera(Activity activity, int type) throws IOException {
        // The file is created empty now. If it is still empty when the result arrives, the pick
        // counts as cancelled.
        File file = File.createTempFile("capture", ".jpg", activity.getFilesDir());
        prefs(activity).edit().putString(KEY_CAMERA_FILE, file.getAbsolutePath()).putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content Uri for the file. The authority must match the provider
        // declared in the manifest, and that provider must cover the files directory.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        // Without this write grant, the camera app could not write to the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Reports a gallery or camera result to the callback; other request codes are ignored.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data, Activity activity, PickerCallback callback) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return;
        }
        PickerSource source = requestCode == REQUEST_GALLERY ? PickerSource.GALLERY : PickerSource.CAMERA_IMAGE;
        // Gives 0 if no type was ever stored.
        int type = prefs(activity).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK) {
            callback.onImagePickerCancelled(source, type);
        } else if (source == PickerSource.CAMERA_IMAGE) {
            File file = getCameraFile(activity);
            // An OK result with nothing written is reported as a cancel, not as an empty image.
            if (file.length() == 0) {
                callback.onImagePickerCancelled(source, type);
            } else {
                callback.onImagesPicked(Collections.singletonList(file), source, type);
            }
        } else {
            // Every gallery pick overwrites this same cache file. A caller that must keep an
            // earlier pick has to copy it first.
            File file = new File(activity.getCacheDir(), "GalleryImage");
            // Any failure here, including missing result data or an unreadable Uri, goes to
            // onError and no file is reported.
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                // The copy runs in 8 KB blocks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (Exception e) {
                callback.onError(e, source, type);
                return;
            }
            // This is reached only after both streams have closed, so the file is complete.
            callback.onImagesPicked(Collections.singletonList(file), source, type);
        }
    }

    /**
     * The file the last camera request wrote to, or null if there was none.
     */
    public static File getCameraFile(Context context) {
        // The path is written by pickFromCamera. It is null until a camera request has been made.
        String path = prefs(context).getString(KEY_CAMERA_FILE, null);
        return path == null ? null : new File(path);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
