/*
 * Animates five stacked sine waves with three icons bobbing on the top wave, and highlights
 * whichever icon was last touched. start() launches a background thread that runs run(), which
 * raises angle by one degree every 5 ms and calls postInvalidate; onDraw reads angle to shift the
 * wave phase. onTouchEvent hit-tests the icons with caclePressRect, stores the result in index,
 * which onDraw uses to choose a layout, and passes that index to the activity. setActivity must be
 * called before any touch lands on an icon, and stop() ends the thread loop by clearing isRun.
 */
package com.obvanex.panxiaofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.MainActivity1;

public class WaveView extends View implements Runnable {
	/**
	 * Icon indexes from left to right, as stored in index and passed to openPager; SELECT_NO
	 * leaves every icon drawn in its normal state.
	 */
	public static final int SELECT_ONE = 0;
	public static final int SELECT_TWO = 1;
	public static final int SELECT_THREE = 2;
	public static final int SELECT_NO = -1;
	/**
	 * 上下浮动的偏移
	 */
	private int offset;

	/** x,矩形宽度 */
	private int rect_width = 150;
	/** y,矩形高度 */
	private int rect_height = 75;
	/** z,引线长度 */
	private int line_height = 75;

	/**
	 * 屏幕高度
	 */
	private int height;
	/**
	 * 屏幕宽度
	 */
	private int width;
	/**
	 * 波浪上的点
	 */
	private float[] points;
	/**
	 * 绘制图标、矩形、波浪线和文字的Paint
	 */
	private Paint paint1 = new Paint();
	private Paint paint2 = new Paint();
	private Paint paint3 = new Paint();
	/**
	 * 线程是否在运行
	 */
	private volatile boolean isRun = false;
	/**
	 * 角度控制
	 */
	private int angle = 0;

	/**
	 * Read from a dimension resource in init; it is both the vertical gap between the five waves
	 * and the unit for the label and hit-box offsets.
	 */
	private static int HORIZONTAL_SPACE;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initImage();
	}

	public int getSelectedIndex() {
		return index;
	}

	private void init() {
		HORIZONTAL_SPACE = (int) getResources().getDimension(R.dimen.x30);
		// These display-based values size points and place the icons; onDraw later overwrites
		// width, height and offset with the view's own size.
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;
		offset = (int) (height * 0.5);
		paint1.setColor(Color.rgb(205, 243, 246));
		paint2.setColor(Color.rgb(48, 179, 153));
		paint2.setAlpha(200);
		paint3.setStyle(Paint.Style.STROKE);
		paint3.setColor(Color.WHITE);
		paint3.setAlpha(150);
		paint3.setTextSize(getResources().getDimension(R.dimen.x40));
		// One wave sample per 4 pixels, rounded up: with a width of 1080 this gives 270 entries,
		// matching the 270 passes of changePoints (i = 0 to 1076).
		points = new float[(width + 3) / 4];
		mWavePath = new Path();
		rect_width = (int) getResources().getDimension(R.dimen.x150);
		rect_height = (int) getResources().getDimension(R.dimen.x75);
		line_height = (int) getResources().getDimension(R.dimen.x75);
	}

	private Bitmap bmp1;
	private Bitmap bmp2;
	private Bitmap bmp3;
	private Bitmap bmp1Select;
	private Bitmap bmp2Select;
	private Bitmap bmp3Select;
	private int mWidthBmp1, mWidthBmp2, mWidthBmp3;
	private int mXBmp1, mXBmp2, mXBmp3;

	private void initImage() {
		if (null == bmp1) {
			bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.one_nor);
			bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.two_nor);
			bmp3 = BitmapFactory.decodeResource(getResources(), R.drawable.three_nor);

			bmp1Select = BitmapFactory.decodeResource(getResources(), R.drawable.one_sel);
			bmp2Select = BitmapFactory.decodeResource(getResources(), R.drawable.two_sel);
			bmp3Select = BitmapFactory.decodeResource(getResources(), R.drawable.three_sel);

			mWidthBmp1 = bmp1.getWidth();
			mWidthBmp2 = bmp2.getWidth();
			mWidthBmp3 = bmp3.getWidth();

			// Icon centres at 20%, 50% and 80% of the display width; with a width of 1080 they are
			// 216, 540 and 864.
			mXBmp1 = (int) (width * 0.2);
			mXBmp2 = (int) (width * 0.5);
			mXBmp3 = (int) (width * 0.8);
		}
	}

	/**
	 * Recycles each of the six bitmaps that is still live and nulls them, so a later initImage
	 * call would decode them again.
	 */
	private void recyleImage() {
		if (null != bmp1 && !bmp1.isRecycled()) {
			bmp1.recycle();
		}
		if (null != bmp2 && !bmp2.isRecycled()) {
			bmp2.recycle();
		}
		if (null != bmp3 && !bmp3.isRecycled()) {
			bmp3.recycle();
		}
		if (null != bmp1Select && !bmp1Select.isRecycled()) {
			bmp1Select.recycle();
		}
		if (null != bmp2Select && !bmp2Select.isRecycled()) {
			bmp2Select.recycle();
		}
		if (null != bmp3Select && !bmp3Select.isRecycled()) {
			bmp3Select.recycle();
		}
		bmp1 = null;
		bmp2 = null;
		bmp3 = null;
		bmp1Select = null;
		bmp2Select = null;
		bmp3Select = null;
	}

	private MainActivity1 activity;

	public void setActivity(MainActivity1 activity) {
		this.activity = activity;
	}

	/**
	 * Each sample is offset + 10·sin(angle + i degrees): one degree per pixel gives a 360-pixel
	 * period and a ±10 px swing, e.g. angle 90 and i 0 gives offset + 10.
	 */
	private void changePoints() {
		int j = 0;
		for (int i = 0; i < width - 1; i += 4) {
			points[j] = (float) (10 * Math.sin(Math.toRadians(angle + i)) + offset);
			j++;
		}
	}

	private Path mWavePath;

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		height = getHeight();
		offset = (int) (height * 0.5);

		changePoints();
		// 画五条波浪线
		for (int j = 0; j < 5; j++) {
			// The same sample array is reused for all five paths; wave j is shifted down by j ×
			// HORIZONTAL_SPACE.
			mWavePath.reset();
			int i = 0;
			int k = 0;
			mWavePath.moveTo(0, points[0] + HORIZONTAL_SPACE * j);
			while (i < width - 4) {
				// Each 4-pixel step takes one sample as the control point at i + 1 and the next
				// sample as the end point at i + 2.
				mWavePath.quadTo(i + 1, points[k] + HORIZONTAL_SPACE * j, i + 2, points[k + 1] + HORIZONTAL_SPACE * j);
				i += 4;
				k++;
			}
			canvas.drawPath(mWavePath, paint3);
		}
		// Unselected icons use the same sine formula at their own x so they ride the wave; the
		// selected icon is pinned at offset and gets a filled rectangle with a leader line.
		if (index == SELECT_ONE) {
			// 图标选中的内容的特殊绘制
			int y2 = (int) (10 * Math.sin(Math.toRadians(mXBmp2 + angle)) + offset);
			// 画图标3
			int y3 = (int) (10 * Math.sin(Math.toRadians(mXBmp3 + angle)) + offset);
			canvas.drawBitmap(bmp1Select, mXBmp1 - mWidthBmp1 / 2, offset, paint1);
			canvas.drawBitmap(bmp2, mXBmp2 - mWidthBmp2 / 2, y2, paint1);
			canvas.drawBitmap(bmp3, mXBmp3 - mWidthBmp3 / 2, y3, paint1);

			// 画矩形,0 top
			float left = mXBmp1 - mWidthBmp1;
			// The rectangle sits above the wave at 0.65 × offset, and its line runs down from the
			// rectangle's bottom by line_height toward the icon.
			float top = 0 + (float) (offset * 0.65);
			float right = left + rect_width;
			float bottom = top + rect_height;
			canvas.drawRect(left, top, right, bottom, paint2);
			canvas.drawLine(left + (rect_width / 2), top + rect_height, left + (rect_width / 2), top + rect_height
					+ line_height, paint2);
			Rect bounds = new Rect();
			String str = "乐 库";
			paint3.getTextBounds(str, 0, str.length(), bounds);
			// Centres the label in the rectangle: x is the rectangle centre minus half the text
			// width, and the baseline is the centre plus half the text height.
			canvas.drawText(str, (float) ((left + rect_width * 0.5) - bounds.width() * 0.5), (float) ((top + rect_height
					* 0.5) + bounds.height() * 0.5), paint3);

			str = "歌 手";
			float textX = mXBmp2 - mWidthBmp2 / 2;
			float textY = y2 + HORIZONTAL_SPACE * 7;
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);

			str = "我 的";
			textX = mXBmp3 - mWidthBmp3 / 2;
			textY = y3 - HORIZONTAL_SPACE * 2;
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);

		} else if (index == SELECT_TWO) {
			// 图标选中的内容的特殊绘制
			int y1 = (int) (10 * Math.sin(Math.toRadians(mXBmp1 + angle)) + offset);
			// 画图标3
			int y3 = (int) (10 * Math.sin(Math.toRadians(mXBmp3 + angle)) + offset);
			canvas.drawBitmap(bmp1, mXBmp1 - mWidthBmp1 / 2, y1, paint1);
			canvas.drawBitmap(bmp2Select, mXBmp2 - mWidthBmp2 / 2, offset, paint1);
			canvas.drawBitmap(bmp3, mXBmp3 - mWidthBmp3 / 2, y3, paint1);

			// 画矩形，1 //bottom
			float left = mXBmp2 - mWidthBmp2;
			// For the middle icon the rectangle sits below the waves, at 7 × HORIZONTAL_SPACE
			// under offset, and its line runs from the rectangle's bottom up to line_height above
			// its top.
			float top = offset + HORIZONTAL_SPACE * 7;
			float right = (left + rect_width);
			float bottom = (top + rect_height);
			canvas.drawRect(left, top, right, bottom, paint2);
			canvas.drawLine(left + (rect_width / 2), top + rect_height, left + (rect_width / 2), top - line_height,
					paint2);
			Rect bounds = new Rect();
			String str = "歌 手";
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, (float) ((left + rect_width * 0.5) - bounds.width() * 0.5), (float) ((top + rect_height
					* 0.5) + bounds.height() * 0.5), paint3);

			str = "乐 库";
			float textX = mXBmp1 - mWidthBmp1 / 2;
			float textY = y1 - HORIZONTAL_SPACE * 2;
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);

			str = "我 的";
			textX = mXBmp3 - mWidthBmp3 / 2;
			textY = y3 - HORIZONTAL_SPACE * 2;
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);

		} else if (index == SELECT_THREE) {
			// 图标选中的内容的特殊绘制
			int y1 = (int) (10 * Math.sin(Math.toRadians(mXBmp1 + angle)) + offset);
			int y2 = (int) (10 * Math.sin(Math.toRadians(mXBmp2 + angle)) + offset);
			canvas.drawBitmap(bmp1, mXBmp1 - mWidthBmp1 / 2, y1, paint1);
			canvas.drawBitmap(bmp2, mXBmp2 - mWidthBmp2 / 2, y2, paint1);
			canvas.drawBitmap(bmp3Select, mXBmp3 - mWidthBmp3 / 2, offset, paint1);

			// 画矩形,2 top
			float left = (float) ((width * 0.75) - mWidthBmp3 / 2);
			float top = 0 + (float) (offset * 0.65);
			float right = left + rect_width;
			float bottom = top + rect_height;
			canvas.drawRect(left, top, right, bottom, paint2);
			canvas.drawLine(left + (rect_width / 2), top + rect_height, left + (rect_width / 2), top + rect_height
					+ line_height, paint2);
			Rect bounds = new Rect();
			String str = "我 的";
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, (float) ((left + rect_width * 0.5) - bounds.width() * 0.5), (float) ((top + rect_height
					* 0.5) + bounds.height() * 0.5), paint3);

			str = "乐 库";
			float textX = mXBmp1 - mWidthBmp1 / 2;
			float textY = y1 - HORIZONTAL_SPACE * 2;
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);

			str = "歌 手";
			textX = mXBmp2 - mWidthBmp2 / 2;
			textY = y2 + HORIZONTAL_SPACE * 7;
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);
		} else {
			// 画图标1
			int y1 = (int) (10 * Math.sin(Math.toRadians(mXBmp1 + angle)) + offset);
			// 画图片2
			int y2 = (int) (10 * Math.sin(Math.toRadians(mXBmp2 + angle)) + offset);
			// 画图标3
			int y3 = (int) (10 * Math.sin(Math.toRadians(mXBmp3 + angle)) + offset);
			canvas.drawBitmap(bmp1, mXBmp1 - mWidthBmp1 / 2, y1, paint1);
			canvas.drawBitmap(bmp2, mXBmp2 - mWidthBmp2 / 2, y2, paint1);
			canvas.drawBitmap(bmp3, mXBmp3 - mWidthBmp3 / 2, y3, paint1);

			// In the unselected layout the outer labels sit 2 spaces above their icons, and the
			// middle label sits 7 spaces below its icon.
			float textX = mXBmp1 - mWidthBmp1 / 2;
			float textY = y1 - HORIZONTAL_SPACE * 2;
			Rect bounds = new Rect();
			String str = "乐 库";
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);

			str = "歌 手";
			textX = mXBmp2 - mWidthBmp2 / 2;
			textY = y2 + HORIZONTAL_SPACE * 7;
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);

			str = "我 的";
			textX = mXBmp3 - mWidthBmp3 / 2;
			textY = y3 - HORIZONTAL_SPACE * 2;
			paint3.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, textX, textY, paint3);
		}
		canvas.save();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event action is tested, so a press or a drag that lands in a hit box reselects and
		// notifies the activity again. Returning true keeps all touch events for this view.
		int currentSelect = caclePressRect((int) event.getX(), (int) event.getY());
		if (currentSelect != SELECT_NO) {
			index = currentSelect;
			activity.openPager(index);
		}
		return true;
	}

	private int index = SELECT_NO;

	/**
	 * Each hit box is twice its icon's width, centred on 20%, 50% or 80% of width, and runs from
	 * offset down 5 spaces. The boxes are checked left to right and the first match wins; e.g.
	 * with a width of 1080 and icons 100 px wide, icon 1 covers x 116 to 316.
	 */
	private int caclePressRect(int x, int y) {
		int left = (int) (width * 0.2) - bmp1.getWidth();
		int top = offset;
		int right = (int) (width * 0.2) + bmp1.getWidth();
		int bottom = offset + HORIZONTAL_SPACE * 5;
		Rect rect = new Rect(left, top, right, bottom);
		if (rect.contains(x, y)) {
			return SELECT_ONE;
		} else {
			left = (int) (width * 0.5) - bmp2.getWidth();
			right = (int) (width * 0.5) + bmp2.getWidth();
			rect = new Rect(left, top, right, bottom);
			if (rect.contains(x, y)) {
				return SELECT_TWO;
			} else {
				left = (int) (width * 0.8) - bmp3.getWidth();
				right = (int) (width * 0.8) + bmp3.getWidth();
				rect = new Rect(left, top, right, bottom);
				if (rect.contains(x, y))
					return SELECT_THREE;
			}
		}
		return SELECT_NO;
	}

	@Override
	public void run() {
		// angle stays in 0–359, so a full wave cycle takes at least 360 × 5 ms = 1.8 s;
		// postInvalidate is used because this loop runs off the UI thread.
		while (isRun) {
			angle++;
			if (angle == 360) {
				angle = 0;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			postInvalidate();
		}
	}

	/**
	 * Each call starts a new thread running run(), and every such thread advances the same angle.
	 */
	public void start() {
		isRun = true;
		new Thread(this).start();
	}

	/**
	 * The loop exits after its current pass, and the reset angle makes the next start begin at
	 * phase zero.
	 */
	public void stop() {
		isRun = false;
		angle = 0;
	}
}
