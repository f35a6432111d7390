// Stand-in for the X5 browser engine's resource error (the engine is not in the repo).
package com.tencent.smtt.export.external.interfaces;

/**
 * Declares no methods, unlike X5's error, which gives the code and description.
 */
public interface WebResourceError {
}
