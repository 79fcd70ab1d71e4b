/*
 * Shadows Android's WebView under Robolectric so that the app's pages from the box are really
 * fetched over HTTP and the scripts the app runs on them take effect. loadUrl queues a load
 * through post. That load then runs on the main thread: the client's shouldInterceptRequest runs
 * on a short-lived I/O thread, the page is fetched, its URL and markup are kept with the
 * script-set fields cleared, and onPageFinished is called. Later evaluateJavascript calls work on
 * that kept markup: they hand it to the app's local_obj bridge, record field assignments, or build
 * the form and post it, which starts the cycle again. runOn carries calls to other threads and
 * rethrows their failures here.
 */
package com.caltefen.dinoconnect;

import android.os.Handler;
import android.os.HandlerThread;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wifibox.WifiBox;

/**
 * Test helper that plays the WebView's part: a page that the app loads from the box is fetched after
 * the current task (the fixed 10.10.10.254, any port, from the stand-in; 127.0.0.1 from the port in
 * the URL), the client's onPageFinished runs, and the scripts that it evaluates are carried out:
 * showSource of the page's markup or text, form fields set and the form submitted. As in a real
 * WebView, its methods throw off the main thread, shouldInterceptRequest runs on a background thread
 * and the bridge's methods on a bridge thread of their own; what they throw fails the test.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
    /**
     * Matches an assignment such as form.ssid.value = 'Lab'; and captures the field name ssid and
     * the value text 'Lab'. The trailing semicolon is optional.
     */
    private static final Pattern ASSIGN = Pattern.compile("\\.(\\w+)\\.value\\s*=\\s*(.+?);?$");
    /**
     * Matches only inputs whose name attribute comes before their value attribute.
     */
    private static final Pattern INPUT = Pattern.compile("<input[^>]*name=\"(\\w+)\"[^>]*value=\"([^\"]*)\"");
    private static final Pattern ACTION = Pattern.compile("action=\"([^\"]+)\"");
    /**
     * While this is null, loadUrl fetches nothing.
     */
    static WifiBox box;
    /**
     * Counts posts across all instances; post fails the test once the count passes 500.
     */
    static int loads;

    @RealObject private WebView real;
    private HandlerThread bridge;
    private String pageUrl, markup;
    private final Map<String, String> fields = new LinkedHashMap<>();

    @Implementation
    protected void loadUrl(String url) {
        onMainThread();
        super.loadUrl(url);
        // Stream URLs and hosts other than the two box addresses are recorded by the base shadow
        // but not fetched.
        if (url != null && box != null && !url.contains("action=stream")
                && ("10.10.10.254".equals(URI.create(url).getHost()) || "127.0.0.1".equals(URI.create(url).getHost())))
            post(url, null);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        onMainThread();
        super.evaluateJavascript(script, callback);
        Matcher assign = ASSIGN.matcher(script);
        // There is no markup before any page has loaded, so every script is ignored until then.
        if (markup == null) {
            return;
        } else if (script.contains("showSource(document.documentElement.outerHTML)")) {
            // The full-markup script gets the raw markup. Any other showSource call gets the
            // markup with every tag removed, so <p>On</p> arrives as On.
            showSource(markup);
        } else if (script.contains("showSource(")) {
            showSource(markup.replaceAll("<[^>]*>", ""));
        } else if (assign.find()) {
            // A single-quoted value is cut at its last quote, so 'a'b' gives a'b. Any other value
            // is parsed as one JSON value, so "Bench \"2\"" gives Bench "2".
            String value = assign.group(2).trim();
            try {
                fields.put(assign.group(1), value.startsWith("'") ? value.substring(1, value.lastIndexOf('\''))
                        : (String) new JSONTokener(value).nextValue());
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (script.contains("submit()")) {
            // Starts from the page's inputs in markup order and lets script-set fields replace
            // their values. A replaced key keeps its first position.
            Map<String, String> form = new LinkedHashMap<>();
            for (Matcher input = INPUT.matcher(markup); input.find(); )
                form.put(input.group(1), input.group(2));
            form.putAll(fields);
            // Joins URL-encoded pairs with &. With inputs ssid=Old and key=k and a script that
            // sets ssid to New, the body is ssid=New&key=k.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet())
                body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            Matcher action = ACTION.matcher(markup);
            if (action.find())
                post(URI.create(pageUrl).resolve(action.group(1)).toString(), body.toString());
        }
    }

    @Implementation
    protected android.webkit.WebSettings getSettings() {
        onMainThread();
        return super.getSettings();
    }

    @Implementation
    protected void removeJavascriptInterface(String name) {
        onMainThread();
        super.removeJavascriptInterface(name);
    }

    private static void onMainThread() {
        // A thread with no looper gets null here, so it fails as well.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
    }

    /** Runs the call on the thread and waits for it; what it throws is thrown here. */
    private static void runOn(Handler thread, final Runnable call) {
        // The array and the latch carry the outcome back across threads. Because failed[0] is
        // written before countDown and read after await returns, the waiting thread sees it.
        final Throwable[] failed = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        thread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Throwable e) {
                    failed[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            // If the call has not ended after fifteen seconds, the test fails instead of hanging.
            if (!done.await(15, TimeUnit.SECONDS))
                throw new AssertionError("the call did not end");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failed[0] != null)
            throw new RuntimeException(failed[0]);
    }

    private void post(final String url, final String form) {
        // A page whose onPageFinished loads or submits again every time would otherwise loop
        // forever.
        if (++loads > 500)
            throw new AssertionError("an endless chain of page loads: " + url);
        // Posting to the main looper runs the load after the current task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final WebViewClient client = getWebViewClient();
                if (client != null) {
                    // Each load gets a fresh I/O thread, which is quit after
                    // shouldInterceptRequest returns. The return value of shouldInterceptRequest
                    // is ignored.
                    HandlerThread io = new HandlerThread("webview-io");
                    io.start();
                    runOn(new Handler(io.getLooper()), new Runnable() {
                        @Override
                        public void run() {
                            client.shouldInterceptRequest(real, url);
                        }
                    });
                    io.quit();
                }
                // The fetch runs on the main thread. A null answer keeps the previous page and
                // calls no onPageFinished.
                String page = fetch(url, form);
                if (page == null)
                    return;
                pageUrl = url;
                markup = page;
                // Clearing the fields stops assignments made on the previous page from leaking
                // into the next submit.
                fields.clear();
                if (client != null)
                    client.onPageFinished(real, url);
            }
        });
    }

    private void showSource(final String page) {
        // If no local_obj interface is registered, the reflective call below throws a
        // NullPointerException inside runOn, and that fails the test.
        final Object local = getJavascriptInterface("local_obj");
        // Each WebView gets one bridge thread, made on first use. As a daemon thread it does not
        // keep the JVM alive.
        if (bridge == null) {
            bridge = new HandlerThread("JavaBridge");
            bridge.setDaemon(true);
            bridge.start();
        }
        runOn(new Handler(bridge.getLooper()), new Runnable() {
            @Override
            public void run() {
                try {
                    java.lang.reflect.Method showSource = local.getClass().getMethod("showSource", String.class);
                    showSource.setAccessible(true);
                    showSource.invoke(local, page);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Rethrows the bridge method's own exception instead of the reflection
                    // wrapper.
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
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
                // setDoOutput makes HttpURLConnection send a POST whose body is the encoded form.
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200 counts as no page.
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
