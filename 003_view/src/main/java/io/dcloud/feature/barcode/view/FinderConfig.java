/*
 * Holds the scan overlay's colours and sizes as statics, plus one shared instance created on first
 * use. Its screenRect must be filled in before the first getFinderRect call, which caches a
 * centred square, and reset discards both the instance and that square.
 */
package io.dcloud.feature.barcode.view;

import android.graphics.Rect;

public class FinderConfig {
	public static int maskColor = 0x60000000;
	public static int gradientEdgeColor = 0x00ff0000;
	public static int gradientCenterColor = 0xffff0000;
	public static int cornerColor = gradientCenterColor;
	public static int lineShadowColor = 0xc0ffff00;
	
	public static int cornerStrokeWidth = 8;
	public static int cornerLength = 40;
	public static int scanLineHeight = 8;
	public static int frameOffsetX = 0;
	public static int frameOffsetY = 0;
	
	public Rect frame = null;
	public Rect screenRect = new Rect();
	
	

	private FinderConfig() {
		
	}
	
	private static FinderConfig instance;
	public static FinderConfig getInstance() {
		if (instance == null) {
			instance = new FinderConfig();
		}
		return instance;
	}
	public static void reset() {
		instance = null;
	}

	/**
	 * Converts a corner plus a size into edges, e.g. (10, 20, 100, 50) gives right 110 and bottom
	 * 70.
	 */
	public void setFrame(int x, int y, int width, int height) {
		frame = new Rect(x, y, x + width, y +height);
	}
	
	private Rect finderRect = null;
	public Rect getFinderRect() {
		// The square is built once per instance, so a later screenRect change needs reset to take
		// effect, and building it also rewrites the static cornerLength. For a 1080x1920 screen,
		// 1072*6/10=643 is clamped to 640, cornerLength becomes 64, left is (1072-640)/2=216 and
		// top is (1912-640)/2=636.
		if (finderRect == null) {
			int width = screenRect.width() - FinderConfig.cornerStrokeWidth;
			int height = screenRect.height() - FinderConfig.cornerStrokeWidth;
			int finderWidth = width * 6 / 10;
			if (finderWidth < 240) {
				finderWidth = 240;
			} else if (finderWidth > 640) {
				finderWidth = 640;
			}
			int finderHeight = finderWidth;
			cornerLength = finderWidth * 10 / 100;
			int finderX = (width - finderWidth) / 2;
			int finderY = (height - finderHeight) / 2;
			
			finderRect = new Rect(finderX, finderY, finderX + finderWidth, finderY + finderHeight);
		}
		return finderRect;
	}
	
}
