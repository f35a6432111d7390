// Stand-in for the Weex engine's exception (the engine is not in the repo).
package com.taobao.weex.common;

public class WXException extends RuntimeException {
    public WXException(String message) {
        super(message);
    }

    public WXException(String message, Throwable cause) {
        super(message, cause);
    }
}
