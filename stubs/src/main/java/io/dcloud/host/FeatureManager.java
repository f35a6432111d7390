// Stand-in for the host runtime's feature manager (the runtime's core is not in the repo):
// knows the features by name from the program's feature list (features.json), creates each on
// first use, inits it once and routes calls to it.
package io.dcloud.host;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.BaseFeature;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWaiter;
import io.dcloud.common.DHInterface.IWebview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureManager extends AbsMgr {
    /** processEvent's code for a call of one feature's doForFeature. */
    public static final int DO_FOR_FEATURE = 10;

    private static JSONObject featureList;
    private final Map<String, IFeature> features = new HashMap<>();

    /** The program's feature list: feature name → {"class": ..., "modules": {id: class}}. */
    public static synchronized JSONObject featureList() {
        if (featureList == null) {
            try (InputStream in = FeatureManager.class.getResourceAsStream("features.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                featureList = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("feature list", e);
            }
        }
        return featureList;
    }

    /** The modules (id → class name) listed for a feature; empty when it lists none. */
    public static JSONObject modulesOf(String featureName) {
        JSONObject entry = featureList().optJSONObject(String.valueOf(featureName));
        JSONObject modules = entry == null ? null : entry.optJSONObject("modules");
        return modules == null ? new JSONObject() : modules;
    }

    /** A new instance of each module listed for a feature, by id, in the list's order. */
    public static Map<String, Object> createModules(String featureName) {
        Map<String, Object> modules = new LinkedHashMap<>();
        JSONObject list = modulesOf(featureName);
        for (Iterator<String> ids = list.keys(); ids.hasNext(); ) {
            String id = ids.next();
            try {
                modules.put(id, Class.forName(list.optString(id)).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("module " + id + " of " + featureName, e);
            }
        }
        return modules;
    }

    /** The feature of that name, created and inited on first use; null for a name the list lacks. */
    public synchronized IFeature getFeature(String name) {
        IFeature feature = features.get(name);
        JSONObject entry = feature == null ? featureList().optJSONObject(name) : null;
        if (entry != null) {
            try {
                feature = (IFeature) Class.forName(entry.getString("class")).newInstance();
            } catch (ReflectiveOperationException | JSONException e) {
                throw new IllegalStateException("feature " + name, e);
            }
            feature.init(this, name);
            features.put(name, feature);
        }
        return feature;
    }

    /** A page's call of feature.action with its arguments. */
    public String execute(IWebview webview, String name, String action, JSONArray args) {
        IFeature feature = getFeature(name);
        if (feature == null) {
            return null;
        }
        if (feature instanceof BaseFeature) {
            return ((BaseFeature) feature).execute(webview, action, args);
        }
        String[] strings = new String[args.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = args.isNull(i) ? null : args.optString(i);
        }
        return feature.execute(webview, action, strings);
    }

    /** Event 10 with {webview, name, action, args} reaches that feature's doForFeature(action, args). */
    @Override
    public Object processEvent(MgrType type, int event, Object args) {
        if (type == MgrType.FeatureMgr && event == DO_FOR_FEATURE) {
            Object[] call = (Object[]) args;
            IFeature feature = getFeature((String) call[1]);
            if (feature instanceof IWaiter) {
                return ((IWaiter) feature).doForFeature((String) call[2], call[3]);
            }
        }
        return null;
    }

    /** The app is closing: every feature created so far drops its state for it. */
    public synchronized void dispose(String appid) {
        for (IFeature feature : features.values()) {
            feature.dispose(appid);
        }
    }
}
