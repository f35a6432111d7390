/*
 * Feeds Firebase messages to the FCM service and checks what follows. A message with a
 * notification part becomes a system notification when auto-notification is on, or is handed to
 * the page as a receive script (or queued for it) when it is off. In every delivered case it is
 * also kept in APSFeatureImpl's static lists under the default boot app. Data with title, content
 * and payload keys makes a transmission, and a data-only message is dropped. start clears the
 * static lists, because they outlive each test.
 */
package io.dcloud.feature.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.aps.APSFeatureImpl;
import io.dcloud.feature.aps.AbsPushService;
import io.dcloud.feature.aps.PushMessage;
import io.dcloud.host.HostActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FCMVendorServiceTest {
    private FCMVendorService service;

    @Before
    public void start() {
        APSFeatureImpl.needExecReceiveMessages.clear();
        APSFeatureImpl.pushMessages.clear();
        Robolectric.buildActivity(HostActivity.class).setup().destroy();
        service = Robolectric.buildService(FCMVendorService.class).create().get();
    }

    /**
     * Title and body become notification keys, with gcm.n.e set, whenever either is non-null. The
     * rest are key, value pairs taken from the varargs, so an odd count throws. For example,
     * message("Sale", "Half price", "k", "v") has a notification and data k=v.
     */
    private static RemoteMessage message(String title, String body, String... data) {
        Bundle b = new Bundle();
        if (title != null || body != null) {
            b.putString("gcm.n.e", "1");
            b.putString("gcm.n.title", title);
            b.putString("gcm.n.body", body);
        }
        for (int i = 0; i < data.length; i += 2) {
            b.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(b);
    }

    private List<PushMessage> kept() {
        // null until a message is kept for that app.
        return APSFeatureImpl.pushMessages.get(BaseInfo.sDefaultBootApp);
    }

    private void autoNotification(boolean on) {
        // commit writes synchronously, so the service reads the new value on the very next
        // message.
        service.getSharedPreferences("push_" + BaseInfo.sDefaultBootApp, Context.MODE_PRIVATE).edit()
                .putBoolean("fcm_autoNotification", on).commit();
    }

    @Test
    public void onNewTokenStoresANonEmptyToken() {
        service.onNewToken("token-1");
        // The empty token is ignored, so "token-1" remains stored.
        service.onNewToken("");
        assertEquals("token-1", service.getSharedPreferences("clientid_fcm", Context.MODE_PRIVATE)
                .getString(AbsPushService.PUSH_CLIENT_ID_NAME, null));
    }

    @Test
    public void aNotificationBecomesASystemNotificationAndIsKept() throws Exception {
        service.onMessageReceived(message("Sale", "Half price", "k", "v"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Sale", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, kept().size());
        // The data pairs become the kept message's payload JSON.
        assertEquals("v", new JSONObject(kept().get(0).mPayload).getString("k"));
    }

    @Test
    public void titleContentAndPayloadInTheDataMakeATransmission() throws Exception {
        service.onMessageReceived(message("N", "B", "title", "T", "content", "C", "payload", "P"));
        PushMessage msg = kept().get(0);
        // With a transmission the title is empty, the content is a JSON object holding "content",
        // and the payload is null.
        assertEquals("", msg.mTitle);
        assertEquals("C", new JSONObject(msg.mContent).getString("content"));
        assertNull(msg.mPayload);
    }

    @Test
    public void withoutATitleTheAppNameIsTheTitleAndDataOnlyIsDropped() {
        service.onMessageReceived(message(null, null, "k", "v"));
        // A data-only message with no notification part is not kept.
        assertNull(kept());
        service.onMessageReceived(message("", "Body"));
        // An empty title is replaced by the app's name, and the payload is an empty string when
        // there is no data.
        assertEquals("Host parts", kept().get(0).mTitle);
        assertEquals("", kept().get(0).mPayload);
    }

    @Test
    public void withoutAutoNotificationThePageReceivesItOrItIsQueued() {
        autoNotification(false);
        service.onMessageReceived(message("Queued", "first"));
        // With no page running, the message waits in the queue.
        assertEquals(1, APSFeatureImpl.needExecReceiveMessages.size());

        ActivityController<HostActivity> page = Robolectric.buildActivity(HostActivity.class).setup();
        List<String> scripts = page.get().getWebview().scripts;
        // Starting a page delivers the queued message as its first script and empties the queue.
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).contains("\"receive\",{\"title\":\"Queued\""));
        assertTrue(APSFeatureImpl.needExecReceiveMessages.isEmpty());

        service.onMessageReceived(message("Live", "second"));
        // With the page live, the message is sent straight to it, no system notification appears
        // even after idling, and it is still kept.
        assertEquals(2, scripts.size());
        assertTrue(scripts.get(1).contains("\"title\":\"Live\""));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(2, kept().size());
        page.destroy();
    }
}
