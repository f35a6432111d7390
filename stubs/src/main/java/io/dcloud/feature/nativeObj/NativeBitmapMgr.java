// Stand-in for the host runtime's native-object manager (the runtime's core is not in the repo):
// keeps the native views of one app by uuid.
package io.dcloud.feature.nativeObj;

import android.view.ViewGroup;

import io.dcloud.common.DHInterface.INativeBitmap;
import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeBitmapMgr {
    protected Map<String, NativeView> mNativeViews = new HashMap<>();

    /** "setStyle" [id, uuid, style] restyles that view; other actions answer nothing. */
    public String execute(IWebview webview, String actionName, String[] jsArgs) {
        NativeView view = "setStyle".equals(actionName) ? mNativeViews.get(jsArgs[1]) : null;
        if (view != null) {
            try {
                view.setStyle(new JSONObject(jsArgs[2]), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Object doForFeature(String actionType, Object args) {
        return null;
    }

    /** Drops the view: out of the map, its data cleared, off the screen. */
    public synchronized void destroyNativeView(NativeView view) {
        mNativeViews.remove(view.mUUID);
        view.clearNativeViewData();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public INativeBitmap getBitmapByUuid(String uuid) {
        return mNativeViews.get(uuid);
    }

    /** The app is closing: every view is dropped. */
    public void destroy() {
        for (NativeView view : new ArrayList<>(mNativeViews.values())) {
            destroyNativeView(view);
        }
    }
}
