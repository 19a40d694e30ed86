package filtering;

import android.content.Context;
import android.graphics.Bitmap;

import filters.ImageFilter;

/**
 * Makes a filtered copy of a photo: prepares the filter, runs the pipeline and wraps its pixels in
 * a new bitmap the size of the source.
 */
public class FilterBuilder {
    public ImageFilter filter;
    public final FilterPipeline pipeline;
    public Bitmap source;

    /**
     * Creates a builder with an empty pipeline.
     */
    public FilterBuilder(Context context) {
        // The context is not kept. filter and source must be set before build.
        pipeline = new FilterPipeline();
    }

    /**
     * Returns a new bitmap holding the filtered photo; the source is left as it was.
     */
    public Bitmap build() {
        // The pipeline's listener and input must be set first. prepare reads the lookup so that
        // run can apply it.
        filter.prepare();
        // The source's width and height must equal the pipeline input's, since the pixel array is
        // read as rows of that width.
        return Bitmap.createBitmap(pipeline.run(), source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
