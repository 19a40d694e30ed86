/*
 * Each test starts from a fresh EditActivity, opened and taken back through the Editor helpers. It
 * adds stickers by clicking a tool and then an item of the list that tool fills, and moves or
 * selects them with touches sent through Editor.touch. Touch points are given in layoutPhoto's
 * coordinates and shifted by its window location, so the numbers in the asserts are offsets within
 * the photo area. Selection is read from isFocusable and stacking from child indexes. The text
 * editor's state is read from mode, layoutText's visibility and the icon tags.
 */
package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ads.ClickCounter;
import stickers.TextStickerView;

/** Stickers added from the lists and the text editor, then moved, selected and edited by touch. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewsTest {

    private EditActivity activity;

    @Before
    public void open() throws Exception {
        // This is a static field, so it is set before each editor opens rather than left at
        // whatever an earlier test made it.
        ClickCounter.count = 1;
        activity = Editor.open();
        Editor.back(activity);
    }

    /** A list sticker goes under the frame and follows a one-finger drag. */
    @Test
    public void listStickerIsAddedUnderTheFrameAndDragged() {
        pick(R.id.icsticker, activity.recyclerSelect, 0);
        // After the pick, layoutEnd holds two children, with the sticker at index 1.
        assertEquals(2, activity.layoutEnd.getChildCount());
        View sticker = activity.layoutEnd.getChildAt(1);
        assertEquals("isimage", sticker.getTag());

        // Down at (50,50), then moves to (60,55) and (80,70): the deltas 10,5 and 20,15 add up to
        // 30,20. That is where a sticker starting at 0,0 ends, while child 0 stays at x 0.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 60, 55);
        touch(MotionEvent.ACTION_MOVE, 80, 70);
        touch(MotionEvent.ACTION_UP, 80, 70);
        assertEquals(30f, sticker.getX(), 0.01f);
        assertEquals(20f, sticker.getY(), 0.01f);
        assertEquals(0f, activity.layoutEnd.getChildAt(0).getX(), 0.01f);
    }

    /** A caption becomes a text sticker above the frame, centred, tagged with its path. */
    @Test
    public void captionBecomesATextStickerAboveTheFrame() {
        TextStickerView caption = caption();
        assertTrue(activity.layoutPhoto.indexOfChild(caption) > activity.layoutPhoto.indexOfChild(activity.frameView));
        assertEquals("texts/thumb_text_00001.png", caption.getTag());
        // 400x160 scaled to half the screen width, in the middle of the photo area.
        Rect content = caption.getContentRect();
        // 400 × 0.4 = 160 and 160 × 0.4 = 64, so the scale is taken from the width and applied to
        // both sides.
        assertEquals(160, content.width());
        assertEquals(64, content.height());
        assertEquals(activity.layoutPhoto.getWidth() / 2, content.centerX(), 1);
        assertEquals(activity.layoutPhoto.getHeight() / 2, content.centerY(), 1);
    }

    /** The text editor adds a sticker keeping its style; empty text adds none; back leaves the editor. */
    @Test
    public void textEditorAddsAStyledTextSticker() {
        activity.findViewById(R.id.ictext).performClick();
        assertEquals(1, activity.mode);
        assertEquals(View.VISIBLE, activity.layoutText.getVisibility());
        activity.textInput.setText("Hi");
        assertEquals("Hi", activity.textView.getText().toString());
        // Font item 0 and colour item 2 give Roboto-Light and #AAB7B8 below; one click each on the
        // align and circle icons gives 2 and 1.
        pick(R.id.ivchangefont, activity.recyclerText, 0);
        pick(R.id.ivchangecolor, activity.recyclerText, 2);
        activity.iconAlign.performClick();
        activity.iconCircle.performClick();
        // The new sticker is expected at index count, the end of layoutPhoto, so it draws above
        // everything already there.
        int count = activity.layoutPhoto.getChildCount();
        shadowOf(activity).clickMenuItem(R.id.menu_crop);

        assertEquals(count + 1, activity.layoutPhoto.getChildCount());
        TextStickerView text = (TextStickerView) activity.layoutPhoto.getChildAt(count);
        assertEquals("text", text.getTag());
        assertEquals("Hi", text.getText());
        assertEquals("#AAB7B8", text.getColor());
        assertEquals("fonts/Roboto-Light.ttf", text.getFont());
        assertEquals(2, text.getAlign());
        assertEquals(1, text.getCircle());
        assertEquals(0, activity.mode);
        assertEquals(View.GONE, activity.layoutText.getVisibility());

        // Reopening and confirming again leaves the count at count + 1, so the second confirm adds
        // no sticker.
        activity.findViewById(R.id.ictext).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        assertEquals(count + 1, activity.layoutPhoto.getChildCount());

        activity.findViewById(R.id.ictext).performClick();
        // In text mode, back closes only the editor panel and leaves the activity running.
        Editor.back(activity);
        assertEquals(0, activity.mode);
        assertEquals(View.GONE, activity.layoutText.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** The top-right handle of a text sticker reopens the editor on it; confirming updates it. */
    @Test
    public void topRightHandleEditsTheTextSticker() {
        activity.findViewById(R.id.ictext).performClick();
        Editor.idle();
        activity.textInput.setText("Hi");
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        Editor.idle();
        int count = activity.layoutPhoto.getChildCount();
        TextStickerView text = (TextStickerView) activity.layoutPhoto.getChildAt(count - 1);
        // The styles are set on the sticker itself, so the asserts below show the editor reading
        // them back from the sticker.
        text.setColor("#AAB7B8");
        text.setFont("fonts/Roboto-Light.ttf");
        text.setAlign(3);
        text.setCircle(1);
        Rect content = text.getContentRect();
        // The first tap selects the sticker; the second, 2 pixels inside its top-right corner,
        // hits the handle that reopens the editor.
        tap(content.centerX(), content.centerY());
        tap(content.right - 2, content.top + 2);

        assertEquals(1, activity.mode);
        assertEquals(View.VISIBLE, activity.layoutText.getVisibility());
        assertEquals("Hi", activity.textInput.getText().toString());
        assertEquals(Color.parseColor("#AAB7B8"), activity.textView.getCurrentTextColor());
        assertEquals("fonts/Roboto-Light.ttf", activity.fontName);
        assertEquals(3, activity.iconAlign.getTag());
        assertEquals(1, activity.iconCircle.getTag());

        activity.textInput.setText("Bye");
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        // The count is unchanged and the same object holds the new text, so confirming while
        // editing updates the sticker in place.
        assertEquals(count, activity.layoutPhoto.getChildCount());
        assertEquals("Bye", text.getText());
        assertFalse(text.editing);
    }

    /** A tap selects and raises a sticker, a tap elsewhere clears it, the top-left handle deletes it. */
    @Test
    public void tapsSelectRaiseClearAndDeleteStickers() {
        TextStickerView lower = caption();
        // Both captions get the same centred content rect, so upper covers lower exactly.
        TextStickerView upper = caption();
        Rect content = lower.getContentRect();
        // The tap goes to the topmost sticker, so upper is the one selected.
        tap(content.centerX(), content.centerY());
        assertTrue(upper.isFocusable());
        // A drag inside the selected sticker moves it off the lower one.
        touch(MotionEvent.ACTION_DOWN, content.centerX(), content.centerY());
        touch(MotionEvent.ACTION_MOVE, content.centerX(), content.centerY() + 70);
        touch(MotionEvent.ACTION_UP, content.centerX(), content.centerY() + 70);
        assertEquals(content.top + 70, upper.getContentRect().top);

        // After the move, only lower lies under the old centre; selecting it also makes it the
        // last child, raised above upper.
        tap(content.centerX(), content.centerY());
        assertTrue(lower.isFocusable());
        assertFalse(upper.isFocusable());
        assertSame(lower, activity.layoutPhoto.getChildAt(activity.layoutPhoto.getChildCount() - 1));
        // y = 5 lies above both stickers, so the tap clears the selection.
        tap(content.centerX(), 5);
        assertFalse(lower.isFocusable());

        tap(content.centerX(), content.centerY());
        // With lower selected again, a tap on its top-left corner removes it while upper stays
        // attached.
        tap(content.left, content.top);
        assertEquals(-1, activity.layoutPhoto.indexOfChild(lower));
        assertSame(activity.layoutPhoto, upper.getParent());
    }

    /** The top-right handle of a caption opens the frame colours; a colour frames it, "None" clears it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topRightHandleOfACaptionFramesItInAColour() {
        TextStickerView caption = caption();
        Rect content = caption.getContentRect();
        tap(content.centerX(), content.centerY());
        // A tap exactly on the top-right corner of the selected caption puts the frame colour
        // adapter into recyclerSelect.
        tap(content.right, content.top);
        assertSame(activity.frameAdapter, activity.recyclerSelect.getAdapter());

        // Idling lets the colour list lay out its children before their window positions are read.
        Editor.idle();
        tapItem(2);
        // Three pixels left of the content rect, in the sticker's own coordinates, the pixel takes
        // the chosen colour; item 0 leaves it transparent.
        assertEquals(Color.parseColor("#515A5A"), pixel(caption, content.left - 3, content.centerY()));
        tapItem(0);
        assertEquals(Color.TRANSPARENT, pixel(caption, content.left - 3, content.centerY()));
        // A tap on the colour list keeps the framed sticker selected.
        assertTrue(caption.isFocusable());
    }

    private TextStickerView caption() {
        pick(R.id.icabc, activity.recyclerSelect, 0);
        return (TextStickerView) activity.layoutPhoto.getChildAt(activity.layoutPhoto.getChildCount() - 1);
    }

    private void pick(int tool, View list, int item) {
        activity.findViewById(tool).performClick();
        Editor.idle();
        ((ViewGroup) list).getChildAt(item).performClick();
        Editor.idle();
    }

    private void tapItem(int item) {
        int[] p = new int[2];
        // Sends a real touch 10 pixels inside the item's top-left corner through the window,
        // instead of calling performClick.
        activity.recyclerSelect.getChildAt(item).getLocationInWindow(p);
        Editor.tap(activity, p[0] + 10, p[1] + 10);
    }

    private static int pixel(View view, int x, int y) {
        // Draws the view into a bitmap of its own size, so x and y are in view coordinates and
        // must lie inside it, or getPixel throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Sends a touch at the point in the photo area's coordinates. */
    private void touch(int action, int x, int y) {
        int[] p = new int[2];
        activity.layoutPhoto.getLocationInWindow(p);
        Editor.touch(activity, action, p[0] + x, p[1] + y);
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }
}
