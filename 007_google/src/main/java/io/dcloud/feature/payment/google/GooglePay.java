/*
 * Exposes Google Pay as a payment channel by reading a JSON statement from the web layer field by
 * field, with type and allowed-value checks, then turning it into Google Pay request JSON through
 * PaymentsUtil and sending it through a PaymentsClient. isReadyToPay answers a web callback with
 * an availability flag. request first checks readiness, then opens the payment sheet and reports
 * the outcome to mListener when the activity result arrives. The paymentsClient field is shared
 * state: it is rebuilt from the statement's environment on each call and must be set before any
 * readiness or payment task starts. Validation failures surface as DCloudArgumentException and
 * become error code -1.
 */
package io.dcloud.feature.payment.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.payment.AbsPaymentChannel;
import io.dcloud.feature.payment.PaymentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay extends AbsPaymentChannel {
    private static final String TAG = "GooglePay";
    /**
     * Request code handed to AutoResolveHelper when the sheet opens; registerResult reacts only to
     * activity results carrying this same value, so both must stay in sync.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 888;
    /**
     * Created in getPaymentMethod or request from the statement's environment value and replaced
     * on every call, so an earlier client is dropped.
     */
    private PaymentsClient paymentsClient;

    /**
     * Decides whether fetchField and fetchListField throw when a field is absent (REQUIRED) or
     * just return null (OPTION).
     */
    private enum PARAM_TYPE {
        OPTION,
        REQUIRED
    }

    @Override
    public void init(Context context) {
        super.init(context);
        id = "google-pay";
        description = DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_plugin_name);
        // The channel reports itself ready right after init, without any service installation
        // step.
        serviceReady = true;
    }

    protected void installService() {

    }

    /**
     * Answers callbackId with a string such as {isReady:true}. A null payment method and a failed
     * readiness task both answer {isReady:false} with OK status; only malformed JSON or invalid
     * arguments produce an ERROR callback.
     */
    protected void isReadyToPay(String pStatement, final String callbackId) {
        JSONObject paymentMethod = null;
        Optional<JSONObject> isReadyToPayJson = Optional.empty();
        // %b renders a null Boolean as false, so a successful task with a null result still yields
        // {isReady:false}.
        final String format = "{isReady:%b}";
        try {
            JSONObject statement = new JSONObject(pStatement);
            // Must run before paymentsClient is used below, because it sets paymentsClient from
            // the statement's environment.
            paymentMethod = getPaymentMethod(pStatement);
            if (paymentMethod == null) {
                JSUtil.execCallback(mWebview, callbackId, String.format(format, false), JSUtil.OK, true, false);
                return;
            }
            // Optional; when absent, null is passed on to PaymentsUtil.
            Boolean existingPaymentMethodRequired = fetchField(statement, "existingPaymentMethodRequired", PARAM_TYPE.OPTION, Boolean.class, null);
            isReadyToPayJson = PaymentsUtil.getIsReadyToPayRequest(paymentMethod, existingPaymentMethodRequired);
            IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());
            Task<Boolean> task = paymentsClient.isReadyToPay(request);
            // Registered with the webview's activity, so the callback is tied to that activity's
            // lifecycle.
            task.addOnCompleteListener(mWebview.getActivity(), new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        JSUtil.execCallback(mWebview, callbackId, String.format(format, task.getResult()), JSUtil.OK, true, false);
                    } else {
                        JSUtil.execCallback(mWebview, callbackId, String.format(format, false), JSUtil.OK, true, false);
                    }
                }
            });
        } catch (JSONException | DCloudArgumentException e) {
            // Example: a missing "environment" yields the message "environment " followed by the
            // localized required-text, wrapped with code -1.
            String error_msg = DOMException.toJSON(-1, e.getMessage());
            JSUtil.execCallback(mWebview, callbackId, error_msg, JSUtil.ERROR, true, false);
        }
    }

    /**
     * Builds the allowed payment method JSON used for readiness checks: CARD gives the base card
     * method (auth methods, networks, optional billing address), and PAYPAL gives the method for
     * merchantId. Returns null when a required value comes back empty, and throws
     * DCloudArgumentException for missing, mistyped or out-of-range fields.
     */
    private JSONObject getPaymentMethod(String pStatement) throws JSONException, DCloudArgumentException {
        JSONObject paymentMethod = null;
        JSONObject statement = new JSONObject(pStatement);
        // environment must be an Integer equal to 1 or 3; another integer throws
        // PARAM_NOT_IN_SCOPE, and a non-Integer value such as 1.5 (parsed as Double) throws
        // PARAM_TYPE_ERROR.
        Integer environment = fetchField(statement, "environment", PARAM_TYPE.REQUIRED, Integer.class, new Integer[]{1, 3});
        if (PdrUtil.isEmpty(environment)) {
            return null;
        }
        // Side effect that isReadyToPay relies on: the client is replaced here before the method
        // JSON is built.
        paymentsClient = PaymentsUtil.createPaymentsClient(mWebview.getActivity(), environment);

        // Matching is exact and case-sensitive, so "card" is rejected as out of scope.
        String paymentMethodType = fetchField(statement, "paymentMethodType", PARAM_TYPE.REQUIRED, String.class, new String[]{"CARD", "PAYPAL"});
        if (paymentMethodType == null) {
            return null;
        }

        if (paymentMethodType.equals("CARD")) {
            // Each element must be a String from the listed values; an empty or missing array
            // throws PARAM_REQUIRED.
            List<String> allowedAuthMethods = fetchListField(statement, "allowedAuthMethods", PARAM_TYPE.REQUIRED, String.class, new String[]{"PAN_ONLY", "CRYPTOGRAM_3DS"});
            List<String> allowedCardNetworks = fetchListField(statement, "allowedCardNetworks", PARAM_TYPE.REQUIRED, String.class, new String[]{"AMEX", "DISCOVER", "JCB", "MASTERCARD", "VISA"});
            Boolean billingAddressRequired = fetchField(statement, "billingAddressRequired", PARAM_TYPE.OPTION, Boolean.class, null);
            String billingAddressParametersFormat = fetchField(statement, "billingAddressParametersFormat", PARAM_TYPE.OPTION, String.class, new String[]{"FULL", "MIN"});

            paymentMethod = PaymentsUtil.getBaseCardPaymentMethod(new JSONArray(allowedAuthMethods), new JSONArray(allowedCardNetworks), billingAddressRequired, billingAddressParametersFormat);
        } else {
            String merchantId = fetchField(statement, "merchantId", PARAM_TYPE.REQUIRED, String.class, null);
            paymentMethod = PaymentsUtil.getPaypalPaymentMethod(merchantId);
        }

        return paymentMethod;
    }

    /**
     * Runs the full payment. It validates the statement, builds transaction info, the payment data
     * request and a readiness request, asks Google Pay whether the device can pay, and only then
     * opens the payment sheet. Argument problems go to mListener.onError with -1, and an
     * unsupported device or failed readiness task with -100. The final outcome arrives later
     * through registerResult.
     */
    protected void request(String pStatement) {
        JSONObject paymentMethod = null;
        Optional<JSONObject> paymentDataRequest = Optional.empty();
        JSONObject transactionInfo = null;
        Optional<JSONObject> isReadyToPayJson = Optional.empty();
        try {
            JSONObject statement = new JSONObject(pStatement);
            Integer environment = fetchField(statement, "environment", PARAM_TYPE.REQUIRED, Integer.class, new Integer[]{1, 3});
            if (PdrUtil.isEmpty(environment)) {
                return;
            }
            paymentsClient = PaymentsUtil.createPaymentsClient(mWebview.getActivity(), environment);

            String paymentMethodType = fetchField(statement, "paymentMethodType", PARAM_TYPE.REQUIRED, String.class, new String[]{"CARD", "PAYPAL"});
            if (paymentMethodType == null) {
                return;
            }

            if (paymentMethodType.equals("CARD")) {
                List<String> allowedAuthMethods = fetchListField(statement, "allowedAuthMethods", PARAM_TYPE.REQUIRED, String.class, new String[]{"PAN_ONLY", "CRYPTOGRAM_3DS"});
                List<String> allowedCardNetworks = fetchListField(statement, "allowedCardNetworks", PARAM_TYPE.REQUIRED, String.class, new String[]{"AMEX", "DISCOVER", "JCB", "MASTERCARD", "VISA"});
                Boolean allowPrepaidCards = fetchField(statement, "allowPrepaidCards", PARAM_TYPE.OPTION, Boolean.class, null);
                Boolean allowCreditCards = fetchField(statement, "allowCreditCards", PARAM_TYPE.OPTION, Boolean.class, null);
                Boolean assuranceDetailsRequired = fetchField(statement, "assuranceDetailsRequired", PARAM_TYPE.OPTION, Boolean.class, null);
                Boolean billingAddressRequired = fetchField(statement, "billingAddressRequired", PARAM_TYPE.OPTION, Boolean.class, null);
                String billingAddressParametersFormat = fetchField(statement, "billingAddressParametersFormat", PARAM_TYPE.OPTION, String.class, new String[]{"FULL", "MIN"});
                Boolean phoneNumberRequired = fetchField(statement, "phoneNumberRequired", PARAM_TYPE.OPTION, Boolean.class, null);

                String tokenizationSpecificationType = null;
                String gateway = null;
                String gatewayMerchantId = null;
                String protocolVersion = null;
                String publicKey = null;

                // When the caller supplies a ready tokenization object, the flat tokenization
                // fields are not read and stay null; PaymentsUtil receives both, with the object
                // passed through as given.
                JSONObject buildTokenizationSpecification = statement.optJSONObject("buildTokenizationSpecification");
                if (PdrUtil.isEmpty(buildTokenizationSpecification)) {
                    // Read only when no tokenization object is given: PAYMENT_GATEWAY then needs
                    // gateway and gatewayMerchantId, and DIRECT needs protocolVersion and
                    // publicKey.
                    tokenizationSpecificationType = fetchField(statement, "tokenizationSpecificationType",
                            PARAM_TYPE.REQUIRED, String.class, new String[]{"PAYMENT_GATEWAY", "DIRECT"});
                    if (tokenizationSpecificationType == null) {
                        return;
                    }

                    if (tokenizationSpecificationType.equals("PAYMENT_GATEWAY")) {
                        gateway = fetchField(statement, "gateway", PARAM_TYPE.REQUIRED, String.class, null);
                        gatewayMerchantId = fetchField(statement, "gatewayMerchantId", PARAM_TYPE.REQUIRED, String.class, null);
                    } else if (tokenizationSpecificationType.equals("DIRECT")) {
                        protocolVersion = fetchField(statement, "protocolVersion", PARAM_TYPE.REQUIRED, String.class, null);
                        publicKey = fetchField(statement, "publicKey", PARAM_TYPE.REQUIRED, String.class, null);
                    }
                }
                paymentMethod = PaymentsUtil.getCardPaymentMethod(new JSONArray(allowedAuthMethods), new JSONArray(allowedCardNetworks), allowPrepaidCards, allowCreditCards, assuranceDetailsRequired, billingAddressRequired, billingAddressParametersFormat, phoneNumberRequired, tokenizationSpecificationType, gateway, gatewayMerchantId, protocolVersion, publicKey, buildTokenizationSpecification);
            } else {
                String merchantId = fetchField(statement, "merchantId", PARAM_TYPE.REQUIRED, String.class, null);
                paymentMethod = PaymentsUtil.getPaypalPaymentMethod(merchantId);
            }

            // currencyCode, totalPriceStatus and totalPrice are required. totalPrice must be a
            // JSON string such as "10.00"; a JSON number there throws PARAM_TYPE_ERROR.
            String currencyCode = fetchField(statement, "currencyCode", PARAM_TYPE.REQUIRED, String.class, null);
            String countryCode = fetchField(statement, "countryCode", PARAM_TYPE.OPTION, String.class, null);
            String transactionId = fetchField(statement, "transactionId", PARAM_TYPE.OPTION, String.class, null);
            String totalPriceStatus = fetchField(statement, "totalPriceStatus", PARAM_TYPE.REQUIRED, String.class, new String[]{"NOT_CURRENTLY_KNOWN", "ESTIMATED", "FINAL"});
            String totalPrice = fetchField(statement, "totalPrice", PARAM_TYPE.REQUIRED, String.class, null);
            String totalPriceLabel = fetchField(statement, "totalPriceLabel", PARAM_TYPE.OPTION, String.class, null);
            String checkoutOption = fetchField(statement, "checkoutOption", PARAM_TYPE.OPTION, String.class, new String[]{"DEFAULT", "COMPLETE_IMMEDIATE_PURCHASE"});
            transactionInfo = PaymentsUtil.getTransactionInfo(currencyCode, countryCode, transactionId, totalPriceStatus, totalPrice, totalPriceLabel, checkoutOption);

            String merchantName = fetchField(statement, "merchantName", PARAM_TYPE.OPTION, String.class, null);
            Boolean emailRequired = fetchField(statement, "emailRequired", PARAM_TYPE.OPTION, Boolean.class, null);
            Boolean shippingAddressRequired = fetchField(statement, "shippingAddressRequired", PARAM_TYPE.OPTION, Boolean.class, null);
            Boolean shippingPhoneNumberRequired = fetchField(statement, "shippingPhoneNumberRequired", PARAM_TYPE.OPTION, Boolean.class, null);
            // Optional list with no fixed scope, so any strings pass; a missing or empty array
            // gives null.
            List<String> allowedCountryCodes = fetchListField(statement, "allowedCountryCodes", PARAM_TYPE.OPTION, String.class, null);
            paymentDataRequest = PaymentsUtil.getPaymentDataRequest(transactionInfo,
                    paymentMethod, merchantName, emailRequired, shippingAddressRequired, new JSONArray(allowedCountryCodes), shippingPhoneNumberRequired);

            Boolean existingPaymentMethodRequired = fetchField(statement, "existingPaymentMethodRequired", PARAM_TYPE.OPTION, Boolean.class, null);
            // Built from the same paymentMethod as the payment request, so the readiness check
            // tests the method the sheet will offer.
            isReadyToPayJson = PaymentsUtil.getIsReadyToPayRequest(paymentMethod, existingPaymentMethodRequired);


        } catch (JSONException e) {
            // JSONException comes from parsing the statement or from reading array elements in
            // fetchListField.
            mListener.onError(-1, e.getMessage());
            return;
        } catch (DCloudArgumentException e) {
            // e.msg holds the same text getMessage would return, built by fetchField,
            // fetchListField or validate.
            mListener.onError(-1, e.msg);
            return;
        }
        // An empty Optional from PaymentsUtil is reported as unsupported with code -100, not as an
        // argument error.
        if (!isReadyToPayJson.isPresent()) {
            String errorMsg = DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_not_support);
            mListener.onError(-100, errorMsg);
            return;
        }

        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());
        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        // Copied to a final local so the anonymous listener can capture it; paymentDataRequest
        // itself is reassigned inside the try block and so cannot be captured.
        final Optional<JSONObject> finalPaymentDataRequest = paymentDataRequest;
        task.addOnCompleteListener(mWebview.getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // A device that can't pay is reported as unsupported, and no sheet opens.
                    if (!Boolean.TRUE.equals(task.getResult())) {
                        mListener.onError(-100, DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_not_support));
                        return;
                    }
                    // The listener must be registered before startPay so the payment sheet's
                    // activity result is caught. It removes itself once that result arrives.
                    registerResult();
                    PaymentDataRequest request = PaymentDataRequest.fromJson(finalPaymentDataRequest.get().toString());
                    startPay(request);
                } else {
                    // The exception's message is passed on as is, with code -100.
                    Exception exception = task.getException();
                    mListener.onError(-100, exception.getMessage());
                }
            }
        });
    }

    /**
     * Listens for the payment sheet's activity result. Only a result whose request code is
     * LOAD_PAYMENT_DATA_REQUEST_CODE unregisters the listener and is mapped to mListener:
     * RESULT_OK gives success with the payment data JSON, RESULT_CANCELED gives error -2 with the
     * user-cancel message, and AutoResolveHelper.RESULT_ERROR gives error -100 with the status
     * text.
     */
    private void registerResult() {
        mWebview.obtainApp().registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType pEventType, Object pArgs) {
                // The onActivityResult arguments arrive as requestCode, resultCode and the result
                // Intent, in that order.
                Object[] args = (Object[]) pArgs;
                int requestCode = (Integer) args[0];
                int resultCode = (Integer) args[1];
                Intent data = (Intent) args[2];
                if ((pEventType == SysEventType.onActivityResult) && (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE)) {
                    // Unregistered before handling, so a later result with the same code is no
                    // longer handled by this listener.
                    mWebview.obtainApp().unregisterSysEventListener(this, SysEventType.onActivityResult);
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            PaymentResult result = new PaymentResult(GooglePay.this);
                            PaymentData paymentData = PaymentData.getFromIntent(data);
                            // rawDataJson carries the PaymentData JSON string for the web side.
                            result.rawDataJson = paymentData.toJson();
                            mListener.onSuccess(result);
                            break;
                        case Activity.RESULT_CANCELED:
                            mListener.onError(-2, DOMException.MSG_USER_CANCEL);
                            break;
                        case AutoResolveHelper.RESULT_ERROR:
                            Status status = AutoResolveHelper.getStatusFromIntent(data);
                            mListener.onError(-100, status.toString());
                            break;
                    }

                }
                return false;
            }
        }, ISysEventListener.SysEventType.onActivityResult);
    }

    /**
     * AutoResolveHelper runs the loadPaymentData task and, when user interaction is needed, shows
     * the sheet on the webview's activity; the outcome is delivered to onActivityResult with
     * LOAD_PAYMENT_DATA_REQUEST_CODE. A null request starts nothing.
     */
    private void startPay(PaymentDataRequest request) {
        if (request != null) {
            AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request), mWebview.getActivity(), LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    /**
     * Reads one field and checks it. A null value means absent: REQUIRED throws PARAM_REQUIRED and
     * OPTION returns null. Otherwise the value's runtime class must equal clz exactly, and then
     * validate checks it against scope. Example: {"paymentMethodType":"PAYPAL"} with scope
     * {"CARD","PAYPAL"} returns "PAYPAL", while {"paymentMethodType":1} throws PARAM_TYPE_ERROR.
     */
    private <T> T fetchField(@NonNull JSONObject target, @NonNull String fieldName, PARAM_TYPE type, Class<T> clz, T[] scope) throws DCloudArgumentException {

        // The unchecked cast converts nothing; the class comparison below enforces the type. An
        // explicit JSON null comes back as JSONObject.NULL rather than null, so it fails the type
        // check instead of counting as absent.
        T t = (T) target.opt(fieldName);
        if (t == null) {
            if (type == PARAM_TYPE.REQUIRED) {
                throw new DCloudArgumentException(DCloudArgumentException.PARAM_REQUIRED, fieldName + " " +
                        DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_required));
            }

            return null;
        }
        if (!t.getClass().getName().equals(clz.getName())) {
            throw new DCloudArgumentException(DCloudArgumentException.PARAM_TYPE_ERROR, fieldName + " " +
                    DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_param_type_error));
        }

        return validate(fieldName, t, scope);
    }

    /**
     * Applies the same rules to each element of an array field, and a missing or zero-length array
     * counts as absent. Example: ["VISA","AMEX"] with the network scope returns both, while
     * ["VISA", 5] throws PARAM_TYPE_ERROR at the second element.
     */
    private <T> List<T> fetchListField(@NonNull JSONObject target, @NonNull String fieldName, PARAM_TYPE type, Class<T> clz, T[] scope) throws JSONException, DCloudArgumentException {

        JSONArray array = target.optJSONArray(fieldName);

        if (array == null || array.length() == 0) {
            if (type == PARAM_TYPE.REQUIRED) {
                throw new DCloudArgumentException(DCloudArgumentException.PARAM_REQUIRED, fieldName + " " +
                        DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_required));
            }
            return null;
        }

        List<T> result = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            T t = (T) array.get(i);
            if (!t.getClass().getName().equals(clz.getName())) {
                throw new DCloudArgumentException(DCloudArgumentException.PARAM_TYPE_ERROR, fieldName + " " +
                        DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_param_type_error));
            }
            result.add(validate(fieldName, t, scope));
        }


        return result;
    }

    /**
     * Returns target unchanged when scope is null or empty, meaning any value is allowed.
     * Otherwise target must equal a scope entry by equals, or PARAM_NOT_IN_SCOPE is thrown.
     * Example: Integer 3 against {1, 3} matches, and 2 throws.
     */
    private <T> T validate(@NonNull String fieldName, @NonNull T target, T[] scope) throws DCloudArgumentException {

        if (scope == null || scope.length == 0) {
            return target;
        }
        boolean isFind = false;

        for (T t : scope) {
            if (target.equals(t)) {
                isFind = true;
                break;
            }
        }

        if (!isFind) {
            throw new DCloudArgumentException(DCloudArgumentException.PARAM_NOT_IN_SCOPE, fieldName + " " +
                    DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_not_in_scope));
        }

        return target;
    }
}
