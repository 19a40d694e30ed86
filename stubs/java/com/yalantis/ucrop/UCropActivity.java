// Stand-in for uCrop's crop screen (com.yalantis:ucrop), which no package registry reachable here
// serves: it shows no UI and keeps the whole picture, only scaling it down and re-encoding it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the input picture, scaled down to fit the maximum size, to the output URI and finishes
 * with RESULT_OK, or with result 96 and the error.
 */
public class UCropActivity extends Activity {

    /**
     * Does the whole "crop" and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Uri inputUri = intent.getParcelableExtra("com.yalantis.ucrop.InputUri");
            Uri outputUri = intent.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            int maxX = intent.getIntExtra("com.yalantis.ucrop.MaxSizeX", Integer.MAX_VALUE);
            int maxY = intent.getIntExtra("com.yalantis.ucrop.MaxSizeY", Integer.MAX_VALUE);
            // No format name gives result 96 here; uCrop itself defaults to JPEG.
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(intent.getStringExtra("com.yalantis.ucrop.CompressionFormatName"));

            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + inputUri);
            }
            // Free crop: the whole picture is kept, only ever scaled down.
            float scale = Math.min(1f, Math.min((float) maxX / bitmap.getWidth(), (float) maxY / bitmap.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
                // Fixed quality 90; uCrop reads the CompressionQuality extra instead.
                scaled.compress(format, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", outputUri));
        } catch (Throwable e) {
            setResult(96, new Intent().putExtra("com.yalantis.ucrop.Error", e));
        }
        finish();
    }
}
