/*
 * Wraps one ad of the kind chosen at construction (full-screen video, interstitial, or rewarded
 * for any other type string) and turns its SDK callbacks into calls on a single AdLoadListener.
 * The constructor builds the slot from the ad ID and options, and load must run before show, since
 * show reports error -5006 through onLoadFail when the ad is not valid. Load and error callbacks
 * set isLoadFinish back to true. Reward and play-end callbacks set couldReward, which load clears
 * and onClose reads to tell whether a reward is owed.
 */
package io.dcloud.feature.ad;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.interfaces.AOLLoader;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;
import io.dcloud.sdk.core.v3.fs.DCFSAOL;
import io.dcloud.sdk.core.v3.fs.DCFSAOLListener;
import io.dcloud.sdk.core.v3.fs.DCFSAOLLoadListener;
import io.dcloud.sdk.core.v3.inters.DCIntAOL;
import io.dcloud.sdk.core.v3.inters.DCIntAOLListener;
import io.dcloud.sdk.core.v3.inters.DCIntAOLLoadListener;
import io.dcloud.sdk.core.v3.rew.DCRewAOL;
import io.dcloud.sdk.core.v3.rew.DCRewAOLListener;
import io.dcloud.sdk.core.v3.rew.DCRewAOLLoadListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 激励视频、插屏广告及全屏视频广告管理器：负责加载，展示
 */
public class VideoAOL implements DCFSAOLLoadListener, DCIntAOLLoadListener, DCRewAOLLoadListener, DCFSAOLListener, DCIntAOLListener, DCRewAOLListener {
    /**
     * Starts true so a fresh instance reads as not loading; load sets it false and each
     * load-success or load-error callback sets it back.
     */
    private boolean isLoadFinish = true;
    JSONObject urlCallback;    // 广告参数
    /**
     * Cleared on each load, set by onReward or onVideoPlayEnd, and read by onClose.
     */
    boolean couldReward = false;
    String callbackId;
    Activity activity;
    AdLoadListener listener;
    // 传入的广告类型
    String type;
    // 广告ID
    String dcloudId;
    DCloudAOLSlot slot;
    DCBaseAOL ad;

    /**
     * 创建内部广告管理器
     *
     * @param type        传入的广告类型
     * @param dcloudId    广告ID
     * @param urlCallback 广告初始化配置参数
     * @param activity    上下文
     * @param callbackId  回调ID
     */
    public VideoAOL(String type, String dcloudId, JSONObject urlCallback, Activity activity, String callbackId) {
        this.type = type;
        this.dcloudId = dcloudId;
        this.urlCallback = urlCallback;
        this.activity = activity;
        this.callbackId = callbackId;
        DCloudAOLSlot.Builder builder = new DCloudAOLSlot.Builder();
        builder.adpid(dcloudId);

        // type must not be null, since a switch on a null String throws NullPointerException; any
        // other string, including a misspelled one, yields a rewarded ad.
        switch (type) {
            case "fullScreenVideo":
                ad = new DCFSAOL(activity);
                break;
            case "InterstitialAd":
                if (urlCallback != null) {
                    // Sound is enabled only when "video-muted" is explicitly false; a missing key
                    // defaults to muted, so sound stays off.
                    builder.setVideoSoundEnable(!urlCallback.optBoolean("video-muted", true));
                }
                ad = new DCIntAOL(activity);
                break;
            default:
                ad = new DCRewAOL(activity);
                if (urlCallback != null) {
                    builder.extra(urlCallback.optString("extra"));
                    builder.userId(urlCallback.optString("userId"));
                }
                break;
        }
        if (urlCallback != null) {
            // Applied for every ad type whenever options are given.
            builder.setEI(urlCallback.optString("_ext_"));
        }
        slot = builder.build();
    }

    /**
     * 开始加载广告
     *
     * @param listener 广告回调
     */
    public void load(final AdLoadListener listener) {
        // Marking loading and clearing couldReward first keeps a reward earned in an earlier show
        // from leaking into this cycle's close result.
        isLoadFinish = false;
        this.listener = listener;
        couldReward = false;
        // Listeners are attached on every load, before the request, so this object receives both
        // the load result and later playback events.
        if (ad instanceof DCFSAOL) {
            ((DCFSAOL) ad).setFullScreenAOLListener(this);
            ((DCFSAOL) ad).load(slot, this);
        } else if (ad instanceof DCIntAOL) {
            ((DCIntAOL) ad).setInterstitialAOLListener(this);
            ((DCIntAOL) ad).load(slot, this);
        } else if (ad instanceof DCRewAOL) {
            ((DCRewAOL) ad).setRewardAOLListener(this);
            ((DCRewAOL) ad).load(slot, this);
        } else {
            // Reached only when ad is null, as after destroy, because the constructor always
            // assigns one of the three ad kinds.
            isLoadFinish = true;
            if (listener != null) {
                listener.onLoadFail(-5001, "\u5176\u4ed6\u5f02\u5e38", null);
            }
        }
    }

    /**
     * 开始展示广告
     */
    public void show(Activity activity) {
        // A show on an ad that is not ready is reported through onLoadFail with -5006; after
        // destroy nothing is reported at all.
        if (ad instanceof DCFSAOL) {
            if (((DCFSAOL) ad).isValid()) {
                ((DCFSAOL) ad).show(activity);
            } else {
                if (listener != null) {
                    listener.onLoadFail(-5006, "\u5e7f\u544a\u672a\u52a0\u8f7d\u5b8c\u6216\u5df2\u8fc7\u671f", null);
                }
            }
        } else if (ad instanceof DCIntAOL) {
            if (((DCIntAOL) ad).isValid()) {
                ((DCIntAOL) ad).show(activity);
            } else {
                if (listener != null) {
                    listener.onLoadFail(-5006, "\u5e7f\u544a\u672a\u52a0\u8f7d\u5b8c\u6216\u5df2\u8fc7\u671f", null);
                }
            }
        } else if (ad instanceof DCRewAOL) {
            if (((DCRewAOL) ad).isValid()) {
                ((DCRewAOL) ad).show(activity);
            } else {
                if (listener != null) {
                    listener.onLoadFail(-5006, "\u5e7f\u544a\u672a\u52a0\u8f7d\u5b8c\u6216\u5df2\u8fc7\u671f", null);
                }
            }
        }
    }

    /**
     * 激励视频广告可要求广告商进行二次奖励结算
     */
    public void requestConvert(AOLLoader.RequestConvertResultListener listener) {
        // Only rewarded ads support this; for other types the listener is never invoked.
        if (ad instanceof DCRewAOL) {
            ((DCRewAOL) ad).requestRetryRewardConvert(listener);
        }
    }

    /**
     * 获取激励视频的二次奖励结算的状态
     */
    public void getConvertResult(AOLLoader.GetConvertResultListener listener) {
        if (ad instanceof DCRewAOL) {
            ((DCRewAOL) ad).getRetryRewardResult(listener);
        }
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        // Drops the ad reference only; afterwards load reports -5001, show does nothing and
        // getProvider returns an empty string.
        this.ad = null;
    }

    /**
     * 获取广告的服务商类型
     */
    public String getProvider() {
        if (ad instanceof DCFSAOL) {
            return ((DCFSAOL) ad).getType();
        } else if (ad instanceof DCIntAOL) {
            return ((DCIntAOL) ad).getType();
        } else if (ad instanceof DCRewAOL) {
            return ((DCRewAOL) ad).getType();
        }
        return "";
    }

    public String getType() {
        return type;
    }

    public String getDcloudId() {
        return dcloudId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * 获取广告加载请求是否已结束（成功或失败）
     *
     * @return true为未在加载中
     */
    public boolean isLoadFinish() {
        return isLoadFinish;
    }

    /**
     * Shared load-failure callback for all three ad kinds; it ends the loading state before
     * notifying the owner.
     */
    @Override
    public void onError(int code, String message, JSONArray extra) {
        isLoadFinish = true;
        if (listener != null) {
            listener.onLoadFail(code, message, extra);
        }
    }

    @Override
    public void onFullScreenAOLLoad() {
        isLoadFinish = true;
        if (listener != null) {
            listener.onLoadSuccess();
        }
    }

    @Override
    public void onInterstitialAOLLoad() {
        isLoadFinish = true;
        if (listener != null) {
            listener.onLoadSuccess();
        }

    }

    @Override
    public void onRewardAOLLoad() {
        isLoadFinish = true;
        if (listener != null) {
            listener.onLoadSuccess();
        }

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClick() {
        if (listener != null) {
            listener.adClicked();
        }
    }

    /**
     * The reward info is passed to the owner as a JSON string for verification.
     */
    @Override
    public void onReward(JSONObject info) {
        couldReward = true;
        if (listener != null) {
            listener.verify(info.toString());
        }
    }

    @Override
    public void onVideoPlayEnd() {
        // Watching the video to its end also counts as earning the reward, even if onReward never
        // fires.
        couldReward = true;
    }

    @Override
    public void onSkip() {

    }

    @Override
    public void onClose() {
        if (listener != null) {
            // Interstitials carry no reward, so close always reports true for them; for the others
            // it reports whether onReward or onVideoPlayEnd fired since the last load, e.g. a
            // rewarded video skipped before its end reports false.
            listener.close(this.ad instanceof DCIntAOL || couldReward);
        }
    }

    /**
     * Show errors reuse onLoadFail and leave isLoadFinish unchanged, so the owner sees them as
     * ordinary failures.
     */
    @Override
    public void onShowError(int code, String message) {
        if (listener != null) {
            listener.onLoadFail(code, message, null);
        }
    }

    /**
     * Callbacks the owner implements; onLoadFail carries load errors, show errors and the -5001
     * and -5006 cases.
     */
    public interface AdLoadListener {
        void verify(String result);

        void adClicked();

        void close(boolean reward);

        void onLoadFail(int code, String message, JSONArray errors);

        void onLoadSuccess();
    }
}
