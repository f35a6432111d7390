/*
 * A plain FrameLayout with only the context constructor; it adds no behaviour, so children stack
 * in the order they are added.
 */
package io.dcloud.feature.weex.map.google.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The map component's host view: the map view at the bottom, child components over it.
 */
public class MapLayout extends FrameLayout {
    public MapLayout(Context context) {
        super(context);
    }
}
