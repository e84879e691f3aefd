/*
 * Handles the confirm button of the delete dialog. It removes the picture on the current page
 * through MediaStore, then re-lists the Pictures folder into a new list and rebuilds the pager
 * from it.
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

class DeleteClickListener implements View.OnClickListener {
    final FullImageView activity;
    final AlertDialog dialog;

    DeleteClickListener(FullImageView owner, AlertDialog alertDialog) {
        activity = owner;
        dialog = alertDialog;
    }

    public void onClick(View targetView) {
        // With nothing listed there is no current page to delete; the alert shown instead finishes
        // the activity once it is confirmed.
        if (activity.imagePaths.isEmpty()) {
            dialog.dismiss();
            activity.showNoImageAlert();
            return;
        }
        File file = new File((String) activity.imagePaths.get(activity.viewPager.getCurrentItem()));
        // The file's absolute path is looked up in MediaStore to get the content Uri that the
        // resolver deletes; a file with no MediaStore row comes back with id 0.
        final Uri uri = activity.toMediaStoreUri(Uri.parse(file.getAbsolutePath()));
        try {
            FullImageView.deleteImage(uri, activity);
            dialog.dismiss();
            // A fresh list replaces the one the current adapter holds, so the adapter has to be
            // replaced as well, which the setAdapter call below does.
            activity.imagePaths = new ArrayList();
            activity.imagePaths.clear();
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + activity.getString(R.string.folder_name ));
            File[] listFile = folder.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    activity.imagePaths.add(listFile[i].getAbsolutePath());
                }
                // The last picture is gone, so the empty folder is removed and the viewer closes.
                if (listFile.length==0){
                    folder.delete();
                    activity.finish();
                }
            }
            activity.viewPager.setAdapter(activity.new ImagePagerAdapter(activity, activity.imagePaths));

        } catch (Exception e) {
            new StringBuilder().append("====Exception====e============").append(e).toString();
            try {
                // Reached when deleteImage throws, for example when the resolver refuses the
                // delete: the user is asked through the system delete request. Its outcome comes
                // back to FullImageView.onActivityResult, which re-lists the folder in place of
                // the code above.
                activity.requestDeletePermission(uri);
            } catch (IntentSender.SendIntentException e1) {
                e1.printStackTrace();
            }

            dialog.dismiss();
        }
        file = new File(uri.getPath());
        new StringBuilder().append("=====fD.exists()================").append(file.exists()).toString();
        new StringBuilder().append("=====fD.isDirectory()==============").append(file.isDirectory()).toString();
    }
}
