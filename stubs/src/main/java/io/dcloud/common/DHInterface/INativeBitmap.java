// Stand-in for the host runtime's native bitmap handle (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

public interface INativeBitmap {
}
