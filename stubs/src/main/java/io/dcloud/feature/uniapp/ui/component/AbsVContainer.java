// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): its containers, whose
// props and JS methods the engine finds by the runtime's own annotations too.
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

public abstract class AbsVContainer<T extends ViewGroup> extends WXVContainer<T> {
    static {
        WXSDKEngine.PROP_ANNOTATIONS.add(UniComponentProp.class);
        WXSDKEngine.METHOD_ANNOTATIONS.add(UniJSMethod.class);
    }

    public AbsVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        super(instance, parent, data);
    }
}
