package tools;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixel effects of the editors. Each returns a new bitmap of the source's size and leaves the
 * source alone; channels are clamped to 0..255 and alpha is kept.
 */
public class ImageFilters {

    /**
     * Index 0 is red, 1 green, 2 blue.
     */
    private interface ChannelOp {
        int apply(int channel, int index);
    }

    /**
     * Adds value to red, green and blue.
     */
    public Bitmap applyBrightness(Bitmap source, int value) {
        // Example with value 60: 100 becomes 160, 250 becomes 255; a negative value darkens.
        return map(source, (channel, index) -> channel + value);
    }

    /**
     * Multiplies red, green and blue by their factors.
     */
    public Bitmap applyColorFilter(Bitmap source, double red, double green, double blue) {
        double[] factors = {red, green, blue};
        // The cast drops the fraction: 150 times 0.5 is 75, 200 times 1.3 is 260 and clamps to
        // 255.
        return map(source, (channel, index) -> (int) (channel * factors[index]));
    }

    /**
     * Rounds each channel down to a multiple of offset, leaving fewer levels of colour.
     */
    public Bitmap applyColorDepth(Bitmap source, int offset) {
        // Example with offset 64: 100, 150, 200 become 64, 128, 192. Offset must not be 0, since
        // int % 0 throws.
        return map(source, (channel, index) -> channel - channel % offset);
    }

    private static Bitmap map(Bitmap source, ChannelOp op) {
        int width = source.getWidth();
        int height = source.getHeight();
        // One int per pixel, the whole image at once.
        int[] pixels = new int[width * height];
        // Stride equal to the width packs rows with no gaps.
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            pixels[i] = Color.argb(Color.alpha(pixel),
                    clamp(op.apply(Color.red(pixel), 0)),
                    clamp(op.apply(Color.green(pixel), 1)),
                    clamp(op.apply(Color.blue(pixel), 2)));
        }
        // Always ARGB_8888, whatever the source's config.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
