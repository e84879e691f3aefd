package stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A handle drawn at one corner of the current sticker: 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right. A touch on it runs its icon event.
 */
public class StickerIcon {
    /**
     * Drawn as a 60x60 square, hit as a circle of radius 30 about the same centre.
     */
    private static final float RADIUS = 30f;
    private final Drawable drawable;
    private final int corner;
    private StickerIconEvent iconEvent;
    /**
     * Zero until the first draw, so before then a hit test looks around the view's top-left.
     */
    private float x;
    private float y;

    public StickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    public int getCorner() {
        return corner;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /**
     * Draws the icon centred on x,y and remembers where it is for hit tests.
     */
    public void draw(Canvas canvas, float x, float y) {
        this.x = x;
        this.y = y;
        // Bounds are cut to whole pixels.
        drawable.setBounds((int) (x - RADIUS), (int) (y - RADIUS), (int) (x + RADIUS), (int) (y + RADIUS));
        drawable.draw(canvas);
    }

    public boolean contains(float touchX, float touchY) {
        // A touch exactly on the rim counts.
        return Math.hypot(touchX - x, touchY - y) <= RADIUS;
    }
}
