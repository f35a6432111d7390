/*
 * Robolectric tests that bring up the host activity and drive its features the way a page would.
 * Each test calls FeatureManager.execute with a feature name, an action name and a JSON argument
 * array, or builds weex components on an instance bound to the host's webview. Nothing is
 * asserted. Each test prints what came back: scripts the page received, an instance's fired
 * events, views of a started activity, or static collections such as HostStatisticsModule.events.
 * Answers posted to the main looper show up only after it is idled, so the tests that read them
 * idle it first.
 */
package io.dcloud.host;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.aps.APSFeatureImpl;
import io.dcloud.feature.fcm.FCMVendorService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.feature.igetui.UniVerifyActivity;
import io.dcloud.feature.oauth.univerify.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The host's part under Robolectric: starts the host activity with its webview, then calls the parts as a page would. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // setup drives the activity through create, start, postCreate, resume and visible, so its
        // feature manager, app and webview exist before use.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        FeatureManager features = host.getFeatureManager();
        HostWebview page = host.getWebview();
        System.out.println("features: " + FeatureManager.featureList().names());

        // The events are read without idling the looper, so only what this call stored
        // synchronously is printed.
        features.execute(page, "statistic", "eventTrig", new JSONArray("[{\"id\":\"open\"},\"cb1\"]"));
        System.out.println("statistic.eventTrig -> module got: " + HostStatisticsModule.events);

        features.execute(page, "ui", "execute", new JSONArray());
        // The array holds the calling webview, the feature and action names and, for findWebview,
        // the app id and frame id to look up.
        Object found = features.processEvent(IMgr.MgrType.FeatureMgr, 10,
                new Object[]{page, "ui", "findWebview", new String[]{host.getApp().obtainAppId(), page.obtainFrameId()}});
        // The comparison is by reference: only the very webview from getWebview prints as the
        // launch webview, and anything else, null included, prints as it is.
        System.out.println("ui.findWebview(" + page.obtainFrameId() + ") -> " + (found == page ? "the launch webview" : found));
    }

    @Test
    public void fcm() {
        FCMVendorService service = Robolectric.buildService(FCMVendorService.class).create().get();
        Bundle b = new Bundle();
        // A gcm.n.e of 1 makes RemoteMessage treat the bundle as a notification, with title and
        // body taken from the gcm.n. keys; page stays a data entry.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Hello");
        b.putString("gcm.n.body", "A push message");
        b.putString("page", "news");
        service.onMessageReceived(new RemoteMessage(b));
        // The test throws if the service kept no message under the default boot app's id.
        System.out.println("fcm message kept: " + APSFeatureImpl.pushMessages.get(BaseInfo.sDefaultBootApp).get(0).toJSON());
    }

    @Test
    public void x5() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        com.taobao.weex.WXSDKInstance instance = io.dcloud.feature.weex.WeexInstanceMgr.self().createWeexInstance(host.getWebview());
        instance.setBundleUrl("file:///android_asset/apps/" + host.getApp().obtainAppId() + "/www/index.js");
        com.taobao.weex.ui.action.BasicComponentData data = new com.taobao.weex.ui.action.BasicComponentData("web1", "web", "_root");
        io.dcloud.feature.weex.adapter.webview.WXDCWeb web = (io.dcloud.feature.weex.adapter.webview.WXDCWeb)
                com.taobao.weex.WXSDKEngine.createComponent(instance, instance.getRootComponent(), data);
        // The platform WebView is assumed to be the first child of the wrapper's view group.
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) web.getWebView().getWebView()).getChildAt(0);
        // This fires the clients' callbacks of a successful load: page started, progress 100, page
        // finished.
        org.robolectric.Shadows.shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        web.getWebView().loadDataWithBaseURL("<h1>Hello</h1>");
        // The shadow records the last loadDataWithBaseURL call, so this prints the base URL the
        // wrapper chose.
        System.out.println("web component -> " + web.getWebView().getClass().getSimpleName() + " loads a local page at "
                + org.robolectric.Shadows.shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("web component events -> " + instance.firedEvents);
    }

    /** 006_igetui: one-tap login through the oauth feature, up to its login page. */
    @Test
    public void igetui() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Shadows.shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800001234");
        host.getFeatureManager().execute(host.getWebview(), "oauth", "login",
                new JSONArray("[\"univerify\",\"cb1\",{\"univerifyStyle\":{\"fullScreen\":true}}]"));
        // This takes the oldest intent the host started; it is null if login started nothing, and
        // reading its component then throws.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        System.out.println("oauth.login(univerify) -> starts " + started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UniVerifyActivity.class, started).setup().get();
        System.out.println("login page: number " + ((TextView) page.findViewById(R.id.tv_phone_number)).getText()
                + ", button \"" + ((TextView) page.findViewById(R.id.btn_login)).getText() + "\"");
    }

    @Test
    public void paypal() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostWebview page = host.getWebview();
        // The options are one String in lenient script syntax, not a JSONObject.
        host.getFeatureManager().execute(page, "payment", "request", new JSONArray()
                .put("paypal").put("{clientId:'client-1',orderId:'ORDER-1',currency:'USD',environment:'sandbox'}").put("cb2"));
        System.out.println("payment.request(paypal) -> " + page.scripts);
    }

    @Test
    public void ad() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostWebview page = host.getWebview();
        host.getFeatureManager().execute(page, "ad", "getAds", new JSONArray("[\"cbAds\",{\"adpid\":\"1001\",\"count\":2}]"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("ad.getAds -> " + page.scripts);
    }

    @Test
    public void adComponents() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostWebview page = host.getWebview();
        io.dcloud.feature.weex_ad.DCWXAdPlugin.initPlugin(host.getApplicationContext());
        com.taobao.weex.WXSDKInstance instance = io.dcloud.feature.weex.WeexInstanceMgr.self().createWeexInstance(page);
        host.addContentView(instance.getRootComponent().getHostView(), new android.view.ViewGroup.LayoutParams(-1, -1));
        host.getFeatureManager().execute(page, "ad", "getAds", new JSONArray("[\"cbAds\",{\"adpid\":\"1001\"}]"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The last script is taken as the getAds answer, and the JSON is cut from the first {"ads"
        // up to the last comma. For f({"ads":[{"__id":"a1"}]},0) the id is a1. If either marker is
        // missing, this throws.
        String answer = page.scripts.get(page.scripts.size() - 1);
        String id = new org.json.JSONObject(answer.substring(answer.indexOf("{\"ads\""), answer.lastIndexOf(',')))
                .getJSONArray("ads").getJSONObject(0).getString("__id");
        com.taobao.weex.ui.action.BasicComponentData data = new com.taobao.weex.ui.action.BasicComponentData("ad1", "u-ad", "_root");
        data.getAttrs().put("data", "{\"__id\":\"" + id + "\"}");
        com.taobao.weex.ui.component.WXComponent ad = com.taobao.weex.WXSDKEngine.createComponent(instance, instance.getRootComponent(), data);
        // This advances the looper clock one second, running delayed tasks due by then, before the
        // height style is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("u-ad bound to ad " + id + " -> style height " + ad.getStyles().get("height"));
    }

    @Test
    public void googleMap() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        com.taobao.weex.WXSDKInstance page = io.dcloud.feature.weex.WeexInstanceMgr.self().createWeexInstance(host.getWebview());
        host.addContentView(page.getRootComponent().getHostView(), new android.view.ViewGroup.LayoutParams(-1, -1));
        io.dcloud.feature.uniapp.ui.action.AbsComponentData data = new io.dcloud.feature.uniapp.ui.action.AbsComponentData("map1", "map", "_root");
        // fastjson accepts the unquoted keys and single quotes. The map gets a centre, scale 14
        // and two markers: gate with an always-shown callout, park with a label.
        data.getAttrs().putAll(com.alibaba.fastjson.JSON.parseObject("{latitude:39.909,longitude:116.397,scale:14,markers:["
                + "{id:'gate',latitude:39.909,longitude:116.397,callout:{content:'Gate',display:'ALWAYS'}},"
                + "{id:'park',latitude:39.925,longitude:116.389,label:{content:'Park'}}]}"));
        data.getEvents().add("updated");
        com.taobao.weex.ui.component.WXComponent map = com.taobao.weex.WXSDKEngine.createComponent(page, page.getRootComponent(), data);
        page.onShowAnimationEnd();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // invokeAndKeepAlive passes on to invoke, so the answer prints whichever way the component
        // replies.
        com.taobao.weex.WXSDKEngine.callMethod(map, "getCenterLocation", new io.dcloud.feature.uniapp.bridge.UniJSCallback() {
            @Override
            public void invoke(Object answer) {
                System.out.println("map.getCenterLocation -> " + answer);
            }

            @Override
            public void invokeAndKeepAlive(Object answer) {
                invoke(answer);
            }
        });
        System.out.println("map events -> " + page.firedEvents);
    }
}
