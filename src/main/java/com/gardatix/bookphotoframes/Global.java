package com.gardatix.bookphotoframes;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

/**
 * The application object: what the editors share between screens, namely the picked photo, the
 * text colour and font index of the text dialog, and the Uri of the last saved image.
 */
public class Global extends Application {
    /**
     * The photo the editors show; null until one is picked, and kept here so every screen reads
     * the same bitmap.
     */
    private Bitmap bitmap;
    /**
     * Red until the text dialog stores another colour.
     */
    private int textColor = Color.RED;
    private int fontIndex;
    /**
     * Null until an image has been saved.
     */
    private Uri savedUri;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public Uri getSavedUri() {
        return savedUri;
    }

    public void setSavedUri(Uri savedUri) {
        this.savedUri = savedUri;
    }
}
