// Stand-in for the Weex engine's CSS constants (the engine is not in the repo).
package com.taobao.weex.dom;

public class CSSConstants {
    /** A size the style leaves undefined is NaN. */
    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }
}
