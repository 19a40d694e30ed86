package stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A text, caption or picture sticker over the photo. It fills its parent and draws its content
 * moved, scaled and turned by one matrix; while focused (selected) it draws an outline with a
 * handle at each corner and takes touches on them.
 */
public class TextStickerView extends View {

    /**
     * Both values are in dp and are multiplied by the screen density where they are used.
     */
    private static final float HANDLE_DP = 12f;
    private static final float FRAME_DP = 4f;

    /** A plain flag for the screen: set just before a caption sticker is added from the list. */
    public static boolean internalChange;

    /** Whether the text editor is editing this sticker; set by setEdit. */
    public boolean editing;

    private final boolean typed;
    private final float handleRadius;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix downMatrix = new Matrix();
    private Bitmap bitmap;
    /**
     * centre stays set from setBitmap(place) until the next layout. turning is fixed at touch down
     * for the whole gesture.
     */
    private boolean centre, mirrored, effect, turning;
    private Paint framePaint;
    private float downX, downY, centreX, centreY;
    private String text = "", color = "", font = "";
    /**
     * align starts at 1 (centre) and circle at 0 (none).
     */
    private int align = 1, circle;

    /** Makes an empty sticker; typed is true for text typed in the editor. */
    public TextStickerView(Context context, boolean typed) {
        super(context);
        this.typed = typed;
        // Example: 12 dp at density 3 is a 36 px radius.
        handleRadius = HANDLE_DP * getResources().getDisplayMetrics().density;
        handlePaint.setColor(0xFFE91E63);
        // The lines are a sixth of the radius; 36 px gives 6 px lines.
        handlePaint.setStrokeWidth(handleRadius / 6);
    }

    /**
     * Sets the content. With place true it is shown at the view's centre at its own size, once the
     * view has a size; with false it replaces the old content about the same centre, keeping the
     * scale and turn.
     */
    public void setBitmap(Bitmap bitmap, boolean place) {
        if (place) {
            // The view has no size before layout, so centring waits for onLayout.
            centre = true;
            requestLayout();
        } else {
            // A content must already be set. The half difference keeps the centre: a 200 wide old
            // and 100 wide new content shift by 50. preTranslate works before the matrix, so this
            // shift is scaled and turned with the content.
            matrix.preTranslate((this.bitmap.getWidth() - bitmap.getWidth()) / 2f, (this.bitmap.getHeight() - bitmap.getHeight()) / 2f);
        }
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The flag makes centring happen once; later layouts keep the user's moves.
        if (centre) {
            centre = false;
            // setTranslate drops any earlier scale and turn, so placed content starts at its own
            // size.
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        }
    }

    /** Selects (true) or deselects the sticker, showing or hiding its outline and handles. */
    @Override
    public void setFocusable(boolean focusable) {
        // Focusable doubles as the selected state. The redraw shows or hides the handles.
        super.setFocusable(focusable);
        invalidate();
    }

    /** Whether the point, in this view's coordinates, lies on the top-left (delete) handle. */
    public boolean hitsTopLeft(int x, int y) {
        return hitsCorner(0, x, y);
    }

    /** Whether the point lies on the top-right (edit text or frame) handle. */
    public boolean hitsTopRight(int x, int y) {
        return hitsCorner(1, x, y);
    }

    /** Whether the point lies on the bottom-right (turn and scale) handle. */
    public boolean hitsBottomRight(int x, int y) {
        return hitsCorner(2, x, y);
    }

    /** Whether the point lies on the bottom-left (mirror) handle. */
    public boolean hitsBottomLeft(int x, int y) {
        return hitsCorner(3, x, y);
    }

    /** The bounds of the moved, scaled and turned content, in this view's coordinates. */
    public Rect getContentRect() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // For turned content this is the axis-aligned bounding box: a 100 px square at 45° gives
        // about 141 px.
        matrix.mapRect(bounds);
        Rect rect = new Rect();
        bounds.round(rect);
        return rect;
    }

    /** The content's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        // The order must match the corner numbers 0 to 3 used by the hits methods and by onDraw.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean hitsCorner(int corner, int x, int y) {
        float[] points = corners();
        // A hit is a point within handleRadius of the corner, measured on screen.
        return Math.hypot(x - points[corner * 2], y - points[corner * 2 + 1]) <= handleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Drawing from here is in content coordinates, so the frame and the bitmap move, scale and
        // turn together.
        canvas.concat(matrix);
        if (framePaint != null) {
            // The border lies just outside the content.
            float half = framePaint.getStrokeWidth() / 2;
            // The stroke is centred on its path. Example: 4 dp at density 2 is 8 px, so the rect
            // grows 4 px each side.
            canvas.drawRect(-half, -half, bitmap.getWidth() + half, bitmap.getHeight() + half, framePaint);
        }
        if (mirrored) {
            // Mirroring comes after the frame and only inside this save. Turning about the
            // content's centre keeps it in place, and the handles stay at the same corners.
            canvas.scale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The handles are drawn after restore, in view coordinates, so they keep their size
        // whatever the scale.
        canvas.restore();

        if (isFocusable()) {
            float[] points = corners();
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last corner back to the first, closing the outline.
                canvas.drawLine(points[i], points[i + 1], points[(i + 2) % 8], points[(i + 3) % 8], handlePaint);
                canvas.drawCircle(points[i], points[i + 1], handleRadius, handlePaint);
            }
        }
    }

    /**
     * While focused: a touch on the top-left handle removes the sticker, on the bottom-left handle
     * mirrors it, on the bottom-right handle turns and scales it about its centre, and inside it
     * drags it. Other touches are left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (!isFocusable()) {
                // Returning false on down passes the whole gesture to the views below.
                return false;
            }
            // The view is gone after this, so the gesture ends here.
            if (hitsTopLeft(x, y)) {
                ((ViewGroup) getParent()).removeView(this);
                return true;
            }
            boolean mirror = hitsBottomLeft(x, y);
            turning = hitsBottomRight(x, y);
            // A touch on the top-right handle is also claimed; it then drags like a touch inside.
            if (!mirror && !turning && !hitsTopRight(x, y) && !getContentRect().contains(x, y)) {
                return false;
            }
            if (mirror) {
                mirrored = !mirrored;
                invalidate();
            }
            // A drag that follows starts from here, whichever handle or part was touched.
            downX = event.getX();
            downY = event.getY();
            downMatrix.set(matrix);
            // The centre in view coordinates is the pivot for scaling and turning.
            float[] middle = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            matrix.mapPoints(middle);
            centreX = middle[0];
            centreY = middle[1];
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Each move is applied to the matrix as it was at the touch down.
            matrix.set(downMatrix);
            if (turning) {
                // The ratio of distances from the centre: moving from 50 px to 100 px away doubles
                // the size.
                float scale = (float) (Math.hypot(event.getX() - centreX, event.getY() - centreY) / Math.hypot(downX - centreX, downY - centreY));
                // This is the angle change in radians; postRotate takes degrees.
                double turn = Math.atan2(event.getY() - centreY, event.getX() - centreX) - Math.atan2(downY - centreY, downX - centreX);
                // Both the scale and the turn pivot on the same centre, so the centre stays put.
                matrix.postScale(scale, scale, centreX, centreY);
                matrix.postRotate((float) Math.toDegrees(turn), centreX, centreY);
            } else {
                matrix.postTranslate(event.getX() - downX, event.getY() - downY);
            }
            invalidate();
        }
        // Up, cancel and any other action are claimed as well once the down was taken.
        return true;
    }

    /** Marks whether the text editor is editing this sticker. */
    public void setEdit(boolean edit) {
        editing = edit;
    }

    /** Marks the sticker as a picture from the gallery or camera. */
    public void setEffect(boolean effect) {
        this.effect = effect;
    }

    /** Draws a border of the "#RRGGBB" colour round the content; "" removes it. */
    public void setFrame(String colour) {
        framePaint = null;
        // "" removes the border. Any other string goes to parseColor, which throws on text it
        // cannot parse.
        if (!colour.equals("")) {
            framePaint = new Paint();
            framePaint.setStyle(Paint.Style.STROKE);
            // FRAME_DP is in dp, so the border has the same width on any screen density.
            framePaint.setStrokeWidth(FRAME_DP * getResources().getDisplayMetrics().density);
            framePaint.setColor(Color.parseColor(colour));
        }
        invalidate();
    }

    /** Keeps the typed text for the editor. */
    public void setText(String text) {
        this.text = text;
    }

    /** The typed text; "" for caption and picture stickers. */
    public String getText() {
        return text;
    }

    /** Keeps the text colour, as "#RRGGBB". */
    public void setColor(String color) {
        this.color = color;
    }

    /** The text colour, as "#RRGGBB"; "" until set. */
    public String getColor() {
        return color;
    }

    /** Keeps the font's asset path. */
    public void setFont(String font) {
        this.font = font;
    }

    /** The font's asset path; "" until set. */
    public String getFont() {
        return font;
    }

    /** Keeps the alignment: 1 centre, 2 left, 3 right. */
    public void setAlign(int align) {
        this.align = align;
    }

    /** The alignment: 1 centre (the default), 2 left, 3 right. */
    public int getAlign() {
        return align;
    }

    /** Keeps the shadow setting: 0 none, 1 white shadow. */
    public void setCircle(int circle) {
        this.circle = circle;
    }

    /** The shadow setting: 0 none (the default), 1 white shadow. */
    public int getCircle() {
        return circle;
    }
}
