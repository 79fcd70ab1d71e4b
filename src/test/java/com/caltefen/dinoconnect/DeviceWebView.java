package com.caltefen.dinoconnect;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wifibox.WifiBox;

/**
 * Test helper that plays the WebView's part: a page that the app loads from the box is fetched after
 * the current task (the fixed 10.10.10.254, any port, from the stand-in; 127.0.0.1 from the port in
 * the URL), the client's onPageFinished runs, and the scripts that it evaluates are carried out:
 * showSource of the page's markup or text, form fields set and the form submitted.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
    private static final Pattern ASSIGN = Pattern.compile("\\.(\\w+)\\.value\\s*=\\s*(.+?);?$");
    private static final Pattern INPUT = Pattern.compile("<input[^>]*name=\"(\\w+)\"[^>]*value=\"([^\"]*)\"");
    private static final Pattern ACTION = Pattern.compile("action=\"([^\"]+)\"");
    static WifiBox box;
    static int loads;

    @RealObject private WebView real;
    private String pageUrl, markup;
    private final Map<String, String> fields = new LinkedHashMap<>();

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url != null && box != null && !url.contains("action=stream")
                && ("10.10.10.254".equals(URI.create(url).getHost()) || "127.0.0.1".equals(URI.create(url).getHost())))
            post(url, null);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        Matcher assign = ASSIGN.matcher(script);
        if (markup == null) {
            return;
        } else if (script.contains("showSource(document.documentElement.outerHTML)")) {
            showSource(markup);
        } else if (script.contains("showSource(")) {
            showSource(markup.replaceAll("<[^>]*>", ""));
        } else if (assign.find()) {
            String value = assign.group(2).trim();
            try {
                fields.put(assign.group(1), value.startsWith("'") ? value.substring(1, value.lastIndexOf('\''))
                        : (String) new JSONTokener(value).nextValue());
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (script.contains("submit()")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (Matcher input = INPUT.matcher(markup); input.find(); )
                form.put(input.group(1), input.group(2));
            form.putAll(fields);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet())
                body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            Matcher action = ACTION.matcher(markup);
            if (action.find())
                post(URI.create(pageUrl).resolve(action.group(1)).toString(), body.toString());
        }
    }

    private void post(final String url, final String form) {
        if (++loads > 500)
            throw new AssertionError("an endless chain of page loads: " + url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String page = fetch(url, form);
                if (page == null)
                    return;
                pageUrl = url;
                markup = page;
                fields.clear();
                WebViewClient client = getWebViewClient();
                if (client != null)
                    client.onPageFinished(real, url);
            }
        });
    }

    private void showSource(String page) {
        Object bridge = getJavascriptInterface("local_obj");
        try {
            java.lang.reflect.Method showSource = bridge.getClass().getMethod("showSource", String.class);
            showSource.setAccessible(true);
            showSource.invoke(bridge, page);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The answer to the URL (the fixed address's from the stand-in), or null when there is none. */
    static String fetch(String url, String form) {
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
                    + ("10.10.10.254".equals(uri.getHost()) ? box.port() : uri.getPort() < 0 ? 80 : uri.getPort()) + path
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() != 200)
                return null;
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
