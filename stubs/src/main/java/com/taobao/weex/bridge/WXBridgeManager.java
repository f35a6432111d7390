// Stand-in for the Weex engine's JS bridge (the engine is not in the repo): style changes reach
// the rendered component's layout.
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

public class WXBridgeManager {
    private static final WXBridgeManager sInstance = new WXBridgeManager();

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    /** Sets the component's style height (px) and lays its host view out at that height. */
    public void setStyleHeight(String instanceId, String ref, final float height) {
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(instanceId, ref);
        if (component == null) {
            return;
        }
        // Weex gives the height to its layout engine, which runs a new layout pass. Here only the
        // style map and this one view's LayoutParams change.
        component.getStyles().put("height", height);
        final View view = component.getHostView();
        if (view == null) {
            return;
        }
        Runnable layout = new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
                }
                params.height = (int) height;
                view.setLayoutParams(params);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            layout.run();
        } else {
            new Handler(Looper.getMainLooper()).post(layout);
        }
    }
}
