// Stand-in for the X5 browser engine's client extension base (the engine is not in the repo).
package com.tencent.smtt.export.external.extension.proxy;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

public class ProxyWebViewClientExtension implements IX5WebViewClientExtension {
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }
}
