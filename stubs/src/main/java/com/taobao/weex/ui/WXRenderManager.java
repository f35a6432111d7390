// Stand-in for the Weex engine's render manager (the engine is not in the repo): the rendered
// components of each instance, by ref.
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXRenderManager {
    private final Map<String, Map<String, WXComponent>> mComponents = new ConcurrentHashMap<>();

    public synchronized void registerComponent(String instanceId, String ref, WXComponent component) {
        Map<String, WXComponent> refs = mComponents.get(instanceId);
        if (refs == null) {
            refs = new LinkedHashMap<>();
            mComponents.put(instanceId, refs);
        }
        refs.put(ref, component);
    }

    public synchronized void removeComponent(String instanceId, String ref) {
        Map<String, WXComponent> refs = mComponents.get(instanceId);
        if (refs != null) {
            refs.remove(ref);
        }
    }

    /** The rendered component, or null if there is none. */
    public synchronized WXComponent getWXComponent(String instanceId, String ref) {
        Map<String, WXComponent> refs = mComponents.get(instanceId);
        return refs == null ? null : refs.get(ref);
    }

    public synchronized List<WXComponent> getComponents(String instanceId) {
        Map<String, WXComponent> refs = mComponents.get(instanceId);
        return refs == null ? new ArrayList<WXComponent>() : new ArrayList<>(refs.values());
    }
}
