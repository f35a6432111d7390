// Stand-in for the X5 browser engine's resource response (the engine is not in the repo).
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
}
