/*
 * Draws time-synced scrolling lyrics. setLyric or setLyricContent parses text into a fresh Lyric.
 * updateTime then turns a play position into the current sentence index and requests a redraw.
 * onDraw shifts the canvas so the current line sits at the vertical middle measured in onMeasure,
 * and drawTest stacks every line below it, using the larger highlight paint for the current one. A
 * lyric must be set before updateTime has any effect; until then mIndex stays -1 and no lyric
 * lines are drawn.
 */
package com.obvanex.panxiaofen.controller.player.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.controller.player.Lyric;
import com.obvanex.panxiaofen.controller.player.bean.Sentence;

public class LyricView extends TextView {

    /**
     * Replaced by a new instance on every set call and null before the first one, which makes
     * updateTime a no-op.
     */
    private Lyric mLyric;
    private int mWidth;
    private int mHeight;

    /**
     * Vertical gap added between lyric lines, taken from the x15 dimension.
     */
    private float mHorizontalSpace;

    //歌词画笔
    private Paint mLyricPaint;
    private Paint mHighLyricPaint;

    //歌词字体高度
    private int mTxtHeight;

    //高亮歌词字体高度
    private int mHighTxtHeight;

    //中间位置
    private float mMidY;

    /**
     * Index of the sentence at mCurrentTime; -1 means none, and onDraw skips all lyric drawing
     * while it holds.
     */
    private int mIndex = -1;
    //当前时间
    private int mCurrentTime;

    //当前行歌词
    private Sentence mCurSentence;

    public LyricView(Context context) {
        super(context);
        init(context);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        mHorizontalSpace = resources.getDimension(R.dimen.x15);
        mLyricPaint = new Paint();
        mLyricPaint.setAntiAlias(true);
        mLyricPaint.setTextSize(resources.getDimension(R.dimen.x30));
        mLyricPaint.setTextAlign(Paint.Align.CENTER);
        mLyricPaint.setColor(Color.WHITE);
        // Line height is the font's bottom minus top, truncated to int; drawTest uses this as the
        // step per line for both paints.
        mTxtHeight = (int) (mLyricPaint.getFontMetrics().bottom - mLyricPaint.getFontMetrics().top);

        mHighLyricPaint = new Paint();
        mHighLyricPaint.setAntiAlias(true);
        mHighLyricPaint.setColor(0xff69bfa2);
        mHighLyricPaint.setTextAlign(Paint.Align.CENTER);
        mHighLyricPaint.setTextSize(resources.getDimension(R.dimen.x35));
        mHighLyricPaint.setTypeface(Typeface.SANS_SERIF);
        mHighTxtHeight = (int) (mHighLyricPaint.getFontMetrics().bottom - mHighLyricPaint.getFontMetrics().top);
    }

    /**
     * A new, empty Lyric is created even for empty content, so earlier lines are dropped; no
     * redraw is requested here.
     */
    public void setLyric(String content) {
        mLyric = new Lyric();
        if (!TextUtils.isEmpty(content)) {
            mLyric.setLyricContent(content);
        }
    }

    public void setLyricContent(String title, String content) {
        mLyric = new Lyric();
        if (!TextUtils.isEmpty(content)) {
            mLyric.setLyricContent(title,content);
        }
    }

    /**
     * Only a found index triggers postInvalidate, which may be called off the UI thread; a -1
     * result stores -1 without redrawing.
     */
    public void updateTime(int currentTime){
        if (mLyric != null) {
            mCurrentTime = currentTime;
            mIndex = mLyric.getNowSentenceIndex(currentTime);
            if (mIndex!=-1) {
                mCurSentence = mLyric.getSentenct(mIndex);
                postInvalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Middle of the padded area in int arithmetic: height 401 with 20 top and 20 bottom
        // padding gives 20 + 361 / 2 = 200.
        mMidY = getPaddingTop() + (mHeight - getPaddingBottom() - getPaddingTop()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndex != -1) {
            if (mIndex == -1 && mLyric != null) {
                canvas.drawText("暂无歌词", mWidth / 2, mMidY, mHighLyricPaint);
                return;
            }
            // Lines before the current one each take mTxtHeight + space, plus the elapsed fraction
            // of the current sentence times a highlighted line; e.g. index 3, height 40, space 15
            // gives 165, and half-way with highlight height 48 adds 31.5, so the view scrolls
            // smoothly within a sentence.
            float skY = mIndex * (mTxtHeight+mHorizontalSpace) + (float) (mCurrentTime - mCurSentence.getStartTime()) / (float) mCurSentence.getDurationTime() * (mHighTxtHeight + mHorizontalSpace);
            canvas.translate(0, (int) (mMidY - skY));

            Log.e("DD", "llllsize=" + mLyric.size());
            // Each drawTest call leaves the canvas translated below the text it drew, so lines
            // stack without tracking y here.
            for (int i = 0; i <= mLyric.size(); i++) {
                String content = mLyric.getContent(i);
                if (i == mIndex) {
                    drawTest(canvas, mHighLyricPaint, content, (int) mHorizontalSpace);
                } else {
                    drawTest(canvas, mLyricPaint, content, (int) mHorizontalSpace);
                }
            }
        }
    }

    /**
     * Draws at baseline y = 0 of the current origin, centred on the width. breakText counts the
     * characters that fit in the view width. A line that fits advances by mTxtHeight + hSpace. A
     * longer line is split once: the remainder is drawn after a step of font height (descent -
     * top, rounded up, plus 2) minus hSpace, and is not broken again.
     */
    private void drawTest(Canvas canvas, Paint paint, String content, int hSpace) {
        int breakpoint = paint.breakText(content, true, getWidth(), null);
        if (breakpoint >= content.length()) {
            canvas.drawText(content, mWidth / 2, 0, paint);
            canvas.translate(0, mTxtHeight + hSpace);
        } else {
            String newtest = content.substring(0, breakpoint);
            canvas.drawText(newtest, mWidth / 2, 0, paint);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int mFontHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
            canvas.translate(0, mFontHeight - hSpace);
            canvas.drawText(content.substring(breakpoint, content.length()), mWidth / 2, 0, paint);
            canvas.translate(0, mTxtHeight + hSpace);
        }
    }

}
