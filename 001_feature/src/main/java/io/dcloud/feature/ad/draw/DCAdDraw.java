/*
 * Weex component that shows a draw ad in an AOLDrawView host. Its data prop carries a JSON string
 * whose __id is passed, through the webview's window manager, to the page's ad feature to look up
 * a DCDrawAOL. That ad is handed to the host view, which renders it and reports events back to
 * this component. When layout leaves a size undefined, measurement falls back to the screen width
 * or the full screen height.
 */
package io.dcloud.feature.ad.draw;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.weex.WeexInstanceMgr;
import io.dcloud.sdk.core.v3.dw.DCDrawAOL;

public class DCAdDraw extends WXComponent<AOLDrawView> {
    public DCAdDraw( WXSDKInstance instance, WXVContainer parent,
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
                // A defined width or height leaves the measured value untouched; only undefined
                // dimensions are replaced.
                if (CSSConstants.isUndefined(width)) {
                    mMeasureWidth = WXViewUtils.getScreenWidth(getInstance().getContext());
                }
                if (CSSConstants.isUndefined(height)) {
                    mMeasureHeight = WXViewUtils.getFullScreenHeight(getInstance()
                            .getContext());

                }
            }
        }
        );
    }

    @Override
    protected AOLDrawView initComponentHostView(@NonNull Context context) {
        AOLDrawView drawView = new AOLDrawView(context, this);
        return drawView;
    }

    @WXComponentProp(name = "data")
    public void setData(String data) {
        // A null or empty string, or JSON that yields null or an empty object, leaves the
        // currently bound ad in place.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONObject dataObject = JSON.parseObject(data);
        if (dataObject == null||dataObject.isEmpty()) {
            return;
        }
        // Without a webview for this Weex instance no ad can be looked up, so adObject stays null
        // and the method returns.
        IWebview pWebview = WeexInstanceMgr.self().findWebview(getInstance());
        Object adObject = null;
        if (pWebview != null) {
            adObject = pWebview.obtainFrameView().obtainWindowMgr().processEvent(
                    IMgr.MgrType.FeatureMgr, 10, new Object[] {
                            pWebview, "ad", "getDrawAd",
                            new Object[] { pWebview.obtainFrameView(),  dataObject.getString("__id") }
                    });
        }
        if(adObject==null){
            return;
        }
        // The ad feature is expected to return a DCDrawAOL here; the host's setData ignores an ad
        // it already shows.
        getHostView().setData((DCDrawAOL)adObject);
    }
}
