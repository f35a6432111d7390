/*
 * Checks the rules the ad jobs rest on: which error code and message each bad input gets, that
 * each error is reported once, how the SDK's init config takes its ad id from the channel, and how
 * the splash choice parses its value. Reports are sent on ThreadPool's background thread.
 * reports() waits for them and then prints each one as adpid, code, "/" and t, separated by
 * spaces. Video jobs reuse AdHost's call and answer and find shown ads as the activity content's
 * last child.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ads.R;
import io.dcloud.host.HostFrameView;
import io.dcloud.host.HostWebview;
import io.dcloud.sdk.core.DCloudAOLManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the ad jobs rest on: error codes, the one-time error report, the SDK's ad id, the splash choice. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowRulesTest extends AdHost {
    String message5001() {
        // Messages are quoted exactly as they would appear inside the answer JSON.
        return JSONObject.quote(host.getString(R.string.dcloud_ad_error_message_5001));
    }

    /** The reports sent so far, once the background thread has run every task before this call. */
    String reports() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ThreadPool.self().addThreadTask(done::countDown);
        // The wait is capped at 5 seconds; on timeout, whatever reports exist are read anyway.
        done.await(5, TimeUnit.SECONDS);
        StringBuilder reports = new StringBuilder();
        for (JSONObject report : TestUtil.PointTime.reports) {
            // A missing adpid leaves the code first. For example, a report with no adpid, code
            // -5001 and t 4 prints "-5001/4".
            reports.append(report.optString("adpid")).append(report.optString("code")).append('/').append(report.optString("t")).append(' ');
        }
        // Cleared so the next call sees only new reports.
        TestUtil.PointTime.reports.clear();
        return reports.toString().trim();
    }

    @Test
    public void getAdsErrorsAreAnsweredAndReportedOncePerAdpidAndCode() throws Exception {
        // Drains reports left over from setup.
        reports();
        call("getAds", "[\"cb1\",{\"count\":1}]");
        // Without an adpid, getAds answers -5001 with the resource message and an empty detail;
        // the code here is a string.
        assertEquals("9,{\"code\":\"-5001\",\"message\":" + message5001() + ",\"detail\":[]}", answer("cb1"));
        call("getAds", "[\"cb2\",{\"adpid\":\"\",\"_t_\":\"draw_flow\"}]");
        assertTrue(answer("cb2").startsWith("9,{\"code\":\"-5001\","));
        // A whitespace adpid passes the local check and reaches the SDK, which answers -5002 once
        // the looper idles.
        call("getAds", "[\"cbSdk\",{\"adpid\":\" \"}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9,{\"code\":\"-5002\",\"message\":\"adpid is blank\",\"detail\":[]}", answer("cbSdk"));

        // A page with no activity gets -5001 with another message. scripts.get(1) is the second
        // call's answer.
        HostWebview noActivity = new HostWebview(null, new WebView(host), new HostFrameView(host.getApp(), features), "w2");
        for (int i = 0; i < 2; i++) {
            features.execute(noActivity, "ad", "getAds", new org.json.JSONArray("[\"cb3\",{\"adpid\":\"a1\"}]"));
        }
        assertTrue(noActivity.scripts.get(1).contains("(\"cb3\",9,{\"code\":\"-5001\",\"message\":\"其他异常\",\"detail\":[]},false)"));
        // The feed and draw cases give t values 4 and 10. The blank adpid " " prints as a space,
        // hence the double space before -5002. a1-5001/4 appears once although getAds ran twice
        // for a1.
        assertEquals("-5001/4 -5001/10  -5002/4 a1-5001/4", reports());
    }

    @Test
    public void videoLoadsAnswer5001WithoutAdpidAnd5009WhileLoading() throws Exception {
        reports();
        call("RewardedVideoAd", "[\"r1\",{\"__type\":\"InterstitialAd\"},\"cbNoId\"]");
        call("load", "[\"r1\"]");
        // For video loads the code is a number, not a string as in getAds.
        assertEquals("1,{\"evt\":\"error\",\"args\":{\"code\":-5001,\"message\":" + message5001() + ",\"detail\":[]}}", answer("cbNoId"));

        call("RewardedVideoAd", "[\"r2\",{\"adpid\":\"2002\",\"__type\":\"fullScreenVideo\"},\"cbBusy\"]");
        call("load", "[\"r2\"]");
        // A second load while the first is pending answers -5009, and the first still answers load
        // once the looper idles.
        call("load", "[\"r2\"]");
        assertTrue(answer("cbBusy").contains("\"code\":-5009,\"message\":" + JSONObject.quote(host.getString(R.string.dcloud_ad_error_message_5009))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1,{'evt':'load','args':{}}", answer("cbBusy"));
        // Only the -5001 for the missing adpid (t 15) and 2002's -5009 (t 7) are reported.
        assertEquals("-5001/15 2002-5009/7", reports());
    }

    @Test
    public void aVideoClosedEarlyEndsOnlyWhenItIsAnInterstitial() throws Exception {
        ViewGroup content = host.findViewById(android.R.id.content);
        for (String type : new String[]{"rewarded", "InterstitialAd"}) {
            call("RewardedVideoAd", "[\"" + type + "\",{\"adpid\":\"2003\",\"__type\":\"" + type + "\"},\"cb" + type + "\"]");
            call("load", "[\"" + type + "\"]");
            shadowOf(Looper.getMainLooper()).idle();
            call("show", "[\"" + type + "\"]");
            ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
        }
        assertTrue(answer("cbrewarded").contains("{\"isEnded\":false,"));
        // Closed early, the rewarded video reports isEnded false, while the interstitial reports
        // true.
        assertTrue(answer("cbInterstitialAd").contains("{\"isEnded\":true,"));
    }

    @Test
    public void anInterstitialPlaysMutedUnlessVideoMutedIsFalse() throws Exception {
        ViewGroup content = host.findViewById(android.R.id.content);
        StringBuilder played = new StringBuilder();
        // The videoMuted option is tried absent, true and false; only an explicit false plays with
        // sound.
        for (String muted : new String[]{"", ",\"videoMuted\":true", ",\"videoMuted\":false"}) {
            call("RewardedVideoAd", "[\"i\",{\"adpid\":\"2004\",\"__type\":\"InterstitialAd\"" + muted + "},\"cbi\"]");
            call("load", "[\"i\"]");
            shadowOf(Looper.getMainLooper()).idle();
            call("show", "[\"i\"]");
            played.append(((TextView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0)).getText()).append('/');
            // Idling after each show lets that video finish before the next one is created under
            // the same id.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Ad (muted)/Ad (muted)/Ad/", played.toString());
    }

    @Test
    public void theSdkIsInitedOnceWithTheChannelsThirdFieldAsAdId() throws Exception {
        String channel = BaseInfo.sChannel;
        try {
            // Init with null resets the config, so the next job inits the SDK again from the
            // current channel.
            DCloudAOLManager.init(host, null);
            BaseInfo.sChannel = "store|1|ad-7|x";
            call("getSplashAd", "[]");
            // The channel is split on "|", and its third field, "ad-7", becomes the ad id.
            assertEquals("ad-7", DCloudAOLManager.getInitConfig().getAdId());
            assertEquals(BaseInfo.sDefaultBootApp, DCloudAOLManager.getInitConfig().getAppId());
            BaseInfo.sChannel = "store|1";
            call("getSplashAd", "[]");
            // The SDK is already inited, so a channel with no third field leaves "ad-7" in place.
            assertEquals("ad-7", DCloudAOLManager.getInitConfig().getAdId());
            DCloudAOLManager.init(host, null);
            call("getSplashAd", "[]");
            assertEquals("", DCloudAOLManager.getInitConfig().getAdId());
        } finally {
            // sChannel is static, so it is restored even if an assertion fails.
            BaseInfo.sChannel = channel;
        }
    }

    @Test
    public void theSplashChoiceTakesOnlyTrueOrFalse() throws Exception {
        call("setSplashAd", "[\"false\",\"cb1\"]");
        call("setSplashAd", "[\"off\",\"cb2\"]");
        // "off" is neither true nor false, so it gets no answer and leaves the setting at false.
        assertNull(answer("cb2"));
        assertEquals("false", call("getSplashAd", "[]"));
        call("setSplashAd", "[\"True\",\"cb3\"]");
        assertEquals("1,{'result':'true'}", answer("cb3"));
        assertEquals("true", call("getSplashAd", "[]"));
    }
}
