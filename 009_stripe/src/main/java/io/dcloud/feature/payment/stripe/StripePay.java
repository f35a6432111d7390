/*
 * Runs a Stripe PaymentSheet checkout for the payment channel and reports its outcome to the
 * channel listener. StripePay.request registers a local broadcast receiver and then starts
 * TransparentActivity, which hosts HandlePay and carries the JSON statement as an extra. HandlePay
 * builds the sheet on ON_CREATE, parses the statement, presents the sheet, and broadcasts the
 * result as PAY_SUCCESS, PAY_FAIL or PAY_CANCEL with "code" and "msg" extras. The receiver turns
 * these into mListener calls. On ON_DESTROY, HandlePay broadcasts UNREGISTER, which removes the
 * receiver, so the receiver must be registered before the activity starts.
 */
package io.dcloud.feature.payment.stripe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.stripe.android.paymentsheet.PaymentSheetResultCallback;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.payment.AbsPaymentChannel;
import io.dcloud.feature.payment.PaymentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class StripePay extends AbsPaymentChannel implements ISysEventListener {
    private static final String TAG = "StripePay";
    /**
     * These action strings are the only link between the sender in HandlePay and the receiver in
     * request, so both sides must use the same values.
     */
    private static final String PAY_SUCCESS = "PAY_SUCCESS";
    private static final String PAY_FAIL = "PAY_FAIL";
    private static final String PAY_CANCEL = "PAY_CANCEL";
    private static final String UNREGISTER = "UNREGISTER";

    /**
     * Kept from init and used both to register the receiver and to start the hosting activity.
     */
    private Context context;

    @Override
    public void init(Context pActivity) {
        super.init(pActivity);
        this.id = "stripe";
        description = DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_stripe_plugin_name);
        // Ready as soon as init runs, because installService has nothing to install.
        serviceReady = true;
        this.context = pActivity;
    }

    @Override
    protected void installService() {
    }

    @Override
    protected void request(String pStatement) {
        // An empty statement returns here before anything is registered, so mListener gets no
        // callback at all.
        if (PdrUtil.isEmpty(pStatement)) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_CANCEL);
        intentFilter.addAction(PAY_FAIL);
        intentFilter.addAction(PAY_SUCCESS);
        intentFilter.addAction(UNREGISTER);
        // Results come back from HandlePay; the receiver removes itself when the handler is destroyed
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the broadcast has no code extra, this defaults to 0; the UNREGISTER broadcast
                // carries no extras.
                int code = intent.getIntExtra("code", 0);
                String msg = intent.getStringExtra("msg");
                switch (intent.getAction()) {
                    case UNREGISTER:
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        break;
                    case PAY_SUCCESS:
                    PaymentResult paymentResult = new PaymentResult(StripePay.this);
                    // msg holds the paymentIntent string taken from the statement, so "pi_1"
                    // becomes {paymentIntent:pi_1}, with the value left unquoted.
                    paymentResult.rawDataJson = "{paymentIntent:" + intent.getStringExtra("msg") + "}";
                    mListener.onSuccess(paymentResult);
                    break;
                case PAY_FAIL:
                // Failure and cancel both reach onError with the code chosen by HandlePay: -2 for
                // cancel, -100 for a sheet failure and -7 for missing parameters.
                case PAY_CANCEL:
                    mListener.onError(code, msg);
                    break;
                }
            }
        }, intentFilter);


        Intent intent = new Intent();
        intent.putExtra("class_name", HandlePay.class.getName());
        intent.putExtra("statement", pStatement);
        intent.setClass(context, TransparentActivity.class);
        // Android needs this flag when startActivity is called from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public boolean onExecute(ISysEventListener.SysEventType pEventType, Object pArgs) {
        // No system events are handled; returning false reports each one as unconsumed.
        return false;
    }

    /**
     * Lifecycle callbacks on the host activity drive this presenter through the annotated methods,
     * and it calls listener.onFinish once it has sent its single result broadcast.
     */
    public static class HandlePay extends HandlePresenter implements PaymentSheetResultCallback {
        private PaymentSheet paymentSheet;
        private String paymentIntent;

        public HandlePay(ComponentActivity activity, HandlePresenterListener listener) {
            super(activity, listener);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void request() {
            Log.d(TAG, "request: ");


            // The sheet is created here on ON_CREATE, before the private request(String) presents
            // it, and this presenter receives its result.
            this.paymentSheet = new PaymentSheet(activity, this);


            // This is the statement that StripePay.request put into the launch intent.
            String statement = activity.getIntent().getStringExtra("statement");
            request(statement);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void destroy() {
            // This is sent on every destroy, even when no result was sent, so each receiver still
            // registered for UNREGISTER removes itself.
            Intent destroy = new Intent(UNREGISTER);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(destroy);
        }

        public void onPaymentSheetResult(@NonNull PaymentSheetResult paymentSheetResult) {
            if (paymentSheetResult instanceof PaymentSheetResult.Canceled) {
                sendMessage(PAY_CANCEL, -2, DOMException.MSG_USER_CANCEL);
            } else if (paymentSheetResult instanceof PaymentSheetResult.Failed) {
                String errorMsg = ((PaymentSheetResult.Failed) paymentSheetResult).getError().getMessage();
                sendMessage(PAY_FAIL, -100, errorMsg);
            } else {
                // Any other result counts as completed, and the reply sends back the paymentIntent
                // from the statement, not data read from the result.
                sendMessage(PAY_SUCCESS, 0, paymentIntent);


            }

            listener.onFinish();
        }

        private void request(String pStatement) {
            String publishKey = "";
            // The field is reset so that a paymentIntent from an earlier statement cannot carry
            // over when parsing fails.
            paymentIntent = "";
            String customer = "";
            String ephemeralKey = "";
            boolean isAllowDelay = false;
            String merchantName = "";
            JSONObject billingDetailsJsonObject = null;
            try {
                JSONObject jsonObject = new JSONObject(pStatement);
                publishKey = jsonObject.optString("publishKey");
                paymentIntent = jsonObject.optString("paymentIntent");
                customer = jsonObject.optString("customer");
                ephemeralKey = jsonObject.optString("ephemeralKey");
                isAllowDelay = jsonObject.optBoolean("isAllowDelay");
                merchantName = jsonObject.optString("merchantName");
                billingDetailsJsonObject = jsonObject.optJSONObject("billingDetails");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only paymentIntent and publishKey are required; the other fields can be absent.
            if (PdrUtil.isEmpty(paymentIntent) || PdrUtil.isEmpty(publishKey)) {
                this.sendMessage(PAY_FAIL, -7, DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT);
                listener.onFinish();
                return;
            }

            // The publishable key is set in PaymentConfiguration before the sheet is presented.
            PaymentConfiguration.init(activity, publishKey);


            PaymentSheet.BillingDetails billingDetails = null;
            // Billing details are optional, and so is the address inside them; any field missing
            // from either becomes null through getValue.
            if (null != billingDetailsJsonObject) {
                PaymentSheet.Address address = null;
                JSONObject addressJsonObject = billingDetailsJsonObject.optJSONObject("address");

                if (null != addressJsonObject) {
                    String city = getValue(addressJsonObject, "city");
                    String country = getValue(addressJsonObject, "country");
                    String line1 = getValue(addressJsonObject, "line1");
                    String line2 = getValue(addressJsonObject, "line2");
                    String postalCode = getValue(addressJsonObject, "postalCode");
                    String state = getValue(addressJsonObject, "state");
                    address = new PaymentSheet.Address(city, country, line1, line2, postalCode, state);
                }

                String email = getValue(billingDetailsJsonObject, "email");
                String name = getValue(billingDetailsJsonObject, "name");
                String phone = getValue(billingDetailsJsonObject, "phone");
                billingDetails = new PaymentSheet.BillingDetails(address, email, name, phone);

            }

            PaymentSheet.Configuration.Builder builder = new PaymentSheet.Configuration.Builder(merchantName);
            builder.allowsDelayedPaymentMethods(isAllowDelay);

            // A customer is attached only when both customer and ephemeralKey are present; if only
            // one is given, both are ignored.
            if (!PdrUtil.isEmpty(customer) && !PdrUtil.isEmpty(ephemeralKey)) {
                builder.customer(new PaymentSheet.CustomerConfiguration(customer, ephemeralKey));
            }

            if (null != billingDetails) {
                builder.defaultBillingDetails(billingDetails);
            }


            PaymentSheet.Configuration configuration = builder.build();

            // The outcome arrives later in onPaymentSheetResult.
            paymentSheet.presentWithPaymentIntent(paymentIntent, configuration);


        }

        /**
         * The receiver registered in StripePay.request reads these two extras.
         */
        private void sendMessage(String action, int code, String msg) {
            Intent intent = new Intent(action);
            intent.putExtra("code", code);
            intent.putExtra("msg", msg);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        private String getValue(JSONObject jsonObject, String name) {
            if (null == jsonObject || TextUtils.isEmpty(name)) {
                return null;
            }
            String value = null;
            try {
                // getString throws for a missing key, unlike optString, so an absent field gives
                // null here instead of an empty string.
                value = jsonObject.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return value;
        }
    }

}
