/*
 * Runs the delete the user confirmed for the picture the pager is showing. It maps the file path
 * to a MediaStore entry through the activity and deletes it directly, then lists the picture
 * folder again to rebuild the list and the pager. If the direct delete throws, it hands the URI to
 * the system delete request instead, and the activity's onActivityResult does the rescan once the
 * user approves.
 */
package com.gardatix.bookphotoframes;

import com.gardatix.bookphotoframes.R;

import android.app.AlertDialog;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

class DeleteConfirmListener implements View.OnClickListener {
    final FullImageViewLandscape activity;
    final AlertDialog dialog;

    DeleteConfirmListener(FullImageViewLandscape fullImageViewLandscape, AlertDialog alertDialog) {
        this.activity = fullImageViewLandscape;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        // An empty list means there is nothing to delete, so the confirm dialog gives way to the
        // no-image dialog, whose OK button finishes the activity.
        if (this.activity.imagePaths.isEmpty()) {
            this.dialog.dismiss();
            this.activity.showNoImageDialog();
            return;
        }
        // The pager position indexes imagePaths, so page 2 picks the third path.
        File file = new File((String) this.activity.imagePaths.get(this.activity.viewPager.getCurrentItem()));
        Uri uri = this.activity.findMediaUri(Uri.parse(file.getAbsolutePath()));
        try {
            FullImageViewLandscape.deleteMediaUri(uri, this.activity);
            this.dialog.dismiss();
            this.activity.imagePaths = new ArrayList();
            this.activity.imagePaths.clear();
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + this.activity.getString(R.string.folder_name));
            File[] listFiles = folder.listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    this.activity.imagePaths.add(listFiles[i].getAbsolutePath());
                }
                // When the folder is left empty it is removed and the viewer closes, because no
                // page remains to show.
                if (listFiles.length == 0) {
                    folder.delete();
                    this.activity.finish();
                }
            }
            // A new adapter is needed because the old one still holds the list object that was
            // replaced above.
            this.activity.viewPager.setAdapter(this.activity.new ImagePagerAdapter(this.activity, this.activity.imagePaths));
        } catch (Exception e) {
            new StringBuilder().append("====Exception====e============").append(e);
            // Fall back to a system delete request
            try {
                this.activity.requestDelete(uri);
            } catch (IntentSender.SendIntentException e2) {
                e2.printStackTrace();
            }
            // The dialog is closed whether or not the system request could be started.
            this.dialog.dismiss();
        }
    }
}
