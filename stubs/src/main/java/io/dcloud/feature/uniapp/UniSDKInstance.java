// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): the runtime's page
// instance, whose root is one of its own containers.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

public class UniSDKInstance extends WXSDKInstance {
    private AbsVContainer<FrameLayout> mRoot;

    public UniSDKInstance(Context context) {
        super(context);
    }

    @Override
    public synchronized AbsVContainer<FrameLayout> getRootComponent() {
        if (mRoot == null) {
            mRoot = new UniVContainer<FrameLayout>(this, null, new AbsComponentData("_root", "div", null)) {
                @Override
                protected FrameLayout initComponentHostView(Context context) {
                    return new FrameLayout(context);
                }
            };
            mRoot.createView();
        }
        return mRoot;
    }
}
