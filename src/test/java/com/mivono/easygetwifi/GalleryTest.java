/*
 * Tests the photo gallery (ImageListActivity with ImageListFragment) and the full-screen viewer
 * (ImageViewPagerActivity) against three PNG files written before each test with increasing
 * modification times. A small content provider registered under the MediaStore authority answers
 * every insert with a new row id. Robolectric records started activities instead of launching
 * them, so the viewer is built from the intent the gallery recorded. Deletions go through a
 * confirmation dialog, which confirm accepts.
 */
package com.mivono.easygetwifi;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mivono.easygetwifi.Application.AppConfig;
import com.mivono.easygetwifi.Tools.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestBase {
    /**
     * Filled by savePhotos in oldest-to-newest order, so files[0] is oldest.png and files[2] is
     * newest.png.
     */
    private final File[] files = new File[3];

    /**
     * The host's part: the MediaStore of a device running this app (target SDK 28), which takes a
     * file's path on insert. Robolectric's own media provider refuses paths.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Counts inserts; each insert returns the collection URI with the next id appended: 1, 2,
         * 3 and so on.
         */
        private int rows = 0;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void savePhotos() throws IOException {
        // Registered before each test so the app's inserts reach this provider rather than
        // Robolectric's own.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
        String dir = AppConfig.getImageFileStoragePath();
        String[] names = {"oldest.png", "middle.png", "newest.png"};
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // Each file is a blank 64x48 bitmap compressed to PNG.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Times one minute apart from a fixed base make the sort order newest, middle, oldest,
            // however fast the files were written.
            files[i].setLastModified(1_700_000_000_000L + i * 60_000L);
        }
    }

    private static String text(RecyclerView list, int row, int id) {
        // Reads a TextView of the given on-screen row; the index is a child index, not an adapter
        // position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that follows the click before the test checks files or titles.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theGalleryListsThePhotosNewestFirst() {
        ImageListActivity gallery = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        RecyclerView list = gallery.findViewById(R.id.image_recycler_view);
        // Row 0 is the newest photo and row 2 the oldest, following the modification times set in
        // savePhotos.
        assertEquals(3, list.getChildCount());
        assertEquals("newest.png", text(list, 0, R.id.text_file_name));
        assertEquals("oldest.png", text(list, 2, R.id.text_file_name));
        // The size text has one decimal and a KB unit, as in 1.5 KB.
        assertTrue(text(list, 0, R.id.text_file_size).matches("\\d+\\.\\d KB"));
        assertTrue(text(list, 0, R.id.text_modify_time).startsWith("20"));
    }

    @Test
    public void anEmptyGallerySaysSo() {
        // With the folder emptied before the activity starts, the gallery toasts that there is no
        // image.
        for (File file : files) {
            file.delete();
        }
        ImageListActivity gallery = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        assertEquals(gallery.getString(R.string.no_image_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressSelectsPhotosToShareAndDelete() {
        ImageListActivity gallery = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        ImageListFragment fragment = (ImageListFragment) gallery.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        RecyclerView list = gallery.findViewById(R.id.image_recycler_view);
        // After the long press and these taps, with row 2 tapped twice, the test expects exactly
        // one position to be selected.
        list.getChildAt(0).performLongClick();
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        list.getChildAt(2).performClick();
        assertEquals(1, fragment.positionSet.size());

        // Menu actions are called on the fragment directly, with a null mode and a RoboMenuItem
        // that carries only the item id.
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.share_list_file));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The started intent is a chooser; the share intent itself sits in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One stream URI for the one selected photo.
        assertEquals(1, shared.size());

        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_all_list_file));
        assertEquals(3, fragment.positionSet.size());
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.delete_list_file));
        confirm();
        // Select all followed by delete empties the folder and clears the selection.
        assertEquals(0, photos().length);
        assertTrue(fragment.positionSet.isEmpty());
    }

    private ImageViewPagerActivity openViewerFromGallery(int row) {
        ImageListActivity gallery = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        ((RecyclerView) gallery.findViewById(R.id.image_recycler_view)).getChildAt(row).performClick();
        // The gallery's tap only records the viewer intent, so the viewer is built from that same
        // intent.
        Intent open = shadowOf(gallery).getNextStartedActivity();
        return Robolectric.buildActivity(ImageViewPagerActivity.class, open).setup().get();
    }

    private static String title(ImageViewPagerActivity viewer) {
        // The viewer shows the current photo's file name as its action bar title.
        return viewer.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void theViewerOpensOnTheTappedPhotoSwipesZoomsSharesAndDeletes() {
        ImageViewPagerActivity viewer = openViewerFromGallery(1);
        ViewPager pager = viewer.findViewById(R.id.activity_pager_viewpager);
        assertEquals("middle.png", title(viewer));
        // Page 1 is the middle photo, so the pager positions follow the gallery's newest-first
        // order.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        assertEquals("oldest.png", title(viewer));

        // On the last page, the image in view is taken to be the pager's last child.
        ZoomImageView image = (ZoomImageView) pager.getChildAt(pager.getChildCount() - 1);
        assertNotNull(image.getDrawable());
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // The second finger goes down 200 px to the right of the first; the two moves widen the
        // span to 400 px and then 800 px.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 200, 300, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 500, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 900, 200));
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        // The horizontal scale is expected to double, the ratio of the last two spans, 800 to 400.
        assertEquals(before[0] * 2, after[0], 0.001f);

        shadowOf(viewer).clickMenuItem(R.id.share_file);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());

        // Deleting on the last page removes oldest.png (files[0]) and moves back to the previous
        // page, the middle photo.
        shadowOf(viewer).clickMenuItem(R.id.delete_file);
        confirm();
        assertFalse(files[0].exists());
        assertEquals("middle.png", title(viewer));
    }

    @Test
    public void deletingTheMiddlePhotoShowsTheNextOneAndTheLastShowsThePrevious() {
        // Deleting page 1 of 3 shows the photo that follows it, oldest.png.
        ImageViewPagerActivity viewer = openViewerFromGallery(1);
        shadowOf(viewer).clickMenuItem(R.id.delete_file);
        confirm();
        assertFalse(files[1].exists());
        assertEquals("oldest.png", title(viewer));

        // oldest.png is now on the last page, so deleting it falls back to the previous photo.
        shadowOf(viewer).clickMenuItem(R.id.delete_file);
        confirm();
        assertFalse(files[0].exists());
        assertEquals("newest.png", title(viewer));

        shadowOf(viewer).clickMenuItem(R.id.delete_file);
        confirm();
        assertEquals(0, photos().length);
        // With no photos left, the title is empty.
        assertEquals("", title(viewer));
    }
}
