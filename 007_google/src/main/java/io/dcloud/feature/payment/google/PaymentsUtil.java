/*
 * Builds the JSON request bodies for the Google Pay API and the PaymentsClient that sends them.
 * Small builders each produce one piece: a card or PayPal payment method, a tokenization
 * specification, or transaction info. getIsReadyToPayRequest and getPaymentDataRequest then wrap
 * those pieces in a top-level request that carries the API version fields. All values pass through
 * two helpers: check throws DCloudArgumentException for a required value that is null or an empty
 * string, and putOptionValue silently leaves out an optional one. The class holds no state, so
 * every call builds fresh objects.
 */
package io.dcloud.feature.payment.google;

import android.app.Activity;

import com.dcloud.android.annotation.NonNull;
import com.dcloud.android.annotation.Nullable;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.util.PdrUtil;

import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsUtil {

    /**
     * Each top-level request starts from a new object with apiVersion 2 and apiVersionMinor 0, so
     * requests built one after another never share or overwrite each other's fields.
     */
    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * The environment int goes straight into WalletOptions without any checks, and the returned
     * client is bound to the given activity.
     */
    public static PaymentsClient createPaymentsClient(Activity activity, int environment) {
        Wallet.WalletOptions walletOptions =
                new Wallet.WalletOptions.Builder().setEnvironment(environment).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * The single method object is wrapped in a one-element allowedPaymentMethods array. When
     * existingPaymentMethodRequired is null, the key is left out entirely. Optional.of means the
     * result is always present.
     */
    public static Optional<JSONObject> getIsReadyToPayRequest(JSONObject jsonObject,
                                                              Boolean existingPaymentMethodRequired) throws JSONException {
        JSONObject isReadyToPayRequest = getBaseRequest();
        isReadyToPayRequest.put("allowedPaymentMethods", new JSONArray().put(jsonObject));
        putOptionValue(isReadyToPayRequest, "existingPaymentMethodRequired",
                existingPaymentMethodRequired);
        return Optional.of(isReadyToPayRequest);
    }

    /**
     * Nests the merchant id as parameters.purchase_context.purchase_units[0].payee.merchant_id.
     * The tokenization type is DIRECT with no parameters. Unlike the card builders, merchantId is
     * not passed through check.
     */
    public static JSONObject getPaypalPaymentMethod(String merchantId) throws JSONException, DCloudArgumentException {
        JSONObject paypalPaymentMethod = new JSONObject();
        paypalPaymentMethod.put("type", "PAYPAL");

        JSONObject parameters = new JSONObject();
        JSONObject purchase_context = new JSONObject();
        JSONArray purchase_units = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        JSONObject payee = new JSONObject();
        payee.put("merchant_id", merchantId);
        jsonObject.put("payee", payee);
        purchase_units.put(jsonObject);

        purchase_context.put("purchase_units", purchase_units);

        parameters.put("purchase_context", purchase_context);

        paypalPaymentMethod.put("parameters", parameters);

        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type", "DIRECT");
        paypalPaymentMethod.put("tokenizationSpecification", tokenizationSpecification);
        return paypalPaymentMethod;
    }

    /**
     * Builds a CARD method with only the auth methods, card networks and optional billing block;
     * no tokenizationSpecification is added. An empty JSONArray passes check, because only null
     * and empty strings are rejected.
     */
    public static JSONObject getBaseCardPaymentMethod(JSONArray allowedAuthMethods, JSONArray allowedCardNetworks, Boolean billingAddressRequired, String billingAddressParametersFormat) throws JSONException, DCloudArgumentException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", check(allowedAuthMethods, "allowedCardAuthMethods"));
        parameters.put("allowedCardNetworks", check(allowedCardNetworks, "allowedCardNetworks"));
        // Both null and false skip the whole billing block. When the flag is true but format is
        // null or empty, billingAddressParameters is still added as an empty object.
        if (billingAddressRequired != null && billingAddressRequired) {
            parameters.put("billingAddressRequired", true);

            JSONObject billingAddressParameters = new JSONObject();
            putOptionValue(billingAddressParameters, "format", billingAddressParametersFormat);
            parameters.put("billingAddressParameters", billingAddressParameters);
        }

        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    /**
     * Adds the same required arrays and billing logic as getBaseCardPaymentMethod, plus three
     * optional card flags and a tokenizationSpecification.
     */
    public static JSONObject getCardPaymentMethod(
            JSONArray allowedAuthMethods, JSONArray allowedCardNetworks,
            Boolean allowPrepaidCards, Boolean allowCreditCards, Boolean assuranceDetailsRequired,
            Boolean billingAddressRequired, String billingAddressParametersFormat, Boolean phoneNumberRequired,
            String tokenizationSpecificationType, String gateway,
            String gatewayMerchantId, @Nullable String protocolVersion, @Nullable String publicKey,
            JSONObject buildTokenizationSpecification) throws JSONException, DCloudArgumentException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();

        parameters.put("allowedAuthMethods", check(allowedAuthMethods, "allowedCardAuthMethods"));
        parameters.put("allowedCardNetworks", check(allowedCardNetworks, "allowedCardNetworks"));
        // Each optional Boolean is written only when non-null, so false is sent explicitly while
        // null leaves the key out.
        putOptionValue(parameters, "allowPrepaidCards", allowPrepaidCards);
        putOptionValue(parameters, "allowCreditCards", allowCreditCards);
        putOptionValue(parameters, "assuranceDetailsRequired", assuranceDetailsRequired);

        // phoneNumberRequired is read only inside this block, so it has no effect unless
        // billingAddressRequired is true.
        if (billingAddressRequired != null && billingAddressRequired) {
            parameters.put("billingAddressRequired", true);

            JSONObject billingAddressParameters = new JSONObject();
            putOptionValue(billingAddressParameters, "format", billingAddressParametersFormat);
            putOptionValue(billingAddressParameters, "phoneNumberRequired", phoneNumberRequired);

            parameters.put("billingAddressParameters", billingAddressParameters);
        }
        cardPaymentMethod.put("parameters", parameters);
        // A caller-supplied buildTokenizationSpecification takes precedence. The type, gateway,
        // merchant id, protocolVersion and publicKey arguments are used only when PdrUtil.isEmpty
        // reports that object as empty.
        if (PdrUtil.isEmpty(buildTokenizationSpecification)) {
            // For example, "PAYMENT_GATEWAY" requires gateway and gatewayMerchantId, while
            // "DIRECT" requires protocolVersion and publicKey. Any other type string leaves
            // tokenizationSpecification unset.
            if (tokenizationSpecificationType.equals("PAYMENT_GATEWAY")) {
                cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification(tokenizationSpecificationType, gateway, gatewayMerchantId));
            } else if (tokenizationSpecificationType.equals("DIRECT")) {
                cardPaymentMethod.put("tokenizationSpecification", getDirectTokenizationSpecification(tokenizationSpecificationType, protocolVersion, publicKey));
            }
        } else {
            cardPaymentMethod.put("tokenizationSpecification", buildTokenizationSpecification);
        }
        return cardPaymentMethod;
    }

    /**
     * The anonymous JSONObject subclasses fill themselves in their instance initializers. A
     * failing check therefore throws out of the constructor, and nothing is returned. The checks
     * run in order: type, then gateway, then merchant id, so the exception names the first missing
     * value.
     */
    public static JSONObject getGatewayTokenizationSpecification(String tokenizationSpecificationType, String gateway, String gatewayMerchantId) throws JSONException, DCloudArgumentException {
        return new JSONObject() {
            {
                put("type", check(tokenizationSpecificationType, "tokenizationSpecificationType"));
                put(
                        "parameters",
                        new JSONObject() {
                            {
                                put("gateway", check(gateway, "gateway"));
                                put(
                                        "gatewayMerchantId",
                                        check(gatewayMerchantId, "gatewayMerchantId"));
                            }
                        });
            }
        };
    }

    /**
     * Built the same way as the gateway specification, with protocolVersion and publicKey as the
     * required parameters.
     */
    public static JSONObject getDirectTokenizationSpecification(String tokenizationSpecificationType, String protocolVersion, String publicKey) throws JSONException, DCloudArgumentException {
        return new JSONObject() {
            {
                put("type", check(tokenizationSpecificationType, "tokenizationSpecificationType"));
                put(
                        "parameters",
                        new JSONObject() {
                            {
                                put("protocolVersion", check(protocolVersion, "protocolVersion"));
                                put("publicKey", check(publicKey, "publicKey"));
                            }
                        });
            }
        };
    }

    /**
     * currencyCode, countryCode, totalPriceStatus and totalPrice are required. transactionId,
     * totalPriceLabel and checkoutOption are left out when null or empty. totalPrice is stored as
     * the string it was given, not as a number.
     */
    public static JSONObject getTransactionInfo(String currencyCode, String countryCode, String transactionId, String totalPriceStatus, String totalPrice, String totalPriceLabel, String checkoutOption) throws JSONException, DCloudArgumentException {
        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put("currencyCode", check(currencyCode, "currencyCode"));
        transactionInfo.put("countryCode", check(countryCode, "countryCode"));
        putOptionValue(transactionInfo, "transactionId", transactionId);
        transactionInfo.put("totalPriceStatus", check(totalPriceStatus, "totalPriceStatus"));
        transactionInfo.put("totalPrice", check(totalPrice, "totalPrice"));
        putOptionValue(transactionInfo, "totalPriceLabel", totalPriceLabel);
        putOptionValue(transactionInfo, "checkoutOption", checkoutOption);
        return transactionInfo;
    }


    /**
     * Puts the single card method into allowedPaymentMethods and attaches the prebuilt
     * transactionInfo object. merchantInfo is added only when merchantName is non-empty.
     */
    public static Optional<JSONObject> getPaymentDataRequest(JSONObject transactionInfo, JSONObject cardPaymentMethod, String merchantName, Boolean emailRequired, Boolean shippingAddressRequired, JSONArray allowedCountryCodes, Boolean shippingPhoneNumberRequired) throws JSONException, DCloudArgumentException {
        JSONObject paymentDataRequest = getBaseRequest();
        paymentDataRequest.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod));
        paymentDataRequest.put("transactionInfo", transactionInfo);
        if (!PdrUtil.isEmpty(merchantName)) {
            paymentDataRequest.put("merchantInfo", new JSONObject().put("merchantName", merchantName));
        }
        putOptionValue(paymentDataRequest, "emailRequired", emailRequired);
        putOptionValue(paymentDataRequest, "shippingAddressRequired", shippingAddressRequired);
        // The shipping block is created when either value is non-null. For example,
        // allowedCountryCodes null and shippingPhoneNumberRequired false produce
        // {"phoneNumberRequired":false}. An empty JSONArray is still written, because
        // putOptionValue skips only null and empty strings.
        if (allowedCountryCodes != null || shippingPhoneNumberRequired != null) {
            JSONObject shippingAddressParameters = new JSONObject();
            putOptionValue(shippingAddressParameters, "allowedCountryCodes", allowedCountryCodes);
            putOptionValue(shippingAddressParameters, "phoneNumberRequired", shippingPhoneNumberRequired);
            paymentDataRequest.put("shippingAddressParameters", shippingAddressParameters);
        }

        // Optional.of always yields a present value; a missing required field surfaces as a thrown
        // exception rather than an empty Optional.
        return Optional.of(paymentDataRequest);
    }

    // Required value: null or an empty string raises error 643
    private static <T> T check(T param, String paramName) throws DCloudArgumentException {
        // The error message is the parameter name, a space, and a localized string read from the
        // application context.
        if (param == null) {
            throw new DCloudArgumentException(DCloudArgumentException.PARAM_REQUIRED, paramName + " " + DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_required));
        }
        // Only String values are tested for emptiness; JSONArray, JSONObject and Boolean values
        // pass as long as they are non-null.
        if (param instanceof String) {
            if (PdrUtil.isEmpty(param)) {
                throw new DCloudArgumentException(DCloudArgumentException.PARAM_REQUIRED, paramName + " " + DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_googole_pay_error_required));
            }
        }
        return param;
    }

    // Optional value: skipped when null or an empty string
    private static <T> void putOptionValue(@NonNull JSONObject target, String key, T value) throws JSONException {
        if (value == null) {
            return;
        }
        // For example, Boolean.FALSE and an empty JSONArray are both written, while null and ""
        // are dropped without error.
        if (value instanceof String) {
            if (PdrUtil.isEmpty(value)) {
                return;
            }
        }
        target.put(key, value);
    }
}
