/*
 * Boots the app the way the launcher would and records how the first screen looks, for inspection
 * by eye rather than by assertions. The activity class comes from the package manager's launch
 * intent, so changing the launcher activity in the manifest changes what is shown without touching
 * this class. Once the activity is visible, its decor view is drawn into a bitmap and saved as a
 * PNG. A recursive walk then prints the text of each shown text view.
 */
package com.gardatix.bookphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

/**
 * The app's start, run in Robolectric (not part of the test run): registers the media store
 * stand-in, launches the manifest's launcher activity, writes target/start.png and prints the
 * screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The provider is registered before the launch so that any media query made while the
        // screen is created finds it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // visible() attaches the window so the decor view gets laid out with a real width and
        // height. Without it, those sizes would be zero and createBitmap below would throw.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/start.png)");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors. A hidden view group is still walked, but its text
        // children fail this test and are not printed; buttons, being text views, are printed too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
