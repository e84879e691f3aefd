package com.gardatix.bookphotoframes.sticker;

import android.view.MotionEvent;

import stickers.StickerIconEvent;

/**
 * Scales the current sticker by the finger's distance from its centre.
 */
public class ZoomIconEvent implements StickerIconEvent {
    /**
     * Each move rescales from the matrix at touch down, so only the latest finger distance counts.
     */
    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomCurrentSticker(event);
    }

    /**
     * The listener hears of the zoom once, on lift.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.finishZoom();
    }
}
