/*
 * Supplies a ScrollView built from this view's XML attributes as the refreshable child; the base
 * class's addView moves the children declared under this view in XML into it.
 */
package com.obvanex.panxiaofen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView，XML里写在它下面的子控件放进内部的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		// 不用外层的id；ScrollView的状态与列表不同，也不用android.R.id.list
		scrollView.setId(View.NO_ID);
		return scrollView;
	}
}
