/*
 * Shows ad images in a ViewPager with a page indicator on top and advances them on a timer.
 * initData swaps in the list, a new adapter and the indicator size, then restarts the timer.
 * mSlideTask moves one page forward, wrapping to the first, and posts itself again every 4 s while
 * the view has a window. Attaching to a window restarts the timer, and startSlide removes any
 * pending run first, so repeated calls do not stack extra timers.
 */
package com.obvanex.panxiaofen.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.model.AdContent;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

/**
 * 广告轮播图：initData显示广告图片并自动轮播，点击图片打开广告的跳转地址
 */
public class SlideShowView extends FrameLayout {
	// 轮播间隔
	private static final int INTERVAL = 4000;
	private ViewPager mViewPager;
	private PagerIndicatorView mIndicator;
	private ArrayList<AdContent> mAdList = new ArrayList<AdContent>();
	/**
	 * Created on the thread that builds the view, so the slide task runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable mSlideTask = new Runnable() {
		@Override
		public void run() {
			// 离开窗口后停止轮播，重新显示时再开始
			if (getWindowToken() == null) {
				return;
			}
			// With 0 or 1 ad the page stays put but the task keeps reposting; with 3 ads the pages
			// go 0, 1, 2, 0.
			if (mAdList.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAdList.size());
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mIndicator = new PagerIndicatorView(context, null);
		addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator in step with both swipes and timer moves.
				mIndicator.setSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void initData(ArrayList<AdContent> adList) {
		// The list is kept by reference, so the adapter's count and pages follow the list passed
		// here.
		mAdList = adList;
		mViewPager.setAdapter(new SlideAdapter());
		mIndicator.setSize(adList.size());
		mIndicator.setSelected(0);
		startSlide();
	}

	private void startSlide() {
		// Removing the pending run first means initData and onAttachedToWindow can both call this
		// without starting two timers.
		mHandler.removeCallbacks(mSlideTask);
		mHandler.postDelayed(mSlideTask, INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startSlide();
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reads the current mAdList, so the count follows a list swapped in by initData.
			return mAdList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final AdContent ad = mAdList.get(position);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Image loading goes through the shared ImageLoader with Util.getOptions(0); the view
			// is added at once and its image is filled in when loading finishes.
			ImageLoader.getInstance().displayImage(ad.imgUrl, imageView, Util.getOptions(0));
			// 点击打开广告图片的跳转地址
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An ad without a link does nothing on click; any other opens its link with
					// ACTION_VIEW.
					if (!TextUtils.isEmpty(ad.linkUrl)) {
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.linkUrl)));
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The pager passes back the object instantiateItem returned, which is the view itself,
			// so it is removed directly.
			container.removeView((View) object);
		}
	}
}
