package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import filters.BitmapFilter;
import imaging.BitmapLoader;

/** Frames shape the photo area; effects and flips recolour the photo sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPipelineTest {

    /** A landscape frame takes the screen width, a portrait one the height. */
    @Test
    public void framesShapeThePhotoArea() throws Exception {
        EditActivity a = Editor.open();
        a.findViewById(R.id.icbackground).performClick();
        // Item 1 is a 4:3 landscape frame. A width of 1080 gives a height of 810.
        pick(a, 1);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) a.layoutPhoto.getLayoutParams();
        assertEquals(a.screenWidth, p.width);
        assertEquals(a.screenWidth * 600 / 800, p.height);
        pick(a, 0);
        p = (RelativeLayout.LayoutParams) a.layoutPhoto.getLayoutParams();
        // A portrait frame keeps the frame height and takes its width from that.
        assertEquals(a.frameParams.height, p.height);
        assertEquals(p.height * 600 / 800, p.width);
    }

    /** Effect 2 greys the photo as its table says, again replaces it, effect 1 restores it; list stickers stay. */
    @Test
    public void effectsReplaceEachOther() throws Exception {
        EditActivity a = Editor.open();
        a.findViewById(R.id.icsticker).performClick();
        pick(a, 0);
        // Child 0 is the photo, and child 1 is the sticker just picked.
        Drawable sticker = ((ImageView) a.layoutEnd.getChildAt(1)).getDrawable();
        a.findViewById(R.id.iceffect).performClick();
        pick(a, 1);
        int once = pixel(a, 0);
        // Full red is table cell 63, whose grey is round(0.299 * 63 * 255 / 63) = 76.
        grey(grey(63, 0, 0), once);
        // Stacked, the grey 76 would go through the table again and become 77.
        pick(a, 1);
        assertEquals(once, pixel(a, 0));
        pick(a, 0);
        // Effect 1 brings back the photo's exact red.
        assertEquals(0xFFFF0000, pixel(a, 0));
        assertSame(sticker, ((ImageView) a.layoutEnd.getChildAt(1)).getDrawable());
    }

    /** The flip mirrors the photo and keeps the effect on it. */
    @Test
    public void flipMirrorsUnderTheEffect() throws Exception {
        int[] c = new int[200 * 100];
        for (int i = 0; i < c.length; i++) {
            // The left half is red and the right half is blue.
            c[i] = i % 200 < 100 ? 0xFFFF0000 : 0xFF0000FF;
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(c, 200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditActivity a = Editor.open(f);
        a.findViewById(R.id.iceffect).performClick();
        pick(a, 1);
        a.findViewById(R.id.icflip).performClick();
        // After the flip, x = 0 shows the blue half, grey round(0.114 * 255) = 29. x = 199 shows
        // the red half, grey 76.
        grey(grey(0, 0, 63), pixel(a, 0));
        grey(grey(63, 0, 0), pixel(a, 199));
    }

    /** The lookup: red picks the column, green the row, blue blends two tiles; alpha is kept. */
    @Test
    public void filterReadsItsTableCell() {
        // Each cell holds its own column, row and tile, times 4.
        int[] t = new int[512 * 512];
        for (int i = 0; i < t.length; i++) {
            int x = i % 512, y = i / 512;
            // For x = 70, y = 130: column 6 * 4 = 24, row 2 * 4 = 8, tile (2 * 8 + 1) * 4 = 68.
            t[i] = 0xFF000000 | x % 64 * 4 << 16 | y % 64 * 4 << 8 | (y / 64 * 8 + x / 64) * 4;
        }
        BitmapFilter f = new BitmapFilter();
        f.setBitmap(Bitmap.createBitmap(t, 512, 512, Bitmap.Config.ARGB_8888));
        f.prepare();
        int[] px = {0x80FF4000, 0xFF000080, 0xFF0000FF};
        f.apply(px);
        // Red 255 reads column 63, stored as 252 (0xFC). Alpha 0x80 passes through.
        assertEquals(0x80FC4000, px[0]);
        // Blue 128 is tile 31.62: 124 + 0.62 * 4.
        assertEquals(0xFF00007E, px[1]);
        // Blue 255 is tile 63, stored as 252.
        assertEquals(0xFF0000FC, px[2]);
    }

    /** The loader subsamples to fit its bound; a missing image gives null. */
    @Test
    public void loaderKeepsWithinItsBound() throws Exception {
        Bitmap b = BitmapLoader.load(new int[]{100, 100}, Editor.photo(300, 150, 0xFF00FF00).getPath());
        // 300x150 against a bound of 100. Halving gives 150, which is still too wide, then 75,
        // which fits.
        assertEquals(75, b.getWidth());
        b = BitmapLoader.loadScaled(RuntimeEnvironment.getApplication(), new int[]{100, 100}, "frames/frame_00002.png");
        // loadScaled sets the long side to exactly 100 and keeps the 4:3 shape.
        assertEquals(100, b.getWidth());
        assertEquals(75, b.getHeight());
        assertNull(BitmapLoader.load(new int[]{100, 100}, "/none.png"));
        assertNull(BitmapLoader.loadScaled(RuntimeEnvironment.getApplication(), new int[]{100, 100}, "none.png"));
    }

    private static void pick(EditActivity a, int item) {
        Editor.idle();
        a.recyclerSelect.getChildAt(item).performClick();
    }

    /** The pixel in row 0 of the photo sticker's bitmap. */
    private static int pixel(EditActivity a, int x) {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.layoutEnd.getChildAt(0)).getDrawable()).getBitmap();
        assertNotNull(b);
        return b.getPixel(x, 0);
    }

    /** The effect table's grey for r, g, b in 0..63. */
    private static int grey(int r, int g, int b) {
        // Luma weights over the table's 0..63 steps, scaled up to 0..255.
        return (int) Math.round((0.299 * r + 0.587 * g + 0.114 * b) * 255 / 63);
    }

    private static void grey(int expected, int pixel) {
        // Red, green and blue must each be within 2 of expected, and alpha must stay opaque.
        for (int s = 0; s < 24; s += 8) {
            assertEquals(expected, pixel >> s & 0xff, 2);
        }
        assertEquals(0xFF, pixel >>> 24);
    }
}
