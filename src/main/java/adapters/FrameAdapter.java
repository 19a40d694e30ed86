package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Lists a "None" item, then a swatch of each frame colour. */
public class FrameAdapter extends ItemAdapter {

    /** Receives taps on the items. */
    public interface OnFrameSelectedListener {
        /** Called with the tapped swatch's colour, as "#RRGGBB". */
        void onFrameSelected(String colour);

        /** Called with "" when "None" is tapped. */
        void onFrameClear(String colour);
    }

    /** Told of each tap; must be set before the list is tapped. */
    public OnFrameSelectedListener listener;

    /** Lists "None" and a swatch of each "#RRGGBB" colour, height pixels square. */
    public FrameAdapter(String[] colours, Context context, int height) {
        super(colours, context, height);
    }

    @Override
    View createView() {
        // No text is set here; bind sets it every time, because the view may be reused for either
        // kind of item.
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    void bind(View view, int position) {
        // a recycled view may have shown either kind of item, so both text and colour are set
        ((TextView) view).setText(position == 0 ? "None" : "");
        // Position 0 is "None", so colours are read one place back. For example, position 3 shows
        // items[2].
        view.setBackgroundColor(position == 0 ? Color.TRANSPARENT : Color.parseColor(items[position - 1]));
    }

    @Override
    void onTap(int position) {
        // This uses the same shift as bind: 0 clears the frame with "", and any other position
        // passes items[position - 1].
        if (position == 0) {
            listener.onFrameClear("");
        } else {
            listener.onFrameSelected(items[position - 1]);
        }
    }

    /** Returns the number of colours plus one, for "None". */
    @Override
    public int getItemCount() {
        // An empty colour array still lists the "None" item.
        return items.length + 1;
    }
}
