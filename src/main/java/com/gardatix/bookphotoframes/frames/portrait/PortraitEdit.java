/*
 * Runs a photo-editing screen that shows a picked photo under a chosen frame drawable, with
 * movable stickers, one text overlay and colour effects. It saves or shares the composed area as a
 * PNG. The source photo lives in the Global application object: onActivityResult stores each
 * picked image there, and every effect except the saturate one rebuilds from that stored bitmap,
 * so those effects replace each other instead of stacking. The text colour and font index also
 * live in Global; the colour picker and font spinner write them and Apply in the text dialog reads
 * them. Saving and sharing both snapshot the captureAreaId layout through writeBitmapToStorage,
 * save on an AsyncTask worker and share on the UI thread. Three panels toggle through shared
 * visibility flags that several methods keep in step with the views.
 */
package com.gardatix.bookphotoframes.frames.portrait;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.gardatix.bookphotoframes.R;
import tools.ImageFilters;
import androidx.core.app.ActivityCompat;
import common.LocaleManager;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import tools.OverlayTextView;
import photopicker.SpanType;

import colorpicker.ColorPickerDialog;

import stickers.DeleteIconEvent;
import stickers.StickerDrawable;
import stickers.StickerEntry;
import stickers.StickerIcon;
import com.gardatix.bookphotoframes.sticker.ZoomIconEvent;

import com.squareup.picasso.Picasso;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import photopicker.PhotoPicker;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardatix.bookphotoframes.FullImageView;
import com.gardatix.bookphotoframes.FullScreenActivity;
import com.gardatix.bookphotoframes.Global;
import com.gardatix.bookphotoframes.HomeScreen;
import com.gardatix.bookphotoframes.frames.FramesTypeList;
import com.gardatix.bookphotoframes.sticker.FlipIconEvent;
import com.gardatix.bookphotoframes.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import touch.StickerTouchListener;
import androidx.core.graphics.Insets;

/**
 * Only the seven effect thumbnails are wired to onClick in onCreate; the other public methods
 * taking a View use none of its fields and act on the activity's own state.
 */
public class PortraitEdit extends Activity implements View.OnClickListener
{
    /**
     * Shows one frameResIds entry. onCreate sets it from FramesTypeList.selectedFrame, a thumbnail
     * click sets it to the clicked frame, and reset sets it to frame1.
     */
    ImageView frameImage;
    /**
     * Displays either the Global bitmap or an effect result built from it; the saturate effect
     * acts on this view's colour filter instead of its bitmap.
     */
    ImageView photoImage;

    /**
     * All seven thumbnails register this activity as their listener, and their ids are what
     * onClick and applyEffect branch on.
     */
    ImageView effectGrayscaleThumb;
    ImageView effectDesaturateThumb;
    ImageView effectOriginalThumb;
    ImageView effectTintThumb;
    ImageView effectRedThumb;
    ImageView effectContrastThumb;
    ImageView effectSaturateThumb;

    /**
     * Global application object holding the source bitmap, text colour and font index; assigned in
     * onCreate, so every method using it needs onCreate to have run.
     */
    Global app;
    RecyclerView frameList;
    FrameThumbAdapter frameAdapter;

    /**
     * Parent of textOverlay, which onCreate adds to it in code.
     */
    FrameLayout canvasContainer;
    OverlayTextView textOverlay;
    private StickerView stickerView;

    FrameGalleryAdapter galleryAdapter;
    /**
     * Written by writeBitmapToStorage on every call and read by finishSave as the image extra for
     * the full-screen viewer.
     */
    private String savedPath;

    /**
     * Set only by the save task, then handed to Global in finishSave before the viewer opens.
     */
    private Uri savedUri;
    /**
     * saveDialog is created in onPreExecute and dismissed in finishSave; effectDialog is created
     * per effect click and cancelled at the end of applyEffect.
     */
    ProgressDialog saveDialog;
    ProgressDialog effectDialog;
    ProgressDialog loadingDialog;

    /**
     * Toggled by the three select methods; the frame and effect panels are also closed by onClick
     * and the sticker panel by a finished sticker drag.
     */
    View framePanel;
    View effectPanel;
    View stickerPanel;

    /**
     * Rebound to the newest text dialog's views on each addtxt call.
     */
    EditText textInput;
    Spinner fontSpinner;
    ImageButton colorButton;

    /**
     * Permission sets chosen by API level: storagePermissions below TIRAMISU and mediaPermissions
     * from it. Both include CAMERA, and every request in this class sends a whole set.
     */
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    /**
     * Mirror the visibility of the three panels; each method that hides or shows a panel also sets
     * its flag, so the toggles read the right state.
     */
    boolean framePanelVisible = false;
    boolean effectPanelVisible = false;
    boolean stickerPanelVisible = false;
    /**
     * Read only by onBackPressed and starts at 0.
     */
    private int exitCounter = 0;
    /**
     * Every permission request here uses this code, and onRequestPermissionsResult acts only on
     * it.
     */
    int permissionRequestCode = 101;
    /**
     * Raw list of picked image Uris; onActivityResult clears and refills it, and addImage passes
     * it to setSelected.
     */
    private ArrayList selectedPhotos = new ArrayList();

    /**
     * Asset font file names, indexed by spinner position and by the font index stored in Global;
     * eight entries, so valid indexes are 0 to 7.
     */
    String[] fontFiles =
            {
                    "1.ttf", "2.ttf", "3.ttf", "4.ttf",
                    "5.ttf", "6.ttf", "7.ttf", "8.ttf"
            };

    /**
     * Twenty frame drawables at indexes 0 to 19, indexed by FramesTypeList.selectedFrame and by
     * thumbnail positions. Their count also sets the item count of both adapters.
     */
    Integer[] frameResIds =
            {
                    R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4,
                    R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8,
                    R.drawable.frame9, R.drawable.frame10, R.drawable.frame11, R.drawable.frame12,
                    R.drawable.frame13, R.drawable.frame14, R.drawable.frame15, R.drawable.frame16,
                    R.drawable.frame17, R.drawable.frame18, R.drawable.frame19, R.drawable.frame20
            };

    /**
     * Used by the tint, red and contrast branches of applyEffect.
     */
    ImageFilters imageFilters = new ImageFilters();

    /**
     * Click target of the colour button in the text dialog.
     */
    private void onColorClick(View view)
    {
        openColorPicker();
    }

    /**
     * Runs on the UI thread after applyEffectDelayed, which must have created effectDialog first,
     * since every path ends by cancelling it. Each bitmap branch reads app.getBitmap() afresh, so
     * choosing red after tint gives red over the original photo, not over the tinted one. The
     * grayscaleThumb id runs toWarmTone and the desaturateThumb id runs toGrayscale. An id that
     * matches no branch only cancels the dialog.
     */
    private void applyEffect(int effectId)
    {
        if (effectId == R.id.grayscaleThumb)
        {
            Bitmap applied = toWarmTone(app.getBitmap());
            photoImage.setImageBitmap(applied);
        } else if (effectId == R.id.desaturateThumb)
        {
            Bitmap desatured = toGrayscale(app.getBitmap());
            photoImage.setImageBitmap(desatured);
        } else if (effectId == R.id.originalThumb)
        {
            Bitmap original = app.getBitmap();
            photoImage.setImageBitmap(original);
        } else if (effectId == R.id.tintThumb)
        {
            Bitmap applied = imageFilters.applyBrightness(app.getBitmap(), 80);
            photoImage.setImageBitmap(applied);
        } else if (effectId == R.id.redThumb)
        {
            Bitmap applied = imageFilters.applyColorFilter(app.getBitmap(), 255.0, 0.0, 0.0);
            photoImage.setImageBitmap(applied);
        } else if (effectId == R.id.contrastThumb)
        {
            Bitmap applied = imageFilters.applyColorDepth(app.getBitmap(), 64);
            photoImage.setImageBitmap(applied);
        } else if (effectId == R.id.saturateThumb)
        {
            // Unlike the other branches this makes no new bitmap. It sets a zero-saturation filter
            // on the view, drawn over whatever bitmap the view shows, even an earlier effect's
            // result. The filter stays until applyEffectDelayed clears it on the next effect
            // click.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            photoImage.setColorFilter(filter);
        }
        // Effect work runs on the UI thread, so the dialog stays up until the chosen branch has
        // returned.
        effectDialog.cancel();
    }

    /**
     * Called from the Handler in applyEffectDelayed, whose runnable already runs on the main
     * thread, so runOnUiThread calls applyEffect at once instead of queuing it.
     */
    private void postApplyEffect(int effectId)
    {
        runOnUiThread(() -> applyEffect(effectId));
    }

    /**
     * Pads the root view by the system bar insets, so a 24 px top bar gives 24 px of top padding,
     * then returns the insets as received.
     */
    private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insetsCompat)
    {
        Insets systemBars = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insetsCompat;
    }

    /**
     * Shows a dialog that back presses and outside taps cannot close, so the only way out is
     * tapping tvRate. That tap dismisses the dialog and opens this package's store page through a
     * market: link. When no activity handles market:, it falls back to the https store page.
     */
    private void showRateDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.rate_popup_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView rateTextView = dialogView.findViewById(R.id.tvRate);
        final View.OnClickListener clickListener = new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
                final String packageName = getApplicationContext().getPackageName();
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                }
            }
        };
        rateTextView.setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * Saves the composed image off the UI thread. onPreExecute shows a blocking progress dialog,
     * doInBackground writes the PNG, and onPostExecute reports the result, counts the save and
     * opens either the rate dialog or the full-screen viewer. Each call starts a new task with its
     * own dialog.
     */
    public void saveCurrentImage()
    {
        // Raw AsyncTask, so its three callbacks take Object and forward to the typed helpers
        // saveImage and finishSave.
        class SaveImageTask extends AsyncTask
        {
            protected String saveImage(String... filePath)
            {
                try
                {
                    // On IOException the trace is printed and the result is not null, so
                    // finishSave reports the failure instead of the saved toast.
                    savedUri = writeBitmapToStorage();
                    StringBuilder builder = new StringBuilder();
                    builder.append("========saveUri=========");
                    builder.append(savedUri);
                } catch (IOException e)
                {
                    e.printStackTrace();
                    return e.toString();
                }
                // Returns null after a save, so finishSave receives null as its result.
                return null;
            }

            protected void finishSave(String saveResult)
            {
                super.onPostExecute(saveResult);
                if (saveResult != null)
                {
                    saveDialog.dismiss();
                    Toast.makeText(PortraitEdit.this, R.string.frame_save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // finishSave runs from onPostExecute on the UI thread, so this runnable runs at
                // once, before the counter below is updated.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        saveDialog.setCancelable(true);
                        saveDialog.dismiss();
                        Toast.makeText(PortraitEdit.this, getResources().getString(R.string.frame_saved), Toast.LENGTH_SHORT).show();
                    }
                });

                // Counts successful saves in Rate_Preferences; a first save reads the default 0
                // and stores 1.
                SharedPreferences prefs = getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                int frequency = prefs.getInt("saved_frequency", 0) + 1;
                editor.putInt("saved_frequency", frequency);
                editor.apply();

                // apply() writes to disk later but updates the shared in-memory preferences at
                // once, so this fresh read already sees the new count.
                SharedPreferences settings = getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                int savedFrequency = settings.getInt("saved_frequency", 0);

                // From the seventh save on, rate_status becomes 1, which keeps the rate dialog
                // from showing again.
                if (savedFrequency > 6)
                {
                    SharedPreferences prefs2 = getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = prefs2.edit();
                    editor2.putString("rate_status", "1");
                    editor2.apply();
                }

                SharedPreferences prefs3 = getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                // Shows the rate dialog instead of the viewer on the third and sixth saves while
                // rate_status is still the default 0. Trace: saves 1, 2, 4 and 5 open the viewer,
                // 3 and 6 show the dialog, and from 7 on the count is never 3 or 6, so the viewer
                // opens.
                if ((prefs3.getInt("saved_frequency", 0) == 3 || prefs3.getInt("saved_frequency", 0) == 6) && prefs3.getString("rate_status", "0").equals("0"))
                {
                    showRateDialog();
                } else
                {
                    // The viewer gets the saved Uri through Global and the file path as the image
                    // extra; savedUri was set in doInBackground, which AsyncTask finishes before
                    // this callback.
                    Global editorApp = (Global) getApplication();
                    editorApp.setSavedUri(savedUri);
                    Intent intent = new Intent(PortraitEdit.this, FullScreenActivity.class);
                    intent.putExtra("image", savedPath);
                    startActivity(intent);
                }
            }

            /**
             * execute receives its String[] argument as the varargs array itself, so this cast to
             * String[] holds.
             */
            protected Object doInBackground(Object[] objectArr)
            {
                return saveImage((String[]) objectArr);
            }

            protected void onPostExecute(Object obj)
            {
                finishSave((String) obj);
            }

            /**
             * Runs on the UI thread before doInBackground; the dialog is non-cancelable, so it
             * cannot be dismissed while the file is written.
             */
            protected void onPreExecute()
            {
                super.onPreExecute();
                saveDialog = new ProgressDialog(PortraitEdit.this);
                saveDialog.setMessage(getResources().getString(R.string.frame_save));
                saveDialog.setCancelable(false);
                saveDialog.show();
            }
        }
        new SaveImageTask().execute(new String[]{""});
    }

    /**
     * Renders the captureAreaId layout into an ARGB_8888 bitmap and writes it as a PNG under
     * Pictures/<app name>. From Android Q the file goes through a MediaStore insert and the
     * insert's Uri is returned. Below Q it is written as a plain file and the Uri comes from
     * FullImageView.getOrInsertMediaUri. It can be called from any thread, because the draw is
     * handed to the UI thread. Every call writes a new file and resets savedPath.
     */
    public Uri writeBitmapToStorage() throws IOException
    {
        Uri uri = null;
        FrameLayout frameLayout = findViewById(R.id.captureAreaId);
        // Names the file from the current time in milliseconds, so calls at least a millisecond
        // apart get distinct names.
        String fileName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";

        // Width and height come from the layout's last measure; createBitmap rejects zero with
        // IllegalArgumentException, which is not an IOException.
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Views may only be drawn on the UI thread; a save calls this from a worker thread, which
        // waits for the snapshot.
        FutureTask<Void> snapshot = new FutureTask<>(() -> frameLayout.draw(canvas), null);
        // When called on the UI thread, as share does, runOnUiThread runs the task inline, so
        // get() returns at once instead of waiting on a thread that is itself blocked.
        runOnUiThread(snapshot);
        try
        {
            snapshot.get();
        } catch (InterruptedException | ExecutionException e)
        {
            throw new IOException(e);
        }

        savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                File.separator + getString(R.string.app_name) + File.separator + fileName;

        OutputStream fos = null;
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ContentResolver cr = getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
            // The MediaStore row is created first and its Uri is opened for writing; a null Uri
            // means the insert failed and becomes an IOException.
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");
            fos = cr.openOutputStream(uri);
        } else
        {
            String savedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() +
                    File.separator + getString(R.string.app_name);
            File dir = new File(savedImagePath);
            // mkdir creates only this last level. If the public Pictures directory is missing too,
            // the folder is not made and the FileOutputStream below throws FileNotFoundException,
            // an IOException.
            if (!dir.exists())
                dir.mkdir();
            file = new File(dir, fileName);
            fos = new FileOutputStream(file);
        }
        try
        {
            // PNG is lossless, so the quality value 100 has no effect. A false return becomes an
            // IOException, and the finally block closes the stream on both paths.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                throw new IOException("Failed to save bitmap.");
            fos.flush();
        } finally
        {
            if (fos != null)
                fos.close();
        }
        // file is set only in the pre-Q branch; from Q the Uri from insert is already the result.
        if (file != null)
        {
            MediaScannerConnection.scanFile(this,
                    new String[]{file.toString()}, null, null);
            // Intents may not carry file Uris from API 24 on, so the file is handed on through its
            // media store row.
            uri = FullImageView.getOrInsertMediaUri(this, file);
        }
        return uri;
    }

    /**
     * Entry point for an effect click. It clears any saturate filter a previous click left, shows
     * the progress dialog and runs applyEffect one second later on the main thread.
     */
    void applyEffectDelayed(int effectId)
    {
        photoImage.clearColorFilter();
        effectDialog = new ProgressDialog(this);
        effectDialog.setTitle(getResources().getString(R.string.effect_title));
        effectDialog.setMessage(getResources().getString(R.string.effect_applying));
        effectDialog.show();
        // The 1000 ms delay lets the dialog draw before applyEffect blocks the main thread while
        // it builds the bitmap.
        new Handler().postDelayed(() -> postApplyEffect(effectId), 1000);
    }

    /**
     * Shows a confirm dialog that cannot be cancelled by back or an outside tap; Yes dismisses it
     * and finishes the activity, No only dismisses it.
     */
    public void showExitDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.activity_exit_dailog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        FrameLayout layout = dialogView.findViewById(R.id.exit_container);
        TextView title = dialogView.findViewById(R.id.tvTitle);
        TextView message = dialogView.findViewById(R.id.tvSubTitle);
        TextView cancelButton = dialogView.findViewById(R.id.tvNo);
        TextView confirmButton = dialogView.findViewById(R.id.tvYes);

        title.setText(getResources().getString(R.string.exit_title));
        message.setText(getResources().getString(R.string.exit_subtitle));
        cancelButton.setText(getResources().getString(R.string.exit_no));
        confirmButton.setText(getResources().getString(R.string.exit_yes));

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the picker at the colour stored in Global. A pick updates the dialog's swatch and the
     * stored colour, but the text overlay takes the colour only when Apply in addtxt is pressed.
     * Here it is reached from colorButton's click in addtxt, which binds colorButton first.
     */
    public void openColorPicker()
    {
        int currentColor = app.getTextColor();
        ColorPickerDialog picker = new ColorPickerDialog(
                this, currentColor, new ColorPickerDialog.OnColorSelectedListener()
        {
            @Override
            public void onColorSelected(int selectedColor)
            {
                colorButton.setBackgroundColor(selectedColor);
                app.setTextColor(selectedColor);
            }
        });
        picker.show();
    }

    /**
     * Returns a new bitmap of the same size drawn through a zero-saturation colour matrix. Each
     * pixel becomes a weighted grey of its red, green and blue, alpha is kept, and the input
     * bitmap is left as it was.
     */
    public Bitmap toGrayscale(Bitmap bitmap)
    {
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Bitmap grayscale = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grayscale);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        p.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, p);
        return grayscale;
    }

    /**
     * Returns a new bitmap the size of the input in which every pixel is rebuilt from the average
     * of its channels, with red raised by 40 and green by 20, giving a warm monochrome. The loops
     * read and write one pixel per call, so a 1000 by 1000 photo costs a million getPixel and a
     * million setPixel calls on the main thread.
     */
    public Bitmap toWarmTone(Bitmap bitmap)
    {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Bitmap warmBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(warmBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        float scale = 0.3F;
        colorMatrix.setScale(scale, scale, scale, 1.0F);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        int warmBoost = 40;
        for (int i = 0; i < width; i++)
        {
            for (int j = 0; j < height; j++)
            {
                int pixel = bitmap.getPixel(i, j);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                // Integer average: pixel (100, 150, 200) gives avg 150, so warmR is 190, warmG is
                // 170 (40 / 2 is 20) and warmB is 150.
                int avg = (r + g + b) / 3;
                // Warm tint: boost red and green slightly
                int warmR = avg + warmBoost;
                int warmG = avg + warmBoost / 2;
                int warmB = avg;
                // Only red and green can pass 255. White gives avg 255, so warmR 295 and warmG 275
                // are cut to 255, while warmB equals avg and stays in range.
                if (warmR > 255) warmR = 255;
                if (warmG > 255) warmG = 255;
                // Color.rgb sets alpha to 255, so transparent pixels in the source come out
                // opaque.
                warmBitmap.setPixel(i, j, Color.rgb(warmR, warmG, warmB));
            }
        }
        return warmBitmap;
    }

    /**
     * Starts the photo picker with request code 532, which onActivityResult must match; the
     * current selectedPhotos list goes to setSelected.
     */
    public void addImage(View view)
    {
        PhotoPicker.builder()
                .setMode(1)
                .setSelected(selectedPhotos)
                .setToolbarColor(R.color.colorPrimaryDark)
                .setTitle(getResources().getString(R.string.select_imge))
                .setMaxCount(5)
                .setPageSize(10)
                .setSpan(SpanType.FOLDER_SPAN, 3)
                .setSpan(SpanType.DETAIL_SPAN, 4)
                .setShowCamera(false)
                .setShowFolders(true)
                .setShowVideos(false)
                .setShowGifs(false)
                .setPreviewEnabled(true)
                .setCountVisible(true)
                .setImageSize(-1)
                .start(this, 532);
    }

    /**
     * Adds one new sticker wrapping the sticker1 drawable, and each tap adds another copy. The
     * other addStickerN methods do the same with their own sticker resource and differ in nothing
     * else.
     */
    public void addSticker1(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker1);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker10(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker10);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker11(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker11);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker12(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker12);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker13(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker13);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker14(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker14);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker15(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker15);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker16(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker16);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker17(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker17);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker18(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker18);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker19(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker19);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker2(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker2);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker20(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker20);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker3(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker3);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker4(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker4);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker5(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker5);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker6(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker6);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker7(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker7);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker8(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker8);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker9(View view)
    {
        Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker9);
        StickerDrawable sticker = new StickerDrawable(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    /**
     * Builds the text dialog anew on each call and rebinds textInput, fontSpinner and colorButton
     * to its views. Font and colour choices are written to Global as soon as they are made. Apply
     * copies the stored colour, the font from fontFiles and the trimmed text onto textOverlay.
     * Cancel only closes the dialog, and the stored choices stay.
     */
    public void addtxt(View view)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_textinput);
        dialog.setCancelable(false);

        textInput = dialog.findViewById(R.id.text_input);
        // Prefills with the current overlay text, trimmed, so reopening the dialog edits the
        // existing text instead of starting empty.
        textInput.setText("" + textOverlay.getText().toString().trim());
        dialog.setTitle(getResources().getString(R.string.addborder));
        dialog.show();

        fontSpinner = dialog.findViewById(R.id.fontspinner);
        colorButton = dialog.findViewById(R.id.colorPicker);
        // Each spinner row shows a sample word in the font at its position; the index stored in
        // Global must stay within 0 to 7 to fit fontFiles.
        FontSpinnerAdapter fontAdapter = new FontSpinnerAdapter(this, R.layout.custom_spinner_item, fontFiles);
        fontSpinner.setAdapter(fontAdapter);
        // Starts at the stored font, so the spinner's first selection callback keeps it.
        fontSpinner.setSelection(app.getFontIndex());
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id)
            {
                app.setFontIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView adapterView)
            {
            }
        });
        colorButton.setBackgroundColor(app.getTextColor());

        final TextView fontLabel = dialog.findViewById(R.id.fontname);
        fontLabel.setText(getResources().getString(R.string.choose_font));

        TextView colorLabel = dialog.findViewById(R.id.colorname);
        colorLabel.setText(getResources().getString(R.string.choose_color));

        // The colour button opens the picker, whose result goes to Global and the swatch, not to
        // the overlay.
        colorButton.setOnClickListener(v -> onColorClick(v));

        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        cancelButton.setText(getResources().getString(R.string.cancel_text));
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        Button applyButton = dialog.findViewById(R.id.btnAdvancedOptions);
        applyButton.setText(getResources().getString(R.string.add_text));
        applyButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                textOverlay.setTextColor(app.getTextColor());
                // Loads the typeface from assets on every Apply, using the index the spinner last
                // stored.
                Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[app.getFontIndex()]);
                textOverlay.setTypeface(typeface);
                String inputText = textInput.getText().toString().trim();
                // A blank input leaves the overlay with empty text.
                textOverlay.setText(inputText);
                dialog.dismiss();
            }
        });

        // Runs on every addtxt call, right after the dialog is built, not on Apply. The size is
        // set to 58 and a new StickerTouchListener replaces the overlay's previous one each time.
        textOverlay.setTextSize(58);
        textOverlay.setOnTouchListener(new StickerTouchListener());
    }

    /**
     * Resources and strings for this activity resolve through the context returned by
     * LocaleManager.wrap.
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(LocaleManager.wrap(base));
    }

    /**
     * Handles only request code 532 with RESULT_OK; other results return early. For each picked
     * Uri it looks up the DATA file path, loads the image with Glide and stores the bitmap in
     * Global and the photo view. The loads finish asynchronously, so with several picks each
     * completion overwrites the one before and the last to finish is shown.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
        {
            return;
        }
        if (requestCode == 532 && resultCode == RESULT_OK)
        {
            // Replaces the previous pick instead of extending it, so selectedPhotos mirrors the
            // latest result.
            selectedPhotos.clear();
            ArrayList pickedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
            selectedPhotos.addAll(pickedPhotos);
            if (selectedPhotos.size() != 0)
            {
                for (int i = 0; i < selectedPhotos.size(); i++)
                {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // Queries only the DATA column and reads the first row; the path is then
                    // turned back into a file Uri for Glide.
                    Cursor cursor = getContentResolver().query((Uri) selectedPhotos.get(i), projection, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();
                    Uri imageUri = Uri.fromFile(new File(filePath));
                    try
                    {
                        // Glide decodes off the main thread and calls onResourceReady on it, so
                        // the view update below happens there.
                        Glide.with(this).asBitmap().load(imageUri).into(new SimpleTarget()
                        {
                            @Override
                            public void onResourceReady(Object resource, Transition transition)
                            {
                                setLoadedBitmap((Bitmap) resource, transition);
                            }

                            public void setLoadedBitmap(Bitmap bitmap, Transition transition)
                            {
                                // Storing the bitmap in Global makes it the base for later effects
                                // and replaces the view's bitmap, although a saturate filter set
                                // earlier stays on the view until the next effect click.
                                app.setBitmap(bitmap);
                                photoImage.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * With exitCounter at zero or below, back opens the exit dialog instead of closing; a positive
     * value would give the default back behaviour.
     */
    @Override
    public void onBackPressed()
    {
        if (exitCounter <= 0)
        {
            showExitDialog();
        } else
        {
            super.onBackPressed();
        }
    }

    /**
     * Once a photo is picked, effect thumbnails go through the delayed path. Any click routed here
     * also closes the frame and effect panels and clears their flags.
     */
    public void onClick(View view)
    {
        int viewId = view.getId();
        // Reset shows frame1 but leaves FramesTypeList.selectedFrame unchanged, so the next
        // opening of this screen starts from whatever index it holds.
        if (viewId == R.id.resetButton)
        {
            frameImage.setImageResource(R.drawable.frame1);
        }
        // Effect ids pass only when a photo is in Global, so an effect click with no photo only
        // closes the panels.
        if (app.getBitmap() != null && (viewId == R.id.grayscaleThumb || viewId == R.id.desaturateThumb ||
                viewId == R.id.originalThumb || viewId == R.id.tintThumb ||
                viewId == R.id.redThumb || viewId == R.id.contrastThumb ||
                viewId == R.id.saturateThumb))
        {
            applyEffectDelayed(view.getId());
        }
        if (framePanelVisible)
        {
            framePanelVisible = false;
            framePanel.setVisibility(View.GONE);
        }
        if (effectPanelVisible)
        {
            effectPanelVisible = false;
            effectPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the screen in this order: inset padding, a permission request when needed, the frame
     * list, hidden panels, sticker icons, effect listeners, the text overlay, then the photo and
     * frame. app is read from getApplication before photoImage uses it. The frame index from
     * FramesTypeList.selectedFrame must be within 0 to 19 to index frameResIds.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_portrait_edit);
        FrameLayout frameLayout = findViewById(R.id.rootLayout);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView),
                (view, windowInsets) -> applyInsetPadding(view, windowInsets));

        // From TIRAMISU the media set is requested, below it the storage set, each only when
        // HomeScreen.hasPermissions returns false. The answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (!HomeScreen.hasPermissions(this, mediaPermissions))
            {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            }
        } else if (!HomeScreen.hasPermissions(this, storagePermissions))
        {
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
        }

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.frame_loading));
        loadingDialog.setCancelable(false);

        frameList = findViewById(R.id.frameRecycler);
        // Horizontal strip of frame thumbnails; a tap changes frameImage and closes framePanel.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(layoutManager);
        frameAdapter = new FrameThumbAdapter(getApplicationContext());
        frameList.setAdapter(frameAdapter);

        framePanel = findViewById(R.id.framePanelId);
        effectPanel = findViewById(R.id.effectPanelId);
        stickerPanel = findViewById(R.id.stickerPanelId);
        // Panels start hidden, matching the false flags, so the first select call on each one
        // opens it.
        framePanel.setVisibility(View.GONE);
        effectPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);

        LinearLayout toolbarLayout = findViewById(R.id.toolbarLayout);
        toolbarLayout.setVisibility(View.VISIBLE);

        stickerView = findViewById(R.id.stickerViewId);
        // Each icon pairs a drawable and a position value with its event object, and setIcons
        // receives all three in one list.
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 3);
        flipIcon.setIconEvent(new FlipIconEvent());
        StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 1);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, flipIcon, zoomIcon));

        effectGrayscaleThumb = findViewById(R.id.grayscaleThumb);
        effectDesaturateThumb = findViewById(R.id.desaturateThumb);
        effectOriginalThumb = findViewById(R.id.originalThumb);
        effectTintThumb = findViewById(R.id.tintThumb);
        effectRedThumb = findViewById(R.id.redThumb);
        effectContrastThumb = findViewById(R.id.contrastThumb);
        effectSaturateThumb = findViewById(R.id.saturateThumb);
        effectGrayscaleThumb.setOnClickListener(this);
        effectDesaturateThumb.setOnClickListener(this);
        effectOriginalThumb.setOnClickListener(this);
        effectTintThumb.setOnClickListener(this);
        effectRedThumb.setOnClickListener(this);
        effectContrastThumb.setOnClickListener(this);
        effectSaturateThumb.setOnClickListener(this);

        galleryAdapter = new FrameGalleryAdapter(this);
        // The overlay is created in code and appended to canvasContainer, above the children
        // already in it.
        textOverlay = new OverlayTextView(getApplicationContext());
        canvasContainer = findViewById(R.id.canvasContainerId);
        canvasContainer.addView(textOverlay);
        frameImage = findViewById(R.id.frameImageId);
        photoImage = findViewById(R.id.photoImageId);
        app = (Global) getApplication();
        // Shows the photo already in Global; if none is stored, the view stays empty until a pick.
        photoImage.setImageBitmap(app.getBitmap());
        photoImage.setOnTouchListener(new StickerTouchListener());
        // The margins are raw pixels, not dp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(20, 10, 20, 10);
        photoImage.setLayoutParams(params);

        int frameIndex = FramesTypeList.selectedFrame;
        frameImage.setImageResource(frameResIds[frameIndex]);
        stickerView.configure();
        stickerView.setOnStickerListener(new StickerView.OnStickerListener()
        {
            public void onStickerAdded(StickerEntry event)
            {
            }

            public void onStickerClicked(StickerEntry event)
            {
            }

            public void onStickerDeleted(StickerEntry event)
            {
            }

            // Finishing a sticker drag hides the sticker panel and clears its flag; the other
            // callbacks do nothing.
            public void onStickerDragFinished(StickerEntry event)
            {
                stickerPanel.setVisibility(View.GONE);
                stickerPanelVisible = false;
            }

            public void onStickerTouchedDown(StickerEntry event)
            {
            }

            public void onStickerZoomFinished(StickerEntry event)
            {
            }

            public void onStickerFlipped(StickerEntry event)
            {
            }

            public void onStickerDoubleTapped(StickerEntry event)
            {
            }
        });
    }

    protected void onDestroy()
    {
        System.gc();
        super.onDestroy();
    }

    /**
     * Checks only the first result. With mediaPermissions, granting READ_MEDIA_IMAGES but denying
     * CAMERA shows no dialog, while denying the first permission or getting an empty result array
     * shows it. The positive button opens this app's system settings page and Cancel only closes
     * the dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == permissionRequestCode)
        {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                new AlertDialog.Builder(this).setTitle(R.string.permission_dialog_title).setMessage(R.string.permission_dialog_message).setPositiveButton(R.string.permission_dialog_pbutton, new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialogInterface, int i)
                    {
                        // APPLICATION_DETAILS_SETTINGS with a package: Uri opens this app's
                        // details page, and NEW_TASK starts that page in its own task.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialogInterface, int i)
                    {
                    }
                }).setCancelable(false).create().show();
            }
        }
    }

    /**
     * When the photo permissions are missing, this only requests them and returns; CAMERA is not
     * needed. Nothing resumes the save after they are granted, so the user must tap again.
     */
    public void save(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (!HomeScreen.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES))
            {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            } else
            {
                // Returns at once; the write and the dialogs run through the AsyncTask.
                saveCurrentImage();
            }
        } else if (!HomeScreen.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
        } else
        {
            saveCurrentImage();
        }
    }

    /**
     * Toggles the sticker panel. Opening it hides the frame and effect panels and clears their
     * flags, so the three select methods leave at most one panel open.
     */
    public void selectSticker(View view)
    {
        if (stickerPanelVisible)
        {
            stickerPanel.setVisibility(View.GONE);
            stickerPanelVisible = false;
        } else
        {
            stickerPanel.setVisibility(View.VISIBLE);
            effectPanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
            effectPanelVisible = false;
            framePanelVisible = false;
            stickerPanelVisible = true;
        }
    }

    /**
     * Same toggle for the effect panel; onClick also closes it after any click routed there.
     */
    public void selecteffect(View view)
    {
        if (effectPanelVisible)
        {
            effectPanel.setVisibility(View.GONE);
            effectPanelVisible = false;
        } else
        {
            effectPanel.setVisibility(View.VISIBLE);
            framePanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            stickerPanelVisible = false;
            framePanelVisible = false;
            effectPanelVisible = true;
        }
    }

    /**
     * Same toggle for the frame panel, which a thumbnail tap in FrameThumbAdapter also closes.
     */
    public void selectframe(View view)
    {
        if (framePanelVisible)
        {
            framePanelVisible = false;
            framePanel.setVisibility(View.GONE);
        } else
        {
            framePanel.setVisibility(View.VISIBLE);
            effectPanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            effectPanelVisible = false;
            framePanelVisible = true;
            stickerPanelVisible = false;
        }
    }

    /**
     * Writes a new PNG on every call, on the calling thread, before opening the chooser. An
     * IOException ends the share with a stack trace and a toast. The two version branches differ
     * only in the permission set checked, so changes to one must be copied to the other.
     */
    public void share(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (!HomeScreen.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES))
            {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            } else
            {
                try
                {
                    // Runs on the UI thread, so the snapshot inside runs inline and the PNG is
                    // fully written before the chooser opens.
                    Uri photoUri = writeBitmapToStorage();
                    StringBuilder builder = new StringBuilder();
                    builder.append("==========photoURI==========");
                    builder.append(photoUri);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // EXTRA_STREAM carries the Uri, and FLAG_GRANT_READ_URI_PERMISSION lets the
                    // receiving app read it.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/png");

                    Intent chooser = Intent.createChooser(shareIntent, "Share File");
                    // Grants read and write on the Uri to the package of each activity that can
                    // take this send intent, found with MATCH_DEFAULT_ONLY.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                            shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList)
                    {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, photoUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivity(chooser);
                } catch (IOException e)
                {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.frame_save_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (!HomeScreen.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
        } else
        {
            try
            {
                Uri photoUri = writeBitmapToStorage();
                StringBuilder builder = new StringBuilder();
                builder.append("==========photoURI==========");
                builder.append(photoUri);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");

                Intent chooser = Intent.createChooser(shareIntent, "Share File");
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                        shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(chooser);
            } catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(this, R.string.frame_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows every spinner row, closed or in the dropdown, as the word Book set in the font file at
     * that position, so the list previews each font.
     */
    public class FontSpinnerAdapter extends ArrayAdapter
    {
        /**
         * Inflates a new row on every call without reusing convertView and loads the typeface from
         * assets each time; position must be within fontFiles.
         */
        public View buildFontItemView(int position, View convertView, ViewGroup parent)
        {
            View view = getLayoutInflater().inflate(R.layout.custom_spinner_item, parent, false);
            TextView textView = view.findViewById(R.id.text1);
            textView.setText("Book");
            Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[position]);
            textView.setTypeface(typeface);
            return view;
        }

        public FontSpinnerAdapter(Context context, int layoutRes, String[] fonts)
        {
            super(context, layoutRes, fonts);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return buildFontItemView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            return buildFontItemView(position, convertView, parent);
        }
    }

    /**
     * Serves the frame drawables as 200 by 200 pixel Gallery items, each loaded by Picasso over
     * the theme's gallery item background. getItem returns null and getItemId returns 0 for every
     * position.
     */
    public class FrameGalleryAdapter extends BaseAdapter
    {
        private final Activity activity;
        int backgroundResId;
        private ImageView cachedView;

        public Object getItem(int i)
        {
            return null;
        }

        public long getItemId(int i)
        {
            return 0L;
        }

        public FrameGalleryAdapter(Activity activity)
        {
            this.activity = activity;
            // Reads the galleryItemBackground resource from GalleryTheme, falling back to 1 when
            // the theme sets none, then recycles the TypedArray.
            TypedArray typedArray = obtainStyledAttributes(R.styleable.GalleryTheme);
            backgroundResId = typedArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 1);
            typedArray.recycle();
        }

        public int getCount()
        {
            return frameResIds.length;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            GalleryHolder holder;
            ImageView imageView;
            if (convertView == null)
            {
                holder = new GalleryHolder();
                cachedView = new ImageView(activity);
                cachedView.setPadding(3, 3, 3, 3);
                imageView = cachedView;
                holder.thumbView = imageView;
                imageView.setTag(holder);
            } else
            {
                holder = (GalleryHolder) convertView.getTag();
                imageView = cachedView;
            }
            // Picasso loads frameResIds[position] into the holder's view, stretched by FIT_XY to
            // the fixed 200 px square.
            Picasso.with(activity).load(frameResIds[position]).into(holder.thumbView);
            holder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.thumbView.setLayoutParams(new Gallery.LayoutParams(200, 200));
            holder.thumbView.setBackgroundResource(backgroundResId);
            return cachedView;
        }

        private class GalleryHolder
        {
            ImageView thumbView;
        }
    }

    /**
     * Feeds the horizontal frame strip: one item per frameResIds entry, each showing the asset
     * thumbnail numbered one above its position.
     */
    public class FrameThumbAdapter
            extends RecyclerView.Adapter
    {
        DisplayMetrics metrics;
        int screenHeight;
        int screenWidth;
        Context context;
        float density;
        SharedPreferences prefs;

        @Override
        public int getItemCount()
        {
            return frameResIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            bindThumb((ThumbHolder) viewHolder, position);
        }

        public void bindThumb(ThumbHolder holder, int position)
        {
            // Position 0 loads p_thumbs/1.jpg and position 19 loads p_thumbs/20.jpg, so thumbnail
            // n must show the frame at frameResIds[n - 1].
            String imagePath = "file:///android_asset/p_thumbs/" + (position + 1) + ".jpg";
            Picasso.with(context).load(imagePath).into(holder.thumbImage);
        }

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_frame_item, viewGroup, false);
            return new ThumbHolder(itemView);
        }

        /**
         * Reads the display size and density once, when the adapter is built, and opens the
         * FramePrefs preferences with the given context.
         */
        public FrameThumbAdapter(Context context)
        {
            this.context = context;
            metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            density = metrics.density;
            prefs = context.getSharedPreferences("FramePrefs", Context.MODE_PRIVATE);
        }

        /**
         * Holds the rounded thumbnail. Its click listener is set once per holder but reads the
         * adapter position on each tap, so a recycled holder picks the frame it currently shows.
         */
        public class ThumbHolder
                extends RecyclerView.ViewHolder
        {
            RoundedImageView thumbImage;

            public ThumbHolder(View itemView)
            {
                super(itemView);
                thumbImage = itemView.findViewById(R.id.thumbnail_view);
                thumbImage.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // Stores the clicked position, as returned by getAdapterPosition(), in the static
                        // selectedFrame so the next opening of this screen starts with it. It then
                        // shows that frame and closes the panel.
                        int position = FramesTypeList.selectedFrame = getAdapterPosition();
                        frameImage.setImageResource(frameResIds[position]);
                        framePanel.setVisibility(View.GONE);
                        framePanelVisible = false;
                    }
                });
            }
        }
    }
}
