/*
 * A Weex component that hosts a short-drama page fragment inside its own RelativeLayout. Setting
 * adpid builds a slot from the lock, free and url-callback attributes. On the host view's UI queue
 * it then removes any earlier drama fragment, clears the container, and creates and loads a fresh
 * DCDramaPage. On success the component registers itself as the page's ad listener, adds the
 * fragment and fires "load"; ad callbacks become show, click, close and error events. destroy()
 * nulls the loader and the handler: later load callbacks stop at isDestoryed(), and posted events
 * are skipped once the handler is gone.
 */
package io.dcloud.feature.ad.drama;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.drama.DCDramaPage;
import io.dcloud.sdk.core.v3.drama.DCDramaPageAdListener;
import io.dcloud.sdk.core.v3.drama.DCDramaPageLoadListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing the ad listener lets ads shown inside the drama page report reward, show, click,
 * close and show errors straight to this component.
 */
public class AdDramaPageComponent extends WXComponent<RelativeLayout> implements DCDramaPageAdListener {

    /**
     * This is replaced on every adpid change. The previous instance's fragment is removed before
     * the new one loads.
     */
    private DCDramaPage dramaPageLoader;
    private Handler mainHandler;


    public AdDramaPageComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        mainHandler = new Handler(parent.getContext().getMainLooper());
        //未指定宽高时使用屏幕尺寸
        setContentBoxMeasurement(new ContentBoxMeasurement() {
            @Override
            public void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode) {
                if (CSSConstants.isUndefined(width)) {
                    mMeasureWidth = WXViewUtils.getScreenWidth(getInstance().getContext());
                }
                if (CSSConstants.isUndefined(height)) {
                    mMeasureHeight = WXViewUtils.getFullScreenHeight(getInstance().getContext());
                }
            }

            @Override
            public void layoutBefore() {

            }

            @Override
            public void layoutAfter(float computedWidth, float computedHeight) {

            }
        });
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        RelativeLayout fragmentContainer = new RelativeLayout(context);
        fragmentContainer.setId(View.generateViewId());
        return fragmentContainer;
    }

    @WXComponentProp(name = "adpid")
    public void setAdPid(String adPid) {
        if (PdrUtil.isEmpty(adPid)) {
            fireEvent(-5001, "广告位为空");
            return;
        }
        // The attributes are read when adpid is applied, so lock, free and url-callback only take
        // effect if they are already set at that moment.
        WXAttr attrs = getAttrs();
        DCloudAOLSlot.Builder builder = new DCloudAOLSlot.Builder().adpid(adPid);
        DCloudAOLSlot.DramaConfig dramaConfig = new DCloudAOLSlot.DramaConfig();
        // The value is parsed as an int and used only when positive. With lock "3",
        // setLockCount(3) is called; with "0" or "abc", it is never called.
        if (attrs.containsKey("lock")) {
            try {
                int lock = Integer.parseInt(attrs.get("lock").toString());
                if (lock > 0)
                    dramaConfig.setLockCount(lock);
            } catch (Exception e) {

            }
        }

        if (attrs.containsKey("free")) {
            try {
                int free = Integer.parseInt(attrs.get("free").toString());
                if (free > 0)
                    dramaConfig.setFreeCount(free);
            } catch (Exception e) {

            }
        }

        // The value must be a JSON string. {"userId":"u1","extra":"x"} sets both fields on the
        // builder, while invalid JSON skips both and the load still goes ahead.
        if (attrs.containsKey("url-callback")) {
            try {
                String urlCallback = attrs.get("url-callback").toString();
                JSONObject jsonObject = new JSONObject(urlCallback);
                if (jsonObject.has("userId")) {
                    builder.userId(jsonObject.optString("userId"));
                }
                if (jsonObject.has("extra")) {
                    builder.extra(jsonObject.optString("extra"));
                }
            } catch (Exception e) {

            }
        }
        builder.setDramaConfig(dramaConfig);
        // With no host view yet, nothing is loaded and no error is fired.
        if (getHostView() != null) {
            getHostView().post(() -> {
                // The host view is checked again because the component may have lost it between
                // posting and running.
                if (getHostView() != null) {
                    // Setting adpid again removes the previous page's fragment and clears its views
                    // before the new load.
                    if (dramaPageLoader != null && dramaPageLoader.getDramaPage() != null) {
                        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(dramaPageLoader.getDramaPage()).commitAllowingStateLoss();
                    }
                    // Clearing the container ensures that only the new page's views end up in it.
                    getHostView().removeAllViews();
                    //在主线程中创建并加载短剧页
                    dramaPageLoader = new DCDramaPage((Activity) getContext());
                    dramaPageLoader.load(builder.build(), new DCDramaPageLoadListener() {
                        @Override
                        public void onDramaPageLoad() {
                            // A load that ends after destroy() is dropped.
                            if (isDestoryed()) return;
                            // The listener is registered before the fragment is added, so ad
                            // events from the first display are not missed.
                            dramaPageLoader.setDramaPageAdListener(AdDramaPageComponent.this);
                            Fragment fragment = dramaPageLoader.getDramaPage();
                            if (fragment != null) {
                                // The add is posted to the host view again. A second isDestoryed()
                                // check covers a destroy that happens between the callback and the
                                // post running.
                                getHostView().post(() -> {
                                    if (isDestoryed()) return;
                                    FragmentActivity fragmentActivity = (FragmentActivity) getContext();
                                    fragmentActivity.getSupportFragmentManager().beginTransaction().add(getHostView().getId(), fragment).commitAllowingStateLoss();
                                    fireEvent("load");
                                });
                            } else {
                                // If a load succeeds but yields no fragment, it is reported as
                                // -5051, the same code the content component uses for a failed
                                // add.
                                fireEvent(-5051, "广告加载异常，请稍后重试");
                            }
                        }

                        @Override
                        public void onError(int code, String msg, JSONArray extraMessage) {
                            fireEvent(code, msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same {detail: {code, message}} "error" payload as the content component. After destroy() the
     * handler is null and the event is dropped.
     */
    private void fireEvent(int code, String msg) {
        Map<String, Object> detail = new HashMap<>();
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", code);
        errorMap.put("message", msg);
        detail.put("detail", errorMap);
        if (mainHandler != null)
            mainHandler.post(() -> {
                fireEvent("error", detail);
            });
    }

    @Override
    public void destroy() {
        // Nulling the loader and handler after super.destroy() is what makes the isDestoryed()
        // checks and the handler null checks stop late callbacks.
        super.destroy();
        dramaPageLoader = null;
        mainHandler = null;
    }


    /**
     * Set by onReward and reset by each onShow, then reported as isEnded on close. Show, then
     * reward, then close gives isEnded true; show, then close gives false.
     */
    private boolean isRewardArrved = false;

    @Override
    public void onReward(JSONObject jsonObject) {
        isRewardArrved = true;
    }

    @Override
    public void onShow() {
        isRewardArrved = false;
        if (mainHandler != null)
            mainHandler.post(() -> {
                fireEvent("show");
            });
    }

    @Override
    public void onClick() {
        if (mainHandler != null)
            mainHandler.post(() -> {
                fireEvent("click");
            });
    }

    /**
     * No JS event is fired for video end or skip. Only reward, show, click, close and show errors
     * are forwarded.
     */
    @Override
    public void onVideoPlayEnd() {
    }

    @Override
    public void onSkip() {
    }

    @Override
    public void onClose() {
        if (mainHandler != null) {
            Map<String, Object> detail = new HashMap<>();
            Map<String, Object> errorMap = new HashMap<>();
            // The flag is read when onClose runs, before posting, so a reward arriving after close
            // does not change this event.
            errorMap.put("isEnded", isRewardArrved);
            detail.put("detail", errorMap);
            mainHandler.post(() -> {
                fireEvent("close", detail);
            });
        }
    }

    @Override
    public void onShowError(int code, String message) {
        // Show failures use the same "error" event as load failures, with the SDK's code and
        // message.
        fireEvent(code, message);
    }
}
