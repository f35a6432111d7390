// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): a JS callback.
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

public interface UniJSCallback extends JSCallback {
}
