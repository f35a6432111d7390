// Stand-in for the host runtime's activity (the runtime's core is not in the repo): holds the
// app's webview and hands the activity's events to the app's system-event listeners.
package io.dcloud.host;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.aps.APSFeatureImpl;

public class HostActivity extends FragmentActivity {
    private static HostWebview live;
    private FeatureManager featureManager;
    private HostApp app;
    private HostWebview webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureManager = new FeatureManager();
        app = new HostApp(BaseInfo.sDefaultBootApp);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webview = new HostWebview(this, webView, new HostFrameView(app, featureManager), "__launch__");
        live = webview;
        APSFeatureImpl.execNeedExecReceiveMessages(this);
    }

    /** The page of the running host activity, or null when none runs. */
    public static IWebview liveWebview() {
        return live;
    }

    public FeatureManager getFeatureManager() {
        return featureManager;
    }

    public HostApp getApp() {
        return app;
    }

    public HostWebview getWebview() {
        return webview;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app.dispatch(SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.dispatch(SysEventType.onResume, null);
    }

    @Override
    protected void onPause() {
        app.dispatch(SysEventType.onPause, null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        app.dispatch(SysEventType.onDestroy, null);
        featureManager.dispose(app.obtainAppId());
        if (live == webview) {
            live = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        io.dcloud.common.adapter.util.PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // The runtime's built-in Weex components: its cover view, and its map when the program has one.
    static {
        com.taobao.weex.WXSDKEngine.registerComponent("cover-view", io.dcloud.feature.weex.extend.DCCoverViewComponent.class);
        try {
            com.taobao.weex.WXSDKEngine.registerComponent("map", Class.forName("io.dcloud.feature.weex.map.google.component.UniGMapViewComponent")
                    .asSubclass(com.taobao.weex.ui.component.WXComponent.class));
        } catch (ClassNotFoundException ignored) {
        }
    }
}
