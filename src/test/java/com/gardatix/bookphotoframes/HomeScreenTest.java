/*
 * Covers three things: the home screen's navigation, the static permission check and the locale
 * wrapping used by the app. Each button click is read back through the shadow's queue of started
 * activities. FramesTypeList.selectedFrame is set to a marker before every click, which shows
 * which screens reset it. The locale test first checks the device default, then writes a language
 * into the shared preferences and wraps the context again.
 */
package com.gardatix.bookphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.gardatix.bookphotoframes.frames.FramesTypeList;
import com.gardatix.bookphotoframes.frames.landscape.LandScapeEdit;
import com.gardatix.bookphotoframes.frames.portrait.PortraitEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import common.LocaleManager;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void eachButtonOpensItsScreen() {
        TestSupport.phone(true);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // This array and the next are paired by index: the first two buttons open the editors and
        // the last two open the saved-photo viewers.
        int[] buttons = {R.id.portrait_button, R.id.landscape_button, R.id.portrait_photos_button, R.id.landscape_photos_button};
        Class<?>[] screens = {PortraitEdit.class, LandScapeEdit.class, FullImageView.class, FullImageViewLandscape.class};
        for (int i = 0; i < buttons.length; i++) {
            // The marker is non-zero. After an editor button it must read 0, and after a viewer
            // button it must still read 7; for example, i = 2 expects 7.
            FramesTypeList.selectedFrame = 7;
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals("editors open with the first frame", i < 2 ? 0 : 7, FramesTypeList.selectedFrame);
        }
    }

    @Test
    public void permissionsCountOnlyWhenAllAreGranted() {
        Context context = RuntimeEnvironment.getApplication();
        // Only CAMERA is granted, so the two-permission call must fail on the missing
        // READ_MEDIA_IMAGES.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(HomeScreen.hasPermissions(context, Manifest.permission.CAMERA));
        assertFalse(HomeScreen.hasPermissions(context, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES));
    }

    @Test
    public void localeComesFromTheAppsPreferencesElseTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored in the preferences, the wrapped context keeps the device's default
        // language.
        assertEquals(Locale.getDefault().getLanguage(),
                LocaleManager.wrap(context).getResources().getConfiguration().getLocales().get(0).getLanguage());
        // commit writes synchronously. The file name and key must match what LocaleManager.wrap
        // reads, or the second assertion fails.
        context.getSharedPreferences("Locale_Preferences", Context.MODE_PRIVATE).edit().putString("language", "fr").commit();
        assertEquals("fr", LocaleManager.wrap(context).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
