/*
 * Drives the app's launch under Robolectric with native graphics so that views really draw. The
 * first test builds the splash activity, agrees in its first-run dialog, follows the started
 * intent into the main activity and then launches the splash a second time. The second test
 * disagrees instead. Both tests read the state the consent dialog leaves behind, the isFirstLaunch
 * flag in the splash activity's private preferences, and the shot helper saves the screens it is
 * given as PNG files.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the splash screen, agrees to the first-run consent, reaches
 * the main screen and writes a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startAgreeReachesMainAndSecondLaunchAsksNothing() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The consent dialog appears during setup, so right after the activity is built it is the
        // latest dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        shot(splash.getWindow().getDecorView(), "splash");
        shot(consent.getWindow().getDecorView(), "consent");

        consent.findViewById(R.id.dialog_btn_agree).performClick();
        assertFalse(consent.isShowing());
        // The read defaults to true, so an absent key would also read as true; false therefore
        // shows that pressing agree stored the flag.
        assertFalse(splash.getPreferences(Activity.MODE_PRIVATE).getBoolean("isFirstLaunch", true));
        // The ad stand-in was asked for a splash ad and had none, so the app goes on to the main screen.
        assertEquals(1, ShadowLog.getLogsForTag("SplashLoadFail").size());
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CompressMainActivity.class.getName(), next.getComponent().getClassName());
        CompressMainActivity main = Robolectric.buildActivity(CompressMainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.singleCompress).isShown());
        shot(main.getWindow().getDecorView(), "main");

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second launch shows no new dialog, because the latest dialog is still the first one.
        // The stored flag skips consent, and the splash goes straight on to the main activity.
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals(CompressMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesAndStoresNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Disagreeing stores nothing at all, not even a true flag, so an empty getAll proves that
        // the next launch would ask again.
        assertTrue(splash.getPreferences(Activity.MODE_PRIVATE).getAll().isEmpty());
    }

    /** Draws a window's decor view into a bitmap and writes it as target/screens/NAME.png. */
    static void shot(View decor, String name) throws Exception {
        // Setup has already laid out the decor view, so its width and height are the window size.
        // createBitmap throws if either of them is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the folder. mkdirs creates missing parents,
        // and its result is ignored because the folder may already exist.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
