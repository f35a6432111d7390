/*
 * Forwards UI feature calls to a UIFeatureMgr built in init, and answers the "findWebview" query
 * by looking up an app's frames and returning one frame's webview. init must run before execute,
 * dispose or doForFeature, because impl starts null.
 */
package io.dcloud.feature.ui;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.BaseFeature;
import io.dcloud.common.DHInterface.IWaiter;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

public class UIFeatureImpl extends BaseFeature implements IWaiter {

	UIFeatureMgr impl = null;

	@Override
	public String execute(IWebview pWebviewImpl, String pActionName,
			JSONArray pArgus) {
		return impl.execute(pWebviewImpl, pActionName, pArgus);
	}

	@Override
	public void init(AbsMgr pFeatureMgr, String pAppid) {
		this.impl = new UIFeatureMgr(pFeatureMgr, pAppid);
	}

	@Override
	public void dispose(String pAppid) {
		this.impl.dispose(pAppid);
	}
	@Override
	public Object doForFeature(String property, Object value) {
		// value carries {appid, webview id}
		if("findWebview".equals(property)){
			// value must be a String array with at least two entries, or the cast or index throws.
			String appid = ((String[])value)[0];
			String id = ((String[])value)[1];
			AppFrames ac = impl.apps.get(appid);
			if(ac != null){
				FrameViewWrapper frw = ac.obtainFrame(null, null, id);
				return frw==null?null:frw.frameView.obtainWebView();
			}
		}
		// Any other property, an unknown appid or no matching frame yields null.
		return null;
	}
}
