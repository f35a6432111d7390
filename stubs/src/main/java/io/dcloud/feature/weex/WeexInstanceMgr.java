// Stand-in for the runtime's Weex instance manager (the runtime's core is not in the repo): the
// webview that hosts each Weex instance, the runtime's own components ("web": WXDCWeb) and its
// own names for components.
package io.dcloud.feature.weex;

import android.content.Intent;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.weex.adapter.webview.WXDCWeb;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class WeexInstanceMgr {
    private static final WeexInstanceMgr sSelf = new WeexInstanceMgr();
    private final Map<WXSDKInstance, IWebview> mWebviews = Collections.synchronizedMap(new WeakHashMap<WXSDKInstance, IWebview>());

    private WeexInstanceMgr() {
        // the runtime's own components
        WXSDKEngine.registerComponent("web", WXDCWeb.class);
    }

    public static WeexInstanceMgr self() {
        return sSelf;
    }

    /** Makes the Weex instance of a page the webview hosts; the activity's results, pause, resume and destroy reach it. */
    public WXSDKInstance createWeexInstance(IWebview webview) {
        final WXSDKInstance instance = new UniSDKInstance(webview.getActivity());
        mWebviews.put(instance, webview);
        ISysEventListener listener = new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType type, Object args) {
                if (type == SysEventType.onPause) {
                    instance.onActivityPause();
                } else if (type == SysEventType.onResume) {
                    instance.onActivityResume();
                } else if (type == SysEventType.onActivityResult) {
                    Object[] result = (Object[]) args;
                    instance.onActivityResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
                } else if (type == SysEventType.onDestroy) {
                    instance.onActivityDestroy();
                }
                return false;
            }
        };
        for (ISysEventListener.SysEventType type : ISysEventListener.SysEventType.values()) {
            webview.obtainApp().registerSysEventListener(listener, type);
        }
        return instance;
    }

    /** The webview that hosts the instance, or null. */
    public IWebview findWebview(WXSDKInstance instance) {
        return mWebviews.get(instance);
    }

    /** Registers the component under the runtime's own name for it, beside its Weex name. */
    public void addComponentByName(String name, Class<? extends WXComponent> clazz) throws WXException {
        WXSDKEngine.registerComponent(name, clazz);
    }
}
