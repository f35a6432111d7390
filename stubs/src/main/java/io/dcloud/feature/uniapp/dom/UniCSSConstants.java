// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): the engine's CSS constants.
package io.dcloud.feature.uniapp.dom;

import com.taobao.weex.dom.CSSConstants;

public class UniCSSConstants extends CSSConstants {
}
