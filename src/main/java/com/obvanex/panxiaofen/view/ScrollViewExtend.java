/*
 * Forwards each scroll-position change of this ScrollView, with the new and old offsets, to one
 * optional listener, after the base class has handled it.
 */
package com.obvanex.panxiaofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 把滚动通知给ScrollViewListener的ScrollView
 */
public class ScrollViewExtend extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * Holds one listener at a time; setting null stops the notices.
	 */
	private ScrollViewListener scrollViewListener;

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
