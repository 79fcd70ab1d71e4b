/*
 * Tests the main screen: what a launch shows and reads from the WifiBox, the four overlay drawing
 * tools, and the reload button. Each test launches the app for a PID and then checks
 * MjpegActivity's static fields, the views or GraphicOverLayDraw's bitmap.
 */
package com.caltefen.dinoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;

/** Start, drawing tools and reload. */
public class MainScreenTest extends AppTest {

    @Test
    public void startShowsTheBarsAndLiveViewAndAsksTheBox() throws Exception {
        // Preferences written before launch are read at start, and ip_command is appended to the
        // box address to form the live view URL.
        saved().edit().putInt("width", 1280).putInt("height", 960).putString("ip_command", "?action=stream&n=1").commit();
        launch("0x0960", true);
        assertTrue(TopFragment.imgButtonLED.isShown() && SimpleFragment.mWebView.isShown() && BottomFragment.imgButtonSetting.isShown());
        assertEquals("http://127.0.0.1:" + box.port() + "/?action=stream&n=1", shadowOf(SimpleFragment.mWebView).getLastLoadedUrl());
        assertEquals("0x0960", MjpegActivity.MyPid);
        // With true as launch's second argument the box reports model 200 and version 2. With
        // false, as in the next test, it reports model 100 and version 1.
        assertEquals(200, MjpegActivity.nWifiModel);
        assertEquals(2, MjpegActivity.nWFVer);
        assertEquals(MAC, MjpegActivity.strMAC);
        assertEquals(1280, MjpegActivity.width);
    }

    @Test
    public void aBoxWithoutWifiStatusIsModel100() throws Exception {
        launch("0x0870", false);
        assertEquals(100, MjpegActivity.nWifiModel);
        assertEquals(1, MjpegActivity.nWFVer);
    }

    @Test
    public void drawingToolsDrawTheirShapesAndClearErasesThem() throws Exception {
        launch("0x0960", false);
        View overlay = app.findViewById(R.id.overlay);
        Bitmap drawn = GraphicOverLayDraw.mBitmap;
        // The drawing bitmap has the overlay's size, so touch coordinates are bitmap pixels.
        assertEquals(overlay.getWidth(), drawn.getWidth());
        assertEquals(overlay.getHeight(), drawn.getHeight());

        tap(TopFragment.imgButtonLine);
        touch(overlay, 10, 10);
        assertEquals(0, drawn.getPixel(10, 10));          // one tap draws nothing yet
        touch(overlay, 100, 100);
        // (55, 55) is the midpoint of the line from (10, 10) to (100, 100).
        assertNotEquals(0, drawn.getPixel(55, 55));

        tap(TopFragment.imgButtonPoint2);                 // centre, then a point on the circle
        touch(overlay, 230, 60);
        touch(overlay, 230, 100);
        // The radius is 40, the distance from (230, 60) to (230, 100), so (270, 60) lies on the
        // circle while the centre stays blank.
        assertNotEquals(0, drawn.getPixel(270, 60));
        assertEquals(0, drawn.getPixel(230, 60));

        tap(TopFragment.imgButtonPoint3);                 // three points on the circle around (100, 200)
        touch(overlay, 50, 200);
        touch(overlay, 150, 200);
        touch(overlay, 100, 150);
        // All three taps lie 50 from (100, 200), so the circle also passes through (100, 250).
        assertNotEquals(0, drawn.getPixel(100, 250));

        tap(TopFragment.imgButtonArc);                    // the vertex is the middle tap
        touch(overlay, 300, 150);
        touch(overlay, 250, 200);
        touch(overlay, 300, 250);
        // (275, 175) and (275, 225) are the midpoints of the two arms drawn from the vertex (250,
        // 200).
        assertNotEquals(0, drawn.getPixel(275, 175));
        assertNotEquals(0, drawn.getPixel(275, 225));

        tap(TopFragment.imgButtonClear);
        touch(overlay, 5, 5);
        // Every fifth pixel in each direction must be blank after clear's single touch.
        for (int x = 0; x < drawn.getWidth(); x += 5)
            for (int y = 0; y < drawn.getHeight(); y += 5)
                assertEquals(0, drawn.getPixel(x, y));
    }

    @Test
    public void drawingToolsAreDisabledOnAM3xxxR4() throws Exception {
        launch("0x09a0", false);
        // Tapping a disabled tool leaves the draw mode at 0.
        tap(TopFragment.imgButtonPoint3);
        assertFalse(TopFragment.imgButtonLine.isEnabled() || TopFragment.imgButtonPoint2.isEnabled()
                || TopFragment.imgButtonPoint3.isEnabled() || TopFragment.imgButtonArc.isEnabled());
        assertEquals(0, TopFragment.nDrawMode);
    }

    @Test
    public void lumaReloadsTheLiveView() throws Exception {
        launch("0x0960", false);
        tap(TopFragment.imgButtonLuma);
        assertEquals(1, shadowOf(SimpleFragment.mWebView).getReloadInvocations());
    }
}
