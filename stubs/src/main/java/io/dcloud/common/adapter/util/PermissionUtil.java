// Stand-in for the host runtime's permission helper (the runtime's core is not in the repo): asks the
// system for permissions and answers once the activity has the user's answer.
package io.dcloud.common.adapter.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionUtil {
    private static final Map<Integer, Request> sPending = new HashMap<>();

    public abstract static class Request {
        public abstract void onGranted(String permissionName);

        public abstract void onDenied(String permissionName);
    }

    /** Answers at once when every permission is held; else asks, and the activity's result answers. */
    public static void requestSystemPermissions(Activity activity, String[] permissions, int requestCode, Request request) {
        int[] results = new int[permissions.length];
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            all &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            answer(request, permissions, results);
        } else {
            sPending.put(requestCode, request);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /** The user's answer, handed on by the host activity. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request = sPending.remove(requestCode);
        if (request != null) {
            answer(request, permissions, grantResults);
        }
    }

    private static void answer(Request request, String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length; i++) {
            if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                request.onDenied(permissions[i]);
                return;
            }
        }
        request.onGranted(String.join(",", permissions));
    }
}
