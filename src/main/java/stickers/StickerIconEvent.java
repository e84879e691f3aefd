package stickers;

import android.view.MotionEvent;

import com.gardatix.bookphotoframes.sticker.StickerView;

/**
 * What a touch on a sticker icon does to the view's current sticker; each event acts on the
 * steps it needs.
 */
public interface StickerIconEvent {
    /**
     * Each default does nothing, so an event overrides only the steps it needs; StickerView calls
     * all three.
     */
    default void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    default void onActionUp(StickerView stickerView, MotionEvent event) {
    }
}
