/*
 * Base for Robolectric tests that start MjpegActivity against a local WifiBox and drive it through
 * the main looper. Before each test, the app classes' static fields are reset, the Wi-Fi MAC is
 * set, and exceptions uncaught on background threads are recorded so they fail the test
 * afterwards. launch() restarts the box and the activity, points the saved address at the box's
 * port, and waits for the probe. The helpers tap, touch, wait on conditions and open the
 * activities the app started, since Robolectric does not start them itself.
 */
package com.caltefen.dinoconnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wifibox.WifiBox;

/** Launches MjpegActivity, as the phone would, against a fresh Wi-Fi box stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * The same MAC is reported by the phone and listed among the box's clients, so the two match.
     */
    static final String MAC = "AC:DE:48:00:3F:0A";
    static File pictures() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "DinoConnect");
    }

    /**
     * Set by opened(); returnResult hands the settings result back against this intent.
     */
    static Intent lastOpened;
    /**
     * volatile because background threads write it and the test thread reads it.
     */
    static volatile Throwable crash;
    ActivityController<MjpegActivity> launched;
    WifiBox box;
    MjpegActivity app;

    @Before
    public void resetPhone() {
        // Static fields outlive each test in the same JVM, so each test resets them before it
        // runs.
        MjpegActivity.MyPid = "";
        MjpegActivity.nWifiModel = MjpegActivity.nWFVer = 0;
        MjpegActivity.nMaster = -1;
        MjpegActivity.nMacAdd5 = MjpegActivity.nMacAdd6 = MjpegActivity.nApp = MjpegActivity.nProgress = 0;
        MjpegActivity.m_LED1Status = MjpegActivity.m_LED2Status = MjpegActivity.m_LED3Status = MjpegActivity.m_LED4Status = 0;
        TopFragment.m_LEDStatus = 1;
        TopFragment.nDrawMode = TopFragment.nDrawLine = TopFragment.nDraw2Circle = TopFragment.nDraw3Circle = TopFragment.nDrawAre = 0;
        BottomFragment.strSSIDConnect = null;
        SettingsActivity.isEnableSSIDApply = true;
        // Every media source is given a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress(MAC);
        // MjpegActivity.onCreate reads the MAC from this connection info.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** As on a phone, what a background thread doesn't catch ends the app: here it fails the test. */
    @Before
    public void catchCrashes() {
        crash = null;
        // Replaces the handler for the whole JVM, and only the latest exception is kept.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    @After
    public void nothingCrashed() {
        if (crash != null)
            throw new AssertionError("uncaught on a background thread", crash);
    }

    @After
    public void stopBox() {
        if (launched != null)
            launched.pause().stop().destroy();
        launched = null;
        if (box != null)
            box.stop();
    }

    /** The box with this camera, this phone among its DHCP clients, and the saved address pointing at it. */
    MjpegActivity launch(String pid, boolean model200) throws Exception {
        // Clears any earlier launch and box, so one test can launch more than once.
        stopBox();
        resetPhone();
        box = new WifiBox(pid, model200);
        box.addClient("TestPhone", MAC);
        // The DeviceWebView shadow loads its pages from this box, and its load counter restarts at
        // zero.
        DeviceWebView.box = box;
        DeviceWebView.loads = 0;
        // Written before setup so that readSettings in onCreate builds s_mainhttp for the box's
        // local port.
        saved().edit().putInt("ip_ad1", 127).putInt("ip_ad2", 0).putInt("ip_ad3", 0).putInt("ip_ad4", 1)
                .putInt("ip_port", box.port()).commit();
        launched = Robolectric.buildActivity(MjpegActivity.class).setup();
        app = launched.get();
        // The probe makes real requests on its own thread, so the test waits for it to set the
        // model.
        waitFor(() -> MjpegActivity.nWifiModel != 0);
        return app;
    }

    static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SAVED_VALUES", Context.MODE_PRIVATE);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** Runs the main thread's tasks for that much time. */
    static void idle(long millis) {
        // Advances the paused main looper's clock and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void tap(View view) {
        view.performClick();
        // Gives delayed main-thread work after the click up to 600 ms to run.
        idle(600);
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up at the same point 10 ms after down, with no meta keys held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits, running the main thread, until the condition holds (at most 15 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds: the sleep lets background threads progress and the idle runs what
        // they posted, about 15 s in all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        // Checked once more, so a timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Opens the activity that the app started, as Android would. */
    <T extends Activity> T opened(Class<T> type) {
        return opened(app, type);
    }

    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, so each call returns the next activity in
        // order.
        Intent intent = lastOpened = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different activity was.
        assertTrue("nothing started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(600);
        return activity;
    }

    /** A settings tap that ends in the settings screen. */
    SettingsActivity openSettings() throws InterruptedException {
        grantStorage();
        BottomFragment.imgButtonSetting.performClick();
        // The click may start the settings screen only after further work; peek leaves the intent
        // for opened() to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return opened(SettingsActivity.class);
    }

    /** Hands what the settings screen set back to the app, as Android does when it closes. */
    void returnResult(SettingsActivity settings) {
        ShadowActivity shadow = shadowOf(settings);
        // Delivers the settings' result code and intent to MjpegActivity.onActivityResult.
        shadowOf(app).receiveResult(lastOpened, shadow.getResultCode(), shadow.getResultIntent());
        idle(600);
    }
}
