// Stand-in for Google Pay's sheet helper (Google Play services' wallet is not served): the pay
// sheet answers unpaid (cancelled) unless a test's own call sets another outcome; the answer
// reaches the activity's onActivityResult as the real sheet's does.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";
    /** The next sheet's result code, RESULT_CANCELED unless a test sets another. */
    public static int nextResult = Activity.RESULT_CANCELED;
    /** With RESULT_OK the payment data JSON, with RESULT_ERROR the status message. */
    public static String nextData;

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }

    public static <T> void resolveTask(Task<T> task, final Activity activity, final int requestCode) {
        // How the task ends is ignored, unlike the library: the answer is always nextResult, reset
        // to cancelled here so each setting serves one sheet.
        final int resultCode = nextResult;
        final Intent data = new Intent();
        if (resultCode == Activity.RESULT_OK) {
            data.putExtra(PaymentData.EXTRA, nextData);
        } else if (resultCode == RESULT_ERROR) {
            data.putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.INTERNAL_ERROR, nextData));
        }
        nextResult = Activity.RESULT_CANCELED;
        nextData = null;
        task.addOnCompleteListener(activity, t -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
