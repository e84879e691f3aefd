/*
 * Drives the sticker view with real touch events on a 400 by 400 layout. One sticker is added in
 * setUp. Each test moves it with drags, taps or drags on its corner icons, then checks the corner
 * coordinates and the order of listener calls. Every listener callback appends its name to heard,
 * so assertions compare whole event sequences. Icon hit positions come from the latest draw, so
 * dragIcon draws before each gesture.
 */
package com.gardatix.bookphotoframes.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.gardatix.bookphotoframes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stickers.DeleteIconEvent;
import stickers.RotateIconEvent;
import stickers.StickerDrawable;
import stickers.StickerEntry;
import stickers.StickerIcon;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    /**
     * Fields are created per test instance, so each test gets a new view and an empty heard list.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final StickerView view = new StickerView(context);
    private final List<String> heard = new ArrayList<>();
    private StickerEntry sticker;
    /**
     * Each touch advances this by 50 ms, so successive events have rising times.
     */
    private long time;

    private StickerIcon icon(int corner, stickers.StickerIconEvent event) {
        // Every icon uses the same drawable; only the corner and the event set on it differ.
        StickerIcon icon = new StickerIcon(ContextCompat.getDrawable(context, R.drawable.sticker_ic_close_white_18dp), corner);
        icon.setIconEvent(event);
        return icon;
    }

    @Before
    public void setUp() {
        // The view is measured and laid out before configure and addSticker, so the sticker is
        // placed against a known 400 by 400 size.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.configure();
        view.setIcons(Arrays.asList(icon(0, new DeleteIconEvent()), icon(1, new RotateIconEvent()),
                icon(2, new FlipIconEvent()), icon(3, new ZoomIconEvent())));
        view.setOnStickerListener(new StickerView.OnStickerListener() {
            public void onStickerAdded(StickerEntry s) { heard.add("added"); }
            public void onStickerClicked(StickerEntry s) { heard.add("clicked"); }
            public void onStickerDeleted(StickerEntry s) { heard.add("deleted"); }
            public void onStickerDoubleTapped(StickerEntry s) { heard.add("doubleTapped"); }
            public void onStickerDragFinished(StickerEntry s) { heard.add("dragFinished"); }
            public void onStickerFlipped(StickerEntry s) { heard.add("flipped"); }
            public void onStickerTouchedDown(StickerEntry s) { heard.add("touchedDown"); }
            public void onStickerZoomFinished(StickerEntry s) { heard.add("zoomFinished"); }
        });
        // The sticker is added after the listener is set, which is why every heard list starts
        // with "added".
        sticker = new StickerDrawable(ContextCompat.getDrawable(context, R.drawable.sticker2));
        view.addSticker(sticker);
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private boolean touch(int action, float x, float y) {
        time += 50;
        // downTime stays 0 for every event; only eventTime grows.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private void gesture(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Drags the icon at a corner of the current sticker; the icons sit where the last draw put them.
     */
    private void dragIcon(int corner, float toX, float toY) {
        draw();
        // getCorners returns x,y pairs, so corner n is read at indices 2n and 2n+1. For example,
        // corner 3 of a fresh sticker is (300, 300).
        float[] c = sticker.getCorners();
        gesture(c[2 * corner], c[2 * corner + 1], toX, toY);
    }

    private void assertCorners(float... expected) {
        float[] corners = sticker.getCorners();
        for (int i = 0; i < expected.length; i++) {
            // A tolerance of 0.5 absorbs float rounding in the corner maths.
            assertEquals("corner value " + i, expected[i], corners[i], 0.5);
        }
    }

    @Test
    public void addedStickerIsCentredAtHalfTheViewAndDrawn() {
        // The sticker is a 200 by 200 square centred at (200, 200), and the centre pixel is opaque
        // once drawn.
        assertCorners(100, 100, 300, 100, 100, 300, 300, 300);
        assertEquals(255, Color.alpha(draw().getPixel(200, 200)));
        assertEquals(Arrays.asList("added"), heard);
    }

    @Test
    public void dragMovesItAndTapsAreClicksThenADoubleTap() {
        // Moving from (200, 200) to (250, 230) shifts every corner by (50, 30), so the top-left
        // goes from (100, 100) to (150, 130).
        gesture(200, 200, 250, 230);
        assertCorners(150, 130, 350, 130);
        // Two taps 100 ms apart follow. Each gives touchedDown then clicked, and the second also
        // adds doubleTapped.
        touch(MotionEvent.ACTION_DOWN, 250, 230);
        touch(MotionEvent.ACTION_UP, 250, 230);
        touch(MotionEvent.ACTION_DOWN, 250, 230);
        touch(MotionEvent.ACTION_UP, 250, 230);
        assertEquals(Arrays.asList("added", "touchedDown", "dragFinished", "touchedDown", "clicked", "touchedDown",
                "clicked", "doubleTapped"), heard);
    }

    @Test
    public void iconsZoomRotateFlipAndDelete() {
        // Dragging the zoom icon from (300, 300) to (400, 400) doubles the size about the centre,
        // so the square spans 0 to 400.
        dragIcon(3, 400, 400);
        assertCorners(0, 0, 400, 0, 0, 400, 400, 400);
        dragIcon(1, 400, 400);
        // Dragging the rotate icon from (400, 0) to (400, 400) turns the square a quarter turn
        // clockwise, moving corner 0 from (0, 0) to (400, 0). The rotation adds nothing to heard.
        assertCorners(400, 0, 400, 400, 0, 0, 0, 400);
        dragIcon(2, 0, 0);
        // The flip icon now sits at (0, 0), so a gesture with no movement is enough. The flip
        // moves corner 0 from (400, 0) to (400, 400).
        assertCorners(400, 400, 400, 0, 0, 400, 0, 0);
        // The delete icon is now at (400, 400). After the delete, the centre pixel is transparent.
        dragIcon(0, 0, 400);
        assertEquals(0, Color.alpha(draw().getPixel(200, 200)));
        // Zoom, flip and delete each report exactly once, in the order they were done.
        assertEquals(Arrays.asList("added", "zoomFinished", "flipped", "deleted"), heard);
    }

    @Test
    public void touchMissingEveryStickerIsLeftToTheViewsBeneath() {
        draw();
        // (20, 20) lies outside the square's 100 to 300 range, so the view returns false and the
        // event is left for the views beneath.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 20, 20));
    }
}
