// Stand-in for the host runtime's native-object view (the runtime's core is not in the repo): a
// FrameLayout laid over the webview, placed by its style.
package io.dcloud.feature.nativeObj;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.INativeBitmap;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.PdrUtil;

import org.json.JSONObject;

public class NativeView extends FrameLayout implements INativeBitmap {
    /** The page's uuid of this view, which its manager keeps it under. */
    public String mUUID;
    public String mID;
    protected IWebview mWebView;
    /** The inner rect in px: left, top, width and height from the style. */
    protected int mInnerLeft, mInnerTop, mInnerWidth, mInnerHeight;
    /** The height this view takes over the webview, at least the webview's. */
    protected int mAppScreenHeight;

    public NativeView(Context context, IWebview webview, String uuid, String id, JSONObject style) {
        super(context);
        mWebView = webview;
        mUUID = uuid;
        mID = id;
        init();
        mInnerWidth = webviewSize().widthPixels;
        mInnerHeight = mAppScreenHeight = webviewSize().heightPixels;
        readStyle(style);
        webviewParent().addView(this, new FrameLayout.LayoutParams(-1, mAppScreenHeight));
    }

    protected void init() {
    }

    /** Takes left, top, width and height ("10px", "10", "50%" of the webview) from the style; others stay. */
    public void setStyle(JSONObject styles, boolean obtainFrameView) {
        readStyle(styles);
    }

    private void readStyle(JSONObject style) {
        DisplayMetrics size = webviewSize();
        mInnerLeft = PdrUtil.convertToScreenInt(style.optString("left"), size.widthPixels, mInnerLeft, size.density);
        mInnerTop = PdrUtil.convertToScreenInt(style.optString("top"), size.heightPixels, mInnerTop, size.density);
        mInnerWidth = PdrUtil.convertToScreenInt(style.optString("width"), size.widthPixels, mInnerWidth, size.density);
        mInnerHeight = PdrUtil.convertToScreenInt(style.optString("height"), size.heightPixels, mInnerHeight, size.density);
    }

    /** The view that holds the webview: the activity's content. */
    private ViewGroup webviewParent() {
        return mWebView.getActivity().findViewById(android.R.id.content);
    }

    /** The webview's size in px (the screen's until it is laid out) and the density. */
    private DisplayMetrics webviewSize() {
        DisplayMetrics size = new DisplayMetrics();
        size.setTo(getResources().getDisplayMetrics());
        View parent = webviewParent();
        if (parent.getWidth() > 0) {
            size.widthPixels = parent.getWidth();
            size.heightPixels = parent.getHeight();
        }
        return size;
    }

    /** Sets this view's height to mAppScreenHeight, or to its parent's when fitParent. */
    protected void measureFitViewParent(boolean fitParent) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = fitParent ? ViewGroup.LayoutParams.MATCH_PARENT : mAppScreenHeight;
            setLayoutParams(lp);
        }
    }

    protected void configurationCange() {
    }

    public void clearNativeViewData() {
        removeAllViews();
    }
}
