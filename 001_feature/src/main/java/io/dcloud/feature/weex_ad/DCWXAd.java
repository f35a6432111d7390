/*
 * Weex component for a feed ad hosted in an AOLView. The data prop holds a JSON string whose __id
 * is sent to the page's ad feature to obtain a DCFeedAOL, which the host view binds and renders. A
 * value set before the host view exists is kept in adData and bound when the view is created. Once
 * an express ad has a height, the host stores it through fireHeight and measurement reports it as
 * exact. Registering a dislike event wires the host's close callback to fire that event.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.weex.WeexInstanceMgr;
import io.dcloud.sdk.core.v3.fd.DCFeedAOL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DCWXAd extends WXComponent<AOLView> {
	/**
	 * -1 means no height is known yet; measurement only uses values of 0 or more.
	 */
	private float adHeight = -1f;
	private boolean mIsRender = true;
	private String adData;
	public DCWXAd(
			WXSDKInstance instance,
			WXVContainer parent,
			BasicComponentData basicComponentData) {
		super(instance, parent, basicComponentData);
		setContentBoxMeasurement(new ContentBoxMeasurement() {
			@Override
			public void layoutBefore() {

			}

			@Override
			public void layoutAfter(float width, float height) {

			}

			@Override
			public void measureInternal(
					float width,
					float height,
					int widthMeasureMode,
					int heightMeasureMode) {
				mMeasureExactly = false;
				// Only with height mode 0 and a known ad height does measurement report adHeight
				// as exact; otherwise no height is set here.
				if (heightMeasureMode==0&&adHeight>=0) {
					mMeasureHeight = adHeight;
					mMeasureExactly = true;
				}
			}
		});
	}

	@Override
	protected AOLView initComponentHostView(@NonNull Context context) {
		AOLView adView = new AOLView(context,this);
		// A value kept before the host view existed is bound to the new view here, as getHostView()
		// is still unset.
		if (!TextUtils.isEmpty(adData)) {
			adView.renderingBind(getCacheNativeAd(adData));
		}
		return adView;
	}

	@WXComponentProp(name = "data")
	public void adData(String bindId) {
		if (getHostView() == null) {
			adData = bindId;
			return;
		}
		Logger.d("DCWXAd", "bindId " + bindId);
		// "{}" counts as no ad, so an empty object leaves the current ad bound.
		if (TextUtils.isEmpty(bindId) || "{}".equals(bindId)) {
			return;
		}
		AOLView adView = getHostView();
		DCFeedAOL feedAd = getCacheNativeAd(bindId);
		if (feedAd != null) {
			adView.renderingBind(feedAd);
		}
	}

	@WXComponentProp(name = "rendering")
	public void rendering(boolean isRender) {
		Logger.d("DCWXAd", "rendering " + isRender);
		this.mIsRender = isRender;
	}

	private DCFeedAOL getCacheNativeAd(String bindId) {
		DCFeedAOL ad = null;
		try {
			JSONObject json = new JSONObject(bindId);
			// A string that is not JSON or lacks __id throws JSONException, which is swallowed so
			// the method returns null.
			String posId = json.getString("__id");
			IWebview pWebview = WeexInstanceMgr.self().findWebview(getInstance());
			if (pWebview != null) {
				ad = (DCFeedAOL) pWebview.obtainFrameView().obtainWindowMgr().processEvent(
						IMgr.MgrType.FeatureMgr, 10, new Object[] {
								pWebview, "ad", "getFeedAd",
								new Object[] { pWebview.obtainFrameView(), posId }
						});
			}
		} catch (JSONException e) {
		}
		return ad;
	}

	@Override
	public void addEvent(String type) {
		super.addEvent(type);
		// The listener is attached only when the host view already exists at the time the event is
		// added.
		if (type != null && type.equals("dislike") && getHostView() != null) {
			AOLView adview = getHostView();
			adview.setOnDislikeListener(new AOLView.OnDislikeListener() {
				@Override
				public void onDislike(String value) {
					Map<String, Object> domChanges = new HashMap<>();
					Map<String,Object> detail = new HashMap<>();
					detail.put("value",value);
					domChanges.put("detail",detail);
					// The payload nests the close message as detail.value, e.g. {detail: {value:
					// msg}}.
					DCWXAd.this.fireEvent("dislike", domChanges);
				}
			});
		}
	}

	@Override
	protected void removeEventFromView(String event) {
		super.removeEventFromView(event);
		if (getHostView() != null) {
			if ("dislike".equals(event)) {
				AOLView adview = getHostView();
				adview.setOnDislikeListener(null);
			}
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	public void fireHeight(float height) {
		adHeight = height;
	}
}
