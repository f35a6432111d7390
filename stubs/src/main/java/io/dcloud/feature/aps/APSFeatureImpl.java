// Stand-in for the runtime's push framework (not in the repo): turns messages into notifications
// (through the runtime's receiver) or page events, queues what no page can take, keeps every message.
package io.dcloud.feature.aps;

import android.content.Context;
import android.content.Intent;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.host.HostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class APSFeatureImpl {
    public static final String ACTION_CREATE_NOTIFICATION = "io.dcloud.PUSH_CREATE_NOTIFICATION";
    /** Messages for the page's "receive" event that no page could take yet. */
    public static final List<PushMessage> needExecReceiveMessages = new ArrayList<>();
    /** Every message received, by app id. */
    public static final Map<String, List<PushMessage>> pushMessages = new HashMap<>();

    /** Asks the runtime's receiver (PushNotificationReceiver) to show the message as a system notification. */
    public static void sendCreateNotificationBroadcast(Context context, String appid, PushMessage msg) {
        Intent intent = new Intent(ACTION_CREATE_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra("appid", appid).putExtra("title", msg.mTitle)
                .putExtra("content", msg.mContent).putExtra("payload", msg.mPayload);
        context.sendBroadcast(intent);
    }

    /** Fires the event in the app's live page; false when no page is live. */
    public static boolean execScript(Context context, String event, JSONObject message) {
        IWebview webview = HostActivity.liveWebview();
        if (webview == null) {
            return false;
        }
        webview.executeScript("window.__dcloud_push&&__dcloud_push(" + JSONObject.quote(event) + "," + message + ");");
        return true;
    }

    public static synchronized void addNeedExecReceiveMessage(Context context, PushMessage msg) {
        needExecReceiveMessages.add(msg);
    }

    /** A page came live: the queued messages reach its "receive" event. */
    public static synchronized void execNeedExecReceiveMessages(Context context) {
        while (!needExecReceiveMessages.isEmpty() && execScript(context, "receive", needExecReceiveMessages.get(0).toJSON())) {
            needExecReceiveMessages.remove(0);
        }
    }

    public static synchronized void addPushMessage(Context context, String appid, PushMessage msg) {
        List<PushMessage> list = pushMessages.get(appid);
        if (list == null) {
            list = new ArrayList<>();
            pushMessages.put(appid, list);
        }
        list.add(msg);
    }
}
