/*
 * Hosts a five-page music section: an ad slideshow above a row of five tab buttons, with a
 * ViewPager of child fragments below. Tab clicks and page swipes both end in changeBtnTextColor,
 * so the highlighted tab follows the current page. Vertical swipes reach this fragment through the
 * activity's touch listener. They post messages to mHandler, which scrolls the whole root view in
 * count steps to hide or reveal the slideshow, while isShown records the state last requested. Ads
 * are first taken from the local cache, then replaced by a server response when it parses and is
 * non-empty.
 */
package com.obvanex.panxiaofen.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.MainActivity1;
import com.obvanex.panxiaofen.adapter.MusicPageAdapter;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.AdContentResponse;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.SlideShowView;

import java.util.ArrayList;

public class MusicFragment extends Fragment implements View.OnClickListener {
	private Button btn1, btn2, btn3, btn4, btn5;
	private ViewPager mPager; // 页卡内容
	private SlideShowView mSlideShowView;
	private ArrayList<Fragment> fragmentList;
	/**
	 * Set true in initView. It flips only when a swipe actually starts a hide or a show, so
	 * repeated swipes in the same direction post nothing.
	 */
	private boolean isShown; // 轮播图是否显示
	private int currIndex;
	private View rootView;

	private int bmpW;
	private int offset;
	private static final String TAG = "MusicFragment";
	private AdContentResponse adResponse;

	/**
	 * Slideshow height in pixels. It is both the extra height given to the root and the scroll
	 * offset at which the slideshow is fully hidden.
	 */
	private int mSlideViewHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.music_fragment, container, false);
		Log.d("MusicFragment", "MusicFragment :  onCreateView ");
		initView();
		initViewPager();

		return rootView;
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (getView() != null) {
			getView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MusicFragment", "MusicFragment :  onCreate ");
	}

	private void initView() {
		mSlideShowView = (SlideShowView) rootView
				.findViewById(R.id.slideshowView);
		mSlideViewHeight = (int) getActivity().getResources().getDimension(
				R.dimen.x320);
		// The root is made taller than the screen by the slideshow height, so after scrolling up
		// by that amount the tabs and pager still reach the bottom of the screen.
		int screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels
				+ mSlideViewHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
		rootView.setLayoutParams(params);

		// Per-step scroll distance. count is already 8 here because field initializers run at
		// construction. Integer truncation can drop a remainder, e.g. 325 / 8 gives 40, which is
		// why the handler's last step snaps to the exact height.
		temp = (int) (mSlideViewHeight * 1.0 / count);

		queryAdContent();

		btn1 = (Button) rootView.findViewById(R.id.tv_music_recommand);
		btn2 = (Button) rootView.findViewById(R.id.tv_music_classify);
		btn3 = (Button) rootView.findViewById(R.id.tv_music_ranking);
		btn4 = (Button) rootView.findViewById(R.id.tv_music_mv);
		btn5 = (Button) rootView.findViewById(R.id.tv_music_music_lesson);

		// Tags are 1-based, and onClick subtracts one to get the pager index, so they must follow
		// the order of fragmentList.
		btn1.setTag(1);
		btn2.setTag(2);
		btn3.setTag(3);
		btn4.setTag(4);
		btn5.setTag(5);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);

		changeBtnTextColor(0);
		isShown = true;

		MainActivity1.MyOnTouchListener onTouchListener = new MainActivity1.MyOnTouchListener() {

			float startY;

			@Override
			public boolean onTouch(MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = ev.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Positive when the finger moved up the screen. Only moves longer than 150 px
					// count as swipes; shorter ones are ignored.
					float tempY = startY - ev.getRawY();
					if (Math.abs(tempY) > 150) {
						if (tempY > 0) {
							Log.i(TAG, "MusicFragment onTouch 向上  " + tempY);
							if (isShown) {
								// 上滑动；未走完的下滑动画停下，由上滑接着走
								mHandler.removeMessages(1);
								mHandler.obtainMessage(0).sendToTarget();
								isShown = false;
							}
						} else {
							Log.i(TAG, "MusicFragment onTouch 向下  " + tempY);
							if (!isShown) {
								// 下滑动；未走完的上滑动画停下，由下滑接着走
								mHandler.removeMessages(0);
								mHandler.obtainMessage(1).sendToTarget();
								isShown = true;
							}
						}
					}
					break;
				}
				return false;
			}
		};
		((MainActivity1) getActivity())
				.registerMyOnTouchListener(onTouchListener);
	}

	private int count = 8;
	private int temp;

	// 分count步滚动，what为0时隐藏轮播图，否则显示
	private Handler mHandler = new Handler() {
		// Step counter shared by both directions and not reset when messages are removed. For
		// example, a hide stopped after step 4 leaves n at 5, so the show starts at height minus 5
		// steps and needs only 4 more messages.
		int n = 1;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				// Hide: step n scrolls to n*temp and reposts itself 40 ms later, so a full run is
				// 8 steps with 7 delays, about 280 ms.
				rootView.scrollTo(0, temp * n);

				if (n != count) {
					n++;
					mHandler.sendEmptyMessageDelayed(0, 40);
				} else {
					// The final step lands on the exact height, covering any truncation loss in
					// temp, and resets n for the next run.
					rootView.scrollTo(0, mSlideViewHeight);
					n = 1;
				}
			} else {
				// Show: mirrors the hide path, counting down from the fully hidden offset to 0.
				rootView.scrollTo(0, mSlideViewHeight - temp * n);

				if (n != count) {
					n++;
					mHandler.sendEmptyMessageDelayed(1, 40);
				} else {
					rootView.scrollTo(0, 0);
					n = 1;
				}
			}
		};
	};

	/**
	 * 初始化ViewPager
	 */
	public void initViewPager() {
		mPager = (ViewPager) rootView.findViewById(R.id.vf_content);
		// A limit of 4 keeps all five pages attached whichever one is selected, so switching tabs
		// does not rebuild them.
		mPager.setOffscreenPageLimit(4);
		fragmentList = new ArrayList<Fragment>();
		Fragment btFragment = new RecommandFragment();
		Fragment secondFragment = new ClassifyFragment();
		Fragment thirdFragment = new RankingFragment();
		Fragment fourthFragment = new MVFragment();
		Fragment fithFragment = new MusicLessonFragment();

		// List order defines page indices 0-4, which the button tags, changeBtnTextColor and
		// gotoMusicLesson all rely on.
		fragmentList.add(btFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		fragmentList.add(fourthFragment);
		fragmentList.add(fithFragment);
		// 给ViewPager添加适配器
		mPager.setAdapter(new MusicPageAdapter(getChildFragmentManager(),
				fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int one = offset * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// This turns position into a 1-based number and back again. The net effect is
			// changeBtnTextColor(position).
			++position;

			changeBtnTextColor(position - 1);

			System.gc();
		}
	}

	/**
	 * Gives the button at selectedIndex the selected colour and the other four the normal colour.
	 * An index outside 0-4 leaves every colour unchanged.
	 */
	private void changeBtnTextColor(int selectedIndex) {
		if (selectedIndex == 0) {
			btn1.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn2.setTextColor(getResources().getColor(R.color.btn_menu));
			btn3.setTextColor(getResources().getColor(R.color.btn_menu));
			btn4.setTextColor(getResources().getColor(R.color.btn_menu));
			btn5.setTextColor(getResources().getColor(R.color.btn_menu));
		} else if (selectedIndex == 1) {
			btn1.setTextColor(getResources().getColor(R.color.btn_menu));
			btn2.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn3.setTextColor(getResources().getColor(R.color.btn_menu));
			btn4.setTextColor(getResources().getColor(R.color.btn_menu));
			btn5.setTextColor(getResources().getColor(R.color.btn_menu));
		} else if (selectedIndex == 2) {
			btn1.setTextColor(getResources().getColor(R.color.btn_menu));
			btn2.setTextColor(getResources().getColor(R.color.btn_menu));
			btn3.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn4.setTextColor(getResources().getColor(R.color.btn_menu));
			btn5.setTextColor(getResources().getColor(R.color.btn_menu));
		} else if (selectedIndex == 3) {
			btn1.setTextColor(getResources().getColor(R.color.btn_menu));
			btn2.setTextColor(getResources().getColor(R.color.btn_menu));
			btn3.setTextColor(getResources().getColor(R.color.btn_menu));
			btn4.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn5.setTextColor(getResources().getColor(R.color.btn_menu));
		} else if (selectedIndex == 4) {
			btn1.setTextColor(getResources().getColor(R.color.btn_menu));
			btn2.setTextColor(getResources().getColor(R.color.btn_menu));
			btn3.setTextColor(getResources().getColor(R.color.btn_menu));
			btn4.setTextColor(getResources().getColor(R.color.btn_menu));
			btn5.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must be the same string passed to onPageEnd so the analytics library can
		// pair start and end.
		MobclickAgent.onPageStart("乐库");
		MobclickAgent.onResume(getActivity());

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("乐库");
		MobclickAgent.onPause(getActivity());

	}

	@Override
	public void onClick(View v) {
		// Clicks that Util.isFastDoubleClick rejects are dropped, so a rapid second tap changes
		// nothing.
		if (!Util.isFastDoubleClick()) {
			// For example, the ranking button has tag 3, which selects page 2 and highlights index
			// 2.
			int index = (Integer) v.getTag();

			mPager.setCurrentItem(index - 1);
			changeBtnTextColor(index - 1);
		}
	}

	public void gotoMusicLesson() {
		// Index 4 is MusicLessonFragment, the last entry added in initViewPager.
		mPager.setCurrentItem(4);
		changeBtnTextColor(4);
	}

	private void queryAdContent() {
		adResponse = new AdContentResponse();
		// Cached ads are shown only when the list is non-null and non-empty; otherwise the
		// slideshow is left as it is.
		adResponse.adList = Util.readAdToLocal(getActivity());
		if (adResponse.adList != null && adResponse.adList.size() != 0) {
			mSlideShowView.initData(adResponse.adList);
		}
		Home.getInstance().getHomeInterfaceImpl()
				.queryAdContent(null, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						// Only responses to the ad query command are handled. A JSONParser result
						// of 1 with a non-empty list replaces the slideshow and overwrites the
						// cache; any other outcome keeps the cached ads on screen.
						if (what == ProtocolCMD.CMD_QUERY_AD_CONTENT) {
							adResponse = new AdContentResponse();
							int success = JSONParser
									.parse(content, adResponse);
							if (success == 1 && adResponse.adList != null
									&& adResponse.adList.size() != 0) {
								mSlideShowView.initData(adResponse.adList);
								Util.saveAdToLocal(getActivity(),
										adResponse.adList);
							}
						}
					}

					// Failures are ignored, leaving the cached ads in place.
					@Override
					public void onException(int what, Exception e) {
					}
				});

	}
}
