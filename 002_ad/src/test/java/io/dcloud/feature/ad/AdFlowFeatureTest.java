/*
 * Calls the ad feature's jobs the way a page would, through the helpers in AdHost. call returns a
 * job's direct result, answer reads the callback script the page received, and doForFeature
 * reaches jobs that hand objects straight back to other code. Ads loaded by getAds are kept by
 * __id, so later jobs such as getFeedAd, getDrawAd, renderingBind and releaseAdData can find them.
 * View jobs are keyed by the ids passed first ("v1", "u1"). In the expected answers the status
 * comes first: 1 for success and 9 for error.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import io.dcloud.feature.ad.utils.AdUtils;
import io.dcloud.host.HostWebview;
import io.dcloud.sdk.core.v3.dw.DCDrawAOL;
import io.dcloud.sdk.core.v3.fd.DCFeedAOL;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad feature's jobs, called as a page calls them through the host's feature manager. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowFeatureTest extends AdHost {
    @Test
    public void getAdsLoadsFeedAndDrawAdsThatOtherPartsFindById() throws Exception {
        call("getAds", "[\"cb1\",{\"adpid\":\"1001\",\"count\":2}]");
        shadowOf(Looper.getMainLooper()).idle();
        // substring(2) strips the "1," status and leaves the message JSON.
        JSONArray ads = new JSONObject(answer("cb1").substring(2)).getJSONArray("ads");
        assertEquals(2, ads.length());
        Object feed = doForFeature("getFeedAd", new Object[]{page.obtainFrameView(), ads.getJSONObject(1).getString("__id")});
        assertTrue(feed instanceof DCFeedAOL);

        String drawId = loadAd("{\"adpid\":\"1002\",\"_t_\":\"draw_flow\"}");
        assertTrue(doForFeature("getDrawAd", new Object[]{page.obtainFrameView(), drawId}) instanceof DCDrawAOL);
        // A draw ad's id does not resolve through getFeedAd, so a lookup matches the ad's kind as
        // well as its id.
        assertNull(doForFeature("getFeedAd", new Object[]{page.obtainFrameView(), drawId}));
    }

    @Test
    public void anAdViewRendersABoundFeedAdAndReportsItsEvents() throws Exception {
        String id = loadAd("{\"adpid\":\"1001\",\"height\":\"120px\"}");
        // The style string sets top 30px and width 50%; the last argument names the view kind.
        call("createAdView", "[\"v1\",\"u1\",\"{\\\"top\\\":\\\"30px\\\",\\\"width\\\":\\\"50%\\\"}\",\"UniAdView\"]");
        call("setRenderingListener", "[\"v1\",\"u1\",\"cbRender\"]");
        call("setAdClickedListener", "[\"v1\",\"u1\",\"cbClick\"]");
        call("setDislikeListener", "[\"v1\",\"u1\",\"cbDislike\"]");
        // The listeners are set before binding, so the render, click and dislike reports reach
        // their callbacks.
        call("renderingBind", "[\"v1\",\"u1\",{\"__id\":\"" + id + "\"}]");
        // past the render's 5-second timeout, which must not report a failure once the ad is in place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        AOLFlowView view = (AOLFlowView) doForFeature("getNativeBitmap", new String[]{host.getApp().obtainAppId(), "u1"});
        ViewGroup wrapper = (ViewGroup) view.getChildAt(0);
        // "30px" becomes a top margin of 30, with no density scaling.
        assertEquals(30, ((ViewGroup.MarginLayoutParams) wrapper.getLayoutParams()).topMargin);
        float density = host.getResources().getDisplayMetrics().density;
        // Render reports width and height in dp, truncated by the int cast. At density 2 with a
        // view 720 px wide, the width is 720/2/2 = 180 and the 120px height becomes 60.
        assertEquals("1,{\"result\":0,\"width\":" + (int) (view.getWidth() / 2 / density) + ",\"height\":"
                + (int) (120 / density) + "}", answer("cbRender"));

        ViewGroup ad = (ViewGroup) wrapper.getChildAt(0);
        ad.getChildAt(0).performClick();
        assertEquals("1,\"\"", answer("cbClick"));
        ad.getChildAt(1).performClick();
        assertEquals("1,{\"value\":\"close\"}", answer("cbDislike"));

        // Releasing the data detaches the ad view from its wrapper, after which measureAdHeight
        // answers "0".
        call("releaseAdData", "[{\"__id\":\"" + id + "\"}]");
        assertNull(ad.getParent());
        assertEquals("0", call("measureAdHeight", "[]"));
    }

    @Test
    public void aRewardedVideoLoadsShowsRewardsAndConverts() throws Exception {
        // The userId and extra given in urlCallback come back in the verify event.
        call("RewardedVideoAd", "[\"r1\",{\"adpid\":\"2001\",\"urlCallback\":{\"userId\":\"u\",\"extra\":\"x\"}},\"cbR\"]");
        call("load", "[\"r1\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1,{'evt':'load','args':{}}", answer("cbR"));

        call("show", "[\"r1\"]");
        ViewGroup content = host.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
        assertEquals("1,{'evt':'adClicked','args':{}}", answer("cbR"));
        shadowOf(Looper.getMainLooper()).idle();
        // verify is the second-to-last script because the close answer follows it.
        assertTrue(page.scripts.get(page.scripts.size() - 2).contains("{'evt':'verify','args':{\"isValid\":true,\"userId\":\"u\",\"extra\":\"x\"}}"));
        assertEquals("1,{'evt':'close','args':{\"isEnded\":true,\"isWXMiniProgram\":false}}", answer("cbR"));

        call("requestConvert", "[\"r1\",\"cbConvert\"]");
        assertEquals("1,\"\"", answer("cbConvert"));
        call("getConvertResult", "[\"r1\",\"cbResult\"]");
        assertTrue(answer("cbResult"), answer("cbResult").endsWith("\"convertStatus\":1}"));
        assertEquals("\"standin\"", call("getProvider", "[\"r1\"]"));
        // After destroy, getProvider gives an empty string and load returns null, so "r1" is gone.
        call("destroy", "[\"r1\"]");
        assertEquals("\"\"", call("getProvider", "[\"r1\"]"));
        assertNull(call("load", "[\"r1\"]"));
    }

    @Test
    public void settingsAreKeptAndAnswered() throws Exception {
        assertEquals("true", call("getSplashAd", "[]"));
        // "FALSE" is accepted regardless of case, and the answer comes back lowercase.
        call("setSplashAd", "[\"FALSE\",\"cbSplash\"]");
        assertEquals("1,{'result':'false'}", answer("cbSplash"));
        assertEquals("false", call("getSplashAd", "[]"));

        call("setPersonalizedAd", "[\"false\"]");
        // An empty value leaves the earlier false in place, and AdUtils reads the same setting.
        call("setPersonalizedAd", "[\"\"]");
        assertEquals("false", call("getPersonalizedAd", "[]"));
        assertTrue(!AdUtils.isPersonalAdEnable(host));

        call("setPrivacyConfig", "[\"{\\\"a\\\":1}\"]");
        // getProviders both returns "[]" directly and answers its callback with it.
        assertEquals("[]", call("getProviders", "[\"cbProviders\"]"));
        assertEquals("1,[]", answer("cbProviders"));
    }

    @Test
    public void showContentPageShowsThePageOverTheActivity() throws Exception {
        call("showContentPage", "[{\"adpid\":\"3001\"},\"cbPage\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1,\"\"", answer("cbPage"));
        // showContentPage adds one fragment to the host's support fragment manager, and the
        // fragment's view exists after idling.
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        assertNotNull(host.getSupportFragmentManager().getFragments().get(0).getView());

        call("showContentPage", "[{},\"cbEmpty\"]");
        // Options without adpid answer with error status 9 and code -5001.
        assertTrue(answer("cbEmpty").startsWith("9,{\"code\":-5001,"));
    }

    @Test
    public void disposeDropsOneAppOrAll() throws Exception {
        call("createAdView", "[\"v1\",\"u1\",\"{}\",\"UniAdView\"]");
        // A second page under app "other" shares the feature manager; running a job for it adds a
        // manager entry for that app.
        HostWebview other = new HostWebview(host, new android.webkit.WebView(host),
                new io.dcloud.host.HostFrameView(new io.dcloud.host.HostApp("other"), features), "w2");
        features.execute(other, "ad", "getProviders", new JSONArray("[\"cb\"]"));
        AOLFlowView view = (AOLFlowView) doForFeature("getNativeBitmap", new String[]{host.getApp().obtainAppId(), "u1"});
        assertSame(host.findViewById(android.R.id.content), view.getParent());

        // An empty app id drops nothing, an app id drops that app and detaches its view, and null
        // drops every app.
        features.dispose("");
        assertEquals(2, AdFlowFeatureImpl.getmAdFlowMgrMapMs().size());
        features.dispose(host.getApp().obtainAppId());
        assertEquals("[other]", AdFlowFeatureImpl.getmAdFlowMgrMapMs().keySet().toString());
        assertNull(view.getParent());
        features.dispose(null);
        assertTrue(AdFlowFeatureImpl.getmAdFlowMgrMapMs().isEmpty());
    }
}
