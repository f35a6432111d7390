// Stand-in for the runtime's oauth framework: the "oauth" feature a page calls (the runtime's core is not in the repo).
package io.dcloud.feature.oauth;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.BaseFeature;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/** Knows its services from its "modules" in the program's feature list; args[0] names the service. */
public class OAuthFeatureImpl extends BaseFeature {
    @Override
    public void init(AbsMgr featureMgr, String featureName) {
        super.init(featureMgr, featureName);
        loadModules();
        for (BaseModule module : mModules) {
            ((BaseOAuthService) module).init(DCLoudApplicationImpl.self().getContext());
        }
    }

    /** The service of that id; null when the list has none. */
    public BaseOAuthService service(String id) {
        for (BaseModule module : mModules) {
            if (id.equals(((BaseOAuthService) module).id)) {
                return (BaseOAuthService) module;
            }
        }
        return null;
    }

    @Override
    public String execute(IWebview webview, String action, JSONArray args) {
        BaseOAuthService service = service(args.optString(0));
        if (service == null) {
            return null;
        }
        switch (action) {
            case "login":
                service.login(webview, args);
                break;
            case "getUserInfo":
                service.getUserInfo(webview, args);
                break;
            case "logout":
                service.logout(webview, args);
                break;
            case "preLogin":
                service.preLogin(webview, args);
                break;
            case "closeAuthView":
                service.closeAuthView(webview, args);
                break;
            case "getCheckBoxState":
                return String.valueOf(service.getCheckBoxState());
        }
        return null;
    }
}
