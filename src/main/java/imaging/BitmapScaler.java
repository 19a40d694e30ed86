package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Makes resized and mirrored copies of bitmaps.
 */
public class BitmapScaler {

    /**
     * Returns the bitmap scaled to width × height.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // true smooths with bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns a copy mirrored left-to-right if horizontal and top-to-bottom if vertical.
     */
    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        // Mirroring moves whole pixels, so no filtering is needed. The result is a new bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
}
