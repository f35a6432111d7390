/*
 * Tests the rules the map component follows: how markers are keyed and merged, clustering, callout
 * visibility and placement, marker animations, fitting the camera to points, getters and opening
 * the navigation app. Each test builds a fresh MapHost and drives it through engine method calls
 * and taps. It then reads the GoogleMap's markers list and the answers collected for JS.
 */
package io.dcloud.feature.weex.map.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the map's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own host and
     * its own empty answer list.
     */
    private final MapHost host = new MapHost();
    private final MapHost.Answers answers = new MapHost.Answers();

    /**
     * Wraps the array as {markers:[...]}, the form addMarkers is given, and collects each reply in
     * answers.
     */
    private void add(String markers) {
        host.call("addMarkers", JSON.parseObject("{markers:" + markers + "}"), answers);
    }

    @Test
    public void markerWithIdIsUpdatedButOneWithoutIsKeyedByContent() {
        host.map("{latitude:30,longitude:120}");
        add("[{id:'a',latitude:30,longitude:120}]");
        // Keeps the marker object itself, so the next asserts show this same marker was moved
        // rather than replaced.
        Marker a = host.googleMap().markers.get(0);
        add("[{id:'a',latitude:31,longitude:120}]");
        assertEquals(1, host.googleMap().markers.size());
        assertEquals(new LatLng(31, 120), a.getPosition());
        // Without an id, an entry's content acts as its key, so two identical entries make one
        // marker; the entry at 33 then adds one more, giving a + 1 + 1 = 3.
        add("[{latitude:32,longitude:120},{latitude:32,longitude:120}]");
        add("[{latitude:33,longitude:120}]");
        assertEquals("a, one for the two equal id-less entries, one more", 3, host.googleMap().markers.size());
    }

    @Test
    public void joinedMarkersClusterAndThePageMayDrawTheCluster() {
        // At scale 10, c1 and c2, about 0.0014 degrees apart, are expected to group, while f,
        // about one degree away, stays alone.
        host.map("{latitude:30,longitude:120,scale:10}");
        MapHost.Answers creates = new MapHost.Answers();
        // The listeners are registered through the component's on method before any markers are
        // added, so the cluster create answer is caught.
        host.call("on", "markerClusterCreate", creates);
        MapHost.Answers clicks = new MapHost.Answers();
        host.call("on", "markerClusterClick", clicks);
        add("[{id:'p',latitude:30.2,longitude:120.2},{id:'f',latitude:31,longitude:121,joinCluster:true},"
                + "{id:'c1',latitude:30,longitude:120,joinCluster:true},{id:'c2',latitude:30.001,longitude:120.001,joinCluster:true}]");
        GoogleMap map = host.googleMap();
        assertEquals("plain, lone joined, cluster", 3, map.markers.size());
        // The create answer carries a clusters array, and its first cluster lists the member ids
        // in input order.
        JSONObject cluster = ((com.alibaba.fastjson.JSONArray) creates.list.get(0).get("clusters")).getJSONObject(0);
        assertEquals("[\"c1\",\"c2\"]", cluster.getJSONArray("markerIds").toJSONString());

        // A marker with clusterId 1 is the page's own drawing of the cluster created above, so it
        // takes the cluster marker's slot at index 2 instead of being added as a new marker.
        add("[{id:'r',clusterId:1,latitude:30,longitude:120}]");
        assertEquals("the page's marker replaces the cluster marker", new LatLng(30, 120), map.markers.get(2).getPosition());
        assertEquals("no new clusters, no new create event", 1, creates.list.size());

        // A tap between c1 and c2 hits the cluster, which fires the click and zooms the camera in
        // past scale 10.
        host.tap(new LatLng(30.0005, 120.0005));
        assertEquals(1, clicks.list.size());
        assertTrue(map.getCameraPosition().zoom > 10);
    }

    @Test
    public void alwaysDisplayedCalloutStaysWhileOthersShowOnTap() {
        host.map("{latitude:30,longitude:120,scale:12,markers:[{id:'a',latitude:30,longitude:120,width:40,height:40,callout:{content:'A'}},"
                + "{id:'b',latitude:30.05,longitude:120.05,callout:{content:'B',display:'ALWAYS'}}]}");
        GoogleMap map = host.googleMap();
        // Each marker with a callout is followed by its callout marker, so indexes 1 and 3 hold
        // the callouts of a and b.
        Marker calloutA = map.markers.get(1), calloutB = map.markers.get(3);
        assertFalse(calloutA.isVisible());
        assertTrue(calloutB.isVisible());
        // The tap is 5 px above the point, which lands inside a's 40x40 icon and shows its
        // callout.
        host.tap(new LatLng(30, 120), 0, -5);
        assertTrue(calloutA.isVisible());
        // A tap on empty map between the markers hides a's callout but leaves the ALWAYS one
        // visible.
        host.tap(new LatLng(30.02, 120.02));
        assertFalse(calloutA.isVisible());
        assertTrue(calloutB.isVisible());
    }

    @Test
    public void calloutSitsAboveTheIconOfItsMarker() {
        host.map("{latitude:30,longitude:120,markers:[{id:'a',latitude:30,longitude:120,width:40,height:40,anchor:{x:0,y:1},"
                + "callout:{content:'A',display:'ALWAYS'}},{id:'b',latitude:31,longitude:120,callout:{content:'B',display:'ALWAYS'}}]}");
        // The root's anchor {x:0,y:1} puts the bottom-left corner of its icon on the point.
        Marker root = host.googleMap().markers.get(0), callout = host.googleMap().markers.get(1);
        float h = callout.iconHeight(1), w = callout.iconWidth(1);
        // The callout's bottom edge sits on top of the root icon, so V grows by root height over
        // callout height; for example, a 17 px icon under a 34 px callout gives 1 + 17/34 = 1.5.
        assertEquals(1 + root.iconHeight(1) / h, callout.getAnchorV(), 1e-4);
        // The callout centres on the middle of the root icon, which lies half the root width right
        // of the point, so U = 0.5 - (root width / 2) / callout width.
        assertEquals(0.5f - root.iconWidth(1) / 2 / w, callout.getAnchorU(), 1e-4);
        // Index 3 is b's callout, because b itself is at index 2.
        Marker unsized = host.googleMap().markers.get(3);
        assertEquals("no size given: straight over the point", 1f, unsized.getAnchorV(), 0);
    }

    @Test
    public void translateAndMoveAlongAnswerAtStartAndEnd() {
        host.map("{latitude:30,longitude:120,scale:10,markers:[{id:'a',latitude:30,longitude:120}]}");
        Marker a = host.googleMap().markers.get(0);
        // Rotate 90 over 1000 ms; idling for 1100 ms lets the animation finish.
        host.call("translateMarker", JSON.parseObject("{markerId:'a',destination:{latitude:30.1,longitude:120.1},rotate:90,duration:1000}"), answers);
        MapHost.idleFor(1100);
        // translateMarker answers twice: success when it starts and animationEnd when it is done.
        assertEquals("[{type=success}, {type=animationEnd}]", answers.list.toString());
        // The marker's rotation is the negative of the requested angle.
        assertEquals(-90f, a.getRotation(), 1e-3);
        assertEquals(30.1, a.getPosition().latitude, 1e-6);
        // An unknown markerId gets no answer at all from translateMarker, so the count stays at 2.
        host.call("translateMarker", JSON.parseObject("{markerId:'x',destination:{latitude:1,longitude:1}}"), answers);
        assertEquals("unknown id: no answer", 2, answers.list.size());

        // A one-point path over 10 ms; after idling, its single answer is success.
        host.call("moveAlong", JSON.parseObject("{markerId:'a',path:[{latitude:30.1,longitude:120.3}],duration:10}"), answers);
        MapHost.idleFor(1100);
        assertEquals("success", answers.last().get("type"));
        // Unlike translateMarker, moveAlong answers fail for an unknown id.
        host.call("moveAlong", JSON.parseObject("{markerId:'x',path:[]}"), answers);
        assertEquals("fail", answers.last().get("type"));
        // Counting answers: 2 from translate, 1 success and 1 fail from moveAlong, then nothing
        // from translate without an id and one fail from moveAlong, for 5 in total.
        host.call("translateMarker", JSON.parseObject("{destination:{latitude:1,longitude:1}}"), answers);
        host.call("moveAlong", JSON.parseObject("{path:[]}"), answers);
        assertEquals("no id: as an unknown one", 5, answers.list.size());
    }

    @Test
    public void includePointsPadsByTheFirstPaddingEntry() {
        host.map("{latitude:30,longitude:120}");
        String points = "points:[{latitude:30,longitude:120},{latitude:30.5,longitude:120.5}]";
        host.call("includePoints", JSON.parseObject("{" + points + "}"), answers);
        // The answer's scale is the zoom after fitting the points; more padding leaves less room
        // and so gives a smaller scale.
        float defaultPadding = (Float) answers.last().get("scale");
        host.call("includePoints", JSON.parseObject("{" + points + ",padding:[300,0,0,0]}"), answers);
        float wide = (Float) answers.last().get("scale");
        // Only the first entry is used: a first entry of 300 pads more than the default and zooms
        // out, while a first entry of 0 pads less and zooms in despite the three 300s after it.
        host.call("includePoints", JSON.parseObject("{" + points + ",padding:[0,300,300,300]}"), answers);
        assertTrue(wide < defaultPadding && (Float) answers.last().get("scale") > defaultPadding);
    }

    @Test
    public void gettersAnswerSuccessOnlyForPositiveValues() {
        // rotate 0 and skew 0 leave the getters with nothing to report.
        host.map("{latitude:30,longitude:120,rotate:0,skew:0}");
        for (String getter : new String[]{"getRotate", "getSkew"}) {
            // getRotate and getSkew answer fail while their value is 0.
            host.call(getter, answers);
            assertEquals("fail", answers.last().get("type"));
        }
        // After setRotate(10) on the component, the positive value comes back as the float 10.
        host.map.setRotate(10);
        host.call("getRotate", answers);
        assertEquals(10f, answers.last().get("rotate"));
    }

    @Test
    public void openMapAppUsesDestinationUnlessBothCoordinatesAreGiven() {
        host.map("{latitude:30,longitude:120}");
        // A latitude of 0 counts as missing, so the destination text is used.
        host.call("openMapApp", JSON.parseObject("{latitude:0,longitude:120,destination:'Beijing'}"), answers);
        Intent intent = shadowOf(host.controller.get()).getNextStartedActivity();
        // The navigation intent uses a google.navigation:q= URI and targets the Google Maps app
        // package.
        assertEquals("google.navigation:q=Beijing", intent.getDataString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        // With both coordinates non-zero, they take precedence over destination and are written as
        // lat,lng.
        host.call("openMapApp", JSON.parseObject("{latitude:30.5,longitude:120.5,destination:'Beijing'}"), answers);
        assertEquals("google.navigation:q=30.5,120.5", shadowOf(host.controller.get()).getNextStartedActivity().getDataString());
        // A latitude with no longitude and no destination gives fail, and no activity is started.
        host.call("openMapApp", JSON.parseObject("{latitude:30.5}"), answers);
        assertEquals("fail", answers.last().get("type"));
        assertNull(shadowOf(host.controller.get()).getNextStartedActivity());
    }
}
