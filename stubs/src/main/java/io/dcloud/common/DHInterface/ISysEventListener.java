// Stand-in for the host runtime's system-event listener (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        onActivityResult, onResume, onPause, onDestroy
    }

    /** For onActivityResult, args is Object[]{Integer requestCode, Integer resultCode, Intent data}. */
    boolean onExecute(SysEventType type, Object args);
}
