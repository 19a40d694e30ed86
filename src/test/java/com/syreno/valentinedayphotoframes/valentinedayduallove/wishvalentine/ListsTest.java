/*
 * Checks the editor's tool lists against the app's assets. The six picker tools must each show one
 * list item per "thumb_" asset in their folder, under their title. Then taps on single items are
 * traced into the editor: the last effect sets effectName, a sticker adds a child to layoutEnd,
 * and the text tool's font and colour lists set fontName and overlayColor.
 */
package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tools' lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Each list holds one item per entry under its title, and a tap on an item reaches the editor. */
    @Test
    public void eachToolListsItsEntriesAndTapsReachTheEditor() throws Exception {
        EditActivity a = Editor.open();
        int[] tools = {R.id.icbackground, R.id.icsticker, R.id.icanimal, R.id.icrainbow, R.id.icabc, R.id.iceffect};
        String[] dirs = {"frames", "stickers", "rainbows", "sparkles", "texts", "effects"};
        String[] titles = {"Frames", "Stickers", "Rainbow", "Sparkle", "Captions", "Effects"};
        // Declared outside the loop so that afterwards it still holds the last tool's entries
        // (effects), which the tap below uses.
        List<String> thumbs = null;
        for (int i = 0; i < tools.length; i++) {
            thumbs = new ArrayList<>();
            for (String name : a.getAssets().list(dirs[i])) {
                if (name.startsWith("thumb_")) {
                    thumbs.add(dirs[i] + "/" + name);
                }
            }
            assertEquals(titles[i], tap(a, tools[i], a.recyclerSelect, thumbs.size()));
            assertNotNull(((ImageView) a.recyclerSelect.getChildAt(0)).getDrawable());
        }
        // recyclerSelect still shows the effects list, so its last child matches the last effect
        // thumb path.
        a.recyclerSelect.getChildAt(thumbs.size() - 1).performClick();
        assertEquals(thumbs.get(thumbs.size() - 1), a.effectName);
        // Passing 1 asserts the sticker list holds exactly one item, which the loop above already
        // tied to the number of sticker thumbs.
        tap(a, R.id.icsticker, a.recyclerSelect, 1);
        a.recyclerSelect.getChildAt(0).performClick();
        // One child is the photo sticker opened with the editor, the other the sticker just
        // tapped.
        assertEquals(2, a.layoutEnd.getChildCount());

        a.findViewById(R.id.ictext).performClick();
        String[] fonts = a.getAssets().list("fonts");
        tap(a, R.id.ivchangefont, a.recyclerText, fonts.length);
        // Cleared first, so the assertion below can only pass if the click itself set the font.
        a.fontName = null;
        a.recyclerText.getChildAt(fonts.length - 1).performClick();
        assertEquals("fonts/" + fonts[fonts.length - 1], a.fontName);
        // The colour list has one item per entry in the editor's colors array.
        tap(a, R.id.ivchangecolor, a.recyclerText, a.colors.length);
        a.recyclerText.getChildAt(1).performClick();
        assertEquals(a.colors[1], a.overlayColor);
    }

    /** Taps the tool, checks that its list holds the given number of items, and returns the title. */
    private static String tap(EditActivity a, int tool, RecyclerView list, int items) {
        a.findViewById(tool).performClick();
        Editor.idle();
        assertEquals(items, list.getAdapter().getItemCount());
        return a.titleView.getText().toString();
    }
}
