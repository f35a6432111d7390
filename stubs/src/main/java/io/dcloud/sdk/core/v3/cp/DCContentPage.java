// Stand-in for the ad SDK's content page (the SDK is not served): a plain fragment.
package io.dcloud.sdk.core.v3.cp;

import android.app.Activity;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

public class DCContentPage {
    private Fragment page;

    public DCContentPage(Activity activity) {
    }

    public void load(DCloudAOLSlot slot, DCContentPageLoadListener listener) {
        DCBaseAOL.answer(slot, () -> {
            page = DCBaseAOL.Page.of("Content", Color.rgb(0x2E, 0x7D, 0x32));
            listener.onContentPageLoad();
        }, listener::onError);
    }

    /** Shows the page over the activity's content. */
    public void show(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitAllowingStateLoss();
    }
}
