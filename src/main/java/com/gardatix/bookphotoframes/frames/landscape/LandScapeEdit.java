/*
 * Lets the user compose a landscape picture: a picked photo sits under a frame overlay, can be
 * recoloured by one of seven effects, and can carry stickers and one styled text line. The visible
 * container is then saved or shared as a PNG. The photo bitmap, text colour and font index live on
 * the application object, so the picker result, the effect code and the text dialog all read and
 * write the same values. Three panels for frames, effects and stickers are opened by toggle
 * methods that hide the other two and keep a flag per panel. Saving snapshots the container on the
 * UI thread and writes it through MediaStore on Android 10 and above, or as a file in the public
 * Pictures folder below that. It then counts saves to choose between a rating prompt and the
 * full-screen viewer.
 */
package com.gardatix.bookphotoframes.frames.landscape;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colorpicker.ColorPickerDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardatix.bookphotoframes.FullImageView;
import com.gardatix.bookphotoframes.FullScreenActivity;
import com.gardatix.bookphotoframes.Global;
import com.gardatix.bookphotoframes.HomeScreen;
import com.gardatix.bookphotoframes.R;
import com.gardatix.bookphotoframes.frames.FramesTypeList;
import com.gardatix.bookphotoframes.sticker.StickerView;
import com.gardatix.bookphotoframes.sticker.ZoomIconEvent;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import photopicker.PhotoPicker;
import photopicker.SpanType;

import stickers.DeleteIconEvent;
import stickers.RotateIconEvent;
import stickers.StickerDrawable;
import stickers.StickerEntry;
import stickers.StickerIcon;

import com.squareup.picasso.LruCache;

import tools.ImageFilters;
import common.LocaleManager;
import tools.OverlayTextView;

import touch.StickerTouchListener;

/**
 * The activity is its own click listener for the seven effect views registered in onCreate, and it
 * also handles a default_frame id. The public methods that take a single View, such as save,
 * share, selectframe, addtxt and the addSticker ones, have the shape of click handlers for the
 * toolbar buttons.
 */
public class LandScapeEdit extends Activity implements View.OnClickListener {

    /**
     * One flag per panel, kept in step with that panel's visibility by selectframe, selecteffect,
     * selectSticker, onClick, the frame list's click handler and the sticker double-tap callback.
     * A true flag means the next tap on the same toolbar button closes the panel instead of
     * opening it.
     */
    boolean frameMenuOpen = false, effectMenuOpen = false, stickerMenuOpen = false;
    /**
     * Found in onCreate and given this activity as listener; the clicked view's id, not the field,
     * is what picks the effect in applyEffect.
     */
    ImageView effectOne,effectTwo,effectThree,effectFour,effectFive,effectSix,effectSeven;
    /**
     * loadProgress is built once in onCreate. saveProgress is created anew for each save in
     * onPreExecute, and effectProgress for each effect in startEffectDelayed, which applyEffect
     * later cancels.
     */
    ProgressDialog loadProgress,saveProgress,effectProgress;
    /**
     * Created in the constructor and used by applyEffect for the brightness, colour filter and
     * colour depth effects.
     */
    ImageFilters imageFilters;
    FrameAdapter frameAdapter;
    ImageView photoView, frameOverlay;
    EditText textInput;
    FrameLayout textLayer;
    /**
     * Created in onCreate and added to textLayer; addtxt sets its text, colour, typeface and size
     * and attaches its touch listener.
     */
    OverlayTextView overlayText;
    /**
     * Application object cast once in onCreate. It carries the unfiltered photo bitmap, the text
     * colour and the font index between this screen's methods.
     */
    Global appGlobal;
    Spinner fontSpinner;
    ImageButton colorButton;
    GalleryAdapter galleryAdapter;
    /**
     * Filled by FrameAdapter with one row per frame; a tap on a row applies that frame.
     */
    RecyclerView frameList;
    /**
     * Set by saveImageToStorage once the snapshot succeeds, to a path under the public Pictures
     * folder and an app-name subfolder on every Android version. It is sent to FullScreenActivity
     * as the "image" extra after a save.
     */
    private String savedPath;
    ScrollView framePanel, effectPanel, stickerPanel;
    private StickerView stickerView;
    /**
     * Written on the AsyncTask's worker thread in doInBackground and read back on the UI thread in
     * onPostExecute, which passes it to the application object.
     */
    private Uri savedUri;
    /**
     * onBackPressed shows the exit dialog while this is zero or less, and otherwise leaves the
     * press to the default behaviour.
     */
    private int backStackDepth = 0;
    /**
     * Raw list of the Uris returned by the photo picker. addImage passes it back into the picker
     * so an earlier selection shows as already picked.
     */
    private ArrayList selectedPhotos;
    /**
     * Requested in onCreate below Android 13; save and share request this same array when read or
     * write storage access is missing.
     */
    String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * The Android 13 and above counterpart of storagePermissions, used in the same three places.
     */
    String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };
    /**
     * Request code for every permission request made here; onRequestPermissionsResult only reacts
     * to results that carry it.
     */
    int permissionRequestCode = 101;
    /**
     * Font asset names. The font index stored on the application object is a position in this
     * array, used by the spinner rows and by the Add text button, so it must stay in the range 0
     * to 7.
     */
    String[] fontFiles = new String[]{
            "1.ttf",
            "2.ttf",
            "3.ttf",
            "4.ttf",
            "5.ttf",
            "6.ttf",
            "7.ttf",
            "8.ttf"
    };
    /**
     * Frame drawables in list order, 50 entries. FramesTypeList.selectedFrame and the frame list's
     * adapter positions both index this array, and the thumbnail for position n is loaded from
     * l_thumbs/(n+1).jpg, so reordering entries also means renaming thumbnails. For example,
     * position 0 shows l_thumbs/1.jpg and sets lframe_1.
     */
    Integer[] frameImages = {
            R.drawable.lframe_1,
            R.drawable.lframe_10,
            R.drawable.lframe_23,
            R.drawable.lframe_39,
            R.drawable.lframe_48,
            R.drawable.lframe_50,
            R.drawable.lframe_51,
            R.drawable.lframe_52,
            R.drawable.lframe_53,
            R.drawable.lframe_2,
            R.drawable.lframe_3,
            R.drawable.lframe_4,
            R.drawable.lframe_5,
            R.drawable.lframe_6,
            R.drawable.lframe_7,
            R.drawable.lframe_8,
            R.drawable.lframe_9,
            R.drawable.lframe_11,
            R.drawable.lframe_12,
            R.drawable.lframe_13,
            R.drawable.lframe_14,
            R.drawable.lframe_15,
            R.drawable.lframe_16,
            R.drawable.lframe_17,
            R.drawable.lframe_18,
            R.drawable.lframe_19,
            R.drawable.lframe_20,
            R.drawable.lframe_21,
            R.drawable.lframe_22,
            R.drawable.lframe_24,
            R.drawable.lframe_25,
            R.drawable.lframe_26,
            R.drawable.lframe_27,
            R.drawable.lframe_28,
            R.drawable.lframe_29,
            R.drawable.lframe_30,
            R.drawable.lframe_31,
            R.drawable.lframe_32,
            R.drawable.lframe_33,
            R.drawable.lframe_34,
            R.drawable.lframe_35,
            R.drawable.lframe_36,
            R.drawable.lframe_37,
            R.drawable.lframe_38,
            R.drawable.lframe_40,
            R.drawable.lframe_41,
            R.drawable.lframe_42,
            R.drawable.lframe_43,
            R.drawable.lframe_44,
            R.drawable.lframe_45
    };

    /**
     * Runs before onCreate, so the picker list and the filter helper exist before any view
     * callback can reach them.
     */
    public LandScapeEdit() {
        this.selectedPhotos = new ArrayList();
        this.imageFilters = new ImageFilters();
    }

    /**
     * Click target for the colour swatch in the text dialog.
     */
    private void onColorClick(View view) {
        openColorPicker();
    }

    /**
     * Every branch except the seventh starts from appGlobal's stored bitmap rather than the
     * picture now on screen, so effects replace each other instead of stacking. The seventh leaves
     * the bitmap alone and sets a zero-saturation colour filter on the view, which
     * startEffectDelayed clears before the next effect. An id that matches no branch changes
     * nothing but still closes the progress dialog.
     */
    private void applyEffect(int effectId) {
        if (effectId == R.id.effectOne) {
            // toSepia reads and writes every pixel one at a time, so on a large photo this step
            // runs for a while on the UI thread while the progress dialog is showing.
            this.photoView.setImageBitmap(toSepia(this.appGlobal.getBitmap()));
        } else if (effectId == R.id.effectTwo) {
            // Grayscale copy of the stored photo; the stored bitmap itself is left as it is.
            this.photoView.setImageBitmap(toGrayscale(this.appGlobal.getBitmap()));
        } else if (effectId == R.id.effectThree) {
            // Shows the stored, unfiltered photo again. Because startEffectDelayed has already
            // cleared the view filter, this undoes any effect.
            this.photoView.setImageBitmap(this.appGlobal.getBitmap());
        } else if (effectId == R.id.effectFour) {
            // The numeric arguments in this and the next two branches go to ImageFilters as they
            // stand.
            this.photoView.setImageBitmap(this.imageFilters.applyBrightness(this.appGlobal.getBitmap(), 80));
        } else if (effectId == R.id.effectFive) {
            this.photoView.setImageBitmap(this.imageFilters.applyColorFilter(this.appGlobal.getBitmap(), 255.0d, 0.0d, 0.0d));
        } else if (effectId == R.id.effectSix) {
            this.photoView.setImageBitmap(this.imageFilters.applyColorDepth(this.appGlobal.getBitmap(), 64));
        } else if (effectId == R.id.effectSeven) {
            // Unlike the other branches, this only tints the view and keeps whatever drawable is
            // showing, so after effectOne it desaturates the sepia picture.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0f);
            this.photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
        // Closes the dialog opened by startEffectDelayed, only after the new image has been set.
        this.effectProgress.cancel();
    }

    /**
     * Runs applyEffect on the UI thread, where view and dialog calls must be made.
     */
    private void applyEffectOnUi(final int effectId) {
        runOnUiThread(() -> LandScapeEdit.this.applyEffect(effectId));
    }

    /**
     * Shows a rating prompt that back and outside touches cannot dismiss; only its Rate view
     * closes it. That view first tries the Play Store app with a market: link and, if no activity
     * handles it, opens the web store page for the same package.
     */
    private void showRateDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.rate_popup_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Transparent window background, so the inflated layout's own shape shows instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogView.findViewById(R.id.tvRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Both store links are built from this app's own package name.
                String packageName = LandScapeEdit.this.getApplicationContext().getPackageName();
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                    LandScapeEdit.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LandScapeEdit.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        dialog.show();
    }

    /**
     * Pads the root view by the system bar insets so content is not drawn under the status or
     * navigation bar, and returns the insets unchanged.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Runs the save on an AsyncTask: onPreExecute shows a blocking progress dialog, doInBackground
     * writes the image, and onPostExecute closes the dialog, reports the outcome and updates the
     * save counter. A failure yields a toast and stops there, so neither the counter nor the
     * viewer is touched.
     */
    public void saveImageAsync() {
        class SaveTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A new dialog is made for each save and kept in the field so onPostExecute can
                // dismiss it; setCancelable(false) stops back from closing it while the file is
                // written.
                LandScapeEdit.this.saveProgress = new ProgressDialog(LandScapeEdit.this);
                LandScapeEdit.this.saveProgress.setMessage(LandScapeEdit.this.getResources().getString(R.string.frame_save));
                LandScapeEdit.this.saveProgress.setCancelable(false);
                LandScapeEdit.this.saveProgress.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // Runs off the UI thread. On an IOException the result is not null, which tells
                    // onPostExecute that nothing was saved.
                    LandScapeEdit.this.savedUri = LandScapeEdit.this.saveImageToStorage();
                    StringBuilder builder = new StringBuilder();
                    builder.append("========saveUri=========");
                    builder.append(LandScapeEdit.this.savedUri);
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The message string only serves as a non-null failure marker; onPostExecute
                    // shows a generic toast instead of it.
                    return e.toString();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result means saveImageToStorage returned without throwing.
                if (result != null) {
                    LandScapeEdit.this.saveProgress.dismiss();
                    Toast.makeText(LandScapeEdit.this, R.string.frame_save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
                // once, before the counter below is updated.
                LandScapeEdit.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LandScapeEdit.this.saveProgress.setCancelable(true);
                        LandScapeEdit.this.saveProgress.dismiss();
                        Toast.makeText(LandScapeEdit.this, LandScapeEdit.this.getResources().getString(R.string.frame_saved), Toast.LENGTH_SHORT).show();
                    }
                });
                // Counts successful saves in a private preferences file. apply() updates the
                // in-memory value straight away, so the reads below already see the new count: the
                // third save reads 3 and the sixth reads 6, and those two show the rating prompt
                // while rate_status is still "0". From the seventh save on, rate_status is set to
                // "1".
                SharedPreferences sharedPreferences = LandScapeEdit.this.getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("saved_frequency", sharedPreferences.getInt("saved_frequency", 0) + 1);
                edit.apply();
                // At a count of 6 this is still false, so the sixth save can still prompt; the
                // block first runs on the seventh save.
                if (sharedPreferences.getInt("saved_frequency", 0) > 6) {
                    SharedPreferences sharedPreferences2 = LandScapeEdit.this.getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    edit2.putString("rate_status", "1");
                    edit2.apply();
                }
                // Returning here skips the viewer, so on the third and sixth saves the user stays
                // on this screen behind the prompt.
                if ((sharedPreferences.getInt("saved_frequency", 0) == 3 || sharedPreferences.getInt("saved_frequency", 0) == 6) && sharedPreferences.getString("rate_status", "0").equals("0")) {
                    LandScapeEdit.this.showRateDialog();
                    return;
                }
                ((Global) LandScapeEdit.this.getApplication()).setSavedUri(LandScapeEdit.this.savedUri);
                Intent intent = new Intent(LandScapeEdit.this, FullScreenActivity.class);
                intent.putExtra("image", LandScapeEdit.this.savedPath);
                LandScapeEdit.this.startActivity(intent);
            }
        }
        new SaveTask().execute("");
    }


    /**
     * Renders the R.id.container view into a new ARGB_8888 bitmap the size of its current layout,
     * so it must already be laid out; a width or height of 0 makes createBitmap throw
     * IllegalArgumentException. The file name is "image" plus the current time in milliseconds
     * plus ".png". Throws IOException when the snapshot, the MediaStore insert or the compression
     * fails.
     */
    public Uri saveImageToStorage() throws IOException {
        FrameLayout frameLayout = findViewById(R.id.container);
        String fileName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Views may only be drawn on the UI thread; a save calls this from a worker thread, which
        // waits for the snapshot.
        FutureTask<Void> snapshot = new FutureTask<>(() -> frameLayout.draw(canvas), null);
        // When this is called from the UI thread, as share does, runOnUiThread runs the task at
        // once and get() returns without waiting. From the save task's worker thread it posts the
        // draw, and get() blocks until the draw has run.
        runOnUiThread(snapshot);
        try {
            snapshot.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // Built before the version check, so it is set on both paths.
        this.savedPath = absolutePath + File.separator + getString(R.string.app_name) + File.separator + fileName;
        OutputStream outputStream = null;
        File file = null;
        Uri uri = null;
        try {
            // On Android 10 and above the image becomes a MediaStore row, and the stream opened on
            // that row receives the bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                // Display name and type of the new row; the relative path places it under Pictures
                // in a folder named after the app.
                contentValues.put("_display_name", fileName);
                contentValues.put("mime_type", "image/png");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (uri != null) {
                    outputStream = contentResolver.openOutputStream(uri);
                } else {
                    // A null Uri from insert becomes an IOException, so both callers report a
                    // failed save.
                    throw new IOException("Failed to create new MediaStore record.");
                }
            } else {
                // Below Android 10 the file goes straight into the public Pictures folder. mkdir
                // creates only the last folder, so it relies on Pictures already existing; if the
                // folder is still missing, opening the stream throws FileNotFoundException, which
                // is an IOException.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + getString(R.string.app_name));
                if (!dir.exists()) {
                    dir.mkdir();
                }
                file = new File(dir, fileName);
                outputStream = new FileOutputStream(file);
            }
            // PNG is lossless, so the quality value 100 is ignored; a false return is turned into
            // an IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw new IOException("Failed to save bitmap.");
            }
            outputStream.flush();
        } finally {
            // The stream is closed whether compression succeeded or threw, and an IOException from
            // close also propagates.
            if (outputStream != null) {
                outputStream.close();
            }
        }
        if (file != null) {
            // The media scan makes the directly written file show up in galleries; MediaStore
            // inserts need no scan. Intents may not carry file Uris from API 24 on, so the file is
            // handed on through its media store row.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
            uri = FullImageView.getOrInsertMediaUri(this, file);
        }
        return uri;
    }


    /**
     * Clears the view filter that effectSeven may have left and shows an effect progress dialog.
     * It then runs the chosen effect one second later through a Handler, so the dialog is drawn
     * before the work starts. The dialog keeps its default cancelable setting.
     */
    void startEffectDelayed(final int effectId) {
        this.photoView.clearColorFilter();
        this.effectProgress = new ProgressDialog(this);
        this.effectProgress.setTitle(getResources().getString(R.string.effect_title));
        this.effectProgress.setMessage(getResources().getString(R.string.effect_applying));
        this.effectProgress.show();
        // The Handler is created here on the UI thread, so the delayed runnable runs there too,
        // and runOnUiThread inside applyEffectOnUi then runs applyEffect at once.
        new Handler().postDelayed(() -> applyEffectOnUi(effectId), 1000);
    }

    /**
     * Two-button exit confirmation that only Yes or No can close: Yes finishes this activity, and
     * No just dismisses the dialog.
     */
    public void showExitDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_exit_dailog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout container = dialogView.findViewById(R.id.exit_container);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvSubTitle = dialogView.findViewById(R.id.tvSubTitle);
        TextView tvNo = dialogView.findViewById(R.id.tvNo);
        TextView tvYes = dialogView.findViewById(R.id.tvYes);
        tvTitle.setText(getResources().getString(R.string.exit_title));
        tvSubTitle.setText(getResources().getString(R.string.exit_subtitle));
        tvNo.setText(getResources().getString(R.string.exit_no));
        tvYes.setText(getResources().getString(R.string.exit_yes));
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LandScapeEdit.this.finish();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the picker at the stored text colour. A choice updates the swatch and the stored
     * colour straight away, but the overlay text takes it only when the Add text button in addtxt
     * is pressed.
     */
    public void openColorPicker() {
        int currentColor = this.appGlobal.getTextColor();
        new ColorPickerDialog(this, currentColor, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                LandScapeEdit.this.colorButton.setBackgroundColor(selectedColor);
                LandScapeEdit.this.appGlobal.setTextColor(selectedColor);
            }
        }).show();
    }

    /**
     * Draws the original through a zero-saturation colour matrix onto a new ARGB_8888 bitmap of
     * the same size; the input bitmap is not changed.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        Bitmap copy = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);
        return copy;
    }

    /**
     * Builds a new bitmap of the same size in which each pixel comes from the average of the input
     * pixel's red, green and blue. Red is the average plus 40 and green the average plus 20, both
     * capped at 255, and blue is the average itself. For example, (100, 150, 200) averages to 150
     * and becomes (190, 170, 150), and (240, 240, 240) becomes (255, 255, 240). Color.rgb makes
     * every result pixel opaque, so transparency in the input is lost.
     */
    public Bitmap toSepia(Bitmap bmap) {
        int height = bmap.getHeight();
        int width = bmap.getWidth();
        Bitmap sepia = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sepia);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setScale(0.3f, 0.3f, 0.3f, 1.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmap, 0.0f, 0.0f, paint);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = bmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                // Integer division rounds the average down; the sum is at most 765, so it cannot
                // overflow.
                int average = (red + (green + blue)) / 3;
                int sepiaRed = (average + 40) > 255 ? 255 : average + 40;
                int sepiaGreen = average + 20;
                if (sepiaGreen > 255) {
                    sepiaGreen = 255;
                }
                sepia.setPixel(x, y, Color.rgb(sepiaRed, sepiaGreen, average));
            }
        }
        return sepia;
    }


    /**
     * Launches the photo picker with request code 532, which onActivityResult matches. It allows
     * up to five photos and preselects the Uris kept in selectedPhotos; the other options are
     * passed as they stand.
     */
    public void addImage(View v) {
        PhotoPicker.builder().setMode(1).setSelected(selectedPhotos).setToolbarColor(R.color.colorPrimaryDark).setTitle(getResources().getString(R.string.select_imge)).setMaxCount(5).setPageSize(10).setSpan(SpanType.FOLDER_SPAN, 3).setSpan(SpanType.DETAIL_SPAN, 4).setShowCamera(false).setShowFolders(true).setShowVideos(false).setShowGifs(false).setPreviewEnabled(true).setCountVisible(true).setImageSize(-1).start(this, 532);
    }

    /**
     * Each addSticker method adds a fresh StickerDrawable of one drawable, so tapping the same
     * button again places a second, independent sticker.
     */
    public void addSticker1(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker1)));
    }

    public void addSticker10(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker10)));
    }

    public void addSticker11(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker11)));
    }

    public void addSticker12(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker12)));
    }

    public void addSticker13(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker13)));
    }

    public void addSticker14(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker14)));
    }

    public void addSticker15(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker15)));
    }

    public void addSticker16(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker16)));
    }

    public void addSticker17(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker17)));
    }

    public void addSticker18(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker18)));
    }

    public void addSticker19(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker19)));
    }

    /**
     * Same pattern as addSticker1; the number in each method name matches the drawable it adds.
     */
    public void addSticker2(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker2)));
    }

    public void addSticker20(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker20)));
    }

    public void addSticker3(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker3)));
    }

    public void addSticker4(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker4)));
    }

    public void addSticker5(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker5)));
    }

    public void addSticker6(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker6)));
    }

    public void addSticker7(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker7)));
    }

    public void addSticker8(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker8)));
    }

    public void addSticker9(View v) {
        this.stickerView.addSticker(new StickerDrawable(ContextCompat.getDrawable(this, R.drawable.sticker9)));
    }

    /**
     * Opens the text dialog, prefilled with the overlay's current text trimmed. The spinner and
     * the colour swatch write the font index and colour to the application object as soon as they
     * change, so those choices stay stored even when the dialog is cancelled. Only Add text copies
     * colour, typeface and text onto the overlay. The last two lines run every time the dialog
     * opens, before any button is pressed.
     */
    public void addtxt(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_textinput);
        // Not cancelable, so only Cancel or Add text closes it.
        dialog.setCancelable(false);
        this.textInput = dialog.findViewById(R.id.text_input);
        this.textInput.setText("" + this.overlayText.getText().toString().trim());
        dialog.setTitle(getResources().getString(R.string.addborder));
        dialog.show();
        this.fontSpinner = dialog.findViewById(R.id.fontspinner);
        this.colorButton = dialog.findViewById(R.id.colorPicker);
        // Each row shows a sample in its own font, built by FontAdapter.
        this.fontSpinner.setAdapter(new FontAdapter(this, R.layout.custom_spinner_item, this.fontFiles));
        // Starts at the stored font, so the spinner's first selection callback keeps it.
        this.fontSpinner.setSelection(this.appGlobal.getFontIndex());
        this.fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Fires on each selection, including the first callback for the preselected
                // position, which writes back the same index.
                LandScapeEdit.this.appGlobal.setFontIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The swatch opens at the stored colour, which differs from the overlay's colour if a
        // colour was picked earlier and the dialog then cancelled.
        this.colorButton.setBackgroundColor(this.appGlobal.getTextColor());
        ((TextView) dialog.findViewById(R.id.fontname)).setText(getResources().getString(R.string.choose_font));
        ((TextView) dialog.findViewById(R.id.colorname)).setText(getResources().getString(R.string.choose_color));
        this.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LandScapeEdit.this.onColorClick(view);
            }
        });
        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        cancelButton.setText(getResources().getString(R.string.cancel_text));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Despite its id, this button applies the text.
        Button applyButton = dialog.findViewById(R.id.btnAdvancedOptions);
        applyButton.setText(getResources().getString(R.string.add_text));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LandScapeEdit.this.overlayText.setTextColor(LandScapeEdit.this.appGlobal.getTextColor());
                AssetManager assets = LandScapeEdit.this.getAssets();
                // A new Typeface is loaded from assets on each press, using the stored index as a
                // position in fontFiles.
                LandScapeEdit.this.overlayText.setTypeface(Typeface.createFromAsset(assets, LandScapeEdit.this.fontFiles[LandScapeEdit.this.appGlobal.getFontIndex()]));
                String inputText = LandScapeEdit.this.textInput.getText().toString().trim();
                LandScapeEdit.this.overlayText.setText(inputText);
                dialog.dismiss();
            }
        });
        // setTextSize with a float is in scaled pixels. Both calls repeat on every opening, and
        // the new touch listener replaces the one set before.
        this.overlayText.setTextSize(58.0f);
        this.overlayText.setOnTouchListener(new StickerTouchListener());
    }

    /**
     * Wraps the base context with LocaleManager before the activity uses it, so resources resolve
     * through whatever that wrapper supplies.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 532 is the request code used by addImage. The picked Uris
            // replace selectedPhotos, so the picker preselects them on its next launch.
            if (requestCode == 532 && resultCode == RESULT_OK) {
                this.selectedPhotos.clear();
                // The extra holds the picked Uris; clearing first makes a new pick replace the old
                // list instead of adding to it.
                this.selectedPhotos.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));
                if (this.selectedPhotos.size() != 0) {
                    for (int i = 0; i < this.selectedPhotos.size(); i++) {
                        // The cursor is read at its first row only, and the _data column must hold
                        // a readable file path.
                        String[] projection = {"_data"};
                        Cursor cursor = getContentResolver().query((Uri) this.selectedPhotos.get(i), projection, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        // Glide gets a file Uri built from that path rather than the content Uri
                        // the picker returned.
                        final Uri imageUri = Uri.fromFile(new File(picturePath));
                        try {
                            Glide.with(this).asBitmap().load(imageUri).into(new SimpleTarget() {
                                // Glide calls this on the main thread with the decoded Bitmap,
                                // which is passed on to applyBitmap.
                                @Override
                                public void onResourceReady(Object resource, Transition transition) {
                                    applyBitmap((Bitmap) resource, transition);
                                }

                                public void applyBitmap(Bitmap bitmap, Transition transition) {
                                    // Storing the bitmap on the application object makes it the
                                    // new base for applyEffect, so earlier effects are dropped.
                                    LandScapeEdit.this.appGlobal.setBitmap(bitmap);
                                    LandScapeEdit.this.photoView.setImageBitmap(bitmap);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.backStackDepth <= 0) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the default-frame view and the seven effect views. Every click that reaches here
     * also closes an open frame or effect panel, so choosing an effect hides the effect panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the overlay image changes; FramesTypeList.selectedFrame and the photo's scale type
        // stay as the last frame set them.
        if (id == R.id.default_frame) {
            this.frameOverlay.setImageResource(R.drawable.lframe_1);
        }
        // Once a photo is picked, any of the seven effect views triggers the delayed effect. Its id
        // decides which one in applyEffect.
        if (this.appGlobal.getBitmap() != null && (id == R.id.effectOne || id == R.id.effectTwo || id == R.id.effectThree || id == R.id.effectFour || id == R.id.effectFive || id == R.id.effectSix || id == R.id.effectSeven)) {
            // The id is passed on so that applyEffect sees which of the seven views was tapped;
            // without a stored photo these clicks only close panels.
            startEffectDelayed(v.getId());
        }
        if (this.frameMenuOpen) {
            this.frameMenuOpen = false;
            this.framePanel.setVisibility(View.GONE);
        }
        if (this.effectMenuOpen) {
            this.effectMenuOpen = false;
            this.effectPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the editor: it requests permissions, wires the frame list, panels, sticker icons and
     * effect views, and adds the overlay text view. It then shows the stored photo under the frame
     * at FramesTypeList.selectedFrame. appGlobal is only assigned late in this method, so nothing
     * above that line may read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape_edit);
        // The listener pads the root on each inset change through applyWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.landscape_edit_container), (view, insets) -> applyWindowInsets(view, insets));
        // API 33 and above ask for READ_MEDIA_IMAGES. Older versions ask for the read and write
        // storage permissions. Both sets include CAMERA; save and share make the same split but
        // need only the photo permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // onCreate does not wait for the request: it carries on building the screen, and a
            // denial is handled in onRequestPermissionsResult.
            if (!HomeScreen.hasPermissions(this, this.mediaPermissions)) {
                ActivityCompat.requestPermissions(this, this.mediaPermissions, this.permissionRequestCode);
            }
        } else if (!HomeScreen.hasPermissions(this, this.storagePermissions)) {
            ActivityCompat.requestPermissions(this, this.storagePermissions, this.permissionRequestCode);
        }
        this.loadProgress = new ProgressDialog(this);
        this.loadProgress.setMessage(getResources().getString(R.string.frame_loading));
        this.loadProgress.setCancelable(false);
        this.frameList = findViewById(R.id.select_border);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        this.frameList.setLayoutManager(linearLayoutManager);
        // The adapter gets the application context, and its thumbnail clicks change photoView,
        // frameOverlay and framePanel on this activity.
        this.frameAdapter = new FrameAdapter(getApplicationContext());
        this.frameList.setAdapter(this.frameAdapter);
        this.framePanel = findViewById(R.id.frame_scroll);
        this.effectPanel = findViewById(R.id.effect_scroll);
        this.stickerPanel = findViewById(R.id.sticker_scroll);
        // All three panels start hidden, matching the false start values of the three flags.
        this.framePanel.setVisibility(View.GONE);
        this.effectPanel.setVisibility(View.GONE);
        this.stickerPanel.setVisibility(View.GONE);
        findViewById(R.id.top_panel).setVisibility(View.VISIBLE);
        this.stickerView = findViewById(R.id.sticker_view);
        // The delete, zoom and rotate handles each get their drawable and event; the second
        // constructor arguments go to StickerIcon as they stand.
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        StickerIcon rotateIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_rotate_white_18dp), 1);
        rotateIcon.setIconEvent(new RotateIconEvent());
        this.stickerView.setIcons(Arrays.asList(new StickerIcon[]{deleteIcon, zoomIcon, rotateIcon}));
        this.effectOne = findViewById(R.id.effectOne);
        this.effectTwo = findViewById(R.id.effectTwo);
        this.effectThree = findViewById(R.id.effectThree);
        this.effectFour = findViewById(R.id.effectFour);
        this.effectFive = findViewById(R.id.effectFive);
        this.effectSix = findViewById(R.id.effectSix);
        this.effectSeven = findViewById(R.id.effectSeven);
        this.effectOne.setOnClickListener(this);
        this.effectTwo.setOnClickListener(this);
        this.effectThree.setOnClickListener(this);
        this.effectFour.setOnClickListener(this);
        this.effectFive.setOnClickListener(this);
        this.effectSix.setOnClickListener(this);
        this.effectSeven.setOnClickListener(this);
        this.galleryAdapter = new GalleryAdapter(this);
        // Built in code with the application context rather than inflated, and added to text_layer
        // empty; it gets text only through addtxt.
        this.overlayText = new OverlayTextView(getApplicationContext());
        this.textLayer = findViewById(R.id.text_layer);
        this.textLayer.addView(this.overlayText);
        this.frameOverlay = findViewById(R.id.img_frame);
        this.photoView = findViewById(R.id.selectedImage);
        this.appGlobal = (Global) getApplication();
        // Shows whatever bitmap the application object already holds, the same bitmap that every
        // effect later starts from.
        this.photoView.setImageBitmap(this.appGlobal.getBitmap());
        this.photoView.setOnTouchListener(new StickerTouchListener());
        // setMargins takes pixels, so the photo is inset 20 px on the left and 10 px on the other
        // sides whatever the screen density.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(20, 10, 10, 10);
        this.photoView.setLayoutParams(layoutParams);
        // The scale type is chosen from the frame index, and FrameViewHolder repeats the same
        // lists, so the two must be changed together. For example, index 8 gives FIT_START, index
        // 2 gives FIT_END, and index 0 falls through to FIT_CENTER.
        final int frameIndex = FramesTypeList.selectedFrame;
        this.frameOverlay.setImageResource(this.frameImages[frameIndex]);
        if (frameIndex == 8 || frameIndex == 24 || frameIndex == 34 || frameIndex == 35 || frameIndex == 51 || frameIndex == 54) {
            this.photoView.setScaleType(ImageView.ScaleType.FIT_START);
        } else if (frameIndex == 2 || frameIndex == 7 || frameIndex == 15 || frameIndex == 42) {
            this.photoView.setScaleType(ImageView.ScaleType.FIT_END);
        } else {
            this.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        this.stickerView.configure();
        // Only a double tap on a sticker does anything here: it closes the sticker panel.
        this.stickerView.setOnStickerListener(new StickerView.OnStickerListener() {
            @Override
            public void onStickerAdded(StickerEntry stickerEntry) {
            }

            @Override
            public void onStickerClicked(StickerEntry stickerEntry) {
            }

            @Override
            public void onStickerDeleted(StickerEntry stickerEntry) {
            }

            @Override
            public void onStickerDoubleTapped(StickerEntry stickerEntry) {
                LandScapeEdit.this.stickerPanel.setVisibility(View.GONE);
                LandScapeEdit.this.stickerMenuOpen = false;
            }

            @Override
            public void onStickerDragFinished(StickerEntry stickerEntry) {
            }

            @Override
            public void onStickerFlipped(StickerEntry stickerEntry) {
            }

            @Override
            public void onStickerTouchedDown(StickerEntry stickerEntry) {
            }

            @Override
            public void onStickerZoomFinished(StickerEntry stickerEntry) {
            }
        });
    }

    /**
     * Asks the VM for a collection before the usual teardown; the call is only a hint.
     */
    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * When a request made here comes back denied, offers to open this app's settings page; Cancel
     * simply closes the dialog. The dialog is not cancelable, so its two buttons are the only way
     * out.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. An empty result, as from a
        // cancelled request, also shows the settings prompt.
        if (requestCode == this.permissionRequestCode && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            new AlertDialog.Builder(this).setTitle(R.string.permission_dialog_title).setMessage(R.string.permission_dialog_message).setPositiveButton(R.string.permission_dialog_pbutton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", LandScapeEdit.this.getPackageName(), null));
                    // A new task is needed to open the app's details page in Settings.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LandScapeEdit.this.startActivity(intent);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setCancelable(false).create().show();
        }
    }

    /**
     * Checks the storage permissions and starts the background save, which on success opens the
     * viewer or the rating prompt.
     */
    public void save(View view) {
        // Same permission split as in onCreate, without CAMERA. When a permission is missing, the
        // save is dropped after the request, and the user must tap save again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only READ_MEDIA_IMAGES is checked here, but the request asks for the full
            // mediaPermissions array, CAMERA included.
            if (!HomeScreen.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                ActivityCompat.requestPermissions(this, this.mediaPermissions, this.permissionRequestCode);
                return;
            }
        } else if (!HomeScreen.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, this.storagePermissions, this.permissionRequestCode);
            return;
        }
        saveImageAsync();
    }

    /**
     * Toggles the sticker panel: a second tap hides it; otherwise it is shown, and the frame and
     * effect panels are hidden with their flags cleared.
     */
    public void selectSticker(View view) {
        if (this.stickerMenuOpen) {
            this.stickerPanel.setVisibility(View.GONE);
            this.stickerMenuOpen = false;
            return;
        }
        this.stickerPanel.setVisibility(View.VISIBLE);
        this.effectPanel.setVisibility(View.GONE);
        this.framePanel.setVisibility(View.GONE);
        this.effectMenuOpen = false;
        this.frameMenuOpen = false;
        this.stickerMenuOpen = true;
    }

    /**
     * Same toggle as selectSticker, for the effect panel; the effect views inside it are only
     * acted on once a photo bitmap is stored.
     */
    public void selecteffect(View view) {
        if (this.effectMenuOpen) {
            this.effectPanel.setVisibility(View.GONE);
            this.effectMenuOpen = false;
            return;
        }
        this.effectPanel.setVisibility(View.VISIBLE);
        this.framePanel.setVisibility(View.GONE);
        this.stickerPanel.setVisibility(View.GONE);
        this.stickerMenuOpen = false;
        this.frameMenuOpen = false;
        this.effectMenuOpen = true;
    }

    /**
     * Same toggle for the frame panel; picking a thumbnail in it also closes it.
     */
    public void selectframe(View view) {
        if (this.frameMenuOpen) {
            this.frameMenuOpen = false;
            this.framePanel.setVisibility(View.GONE);
            return;
        }
        this.framePanel.setVisibility(View.VISIBLE);
        this.effectPanel.setVisibility(View.GONE);
        this.stickerPanel.setVisibility(View.GONE);
        this.effectMenuOpen = false;
        this.frameMenuOpen = true;
        this.stickerMenuOpen = false;
    }

    /**
     * Shares without the progress dialog or the save counter. The image is written synchronously
     * on the UI thread, so the screen waits while it is written, and an ACTION_SEND chooser is
     * then opened for the PNG Uri. Each share writes a new file. Missing permissions start a
     * request and drop this share, and an IOException from saving ends in the same failure toast
     * that save uses.
     */
    public void share(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!HomeScreen.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    ActivityCompat.requestPermissions(this, this.mediaPermissions, this.permissionRequestCode);
                    return;
                }
                Uri photoUri = saveImageToStorage();
                StringBuilder builder = new StringBuilder();
                builder.append("==========photoURI==========");
                builder.append(photoUri);
                Intent shareIntent = new Intent("android.intent.action.SEND");
                // setFlags replaces any flags set before it, so the read grant has to be added
                // after this line.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra("android.intent.extra.STREAM", photoUri);
                // Grants read access to the receiver picked in the chooser through the intent
                // itself; the loop below adds explicit grants.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                Intent chooser = Intent.createChooser(shareIntent, "Share File");
                // Each app that can take the share is explicitly granted read and write access to
                // the Uri.
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivity(chooser);
            } else if (!HomeScreen.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, this.storagePermissions, this.permissionRequestCode);
            } else {
                Uri photoUri = saveImageToStorage();
                StringBuilder builder = new StringBuilder();
                builder.append("==========photoURI==========");
                builder.append(photoUri);
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra("android.intent.extra.STREAM", photoUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                Intent chooser = Intent.createChooser(shareIntent, "Share File");
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivity(chooser);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.frame_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Feeds the frame list with one row per entry of frameImages, each showing a thumbnail from
     * the app's assets through Picasso, and a tap applies that frame to this activity. The
     * constructor also records the screen size, a Picasso LruCache and a preferences handle.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        Context context;
        DisplayMetrics metrics;
        private LruCache thumbnailCache;
        SharedPreferences framePrefs;
        int screenHeight;
        int screenWidth;

        public FrameAdapter(Context context) {
            this.context = context;
            this.thumbnailCache = new LruCache(LandScapeEdit.this);
            // Filled in pixels from the window service's default display on the next line.
            this.metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(this.metrics);
            this.screenHeight = this.metrics.heightPixels;
            this.screenWidth = this.metrics.widthPixels;
            this.framePrefs = context.getSharedPreferences("FramePrefs", Context.MODE_PRIVATE);
        }

        @Override
        public int getItemCount() {
            return LandScapeEdit.this.frameImages.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindThumbnail((FrameViewHolder) viewHolder, position);
        }

        public void bindThumbnail(FrameViewHolder holder, int position) {
            String imagePath = "file:///android_asset/l_thumbs/" + (position + 1) + ".jpg";
            Picasso.with(this.context).load(imagePath).into(holder.thumbnailView);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.list_frame_item, viewGroup, false);
            return new FrameViewHolder(itemView);
        }

        /**
         * Holds one thumbnail and turns a tap on it into a frame choice.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView thumbnailView;

            public FrameViewHolder(View view) {
                super(view);
                this.thumbnailView = view.findViewById(R.id.thumbnail_view);
                this.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is stored on FramesTypeList so that code reading
                        // selectedFrame sees the last choice. The scale type and overlay are then
                        // updated as in onCreate, and the panel is closed.
                        int adapterPosition = FrameViewHolder.this.getAdapterPosition();
                        FramesTypeList.selectedFrame = adapterPosition;
                        if (adapterPosition == 8 || adapterPosition == 24 || adapterPosition == 34 || adapterPosition == 35 || adapterPosition == 51 || adapterPosition == 54) {
                            LandScapeEdit.this.photoView.setScaleType(ImageView.ScaleType.FIT_START);
                        } else if (adapterPosition == 2 || adapterPosition == 7 || adapterPosition == 15 || adapterPosition == 42) {
                            LandScapeEdit.this.photoView.setScaleType(ImageView.ScaleType.FIT_END);
                        } else {
                            LandScapeEdit.this.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        // Positions run from 0 to getItemCount() - 1, which is the length of
                        // frameImages, so each one indexes this array directly.
                        LandScapeEdit.this.frameOverlay.setImageResource(LandScapeEdit.this.frameImages[adapterPosition]);
                        LandScapeEdit.this.framePanel.setVisibility(View.GONE);
                        LandScapeEdit.this.frameMenuOpen = false;
                    }
                });
            }
        }
    }

    /**
     * Spinner adapter over the font file names. Both the closed spinner and its drop-down rows
     * show the word "Book" in the font at that position, loaded from assets on each call.
     */
    public class FontAdapter extends ArrayAdapter {
        public FontAdapter(Context context, int layoutRes, String[] fonts) {
            super(context, layoutRes, fonts);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createFontView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createFontView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row on each call; the font file name itself is never displayed.
         */
        public View createFontView(int position, View convertView, ViewGroup parent) {
            View view = LandScapeEdit.this.getLayoutInflater().inflate(R.layout.custom_spinner_item, parent, false);
            TextView textView = view.findViewById(R.id.text1);
            textView.setText("Book");
            textView.setTypeface(Typeface.createFromAsset(LandScapeEdit.this.getAssets(), LandScapeEdit.this.fontFiles[position]));
            return view;

        }
    }

    /**
     * BaseAdapter over frameImages for a Gallery. Each cell is a 200 by 200 pixel ImageView
     * stretched with FIT_XY, loaded by Picasso from the drawable resource and given the theme's
     * gallery item background.
     */
    public class GalleryAdapter extends BaseAdapter {
        private final Activity host;
        private ImageView cellImage;
        int backgroundRes;

        /**
         * getItem and getItemId return fixed values, so a caller has to work from the position
         * itself.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public GalleryAdapter(Activity host) {
            this.host = host;
            // Reads the galleryItemBackground attribute of GalleryTheme; if the theme lacks it,
            // the fallback value is passed on as given. recycle releases the TypedArray, which
            // must not be used afterwards.
            TypedArray typedArray = LandScapeEdit.this.obtainStyledAttributes(R.styleable.GalleryTheme);
            this.backgroundRes = typedArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 1);
            typedArray.recycle();
        }

        @Override
        public int getCount() {
            return LandScapeEdit.this.frameImages.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            // With no view to reuse, a new ImageView with 3 px padding is made and its holder is
            // stored as its tag; a reused view returns its holder from that tag.
            if (convertView == null) {
                holder = new GridViewHolder();
                this.cellImage = new ImageView(this.host);
                this.cellImage.setPadding(3, 3, 3, 3);
                holder.image = this.cellImage;
                holder.image.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // Picasso loads the frame drawable by resource id into the holder's image.
            Picasso.with(this.host).load(LandScapeEdit.this.frameImages[position]).into(holder.image);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.image.setLayoutParams(new Gallery.LayoutParams(200, 200));
            holder.image.setBackgroundResource(this.backgroundRes);
            return this.cellImage;
        }

        /**
         * Holds the cell's ImageView so that a recycled view can be found again through its tag.
         */
        private class GridViewHolder {
            ImageView image;

            private GridViewHolder() {
            }
        }
    }

}
