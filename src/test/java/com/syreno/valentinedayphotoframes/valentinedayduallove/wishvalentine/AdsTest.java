package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.Ads.MyPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.ClickCounter;

/** The banner, the sixth tool tap and the exit interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void reset() {
        // These are statics shared by every test, so each test starts from count 1, only the
        // primary flag on, and both counters at zero.
        ClickCounter.count = 1;
        MyPreference.primaryFlag = "true";
        MyPreference.secondaryFlag = MyPreference.tertiaryFlag = "false";
        MyPreference.primaryCounter = MyPreference.skipCount = 0;
    }

    /** Online, the first network whose flag is on fills its banner container; offline, none. */
    @Test
    public void bannerFollowsTheFlagsAndNeedsTheNetwork() throws Exception {
        // Each digit is one container's child count, so "10" means only adview got a banner.
        assertEquals("10", banners());
        MyPreference.primaryFlag = "false";
        MyPreference.secondaryFlag = "true";
        assertEquals("10", banners());
        MyPreference.secondaryFlag = "false";
        MyPreference.tertiaryFlag = "true";
        assertEquals("01", banners());
        // With no active network the app counts as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals("00", banners());
    }

    /** Each tool tap counts, and the sixth sets the count back to 1 and still does its work. */
    @Test
    public void everySixthToolTapStartsTheCountAgain() throws Exception {
        EditActivity a = Editor.open();
        int[] tools = {R.id.icbackground, R.id.icsticker, R.id.icanimal, R.id.icrainbow, R.id.icabc, R.id.iceffect,
                R.id.icflip, R.id.ictext, R.id.ivchangetext, R.id.ivchangefont, R.id.ivchangecolor};
        // The <= makes a twelfth tap that wraps to the first tool. Starting at 1, the taps give 2,
        // 3, 4, 5, 6, then 1.
        for (int i = 0; i <= tools.length; i++) {
            a.findViewById(tools[i % tools.length]).performClick();
            assertEquals(i % 6 == 5 ? 1 : i % 6 + 2, ClickCounter.count);
        }
        // The twelfth tap is both a sixth tap and the frames tool, so it resets the count and
        // still opens Frames.
        assertEquals("Frames", a.titleView.getText().toString());
    }

    /** Home and back leave, showing the interstitial every interval up to the cap. */
    @Test
    public void leavingShowsTheInterstitialEveryIntervalUpToTheCap() throws Exception {
        int n = MyPreference.getShowInterval();
        int max = MyPreference.getMaxShows();
        // With n exits counted, leaving shows the ad: shows go 0 to 1 and exits reset to 0.
        leave(false, 0, n, 1, 0);
        // One exit short there is no ad and exits count up to n.
        leave(false, 0, n - 1, 0, n);
        // At the cap no ad shows, but exits keep counting.
        leave(false, max, n, max, n + 1);
        leave(true, 0, n, 1, 0);
    }

    /** At the start Back closes the photo chooser and unlocks the tools; the next Back leaves. */
    @Test
    public void firstBackClosesTheChooser() throws Exception {
        EditActivity a = Editor.open();
        assertFalse(a.iconFlip.isClickable());
        Editor.back(a);
        assertEquals(View.GONE, a.layoutCamera.getVisibility());
        assertTrue(a.iconFlip.isClickable());
        assertFalse(a.isFinishing());
        Editor.back(a);
        assertTrue(a.isFinishing());
    }

    /** Opens the editor and returns the child counts of adview and MaxAdView. */
    private static String banners() throws Exception {
        EditActivity a = Editor.open();
        return "" + ((ViewGroup) a.findViewById(R.id.adview)).getChildCount()
                + ((ViewGroup) a.findViewById(R.id.MaxAdView)).getChildCount();
    }

    /** Leaves by the back key or home from the given counters and checks the screen finishes with the expected ones. */
    private static void leave(boolean key, int shows, int exits, int showsAfter, int exitsAfter) throws Exception {
        MyPreference.primaryCounter = shows;
        MyPreference.skipCount = exits;
        EditActivity a = Editor.open();
        // The first Back only closes the photo chooser, so leaving needs a second action.
        Editor.back(a);
        if (key) {
            Editor.back(a);
        } else {
            shadowOf(a).clickMenuItem(android.R.id.home);
        }
        assertTrue(a.isFinishing());
        assertEquals(showsAfter, MyPreference.primaryCounter);
        assertEquals(exitsAfter, MyPreference.skipCount);
    }
}
