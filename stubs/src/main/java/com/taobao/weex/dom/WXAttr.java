// Stand-in for the Weex engine's attribute map (the engine is not in the repo).
package com.taobao.weex.dom;

import java.util.HashMap;

/** A component's attributes, by name. */
public class WXAttr extends HashMap<String, Object> {
}
