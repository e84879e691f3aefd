/*
 * Checks the preview shown after a save from end to end. A photo is put into the media store, its
 * Uri is handed to the application object as the saved Uri, and only then is the activity built.
 * The test waits for the image view to get a drawable. It clicks each share button and reads back
 * the intent that click started, then checks the chooser and the task flags set by the home
 * button.
 */
package com.gardatix.bookphotoframes;

import static com.gardatix.bookphotoframes.TestSupport.addPhoto;
import static com.gardatix.bookphotoframes.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The preview after a save: it shows the saved image, sends it to an app or a chooser, and goes
 * home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenActivityTest {

    @Test
    public void previewShowsSharesAndGoesHome() throws Exception {
        TestSupport.phone(true);
        Uri saved = addPhoto("saved.png", Color.CYAN);
        ((Global) RuntimeEnvironment.getApplication()).setSavedUri(saved);
        FullScreenActivity preview = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        ImageView image = preview.findViewById(R.id.preview_image);
        // Image loading finishes off the main thread, so the main looper is pumped until a
        // drawable appears. waitFor stops after 200 rounds without failing, which leaves the
        // assertion below to report a timeout.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull("Glide loaded the saved image", image.getDrawable());

        // This array and the next are paired by index: clicking buttons[i] must start an intent
        // aimed at packages[i].
        int[] buttons = {R.id.facebook_button, R.id.whatsapp_button, R.id.instagram_button};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            preview.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the oldest unread started intent off the queue, so each
            // click is checked against its own intent only.
            Intent send = shadowOf(preview).getNextStartedActivity();
            assertEquals(packages[i], send.getPackage());
            assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        preview.findViewById(R.id.share_chooser_button).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT, and the stream Uri sits on that
        // inner intent.
        assertEquals(saved, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.home_button).performClick();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, so going home clears the back stack rather than
        // stacking HomeScreen on top of the preview.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
