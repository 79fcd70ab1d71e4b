package com.caltefen.dinoconnect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The live view: the box's stream in a WebView, with the drawing overlay over it.
 */
public class SimpleFragment extends Fragment {
    /**
     * Set in onCreateView; restart and webreload must not run before it.
     */
    public static WebView mWebView;
    public static double nXDiff, nYDiff;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple, container, false);
        mWebView = view.findViewById(R.id.webview);
        // With the wide viewport, overview mode zooms out so the whole frame fits the view width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        restart(getActivity());
        return view;
    }

    /** Loads the stream from the saved address and command. */
    static void restart(Context context) {
        mWebView.loadUrl(MjpegActivity.s_mainhttp
                + context.getSharedPreferences("SAVED_VALUES", Context.MODE_PRIVATE).getString("ip_command", "?action=stream"));
    }

    public static void webreload() {
        mWebView.reload();
    }
}
