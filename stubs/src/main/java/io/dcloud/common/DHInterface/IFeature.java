// Stand-in for the host runtime's feature interface (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface IFeature {
    String execute(IWebview webview, String action, String[] args);

    void init(AbsMgr featureMgr, String featureName);

    void dispose(String appid);
}
