package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from assets or files, subsampled by a power of two so they fit in a maximum size.
 */
public class BitmapLoader {

    /**
     * Decodes the asset at most {maxWidth, maxHeight} in size; a missing asset gives null.
     */
    public static Bitmap loadScaled(Context context, int[] maxSize, String assetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and decodes no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        // The first stream was read through, so the asset is opened again.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes the file at most {maxWidth, maxHeight} in size; a missing file gives null.
     */
    public static Bitmap load(int[] maxSize, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // An unreadable file leaves both sizes at -1. The sample stays 1, and decodeFile below
        // returns null.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** The smallest power of two that brings the measured size within maxSize (rounding up). */
    private static int sampleSize(BitmapFactory.Options options, int[] maxSize) {
        int sample = 1;
        // Example: 3000×2000 into 1440×1440. Sample 2 gives 1500 wide, still too big; 4 gives
        // 750×500.
        while ((options.outWidth + sample - 1) / sample > maxSize[0] || (options.outHeight + sample - 1) / sample > maxSize[1]) {
            sample *= 2;
        }
        return sample;
    }
}
