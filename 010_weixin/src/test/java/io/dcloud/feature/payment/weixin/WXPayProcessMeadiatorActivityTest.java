/*
 * Checks that the wxpay mediator activity shows its loading text view filled from the
 * dcloud_feature_wxpay_loading string.
 */
package io.dcloud.feature.payment.weixin;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayProcessMeadiatorActivityTest {
    @Test
    public void showsTheLoadingText() {
        WXPayProcessMeadiatorActivity activity = Robolectric.buildActivity(WXPayProcessMeadiatorActivity.class).setup().get();
        TextView loading = activity.findViewById(R.id.dcloud_wxpay_tv_loading);
        assertEquals(activity.getString(R.string.dcloud_feature_wxpay_loading), loading.getText().toString());
        // Also fixes the default text itself, not only the resource lookup.
        assertEquals("Loading…", loading.getText().toString());
    }
}
