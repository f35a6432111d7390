package io.dcloud.feature.ui;

import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;

/** One app's frames, by webview id. */
class a {
	final String a;
	final HashMap<String, c> b = new HashMap<String, c>();

	a(String appid) {
		this.a = appid;
	}

	/** Records the frame under the id when one is given; answers the frame recorded under the id, or null. */
	c a(IWebview webview, IFrameView frame, String id) {
		if (frame != null) {
			b.put(id, new c(frame));
		}
		return b.get(id);
	}
}
