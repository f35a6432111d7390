// Stand-in for the host runtime's webview (the runtime's core is not in the repo): wraps an
// android.webkit.WebView and runs the scripts the runtime sends to the page.
package io.dcloud.host;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an Android WebView; the constructor links itself into its frame, and executeScript logs
 * each script under a lock, then runs it on the main thread, posting it there from other threads.
 */
public class HostWebview implements IWebview {
    private final Activity activity;
    private final WebView webView;
    private final HostFrameView frame;
    private final String id;
    /** Every script run in the page, in order. */
    public final List<String> scripts = new ArrayList<>();

    public HostWebview(Activity activity, WebView webView, HostFrameView frame, String id) {
        this.activity = activity;
        this.webView = webView;
        this.frame = frame;
        this.id = id;
        frame.webview = this;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public Context getContext() {
        return webView.getContext();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public IApp obtainApp() {
        return frame.obtainApp();
    }

    @Override
    public IFrameView obtainFrameView() {
        return frame;
    }

    @Override
    public String obtainFrameId() {
        return id;
    }

    @Override
    public String obtainFullUrl() {
        return webView.getUrl();
    }

    @Override
    public void executeScript(final String script) {
        synchronized (scripts) {
            scripts.add(script);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(script, null));
        }
    }
}
