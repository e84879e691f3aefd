/*
 * Handles the confirm button of the wallpaper dialog by decoding the picture on the current page
 * and setting it as the device wallpaper.
 */
package com.gardatix.bookphotoframes;

import com.gardatix.bookphotoframes.R;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

class WallpaperClickListener implements View.OnClickListener {
    final FullImageView activity;
    final AlertDialog dialog;

    WallpaperClickListener(FullImageView owner, AlertDialog alertDialog) {
        activity = owner;
        dialog = alertDialog;
    }

    public void onClick(View view) {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());
            try {
                // If setBitmap throws an IOException the dialog stays open and only a toast is
                // shown, so the user can retry or cancel.
                wallpaperManager.setBitmap(BitmapFactory.decodeFile((String) activity.imagePaths.get(activity.viewPager.getCurrentItem())));
                dialog.dismiss();
                Toast.makeText(activity, activity.getResources().getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
            } catch (IOException ex) {
                Toast.makeText(activity, "Setting WallPaper Failed!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any other failure, such as indexing an empty imagePaths, shows the no-image alert,
            // which finishes the activity once confirmed.
            activity.showNoImageAlert();
        }
    }
}
