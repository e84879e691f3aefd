package stickers;

import android.view.MotionEvent;

import com.gardatix.bookphotoframes.sticker.StickerView;

/**
 * Turns the current sticker about its centre as the finger goes round it.
 */
public class RotateIconEvent implements StickerIconEvent {
    /**
     * Each move turns from the matrix at touch down, so the angle is the total since then.
     */
    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.rotateCurrentSticker(event);
    }
}
