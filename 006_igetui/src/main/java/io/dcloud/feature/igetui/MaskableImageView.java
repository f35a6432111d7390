/*
 * An image view that lays a partly transparent black filter over its image while pressed and
 * removes it on release. SRC_ATOP limits the tint to the image's own pixels, so transparent areas
 * stay clear.
 */
package io.dcloud.feature.igetui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image button that darkens its image while it is pressed. */
public class MaskableImageView extends AppCompatImageView {
    public MaskableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Android calls drawableStateChanged on each press and release, so this check tracks both
        // edges without a touch listener.
        if (isPressed()) {
            setColorFilter(Color.argb(0x66, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
