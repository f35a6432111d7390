package io.dcloud.feature.weex.map.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job of the map component, through the engine as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class UniGMapViewComponentTest {
    @Test
    public void propsReachTheMap() {
        MapHost host = new MapHost().map("{latitude:39.9,longitude:116.4,scale:12,rotate:30,skew:20,enableSatellite:true,"
                + "showCompass:false,enableTraffic:true,enableScroll:false,"
                + "markers:[{id:'a',latitude:39.9,longitude:116.4},{id:'b',latitude:39.91,longitude:116.41}],"
                + "polyline:[{points:[{latitude:39.9,longitude:116.4},{latitude:39.91,longitude:116.41}],color:'#ff000080'}],"
                + "circles:[{latitude:39.9,longitude:116.4,radius:100}],"
                + "polygons:[{points:[{latitude:39.9,longitude:116.4},{latitude:39.91,longitude:116.41},{latitude:39.9,longitude:116.41}]}]}", "updated");
        GoogleMap map = host.googleMap();
        assertEquals(new LatLng(39.9, 116.4), map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0);
        assertEquals(30f, map.getCameraPosition().bearing, 0);
        assertEquals(20f, map.getCameraPosition().tilt, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(2, map.markers.size());
        assertEquals(0x80ff0000, map.polylines.get(0).getColor());
        assertEquals(1, map.circles.size());
        assertEquals(1, map.polygons.size());
        assertTrue(map.isTrafficEnabled());
        assertEquals(1, host.events("updated").size());
    }
}
