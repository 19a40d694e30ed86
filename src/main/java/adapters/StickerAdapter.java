package adapters;

import android.content.Context;

import utils.DisplayUtils;

/** Lists 60 dp thumbnails of assets (frames, stickers, rainbows, sparkles, captions). */
public class StickerAdapter extends ItemAdapter {

    /** Receives taps on the thumbnails. */
    public interface OnStickerSelectedListener {
        /** Called with the asset path of the tapped thumbnail. */
        void onStickerSelected(String path);
    }

    /** Told of each tap; must be set before the list is tapped. */
    public OnStickerSelectedListener listener;

    /** Lists a thumbnail of each asset path. */
    public StickerAdapter(String[] assetPaths, Context context) {
        // 60 dp in pixels. bind is inherited, so each item is the asset thumbnail.
        super(assetPaths, context, DisplayUtils.dpToPx(context, 60f));
    }

    @Override
    void onTap(int position) {
        // Positions index items directly.
        listener.onStickerSelected(items[position]);
    }
}
