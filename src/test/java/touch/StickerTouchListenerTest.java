/*
 * Feeds StickerTouchListener MotionEvents built by touch() and checks the translation and scale it
 * leaves on a plain View. One finger drags the view. With two fingers the scale follows the ratio
 * of their spread. After one finger lifts, the other carries on dragging without a jump.
 */
package touch;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerTouchListenerTest {
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final StickerTouchListener listener = new StickerTouchListener();

    /**
     * Takes x,y pairs, one pointer per pair with ids 0, 1 and so on, and sends them as one event.
     * Its down and event times, meta and button state, device, edge flags, source and flags are
     * all zero, and its x and y precision are 1.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        listener.onTouch(view, MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsTheView() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 40, 30);
        touch(MotionEvent.ACTION_MOVE, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        // From the down at (10,10) the moves add 30,20 and then 10,30, so the total is 40,40; the
        // up at the same spot adds nothing.
        assertEquals(40f, view.getTranslationX(), 0.01);
        assertEquals(40f, view.getTranslationY(), 0.01);
    }

    @Test
    public void twoFingersScaleItAndTheFingerLeftDragsOnWithoutAJump() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index 1 is shifted into the action, so this is the second finger landing at
        // (200,100), 100 px from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The fingers are now 200 px apart, twice the starting spread, so the scale is 2. Their
        // midpoint stays at (150,100), so the pinch adds no translation.
        touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        assertEquals(2f, view.getScaleX(), 0.01);
        assertEquals(2f, view.getScaleY(), 0.01);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100);
        touch(MotionEvent.ACTION_MOVE, 60, 100);
        touch(MotionEvent.ACTION_MOVE, 70, 110);
        // The expected 10,10 is only the step from (60,100) to (70,110). The listener must
        // therefore take the first move after the lift as a new starting point, not move the view
        // by the 10 px from the finger's last place at (50,100).
        assertEquals(10f, view.getTranslationX(), 0.01);
        assertEquals(10f, view.getTranslationY(), 0.01);
    }
}
