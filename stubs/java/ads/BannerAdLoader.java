// Stand-in for the secondary ad network, which is not rebuilt: banners are plain placeholders and
// there is never an interstitial to show.
package ads;

import android.app.Activity;
import android.view.View;

/** The secondary ad network, stood in for. */
public class BannerAdLoader {

    /** Puts a placeholder banner into the container, a ViewGroup. */
    public static void loadBanner(Activity activity, View container) {
        AdManager.addPlaceholder(container);
    }

    /** Has no interstitial to show, so reports it closed at once. */
    public static void showInterstitial(Activity activity, AdManager.AdCallback callback) {
        callback.onAdClosed();
    }
}
