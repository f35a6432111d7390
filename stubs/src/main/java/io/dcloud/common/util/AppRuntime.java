// Stand-in for the host runtime's privacy-compliance check (the runtime's core is not in the repo).
package io.dcloud.common.util;

import android.content.Context;
import android.util.Log;

import io.dcloud.common.adapter.util.SP;

public class AppRuntime {
    /** Answers whether the user agreed to the privacy terms; without that agreement the prompt key is logged. */
    public static boolean checkPrivacyComplianceAndPrompt(Context context, String key) {
        boolean agreed = "true".equals(SP.getBundleData(context, "privacy", "agreed"));
        if (!agreed) {
            Log.w("AppRuntime", "privacy terms not agreed: " + key);
        }
        return agreed;
    }
}
