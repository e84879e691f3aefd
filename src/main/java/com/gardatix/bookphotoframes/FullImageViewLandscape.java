/*
 * Full-screen landscape viewer for the pictures in the app's own Pictures sub-folder, paged with a
 * ViewPager. onCreate lists the folder into imagePaths, the inner adapter decodes one file per
 * page, and the share, delete and wallpaper buttons act on the path at the pager's current item.
 * Delete and wallpaper go through a confirm dialog whose buttons are the separate listener
 * classes, and those listeners reach back into imagePaths, viewPager and the helpers here. After a
 * delete, whether done directly by the listener or through the system request answered in
 * onActivityResult, the folder is listed again and a new adapter is set. An empty folder is then
 * removed and the activity finishes.
 */
package com.gardatix.bookphotoframes;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import common.LocaleManager;
import com.gardatix.bookphotoframes.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import androidx.core.graphics.Insets;

public class FullImageViewLandscape extends Activity {
    /**
     * The current item of this pager is the index into imagePaths that share, delete and wallpaper
     * all use.
     */
    ViewPager viewPager;
    /**
     * Holds the absolute paths of the folder's files, in the order File.listFiles returns them,
     * read back with a String cast. Rescans assign a new list instead of changing this one, so the
     * adapter has to be replaced each time.
     */
    ArrayList imagePaths;
    ImageView wallpaperButton, shareButton, deleteButton;

    /**
     * Returns the number of rows the resolver removed. The toast is shown before the delete call,
     * and any exception from the resolver reaches the caller, which in DeleteConfirmListener falls
     * back to requestDelete.
     */
    public static int deleteMediaUri(Uri uri, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Toast.makeText(context, context.getResources().getString(R.string.image_deleted), Toast.LENGTH_SHORT).show();
        return contentResolver.delete(uri, null, null);
    }

    // Asks the system to confirm the delete; the result comes back with request code 13
    final void requestDelete(Uri uri) throws IntentSender.SendIntentException {
        PendingIntent deleteRequest;
        ContentResolver contentResolver = getContentResolver();
        // The delete request takes a collection, so the single URI is wrapped in a one-element
        // list.
        Collection uriList = new ArrayList();
        Collections.addAll(uriList, new Uri[]{uri});
        // createDeleteRequest exists only from API 30, so below that nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteRequest = MediaStore.createDeleteRequest(contentResolver, uriList);
            // The flag mask, flag values and extra flags are all zero, so the intent sender is
            // started unchanged.
            startIntentSenderForResult(deleteRequest.getIntentSender(), 13, null, 0, 0, 0, null);
        } else {
            deleteRequest = null;
        }
    }

    /**
     * Looks up the image row whose _data column equals the URI's path and returns that row's
     * content URI. The caller parses an absolute file path, so getPath gives the same path back. A
     * row with _id 42 yields the images collection URI ending in /42; with no matching row fileId
     * stays 0 and the URI ends in /0.
     */
    final Uri findMediaUri(Uri uri) {
        long fileId = 0;
        String[] projection = {"_id"};
        ContentResolver contentResolver = getContentResolver();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(contentUri, projection, "_data=?", new String[]{uri.getPath()}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            fileId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        // This runs even when the query returned null, so a null cursor throws here.
        cursor.close();
        return Uri.withAppendedPath(contentUri, String.valueOf((int) fileId));
    }

    /**
     * Returns a content URI for a picture file. A MediaStore row whose _data matches the absolute
     * path is reused if there is one. Otherwise a missing file gives null. From API 29 an existing
     * file is copied into a new pending entry under Pictures/folder_name, and below that the row
     * is created by recording the file path alone.
     */
    public static Uri getOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = absolutePath;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, new String[]{"_id"}, "_data=? ", selectionArgs, null);
        // moveToFirst is false for an empty result, so only a real match takes this branch.
        if (cursor != null && cursor.moveToFirst()) {
            int i = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(uri, "" + i);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                // external_primary is the primary shared volume, the same storage the folder path
                // is built on elsewhere in this class.
                Uri contentUri = MediaStore.Images.Media.getContentUri("external_primary");
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", file.getName());
                contentValues.put("mime_type", "image/jpg");
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.folder_name));
                // While is_pending is 1 the entry is hidden from other apps as its bytes are
                // written. It is set back to 0 after the copy.
                contentValues.put("is_pending", 1);
                Uri imageUri = resolver.insert(contentUri, contentValues);
                // The new entry is a file of its own, so the picture is copied into it.
                try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(imageUri)) {
                    FileUtils.copy(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a failed copy the half-written entry is removed so that no empty pending
                    // row is left behind.
                    resolver.delete(imageUri, null, null);
                    return null;
                }
                // Clearing the values first makes the update change only is_pending.
                contentValues.clear();
                contentValues.put("is_pending", 0);
                resolver.update(imageUri, contentValues, null, null);
                return imageUri;
            }
            // Below API 29 nothing is copied; the new row points at the existing file through
            // _data.
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            return context.getContentResolver().insert(uri, values);
        } else {
            return null;
        }
    }

    /**
     * Used wherever there is no picture to act on. Its OK button dismisses the dialog and finishes
     * the activity.
     */
    public void showNoImageDialog() {
        new AlertDialog.Builder(this).setMessage("No Image Available!").setPositiveButton("OK", (dialog, which) -> dismissAndFinish(dialog, which)).create().show();
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Pads the root view by the system bar insets so that content stays clear of the status and
     * navigation bars. The insets are returned as they are.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The base context is replaced by the one LocaleManager.wrap returns, so every resource
        // this activity reads, including getString, goes through it.
        super.attachBaseContext(LocaleManager.wrap(context));
    }

    /**
     * Shares the current picture through a chooser. A content URI is obtained from
     * getOrInsertMediaUri first, because a plain file path cannot be handed to other apps from API
     * 24.
     */
    private void shareImage(View view) {
        if (imagePaths.isEmpty()) {
            showNoImageDialog();
            return;
        }
        Uri uri = getOrInsertMediaUri(this, new File((String) imagePaths.get(viewPager.getCurrentItem())));
        new StringBuilder().append("=========myImagesdir===========").append(uri);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpg");
        Intent chooser = Intent.createChooser(intent, "Share File");
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            // Read and write permission, granted to each package that can take the share.
            grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(chooser);
    }

    /**
     * Fills the shared dialog_confirm layout with the delete texts. Its two texts are wired to
     * DeleteConfirmListener and CancelDialogListener, and each gets the dialog so it can dismiss
     * it.
     */
    private void showDeleteDialog(View view) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        // Neither back nor an outside tap closes the dialog, so it ends only through one of its
        // two texts.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window lets the inflated layout supply everything that is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout customView = dialogView.findViewById(R.id.dialog_frame);
        TextView txtHeading = dialogView.findViewById(R.id.dialog_title);
        TextView txtDescription = dialogView.findViewById(R.id.dialog_message);
        TextView txtNo = dialogView.findViewById(R.id.dialog_cancel);
        TextView txtYes = dialogView.findViewById(R.id.dialog_ok);
        txtHeading.setText(getResources().getString(R.string.delete_title));
        txtDescription.setText(getResources().getString(R.string.delete_message));
        txtNo.setText(getResources().getString(R.string.cancel));
        txtYes.setText(getResources().getString(R.string.confirm));
        txtYes.setOnClickListener(new DeleteConfirmListener(this, dialog));
        txtNo.setOnClickListener(new CancelDialogListener(this, dialog));
        dialog.show();
    }

    /**
     * Same layout and non-cancelable setup as showDeleteDialog, with the wallpaper texts.
     * Confirming runs SetWallpaperListener on the current page.
     */
    private void showWallpaperDialog(View view) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout customView = dialogView.findViewById(R.id.dialog_frame);
        TextView txtHeading = dialogView.findViewById(R.id.dialog_title);
        TextView txtDescription = dialogView.findViewById(R.id.dialog_message);
        TextView txtNo = dialogView.findViewById(R.id.dialog_cancel);
        TextView txtYes = dialogView.findViewById(R.id.dialog_ok);
        txtHeading.setText(getResources().getString(R.string.wallpaper_title));
        txtDescription.setText(getResources().getString(R.string.wallpaper_message));
        txtNo.setText(getResources().getString(R.string.cancel));
        txtYes.setText(getResources().getString(R.string.confirm));
        txtYes.setOnClickListener(new SetWallpaperListener(this, dialog));
        txtNo.setOnClickListener(new CancelWallpaperListener(this, dialog));
        dialog.show();
    }

    /**
     * The list is rebuilt only after the user approved the system delete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13 is the delete request started by requestDelete
        if (requestCode == 13 && resultCode == RESULT_OK) {
            // As in DeleteConfirmListener, the folder is listed into a fresh list and a new
            // adapter is set, because the old adapter still refers to the previous list.
            imagePaths = new ArrayList();
            imagePaths.clear();
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.folder_name));
            File[] listFiles = file.listFiles();
            // listFiles returns null for a folder that can't be listed.
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    imagePaths.add(listFiles[i].getAbsolutePath());
                }
                // When no files are left, the empty folder is removed and the viewer closes.
                if (listFiles.length == 0) {
                    file.delete();
                    finish();
                }
            }
            viewPager.setAdapter(new ImagePagerAdapter(this, imagePaths));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_full_image_view_landscape);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (view, insets) -> applyWindowInsets(view, insets));
        this.viewPager = findViewById(R.id.view_pager);
        this.imagePaths = new ArrayList();
        new StringBuilder().append("=========Environment.DIRECTORY_PICTURES===========").append(Environment.DIRECTORY_PICTURES);
        // The folder is Pictures/folder_name under primary external storage. The same path is
        // built again after each delete.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.folder_name));
        File[] listFiles = file.listFiles();
        // A missing or unreadable folder leaves imagePaths empty. Share then shows the no-image
        // dialog at once, and delete and wallpaper show it after the user confirms.
        if (listFiles != null) {
            for (File image : listFiles) {
                this.imagePaths.add(image.getAbsolutePath());
            }
        }
        this.viewPager.setAdapter(new ImagePagerAdapter(this, this.imagePaths));
        // The pos extra selects the opening page, with the first page as the default, and it is
        // read as an index into this listing.
        this.viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        this.shareButton = findViewById(R.id.share_button);
        this.deleteButton = findViewById(R.id.delete_button);
        this.wallpaperButton = findViewById(R.id.wallpaper_button);
        BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        this.shareButton.setOnClickListener(view -> {
            shareImage(view);
        });
        this.deleteButton.setOnClickListener(view -> {
            showDeleteDialog(view);
        });
        this.wallpaperButton.setOnClickListener(view -> {
            showWallpaperDialog(view);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one page per path by decoding the file into an ImageView. Each page's key is the
     * inflated view itself, which isViewFromObject matches by equality and destroyItem removes.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList imagePaths;
        private LayoutInflater inflater;

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count follows the list passed to the constructor, so when the activity swaps its
            // list a new adapter is required.
            return this.imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // The file is decoded with no sampling options, so each page holds a full-resolution
            // bitmap.
            View view = this.inflater.inflate(R.layout.pager_item, parent, false);
            ((ImageView) view.findViewById(R.id.pager_image)).setImageBitmap(BitmapFactory.decodeFile((String) this.imagePaths.get(position)));
            parent.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Keeps the given list by reference and creates the inflater from the context.
         */
        public ImagePagerAdapter(Context context, ArrayList imagePaths) {
            this.context = context;
            this.imagePaths = imagePaths;
            this.inflater = LayoutInflater.from(context);
        }
    }
}
