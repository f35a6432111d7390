/*
 * Shows a feed ad for a web page as a native view. The constructor parks an invisible
 * RelativeLayout wrapper in the activity's content panel. renderingBind attaches an ad and either
 * asks it to render (express ads) or goes straight to onRenderSuccess. onRenderSuccess creates the
 * ad's view once and puts it in the wrapper. Non-express ads are then moved into this view at the
 * inner top/left offsets at once, while express ads are polled by runnable until their height
 * reaches 20 pixels, with a 5-second timeout. Render, click and close outcomes reach JavaScript
 * through listeners built from the callback id in pJsArgs[2].
 */
package io.dcloud.feature.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.nativeObj.NativeView;
import io.dcloud.sdk.core.v3.fd.DCCustomFeedAOL;
import io.dcloud.sdk.core.v3.fd.DCFeedAOL;
import io.dcloud.sdk.core.v3.fd.DCFeedAOLListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AOLFlowView extends NativeView implements DCFeedAOLListener {
    protected JsDownloadListener mJsDownloadListener;
    protected JsRenderingListener mJsRenderingListener;
    protected JsDislikeListener mJsDislikeListener;
    /**
     * Typed with the one-method dislike interface; its callback reports a click and ignores the
     * string it is given.
     */
    protected JsDislikeListener mJsClickedListener;
    DCFeedAOL feedAd;
    ViewGroup rootView;//原生布局panel(android.R.id.content)
    private RelativeLayout wrapper;//处理模板样式问题(设置margin边距等)
    /**
     * Created at most once per instance in onRenderSuccess and reused on later render callbacks.
     */
    View feedAdView;
    /**
     * 是否裁剪后工作
     */
    private boolean isClip = false;

    /**
     * 异常处理，定时有回调返回，进行移除或者添加操作
     */
    Handler handler;
    public AOLFlowView(Context context, IWebview webview, String uuid, String id, JSONObject style) {
        super(context,webview,uuid,id,style);
        // Bound to the constructing thread's looper, so the polling and timeout tasks posted in
        // onRenderSuccess run on that thread.
        handler = new Handler(Looper.myLooper());
        //内容放置容器
        wrapper = new RelativeLayout(context);
        //预先将容器添加到activity的内容视图
        rootView = webview.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // The wrapper waits in the content panel, full width and invisible, so the ad view can be
        // laid out and measured before it is moved into this view.
        rootView.addView(wrapper,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapper.setVisibility(View.INVISIBLE);

    }


    public IWebview getIWebview() {
        return mWebView;
    }

    @Override
    protected void init() {
        super.init();
    }

    public void bind(DCFeedAOL ad) {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     *  设置裁剪标记与重绘
     */
    public void setClip() {
        isClip = true;

    }

    public void reDraw() {
        isClip = false;
        this.invalidate();
    }

    public void changeDownloadStatus() {

    }

    public void renderingBind(DCFeedAOL ad) {
        // Binding the same ad again returns early, so the listener is not set again and render is
        // not requested twice.
        if (feedAd == ad){
            return;
        }
        feedAd = ad;
        feedAd.setFeedAOLListener(this);
        // Express ads render asynchronously and report back through this listener; other ads are
        // treated as ready at once.
        if (feedAd.isExpressAd()){
            feedAd.render();
        }else {
            onRenderSuccess();
        }
    }
    protected void attachCanvasView() {
    }

    @Override
    public void setStyle(JSONObject styles, boolean obtainFrameView) {
        super.setStyle(styles, obtainFrameView);
        //修改最小高度
        mAppScreenHeight = Math.max(mInnerHeight + mInnerTop,mAppScreenHeight);
        measureFitViewParent(false);
        //容器已在当前视图中时，直接修改margin值
        if (wrapper.getParent() == this){
          FrameLayout.LayoutParams param =  (FrameLayout.LayoutParams)wrapper.getLayoutParams();
          param.topMargin = mInnerTop;
          param.leftMargin = mInnerLeft;
          wrapper.setLayoutParams(param);
        }
    }
    @Override
    protected void configurationCange() {
        super.configurationCange();
    }
    @Override
    public void clearNativeViewData() {
        super.clearNativeViewData();
        // Detaches the wrapper from the content panel in case it never moved into this view, then
        // releases the ad if one was bound.
        rootView.removeView(wrapper);
        if (feedAd != null){
            feedAd.destroy();
        }
    }

    /**
     * Each listener setter reads its callback id from pJsArgs[2] when the event fires, not when it
     * is set; calling a setter again replaces the previous listener.
     */
    public void setDownloadListener(IWebview pWebViewImpl, String[] pJsArgs) {
        mJsDownloadListener = new JsDownloadListener() {

            @Override
            public void onDownloadListener(int status) {
                String callbackID = pJsArgs[2];
                JSONObject data = new JSONObject();
                try {
                    data.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pWebViewImpl, callbackID, data.toString(), JSUtil.OK, true, true);
            }
        };
    }
    public void setRenderingListener(IWebview pWebViewImpl, String[] pJsArgs) {
        mJsRenderingListener = new JsRenderingListener() {

            @Override
            public void onRenderingListener(int result, int w, int h) {
                // Sends result, width and height: 0 with sizes in dp on success from runnable, -1
                // with zero sizes on failure or timeout.
                String callbackID = pJsArgs[2];
                JSONObject data = new JSONObject();
                try {
                    data.put("result", result);
                    data.put("width", w);
                    data.put("height", h);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pWebViewImpl, callbackID, data.toString(), JSUtil.OK, true, false);
            }
        };
    }
    public void setDislikeListener(IWebview pWebViewImpl, String[] pJsArgs) {
        mJsDislikeListener = new JsDislikeListener() {

            @Override
            public void onDislikeListener(String value) {
                String callbackID = pJsArgs[2];
                JSONObject data = new JSONObject();
                try {
                    data.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pWebViewImpl, callbackID, data.toString(), JSUtil.OK, true, false);
            }
        };
    }

    public void setClickedListener(IWebview pWebViewImpl, String[] pJsArgs) {
        // The value passed in is ignored; an empty message is sent to the callback.
        mJsClickedListener = new JsDislikeListener() {

            @Override
            public void onDislikeListener(String value) {
                String callbackID = pJsArgs[2];
                JSUtil.execCallback(pWebViewImpl, callbackID, "", JSUtil.OK, false, true);
            }
        };
    }

    /**
     * Does nothing until setRenderingListener has run, so a render result that arrives earlier is
     * not delivered.
     */
    public void callRenderingListener(int result,int w,int h){
        if(mJsRenderingListener != null){
            mJsRenderingListener.onRenderingListener(result,w,h);
        }
    }

    public void callClickedListener(){
        if(mJsClickedListener != null){
            mJsClickedListener.onDislikeListener("");
        }
    }

    public void callDislikeListener(String value){
        if(mJsDislikeListener != null){
            mJsDislikeListener.onDislikeListener(value);
        }
    }

    /**
     * Failure is reported as result -1 with zero width and height.
     */
    public void onRenderFail() {
        callRenderingListener(-1,0,0);
    }

    public void onRenderSuccess() {
        if (feedAd != null) {
            // Express ads size their own height, so the wrapper wraps content; other ads get the
            // style's inner height. Width is the inner width in both cases.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mInnerWidth,feedAd.isExpressAd() ? ViewGroup.LayoutParams.WRAP_CONTENT : mInnerHeight);
            if (feedAdView == null){//首次创建广告视图
                // If getFeedAOLView returns null, nothing is added and the polling below starts,
                // but runnable does nothing while feedAdView is null, so the 5-second timeout
                // removes the wrapper from rootView and reports -1.
                feedAdView = new DCCustomFeedAOL(feedAd,mWebView.getActivity()).getFeedAOLView();
            }
            if (feedAdView != null){
                //防止重复添加
                if (feedAdView.getParent() == null){
                    wrapper.addView(feedAdView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // The same lp object later receives the margins and is passed to addView for
                // non-express ads.
                wrapper.setLayoutParams(lp);
                //非模板广告立即显示
                if (!feedAd.isExpressAd()){
                    wrapper.setVisibility(View.VISIBLE);
                    //添加到父布局中去
                    if (wrapper.getParent() == rootView){
                        lp.topMargin = mInnerTop;
                        lp.leftMargin = mInnerLeft;
                        rootView.removeView(wrapper);
                        mAppScreenHeight = Math.max(mInnerHeight + mInnerTop,mAppScreenHeight);
                        measureFitViewParent(false);
                        this.addView(wrapper,lp);
                    }
                    return;
                }
            }
           //轮询视图高度，5秒超时则移除容器并回调失败
            if (handler != null){
                // Starts a single polling chain; a repeated render success does not start another,
                // but each call still schedules its own 5-second timeout.
                if (!handler.hasCallbacks(runnable)){
                    handler.postDelayed(runnable, 100);
                }
                handler.postDelayed(()->{
                    if (wrapper != null){
                        ViewGroup parent = (ViewGroup)wrapper.getParent();
                        // If runnable has already moved the wrapper into this view, rendering
                        // succeeded and the timeout does nothing. Otherwise the wrapper is
                        // removed, polling stops and -1 is reported. With no parent, parent is
                        // null and still differs from this, so polling stops and -1 is reported
                        // without a removal.
                        if (parent != null && parent != AOLFlowView.this){
                            parent.removeView(wrapper);
                        }
                        if (handler != null && parent != AOLFlowView.this){
                            handler.removeCallbacks(runnable);
                            callRenderingListener(-1,0,0);
                        }
                    }
                },5000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With handler cleared, runnable stops reposting and a pending timeout skips its failure
        // callback, though tasks already queued still run.
        handler = null;

    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (feedAdView != null &&  handler != null){
                // Heights under 20 pixels count as not yet laid out. The first check comes 100 ms
                // after posting and repeats every 200 ms until the height grows or the timeout
                // fires.
                if (feedAdView.getHeight() <20){
                    handler.postDelayed(this,200);
                    return;
                } else{
                    // Same move as for non-express ads, reusing the wrapper's current params and
                    // giving them the inner offsets.
                    if (wrapper.getParent() == rootView){
                        FrameLayout.LayoutParams lp = ( FrameLayout.LayoutParams)wrapper.getLayoutParams();
                        lp.topMargin = mInnerTop;
                        lp.leftMargin = mInnerLeft;
                        rootView.removeView(wrapper);
                        AOLFlowView.this.addView(wrapper,lp);
                    }
                    wrapper.setVisibility(VISIBLE);
                    float density = getContext().getResources().getDisplayMetrics().density;
                    // Reports the size in dp, e.g. a 1080×600 px view at density 3.0 is sent as
                    // 360×200.
                    callRenderingListener(0,(int)(feedAdView.getWidth() / density),(int)(feedAdView.getHeight()/density));
                    return;
                }
            }
        }
    };

    public void onShow() {

    }

    public void onClick() {
        this.callClickedListener();
    }

    /**
     * Closing the ad is reported to JavaScript through the dislike listener, carrying the close
     * message.
     */
    public void onClosed(String msg) {
        this.callDislikeListener(msg);
    }

    public void onShowError() {

    }
    private interface JsDownloadListener{
        public void onDownloadListener(int status);
    }
    private interface JsRenderingListener{
        public void onRenderingListener(int result,int w,int h);
    }
    private interface JsDislikeListener{
        public void onDislikeListener(String value);
    }

}
