/*
 * Unchecked argument error for payment parameters, carrying one of three numeric codes (missing,
 * out of range, wrong type) and the message that getMessage returns.
 */
package io.dcloud.feature.payment.google;

import androidx.annotation.Nullable;

public class DCloudArgumentException extends IllegalArgumentException {
    public static final int PARAM_REQUIRED = 643;
    public static final int PARAM_NOT_IN_SCOPE = 921;
    public static final int PARAM_TYPE_ERROR = 765;
    int errorType = 0;
    String msg = "";

    public DCloudArgumentException(int errorType, String msg) {
        super(msg);
        this.errorType = errorType;
        this.msg = msg;
    }

    @Nullable
    @Override
    public String getMessage() {
        return msg;
    }
}
