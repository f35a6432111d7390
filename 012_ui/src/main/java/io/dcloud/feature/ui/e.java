package io.dcloud.feature.ui;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * The ui feature's manager: one {@link a} per app id. Every call records the calling webview's
 * frame in its app's {@link a}, so that findWebview finds each webview that has reached the feature.
 */
class e {
	final AbsMgr a;
	final HashMap<String, a> b = new HashMap<String, a>();

	e(AbsMgr featureMgr, String featureName) {
		this.a = featureMgr;
	}

	String a(IWebview webview, String actionName, JSONArray args) {
		String appid = webview.obtainApp().obtainAppId();
		a app = b.get(appid);
		if (app == null) {
			app = new a(appid);
			b.put(appid, app);
		}
		app.a(webview, webview.obtainFrameView(), webview.obtainFrameId());
		return null;
	}

	void b(String appid) {
		b.remove(appid);
	}
}
