/*
 * Tests ImageListFragment.getScaleBitmap, which decodes the PNG at a path downsampled for an 80x60
 * thumbnail. The sampling factor is the image's shorter side divided by the matching target side,
 * and a factor that rounds to 0 decodes the image at full size.
 */
package com.mivono.easygetwifi;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageScaleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String png(int width, int height) throws IOException {
        // Each PNG is a blank bitmap of the given size, written into a temporary folder that is
        // removed after the test.
        File file = folder.newFile(width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void thumbnailsAreSampledByTheShorterSide() throws IOException {
        // Landscape: 240 / 60 = 4. Portrait: 160 / 80 = 2.
        assertSize(120, 60, ImageListFragment.getScaleBitmap(png(480, 240), 80, 60));
        assertSize(80, 160, ImageListFragment.getScaleBitmap(png(160, 320), 80, 60));
    }

    @Test
    public void smallImagesAndFactorsRoundingToZeroDecodeWhole() throws IOException {
        // 60x40 is already smaller than the target, and 200x20 gives 20 / 60 = 0, so both images
        // keep their size.
        assertSize(60, 40, ImageListFragment.getScaleBitmap(png(60, 40), 80, 60));
        assertSize(200, 20, ImageListFragment.getScaleBitmap(png(200, 20), 80, 60));
    }
}
