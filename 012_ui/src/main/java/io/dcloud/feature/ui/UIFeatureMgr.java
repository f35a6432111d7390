/*
 * Sends each ui call to its app's AppFrames, creating that on the app's first call, and drops it
 * on dispose.
 */
package io.dcloud.feature.ui;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * The ui feature's manager: one {@link AppFrames} per app id. Every call records the calling webview's
 * frame in its app's {@link AppFrames}, so that findWebview finds each webview that has reached the feature.
 */
class UIFeatureMgr {
	final AbsMgr featureMgr;
	final HashMap<String, AppFrames> apps = new HashMap<String, AppFrames>();

	UIFeatureMgr(AbsMgr featureMgr, String appid) {
		this.featureMgr = featureMgr;
	}

	String execute(IWebview webview, String actionName, JSONArray args) {
		String appid = webview.obtainApp().obtainAppId();
		// Created on an app's first call, so later calls from the app's other webviews share it.
		AppFrames app = apps.get(appid);
		if (app == null) {
			app = new AppFrames(appid);
			apps.put(appid, app);
		}
		app.obtainFrame(webview, webview.obtainFrameView(), webview.obtainFrameId());
		// Every action answers null; recording the frame is its only effect.
		return null;
	}

	void dispose(String appid) {
		// Forgets all of the app's frames; the app's next call starts a fresh AppFrames.
		apps.remove(appid);
	}
}
