package filters;

import android.graphics.Bitmap;

/**
 * A colour-lookup filter: the lookup is a 512×512 image of 8×8 tiles of 64×64 pixels. A pixel's
 * blue picks the tile, blending the two nearest, its red the column and its green the row inside
 * the tile; alpha is kept.
 */
public class BitmapFilter implements ImageFilter {
    private static final int SIZE = 512;

    private Bitmap lookup;
    private int[] table;

    /**
     * Sets the lookup image.
     */
    @Override
    public void setBitmap(Bitmap lookup) {
        this.lookup = lookup;
    }

    /**
     * Reads the lookup image's pixels.
     */
    @Override
    public void prepare() {
        table = new int[SIZE * SIZE];
        // The lookup must be at least 512×512, or getPixels throws.
        lookup.getPixels(table, 0, SIZE, 0, 0, SIZE, SIZE);
    }

    /**
     * Replaces each pixel's colour with its lookup colour.
     */
    @Override
    public void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Red 0..255 divided by 4 gives column 0..63; for example, 200 gives 50.
            int x = ((pixel >> 16) & 0xff) / 4;
            int y = ((pixel >> 8) & 0xff) / 4;
            // Blue 0..255 spans tiles 0..63; 128 gives 31.62, so tile 31 weighs 0.38 and tile 32 0.62.
            float blue = (pixel & 0xff) * 63f / 255f;
            int low = (int) blue;
            float weight = blue - low;
            // Example: tile 9, x 5, y 3 gives row 64+3 = 67 and column 64+5 = 69, so index
            // 67×512+69 = 34373.
            int first = table[index(low, x, y)];
            // For blue 255 the value is exactly 63 with weight 0, so the min keeps the second tile
            // in range.
            int second = table[index(Math.min(low + 1, 63), x, y)];
            pixels[i] = (pixel & 0xff000000) | mix(first, second, weight, 16) | mix(first, second, weight, 8) | mix(first, second, weight, 0);
        }
    }

    /** Position in the table of column x, row y of the given tile. */
    private static int index(int tile, int x, int y) {
        return ((tile / 8) * 64 + y) * SIZE + (tile % 8) * 64 + x;
    }

    /** Blends the channel at shift of two colours, weight being the share of the second. */
    private static int mix(int first, int second, float weight, int shift) {
        int a = (first >> shift) & 0xff;
        int b = (second >> shift) & 0xff;
        // Example: a 100, b 200 and weight 0.62 give 162.
        return Math.round(a + (b - a) * weight) << shift;
    }
}
