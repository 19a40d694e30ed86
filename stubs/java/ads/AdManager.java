// Stand-in for the primary ad network, which is not rebuilt: banners are plain placeholders and
// there is never an interstitial to show.
package ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The primary ad network, stood in for; also checks whether the device is online. */
public class AdManager {

    /** Told when an interstitial is gone. */
    public interface AdCallback {
        /** Called once the interstitial has closed, or when there was none to show. */
        void onAdClosed();
    }

    /** Returns whether the active network is connected. */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Puts a placeholder banner into the container, a ViewGroup. */
    public static void loadAdView(Activity activity, View container) {
        addPlaceholder(container);
    }

    /** Has no interstitial to show, so reports it closed at once. */
    public static void showInterstitial(Activity activity, AdCallback callback) {
        callback.onAdClosed();
    }

    /** Adds a TextView reading "Ad" to the container, a ViewGroup. */
    static void addPlaceholder(View container) {
        TextView banner = new TextView(container.getContext());
        banner.setText("Ad");
        ((ViewGroup) container).addView(banner);
    }
}
