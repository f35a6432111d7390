/*
 * Robolectric tests for the stripe channel. A page request goes through the host's payment
 * feature, which starts a TransparentActivity; the test builds that activity from the started
 * intent and idles the main looper so its work runs. PaymentSheet's static nextResult decides the
 * outcome and lastConfiguration shows what the sheet was given, while answers are read from the
 * scripts the webview received.
 */
package io.dcloud.feature.payment.stripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;

import io.dcloud.host.HostActivity;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StripePayTest {
    /**
     * Left without its closing brace so each test can append fields before closing it.
     */
    private static final String PAY = "{publishKey:'pk_test',paymentIntent:'pi_1',merchantName:'Shop'";
    private HostActivity host;

    @Before
    public void start() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** The page's request through the payment framework, then the system runs the activity it starts. */
    private ActivityController<TransparentActivity> request(String statement) {
        host.getFeatureManager().execute(host.getWebview(), "payment", "request", new JSONArray().put("stripe").put(statement).put("cb"));
        // The activity the feature asked for, taken from the application's queue of started
        // activities.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<TransparentActivity> activity = Robolectric.buildActivity(TransparentActivity.class, started).setup();
        // Runs the work posted to the main looper before the test reads any script.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The newest script the webview was given.
     */
    private String lastScript() {
        List<String> scripts = host.getWebview().scripts;
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void completedSheetAnswersThePaymentIntent() {
        PaymentSheet.nextResult = new PaymentSheetResult.Completed();
        ActivityController<TransparentActivity> activity = request(PAY + "}");
        assertEquals("window.__dcloud_callback&&__dcloud_callback(\"cb\",1,"
                + "{\"channel\":{\"id\":\"stripe\",\"description\":\"Stripe\"},\"rawdata\":\"{paymentIntent:pi_1}\"},false);", lastScript());
        // A completed sheet answers status 1 with the paymentIntent as rawdata, and the activity
        // closes itself.
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void resultCodesAndTheReceiverLeavesWithItsActivity() {
        // Each request's activity is destroyed after it answers. The first request expects cancel,
        // code -2, and a failed sheet answers -100 with the exception's message.
        request(PAY + "}").destroy();
        assertTrue(lastScript().contains("\"cb\",9,{\"code\":-2,\"message\":\"User cancelled\"}"));
        PaymentSheet.nextResult = new PaymentSheetResult.Failed(new Exception("card declined"));
        request(PAY + "}").destroy();
        assertTrue(lastScript().contains("\"cb\",9,{\"code\":-100,\"message\":\"card declined\"}"));
        // Without publishKey the request fails with -7 and the activity finishes on its own.
        ActivityController<TransparentActivity> missing = request("{paymentIntent:'pi_1'}");
        assertTrue(lastScript().contains("\"cb\",9,{\"code\":-7,"));
        assertTrue(missing.get().isFinishing());
        missing.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Three requests give three scripts. A PAY_SUCCESS local broadcast sent after the
        // activities are destroyed adds no script, which shows the receiver left with its
        // activity.
        assertEquals(3, host.getWebview().scripts.size());
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("PAY_SUCCESS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, host.getWebview().scripts.size());
    }

    @Test
    public void customerIsSetOnlyWithIdAndEphemeralKey() {
        // A customer id alone leaves the sheet's customer unset; it is set only when an
        // ephemeralKey is also given.
        request(PAY + ",customer:'cus_1'}");
        assertNull(PaymentSheet.lastConfiguration.getCustomer());
        request(PAY + ",customer:'cus_1',ephemeralKey:'ek_1'}");
        assertNotNull(PaymentSheet.lastConfiguration.getCustomer());
    }
}
