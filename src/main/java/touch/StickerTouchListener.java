/*
 * Moves and pinch-scales the view it listens on by changing its translation and scale, not its
 * layout. One finger drags by the change in raw screen position between moves. A second finger
 * switches to scaling by the ratio of the current finger spacing to the starting spacing. Once
 * only one finger is left, the drag restarts from where it is.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user move the view it is set on with one finger and pinch-scale it with two.
 */
public class StickerTouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Finger spacing and view scale when the second finger went down. A spacing of 0 turns scaling
     * off.
     */
    private float startSpacing;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                // Starting from the current scale makes a new pinch continue from it rather than
                // from 1.
                startScale = view.getScaleX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startSpacing > 0) {
                        // Fingers 100 px apart at scale 1.5 that spread to 200 px give scale 3.
                        float scale = startScale * spacing(event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (!dragging) {
                    // The finger left after a pinch drags on from where it is now.
                    startDrag(event);
                } else {
                    // Raw screen coordinates are used because getX is relative to the view, which
                    // moves by this very translation.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With spacing 0, moves that still have two fingers after one of three lifts don't
                // rescale.
                startSpacing = 0;
                break;
            default:
                // Up, cancel and any other action end the drag, so the next one-finger move
                // restarts from its own position.
                dragging = false;
        }
        return true;
    }

    private void startDrag(MotionEvent event) {
        lastX = event.getRawX();
        lastY = event.getRawY();
        dragging = true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
