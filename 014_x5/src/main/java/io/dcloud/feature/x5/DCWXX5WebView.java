/*
 * Wraps an X5 web view for a Weex web component and connects it to native listeners. getView
 * builds a white FrameLayout around the web view, sets up its settings, clients and script bridge,
 * and then creates the message handler. Until getView runs, every load, navigation, message or
 * user agent call does nothing. Page events go out through the page and error listeners, and
 * Chrome client progress drives a bar drawn over the page. Script calls on the bridge are parsed
 * and sent through a Handler to the message listener, while postMessage sends data back by
 * dispatching a MessageEvent in the page.
 */
package io.dcloud.feature.x5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dcloud.android.widget.DCWebViewProgressBar;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.dcloud.base.R;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.FileChooseDialog;
import io.dcloud.common.adapter.ui.webview.WebViewFactory;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.weex.WeexInstanceMgr;
import io.dcloud.feature.weex.adapter.webview.IDCWebView;
import io.dcloud.feature.weex.adapter.webview.WXDCWeb;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCWXX5WebView implements IDCWebView {

    /**
     * Null until getView and again after destroy; public actions read it through getWebView and
     * return early while it is null.
     */
    private WebView mWebView;
    /**
     * Holds the web view and, once a load starts, the progress bar, which is added later and so is
     * drawn on top.
     */
    private FrameLayout mRootView;
    /**
     * Used as the base URL in loadDataWithBaseURL, so relative links in loaded HTML resolve
     * against it.
     */
    private String mOrigin;
    private Context mContext;
    private boolean mShowLoading = true;
    /**
     * Held weakly so this view does not keep the component alive; startWebProgress treats a
     * cleared reference as "progress enabled, default colour".
     */
    private WeakReference<WXDCWeb> mDCWeb;
    private WXDCWeb.OnDCMessageListener mOnMessageListener;
    private DCWebViewProgressBar mWebProgressView;
    private IWebView.OnPageListener mOnPageListener;
    private IWebView.OnErrorListener mOnErrorListener;
    /**
     * Created in getView on the calling thread's looper, so bridge messages are delivered on that
     * thread rather than the one the page calls from.
     */
    private Handler mMessageHandler;
    /**
     * Latest value from onProgressChanged, from 0 to 100.
     */
    public int mProgress = 0;
    /**
     * True while the progress bar is running; set when progress first drops below 100 and cleared
     * at 100 or in onPageFinished, so finishProgress runs once per run.
     */
    private boolean isStart = false;
    //本地五模板 ssl错误时，从配置中获取是拒绝或警告
    private String mSslType = "refuse";

    /**
     * Extension whose scroll callback only forwards to the proxy's default; invalidatePicture
     * installs it on the X5 extension each time a new picture arrives.
     */
    IX5WebViewClientExtension mExtension = new ProxyWebViewClientExtension() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l,t,oldl,oldt);
        }
    };

    /**
     * These two values serve both as Handler what codes and as the type passed on to the message
     * listener.
     */
    private static final int POST_MESSAGE = 1;
    private static final int POST_MESSAGE_TO_CONTROL = 2;
    /**
     * Name the bridge object is exposed under in page script, for example
     * window.__dcloud_weex_.postMessage(text).
     */
    private static final String BRIDGE_NAME = "__dcloud_weex_";

    /**
     * Read once; evaluateJS uses it to choose how script is run.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * The untrustedca config of the owning app replaces the default "refuse" only when the
     * instance's webview and app are found and the value is non-empty.
     */
    public DCWXX5WebView(Context context, String origin, WXDCWeb web) {
        mContext = context;
        mOrigin = origin;
        mDCWeb = new WeakReference<>(web);
        IWebview webv = WeexInstanceMgr.self().findWebview(web.getInstance());
        if (webv != null && webv.obtainApp() != null) {
            String sslType = webv.obtainApp().obtainConfigProperty("untrustedca");
            if (!TextUtils.isEmpty(sslType)) {
                mSslType = sslType;
            }
        }
    }

    @Override
    public View getView() {
        // Each call builds new views and replaces mWebView and mRootView, so it is meant to run
        // once per instance.
        mRootView = new FrameLayout(mContext);
        mRootView.setBackgroundColor(0xFFFFFFFF);
        mWebView = new WebView(mContext);
        FrameLayout.LayoutParams wvLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wvLayoutParams.gravity = Gravity.CENTER;
        mWebView.setLayoutParams(wvLayoutParams);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mRootView.addView(mWebView);
        // The clients and bridge are set up before the handler exists, and bridge messages need
        // that handler.
        initWebView(mWebView);
        mMessageHandler = new MessageHandler(this);
        return mRootView;
    }

    private void invalidatePicture(WebView webView){
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView webView, Picture picture) {
                if(webView.getX5WebViewExtension()!=null){
                    webView.getX5WebViewExtension().setWebViewClientExtension(	mExtension);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Clients are detached first so no callback reaches the listeners while they are cleared.
        // A second call finds no web view and does nothing. Messages still queued on the handler
        // are dropped because they read mOnMessageListener only when they are delivered.
        if (getWebView() != null) {
            getWebView().setWebViewClient(null);
            getWebView().setWebChromeClient(null);
            getWebView().removeAllViews();
            getWebView().destroy();
            mWebView = null;
            mDCWeb.clear();
            mOnMessageListener = null;
            mWebProgressView = null;
            mOnPageListener = null;
            mOnErrorListener = null;
        }
    }

    @Override
    public void loadUrl(String url) {
        if (getWebView() == null) {
            return;
        }
        getWebView().loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String content) {
        if (getWebView() == null) {
            return;
        }
        // The history URL is null and the content is declared as UTF-8 HTML.
        getWebView().loadDataWithBaseURL(mOrigin, content, "text/html", "utf-8", null);
    }

    @Override
    public void reload() {
        if (getWebView() == null) {
            return;
        }
        getWebView().reload();
    }

    @Override
    public void goBack() {
        if (getWebView() == null) {
            return;
        }
        getWebView().goBack();
    }

    @Override
    public void goForward() {
        if (getWebView() == null) {
            return;
        }
        getWebView().goForward();
    }

    @Override
    public void postMessage(Object msg) {
        if (getWebView() == null) {
            return;
        }
        try {
            // msg is nested under "data". For example, postMessage("hi") builds
            // {"type":"message","data":"hi"}, and the page's onPostMessage event then has data
            // "hi". The try in the script keeps a page that cannot build a MessageEvent from
            // raising an error.
            JSONObject initData = new JSONObject();
            initData.put("type", "message");
            initData.put("data", msg);
            evaluateJS("javascript:(function () {" +
                    "var initData = " + initData.toString() + ";" +
                    "try {" +
                    "var event = new MessageEvent('onPostMessage', initData);" +
                    "window.dispatchEvent(event);" +
                    "} catch (e) {}" +
                    "})();");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
    }

    @Override
    public void setOnErrorListener(IWebView.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPageListener(IWebView.OnPageListener listener) {
        mOnPageListener = listener;
    }

    @Override
    public void setOnMessageListener(IWebView.OnMessageListener listener) {
    }
    DCWXChromeClient chromeClient;
    /**
     * The activity must forward its results here so a pending file chooser is answered. Before
     * getView there is no chrome client and the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(chromeClient!=null){
            chromeClient.onResult(requestCode,resultCode,intent);
        }
    }

    @Override
    public void setOnDCMessageListener(WXDCWeb.OnDCMessageListener listener) {
        mOnMessageListener = listener;
    }

    private void showWebView(boolean show) {
        mWebView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The user agent as first read, before anything is appended, so later appends start from it
     * again. For example, with default X, setUserAgent("A", false) gives "X A", and a later
     * setUserAgent("B", false) gives "X B", not "X A B".
     */
    private String mDefUserAgent;
    @Override
    public void setUserAgent(String ua,boolean replace) {
        // With replace true, ua becomes the whole string and the cached default is left alone.
        if(mWebView != null){
            WebSettings s = mWebView.getSettings();
            if (!replace) {
                if (TextUtils.isEmpty(mDefUserAgent)) {
                    mDefUserAgent = s.getUserAgentString();
                }
                ua = mDefUserAgent +  " " + ua;
            }
            s.setUserAgentString(ua);
        }
    }

    private void initWebView(WebView wv) {
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setAppCacheEnabled(true);

        settings.setUseWideViewPort(true);

        settings.setDomStorageEnabled(true);

        settings.setSupportZoom(false);

        settings.setBuiltInZoomControls(false);

        settings.setAllowFileAccess(false);

        settings.setAllowContentAccess(true);

        settings.setSavePassword(false);


        // Removes script interfaces that older system web views register by default, so pages see
        // only the bridge added at the end of this method.
        wv.removeJavascriptInterface("searchBoxJavaBridge_");
        wv.removeJavascriptInterface("accessibilityTraversal");
        wv.removeJavascriptInterface("accessibility");

        // This runs after setAllowFileAccess above, so the file access value it sets is the one
        // applied last.
        WebViewFactory.setFileAccess(settings, true);

        // Used only for pages that declare no encoding of their own.
        settings.setDefaultTextEncodingName("GB2312");

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WXLogUtils.v("tag", "onPageOverride " + url);
                if (PdrUtil.isDeviceRootDir(url) || PdrUtil.isNetPath(url) || url.startsWith("file://")) {
                    return false;
                } else {
                    try {

                        // The browsable category is added and the component and selector are
                        // cleared, so only activities that match by action, data and category can
                        // handle the intent, not a component named in the URL. It is started only
                        // when at least one activity resolves, and the -1 request code asks for no
                        // result.
                        if (url.startsWith("intent://")) {
                            Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                i.setSelector(null);
                            }
                            List<ResolveInfo> appList = mContext.getPackageManager().queryIntentActivities(
                                    i, 0);
                            if (appList.size() > 0) {
                                // 存在第三方应用
                                ((Activity)mContext).startActivityIfNeeded(i, -1);
                            }
                        } else {
                            // Other schemes, such as tel: or mailto:, open with ACTION_VIEW.
                            // NEW_TASK lets a non-activity context start it, and if no app handles
                            // the URL the exception is caught.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WXLogUtils.v("tag", "onPageStarted " + url);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WXLogUtils.v("tag", "onPageFinished " + url);

                // Ends the bar if onProgressChanged has not already done so, and clears isStart so
                // the next progress value below 100 starts a new run.
                if (isStart) {
                    isStart = false;
                    if (mWebProgressView != null) {
                        mWebProgressView.finishProgress();
                    }
                }
                if (mOnPageListener != null) {
                    // The back and forward flags let the listener update navigation controls after
                    // each load.
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }

            // Both load error callbacks report only fixed text, not the request or the status.
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest, com.tencent.smtt.export.external.interfaces.WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError("error", "page error");
                }
            }

            public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError("error", "http error");
                }
            }

            @Override
            public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, com.tencent.smtt.export.external.interfaces.SslError sslError) {
                // With "refuse" the load is cancelled. With "warning" the handler waits until the
                // user chooses in the dialog. Any other value is treated the same as choosing OK.
                // In every case "ssl error" is reported at once, even before the user answers.
                if (PdrUtil.isEquals(mSslType, "refuse")) {
                    sslErrorHandler.cancel();
                } else if (PdrUtil.isEquals(mSslType, "warning")) {
                    final Context context = webView.getContext();
                    final AlertDialog ad = new AlertDialog.Builder(context).create();
                    ad.setIcon(android.R.drawable.ic_secure);
                    ad.setTitle(R.string.dcloud_common_safety_warning);
                    // Touching outside does not close the dialog, so only a button or the back key
                    // answers it.
                    ad.setCanceledOnTouchOutside(false);
                    // Cancel, or the back key, cancels the load; only OK goes on to the page.
                    ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            WebViewFactory.setSslHandlerState(sslErrorHandler, 0);
                        }
                    });
                    String url = null;
                    // The URL is read only from API 14 on. When present it goes on its own line
                    // above the warning text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        url = webView.getUrl();
                    }
                    String msg = context.getString(R.string.dcloud_common_certificate_continue);
                    if (!TextUtils.isEmpty(url)) {
                        msg = url + "\n" + msg;
                    }
                    ad.setMessage(msg);
                    DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel calls cancel, which fires the cancel listener and passes
                            // state 0. OK passes state 1 and then only dismisses, which does not
                            // fire the cancel listener, so the handler is answered exactly once.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                ad.cancel();
                                ad.dismiss();
                            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                WebViewFactory.setSslHandlerState(sslErrorHandler, 1);
                                ad.dismiss();
                            }
                        }
                    };
                    ad.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel), ocl);
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(android.R.string.ok), ocl);
                    ad.show();

                } else {
                    WebViewFactory.setSslHandlerState(sslErrorHandler, 1);
                }
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError("error", "ssl error");
                }
            }

        });
        // Kept in a field so onActivityResult can reach the chooser state.
        chromeClient = new DCWXChromeClient();
        wv.setWebChromeClient(chromeClient);
        // Both methods are called from page script and only queue a message through onMessage. The
        // type decides which wrapper key the listener receives.
        wv.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String msg) {
                DCWXX5WebView.this.onMessage(msg, POST_MESSAGE);
            }
            @JavascriptInterface
            public void postMessageToService(String msg) {
                DCWXX5WebView.this.onMessage(msg, POST_MESSAGE_TO_CONTROL);
            }
        }, BRIDGE_NAME);
    }

    /**
     * Handles progress, titles, geolocation prompts and file choosing. It keeps the page's pending
     * chooser callback between opening the chooser and onResult or cancel.
     */
    private class DCWXChromeClient extends WebChromeClient {
        /**
         * At most one of these is answered per choice, and the array form is tried first.
         * onShowFileChooser always leaves the single-Uri form null.
         */
        ValueCallback<Uri> mUploadMessage;
        ValueCallback<Uri[]> mUploadMessage21Level;
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            mProgress = progress;
            // The first value below 100 starts the bar once, and reaching 100 ends it. For
            // example, 10 starts the bar, 60 does nothing, and 100 finishes it and clears isStart.
            if (!isStart && mProgress < 100) {
                startWebProgress();
                isStart = true;
            }
            if (mProgress >= 100 && isStart) {
                isStart = false;
                if (mWebProgressView != null) {
                    mWebProgressView.finishProgress();
                }
            }
            WXLogUtils.v("tag", "onPageProgressChanged " + progress);
        }

        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (mOnPageListener != null) {
                // Reports the web view's current title rather than the title argument.
                mOnPageListener.onReceivedTitle(webView.getTitle());
            }
        }

        @Override
        public boolean onJsPrompt(com.tencent.smtt.sdk.WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissionsCallback callback) {
            // From an Activity, the runtime location permission is requested and the page is
            // answered with grant or deny. The false retain flag means the answer is not
            // remembered, so the next request asks again. Without an Activity the default
            // behaviour applies.
            if(mContext instanceof Activity){
                PermissionUtil.usePermission((Activity)mContext, "weex_webview-x5", "LOCATION", 2, new PermissionUtil.Request() {
                    @Override
                    public void onGranted(String streamPerName) {
                        callback.invoke(origin,true,false);
                    }

                    @Override
                    public void onDenied(String streamPerName) {
                        callback.invoke(origin,false,false);
                    }
                });
            }else{
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            // Only the first accept type is used, and the capture value is empty. Returning true
            // tells the web view that the callback will be answered.
            openFileChooserLogic(webView, null, valueCallback, fileChooserParams.getAcceptTypes() != null ? fileChooserParams.getAcceptTypes()[0] : null, "");
            return true;
        }

        private void openFileChooserLogic(WebView webView,ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsg21Level, String acceptType, String capture) {
            // Storage permission is requested first, and the chooser opens only once it is
            // granted.
            PermissionUtil.usePermission((Activity) mContext, "weex_webview-x5", "STORAGE", 2, new PermissionUtil.Request() {
                @Override
                public void onGranted(String perName) {
                    showOpenFileChooser(webView,uploadMsg, uploadMsg21Level, acceptType, capture);
                }

                @Override
                public void onDenied(String perName) {
                    // The page's chooser is answered with nothing, so it can open again.
                    if (uploadMsg21Level != null) {
                        uploadMsg21Level.onReceiveValue(null);
                    } else if (uploadMsg != null) {
                        uploadMsg.onReceiveValue(null);
                    }
                }
            });
        }
        FileChooseDialog dialog;
        private void showOpenFileChooser(WebView webView, ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsg21Level, String acceptType, String capture) {
            // Stored so onResult or the cancel listener can answer the page later; each new
            // chooser overwrites the previous pair.
            mUploadMessage = uploadMsg;
            mUploadMessage21Level = uploadMsg21Level;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (!PdrUtil.isEmpty(acceptType)) {
                i.setType(acceptType);
            } else {
                i.setType("*/*");
            }
            // The dialog receives the intent, and its result comes back through onActivityResult
            // to onResult.
            dialog = new FileChooseDialog(webView.getContext(), (Activity) webView.getContext(), i);
            try {
                dialog.show();
                // Cancelling answers null so the page's input can open a chooser again.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        try {
                            if (mUploadMessage21Level != null) {
                                mUploadMessage21Level.onReceiveValue(null);
                            } else if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(null);
                            }
                        } catch (Exception e) {
                            // ignore
                        }

                    }
                });
            } catch (Exception e) {
                // ignore
            }

        }
        /**
         * Acts only while a dialog is pending, and clears it at the end so a repeated result is
         * ignored. A cancelled result answers null.
         */
        public void onResult(int requestCode,int resultCode,Intent data) {
            if(dialog != null){
                dialog.dismiss();
                if(resultCode != Activity.RESULT_CANCELED){
                    Uri result = null;

                    // Request code 1 reads the picked Uri from the result intent, and a missing
                    // intent answers null and returns early.
                    if (requestCode == 1) {
                        if (data == null) {
                            if (mUploadMessage21Level != null) {
                                mUploadMessage21Level.onReceiveValue(null);
                            } else if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(null);
                            }
                            dialog = null;
                            return;
                        }
                        result = data.getData();
                        if (result != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && "content".equals(result.getScheme())) {
                            Cursor cursor = mContext.getContentResolver().query(result, new String[] { Images.ImageColumns.DATA }, null, null, null);
                            if(cursor != null){
                                if (cursor.moveToFirst()) {
                                    try {
                                        int columnIndex = cursor.getColumnIndexOrThrow(Images.ImageColumns.DATA);
                                        if (columnIndex > -1) {
                                            String u = cursor.getString(columnIndex);
                                            result = Uri.parse(u);
                                            if (PdrUtil.isEmpty(result.getScheme())) {
                                                String scheme =  u.startsWith("/") ? "file://" : "file:///";
                                                result = Uri.parse(scheme + u);
                                            }
                                        }
                                    } catch (final Exception ex) {
                                    }
                                }
                                cursor.close();
                            }
                        }

                    } else if (requestCode == 2) {
                        // Request code 2 takes the first file in the dialog's list that exists and
                        // turns it into a content Uri with the packageName + ".dc.fileprovider"
                        // authority. If no file exists the result stays null.
                        if (dialog != null && dialog.uris != null) {
                            for (File u : dialog.uris) {
                                if (u.exists()) {
                                    result = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".dc.fileprovider", u);
                                    break;
                                }
                            }
                        }
                    }
                    // The array callback gets a one-element array, or null when nothing was
                    // picked. The older callback gets the Uri itself.
                    Uri[] results = null;
                    if (result != null) {
                        results = new Uri[]{result};
                    }
                    if (mUploadMessage21Level != null) {
                        mUploadMessage21Level.onReceiveValue(results);
                    } else if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(result);
                    }
                }else{
                    if (mUploadMessage21Level != null) {
                        mUploadMessage21Level.onReceiveValue(null);
                    } else if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                }
                dialog = null;
            }
        }


    }

    private void startWebProgress() {
        // Runs when the component is gone or its isProgress style is true. Any URL starting with
        // "file", or an empty URL, shows no bar.
        if (mDCWeb.get() == null || mDCWeb.get().getWebStyles().getBoolean("isProgress")) {
            String curUrl = getWebView().getUrl();
            if (TextUtils.isEmpty(curUrl) || curUrl.startsWith("file")) {
                return;
            }
            // The bar is created once and reused on later loads.
            if (mWebProgressView == null) {
                mWebProgressView = new DCWebViewProgressBar(mWebView.getContext());
            }
            // 默认绿色
            String progressColor = "#00FF00";
            if (mDCWeb.get() != null) {
                if (mDCWeb.get().getWebStyles().containsKey("progressColor")) {
                    // The progressColor style overrides the green default.
                    progressColor = mDCWeb.get().getWebStyles().getString("progressColor");
                }
            }
            int progressColorInt = PdrUtil.stringToColor(progressColor);
            // Height is 2px, converted with the view's measured width and current scale.
            int progressHeight = PdrUtil.convertToScreenInt("2px", mWebView.getMeasuredWidth(), 0, mWebView.getScale());
            mWebProgressView.setColorInt(progressColorInt);
            mWebProgressView.setVisibility(View.VISIBLE);
            mWebProgressView.setAlphaInt(255);
            // The parent check keeps the bar from being added to the root view twice.
            if (mWebProgressView.getParent() == null) {
                mRootView.addView(mWebProgressView, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressHeight));
            }
            mWebProgressView.startProgress();
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep the web view alive. A missing
     * view or listener drops the message.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<DCWXX5WebView> mWv;

        private MessageHandler(DCWXX5WebView wv) {
            mWv = new WeakReference<>(wv);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The page payload is wrapped under "detail". For example, postMessage('{"a":1}')
                // reaches the listener as {"detail": {"a":1}} with type 1.
                case POST_MESSAGE:
                    if (mWv.get() != null && mWv.get().mOnMessageListener != null) {
                        Map<String, Object> initData = new HashMap<>();
                        initData.put("detail", msg.obj);
                        mWv.get().mOnMessageListener.onMessage(initData, POST_MESSAGE);
                    }
                    break;
                // Messages for the control side are wrapped under "data" instead of "detail", with
                // type 2.
                case POST_MESSAGE_TO_CONTROL:
                    if (mWv.get() != null && mWv.get().mOnMessageListener != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("data", msg.obj);
                        mWv.get().mOnMessageListener.onMessage(map, POST_MESSAGE_TO_CONTROL);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Null messages, and any message sent while no listener is set, are dropped at once. Text that
     * fails to parse as JSON is passed on as the raw string.
     */
    private void onMessage(String msg, int type) {
        if (msg != null) {
            if (mOnMessageListener != null) {
                Object m = null;
                try {
                    m = JSON.parse(msg);
                } catch (Exception e) {
                    m = msg;
                }
                Message threadMessage = new Message();
                threadMessage.what = type;
                threadMessage.obj = m;
                // Posting through the handler moves delivery off the calling thread onto the
                // handler's looper thread.
                mMessageHandler.sendMessage(threadMessage);
            }
        }
    }

    /**
     * Below API 19, the script runs as a javascript: URL load. From 19 on it uses
     * evaluateJavascript and ignores the result.
     */
    private void evaluateJS(String jsStr) {
        if (SDK_VERSION < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl(jsStr);
        } else {
            mWebView.evaluateJavascript(jsStr, null);
        }
    }

}
