// Stand-in for the host runtime's app handle (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface IApp {
    String obtainAppId();

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    /** A setting of the app's configuration, e.g. "untrustedca"; null when unset. */
    String obtainConfigProperty(String key);

    /** A page's path (relative to the page at currentFullUrl, which may be null, or to the app) as a full path. */
    String convert2AbsFullPath(String currentFullUrl, String path);
}
