/*
 * Calls ImageCompressor's static helpers directly on the noisy 400x300 bitmap: the two target-size
 * searches and the copy of an output file into a save folder. kb encodes each setting the same
 * way, so a test can check both the setting a search returned and the neighbouring setting 3
 * quality points away.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import app.listeners.ScaleParams;

/**
 * The target-size searches of ImageCompressor and its copy into the save folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowsSingleCompressorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Scales with filtering, encodes as JPEG and returns whole kilobytes, truncated; for example,
     * 10 239 bytes gives 9.
     */
    private static int kb(Bitmap bitmap, float scale, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true)
                .compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.size() / 1024;
    }

    @Test
    public void searchesStopAtTheFirstSettingPastTheTarget() {
        Bitmap bitmap = FlowsSingleScreensTest.noisy();
        int full = kb(bitmap, 1f, 100);

        // Starts from full scale at quality 100 and searches downward for a third of the full
        // size.
        ScaleParams down = ImageCompressor.findScaleForTargetSize(bitmap, full / 3, 1.0f, 100);
        assertTrue(kb(bitmap, down.scale, down.quality) <= full / 3);
        // Either quality stayed at 100 with the scale barely reduced, or 3 points more quality
        // would overshoot, so the search stopped at the first setting that fits.
        assertTrue(down.quality == 100 ? down.scale > 0.95f : kb(bitmap, down.scale, down.quality + 3) > full / 3);

        // Starts at scale 0.1 and quality 10 and searches upward for at least a fifth of the full
        // size.
        ScaleParams up = ImageCompressor.findQualityForMaxSize(bitmap, full / 5, 0.1f, 10);
        assertTrue(kb(bitmap, up.scale, up.quality) >= full / 5);
        // The mirror check: either quality is still 10, or 3 points less would fall short of the
        // target.
        assertTrue(up.quality == 10 || kb(bitmap, up.scale, up.quality - 3) < full / 5);

        // A target no setting reaches falls back to half scale at quality 50.
        ScaleParams none = ImageCompressor.findQualityForMaxSize(bitmap, full * 4, 0.1f, 10);
        assertEquals(0.5f, none.scale, 0f);
        assertEquals(50, none.quality);
    }

    @Test
    public void copiesGetCompressedNamesAndNeverOverwrite() throws Exception {
        File source = folder.newFile("pic.webp");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        String target = new File(folder.getRoot(), "out/sub").getPath();
        // The target folder "out/sub" does not exist yet, so the copy creates it. The second copy
        // gets a numeric suffix instead of replacing the first, and its bytes are the source's.
        String first = ImageCompressor.copyToDirectory(source.getPath(), target);
        String second = ImageCompressor.copyToDirectory(source.getPath(), target);
        assertEquals(target + "/pic_compressed.webp", first);
        assertEquals(target + "/pic_compressed1.webp", second);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(second).toPath()));
        // "photo." has an empty extension and keeps its dot in the base name; "raw" has no dot at
        // all. Both outputs end in .jpg.
        assertEquals(target + "/photo._compressed.jpg", ImageCompressor.copyToDirectory(folder.newFile("photo.").getPath(), target));
        assertEquals(target + "/raw_compressed.jpg", ImageCompressor.copyToDirectory(folder.newFile("raw").getPath(), target));
    }
}
