// Stand-in for the X5 browser engine's JS prompt result (the engine is not in the repo).
package com.tencent.smtt.export.external.interfaces;

/**
 * Declares no methods, unlike X5's result, which offers confirm and cancel.
 */
public interface JsPromptResult {
}
