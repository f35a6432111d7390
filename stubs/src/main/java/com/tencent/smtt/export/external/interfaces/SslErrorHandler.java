// Stand-in for the X5 browser engine's SSL error answer (the engine is not in the repo).
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
