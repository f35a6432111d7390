// Stand-in for the one-tap login SDK's answer (the service is not rebuilt).
package com.g.gysdk;

import java.io.Serializable;

/** msg is JSON text: {"data": {...}} on success, {"errorCode", "errorDesc", "metadata"} on failure. */
public class GYResponse implements Serializable {
    private final String gyuid;
    private final boolean success;
    private final int code;
    private final String msg;

    public GYResponse(String gyuid, boolean success, int code, String msg) {
        this.gyuid = gyuid;
        this.success = success;
        this.code = code;
        this.msg = msg;
    }

    public String getGyuid() {
        return gyuid;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "GYResponse{gyuid=" + gyuid + ", success=" + success + ", code=" + code + ", msg=" + msg + "}";
    }
}
