// Stand-in for the host runtime's frame of a webview (the runtime's core is not in the repo).
package io.dcloud.host;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

public class HostFrameView implements IFrameView {
    private final IApp app;
    private final AbsMgr windowMgr;
    IWebview webview;

    public HostFrameView(IApp app, AbsMgr windowMgr) {
        this.app = app;
        this.windowMgr = windowMgr;
    }

    @Override
    public IApp obtainApp() {
        return app;
    }

    @Override
    public IWebview obtainWebView() {
        return webview;
    }

    @Override
    public AbsMgr obtainWindowMgr() {
        return windowMgr;
    }
}
