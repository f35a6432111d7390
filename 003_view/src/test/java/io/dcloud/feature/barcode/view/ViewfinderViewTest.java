/*
 * Draws the barcode viewfinder into a 1080×1920 bitmap using native graphics and checks the
 * pixels. start resets the shared FinderConfig and gives it the screen rect before the view is
 * built, so the finder rect is derived from that size. draw calls onDraw directly on a bitmap
 * canvas, and lineInFrame samples the frame's centre column between the corner marks, so neither
 * the corners nor the mask count as the scan line.
 */
package io.dcloud.feature.barcode.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewfinderViewTest {
    private ViewfinderView view;
    private Rect frame;

    @Before
    public void start() {
        // FinderConfig is a singleton, so values from an earlier test would carry over without the
        // reset.
        FinderConfig.reset();
        FinderConfig.getInstance().screenRect.set(0, 0, 1080, 1920);
        frame = FinderConfig.getInstance().getFinderRect();
        view = new ViewfinderView(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void stop() {
        // Stops any scan animation so it does not outlive the test.
        view.stopScanning();
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(bitmap));
        return bitmap;
    }

    private boolean lineInFrame(Bitmap bitmap) {
        for (int y = frame.top + FinderConfig.cornerLength; y < frame.bottom - FinderConfig.cornerLength; y++) {
            if (bitmap.getPixel(frame.centerX(), y) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawsTheMaskAndCornersAroundTheFinder() {
        // On a 1080×1920 screen the finder is a 640-pixel square: 856 − 216 = 640 and 1276 − 636 =
        // 640.
        assertEquals(new Rect(216, 636, 856, 1276), frame);
        Bitmap bitmap = draw();
        assertEquals(FinderConfig.maskColor, bitmap.getPixel(5, 5));
        assertEquals(FinderConfig.maskColor, bitmap.getPixel(frame.left - 10, frame.centerY()));
        assertEquals(FinderConfig.maskColor, bitmap.getPixel(1075, 1915));
        assertEquals(FinderConfig.cornerColor, bitmap.getPixel(frame.left + 2, frame.top + 2));
        assertEquals(FinderConfig.cornerColor, bitmap.getPixel(frame.right - 2, frame.bottom - 2));
        // Inside the finder nothing is drawn while not scanning, so the pixel stays transparent.
        assertEquals(0, bitmap.getPixel(frame.centerX(), frame.centerY()));
    }

    @Test
    public void startScanningDrawsTheMovingLineAndStopScanningHidesIt() throws Exception {
        assertFalse(lineInFrame(draw()));
        view.startScanning();
        // This waits in real time, not looper time, before checking for the line.
        Thread.sleep(1000);
        assertTrue(lineInFrame(draw()));
        view.stopScanning();
        assertFalse(lineInFrame(draw()));
    }
}
