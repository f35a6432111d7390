// Stand-in for the runtime's cover-view component (the runtime's core is not in the repo): a view
// laid over a native view such as a map. Its children that name a marker ("marker-id") are that
// marker's callout; each one added tells a parent that shows cover views (IDCCoverViewUpdate).
package io.dcloud.feature.weex.extend;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class DCCoverViewComponent extends WXVContainer<FrameLayout> {
    private final HashMap<String, String> mCalloutMarkerIds = new HashMap<>();

    public DCCoverViewComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        super(instance, parent, data);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        return new FrameLayout(context);
    }

    /** marker id → ref of the child that is its callout. */
    public HashMap<String, String> getCalloutMarkerIds() {
        return mCalloutMarkerIds;
    }

    @Override
    public void addChild(WXComponent child, int index) {
        super.addChild(child, index);
        Object markerId = child.getAttrs().get("marker-id");
        if (markerId != null) {
            mCalloutMarkerIds.put(markerId.toString(), child.getRef());
            if (getParent() instanceof IDCCoverViewUpdate) {
                Map<String, Object> info = new HashMap<>();
                info.put("markerId", markerId.toString());
                ((IDCCoverViewUpdate) getParent()).update(info);
            }
        }
    }
}
