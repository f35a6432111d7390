// Stand-in for the runtime's push framework (not in the repo): the push settings of an app.
package io.dcloud.feature.aps;

import android.content.Context;

public class AbsPushService {
    /** The key under which a push vendor's client id (token) is stored. */
    public static final String PUSH_CLIENT_ID_NAME = "clientid";

    /**
     * The app's push setting of that vendor: true (the default) turns a message into a system
     * notification, false hands it to the page's "receive" event. Stored in the app's "push_" + appid
     * preferences under vendor + "_autoNotification".
     */
    public static boolean getAutoNotification(Context context, String appid, String vendor) {
        return context.getSharedPreferences("push_" + appid, Context.MODE_PRIVATE)
                .getBoolean(vendor + "_autoNotification", true);
    }
}
