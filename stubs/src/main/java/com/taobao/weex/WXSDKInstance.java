// Stand-in for the Weex engine's page instance (the engine is not in the repo): its context,
// viewport, root container and components; the events its components fire are kept in firedEvents.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger sIds = new AtomicInteger();

    /** Told when the frame that shows the page has ended its show animation. */
    public interface FrameViewEventListener {
        void onShowAnimationEnd();
    }

    /** One event a component fired towards JS. */
    public static class FiredEvent {
        public final String ref;
        public final String type;
        public final Map<String, Object> params;

        FiredEvent(String ref, String type, Map<String, Object> params) {
            this.ref = ref;
            this.type = type;
            this.params = params;
        }

        @Override
        public String toString() {
            return ref + " " + type + (params == null ? "" : " " + params);
        }
    }

    private final Context mContext;
    private final String mInstanceId = String.valueOf(sIds.incrementAndGet());
    private final List<FrameViewEventListener> mFrameViewEventListeners = new CopyOnWriteArrayList<>();
    private String mBundleUrl;
    private float mViewPortWidth = 750f;
    private boolean mFrameViewShow;
    private boolean mDestroyed;
    private WXVContainer<FrameLayout> mRootComponent;
    /** Every event fired to JS, in order. */
    public final List<FiredEvent> firedEvents = Collections.synchronizedList(new ArrayList<FiredEvent>());

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The page's own URL, against which relative resource paths resolve. */
    public void setBundleUrl(String bundleUrl) {
        mBundleUrl = bundleUrl;
    }

    public float getInstanceViewPortWidthWithFloat() {
        return mViewPortWidth;
    }

    public void setInstanceViewPortWidth(float viewPortWidth) {
        mViewPortWidth = viewPortWidth;
    }

    /** A relative path resolves against the page's URL; an absolute one stays. */
    public Uri rewriteUri(Uri uri, String type) {
        // The type argument is ignored in this stub; in Weex the instance hands the URI and its
        // type to its URI adapter.
        if (mBundleUrl == null || uri.isAbsolute()) {
            return uri;
        }
        return Uri.parse(URI.create(mBundleUrl).resolve(uri.toString()).toString());
    }

    /** The page's root container; its host view is a FrameLayout. */
    public synchronized WXVContainer<FrameLayout> getRootComponent() {
        // This stub makes the root on first call as an empty div. In Weex the root is the
        // component that the page's render creates, and it is null before that.
        if (mRootComponent == null) {
            mRootComponent = new WXVContainer<FrameLayout>(this, null, new BasicComponentData("_root", "div", null)) {
                @Override
                protected FrameLayout initComponentHostView(Context context) {
                    return new FrameLayout(context);
                }
            };
            mRootComponent.createView();
        }
        return mRootComponent;
    }

    public void addFrameViewEventListener(FrameViewEventListener listener) {
        mFrameViewEventListeners.add(listener);
    }

    public void removeFrameViewEventListener(FrameViewEventListener listener) {
        mFrameViewEventListeners.remove(listener);
    }

    public boolean isFrameViewShow() {
        return mFrameViewShow;
    }

    /** The frame has ended its show animation: the page is shown. */
    public void onShowAnimationEnd() {
        mFrameViewShow = true;
        for (FrameViewEventListener listener : mFrameViewEventListeners) {
            listener.onShowAnimationEnd();
        }
    }

    /** Sends a component's event to JS; a destroyed page takes none. */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (!mDestroyed) {
            // Nothing reaches JS in this stub: the event is only appended to firedEvents. Weex's
            // instance sends it through the JS bridge.
            firedEvents.add(new FiredEvent(ref, type, params));
        }
    }

    public void onActivityPause() {
        for (WXComponent component : components()) {
            component.onActivityPause();
        }
    }

    public void onActivityResume() {
        for (WXComponent component : components()) {
            component.onActivityResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXComponent component : components()) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityDestroy() {
        for (WXComponent component : components()) {
            component.onActivityDestroy();
        }
        destroy();
    }

    public void destroy() {
        for (WXComponent component : components()) {
            component.destroy();
        }
        mDestroyed = true;
    }

    public boolean isDestroy() {
        return mDestroyed;
    }

    private List<WXComponent> components() {
        return WXSDKManager.getInstance().getWXRenderManager().getComponents(mInstanceId);
    }
}
