/*
 * Darkens the image while pressed by multiplying its colours with gray, and clears the filter when
 * the press ends, since drawableStateChanged runs on every press-state change.
 */
package com.obvanex.panxiaofen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可点击的图片，按下时变暗
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
	}
}
