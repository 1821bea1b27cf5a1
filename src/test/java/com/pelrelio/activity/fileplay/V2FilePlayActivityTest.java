/*
 * Opens the file player the way the photo list does, with a file path and a file-type extra, then
 * checks what the player reports and what it draws. A login before each test supplies the system,
 * and the test reads the same file-play controller that the screen drives, so isFileplaying
 * reflects the screen's own calls. Native graphics mode makes drawing produce real pixels, which
 * lets the picture test read colours back from the rendered view.
 */
package com.pelrelio.activity.fileplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.pelrelio.R;
import com.pelrelio.activity.play.PlayScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A photo or video of the photo list opened in the file player, as the photo list opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V2FilePlayActivityTest {

    /**
     * Each test's files live in a fresh temporary folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by login before every test; the test reads the screen's playback state through its
     * file-play controller.
     */
    private IXmSystem system;

    @Before
    public void login() throws Exception {
        system = PlayScreens.login("alice@example.com", "alice123");
    }

    /**
     * setup runs create, start and resume; idling the main looper lets work posted during them
     * finish. The controller is returned so the caller can drive later lifecycle steps.
     */
    private ActivityController<V2FilePlayActivity> open(File file, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2FilePlayActivity.class)
                .putExtra("INTENT_KEY_FILENAME", file.getPath())
                .putExtra("INTENT_KEY_FILETYPE", type);
        ActivityController<V2FilePlayActivity> controller = Robolectric.buildActivity(V2FilePlayActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void localVideoPlaysUntilBack() throws Exception {
        // newFile creates an empty file; the test checks only that a type-1 path starts playback,
        // not what gets decoded.
        File video = folder.newFile("20240101_120000.mp4");
        IXmFilePlayCtrl player = system.xmGetFilePlayController();

        ActivityController<V2FilePlayActivity> screen = open(video, 1);
        assertTrue(player.isFileplaying());

        // Back both finishes the screen and stops the controller, so playback does not outlive the
        // screen.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        assertFalse(player.isFileplaying());
    }

    @Test
    public void localPictureIsShown() throws Exception {
        // A 64x36 bitmap filled with one colour whose red, green and blue bytes are 0x33, 0x66 and
        // 0xaa, so the decoded picture should carry those values anywhere.
        Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366aa);
        File jpg = folder.newFile("20240101_120000.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Quality 95 keeps JPEG error small on a flat colour; the checks below still allow a
            // difference of 8 per channel.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        // Type 2 opens the same kind of path as a picture.
        V2FilePlayActivity activity = open(jpg, 2).get();
        // The first child of the play container is the view that renders the file; drawing it into
        // a bitmap of its own size captures what the user would see.
        View glView = ((ViewGroup) activity.findViewById(R.id.file_playcontainer)).getChildAt(0);
        Bitmap shown = Bitmap.createBitmap(glView.getWidth(), glView.getHeight(), Bitmap.Config.ARGB_8888);
        glView.draw(new Canvas(shown));

        // Only the centre pixel is checked; shifting by 16 and 8 and masking with 0xff pulls the
        // red, green and blue bytes out of the ARGB int.
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertEquals(0x33, (centre >> 16) & 0xff, 8);
        assertEquals(0x66, (centre >> 8) & 0xff, 8);
        assertEquals(0xaa, centre & 0xff, 8);
    }
}
