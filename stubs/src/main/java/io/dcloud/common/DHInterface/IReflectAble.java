// Stand-in for the host runtime's marker of classes it reaches by reflection (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface IReflectAble {
}
