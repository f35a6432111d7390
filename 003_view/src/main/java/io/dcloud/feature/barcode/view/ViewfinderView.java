/*
 * Draws the barcode overlay: a translucent mask around the shared FinderConfig square, corner
 * brackets and a gradient scan line. startScanning starts a Timer whose thread calls moveScanLine
 * every 10 ms, which steps scanLineY and posts a redraw that onDraw paints. stopScanning cancels
 * the timer and posts one last redraw so the line disappears.
 */
package io.dcloud.feature.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

import com.google.zxing.ResultPoint;

import io.dcloud.feature.barcode.decoding.CaptureHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation.
 * 
 */
public final class ViewfinderView extends View {
	CaptureHandler handler = null;

	/** 绘画相关 */
	private final Paint paint; // 画笔对象

	/**
	 * Possible result points
	 */
	private Collection<ResultPoint> possibleResultPoints;

	/**
	 * Create a new ViewfinderView. 构造函数
	 * 
	 * @param context
	 * @param handler
	 */
	public ViewfinderView(Context context, CaptureHandler handler) {
		super(context);
		this.handler = handler;
		paint = new Paint();
		getResources();
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	ShapeDrawable scanLine = null;
	/**
	 * Written by the timer thread and read by onDraw on the UI thread.
	 */
	int scanLineY = 0;


	private void drawScanLine(Canvas canvas, Rect frame) {
		if (scanning) { //如果正在显示扫描线的动画，则显示线，否则隐藏
			// The oval and its gradient (radius 240) are built on the first draw only, so the
			// gradient keeps the centre taken from that first frame.
			if (scanLine == null) {
				scanLine = new ShapeDrawable(new OvalShape());
				RadialGradient shader = new RadialGradient(frame.width() / 2, FinderConfig.scanLineHeight / 2, 240,
						FinderConfig.gradientCenterColor, FinderConfig.gradientEdgeColor, Shader.TileMode.CLAMP);
				scanLine.getPaint().setShader(shader);
			}
			paint.setAntiAlias(true);
			scanLine.setBounds(frame.left, scanLineY, frame.left + frame.width(), scanLineY + FinderConfig.scanLineHeight);
			scanLine.draw(canvas);
			paint.setShader(null);
		}
	}

	Timer animationTimer = null;

	/**
	 * 停止显示扫描线的动画效果，注意，调用该函数后，动画消失，无法再显示出来，只能重新调用 startScanning() 显示
	 */
	public void stopScanning() {
		if (scanning) {
			// 停止移动扫描线
			if (animationTimer != null) {
				animationTimer.cancel();
				animationTimer = null;
			}
			scanning = false;
			// Runs after scanning is cleared, so the redraw it posts leaves the line out.
			moveScanLine();
		}
	}

	private void moveScanLine() {
		Rect frame = FinderConfig.getInstance().getFinderRect();
		// Wraps to the top once the line passes the bottom. With top 636 and bottom 1276, a sweep
		// takes 642 ticks, about 6.4 s at 10 ms each.
		if (scanLineY > frame.bottom) {
			scanLineY = frame.top;
		} else {
			scanLineY++;
		}
		// Uses postInvalidate because this runs on the Timer thread.
		postInvalidate();
	}

	private boolean scanning = false;

	/**
	 * 重新启动扫描线动画显示。
	 */
	public void startScanning() {
		if (!scanning) {
			stopScanning();
			Rect frame = FinderConfig.getInstance().getFinderRect();
			scanLineY = frame.top;
			animationTimer = new Timer();
			// Starts with no delay and repeats every 10 ms; the timer's thread keeps running until
			// stopScanning cancels it.
			animationTimer.schedule(new TimerTask() {
				public void run() {
					moveScanLine();
				}
			}, 0, 10);
			scanning = true;
		}
	}

	private void drawMask(Canvas canvas, Rect frame, Rect screen) {
		paint.setColor(FinderConfig.maskColor);
		// Four bands leave only the finder clear: full-width strips above and below it, and side
		// strips that span just its height.
		canvas.drawRect(0, 0, screen.right, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, screen.right, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, screen.right, screen.bottom, paint);
	}

	private void drawCorners(Canvas canvas, Rect frame) {
		paint.setColor(FinderConfig.cornerColor);
		// Each bracket arm is cornerStrokeWidth thick and centred on the frame edge, so with the
		// default of 8 it reaches 4 px outside and 4 px inside. It runs cornerLength along the
		// edge.
		int widthHF = FinderConfig.cornerStrokeWidth / 2;
		int heightHF = widthHF;
		int lineLen = FinderConfig.cornerLength;
		//左上角
		//横
		canvas.drawRect(frame.left - widthHF, frame.top - heightHF, frame.left + lineLen, frame.top + heightHF, paint);
		//竖
		canvas.drawRect(frame.left - widthHF, frame.top, frame.left + heightHF, frame.top + lineLen, paint);
		//右上角
		//横
		canvas.drawRect(frame.right - lineLen, frame.top - heightHF, frame.right + widthHF, frame.top + heightHF, paint);
		//竖
		canvas.drawRect(frame.right - heightHF, frame.top, frame.right + widthHF, frame.top + lineLen, paint);
		//左下角
		//竖
		canvas.drawRect(frame.left - widthHF, frame.bottom - lineLen, frame.left + heightHF, frame.bottom, paint);
		//横
		canvas.drawRect(frame.left - widthHF, frame.bottom - heightHF, frame.left + lineLen, frame.bottom + widthHF, paint);
		//右下角
		//横
		canvas.drawRect(frame.right - lineLen, frame.bottom - heightHF, frame.right + widthHF, frame.bottom + widthHF, paint);
		//竖
		canvas.drawRect(frame.right - heightHF, frame.bottom - lineLen, frame.right + widthHF, frame.bottom + widthHF, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = FinderConfig.getInstance().getFinderRect();
		Rect screen = FinderConfig.getInstance().screenRect;
		if (frame == null) {
			return;
		}
		//mask
		drawMask(canvas, frame, screen);

		//corners
		drawCorners(canvas, frame);

		//scan line
		drawScanLine(canvas, frame);

	}

	public void redraw() {
		// Must run on the UI thread, unlike the postInvalidate in moveScanLine.
		invalidate();
	}
	
	public void addPossibleResultPoint(ResultPoint point) {
		// Points go into a HashSet, so a point already present is not added again.
		possibleResultPoints.add(point);
	}
}
