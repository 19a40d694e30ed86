package utils;

import android.view.MotionEvent;
import android.view.View;

import stickers.ImageStickerView;

/** Drags a sticker with one finger and pinches and twists it with two. */
public class StickerTouchListener implements View.OnTouchListener {

    private final ImageStickerView.TouchHandler handler;
    private final View frameView;
    private float[] last;
    private int lastCount;

    /** Reports to the handler; finger positions are measured in frameView's coordinates. */
    public StickerTouchListener(ImageStickerView.TouchHandler handler, View frameView) {
        this.handler = handler;
        this.frameView = frameView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The first two fingers, mapped from the moving sticker's coordinates to the still frame's.
        int count = Math.min(event.getPointerCount(), 2);
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[i * 2] = event.getX(i);
            points[i * 2 + 1] = event.getY(i);
        }
        // getMatrix covers the view's own translation, scale and rotation, but not its left and
        // top, so those are added below.
        view.getMatrix().mapPoints(points);
        int[] parent = new int[2];
        int[] frame = new int[2];
        ((View) view.getParent()).getLocationInWindow(parent);
        frameView.getLocationInWindow(frame);
        for (int i = 0; i < count; i++) {
            // Left and top plus the parent's window position, minus the frame's, turn parent
            // coordinates into frameView coordinates.
            points[i * 2] += view.getLeft() + parent[0] - frame[0];
            points[i * 2 + 1] += view.getTop() + parent[1] - frame[1];
        }

        // A move is measured from the previous event with the same fingers; after a finger lifts,
        // the next move only sets the new starting points, so the sticker never jumps.
        int action = event.getActionMasked();
        // lastCount starts at 0 and count is at least 1, so last is never read before the first
        // event sets it.
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            if (count == 1) {
                handler.move(points[0] - last[0], points[1] - last[1]);
            } else {
                // Ratio of finger spans. Fingers 100 px apart moving to 150 px apart scale the
                // sticker by 1.5.
                handler.scale(distance(points) / distance(last));
                handler.turn(angle(points) - angle(last));
            }
        }
        last = points;
        lastCount = action == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        return true;
    }

    private static float distance(float[] p) {
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    private static float angle(float[] p) {
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
