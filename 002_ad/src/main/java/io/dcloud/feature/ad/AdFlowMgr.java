/*
 * Bridges ad-related calls from web pages to the native ad SDK: execute receives an action name
 * and string arguments, and either answers at once through its return value or answers later
 * through JS callbacks identified by callback ids. The SDK is set up on first use. Loaded feed and
 * draw ads are kept in maps keyed by generated ids, and rewarded-video requests are kept by
 * page-supplied uuids, so later actions such as bind, load, show and destroy can find the native
 * objects. Splash and personalization toggles are stored through the SDK or shared preferences.
 * Error reports are deduplicated per ad id and code before being passed to a background task.
 */
package io.dcloud.feature.ad;

import android.app.Activity;
import android.text.TextUtils;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ads.R;
import io.dcloud.feature.gg.dcloud.ADHandler;
import io.dcloud.feature.gg.dcloud.IAolReceiver;
import io.dcloud.feature.nativeObj.NativeBitmapMgr;
import io.dcloud.feature.nativeObj.NativeView;
import io.dcloud.sdk.core.DCloudAOLManager;
import io.dcloud.sdk.core.entry.DCRetryRewardEntry;
import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.interfaces.AOLLoader;
import io.dcloud.sdk.core.v3.cp.DCContentPage;
import io.dcloud.sdk.core.v3.cp.DCContentPageLoadListener;
import io.dcloud.sdk.core.v3.dw.DCDrawAOL;
import io.dcloud.sdk.core.v3.dw.DCDrawAOLLoadListener;
import io.dcloud.sdk.core.v3.dw.DCDrawAOLLoader;
import io.dcloud.sdk.core.v3.fd.DCFeedAOL;
import io.dcloud.sdk.core.v3.fd.DCFeedAOLLoadListener;
import io.dcloud.sdk.core.v3.fd.DCFeedAOLLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the native bitmap/view manager, so it shares the mNativeViews registry, and any action
 * or feature call it does not handle falls through to the parent.
 */
public class AdFlowMgr extends NativeBitmapMgr {
    /**
     * Rewarded-video style requests keyed by the uuid the page passed to RewardedVideoAd. Entries
     * leave only through the destroy action.
     */
    private Map<String, VideoAOL> videoAdRequests = new HashMap<>();
    /**
     * Feed ads from getAds, keyed by the decimal hash code of the ad object. The page gets that
     * key back as __id and uses it for bind and releaseAdData.
     */
    private Map<String, DCFeedAOL> feedAdMap = new HashMap<>();
    /**
     * Draw ads from getAds with _t_ of draw_flow, keyed the same way as feedAdMap. Within this
     * class an entry is only read back through doForFeature's getDrawAd.
     */
    private Map<String, DCDrawAOL> drawAdMap = new HashMap<>();

    /**
     * Neither argument is kept.
     */
    public AdFlowMgr(AbsMgr mFeatureMgr, String pFeatureName) {
        super();
    }

    @Override
    public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
        String _ret = null;
        // Lazy SDK setup on the first call to any action. The ad id is the third |-separated part
        // of the channel string, so "a|b|c" gives "c". With fewer than three parts the ad id stays
        // empty.
        if (!DCloudAOLManager.isInit()) {
            String mc = BaseInfo.sChannel;
            String[] mcs = mc.split("\\|");
            String adid = "";
            if (mcs.length > 2) {
                adid = mcs[2];
            }

            DCloudAOLManager.InitConfig config = new DCloudAOLManager.InitConfig();
            config.setAdId(adid).setAppId(BaseInfo.sDefaultBootApp);
            DCloudAOLManager.init(pWebViewImpl.getContext(), config);
        }

        switch (pActionName) {
            // The arguments are: [0] id, [1] uuid, [2] style JSON and an optional [3] view type. A
            // style that fails to parse becomes an empty object.
            case "createAdView":
                String id = pJsArgs[0];
                String uuid = pJsArgs[1];
                String viewType = "nativeView";
                if (pJsArgs.length > 3) {
                    viewType = pJsArgs[3];
                }
                JSONObject style;
                try {
                    style = new JSONObject(pJsArgs[2]);
                } catch (JSONException e) {
                    style = new JSONObject();
                }
                // An existing view under the same uuid is kept and not replaced. Only the
                // UniAdView type builds a view, so the default "nativeView" registers nothing
                // here.
                if (!mNativeViews.containsKey(uuid)) {
                    NativeView nv = null;
                    if (viewType.equals("UniAdView")) {
                        nv = new AOLFlowView(pWebViewImpl.getContext(), pWebViewImpl, uuid, id, style);
                    }
                    if (nv != null) {
                        mNativeViews.put(nv.mUUID, nv);
                    }
                }
                break;
            // The arguments are: [0] callback id and [1] options JSON. The count is 3 when the
            // options parse but lack "count", and stays 10 when the options fail to parse.
            case "getAds":
                int count = 10;
                String dcloudAdId = null;
                String _width = null;
                String type = "";
                String _height = "";
                JSONObject argObj = null;
                String ei = null;
                try {
                    argObj = new JSONObject(pJsArgs[1]);
                    dcloudAdId = argObj.getString("adpid");
                    count = argObj.has("count") ? argObj.getInt("count") : 3;
                    _width = argObj.optString("width");
                    type = argObj.optString("_t_");
                    _height = argObj.optString("height");
                    ei = argObj.optString("ext");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String getadCallbackId = pJsArgs[0];
                // A missing adpid, including one lost to a JSON parse error, ends the call with a
                // -5001 error callback before anything is loaded.
                if (TextUtils.isEmpty(dcloudAdId)) {
                    flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5001", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5001), dcloudAdId, type, null);
                    return _ret;
                }
                Activity activity = pWebViewImpl.getActivity();
                if (activity != null) {
                    DCloudAOLSlot.Builder builder = new DCloudAOLSlot.Builder();
                    builder.adpid(dcloudAdId);
                    // Width and height come from the option strings, converted against the
                    // screen's pixel size and density.
                    int width = PdrUtil.convertToScreenInt(_width, activity.getResources().getDisplayMetrics().widthPixels, 0, activity.getResources().getDisplayMetrics().density);
                    int height = PdrUtil.convertToScreenInt(_height, activity.getResources().getDisplayMetrics().heightPixels, 0, activity.getResources().getDisplayMetrics().density);
                    builder.width(width);
                    builder.height(height);
                    builder.count(count);
                    builder.setEI(ei);
                    // Effectively final copies are needed because the anonymous listeners below
                    // capture them.
                    String finalType = type;
                    String finalDcloudAdId = dcloudAdId;
                    // The _t_ option picks the loader: draw_flow uses the draw loader, and any
                    // other value, including an empty one, uses the feed loader.
                    if (type.equals("draw_flow")) {
                        DCDrawAOLLoader loader = new DCDrawAOLLoader(activity);
                        loader.load(builder.build(), new DCDrawAOLLoadListener() {
                            @Override
                            public void onDrawAOLLoad(List<DCDrawAOL> drawAds) {
                                JSONArray array = new JSONArray();
                                for (DCDrawAOL ad : drawAds) {
                                    int uuid = ad.hashCode();
                                    drawAdMap.put(String.valueOf(uuid), ad);
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("__id", uuid);
                                        array.put(object);
                                    } catch (JSONException e) {
                                    }
                                }
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("ads", array);
                                } catch (JSONException e) {
                                }
                                JSUtil.execCallback(pWebViewImpl, getadCallbackId, jsonObject, JSUtil.OK, false);
                            }

                            @Override
                            public void onError(int code, String message, JSONArray adFlowInfo) {
                                flowErrorCallBack(pWebViewImpl, getadCallbackId, String.valueOf(code), message, finalDcloudAdId, finalType, adFlowInfo);
                            }
                        });
                    } else {
                        DCFeedAOLLoader loader = new DCFeedAOLLoader(activity);
                        loader.load(builder.build(), new DCFeedAOLLoadListener() {
                            @Override
                            public void onFeedAOLLoad(List<DCFeedAOL> feedAds) {
                                JSONArray array = new JSONArray();
                                for (DCFeedAOL ad : feedAds) {
                                    int uuid = ad.hashCode();
                                    feedAdMap.put(String.valueOf(uuid), ad);
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("__id", String.valueOf(uuid));
                                        array.put(object);
                                    } catch (JSONException e) {
                                    }
                                }
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("ads", array);
                                } catch (JSONException e) {
                                }
                                JSUtil.execCallback(pWebViewImpl, getadCallbackId, jsonObject, JSUtil.OK, false);
                            }

                            @Override
                            public void onError(int code, String message, JSONArray adFlowInfo) {
                                flowErrorCallBack(pWebViewImpl, getadCallbackId, String.valueOf(code), message, finalDcloudAdId, finalType, adFlowInfo);
                            }
                        });
                    }
                } else {
                    // Without an activity no loader can be created, so the page gets a -5001 error
                    // carrying a fixed message.
                    flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5001", "其他异常", dcloudAdId, type, null);
                }
                break;
            // The arguments are: [0] uuid, [1] options and [2] callback id. This only registers
            // the request; the load action starts loading. A new request under an existing uuid
            // replaces the map entry.
            case "RewardedVideoAd":
                String uuid1 = pJsArgs[0];
                String callbackId1 = pJsArgs[2];
                dcloudAdId = null;
                JSONObject urlCallback = null;
                type = "";
                try {
                    argObj = new JSONObject(pJsArgs[1]);
                    type = argObj.optString("__type");
                    // getString throws when adpid is absent. urlCallback then stays null and the
                    // request is stored with a null adpid, which load reports as -5001.
                    dcloudAdId = argObj.getString("adpid");
                    urlCallback = argObj.optJSONObject("urlCallback");
                    if (urlCallback == null) {
                        urlCallback = new JSONObject();
                    }
                    // The muted flag defaults to true when videoMuted is absent. The ext option is
                    // forwarded under the _ext_ key.
                    urlCallback.put("video-muted", argObj.optBoolean("videoMuted", true));
                    urlCallback.put("_ext_", argObj.optString("ext"));
                } catch (JSONException e) {
                }
                videoAdRequests.put(uuid1, new VideoAOL(type, dcloudAdId, urlCallback, pWebViewImpl.getActivity(), callbackId1));
                break;
            case "load":
                String uuid4 = pJsArgs[0];
                // A uuid that "RewardedVideoAd" never registered, or that was destroyed, has no
                // callback id to answer, so the call does nothing, like the other video actions.
                VideoAOL request = videoAdRequests.get(uuid4);
                if (request == null) {
                    break;
                }
                String dcloudAdId1 = request.getDcloudId();
                String callbackId2 = request.getCallbackId();
                String type2 = request.getType();
                if (TextUtils.isEmpty(dcloudAdId1)) {
                    rewardCallbackMsg(pWebViewImpl, callbackId2, "error", -5001, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5001), dcloudAdId1, type2, null);
                    return _ret;
                }
                // A request that reports its previous load as unfinished is answered with -5009,
                // so no second load is started on it.
                if (!request.isLoadFinish()) {
                    rewardCallbackMsg(pWebViewImpl, callbackId2, "error", -5009, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5009), dcloudAdId1, type2, null);
                    return _ret;
                }
                // Every SDK event is sent back through the single callback id stored with the
                // request, tagged by event name, as rewardCallbackMsg formats it.
                request.load(new VideoAOL.AdLoadListener() {
                    @Override
                    public void onLoadFail(int code, String message, JSONArray adFlowInfo) {
                        rewardCallbackMsg(pWebViewImpl, callbackId2, "error", code, message, dcloudAdId1, type2, adFlowInfo);
                    }

                    @Override
                    public void onLoadSuccess() {
                        rewardCallbackMsg(pWebViewImpl, callbackId2, "load", 0, null, null, type2, null);
                    }

                    @Override
                    public void close(boolean isEnd) {
                        // For example, a finished video from provider "wm" sends args
                        // {"isEnded":true,"isWXMiniProgram":true}. The match on "wm" ignores case.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("isEnded", isEnd);
                            object.put("isWXMiniProgram", "wm".equalsIgnoreCase(request.getProvider()));
                        } catch (JSONException e) {
                        }
                        rewardCallbackMsg(pWebViewImpl, callbackId2, "close", 0, object.toString(), null, type2, null);
                    }

                    @Override
                    public void verify(String json) {
                        rewardCallbackMsg(pWebViewImpl, callbackId2, "verify", 0, json, null, type2, null);
                    }

                    @Override
                    public void adClicked() {
                        rewardCallbackMsg(pWebViewImpl, callbackId2, "adClicked", 0, null, null, type2, null);
                    }
                });
                break;
            // Showing uses the caller webview's current activity. An unknown uuid does nothing.
            case "show":
                String uuid5 = pJsArgs[0];
                VideoAOL request1 = videoAdRequests.get(uuid5);
                if (request1 != null) {
                    request1.show(pWebViewImpl.getActivity());
                }
                break;
            // The arguments are: [0] uuid and [1] callback id. An unknown uuid leaves the callback
            // unanswered.
            case "requestConvert":
                String uuid6 = pJsArgs[0];
                VideoAOL request2 = videoAdRequests.get(uuid6);
                String callbackId3 = pJsArgs[1];
                if (request2 != null) {
                    request2.requestConvert(new AOLLoader.RequestConvertResultListener() {
                        @Override
                        public void onSuccess() {
                            JSUtil.execCallback(pWebViewImpl, callbackId3, "", JSUtil.OK, false);
                        }

                        @Override
                        public void onError(int code, String message) {
                            JSUtil.execCallback(pWebViewImpl, callbackId3, DOMException.toJSON(code, message), JSUtil.ERROR, true, false);

                        }
                    });
                }
                break;
            case "getConvertResult":
                String uuid7 = pJsArgs[0];
                VideoAOL request3 = videoAdRequests.get(uuid7);
                String callbackId4 = pJsArgs[1];
                if (request3 != null) {
                    request3.getConvertResult(new AOLLoader.GetConvertResultListener() {
                        @Override
                        public void onSuccess(DCRetryRewardEntry entry, int convertStatus) {
                            // The success payload carries the entry as JSON plus the numeric
                            // status, sent as a string.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("entry", entry.toJson());
                                object.put("convertStatus", convertStatus);
                            } catch (JSONException e) {
                            }
                            JSUtil.execCallback(pWebViewImpl, callbackId4, object.toString(), JSUtil.OK, true, false);
                        }

                        @Override
                        public void onError(int code, String message) {
                            JSUtil.execCallback(pWebViewImpl, callbackId4, DOMException.toJSON(code, message), JSUtil.ERROR, true, false);
                        }
                    });
                }
                break;
            // This answers synchronously. An unknown uuid yields an empty string.
            case "getProvider":
                String uuid8 = pJsArgs[0];
                VideoAOL request4 = videoAdRequests.get(uuid8);
                String provider = "";
                if (request4 != null) {
                    provider = request4.getProvider();
                }
                _ret = JSUtil.wrapJsVar(provider, true);
                break;
            // Removing the entry before destroying it means later actions on this uuid find
            // nothing.
            case "destroy":
                String uuid9 = pJsArgs[0];
                VideoAOL request5 = videoAdRequests.remove(uuid9);
                if (request5 != null) {
                    request5.destroy();
                }
                break;
            // An empty array is both returned and sent to the callback.
            case "getProviders":
                JSONArray json = new JSONArray();
                String callbackId5 = pJsArgs[0];
                _ret = JSUtil.wrapJsVar(json);
                JSUtil.execCallback(pWebViewImpl, callbackId5, json.toString(), JSUtil.OK, true, false);
                break;
            case "releaseAdData":
                try {
                    JSONObject adData = new JSONObject(pJsArgs[0]);
                    // The feed ad is destroyed and its entry leaves feedAdMap. Draw ads are not
                    // looked up here.
                    String adId = adData.optString("__id");
                    DCFeedAOL ad = feedAdMap.remove(adId);
                    if (ad != null) {
                        ad.destroy();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "measureAdHeight":
                // The page always gets a height of zero.
                return "0";
            //bind
            case "bind":
            // Both action names share this path. [1] is the view uuid and [2] is the ad data
            // holding __id. Only feed ads are looked up, and nothing happens unless both the view
            // and the ad exist.
            case"renderingBind":
                String uuid2 = pJsArgs[1];
                String __id = "";
                try {
                    JSONObject adData = new JSONObject(pJsArgs[2]);
                    __id = adData.optString("__id");
                } catch (JSONException e) {
                }
                // The view under this uuid is cast to AOLFlowView; createAdView registers views
                // only of that class.
                AOLFlowView adFlowView = (AOLFlowView) mNativeViews.get(uuid2);
                DCFeedAOL feedAd = feedAdMap.get(__id);
                if (adFlowView != null && feedAd != null) {
                    adFlowView.renderingBind(feedAd);
                }
                break;
            case "setDownloadListener":
                // This and the listener actions below read the view uuid from [1] and pass the
                // whole argument array to the view, which reads its own positions.
                String uuid3 = pJsArgs[1];
                AOLFlowView adFlowView2 = (AOLFlowView) mNativeViews.get(uuid3);
                if (adFlowView2 != null) {
                    adFlowView2.setDownloadListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "setRenderingListener":
                String uuid10 = pJsArgs[1];
                AOLFlowView adFlowView3 = (AOLFlowView) mNativeViews.get(uuid10);
                if (adFlowView3 != null) {
                    adFlowView3.setRenderingListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "setDislikeListener":
                String uuid11 = pJsArgs[1];
                AOLFlowView adFlowView4 = (AOLFlowView) mNativeViews.get(uuid11);
                if (adFlowView4 != null) {

                    adFlowView4.setDislikeListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "setAdClickedListener":
                String uuid12 = pJsArgs[1];
                AOLFlowView adFlowView5 = (AOLFlowView) mNativeViews.get(uuid12);
                if (adFlowView5 != null) {
                    adFlowView5.setClickedListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "changeDownloadStatus":
                String uuid13 = pJsArgs[1];
                AOLFlowView adFlowView6 = (AOLFlowView) mNativeViews.get(uuid13);
                if (adFlowView6 != null) {
                    adFlowView6.changeDownloadStatus();
                }
                break;
            // The arguments are: [0] "true" or "false" and [1] callback id. Any other value,
            // matched case-insensitively, changes nothing and never answers the callback.
            case "setSplashAd":
                String enableStr = pJsArgs[0];
                String callback = pJsArgs[1];
                if (enableStr != null && (enableStr.equalsIgnoreCase("true") || enableStr.equalsIgnoreCase("false"))) {
                    // The flag is stored in lowercase under AdConfig/SplashAdEnable, and
                    // canBack2Front is set before the async request returns.
                    SP.setsBundleData(pWebViewImpl.getContext(), "AdConfig", "SplashAdEnable", enableStr.toLowerCase(Locale.ENGLISH));
                    canBack2Front = Boolean.parseBoolean(enableStr);
                    ADHandler.setSplashAd(pWebViewImpl.getContext(), canBack2Front, new IAolReceiver[]{new IAolReceiver() {
                        @Override
                        public void onReceiver(JSONObject json) {
                            // The server's pap value decides the final state: only 1 counts as
                            // enabled, and that result overwrites canBack2Front and is reported to
                            // the page.
                            boolean pap = json.optInt("pap") == 1;
                            ADHandler.handleSplashAdEnable(pWebViewImpl.getContext(), pap);
                            canBack2Front = pap;
                            JSUtil.execCallback(pWebViewImpl, callback, "{'result':'" + pap + "'}", JSUtil.OK, true, false);
                        }

                        @Override
                        public void onError(String type, String msg) {
                            int code;
                            try {
                                // The error type string doubles as the numeric code. A value such
                                // as "abc" falls back to -99.
                                code = Integer.parseInt(type);
                            } catch (Exception e) {
                                code = -99;
                            }
                            JSUtil.execCallback(pWebViewImpl, callback, DOMException.toJSON(code, msg), JSUtil.ERROR, true, false);
                        }
                    }});
                }
                break;
            case "getSplashAd":
                // This returns true only when the stored value is exactly "1".
                return JSUtil.wrapJsVar("1".equals(ADHandler.papEnable(pWebViewImpl.getContext())));
            case "setPersonalizedAd":
                if (!PdrUtil.isEmpty(pJsArgs[0])) {
                    // Boolean.parseBoolean is true only for "true" in any case, so any other
                    // non-empty value turns personalized ads off.
                    boolean enable = Boolean.parseBoolean(pJsArgs[0]);
                    DCloudAOLManager.setPersonalAd(pWebViewImpl.getContext(), enable);
                }
                break;
            case "getPersonalizedAd":
                return JSUtil.wrapJsVar(DCloudAOLManager.getPersonalAd(pWebViewImpl.getContext()));
            // The arguments are: [0] options JSON and [1] callback id. The page is answered only
            // after the content page has loaded and been shown. A parse error of the options is
            // swallowed without a callback.
            case "showContentPage":
                try {
                    JSONObject options = new JSONObject(pJsArgs[0]);
                    String callbackId = pJsArgs[1];
                    String adpid = null;
                    if (options.has("adpid")) {
                        adpid = options.optString("adpid");
                    }
                    // A missing or empty adpid is answered at once with a -5001 error.
                    if (!PdrUtil.isEmpty(adpid)) {
                        DCContentPage contentPage = new DCContentPage(pWebViewImpl.getActivity());
                        contentPage.load(new DCloudAOLSlot.Builder().adpid(adpid).build(), new DCContentPageLoadListener() {
                            @Override
                            public void onContentPageLoad() {
                                contentPage.show(pWebViewImpl.getActivity());
                                JSUtil.execCallback(pWebViewImpl, callbackId, "", JSUtil.OK, false, false);
                            }

                            @Override
                            public void onError(int code, String message, JSONArray adFlowInfo) {
                                JSUtil.execCallback(pWebViewImpl, callbackId, DOMException.toJSON(code, message), JSUtil.ERROR, true, false);

                            }
                        });
                    } else {
                        JSUtil.execCallback(pWebViewImpl, callbackId, DOMException.toJSON(-5001, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5001)), JSUtil.ERROR, true, false);
                        return null;
                    }
                } catch (JSONException e) {
                }
                break;
            case "setPrivacyConfig":
                // Failures to parse or apply the config are swallowed, and nothing is reported
                // back.
                String configStr = pJsArgs[0];
                try {
                    JSONObject config = new JSONObject(configStr);
                    DCloudAOLManager.updatePrivacyConfig(pWebViewImpl.getContext(), config);
                } catch (Exception e) {

                }
                break;
            default:
                return super.execute(pWebViewImpl, pActionName, pJsArgs);
        }
        return _ret;
    }

    /**
     * Starts as true. It is set by setSplashAd and by the server reply to it, and it is read by
     * doForFeature's showSplash.
     */
    private boolean canBack2Front = true;


    /**
     * Formats one rewarded-video event for the page's callback. For error it builds
     * {"evt":"error","args":{code,message,detail}} with detail defaulting to an empty array. The
     * other known events send single-quoted JSON-like strings. Unknown event names send nothing.
     */
    protected void rewardCallbackMsg(IWebview pWebViewImpl, String callbackId, String evt, int code, String msg, String adpid, String type, JSONArray detail) {
        if ("error".equals(evt)) {
            IApp app = pWebViewImpl.obtainApp();
            JSONObject result = new JSONObject();
            try {
                JSONObject args = new JSONObject();
                args.put("code", code);
                args.put("message", msg);
                args.put("detail", detail == null ? new JSONArray() : detail);
                result.put("evt", evt);
                result.put("args", args);
            } catch (JSONException e) {
            }
            JSUtil.execCallback(pWebViewImpl, callbackId, result, JSUtil.OK, true);
            // Errors are reported onward at most once per adpid and code pair for the life of this
            // manager, and never when the app's package name equals the hard-coded one. For
            // example, adpid "123" with code -5009 is keyed "123-5009".
            if (!pWebViewImpl.getContext().getPackageName().equals("io.dcloud.HBuilder") && !flowCodes.contains(adpid + code)) {
                flowCodes.add(adpid + code);
                ThreadPool.self().addThreadTask(new Runnable() {
                    @Override
                    public void run() {
                        String t;
                        // The ad type picks the short code passed to the report call. Any type
                        // other than the two listed uses the default.
                        switch (type) {
                            case "InterstitialAd":
                                t = "15";
                                break;
                            case "fullScreenVideo":
                                t = "7";
                                break;
                            default:
                                t = "9";
                        }
                        if (app != null) {
                            TestUtil.PointTime.pre(app, adpid, String.valueOf(code), msg, t, detail);
                        }
                    }
                });
            }
        } else if ("load".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{}}", JSUtil.OK, true, true);
        } else if ("close".equals(evt)) {
            // msg must already be JSON text, because it is pasted in unquoted as the args value;
            // close and verify both rely on this.
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':" + msg + "}", JSUtil.OK, true, true);
        } else if ("verify".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':" + msg + "}", JSUtil.OK, true, true);
        } else if ("adClicked".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{}}", JSUtil.OK, true, true);
        }

    }


    /**
     * Keys of adpid plus code that were already reported. They are shared by rewardCallbackMsg and
     * flowErrorCallBack and never cleared.
     */
    private final List<String> flowCodes = new ArrayList<>();

    /**
     * Sends a getAds-style failure as {code,message,detail} through the error callback. It then
     * reports it in the background once per adpid and code pair, under the same package-name
     * condition as rewardCallbackMsg. code is a string here, so "-5001" and the int -5001 produce
     * the same key text.
     */
    private void flowErrorCallBack(IWebview pWebViewImpl, String callbackId, String code, String msg, String adpid, String type, JSONArray detail) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("message", msg);
            object.put("detail", detail == null ? new JSONArray() : detail);
        } catch (JSONException e) {
        }
        JSUtil.execCallback(pWebViewImpl, callbackId, object.toString(), JSUtil.ERROR, true,false);
        IApp app = pWebViewImpl.obtainApp();
        if (!pWebViewImpl.getContext().getPackageName().equals("io.dcloud.HBuilder") && !flowCodes.contains(adpid + code)) {
            flowCodes.add(adpid + code);
            ThreadPool.self().addThreadTask(new Runnable() {
                @Override
                public void run() {
                    if (app != null) {
                        // draw_flow failures and all others are reported with different short type
                        // codes.
                        TestUtil.PointTime.pre(app, adpid, code, msg, type.equals("draw_flow") ? "10" : "4", detail);
                    }
                }
            });
        }
    }


    @Override
    public Object doForFeature(String actionType, Object args) {
        Object ret = null;
        switch (actionType) {
            case "createAdView":
                break;
            case "getDrawAd":
                return drawAdMap.get((String) ((Object[]) args)[1]);
            case "getFeedAd":
                return feedAdMap.get((String) ((Object[]) args)[1]);
            case "showInters":
                break;
            case "recreateSplash":
                break;
            case "showSplash":
                // When splash display was turned off through setSplashAd, the call returns here
                // without further work.
                if (!canBack2Front) {
                    return null;
                }
                break;
            default:
                ret = super.doForFeature(actionType, args);
        }
        return ret;
    }

    @Override
    public synchronized void destroyNativeView(NativeView view) {
        super.destroyNativeView(view);

    }
}
