// Stand-in for the host runtime's webview of a uni (non-HTML) page (the runtime's core is not in the repo).
package io.dcloud.common.adapter.ui;

import io.dcloud.common.DHInterface.IWebview;

public interface AdaUniWebView extends IWebview {
}
