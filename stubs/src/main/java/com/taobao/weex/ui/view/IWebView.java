// Stand-in for the Weex engine's web view listeners (the engine is not in the repo).
package com.taobao.weex.ui.view;

import java.util.Map;

public interface IWebView {
    interface OnPageListener {
        void onReceivedTitle(String title);

        void onPageStart(String url);

        void onPageFinish(String url, boolean canGoBack, boolean canGoForward);
    }

    interface OnErrorListener {
        void onError(String type, Object message);
    }

    interface OnMessageListener {
        void onMessage(Map<String, Object> params);
    }
}
