// Stand-in for the runtime's web view behind its Weex web component (the runtime's core is not in
// the repo): what WXDCWeb asks of the engine that shows the page.
package io.dcloud.feature.weex.adapter.webview;

import android.content.Intent;
import android.view.View;

import com.taobao.weex.ui.view.IWebView;

public interface IDCWebView {
    /** Builds the view that holds the web view. */
    View getView();

    /** The engine's own web view (null before getView and after destroy). */
    View getWebView();

    void destroy();

    void loadUrl(String url);

    /** Loads HTML with the page's origin as its base URL. */
    void loadDataWithBaseURL(String content);

    void reload();

    void goBack();

    void goForward();

    /** Sends msg to the page as an "onPostMessage" MessageEvent. */
    void postMessage(Object msg);

    void setShowLoading(boolean showLoading);

    void setOnErrorListener(IWebView.OnErrorListener listener);

    void setOnPageListener(IWebView.OnPageListener listener);

    void setOnMessageListener(IWebView.OnMessageListener listener);

    void setOnDCMessageListener(WXDCWeb.OnDCMessageListener listener);

    /** replace = false appends ua to the default user agent. */
    void setUserAgent(String ua, boolean replace);

    /** The host's activity results (the file chooser's). */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
