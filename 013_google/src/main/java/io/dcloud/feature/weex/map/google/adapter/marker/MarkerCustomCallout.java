/*
 * Lets a callout show a snapshot of a page-defined cover view instead of text. The cover-view
 * component registered with the map view maps marker ids to child component refs. The child for
 * this marker is captured from its host view's drawing cache, placed in an ImageView and rendered
 * into the icon, with the anchor computed from the snapshot size. When any lookup fails, it falls
 * back to the text callout of MarkerCallout.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.weex.extend.DCCoverViewComponent;

import java.util.HashMap;

public class MarkerCustomCallout extends MarkerCallout {


    public MarkerCustomCallout(GoogleMapMarker mapMarker, JSONObject jsonObject) {
        super(mapMarker, jsonObject);
    }

    @Override
    protected BitmapDescriptor getIcon() {
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mRootMarker.getWXSDKInstance().getInstanceId(), mRootMarker.getiGoogleMapMaker().getGoogleMapView().getCoverViewCalloutComponetRef());
        if (component != null && component instanceof DCCoverViewComponent) {
            HashMap<String, String> map = ((DCCoverViewComponent) component).getCalloutMarkerIds();
            if (map != null && map.size() > 0) {
                // Looked up by the owning marker's id; a missing or empty ref means this marker
                // has no custom callout, so the text icon is used.
                String ref = map.get(mRootMarker.getId());
                if (!TextUtils.isEmpty(ref)) {
                    WXComponent comp = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mRootMarker.getWXSDKInstance().getInstanceId(), ref);
                    if (comp != null) {
                        Bitmap bitmap = getViewToBitmap(comp.getHostView());
                        LinearLayout contentLayout = new LinearLayout(mContext);
                        ImageView imageView = new ImageView(mContext);
                        // With no snapshot, the ImageView stays empty and the anchor is left
                        // unchanged; if the render then returns null, the result is a null
                        // descriptor rather than the text fallback.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            initCalloutAnchor(bitmap.getWidth(), bitmap.getHeight());
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            contentLayout.addView(imageView, layoutParams);
                        }
                        int widthMeasureSpec = View.MeasureSpec
                                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightMeasureSpec = View.MeasureSpec
                                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        contentLayout.measure(widthMeasureSpec, heightMeasureSpec);

                        Bitmap calloutBitmap = BitmapUtils.fromView(mContext, imageView, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
                        if (calloutBitmap == null) return null;

                        BitmapDescriptor result = BitmapDescriptorFactory.fromBitmap(calloutBitmap);
                        // The snapshot is recycled only after the descriptor has been built from
                        // the rendered bitmap.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return result;
                    }
                }
            }

        }
        return super.getIcon();
    }


    public Bitmap getViewToBitmap(View view) {
        // 调用setDrawingCacheEnabled设置缓存可用
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        // 如果缓存可用，则将bitmap赋值给它，如果没有设置缓存可用或者缓存不可用的时候，返回bitmap是空的。
        if (null != bitmap) {
            // A copy is needed because the cache bitmap is destroyed when the cache is disabled
            // below.
            bitmap = Bitmap.createBitmap(bitmap);
        }
        // 获取到bitmap对象以后，记得将DrawingCache清空。
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
