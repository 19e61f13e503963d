// Stand-in for the support library's ViewPager: lays the adapter's pages side by side, shows the
// current one, switches on setCurrentItem or a horizontal swipe and tells its OnPageChangeListener.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter mAdapter;
	private int mCurItem;
	private int mOffscreenPageLimit = 1;
	private OnPageChangeListener mOnPageChangeListener;
	private final SparseArray<Object> mItems = new SparseArray<Object>();
	private boolean mFirstLayout = true;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mIsBeingDragged;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.startUpdate(this);
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
			mCurItem = 0;
		}
		mAdapter = adapter;
		if (!mFirstLayout) {
			populate();
		}
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		if (!mFirstLayout) {
			populate();
			scrollTo(item * getWidth(), 0);
		}
		requestLayout();
		if (changed && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
	}

	public void setOffscreenPageLimit(int limit) {
		mOffscreenPageLimit = Math.max(1, limit);
		if (!mFirstLayout) {
			populate();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	// Keeps the pages within the offscreen limit of the current one, as the adapter hands them out.
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int start = Math.max(0, mCurItem - mOffscreenPageLimit);
		int end = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
		mAdapter.startUpdate(this);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			int position = mItems.keyAt(i);
			if (position < start || position > end) {
				mAdapter.destroyItem(this, position, mItems.valueAt(i));
				mItems.removeAt(i);
			}
		}
		for (int position = start; position <= end; position++) {
			if (mItems.indexOfKey(position) < 0) {
				mItems.put(position, mAdapter.instantiateItem(this, position));
			}
		}
		mAdapter.setPrimaryItem(this, mCurItem, mItems.get(mCurItem));
		mAdapter.finishUpdate(this);
	}

	private int positionOf(View child) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
				return mItems.keyAt(i);
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		mFirstLayout = false;
		populate();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = positionOf(child);
			if (child.getVisibility() != GONE && position >= 0) {
				int left = getPaddingLeft() + position * width;
				child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
						getPaddingTop() + child.getMeasuredHeight());
			}
		}
		if (!mIsBeingDragged) {
			scrollTo(mCurItem * width, 0);
		}
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (mAdapter == null) {
			return false;
		}
		return direction < 0 ? mCurItem > 0 : mCurItem < mAdapter.getCount() - 1;
	}

	// True if a view under (x, y) inside v can itself scroll by dx, so that it keeps the swipe.
	private boolean canScroll(View v, int dx, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int cx = x + group.getScrollX();
			int cy = y + group.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop() && cy < child.getBottom()
						&& (child.canScrollHorizontally(-dx)
								|| canScroll(child, dx, cx - child.getLeft(), cy - child.getTop()))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mIsBeingDragged && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& !canScroll(this, (int) dx, (int) ev.getX(), (int) ev.getY())) {
				startDrag();
			}
			break;
		}
		return mIsBeingDragged;
	}

	private void startDrag() {
		mIsBeingDragged = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(dx) > mTouchSlop) {
				startDrag();
			}
			if (mIsBeingDragged) {
				int maxX = (mAdapter.getCount() - 1) * getWidth();
				scrollTo(Math.max(0, Math.min(maxX, mCurItem * getWidth() - (int) dx)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Half a page, or a quick flick past the touch slop, turns the page.
				boolean turn = Math.abs(dx) > getWidth() / 2
						|| (Math.abs(dx) > mTouchSlop && ev.getEventTime() - ev.getDownTime() < 300);
				int item = turn ? (dx < 0 ? mCurItem + 1 : mCurItem - 1) : mCurItem;
				scrollTo(mCurItem * getWidth(), 0);
				setCurrentItem(item);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			scrollTo(mCurItem * getWidth(), 0);
			break;
		}
		return true;
	}
}
