// Stand-in for the host runtime's app handle (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface IApp {
    String obtainAppId();

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    /** A setting of the app's configuration, e.g. "untrustedca"; null when unset. */
    String obtainConfigProperty(String key);
}
