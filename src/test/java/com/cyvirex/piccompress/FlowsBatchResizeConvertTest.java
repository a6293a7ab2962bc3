/*
 * Runs the resize and format-convert activities on three picked images and checks the files they
 * write, reading back pixel sizes, output paths and MIME types. Each run returns the items with
 * outputPath set for each written image and left null for one that could not be read.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;

import model.ImageItem;
import util.FileSizeFormatter;

/** Batch resize by percent and by pixels, and batch format conversion. */
public class FlowsBatchResizeConvertTest extends FlowsBatchSupport {

    @Test
    public void resizeByPercentScalesEveryImage() throws Exception {
        // gone.jpg is only a path and is never created, so it plays the unreadable third image.
        ArrayList<ImageItem> picked = items(image("a.jpg", 400, 300), image("b.png", 240, 180), new File(tmp.getRoot(), "gone.jpg"));
        ResizeModeActivity resize = Robolectric.buildActivity(ResizeModeActivity.class, picked(ResizeModeActivity.class, picked)).setup().get();
        assertEquals(resize.getString(R.string.mode_pic_num, 3), text(resize, R.id.mode_pic_num));
        // The resolution line shows the first picked image's size, 400 x 300.
        assertEquals("400 x 300", text(resize, R.id.mode_pic_res));
        assertEquals(FileSizeFormatter.formatSize(total(picked, false)), text(resize, R.id.mode_pic_size));
        ((SeekBar) resize.findViewById(R.id.percent_seekbar)).setProgress(30);
        // Progress of 30 scales each side to 30 percent: 400 x 300 becomes 120 x 90, and 240 x 180
        // becomes 72 x 54.
        assertEquals("30%", text(resize, R.id.percent_textview));

        ArrayList<ImageItem> done = run(resize, R.id.mode_next, "ResizeModeActivity");
        assertEquals(new Point(120, 90), dims(done.get(0).outputPath));
        assertEquals(new Point(72, 54), dims(done.get(1).outputPath));
        assertNull(done.get(2).outputPath); // an image that cannot be read
    }

    @Test
    public void resizeByPixelsKeepsTheRatioWhenAFieldIsEmpty() throws Exception {
        ArrayList<ImageItem> picked = items(image("a.jpg", 400, 300), image("b.jpg", 160, 240), new File(tmp.getRoot(), "gone.jpg"));
        ResizeModeActivity resize = Robolectric.buildActivity(ResizeModeActivity.class, picked(ResizeModeActivity.class, picked)).setup().get();
        // In pixel mode with only the width filled, each height follows that image's own ratio.
        // Width 100 turns 400 x 300 into 100 x 75 and 160 x 240 into 100 x 150.
        click(resize, R.id.resize_mode2);
        ((EditText) resize.findViewById(R.id.custom_width)).setText("100");

        ArrayList<ImageItem> done = run(resize, R.id.mode_next, "ResizeModeActivity");
        assertEquals(new Point(100, 75), dims(done.get(0).outputPath));
        assertEquals(new Point(100, 150), dims(done.get(1).outputPath));
        assertNull(done.get(2).outputPath);
    }

    @Test
    public void convertWritesEachFormatBesideTheOriginalWithAndWithoutCompression() throws Exception {
        // c.png sits in a folder with a dot in its name, and its output must still land beside it
        // with only the extension changed.
        new File(tmp.getRoot(), "my.album").mkdirs();
        ArrayList<ImageItem> picked = items(image("a.png", 300, 200), image("b.png", 160, 120), image("my.album/c.png", 90, 60));
        FormatConvertActivity convert = Robolectric.buildActivity(FormatConvertActivity.class, picked(FormatConvertActivity.class, picked)).setup().get();
        assertEquals("300 x 200", text(convert, R.id.mode_pic_res));
        // The three arrays line up by index: the radio button, the extension it gives the output
        // and the MIME type the written bytes decode as. Both jpg and jpeg write JPEG data.
        int[] radios = {R.id.jpg, R.id.jpeg, R.id.webp, R.id.png};
        String[] suffixes = {".jpg", ".jpeg", ".webp", ".png"};
        String[] mimes = {"image/jpeg", "image/jpeg", "image/webp", "image/png"};
        long jpgSize = 0;
        for (int i = 0; i < 4; i++) {
            click(convert, radios[i]);
            ArrayList<ImageItem> done = run(convert, R.id.format_convert_next, "FormatConvertActivity");
            for (ImageItem item : done) {
                assertEquals(item.uri.getPath().replace(".png", suffixes[i]), item.outputPath);
                assertEquals(mimes[i], bounds(item.outputPath).outMimeType);
                // Conversion alone keeps each image's pixel size.
                assertEquals(dims(item.uri.getPath()), dims(item.outputPath));
            }
            // The plain JPEG total is kept as the baseline for the compressed run below.
            if (i == 0) jpgSize = total(done, true);
        }

        click(convert, R.id.enable_compress);
        ((SeekBar) convert.findViewById(R.id.mass_seekbar)).setProgress(10);
        click(convert, R.id.jpg);
        ArrayList<ImageItem> done = run(convert, R.id.format_convert_next, "FormatConvertActivity");
        assertEquals("image/jpeg", bounds(done.get(0).outputPath).outMimeType);
        // At quality 10, the compressed JPEG outputs must total less than a third of the
        // uncompressed JPEG total.
        assertTrue(total(done, true) < jpgSize / 3);
    }
}
