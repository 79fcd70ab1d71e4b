/*
 * Runs the bottom toolbar of the live view, where each of four buttons passes a runtime permission
 * check before it acts. The snapshot button saves a PNG of the device stream, the folder button
 * opens the gallery, the video button starts or stops an FFmpeg recording to MP4, and the settings
 * button opens the settings screen. For settings, device pages are loaded into a shared WebView,
 * and their text comes back to showSource through the local_obj JavaScript bridge. showSource
 * picks the next page from that text and keeps the MAC bytes, nApp and nMaster in MjpegActivity's
 * static fields, so each reply builds on what earlier replies stored.
 */
package com.caltefen.dinoconnect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFmpegExecution;
import com.arthenica.mobileffmpeg.Level;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.fadai.library.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bottom toolbar with the snapshot, gallery, recording and settings buttons.
 */
public class BottomFragment extends Fragment {

    public static final String MOBILE_FFMPEG_PIPE_PREFIX = "mf_pipe_";

    /**
     * Log tag used by the library.
     */
    public static final String TAG = "mobile-ffmpeg";

    /**
     * Represents FFmpeg return code for operation cancellation.
     */
    public static final int RETURN_CODE_CANCEL = 255;
    /**
     * Represents FFmpeg return code for operation success.
     */
    public static final int RETURN_CODE_SUCCESS = 0;
    /**
     * The request code is passed to the activity's startActivityForResult, so the settings result
     * arrives in the activity's onActivityResult, not in this fragment.
     */
    private static final int REQUEST_SETTINGS = 0; // 指派请求代码

    /**
     * These are static so the static methods below can reach them without an instance. They point
     * at the views of the most recent onCreateView, so settinggrayout or settingnormalout called
     * before that throws a NullPointerException.
     */
    public static ImageButton imgButtonSnapShot, imgButtonFolder,imgButtonSetting, imgButtonVideo;
    /**
     * A daemon timer that drives the snapshot icon. Every snapshot schedules a new
     * timerSnapshotTask on this one timer, and a finished task cancels only itself, so the timer
     * stays usable.
     */
    private Timer timer2 = new Timer(true);
    private String imagePath = null;
    /**
     * Stays -1 until the first snapshot. toSnapshot resets it to 0, and each tick of
     * timerSnapshotTask adds one on the UI thread, which moves the task from the hot icon to the
     * normal one.
     */
    private int nCameraStep = -1;
    View v1 = null;
    View v2 = null;

    /**
     * One view serves the whole settings lookup. Every page load in showSource and
     * requestMorePermissions4 goes through it, so a new load replaces any page still in progress.
     */
    public static WebView webview;
    /**
     * Set by showSource from a page that contains "Associated"; it stays null until such a page
     * arrives.
     */
    static String strSSIDConnect;
    private Context mContext;
    String strDate;

    private static int lastCreatedPipeIndex;
    private static final List<FFmpegExecution> executions = null;
    private static String my_pid = "";

    /**
     * Log level valid until new value set.
     */
    private static Level activeLogLevel;

    private static LogCallback logCallbackFunction;
    private static StatisticsCallback statisticsCallbackFunction;
    private static Statistics lastReceivedStatistics;

    private static int lastReturnCode;

    private BroadcastReceiver receiver;
    private long downloadId;
    private DownloadManager manager;


    /**
     * Frame size read from SAVED_VALUES in onCreateView. The settings intents send
     * MjpegActivity.width and height instead of these fields.
     */
    private int width = 640;
    private int height = 480;
    private int IMAGE_PICKER_SELECT = 1;

    private int ip_ad1 = 10;
    private int ip_ad2 = 10;
    private int ip_ad3 = 10;
    private int ip_ad4 = 254;
    private int ip_port = 8080;
    private int Channel = 10;
    private int MaxConnections = 10;
    private int EnableMTouch = 0;
    private int EnableCrosshair = 0;
    private int nReStartFlag = 0;
    private int FrameRate = 0;

    private String ip_command = "?action=stream";
    /**
     * Holds 0 while idle and 1 while an FFmpeg recording runs. ClickOnImgVideo flips it on each
     * tap and uses it to choose between start and stop.
     */
    private int m_Recording = 0;

    /**
     * Set only when a recording starts, so the stop branch cancels and scans the same file that
     * the start branch wrote.
     */
    private String VideoFileName = null;

    /**
     * Page-load state for MyWebViewClient. redirect is set when a device URL is loaded before the
     * previous page finished. The next onPageFinished then leaves loadingFinished false once and
     * clears redirect.
     */
    boolean loadingFinished = true;
    boolean redirect = false;


    FFmpeg ffmpeg;
    long executionId;

    /**
     * Storage permissions, needed by the snapshot, gallery and recording buttons because they all
     * write to or read from the DinoConnect folder on external storage.
     */
    private final String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Only the settings button checks this set, since it reads no files.
     */
    private final String[] PERMISSIONS2 = new String[]{Manifest.permission.ACCESS_WIFI_STATE};
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_PERMISSIONS = 2;




    /**
     * Reads the saved frame size, counts and flags from SAVED_VALUES, inflates the toolbar and
     * wires its buttons. The bridge name local_obj must match the window.local_obj calls in
     * onPageFinished, and MyWebViewClient must be set here so that finished device pages reach
     * showSource.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences settings = getActivity().getSharedPreferences("SAVED_VALUES", Context.MODE_PRIVATE);
        width = settings.getInt("width", 640);  //要取值的键值和取不到值时的默认值

        height = settings.getInt("height", 480);  //要取值的键值和取不到值时的默认值
        Channel = settings.getInt("Channel", 10);  //要取值的键值和取不到值时的默认值
        MaxConnections = settings.getInt("MaxConnections", 10);  //要取值的键值和取不到值时的默认值

        EnableMTouch = settings.getInt("EnableMTouch", 0);  //要取值的键值和取不到值时的默认值
        FrameRate = settings.getInt("FrameRate", 0);  //要取值的键值和取不到值时的默认值

        EnableCrosshair = settings.getInt("EnableCrosshair", 0);  //要取值的键值和取不到值时的默认值
        nReStartFlag = settings.getInt("RestartApp", 0);

        v1 = inflater.inflate(R.layout.fragment_bottom, container, false);
        v2 = inflater.inflate(R.layout.fragment_simple, container, false);
        mContext = v1.getContext();
        imgButtonSnapShot = v1.findViewById(R.id.imgSnapshot);
        imgButtonFolder = v1.findViewById(R.id.imgOpenFolder);
        imgButtonVideo = v1.findViewById(R.id.imgRecord);
        imgButtonSetting = v1.findViewById(R.id.imgSetting);
        webview = v1.findViewById(R.id.webview);
        // JavaScript must be on for the evaluateJavascript calls in onPageFinished to run.
        // MyWebViewClient can turn it off again when an outside request is seen.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webview.setWebViewClient(new MyWebViewClient());


        // Each button only starts a permission check; the real action runs from that check's
        // onHasPermission callback.
        imgButtonSnapShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMorePermissions1();
            }
        });

        imgButtonFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMorePermissions2();
            }
        });

        imgButtonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMorePermissions3();
            }
        });

        imgButtonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMorePermissions4();
            }
        });

        return v1;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved address and command are read on each resume, so the settings screen is
        // handed the ones that it returned last.
        SharedPreferences settings = getActivity().getSharedPreferences("SAVED_VALUES", Context.MODE_PRIVATE);
        ip_ad1 = settings.getInt("ip_ad1", 10);
        ip_ad2 = settings.getInt("ip_ad2", 10);
        ip_ad3 = settings.getInt("ip_ad3", 10);
        ip_ad4 = settings.getInt("ip_ad4", 254);
        ip_port = settings.getInt("ip_port", 8080);
        ip_command = settings.getString("ip_command", "?action=stream");
    }

    /* 以下 4 組程式是 permission 相關 */
    private void requestMorePermissions1() {
        // Snapshot path: with storage permission toSnapshot runs. After an earlier refusal, an
        // explanation dialog comes first and Confirm asks again; after a refusal with
        // don't-ask-again, the request is repeated without the dialog. An IOException from
        // toSnapshot is printed and no picture is taken.
        PermissionUtils.checkMorePermissions(mContext, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                try {
                    toSnapshot();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                showExplainDialog(permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestMorePermissions(mContext, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                });
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestMorePermissions(mContext, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        });
    }

    private void requestMorePermissions2() {
        PermissionUtils.checkMorePermissions(mContext, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                // The gallery activity starts only after the folder check. mkdirs also creates any
                // missing parent folders.
                File outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "DinoConnect");   // 宣告 path
                if (!outputDir.exists())   // 如果 path 不存在就建立一個
                {
                    outputDir.mkdirs();
                }

                Intent intent = new Intent(v1.getContext(), HelloGridView.class);
                startActivity(intent);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {

                showExplainDialog(permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestMorePermissions(mContext, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                });
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {

                PermissionUtils.requestMorePermissions(mContext, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        });

    }

    private void requestMorePermissions3() {
        PermissionUtils.checkMorePermissions(mContext, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                // Recording also needs storage permission, since FFmpeg writes the MP4 into the
                // DinoConnect folder.
                ClickOnImgVideo();
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                showExplainDialog(permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestMorePermissions(mContext, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                });
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestMorePermissions(mContext, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        });
    }

    private void requestMorePermissions4() {
        // Settings checks only the Wi-Fi state permission, unlike the other three buttons, and on
        // refusal it asks again for that same set.
        PermissionUtils.checkMorePermissions(mContext, PERMISSIONS2, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {

                String myURL2;

                // For the AM7xxx and AM3xxxR4 series, or once this phone has nMaster == 1, the
                // ownership lookup is skipped. With nWifiModel 200 the wifistatus page is loaded
                // and its reply goes through showSource; with other models the settings screen
                // opens here at once.
                if( MjpegActivity.AM7xxxSeries() || MjpegActivity.AM3xxxR4Series() || MjpegActivity.nMaster == 1)
                {
                    if(MjpegActivity.nWifiModel == 200)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl("http://10.10.10.254:8080/?action=wifistatus");
                            }
                        });
                    }
                    else
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // do nothing
                            }
                        });

                        // The extras carry the current stream and address values so
                        // SettingsActivity starts from them. The same set of extras is built again
                        // in showSource for each path that opens settings.
                        Intent intent = new Intent(v1.getContext(), SettingsActivity.class);
                        intent.putExtra("width", MjpegActivity.width);
                        intent.putExtra("height", MjpegActivity.height);

                        intent.putExtra("ip_ad1", ip_ad1);
                        intent.putExtra("ip_ad2", ip_ad2);
                        intent.putExtra("ip_ad3", ip_ad3);
                        intent.putExtra("ip_ad4", ip_ad4);
                        intent.putExtra("ip_port", ip_port);
                        intent.putExtra("ip_command", ip_command);
                        intent.putExtra("my_pid", MjpegActivity.MyPid);

                        intent.putExtra("MaxConnections", MjpegActivity.MaxConnections);
                        intent.putExtra("Channel", MjpegActivity.Channel);
                        intent.putExtra("FrameRate", MjpegActivity.FrameRate);
                        intent.putExtra("EnableMTouch", MjpegActivity.EnableMTouch);
                        intent.putExtra("EnableCrosshair", EnableCrosshair);
                        intent.putExtra("RestartApp", nReStartFlag);
                        getActivity().startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                }
                else
                {
                    // Other devices start the lookup chain. A CMD_I2C_R URL is built with
                    // arguments 98, 16, 1, 1 and loaded into the WebView, and the device's reply
                    // comes back to showSource as page text.
                    myURL2=MjpegActivity.CMD_I2C_R(MjpegActivity.s_mainhttp,98,16,1,1);

                    webview.setWebViewClient(new MyWebViewClient());

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // This Handler is created on the UI thread, so the delayed load also
                            // runs there. The client is set again and JavaScript is turned back on
                            // before the 50 ms load, which undoes any switch-off from
                            // shouldInterceptRequest.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    webview.setWebViewClient(new MyWebViewClient());
                                    webview.getSettings().setJavaScriptEnabled(true);
                                    webview.loadUrl(myURL2);
                                }
                            }, 50);

                        }
                    });

                }

            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {

                showExplainDialog(permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestMorePermissions(mContext, PERMISSIONS2, REQUEST_CODE_PERMISSIONS);
                    }
                });
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {

                PermissionUtils.requestMorePermissions(mContext, PERMISSIONS2, REQUEST_CODE_PERMISSIONS);
            }
        });
    }

    /* 以下為自定義 JavaScriptInterface 類別(InJavaScriptLocalObj) 和自定義 webview 類別(MyWebViewClient) */
    final class InJavaScriptLocalObj {

        /**
         * The page JavaScript calls this method on a WebView background thread, not the UI thread.
         * That is why every loadUrl and view change below is posted with runOnUiThread or the
         * main-looper handler. The method sorts the page text into a step, then opens settings,
         * loads the next page, or updates the shared MjpegActivity fields.
         */
        @SuppressLint("SetJavaScriptEnabled")
        @JavascriptInterface
        public void showSource(String html) {

            int nMac5;
            int nMac6;
            int nStep = -1;
            Intent intent;
            // This handler is bound to the main looper, so its delayed runnables can touch the
            // buttons even though showSource runs off the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            String myURL;
            final String[] strName = new String[5];
            String owner = "";
            int m;
            int i;
            int nApp;

            // Drops a comma that directly precedes a line break and a closing brace. For example,
            // "{a:1,\n}" becomes "{a:1}".
            html = html.replace(",\n}", "}");

            // Each check below assigns nStep independently, so when several match, the last matching
            // one wins. "Associated" therefore overrides "DHCP Clients", and within each "ctl"
            // group the last listed "val" prefix takes precedence. If nothing matches, nStep stays
            // -1 and the switch does nothing.
            if (html.contains("val:1179648") && html.contains("ctl:1378")) {
                nStep = 112;
            }
            if (html.contains("val:1114112") && html.contains("ctl:1378")) {
                nStep = 111;
            }
            if (html.contains("val:1048576") && html.contains("ctl:1378")) {
                nStep = 110;
            }

            if (html.contains("val:1179") && html.contains("ctl:5474")) {
                nStep = 1113;
            }
            if (html.contains("val:1114") && html.contains("ctl:5474")) {
                nStep = 1112;
            }
            if (html.contains("val:1048") && html.contains("ctl:5474")) {
                nStep = 1111;
            }

            if (html.contains("DHCP Clients")) {
                nStep = 113;
            }
            if (html.contains("Associated")) {
                nStep = 114;
                // The SSID is taken from 5 characters after "SSID" to one character before
                // "Associated". It is kept here, before the AM3xxxR4 and AM7xxx branches below open
                // the settings screen, which shows it.
                strSSIDConnect = html.substring(html.indexOf("SSID") + 5, html.indexOf("Associated") - 1);
            }

            // For the AM3xxxR4 and AM7xxx series, any page report opens the settings screen
            // straight away. The nStep value is ignored, and none of the register steps below run.
            if (MjpegActivity.AM3xxxR4Series())
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // do nothing
                    }
                });

                intent = new Intent(v1.getContext(), SettingsActivity.class);
                intent.putExtra("width", MjpegActivity.width);
                intent.putExtra("height", MjpegActivity.height);

                intent.putExtra("ip_ad1", ip_ad1);
                intent.putExtra("ip_ad2", ip_ad2);
                intent.putExtra("ip_ad3", ip_ad3);
                intent.putExtra("ip_ad4", ip_ad4);
                intent.putExtra("ip_port", ip_port);
                intent.putExtra("ip_command", ip_command);
                intent.putExtra("my_pid", MjpegActivity.MyPid);

                intent.putExtra("MaxConnections", MjpegActivity.MaxConnections);
                intent.putExtra("Channel", MjpegActivity.Channel);
                intent.putExtra("FrameRate", MjpegActivity.FrameRate);
                intent.putExtra("EnableMTouch", MjpegActivity.EnableMTouch);
                intent.putExtra("EnableCrosshair", EnableCrosshair);
                intent.putExtra("RestartApp", nReStartFlag);
                getActivity().startActivityForResult(intent, REQUEST_SETTINGS);
                return;
            } else if (MjpegActivity.AM7xxxSeries())
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // do nothing
                    }
                });

                intent = new Intent(v1.getContext(), SettingsActivity.class);
                intent.putExtra("width", MjpegActivity.width);
                intent.putExtra("height", MjpegActivity.height);

                intent.putExtra("ip_ad1", ip_ad1);
                intent.putExtra("ip_ad2", ip_ad2);
                intent.putExtra("ip_ad3", ip_ad3);
                intent.putExtra("ip_ad4", ip_ad4);
                intent.putExtra("ip_port", ip_port);
                intent.putExtra("ip_command", ip_command);
                intent.putExtra("my_pid", MjpegActivity.MyPid);

                intent.putExtra("MaxConnections", MjpegActivity.MaxConnections);
                intent.putExtra("Channel", MjpegActivity.Channel);
                intent.putExtra("FrameRate", MjpegActivity.FrameRate);
                intent.putExtra("EnableMTouch", MjpegActivity.EnableMTouch);
                intent.putExtra("EnableCrosshair", EnableCrosshair);
                intent.putExtra("RestartApp", nReStartFlag);
                getActivity().startActivityForResult(intent, REQUEST_SETTINGS);
                return;
            }

            // Each case ends by loading at most one next page or opening settings. One button
            // press can therefore run several passes through this switch, each driven by the text
            // the device sent back.
            switch (nStep) {
                //read iic
                case 112:
                    // The value starts 4 characters after "res", which skips "res" and one
                    // separator. It ends at "</pre>" if that comes after index 1, otherwise at the
                    // end of the text. For example, "res=1" gives 1. Any non-digit in that span
                    // makes parseInt throw, and the rest of the step does not run.
                    i = html.indexOf("</pre>");
                    if (i > 1)
                        nApp = Integer.parseInt(html.substring(html.indexOf("res") + 4, i), 10);
                    else
                        nApp = Integer.parseInt(html.substring(html.indexOf("res") + 4, html.length()), 10);
                    // Stored for case 113, where nApp == 1 changes the viewer name shown in the
                    // ownership notice.
                    MjpegActivity.nApp = nApp;

                    // Model 200 serves the client list as .shtml and other models as .asp.
                    // SettingsActivity.isEnableSSIDApply is set to match before the list is
                    // requested.
                    if (MjpegActivity.nWifiModel == 200) {
                        myURL = "http://10.10.10.254/internet/dhcpcliinfo.shtml";
                        SettingsActivity.isEnableSSIDApply = true;
                    } else {
                        myURL = "http://10.10.10.254/internet/dhcpcliinfo.asp";
                        SettingsActivity.isEnableSSIDApply = false;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // do nothing
                            }
                        });
                    }

                    final String URLClientList = myURL;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(URLClientList);
                        }
                    });
                    break;

                case 113:
                    // The stored fifth and sixth MAC bytes are formatted as upper-case hex so they
                    // match the client list's text. For example, 60 and 10 give "3c:0a", then
                    // "3C:0A". If the text is absent, m is -1, and owner stays empty.
                    strName[0] = String.format("%02x:%02x", MjpegActivity.nMacAdd5, MjpegActivity.nMacAdd6);
                    strName[0] = strName[0].toUpperCase();
                    m = html.indexOf(strName[0]);

                    String strViewer = "DinoConnect APP.";

                    if (MjpegActivity.nApp == 1)
                        strViewer = "DinoCapture 2.0.";

                    // the owner's name sits at a fixed offset before its MAC address in the client
                    // list; an owner that has left the list stays unnamed
                    if (m >= 37)
                        owner = html.substring(m - 37, m - 21).trim();

                    // When nMaster is -1, the settings button and the top toolbar are grayed out,
                    // and a long toast names the owner found above. Nothing more is loaded, so the
                    // chain ends here.
                    if (MjpegActivity.nMaster == -1) {
                        final String notice = owner + " owns the exclusive control " +
                                        "right over device's setting. The control privelege goes to " +
                                        "the first device connected with " + strViewer;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TopFragment.grayout();
                                BottomFragment.settinggrayout();
                                Toast.makeText(BottomFragment.this.getActivity(), notice, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    } else if (MjpegActivity.nWifiModel == 200) {
                        // With nWifiModel 200, settings do not open yet. The wifistatus page is
                        // loaded and its reply goes through showSource again.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl("http://10.10.10.254:8080/?action=wifistatus");
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // do nothing
                            }
                        });
                        // Other models open settings straight from the client list, with the same
                        // extras as the other paths.
                        intent = new Intent(v1.getContext(), SettingsActivity.class);
                        intent.putExtra("width", MjpegActivity.width);
                        intent.putExtra("height", MjpegActivity.height);

                        intent.putExtra("ip_ad1", ip_ad1);
                        intent.putExtra("ip_ad2", ip_ad2);
                        intent.putExtra("ip_ad3", ip_ad3);
                        intent.putExtra("ip_ad4", ip_ad4);
                        intent.putExtra("ip_port", ip_port);
                        intent.putExtra("ip_command", ip_command);
                        intent.putExtra("my_pid", MjpegActivity.MyPid);

                        intent.putExtra("MaxConnections", MjpegActivity.MaxConnections);
                        intent.putExtra("Channel", MjpegActivity.Channel);
                        intent.putExtra("FrameRate", MjpegActivity.FrameRate);
                        intent.putExtra("EnableMTouch", MjpegActivity.EnableMTouch);
                        intent.putExtra("EnableCrosshair", EnableCrosshair);
                        intent.putExtra("RestartApp", nReStartFlag);
                        getActivity().startActivityForResult(intent, REQUEST_SETTINGS);
                        break;
                    }
                    break;

                case 1113:
                    // Requests a CMD_I2C_R read with argument 18. Its reply returns here as a new
                    // page.
                    myURL = MjpegActivity.CMD_I2C_R(MjpegActivity.s_mainhttp, 98, 18, 1, 1);
                    final String URLGetApp = myURL;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(URLGetApp);
                        }
                    });
                    break;

                case 1112:
                    // Reads the phone's own fifth and sixth MAC bytes from strMAC, which is taken
                    // in the colon form "AA:BB:CC:DD:EE:FF". Characters 12–13 and 15–16 are the
                    // last two pairs. For example, "00:11:22:33:44:5F" gives 68 and 95.
                    nMac5 = Integer.parseInt(MjpegActivity.strMAC.substring(12, 14), 16);
                    nMac6 = Integer.parseInt(MjpegActivity.strMAC.substring(15, 17), 16);
                    myURL = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 18, 1, 3, 1);
                    // The value 3 is written with argument 18 only when both stored bytes equal
                    // this phone's bytes. In that case this phone becomes nMaster 1 and the grayed
                    // buttons return to full alpha 10 ms later.
                    if (MjpegActivity.nMacAdd5 == nMac5 && MjpegActivity.nMacAdd6 == nMac6) {

                        final String URLMasterApp = myURL;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(URLMasterApp);
                                // nApp changes on the UI thread after the load is queued, while
                                // nMaster is set at once on this thread. Code reading both must
                                // not assume that they change together.
                                MjpegActivity.nApp = 3;
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgButtonSetting.setAlpha(1.0f);
                                TopFragment.imgButtonLED.setAlpha(1.0f);
                                TopFragment.imgButtonLuma.setAlpha(1.0f);
                            }
                        }, 10);
                        MjpegActivity.nMaster = 1;
                    }
                    break;

                case 1111:
                    nMac5 = Integer.parseInt(MjpegActivity.strMAC.substring(12, 14), 16);
                    nMac6 = Integer.parseInt(MjpegActivity.strMAC.substring(15, 17), 16);
                    // Writes this phone's sixth byte with argument 17, but only when the stored
                    // fifth byte already matches and the stored sixth byte is still 0. nMacAdd6 is
                    // updated on the UI thread with the same value.
                    myURL = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 17, 1, nMac6, 1);
                    if (MjpegActivity.nMacAdd5 == nMac5 && MjpegActivity.nMacAdd6 == 0) {
                        final String URLMasterMac6 = myURL;
                        final int finalMac6 = nMac6;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(URLMasterMac6);
                                MjpegActivity.nMacAdd6 = finalMac6;
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 10);
                    }
                    break;

                case 114:
                    intent = new Intent(v1.getContext(), SettingsActivity.class);
                    intent.putExtra("width", MjpegActivity.width);
                    intent.putExtra("height", MjpegActivity.height);

                    intent.putExtra("ip_ad1", ip_ad1);
                    intent.putExtra("ip_ad2", ip_ad2);
                    intent.putExtra("ip_ad3", ip_ad3);
                    intent.putExtra("ip_ad4", ip_ad4);
                    intent.putExtra("ip_port", ip_port);
                    intent.putExtra("ip_command", ip_command);
                    intent.putExtra("my_pid", MjpegActivity.MyPid);

                    intent.putExtra("MaxConnections", MjpegActivity.MaxConnections);
                    intent.putExtra("Channel", MjpegActivity.Channel);
                    intent.putExtra("FrameRate", MjpegActivity.FrameRate);
                    intent.putExtra("EnableMTouch", MjpegActivity.EnableMTouch);
                    intent.putExtra("EnableCrosshair", EnableCrosshair);
                    intent.putExtra("RestartApp", nReStartFlag);

                    getActivity().startActivityForResult(intent, REQUEST_SETTINGS);
                    break;

                // Stores the device's reply as the fifth MAC byte, then reads argument 17, whose
                // reply arrives as the next page.
                case 110:
                    i = html.indexOf("</pre>");
                    if (i > 1)
                        nMac5 = Integer.parseInt(html.substring(html.indexOf("res") + 4, i), 10);
                    else
                        nMac5 = Integer.parseInt(html.substring(html.indexOf("res") + 4, html.length()), 10);

                    MjpegActivity.nMacAdd5 = nMac5;
                    myURL = MjpegActivity.CMD_I2C_R(MjpegActivity.s_mainhttp, 98, 17, 1, 1);

                    final String URLGetMac6 = myURL;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(URLGetMac6);
                        }
                    });
                    break;

                case 111:
                    // Stores the device's reply as the sixth MAC byte, then compares both stored
                    // bytes with this phone's bytes from strMAC to decide ownership.
                    i = html.indexOf("</pre>");
                    if (i > 1)
                        nMac6 = Integer.parseInt(html.substring(html.indexOf("res") + 4, i), 10);
                    else
                        nMac6 = Integer.parseInt(html.substring(html.indexOf("res") + 4, html.length()), 10);

                    MjpegActivity.nMacAdd6 = nMac6;

                    nMac5 = Integer.parseInt(MjpegActivity.strMAC.substring(12, 14), 16);
                    nMac6 = Integer.parseInt(MjpegActivity.strMAC.substring(15, 17), 16);

                    // Of the three write URLs, only myURLw5 is loaded, and only in the branch
                    // where both stored bytes are 0. myURL ends this block as the read with
                    // argument 18.
                    String myURLw5 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 16, 1, nMac5, 1);
                    MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 17, 1, nMac6, 1);
                    MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 18, 1, 3, 1);
                    myURL = MjpegActivity.CMD_I2C_R(MjpegActivity.s_mainhttp, 98, 18, 1, 1);

                    // With no owner recorded, both stored bytes 0, this phone claims ownership.
                    // The write with argument 16 is loaded, nMacAdd5 takes this phone's fifth
                    // byte, and nMaster becomes 1.
                    if (MjpegActivity.nMacAdd5 == 0 && MjpegActivity.nMacAdd6 == 0) {
                        final int finalMac5 = nMac5;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(myURLw5);
                                MjpegActivity.nMacAdd5 = finalMac5;
                            }
                        });

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgButtonSetting.setAlpha(1.0f);
                                TopFragment.imgButtonLED.setAlpha(1.0f);
                                TopFragment.imgButtonLuma.setAlpha(1.0f);
                            }
                        }, 10);
                        MjpegActivity.nMaster = 1;
                    } else if (MjpegActivity.nMacAdd5 == nMac5 && MjpegActivity.nMacAdd6 == nMac6) {
                        //do nothing
                    } else {
                        // The stored bytes belong to another phone. The client list is loaded so
                        // that case 113 can name that owner, provided the page contains "DHCP
                        // Clients".
                        myURL = "http://10.10.10.254/internet/dhcpcliinfo.asp";
                        if(MjpegActivity.nWifiModel == 200)
                        {
                            myURL = "http://10.10.10.254/internet/dhcpcliinfo.shtml";
                        }

                        final String URLOwnerList = myURL;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(URLOwnerList);
                            }
                        });
                    }

                    // Reached when the stored bytes already equal this phone's bytes. myURL still
                    // holds the read with argument 18, because only the mismatch branch above
                    // replaces it, so that read is reloaded along with the button reset.
                    if (MjpegActivity.nMacAdd5 == nMac5 && MjpegActivity.nMacAdd6 == nMac6) {
                        MjpegActivity.nMaster = 1;

                        final String URLGetMaster = myURL;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgButtonSetting.setAlpha(1.0f);
                                TopFragment.imgButtonLED.setAlpha(1.0f);
                                TopFragment.imgButtonLuma.setAlpha(1.0f);

                                webview.loadUrl(URLGetMaster);
                            }
                        });
                    }
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Keeps the shared WebView on device pages and hands each finished device page to showSource.
     */
    private class MyWebViewClient extends WebViewClient {
        private boolean isDeviceUrl(String url) {
            if (url == null)
                return false;
            Uri uri = Uri.parse(url);
            return "10.10.10.254".equals(uri.getHost()) || url.startsWith(MjpegActivity.s_mainhttp);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {

            // A request to any other host turns off JavaScript and removes these bridge names for
            // the whole view, on the UI thread, as this runs on a background thread. JavaScript
            // stays off until it is turned back on, as in requestMorePermissions4.
            if (isDeviceUrl(url)) {
                return super.shouldInterceptRequest(view, url);
            } else {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.removeJavascriptInterface("searchBoxJavaBridge_");
                        view.removeJavascriptInterface("accessibility");
                        view.removeJavascriptInterface("accessibilityTraversal");
                        view.getSettings().setJavaScriptEnabled(false);
                    }
                });

                return super.shouldInterceptRequest(view, url);
            }
        }
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Every HTTP authentication challenge, from any host or realm, is answered with the
            // same fixed user name and password.
            handler.proceed("admin", "admin");
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Returning true without loading keeps the view on its current page, so links to
            // outside hosts do nothing.
            if(!isDeviceUrl(url)) {
                return true;
            }
            if(!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            // A device URL is loaded explicitly into the shared view. Returning true stops
            // WebView's own load of the same URL, so it is not loaded twice.
            webview.loadUrl(url);
            return true;
        }
        public void onPageStarted(WebView view, String url) {
            loadingFinished = false;
        }

        /**
         * Flag trace: after a plain load, redirect is false, so loadingFinished becomes true.
         * After a redirect, loadingFinished stays false for this call, and redirect is cleared so
         * the next finish counts.
         */
        @JavascriptInterface
        public void onPageFinished(WebView view, String url) {
            if(!redirect){
                loadingFinished = true;
            }

            if(loadingFinished && !redirect){
            } else{
                redirect = false;
            }

            // Only device pages are sent to showSource, so outside pages never change nStep or the
            // MjpegActivity fields.
            if(!isDeviceUrl(url))
                return;

            // Client-list pages are sent as outerHTML because case 113 reads fixed offsets around
            // the MAC text in that markup. Other pages are sent as innerText, which carries no
            // tags around the "res" values.
            if(url.contains("dhcpcliinfo"))
                view.evaluateJavascript("javascript:window.local_obj.showSource(document.documentElement.outerHTML);",null);
            else
                view.evaluateJavascript("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerText);",null);
        }
    }

    /**
     * Toggles recording on each tap, driven by m_Recording. A start launches an asynchronous
     * FFmpeg job from the device stream into a timestamped MP4, and a stop cancels that job by its
     * executionId and hands the file to the media scanner.
     */
    public void ClickOnImgVideo() {

        imgButtonVideo = v1.findViewById(R.id.imgRecord);

        String model = android.os.Build.MODEL;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();

        // Width limits: below API 24 (N), 1600 and above are refused, and 2048 and above are
        // refused on every version. For example, 1600 on API 23 is refused, but on API 24 it
        // records.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && MjpegActivity.width >= 1600) {
            Toast.makeText(getActivity(), "Not Support this resolution." , Toast.LENGTH_LONG).show();
            return;
        }
        if (MjpegActivity.width >= 2048) {
            Toast.makeText(getActivity(), "Not Support this resolution." , Toast.LENGTH_LONG).show();
            return;
        }

        if (m_Recording == 0) {
            strDate = dateFormat.format(date);
            // ffmpeg writes into the picture folder but does not create it.
            new File(Environment.getExternalStorageDirectory().getPath() + "/DinoConnect").mkdirs();

            // The file name depends only on strDate, a 14-digit yyyyMMddHHmmss stamp. Every model
            // branch yields the same path under DinoConnect.
            if(model.indexOf("SM") == 0) {
                VideoFileName = Environment.getExternalStorageDirectory().getPath() + "/DinoConnect/" + strDate + ".mp4";
            } else if(model.indexOf("P008") == 0) {
                VideoFileName = Environment.getExternalStorageDirectory().getPath() + "/DinoConnect/" + strDate + ".mp4";
            } else {
                VideoFileName = Environment.getExternalStorageDirectory().getPath() + "/DinoConnect/" + strDate + ".mp4";
            }
        }

        // Stop: the icon and sound change first, then FFmpeg.cancel ends the job started by the
        // previous tap, using the id saved at start.
        if (m_Recording == 1)
        {
            m_Recording = 0;
            imgButtonVideo.setImageResource(R.drawable.video45);
            MediaPlayer ring_stop = MediaPlayer.create(v1.getContext(), R.raw.videostop);
            ring_stop.setOnCompletionListener(MediaPlayer::release);
            ring_stop.start();
            FFmpeg.cancel(executionId);

            // The path from the start tap is passed to the media scanner so the gallery can list
            // the video.
            MediaScannerConnection.scanFile(v1.getContext(), new String[]{VideoFileName}, null, null);
        }
        else {
            // Start: the red icon and start sound play before FFmpeg is launched.
            m_Recording = 1;
            imgButtonVideo.setImageResource(R.drawable.videored45);
            MediaPlayer ring_start = MediaPlayer.create(v1.getContext(), R.raw.videostart);
            ring_start.setOnCompletionListener(MediaPlayer::release);
            ring_start.start();

            String cmd = "-i " + MjpegActivity.s_mainhttp + "?action=stream -c:v mpeg4 -preset ultrafast " + VideoFileName;

            // All three model branches build the same command. -use_wallclock_as_timestamps 1
            // stamps each incoming stream frame with the wall-clock time of its arrival, and the
            // frames are encoded with the mpeg4 codec into VideoFileName.
            if(model.indexOf("SM") == 0) {
                 cmd = "-use_wallclock_as_timestamps 1 -i " + MjpegActivity.s_mainhttp + "?action=stream -q:v 0 -vcodec mpeg4 -crf 30 -preset ultrafast " + VideoFileName;
            } else if(model.indexOf("P008") == 0) {
                cmd = "-use_wallclock_as_timestamps 1 -i " + MjpegActivity.s_mainhttp + "?action=stream -q:v 0 -vcodec mpeg4 -crf 30 -preset ultrafast " + VideoFileName;
            } else {
                cmd = "-use_wallclock_as_timestamps 1 -i " + MjpegActivity.s_mainhttp + "?action=stream -q:v 0 -vcodec mpeg4 -crf 30 -preset ultrafast " + VideoFileName;
            }

            if (cmd.length() == 0)
                return;

            Log.d("mobile-ffmpeg-test", String.format("Current log level is %s.", Config.getLogLevel()));
            Log.d("mobile-ffmpeg-test", "Testing FFmpeg COMMAND synchronously.");
            Log.d("mobile-ffmpeg-test", String.format("FFmpeg process started with arguments\n'%s'", cmd));

            // executeAsync returns at once with an id, which is kept for the cancel on the next
            // tap. The callback only logs, and it runs for any return code, including
            // RETURN_CODE_CANCEL after a stop.
            executionId = FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
                }
            });

        }
    }

    /**
     * Flashes the snapshot icon, then fetches one frame from the device's snapshot URL on a
     * background thread. It lays the graphic overlay over that frame and saves the result as a
     * timestamped PNG in DinoConnect. The method returns before the file is written.
     */
    private void toSnapshot() throws IOException {
        imgButtonSnapShot.setImageResource(R.drawable.camera_hot);

        // Resetting the step to 0 makes the new timer task show the hot icon first, then the
        // normal icon on its next tick.
        nCameraStep = 0;

        if (timer2 == null) {
            timer2 = new Timer(true);
        }
        // The task runs every 500 ms. It shows the hot icon only on step 0; after that it sets
        // the normal icon and stops.
        timer2.schedule(new timerSnapshotTask(), 0, 500);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        // This local strDate hides the field of the same name, which holds the recording stamp, so
        // a snapshot leaves that field untouched.
        String strDate = dateFormat.format(date);

        final String temp_url = MjpegActivity.s_mainhttp + "?action=snapshot";
        String outFile = strDate + ".png";

        // The output folder is created before the thread that writes into it starts.
        File outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "DinoConnect");
        if (!outputDir.exists()) //如果path不存在就建立一個
        {
            outputDir.mkdirs();
        }


        // Network and file work run on a new thread. The sound, imagePath and icon change below
        // happen right after it starts, before the picture is saved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url_;
                try {
                    url_ = new URL(temp_url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url_ = null;
                }
                try {
                    // Decoded bitmaps may be immutable. The frame is copied into a new RGB_565
                    // bitmap so the overlay can be drawn onto it. An answer that is no picture
                    // saves nothing.
                    InputStream frame = url_.openConnection().getInputStream();
                    Bitmap bm = BitmapFactory.decodeStream(frame);
                    frame.close();
                    if (bm == null)
                        return;
                    Bitmap newb = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    Display mDisplay = getView().getDisplay();
                    Point size = new Point();
                    // getRealSize gives the full display size in pixels; its height is used below
                    // to scale the view's top offset into frame rows.
                    mDisplay.getRealSize(size);
                    Canvas cv = new Canvas(newb);
                    cv.drawBitmap(bm, new Matrix(), null);

                    int nViewHeight = SimpleFragment.mWebView.getHeight();
                    int nViewWidth = SimpleFragment.mWebView.getWidth();


                    int[] location = new int[2];
                    SimpleFragment.mWebView.getLocationOnScreen(location);
                    int XDiff = location[0];
                    int YDiff = location[1];

                    // The view's screen position is also stored in SimpleFragment's static fields,
                    // so other code sees the values from the latest snapshot.
                    SimpleFragment.nXDiff = XDiff;
                    SimpleFragment.nYDiff = YDiff;

                    // X is the view width minus the width the frame would have at the view's
                    // height. For example, a 1080×800 view and a 640×480 frame give 1080 −
                    // 800·640/480 ≈ 13.3.
                    double X = nViewWidth - (double) nViewHeight * bm.getWidth() / bm.getHeight();
                    // Y scales the view's top offset from screen pixels to frame rows. For
                    // example, an offset of 120 on a 2400-pixel screen with a 480-row frame gives
                    // 24; Y is only logged.
                    double Y = SimpleFragment.nYDiff * ((double) bm.getHeight() / size.y);

                    Log.d("mobile-ffmpeg", String.format("vH:%d,vW:%d,sizeWidth:%d,sizeHeight:%d,XDiff:%3f,YDiff:%3f,metricsW:%3d,metricsH:%3d,X:%3f,Y:%3f,%d,%d",
                            nViewHeight, nViewWidth, size.x, size.y, SimpleFragment.nXDiff, SimpleFragment.nYDiff, dm.widthPixels, dm.heightPixels, X, Y, XDiff, YDiff));


                    // The overlay is drawn only when GraphicOverLayDraw holds a bitmap; otherwise
                    // the plain frame is saved.
                    if (GraphicOverLayDraw.mBitmap != null) {
                        int GW = GraphicOverLayDraw.mBitmap.getWidth();
                        int GH = GraphicOverLayDraw.mBitmap.getHeight();

                        Log.d("mobile-ffmpeg", String.format("\nGH:%d,GW:%d\n", GH, GW));

                        // When the view is narrower than the scaled frame, the overlay moves by
                        // half of X, converted to frame pixels. For example, a 1000×800 view and a
                        // 640×480 frame give X ≈ −66.7, and −33.3 / (800/480) = −20. A wider view
                        // draws it at 0, 0.
                        if (nViewWidth < (double) nViewHeight * bm.getWidth() / bm.getHeight()) {
                            cv.drawBitmap(GraphicOverLayDraw.mBitmap, ((float) X / 2f) / ((float) nViewHeight / bm.getHeight()), 0.0f, null);
                        } else {
                            cv.drawBitmap(GraphicOverLayDraw.mBitmap, 0f, 0f, null);
                        }
                    }

                    try {   // 需要權限
                        // The PNG is written at quality 100, which the PNG encoder ignores since
                        // the format is lossless. The path is then passed to the media scanner.
                        String path = outputDir + File.separator + outFile;
                        FileOutputStream out = new FileOutputStream(path);
                        newb.compress(Bitmap.CompressFormat.PNG, 100, out);

                        //Android media scanner to refresh the gallery with the saved image
                        MediaScannerConnection.scanFile(v1.getContext(), new String[]{path}, null, null);

                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        MediaPlayer ring = MediaPlayer.create(v1.getContext(), R.raw.snapshot);
        ring.setOnCompletionListener(MediaPlayer::release);
        ring.start();

        // Holds only the file name, not its folder, and is set before the background thread has
        // saved the file.
        imagePath = outFile;

        imgButtonSnapShot.setImageResource(R.drawable.camera45);
    }

    /**
     * Shows the refused permission names, with a Confirm button whose listener repeats the
     * request.
     */
    private void showExplainDialog(String[] permission, DialogInterface.OnClickListener positiveButtonOnClickListener) {
        new AlertDialog.Builder(mContext)
                .setTitle("To apply for permission")
                .setMessage("We need" + Arrays.toString(permission) + "permission")
                .setPositiveButton("Confirm", positiveButtonOnClickListener)
                .show();
    }

    /**
     * Dims the settings button to half alpha. showSource calls this when another phone holds
     * control.
     */
    public static void settinggrayout() {
        imgButtonSetting.setAlpha(0.5f);
    }

    /**
     * Restores the settings button to full alpha.
     */
    public static void settingnormalout(){
        imgButtonSetting.setAlpha(1.0f);
    }

    private void addTextViewToLayout(String text) {
    }

    private void execFFmpegBinary(String[] command) {
    }

    private void loadFFMpegBinary() {
    }

    /**
     * Runs every 500 ms from toSnapshot. The step is advanced on the UI thread, so a tick that
     * runs before that post still sees 0 and repeats the hot icon. It returns early while the
     * fragment has no activity.
     */
    public class timerSnapshotTask extends TimerTask {
        @Override
        public void run() {
            if (nCameraStep == 0) {
                Activity activity = getActivity();
                if (activity == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgButtonSnapShot.setImageResource(R.drawable.camera_hot);
                        nCameraStep++;
                    }
                });
            } else {
                Activity activity = getActivity();
                if (activity == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgButtonSnapShot.setImageResource(R.drawable.camera);
                        nCameraStep ++;
                    }
                });
                // Cancels only this task, right after posting the normal icon. The shared timer
                // stays alive for the next snapshot.
                cancel();
            }
        }
    }

}
