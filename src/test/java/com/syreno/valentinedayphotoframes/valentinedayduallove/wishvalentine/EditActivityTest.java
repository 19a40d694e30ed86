package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stickers.ImageStickerView;

/** The editor opens on the photo, an image sticker under the default frame. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void opensOnThePhotoUnderTheDefaultFrame() throws Exception {
        EditActivity activity = Editor.open();

        assertEquals("Edit photo", activity.titleView.getText().toString());
        // At first the photo sticker is the only child.
        assertEquals(1, activity.layoutEnd.getChildCount());
        ImageStickerView photo = (ImageStickerView) activity.layoutEnd.getChildAt(0);
        assertEquals("isphoto", photo.getTag());
        // The 200x100 photo's long side is three fifths of the screen width.
        assertEquals(activity.screenWidth * 3 / 5, photo.getLayoutParams().width);
        assertNotNull(activity.frameView.getDrawable());
        assertSame(activity.layoutPhoto, activity.frameView.getParent());
        // A higher index draws later, so the frame covers the photo.
        assertTrue(activity.layoutPhoto.indexOfChild(activity.frameView) > activity.layoutPhoto.indexOfChild(activity.layoutEnd));
        // The default frame is portrait (600x800): the photo area keeps the height, 3:4.
        RelativeLayout.LayoutParams area = (RelativeLayout.LayoutParams) activity.layoutPhoto.getLayoutParams();
        assertEquals(area.height * 600 / 800, area.width);
    }
}
