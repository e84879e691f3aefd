package stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * What StickerView draws: content of a given size, placed on the view by its matrix.
 */
public abstract class StickerEntry {
    /**
     * Maps content coordinates to view coordinates; StickerView changes it in place.
     */
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the content at 0,0 to width,height; the canvas already holds the matrix.
     */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        // Save and restore keep this matrix off the next sticker and the border.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * The corners on the view, in the order top-left, top-right, bottom-left, bottom-right, as
     * x,y pairs.
     */
    public float[] getCorners() {
        // Example: 100x50 moved by 10,20 gives 10,20, 110,20, 10,70, 110,70.
        float[] corners = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    public float[] getCenter() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    public boolean contains(float x, float y) {
        // Tested in content coordinates, so rotated or scaled stickers are hit on their own
        // rectangle; a matrix that can't be inverted, such as scale 0, is never hit.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Edges count as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
