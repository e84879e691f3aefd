/*
 * Runs one set of tests against both saved-photo viewers, which differ only in class and in the
 * ids of their share, delete and wallpaper buttons. Each test starts with the media provider
 * registered and all permissions granted. It adds photos as needed, then opens the viewer with a
 * "pos" extra that picks the starting page. Shares are read back from the started chooser intent.
 * Delete and wallpaper go through a confirmation dialog; its OK button is clicked and the main
 * looper is idled so the follow-up work runs.
 */
package com.gardatix.bookphotoframes;

import static com.gardatix.bookphotoframes.TestSupport.addPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;

/**
 * The two viewers of saved photos: browse, share, delete and set as wallpaper.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

    /**
     * The first element of each row only names the run. The int array gives the share, delete and
     * wallpaper ids in that order, which is the order the constructor reads them.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> viewers() {
        return Arrays.asList(
                new Object[]{"FullImageView", FullImageView.class, new int[]{R.id.share, R.id.delete, R.id.wallpaper}},
                new Object[]{"FullImageViewLandscape", FullImageViewLandscape.class,
                        new int[]{R.id.share_button, R.id.delete_button, R.id.wallpaper_button}});
    }

    private final Class<? extends Activity> viewerClass;
    private final int shareId, deleteId, wallpaperId;
    private Activity viewer;
    private ViewPager pager;

    public ViewerTest(String name, Class<? extends Activity> viewerClass, int[] ids) {
        this.viewerClass = viewerClass;
        shareId = ids[0];
        deleteId = ids[1];
        wallpaperId = ids[2];
    }

    @Before
    public void setUp() {
        TestSupport.phone(true);
    }

    /**
     * Builds a fresh viewer on each call and replaces both fields. Later assertions read page
     * counts and positions from the pager found here.
     */
    private void open(int pos) {
        viewer = Robolectric.buildActivity(viewerClass, new Intent().putExtra("pos", pos)).setup().get();
        pager = viewer.findViewById(R.id.view_pager);
    }

    /**
     * imagePaths is read from each viewer class separately, so the viewer's type picks the cast.
     * The item at the pager's current position is taken to be a file path.
     */
    private String current() {
        return (String) (viewer instanceof FullImageView ? ((FullImageView) viewer).imagePaths
                : ((FullImageViewLandscape) viewer).imagePaths).get(pager.getCurrentItem());
    }

    /**
     * This works only for buttons that open a dialog with a dialog_ok view. Idling afterwards lets
     * work posted by the OK click finish before the caller asserts.
     */
    private void confirm(int button) {
        viewer.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pagerHoldsEveryPhotoStartingAtPos() throws Exception {
        addPhoto("a.png", Color.RED);
        addPhoto("b.png", Color.GREEN);
        addPhoto("c.png", Color.BLUE);
        // With three photos, pos 2 opens on the last page, so the count is 3 and the current item
        // is 2.
        open(2);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void shareSendsTheCurrentPhotosUri() throws Exception {
        Uri a = addPhoto("a.png", Color.RED);
        Uri b = addPhoto("b.png", Color.GREEN);
        open(1);
        viewer.findViewById(shareId).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri's _data column must equal the path of the page being shown. This ties the
        // share to the current photo rather than to any stored photo.
        try (Cursor row = viewer.getContentResolver().query(shared, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(current(), row.getString(0));
        }
        assertTrue(Arrays.asList(a, b).contains(shared));
    }

    @Test
    public void shareOfAPhotoMissingFromTheMediaStoreCarriesItsPicture() throws Exception {
        // The file is written straight into the folder with no media store insert. Decoding the
        // shared stream and finding the yellow pixel shows that the picture itself was shared.
        TestSupport.folder().mkdirs();
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        try (OutputStream out = new FileOutputStream(new File(TestSupport.folder(), "copied.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(0);
        viewer.findViewById(shareId).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Color.YELLOW, BitmapFactory.decodeStream(viewer.getContentResolver().openInputStream(shared)).getPixel(1, 1));
    }

    @Test
    public void deleteRemovesTheFileReloadsAndClosesWhenEmpty() throws Exception {
        addPhoto("a.png", Color.RED);
        addPhoto("b.png", Color.GREEN);
        open(0);
        // The file is captured before the first delete, because the pager's current page changes
        // afterwards.
        File first = new File(current());
        confirm(deleteId);
        assertFalse(first.exists());
        // After one of two photos is removed, the adapter reloads with a single page and the
        // screen stays open. The second delete empties the folder.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());
        confirm(deleteId);
        // A missing folder and an empty folder both count as zero files.
        assertEquals(0, TestSupport.folder().exists() ? TestSupport.folder().list().length : 0);
        assertTrue("an emptied folder closes the screen", viewer.isFinishing());

        // Forces the reported API level to 29. The delete-request method, called directly, must
        // then start no system request.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        if (viewer instanceof FullImageView) {
            ((FullImageView) viewer).requestDeletePermission(Uri.fromFile(first));
        } else {
            ((FullImageViewLandscape) viewer).requestDelete(Uri.fromFile(first));
        }
        assertNull("no system delete request before API 30", shadowOf(viewer).getNextStartedActivityForResult());
    }

    @Test
    public void wallpaperIsSetFromTheCurrentPhoto() throws Exception {
        addPhoto("a.png", Color.MAGENTA);
        open(0);
        confirm(wallpaperId);
        // The shadow keeps the bitmap set for the system flag. Its pixel must have the photo's
        // colour.
        assertNotNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(Color.MAGENTA, shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1));
    }

    @Test
    public void withNoPhotoEachActionShowsTheAlertThenCloses() {
        // No photos are added, so the viewer opens on an empty list.
        open(0);
        viewer.findViewById(shareId).performClick();
        assertEquals("No Image Available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // confirm is used because delete and wallpaper open the confirmation dialog first; the
        // alert is checked after its OK is clicked.
        confirm(deleteId);
        assertEquals("No Image Available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(wallpaperId);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Image Available!", shadowOf(alert).getMessage().toString());
        // Only this alert's positive button is clicked, and that click is what must close the
        // screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(viewer.isFinishing());
    }
}
