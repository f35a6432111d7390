/*
 * Runs the ad components the way the Weex engine would, inside a Robolectric host activity. Before
 * each test, start clears the "ad" feature's state, registers the plug-in's components and puts a
 * fresh Weex instance's root view into the activity content. Bound-ad tests first call loadAd,
 * which goes through the feature manager's getAds job, and then pass the returned __id to create
 * as the component's data attribute. Events the components fire collect on the instance until
 * events drains them, after first advancing the main looper so posted work and timeouts run. Each
 * test then compares the drained event string and the host view tree.
 */
package io.dcloud.feature.weex_ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.ad.content.AdContentPageComponent;
import io.dcloud.feature.ad.drama.AdDramaPageComponent;
import io.dcloud.feature.ad.draw.DCAdDraw;
import io.dcloud.feature.weex.WeexInstanceMgr;
import io.dcloud.host.HostActivity;
import io.dcloud.host.HostWebview;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad components as the engine runs them: registered by the plug-in, created by name, their props set. */
@RunWith(RobolectricTestRunner.class)
public class AdComponentsTest {
    /**
     * Rebuilt before every test, so no view or feature state is shared between tests.
     */
    HostActivity host;
    HostWebview page;
    WXSDKInstance instance;
    ViewGroup root;
    /**
     * Counter behind the component refs. JUnit makes a new test object for each test, so the first
     * ref in every test is "r1".
     */
    int refs;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so its webview and feature
        // manager exist before they are used.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        page = host.getWebview();
        // dispose(null) empties the ad feature's kept managers (AdFlowFeatureTest shows null
        // dropping every app), so ads and views from an earlier test cannot leak in.
        host.getFeatureManager().getFeature("ad").dispose(null);
        // Registration has to come before any create, because the engine looks each component
        // class up by its type name.
        DCWXAdPlugin.initPlugin(host.getApplicationContext());
        instance = WeexInstanceMgr.self().createWeexInstance(page);
        root = instance.getRootComponent().getHostView();
        // The root must sit in a laid-out window, or the ad views are never measured and the
        // height assertions see 0.
        host.addContentView(root, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Builds component data with the next ref, parent "_root", the attributes parsed from a JSON
     * object string and the given event names, then has the engine create the component under the
     * root. For example, create(instance, "u-ad", "{\"data\":\"\"}") on a fresh test yields ref
     * "r1", attribute data "" and no events.
     */
    WXComponent create(WXSDKInstance in, String type, String attrs, String... events) {
        BasicComponentData data = new BasicComponentData("r" + ++refs, type, "_root");
        data.getAttrs().putAll(JSON.parseObject(attrs));
        Collections.addAll(data.getEvents(), events);
        return WXSDKEngine.createComponent(in, in.getRootComponent(), data);
    }

    /** The events fired since the last call, "type params" each, after the main looper has run for ms. */
    String events(long ms) {
        // idleFor runs only the tasks due within ms. events(0) therefore runs just what is already
        // due, while events(1000) also lets delayed work fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        StringBuilder events = new StringBuilder();
        for (WXSDKInstance.FiredEvent event : instance.firedEvents) {
            // MapSortField writes params keys alphabetically, which keeps the expected strings
            // stable. Null params produce just the type, and every entry ends with "; ".
            events.append(event.type).append(event.params == null ? "" : " " + JSON.toJSONString(event.params, SerializerFeature.MapSortField)).append("; ");
        }
        instance.firedEvents.clear();
        return events.toString();
    }

    /**
     * Runs getAds with callback id cbAds, idles the looper so the load answers, then reads the
     * page's most recent script. That script must be the callback for this call.
     */
    String loadAd(String options) throws Exception {
        host.getFeatureManager().execute(page, "ad", "getAds", new JSONArray("[\"cbAds\"," + options + "]"));
        shadowOf(Looper.getMainLooper()).idle();
        String script = page.scripts.get(page.scripts.size() - 1);
        // The ads object runs from the first {"ads" to the last comma, because the callback id and
        // status come before it and one more argument follows it.
        String ads = script.substring(script.indexOf("{\"ads\""), script.lastIndexOf(','));
        return new JSONObject(ads).getJSONArray("ads").getJSONObject(0).getString("__id");
    }

    /** Taps the part of an ad's view: 0 the ad, 1 its "×". */
    void tap(ViewGroup adView, int part) {
        // performClick calls the listener synchronously, so anything the tap fires is already on
        // the instance when this returns.
        adView.getChildAt(part).performClick();
    }

    @Test
    public void initPluginRegistersEachComponentUnderBothNames() {
        // Feed and draw ads answer to both the "u-" name and the plain name; the content page and
        // drama have one name each.
        assertSame(DCWXAd.class, WXSDKEngine.getComponentClass("u-ad"));
        assertSame(DCWXAd.class, WXSDKEngine.getComponentClass("ad"));
        assertSame(DCAdDraw.class, WXSDKEngine.getComponentClass("u-ad-draw"));
        assertSame(DCAdDraw.class, WXSDKEngine.getComponentClass("ad-draw"));
        assertSame(AdContentPageComponent.class, WXSDKEngine.getComponentClass("ad-content-page"));
        assertSame(AdDramaPageComponent.class, WXSDKEngine.getComponentClass("ad-drama"));
    }

    @Test
    public void uAdRendersTheLoadedFeedAdAndReportsItsHeightClicksAndDislike() throws Exception {
        String id = loadAd("{\"adpid\":\"1001\",\"height\":\"150px\"}");
        // The data attribute is itself a JSON string inside the attrs JSON, hence the double
        // escaping. Only "dislike" is registered, yet the tap below still reports adclicked.
        WXComponent ad = create(instance, "u-ad", "{\"data\":\"{\\\"__id\\\":\\\"" + id + "\\\"}\",\"rendering\":true}", "dislike");
        assertEquals("", events(1000));
        AOLView view = (AOLView) ad.getHostView();
        // Host view, then its wrapper, then the ad view; the ad is child 0 and its close button is
        // child 1.
        ViewGroup adView = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        float height = adView.getHeight();
        assertTrue(height >= 150);
        // The component copies the ad view's real height into its own height style as a float.
        // Content-box measurement with unbounded (NaN) sizes reports the same height.
        assertEquals(height, ad.getStyles().get("height"));
        ad.getContentBoxMeasurement().measure(Float.NaN, Float.NaN, 0, 0);
        assertEquals(height, ad.getContentBoxMeasurement().getHeight(), 0);

        tap(adView, 0);
        tap(adView, 1);
        assertEquals("adclicked; dislike {\"detail\":{\"value\":\"close\"}}; ", events(0));
        // After a dislike the component sets its height style to 0, which collapses it.
        assertEquals(0f, ad.getStyles().get("height"));
    }

    @Test
    public void uAdIgnoresEmptyDataAndFiresDislikeOnlyWhileAHandlerIsSet() throws Exception {
        // An empty data string, or an object with no __id, binds nothing and creates no child
        // views.
        assertEquals(0, ((ViewGroup) create(instance, "u-ad", "{\"data\":\"\"}").getHostView()).getChildCount());
        assertEquals(0, ((ViewGroup) create(instance, "u-ad", "{\"data\":\"{}\"}").getHostView()).getChildCount());

        String id = loadAd("{\"adpid\":\"1001\"}");
        WXComponent ad = create(instance, "u-ad", "{\"data\":\"{\\\"__id\\\":\\\"" + id + "\\\"}\"}");
        events(1000);
        ViewGroup adView = (ViewGroup) ((ViewGroup) ((ViewGroup) ad.getHostView()).getChildAt(0)).getChildAt(0);
        // Of the three taps, only the middle one falls while a dislike handler is registered, so
        // exactly one dislike is expected.
        tap(adView, 1);
        ad.addEvent("dislike");
        tap(adView, 1);
        ad.removeEvent("dislike");
        tap(adView, 1);
        assertEquals("dislike {\"detail\":{\"value\":\"close\"}}; ", events(0));
    }

    @Test
    public void uAdBindsDataSetBeforeItsHostViewExists() throws Exception {
        String id = loadAd("{\"adpid\":\"1001\"}");
        // Built directly, so no host view exists yet. Data set through adData now must be kept and
        // applied once createView runs.
        DCWXAd ad = new DCWXAd(instance, instance.getRootComponent(), new BasicComponentData("early", "u-ad", "_root"));
        ad.adData("{\"__id\":\"" + id + "\"}");
        ad.createView();
        root.addView(ad.getHostView());
        events(1000);
        // One child shows the early data was bound after the view appeared.
        assertEquals(1, ad.getHostView().getChildCount());
    }

    @Test
    public void uAdDrawRendersTheDrawAdAndReportsItsVideo() throws Exception {
        String id = loadAd("{\"adpid\":\"1002\",\"_t_\":\"draw_flow\"}");
        WXComponent draw = create(instance, "u-ad-draw", "{\"data\":\"{\\\"__id\\\":" + id + "}\"}");
        // start is due at once, before any looper time passes.
        assertEquals("start; ", events(0));
        // Detaching and re-adding the root produces pause and then resume.
        host.<ViewGroup>findViewById(android.R.id.content).removeView(root);
        host.addContentView(root, new ViewGroup.LayoutParams(-1, -1));
        tap((ViewGroup) ((ViewGroup) draw.getHostView()).getChildAt(0), 0);
        // 15 seconds of looper time lets the video run to its end.
        assertEquals("pause; resume; adclicked; end; ", events(15000));

        View first = ((ViewGroup) draw.getHostView()).getChildAt(0);
        // New data binds a different ad and replaces the first child view instead of reusing it.
        draw.updateAttrs(Collections.singletonMap("data", "{\"__id\":" + loadAd("{\"adpid\":\"1002\",\"_t_\":\"draw_flow\"}") + "}"));
        events(0);
        assertNotSame(first, ((ViewGroup) draw.getHostView()).getChildAt(0));
    }

    @Test
    public void adContentPageShowsThePageAndReportsItsVideos() {
        WXComponent content = create(instance, "ad-content-page", "{\"adpid\":\"3001\"}");
        // The page fires load and then start for video "1", whose duration is 20000 ms, using only
        // tasks that are already due.
        assertEquals("load; start {\"detail\":{\"duration\":20000,\"id\":\"1\",\"type\":\"video\"}}; ", events(0));
        assertTrue(((ViewGroup) content.getHostView()).getChildCount() > 0);
        // callMethod invokes the component's methods by name; hide pauses the current video and
        // show resumes it.
        WXSDKEngine.callMethod(content, "hide");
        WXSDKEngine.callMethod(content, "show");
        // 21000 ms passes the 20000 ms duration, so video "1" completes and video "2" starts.
        assertEquals("pause {\"detail\":{\"duration\":20000,\"id\":\"1\",\"type\":\"video\"}}; resume {\"detail\":{\"duration\":20000,\"id\":\"1\",\"type\":\"video\"}}; "
                + "complete {\"detail\":{\"duration\":20000,\"id\":\"1\",\"type\":\"video\"}}; start {\"detail\":{\"duration\":20000,\"id\":\"2\",\"type\":\"video\"}}; ", events(21000));
    }

    @Test
    public void adContentPageErrors() {
        create(instance, "ad-content-page", "{\"adpid\":\"\"}");
        create(instance, "ad-content-page", "{\"adpid\":\" \"}");
        // An empty adpid gives -5001 and a whitespace adpid gives -5002. Both errors fire as soon
        // as the component is created.
        assertEquals("error {\"detail\":{\"code\":-5001,\"message\":\"广告位为空\"}}; error {\"detail\":{\"code\":-5002,\"message\":\"adpid is blank\"}}; ", events(0));

        // With no active network the page still loads, but its first video fails with -5053,
        // carrying the video's detail.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        create(instance, "ad-content-page", "{\"adpid\":\"3001\"}");
        assertEquals("load; error {\"detail\":{\"code\":-5053,\"duration\":20000,\"id\":\"1\",\"message\":\"no network\",\"type\":\"video\"}}; ", events(0));

        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance field is replaced, so the events call below drains this new instance. On a
        // plain Activity the page reports -5051 and never fires load.
        instance = new WXSDKInstance(plain);
        create(instance, "ad-content-page", "{\"adpid\":\"3001\"}");
        assertEquals("error {\"detail\":{\"code\":-5051,\"message\":\"广告加载异常，请稍后重试\"}}; ", events(0));
    }

    @Test
    public void adDramaShowsThePageAndItsUnlockingAds() {
        // With free and lock both "2", the expected events show the first tap passing with no ad
        // and the second opening an unlocking ad. url-callback is a JSON string.
        WXComponent drama = create(instance, "ad-drama", "{\"adpid\":\"4001\",\"free\":\"2\",\"lock\":\"2\",\"url-callback\":\"{\\\"userId\\\":\\\"u\\\"}\"}");
        assertEquals("load; ", events(0));
        ViewGroup container = (ViewGroup) drama.getHostView();
        container.getChildAt(0).performClick();
        assertEquals("", events(0));
        container.getChildAt(0).performClick();
        ViewGroup content = host.findViewById(android.R.id.content);
        // The unlocking ad is the activity content's last child. Tapping its ad part and then
        // letting it close reports isEnded true.
        tap((ViewGroup) content.getChildAt(content.getChildCount() - 1), 0);
        assertEquals("show; click; close {\"detail\":{\"isEnded\":true}}; ", events(0));
        container.getChildAt(0).performClick();
        container.getChildAt(0).performClick();
        // Tapping part 1 closes the ad early, which reports isEnded false.
        tap((ViewGroup) content.getChildAt(content.getChildCount() - 1), 1);
        assertEquals("show; close {\"detail\":{\"isEnded\":false}}; ", events(0));
    }

    @Test
    public void adDramaDestroyedWhileLoadingDropsTheLoad() {
        // Drains anything left over from setup, so the final check sees only what follows create.
        events(0);
        WXComponent drama = create(instance, "ad-drama", "{\"adpid\":\"4001\"}");
        // the host view's first traversal, then the load it starts: the SDK has not answered yet
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The component is destroyed after the load has started but before the SDK answers. The
        // late answer must then fire nothing and add no views.
        drama.destroy();
        assertEquals("", events(0));
        assertEquals(0, ((ViewGroup) drama.getHostView()).getChildCount());
    }

    @Test
    public void adDramaSkipsLockAndFreeThatAreNotPositiveNumbers() {
        // "0" and "x" are not positive numbers, so both are skipped and every tap shows an ad that
        // plays to its end.
        WXComponent drama = create(instance, "ad-drama", "{\"adpid\":\"4001\",\"free\":\"0\",\"lock\":\"x\"}");
        events(0);
        ((ViewGroup) drama.getHostView()).getChildAt(0).performClick();
        assertEquals("show; close {\"detail\":{\"isEnded\":true}}; ", events(0));
        ((ViewGroup) drama.getHostView()).getChildAt(0).performClick();
        assertEquals("show; close {\"detail\":{\"isEnded\":true}}; ", events(0));
    }
}
