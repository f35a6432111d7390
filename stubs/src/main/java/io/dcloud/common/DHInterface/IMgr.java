// Stand-in for the host runtime's manager interface (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface IMgr {
    enum MgrType {
        FeatureMgr
    }

    /** Handles one event of a manager; the feature manager's event 10 reaches a feature's doForFeature. */
    Object processEvent(MgrType type, int event, Object args);
}
