/*
 * Closes the delete dialog without deleting; the owning activity it keeps is not used by the
 * click.
 */
package com.gardatix.bookphotoframes;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final FullImageView activity;
    final AlertDialog dialog;

    DismissClickListener(FullImageView owner, AlertDialog alertDialog) {
        activity = owner;
        dialog = alertDialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
