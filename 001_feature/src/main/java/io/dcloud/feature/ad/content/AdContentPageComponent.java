/*
 * A Weex component that shows a content-page ad as a fragment inside its own RelativeLayout.
 * Setting the adpid property first checks that the content SDK class is on the classpath, then
 * loads a DCContentPage for that slot. On success it adds the returned fragment to the host view's
 * container, found by its generated id, and fires "load". Every JS event is posted through a
 * main-looper Handler: load, error, and the video start, pause, resume, complete and error events.
 * hide() and show() act on the stored fragment, so they do nothing until a load has reached
 * onContentPageLoad.
 */
package io.dcloud.feature.ad.content;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.cp.DCContentPage;
import io.dcloud.sdk.core.v3.cp.DCContentPageLoadListener;
import io.dcloud.sdk.core.v3.cp.DCContentPageVideoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 用来处理AdContentPage的容器组件
 * <p>
 * 广告位加载成功和失败后都会通知weex js侧
 * 此类继承 WXComponent 标准写法
 */
public class AdContentPageComponent extends WXComponent<RelativeLayout> {

    /**
     * Bound to the parent context's main looper, so events raised from SDK callbacks reach JS on
     * the main thread whatever thread the callback ran on.
     */
    private Handler mainHandler;
    /**
     * fragment 控制隐藏和展示
     */
    private Fragment contentFragment;

    /**
     * 组件被weex js创建后会回调构造器
     *
     * @param instance          WXSDKInstance 就是你当前weex 页面运行的实例
     * @param parent            WXVContainer 这个就是这个组件标签在weex js中的父容器
     * @param basicComponentData BasicComponentData 这个是 当前标签的引用
     */
    public AdContentPageComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        mainHandler = new Handler(parent.getContext().getMainLooper());
        // Only a dimension left undefined by the style is replaced. An element with no width or
        // height takes the screen width and the full-screen height.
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

    /**
     * weex js 里标签写的 adpid 的值 就会回调到这里的setId方法
     *
     * @param adpid 这个adpid 是weex js 里标签写的
     */
    @WXComponentProp(name = "adpid")
    public void setId(String adpid) {
        //防止未集成快手内容联盟SDK导致的崩溃
        try {
            // Probing the class before any SDK type is touched turns a missing SDK into error
            // -5050 instead of a crash. It returns before the adpid is checked, so -5050 wins over
            // -5001.
            Class.forName("com.kwad.sdk.api.KsContentPage");
        } catch (ClassNotFoundException e) {
            fireEvent(-5050, "当前环境没有快手内容联盟SDK");
            return;
        }
        // An empty adpid reports -5001 and no load is started.
        if (PdrUtil.isEmpty(adpid)) {
            fireEvent(-5001, "广告位为空");
            return;
        }
        //执行load 回调load 方法 加载一个 内容广告内容
        if (getContext() != null) {
            // The context is assumed to be an Activity. If getContext() is null, nothing is loaded
            // and no event is fired.
            DCContentPage contentPage = new DCContentPage((Activity) getContext());
            DCloudAOLSlot slot = new DCloudAOLSlot.Builder().adpid(adpid).build();
            // Exactly one of onContentPageLoad or onError is expected per load. Each one ends in a
            // JS event.
            contentPage.load(slot, new DCContentPageLoadListener() {
                @Override
                public void onContentPageLoad() {

                    //监听广告内容视频播放的事件
                    contentPage.setContentPageVideoListener(new DCContentPageVideoListener() {
                        @Override
                        public void onStart(DCContentPage.ContentPageItem data) {
                            // The payload is {detail: {id, type, duration}} taken from the playing
                            // item. The pause, resume and complete handlers send the same shape
                            // under their own event names.
                            Map<String, Object> detail = new HashMap<>();
                            Map<String, Object> errorMap = new HashMap<>();
                            errorMap.put("id", data.getId());
                            errorMap.put("type", data.getType());
                            errorMap.put("duration", data.getDuration());
                            detail.put("detail", errorMap);
                            event("start", detail);
                        }

                        @Override
                        public void onPause(DCContentPage.ContentPageItem data) {
                            Map<String, Object> detail = new HashMap<>();
                            Map<String, Object> errorMap = new HashMap<>();
                            errorMap.put("id", data.getId());
                            errorMap.put("type", data.getType());
                            errorMap.put("duration", data.getDuration());
                            detail.put("detail", errorMap);
                            event("pause", detail);
                        }

                        @Override
                        public void onResume(DCContentPage.ContentPageItem data) {
                            Map<String, Object> detail = new HashMap<>();
                            Map<String, Object> errorMap = new HashMap<>();
                            errorMap.put("id", data.getId());
                            errorMap.put("type", data.getType());
                            errorMap.put("duration", data.getDuration());
                            detail.put("detail", errorMap);
                            event("resume", detail);
                        }

                        @Override
                        public void onComplete(DCContentPage.ContentPageItem data) {
                            Map<String, Object> detail = new HashMap<>();
                            Map<String, Object> errorMap = new HashMap<>();
                            errorMap.put("id", data.getId());
                            errorMap.put("type", data.getType());
                            errorMap.put("duration", data.getDuration());
                            detail.put("detail", errorMap);
                            event("complete", detail);
                        }

                        @Override
                        public void onError(DCContentPage.ContentPageItem data) {
                            Map<String, Object> detail = new HashMap<>();
                            Map<String, Object> errorMap = new HashMap<>();
                            errorMap.put("id", data.getId());
                            errorMap.put("type", data.getType());
                            errorMap.put("duration", data.getDuration());
                            // Unlike the other video events, the error payload also carries the
                            // item's error code and message.
                            errorMap.put("code", data.getErrorCode());
                            errorMap.put("message", data.getErrorMsg());
                            detail.put("detail", errorMap);
                            event("error", detail);
                        }
                    });

                    // The fragment is stored before the transaction so that hide() and show() can
                    // reach it later.
                    contentFragment = contentPage.getContentPage();
                    try {
                        //广告位加载完成，把fragment 添加到 hostview的容器里
                        FragmentActivity act = (FragmentActivity) getContext();
                        // The fragment goes into the container created in initComponentHostView,
                        // matched by its generated view id. commitAllowingStateLoss lets the
                        // commit run even after the activity has saved its state, where commit()
                        // would throw.
                        act.getSupportFragmentManager().beginTransaction().add(getHostView().getId(), contentFragment).commitAllowingStateLoss();
                        // "load" is queued only after the add transaction has been committed
                        // without an exception.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fireEvent("load");
                            }
                        });
                    } catch (Exception e) {
                        // Any exception here, such as a context that is not a FragmentActivity, is
                        // reported as error -5051 instead of "load".
                        fireEvent(-5051, "广告加载异常，请稍后重试");
                    }
                }

                @Override
                public void onError(int code, String message, JSONArray ext) {
                    // The SDK's code and message are passed to JS unchanged, and the ext array is
                    // dropped.
                    fireEvent(code, message);
                }
            });
        }
    }

    /**
     * 重写了实例化hostview的方法，自定义RelativeLayout
     *
     * @param context
     * @return RelativeLayout 返回一个这个泛型
     */
    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        RelativeLayout fragmentContainer = new RelativeLayout(context);
        // The id must be generated because a FragmentManager transaction can only target a
        // container that has a view id.
        fragmentContainer.setId(View.generateViewId());
        return fragmentContainer;
    }

    /**
     * 简单触发异常回调的方法
     *
     * @param code    状态码
     * @param message 描述
     */
    private void fireEvent(int code, String message) {
        // Builds {detail: {code, message}} and sends it as the "error" event, for example {detail:
        // {code: -5001, message: ...}} for an empty adpid.
        Map<String, Object> detail = new HashMap<>();
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", code);
        errorMap.put("message", message);
        detail.put("detail", errorMap);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This two-argument call resolves to WXComponent's fireEvent(String, Map), not to
                // this private (int, String) overload.
                fireEvent("error", detail);
            }
        });
    }

    /**
     * 简单触发视频事件的方法
     *
     * @param event   事件名
     * @param details 以Map结构体传递给weex js侧的数据
     */
    private void event(String event, Map<String, Object> details) {
        // Wraps the inherited fireEvent in a post, so video events share the main-thread delivery
        // used for errors.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireEvent(event, details);
            }
        });
    }

    @JSMethod
    public void hide() {
        // Before a successful load, contentFragment is null and the call does nothing. The
        // activity is cast to FragmentActivity without a check.
        if (contentFragment != null) {
            FragmentActivity act = (FragmentActivity) getContext();
            act.getSupportFragmentManager().beginTransaction().hide(contentFragment).commitAllowingStateLoss();
        }
    }

    @JSMethod
    public void show() {
        // This mirrors hide(), and it only matters after hide() was called on a fragment that has
        // been added.
        if (contentFragment != null) {
            FragmentActivity act = (FragmentActivity) getContext();
            act.getSupportFragmentManager().beginTransaction().show(contentFragment).commitAllowingStateLoss();
        }
    }
}
