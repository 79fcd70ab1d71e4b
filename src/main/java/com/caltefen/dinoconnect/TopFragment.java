/*
 * Builds the top control strip of the live view: drawing-tool buttons that set a shared mode, an
 * exposure seek bar and an LED button. The seek bar and LED button turn a tap into request URLs
 * built by MjpegActivity's I2C and GPIO helpers, and load them in a WebView. Replies come back
 * through MyWebViewClient, whose onPageFinished hands the page text to
 * InJavaScriptLocalObj.showSource over the JavaScript bridge. showSource picks a step from marker
 * strings in that text. A step either advances a four-write exposure chain, or runs a check that
 * reads stored owner octets, decides whether this phone is master, and then replays or withholds
 * the pending request. State is shared through static fields here and on MjpegActivity, and
 * through the pending URLs in URLAE to URLAE4 and URLLED, with nTool telling step 113 which of
 * them to replay.
 */
package com.caltefen.dinoconnect;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VerticalSeekBar;

/**
 * Its views live in static fields so that the static helpers below and other classes can reach
 * them; building the view of another instance overwrites those fields with the newer views.
 */
public class TopFragment extends Fragment {
    /**
     * Requests loaded into this view return through MyWebViewClient and the local_obj bridge, so
     * they can drive showSource; LED writes sent to MjpegActivity.webview2 do not pass through
     * this fragment's client.
     */
    public static WebView webview;
    public static ImageButton imageButton;
    public static ImageButton imgButtonLine,imgButtonPoint2,imgButtonPoint3,imgButtonArc,imgButtonLED,imgButtonLuma;
    public static ImageButton imgButtonFolder,imgButtonText,imgButtonFsize,imgButtonClear;
    public static ImageButton imgButtonSetting,imgButtonSnapShot,imgButtonVideo;
    public static ScrollView scrollView;
    VerticalSeekBar verticalSeekBar = null;
    private TextView textView1=null;
    private int nprogress = 81;
    private int nChg = 255;
    private View viewGrap;
    /**
     * m_LEDStatus starts at 1 and is read and advanced by the LED handler, whose cycle and meaning
     * of each value differ per device series; nDrawMode takes the values 1 to 5 set by the tool
     * and clear buttons.
     */
    public static int m_LEDStatus = 1,nDrawMode,nDraw2Circle,nDraw3Circle,nDrawAre,nDrawLine;
    public static int TopW,TopH;
    public WebView mWebView;
    /**
     * These two flags live on the fragment, not on the client, so every MyWebViewClient instance
     * set below reads and writes the same pair.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    /**
     * Tells step 113 which pending request to replay once this phone counts as master: 1 for the
     * exposure URL in URLAE, 2 for the LED URL in URLLED, and -1 until either control has been
     * used.
     */
    int nTool = -1;
    /**
     * URLAE to URLAE4 form the exposure chain that steps 15, 16 and 17 walk one write at a time;
     * NameOfMaster holds the owner name cut from the client list in step 113.
     */
    String URLLED,URLAE,URLAE2,URLAE3,URLAE4,NameOfMaster;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_top, container, false);

        View simple=inflater.inflate(R.layout.fragment_simple, container, false);
        mWebView=simple.findViewById(R.id.webview);

        scrollView=view.findViewById(R.id.scrollView);
        imgButtonLuma=view.findViewById(R.id.imgLuma);
        imgButtonLED=view.findViewById(R.id.imgLed);
        imgButtonLine=view.findViewById(R.id.imgLine);
        imgButtonPoint2=view.findViewById(R.id.imgP2C);
        imgButtonPoint3=view.findViewById(R.id.imgP3C);
        imgButtonArc=view.findViewById(R.id.imgARC);
        imgButtonText=view.findViewById(R.id.imgText);
        imgButtonFsize=view.findViewById(R.id.imgFONT);
        imgButtonClear=view.findViewById(R.id.imgClear);
        edtMag=view.findViewById(R.id.editView1);
        TopH = view.getHeight(); TopW=view.getWidth();
        viewGrap=simple.findViewById(R.id.overlay);

        verticalSeekBar = view.findViewById(R.id.verticalSeekBar1);
        webview = view.findViewById(R.id.webview);
        // JavaScript must be on for onPageFinished's evaluateJavascript call to reach the bridge;
        // shouldInterceptRequest can turn it off, which is why the check paths turn it on again
        // before each read.
        webview.getSettings().setJavaScriptEnabled(true);
        // Exposes showSource to page scripts as window.local_obj. The bridge calls it off the UI
        // thread, so showSource routes every view change through runOnUiThread or a main-looper
        // Handler.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webview.setWebViewClient(new MyWebViewClient());
        // Clears the exposure step counter shared on MjpegActivity each time this view is built.
        MjpegActivity.nAEStep = 0;
        // The four tool buttons share one rule. On the AM3xxxR4 series the first tap on any of
        // them disables all four, and nothing in this class enables them again. Otherwise the
        // tapped button sets nDrawMode to its own number, shows its highlighted icon and puts the
        // other three back to their plain icons.
        imgButtonLine.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                if(MjpegActivity.AM3xxxR4Series()){
                    imgButtonLine.setEnabled(false);
                    imgButtonPoint2.setEnabled(false);
                    imgButtonPoint3.setEnabled(false);
                    imgButtonArc.setEnabled(false);
                }else {
                    nDrawMode = 1;
                    imgButtonLine.setImageResource(R.drawable.line_hot);
                    imgButtonPoint2.setImageResource(R.drawable.point2circle);
                    imgButtonPoint3.setImageResource(R.drawable.point3circle);
                    imgButtonArc.setImageResource(R.drawable.angle);
                }
            }
        });
        // Mode 2, with the same series rule and icon handling as the line button.
        imgButtonPoint2.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                if(MjpegActivity.AM3xxxR4Series()){
                    imgButtonLine.setEnabled(false);
                    imgButtonPoint2.setEnabled(false);
                    imgButtonPoint3.setEnabled(false);
                    imgButtonArc.setEnabled(false);
                }else {
                    nDrawMode = 2;
                    imgButtonPoint2.setImageResource(R.drawable.point2circlehot);
                    imgButtonLine.setImageResource(R.drawable.line);
                    imgButtonPoint3.setImageResource(R.drawable.point3circle);
                    imgButtonArc.setImageResource(R.drawable.angle);
                }
            }
        });
        // Mode 3, with the same series rule and icon handling as the line button.
        imgButtonPoint3.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                if(MjpegActivity.AM3xxxR4Series()){
                    imgButtonLine.setEnabled(false);
                    imgButtonPoint2.setEnabled(false);
                    imgButtonPoint3.setEnabled(false);
                    imgButtonArc.setEnabled(false);
                }else {
                    nDrawMode = 3;
                    imgButtonPoint3.setImageResource(R.drawable.point3circle3_hot);
                    imgButtonLine.setImageResource(R.drawable.line);
                    imgButtonPoint2.setImageResource(R.drawable.point2circle);
                    imgButtonArc.setImageResource(R.drawable.angle);
                }
            }
        });
        // Mode 4, with the same series rule and icon handling as the line button.
        imgButtonArc.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                if(MjpegActivity.AM3xxxR4Series()){
                    imgButtonLine.setEnabled(false);
                    imgButtonPoint2.setEnabled(false);
                    imgButtonPoint3.setEnabled(false);
                    imgButtonArc.setEnabled(false);
                }else {
                    nDrawMode = 4;
                    imgButtonArc.setImageResource(R.drawable.angle_hot);
                    imgButtonLine.setImageResource(R.drawable.line);
                    imgButtonPoint2.setImageResource(R.drawable.point2circle);
                    imgButtonPoint3.setImageResource(R.drawable.point3circle);
                }
            }
        });
        // Clear sets mode 5 with no series check, so it still responds where the four tools are
        // disabled; it resets their icons and highlights its own.
        imgButtonClear.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                nDrawMode = 5;
                imgButtonArc.setImageResource(R.drawable.angle);
                imgButtonLine.setImageResource(R.drawable.line);
                imgButtonPoint2.setImageResource(R.drawable.point2circle);
                imgButtonPoint3.setImageResource(R.drawable.point3circle);
                imgButtonClear.setImageResource(R.drawable.delete_hot);
            }
        });

        imgButtonFsize.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
            }
        });

        imgButtonLuma.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                mWebView.reload();
            }
        });
        // onProgressChanged only records the position; the requests go out in onStopTrackingTouch,
        // so one drag sends a single set of writes however far the thumb moved.
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                nprogress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // n is the position where the drag ended; every value written below is derived
                // from it.
                final int n = seekBar.getProgress();
                final Handler handler = new Handler();
                nChg = 88; MjpegActivity.nAEStep = 0;
                // A master phone on one of the three R4 families writes straight away, with no
                // check first. The four values are offsets of n: for n = 40 they are 42, 56, 42
                // and 54. Only URLAE is loaded here; URLAE2 to URLAE4 follow one by one as
                // showSource matches steps 15, 16 and 17 in each reply.
                if((MjpegActivity.AM7x13R4_2_Series()|| MjpegActivity.AM7x13R4_3_Series()||MjpegActivity.AM3xxxR4Series()) && MjpegActivity.nMaster == 1){
                    String myURL = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 14878, 2, n+2, 1);
                    URLAE = myURL;
                    nTool = 1;
                    String myURL2 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 14875, 2, n+16, 1);
                    URLAE2 = myURL2;
                    String myURL3 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 14864, 2, n+2, 1);
                    URLAE3 = myURL3;
                    String myURL4 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 14863, 2, n+14, 1);
                    URLAE4 = myURL4;
                    // Called from the UI thread, runOnUiThread runs the load at once rather than
                    // queuing it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(URLAE);
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run(){
                        }
                    }, 50);
                }else {
                    // Every other case first restarts the master check by reading 98/16 after a 50
                    // ms delay. The check goes on in showSource, whose steps 110 to 113 end by
                    // replaying the URLAE built below if this phone is master.
                    String URLGetMac = MjpegActivity.CMD_I2C_R(MjpegActivity.s_mainhttp, 98, 16, 1, 1);
                    webview.setWebViewClient(new MyWebViewClient());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Handler handler2 = new Handler();
                            handler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A fresh client and JavaScript switched back on right before
                                    // the read, because a request to another host may have turned
                                    // JavaScript off in shouldInterceptRequest.
                                    MjpegActivity.nCheck = 1;
                                    webview.setWebViewClient(new MyWebViewClient());
                                    webview.getSettings().setJavaScriptEnabled(true);
                                    webview.loadUrl(URLGetMac);
                                }
                            }, 50); }
                    });
                    // Per-series exposure value. AM4xxx writes n+2, so 40 gives 42; AM7x15_2 and
                    // _3 always write 0 whatever n is; AM3xxxR4 and FLC write n unchanged. A later
                    // matching test overwrites URLAE, and a series matching none leaves URLAE and
                    // nTool as they were.
                    if(MjpegActivity.AM4xxxSeries()){
                    String myURL = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 72, 910, 2, n + 2, 1);
                    URLAE = myURL;
                    nTool = 1;}
                    if(MjpegActivity.AM7x15_2_Series() ||MjpegActivity.AM7x15_3_Series()) {
                        String myURL = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 13571, 2, 0, 1);
                        URLAE = myURL;
                        nTool = 1;
                    }
                    if(MjpegActivity.AM3xxxR4Series() || MjpegActivity.AM3xxx_FLC_Series()) {
                        String myURL = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 66, 36, 1, n, 1);
                        URLAE = myURL;
                        nTool = 1;
                    }
                    // These series run the same four-register chain as their master above.
                    if(MjpegActivity.AM7x13R4_2_Series()|| MjpegActivity.AM7x13R4_3_Series()) {
                        URLAE = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 14878, 2, n+2, 1);
                        URLAE2 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 14875, 2, n+16, 1);
                        URLAE3 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 14864, 2, n+2, 1);
                        URLAE4 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 120, 14863, 2, n+14, 1);
                        nTool = 1;
                    }

                    // The first test in this listener has already failed here. So this loads URLAE
                    // now only for an R4 family device on a phone that is not master, or for a
                    // master phone on any other series; every other case waits for step 113 to
                    // replay the write.
                    if((MjpegActivity.AM7x13R4_2_Series()|| MjpegActivity.AM7x13R4_3_Series()||MjpegActivity.AM3xxxR4Series())|| MjpegActivity.nMaster == 1){
                        webview.loadUrl(URLAE);}
                }
            }
        });

        imgButtonLuma.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                // Reloads the live view through SimpleFragment's static helper.
                SimpleFragment.webreload();
            }
        });

        imgButtonLED.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                // Created on the UI thread, so every postDelayed below runs there. The 150, 300
                // and 450 ms delays space the writes out so they reach webview2 in a fixed order.
                final Handler handler = new Handler();
                // On a phone that is not master, outside the AM7xxx and AM3xxxR4 series, a 98/16
                // read is queued after 50 ms to restart the master check. For the AXI, AF3xxx,
                // AF4xxx and AM7x15 series the read itself is skipped, but nCheck, the client and
                // JavaScript are still reset.
                if(!(MjpegActivity.AM7xxxSeries()||MjpegActivity.AM3xxxR4Series()) && MjpegActivity.nMaster != 1){
                    String URLGetMac = MjpegActivity.CMD_I2C_R(MjpegActivity.s_mainhttp, 98,16 ,1 ,1);
                    webview.setWebViewClient(new MyWebViewClient());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Handler handler2 = new Handler();
                            handler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MjpegActivity.nCheck = 1;
                                    webview.setWebViewClient(new MyWebViewClient());
                                    webview.getSettings().setJavaScriptEnabled(true);
                                    if((MjpegActivity.AM7x15_AXI_Series()) || (MjpegActivity.AF3xxx_Series()) || (MjpegActivity.AF4xxx_Series()) || (MjpegActivity.AM7x15Series())){
                                    }else {
                                        webview.loadUrl(URLGetMac);
                                    }
                                }
                            }, 50); }
                    });
                }

                // The AXI series cycles through four states, 0 to 1 to 2 to 3 and back to 0. Any
                // value other than 0, 1 or 2 takes the last branch and lands on 0. In every state
                // the 98/4 write is sent before the 98/3 writes.
                if(MjpegActivity.AM7x15_AXI_Series())
                {
                    if(m_LEDStatus == 0)        // LED off to on
                    {
                        m_LEDStatus = 1;
                        imgButtonLED.setImageResource(R.drawable.led145);
                        // Going from 0 to 1 sends 15 to 98/4, then 6 to 98/3.
                        String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1 ,6, 1);
                        String myURL2 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1 ,15, 1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL2);
                            }
                        }, 150);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL1);
                            }
                        }, 300);
                    }
                    else if(m_LEDStatus == 2)// LED to FLC
                    {
                        m_LEDStatus = 3;
                        // Opens the FLC dialog and sends three writes: the mask to 98/4,
                        // MjpegActivity.nProgress to 98/3, then 13 to 98/3 last.
                        new FLCDialogFragment().show(getActivity().getSupportFragmentManager(), "dialog_fragment");
                        imgButtonLED.setImageResource(R.drawable.led_flc);

                        int iGPIO;
                        // Packs the four LED flags into a mask, with LED1 as bit 0 and LED4 as bit
                        // 3. For example, LED1 and LED3 at 1 and the others at 0 give 1 + 4 = 5. A
                        // mask of 0 is replaced by 16, so 0 is never written to 98/4 by this
                        // handler.
                        iGPIO = MjpegActivity.m_LED4Status * 8 + MjpegActivity.m_LED3Status * 4 + MjpegActivity.m_LED2Status * 2 + MjpegActivity.m_LED1Status;
                        if (iGPIO==0) iGPIO=16;
                        String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1, MjpegActivity.nProgress, 1);
                        String myURL3 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1, iGPIO, 1);
                        String myURL4 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1, 13, 1);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL3);
                            }
                        }, 150);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL1);
                            }
                        }, 300);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL4);
                            }
                        }, 450);
                    }
                    else if(m_LEDStatus == 1)// LED Breath to FLC
                    {
                        m_LEDStatus = 2;
                        imgButtonLED.setImageResource(R.drawable.led245);
                        // Going from 1 to 2 sends 16 to 98/4, then 13 to 98/3.
                        String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1 ,13, 1);
                        String myURL4 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1 ,16, 1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL4);
                            }
                        }, 150);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL1);
                            }
                        }, 300);
                    }
                    else // LED FLC to off
                    {
                        m_LEDStatus = 0;
                        imgButtonLED.setImageResource(R.drawable.ledoff45);
                        // The last state sends 16 to 98/4, then 7 to 98/3.
                        String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1 ,16, 1);
                        String myURL2 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1 ,7, 1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL1);
                            }
                        }, 150);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL2);
                            }
                        }, 300);
                   }
                }
                else if(MjpegActivity.AF3xxx_Series() || MjpegActivity.AF4xxx_Series())
                {
                    if(m_LEDStatus == 1)// LED to FLC
                    {
                        new FLCDialogFragment().show(getActivity().getSupportFragmentManager(), "dialog_fragment");
                        m_LEDStatus = 2;
                        imgButtonLED.setImageResource(R.drawable.led_flc);

                        int iGPIO;
                        iGPIO = MjpegActivity.m_LED4Status * 8 + MjpegActivity.m_LED3Status * 4 + MjpegActivity.m_LED2Status * 2 + MjpegActivity.m_LED1Status;
                        if (iGPIO==0) iGPIO=16;
                        String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1, MjpegActivity.nProgress, 1);
                        String myURL3 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1, iGPIO, 1);
                        String myURL4 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1, 13, 1);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL3);
                            }
                        }, 150);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL1);
                            }
                        }, 300);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL4);
                            }
                        }, 450);
                    }
                    else if(m_LEDStatus == 2)// LED FLC to on
                    {
                        m_LEDStatus = 0;
                        imgButtonLED.setImageResource(R.drawable.led145);
                        String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1 ,6, 1);
                        String myURL2 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1 ,15, 1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL2);
                            }
                        }, 150);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                MjpegActivity.webview2.loadUrl(myURL1);
                            }
                        }, 300);

                    }
                    else
                    {
                        m_LEDStatus = 1;
                        imgButtonLED.setImageResource(R.drawable.ledoff45);
                        String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1 ,16, 1);
                        // This is the only write of its step, so it is sent at once instead of on
                        // a delay.
                        MjpegActivity.webview2.loadUrl(myURL1);
                    }
                }
                else
                {
                    // The remaining series drive a GPIO line. Each branch picks iChannel and iSTS,
                    // and the shared code after the chain sends them. A series that matches no
                    // branch, or a state a branch does not handle, sends the defaults channel 5
                    // and 0 unchanged.
                    int iChannel = 5; int iSTS = 0;
                    // AM4xxx_2 toggles between 0 and 1 on channel 5: 1 sends iSTS 0, and 0 sends
                    // iSTS 1.
                    if(MjpegActivity.AM4xxx_2_Series())
                    {
                        if(m_LEDStatus == 1)        // LED on to off
                        {
                            m_LEDStatus = 0;
                            imgButtonLED.setImageResource(R.drawable.ledoff45);
                            iChannel = 5; iSTS = 0;
                        }
                        else if(m_LEDStatus == 0)// LED off to on
                        {
                            m_LEDStatus = 1;
                            imgButtonLED.setImageResource(R.drawable.led145);
                            iChannel = 5; iSTS = 1;
                        }
                    }else if(MjpegActivity.AM7x13R4_2_Series())
                    {

                        // AM7x13R4_2 also toggles on channel 5, but turning on sends iSTS 4, and
                        // any state other than 1 is treated as off.
                        if(m_LEDStatus == 1)        // LED on to off
                        {
                            m_LEDStatus = 0;
                            imgButtonLED.setImageResource(R.drawable.ledoff45);
                            iChannel = 5; iSTS = 0;
                        }
                        else // LED off to on
                        {
                            m_LEDStatus = 1;
                            imgButtonLED.setImageResource(R.drawable.led145);
                            iChannel = 5; iSTS = 4;
                        }
                    }else if(MjpegActivity.AM7x13R4_3_Series())
                    {
                        // AM7x13R4_3 cycles 0 to 1 to 2 to 0 on channel 5, sending iSTS 1, 4 and 0
                        // in that order.
                        if( m_LEDStatus == 1 )
                        {
                            m_LEDStatus = 2;
                            imgButtonLED.setImageResource(R.drawable.led245);
                            iChannel = 5; iSTS = 4;
                        }
                        else if(m_LEDStatus == 2)   // to off
                        {
                            m_LEDStatus = 0;
                            imgButtonLED.setImageResource(R.drawable.ledoff45);
                            iChannel = 5; iSTS = 0;
                        }else if(m_LEDStatus == 0)  // off to on
                        {
                            m_LEDStatus = 1;
                            imgButtonLED.setImageResource(R.drawable.led145);
                            iChannel = 5; iSTS = 1;
                        }
                    }else if(MjpegActivity.AM7x15_2_Series())
                    {

                        // Same three states, writes and timing as the AF3xxx and AF4xxx branch.
                        if(m_LEDStatus == 1)
                        {
                            new FLCDialogFragment().show(getActivity().getSupportFragmentManager(), "dialog_fragment");
                            m_LEDStatus = 2;
                            imgButtonLED.setImageResource(R.drawable.led_flc);

                            int iGPIO;
                            iGPIO = MjpegActivity.m_LED4Status * 8 + MjpegActivity.m_LED3Status * 4 + MjpegActivity.m_LED2Status * 2 + MjpegActivity.m_LED1Status;
                            if (iGPIO==0) iGPIO=16;
                            String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1, MjpegActivity.nProgress, 1);
                            String myURL3 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1, iGPIO, 1);
                            String myURL4 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1, 13, 1);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run(){
                                    MjpegActivity.webview2.loadUrl(myURL3);
                                }
                            }, 150);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run(){
                                    MjpegActivity.webview2.loadUrl(myURL1);
                                }
                            }, 300);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run(){
                                    MjpegActivity.webview2.loadUrl(myURL4);
                                }
                            }, 450);
                        }else if(m_LEDStatus == 2)
                        {
                            m_LEDStatus = 0;
                            imgButtonLED.setImageResource(R.drawable.led145);
                            String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1 ,6, 1);
                            String myURL2 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1 ,15, 1);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run(){
                                    MjpegActivity.webview2.loadUrl(myURL2);
                                }
                            }, 150);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run(){
                                    MjpegActivity.webview2.loadUrl(myURL1);
                                }
                            }, 300);
                        }
                        else
                        {
                            m_LEDStatus = 1;
                            imgButtonLED.setImageResource(R.drawable.ledoff45);
                            String myURL1 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1 ,16, 1);
                            MjpegActivity.webview2.loadUrl(myURL1);
                        }
                        // this series is driven over I2C only, no GPIO write
                        return;
                    }else if(MjpegActivity.AM7x15_3_Series())
                    {

                        // AM7x15_3 uses channel 7. State 0 goes to 1 and sends 1, 1 goes to 2 and
                        // sends 2, 2 goes to 0 and sends 0. Any other state sends 0 without
                        // changing state.
                        if(m_LEDStatus == 1)
                        {
                            m_LEDStatus = 2;
                            imgButtonLED.setImageResource(R.drawable.led145);
                            iChannel = 7; iSTS = 2;
                        }else if(m_LEDStatus == 2)// LED on to off
                        {
                            m_LEDStatus = 0;
                            imgButtonLED.setImageResource(R.drawable.ledoff45);
                            iChannel = 7; iSTS = 0;
                        }
                        else if(m_LEDStatus == 0)  // LED off to auto
                        {
                            m_LEDStatus = 1;
                            imgButtonLED.setImageResource(R.drawable.led245);
                            iChannel = 7; iSTS = 1;
                        }
                        else
                        {
                            iChannel = 7; iSTS = 0;
                        }
                    }else if(MjpegActivity.AM4xxx_3_Series())
                    {
                        // AM4xxx_3 cycles 1 to 2 to 0 to 1 on channel 5, sending iSTS 1, 0 and 4.
                        // Any value other than 1 or 2 takes the last branch.
                        if(m_LEDStatus == 1)       // Auto to on
                        {
                            m_LEDStatus = 2;
                            imgButtonLED.setImageResource(R.drawable.led145);
                            iChannel = 5; iSTS = 1;
                        }
                        else if(m_LEDStatus == 2)       // on to off
                        {
                            m_LEDStatus = 0;
                            imgButtonLED.setImageResource(R.drawable.ledoff45);
                            iChannel = 5; iSTS = 0;
                        }

                        else // off to Auto
                        {
                            m_LEDStatus = 1;
                            imgButtonLED.setImageResource(R.drawable.led245);
                            iChannel = 5; iSTS = 4;
                        }
                    }
                    else if(MjpegActivity.AM3xxxR4BasicSeries())
                    {
                        // The basic R4 series returns without changing state or sending anything.
                        return;
                    }
                    else if(MjpegActivity.AM3xxxR4_2_Series() || MjpegActivity.AM3xxx_FLC_Series())     //FLC
                    {

                        // R4_2 and FLC toggle between 0 and 1 on channel 5. Any other state falls
                        // through and sends the defaults.
                        if(m_LEDStatus == 1)        // FLC--> off
                        {
                            m_LEDStatus = 0;
                            imgButtonLED.setImageResource(R.drawable.ledoff45);
                            iChannel = 5; iSTS = 0;
                        }
                        else if(m_LEDStatus == 0)       // off--> on
                        {
                            m_LEDStatus = 1;
                            imgButtonLED.setImageResource(R.drawable.led145);
                            iChannel = 5; iSTS = 1;
                        }
                    }
                    else if(MjpegActivity.AM3xxxR4_3_Series())
                    {
                        // R4_3 cycles 1 to 2 to 0 to 1 on channel 5, sending iSTS 1, 0 and 4. Any
                        // value other than 1 or 2 goes to 1.
                        if(m_LEDStatus == 1)        //ON --> auto
                        {
                            m_LEDStatus = 2;
                            imgButtonLED.setImageResource(R.drawable.led145);
                            iChannel = 5; iSTS = 1;
                        }
                        else if(m_LEDStatus == 2)   //auto -- > off
                        {
                            m_LEDStatus = 0;
                            imgButtonLED.setImageResource(R.drawable.ledoff45);
                            iChannel = 5; iSTS = 0;
                        }
                        else                        // off --> on
                        {
                            m_LEDStatus = 1;
                            imgButtonLED.setImageResource(R.drawable.led245);
                            iChannel = 5; iSTS = 4;
                        }
                    }

                    // Marks the LED URL as pending so that step 113 can replay it after the check.
                    // The GPIO write always goes to webview2 at once. It is loaded on webview too,
                    // where its reply enters showSource, only for AM7xxx, AM3xxxR4 or a master
                    // phone.
                    nTool = 2;
                    String myURL = MjpegActivity.CMD_GPIO_W(MjpegActivity.s_mainhttp, 0, iChannel, iSTS);
                    MjpegActivity.webview2.loadUrl(myURL);
                    URLLED = myURL;
                    if(MjpegActivity.AM7xxxSeries()||MjpegActivity.AM3xxxR4Series()|| MjpegActivity.nMaster == 1){
                        webview.loadUrl(URLLED);}
                }
            }
            });
        return view;
    }

    /**
     * Only the opacity changes; both buttons stay enabled and keep their listeners. Being static,
     * it acts on the views from the latest onCreateView, so that must have run first.
     */
    public static void grayout(){
        imgButtonLED.setAlpha(0.5f);
        imgButtonLuma.setAlpha(0.5f);
    }

    /**
     * Undoes grayout. Steps 111 and 113 restore the same alpha on these buttons directly.
     */
    public static void normalout(){
        imgButtonLED.setAlpha(1.0f);
        imgButtonLuma.setAlpha(1.0f);
    }

    public static EditText edtMag;
    public static void EdtMagShow() {

    }

    /**
     * Posts the scroll to the calling thread's Looper instead of scrolling at once, so it runs
     * after work already queued there, such as a pending layout. A Handler built this way needs
     * the caller to be on a thread with a Looper.
     */
    public static void ScrollViewFocusDown()
    {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Filters navigation to the current host, answers HTTP auth and, when each page finishes,
     * sends its text to the bridge. A new instance is set before every check read; the flags it
     * uses belong to the fragment, so all instances share them.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            // Requests to any other host turn JavaScript off for this view and remove the named
            // bridge objects, on the UI thread, as this runs on a background thread. JavaScript
            // stays off until the next setJavaScriptEnabled(true), which the seek bar and LED
            // paths call before they load.
            if (url.contains("10.10.10.254")) {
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
            // Answers every HTTP auth challenge, from any host, with one fixed account, so device
            // pages load without a prompt.
            handler.proceed("admin", "admin");
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String urlNewString) {
            // Returning true stops the WebView from following the link itself. Links to another
            // host or to a non-HTTP scheme are dropped. Same-host links are loaded explicitly on
            // the shared webview, whichever view raised them.
            if (!isSameDeviceHost(view.getUrl(), urlNewString)) {
                return true;
            }
            // A new navigation that starts before the last page finished marks a redirect, so the
            // next onPageFinished leaves loadingFinished false and clears the flag instead.
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            webview.loadUrl(urlNewString);
            return true;
        }

        public void onPageStarted(WebView view, String url) {
            loadingFinished = false;
        }

        private boolean isSameDeviceHost(String currentUrl, String targetUrl) {
            if (currentUrl == null || targetUrl == null) {
                return false;
            }
            Uri target = Uri.parse(targetUrl);
            String scheme = target.getScheme();
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                return false;
            }
            String targetHost = target.getHost();
            String currentHost = Uri.parse(currentUrl).getHost();
            return targetHost != null && targetHost.equalsIgnoreCase(currentHost);
        }

        @Override
        @JavascriptInterface
        public void onPageFinished(WebView v, String url) {
            // A finish that ends a redirect clears redirect but leaves loadingFinished as it was,
            // so only the next finish marks the load as done.
            if (!redirect) {
                loadingFinished = true;
            }
            if (loadingFinished && !redirect) {
            } else {
                redirect = false;
            }
            // The client list page sends its full markup, which step 113 needs for its character
            // offsets. Every other page sends its visible text only, which steps 15 to 112 search
            // for markers and numbers.
            if(url.contains("dhcpcliinfo")){
                v.evaluateJavascript(
                        "javascript:window.local_obj.showSource(document.documentElement.outerHTML);", null);
            }else{
                v.evaluateJavascript(
                        "javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerText);",
                        null);}
        }
    }
    /**
     * Receives page text from onPageFinished and drives both request chains: it names a step from
     * marker strings, then loads the next request. getActivity() must still return the activity
     * when a reply arrives, because every step that loads a URL goes through it.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        @SuppressLint("SetJavaScriptEnabled")
        public void showSource(String html) {
            // Drops a trailing comma before a closing brace, so ",\n}" becomes "}".
            html = html.replace(",\n}","}");
            String myURL;
            // -1 means no marker matched, and the switch then does nothing. The tests are not
            // exclusive: each match overwrites nStep, so when a reply holds several markers the
            // last matching test in this list wins.
            int nStep = -1;
            if (html.contains("val:1179648")){
            nStep = 112;
            }
            if (html.contains("val:1114112")){
                nStep = 111;
            }
            if (html.contains("val:1048576")){
                nStep = 110;
            }
            if (html.contains("DHCP Clients")){
                nStep = 113;
            }
            if (html.contains("val:975044")){
                nStep = 15;
            }
            if (html.contains("val:974848")){
                nStep = 16;
            }
            if (html.contains("val:974127")){
                nStep = 17;
            }
            if (html.contains("val:974061")){
                nStep = 18;
            }

            // Bound to the main looper, so its delayed runnables run on the UI thread even though
            // showSource is called off it.
            final Handler handler = new Handler(Looper.getMainLooper());
            switch(nStep)
            {
                // Steps 15, 16 and 17 each load the next exposure URL, so each write's reply
                // triggers the next: URLAE, then URLAE2, URLAE3 and URLAE4. Step 18 loads nothing
                // and ends the chain.
                case 15:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(URLAE2);
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run(){
                        }
                    }, 50);
                    break;

                case 16:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(URLAE3);
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run(){
                        }
                    }, 50);
                    break;

                case 17:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(URLAE4);
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run(){
                        }
                    }, 50);
                    break;

                case 18:
                    break;

                case 110:
                    // Reads the decimal number after "res". indexOf("res") + 4 skips those three
                    // letters and one separator, and the span ends at "</pre>" when that lies past
                    // index 1, or else at the end of the text. For "res:78</pre>" the span is
                    // "78". Text there that is not a plain decimal makes parseInt throw
                    // NumberFormatException, which nothing here catches.
                    int iResEnd0 = html.indexOf("</pre>");
                    int iGetMac0;

                    if (iResEnd0 > 1)
                    {
                        iGetMac0 = Integer.parseInt(html.substring(html.indexOf("res") + 4, iResEnd0), 10);
                    }
                    else
                    {
                        iGetMac0 = Integer.parseInt(html.substring(html.indexOf("res") + 4, html.length()), 10);
                    }
                    // Keeps the first stored octet, then reads 98/17 on the shared webview.
                    MjpegActivity.nMacAdd5 = iGetMac0;
                    myURL = MjpegActivity.CMD_I2C_R(MjpegActivity.s_mainhttp, 98, 17, 1 ,1);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(myURL);
                        }
                    });

                    break;

                // Same number parsing as step 110; the result becomes the second stored octet.
                case 111:
                    int iResEnd1 = html.indexOf("</pre>");
                    int iGetMac1;
                    if (iResEnd1 > 1)
                    {
                        iGetMac1 = Integer.parseInt(html.substring(html.indexOf("res") + 4, iResEnd1), 10);
                    }
                    else
                    {
                        iGetMac1 = Integer.parseInt(html.substring(html.indexOf("res") + 4, html.length()), 10);
                    }
                    MjpegActivity.nMacAdd6 = iGetMac1;
                    // The phone's own fifth and sixth MAC octets come from fixed positions of
                    // strMAC in colon-separated form, characters 12 to 13 and 15 to 16, parsed as
                    // hex, so an octet of 4E gives 78.
                    final int diffMac5 = Integer.parseInt(MjpegActivity.strMAC.substring(12,14),16);
                    final int diffMac6 = Integer.parseInt(MjpegActivity.strMAC.substring(15,17),16);
                    final String URLMasterMac5 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 16, 1 ,diffMac5, 1);
                    final String URLMasterMac6 = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 17, 1 ,diffMac6, 1);
                    final String URLMasterApp = MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 18, 1 ,3, 1);
                    final String URLGetMaster = MjpegActivity.CMD_I2C_R(MjpegActivity.s_mainhttp, 98, 18, 1 ,1);

                    // Both stored octets at 0 means no phone holds control, so this one claims it.
                    // It writes its own two octets and 3 to 98/16, 98/17 and 98/18, updates the
                    // local copies and nApp, restores the dimmed buttons and sets nMaster to 1.
                    if(MjpegActivity.nMacAdd5 == 0&& MjpegActivity.nMacAdd6 == 0){

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new WebView(getActivity()).loadUrl(URLMasterMac5);
                                MjpegActivity.nMacAdd5 = diffMac5;
                            }
                        });
                        // These empty delayed runnables do not space out the three loads. All
                        // three are queued on the UI thread back to back, each on a WebView of its
                        // own, so that a later load can't cancel one on the shared WebView.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                            }
                        }, 50);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new WebView(getActivity()).loadUrl(URLMasterMac6);
                                MjpegActivity.nMacAdd6 = diffMac6;
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                            }
                        }, 50);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new WebView(getActivity()).loadUrl(URLMasterApp);
                                MjpegActivity.nApp = 3;
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                imgButtonLED.setAlpha(1.0f);
                                imgButtonLuma.setAlpha(1.0f);
                                BottomFragment.imgButtonSetting.setAlpha(1.0f);
                            }
                        }, 50);
                        MjpegActivity.nMaster = 1;
                    }
                    // Stored octets equal to this phone's own mean the recorded owner is this
                    // phone, so it counts as master.
                    if(MjpegActivity.nMacAdd5 == diffMac5&&MjpegActivity.nMacAdd6==diffMac6){
                        MjpegActivity.nMaster = 1;
                    }
                    // Every path through step 111 ends here, restoring full opacity and reading
                    // 98/18 next.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgButtonLED.setAlpha(1.0f);
                            imgButtonLuma.setAlpha(1.0f);
                            BottomFragment.imgButtonSetting.setAlpha(1.0f);
                            webview.loadUrl(URLGetMaster);
                        }
                    });
                    break;
                case 112:
                    int iResEnd2 = html.indexOf("</pre>");
                    int iGetApp;

                    if (iResEnd2 > 1)
                    {
                        iGetApp = Integer.parseInt(html.substring(html.indexOf("res") + 4, iResEnd2), 10);
                    }
                    else
                    {
                        iGetApp = Integer.parseInt(html.substring(html.indexOf("res") + 4, html.length()), 10);
                    }
                    // Keeps the value read as nApp, then loads the DHCP client list. nWifiModel
                    // 200 selects the .shtml page and any other value the .asp page; both URLs
                    // contain dhcpcliinfo, so onPageFinished sends this page as full markup.
                    MjpegActivity.nApp = iGetApp;
                    String myURL2 = MjpegActivity.nWifiModel == 200 ? "http://10.10.10.254/internet/dhcpcliinfo.shtml" : "http://10.10.10.254/internet/dhcpcliinfo.asp";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(myURL2);
                        }
                    });
                    break;

                case 113:
                    // Looks for the stored owner octets in the client list as upper-case hex
                    // "XX:YY", so 78 and 42 become "4E:2A". nNext is -1 when they do not appear.
                    final int nNext = html.indexOf(String.format("%02x:%02x",MjpegActivity.nMacAdd5 , MjpegActivity.nMacAdd6).toUpperCase());

                    String owner = "";
                    // The master's name is taken from a fixed 16-character span that starts 37
                    // characters before the MAC match in the raw markup. This only holds if the
                    // table layout keeps that spacing; a master that has left the table stays
                    // unnamed.
                    if (nNext >= 37)
                        owner = html.substring(nNext - 37, nNext - 21);
                    NameOfMaster = owner.trim();
                    // nApp 1 selects the first label for the notice; any other value selects the
                    // second.
                    String conapp = MjpegActivity.nApp == 1?"DinoCapture 2.0.":"DinoConnect APP.";

                    // These series are set to master whatever the stored owner is, so they never
                    // reach the notice below and their pending write is replayed.
                    if(MjpegActivity.AM3xxxR4Series()||MjpegActivity.AM7x13R4_2_Series()||MjpegActivity.AF3xxx_Series()||MjpegActivity.AM7x13R4_3_Series()){
                        MjpegActivity.nMaster = 1;}
                    // Only a phone that is not master reaches here. It greys out the controls on
                    // the UI thread and returns before any queued exposure or LED write is replayed.
                    if(MjpegActivity.nMaster == -1){
                        final String notice = NameOfMaster +" owns the exclusive control right over device's setting. The control privelege goes to the first device connected with "+conapp;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                grayout();
                                BottomFragment.settinggrayout();
                                Toast.makeText(getActivity(), notice, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;}

                    // Copied into finals for the runnables, as a later tap on either control can
                    // replace the fields before the UI thread runs them.
                    final String myTopURLAE1 = URLAE;
                    final String myTopURLAE2 = URLAE2;
                    final String myTopURLAE3 = URLAE3;
                    final String myTopURLAE4= URLAE4;
                    final String myTopURLLed = URLLED;

                    // Replays the exposure write when it is the pending request. For the two
                    // AM7x13R4 series this restarts the four-write chain, which goes on through
                    // steps 15 to 17, so the method returns here.
                    if(nTool == 1&& MjpegActivity.nMaster == 1) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(myTopURLAE1);
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                            }
                        }, 50);
                        if(MjpegActivity.AM7x13R4_2_Series()||MjpegActivity.AM7x13R4_3_Series()){
                            return;
                        }
                    }

                    // Replays the LED write on webview when it is pending. nTool is not cleared
                    // after a replay, so a later client list reply sends the same request again.
                    if(nTool == 2&& MjpegActivity.nMaster == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(myTopURLLed);
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                            }
                        }, 50);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
