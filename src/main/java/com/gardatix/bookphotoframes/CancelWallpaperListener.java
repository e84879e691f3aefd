/*
 * Click handler for the cancel text of the wallpaper confirm dialog built in
 * FullImageViewLandscape.showWallpaperDialog. Dismissing the dialog is its only action, so no file
 * is decoded and the wallpaper is left unchanged.
 */
package com.gardatix.bookphotoframes;

import android.app.AlertDialog;
import android.view.View;

class CancelWallpaperListener implements View.OnClickListener {
    final FullImageViewLandscape activity;
    final AlertDialog dialog;

    CancelWallpaperListener(FullImageViewLandscape fullImageViewLandscape, AlertDialog alertDialog) {
        this.activity = fullImageViewLandscape;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
