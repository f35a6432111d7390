// Stand-in for the Google Maps renderer (not served): the view that holds one map, hands it over on
// the main looper, passes its lifecycle on, and turns touches into taps and drags on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap mMap;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    /**
     * options is ignored here; the real view starts with the camera, map type and map ID they
     * give.
     */
    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        mMap = new GoogleMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        mMap.setResumed(true);
    }

    public void onPause() {
        mMap.setResumed(false);
    }

    /** The map is gone: its objects are removed and it stops following the location. */
    public void onDestroy() {
        mMap.setResumed(false);
        mMap.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one finger is followed, as taps and drags; the real map's pinch, rotate and tilt
        // gestures do nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging |= Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mDragging) {
                    mMap.drag(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mMap.tap((int) event.getX(), (int) event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
