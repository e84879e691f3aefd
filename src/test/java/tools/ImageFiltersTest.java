/*
 * Checks ImageFilters on small solid-colour bitmaps under Robolectric's native graphics mode, so
 * pixels are really stored and read back. Each test fills a 3×2 bitmap with one colour through
 * photo(), filters it and reads one pixel of the result.
 */
package tools;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFiltersTest {
    private final ImageFilters filters = new ImageFilters();

    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void brightnessAddsToEachChannelClampedAndLeavesTheSource() {
        Bitmap source = photo(Color.rgb(100, 150, 200));
        Bitmap brighter = filters.applyBrightness(source, 80);
        // Adding 80 gives 100→180 and 150→230, and 200→280 is clamped to 255; the next line
        // subtracts 120, so 100 is clamped to 0, 150→30 and 200→80.
        assertEquals(Color.rgb(180, 230, 255), brighter.getPixel(2, 1));
        assertEquals(Color.rgb(0, 30, 80), filters.applyBrightness(source, -120).getPixel(0, 0));
        assertEquals(3, brighter.getWidth());
        assertEquals(2, brighter.getHeight());
        // The source is read after both calls, so this fails if either filter wrote into it.
        assertEquals(Color.rgb(100, 150, 200), source.getPixel(2, 1));
    }

    @Test
    public void colorFilterMultipliesEachChannelByItsFactor() {
        // Worked: 100×3=300 is clamped to 255, 150×0.5=75 and 200×0=0.
        assertEquals(Color.rgb(255, 75, 0), filters.applyColorFilter(photo(Color.rgb(100, 150, 200)), 3.0, 0.5, 0.0).getPixel(1, 1));
    }

    @Test
    public void colorDepthRoundsDownAndKeepsAlpha() {
        // Each channel falls to a multiple of 64: 100→64, 150→128, 200→192.
        assertEquals(Color.rgb(64, 128, 192), filters.applyColorDepth(photo(Color.rgb(100, 150, 200)), 64).getPixel(0, 1));
        // The alpha of 0x80 must come through the quantising unchanged.
        assertEquals(0x80, Color.alpha(filters.applyColorDepth(photo(Color.argb(0x80, 255, 255, 255)), 64).getPixel(0, 0)));
    }
}
