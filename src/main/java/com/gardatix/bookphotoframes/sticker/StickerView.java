/*
 * Keeps a list of stickers and turns one-finger gestures into changes to the current sticker's
 * matrix. On a down event the view first hit-tests the current sticker's icons, then the stickers
 * from the topmost down. It also records the matrix, the centre and the finger position at that
 * moment. Every later move rebuilds the matrix from that snapshot, so drag, zoom and rotate don't
 * pile up error across events. Icon positions come from the last onDraw, so hit tests use where
 * the icons were last shown.
 */
package com.gardatix.bookphotoframes.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import stickers.StickerEntry;
import stickers.StickerIcon;

/**
 * Holds the stickers laid over the photo. A touch on a sticker makes it current and drags it; the
 * current one shows a border and its icons, whose events delete, zoom, rotate or mirror it. A
 * touch that hits neither a sticker nor an icon is left to the views beneath.
 */
public class StickerView extends FrameLayout {

    /**
     * Hears what happens to the stickers, each at the moment it happens.
     */
    public interface OnStickerListener {
        void onStickerAdded(StickerEntry sticker);

        /**
         * Fires on every tap that isn't a drag, including both taps of a double tap.
         */
        void onStickerClicked(StickerEntry sticker);

        void onStickerDeleted(StickerEntry sticker);

        void onStickerDoubleTapped(StickerEntry sticker);

        void onStickerDragFinished(StickerEntry sticker);

        void onStickerFlipped(StickerEntry sticker);

        void onStickerTouchedDown(StickerEntry sticker);

        void onStickerZoomFinished(StickerEntry sticker);
    }

    /**
     * Drawing order: later entries paint over earlier ones, and hit tests walk from the end so the
     * topmost sticker wins.
     */
    private final List<StickerEntry> stickers = new ArrayList<>();
    private List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint();
    /**
     * Current sticker's matrix at the last down; drag, zoom and rotate reset to it before applying
     * their change.
     */
    private final Matrix downMatrix = new Matrix();
    private StickerEntry currentSticker;
    private StickerIcon touchedIcon;
    private OnStickerListener listener;
    private float downX;
    private float downY;
    /**
     * Centre at the last down, used as the pivot for zoom and rotate. It is null until the first
     * down, and the distance and angle helpers read it.
     */
    private float[] downCenter;
    /**
     * Set once the finger passes the touch slop in this gesture, and kept until the next down.
     */
    private boolean moved;
    /**
     * The sticker and event time of the last single tap, kept to spot a second tap.
     */
    private StickerEntry lastClicked;
    private long lastClickTime;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readies the view to draw its stickers and their border.
     */
    public void configure() {
        // A FrameLayout skips onDraw by default, so without this the stickers and the border would
        // never be painted.
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setAntiAlias(true);
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setOnStickerListener(OnStickerListener listener) {
        this.listener = listener;
    }

    /**
     * Places the sticker centred on the view, scaled to fit half of it, and makes it current.
     */
    public void addSticker(StickerEntry sticker) {
        // For a 1000x800 view and a 200x100 sticker, scale is min(500/200, 400/100) = 2.5. The
        // translate puts the sticker at 400,350, and scaling about 500,400 stretches it to
        // 250..750 by 275..525, half the view's width.
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        Matrix matrix = sticker.getMatrix();
        // setTranslate replaces whatever the matrix held, so a sticker added again is placed
        // afresh.
        matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void removeCurrentSticker() {
        StickerEntry removed = currentSticker;
        if (removed == null) {
            return;
        }
        stickers.remove(removed);
        currentSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        invalidate();
    }

    /**
     * Scales the current sticker about its centre by how far the finger is from the centre now,
     * against how far it was when the icon was touched.
     */
    public void zoomCurrentSticker(MotionEvent event) {
        // A down exactly on the centre gives distance 0, which would divide by zero.
        float downDistance = distanceFromCenter(downX, downY);
        if (currentSticker == null || downDistance == 0) {
            return;
        }
        // A down 50 px from the centre and a finger now 100 px away give scale 2.
        float scale = distanceFromCenter(event.getX(), event.getY()) / downDistance;
        // Starting from the snapshot makes the scale relative to the down position rather than
        // compounding on every move event.
        currentSticker.getMatrix().set(downMatrix);
        currentSticker.getMatrix().postScale(scale, scale, downCenter[0], downCenter[1]);
        invalidate();
    }

    public void finishZoom() {
        if (currentSticker != null && listener != null) {
            listener.onStickerZoomFinished(currentSticker);
        }
    }

    /**
     * Turns the current sticker about its centre by the angle the finger has gone round it.
     */
    public void rotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        // A down straight right of the centre is at 0 degrees and a finger straight below it is at
        // 90, because screen y grows downward, so the sticker turns 90 degrees clockwise.
        float degrees = angleFromCenter(event.getX(), event.getY()) - angleFromCenter(downX, downY);
        currentSticker.getMatrix().set(downMatrix);
        currentSticker.getMatrix().postRotate(degrees, downCenter[0], downCenter[1]);
        invalidate();
    }

    /**
     * Mirrors the current sticker left to right about its centre.
     */
    public void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        // preScale works in the sticker's own coordinates, so the mirror axis is the sticker's own
        // centre line even after rotation. Two flips restore the matrix.
        currentSticker.getMatrix().preScale(-1, 1, currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
        if (listener != null) {
            listener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerEntry sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker == null) {
            return;
        }
        // Corners come as TL, TR, BL, BR, so the line list joins TL-TR, TR-BR, BR-BL and BL-TL to
        // close the outline.
        float[] c = currentSticker.getCorners();
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        // Icons are drawn after the border so they sit on top, and each one records its position
        // here for the next hit test.
        for (StickerIcon icon : icons) {
            icon.draw(canvas, c[icon.getCorner() * 2], c[icon.getCorner() * 2 + 1]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A false return on down tells Android this view doesn't want the gesture, so the
                // touch goes to the views beneath.
                return onDown(event, x, y);
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null) {
                    touchedIcon.getIconEvent().onActionMove(this, event);
                } else if (currentSticker != null) {
                    // Once past the slop, moved stays true even if the finger comes back.
                    moved |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    currentSticker.getMatrix().set(downMatrix);
                    // The total offset since down is applied to the snapshot, not the step since
                    // the last move.
                    currentSticker.getMatrix().postTranslate(x - downX, y - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null) {
                    touchedIcon.getIconEvent().onActionUp(this, event);
                } else if (currentSticker != null) {
                    onStickerUp(event);
                }
                // Cleared after up so a later move can't reach an icon from an old gesture.
                touchedIcon = null;
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent event, float x, float y) {
        downX = x;
        downY = y;
        moved = false;
        touchedIcon = null;
        if (currentSticker != null) {
            for (StickerIcon icon : icons) {
                // There is no break, so when icons overlap the last matching one in the list wins.
                // An icon with no event can't be touched.
                if (icon.contains(x, y) && icon.getIconEvent() != null) {
                    touchedIcon = icon;
                }
            }
        }
        if (touchedIcon == null) {
            currentSticker = null;
            // The previous selection is dropped even on a miss. The loop stops as soon as the
            // topmost sticker under the finger is found.
            for (int i = stickers.size() - 1; i >= 0 && currentSticker == null; i--) {
                if (stickers.get(i).contains(x, y)) {
                    currentSticker = stickers.get(i);
                }
            }
            // Redraws so that a sticker losing the selection also loses its border.
            invalidate();
            if (currentSticker == null) {
                return false;
            }
            if (listener != null) {
                listener.onStickerTouchedDown(currentSticker);
            }
        }
        // currentSticker is non-null here either way: icons are tested only while a sticker is
        // current, and a miss has already returned.
        downMatrix.set(currentSticker.getMatrix());
        downCenter = currentSticker.getCenter();
        if (touchedIcon != null) {
            touchedIcon.getIconEvent().onActionDown(this, event);
        }
        return true;
    }

    private void onStickerUp(MotionEvent event) {
        // With no listener, taps are not even tracked for double-tap timing.
        if (listener == null) {
            return;
        }
        if (moved) {
            listener.onStickerDragFinished(currentSticker);
            return;
        }
        listener.onStickerClicked(currentSticker);
        // Taps at 0 and 100 ms on the same sticker fall inside the system double-tap timeout (300
        // ms by default), so they give a double tap. lastClicked is then cleared so a third tap
        // starts a new pair.
        if (currentSticker == lastClicked && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            listener.onStickerDoubleTapped(currentSticker);
            lastClicked = null;
        } else {
            lastClicked = currentSticker;
            lastClickTime = event.getEventTime();
        }
    }

    /**
     * Both helpers measure from the centre saved at down, so the pivot stays fixed while the
     * sticker changes.
     */
    private float distanceFromCenter(float x, float y) {
        return (float) Math.hypot(x - downCenter[0], y - downCenter[1]);
    }

    private float angleFromCenter(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - downCenter[1], x - downCenter[0]));
    }
}
