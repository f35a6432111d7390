// Stand-in for the host runtime's resource helpers (the runtime's core is not in the repo).
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.dcloud.application.DCLoudApplicationImpl;

public class AndroidResources {
    /** The program's manifest meta-data of that name, as text; null when absent. */
    public static String getMetaValue(String name) {
        Context context = DCLoudApplicationImpl.self().getContext();
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
