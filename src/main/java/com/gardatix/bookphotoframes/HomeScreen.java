/*
 * Home screen that starts the portrait or landscape editor, or one of two viewers of saved photos.
 * Its context is wrapped in the stored language before the layout is built. Editors are opened
 * only through openEditor, which first rewinds the shared frame index. Viewers start directly.
 */
package com.gardatix.bookphotoframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.gardatix.bookphotoframes.frames.FramesTypeList;
import com.gardatix.bookphotoframes.frames.landscape.LandScapeEdit;
import com.gardatix.bookphotoframes.frames.portrait.PortraitEdit;

import common.LocaleManager;

/**
 * The start: opens the portrait or landscape editor, or one of the two viewers of saved photos.
 */
public class HomeScreen extends Activity {

    /**
     * True only when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted. An empty list skips the loop and yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the inflated layout and strings already use
        // the wrapped locale.
        super.attachBaseContext(LocaleManager.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        findViewById(R.id.portrait_button).setOnClickListener(v -> openEditor(PortraitEdit.class));
        findViewById(R.id.landscape_button).setOnClickListener(v -> openEditor(LandScapeEdit.class));
        findViewById(R.id.portrait_photos_button).setOnClickListener(v -> startActivity(new Intent(this, FullImageView.class)));
        findViewById(R.id.landscape_photos_button).setOnClickListener(v -> startActivity(new Intent(this, FullImageViewLandscape.class)));
    }

    /**
     * Each editor opens with the first frame.
     */
    private void openEditor(Class<? extends Activity> editor) {
        // The index is static and outlives any one editor, so without this reset an editor would
        // reopen on the frame picked last time.
        FramesTypeList.selectedFrame = 0;
        startActivity(new Intent(this, editor));
    }
}
