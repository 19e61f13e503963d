/*
 * Wraps a scrollable child view between two hidden one-line text views in a vertical LinearLayout,
 * and turns a vertical drag past the child's top or bottom edge into a refresh.
 * onInterceptTouchEvent only decides when a drag starts. onTouchEvent then moves the state between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH by distance and, on release, to REFRESHING and calls the
 * listener. setState is the one place that changes mState: it shows the header or footer for
 * mCurrentMode, rewrites its text and reports the change to the pull-event listener. The caller
 * must call onRefreshComplete to leave REFRESHING, because both touch handlers refuse events until
 * then.
 */
package com.obvanex.panxiaofen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的基类：在可刷新控件的顶部下拉或底部上拉（按Mode允许的方向），拉过一定距离后松开即开始刷新，
 * 调用刷新监听；onRefreshComplete结束刷新。刷新状态由头部（上拉时为底部）的一行文字显示。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {

	/**
	 * Directions setMode allows: with BOTH, checkStartPull may pick either end; with DISABLED,
	 * both touch handlers return false at once.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/**
	 * Kept in mState: RESET hides both text views, and each of the other three shows one of them
	 * with its own text from updateLoadingText.
	 */
	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Two-method listener: callRefreshListener picks the method from mCurrentMode, and setting
	 * either listener kind clears the other.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * Called from setState after each real state change, with the direction of the current or most
	 * recent pull.
	 */
	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final T mRefreshableView;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	/**
	 * False while the constructor adds its own three children, so addView puts them on this
	 * layout; true afterwards, so every later child goes into the refreshable view.
	 */
	private boolean mViewsAdded;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Set when a drag starts and kept after it ends, so REFRESHING, the listener call and
	 * onRefreshComplete still know which end was pulled.
	 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private CharSequence mLastUpdatedLabel;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;
	/**
	 * A move must exceed this scaled slop before a drag starts, so small finger jitter stays with
	 * the child.
	 */
	private final int mTouchSlop;
	// 拉动超过这个距离松开才刷新
	private final int mRefreshDistance;
	/**
	 * Y of the last ACTION_DOWN in this view's coordinates; both the start check and pullDistance
	 * measure from it.
	 */
	private float mInitialY;
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: at density 3.0 this is 180, so only a pull of more than 180 px reaches
		// release-to-refresh.
		mRefreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = createLoadingView(context);
		mFooterView = createLoadingView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// This order puts the header above the child and the footer below it; the child gets
		// height 0 with weight 1 so it fills the space the two text views leave.
		addView(mHeaderView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mViewsAdded = true;
	}

	/**
	 * 创建内部的可刷新控件，XML里的属性一并交给它
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Builds one hidden, centred text view with 10 dp padding on every side; setState makes it
	 * visible.
	 */
	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(View.GONE);
		return view;
	}

	/**
	 * XML里写在本控件下的子控件放进可刷新控件里
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup's other addView overloads end up in this one, so the constructor's three calls
		// land here while the flag is false. Later children, such as those inflated from XML, go
		// to the refreshable view, which must then be a ViewGroup or the cast throws.
		if (mViewsAdded) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Returns this view, since it implements ILoadingLayout itself.
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return this;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// Stored, and applied at once if a pull is showing; updateLoadingText adds it as a second
		// line under the state text.
		mLastUpdatedLabel = label;
		updateLoadingText();
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	/**
	 * Acts only in REFRESHING; in any other state the call changes nothing, so an extra or early
	 * call has no effect.
	 */
	public void onRefreshComplete() {
		if (mState == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// No drag can start while disabled or refreshing, so the child gets every touch.
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		// Only decides who owns the gesture: once checkStartPull sets mIsBeingDragged, returning
		// true takes the rest of the gesture from the child, and later events arrive in
		// onTouchEvent.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartPull(event.getY());
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same gate as in interception; returning false also refuses a gesture that touches this
		// view directly.
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		// When no child consumed the ACTION_DOWN, moves come straight here without passing through
		// interception, so the start check is repeated here.
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartPull(event.getY());
			}
			if (mIsBeingDragged) {
				// Checked again on each move: with a 180 px threshold, a 150 px pull shows
				// PULL_TO_REFRESH and a 200 px pull shows RELEASE_TO_REFRESH. Moving back below
				// the threshold switches back, and setState drops repeats.
				setState(pullDistance(event.getY()) > mRefreshDistance ? State.RELEASE_TO_REFRESH
						: State.PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// The release position decides. The state becomes REFRESHING before the listener
				// runs, so a listener that calls onRefreshComplete at once returns the view to
				// RESET.
				if (pullDistance(event.getY()) > mRefreshDistance) {
					setState(State.REFRESHING);
					callRefreshListener();
				} else {
					setState(State.RESET);
				}
			}
			break;
		// A cancelled gesture never refreshes; it only hides the text.
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				setState(State.RESET);
			}
			break;
		}
		// Consumes every event while enabled, so the ACTION_UP that ends a drag reaches this view.
		return true;
	}

	/**
	 * 在顶部向下拉或在底部向上拉（按Mode允许的方向）超过触摸阈值时开始拉动
	 */
	private void checkStartPull(float y) {
		// Positive dy means the finger moved down. A start pull needs the child already at its
		// top, and an end pull needs it already at its bottom. If neither holds, no drag starts,
		// and the next move is checked again from the same mInitialY.
		float dy = y - mInitialY;
		if (dy > mTouchSlop && allows(Mode.PULL_FROM_START) && !mRefreshableView.canScrollVertically(-1)) {
			mCurrentMode = Mode.PULL_FROM_START;
			mIsBeingDragged = true;
		} else if (dy < -mTouchSlop && allows(Mode.PULL_FROM_END) && !mRefreshableView.canScrollVertically(1)) {
			mCurrentMode = Mode.PULL_FROM_END;
			mIsBeingDragged = true;
		}
	}

	/**
	 * True for the given direction or for BOTH, and never true while mode is DISABLED.
	 */
	private boolean allows(Mode direction) {
		return mMode == Mode.BOTH || mMode == direction;
	}

	private float pullDistance(float y) {
		// Distance away from the pulled edge, positive in both directions: from mInitialY 100 to y
		// 300 gives 200 for a start pull, and from mInitialY 500 to y 300 gives 200 for an end
		// pull.
		return mCurrentMode == Mode.PULL_FROM_START ? y - mInitialY : mInitialY - y;
	}

	private void callRefreshListener() {
		// At most one listener is set because the two setters clear each other; with neither set,
		// the refresh text stays until onRefreshComplete.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void setState(State state) {
		// Repeats are dropped, so the many move events of one drag do not rewrite the text or call
		// the pull-event listener again.
		if (state == mState) {
			return;
		}
		mState = state;
		if (state == State.RESET) {
			// RESET hides both views whatever the direction.
			mHeaderView.setVisibility(View.GONE);
			mFooterView.setVisibility(View.GONE);
		} else {
			(mCurrentMode == Mode.PULL_FROM_START ? mHeaderView : mFooterView).setVisibility(View.VISIBLE);
			updateLoadingText();
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
		}
	}

	/**
	 * Returns early in RESET, so a label set while idle is only stored and appears at the next
	 * pull.
	 */
	private void updateLoadingText() {
		boolean start = mCurrentMode == Mode.PULL_FROM_START;
		String text;
		if (mState == State.PULL_TO_REFRESH) {
			text = start ? "下拉刷新" : "上拉加载更多";
		} else if (mState == State.RELEASE_TO_REFRESH) {
			text = start ? "松开刷新" : "松开加载更多";
		} else if (mState == State.REFRESHING) {
			text = start ? "正在刷新..." : "正在加载...";
		} else {
			return;
		}
		(start ? mHeaderView : mFooterView).setText(mLastUpdatedLabel == null ? text : text + "\n"
				+ mLastUpdatedLabel);
	}
}
