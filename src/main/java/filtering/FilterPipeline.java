package filtering;

import android.graphics.Bitmap;

import filters.ImageFilter;

/**
 * Runs an input bitmap's pixels through the filter that its FilterListener hands over.
 */
public class FilterPipeline {
    ImageFilter filter;
    private FilterListener listener;
    private Bitmap input;
    private boolean recycle;

    /**
     * Sets the listener that hands the pipeline its filter.
     */
    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the bitmap to filter; if recycle, it is recycled once its pixels have been read.
     */
    public void setInput(Bitmap input, boolean recycle) {
        this.input = input;
        this.recycle = recycle;
    }

    /** Returns the input's pixels, row by row, filtered; the filter must be prepared. */
    int[] run() {
        // This sets filter, which apply below needs.
        listener.onRun();
        int width = input.getWidth();
        int height = input.getHeight();
        // Needs one int per pixel. A 2000×1500 input takes 3,000,000 ints, about 12 MB.
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        if (recycle) {
            // The pixels are already copied, so recycling here is allowed. The caller must not use
            // the input again when recycle was true.
            input.recycle();
        }
        filter.apply(pixels);
        return pixels;
    }
}
