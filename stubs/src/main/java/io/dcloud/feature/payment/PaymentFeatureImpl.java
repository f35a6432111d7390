// Stand-in for the host runtime's payment framework (the runtime's core is not in the repo): knows
// the channels by id from the program's feature list, creates and inits each, and hands a page's
// request to one with the webview and a listener that answers the page's callback.
package io.dcloud.feature.payment;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.BaseFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.JSUtil;
import io.dcloud.host.FeatureManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentFeatureImpl extends BaseFeature {
    private final Map<String, AbsPaymentChannel> channels = new HashMap<>();

    @Override
    public void init(AbsMgr featureMgr, String featureName) {
        super.init(featureMgr, featureName);
        for (Map.Entry<String, Object> module : FeatureManager.createModules(featureName).entrySet()) {
            AbsPaymentChannel channel = (AbsPaymentChannel) module.getValue();
            channel.init(DCLoudApplicationImpl.self().getContext());
            channels.put(module.getKey(), channel);
        }
    }

    /** "request" and "isReadyToPay" take [channel id, statement, callback id]. */
    @Override
    public String execute(final IWebview webview, String action, JSONArray args) {
        AbsPaymentChannel channel = channels.get(args.optString(0));
        final String callbackId = args.optString(2);
        if (channel == null) {
            return null;
        }
        channel.mWebview = webview;
        if ("isReadyToPay".equals(action)) {
            channel.isReadyToPay(args.optString(1), callbackId);
        } else if ("request".equals(action)) {
            channel.mListener = new AbsPaymentChannel.PaymentListener() {
                @Override
                public void onSuccess(PaymentResult result) {
                    try {
                        JSUtil.execCallback(webview, callbackId, result.toJSONObject(), JSUtil.OK, false);
                    } catch (JSONException e) {
                        onError(-100, e.getMessage());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    JSUtil.execCallback(webview, callbackId, DOMException.toJSON(code, message), JSUtil.ERROR, true, false);
                }
            };
            channel.request(args.optString(1));
        }
        return null;
    }
}
