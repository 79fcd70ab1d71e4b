/*
 * Tests the bottom bar's snapshot, gallery and video buttons against a running WifiBox by checking
 * what lands in the pictures folder. Each test grants storage where it needs it, launches the app
 * for a PID and taps a button. It then polls the folder or the button's icon, because saving and
 * recording finish in their own time. SettingsTest reuses the static saved(ending) helper to look
 * for snapshots.
 */
package com.caltefen.dinoconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Snapshot, gallery and recording. */
public class BottomBarTest extends AppTest {

    /**
     * Lists the pictures folder's files that end with the given suffix. listFiles returns null
     * while the folder does not exist, and that case becomes an empty array, so callers can test
     * length without a null check.
     */
    static File[] saved(String ending) {
        File[] files = pictures().listFiles((dir, name) -> name.endsWith(ending));
        return files == null ? new File[0] : files;
    }

    @Test
    public void snapshotSavesTheBoxFrameWithTheOverlayDrawnIn() throws Exception {
        grantStorage();
        launch("0x0960", false);
        View overlay = app.findViewById(R.id.overlay);
        // Two taps with the line tool draw a horizontal line across the full overlay width at y =
        // 40, which is the row scanned in the saved picture below.
        tap(TopFragment.imgButtonLine);
        touch(overlay, 0, 40);
        touch(overlay, overlay.getWidth() - 1, 40);
        tap(BottomFragment.imgButtonSnapShot);
        // Waits until exactly one PNG exists and also decodes, so a file that is still being
        // written is not read half done.
        waitFor(() -> saved(".png").length == 1 && BitmapFactory.decodeFile(saved(".png")[0].getPath()) != null);
        assertTrue(saved(".png")[0].getName().matches("\\d{14}\\.png"));
        Bitmap picture = BitmapFactory.decodeFile(saved(".png")[0].getPath());
        // The picture has the box's frame size of 640 by 480, whatever size the overlay has on
        // screen.
        assertEquals(640, picture.getWidth());
        assertEquals(480, picture.getHeight());
        boolean yellow = false;
        // Scans row 40 for a pixel with high red and green and low blue, which the drawn line
        // supplies.
        for (int x = 0; x < 640; x++) {
            int c = picture.getPixel(x, 40);
            yellow |= Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 100;
        }
        assertTrue("the overlay's line is in the picture", yellow);
        // The snapshot button blinks while saving and must end on the camera icon.
        waitFor(() -> TopBarTest.icon(BottomFragment.imgButtonSnapShot) == R.drawable.camera);
        Thread.sleep(1200);                               // the blink has ended and posts nothing more
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        box.unplugCamera();                               // an answer that is no picture saves nothing
        tap(BottomFragment.imgButtonSnapShot);
        // The count is still one after a second of waiting, so the answer that held no picture
        // wrote no file.
        Thread.sleep(1000);
        assertEquals(1, saved(".png").length);
    }

    @Test
    public void withoutStoragePermissionASnapshotAsksForItAndSavesNothing() throws Exception {
        launch("0x0960", false);
        tap(BottomFragment.imgButtonSnapShot);
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertEquals(2, request.requestCode);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        tap(BottomFragment.imgButtonSnapShot);            // refused before: first the explanation
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To apply for permission", shadowOf(explain).getTitle().toString());
        // Confirming the explanation asks again with the same request code, 2.
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(2, shadowOf(app).getLastRequestedPermission().requestCode);
        Thread.sleep(300);
        // Nothing was granted, so the pictures folder was never created.
        assertFalse(pictures().exists());
    }

    @Test
    public void galleryCreatesThePictureFolderAndShowsWhatIsSaved() throws Exception {
        grantStorage();
        launch("0x0960", false);
        tap(BottomFragment.imgButtonFolder);
        assertTrue(pictures().isDirectory());
        // A decodable PNG and an empty MP4 are both placed in the folder. The count of 2 below
        // shows that the grid lists both kinds.
        try (FileOutputStream out = new FileOutputStream(new File(pictures(), "20261201120000.png"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(pictures(), "20261201120500.mp4").createNewFile();
        HelloGridView gallery = opened(HelloGridView.class);
        GridView shown = (GridView) ((android.view.ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, shown.getAdapter().getCount());
    }

    @Test
    public void recordingTwiceSavesAnMp4OfTheStream() throws Exception {
        grantStorage();
        launch("0x0960", false);
        // The first tap starts recording and turns the icon red. The second tap, three seconds
        // later, stops it and restores the idle icon.
        tap(BottomFragment.imgButtonVideo);
        assertEquals(R.drawable.videored45, TopBarTest.icon(BottomFragment.imgButtonVideo));
        Thread.sleep(3000);
        tap(BottomFragment.imgButtonVideo);
        assertEquals(R.drawable.video45, TopBarTest.icon(BottomFragment.imgButtonVideo));
        File[] videos = saved(".mp4");
        assertEquals(1, videos.length);
        // ffprobe must be on the PATH. It counts the frames of the first video stream and prints
        // width, height and frame count as one comma-separated line, such as 640,480,42.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-count_frames",
                "-show_entries", "stream=width,height,nb_read_frames", "-of", "csv=p=0", videos[0].getPath()).start();
        String[] stream = new String(probe.getInputStream().readAllBytes()).trim().split(",");
        assertEquals("640", stream[0]);
        assertEquals("480", stream[1]);
        // Three seconds of stream must give at least five frames.
        assertTrue("frames recorded: " + stream[2], Integer.parseInt(stream[2]) >= 5);
    }

    @Test
    public void recordingRefusesWidthsFrom2048() throws Exception {
        grantStorage();
        // The stored resolution is written before launch, so the app starts at 2048 by 1536.
        saved().edit().putInt("width", 2048).putInt("height", 1536).commit();
        launch("0x0960", false);
        tap(BottomFragment.imgButtonVideo);
        // Recording is refused with a toast: the icon stays the idle one and no file is made.
        assertEquals("Not Support this resolution.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.video45, TopBarTest.icon(BottomFragment.imgButtonVideo));
        assertEquals(0, saved(".mp4").length);
    }
}
