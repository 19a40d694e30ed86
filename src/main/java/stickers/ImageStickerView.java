package stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** A photo or list sticker under the frame; its TouchHandler moves, scales and turns it. */
public class ImageStickerView extends ImageView {

    /** Marks the screen that owns the sticker; it declares no callbacks. */
    public interface TextListener {
    }

    /** The owning screen. */
    public TextListener listener;

    /** Makes an empty sticker; the caller sets its image, size and position. */
    public ImageStickerView(Context context) {
        // The sticker starts at scale 1 and rotation 0.
        super(context);
    }

    /** Shows the bitmap fitted to the view; null shows nothing. */
    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** Applies the changes a StickerTouchListener reports to this sticker. */
    public class TouchHandler {

        /** Moves the sticker by the given pixels. */
        public void move(float dx, float dy) {
            // setX and setY change only the translation; the layout position stays as it was.
            setX(getX() + dx);
            setY(getY() + dy);
        }

        /** Multiplies the sticker's scale by the factor, about its centre. */
        public void scale(float factor) {
            // Scale and rotation pivot on the view's centre by default. Factors compound: 1.1
            // twice gives 1.21.
            setScaleX(getScaleX() * factor);
            setScaleY(getScaleY() * factor);
        }

        /** Turns the sticker clockwise by the given degrees, about its centre. */
        public void turn(float degrees) {
            // The angle keeps adding up past 360, which the view handles as the same turn.
            setRotation(getRotation() + degrees);
        }
    }
}
