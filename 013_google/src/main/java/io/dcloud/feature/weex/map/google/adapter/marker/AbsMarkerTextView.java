/*
 * Builds a styled Android TextView for a marker's callout or label from a page style object. The
 * constructor sets the viewport width before calling update, so mStyle is never null. getTextView
 * reads the keys afresh on each call, so a later update affects only views built after it.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

/**
 * The text of a callout or label as the page styles it: content, color, fontSize, padding,
 * textAlign, bgColor, borderRadius, borderWidth, borderColor, and for a callout display
 * ("ALWAYS" or "BYCLICK"). Sizes are viewport units.
 */
public class AbsMarkerTextView {
    protected JSONObject mStyle;
    protected float mViewportWidth;

    public AbsMarkerTextView(JSONObject style, float viewportWidth) {
        mViewportWidth = viewportWidth;
        update(style);
    }

    /**
     * The new style replaces the old one; keys it leaves out go back to their defaults.
     */
    public void update(JSONObject param) {
        // A null style becomes an empty object, so every later read has a map to look in and all
        // keys fall back to their defaults.
        mStyle = param != null ? param : new JSONObject();
    }

    public boolean isAlwaysDisPlay() {
        // A missing display key gives null, which equalsIgnoreCase treats as unequal, so this
        // returns false.
        return "ALWAYS".equalsIgnoreCase(mStyle.getString("display"));
    }

    protected float px(String key, float def) {
        float value = mStyle.containsKey(key) ? UniUtils.getFloat(mStyle.get(key)) : def;
        // The default is in viewport units too and is scaled the same way as a given value.
        return WXViewUtils.getRealSubPxByWidth(value, mViewportWidth);
    }

    /**
     * A text view in this style. whiteBackground: without a bgColor the text sits on white (a
     * callout) rather than on nothing (a label).
     */
    public TextView getTextView(Context context, boolean whiteBackground) {
        TextView textView = new TextView(context);
        textView.setText(mStyle.getString("content"));
        textView.setTextColor(mStyle.containsKey("color") ? MapResourceUtils.getColor(mStyle.getString("color")) : Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px("fontSize", 28));
        // The cast truncates, so a padding of 7.8 px becomes 7.
        int padding = (int) px("padding", 0);
        textView.setPadding(padding, padding, padding, padding);
        String align = mStyle.getString("textAlign");
        // Any other value, including a missing one, centers the text horizontally.
        textView.setGravity("left".equals(align) ? Gravity.START : "right".equals(align) ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mStyle.containsKey("bgColor") ? MapResourceUtils.getColor(mStyle.getString("bgColor"))
                : whiteBackground ? Color.WHITE : Color.TRANSPARENT);
        background.setCornerRadius(px("borderRadius", 0));
        int border = (int) px("borderWidth", 0);
        // Widths under one pixel truncate to 0 and draw no stroke; borderColor is read only when a
        // stroke is drawn.
        if (border > 0) {
            background.setStroke(border, MapResourceUtils.getColor(mStyle.getString("borderColor")));
        }
        textView.setBackground(background);
        return textView;
    }
}
