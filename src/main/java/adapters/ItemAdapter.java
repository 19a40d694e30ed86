package adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;

import utils.DisplayUtils;

/**
 * Shared base of the list adapters: one square item per entry, by default the asset thumbnail
 * at that path; a tap is passed to {@link #onTap(int)}.
 */
abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * items are indexed by adapter position, except in subclasses that put extra entries before
     * them.
     */
    final String[] items;
    final Context context;
    /**
     * The item side in pixels, used for both width and height.
     */
    final int size;

    ItemAdapter(String[] items, Context context, int size) {
        this.items = items;
        this.context = context;
        this.size = size;
    }

    /** Creates an empty item view; an ImageView unless overridden. */
    View createView() {
        // The base bind casts to ImageView. A subclass that returns another view type here must
        // also override bind.
        return new ImageView(context);
    }

    /** Shows the entry at the position in the view; the asset thumbnail unless overridden. */
    void bind(View view, int position) {
        // thumbnails are small, so they are decoded here, on the UI thread
        try (InputStream in = context.getAssets().open(items[position])) {
            ((ImageView) view).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // an unreadable thumbnail stays blank
        }
    }

    /** Reports a tap on the item at the position to the listener. */
    abstract void onTap(int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = createView();
        // Items are square, size by size pixels, whatever their content.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // side margins only, so an item as tall as the list is not clipped
        int margin = DisplayUtils.dpToPx(context, 4f);
        params.setMargins(margin, 0, margin, 0);
        view.setLayoutParams(params);
        // An empty anonymous holder is enough, because bind works on itemView directly.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The click listener is replaced on every bind, so a reused view reports the position it
        // shows now.
        bind(holder.itemView, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTap(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Subclasses that add entries, such as FrameAdapter, override this count.
        return items.length;
    }
}
