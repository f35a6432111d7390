// Stand-in for the host runtime's webview handle (the runtime's core is not in the repo).
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    Context getContext();

    Activity getActivity();

    IApp obtainApp();

    IFrameView obtainFrameView();

    /** The webview's id within its app. */
    String obtainFrameId();

    String obtainFullUrl();

    /** Runs a script in the page. */
    void executeScript(String script);
}
