package com.gardatix.bookphotoframes.frames.portrait;

import F.J_2;
import F.a0_2;

import common.DrawableIds;
import common.ImageFilters;
import common.LayoutIds;
import common.LocaleManager;
import common.MimeTypes;
import common.StringIds;
import common.StyleableIds;
import common.TextOverlayView;
import common.ViewIds;

import colorpicker.ColorPicker;

import stickers.DeleteIconEvent;
import stickers.DrawableSticker;
import stickers.StickerEvent;
import stickers.StickerIcon;
import stickers.ZoomIconEvent;

import a1.t_2;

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

import b1.f_2;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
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

import touch.DragTouchListener;
import x.g_2;

public class PortraitEdit extends Activity implements View.OnClickListener
{
    ImageView frameImage;
    ImageView photoImage;

    ImageView effectGrayscaleThumb;
    ImageView effectDesaturateThumb;
    ImageView effectOriginalThumb;
    ImageView effectTintThumb;
    ImageView effectRedThumb;
    ImageView effectContrastThumb;
    ImageView effectSaturateThumb;

    Global app;
    RecyclerView frameList;
    FrameThumbAdapter frameAdapter;

    FrameLayout canvasContainer;
    TextOverlayView textOverlay;
    private StickerView stickerView;

    FrameGalleryAdapter galleryAdapter;
    private String savedPath;

    private Uri savedUri;
    ProgressDialog saveDialog;
    ProgressDialog effectDialog;
    ProgressDialog loadingDialog;

    View framePanel;
    View effectPanel;
    View stickerPanel;

    EditText textInput;
    Spinner fontSpinner;
    ImageButton colorButton;

    /**
     * Used below API 33. From 33 on, mediaPermissions is requested instead, since
     * READ_MEDIA_IMAGES covers image access there.
     */
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    /**
     * These flags mirror the visibility of the three panels. The select methods keep at most one
     * of them true, and any code that hides a panel must clear its flag too.
     */
    boolean framePanelVisible = false;
    boolean effectPanelVisible = false;
    boolean stickerPanelVisible = false;
    private int exitCounter = 0;
    /**
     * onRequestPermissionsResult compares against the literal 101, so this value and that check
     * must change together.
     */
    int permissionRequestCode = 101;
    private ArrayList selectedPhotos = new ArrayList();

    /**
     * The spinner position and app.getFontIndex() index this array, so an index must stay within
     * 0..7 and the order sets the order of the spinner rows.
     */
    String[] fontFiles =
            {
                    "1.ttf", "2.ttf", "3.ttf", "4.ttf",
                    "5.ttf", "6.ttf", "7.ttf", "8.ttf"
            };

    /**
     * Indexed by FramesTypeList.selectedFrame and by thumbnail adapter position. FrameThumbAdapter
     * loads asset thumbnail (index + 1).jpg for each slot, so the order here must match
     * p_thumbs/1.jpg through 20.jpg.
     */
    Integer[] frameResIds =
            {
                    DrawableIds.frame1, DrawableIds.frame2, DrawableIds.frame3, DrawableIds.frame4,
                    DrawableIds.frame5, DrawableIds.frame6, DrawableIds.frame7, DrawableIds.frame8,
                    DrawableIds.frame9, DrawableIds.frame10, DrawableIds.frame11, DrawableIds.frame12,
                    DrawableIds.frame13, DrawableIds.frame14, DrawableIds.frame15, DrawableIds.frame16,
                    DrawableIds.frame17, DrawableIds.frame18, DrawableIds.frame19, DrawableIds.frame20
            };

    ImageFilters imageFilters = new ImageFilters();

    private void onColorClick(View view)
    {
        openColorPicker();
    }

    /**
     * Every branch starts from app.getBitmap(), the stored unfiltered photo, so effects replace
     * each other instead of stacking. The saturate branch filters the view rather than producing a
     * new bitmap. That is why applyEffectDelayed clears the view's colour filter before any effect
     * runs. The final cancel expects effectDialog to have been created by applyEffectDelayed.
     */
    private void applyEffect(int effectId)
    {
        if (effectId == ViewIds.grayscaleThumb)
        {
            Bitmap applied = toWarmTone(app.getBitmap());
            photoImage.setImageBitmap(applied);
        } else if (effectId == ViewIds.desaturateThumb)
        {
            Bitmap desatured = toGrayscale(app.getBitmap());
            photoImage.setImageBitmap(desatured);
        } else if (effectId == ViewIds.originalThumb)
        {
            Bitmap original = app.getBitmap();
            photoImage.setImageBitmap(original);
        } else if (effectId == ViewIds.tintThumb)
        {
            Bitmap applied = imageFilters.applyTint(app.getBitmap(), 80);
            photoImage.setImageBitmap(applied);
        } else if (effectId == ViewIds.redThumb)
        {
            Bitmap applied = imageFilters.applyColor(app.getBitmap(), 255.0, 0.0, 0.0);
            photoImage.setImageBitmap(applied);
        } else if (effectId == ViewIds.contrastThumb)
        {
            Bitmap applied = imageFilters.applyContrast(app.getBitmap(), 64);
            photoImage.setImageBitmap(applied);
        } else if (effectId == ViewIds.saturateThumb)
        {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            photoImage.setColorFilter(filter);
        }
        effectDialog.cancel();
    }

    /**
     * The Handler in applyEffectDelayed is created on the UI thread, so this already runs there.
     * runOnUiThread keeps view access on the UI thread if it is called from elsewhere.
     */
    private void postApplyEffect(int effectId)
    {
        runOnUiThread(() -> applyEffect(effectId));
    }

    /**
     * Copies the four inset values onto the view's padding in setPadding's left, top, right,
     * bottom order and returns the same insets object.
     */
    private static a0_2 applyInsetPadding(View view, a0_2 insetsCompat)
    {
        g_2 systemBars = insetsCompat.f(a0_2.l_2.b());
        view.setPadding(systemBars.a, systemBars.b, systemBars.c, systemBars.d);
        return insetsCompat;
    }

    /**
     * Cannot be dismissed except through the rate button. The market: Uri is tried first, and the
     * web store page is used when no app handles it.
     */
    private void showRateDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.rateDialogLayout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView rateTextView = (TextView) dialogView.findViewById(ViewIds.rateButtonId);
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

    public void saveCurrentImage()
    {
        class SaveImageTask extends AsyncTask
        {
            protected String saveImage(String... filePath)
            {
                try
                {
                    // On IOException the trace is printed and savedUri keeps whatever it held
                    // before. Post-execute still runs and shows the saved toast.
                    savedUri = writeBitmapToStorage();
                    StringBuilder builder = new StringBuilder();
                    builder.append("========saveUri=========");
                    builder.append(savedUri);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                // Always returns null, so finishSave receives null as its result.
                return null;
            }

            /**
             * Counts saves in "saved_frequency" under "Rate_Preferences". The rate dialog appears
             * on the 3rd and 6th save while "rate_status" is still "0", and on those saves the
             * full-screen viewer is not opened. From the 7th save on, "rate_status" is "1", so the
             * prompt never returns. Example: counts 1, 2, 4, 5 and 7+ open the viewer; 3 and 6
             * show the dialog.
             */
            protected void finishSave(String saveResult)
            {
                super.onPostExecute(saveResult);
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        saveDialog.setCancelable(true);
                        saveDialog.dismiss();
                        Toast.makeText(PortraitEdit.this, getResources().getString(StringIds.savedToast), Toast.LENGTH_SHORT).show();
                    }
                });

                SharedPreferences prefs = getSharedPreferences("Rate_Preferences", 0);
                SharedPreferences.Editor editor = prefs.edit();
                int frequency = prefs.getInt("saved_frequency", 0) + 1;
                editor.putInt("saved_frequency", frequency);
                editor.apply();

                SharedPreferences settings = getSharedPreferences("Rate_Preferences", 0);
                // apply() updates the in-memory preferences at once, so this read already sees the
                // value written just above, even before the disk write finishes.
                int savedFrequency = settings.getInt("saved_frequency", 0);

                if (savedFrequency > 6)
                {
                    SharedPreferences prefs2 = getSharedPreferences("Rate_Preferences", 0);
                    SharedPreferences.Editor editor2 = prefs2.edit();
                    editor2.putString("rate_status", "1");
                    editor2.apply();
                }

                SharedPreferences prefs3 = getSharedPreferences("Rate_Preferences", 0);
                if ((prefs3.getInt("saved_frequency", 0) == 3 || prefs3.getInt("saved_frequency", 0) == 6) && prefs3.getString("rate_status", "0").equals("0"))
                {
                    showRateDialog();
                } else
                {
                    Global editorApp = (Global) getApplication();
                    editorApp.setSavedUri(savedUri);
                    Intent intent = new Intent(PortraitEdit.this, FullScreenActivity.class);
                    intent.putExtra("image", savedPath);
                    startActivity(intent);
                }
            }

            protected Object doInBackground(Object[] objectArr)
            {
                return saveImage((String[]) objectArr);
            }

            protected void onPostExecute(Object obj)
            {
                finishSave((String) obj);
            }

            protected void onPreExecute()
            {
                super.onPreExecute();
                saveDialog = new ProgressDialog(PortraitEdit.this);
                saveDialog.setMessage(getResources().getString(StringIds.savingMessage));
                saveDialog.setCancelable(false);
                saveDialog.show();
            }
        }
        new SaveImageTask().execute("");
    }

    public Uri writeBitmapToStorage() throws IOException
    {
        Uri uri = null;
        Bitmap bitmap = null;
        FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.captureAreaId);
        String fileName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";

        // ARGB_8888 uses 4 bytes per pixel: a 1080 x 1440 area needs about 6.2 MB while it is
        // held.
        bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        frameLayout.draw(new Canvas(bitmap));

        savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                File.separator + getString(StringIds.photoFolderName) + File.separator + fileName;

        OutputStream fos = null;
        File resolver = null;
        // RELATIVE_PATH and MediaStore inserts without direct file paths need API 29, so older
        // versions write straight into the public Pictures folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ContentResolver cr = getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(StringIds.galleryFolderName));
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            // insert returns null when the record cannot be created. Turning that into IOException
            // lets callers handle it like any other write failure.
            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");
            fos = cr.openOutputStream(uri);
        } else
        {
            String savedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() +
                    File.separator + getString(StringIds.galleryFolderName);
            File dir = new File(savedImagePath);
            // mkdir creates only the last folder level and its result is ignored. If the folder is
            // still missing, FileOutputStream throws FileNotFoundException, which is an
            // IOException.
            if (!dir.exists())
                dir.mkdir();
            resolver = new File(dir, fileName);
            fos = new FileOutputStream(resolver);
        }
        try
        {
            // PNG is lossless, so the quality value 100 is ignored. A false return is turned into
            // IOException after the finally block closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                throw new IOException("Failed to save bitmap.");
            fos.flush();
        } finally
        {
            if (fos != null)
                fos.close();
        }
        if (resolver != null)
        {
            MediaScannerConnection.scanFile(this,
                    new String[]{resolver.toString()}, null, null);
            uri = Uri.fromFile(resolver);
        }
        return uri;
    }

    /**
     * Clears any colour filter left by the saturate effect, shows the progress dialog, and only
     * then posts the effect 1000 ms later on this thread's Handler. The delay lets the dialog draw
     * before the pixel work occupies the UI thread.
     */
    void applyEffectDelayed(int effectId)
    {
        photoImage.clearColorFilter();
        effectDialog = new ProgressDialog(this);
        effectDialog.setTitle(getResources().getString(StringIds.effectDialogTitle));
        effectDialog.setMessage(getResources().getString(StringIds.effectMessage));
        effectDialog.show();
        new Handler().postDelayed(() -> postApplyEffect(effectId), 1000);
    }

    /**
     * The dialog cannot be cancelled by Back or an outside touch, so only its two buttons close
     * it. Confirm also finishes this activity.
     */
    public void showExitDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.exitDialogLayout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        FrameLayout layout = dialogView.findViewById(ViewIds.exitLayoutId);
        TextView title = (TextView) dialogView.findViewById(ViewIds.exitTitleId);
        TextView message = (TextView) dialogView.findViewById(ViewIds.exitMessageId);
        TextView cancelButton = (TextView) dialogView.findViewById(ViewIds.cancelExitId);
        TextView confirmButton = (TextView) dialogView.findViewById(ViewIds.confirmExitId);

        title.setText(getResources().getString(StringIds.exitTitle));
        message.setText(getResources().getString(StringIds.exitMessage));
        cancelButton.setText(getResources().getString(StringIds.stayButton));
        confirmButton.setText(getResources().getString(StringIds.exitButton));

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
     * Starts from the stored text colour. A pick updates the dialog button and app, but the
     * overlay changes only when Apply is pressed.
     */
    public void openColorPicker()
    {
        int currentColor = app.getTextColor();
        ColorPicker picker = new ColorPicker(
                this, currentColor, new ColorPicker.OnColorSelectedListener()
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
     * Builds a warm-toned copy of the bitmap as a new ARGB_8888 bitmap of the same size and leaves
     * the source untouched. The per-pixel loop below sets every pixel of the result, so the final
     * colours come from the loop alone.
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
                // Integer average of the three channels, truncated: (200 + 100 + 30) / 3 = 110, so
                // that pixel becomes (150, 130, 110) after the boosts below.
                int avg = (r + g + b) / 3;
                // Warm tint: boost red and green slightly
                int warmR = avg + warmBoost;
                // warmBoost / 2 is integer division, so green gets +20 while red gets +40. Blue is
                // only the average, which is at most 255, so it needs no clamp.
                int warmG = avg + warmBoost / 2;
                int warmB = avg;
                if (warmR > 255) warmR = 255;
                if (warmG > 255) warmG = 255;
                // Color.rgb always writes alpha 255, so transparent source pixels come out opaque.
                // This loop makes width * height getPixel/setPixel calls on the calling thread.
                warmBitmap.setPixel(i, j, Color.rgb(warmR, warmG, warmB));
            }
        }
        return warmBitmap;
    }

    /**
     * The last argument, 532, must equal the request code tested in onActivityResult, or the
     * picked photos are never loaded.
     */
    public void addImage(View view)
    {
        f_2.i()
                .n(1)
                .o(selectedPhotos)
                .k(MimeTypes.IMAGE)
                .l(getResources().getString(StringIds.pickImageTitle))
                .m(5)
                .q(10)
                .p(b1.g_2.FOLDER_SPAN, 3)
                .p(b1.g_2.DETAIL_SPAN, 4)
                .h(false)
                .e(true)
                .s(false)
                .r(false)
                .g(true)
                .f(true)
                .y(Color.WHITE)
                .j(this, 532);
    }

    /**
     * Each call adds a new sticker, so tapping twice places two copies. addSticker2 to
     * addSticker20 follow the same pattern with their own drawables.
     */
    public void addSticker1(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker1);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker10(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker10);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker11(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker11);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker12(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker12);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker13(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker13);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker14(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker14);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker15(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker15);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker16(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker16);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker17(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker17);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker18(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker18);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker19(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker19);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker2(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker2);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker20(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker20);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker3(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker3);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker4(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker4);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker5(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker5);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker6(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker6);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker7(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker7);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker8(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker8);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    public void addSticker9(View view)
    {
        Drawable stickerDrawable = v.a_2.c(this, DrawableIds.sticker9);
        DrawableSticker sticker = new DrawableSticker(stickerDrawable);
        stickerView.addSticker(sticker);
    }

    /**
     * Opens the text dialog pre-filled with the current overlay text, trimmed. Font and colour
     * choices go into app as soon as they are made, so Cancel keeps them for the next Apply and
     * leaves only the overlay text unchanged.
     */
    public void addtxt(View view)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(LayoutIds.textDialogLayout);
        dialog.setCancelable(false);

        textInput = (EditText) dialog.findViewById(ViewIds.textInputId);
        textInput.setText("" + textOverlay.getText().toString().trim());
        dialog.setTitle(getResources().getString(StringIds.textDialogTitle));
        dialog.show();

        fontSpinner = (Spinner) dialog.findViewById(ViewIds.fontSpinnerId);
        colorButton = (ImageButton) dialog.findViewById(ViewIds.colorButtonId);
        FontSpinnerAdapter fontAdapter = new FontSpinnerAdapter(this, LayoutIds.fontItemLayout, fontFiles);
        fontSpinner.setAdapter(fontAdapter);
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

        final TextView textView = (TextView) dialog.findViewById(ViewIds.titleLabelId);
        textView.setText(getResources().getString(StringIds.textLabel));

        TextView fontView = (TextView) dialog.findViewById(ViewIds.subtitleLabelId);
        fontView.setText(getResources().getString(StringIds.fontLabel));

        final ImageButton imageButton = (ImageButton) colorButton;
        imageButton.setOnClickListener(v -> onColorClick(v));

        Button cancelButton = (Button) dialog.findViewById(ViewIds.cancelButtonId);
        cancelButton.setText(getResources().getString(StringIds.cancelText));
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        Button applyButton = (Button) dialog.findViewById(ViewIds.confirmButtonId);
        applyButton.setText(getResources().getString(StringIds.applyText));
        applyButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                textOverlay.setTextColor(app.getTextColor());
                // The stored font index must be within 0..7 for fontFiles.
                Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[app.getFontIndex()]);
                textOverlay.setTypeface(typeface);
                String inputText = textInput.getText().toString().trim();
                textOverlay.setText(inputText);
                dialog.dismiss();
            }
        });

        // The size and drag listener are set every time the dialog opens, even if it is then
        // cancelled.
        textOverlay.setTextSize(58);
        textOverlay.setOnTouchListener(new DragTouchListener());
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Wrapping here applies the locale before onCreate inflates layouts and reads strings.
        super.attachBaseContext(LocaleManager.wrap(base));
    }

    /**
     * Any result other than RESULT_OK is ignored. For request 532, selectedPhotos is replaced by
     * the returned list. Each Uri is resolved to a file path through the DATA column and loaded
     * with Glide. Each finished load replaces the shown photo, so with several entries the last
     * load to complete is the one that stays.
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
            selectedPhotos.clear();
            ArrayList parcelableExtra = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
            selectedPhotos.addAll(parcelableExtra);
            if (selectedPhotos.size() != 0)
            {
                for (int i = 0; i < selectedPhotos.size(); i++)
                {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query((Uri) selectedPhotos.get(i), projection, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();
                    Uri imageUri = Uri.fromFile(new File(filePath));
                    try
                    {
                        // Glide loads asynchronously and delivers the bitmap on the main thread.
                        // This try catches only exceptions raised while starting the load, not
                        // failures of the load itself.
                        Glide.with(this).asBitmap().load(imageUri).into(new l0.g_2()
                        {
                            @Override
                            public void e(Object resource, m0.b_2 transition)
                            {
                                setLoadedBitmap((Bitmap) resource, transition);
                            }

                            public void setLoadedBitmap(Bitmap bitmap, m0.b_2 transition)
                            {
                                // The stored bitmap is the source every effect in applyEffect
                                // reads, so a newly picked photo also resets the effect base.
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

    @Override
    public void onBackPressed()
    {
        // While exitCounter is zero or below, Back opens the exit dialog instead of leaving.
        int counter = exitCounter;
        if (counter <= 0)
        {
            showExitDialog();
        } else
        {
            super.onBackPressed();
        }
    }

    /**
     * Effect thumbnails go through the delayed path. Any click routed here also closes the frame
     * and effect panels and clears their flags.
     */
    public void onClick(View view)
    {
        ImageFilters filters = new ImageFilters();
        int viewId = view.getId();
        if (viewId == ViewIds.resetButton)
        {
            frameImage.setImageResource(DrawableIds.reset);
        }
        if (viewId == ViewIds.grayscaleThumb || viewId == ViewIds.desaturateThumb ||
                viewId == ViewIds.originalThumb || viewId == ViewIds.tintThumb ||
                viewId == ViewIds.redThumb || viewId == ViewIds.contrastThumb ||
                viewId == ViewIds.saturateThumb)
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

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutIds.activityMain);
        FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.rootLayout);

        J_2.s0(findViewById(ViewIds.rootView),
                (view, windowInsets) -> applyInsetPadding(view, windowInsets));

        // The permission request does not block, so the screen finishes setting up whether or not
        // access is granted.
        if (Build.VERSION.SDK_INT >= 33)
        {
            if (!HomeScreen.hasPermissions(this, mediaPermissions))
            {
                u.a_2.j(this, mediaPermissions, permissionRequestCode);
            }
        } else if (!HomeScreen.hasPermissions(this, storagePermissions))
        {
            u.a_2.j(this, storagePermissions, permissionRequestCode);
        }

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(StringIds.loadingMessage));
        loadingDialog.setCancelable(false);

        frameList = (RecyclerView) findViewById(ViewIds.frameRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(layoutManager);
        frameAdapter = new FrameThumbAdapter(getApplicationContext());
        frameList.setAdapter(frameAdapter);

        framePanel = findViewById(ViewIds.framePanelId);
        effectPanel = findViewById(ViewIds.effectPanelId);
        stickerPanel = findViewById(ViewIds.stickerPanelId);
        framePanel.setVisibility(View.GONE);
        effectPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);

        LinearLayout toolbarLayout = (LinearLayout) findViewById(ViewIds.toolbarLayout);
        toolbarLayout.setVisibility(View.VISIBLE);

        stickerView = (StickerView) findViewById(ViewIds.stickerViewId);
        StickerIcon deleteIcon = new StickerIcon(v.a_2.c(this, DrawableIds.deleteIcon), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon flipIcon = new StickerIcon(v.a_2.c(this, DrawableIds.flipIcon), 3);
        flipIcon.setIconEvent(new FlipIconEvent());
        StickerIcon zoomIcon = new StickerIcon(v.a_2.c(this, DrawableIds.zoomIcon), 1);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, flipIcon, zoomIcon));

        effectGrayscaleThumb = (ImageView) findViewById(ViewIds.grayscaleThumb);
        effectDesaturateThumb = (ImageView) findViewById(ViewIds.desaturateThumb);
        effectOriginalThumb = (ImageView) findViewById(ViewIds.originalThumb);
        effectTintThumb = (ImageView) findViewById(ViewIds.tintThumb);
        effectRedThumb = (ImageView) findViewById(ViewIds.redThumb);
        effectContrastThumb = (ImageView) findViewById(ViewIds.contrastThumb);
        effectSaturateThumb = (ImageView) findViewById(ViewIds.saturateThumb);
        effectGrayscaleThumb.setOnClickListener(this);
        effectDesaturateThumb.setOnClickListener(this);
        effectOriginalThumb.setOnClickListener(this);
        effectTintThumb.setOnClickListener(this);
        effectRedThumb.setOnClickListener(this);
        effectContrastThumb.setOnClickListener(this);
        effectSaturateThumb.setOnClickListener(this);

        galleryAdapter = new FrameGalleryAdapter(this);
        textOverlay = new TextOverlayView(getApplicationContext());
        canvasContainer = (FrameLayout) findViewById(ViewIds.canvasContainerId);
        // addView appends after the existing children, so the text overlay is drawn above the
        // frame and photo.
        canvasContainer.addView(textOverlay);
        frameImage = (ImageView) findViewById(ViewIds.frameImageId);
        photoImage = (ImageView) findViewById(ViewIds.photoImageId);
        // app must be assigned before the next line reads the bitmap and before any handler that
        // uses it.
        app = (Global) getApplication();
        photoImage.setImageBitmap(app.getBitmap());
        photoImage.setOnTouchListener(new DragTouchListener());
        // -1 is MATCH_PARENT for both sides. The margins are raw pixels, not dp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.setMargins(20, 10, 20, 10);
        photoImage.setLayoutParams(params);

        // A static index shared with FramesTypeList. It must be within 0..19 or the array access
        // throws.
        int frameIndex = FramesTypeList.selectedFrame;
        frameImage.setImageResource(frameResIds[frameIndex]);
        stickerView.setup();
        stickerView.setStickerListener(new StickerView.StickerListener()
        {
            public void onStickerAdded(StickerEvent event)
            {
            }

            public void onStickerClicked(StickerEvent event)
            {
            }

            public void onStickerDeleted(StickerEvent event)
            {
            }

            // Clearing the flag together with hiding the panel keeps selectSticker's next tap
            // opening the panel rather than closing it.
            public void onStickerDragFinished(StickerEvent event)
            {
                stickerPanel.setVisibility(View.GONE);
                stickerPanelVisible = false;
            }

            public void onStickerTouchedDown(StickerEvent event)
            {
            }

            public void onStickerZoomFinished(StickerEvent event)
            {
            }

            public void onStickerFlipped(StickerEvent event)
            {
            }

            public void onStickerDoubleTapped(StickerEvent event)
            {
            }
        });
    }

    protected void onDestroy()
    {
        // System.gc only hints at a collection and gives no guarantee memory is freed before
        // destruction.
        System.gc();
        super.onDestroy();
    }

    /**
     * Only the first result is checked, which belongs to the first permission in the requested
     * array. An empty array, as with an interrupted request, is treated as a refusal. The dialog
     * does not retry the request; it only offers the app's settings page.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 101)
        {
            if (grantResults.length <= 0 || grantResults[0] != 0)
            {
                new AlertDialog.Builder(this).setTitle(StringIds.permissionTitle).setMessage(StringIds.permissionMessage).setPositiveButton(StringIds.settingsButton, new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialogInterface, int i)
                    {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(268435456);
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
     * When permissions are missing, this only requests them and returns. Nothing resumes the save
     * after they are granted, so the user must tap again.
     */
    public void save(View view)
    {
        if (Build.VERSION.SDK_INT >= 33)
        {
            if (!HomeScreen.hasPermissions(this, mediaPermissions))
            {
                u.a_2.j(this, mediaPermissions, permissionRequestCode);
            } else
            {
                saveCurrentImage();
            }
        } else if (!HomeScreen.hasPermissions(this, storagePermissions))
        {
            u.a_2.j(this, storagePermissions, permissionRequestCode);
        } else
        {
            saveCurrentImage();
        }
    }

    public void selectSticker(View view)
    {
        boolean isVisible = stickerPanelVisible;
        if (isVisible)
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

    public void selecteffect(View view)
    {
        boolean isVisible = effectPanelVisible;
        if (isVisible)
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

    public void selectframe(View view)
    {
        boolean isVisible = framePanelVisible;
        if (isVisible)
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
     * IOException ends the share with only a stack trace. The two version branches differ only in
     * the permission set checked, so changes to one must be copied to the other.
     */
    public void share(View view)
    {
        if (Build.VERSION.SDK_INT >= 33)
        {
            if (!HomeScreen.hasPermissions(this, mediaPermissions))
            {
                u.a_2.j(this, mediaPermissions, permissionRequestCode);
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
                    shareIntent.setType("image/jpg");

                    Intent chooser = Intent.createChooser(shareIntent, "Share File");
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                            chooser, PackageManager.MATCH_DEFAULT_ONLY);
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
                }
            }
        } else if (!HomeScreen.hasPermissions(this, storagePermissions))
        {
            u.a_2.j(this, storagePermissions, permissionRequestCode);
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
                shareIntent.setType("image/jpg");

                Intent chooser = Intent.createChooser(shareIntent, "Share File");
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                        chooser, PackageManager.MATCH_DEFAULT_ONLY);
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
            }
        }
    }

    /**
     * Every row shows the word "Book" in the font at that position. A new row view is inflated and
     * the typeface loaded from assets on each call.
     */
    public class FontSpinnerAdapter extends ArrayAdapter
    {
        public View buildFontItemView(int position, View convertView, ViewGroup parent)
        {
            View view = getLayoutInflater().inflate(LayoutIds.fontItemLayout, parent, false);
            TextView textView = (TextView) view.findViewById(ViewIds.fontNameId);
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

        /**
         * The TypedArray is recycled right after reading. When the attribute is missing, the
         * resource id falls back to 1.
         */
        public FrameGalleryAdapter(Activity activity)
        {
            this.activity = activity;
            TypedArray typedArray = obtainStyledAttributes(StyleableIds.GalleryStyleable);
            backgroundResId = typedArray.getResourceId(StyleableIds.galleryBackground, 1);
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
            t_2.q(activity).i(frameResIds[position]).c(holder.thumbView);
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
            // Position 0 maps to p_thumbs/1.jpg, so each asset file number is one more than its
            // index in frameResIds.
            String imagePath = "file:///android_asset/p_thumbs/" + (position + 1) + ".jpg";
            t_2.q(context).l(imagePath).c(holder.thumbImage);
        }

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View itemView = LayoutInflater.from(context).inflate(LayoutIds.frameItemLayout, viewGroup, false);
            return new ThumbHolder(itemView);
        }

        public FrameThumbAdapter(Context context)
        {
            this.context = context;
            metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            density = metrics.density;
            prefs = context.getSharedPreferences("FramePrefs", 0);
        }

        public class ThumbHolder
                extends RecyclerView.ViewHolder
        {
            RoundedImageView thumbImage;

            public ThumbHolder(View itemView)
            {
                super(itemView);
                thumbImage = (RoundedImageView) itemView.findViewById(ViewIds.frameThumbId);
                thumbImage.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // Stores the clicked position, as returned by l(), in the static
                        // selectedFrame so the next opening of this screen starts with it. It then
                        // shows that frame and closes the panel.
                        int position = FramesTypeList.selectedFrame = l();
                        frameImage.setImageResource(frameResIds[position]);
                        framePanel.setVisibility(View.GONE);
                        framePanelVisible = false;
                    }
                });
            }
        }
    }
}
