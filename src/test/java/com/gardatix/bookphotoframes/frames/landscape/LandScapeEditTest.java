/*
 * Checks that the landscape editor sets the selected photo's scale type from the chosen frame. It
 * covers two cases: opening with FramesTypeList.selectedFrame already set, and picking a frame
 * from the list at run time.
 */
package com.gardatix.bookphotoframes.frames.landscape;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardatix.bookphotoframes.R;
import com.gardatix.bookphotoframes.frames.FramesTypeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandScapeEditTest {

    /**
     * selectedFrame is static and the editor reads it when it is created, so it is set before each
     * build.
     */
    private static ImageView.ScaleType openedWith(int frame) {
        FramesTypeList.selectedFrame = frame;
        LandScapeEdit editor = Robolectric.buildActivity(LandScapeEdit.class).setup().get();
        return ((ImageView) editor.findViewById(R.id.selectedImage)).getScaleType();
    }

    @Test
    public void framesAlignThePhotoByTheirScaleTypeLists() {
        // Frame 8 gives FIT_START, frame 2 gives FIT_END and frame 0 gives FIT_CENTER.
        assertEquals(ImageView.ScaleType.FIT_START, openedWith(8));
        assertEquals(ImageView.ScaleType.FIT_END, openedWith(2));
        assertEquals(ImageView.ScaleType.FIT_CENTER, openedWith(0));

        FramesTypeList.selectedFrame = 0;
        LandScapeEdit editor = Robolectric.buildActivity(LandScapeEdit.class).setup().get();
        RecyclerView frames = editor.findViewById(R.id.select_border);
        for (int position : new int[]{7, 24}) {
            // Opens the frame list each time. The list is then scrolled and the looper idled so
            // that the holder at the target position is bound; otherwise
            // findViewHolderForAdapterPosition returns null.
            editor.selectframe(null);
            frames.scrollToPosition(position);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            frames.findViewHolderForAdapterPosition(position).itemView.performClick();
            // Picking frame 7 must give FIT_END, and picking frame 24 must give FIT_START.
            assertEquals(position == 7 ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START,
                    ((ImageView) editor.findViewById(R.id.selectedImage)).getScaleType());
        }
    }
}
