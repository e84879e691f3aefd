package stickers;

import android.view.MotionEvent;

import com.gardatix.bookphotoframes.sticker.StickerView;

/**
 * Removes the current sticker when the finger lifts from the icon.
 */
public class DeleteIconEvent implements StickerIconEvent {
    /**
     * Acts on lift wherever the finger ends, since the view keeps the icon it was touched on.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
