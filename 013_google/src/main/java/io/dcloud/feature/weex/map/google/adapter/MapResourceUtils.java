/*
 * Static helpers that turn the page's fastjson values into map values: coordinate objects into
 * LatLng, colour strings into ARGB ints, and size strings into whole numbers.
 */
package io.dcloud.feature.weex.map.google.adapter;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the page's values (points, colours, sizes) into map values.
 */
public class MapResourceUtils {

    /**
     * {latitude, longitude} to a LatLng; null when the object or either coordinate is missing.
     */
    public static LatLng crateLatLng(JSONObject point) {
        // getDouble answers null for a missing key, where getDoubleValue would give 0; checking
        // first keeps a missing coordinate from becoming a point at 0.
        if (point == null || point.getDouble("latitude") == null || point.getDouble("longitude") == null) {
            return null;
        }
        return new LatLng(point.getDoubleValue("latitude"), point.getDoubleValue("longitude"));
    }

    /**
     * The points of an array, skipping entries that are not a point.
     */
    public static List<LatLng> crateLatLngs(JSONArray points) {
        List<LatLng> list = new ArrayList<>();
        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                // A null entry makes crateLatLng answer null, so the entry is left out.
                LatLng latLng = crateLatLng(points.getJSONObject(i));
                if (latLng != null) {
                    list.add(latLng);
                }
            }
        }
        return list;
    }

    /**
     * A page colour to ARGB: "#RGB", "#RRGGBB", "#RRGGBBAA" (alpha last, as the page writes it) or
     * a colour name. Anything else is transparent.
     */
    public static int getColor(String color) {
        if (color == null) {
            return Color.TRANSPARENT;
        }
        String c = color.trim();
        try {
            // Short form is widened digit by digit: "#abc" becomes "#aabbcc".
            if (c.length() == 4 && c.startsWith("#")) {
                c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
            } else if (c.length() == 9 && c.startsWith("#")) {
                // parseColor reads alpha first, so the page's trailing alpha is moved to the
                // front: "#11223380" becomes "#80112233".
                c = "#" + c.substring(7) + c.substring(1, 7);
            }
            // Names and six-digit forms go straight to parseColor; anything it rejects throws
            // IllegalArgumentException and gives transparent.
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * The whole number at the start of a value such as "12", "12.5" or "12px"; 0 if there is none.
     */
    public static int getJSONIntValue(String value) {
        if (value == null) {
            return 0;
        }
        // Optional leading spaces and minus sign, digits, optional decimals. "12.5px" gives 12.5
        // and then 12, "-3.9" gives -3 because the cast drops the fraction, and "px12" gives 0.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*-?\\d+(\\.\\d+)?").matcher(value);
        return m.find() ? (int) Double.parseDouble(m.group().trim()) : 0;
    }
}
