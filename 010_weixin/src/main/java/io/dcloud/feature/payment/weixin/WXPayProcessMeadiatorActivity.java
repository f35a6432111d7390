/*
 * Extends ProcessMediator's creation by showing a layout whose text view displays the payment
 * loading string.
 */
package io.dcloud.feature.payment.weixin;

import android.os.Bundle;
import android.widget.TextView;

import io.dcloud.ProcessMediator;

public class WXPayProcessMeadiatorActivity extends ProcessMediator {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's setup runs first, before this activity replaces the content view and fills
        // in the text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcloud_wxpay_layout);
        TextView textView = findViewById(R.id.dcloud_wxpay_tv_loading);
        textView.setText(R.string.dcloud_feature_wxpay_loading);
    }
}
