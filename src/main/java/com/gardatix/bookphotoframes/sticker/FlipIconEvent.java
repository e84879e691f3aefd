package com.gardatix.bookphotoframes.sticker;

import android.view.MotionEvent;

import stickers.StickerIconEvent;

/**
 * Mirrors the current sticker left to right when the finger lifts from the icon.
 */
public class FlipIconEvent implements StickerIconEvent {
    /**
     * Acts only on lift, so one touch flips once however far the finger moves.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
