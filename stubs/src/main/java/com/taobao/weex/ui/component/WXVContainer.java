// Stand-in for the Weex engine's container component (the engine is not in the repo): its children
// and their views.
package com.taobao.weex.ui.component;

import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.ArrayList;
import java.util.List;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    private final List<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public void addChild(WXComponent child) {
        addChild(child, -1);
    }

    /** Adds the child at index (-1: last), and its host view into this one's (a last child's view on top). */
    public void addChild(WXComponent child, int index) {
        if (index < 0 || index > mChildren.size()) {
            index = mChildren.size();
        }
        mChildren.add(index, child);
        View view = child.getHostView();
        T host = getHostView();
        if (host != null && view != null && view.getParent() == null) {
            host.addView(view, index == mChildren.size() - 1 ? -1 : Math.min(index, host.getChildCount()));
        }
    }

    public int childCount() {
        return mChildren.size();
    }

    public WXComponent getChild(int index) {
        return mChildren.get(index);
    }

    @Override
    public void destroy() {
        for (WXComponent child : new ArrayList<>(mChildren)) {
            child.destroy();
        }
        super.destroy();
    }
}
