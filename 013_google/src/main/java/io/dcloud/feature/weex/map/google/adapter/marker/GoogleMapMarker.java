/*
 * Wraps one Google Maps marker built from a JSON description and keeps an optional callout and
 * label in step with it. The constructor and updateMarkerOptions both run createMarkerOptions,
 * which fills a fresh MarkerOptions through the setX helpers. The constructor adds those options
 * to the map, while an update copies each field onto the live Marker. Icons are loaded
 * asynchronously from iconPath through FrescoLoadUtil, or taken from a bundled drawable drawn into
 * a sized ImageView. translateMarker animates position and rotation with animators, and
 * moveAlongMarker drives the marker along a polyline projected to screen pixels, caching a
 * PathMeasure until the camera moves. destroy cancels the path animator and removes the marker,
 * callout and label.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.net.Uri;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dcloud.android.annotation.NonNull;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.uniapp.utils.bitmap.BitmapLoadCallback;
import io.dcloud.feature.weex.adapter.FrescoLoadUtil;
import io.dcloud.feature.weex.map.google.R;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;
import io.dcloud.nineoldandroids.animation.Animator;
import io.dcloud.nineoldandroids.animation.AnimatorSet;
import io.dcloud.nineoldandroids.animation.ObjectAnimator;
import io.dcloud.nineoldandroids.animation.TypeEvaluator;
import io.dcloud.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapMarker implements IUniMarker {
    /**
     * Null while the constructor builds the first options and again after destroy; loadIcon checks
     * it to choose between the live marker and the pending options.
     */
    private Marker mMarker;
    private String mId;
    private IGoogleMapMaker iGoogleMapMaker;
    private MarkerCallout mCallout;
    private MarkerLabel mLabel;
    /**
     * Icon size in pixels, or -1 when never given; only a present "width"/"height" key overwrites
     * it, so later updates without those keys keep the old size.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Changes only when "joinCluster" is present, so an update that omits the key keeps the
     * previous value.
     */
    private boolean mJoinCluster = false;


    /**
     * Last options built by createMarkerOptions, including those built for updates;
     * getMarkerOptions returns this object.
     */
    private MarkerOptions currentMarkerOptions;
    // 沿路径移动动画的状态
    private ValueAnimator moveAlongAnimator;
    /**
     * Path measured in screen pixels; rebuilt whenever getCurPathMeasure sees the camera has
     * moved, and cleared when a path animation ends or is cancelled.
     */
    private PathMeasure lazyPathMeasure;
    /**
     * -1 means the camera has not yet been sampled for the current path animation; the first frame
     * records zoom and center here.
     */
    private float zoomAtAnimationStart = -1;
    private LatLng centerAtAnimationStart = null;
    /**
     * Once set it stays true until the animation ends or is cancelled, so every later frame
     * rebuilds the path against the current projection.
     */
    private boolean zoomChanged;

    /**
     * Callout and label do not exist yet here, so the setX helpers skip them; they are attached
     * later through initCalloutAndLabel.
     */
    public GoogleMapMarker(JSONObject marker, @NonNull IGoogleMapMaker iGoogleMapMaker, String id) {
        this.iGoogleMapMaker = iGoogleMapMaker;
        mId = id;
        MarkerOptions markerOptions = createMarkerOptions(marker);
        mMarker = iGoogleMapMaker.getGoogleMapView().getGoogleMap().addMarker(markerOptions);
    }

    /**
     * Fields absent from markerData take the MarkerOptions defaults rather than keeping the
     * marker's current values, because a brand-new options object is built and every field is
     * copied across.
     */
    public void updateMarkerOptions(JSONObject markerData) {
        MarkerOptions options = createMarkerOptions(markerData);
        mMarker.setPosition(options.getPosition());
        mMarker.setTitle(options.getTitle());
        mMarker.setZIndex(options.getZIndex());
        // An icon still loading from iconPath keeps the current one until loadIcon sets it.
        if (options.getIcon() != null || "transparent".equals(markerData.getString("iconPath")))
            mMarker.setIcon(options.getIcon());
        mMarker.setRotation(options.getRotation());
        mMarker.setAlpha(options.getAlpha());
        mMarker.setAnchor(options.getAnchorU(), options.getAnchorV());
        mMarker.setSnippet(options.getSnippet());
        if (markerData.containsKey("joinCluster")) {
            mJoinCluster = markerData.getBooleanValue("joinCluster");
        }
    }

    /**
     * The helpers also push position, z-index and rotation onto an attached callout and label, so
     * one call keeps all three in step.
     */
    private MarkerOptions createMarkerOptions(JSONObject markerData) {
        MarkerOptions options = new MarkerOptions();
        setPosition(options, markerData);
        setTitle(options, markerData);
        setZIndex(options, markerData);
        setIconInfo(options, markerData);
        setRotate(options, markerData);
        setAlpha(options, markerData);
        setAnchor(options, markerData);
        setSnippet(options, markerData);
        if (markerData.containsKey("joinCluster")) {
            mJoinCluster = markerData.getBooleanValue("joinCluster");
        }
        currentMarkerOptions = options;
        return options;
    }

    /**
     * Both coordinates must be present, because getDouble returns a boxed Double that is unboxed
     * here.
     */
    private void setPosition(@NonNull MarkerOptions options, JSONObject marker) {
        double lat = marker.getDouble("latitude");
        double lng = marker.getDouble("longitude");
        LatLng latLng = new LatLng(lat, lng);
        options.position(latLng);
        if (mCallout != null) {
            mCallout.setPosition(latLng);
        }
        if (mLabel != null) {
            mLabel.setPosition(latLng);
        }
    }

    private void setTitle(@NonNull MarkerOptions options, JSONObject marker) {
        if (marker.containsKey("title")) {
            String title = marker.getString("title");
            options.title(title);
        }
    }

    /**
     * Callout and label sit one z-level above the marker so they draw over its icon; for example,
     * zIndex 3 puts them at 4.
     */
    private void setZIndex(@NonNull MarkerOptions options, JSONObject marker) {
        if (marker.containsKey("zIndex")) {
            float zIndex = marker.getFloat("zIndex");
            options.zIndex(zIndex);
            if (mCallout != null) {
                mCallout.getInstance().setZIndex(zIndex + 1);
            }
            if (mLabel != null) {
                mLabel.getInstance().setZIndex(zIndex + 1);
            }
        }
    }

    /**
     * Sizes are converted from viewport units to pixels using the instance's viewport width. When
     * no size was ever given, -1 reaches the LayoutParams and acts as MATCH_PARENT.
     */
    private void setIconInfo(@NonNull MarkerOptions options, JSONObject marker) {
        WXSDKInstance wxsdkInstance = iGoogleMapMaker.getInstance();
        if (marker.containsKey("width")) {
            int width = UniUtils.getInt(marker.get("width"));
            mWidth = (int) WXViewUtils.getRealSubPxByWidth(width,
                    wxsdkInstance.getInstanceViewPortWidthWithFloat());
        }
        if (marker.containsKey("height")) {
            int height = UniUtils.getInt(marker.get("height"));
            mHeight = (int) WXViewUtils.getRealSubPxByWidth(height,
                    wxsdkInstance.getInstanceViewPortWidthWithFloat());
        }

        // A zero width or height yields a 1×1 view with no image instead of a sized icon.
        if (mHeight == 0 || mWidth == 0) {
            loadImageViewIcon(null, 1, 1, options);
            return;
        }

        // 加载icon，未指定iconPath时使用默认图标
        if (marker.containsKey("iconPath")) {
            String path = marker.getString("iconPath");
            // "transparent" leaves the options without an icon, and updateMarkerOptions applies
            // that empty icon to the marker on purpose.
            if (!"transparent".equals(path)) {
                // The path is resolved through the instance's URI rewriting as an image. The
                // options are returned before the bitmap arrives, and loadIcon applies it later.
                Uri parsedUri = wxsdkInstance.rewriteUri(Uri.parse(path), "image");
                loadImageToIcon(parsedUri, mWidth, mHeight, options, marker);
            }
        } else {
            // The decoded drawable is recycled inside loadImageViewIcon once it has been drawn
            // into the view.
            Bitmap bitmap = BitmapFactory.decodeResource(wxsdkInstance.getContext().getResources(),
                    R.drawable.dcloud_map_marker_ic);
            loadImageViewIcon(bitmap, mWidth, mHeight, options);
        }
    }

    private void setRotate(@NonNull MarkerOptions options, JSONObject marker) {
        if (marker.containsKey("rotate")) {
            // The sign is flipped because Google Maps rotates markers clockwise; "rotate": 90
            // becomes -90, a quarter turn counterclockwise.
            float rotate = -marker.getFloat("rotate");
            options.rotation(rotate);
            // 如果绑定了label和callout ,则设置和marker一致的旋转角度
            if (mLabel != null) {
                mLabel.setRotateAngle(rotate);
            }
            if (mCallout != null) {
                mCallout.setRotateAngle(rotate);
            }
        }
    }

    private void setAlpha(@NonNull MarkerOptions options, JSONObject marker) {
        if (marker.containsKey("alpha")) {
            // Applied only when given; otherwise the MarkerOptions default opacity stays.
            float alpha = marker.getFloat("alpha");
            options.alpha(alpha);
        }
    }

    private void setAnchor(@NonNull MarkerOptions options, JSONObject marker) {
        // 锚点
        if (marker.containsKey("anchor")) {
            // x and y are fractions of the icon's width and height giving the point pinned to the
            // coordinate.
            JSONObject j = marker.getJSONObject("anchor");
            options.anchor(j.getFloat("x"), j.getFloat("y"));
        }
    }

    private void setSnippet(@NonNull MarkerOptions options, JSONObject marker) {
        // The "aria-label" text is carried in the marker's snippet.
        if (marker.containsKey("aria-label")) {
            String s = marker.getString("aria-label");
            options.snippet(s);
        }
    }

    /**
     * 通过View生成icon
     *
     * @param bitmap  原始位图
     * @param width   图片宽度
     * @param height  图片高度
     * @param options marker的options
     */
    private void loadImageViewIcon(Bitmap bitmap, int width, int height, MarkerOptions options) {
        // FIT_XY stretches the bitmap to exactly width×height, and BitmapUtils.fromView renders
        // the view into the bitmap used as the icon.
        Context context = iGoogleMapMaker.getInstance().getContext();
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(params);
        if (bitmap != null)
            view.setImageBitmap(bitmap);
        Bitmap viewBitmap = BitmapUtils.fromView(context, view);
        // If rendering yields nothing, no icon is set, the callout is not refreshed and the passed
        // bitmap is not recycled.
        if (viewBitmap == null) return;

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(viewBitmap);
        // options may be null, in which case only the callout refresh and the recycle take effect.
        if (options != null)
            options.icon(descriptor);
        // Refreshes the callout after the icon has been replaced.
        if (mCallout != null) mCallout.update();
        // The passed bitmap is recycled here, so callers must not use it afterwards.
        if (bitmap != null)
            bitmap.recycle();
    }

    /**
     * 根据uri 加载图片
     */
    private void loadImageToIcon(Uri uri, int width, int height, final MarkerOptions options, final JSONObject m) {
        // Loading is asynchronous and failures are ignored, so on failure the marker keeps
        // whatever icon it already shows.
        FrescoLoadUtil.getInstance().loadImageBitmap(iGoogleMapMaker.getInstance().getContext(), uri.toString(), width, height, new BitmapLoadCallback<Bitmap>() {
            @Override
            public void onSuccess(String url, Bitmap result) {
                if (result == null) {
                    return;
                }
                loadIcon(result, options, m);
            }

            @Override
            public void onFailure(String url, Throwable t) {

            }
        });
    }

    /**
     * 加载成功，负责显示icon
     */
    private void loadIcon(Bitmap bitmap, MarkerOptions options, final JSONObject m) {
        // The bitmap is used as delivered; the requested width and height were passed to the
        // loader, not applied here.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        // Once the marker exists, the icon goes straight onto it; the options are touched only
        // while mMarker is still unassigned.
        if (mMarker != null) {
            mMarker.setIcon(descriptor);
        } else if (options != null) {
            options.icon(descriptor);
        }
        if (mCallout != null && m != null) {
            mCallout.update();
        }
    }

    /**
     * 组件化处理
     * Marker的callout和label支持
     */
    public void initCalloutAndLabel(JSONObject item) {
        // 1. 处理callout
        if (mCallout != null) {
            // An existing callout is updated only from "callout", even if it was created from
            // customCallout; it is kept while either key is present.
            if (item.containsKey("callout")) {
                // The new callout JSON is applied to the existing callout object rather than
                // recreating it.
                mCallout.update(item.getJSONObject("callout"));
            } else if (!item.containsKey("customCallout")) {
                // 标记点少了callout部分，需要销毁
                mCallout.destroy();
                // Clearing the field lets a later call create a fresh callout if the key returns.
                mCallout = null;
            }
        } else {
            // Returns null when neither key is present, so a marker without callout data keeps
            // mCallout empty.
            mCallout = createMarkerCallout(item);
        }
        // 如果callout设置为常显，则直接显示出来
        isShowInfoWindow();

        // 2. 处理label
        if (item.containsKey("label")) {
            // When "label" is absent, an existing label is left untouched rather than destroyed.
            if (mLabel != null) {
                mLabel.update(item.getJSONObject("label"));
            } else {
                // 当前没有 MarkerLabel 对象，则创建
                mLabel = new MarkerLabel(this, item.getJSONObject("label"));
            }
            // Re-stacks the label above the marker's current z-index on every pass, including
            // right after creation.
            mLabel.getInstance().setZIndex(getRealMarker().getZIndex() + 1);
        }
    }


    /**
     * "customCallout" takes precedence when both keys are present; each kind starts one z-level
     * above the marker.
     */
    private MarkerCallout createMarkerCallout(JSONObject m) {
        MarkerCallout callout = null;
        if (m.containsKey("customCallout")) {
            JSONObject c = m.getJSONObject("customCallout");
            callout = new MarkerCustomCallout(this, c);

            callout.getInstance().setZIndex(getRealMarker().getZIndex() + 1);
        } else if (m.containsKey("callout")) {
            JSONObject c = m.getJSONObject("callout");
            callout = new MarkerCallout(this, c);
            callout.getInstance().setZIndex(getRealMarker().getZIndex() + 1);
        }
        return callout;
    }


    /**
     * 如果callout设置为常显，则直接显示出来
     */
    public void isShowInfoWindow() {
        // Only always-display callouts are shown here; this method never hides a callout.
        if (mCallout != null && mCallout.isAlwaysDisPlay()) {
            mCallout.setVisible(true);
        }
    }

    @Override
    public Marker getRealMarker() {
        return mMarker;
    }

    public GoogleMap getRealMap() {
        return iGoogleMapMaker.getGoogleMapView().getGoogleMap();
    }

    public WXSDKInstance getWXSDKInstance() {
        return iGoogleMapMaker.getInstance();
    }

    public IGoogleMapMaker getiGoogleMapMaker() {
        return iGoogleMapMaker;
    }

    public MarkerOptions getMarkerOptions() {
        return currentMarkerOptions;
    }

    public String getId() {
        return mId;
    }

    /**
     * Replaces the reference without destroying the previous callout.
     */
    public void setCallout(MarkerCallout mCallout) {
        this.mCallout = mCallout;
    }

    public MarkerCallout getCallout() {
        return mCallout;
    }

    public MarkerLabel getLabel() {
        return mLabel;
    }

    /**
     * Pixel width from the last size given, or -1 if none was ever set.
     */
    public int getWidth() {
        return mWidth;
    }

    public boolean isJoinCluster() {
        return mJoinCluster;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        // 1.  destroy move animator
        if (moveAlongAnimator != null) {
            // Cancel runs before the listeners are removed, so the cancel listener still clears
            // the cached path and camera state.
            moveAlongAnimator.cancel();
            moveAlongAnimator.removeAllUpdateListeners();
            moveAlongAnimator.removeAllListeners();
            moveAlongAnimator = null;
        }

        // 2. destroy marker
        if (mMarker != null) {
            // Removes the marker from the map; the callout and label are torn down separately
            // below.
            mMarker.remove();
            mMarker = null;
        }

        // 3. destroy callout and label
        if (mCallout != null) {
            mCallout.destroy();
            mCallout = null;
        }

        if (mLabel != null) {
            mLabel.destroy();
            mLabel = null;
        }
    }

    public boolean isCalloutShown() {
        if (mCallout != null) {
            // Reports the visibility of the callout's own map marker.
            return mCallout.getInstance().isVisible();
        }
        return false;
    }

    public void showCallout() {
        // Always-display callouts ignore show and hide requests.
        if (mCallout != null && !mCallout.isAlwaysDisPlay()) {
            mCallout.setVisible(true);
        }
    }

    public void hideCallout() {
        if (mCallout != null && !mCallout.isAlwaysDisPlay()) {
            mCallout.setVisible(false);
        }
    }

    /**
     * "destination" is required. The duration defaults to 1000 ms and moveWithRotate defaults to
     * false. "success" is sent as soon as the animations start, and "animationEnd" follows later
     * from the marker's own animation only, because the label and callout get a null callback.
     */
    public void translateMarker(JSONObject data, final JSCallback callback) {
        JSONObject point = data.getJSONObject("destination");
        LatLng d = MapResourceUtils.crateLatLng(point);

        boolean moveWithRotate = false;
        if (data.containsKey("moveWithRotate")) {
            moveWithRotate = data.getBoolean("moveWithRotate");
        }

        long duration = 1000;
        if (data.containsKey("duration")) {
            duration = UniUtils.getLong(data.get("duration"));
        }

        Marker m = mMarker;
        if (data.containsKey("rotate")) {
            // Negated for the same clockwise convention as setRotate.
            float rotate = -UniUtils.parseFloat(data.get("rotate"));

            rotateToTranslateAnimation(m, rotate, duration, d, moveWithRotate, callback);

            if (mLabel != null) {
                rotateToTranslateAnimation(mLabel.getInstance(), rotate, duration, d, moveWithRotate, null);
            }

            if (mCallout != null) {
                // The callout is animated to its own current rotation, so it moves with the marker
                // but does not turn.
                rotateToTranslateAnimation(mCallout.getInstance(), mCallout.getInstance().getRotation(), duration, d, moveWithRotate, null);
            }
        } else {
            // Without "rotate", all three objects slide to the destination over the same duration,
            // keeping their rotation.
            translateAnimation(d, duration, m, callback);
            if (mLabel != null) {
                translateAnimation(d, duration, mLabel.getInstance(), null);
            }

            if (mCallout != null) {
                translateAnimation(d, duration, mCallout.getInstance(), null);
            }
        }

        if (callback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", "success");
            callback.invokeAndKeepAlive(params);
        }
    }

    /**
     * With moveWithRotate, turning and sliding run together for the full duration. Otherwise the
     * turn runs first and the slide follows in the remaining time.
     */
    private void rotateToTranslateAnimation(final Marker m, float rotate, final long duration, final LatLng d, boolean moveWithRotate, final JSCallback callback) {
        if (moveWithRotate) {
            // The rotation and position animators drive the Marker's setRotation and setPosition
            // by property name.
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(m, "rotation", m.getRotation(), rotate);
            rotateAnimator.setDuration(duration);
            rotateAnimator.setInterpolator(new LinearInterpolator());

            ObjectAnimator translateAnimator = ObjectAnimator.ofObject(m, "position",
                    new TypeEvaluator<LatLng>() {
                        @Override
                        public LatLng evaluate(float fraction, LatLng latLngStart, LatLng latLngEnd) {
                            // Linear interpolation of each coordinate; from (0,0) to (10,20) at
                            // fraction 0.25 it gives (2.5,5).
                            double curLatitude = latLngStart.latitude + fraction *
                                    (latLngEnd.latitude - latLngStart.latitude);
                            double curLongitude = latLngStart.longitude + fraction *
                                    (latLngEnd.longitude - latLngStart.longitude);
                            return new LatLng(curLatitude, curLongitude);
                        }
                    }, m.getPosition(), d);
            translateAnimator.setDuration(duration);
            translateAnimator.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotateAnimator, translateAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // 回调
                    if (callback != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("type", "animationEnd");
                        callback.invokeAndKeepAlive(params);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        } else {
            // 30% of the time goes to turning; 1000 ms splits into 300 ms rotate and 700 ms
            // translate, and 1001 ms into 300 and 701 after truncation.
            long rotateDuration = (long) (duration * 0.3);
            final long translateDuration = duration - rotateDuration;
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(m, "rotation", m.getRotation(), rotate);
            rotateAnimator.setDuration(rotateDuration);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The callback is passed on, so "animationEnd" fires only after both the turn
                    // and the slide have finished.
                    translateAnimation(d, translateDuration, m, callback);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            rotateAnimator.start();
        }
    }

    private void translateAnimation(LatLng d, long duration, Marker m, final JSCallback callback) {
        // The start point is the marker's position at the moment of the call, not when the
        // animation first ticks.
        ObjectAnimator translateAnimator = ObjectAnimator.ofObject(m, "position",
                new TypeEvaluator<LatLng>() {
                    @Override
                    public LatLng evaluate(float fraction, LatLng latLngStart, LatLng latLngEnd) {
                        double curLatitude = latLngStart.latitude + fraction *
                                (latLngEnd.latitude - latLngStart.latitude);
                        double curLongitude = latLngStart.longitude + fraction *
                                (latLngEnd.longitude - latLngStart.longitude);
                        return new LatLng(curLatitude, curLongitude);
                    }
                }, m.getPosition(), d);
        translateAnimator.setDuration(duration);
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // 回调
                if (callback != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "animationEnd");
                    callback.invokeAndKeepAlive(params);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translateAnimator.start();
    }


    /**
     * 根据点集合实现marker沿路径移动
     *
     * @param data
     * @param callback
     */
    public void moveAlongMarker(JSONObject data, final JSCallback callback) {
        // Missing or short durations are raised to 1000 ms; 500 or an absent value both become
        // 1000.
        int duration = UniUtils.getInteger(data.get("duration"), 0);
        if (duration < 1000) {
            duration = 1000;
        }
        final Map<String, Object> params = new HashMap<>();

        // 判断当前是否动画，如果在动画中，则取消动画处理
        if (moveAlongAnimator != null && moveAlongAnimator.isRunning()) {
            // Cancelling the old run fires its cancel listener, which clears the shared path state
            // so this run rebuilds it.
            moveAlongAnimator.cancel();
        }

        List<LatLng> points = null;
        if (data.containsKey("path")) {
            JSONArray pointsJson = data.getJSONArray("path");
            if (pointsJson != null) {
                points = getMovePoints(pointsJson);
            }
        }

        // 没有路径点，直接返回
        if (points == null || points.size() == 0) {
            // An empty or missing path returns without invoking the callback.
            return;
        }

        // 路径需要有起点，即：marker当前经纬度
        points.add(0, this.getRealMarker().getPosition());

        //构建动画点集合包含marker的当前位置和传来的点集合
        final LatLng[] latLngs = points.toArray(new LatLng[0]);

        // 没有动画点，返回失败
        if (latLngs.length == 0) {
            params.put("type", "fail");
            if (callback != null) {
                callback.invoke(params);
            }
            return;
        }

        // Animates a fraction from 0 to 1 linearly; each frame maps that fraction to a distance
        // along the path.
        moveAlongAnimator = ValueAnimator.ofFloat(0f, 1f);
        moveAlongAnimator.setDuration(duration);
        moveAlongAnimator.setInterpolator(new LinearInterpolator());
        moveAlongAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                float[] pos = new float[2];
                float[] tan = new float[2];

                // The path is held in screen pixels, so it is re-fetched each frame in case a
                // camera change requires a rebuild.
                final PathMeasure pathMeasure = getCurPathMeasure(latLngs);
                if (pathMeasure == null) {
                    moveAlongAnimator.cancel();
                    params.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(params);
                    }
                    return;
                }

                float pathMeasureLength = pathMeasure.getLength();
                // Distance is length × progress; a 400 px path at progress 0.25 samples the point
                // 100 px from the start, with the tangent there.
                boolean posTan = pathMeasure.getPosTan(pathMeasureLength * progress, pos, tan);
                if (posTan) {
                    // The pixel point is truncated to integers and turned back into a coordinate
                    // through the current projection.
                    LatLng curLatlng = getRealMap().getProjection().fromScreenLocation(new Point((int) pos[0], (int) pos[1]));
                    getRealMarker().setPosition(curLatlng);
                    // The angle comes from screen axes, where y grows downward, and +90 turns it
                    // into a clockwise-from-north rotation. Heading right, tan (1,0) gives 0°, so
                    // the rotation is 90. Heading up, tan (0,-1) gives -90°, so the rotation is 0.
                    float degrees = (float) Math.toDegrees(Math.atan2(tan[1], tan[0]));
                    getRealMarker().setRotation(degrees + 90);

                    if (mLabel != null) {
                        mLabel.getInstance().setPosition(curLatlng);
                        mLabel.getInstance().setRotation(degrees + 90);
                    }
                    if (mCallout != null) {
                        mCallout.getInstance().setPosition(curLatlng);
                        mCallout.getInstance().setRotation(degrees + 90);
                    }
                }
            }
        });

        moveAlongAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Resetting the camera sample lets the next run measure its path afresh.
                lazyPathMeasure = null;
                zoomAtAnimationStart = -1;
                centerAtAnimationStart = null;
                zoomChanged = false;
                if (callback != null) {
                    params.put("type", "success");
                    // "success" is reported when the animator's end callback runs.
                    callback.invoke(params);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Same reset as on end, but no callback is invoked.
                lazyPathMeasure = null;
                zoomAtAnimationStart = -1;
                centerAtAnimationStart = null;
                zoomChanged = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        moveAlongAnimator.start();
    }

    /**
     * Null entries are skipped, and a missing coordinate becomes 0 through getDoubleValue.
     */
    private List<LatLng> getMovePoints(JSONArray points) {
        List<LatLng> ps = new ArrayList<>();
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                final JSONObject item = points.getJSONObject(i);
                if (item != null) {
                    Double longitude = item.getDoubleValue("longitude");
                    Double latitude = item.getDoubleValue("latitude");
                    final LatLng s = new LatLng(latitude, longitude);
                    ps.add(s);
                }
            }
        }
        return ps;
    }

    /**
     * 获取当前可用的PathMeasure
     * 1. 第一次调用 算完后缓存结果。
     * 2. 地图缩放或移动后，重新算。
     */
    private PathMeasure getCurPathMeasure(LatLng[] latLngs) {
        // The first call samples the camera and builds the path. Later calls compare the zoom as a
        // float and the center with exact LatLng equality, and any difference latches zoomChanged.
        boolean isFirst = false;
        if (zoomAtAnimationStart == -1) {
            zoomAtAnimationStart = iGoogleMapMaker.getGoogleMapView().getZoom();
            centerAtAnimationStart = iGoogleMapMaker.getGoogleMapView().getCenterLatLng();
            isFirst = true;
        } else if (!zoomChanged) {
            // 根据缩放级别和地图中心点判断是否发生变化
            zoomChanged = zoomAtAnimationStart != iGoogleMapMaker.getGoogleMapView().getZoom()
                    || !iGoogleMapMaker.getGoogleMapView().getCenterLatLng().equals(centerAtAnimationStart);
        }

        // 地图发生变化，重新计算 PathMeasure
        if (zoomChanged || isFirst) {
            // createPath returns null only for an empty array, which ends the animation with
            // "fail".
            final Path path = createPath(latLngs);
            if (path == null) {
                return null;
            }
            // forceClosed is false, so the path is not joined back from the last point to the
            // first.
            lazyPathMeasure = new PathMeasure(path, false);
        }

        return lazyPathMeasure;
    }

    /**
     * Joins the points with straight pixel segments under the current projection, starting at the
     * first point, which is the marker's own position.
     */
    private Path createPath(LatLng[] latLngs) {
        if (latLngs == null || latLngs.length == 0) {
            return null;
        }
        Path path = new Path();
        final Point originPoint = convertScreenPoint(latLngs[0]);
        path.moveTo(originPoint.x, originPoint.y);
        for (int i = 1; i < latLngs.length; i++) {
            final Point cur = convertScreenPoint(latLngs[i]);
            path.lineTo(cur.x, cur.y);
        }
        return path;
    }

    private Point convertScreenPoint(LatLng latLng) {
        // Uses the map's projection at call time, so the result depends on the current zoom and
        // camera position.
        return getRealMap().getProjection().toScreenLocation(latLng);
    }
}
