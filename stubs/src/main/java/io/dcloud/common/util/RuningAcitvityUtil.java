// Stand-in for the host runtime's list of running activities (the runtime's core is not in the repo).
package io.dcloud.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuningAcitvityUtil {
    private static final List<Activity> running = new ArrayList<>();

    public static synchronized void putRuningActivity(Activity activity) {
        running.add(activity);
    }

    /** Drops every entry of that class. */
    public static synchronized void removeRuningActivity(String className) {
        for (Iterator<Activity> it = running.iterator(); it.hasNext(); ) {
            if (it.next().getClass().getName().equals(className)) {
                it.remove();
            }
        }
    }

    /** The activity put last that still runs; the given one when there is none. */
    public static synchronized Activity getTopRuningActivity(Activity activity) {
        for (int i = running.size() - 1; i >= 0; i--) {
            if (!running.get(i).isFinishing()) {
                return running.get(i);
            }
        }
        return activity;
    }
}
