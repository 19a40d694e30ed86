// Stand-in for the tertiary ad network, which is not rebuilt: banners are plain placeholders and
// there is never an interstitial to show.
package ads;

import android.app.Activity;
import android.view.View;

/** The tertiary ad network, stood in for. */
public class MaxAdLoader {

    /** Puts a placeholder banner into the container, a ViewGroup. */
    public static void loadAd(View container) {
        AdManager.addPlaceholder(container);
    }

    /** Has no interstitial to show, so reports it closed at once. */
    public static void showInterstitial(Activity activity, AdManager.AdCallback callback) {
        callback.onAdClosed();
    }
}
