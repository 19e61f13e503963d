/*
 * Supplies a ListView built from this view's XML attributes as the refreshable child, forwards the
 * adapter and click listener to it, and adds a last-item notice driven by the list's scroll
 * callbacks.
 */
package com.obvanex.panxiaofen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView，XML属性交给内部的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// Replaces any id read from the shared attributes, so the inner list and the outer view
		// never have the same id.
		listView.setId(android.R.id.list);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * 滑动停止时最后一项可见即通知
	 */
	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		// Installs a new scroll listener on the inner list, replacing any set before.
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			// Updated by every onScroll and read when scrolling stops.
			private boolean lastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling goes idle, so one fling near the end gives one call,
				// not one per scroll frame.
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && listener != null) {
					listener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the visible range reaches at least the next-to-last index: with 20
				// items, first 12 and 7 visible gives 19 >= 19, which is true. An empty list never
				// counts.
				lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
	}
}
