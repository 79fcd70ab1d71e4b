/*
 * Gets its camera PID and box model from system properties, waits for the activity to learn the
 * Wi-Fi model, and then prints one line per part of the screen.
 */
package com.caltefen.dinoconnect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import wifibox.WifiBox;

/**
 * The start: brings up the Wi-Fi box stand-in on 127.0.0.1, points the saved address at it, runs
 * MjpegActivity with Robolectric playing the phone, and prints what the main screen holds.
 * mvn test -Dtest=Start [-Dpid=0x0960] [-Dmodel=200]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // model200 is set only when the property is exactly "200"; an absent pid property gives
        // "0x0960".
        WifiBox box = new WifiBox(System.getProperty("pid", "0x0960"), "200".equals(System.getProperty("model")));
        // commit writes the address synchronously, so the values are stored before the activity is
        // set up below.
        RuntimeEnvironment.getApplication().getSharedPreferences("SAVED_VALUES", Context.MODE_PRIVATE).edit()
                .putInt("ip_ad1", 127).putInt("ip_ad2", 0).putInt("ip_ad3", 0).putInt("ip_ad4", 1)
                .putInt("ip_port", box.port()).commit();
        Robolectric.buildActivity(MjpegActivity.class).setup();
        // Polls up to 100 times at 50 ms, about five seconds, and goes on printing even if
        // nWifiModel is still 0.
        for (int i = 0; i < 100 && MjpegActivity.nWifiModel == 0; i++)
            Thread.sleep(50);

        List<String> series = new ArrayList<>();
        // Keeps the names of the public no-argument methods ending in "Series" that return true
        // when invoked with no instance.
        for (Method m : MjpegActivity.class.getMethods()) {
            if (m.getName().endsWith("Series") && m.getParameterCount() == 0 && (Boolean) m.invoke(null))
                series.add(m.getName());
        }
        System.out.println("\n== main screen ==");
        System.out.println("top bar:     " + shown(TopFragment.imgButtonLuma, TopFragment.imgButtonLED, TopFragment.imgButtonLine,
                TopFragment.imgButtonPoint2, TopFragment.imgButtonPoint3, TopFragment.imgButtonArc, TopFragment.imgButtonClear));
        // Robolectric's shadow reports the URL last given to the web view, and isShown is true
        // only if every ancestor is visible too.
        System.out.println("live view:   " + shadowOf(SimpleFragment.mWebView).getLastLoadedUrl()
                + (SimpleFragment.mWebView.isShown() ? " (shown)" : " (hidden)"));
        System.out.println("bottom bar:  " + shown(BottomFragment.imgButtonSnapShot, BottomFragment.imgButtonFolder,
                BottomFragment.imgButtonVideo, BottomFragment.imgButtonSetting));
        System.out.println("camera PID:  " + MjpegActivity.MyPid + " series " + series);
        System.out.println("Wi-Fi model: " + MjpegActivity.nWifiModel + " (router pages version " + MjpegActivity.nWFVer + ")");
        System.out.println("phone MAC:   " + MjpegActivity.strMAC);
        System.out.println("saved size:  " + MjpegActivity.width + "x" + MjpegActivity.height + "\n");
        box.stop();
    }

    /**
     * Counts the views that isShown reports, for example "3 of 4 buttons shown".
     */
    private static String shown(View... views) {
        int n = 0;
        for (View v : views)
            n += v.isShown() ? 1 : 0;
        return n + " of " + views.length + " buttons shown";
    }
}
