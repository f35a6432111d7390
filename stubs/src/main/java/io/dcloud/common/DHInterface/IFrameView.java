// Stand-in for the host runtime's frame (window) of a webview (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface IFrameView {
    IApp obtainApp();

    IWebview obtainWebView();

    /** The manager that routes a frame's events to the runtime's managers. */
    AbsMgr obtainWindowMgr();
}
