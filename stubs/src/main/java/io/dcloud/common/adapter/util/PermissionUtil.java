// Stand-in for the runtime's permission helper (the runtime's core is not in the repo): checks a
// named permission group and, where it is not granted, asks the system; the host activity hands
// the system's answer back through onRequestPermissionsResult.
package io.dcloud.common.adapter.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionUtil {
    public interface Request {
        void onGranted(String permissionName);

        void onDenied(String permissionName);
    }

    private static final Map<Integer, Object[]> sPending = new ConcurrentHashMap<>();

    /** The system permissions of a group; reading shared files takes none from Android 13 on. */
    private static String[] permissionsOf(String group) {
        if ("LOCATION".equals(group)) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        if ("STORAGE".equals(group)) {
            return Build.VERSION.SDK_INT >= 33 ? new String[0] : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{group};
    }

    /** Answers at once if the group is granted, else after the system has asked the user. */
    public static void usePermission(Activity activity, String streamAppName, String permission, int requestCode, Request request) {
        String[] permissions = permissionsOf(permission);
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                sPending.put(requestCode, new Object[]{permission, request});
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        request.onGranted(permission);
    }

    /** Answers at once if every permission is granted, else after the system has asked the user. */
    public static void requestSystemPermissions(Activity activity, String[] permissions, int requestCode, Request request) {
        String names = String.join(",", permissions);
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                sPending.put(requestCode, new Object[]{names, request});
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        request.onGranted(names);
    }

    /** The system's answer to a request: granted only if every permission was. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object[] pending = sPending.remove(requestCode);
        if (pending == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Request request = (Request) pending[1];
        if (granted) {
            request.onGranted((String) pending[0]);
        } else {
            request.onDenied((String) pending[0]);
        }
    }
}
