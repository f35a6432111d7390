/*
 * Connects the app's payment channel to the PayPal Checkout SDK. init registers the approval,
 * shipping, cancel and error callbacks, and they report through the inherited mListener. request
 * parses the JSON statement and checks the required fields. It then sets a CheckoutConfig and
 * starts checkout with an order id the caller already has. The callbacks are set up only in init,
 * so init must run before request for any outcome to reach the listener.
 */
package io.dcloud.feature.payment.paypal;

import android.app.Application;
import android.content.Context;

import com.paypal.checkout.PayPalCheckout;
import com.paypal.checkout.approve.Approval;
import com.paypal.checkout.approve.OnApprove;
import com.paypal.checkout.cancel.OnCancel;
import com.paypal.checkout.config.CheckoutConfig;
import com.paypal.checkout.config.Environment;
import com.paypal.checkout.config.PaymentButtonIntent;
import com.paypal.checkout.config.SettingsConfig;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.UserAction;
import com.paypal.checkout.error.ErrorInfo;
import com.paypal.checkout.error.OnError;
import com.paypal.checkout.shipping.OnShippingChange;
import com.paypal.checkout.shipping.ShippingChangeActions;
import com.paypal.checkout.shipping.ShippingChangeData;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.payment.AbsPaymentChannel;
import io.dcloud.feature.payment.PaymentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalPay extends AbsPaymentChannel implements ISysEventListener {
	@Override
	public void init(Context context) {
		super.init(context);
		id = "paypal";
		description = DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_paypal_plugin_description);
		serviceReady = true;
		PayPalCheckout.registerCallbacks(
				new OnApprove() {

					@Override
					public void onApprove(Approval approval) {
						// Only the approved order id is passed on, wrapped in rawDataJson; the
						// caller finishes the capture from that id.
						PaymentResult result = new PaymentResult(PaypalPay.this);
						result.rawDataJson = "{orderId:" + approval.getData().getOrderId() + "}";
						mListener.onSuccess(result);
					}
				},
				new OnShippingChange() {
					@Override
					public void onShippingChanged(ShippingChangeData shippingChangeData, ShippingChangeActions shippingChangeActions) {

					}
				},
				new OnCancel() {
					@Override
					public void onCancel() {
						// A user cancel is reported as code -2 with the standard user-cancel
						// message.
						mListener.onError(-2, DOMException.toString(DOMException.MSG_USER_CANCEL));
					}
				},
				new OnError() {
					@Override
					public void onError(ErrorInfo errorInfo) {
						// Every SDK error maps to code -100 and carries the SDK's own message
						// text.
						mListener.onError(-100, errorInfo.getError().getMessage());
					}
				}
		);
	}

	@Override
	protected void installService() {

	}

	@Override
	protected void request(String statement) {
		// A malformed statement leaves paypalInfo null, so it gets the same -7 missing-parameter
		// error as an absent returnUrl meta value.
		JSONObject paypalInfo = null;
		try {
			paypalInfo = new JSONObject(statement);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String returnUrl = AndroidResources.getMetaValue("returnUrl");
		if (paypalInfo == null || PdrUtil.isEmpty(returnUrl)) {
			mListener.onError(-7, DOMException.toString(DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT));
			return;
		}
		String clientIdParam = "";
		String userActionParam = "";
		String currencyParam = "";
		String environmentParam = "";
		clientIdParam = paypalInfo.optString("clientId");
		final String orderIdParam = paypalInfo.optString("orderId");
		userActionParam = paypalInfo.optString("userAction");
		currencyParam = paypalInfo.optString("currency");
		environmentParam = paypalInfo.optString("environment");

		// clientId, orderId and environment are required, while currency and userAction may be
		// left out.
		if (PdrUtil.isEmpty(clientIdParam) || PdrUtil.isEmpty(orderIdParam) || PdrUtil.isEmpty(environmentParam)) {
			mListener.onError(-7, DOMException.toString(DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT));
			return;
		}

		Environment payEnvironment;
		// The match ignores case, and any value other than sandbox, for example production,
		// selects LIVE.
		if ("sandbox".equalsIgnoreCase(environmentParam)) {
			payEnvironment = Environment.SANDBOX;
		} else {
			payEnvironment = Environment.LIVE;
		}

		// An unrecognised userAction leaves this null, and the null goes into the config as it is.
		UserAction payUserAction = null;
		if ("continue".equalsIgnoreCase(userActionParam)) {
			payUserAction = UserAction.CONTINUE;
		} else if ("paynow".equalsIgnoreCase(userActionParam)) {
			payUserAction = UserAction.PAY_NOW;
		}
		CurrencyCode currencyCode = null;
		try {
			// For example usd becomes USD; an unknown code makes valueOf throw, which is caught
			// here and leaves currencyCode null.
			currencyCode = Enum.valueOf(CurrencyCode.class, currencyParam.toUpperCase());
		} catch (Exception e){
			e.printStackTrace();
		}

		CheckoutConfig config = new CheckoutConfig(
				(Application) DCLoudApplicationImpl.self().getContext().getApplicationContext(),
				clientIdParam,
				payEnvironment,
				currencyCode,
				payUserAction,
				PaymentButtonIntent.CAPTURE,
				new SettingsConfig(true, false),
				returnUrl
		);
		// The config has to be set before startCheckout so that checkout uses this client id,
		// environment and returnUrl.
		PayPalCheckout.setConfig(config);
		PayPalCheckout.startCheckout(
				new CreateOrder() {
					@Override
					public void create(CreateOrderActions createOrderActions) {
						// No order is created on the device; the SDK is given the order id taken
						// from the statement.
						createOrderActions.set(orderIdParam);
					}
				}
		);
	}

	@Override
	public boolean onExecute(SysEventType evntType, Object pArgs) {
		// Returning false means this channel handles no system events.
		return false;
	}
}
