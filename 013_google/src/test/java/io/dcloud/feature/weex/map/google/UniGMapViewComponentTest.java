/*
 * Tests each job of the map component end to end: props reaching the GoogleMap, marker look with
 * callout and label, JS methods, taps and region events, location permission and lifecycle, and
 * cover-view callouts. Each test builds a MapHost with attrs and the event names JS listens to. It
 * then checks the GoogleMap's state and the events or answers sent back. image writes small PNG
 * files used as icon and overlay sources, and location builds GPS fixes.
 */
package io.dcloud.feature.weex.map.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

/** Each job of the map component, through the engine as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class UniGMapViewComponentTest {
    /**
     * The centre most tests use, so tap(A) hits the point the map is centred on.
     */
    private static final LatLng A = new LatLng(39.9, 116.4);

    @Test
    public void propsReachTheMap() {
        // updated is among the listened events so the single update event after rendering can be
        // counted.
        MapHost host = new MapHost().map("{latitude:39.9,longitude:116.4,scale:12,rotate:30,skew:20,enableSatellite:true,"
                + "showCompass:false,enableTraffic:true,enableScroll:false,setting:{enableRotate:false,maxScale:10},"
                + "markers:[{id:'a',latitude:39.9,longitude:116.4},{id:'b',latitude:39.91,longitude:116.41}],"
                + "polyline:[{points:[{latitude:39.9,longitude:116.4},{latitude:39.91,longitude:116.41}],color:'#ff000080'}],"
                + "circles:[{latitude:39.9,longitude:116.4,radius:100}],controls:[{position:{left:10,top:10,width:40,height:40}}],"
                + "polygons:[{points:[{latitude:39.9,longitude:116.4},{latitude:39.91,longitude:116.41},{latitude:39.9,longitude:116.41}]}]}", "updated");
        GoogleMap map = host.googleMap();
        assertEquals(A, map.getCameraPosition().target);
        // setting.maxScale 10 caps the zoom below the requested scale 12.
        assertEquals("maxScale from setting wins over scale", 10f, map.getCameraPosition().zoom, 0);
        assertEquals(30f, map.getCameraPosition().bearing, 0);
        assertEquals(20f, map.getCameraPosition().tilt, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        assertFalse(map.getUiSettings().isCompassEnabled() || map.getUiSettings().isScrollGesturesEnabled()
                || map.getUiSettings().isRotateGesturesEnabled());
        assertEquals(2, map.markers.size());
        // The assertion expects '#ff000080' to be read as RGBA, so its last byte 80 becomes the
        // alpha, giving ARGB 0x80ff0000.
        assertEquals(0x80ff0000, map.polylines.get(0).getColor());
        assertEquals(1, map.circles.size());
        assertEquals(1, map.polygons.size());
        // The map view and the one control view are both children of the map's host view.
        assertEquals("map view and one control", 2, host.view().getChildCount());
        assertEquals(1, host.events("updated").size());

        // Only latitude changes and longitude keeps its old value, so the target becomes (40.0,
        // 116.4).
        host.map.updateAttrs(Collections.<String, Object>singletonMap("latitude", 40.0));
        MapHost.idle();
        assertEquals(new LatLng(40.0, 116.4), map.getCameraPosition().target);
        // Given a width of 320 and no height, the content box keeps the width as laid out.
        host.map.getContentBoxMeasurement().measure(320, Float.NaN, 0, 0);
        assertEquals("no flex: the width as laid out", 320f, host.map.getContentBoxMeasurement().getWidth(), 0);
    }

    @Test
    public void markersCarryCalloutLabelAndLook() throws Exception {
        // A 6x6 PNG, so the icon's pixel width can be checked.
        File png = image(6);
        MapHost host = new MapHost().map("{latitude:39.9,longitude:116.4,markers:[{id:'a',latitude:39.9,longitude:116.4,"
                + "rotate:30,alpha:0.5,zIndex:2,title:'A',width:40,height:60,callout:{content:'hi',display:'ALWAYS'},label:{content:'L'}},"
                + "{id:'b',latitude:39.8,longitude:116.4,iconPath:'" + png.getPath() + "'}]}");
        // Marker b is at index 3, after a's marker, callout and label, and its icon is the 6 px
        // image at scale 1.
        assertEquals("iconPath's image", 6f, host.googleMap().markers.get(3).iconWidth(1), 0);
        GoogleMap map = host.googleMap();
        assertEquals("marker, callout, label; marker", 4, map.markers.size());
        Marker root = map.markers.get(0);
        // rotate 30 becomes -30 on the marker.
        assertEquals(-30f, root.getRotation(), 0);
        assertEquals(0.5f, root.getAlpha(), 0);
        assertEquals("A", root.getTitle());
        // Indexes 1 and 2 are a's callout and label, each one zIndex above a's 2 and visible,
        // since the callout is ALWAYS.
        for (Marker other : map.markers.subList(1, 3)) {
            assertEquals("callout and label above the marker", 3f, other.getZIndex(), 0);
            assertTrue(other.isVisible());
        }
        // 40 is in the 750-wide viewport unit, so on a 320 px screen it becomes 40 * 320 / 750 =
        // 17.07, rounded to 17, within a tolerance of 1.
        assertEquals("the marker's icon is its width in px", Math.round(40 * 320 / 750f), root.iconWidth(1), 1);
    }

    @Test
    public void methodsAnswerAndChangeTheMap() throws Exception {
        MapHost host = new MapHost().map("{latitude:39.9,longitude:116.4,scale:12}");
        MapHost.Answers answers = new MapHost.Answers();
        host.call("getCenterLocation", answers);
        assertEquals(39.9, (Double) answers.last().get("latitude"), 1e-9);
        host.call("getRegion", answers);
        // getRegion answers LatLng objects under southwest and northeast, which are cast directly.
        LatLngBounds region = new LatLngBounds((LatLng) answers.last().get("southwest"), (LatLng) answers.last().get("northeast"));
        assertTrue(region.southwest.latitude < 39.9 && region.northeast.longitude > 116.4);
        host.call("getScale", answers);
        assertEquals(12f, answers.last().get("scale"));
        host.call("moveToLocation", JSON.parseObject("{latitude:30,longitude:120}"), answers);
        assertEquals(new LatLng(30, 120), host.googleMap().getCameraPosition().target);

        host.call("addMarkers", JSON.parseObject("{markers:[{id:'m',latitude:30,longitude:120},{id:'n',latitude:30.1,longitude:120}]}"), answers);
        // After m is removed, n is the only marker left and moves to index 0.
        host.call("removeMarkers", JSON.parseObject("{markerIds:['m']}"), answers);
        assertEquals("success", answers.last().get("type"));
        assertEquals(new LatLng(30.1, 120), host.googleMap().markers.get(0).getPosition());
        assertEquals(1, host.googleMap().markers.size());

        File png = image(4);
        String bounds = "bounds:{southwest:{latitude:30,longitude:120},northeast:{latitude:31,longitude:121}}";
        host.call("addGroundOverlay", JSON.parseObject("{id:'g',src:'" + png.getPath() + "'," + bounds + "}"), answers);
        assertEquals("success", answers.last().get("type"));
        host.call("updateGroundOverlay", JSON.parseObject("{id:'g',opacity:0.25,visible:false}"), answers);
        // opacity 0.25 is stored as transparency 1 - 0.25 = 0.75.
        assertEquals(0.75f, host.googleMap().groundOverlays.get(0).getTransparency(), 1e-6);
        assertFalse(host.googleMap().groundOverlays.get(0).isVisible());
        // A source file that does not exist makes addGroundOverlay answer fail.
        host.call("addGroundOverlay", JSON.parseObject("{id:'h',src:'/no/such.png'," + bounds + "}"), answers);
        assertEquals("fail", answers.last().get("type"));
        host.call("removeGroundOverlay", JSON.parseObject("{id:'g'}"), answers);
        assertEquals("success", answers.last().get("type"));
        assertTrue(host.googleMap().groundOverlays.isEmpty());
    }

    @Test
    public void tapsAndMovesBecomeEvents() {
        MapHost host = new MapHost().map("{latitude:39.9,longitude:116.4,scale:14,markers:[{id:'a',latitude:39.9,longitude:116.4,"
                + "width:40,height:40,callout:{content:'hi',display:'ALWAYS'},label:{content:'LABEL'}}]}",
                "tap", "markertap", "callouttap", "labeltap", "regionchange");
        GoogleMap map = host.googleMap();
        // 5 px above the point lands on the 40x40 icon and fires markertap.
        host.tap(A, 0, -5);
        assertEquals("[{detail={\"markerId\":\"a\"}}]", host.events("markertap").toString());
        // 2 px right and 4 px below the point lands on the label, which fires labeltap with the
        // same markerId.
        host.tap(A, 2, 4);
        assertEquals("[{detail={\"markerId\":\"a\"}}]", host.events("labeltap").toString());
        Marker callout = map.markers.get(1);
        // (0.5 - anchorV) * height is the vertical offset from the point to the callout's middle;
        // for example, anchorV 1.5 on a 20 px callout gives -20, which is 20 px above the point.
        host.tap(A, 0, (int) ((0.5f - callout.getAnchorV()) * callout.iconHeight(1)));
        assertEquals(1, host.events("callouttap").size());
        // A tap away from every marker fires tap, and the check accepts the type written either as
        // JSON or as map text.
        host.tap(new LatLng(39.95, 116.45));
        assertTrue(host.events("tap").get(0).contains("\"type\":\"tap\"") || host.events("tap").get(0).contains("type=tap"));

        // Changing the scale through the component fires regionchange, and the last of those is
        // the end event carrying scale 15.
        host.map.setScale(15);
        MapHost.idle();
        String end = host.events("regionchange").get(host.events("regionchange").size() - 1);
        assertTrue(end, end.contains("\"type\":\"end\"") && end.contains("\"scale\":15"));
    }

    @Test
    public void locationNeedsPermissionAndFollowsTheActivity() {
        MapHost host = new MapHost().map("{latitude:39.9,longitude:116.4,showLocation:true,markers:[{latitude:1,longitude:1}]}",
                "userlocationchange", "anchorpointtap");
        assertFalse("asked first", host.googleMap().isMyLocationEnabled());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granting both permissions and delivering the result through the activity turns on the
        // my-location layer.
        host.controller.get().onRequestPermissionsResult(11224, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        MapHost.idle();
        assertTrue(host.googleMap().isMyLocationEnabled());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(31));
        MapHost.idle();
        host.controller.pause();
        // The fix at 32 arrives while the activity is paused and is not reported, so only the
        // fixes at 31 and 33 reach JS.
        shadowOf(manager).simulateLocation(location(32));
        host.controller.resume();
        shadowOf(manager).simulateLocation(location(33));
        MapHost.idle();
        assertEquals("none while paused", 2, host.events("userlocationchange").size());
        assertTrue(host.events("userlocationchange").get(1).contains("latitude=33"));
        // A tap on the last user location, at (33, 120), fires anchorpointtap with those
        // coordinates.
        host.tap(new LatLng(33, 120));
        assertEquals("[{detail={\"latitude\":33.0,\"longitude\":120.0}}]", host.events("anchorpointtap").toString());

        GoogleMap map = host.googleMap();
        // Taking the activity through pause, stop and destroy clears the map's markers.
        host.controller.pause().stop().destroy();
        assertTrue("destroy clears the map", map.markers.isEmpty());
    }

    @Test
    public void coverViewCalloutDrawsTheMarkersCallout() {
        // customCallout with display ALWAYS leaves the look of a's callout to a cover-view slot.
        MapHost host = new MapHost().map("{latitude:39.9,longitude:116.4,markers:[{id:'a',latitude:39.9,longitude:116.4,customCallout:{display:'ALWAYS'}}]}");
        // A cover-view with slot "callout" under map1 holds the callout views, and its child's
        // marker-id ties that child to marker a.
        BasicComponentData slot = new BasicComponentData("cv", "cover-view", "map1");
        slot.getAttrs().put("slot", "callout");
        WXComponent cover = WXSDKEngine.createComponent(host.instance, host.map, slot);
        BasicComponentData item = new BasicComponentData("cv1", "cover-view", "cv");
        item.getAttrs().put("marker-id", "a");
        WXComponent child = WXSDKEngine.createComponent(host.instance, (com.taobao.weex.ui.component.WXVContainer) cover, item);
        // Fixed 30x20 layout params give the child an exact size, and its 30 px width is what the
        // callout icon is expected to have.
        child.getHostView().setLayoutParams(new FrameLayout.LayoutParams(30, 20));
        MapHost.idle();
        Map<String, Object> info = new JSONObject();
        info.put("markerId", "a");
        // update with markerId a redraws a's callout from the cover view.
        host.map.update(info);
        Marker callout = host.googleMap().markers.get(1);
        assertEquals("the callout is the cover view's picture", 30f, callout.iconWidth(1), 0);
        // Adding the same marker data again keeps the same callout marker object and leaves the
        // cover view attached to its parent.
        host.call("addMarkers", JSON.parseObject("{markers:[{id:'a',latitude:39.9,longitude:116.4,customCallout:{display:'ALWAYS'}}]}"), new MapHost.Answers());
        assertTrue("the same data again keeps it", host.googleMap().markers.contains(callout));
        assertNotNull(child.getHostView().getParent());
    }

    /**
     * Writes a size x size transparent PNG to a temp file whose path is used as an iconPath or
     * src.
     */
    private static File image(int size) throws Exception {
        File png = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * A GPS fix at the given latitude and longitude 120, stamped with the current time.
     */
    private static Location location(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(120);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
