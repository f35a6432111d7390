// Stand-in for the runtime's web view helpers (the runtime's core is not in the repo).
package io.dcloud.common.adapter.ui.webview;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;

public class WebViewFactory {
    public static void setFileAccess(WebSettings settings, boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    /** 1 goes on with the load despite the SSL error; any other state refuses it. */
    public static void setSslHandlerState(SslErrorHandler handler, int state) {
        if (state == 1) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }
}
