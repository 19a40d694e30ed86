package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import utils.DisplayUtils;

/** Lists a swatch of each colour. */
public class ColorAdapter extends ItemAdapter {

    /** Receives taps on the swatches. */
    public interface OnColorSelectedListener {
        /** Called with the tapped swatch's colour, as "#RRGGBB". */
        void onColorSelected(String colour);
    }

    /** Told of each tap; must be set before the list is tapped. */
    public OnColorSelectedListener listener;

    /** Lists a 40 dp swatch of each "#RRGGBB" colour. */
    public ColorAdapter(String[] colours, Context context) {
        // The swatch side is 40 dp turned into pixels, so swatches look the same size on any
        // screen density.
        super(colours, context, DisplayUtils.dpToPx(context, 40f));
    }

    @Override
    void bind(View view, int position) {
        // Color.parseColor throws on text it cannot parse, so every entry must be a colour string
        // such as "#RRGGBB".
        view.setBackgroundColor(Color.parseColor(items[position]));
    }

    @Override
    void onTap(int position) {
        listener.onColorSelected(items[position]);
    }
}
