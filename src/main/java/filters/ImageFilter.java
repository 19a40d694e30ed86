package filters;

import android.graphics.Bitmap;

/**
 * A filter that recolours ARGB pixels, working from an image it is given.
 */
public interface ImageFilter {

    /**
     * Sets the image the filter works from.
     */
    void setBitmap(Bitmap bitmap);

    /**
     * Reads the image set by setBitmap; must run before apply.
     */
    void prepare();

    /**
     * Filters the ARGB pixels in place.
     */
    void apply(int[] pixels);
}
