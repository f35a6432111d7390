// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): what the page gives one of its components.
package io.dcloud.feature.uniapp.ui.action;

import com.taobao.weex.ui.action.BasicComponentData;

public class AbsComponentData extends BasicComponentData {
    public AbsComponentData(String ref, String type, String parentRef) {
        super(ref, type, parentRef);
    }
}
