package stickers;

import android.view.MotionEvent;

import com.gardatix.bookphotoframes.sticker.StickerView;

/**
 * What a touch on a sticker icon does to the view's current sticker.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
