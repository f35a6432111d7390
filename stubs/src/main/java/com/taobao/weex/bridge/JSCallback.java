// Stand-in for the Weex engine's JS callback (the engine is not in the repo).
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers JS once. */
    void invoke(Object data);

    /** Answers JS and stays usable for later answers. */
    void invokeAndKeepAlive(Object data);
}
