package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import utils.DisplayUtils;

/** Lists a sample word in each asset font. */
public class FontAdapter extends ItemAdapter {

    /** Receives taps on the samples. */
    public interface OnFontSelectedListener {
        /** Called with the asset path of the tapped sample's font. */
        void onFontSelected(String path);
    }

    /** Told of each tap; must be set before the list is tapped. */
    public OnFontSelectedListener listener;

    /** Lists a sample of each font asset path. */
    public FontAdapter(String[] fontPaths, Context context) {
        // The sample side is 60 dp in pixels, the same as the sticker thumbnails.
        super(fontPaths, context, DisplayUtils.dpToPx(context, 60f));
    }

    @Override
    View createView() {
        // A TextView replaces the base ImageView, so bind below may cast to TextView.
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Every sample shows the same word, so only the typeface tells them apart.
        view.setText("Abc");
        return view;
    }

    /**
     * A new Typeface is made from the asset on every bind. A path that is not a font asset makes
     * createFromAsset throw.
     */
    @Override
    void bind(View view, int position) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), items[position]));
    }

    @Override
    void onTap(int position) {
        listener.onFontSelected(items[position]);
    }
}
