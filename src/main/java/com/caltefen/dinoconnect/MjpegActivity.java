/*
 * Holds the app-wide state in public static fields that the fragments, dialogs and settings screen
 * read and write. These fields are loaded from the SAVED_VALUES preferences at start and again
 * after settings return. onCreate records the phone's Wi-Fi MAC, probes the box on a background
 * thread for the camera PID and model, and starts a timer that polls the camera button. Static
 * helpers pack ids and values into the box's commandcontrol URLs and classify the camera from the
 * stored PID string. Code that needs the model or PID must wait until nWifiModel is non-zero.
 */
package com.caltefen.dinoconnect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher: the top bar, the live view and the bottom bar over the camera's Wi-Fi box, and
 * the state that they and the settings screen share.
 */
public class MjpegActivity extends FragmentActivity {
    private static final String TAG = "MjpegActivity";
    /**
     * The int settings copied from a settings result into preferences; only keys present in the
     * result are written.
     */
    private static final String[] INT_KEYS = {"width", "height", "ip_ad1", "ip_ad2", "ip_ad3", "ip_ad4", "ip_port",
            "RestartApp", "EnableMTouch", "MaxConnections", "Channel", "FrameRate"};

    /**
     * readSettings rebuilds this from the saved address parts, so the initial value only holds
     * until onCreate runs.
     */
    public static String s_mainhttp = "http://10.10.10.254:8080/";
    public static int width = 640, height = 480;
    public static int MaxConnections = 10, Channel = 10, FrameRate = 0, EnableMTouch = 0;
    /**
     * Stays empty until askDevice reads a PID; while it is empty, every pidIn check below is
     * false.
     */
    public static String MyPid = "";
    public static String strMAC = "";
    // 0 until the box has answered: 200 (pages .shtml, nWFVer 2) or 100 (pages .asp, nWFVer 1).
    public static int nWifiModel = 0, nWFVer = 0;
    // -1 until the exclusive-control check grants this phone the control (1).
    public static int nMaster = -1;
    public static int nMacAdd5, nMacAdd6, nApp, nFromSetting, nAEStep, nCheck, nProgress;
    public static int m_LED1Status, m_LED2Status, m_LED3Status, m_LED4Status;
    public static WebView webview2;

    private Timer microTouch;
    private int lastButton = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first because the probe thread and the timer build their URLs from s_mainhttp.
        readSettings();
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        strMAC = wifi.getConnectionInfo().getMacAddress();
        setContentView(R.layout.activity_mjpeg);
        // Published for the dialogs, which send their commands by loading URLs into it.
        webview2 = findViewById(R.id.webview2);
        // Android forbids network calls on the main thread, so the probe runs on a thread of its
        // own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                askDevice();
            }
        }).start();
        // A daemon timer does not hold the process open. The first poll runs after 500 ms and
        // later polls every 500 ms, each counted from the end of the previous one.
        microTouch = new Timer(true);
        microTouch.schedule(new TimerTask() {
            @Override
            public void run() {
                pollMicroTouch();
            }
        }, 500, 500);
    }

    @Override
    protected void onDestroy() {
        // Without this, the timer thread would keep polling the box after the activity is gone.
        microTouch.cancel();
        super.onDestroy();
    }

    /** Keeps what the settings screen returns, and restarts the live view when it asks for it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every return, including one that carries no data.
        nFromSetting = 0;
        if (data == null)
            return;
        SharedPreferences.Editor editor = getSharedPreferences("SAVED_VALUES", MODE_PRIVATE).edit();
        for (String key : INT_KEYS) {
            if (data.hasExtra(key))
                editor.putInt(key, data.getIntExtra(key, 0));
        }
        if (data.hasExtra("ip_command"))
            editor.putString("ip_command", data.getStringExtra("ip_command"));
        // commit finishes writing before readSettings reads the values back.
        editor.commit();
        readSettings();
        // Without a restart, the new address is used from the next load on.
        if (data.getIntExtra("RestartApp", 0) == 1)
            SimpleFragment.restart(this);
    }

    private void readSettings() {
        SharedPreferences settings = getSharedPreferences("SAVED_VALUES", MODE_PRIVATE);
        width = settings.getInt("width", 640);
        height = settings.getInt("height", 480);
        MaxConnections = settings.getInt("MaxConnections", 10);
        Channel = settings.getInt("Channel", 10);
        FrameRate = settings.getInt("FrameRate", 0);
        EnableMTouch = settings.getInt("EnableMTouch", 0);
        // Built with %d from four saved octets and a port, each with its own default.
        s_mainhttp = String.format("http://%d.%d.%d.%d:%d/", settings.getInt("ip_ad1", 10), settings.getInt("ip_ad2", 10),
                settings.getInt("ip_ad3", 10), settings.getInt("ip_ad4", 254), settings.getInt("ip_port", 8080));
    }

    /** Asks the box for the attached camera's PID, and whether it is a Wi-Fi model 200 box. */
    private void askDevice() {
        try {
            // Expects a devices array whose first entry has a pid string. No answer, bad JSON or
            // an empty array all throw and are caught below, leaving MyPid unchanged.
            MyPid = new JSONObject(fetch(s_mainhttp + "usbdevlist.json")).getJSONArray("devices")
                    .getJSONObject(0).getString("pid");
        } catch (Exception e) {
            Log.w(TAG, "no camera reported", e);
        }
        // Any answer, even an empty body, means model 200; only a failed request, a timeout or an
        // error status, which makes fetch return null, means 100.
        boolean model200 = fetch(s_mainhttp + "?action=wifistatus") != null;
        // A non-zero nWifiModel marks the probe as finished; MyPid has already been settled by
        // this point.
        nWifiModel = model200 ? 200 : 100;
        nWFVer = model200 ? 2 : 1;
    }

    /** While MicroTouch is on, a press of the camera's button takes a snapshot. */
    private void pollMicroTouch() {
        // Setting -1 means the first reading after MicroTouch is turned on can never count as a
        // press.
        if (EnableMTouch != 1) {
            lastButton = -1;
            return;
        }
        String answer = fetch(CMD_GPIO_R(s_mainhttp, 4));
        // A missing answer becomes "", which matches nothing.
        Matcher res = Pattern.compile("res:(\\d+)").matcher(answer == null ? "" : answer);
        if (!res.find())
            return;
        int button = Integer.parseInt(res.group(1));
        // Fires only on a change from 0 to non-zero, so a held button takes one snapshot: readings
        // 0, 1, 1 click once.
        if (button != 0 && lastButton == 0) {
            // performClick has to run on the UI thread, and the timer's thread is not that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BottomFragment.imgButtonSnapShot.performClick();
                }
            });
        }
        lastButton = button;
    }

    /** The body of a GET, or null when the box does not answer it. */
    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 3 s each to connect and to read; a slow answer delays later polls, because
            // the timer runs its tasks one after another.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try (InputStream in = connection.getInputStream()) {
                // The "\A" delimiter makes next() return the whole stream; an empty body has no
                // token, so it returns "".
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            // Covers a refused connection, a timeout, a malformed URL and an HTTP error status,
            // since getInputStream throws for error statuses.
            return null;
        }
    }

    // ===== Device commands: the box's register and GPIO URLs =====

    private static final int GRP_ID_I2C = 5;
    private static final int GRP_ID_GPIO = 4;

    public static int CTRL_ID_GPIO_R(int nGroup) {
        // Group 4, as pollMicroTouch uses it, gives 1024.
        return  nGroup << 8;
    }

    public static int CTRL_ID_GPIO_W(int nGroup, int nPin) {
        // The read id plus bit 10, with the pin's low 16 bits from the char cast; group 1, pin 2
        // gives 1024 | 256 | 2 = 1282.
        return ((1 << 10))| (nGroup << 8) | ((char) nPin);
    }

    public static int CTRL_ID_I2C_R(int nAddr, int nPortA, int nPortB) {
        // Port A goes in bits 10-11, port B in bits 8-9 and the address below them; address 98
        // with ports 1 and 1 gives 1024 + 256 + 98 = 1378.
        return (((nPortA & 0x03) << 10) | ((nPortB & 0x03) << 8) | ((char) nAddr));
    }

    public static int CTRL_ID_I2C_W(int nAddr, int nPortA, int nPortB) {
        // Adds bit 12 to the read id, so 1378 becomes 5474.
        return ((1 << 12) | CTRL_ID_I2C_R(nAddr, nPortA, nPortB));
    }

    public static int CTRL_VAL_I2C(int nReg, int nLen) {
        // The register goes in the upper half and the length or value in the lower; register 4
        // with 1 gives 262145.
        return ((nReg << 16) | (nLen << 0));
    }

    public static int CTRL_RESPONSE_I2C_GET_ADD(int nId, int nLen) {
        return (nLen & 0xff);
    }

    public static int CTRL_RESPONSE_I2C_GET_REG(int nId, int nLen) {
        // Recovers the register that CTRL_VAL_I2C packed into the upper 16 bits.
        return ((nLen >> 16) & 0xffff);
    }

    public static int CTRL_RESPONSE_I2C_GET_REG_8(int nId, int nLen) {
        return ((nLen >> 16) & 0xff);
    }

    public static Boolean CTRL_RESPONSE_I2C_IS_READ(int nId, int nLen) {
        // A read id has bit 12 clear, the bit that CTRL_ID_I2C_W sets.
        return ((nId >> 12) & 0x01) == 0;
    }

    // Builds an I2C write command (group 5)
    public static String CMD_I2C_W(String strMainHttp, int nAddr, int nReg, int nLen, int nValue, int nGroup)
    {
        // nLen and nGroup become the id's ports A and B, while the URL's group is always 5. nValue
        // is not masked, so it fills the low half of the value word next to the register.
        String strCmd = String.format("%s?action=commandcontrol&dest=0plugin=0&id=%d&group=%d&value=%d", strMainHttp, CTRL_ID_I2C_W(nAddr, nLen, nGroup), GRP_ID_I2C,
                CTRL_VAL_I2C(nReg, nValue));
        return strCmd;
    }

    // Builds an I2C read command (group 5)
    public static String CMD_I2C_R(String strMainHttp, int nAddr, int nReg, int nLen, int nGroup)
    {
        // The value word carries only the register, so register 4 gives 262144.
        String strCmd = String.format("%s?action=commandcontrol&dest=0plugin=0&id=%d&group=%d&value=%d", strMainHttp, CTRL_ID_I2C_R(nAddr, nLen, nGroup), GRP_ID_I2C,
                CTRL_VAL_I2C(nReg, 0));
        return strCmd;
    }

    // Builds a GPIO write command (group 4)
    public static String CMD_GPIO_W(String strMainHttp, int nGroup, int nPin, int nValue)
    {
        String strCmd;
        // The value is passed as given, without packing.
        strCmd = String.format("%s?action=commandcontrol&dest=0plugin=0&id=%d&group=%d&value=%d", strMainHttp, CTRL_ID_GPIO_W(nGroup, nPin), GRP_ID_GPIO,
                nValue);
        return strCmd;
    }

    public static String CMD_GPIO_R(String strMainHttp, int nGroup) {
        // Sends value 0, and the id carries no write bit.
        String strCmd = String.format("%s?action=commandcontrol&dest=0plugin=0&id=%d&group=%d&value=%d", strMainHttp, CTRL_ID_GPIO_R(nGroup), GRP_ID_GPIO,
                0);
        return strCmd;
    }


    // ===== Camera series, from the PID that the box reports =====

    public static Boolean AM7x15Series() { return SettingsActivity.AM7x15Series(MyPid); }
    /**
     * These four pass the current MyPid to SettingsActivity's checks, while the ones below test it
     * here with pidIn.
     */
    public static Boolean AM7xxxSeries() { return SettingsActivity.AM7xxxSeries(MyPid); }
    public static Boolean AM3xxxR4Series() { return SettingsActivity.AM3xxxR4Series(MyPid); }
    public static Boolean AM4xxxSeries() { return SettingsActivity.AM4xxxSeries(MyPid); }

    /**
     * Both ends are inclusive: this matches "0x0930" through "0x093f".
     */
    public static boolean AM7x13R4_2_Series() { return pidIn(0x0930, 0x093f); }
    public static boolean AM7x13R4_3_Series() { return pidIn(0x0940, 0x094f); }
    public static boolean AM7x15_2_Series() { return pidIn(0x0960, 0x096f); }
    public static boolean AM7x15_3_Series() { return pidIn(0x0970, 0x097f); }
    public static boolean AM7x15_AXI_Series() { return pidIn(0x0980, 0x098f); }
    public static boolean AM4xxx_2_Series() { return pidIn(0x0870, 0x087f); }
    /**
     * Two ranges, so "0x088a" to "0x088f" match neither.
     */
    public static boolean AM4xxx_3_Series() { return pidIn(0x0880, 0x0889) || pidIn(0x0890, 0x089f); }
    public static boolean AM3xxxR4BasicSeries() { return pidIn(0x09a0, 0x09a7); }
    public static boolean AM3xxxR4_2_Series() { return pidIn(0x09a8, 0x09af); }
    public static boolean AM3xxxR4_3_Series() { return pidIn(0x09d0, 0x09df); }
    public static boolean AF3xxx_Series() { return pidIn(0x09b0, 0x09bf); }
    public static boolean AF4xxx_Series() { return pidIn(0x09c2, 0x09cf); }
    public static boolean AM3xxx_FLC_Series() { return pidIn(0x09e0, 0x09ef); }

    /** Whether MyPid is one of the lower-case "0x%04x" PIDs from first to last. */
    private static boolean pidIn(int first, int last) {
        for (int pid = first; pid <= last; pid++) {
            // Compares against a lower-case, four-digit form with the prefix, so "0x093F" or
            // "093f" never matches. Each check formats one string per PID in its range.
            if (String.format("0x%04x", pid).equals(MyPid))
                return true;
        }
        return false;
    }
}
