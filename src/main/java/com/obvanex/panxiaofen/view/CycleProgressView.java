/*
 * Draws a round progress ring around a circular cover image and lets the user drag a control
 * button along the ring to seek. setPosition supplies position and duration, and onDraw turns them
 * into an arc swept clockwise from the top. onDraw also stores the button's centre in mFocusX and
 * mFocusY, which onTouchEvent checks to decide whether a press lands on the button. During a drag,
 * mMoveAngle replaces the position-based angle, and the listener gets onSeekOn while dragging and
 * onSeekUp on release. setBgBitmap needs mBgBitmap from the cpBgDrawable attribute, because it
 * sizes the cover from it.
 */
package com.obvanex.panxiaofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.utils.BitmapUtils;

public class CycleProgressView extends ImageView {
	private static final int PADDING = 10;
	private static final int DIFF = 20;
	private Paint mProgressPaint;// 画进度条的Paint
	private int mDuration;// 总时长
	private int mPosition;// 当前所在时间
	private int mPadding = PADDING;
	private OnSeekListener mOnSeekListener;

	private Bitmap mControlBitmap;// 控制按钮
	private Bitmap mBgBitmap;// 圆形背景
	private Bitmap mSongBgBitmap;
	
	private boolean mIsTouch = false;
	private int mFocusX;// 控制按钮中心坐标
	private int mFocusY;
	private int mWidth;
	private int mHeight;
	private Paint mStartPaint;// 按钮点
	private Paint mPgBgPaint;// 圆环背景
	private Paint mBitmapPaint;// 画bitmap的Paint
	private Bitmap mPreBitmap;
	private int mPgWidth;

	/**
	 * Null clears the cover, and onDraw then falls back to mBgBitmap. Otherwise the cover is
	 * scaled against mBgBitmap's size, for example a 200x200 background with a 400x300 cover gives
	 * desWidth 200*300/400 = 150 and desHeight 200, while a square cover keeps 200x200. The bitmap
	 * passed in is recycled after scaling, so the caller must not draw it again. The old cover is
	 * kept in mPreBitmap and is recycled only after onDraw has drawn the new one.
	 */
	public void setBgBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			this.mSongBgBitmap = null;
		} else {
			if (mSongBgBitmap != null) {
				mPreBitmap = mSongBgBitmap;
			}
			mSongBgBitmap = bitmap;
			int width = mBgBitmap.getWidth();
			int height = mBgBitmap.getHeight();
			int sWidth = bitmap.getWidth();
			int sHeight = bitmap.getHeight();
			int desWidth = width;
			int desHeight = height;
			if (sWidth > sHeight) {
				desWidth = width * sHeight / sWidth;
			} else if (sWidth < sHeight) {
				desHeight = height * sWidth / sHeight;
			}

			Bitmap tempBitmap = mSongBgBitmap;
			mSongBgBitmap = BitmapUtils.scaleRectBitmap(tempBitmap, desWidth,
					desHeight);
			tempBitmap.recycle();
 			// onDraw fills a circle with this paint, so the cover shows only inside that circle.
 			BitmapShader shader = new BitmapShader(mSongBgBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapPaint.setShader(shader);
 		}
		postInvalidate();
	}

	public CycleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
 		initPaint(attrs);
	}

	private void initPaint(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.cicleProgress);
		int rid = a.getResourceId(R.styleable.cicleProgress_cpBgDrawable, 0);
		if (rid != 0)
			mBgBitmap = BitmapFactory.decodeResource(getResources(), rid);
		int drawId = a.getResourceId(R.styleable.cicleProgress_cpControlDrawable, 0);
		if (drawId != 0)
			mControlBitmap = BitmapFactory.decodeResource(getResources(),
					drawId);
		int color = a.getColor(R.styleable.cicleProgress_cpProgressColor, android.R.color.white);
		a.getColor(R.styleable.cicleProgress_cpProgressEndColor, android.R.color.white);
		int bgColor = a.getColor(R.styleable.cicleProgress_cpRingBgColor, android.R.color.white);
		mPgWidth = a.getDimensionPixelSize(R.styleable.cicleProgress_cpRingWidth, 10);
		   mBitmapPaint = new Paint();
		   mBitmapPaint.setAntiAlias(true);
		mProgressPaint = new Paint();
		mProgressPaint.setColor(color);
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setStrokeWidth(mPgWidth);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mPgBgPaint = new Paint();
		mPgBgPaint.setColor(bgColor);
		mPgBgPaint.setAntiAlias(true);
		mPgBgPaint.setStrokeWidth(mPgWidth);
		mPgBgPaint.setStyle(Paint.Style.STROKE);
		mStartPaint = new Paint();
		mStartPaint.setColor(Color.GREEN);
		mPgBgPaint.setStrokeWidth(mPgWidth);
		mStartPaint.setAntiAlias(true);
		mStartPaint.setStyle(Paint.Style.FILL);
		// Growing mPadding to the button's height leaves room for the button where it sits on the
		// ring's edge. For example, a 200px background with a 30px button gives mPadding 30, a
		// measured size of 230 and a ring radius of 100, so the button's 15px half-height fits.
		if (mControlBitmap != null && mPadding < mControlBitmap.getHeight()) {
			mPadding = mControlBitmap.getHeight();
		}
	}

	public void setPosition(int position, int duration) {
		this.mPosition = position;
		this.mDuration = duration;
		postInvalidate();
	}

	public void setOnSeekListener(OnSeekListener onSeekListner) {
		this.mOnSeekListener = onSeekListner;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no background drawable, the view takes no space.
		if (mBgBitmap == null) {
			setMeasuredDimension(0, 0);
			return;
		}
		int width = mBgBitmap.getWidth();
		int height = mBgBitmap.getHeight();
 		setMeasuredDimension(width + mPadding, height + mPadding);
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		// mWidth becomes the smaller side and serves as the diameter, so the arc's RectF is
		// square.
		mWidth = mWidth <= mHeight ? mWidth : mHeight;
	}

	/**
	 * Written by drags and ACTION_DOWN, read by onDraw while mIsTouch is set.
	 */
	int mMoveAngle; // 当前角度 范围在[0,360)

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isContain(event)) {
				mIsTouch = true;
				// A lift without a drag seeks to where the button was, not to an earlier drag's angle.
				mMoveAngle = mDuration > 0 ? mPosition * 360 / mDuration : 0;
				if (mOnSeekListener != null) {
					mOnSeekListener.onSeekOn(mPosition, mDuration);
				}
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsTouch = false;
			if (mOnSeekListener != null) {
				// The angle is converted back to a position, for example 90 degrees of a 240000
				// duration gives 60000.
				mPosition = mMoveAngle * mDuration / 360;
				mOnSeekListener.onSeekUp(mPosition, mDuration);
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsTouch) {
				int centreX = getMeasuredWidth() / 2;
				int centreY = getMeasuredHeight() / 2;

				final float x = event.getX() - centreX;
				final float y = event.getY() - centreY;

				// atan2 measures from the +x axis, and with y pointing down it runs clockwise.
				// Adding 90 moves zero to the top: straight up gives -90+90 = 0, right gives 90,
				// down gives 180, and left gives 180+90 = 270.
				mMoveAngle = (int) (Math.atan2(y, x) / Math.PI * 180) + 90;
				mMoveAngle = turanPoint(mMoveAngle);
				if (mOnSeekListener != null) {
					mOnSeekListener.onSeekOn(mMoveAngle * mDuration / 360,
							mDuration);
				}

				postInvalidate();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		// After a press that missed the button, later events in the gesture are not consumed.
		return mIsTouch;
	}

	/**
	 * Java's % keeps the sign, so -30 % 360 is -30, which this maps to 330. The result is always
	 * in [0,360).
	 */
	private int turanPoint(int angel) {
		int result = angel % 360;
		if (result < 0) {
			result = result + 360;
		}
		return result;
	}

	// 检测按钮的原点是否包含在坐标中
	private boolean isContain(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		return Math.abs(mFocusX - x) < DIFF && Math.abs(mFocusY - y) < DIFF;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSongBgBitmap != null && !mSongBgBitmap.isRecycled()) {
			canvas.drawCircle(mWidth/2, mHeight/2, (mWidth - mPadding)/2, mBitmapPaint);
			if (mPreBitmap != null && !mPreBitmap.isRecycled()) {
				mPreBitmap.recycle();
			}
		} else if (mBgBitmap != null) {
			canvas.drawBitmap(mBgBitmap, mPadding / 2, mPadding / 2,
					mProgressPaint);
		}
		canvas.drawCircle(mWidth/2, mHeight/2, (mWidth - mPadding)/2, mPgBgPaint);
		
		// Without a duration, only the ring and the start marker at the top are drawn, with no arc
		// and no button.
		if (mDuration <= 0) {
			canvas.drawRect(mWidth / 2 - 5, mPadding / 2 - mPgWidth / 2,
					mWidth / 2 + 5, mPadding / 2 + mPgWidth / 2, mStartPaint);
			return;
		}
		int temp = 0;
		int diff = mPadding / 2;
		if (mIsTouch)
			temp = mMoveAngle;
		else {
			// For example, position 30000 of 120000 gives 90 degrees.
			temp = mPosition * 360 / mDuration;

		}
 		RectF rectf = new RectF(diff, diff, mWidth - diff, mWidth
				- diff);
		// Starting at -90 puts the start of the arc at the top of the ring.
		canvas.drawArc(rectf, -90, temp, false, mProgressPaint);
		canvas.drawRect(mWidth / 2 - 5, mPadding / 2 - mPgWidth / 2,
				mWidth / 2 + 5, mPadding / 2 + mPgWidth / 2, mStartPaint);

		// 控制按钮
		int centreX = mWidth / 2;
		int centreY = mHeight / 2;
		int radius = (mWidth - mPadding) / 2;
		// Subtracting 90 turns the top-based angle back into a canvas angle, so temp 90 gives cos
		// 0 = 1 and places the button on the right of the ring.
		mFocusX = (int) (centreX + radius * Math.cos(Math
				.toRadians(temp - 90)));
		mFocusY = (int) (centreY + radius * Math.sin(Math
				.toRadians(temp - 90)));
		canvas.drawBitmap(mControlBitmap, mFocusX - mControlBitmap.getWidth()
				/ 2, mFocusY - mControlBitmap.getHeight() / 2, mProgressPaint);
	}

	/**
	 * onSeekOn reports positions while the button is pressed or dragged, and onSeekUp reports the
	 * final position on release or cancel.
	 */
	public interface OnSeekListener {

		public void onSeekOn(int currentPosition, int total);

		public void onSeekUp(int currentPosition, int total);
	}
}
