/*
 * Click handler for the cancel text of the delete confirm dialog built in
 * FullImageViewLandscape.showDeleteDialog. It only dismisses that dialog, so the image list and
 * the pager stay as they were.
 */
package com.gardatix.bookphotoframes;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
    final FullImageViewLandscape activity;
    final AlertDialog dialog;

    CancelDialogListener(FullImageViewLandscape fullImageViewLandscape, AlertDialog alertDialog) {
        this.activity = fullImageViewLandscape;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
