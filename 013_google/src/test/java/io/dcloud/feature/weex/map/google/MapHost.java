/*
 * Test fixture that starts the host activity, creates a Weex instance on the activity's web view
 * and attaches the instance's root view as content. It then builds one map component inside that
 * view when asked. Tests reach the component through map and its map view through view and
 * googleMap. They drive the map with call and tap and read what it sent to JS through events.
 * Every driver idles the main looper afterwards, so posted work is finished before the test
 * asserts.
 */
package io.dcloud.feature.weex.map.google;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.weex.WeexInstanceMgr;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.component.UniGMapViewComponent;
import io.dcloud.host.HostActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The host's part for the map tests: a page shown in the host activity, with one map in it. */
class MapHost {
    /**
     * setup() takes the activity through create, start and resume, so the activity is live before
     * the instance is made from its web view.
     */
    final ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
    final WXSDKInstance instance = WeexInstanceMgr.self().createWeexInstance(controller.get().getWebview());
    UniGMapViewComponent map;

    /**
     * The root view gets full-size layout params so the map has a non-zero size once it is laid
     * out.
     */
    MapHost() {
        controller.get().addContentView(instance.getRootComponent().getHostView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
    }

    /** Renders a map with these attrs, JS listening to these events, and shows the page. */
    MapHost map(String attrs, String... events) {
        // The ref "map1" and parent "_root" are fixed, and the field keeps only the most recently
        // built component.
        AbsComponentData data = new AbsComponentData("map1", "map", "_root");
        data.getAttrs().putAll(JSON.parseObject(attrs));
        data.getEvents().addAll(Arrays.asList(events));
        map = (UniGMapViewComponent) WXSDKEngine.createComponent(instance, instance.getRootComponent(), data);
        instance.onShowAnimationEnd();
        idle();
        return this;
    }

    UniGoogleMapView view() {
        // Scans the host view's children in order and returns the first UniGoogleMapView, whatever
        // other views, such as controls, sit beside it.
        for (int i = 0; ; i++) {
            if (map.getHostView().getChildAt(i) instanceof UniGoogleMapView) {
                return (UniGoogleMapView) map.getHostView().getChildAt(i);
            }
        }
    }

    GoogleMap googleMap() {
        return view().getGoogleMap();
    }

    /**
     * Idles after the call so any callbacks and map changes the method posted are applied before
     * the caller reads them.
     */
    Object call(String method, Object... args) {
        Object result = WXSDKEngine.callMethod(map, method, args);
        idle();
        return result;
    }

    /** The events fired to JS, as "type params". */
    List<String> events(String type) {
        List<String> list = new ArrayList<>();
        // Keeps events of exactly this type, in firing order; params are turned into text with
        // String.valueOf, so tests compare against map text such as {detail=...}.
        for (WXSDKInstance.FiredEvent event : instance.firedEvents) {
            if (event.type.equals(type)) {
                list.add(String.valueOf(event.params));
            }
        }
        return list;
    }

    void tap(LatLng at) {
        tap(at, 0, 0);
    }

    /** A finger's tap on the map view, dx, dy px from the point. */
    void tap(LatLng at, int dx, int dy) {
        // Projects the coordinate to screen pixels with the map's current camera so the tap lands
        // on whatever is drawn there; dx and dy then shift it, for example dy -5 moves the tap 5
        // px up.
        android.graphics.Point p = googleMap().getProjection().toScreenLocation(at);
        p.offset(dx, dy);
        // The touch goes to the map view's first child rather than to the wrapper view.
        View view = view().getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and with no move between them, make a
        // tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    /**
     * Runs every task that is due now on the main looper, without moving the clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by ms and runs the delayed tasks that fall due, such
     * as animation steps.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What a JS callback is answered. */
    static class Answers implements UniJSCallback {
        /**
         * Every answer in arrival order; keep-alive answers are stored the same way as one-shot
         * ones.
         */
        final List<Map<String, Object>> list = new ArrayList<>();

        @SuppressWarnings("unchecked")
        @Override
        public void invoke(Object data) {
            // The cast is unchecked, so an answer that is not a map is stored as it is and fails
            // only when it is read as a Map.
            list.add((Map<String, Object>) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        Map<String, Object> last() {
            // Throws when nothing has been answered yet, because index -1 is out of range.
            return list.get(list.size() - 1);
        }
    }
}
