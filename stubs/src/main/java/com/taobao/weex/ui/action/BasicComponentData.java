// Stand-in for the Weex engine's data of one component in the page (the engine is not in the repo).
package com.taobao.weex.ui.action;

import com.taobao.weex.dom.WXAttr;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** What the page gives a component: its ref, its tag (the registered name), attrs, styles and the events JS listens to. */
public class BasicComponentData {
    private final String ref;
    private final String type;
    private final String parentRef;
    private final WXAttr attrs = new WXAttr();
    private final Map<String, Object> styles = new HashMap<>();
    private final Set<String> events = new LinkedHashSet<>();

    public BasicComponentData(String ref, String type, String parentRef) {
        this.ref = ref;
        this.type = type;
        this.parentRef = parentRef;
    }

    public String getRef() {
        return ref;
    }

    public String getComponentType() {
        return type;
    }

    public String getParentRef() {
        return parentRef;
    }

    public WXAttr getAttrs() {
        return attrs;
    }

    public Map<String, Object> getStyles() {
        return styles;
    }

    public Set<String> getEvents() {
        return events;
    }
}
