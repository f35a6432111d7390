// Stand-in for the X5 browser engine's value callback (the engine is not in the repo).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
