/*
 * Shows a horizontal row of page-indicator images and highlights the one at the selected index.
 * setSize rebuilds the row, and setSelected refreshes which image is highlighted.
 */
package com.obvanex.panxiaofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvanex.panxiaofen.R;

import java.util.ArrayList;
import java.util.List;

public class PagerIndicatorView extends LinearLayout {
	private int mSize;
	private List<ImageView> mIndicatorViews;
	private int mSelected;

	public PagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
	}

	/**
	 * All children are replaced by size new images that use the selector drawable. Call
	 * setSelected afterwards, because the new images are not marked.
	 */
	public void setSize(int size) {
		this.mSize = size;
		if (mIndicatorViews != null) {
			mIndicatorViews.clear();
			mIndicatorViews = null;
		}
		mIndicatorViews = new ArrayList<ImageView>(size);
		removeAllViews();
		for (int i = 0; i < mSize; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.selector_pager_indicator);
			iv.setPadding(10, 0, 10, 0);
			addView(iv);
			mIndicatorViews.add(iv);
		}
	}

	public void setSelected(int selected) {
		this.mSelected = selected;
		refreshView();
	}

	/**
	 * The chosen index is marked both selected and enabled, and every other image is marked
	 * neither, so the selector can style by either state. Before setSize this does nothing, and an
	 * index out of range leaves every image unmarked.
	 */
	private void refreshView() {
		if(mIndicatorViews == null){
			return;
		}
		for (int i = 0; i < mIndicatorViews.size(); i++) {
			View v = mIndicatorViews.get(i);
			if (mSelected == i) {
				Log.e("DD", "set selected");
				v.setSelected(true);
				v.setEnabled(true);
			} else {
				v.setSelected(false);
				v.setEnabled(false);
			}
		}
	}
}
