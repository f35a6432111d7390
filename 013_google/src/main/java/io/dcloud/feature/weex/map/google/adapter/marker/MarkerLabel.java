/*
 * Shows a marker's label text as a second Google map marker. The constructor adds that marker at
 * the owner marker's current position and rotation and then renders it. render draws the label's
 * TextView into a bitmap icon and anchors it by the style offsets, and update re-renders after the
 * parent class has applied the new params. The position and rotation setters forward to the label
 * marker so it can follow its owner, and destroy removes it from the map.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A marker's label: its own map marker at the root marker's position, drawn from the text. Its
 * top-left corner sits anchorX, anchorY (or x, y) viewport units from the position.
 */
public class MarkerLabel extends AbsMarkerTextView {
    private final Context mContext;
    private final Marker mMarker;

    public MarkerLabel(GoogleMapMarker owner, JSONObject label) {
        super(label, owner.getWXSDKInstance().getInstanceViewPortWidthWithFloat());
        mContext = owner.getWXSDKInstance().getContext();
        // The marker is added before render runs, so render always has a marker to set the icon
        // on.
        mMarker = owner.getRealMap().addMarker(new MarkerOptions().position(owner.getRealMarker().getPosition())
                .rotation(owner.getRealMarker().getRotation()));
        render();
    }

    public Marker getInstance() {
        return mMarker;
    }

    public void setPosition(LatLng latLng) {
        mMarker.setPosition(latLng);
    }

    public void setRotateAngle(float rotate) {
        mMarker.setRotation(rotate);
    }

    @Override
    public void update(JSONObject param) {
        super.update(param);
        // mMarker is final and assigned in the constructor, so it can be null here only if update
        // runs before that assignment; render is skipped in that case.
        if (mMarker != null) {
            render();
        }
    }

    public void destroy() {
        mMarker.remove();
    }

    private void render() {
        TextView textView = getTextView(mContext, false);
        // UNSPECIFIED on both axes gives the text's natural size, which becomes the bitmap size;
        // if either measured side is 0, fromView returns null.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        int width = textView.getMeasuredWidth(), height = textView.getMeasuredHeight();
        Bitmap bitmap = BitmapUtils.fromView(mContext, textView, width, height);
        // A null bitmap hides the label marker rather than leaving the old icon in place, and a
        // later update that yields a bitmap shows it again.
        mMarker.setVisible(bitmap != null);
        if (bitmap == null) {
            return;
        }
        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        // anchorX takes precedence over x, and with neither key the offset is 0.
        float x = px(mStyle.containsKey("anchorX") ? "anchorX" : "x", 0);
        float y = px(mStyle.containsKey("anchorY") ? "anchorY" : "y", 0);
        // Marker anchors are fractions of the icon size, so a negative fraction places the icon's
        // top-left corner right of and below the position; for example, x = 20 px on a 100 px wide
        // icon gives u = -20/100 = -0.2.
        mMarker.setAnchor(-x / width, -y / height);
    }
}
