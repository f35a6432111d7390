package io.dcloud.feature.payment.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentsClient;

import io.dcloud.host.HostActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * Deliberately left open: each test appends its own fields and the closing brace. Single
     * quotes and unquoted keys rely on JSONObject's lenient parsing.
     */
    private static final String CARD = "{environment:3,paymentMethodType:'CARD',allowedAuthMethods:['PAN_ONLY'],"
            + "allowedCardNetworks:['VISA'],currencyCode:'USD',countryCode:'US',totalPriceStatus:'FINAL',totalPrice:'10.50'";
    private HostActivity host;

    @Before
    public void start() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // lastRequest is static and shared by all tests, so it is reset here; otherwise the "no
        // request sent" check could see an earlier test's request.
        PaymentsClient.lastRequest = null;
    }

    /** The page's call through the payment framework; answers the callback script. */
    private String call(String action, String statement) throws Exception {
        // Payment arguments go in the order service id, statement object, then callback id, which
        // differs from the oauth order.
        JSONArray args = new JSONArray().put("google-pay").put(new JSONObject(statement)).put("cb");
        host.getFeatureManager().execute(host.getWebview(), "payment", action, args);
        // Answers are posted to the main looper, so it is run before reading scripts.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = host.getWebview().scripts;
        // Returns the newest script, or null when the call has answered nothing yet.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    private JSONObject sentRequest() throws Exception {
        return new JSONObject(PaymentsClient.lastRequest);
    }

    @Test
    public void isReadyToPayAnswersTheCallback() throws Exception {
        assertEquals("window.__dcloud_callback&&__dcloud_callback(\"cb\",1,{isReady:true},false);",
                call("isReadyToPay", CARD + "}"));
        // existingPaymentMethodRequired:true turns the same card into isReady:false.
        assertEquals("window.__dcloud_callback&&__dcloud_callback(\"cb\",1,{isReady:false},false);",
                call("isReadyToPay", CARD + ",existingPaymentMethodRequired:true}"));
    }

    @Test
    public void isReadyToPayReportsBadStatementsWithMinusOne() throws Exception {
        // The statement here is the unparsable text "{bad", which still gets a -1 answer instead
        // of an exception.
        host.getFeatureManager().execute(host.getWebview(), "payment", "isReadyToPay", new JSONArray("['google-pay','{bad','cb']"));
        assertTrue(host.getWebview().scripts.get(0).contains("\"cb\",9,{\"code\":-1,"));
        // environment 2 is outside the accepted values, while 3 in CARD is accepted.
        assertTrue(call("isReadyToPay", "{environment:2}").contains("{\"code\":-1,\"message\":\"environment is not one of the allowed values\"}"));
    }

    @Test
    public void requestBuildsTheGooglePayRequestAndTheSheetEndsCancelled() throws Exception {
        String script = call("request", CARD + ",tokenizationSpecificationType:'PAYMENT_GATEWAY',gateway:'example',gatewayMerchantId:'m1',merchantName:'Shop'}");
        // With no sheet result set, the sheet ends cancelled (-2, "User cancelled"), yet the
        // request was already sent and can be inspected.
        assertTrue(script, script.contains("\"cb\",9,{\"code\":-2,\"message\":\"User cancelled\"}"));
        JSONObject sent = sentRequest();
        JSONObject method = sent.getJSONArray("allowedPaymentMethods").getJSONObject(0);
        // The gateway fields end up as the PAYMENT_GATEWAY tokenization parameters.
        assertEquals("{\"type\":\"PAYMENT_GATEWAY\",\"parameters\":{\"gateway\":\"example\",\"gatewayMerchantId\":\"m1\"}}",
                method.getJSONObject("tokenizationSpecification").toString());
        assertEquals("[\"VISA\"]", method.getJSONObject("parameters").getJSONArray("allowedCardNetworks").toString());
        assertEquals("10.50", sent.getJSONObject("transactionInfo").getString("totalPrice"));
        assertEquals("Shop", sent.getJSONObject("merchantInfo").getString("merchantName"));
    }

    @Test
    public void sheetResultsReachTheCallback() throws Exception {
        String statement = CARD + ",tokenizationSpecificationType:'DIRECT',protocolVersion:'ECv2',publicKey:'k'}";
        // The sheet's next outcome is set before the call that opens it.
        AutoResolveHelper.nextResult = Activity.RESULT_OK;
        AutoResolveHelper.nextData = "{\"apiVersion\":2}";
        String paid = call("request", statement);
        // The sheet's data is returned as rawdata, a JSON string with its quotes escaped, next to
        // the channel id and description.
        assertTrue(paid, paid.contains("\"cb\",1,{\"channel\":{\"id\":\"google-pay\",\"description\":\"Google Pay\"},\"rawdata\":\"{\\\"apiVersion\\\":2}\"}"));
        AutoResolveHelper.nextResult = AutoResolveHelper.RESULT_ERROR;
        AutoResolveHelper.nextData = "declined";
        // RESULT_ERROR answers -100 on the same callback.
        assertTrue(call("request", statement).contains("\"cb\",9,{\"code\":-100,"));
        // One script for each of the two requests, so neither sheet result was answered twice.
        assertEquals(2, host.getWebview().scripts.size());
    }

    @Test
    public void fieldsAreCheckedForPresenceTypeAndScope() throws Exception {
        String gateway = ",tokenizationSpecificationType:'PAYMENT_GATEWAY',gateway:'g',gatewayMerchantId:'m'";
        // The four cases: a missing currencyCode, a number where text is needed, a card network
        // that does not match case, and DIRECT without protocolVersion.
        assertTrue(call("request", CARD.replace("currencyCode:'USD',", "") + gateway + "}")
                .contains("{\"code\":-1,\"message\":\"currencyCode is required\"}"));
        assertTrue(call("request", CARD.replace("'10.50'", "10.5") + gateway + "}")
                .contains("{\"code\":-1,\"message\":\"totalPrice has the wrong type\"}"));
        assertTrue(call("request", CARD.replace("'VISA'", "'visa'") + gateway + "}")
                .contains("{\"code\":-1,\"message\":\"allowedCardNetworks is not one of the allowed values\"}"));
        assertTrue(call("request", CARD + ",tokenizationSpecificationType:'DIRECT',publicKey:'k'}")
                .contains("{\"code\":-1,\"message\":\"protocolVersion is required\"}"));
        // No request was recorded, so validation rejects a statement before anything is sent.
        assertEquals(null, PaymentsClient.lastRequest);
    }

    @Test
    public void tokenizationIsDirectOrAGivenSpecification() throws Exception {
        call("request", CARD + ",tokenizationSpecificationType:'DIRECT',protocolVersion:'ECv2',publicKey:'k'}");
        assertEquals("{\"type\":\"DIRECT\",\"parameters\":{\"protocolVersion\":\"ECv2\",\"publicKey\":\"k\"}}", sentRequest()
                .getJSONArray("allowedPaymentMethods").getJSONObject(0).getJSONObject("tokenizationSpecification").toString());
        // buildTokenizationSpecification is sent as given, even with a type the DIRECT and gateway
        // forms do not use.
        call("request", CARD + ",buildTokenizationSpecification:{type:'OWN'}}");
        assertEquals("{\"type\":\"OWN\"}", sentRequest()
                .getJSONArray("allowedPaymentMethods").getJSONObject(0).getJSONObject("tokenizationSpecification").toString());
    }

    @Test
    public void optionalValuesAreLeftOutUnlessGiven() throws Exception {
        String gateway = ",tokenizationSpecificationType:'PAYMENT_GATEWAY',gateway:'g',gatewayMerchantId:'m'";
        call("request", CARD + gateway + "}");
        JSONObject sent = sentRequest();
        JSONObject parameters = sent.getJSONArray("allowedPaymentMethods").getJSONObject(0).getJSONObject("parameters");
        // Optional fields the statement leaves out are left out of the request rather than sent
        // with defaults.
        assertFalse(sent.has("merchantInfo") || sent.has("emailRequired") || sent.has("shippingAddressRequired"));
        assertFalse(parameters.has("allowPrepaidCards") || parameters.has("billingAddressRequired"));
        assertFalse(sent.getJSONObject("transactionInfo").has("totalPriceLabel"));
        call("request", CARD + gateway + ",emailRequired:false,billingAddressRequired:true,billingAddressParametersFormat:'MIN'}");
        sent = sentRequest();
        // A given false is still sent, so the check is for presence, not truth.
        assertEquals(false, sent.get("emailRequired"));
        // billingAddressParametersFormat becomes a billingAddressParameters object holding that
        // format.
        assertEquals("{\"format\":\"MIN\"}", sent.getJSONArray("allowedPaymentMethods").getJSONObject(0)
                .getJSONObject("parameters").getJSONObject("billingAddressParameters").toString());
    }
}
