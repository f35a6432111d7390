/*
 * Hosts a draw-style ad inside a Weex component's view and forwards the ad's playback and click
 * callbacks to that component as events. setData registers this view as the ad's listener and
 * starts rendering. The ad's render-success callback then fetches its view and makes it the only
 * child. The failure, show, close and show-error callbacks do nothing.
 */
package io.dcloud.feature.ad.draw;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.sdk.core.v3.dw.DCDrawAOL;
import io.dcloud.sdk.core.v3.dw.DCDrawAOLListener;

public class AOLDrawView extends RelativeLayout implements DCDrawAOLListener {
    DCDrawAOL adEntry;
    View adView;
    WXComponent component;

    public AOLDrawView(Context context, WXComponent component) {
        super(context);
        this.component = component;
    }

    public void setData(DCDrawAOL ad) {
        // Binding the same ad again is ignored, so render is not restarted; a new ad clears the
        // cached view so the next success fetches the new ad's view.
        if (ad != null && adEntry != ad) {
            adEntry = ad;
            adView = null;
            ad.setDrawAOLListener(this);
            ad.render();
        }
    }

    @Override
    public void onRenderSuccess() {
        // The ad view is fetched once per ad and reused on its later render callbacks. The context
        // must be an Activity for this cast.
        if (adView == null && adEntry != null) {
            adView = adEntry.getDrawAOLView((Activity) getContext());
        }
        if (adView != null) {
            // Clearing first keeps exactly one ad view as a child when render success fires more
            // than once.
            removeAllViews();
            addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onRenderFail() {

    }

    @Override
    public void onClick() {
        if (component != null) {
            component.fireEvent("adclicked");
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClosed(String msg) {

    }

    @Override
    public void onShowError() {

    }

    @Override
    public void onStart() {
        if (component != null) {
            component.fireEvent("start");
        }
    }

    @Override
    public void onPause() {
        if (component != null) {
            component.fireEvent("pause");
        }
    }

    @Override
    public void onResume() {
        if (component != null) {
            component.fireEvent("resume");
        }
    }

    @Override
    public void onEnd() {
        if (component != null) {
            component.fireEvent("end");
        }
    }
}
