/*
 * Turns a detached view into an ARGB_8888 bitmap. The one-argument form picks a size from the
 * layout params or from the view's own measurement and passes it to the sized form. The sized form
 * measures the view exactly, lays it out at the origin and draws it onto a new canvas.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a view that is not on screen into a new bitmap.
 */
public class BitmapUtils {

    /**
     * Uses the view's layout params: a size above 0 is exact, anything else (MATCH_PARENT or
     * WRAP_CONTENT with no parent to match) is the view's own content size.
     */
    public static Bitmap fromView(Context context, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // -1 marks "no fixed size", and spec turns it into UNSPECIFIED so the view reports its
        // content size; for example, width 40 with height WRAP_CONTENT measures as EXACTLY 40 and
        // UNSPECIFIED.
        int width = params != null && params.width > 0 ? params.width : -1;
        int height = params != null && params.height > 0 ? params.height : -1;
        view.measure(spec(width), spec(height));
        return fromView(context, view, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Lays the view out at width x height px and draws it; null when either size is not above 0.
     */
    public static Bitmap fromView(Context context, View view, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Measuring again with EXACTLY specs before layout makes the measured size match the
        // bitmap, so the view draws within its bounds.
        view.measure(spec(width), spec(height));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Any size of 0 or below, including the -1 marker, gives an UNSPECIFIED spec with size 0.
     */
    private static int spec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
