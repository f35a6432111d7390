// Stand-in for the host runtime's manager base (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public abstract class AbsMgr implements IMgr {
}
