/*
 * Opens the gallery picker as soon as the launcher is created, then hands the result to
 * EasyPhotoPicker, which copies the chosen image to a cache file. A picked image starts the editor
 * with that file's path as its intent data. Cancelling or an error just closes the launcher.
 */
package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.easyphotopicker.EasyPhotoPicker;
import com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.easyphotopicker.PickerCallback;

import java.io.File;
import java.util.List;

/**
 * The launcher: opens the gallery, then the editor on the picked photo.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 0 is stored by the picker and passed back to each callback; the answer arrives in
        // onActivityResult.
        EasyPhotoPicker.pickFromGallery(this, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Results with other request codes are ignored by handleResult, so no callback fires for
        // them.
        EasyPhotoPicker.handleResult(requestCode, resultCode, result, this, new PickerCallback() {

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyPhotoPicker.PickerSource source, int type) {
                // The editor reads the photo's path from the intent data.
                startActivity(new Intent(MainActivity.this, EditActivity.class).setData(Uri.parse(imageFiles.get(0).getPath())));
                // Finishing removes the launcher, so leaving the editor does not return to it.
                finish();
            }

            @Override
            public void onImagePickerCancelled(EasyPhotoPicker.PickerSource source, int type) {
                finish();
            }

            @Override
            public void onError(Exception e, EasyPhotoPicker.PickerSource source, int type) {
                e.printStackTrace();
                finish();
            }
        });
    }
}
