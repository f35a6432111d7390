// Stand-in for the host runtime's cross-feature call interface (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface IWaiter {
    Object doForFeature(String action, Object args);
}
