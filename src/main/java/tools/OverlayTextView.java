package tools;

import android.content.Context;
import android.widget.TextView;

/**
 * The line of text laid over the photo; the editors set its text, font, colour and size.
 */
public class OverlayTextView extends TextView {
    /**
     * Only a code constructor, so it can't be inflated from a layout file.
     */
    public OverlayTextView(Context context) {
        super(context);
    }
}
