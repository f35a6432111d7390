// Stand-in for the X5 browser engine's web view extension (the engine is not in the repo).
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    void setWebViewClientExtension(IX5WebViewClientExtension extension);
}
