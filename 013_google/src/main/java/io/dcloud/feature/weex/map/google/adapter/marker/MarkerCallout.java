/*
 * Shows a marker's callout as a second Google Maps marker. That marker is added hidden at the
 * owner's position, and its icon is a bitmap of a text view built from the callout JSON. Each time
 * the icon is rebuilt, the text is measured and this marker's anchor is reset from that size and
 * from the owner's size and anchor. This keeps the callout above the owner, moved by the optional
 * anchorX and anchorY offsets.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

public class MarkerCallout extends AbsMarkerTextView {
    protected Context mContext;
    protected Marker mMarker;//底层的mMarker对象
    protected GoogleMap mGoogleMap;//地图对象
    protected GoogleMapMarker mRootMarker;// marker 实现类
    /**
     * Pixel offsets from the anchorX and anchorY JSON values, scaled by the page viewport width;
     * zero means no shift.
     */
    private float anchorX = 0;
    private float anchorY = 0;


    public MarkerCallout(GoogleMapMarker marker, JSONObject jsonObject) {
        super(jsonObject, marker.getWXSDKInstance().getInstanceViewPortWidthWithFloat());
        this.mRootMarker = marker;
        this.mContext = marker.getWXSDKInstance().getContext();
        this.mGoogleMap = marker.getRealMap();
        createMarker(marker.getRealMarker().getPosition(), mGoogleMap);
        float viewportWidth = marker.getWXSDKInstance().getInstanceViewPortWidthWithFloat();
        if (jsonObject.containsKey("anchorX")) {
            anchorX = WXViewUtils.getRealSubPxByWidth(MapResourceUtils.getJSONIntValue(jsonObject.getString("anchorX")), viewportWidth);
        }
        if (jsonObject.containsKey("anchorY")) {
            anchorY = WXViewUtils.getRealSubPxByWidth(MapResourceUtils.getJSONIntValue(jsonObject.getString("anchorY")), viewportWidth);
        }
    }



    public Marker getInstance() {
        return mMarker;
    }

    public void createMarker(LatLng latLng, GoogleMap googleMap) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        // Starts hidden and without an icon; setVisible(true) shows it and renders the icon.
        options.visible(false);
        mMarker = googleMap.addMarker(options);
    }

    @Override
    public void update(JSONObject param) {
        super.update(param);
        if (mMarker != null) {
            mMarker.setIcon(getIcon());
        }
    }

    public void update() {
        if (mMarker != null) {
            mMarker.setIcon(getIcon());
        }
    }

    /**
     * UNSPECIFIED specs let the layout take the text's natural size, which then sizes both the
     * anchor and the bitmap. initCalloutAnchor writes to mMarker, so the marker must already exist
     * when this runs; a null bitmap gives a null descriptor.
     */
    protected BitmapDescriptor getIcon() {
        LinearLayout contentLayout = new LinearLayout(mContext);
        //1.TextView
        TextView textView = getTextView(mContext, true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(textView, layoutParams);
        int widthMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentLayout.measure(widthMeasureSpec, heightMeasureSpec);
        initCalloutAnchor(contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());

        Bitmap bitmap = BitmapUtils.fromView(mContext, contentLayout, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
        if (bitmap == null) return null;
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    public void destroy() {
        if (mMarker != null) {
            mMarker.remove();
        }
    }


    public boolean isVisible() {
        if (mMarker != null) {
            return mMarker.isVisible();
        }
        return false;
    }

    public void setVisible(boolean visible) {
        if (mMarker != null) {
            if (visible) {
                if (!mMarker.isVisible()) {
                    mMarker.setVisible(true);
                }
                // The icon is rebuilt on every show, even when the marker is already visible, so
                // the latest text is drawn.
                mMarker.setIcon(getIcon());
            } else {
                mMarker.setVisible(false);
            }
        }
    }

    public void setPosition(LatLng latlng) {
        if (mMarker != null) {
            mMarker.setPosition(latlng);
        }
    }

    public void setRotateAngle(float v) {
    }



    /**
     * The default (0.5, 1) puts the callout's bottom centre on the position. Owner width 40 with
     * anchorU 0 gives w = -20, so a callout 100 wide gets 0.5 - 0.2 = 0.3, centring it over the
     * owner; anchorX 10 makes it 0.2. Owner height 50 with anchorV 1 and callout height 30 gives 1
     * + 50/30 ≈ 2.67, lifting it above the owner; anchorY 15 lowers that to ≈ 2.17.
     */
    public void initCalloutAnchor(float calloutWidth, float calloutHeight) {
        int markerWidth = 0;
        int markerHeight = 0;
        float mAnchorU = 0.5f;
        float mAnchorV = 1.0f;
        // The owner's size counts only when its height is positive; otherwise both stay zero and
        // the default anchor holds.
        if (mRootMarker.getHeight() > 0) {
            markerWidth = mRootMarker.getWidth();
            markerHeight = mRootMarker.getHeight();
        }
        if (markerWidth > 0) {
            float w = markerWidth * (mRootMarker.getMarkerOptions().getAnchorU() - 0.5f);
            mAnchorU += (w / calloutWidth);
            if (anchorX != 0) {
                mAnchorU -= anchorX / calloutWidth;
            }
        }
        if (markerHeight > 0) {
            float h = markerHeight * (mRootMarker.getMarkerOptions().getAnchorV());
            mAnchorV += (h / calloutHeight);
            if (anchorY != 0) {
                mAnchorV -= (anchorY / calloutHeight);
            }
        }
        mMarker.setAnchor(mAnchorU, mAnchorV);

    }


}
