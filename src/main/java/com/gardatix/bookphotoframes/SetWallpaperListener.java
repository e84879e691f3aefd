/*
 * Sets the picture at the pager's current page as the system wallpaper once the user confirms the
 * wallpaper dialog. The confirm dialog closes only on success.
 */
package com.gardatix.bookphotoframes;

import com.gardatix.bookphotoframes.R;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

class SetWallpaperListener implements View.OnClickListener {
    final FullImageViewLandscape activity;
    final AlertDialog dialog;

    SetWallpaperListener(FullImageViewLandscape fullImageViewLandscape, AlertDialog alertDialog) {
        this.activity = fullImageViewLandscape;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        // The outer catch takes every other failure, such as the index error an empty list causes,
        // and shows the no-image dialog over the confirm dialog.
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this.activity.getApplicationContext());
            try {
                // The file is decoded at full size and passed to setBitmap. If that throws
                // IOException, a failure toast is shown and the confirm dialog stays open.
                wallpaperManager.setBitmap(BitmapFactory.decodeFile((String) this.activity.imagePaths.get(this.activity.viewPager.getCurrentItem())));
                this.dialog.dismiss();
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this.activity, "Setting WallPaper Failed!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e2) {
            this.activity.showNoImageDialog();
        }
    }
}
