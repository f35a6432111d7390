// Stand-in for the host runtime's feature base class (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

import io.dcloud.host.FeatureManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFeature implements IFeature {
    protected AbsMgr mFeatureMgr;
    protected String mFeatureName;
    /** The feature's modules from its entry in the program's feature list; null until loadModules. */
    protected List<BaseModule> mModules;

    public static class BaseModule implements IReflectAble {
        public JSONObject toJSONObject() throws JSONException {
            return null;
        }
    }

    public abstract String execute(IWebview webview, String action, JSONArray args);

    @Override
    public String execute(IWebview webview, String action, String[] args) {
        return execute(webview, action, new JSONArray(java.util.Arrays.asList(args)));
    }

    @Override
    public void init(AbsMgr featureMgr, String featureName) {
        mFeatureMgr = featureMgr;
        mFeatureName = featureName;
    }

    @Override
    public void dispose(String appid) {
    }

    /** Creates, once, the modules listed under this feature's "modules" in the feature list. */
    protected void loadModules() {
        if (mModules != null) {
            return;
        }
        List<BaseModule> modules = new ArrayList<>();
        for (Object module : FeatureManager.createModules(mFeatureName).values()) {
            modules.add((BaseModule) module);
        }
        mModules = modules;
    }
}
