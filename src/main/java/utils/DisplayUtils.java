package utils;

import android.app.Activity;
import android.content.Context;

/**
 * Screen size and unit conversions.
 */
public class DisplayUtils {

    /**
     * Returns the screen width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Converts density-independent pixels to whole pixels, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. At density 3, 1.5 dp is 4.5 and becomes 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
