/*
 * Runs a full-screen settings screen for a networked camera stream. It pre-fills its controls from
 * the launching intent's extras, then applies each change in one of two ways: it sends HTTP
 * command URLs to the device through WebViews, or it hands values back to the caller with
 * setResult and finish. The product family picks the resolution list and the register values sent
 * for resolution and frame-rate changes; it is found by matching the PID from the extras against
 * four static PID lists. A shared WebView first loads the device's wireless admin page. When that
 * page finishes, MyWebViewClient enables SSID apply and has the page pass its HTML to
 * InJavaScriptLocalObj.showSource, which cuts out the current SSID for the input. SSID, channel
 * and DHCP-range changes fill in and submit those admin pages' forms with injected JavaScript. The
 * static webview and network_apply are set by onCreate and also used by the static helpers, so
 * those helpers need onCreate to have run first.
 */
package com.caltefen.dinoconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Timer;

import static com.caltefen.dinoconnect.MjpegActivity.CMD_I2C_R;
import static com.caltefen.dinoconnect.MjpegActivity.CMD_I2C_W;

/**
 * Each handler builds its own result Intent. Since setResult replaces the whole pending result,
 * only the extras of the last call before the screen closes reach the caller.
 */
public class SettingsActivity extends Activity {
    /**
     * Last SSID cut from the admin page. showSource writes it on the bridge thread, and the
     * UI-thread runnable that showSource posts reads it.
     */
    private static String SSID = "";
    /**
     * Read once in onCreate, only when extras exist, to enable or grey out network_apply. The
     * nWifiModel check at the end of onCreate runs after that and sets the final state.
     */
    public static boolean isEnableSSIDApply = true;
    private static final int REQUEST_NETWORK = 0;

    /* UI Objects */
    EditText ssid_input;
    Button ssid_apply;
    Button ssid_cancel;
    Button microtouch_apply;
    Button connections_apply;
    Button channel_apply;
    Button framerate_apply;
    Button settings_done;

    Button address1_increment;
    Button address1_decrement;
    Button address2_increment;
    Button address2_decrement;
    Button address3_increment;
    Button address3_decrement;
    Button address4_increment;
    Button address4_decrement;
    Spinner connection_spinner;
    Spinner channel_spinner;
    Spinner speed_spinner;
    Spinner resolution_spinner;
    EditText width_input;
    EditText height_input;
    EditText MaxConnections_input;
    EditText address1_input;
    EditText address2_input;
    EditText address3_input;
    EditText address4_input;
    EditText port_input;
    EditText command_input;
    RadioGroup port_group;
    RadioGroup command_group;
    Switch sw_CrossHair;

    Button crosshair_apply;
    TextView ssid_attention;

    SwitchCompat sw_MTouch;

    /**
     * Static so that ChangeSSID can relabel it from outside this instance. It refers to the view
     * bound by the most recent onCreate.
     */
    static Button network_apply;
    /**
     * Static and shared: onCreate, several handlers and DisableConnect all load pages into it. The
     * connection handlers reassign it to the same layout view before loading.
     */
    static WebView webview;

    /**
     * Base URL handed to the command builders. The spinner callbacks give it a fallback when it is
     * still null; nothing else here assigns it.
     */
    private String s_mainhttp;

    // ===== USB Devices =====
    private String devlist_command  = "usbdevlist.json";

    // ===== CAMERA Devices =====
    private String camera_property_command  = "input_0.json";
    private String camera_resolution_command = "input_0_fmtlist.json";

    // ===== Delay Timer =====
    private int nDo = 0;
    private Timer timer = new Timer(true);
    /**
     * Each first-call flag makes its spinner or switch listener ignore exactly one callback, the
     * one caused by the initial selection. Without that, opening the screen would send a command
     * and close it at once.
     */
    private boolean isResFirst = true;
    private boolean isMaxConnectFirst = true;
    private boolean isChannelFirst = true;
    private boolean isFrameRateFirst = true;
    private boolean isMTFirst = true;

    // ===== Delay Timer handler =====
    final Handler handler=new Handler();
    private boolean m_bMTpress = false;

    /**
     * Together with redirect, tracks whether a page load ended or was replaced by a new URL first.
     * shouldOverrideUrlLoading sets these flags and onPageFinished resolves them.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    int nActionSSL   = 0;
    int nActionChannel   = 0;

    // ===== Attributes =====
    int width = 640;
    int height = 480;
    /**
     * The four address octets, edited in the inputs below and returned by the done button together
     * with port and command.
     */
    int ip_ad1 = 10;
    int ip_ad2 = 10;
    int ip_ad3 = 10;
    int ip_ad4 = 254;
    int ip_port = 8080;
    /**
     * Connection count, 1-based; its spinner position is one less, so the default 10 sits at
     * position 9.
     */
    int nMaxConnections = 10;
    /**
     * Channel number, also 1-based against its spinner's positions.
     */
    int nChannel = 10;
    /**
     * Frame-rate index as the frame-rate handlers map it: 0 Fast, 1 Medium, 2 Slow.
     */
    int nFrameRate = 0;
    int EnableMTouch = 0;
    int EnableCrosshair = 0;
    /**
     * Replaced in onCreate by bundle.getString, which gives null when the extras lack the key.
     */
    String ip_command = "?action=stream";
    /**
     * PID string that every series check compares against; onCreate fills it from the extras.
     */
    String my_pid="";

    /**
     * Packs the stream settings plus RestartApp=1 into a result and closes; the done button
     * returns the same set of extras.
     */
    private final Runnable timerBack = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("ip_ad1", ip_ad1);
            intent.putExtra("ip_ad2", ip_ad2);
            intent.putExtra("ip_ad3", ip_ad3);
            intent.putExtra("ip_ad4", ip_ad4);
            intent.putExtra("ip_port", ip_port);
            intent.putExtra("ip_command", ip_command);
            intent.putExtra("RestartApp", 1);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }};

    /**
     * Builds the window, binds the views and adapters, and pre-fills them from the extras. It then
     * registers every listener, so callbacks raised by the pre-fill reach only the listeners
     * attached before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the framework refuses window features once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);
        // Full-screen flag hides the status bar for this window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ssid_input = findViewById(R.id.SSID_input);
        // Moves the cursor after any text already in the SSID field.
        ssid_input.setSelection(ssid_input.getText().length());

        webview = findViewById(R.id.webView1);
        // Scripts must run on the admin page, because onPageFinished calls back into Java through
        // the bridge from page JavaScript.
        webview.getSettings().setJavaScriptEnabled(true);
        String http_s   = "";
        String http_a   = "";
        // nWFVer picks the page flavour: 1 loads the .asp wireless page, 2 the .shtml one, and any
        // other value leaves http_s empty. The URL carries a login in its user-info part, and
        // onReceivedHttpAuthRequest answers a challenge from the same host.
        if (MjpegActivity.nWFVer == 1) {
            http_s   = "http://";
            http_a   = "admin:admin@";
            http_s += http_a + "10.10.10.254/wireless/basic.asp";
        } else if (MjpegActivity.nWFVer == 2) {
            http_s   = "http://";
            http_a   = "admin:admin@";
            http_s += http_a + "10.10.10.254/wireless/basic.shtml";
        }
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(http_s);

        // local_obj is the name the script injected in onPageFinished calls. On later navigations
        // MyWebViewClient decides whether the bridge stays.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webview.setWebViewClient(new MyWebViewClient());

        //SSID
        ssid_apply = findViewById(R.id.ssid_apply);
        // Stays disabled until onPageFinished sees a wireless page, so an SSID can't be submitted
        // before that page's form has loaded.
        ssid_apply.setEnabled(false);

        //NETWORK
        network_apply = findViewById(R.id.network_apply);

        // Extras are optional. With none, the fields keep their defaults and the whole pre-fill
        // block below is skipped.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            // my_pid selects the series for the resolution list, the resolution commands and the
            // frame-rate commands.
            my_pid = bundle.getString("my_pid");
        }
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> connectionsAdapter = ArrayAdapter.createFromResource(
                this, R.array.connections_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        connectionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        connection_spinner = findViewById(R.id.connection_spinner);
        connection_spinner.setAdapter(connectionsAdapter);

        // Resolution
        ArrayAdapter<CharSequence> resolutionAdapter = null;
        // The four PID lists share no value, so at most one series test matches. A PID in none of
        // them gets the same list as AM4xxx.
        if(AM7xxxSeries()==true)
            resolutionAdapter = ArrayAdapter.createFromResource(
                    this, R.array.resolution_array_5MR4, android.R.layout.simple_spinner_item);
        else if(AM7x15Series()==true)
            resolutionAdapter = ArrayAdapter.createFromResource(
                    this, R.array.resolution_array_5M, android.R.layout.simple_spinner_item);
        else if(AM4xxxSeries()==true)
            resolutionAdapter = ArrayAdapter.createFromResource(
                    this, R.array.resolution_array_13M, android.R.layout.simple_spinner_item);
        else if(AM3xxxR4Series()==true)
            resolutionAdapter = ArrayAdapter.createFromResource(
                    this, R.array.resolution_array_VGA, android.R.layout.simple_spinner_item);
        else
            resolutionAdapter = ArrayAdapter.createFromResource(
                    this, R.array.resolution_array_13M, android.R.layout.simple_spinner_item);
        // Dropdown layout for the open list; the closed spinner keeps the simple item layout.
        resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolution_spinner = findViewById(R.id.resolution_spinner);
        resolution_spinner.setAdapter(resolutionAdapter);

        //Channel
        ArrayAdapter<CharSequence> ChannelAdapter = ArrayAdapter.createFromResource(
                this, R.array.channel_array, android.R.layout.simple_spinner_item);
        ChannelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channel_spinner = findViewById(R.id.channel_spinner);
        // Channel entries are parsed as integers by the channel handlers, so each item text must
        // be a plain number.
        channel_spinner.setAdapter(ChannelAdapter);

        //FrameRate
        ArrayAdapter<CharSequence> FrameRateAdapter = ArrayAdapter.createFromResource(
                this, R.array.frameratespeed_array, android.R.layout.simple_spinner_item);
        FrameRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speed_spinner = findViewById(R.id.framerate_spinner);
        // The frame-rate handlers map this spinner's item text, not its position, to nFrameRate.
        speed_spinner.setAdapter(FrameRateAdapter);

        width_input = findViewById(R.id.width_input);
        height_input = findViewById(R.id.height_input);
        address1_input = findViewById(R.id.address1_input);
        address2_input = findViewById(R.id.address2_input);
        address3_input = findViewById(R.id.address3_input);
        address4_input = findViewById(R.id.address4_input);
        port_input = findViewById(R.id.port_input);
        command_input = findViewById(R.id.command_input);
        port_group = findViewById(R.id.port_radiogroup);
        command_group = findViewById(R.id.command_radiogroup);
        // Typed connection count, read only by connections_apply.
        MaxConnections_input = findViewById(R.id.edtMaxConnections);

        sw_MTouch = findViewById(R.id.swMTouch);
        // A toggle returns EnableMTouch at once and closes the screen; isMTFirst lets one callback
        // through unanswered.
        sw_MTouch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // setChecked in the pre-fill fires this only when the state actually changes, and
                // this check swallows that one call.
                if (isMTFirst) {
                    isMTFirst = false;
                    return;
                }
                // Reads the switch itself, which already holds the new state that b also carries.
                if(sw_MTouch.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("EnableMTouch", 1);
                    setResult(Activity.RESULT_OK, intent);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("EnableMTouch", 0);
                    setResult(Activity.RESULT_OK, intent);
                }
                // Closes right after the toggle, so any other unsaved edits on the screen are
                // dropped.
                finish();
            };
        });

        // Pull in the values if passed.
        if(bundle != null) {
            // Each getInt passes the current field as its default, so a missing key keeps the
            // value set above; for example, no ip_port leaves 8080.
            width = bundle.getInt("width", width);
            height = bundle.getInt("height", height);
            ip_ad1 = bundle.getInt("ip_ad1", ip_ad1);
            ip_ad2 = bundle.getInt("ip_ad2", ip_ad2);
            ip_ad3 = bundle.getInt("ip_ad3", ip_ad3);
            ip_ad4 = bundle.getInt("ip_ad4", ip_ad4);
            ip_port = bundle.getInt("ip_port", ip_port);
            ip_command = bundle.getString("ip_command");
            nMaxConnections = bundle.getInt("MaxConnections", nMaxConnections);
            nChannel = bundle.getInt("Channel", nChannel);
            nFrameRate = bundle.getInt("FrameRate", nFrameRate);
            EnableMTouch = bundle.getInt("EnableMTouch", EnableMTouch);
            EnableCrosshair = bundle.getInt("EnableCrosshair", EnableCrosshair);

            // Only when nWifiModel is 200 and the connected SSID is longer than two characters is
            // that SSID shown as the network button's label.
            if (MjpegActivity.nWifiModel == 200)
                if(BottomFragment.strSSIDConnect.length() > 2)
                network_apply.setText(BottomFragment.strSSIDConnect);
            width_input.setText(String.valueOf(width));
            height_input.setText(String.valueOf(height));
            // string comparison
            for(int i = 0; i <= resolutionAdapter.getCount() - 1; i++) {
                // Example: width 1280 and height 960 give "1280x960". The loop selects every
                // matching entry, so the last match wins, and with no match the spinner keeps its
                // current position.
                String strResolution = String.format("%dx%d", width, height);
                if (resolutionAdapter.getItem(i).equals(strResolution))
                    resolution_spinner.setSelection(i);
            }
            // Uses nFrameRate directly as the spinner position.
            speed_spinner.setSelection(nFrameRate);
            // Channels are 1-based, so channel 10 selects position 9.
            channel_spinner.setSelection(nChannel-1);

            // Worked case: with EnableMTouch 1 the switch flips, and its listener runs once with
            // isMTFirst still true and drops the call. With 0 nothing flips and no callback comes,
            // so the flag is cleared just below instead.
            if(EnableMTouch==0)
                sw_MTouch.setChecked(false);
            if(EnableMTouch==1)
                sw_MTouch.setChecked(true);
            // Cleared in every case, so the user's first real toggle reaches the listener.
            isMTFirst = false;

            address1_input.setText(String.valueOf(ip_ad1));
            address2_input.setText(String.valueOf(ip_ad2));
            address3_input.setText(String.valueOf(ip_ad3));
            address4_input.setText(String.valueOf(ip_ad4));
            port_input.setText(String.valueOf(ip_port));
            command_input.setText(ip_command);
            // The default of 10 connections selects position 9.
            connection_spinner.setSelection(nMaxConnections-1);
            // runOnUiThread runs the action at once here, since onCreate already runs on the UI
            // thread. The model check at the end of onCreate then overrides this state.
            if(isEnableSSIDApply) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        network_apply.setEnabled(true);
                        network_apply.setBackgroundColor(0xff808080);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        network_apply.setEnabled(false);
                        network_apply.setBackgroundColor(0xff3f3f3f);
                    }
                });
            }

        }

        // Resolution Clicked
        resolution_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Switches the device's capture mode for the chosen size, records the size in
            // MjpegActivity's statics, and closes with a restart request. Which commands go out
            // depends on the PID series and the width.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The entry text, such as "1280x1024", decides width and height below.
                String strResolution = (String) parent.getSelectedItem();

                // Falls back to the default command base when nothing has set one yet.
                if (s_mainhttp == null)
                    s_mainhttp = "http://10.10.10.254:8080/";

                // Two GPIO write URLs that differ only in their last argument. They are built
                // before the first-call check, but only the branches below send them, after the
                // mode command.
                final String myURLLed = MjpegActivity.CMD_GPIO_W(s_mainhttp, 0, 7, 2);
                final String myURLLed7 = MjpegActivity.CMD_GPIO_W(s_mainhttp, 0, 7, 7);
                // Drops the first callback, which the spinner makes for its initial selection.
                // Without it, opening the screen would switch modes and close.
                if (isResFirst) {
                    isResFirst = false;
                    return;
                }
                // Maps the entry text to numbers. Text matching none of these keeps the previous
                // width and height, and the branches below then act on that earlier size.
                if (strResolution.equals("1280x1024")) {
                    width = 1280;
                    height = 1024;
                } else if (strResolution.equals("1280x960")) {
                    width = 1280;
                    height = 960;
                } else if (strResolution.equals("640x480")) {
                    width = 640;
                    height = 480;
                } else if (strResolution.equals("320x240")) {
                    width = 320;
                    height = 240;
                } else if (strResolution.equals("352x288")) {
                    width = 352;
                    height = 288;
                } else if (strResolution.equals("640x480")) {
                    width = 640;
                    height = 480;
                } else if (strResolution.equals("2048x1536")) {
                    width = 2048;
                    height = 1536;
                } else if (strResolution.equals("1600x1200")) {
                    width = 1600;
                    height = 1200;
                } else if (strResolution.equals("2592x1944")) {
                    width = 2592;
                    height = 1944;
                }

                // Every branch sends the mode command at once, the first LED command about 650 ms
                // later (at 640 a delay; elsewhere 150 ms plus a 500 ms sleep), and the second LED
                // command plus the Luma reload after a further delay. The Thread.sleep calls run
                // on the main thread and block the UI for their length.
                if(AM7x15Series() == true || AM7x15Series() == true || AM7xxxSeries() == true) {
                    // The mode value in each URL follows the width: 640 sends 1, 1280 sends 0,
                    // 1600 sends 2, 2048 sends 3 and 2592 sends 4. Other widths, such as 320, send
                    // no command but still return the result below.
                    if(width == 640) {
                        // Raises MjpegActivity's static nFromSetting to 1 before the mode command
                        // goes out.
                        MjpegActivity.nFromSetting = 1;
                        // A new WebView per request, so a later loadUrl on the shared view can't
                        // stop this load.
                        WebView webview = new WebView(SettingsActivity.this);
                        webview.loadUrl("http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=1");
                        // Still runs after the finish call below, since nothing removes it from
                        // the main looper.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed);
                            }
                        }, 650);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed7);
                                // Triggers the click handler of TopFragment's static Luma button,
                                // the step logged as a reload; that button must exist by then.
                                TopFragment.imgButtonLuma.callOnClick();
                                Log.i("Setting", "Reload");
                            }
                        }, 1800);
                    }
                    // Same three steps as at 640, with mode value 0; the GPIO writes come from the
                    // posted runnables after finish.
                    if(width == 1280) {
                        MjpegActivity.nFromSetting = 1;
                        WebView webview = new WebView(SettingsActivity.this);
                        webview.loadUrl("http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=0");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed);
                            }
                        }, 150);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed7);
                                TopFragment.imgButtonLuma.callOnClick();
                                Log.i("Setting", "Reload");
                            }
                        }, 1500);
                    }
                    if(width == 1600) {
                        MjpegActivity.nFromSetting = 1;
                        WebView webview = new WebView(SettingsActivity.this);
                        webview.loadUrl("http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=2");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed);
                            }
                        }, 150);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed7);
                                TopFragment.imgButtonLuma.callOnClick();
                                Log.i("Setting", "Reload");
                            }
                        }, 1500);
                    }
                    if(width == 2048) {
                        MjpegActivity.nFromSetting = 1;
                        WebView webview = new WebView(SettingsActivity.this);
                        webview.loadUrl("http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=3");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed);
                            }
                        }, 150);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed7);
                                TopFragment.imgButtonLuma.callOnClick();
                                Log.i("Setting", "Reload");
                            }
                        }, 1500);
                    }
                    if(width == 2592) {
                        MjpegActivity.nFromSetting = 1;
                        WebView webview = new WebView(SettingsActivity.this);
                        webview.loadUrl("http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=4");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed);
                            }
                        }, 150);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WebView webview = new WebView(SettingsActivity.this);
                                webview.loadUrl(myURLLed7);
                                TopFragment.imgButtonLuma.callOnClick();
                                Log.i("Setting", "Reload");
                            }
                        }, 1500);
                    }
                    // Shared tail of this series: it stores the new size in MjpegActivity's
                    // statics as well as in the result, asks for a restart and closes.
                    Intent intent = new Intent();
                    MjpegActivity.width = width;
                    MjpegActivity.height = height;
                    intent.putExtra("width", width);
                    intent.putExtra("height", height);
                    intent.putExtra("ip_ad1", ip_ad1);
                    intent.putExtra("ip_ad2", ip_ad2);
                    intent.putExtra("ip_ad3", ip_ad3);
                    intent.putExtra("ip_ad4", ip_ad4);
                    intent.putExtra("ip_port", ip_port);
                    intent.putExtra("ip_command", ip_command);
                    intent.putExtra("RestartApp", 1);
                    setResult(Activity.RESULT_OK, intent);
                    // Sets TopFragment's static draw mode to 6 before the screen closes.
                    TopFragment.nDrawMode = 6;
                    finish();
                }
                // For MjpegActivity's AF series checks and for AM3xxxR4, commands go out only for
                // 640 and 1280. Any other width just returns the new size.
                if(MjpegActivity.AF3xxx_Series()==true || MjpegActivity.AF4xxx_Series()==true || AM3xxxR4Series()==true) {
                    if(width == 640) {
                        // Reuses the shared view, re-adding the bridge and installing a fresh
                        // client each time.
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                        webview.setWebViewClient(new MyWebViewClient());
                        // Queues the mode command 30 ms out and the GPIO command 100 ms out on the
                        // same view. Both run from the main looper after finish has already been
                        // called.
                        Handler handlerLed7 = new Handler();
                        handlerLed7.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Mode value 0 here and 3 at 1280, a different mapping from the
                                // series handled above.
                                String http_command = "http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=0";
                                webview.loadUrl(http_command);
                            }
                        }, 30);
                        handlerLed7.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(myURLLed);
                            }
                        }, 100);
                    }
                    if(width == 1280) {
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                        webview.setWebViewClient(new MyWebViewClient());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String http_command = "http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=3";
                                webview.loadUrl(http_command);
                            }
                        }, 30);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(myURLLed);
                            }
                        }, 100);
                    }
                    // Same tail as above: size into MjpegActivity's statics and the result,
                    // restart flag, draw mode 6, close.
                    MjpegActivity.width = width;
                    MjpegActivity.height = height;
                    Intent intent = new Intent();
                    intent.putExtra("width", width);
                    intent.putExtra("height", height);
                    intent.putExtra("ip_ad1", ip_ad1);
                    intent.putExtra("ip_ad2", ip_ad2);
                    intent.putExtra("ip_ad3", ip_ad3);
                    intent.putExtra("ip_ad4", ip_ad4);
                    intent.putExtra("ip_port", ip_port);
                    intent.putExtra("ip_command", ip_command);
                    intent.putExtra("RestartApp", 1);
                    setResult(Activity.RESULT_OK, intent);
                    TopFragment.nDrawMode = 6;
                    finish();
                } else if(AM4xxxSeries() == true) {
                    // AM4xxx loads the mode command at once on the shared view with no delay:
                    // value 0 at 640 and 3 at 1280.
                    if(width == 640) {
                        webview.getSettings().setJavaScriptEnabled(true);
                        String http_command = "http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=0";
                        webview.loadUrl(http_command);
                        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                        webview.setWebViewClient(new MyWebViewClient());
                    }
                    if(width == 1280) {
                        webview.getSettings().setJavaScriptEnabled(true);
                        String http_command = "http://10.10.10.254:8080/?action=commandcontrol&dest=0plugin=0&id=0&group=2&value=3";
                        webview.loadUrl(http_command);
                        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                        webview.setWebViewClient(new MyWebViewClient());
                    }
                    if (AM4xxxSeries() == true || MjpegActivity.AF4xxx_Series() == true) {
                        if(width >= 1280) {
                            MjpegActivity.width = 1280;
                            MjpegActivity.height = 1024;
                        }
                    }
                    // Reloads SimpleFragment's static WebView 2 s later, after this screen has
                    // closed; that field must still refer to a live view then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SimpleFragment.mWebView.reload();
                        }
                    }, 2000);
                    Intent intent = new Intent();
                    MjpegActivity.width = width;
                    MjpegActivity.height = height;
                    intent.putExtra("width", width);
                    intent.putExtra("height", height);
                    intent.putExtra("ip_ad1", ip_ad1);
                    intent.putExtra("ip_ad2", ip_ad2);
                    intent.putExtra("ip_ad3", ip_ad3);
                    intent.putExtra("ip_ad4", ip_ad4);
                    intent.putExtra("ip_port", ip_port);
                    intent.putExtra("ip_command", ip_command);
                    intent.putExtra("RestartApp", 1);
                    setResult(Activity.RESULT_OK, intent);
                    TopFragment.nDrawMode = 6;
                    finish();
                }
            }
            // Nothing to do when the selection is cleared.
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // WiFi Network SSID
        network_apply = findViewById(R.id.network_apply);
        // Opens the Wi-Fi list screen on top of this one; this screen is not closed.
        network_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), WifiList.class );
                    startActivity(intent);
            }
        });

        // SSID
        ssid_apply = findViewById(R.id.ssid_apply);
        ssid_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SSID must be 1 to 32 characters, the 802.11 limit. Outside that range a
                // warning dialog appears and nothing is sent.
                if(ssid_input.getText().length() <1 || ssid_input.getText().length() >32) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingsActivity.this);
                    builder2.setTitle("Warning");
                    builder2.setMessage("SSID parameter is incorrect.");
                    builder2.show();
                } else {
                    // JSONObject.quote turns the text into a double-quoted string with quotes and
                    // backslashes escaped; for example, ab"c becomes "ab\"c". The SSID thus stays
                    // one JavaScript string literal in the form-field assignment.
                    webview.evaluateJavascript("javascript:document.forms[0].mssid_0.value=" + JSONObject.quote(ssid_input.getText().toString()), null);
                    // Submits the wireless form, then closes without calling setResult.
                    webview.evaluateJavascript("javascript:document.forms[0].submit()", null);
                    finish();
                }
            }
        });

        microtouch_apply = findViewById(R.id.microtouch_apply);
        // Returns the switch state as EnableMTouch, like the switch listener, but only when
        // pressed.
        microtouch_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if(sw_MTouch.isChecked()) {
                        Intent intent = new Intent();
                        intent.putExtra("EnableMTouch", 1);
                        setResult(Activity.RESULT_OK, intent);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("EnableMTouch", 0);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
            }
        });

        // connections selected
        connection_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Picks the connection count and loads the LAN admin page. When that page finishes,
            // onPageFinished writes the DHCP end address from this spinner's position, submits the
            // form and closes.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                if (s_mainhttp == null)
                    s_mainhttp = "http://10.10.10.254:8080/";

                // Drops the callback from the initial setSelection, so opening the screen doesn't
                // submit the LAN form.
                if (isMaxConnectFirst) {
                    isMaxConnectFirst = false;
                    return;
                }

                // Position 0 means one connection.
                nMaxConnections = pos + 1;
                // Reassigns the static field to the same layout view before loading.
                webview = findViewById(R.id.webView1);
                webview.getSettings().setJavaScriptEnabled(true);
                // Starts as an I2C read URL, which is what gets loaded when nWFVer is neither 1
                // nor 2. Otherwise it is replaced by the LAN page URL.
                String http_s = CMD_I2C_R(s_mainhttp, 0x62, 0x10, 0x01, 0x01);
                String http_a = "";
                if (MjpegActivity.nWFVer == 1) {
                    http_s = "http://";
                    http_a = "admin:admin@";
                    http_s += http_a + "10.10.10.254/internet/lan.asp";
                } else if (MjpegActivity.nWFVer == 2) {
                    http_s = "http://";
                    http_a = "admin:admin@";
                    http_s += http_a + "10.10.10.254/internet/lan.shtml";
                }
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadUrl(http_s);
                webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                webview.setWebViewClient(new MyWebViewClient());

                // Sets the result but doesn't close. onPageFinished closes the screen once the LAN
                // form is submitted.
                Intent intent = new Intent();
                intent.putExtra("MaxConnections", nMaxConnections);
                setResult(Activity.RESULT_OK, intent);
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // connections apply
        connections_apply = findViewById(R.id.connections_apply);
        connections_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text keeps the current count; any other non-numeric text makes
                // Integer.parseInt throw NumberFormatException.
                String strMaxConnections = MaxConnections_input.getText().toString();
                if(!"".equals(strMaxConnections)) {
                    nMaxConnections = Integer.parseInt(strMaxConnections);
                }
                // Loads the LAN page as the spinner does. The DHCP end written in onPageFinished
                // comes from the spinner position; the typed number goes only into the result.
                webview = findViewById(R.id.webView1);
                webview.getSettings().setJavaScriptEnabled(true);
                String http_s = "";
                String http_a = "";
                if (MjpegActivity.nWFVer == 1) {
                    http_s = "http://";
                    http_a = "admin:admin@";
                    http_s += http_a + "10.10.10.254/internet/lan.asp";
                } else if (MjpegActivity.nWFVer == 2) {
                    http_s = "http://";
                    http_a = "admin:admin@";
                    http_s += http_a + "10.10.10.254/internet/lan.shtml";
                }
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadUrl(http_s);

                webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                webview.setWebViewClient(new MyWebViewClient());

                Intent intent = new Intent();
                intent.putExtra("MaxConnections", nMaxConnections);
                setResult(Activity.RESULT_OK, intent);
            }
        });

        // Channel
        channel_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Drops the callback from the initial setSelection, so the channel form is not
                // submitted on open.
                if (isChannelFirst) {
                    isChannelFirst = false;
                    return;
                }
                // The entry text is the channel number itself: "6" gives 6, and non-numeric text
                // makes parseInt throw.
                String strChannel = channel_spinner.getSelectedItem().toString();
                if (!"".equals(strChannel)) {
                    nChannel = Integer.parseInt(strChannel);
                }
                // Writes the channel into the admin page's form field, runs the page's own
                // ChOnChange function and submits, in that order. All three run on the page the
                // shared view holds at the time.
                webview.evaluateJavascript("javascript:document.wireless_basic.sz11gChannel.value='" + strChannel + "'", null);
                webview.evaluateJavascript("javascript:ChOnChange();", null);
                webview.evaluateJavascript("javascript:document.forms[0].submit()", null);

                Intent intent = new Intent();
                intent.putExtra("Channel", nChannel);
                setResult(Activity.RESULT_OK, intent);
                // Closes with only Channel in the result.
                finish();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // Channel
        channel_apply = findViewById(R.id.channel_apply);
        channel_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the spinner callback, but only when pressed and without the first-call
                // check.
                String strChannel = channel_spinner.getSelectedItem().toString();
                if (!"".equals(strChannel)) {
                    nChannel = Integer.parseInt(strChannel);
                }
                webview.evaluateJavascript("javascript:document.wireless_basic.sz11gChannel.value='" + strChannel + "';", null);
                webview.evaluateJavascript("javascript:ChOnChange();", null);
                webview.evaluateJavascript("javascript:document.forms[0].submit()", null);

                Intent intent = new Intent();
                intent.putExtra("Channel", nChannel);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Frame Rate
        speed_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // http_s stays empty for any series and width the branches below don't cover, and
                // then no command is sent.
                String http_s = "";
                webview.getSettings().setJavaScriptEnabled(true);

                if (isFrameRateFirst) {
                    isFrameRateFirst = false;
                    return;
                }

                // Maps the label to nFrameRate: "Fast" gives 0, "Medium" 1, "Slow" 2; any other
                // label leaves the current value.
                String strFrame = speed_spinner.getSelectedItem().toString();
                if (!"".equals(strFrame)) {
                    if ("Fast".equals(strFrame))
                        nFrameRate = 0;
                    if ("Medium".equals(strFrame))
                        nFrameRate = 1;
                    if ("Slow".equals(strFrame))
                        nFrameRate = 2;
                }

                // One I2C write per rate for this series, the value changing with the rate: 0x01
                // Fast, 0x05 Medium, 0x0d Slow.
                if (AM3xxxR4Series() == true) {
                    if (nFrameRate == 0) {
                        String http = "http://";
                        String a = "admin:admin@";
                        http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x42, 0x34, 0x01, 0x01, 0x01);
                        webview.loadUrl(http_s);
                    }
                    if (nFrameRate == 1) {
                        String http = "http://";
                        String a = "admin:admin@";
                        http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x42, 0x34, 0x01, 0x05, 0x01);
                        webview.loadUrl(http_s);
                    }
                    if (nFrameRate == 2) {
                        String http = "http://";
                        String a = "admin:admin@";
                        http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x42, 0x34, 0x01, 0x0d, 0x01);
                        webview.loadUrl(http_s);
                    }
                    webview.loadUrl(http_s);
                }

                // The value written depends on rate and width. At 640 and 1280, Fast, Medium and
                // Slow write 0x76, 0x3b and 0x1d; above 1280 they write 0x46, 0x23 and 0x12.
                // Example: width 2592 with Medium writes 0x23. Any other width below 1280 sends
                // nothing.
                if (AM7xxxSeries() == true || AM7x15Series() == true) {
                    if (width == 640) {
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x76, 0x01);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x3b, 0x01);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x1d, 0x01);
                        }
                        webview.loadUrl(http_s);
                    } else if (width == 1280) {
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x76, 0x01);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x3b, 0x01);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x1d, 0x01);
                        }
                        webview.loadUrl(http_s);
                    } else if (width > 1280) {
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x46, 0x01);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x23, 0x01);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x12, 0x01);
                        }
                        webview.loadUrl(http_s);
                    }
                } else if (AM4xxxSeries() == true) {
                    // This series writes register 0x10, then 0x11, per rate. At 640 there is a 30
                    // ms main-thread sleep between the two loads; at 1280 the second goes out on a
                    // WebView of its own, so that it can't cancel the first.
                    if (width == 640) {
                        // Register 0x10 then 0x11, value pairs per rate: Fast 0x00 then 0x02,
                        // Medium 0x03 then 0xc6, Slow 0x0b then 0xfc.
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x00, 0x01);
                            webview.loadUrl(http_s);
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            String http_s2 = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0x02, 0x01);
                            webview.loadUrl(http_s2);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x03, 0x01);
                            webview.loadUrl(http_s);
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            String http_s2 = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0xc6, 0x01);
                            webview.loadUrl(http_s2);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x0b, 0x01);
                            webview.loadUrl(http_s);
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            String http_s2 = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0xfc, 0x01);
                            webview.loadUrl(http_s2);
                        }
                    } else if (width == 1280) {
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x00, 0x01);
                            webview.loadUrl(http_s);
                            String http_s2 = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0x02, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s2);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x03, 0x01);
                            webview.loadUrl(http_s);
                            String http_s2 = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0xc6, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s2);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x0b, 0x01);
                            webview.loadUrl(http_s);
                            String http_s2 = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0xfc, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s2);
                        }
                    }
                }

                // Whatever was sent, the result carries only FrameRate and the screen closes.
                Intent intent = new Intent();
                intent.putExtra("FrameRate", nFrameRate);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // Frame Rate
        framerate_apply = findViewById(R.id.framerate_apply);
        framerate_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same label mapping and register values as the spinner callback, without the
                // first-call check. Here widths above 1280 send nothing for the AM7 series, and
                // AM4xxx at 640 sends its second write on its own WebView with no sleep.
                String http_s = "";
                webview.getSettings().setJavaScriptEnabled(true);

                String strFrame = speed_spinner.getSelectedItem().toString();
                if (!"".equals(strFrame)) {
                    if ("Fast".equals(strFrame))
                        nFrameRate = 0;
                    if ("Medium".equals(strFrame))
                        nFrameRate = 1;
                    if ("Slow".equals(strFrame))
                        nFrameRate = 2;
                }

                if (AM3xxxR4Series() == true) {
                    if (nFrameRate == 0) {
                        String http = "http://";
                        String a = "admin:admin@";
                        http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x42, 0x34, 0x01, 0x01, 0x01);
                        webview.loadUrl(http_s);
                    }
                    if (nFrameRate == 1) {
                        String http = "http://";
                        String a = "admin:admin@";
                        http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x42, 0x34, 0x01, 0x05, 0x01);
                        webview.loadUrl(http_s);
                    }
                    if (nFrameRate == 2) {
                        String http = "http://";
                        String a = "admin:admin@";
                        http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x42, 0x34, 0x01, 0x0d, 0x01);
                        webview.loadUrl(http_s);
                    }
                    webview.loadUrl(http_s);
                }

                // As in the spinner path, Slow is 0x1d at both 640 and 1280.
                if (AM7xxxSeries() == true || AM7x15Series() == true) {
                    if (width == 640) {
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x76, 0x01);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x3b, 0x01);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x1d, 0x01);
                        }
                        webview.loadUrl(http_s);
                    } else if (width == 1280) {
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x76, 0x01);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x3b, 0x01);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x78, 0x3036, 0x02, 0x1d, 0x01);
                        }
                        webview.loadUrl(http_s);
                    }
                } else if (AM4xxxSeries() == true) {
                    if (width == 640) {
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x00, 0x01);
                            webview.loadUrl(http_s);
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0x02, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x03, 0x01);
                            webview.loadUrl(http_s);
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0xc6, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x0b, 0x01);
                            webview.loadUrl(http_s);
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0xfc, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s);
                        }
                        // Only at 640 are the bridge and a fresh client re-added to the shared
                        // view, after both writes are queued.
                        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                        webview.setWebViewClient(new MyWebViewClient());
                    } else if (width == 1280) {
                        if (nFrameRate == 0) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x00, 0x01);
                            webview.loadUrl(http_s);
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0x02, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s);
                        }
                        if (nFrameRate == 1) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x03, 0x01);
                            webview.loadUrl(http_s);
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0xc6, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s);
                        }
                        if (nFrameRate == 2) {
                            String http = "http://";
                            String a = "admin:admin@";
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x10, 0x02, 0x0b, 0x01);
                            webview.loadUrl(http_s);
                            http_s = CMD_I2C_W(http + a + "10.10.10.254:8080", 0x48, 0x11, 0x02, 0xfc, 0x01);
                            new WebView(SettingsActivity.this).loadUrl(http_s);
                        }
                    }
                }

                // Result holds only FrameRate; the screen closes whether or not a command matched.
                Intent intent = new Intent();
                intent.putExtra("FrameRate", nFrameRate);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // cancel
        ssid_cancel = findViewById(R.id.ssid_cancel);
        ssid_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult here. A result set earlier by another handler,
                // such as the connections spinner, still reaches the caller; otherwise the caller
                // gets RESULT_CANCELED.
                finish();
            }
        });

        // done
        settings_done = findViewById(R.id.settings_done);
        settings_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields keep their current value, and non-numeric text makes parseInt
                // throw. No range is enforced, so each octet and the port are returned as typed.
                String strWidth = width_input.getText().toString();
                if(!"".equals(strWidth)) {
                    width = Integer.parseInt(strWidth);
                }

                String strHeight = height_input.getText().toString();
                if(!"".equals(strHeight)) {
                    height = Integer.parseInt(strHeight);
                }
                String strAddress1 = address1_input.getText().toString();
                if(!"".equals(strAddress1)) {
                    ip_ad1 = Integer.parseInt(strAddress1);
                }
                String strAddress2 = address2_input.getText().toString();
                if(!"".equals(strAddress2)) {
                    ip_ad2 = Integer.parseInt(strAddress2);
                }
                String strAddress3 = address3_input.getText().toString();
                if(!"".equals(strAddress3)) {
                    ip_ad3 = Integer.parseInt(strAddress3);
                }
                String strAddress4 = address4_input.getText().toString();
                if(!"".equals(strAddress4)) {
                    ip_ad4 = Integer.parseInt(strAddress4);
                }

                String strPort = port_input.getText().toString();
                if(!"".equals(strPort)) {
                    ip_port = Integer.parseInt(strPort);
                }

                String strCommand = command_input.getText().toString();
                // Taken as typed, even when empty.
                ip_command = strCommand;
                Intent intent = new Intent();
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("ip_ad1", ip_ad1);
                intent.putExtra("ip_ad2", ip_ad2);
                intent.putExtra("ip_ad3", ip_ad3);
                intent.putExtra("ip_ad4", ip_ad4);
                intent.putExtra("ip_port", ip_port);
                intent.putExtra("ip_command", ip_command);
                // Every result carrying the full stream settings in this class also sets
                // RestartApp to 1.
                intent.putExtra("RestartApp", 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // The last word on network_apply: it stays usable only when nWifiModel is 200.
        if (MjpegActivity.nWifiModel == 200) {
            network_apply.setEnabled(true);
            network_apply.setBackgroundColor(0xff808080);
        } else {
            network_apply.setEnabled(false);
            network_apply.setBackgroundColor(0xff3f3f3f);
        }
    }

//AM7x15
    public Boolean AM7x15Series() {
        // The instance wrappers test this screen's my_pid; the static forms take any PID.
        return AM7x15Series(my_pid);
    }

    // The one PID list of this series, also read by MjpegActivity with its MyPid.
    public static Boolean AM7x15Series(String my_pid) {
        // Exact, case-sensitive match on the whole string: "0x096a" is in the list, but "0x096A"
        // or "0x96a" is not. The list is the 64 values from 0x0960 to 0x099f.
        if(my_pid.contentEquals("0x0960") ||
                my_pid.contentEquals("0x0961") ||
                my_pid.contentEquals("0x0962") ||
                my_pid.contentEquals("0x0963") ||
                my_pid.contentEquals("0x0964") ||
                my_pid.contentEquals("0x0965") ||
                my_pid.contentEquals("0x0966") ||
                my_pid.contentEquals("0x0967") ||
                my_pid.contentEquals("0x0968") ||
                my_pid.contentEquals("0x0969") ||
                my_pid.contentEquals("0x096a") ||
                my_pid.contentEquals("0x096b") ||
                my_pid.contentEquals("0x096c") ||
                my_pid.contentEquals("0x096d") ||
                my_pid.contentEquals("0x096e") ||
                my_pid.contentEquals("0x096f") ||
                my_pid.contentEquals("0x0970") ||
                my_pid.contentEquals("0x0971") ||
                my_pid.contentEquals("0x0972") ||
                my_pid.contentEquals("0x0973") ||
                my_pid.contentEquals("0x0974") ||
                my_pid.contentEquals("0x0975") ||
                my_pid.contentEquals("0x0976") ||
                my_pid.contentEquals("0x0977") ||
                my_pid.contentEquals("0x0978") ||
                my_pid.contentEquals("0x0979") ||
                my_pid.contentEquals("0x097a") ||
                my_pid.contentEquals("0x097b") ||
                my_pid.contentEquals("0x097c") ||
                my_pid.contentEquals("0x097d") ||
                my_pid.contentEquals("0x097e") ||
                my_pid.contentEquals("0x097f") ||
                my_pid.contentEquals("0x0980") ||
                my_pid.contentEquals("0x0981") ||
                my_pid.contentEquals("0x0982") ||
                my_pid.contentEquals("0x0983") ||
                my_pid.contentEquals("0x0984") ||
                my_pid.contentEquals("0x0985") ||
                my_pid.contentEquals("0x0986") ||
                my_pid.contentEquals("0x0987") ||
                my_pid.contentEquals("0x0988") ||
                my_pid.contentEquals("0x0989") ||
                my_pid.contentEquals("0x098a") ||
                my_pid.contentEquals("0x098b") ||
                my_pid.contentEquals("0x098c") ||
                my_pid.contentEquals("0x098d") ||
                my_pid.contentEquals("0x098e") ||
                my_pid.contentEquals("0x098f") ||
                my_pid.contentEquals("0x0990") ||
                my_pid.contentEquals("0x0991") ||
                my_pid.contentEquals("0x0992") ||
                my_pid.contentEquals("0x0993") ||
                my_pid.contentEquals("0x0994") ||
                my_pid.contentEquals("0x0995") ||
                my_pid.contentEquals("0x0996") ||
                my_pid.contentEquals("0x0997") ||
                my_pid.contentEquals("0x0998") ||
                my_pid.contentEquals("0x0999") ||
                my_pid.contentEquals("0x099a") ||
                my_pid.contentEquals("0x099b") ||
                my_pid.contentEquals("0x099c") ||
                my_pid.contentEquals("0x099d") ||
                my_pid.contentEquals("0x099e") ||
                my_pid.contentEquals("0x099f") )
            return true;
        else
            return false;
    }

//AM7xxxSeries
    public Boolean AM7xxxSeries() {
        // Same wrapper pattern, with this screen's my_pid.
        return AM7xxxSeries(my_pid);
    }

    // The one PID list of this series, also read by MjpegActivity with its MyPid.
    public static Boolean AM7xxxSeries(String my_pid) {
        // Exact match against 0x0900, 0x0902, 0x0920, 0x0922, 0x0929 and the run from 0x0930 to
        // 0x094f.
        if(my_pid.contentEquals("0x0900") ||
                my_pid.contentEquals("0x0902") ||
                my_pid.contentEquals("0x0920") ||
                my_pid.contentEquals("0x0922") ||
                my_pid.contentEquals("0x0929") ||
                my_pid.contentEquals("0x0930") || my_pid.contentEquals("0x0931") ||
                my_pid.contentEquals("0x0932") ||
                my_pid.contentEquals("0x0933") ||
                my_pid.contentEquals("0x0934") ||
                my_pid.contentEquals("0x0935") ||
                my_pid.contentEquals("0x0936") ||
                my_pid.contentEquals("0x0937") ||
                my_pid.contentEquals("0x0938") ||
                my_pid.contentEquals("0x0939") ||
                my_pid.contentEquals("0x093a") ||
                my_pid.contentEquals("0x093b") ||
                my_pid.contentEquals("0x093c") ||
                my_pid.contentEquals("0x093d") ||
                my_pid.contentEquals("0x093e") ||
                my_pid.contentEquals("0x093f") ||
                my_pid.contentEquals("0x0940") ||
                my_pid.contentEquals("0x0941") ||
                my_pid.contentEquals("0x0942") ||
                my_pid.contentEquals("0x0943") ||
                my_pid.contentEquals("0x0944") ||
                my_pid.contentEquals("0x0945") ||
                my_pid.contentEquals("0x0946") ||
                my_pid.contentEquals("0x0947") ||
                my_pid.contentEquals("0x0948") ||
                my_pid.contentEquals("0x0949") ||
                my_pid.contentEquals("0x094a") ||
                my_pid.contentEquals("0x094b") ||
                my_pid.contentEquals("0x094c") ||
                my_pid.contentEquals("0x094d") ||
                my_pid.contentEquals("0x094e") ||
                my_pid.contentEquals("0x094f") )
            return true;
        else
            return false;
    }

    //AM3xxxR4
    public Boolean AM3xxxR4Series() {
        return AM3xxxR4Series(my_pid);
    }

    // The one PID list of this series, also read by MjpegActivity with its MyPid.
    public static Boolean AM3xxxR4Series(String my_pid) {
        // Exact match over two runs of 16: 0x09a0 to 0x09af and 0x09d0 to 0x09df.
        if(my_pid.contentEquals("0x09a0") ||
                my_pid.contentEquals("0x09a1") ||
                my_pid.contentEquals("0x09a2") ||
                my_pid.contentEquals("0x09a3") ||
                my_pid.contentEquals("0x09a4") ||
                my_pid.contentEquals("0x09a5") ||
                my_pid.contentEquals("0x09a6") ||
                my_pid.contentEquals("0x09a7") ||
                my_pid.contentEquals("0x09a8") ||
                my_pid.contentEquals("0x09a9") ||
                my_pid.contentEquals("0x09aa") ||
                my_pid.contentEquals("0x09ab") ||
                my_pid.contentEquals("0x09ac") ||
                my_pid.contentEquals("0x09ad") ||
                my_pid.contentEquals("0x09ae") ||
                my_pid.contentEquals("0x09af") ||
                my_pid.contentEquals("0x09d0") ||
                my_pid.contentEquals("0x09d1") ||
                my_pid.contentEquals("0x09d2") ||
                my_pid.contentEquals("0x09d3") ||
                my_pid.contentEquals("0x09d4") ||
                my_pid.contentEquals("0x09d5") ||
                my_pid.contentEquals("0x09d6") ||
                my_pid.contentEquals("0x09d7") ||
                my_pid.contentEquals("0x09d8") ||
                my_pid.contentEquals("0x09d9") ||
                my_pid.contentEquals("0x09da") ||
                my_pid.contentEquals("0x09db") ||
                my_pid.contentEquals("0x09dc") ||
                my_pid.contentEquals("0x09dd") ||
                my_pid.contentEquals("0x09de") ||
                my_pid.contentEquals("0x09df") )
            return true;
        else
            return false;
    }
    //AM4xxx
    public Boolean AM4xxxSeries(){
        return AM4xxxSeries(my_pid);
    }

    // The one PID list of this series, also read by MjpegActivity with its MyPid.
    public static Boolean AM4xxxSeries(String my_pid) {
        // Mostly exact matches, but one test uses contains: any PID with "0x089" inside it
        // matches, such as "0x0895", and so does a longer string like "0x0890a".
        if(my_pid.contentEquals("0x0870") ||
                my_pid.contentEquals("0x0871") ||
                my_pid.contentEquals("0x0872") ||
                my_pid.contentEquals("0x0873") ||
                my_pid.contentEquals("0x0874") ||
                my_pid.contentEquals("0x0875") ||
                my_pid.contentEquals("0x0876") ||
                my_pid.contentEquals("0x0877") ||
                my_pid.contentEquals("0x0878") ||
                my_pid.contentEquals("0x0879") ||
                my_pid.contentEquals("0x087a") ||
                my_pid.contentEquals("0x087b") ||
                my_pid.contentEquals("0x087c") ||
                my_pid.contentEquals("0x087d") ||
                my_pid.contentEquals("0x087e") ||
                my_pid.contentEquals("0x087f") ||
                my_pid.contentEquals("0x0880") ||
                my_pid.contentEquals("0x0881") ||
                my_pid.contentEquals("0x0882") ||
                my_pid.contentEquals("0x0883") ||
                my_pid.contentEquals("0x0884") ||
                my_pid.contentEquals("0x0885") ||
                my_pid.contentEquals("0x0886") ||
                my_pid.contentEquals("0x0887") ||
                my_pid.contentEquals("0x0888") ||
                my_pid.contentEquals("0x0889") ||
                my_pid.contains("0x089") ||
                my_pid.contentEquals("0x0910") ||
                my_pid.contentEquals("0x0912") ||
                my_pid.contentEquals("0x09c0") ||
                my_pid.contentEquals("0x09c1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the static network button's label, such as to a chosen SSID; network_apply is set only
     * once onCreate has run.
     */
    public static void ChangeSSID(String ssid) {
        network_apply.setText(ssid);
    }

    /**
     * Loads a connect command with fixed ssid and key query parameters on the shared WebView; like
     * ChangeSSID, it needs the webview set by onCreate.
     */
    public static void DisableConnect() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("http://10.10.10.254:8080/?action=connect&assoc=1&ssid=Disconnect&key=11223344");
    }

    public static void SSIDApplyDisable() {
    }

    /**
     * Client installed on the shared webview. It answers the device's login prompt, keeps the Java
     * bridge only on device pages, and on page finish drives the SSID scrape and the LAN form.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            // A substring test on the whole URL: any request whose URL contains the device host
            // anywhere passes through unchanged.
            if (url.contains("10.10.10.254")) {
                return super.shouldInterceptRequest(view, url);
            }
            // Requests leaving the device: strip bridges and disable scripting, on the UI thread,
            // as this runs on a background thread
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.removeJavascriptInterface("searchBoxJavaBridge_");
                    view.removeJavascriptInterface("accessibility");
                    view.removeJavascriptInterface("accessibilityTraversal");
                    view.getSettings().setJavaScriptEnabled(false);
                }
            });
            // Returning the default lets the WebView fetch the resource normally.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                              String host, String realm) {
            // Only the device host gets the built-in login; other hosts take the default handling,
            // which cancels the request.
            if ("10.10.10.254".equals(host)) {
                handler.proceed("admin", "admin");
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A new URL arriving before the last load finished marks a redirect.
            if(!loadingFinished)
                redirect = true;
            loadingFinished = false;
            // The bridge is kept when the target host is the device's and removed for any other
            // host, before that URL loads.
            if ("10.10.10.254".equals(Uri.parse(url).getHost())) {
                webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
            } else {
                webview.removeJavascriptInterface("local_obj");
            }
            // Loads the URL itself and returns true, so the WebView doesn't load it a second time.
            webview.loadUrl(url);
            return true;
        }

        public void onPageStarted(WebView view, String url) {
            loadingFinished = false;
        }

        @Override
        @JavascriptInterface
        public void onPageFinished(WebView view, String url) {
            // Trace: a plain load sets loadingFinished true. After a redirect, the first finish
            // only clears redirect and the next finish marks the load done.
            if(!redirect) {
                loadingFinished = true;
            }
            if(!loadingFinished || redirect) {
                redirect = false;
            }
            // On either wireless page, SSID apply becomes usable and the page's full HTML is
            // handed to showSource through the bridge.
            if(url.contains("wireless/basic.asp")) {
                ssid_apply = findViewById(R.id.ssid_apply);
                ssid_apply.setEnabled(true);
                view.evaluateJavascript("javascript:window.local_obj.showSource(document.documentElement.outerHTML);", null);
            }

            if(url.contains("wireless/basic.shtml")) {
                ssid_apply = findViewById(R.id.ssid_apply);
                ssid_apply.setEnabled(true);
                view.evaluateJavascript("javascript:window.local_obj.showSource(document.documentElement.outerHTML);", null);
            }
            // DHCP end octet = clamp(position + 1, 1, 10) + 99. Position 4 gives 5, then 104, so
            // the range of written octets is 100 to 109.
            if(url.contains("internet/lan.asp")) {
                int nDhcpEnd = connection_spinner.getSelectedItemPosition() + 1;
                if (nDhcpEnd >=10)
                    nDhcpEnd = 10;
                if (nDhcpEnd <= 1)
                    nDhcpEnd = 1;

                nDhcpEnd = nDhcpEnd + 99;
                String str = "10.10.10." + Integer.toString(nDhcpEnd);
                view.evaluateJavascript("javascript:document.forms[0].dhcpEnd.value='" + str + "';", null);
                view.evaluateJavascript("javascript:document.forms[0].submit()", null);
                // Closes right after queuing the submit, on the first finished load of the LAN
                // page.
                finish();
            }

            if(url.contains("internet/lan.shtml")) {
                int nDhcpEnd = connection_spinner.getSelectedItemPosition() + 1;
                if (nDhcpEnd >=10)
                    nDhcpEnd = 10;
                if (nDhcpEnd <= 1)
                    nDhcpEnd = 1;
                nDhcpEnd = nDhcpEnd + 99;
                String str = "10.10.10." + Integer.toString(nDhcpEnd);
                // Same as the .asp case; only the injected statement's trailing semicolon differs.
                view.evaluateJavascript("javascript:document.forms[0].dhcpEnd.value='" + str + "'", null);
                view.evaluateJavascript("javascript:document.forms[0].submit()", null);
                finish();
            }
        }
    }

    /**
     * Bridge object exposed to page JavaScript as local_obj. Its method is called on a WebView
     * background thread, so the input is updated through runOnUiThread.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        @SuppressLint("SetJavaScriptEnabled")
        public void showSource(String html) {
            String strHTML;
            // Drops a comma that ends a line just before a closing brace: ",\n}" becomes "}".
            strHTML = html.replace(",\n}", "}");
            if(MjpegActivity.nWFVer==1) {
                int pos = strHTML.indexOf("mssid_0\" size");
                // The SSID is cut by fixed character offsets from the input tag's marker. If the
                // page markup shifts, these offsets slice the wrong text; a page without the
                // marker leaves the SSID as it is.
                if (pos < 0)
                    return;
                // If the end marker is absent, indexOf returns -1 and the end index turns
                // negative, so substring throws StringIndexOutOfBoundsException.
                SSID = strHTML.substring(pos + 41, strHTML.indexOf("&nbsp;&nbsp;<font", pos + 20) - 9);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread and reads the static SSID as it stands when the
                        // runnable executes.
                        ssid_input.setText(SSID);
                    }
                });
                Log.i("SSID:", SSID);
            }
            if(MjpegActivity.nWFVer==2){
                // The marker is 40 characters long, so pos + 41 also skips the single character
                // after it. The cut ends 4 characters before the first "if (mssidb == " found from
                // pos onward.
                int pos = strHTML.indexOf("document.wireless_basic.mssid_0.value = ");
                if (pos < 0)
                    return;
                SSID = strHTML.substring(pos + 41, strHTML.indexOf("if (mssidb == ", pos) - 4);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ssid_input.setText(SSID);
                    }
                });
                // Logged after the UI update is posted, so the log line may come before the input
                // changes.
                Log.i("SSID:", SSID);
            }
        }
    }
}
