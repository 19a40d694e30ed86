package stickers;

import android.view.View;

/** Shared sticker state and the offsets that turn window touch coordinates into a view's own. */
public class StickerViewUtils {

    /** Where the next picture comes from: 0 the sticker list, 1 the gallery, 2 the camera. */
    public static int pickSource;

    /** The view's left edge in window coordinates. */
    public static int getOffsetX(View view) {
        // These are window coordinates. Subtracting them from a window point gives view
        // coordinates, ignoring any scale or turn of the view.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /** The view's top edge in window coordinates. */
    public static int getOffsetY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
