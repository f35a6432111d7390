// Stand-in for the host runtime's density helper (the runtime's core is not in the repo).
package io.dcloud.common.util;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
