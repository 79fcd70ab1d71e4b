/*
 * Tests SettingsActivity against the WifiBox: what it shows on opening, who may open it, and how
 * each control writes to the box. It also checks the values each control returns, which
 * MjpegActivity applies and keeps in preferences. Most tests open settings and change one control.
 * They then read the box's registers or fields and, once returnResult has handed the result back,
 * the app's static fields and stored preferences. select() and the idle calls run before these
 * checks so that the work a control starts has finished.
 */
package com.caltefen.dinoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import wifibox.WifiBox;

/** The settings screen and what the app keeps of it. */
public class SettingsTest extends AppTest {

    /**
     * Reads the shown text of a TextView in the settings screen, found by id.
     */
    static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Setting the position fires the spinner's selection handler. The following idle(2500) runs
     * before any check reads the box.
     */
    static void select(SettingsActivity settings, int spinner, int position) {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
        idle(2500);
    }

    @Test
    public void settingsOpenWithTheCurrentValuesAndTheJoinedNetwork() throws Exception {
        saved().edit().putInt("Channel", 6).commit();
        launch("0x0930", true);                           // AM7xxx on a model 200 box
        // Joins the box to a network through fetch before settings open, so the network button
        // shows that network's name.
        DeviceWebView.fetch("http://10.10.10.254:8080/?action=connect&assoc=1&ssid=HomeLab&key=k", null);
        SettingsActivity settings = openSettings();
        assertEquals("HomeLab", text(settings, R.id.network_apply));
        assertEquals("640", text(settings, R.id.width_input));
        assertEquals("127", text(settings, R.id.address1_input));
        assertEquals(String.valueOf(box.port()), text(settings, R.id.port_input));
        // The channel stored in preferences before launch is the one selected.
        assertEquals("6", ((Spinner) settings.findViewById(R.id.channel_spinner)).getSelectedItem());
        assertEquals(box.ssid(), text(settings, R.id.SSID_input));
    }

    @Test
    public void theFirstPhoneToOpenSettingsClaimsTheControlAndAnOwnerGoesStraightIn() throws Exception {
        launch("0x0870", false);                          // AM4xxx on a free box
        openSettings();
        // Claiming writes these three values to the box's I2C registers and marks this phone as
        // master.
        assertEquals(0x3F, box.i2c(98, 16));
        assertEquals(0x0A, box.i2c(98, 17));
        assertEquals(3, box.i2c(98, 18));
        assertEquals(1, MjpegActivity.nMaster);

        launch("0x0870", false);                          // the box remembers this phone
        // The box now names this phone's MAC as owner, so opening settings needs no claim and
        // nMaster stays 1.
        box.ownedBy("TestPhone", MAC);
        openSettings();
        assertEquals(1, MjpegActivity.nMaster);
    }

    @Test
    public void anotherOwnerKeepsTheSettingsClosed() throws Exception {
        launch("0x0870", false);
        box.ownedBy("LabTablet", "11:22:33:44:55:66");
        grantStorage();
        tap(BottomFragment.imgButtonSetting);
        idle(600);
        // With another phone as owner, no activity starts, the button dims to half alpha and a
        // toast names the owner.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        assertEquals(0.5f, BottomFragment.imgButtonSetting.getAlpha(), 0);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("LabTablet owns"));

        box.removeClient("11:22:33:44:55:66");            // an owner that left the list goes unnamed
        tap(BottomFragment.imgButtonSetting);
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        // The toast now starts with just " owns", because the owner has no name in the client
        // list.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(" owns"));
    }

    @Test
    public void resolutionSwitchesTheCameraAndTheAppRestartsTheLiveView() throws Exception {
        launch("0x0930", false);
        SettingsActivity settings = openSettings();
        // On this series position 1 is 1280x960, and the camera switches at once.
        select(settings, R.id.resolution_spinner, 1);     // 1280x960
        assertEquals(1280, box.width());
        assertEquals(960, box.height());
        assertEquals(7, box.gpio(0, 7));                  // the LED writes that follow the mode
        assertTrue(settings.isFinishing());
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("RestartApp", 0));
        // Loading a blank page first means the final URL check proves that the app reloaded the
        // stream after the result.
        SimpleFragment.mWebView.loadUrl("about:blank");
        returnResult(settings);
        assertEquals(1280, saved().getInt("width", 0));
        assertEquals(960, MjpegActivity.height);
        assertEquals(0, MjpegActivity.nFromSetting);
        assertEquals("http://127.0.0.1:" + box.port() + "/?action=stream", shadowOf(SimpleFragment.mWebView).getLastLoadedUrl());
    }

    @Test
    public void resolutionCommandsDependOnTheSeries() throws Exception {
        launch("0x0870", false);                          // AM4xxx: 1280x1024 is mode 3
        select(openSettings(), R.id.resolution_spinner, 1);
        // Position 1 on AM4xxx gives 1280x1024: the width is the same 1280, but the height differs
        // from the AM7xxx case.
        assertEquals(1024, box.height());
        assertEquals(1280, MjpegActivity.width);

        launch("0x09b0", false);                          // AF3xxx: mode 3 as well, then the LED write
        select(openSettings(), R.id.resolution_spinner, 1);
        assertEquals(1024, box.height());
        assertEquals(2, box.gpio(0, 7));
    }

    @Test
    public void frameRateIsWrittenAndKept() throws Exception {
        launch("0x0930", false);
        SettingsActivity settings = openSettings();
        select(settings, R.id.framerate_spinner, 1);      // Medium
        // Medium on this series writes 0x3b, as read back by box.i2c(0x78, 0x3036).
        assertEquals(0x3b, box.i2c(0x78, 0x3036));
        returnResult(settings);
        assertEquals(1, MjpegActivity.FrameRate);
        assertEquals(1, saved().getInt("FrameRate", 0));
    }

    @Test
    public void frameRateRegistersDependOnSeriesAndWidth() throws Exception {
        saved().edit().putInt("width", 2048).commit();
        launch("0x0930", false);                          // AM7xxx above 1280: Slow is 0x12
        select(openSettings(), R.id.framerate_spinner, 2);
        assertEquals(0x12, box.i2c(0x78, 0x3036));

        saved().edit().putInt("width", 640).commit();
        launch("0x0870", false);                          // AM4xxx at 640: two registers
        SettingsActivity settings = openSettings();
        select(settings, R.id.framerate_spinner, 1);
        assertEquals(0x03, box.i2c(0x48, 0x10));
        assertEquals(0xc6, box.i2c(0x48, 0x11));

        launch("0x09a0", false);                          // AM3xxxR4, through the apply button
        settings = openSettings();
        ((Spinner) settings.findViewById(R.id.framerate_spinner)).setSelection(2);
        settings.findViewById(R.id.framerate_apply).performClick();
        idle(100);
        // Slow on AM3xxxR4 writes 0x0d, and the result carries position 2.
        assertEquals(0x0d, box.i2c(0x42, 0x34));
        assertEquals(2, shadowOf(settings).getResultIntent().getIntExtra("FrameRate", -1));
    }

    @Test
    public void channelIsSetInTheRouterFormAndKept() throws Exception {
        launch("0x0930", false);
        SettingsActivity settings = openSettings();
        // With no stored channel the spinner shows 10.
        assertEquals("10", ((Spinner) settings.findViewById(R.id.channel_spinner)).getSelectedItem());
        // Position 5 holds "6". Selecting it submits the router form with that channel.
        select(settings, R.id.channel_spinner, 5);
        assertEquals("6", box.channel());
        returnResult(settings);
        assertEquals(6, MjpegActivity.Channel);
        assertEquals(6, saved().getInt("Channel", 0));
    }

    @Test
    public void maxConnectionsSetTheDhcpRangeAndAreKept() throws Exception {
        launch("0x0930", false);
        SettingsActivity settings = openSettings();
        select(settings, R.id.connection_spinner, 3);     // 4 connections
        assertEquals("10.10.10.103", box.dhcpEnd());
        assertTrue(settings.isFinishing());
        returnResult(settings);
        assertEquals(4, MjpegActivity.MaxConnections);
        assertEquals(4, saved().getInt("MaxConnections", 0));

        settings = openSettings();                        // an empty field keeps the count
        settings.findViewById(R.id.connections_apply).performClick();
        idle(600);
        assertEquals(4, shadowOf(settings).getResultIntent().getIntExtra("MaxConnections", 0));
    }

    @Test
    public void ssidIsReadFromTheBoxAndAppliedWhenItHas1To32Characters() throws Exception {
        launch("0x0930", false);
        SettingsActivity settings = openSettings();
        EditText ssid = settings.findViewById(R.id.SSID_input);
        assertEquals("MicroscopeBox", ssid.getText().toString());
        // 33 characters breaks the 1-to-32 rule, so a Warning dialog shows and the box keeps its
        // name.
        ssid.setText("abcdefghijklmnopqrstuvwxyz0123456");     // 33 characters
        settings.findViewById(R.id.ssid_apply).performClick();
        idle(600);
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("MicroscopeBox", box.ssid());
        // The quotes and the space must come through the script assignment and the form encoding
        // intact.
        ssid.setText("Bench \"2\"");
        settings.findViewById(R.id.ssid_apply).performClick();
        idle(600);
        assertEquals("Bench \"2\"", box.ssid());
        assertTrue(settings.isFinishing());

        settings = openSettings();
        settings.findViewById(R.id.ssid_cancel).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void microTouchIsKeptAndItsButtonTakesASnapshot() throws Exception {
        launch("0x0930", false);
        SettingsActivity settings = openSettings();
        ((android.widget.Switch) settings.findViewById(R.id.swMTouch)).setChecked(true);
        assertTrue(settings.isFinishing());
        returnResult(settings);
        assertEquals(1, MjpegActivity.EnableMTouch);
        assertEquals(1, saved().getInt("EnableMTouch", 0));
        Thread.sleep(1200);                               // the button is read while up
        // With micro touch on, pressing the box's button makes the app save one snapshot.
        box.pressButton(true);
        waitFor(() -> BottomBarTest.saved(".png").length == 1);
    }

    @Test
    public void doneReturnsTheAddressAndTheAppUsesIt() throws Exception {
        launch("0x0930", false);
        // A second WifiBox listens on its own port and gives settings a different address to
        // switch to.
        WifiBox other = new WifiBox("0x0930", false);
        try {
            SettingsActivity settings = openSettings();
            ((EditText) settings.findViewById(R.id.port_input)).setText(String.valueOf(other.port()));
            ((EditText) settings.findViewById(R.id.width_input)).setText("1280");
            ((EditText) settings.findViewById(R.id.height_input)).setText("960");
            settings.findViewById(R.id.settings_done).performClick();
            returnResult(settings);
            // The app's base address now uses the new port, and that port is also stored.
            assertEquals("http://127.0.0.1:" + other.port() + "/", MjpegActivity.s_mainhttp);
            assertEquals(other.port(), saved().getInt("ip_port", 0));
            assertEquals(1280, MjpegActivity.width);
            assertEquals(MjpegActivity.s_mainhttp + "?action=stream", shadowOf(SimpleFragment.mWebView).getLastLoadedUrl());
            // The first box is stopped, so a saved snapshot shows that the app takes pictures from
            // the new address.
            box.stop();                                   // the old address answers no more
            tap(BottomFragment.imgButtonSnapShot);
            waitFor(() -> BottomBarTest.saved(".png").length == 1);
        } finally {
            // The second box is stopped even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void networkListJoinsTheBoxToAPickedNetworkAndDisconnectLeaves() throws Exception {
        launch("0x0930", true);
        ScanResult lab = new ScanResult();
        lab.SSID = "LabNet";
        // Robolectric's WifiManager shadow hands one scanned network to the list.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(lab));
        SettingsActivity settings = openSettings();
        Button network = settings.findViewById(R.id.network_apply);
        assertTrue(network.isEnabled());
        network.performClick();
        WifiList list = opened(settings, WifiList.class);
        // The list shows the scanned network plus one more row. That second row is the one that
        // leaves the network.
        assertEquals(2, list.getListView().getCount());
        shadowOf(list.getListView()).performItemClick(0);
        AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(key).getView()).setText("secret 1");
        key.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(600);
        // The box has joined the picked network with that key, the button shows the network's
        // name, and the list has closed.
        assertEquals("LabNet", box.joined());
        assertEquals("secret 1", box.joinedKey());
        assertEquals("LabNet", network.getText().toString());
        assertTrue(list.isFinishing());

        network.performClick();
        list = opened(settings, WifiList.class);
        shadowOf(list.getListView()).performItemClick(1);
        idle(600);
        // Picking the second row leaves the network, so the box reports an empty joined name.
        assertEquals("", box.joined());
    }
}
