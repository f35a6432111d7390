// Stand-in for the runtime's Weex web component (the runtime's core is not in the repo): it shows
// the page in an IDCWebView, the X5 one when that part is in the program (picked by class name),
// and turns the web view's callbacks into the component's events: pagestart, pagefinish,
// receivedtitle, error, and the page's messages, onPostMessage (postMessage, {detail}) and
// message (postMessageToService, {data}).
package io.dcloud.feature.weex.adapter.webview;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.IWebView;

import java.util.HashMap;
import java.util.Map;

public class WXDCWeb extends WXComponent<FrameLayout> {
    /** The X5 engine's web view (014_x5), used when it is in the program. */
    static final String X5_WEB_VIEW = "io.dcloud.feature.x5.DCWXX5WebView";

    /** Page → native messages: type 1 postMessage ({detail}), type 2 postMessageToService ({data}). */
    public interface OnDCMessageListener {
        void onMessage(Map<String, Object> data, int type);
    }

    private final JSONObject mWebStyles = new JSONObject();
    private IDCWebView mWebView;

    public WXDCWeb(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        mWebStyles.put("isProgress", true);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout host = new FrameLayout(context);
        try {
            mWebView = (IDCWebView) Class.forName(X5_WEB_VIEW).getConstructor(Context.class, String.class, WXDCWeb.class)
                    .newInstance(context, getInstance().getBundleUrl(), this);
        } catch (ClassNotFoundException e) {
            return host;
        } catch (ReflectiveOperationException e) {
            throw new WXException(X5_WEB_VIEW, e);
        }
        host.addView(mWebView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setOnPageListener(new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                fire("receivedtitle", "title", title);
            }

            @Override
            public void onPageStart(String url) {
                fire("pagestart", "url", url);
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", url);
                params.put("canGoBack", canGoBack);
                params.put("canGoForward", canGoForward);
                fireEvent("pagefinish", params);
            }
        });
        mWebView.setOnErrorListener(new IWebView.OnErrorListener() {
            @Override
            public void onError(String type, Object message) {
                fire("error", "errorMsg", message);
            }
        });
        mWebView.setOnDCMessageListener(new OnDCMessageListener() {
            @Override
            public void onMessage(Map<String, Object> data, int type) {
                fireEvent(type == 1 ? "onPostMessage" : "message", data);
            }
        });
        return host;
    }

    private void fire(String type, String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        fireEvent(type, params);
    }

    /** The web view that shows the page, or null without an engine. */
    public IDCWebView getWebView() {
        return mWebView;
    }

    /** The progress bar's styles: isProgress (shown while loading) and progressColor ("webview-styles"). */
    public JSONObject getWebStyles() {
        return mWebStyles;
    }

    @WXComponentProp(name = "webview-styles")
    public void setWebStyles(JSONObject styles) {
        mWebStyles.putAll(styles);
    }

    @WXComponentProp(name = "src")
    public void setUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @JSMethod
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @JSMethod
    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    @JSMethod
    public void goForward() {
        if (mWebView != null) {
            mWebView.goForward();
        }
    }

    @JSMethod
    public void postMessage(Object msg) {
        if (mWebView != null) {
            mWebView.postMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.destroy();
    }
}
