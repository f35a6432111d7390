// Stand-in for the Weex engine's component base class (the engine is not in the repo): its host
// view, attrs, styles and events; the events it fires reach its instance.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mData;
    private final Set<String> mEvents = new LinkedHashSet<>();
    private ContentBoxMeasurement mContentBoxMeasurement;
    private T mHost;
    private boolean mDestroyed;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mData = basicComponentData;
    }

    /** Makes the view that shows the component. */
    protected abstract T initComponentHostView(Context context);

    /** Makes the host view once, on the instance's context. */
    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public String getRef() {
        return mData.getRef();
    }

    public String getComponentType() {
        return mData.getComponentType();
    }

    public WXAttr getAttrs() {
        return mData.getAttrs();
    }

    public Map<String, Object> getStyles() {
        return mData.getStyles();
    }

    /** Merges the attrs and hands each to its prop setter. */
    public void updateAttrs(Map<String, Object> attrs) {
        getAttrs().putAll(attrs);
        updateProperties(attrs);
    }

    /** Hands each value to the setter annotated with its name; names without one are skipped. */
    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            WXSDKEngine.setProperty(this, prop.getKey(), prop.getValue());
        }
    }

    protected void setContentBoxMeasurement(ContentBoxMeasurement contentBoxMeasurement) {
        mContentBoxMeasurement = contentBoxMeasurement;
    }

    public ContentBoxMeasurement getContentBoxMeasurement() {
        return mContentBoxMeasurement;
    }

    /** JS listens to the event. */
    public void addEvent(String type) {
        // This stub only records the event. Weex's addEvent also sets listeners on the host view
        // for events such as click.
        mEvents.add(type);
    }

    /** JS no longer listens to the event. */
    public void removeEvent(String type) {
        mEvents.remove(type);
        removeEventFromView(type);
    }

    protected void removeEventFromView(String type) {
    }

    public boolean containsEvent(String type) {
        return mEvents.contains(type);
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    /** Sends the event to JS through the instance. */
    public void fireEvent(String type, Map<String, Object> params) {
        if (mInstance != null) {
            mInstance.fireEvent(getRef(), type, params);
        }
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        mDestroyed = true;
        if (mInstance != null) {
            WXSDKManager.getInstance().getWXRenderManager().removeComponent(getInstanceId(), getRef());
        }
    }

    public boolean isDestoryed() {
        return mDestroyed;
    }
}
