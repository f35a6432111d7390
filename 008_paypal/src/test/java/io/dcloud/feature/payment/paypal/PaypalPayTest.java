/*
 * Robolectric tests that send a paypal payment request through the host's payment feature and read
 * the callback script it gives the webview. PayPalCheckout's static nextAnswer decides how the
 * checkout ends, and its config is read back after a checkout.
 */
package io.dcloud.feature.payment.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.paypal.checkout.PayPalCheckout;

import io.dcloud.host.HostActivity;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaypalPayTest {
    /**
     * A loose JSON statement with single quotes and unquoted keys; tests edit a copy of it to drop
     * a key.
     */
    private static final String ORDER = "{clientId:'c1',orderId:'O-7',userAction:'paynow',currency:'usd',environment:'sandbox'}";
    private HostActivity host;

    @Before
    public void start() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** The page's request through the payment framework; answers the callback script. */
    private String request(String statement) {
        // The arguments are the channel id, the statement and the callback id; the answer is the
        // newest script in the webview's list.
        host.getFeatureManager().execute(host.getWebview(), "payment", "request", new JSONArray().put("paypal").put(statement).put("cb"));
        List<String> scripts = host.getWebview().scripts;
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void approvedCheckoutAnswersTheOrderId() {
        PayPalCheckout.nextAnswer = PayPalCheckout.Answer.APPROVE;
        // Status 1 carries the channel and the order id as rawdata.
        assertEquals("window.__dcloud_callback&&__dcloud_callback(\"cb\",1,"
                + "{\"channel\":{\"id\":\"paypal\",\"description\":\"PayPal\"},\"rawdata\":\"{orderId:O-7}\"},false);", request(ORDER));
        assertEquals("io.dcloud.host://paypalpay", PayPalCheckout.config.getReturnUrl());
    }

    @Test
    public void resultCodes() {
        // Failures answer status 9 with a code: -2 for a cancel, -100 naming the order for a
        // checkout error, and -7 both for a missing clientId and for text that is not JSON.
        assertTrue(request(ORDER).contains("\"cb\",9,{\"code\":-2,\"message\":\"User cancelled\"}"));
        PayPalCheckout.nextAnswer = PayPalCheckout.Answer.ERROR;
        assertTrue(request(ORDER).contains("\"cb\",9,{\"code\":-100,\"message\":\"Checkout of order O-7 failed\"}"));
        assertTrue(request(ORDER.replace("clientId", "client")).contains("\"cb\",9,{\"code\":-7,"));
        assertTrue(request("{bad").contains("\"cb\",9,{\"code\":-7,"));
    }
}
