package adapters;

import android.content.Context;

/** Lists square thumbnails of the effect assets. */
public class EffectAdapter extends ItemAdapter {

    /** Receives taps on the thumbnails. */
    public interface OnEffectSelectedListener {
        /** Called with the asset path of the tapped thumbnail. */
        void onEffectSelected(String path);
    }

    /** Told of each tap; must be set before the list is tapped. */
    public OnEffectSelectedListener listener;

    /** Lists a thumbnail of each asset path, height pixels square. */
    public EffectAdapter(String[] assetPaths, Context context, int height) {
        // height is already in pixels. bind is inherited, so each item is the asset thumbnail in
        // an ImageView.
        super(assetPaths, context, height);
    }

    @Override
    void onTap(int position) {
        // Positions map one to one onto items here, with no "None" entry before them.
        listener.onEffectSelected(items[position]);
    }
}
