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

/**
 * Pages through every file in the app's Pictures subfolder and lets the user share, delete or set
 * the current one as wallpaper.
 */
public class FullImageViewLandscape extends Activity {
    ViewPager viewPager;
    ArrayList imagePaths;
    ImageView wallpaperButton, shareButton, deleteButton;

    /**
     * Deletes the media row for the uri and returns the count the resolver reports; the toast is
     * shown before the delete runs, whatever the result.
     */
    public static int deleteMediaUri(Uri uri, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Toast.makeText(context, context.getResources().getString(R.string.image_deleted), Toast.LENGTH_SHORT).show();
        return contentResolver.delete(uri, null, null);
    }

    // Asks the system to confirm the delete; the result comes back with request code 13
    final void requestDelete(Uri uri) throws IntentSender.SendIntentException {
        PendingIntent createDeleteRequest;
        ContentResolver contentResolver = getContentResolver();
        Collection arrayList = new ArrayList();
        Collections.addAll(arrayList, new Uri[]{uri});
        // createDeleteRequest exists only from API 30, so below that nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            createDeleteRequest = MediaStore.createDeleteRequest(contentResolver, arrayList);
            startIntentSenderForResult(createDeleteRequest.getIntentSender(), 13, null, 0, 0, 0, null);
        } else {
            createDeleteRequest = null;
        }
    }

    /**
     * Looks up the MediaStore row whose file path matches the uri's path. With no match the id
     * stays 0, so the uri ends in "/0".
     */
    final Uri findMediaUri(Uri uri) {
        long j = 0;
        String[] strArr = {"_id"};
        ContentResolver contentResolver = getContentResolver();
        Uri uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor query = contentResolver.query(uri2, strArr, "_data=?", new String[]{uri.getPath()}, null);
        if (query != null && query.getCount() > 0) {
            query.moveToFirst();
            j = query.getLong(query.getColumnIndexOrThrow("_id"));
        }
        // This runs even when query returned null, so a null cursor throws here.
        query.close();
        // The id is narrowed to int before it is appended, so ids above Integer.MAX_VALUE wrap.
        return Uri.withAppendedPath(uri2, String.valueOf((int) j));
    }

    /**
     * Returns the existing MediaStore uri for the file's path, or inserts a new row when the file
     * exists; it returns null when the file is missing.
     */
    public static Uri getOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        String[] strArr = new String[1];
        strArr[0] = absolutePath;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor query = contentResolver.query(uri, new String[]{"_id"}, "_data=? ", strArr, null);
        if (query != null && query.moveToFirst()) {
            int i = query.getInt(query.getColumnIndex("_id"));
            query.close();
            return Uri.withAppendedPath(uri, "" + i);
        }
        if (query != null) {
            query.close();
        }
        if (file.exists()) {
            // From API 29 the row is described by display name and relative path, not by _data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Context context2 = context;
                ContentResolver contentResolver2 = context2.getContentResolver();
                Uri contentUri = MediaStore.Images.Media.getContentUri("external_primary");
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", file.getName());
                contentValues.put("mime_type", "image/jpg");
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + context2.getString(R.string.folder_name));
                // The row is inserted as pending and then set back to 0, so it is never left
                // hidden.
                contentValues.put("is_pending", 1);
                Uri insert = contentResolver2.insert(contentUri, contentValues);
                // The new entry is a file of its own, so the picture is copied into it.
                try (InputStream in = new FileInputStream(file); OutputStream out = contentResolver2.openOutputStream(insert)) {
                    FileUtils.copy(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    contentResolver2.delete(insert, null, null);
                    return null;
                }
                contentValues.clear();
                contentValues.put("is_pending", 0);
                contentResolver2.update(insert, contentValues, null, null);
                return insert;
            }
            // Before API 29 the row is registered by its absolute path in _data.
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("_data", absolutePath);
            return context.getContentResolver().insert(uri, contentValues2);
        } else {
            return null;
        }
    }

    /**
     * Shown when the wallpaper step fails; OK closes the dialog and the activity.
     */
    public void showNoImageDialog() {
        new AlertDialog.Builder(this).setMessage("No Image Available!").setPositiveButton("OK", (dialog, which) -> dismissAndFinish(dialog, which)).create().show();
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Pads the root view by the system bar insets so content is not drawn under them, then passes
     * the insets on unconsumed.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so resources resolve in the locale LocaleManager picks.
        super.attachBaseContext(LocaleManager.wrap(context));
    }

    /**
     * Shares the current page's file through a chooser, first registering it in MediaStore to get
     * a content uri.
     */
    private void shareImage(View view) {
        if (imagePaths.isEmpty()) {
            showNoImageDialog();
            return;
        }
        Uri orInsertMediaUri = getOrInsertMediaUri(this, new File((String) imagePaths.get(viewPager.getCurrentItem())));
        new StringBuilder().append("=========myImagesdir===========").append(orInsertMediaUri);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.STREAM", orInsertMediaUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpg");
        Intent createChooser = Intent.createChooser(intent, "Share File");
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            // Read and write permission, granted to each package that can take the share.
            grantUriPermission(resolveInfo.activityInfo.packageName, orInsertMediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(createChooser);
    }

    /**
     * Builds the confirm dialog from dialog_confirm. It cannot be cancelled by back or an outside
     * tap, so the user must choose one of its two buttons.
     */
    private void showDeleteDialog(View view) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        AlertDialog create = new AlertDialog.Builder(this).create();
        create.setView(inflate);
        create.setCancelable(false);
        create.setCanceledOnTouchOutside(false);
        // The transparent window background lets the custom layout supply the visible frame.
        create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout frameLayout = inflate.findViewById(R.id.dialog_frame);
        TextView textView = inflate.findViewById(R.id.dialog_title);
        TextView textView2 = inflate.findViewById(R.id.dialog_message);
        TextView textView3 = inflate.findViewById(R.id.dialog_cancel);
        TextView textView4 = inflate.findViewById(R.id.dialog_ok);
        textView.setText(getResources().getString(R.string.delete_title));
        textView2.setText(getResources().getString(R.string.delete_message));
        textView3.setText(getResources().getString(R.string.cancel));
        textView4.setText(getResources().getString(R.string.confirm));
        textView4.setOnClickListener(new DeleteConfirmListener(this, create));
        textView3.setOnClickListener(new CancelDialogListener(this, create));
        create.show();
    }

    private void showWallpaperDialog(View view) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        AlertDialog create = new AlertDialog.Builder(this).create();
        create.setView(inflate);
        create.setCancelable(false);
        create.setCanceledOnTouchOutside(false);
        create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout frameLayout = inflate.findViewById(R.id.dialog_frame);
        TextView textView = inflate.findViewById(R.id.dialog_title);
        TextView textView2 = inflate.findViewById(R.id.dialog_message);
        TextView textView3 = inflate.findViewById(R.id.dialog_cancel);
        TextView textView4 = inflate.findViewById(R.id.dialog_ok);
        textView.setText(getResources().getString(R.string.wallpaper_title));
        textView2.setText(getResources().getString(R.string.wallpaper_message));
        textView3.setText(getResources().getString(R.string.cancel));
        textView4.setText(getResources().getString(R.string.confirm));
        textView4.setOnClickListener(new SetWallpaperListener(this, create));
        textView3.setOnClickListener(new CancelWallpaperListener(this, create));
        create.show();
    }

    /**
     * The list is rebuilt only after the user approved the system delete.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // 13 is the delete request started by requestDelete
        if (i == 13 && i2 == RESULT_OK) {
            imagePaths = new ArrayList();
            imagePaths.clear();
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.folder_name));
            File[] listFiles = file.listFiles();
            // listFiles returns null for a folder that can't be listed.
            if (listFiles != null) {
                for (int i3 = 0; i3 < listFiles.length; i3++) {
                    imagePaths.add(listFiles[i3].getAbsolutePath());
                }
                // With the folder now empty it is removed and the activity closes; the adapter is
                // still set below.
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
        // The list order is whatever listFiles returns; nothing here sorts it.
        this.imagePaths = new ArrayList();
        new StringBuilder().append("=========Environment.DIRECTORY_PICTURES===========").append(Environment.DIRECTORY_PICTURES);
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.folder_name));
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File file2 : listFiles) {
                this.imagePaths.add(file2.getAbsolutePath());
            }
        }
        this.viewPager.setAdapter(new ImagePagerAdapter(this, this.imagePaths));
        // The "pos" extra picks the starting page and defaults to 0.
        this.viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        this.shareButton = findViewById(R.id.share_button);
        this.deleteButton = findViewById(R.id.delete_button);
        this.wallpaperButton = findViewById(R.id.wallpaper_button);
        String stringExtra = getIntent().getStringExtra("path");
        BitmapFactory.decodeFile(stringExtra);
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
     * Each page decodes its image at full size on the main thread, with no scaling.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList imagePaths;
        private LayoutInflater inflater;

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }

        @Override
        public int getCount() {
            return this.imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            View inflate = this.inflater.inflate(R.layout.pager_item, viewGroup, false);
            ((ImageView) inflate.findViewById(R.id.pager_image)).setImageBitmap(BitmapFactory.decodeFile((String) this.imagePaths.get(i)));
            // Index 0 puts the newest page view at the bottom of the container's child order.
            viewGroup.addView(inflate, 0);
            return inflate;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view.equals(obj);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        /**
         * Returning null and ignoring restoreState means pager state is not kept across
         * recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        public ImagePagerAdapter(Context context2, ArrayList arrayList) {
            this.context = context2;
            this.imagePaths = arrayList;
            this.inflater = LayoutInflater.from(context2);
        }
    }
}
