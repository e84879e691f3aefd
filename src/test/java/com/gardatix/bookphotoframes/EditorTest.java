/*
 * Parameterized Robolectric tests that run every case once for each editor, portrait and
 * landscape. Native graphics mode gives bitmaps and canvases real pixels. Each row of editors()
 * gives the editor class, an id array the constructor unpacks by position, the seven effect
 * buttons, and whether dragging a sticker hides the sticker panel. Each test opens a fresh editor
 * through open(), drives it with clicks, touch events and dialogs, and checks pixels, visibility,
 * started intents, saved files and dialogs.
 */
package com.gardatix.bookphotoframes;

import static com.gardatix.bookphotoframes.TestSupport.addPhoto;
import static com.gardatix.bookphotoframes.TestSupport.picture;
import static com.gardatix.bookphotoframes.TestSupport.rgb;
import static com.gardatix.bookphotoframes.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardatix.bookphotoframes.frames.FramesTypeList;
import com.gardatix.bookphotoframes.frames.landscape.LandScapeEdit;
import com.gardatix.bookphotoframes.frames.portrait.PortraitEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import photopicker.PhotoPickerActivity;

/**
 * The editors' jobs, run through each editor as HomeScreen opens it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * The name pattern puts portrait or landscape into each test's name. Ids go in the
     * constructor's order: photo, frame, capture area, sticker view, three panels, frame list,
     * reset, text layer, then the first two frame drawables.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> editors() {
        return Arrays.asList(
                new Object[]{"portrait", PortraitEdit.class, new int[]{R.id.photoImageId, R.id.frameImageId,
                        R.id.captureAreaId, R.id.stickerViewId, R.id.framePanelId, R.id.effectPanelId, R.id.stickerPanelId,
                        R.id.frameRecycler, R.id.resetButton, R.id.canvasContainerId, R.drawable.frame1, R.drawable.frame2},
                        new int[]{R.id.grayscaleThumb, R.id.desaturateThumb, R.id.originalThumb, R.id.tintThumb,
                                R.id.redThumb, R.id.contrastThumb, R.id.saturateThumb}, true},
                new Object[]{"landscape", LandScapeEdit.class, new int[]{R.id.selectedImage, R.id.img_frame,
                        R.id.container, R.id.sticker_view, R.id.frame_scroll, R.id.effect_scroll, R.id.sticker_scroll,
                        R.id.select_border, R.id.default_frame, R.id.text_layer, R.drawable.lframe_1, R.drawable.lframe_10},
                        new int[]{R.id.effectOne, R.id.effectTwo, R.id.effectThree, R.id.effectFour, R.id.effectFive,
                                R.id.effectSix, R.id.effectSeven}, false});
    }

    private final Class<? extends Activity> editorClass;
    private final int photoId, frameId, captureId, stickerViewId, framePanelId, effectPanelId, stickerPanelId,
            frameListId, resetId, textLayerId, firstFrame, secondFrame;
    private final int[] effectIds;
    private final boolean closesStickersOnDrag;
    private Activity editor;

    /**
     * The name only labels the run. Each index of ids feeds one field, so both rows must keep the
     * same order.
     */
    public EditorTest(String name, Class<? extends Activity> editorClass, int[] ids, int[] effectIds, boolean closesStickersOnDrag) {
        this.editorClass = editorClass;
        photoId = ids[0];
        frameId = ids[1];
        captureId = ids[2];
        stickerViewId = ids[3];
        framePanelId = ids[4];
        effectPanelId = ids[5];
        stickerPanelId = ids[6];
        frameListId = ids[7];
        resetId = ids[8];
        textLayerId = ids[9];
        firstFrame = ids[10];
        secondFrame = ids[11];
        this.effectIds = effectIds;
        this.closesStickersOnDrag = closesStickersOnDrag;
    }

    @Before
    public void setUp() {
        TestSupport.phone(true);
    }

    private Activity open() {
        // Does what HomeScreen.openEditor does, since the static frame index would otherwise carry
        // over from an earlier test.
        FramesTypeList.selectedFrame = 0;
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before a test touches them.
        editor = Robolectric.buildActivity(editorClass).setup().get();
        return editor;
    }

    private Global app() {
        return (Global) editor.getApplication();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private void clickToolbar(String label) {
        // The toolbar is found by position: the content view's first child, then that child's
        // first child. Every child of the toolbar must be a Button, or the cast fails.
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        toolbar = (ViewGroup) toolbar.getChildAt(0);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (((Button) toolbar.getChildAt(i)).getText().toString().equals(label)) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        // Failing here stops a renamed label from turning into a test that silently clicks
        // nothing.
        throw new AssertionError("no button " + label);
    }

    private static int resId(ImageView view) {
        // Robolectric's drawable shadow reports the resource a drawable was made from, so frame
        // checks can compare ids instead of pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoFromThePickerShowsInTheChosenFrame() throws Exception {
        // Two one-colour photos go into the media store; the pick of list position 1 below is
        // expected to come back blue.
        Uri red = addPhoto("red.png", Color.RED);
        Uri blue = addPhoto("blue.png", Color.BLUE);
        open();
        clickToolbar("Photo");
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        // The list is the second child of the picker's root layout. The first child is clicked
        // after the item to end the pick and produce a result.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        ((ViewGroup) list.getParent()).getChildAt(0).performClick();
        // The picker's result is handed to the editor as the system would deliver it. The test
        // then polls until the shared bitmap is set, rather than assuming it is set at once.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> app().getBitmap() != null);
        ImageView photo = editor.findViewById(photoId);
        // Pixel 5,5 lies inside the one-colour photo, so blue shows that the second list item was
        // the one applied.
        assertEquals(Color.BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));

        clickToolbar("Photo");
        // Opening the picker again must preselect exactly the photo already chosen.
        ArrayList<Uri> preselected = shadowOf(editor).getNextStartedActivityForResult().intent
                .getParcelableArrayListExtra("SELECTED_PHOTOS");
        assertEquals(Arrays.asList(blue), preselected);

        ImageView frame = editor.findViewById(frameId);
        assertEquals(firstFrame, resId(frame));
        clickToolbar("Frames");
        assertEquals(View.VISIBLE, editor.findViewById(framePanelId).getVisibility());
        RecyclerView frames = editor.findViewById(frameListId);
        // Idling lets the RecyclerView lay out its items. The test then waits until the second
        // item has a thumbnail before tapping it.
        ShadowLooper.idleMainLooper();
        waitFor(() -> frames.getChildCount() > 1 && ((ImageView) frames.getChildAt(1)).getDrawable() != null);
        assertNotNull("thumbnail loaded", ((ImageView) frames.getChildAt(1)).getDrawable());
        // Tapping the second thumbnail must set the static index to 1, swap the frame drawable and
        // close the panel. Reset must bring back the first frame.
        frames.getChildAt(1).performClick();
        assertEquals(1, FramesTypeList.selectedFrame);
        assertEquals(secondFrame, resId(frame));
        assertEquals(View.GONE, editor.findViewById(framePanelId).getVisibility());
        click(resetId);
        assertEquals(firstFrame, resId(frame));
    }

    @Test
    public void eachEffectChangesThePhotoAsItSays() {
        open();
        click(effectIds[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Without a photo, the first effect must not open a dialog, even after a second of looper
        // time.
        assertNull("no photo yet, no effect", ShadowDialog.getLatestDialog());
        // A uniform 4x4 photo lets any one pixel stand for the whole result.
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(100, 150, 200));
        app().setBitmap(source);
        ImageView photo = editor.findViewById(photoId);
        // Expected colours come from rgb(100,150,200). Effect 3 gives the original. Effect 4 adds
        // 80 to each channel, with blue clamped at 255 (200+80=280). Effect 6 rounds each channel
        // down to a multiple of 64, e.g. 150-150%64=128. The 0 in slot 2 is never compared.
        int[] expected = {Color.rgb(190, 170, 150), 0, Color.rgb(100, 150, 200), Color.rgb(180, 230, 255),
                Color.rgb(255, 0, 0), Color.rgb(64, 128, 192)};
        for (int i = 0; i < 6; i++) {
            click(effectIds[i]);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            int pixel = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1);
            // Effect 2 only has to give equal channels between 130 and 160, not one exact gray.
            if (i == 1) {
                assertTrue("gray", Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel)
                        && Color.red(pixel) > 130 && Color.red(pixel) < 160);
            } else {
                assertEquals("effect " + (i + 1), expected[i], pixel);
            }
        }
        // Effect 7 works through the ImageView's colour filter rather than new pixels, and any
        // later effect must clear that filter.
        click(effectIds[6]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(photo.getColorFilter());
        click(effectIds[2]);
        assertNull("the next effect clears the view's filter", photo.getColorFilter());
        // The source still holds its colour after all the effects, so none of them edits the
        // shared bitmap in place.
        assertEquals(Color.rgb(100, 150, 200), source.getPixel(1, 1));
    }

    private MotionEvent touch(int action, float x, float y, long time) {
        // Only the event time changes between calls, and it is what double-tap timing compares.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    @Test
    public void stickerIsAddedDraggedAndTapped() {
        open();
        clickToolbar("Stickers");
        View panel = editor.findViewById(stickerPanelId);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup buttons = (ViewGroup) ((ViewGroup) panel).getChildAt(0);
        // The first button in the panel's first row adds a sticker at the middle of the sticker
        // view.
        buttons.getChildAt(0).performClick();
        View stickers = editor.findViewById(stickerViewId);
        int cx = stickers.getWidth() / 2, cy = stickers.getHeight() / 2;
        // The colour at the view's centre is read from a rendered picture. Full alpha there shows
        // something opaque was drawn.
        int stickerColor = rgb(picture(stickers).getPixel(cx, cy));
        assertTrue("sticker drawn", Color.alpha(picture(stickers).getPixel(cx, cy)) == 255);

        View capture = editor.findViewById(captureId);
        long t = SystemClock.uptimeMillis();
        // Events go to the capture area, so dispatch down to the stickers is part of the test. The
        // move is 50 px, the hypotenuse of 40 and 30.
        capture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy, t));
        capture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 40, cy + 30, t + 50));
        capture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + 40, cy + 30, t + 100));
        // This point is 20 px right of and below the sticker's new centre, so it lies inside the
        // moved sticker.
        assertEquals(stickerColor, rgb(picture(stickers).getPixel(cx + 40 + 20, cy + 30 + 20)));
        assertEquals(closesStickersOnDrag ? View.GONE : View.VISIBLE, panel.getVisibility());

        // After one click the panel may be shown or hidden depending on the editor, so a second
        // click is used only when needed to leave it visible.
        clickToolbar("Stickers");
        if (panel.getVisibility() != View.VISIBLE) {
            clickToolbar("Stickers");
        }
        // Two taps 100 ms apart on the moved sticker form a double tap. The panel state expected
        // afterwards is the reverse of the state after the drag.
        t += 1000;
        for (int i = 0; i < 2; i++) {
            capture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx + 40, cy + 30, t + i * 100));
            capture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + 40, cy + 30, t + i * 100 + 20));
        }
        assertEquals(closesStickersOnDrag ? View.VISIBLE : View.GONE, panel.getVisibility());
    }

    @Test
    public void textDialogSetsTextFontAndColour() {
        open();
        clickToolbar("Text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText("  Hello  ");
        Spinner fonts = dialog.findViewById(R.id.fontspinner);
        // Index 2 is the third font. Idling lets the spinner's selection callback run before the
        // colour is picked.
        fonts.setSelection(2);
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.colorPicker).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) colours.findViewById(android.R.id.content)).getChildAt(0);
        // The fifth swatch is green, and picking it must close the colour dialog.
        swatches.getChildAt(4).performClick();
        assertFalse(colours.isShowing());
        // This button must apply the text and close the dialog.
        dialog.findViewById(R.id.btnAdvancedOptions).performClick();
        assertFalse(dialog.isShowing());
        TextView overlay = (TextView) ((ViewGroup) editor.findViewById(textLayerId)).getChildAt(0);
        assertEquals("Hello", overlay.getText().toString());
        assertEquals(Color.GREEN, overlay.getCurrentTextColor());
        // Four narrow and four wide letters measure the same only in a monospaced face, which
        // shows the chosen font was applied.
        assertEquals("3.ttf is monospaced", overlay.getPaint().measureText("iiii"), overlay.getPaint().measureText("MMMM"), 0.01);
    }

    private File[] saved() {
        // listFiles returns null while the folder doesn't exist, which counts as no saved files.
        File[] files = TestSupport.folder().listFiles();
        return files == null ? new File[0] : files;
    }

    private static boolean ratePromptShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A rate prompt is recognised by the tvRate view inside the showing dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvRate) != null;
    }

    private void saveAndWait() {
        clickToolbar("Save");
        // A save ends either in the preview or in the rate prompt, so waiting for either one
        // covers every save.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null || ratePromptShown());
    }

    @Test
    public void saveWritesThePictureAndOpensThePreview() throws Exception {
        open();
        ArrayList<Boolean> drawnOnMain = new ArrayList<>();
        ((ViewGroup) editor.findViewById(captureId)).addView(new View(editor) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // Idling first lets the normal layout draws happen; clearing afterwards keeps only the
        // draw the save causes, and exactly one is expected.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        drawnOnMain.clear();
        saveAndWait();
        assertEquals("the snapshot is drawn on the main thread", Arrays.asList(true), drawnOnMain);
        File[] files = saved();
        assertEquals(1, files.length);
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        View capture = editor.findViewById(captureId);
        // The PNG must match the capture area's size in both dimensions.
        assertEquals(capture.getWidth(), png.getWidth());
        assertEquals(capture.getHeight(), png.getHeight());
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the file path under the image extra.
        assertEquals(files[0].getName(), new File(preview.getStringExtra("image")).getName());
        // The Uri kept in Global must resolve to a media-store row whose _data column holds the
        // saved file's absolute path.
        try (Cursor row = editor.getContentResolver().query(app().getSavedUri(), new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(files[0].getAbsolutePath(), row.getString(0));
        }
    }

    @Test
    public void aSaveThatFailsIsNotShownAsSaved() throws Exception {
        // A plain file is created at the folder's path, so the folder can't exist and writing into
        // it must fail.
        TestSupport.folder().getParentFile().mkdirs();
        TestSupport.folder().createNewFile();
        open();
        clickToolbar("Save");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A failed save must show the failure toast and must not open the preview.
        assertEquals(editor.getString(R.string.frame_save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void ratePromptComesOnTheThirdAndSixthSaveOnly() {
        open();
        // Index 0 stays unused so that prompts[n] holds the result of save n.
        boolean[] prompts = new boolean[8];
        for (int save = 1; save <= 7; save++) {
            // Resetting dialog tracking makes ratePromptShown see only a dialog from this save.
            ShadowDialog.reset();
            saveAndWait();
            prompts[save] = ratePromptShown();
            // Each save must either open the preview or show the prompt, never both.
            assertEquals("preview after save " + save, !prompts[save], shadowOf(editor).getNextStartedActivity() != null);
        }
        assertEquals("[false, false, false, true, false, false, true, false]", Arrays.toString(prompts));
        // The stored saved_frequency is rewritten to 2, and the next save must still show no
        // prompt. commit writes at once, so the editor reads the new value.
        editor.getSharedPreferences("Rate_Preferences", 0).edit().putInt("saved_frequency", 2).commit();
        ShadowDialog.reset();
        saveAndWait();
        assertFalse("never after the 7th", ratePromptShown());
        // Prompted saves still write their file, so eight saves leave eight files.
        assertEquals(8, saved().length);
    }

    @Test
    public void shareWritesAPngAndOffersItsUri() throws Exception {
        open();
        clickToolbar("Share");
        // Share starts a chooser that wraps the send intent. Its stream must decode as an image,
        // and the share writes one file.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(uri)));
        assertEquals(1, saved().length);

        // Setting SDK_INT to 28 reruns the share as it would run on that release.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        clickToolbar("Share");
        send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("API 24 to 28 refuse file Uris in intents", "content", uri.getScheme());
        assertNotNull(BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void refusedCameraStillLetsSaveAndShare() {
        // Only the camera is denied; saving and sharing must each still write a file.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        open();
        // Clearing the started activities keeps any intent from the editor's start-up out of the
        // later checks.
        shadowOf(editor).clearNextStartedActivities();
        saveAndWait();
        clickToolbar("Share");
        assertEquals(2, saved().length);
    }

    @Test
    public void withoutPermissionSaveAndShareOnlyAsk() {
        // With every permission in TestSupport's list denied, both buttons must only request
        // permissions: no file is written and no activity is started.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(TestSupport.PERMISSIONS);
        open();
        shadowOf(editor).clearNextStartedActivities();
        clickToolbar("Save");
        clickToolbar("Share");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, saved().length);
        assertNull(shadowOf(editor).getNextStartedActivity());
        // The request must hold the media-images permission and then the camera, in that order.
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(editor).getLastRequestedPermission().requestedPermissions));

        // -1 is PackageManager.PERMISSION_DENIED. The denial must bring up a dialog whose positive
        // button opens this app's details page in settings.
        editor.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{-1});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + editor.getPackageName(), intent.getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        open();
        editor.onBackPressed();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // Back must first ask: No keeps the editor open, and Yes finishes it.
        dialog.findViewById(R.id.tvNo).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        assertTrue(editor.isFinishing());
    }
}
