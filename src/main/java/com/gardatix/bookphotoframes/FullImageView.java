/*
 * Shows each picture in the app's Pictures folder as a swipeable page and lets the user share it,
 * delete it or set it as wallpaper. onCreate lists the folder into imagePaths and gives that list
 * to an ImagePagerAdapter. The viewPager's current item is the index into imagePaths that sharing,
 * deleting and the wallpaper listener all read. Deletes that MediaStore refuses go through
 * requestDeletePermission, whose answer arrives in onActivityResult. After a delete the folder is
 * re-listed and a new adapter is set, and an emptied folder is removed as the activity finishes.
 */
package com.gardatix.bookphotoframes;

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
import android.database.Cursor;
import android.graphics.BitmapFactory;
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FullImageView extends Activity {
    ImageView shareButton;
    ImageView deleteButton;
    ImageView wallpaperButton;
    /**
     * Absolute paths of the listed pictures in listFiles order, read and replaced by the click
     * listeners; page position N shows the path at index N.
     */
    ArrayList imagePaths;
    ViewPager viewPager;

    public FullImageView() {
    }

    /**
     * Shows the delete toast before calling the resolver, so the toast appears even when delete
     * throws. It returns the number of MediaStore rows removed.
     */
    public static int deleteImage(Uri deleteImageUri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Toast.makeText(context, context.getResources().getString(R.string.delete_toast), Toast.LENGTH_SHORT).show();
        return resolver.delete(deleteImageUri, null, null);//Delete the uri from MediaStore
    }

    /**
     * The single Uri is wrapped in a list because createDeleteRequest takes a collection. Request
     * code 13 is the one onActivityResult checks to re-list the folder after the user answers.
     */
    final void requestDeletePermission(Uri uri) throws IntentSender.SendIntentException {
        ContentResolver contentResolver = this.getContentResolver();
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        Collections.addAll(uriList, uri);

        PendingIntent pi = null;
        // createDeleteRequest exists only from API 30, so below that nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pi = MediaStore.createDeleteRequest(contentResolver, uriList);
            startIntentSenderForResult(pi.getIntentSender(), 13, null, 0,

                    0, 0, null);
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals the Uri's path and appends its _id to
     * EXTERNAL_CONTENT_URI. For example, a row with _id 42 gives that collection Uri followed by
     * "/42". When no row matches, fileId stays 0 and the returned Uri ends in "/0".
     */
    final Uri toMediaStoreUri(Uri uri) {
        final String[] projection = { MediaStore.Images.Media._ID };
        final ContentResolver contentResolver = getContentResolver();
        final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(contentUri, projection,
                MediaStore.Images.Media.DATA + "=?",
                new String[] {uri.getPath()}, null);

        long fileId = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int idColumn = cursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media._ID);
             fileId = cursor.getLong(idColumn);
        }
        cursor.close();
        return Uri.withAppendedPath(contentUri, String.valueOf((int) fileId));
    }

    /**
     * Returns the MediaStore Uri for a file, adding an entry when none exists yet. It returns null
     * when the file is missing or the copy fails.
     */
    public static Uri getOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = path;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, new String[]{"_id"}, "_data=? ", selectionArgs, null);

        // A matching _data row is reused as is, so sharing the same picture twice does not add a
        // second entry.
        if (cursor != null && cursor.moveToFirst()) {
            int i = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();


            return Uri.withAppendedPath(uri, i + "");
        }
        if (cursor != null) {
            cursor.close();
        }
        if(file.exists()){
            // From Android 10 the entry is created under Pictures/<folder_name> and filled by
            // copying the bytes. IS_PENDING keeps the entry hidden from other apps until the copy
            // has finished and it is cleared below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                ContentResolver resolver = context.getContentResolver();
                Uri imagesCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues newImageDetails = new ContentValues();
                newImageDetails.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                newImageDetails.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                newImageDetails.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.folder_name));
                newImageDetails.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri imageUri = resolver.insert(imagesCollection, newImageDetails);
                // The new entry is a file of its own, so the picture is copied into it.
                try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(imageUri)) {
                    FileUtils.copy(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a failed copy the half-written entry is removed, so no empty image stays
                    // in MediaStore.
                    resolver.delete(imageUri, null, null);
                    return null;
                }
                newImageDetails.clear();
                newImageDetails.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(imageUri, newImageDetails, null, null);
                return imageUri;
            }
            else {
                // Below Android 10 the new row simply points its _data column at the existing
                // file, and nothing is copied.
                ContentValues values = new ContentValues();
                values.put("_data", path);
                return context.getContentResolver().insert(uri, values);
            }
        }
        return null;
    }

    /**
     * Shares the current page's picture through the system chooser, using a content Uri from
     * getOrInsertMediaUri rather than a file path.
     */
    private void shareImage(View v) {
        if (imagePaths.isEmpty()) {
            showNoImageAlert();
            return;
        }
        new StringBuilder().append("=========f.get(viewPager.getCurrentItem())=============").append(((String) imagePaths.get(viewPager.getCurrentItem()))).toString();
        Uri uri = getOrInsertMediaUri(this,new File(((String) imagePaths.get(viewPager.getCurrentItem()))));
        new StringBuilder().append("=========myImagesdir===========").append(uri).toString();
        Intent i = new Intent("android.intent.action.SEND");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("android.intent.extra.STREAM", uri);//Put a Uri as an extra associated with the key android.content.Intent#EXTRA_STREAM.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType("image/jpg");
        Intent chooser = Intent.createChooser(i, "Share File");
        // Every activity that could take the share is granted access explicitly, in addition to
        // the read flag set on the intent itself.
        List resInfoList = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        Iterator iterator = resInfoList.iterator();
        while (iterator.hasNext()) {
            android.content.pm.ResolveInfo resolveInfo = (android.content.pm.ResolveInfo) iterator.next();
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(chooser);
    }

    private void showDeleteDialog(View targetView) {
        // Inflates the shared confirm layout and fills it with the delete texts. Yes runs
        // DeleteClickListener and No runs DismissClickListener, both holding this dialog so they
        // can dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        // Not cancelable, even by a touch outside, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        FrameLayout customView = view.findViewById(R.id.dialog_frame);
        TextView txtHeading = view.findViewById(R.id.dialog_title);
        TextView txtDescription = view.findViewById(R.id.dialog_message);
        TextView txtNo = view.findViewById(R.id.dialog_cancel);
        TextView txtYes = view.findViewById(R.id.dialog_ok);
        txtHeading.setText( getResources().getString(R.string.delete_title));
        txtDescription.setText( getResources().getString(R.string.delete_message));
        txtNo.setText(getResources().getString(R.string.cancel));
        txtYes.setText(getResources().getString(R.string.confirm));
        txtYes.setOnClickListener(new DeleteClickListener(this, dialog));
        txtNo.setOnClickListener(new DismissClickListener(this, dialog));

        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources and strings of this activity are read through the context returned by
        // LocaleManager.wrap.
        super.attachBaseContext(LocaleManager.wrap(base));
    }
    /**
     * Same layout and setup as the delete dialog, with the wallpaper texts. Confirm runs
     * WallpaperClickListener and cancel runs CancelClickListener.
     */
    private void showWallpaperDialog(View targetView) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        FrameLayout customView = view.findViewById(R.id.dialog_frame);
        TextView txtHeading = view.findViewById(R.id.dialog_title);
        TextView txtDescription = view.findViewById(R.id.dialog_message);
        TextView txtNo = view.findViewById(R.id.dialog_cancel);
        TextView txtYes = view.findViewById(R.id.dialog_ok);
        txtHeading.setText( getResources().getString(R.string.wallpaper_title));
        txtDescription.setText( getResources().getString(R.string.wallpaper_message));
        txtNo.setText( getResources().getString(R.string.cancel));
        txtYes.setText( getResources().getString(R.string.confirm));
        txtYes.setOnClickListener(new WallpaperClickListener(this, dialog));
        txtNo.setOnClickListener(new CancelClickListener(this, dialog));
        dialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the answer to the delete request from requestDeletePermission is handled, and only
        // when the user approved it. The folder is then re-listed as in DeleteClickListener, and
        // an empty folder is deleted before finishing.
        if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                imagePaths = new ArrayList();
                imagePaths.clear();
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.folder_name ));
                File[] listFile = file.listFiles();
                if (listFile != null) {
                    for (int i = 0; i < listFile.length; i++) {
                        imagePaths.add(listFile[i].getAbsolutePath());
                    }
                    if (listFile.length==0){
                        file.delete();
                        finish();

                    }
                }
                // A new adapter is needed because imagePaths now refers to a new list that the old
                // adapter does not hold.
                viewPager.setAdapter(new ImagePagerAdapter(this, imagePaths));
            }
        }
    }
    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();  // Dismiss the dialog
        finish();          // Finish the activity
    }
    /**
     * Used whenever there is no picture to act on. Pressing OK dismisses the alert and finishes
     * the activity.
     */
    public void showNoImageAlert() {
        new AlertDialog.Builder(this)
                .setMessage("No Image Available!")  // Set the message
                .setPositiveButton("OK", (dialog, which) -> dismissAndFinish(dialog, which)     // Finish activity when "OK" is clicked
                )
                .create()  // Create the dialog
                .show();   // Show the dialog
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_view);
        View mainView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> applyWindowInsetsPadding(v, insets));
        viewPager = findViewById(R.id.view_pager);
        // Starts empty so a folder that cannot be listed leaves an adapter with zero pages rather
        // than a null list.
        imagePaths = new ArrayList();
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.folder_name ));
        // listFiles gives null for a folder that can't be listed.
        File[] listed = file.listFiles();
        if (listed != null) {
            for (File image : listed) {
                imagePaths.add(image.getAbsolutePath());
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter(this, imagePaths));
        // The "pos" extra chooses the page to open on and defaults to the first picture.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        shareButton = findViewById(R.id.share);
        deleteButton = findViewById(R.id.delete);
        wallpaperButton = findViewById(R.id.wallpaper);
        BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        shareButton.setOnClickListener(v -> shareImage(v));

        deleteButton.setOnClickListener(v -> showDeleteDialog(v));

        wallpaperButton.setOnClickListener(v -> showWallpaperDialog(v));
    }

    /**
     * Pads the root view by the system bar insets so pictures and buttons are not drawn under the
     * status or navigation bars. The insets are returned unconsumed.
     */
    private static WindowInsetsCompat applyWindowInsetsPadding(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }
    protected void onResume() {
        super.onResume();
    }


    /**
     * Pages over the list given to it, not over the activity's field. Replacing
     * FullImageView.imagePaths therefore only shows up once a new adapter is set.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList imagePaths;

        public ImagePagerAdapter(Context context, ArrayList imagePaths) {
            this.context = context;
            this.imagePaths = imagePaths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.item_full_image, parent, false);
            ImageView imageView = view.findViewById(R.id.full_image);
            imageView.setImageBitmap(BitmapFactory.decodeFile((String) imagePaths.get(position)));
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

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView((View) object);
        }
    }
}
