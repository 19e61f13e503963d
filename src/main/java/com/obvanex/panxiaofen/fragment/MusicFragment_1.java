/*
 * Hosts a five-page music section: an ad slideshow and a tab row inside a ScrollViewExtend, a
 * second copy of the tab row at the top, and a ViewPager of child fragments. Each pair of tab
 * buttons shares one 1-based tag and the same click handler, and changeBtnTextColor colours both
 * rows together so they always agree. A tab click jumps the pager to its page without animation
 * and smooth-scrolls the scroll view back to the top. Page swipes update the tab colours through
 * MyOnPageChangeListener. Ads load from the local cache first and are replaced by a parsed server
 * response when it holds any entries.
 */
package com.obvanex.panxiaofen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.MusicPageAdapter;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.AdContentResponse;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.ScrollViewExtend;
import com.obvanex.panxiaofen.view.SlideShowView;

import java.util.ArrayList;

public class MusicFragment_1 extends Fragment implements View.OnClickListener {
	private Button btn1, btn2, btn3, btn4, btn5;
	/**
	 * Each top-row button shares its partner's tag, so either button of a pair selects the same
	 * page.
	 */
	private Button btn11, btn22, btn33, btn44, btn55; // 顶部tab
	private ViewPager mPager; // 页卡内容
	private SlideShowView mSlideShowView;
	private LinearLayout llMenu;
	private LinearLayout llMenuTop;
	private ArrayList<Fragment> fragmentList;
	private int currIndex;
	private View rootView;
	private ImageView image;
	private ScrollViewExtend scrollView;
	private static final String TAG = "MusicFragment";
	private AdContentResponse adResponse;
	private boolean isClick = false;

	private int offset;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.music_fragment_1, container, false);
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

		scrollView = (ScrollViewExtend) rootView.findViewById(R.id.scrollView);
		llMenu = (LinearLayout) rootView.findViewById(R.id.ll_tab_menu);
		llMenuTop = (LinearLayout) rootView.findViewById(R.id.ll_tab_menu_top);

		// Ads are loaded before the tabs are wired, which needs mSlideShowView, looked up just
		// above.
		queryAdContent();

		btn1 = (Button) rootView.findViewById(R.id.tv_music_recommand);
		btn11 = (Button) rootView.findViewById(R.id.tv_music_recommand_top);
		btn2 = (Button) rootView.findViewById(R.id.tv_music_classify);
		btn22 = (Button) rootView.findViewById(R.id.tv_music_classify_top);
		btn3 = (Button) rootView.findViewById(R.id.tv_music_ranking);
		btn33 = (Button) rootView.findViewById(R.id.tv_music_ranking_top);
		btn4 = (Button) rootView.findViewById(R.id.tv_music_mv);
		btn44 = (Button) rootView.findViewById(R.id.tv_music_mv_top);
		btn5 = (Button) rootView.findViewById(R.id.tv_music_music_lesson);
		btn55 = (Button) rootView.findViewById(R.id.tv_music_music_lesson_top);
		// Both buttons of a pair carry the same 1-based tag, and onClick subtracts one to get the
		// page index.
		btn1.setTag(1);
		btn11.setTag(1);
		btn2.setTag(2);
		btn22.setTag(2);
		btn3.setTag(3);
		btn33.setTag(3);
		btn4.setTag(4);
		btn44.setTag(4);
		btn5.setTag(5);
		btn55.setTag(5);
		btn1.setOnClickListener(this);
		btn11.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn22.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn33.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn44.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn55.setOnClickListener(this);

		// Starts with the first pair highlighted, matching setCurrentItem(0) in initViewPager.
		changeBtnTextColor(0);

		// This listener only logs scroll positions and changes no state.
		scrollView.setScrollViewListener(new ScrollViewExtend.ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewExtend scrollView, int x,
					int y, int oldx, int oldy) {
				Log.i(TAG, "scrollView touch   " + y + "  " + oldy);
			}
		});

	}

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

	/**
	 * Animates the scroll view back to offset 0, bringing the slideshow and the inner tab row into
	 * view again.
	 */
	public void scrollToStart() {
		Log.i(TAG, "scrollTo");
		scrollView.smoothScrollTo(0, 0);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// position is already 0-based and matches the changeBtnTextColor indices.
			changeBtnTextColor(position);
		}
	}

	/**
	 * Colours both buttons of the selected pair with btn_menu_selector and the other eight with
	 * btn_menu. An index outside 0-4 changes nothing.
	 */
	private void changeBtnTextColor(int selectedIndex) {
		if (selectedIndex == 0) {
			btn1.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn11.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn2.setTextColor(getResources().getColor(R.color.btn_menu));
			btn22.setTextColor(getResources().getColor(R.color.btn_menu));
			btn3.setTextColor(getResources().getColor(R.color.btn_menu));
			btn33.setTextColor(getResources().getColor(R.color.btn_menu));
			btn4.setTextColor(getResources().getColor(R.color.btn_menu));
			btn44.setTextColor(getResources().getColor(R.color.btn_menu));
			btn5.setTextColor(getResources().getColor(R.color.btn_menu));
			btn55.setTextColor(getResources().getColor(R.color.btn_menu));
		} else if (selectedIndex == 1) {
			btn1.setTextColor(getResources().getColor(R.color.btn_menu));
			btn11.setTextColor(getResources().getColor(R.color.btn_menu));
			btn2.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn22.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn3.setTextColor(getResources().getColor(R.color.btn_menu));
			btn33.setTextColor(getResources().getColor(R.color.btn_menu));
			btn4.setTextColor(getResources().getColor(R.color.btn_menu));
			btn44.setTextColor(getResources().getColor(R.color.btn_menu));
			btn5.setTextColor(getResources().getColor(R.color.btn_menu));
			btn55.setTextColor(getResources().getColor(R.color.btn_menu));
		} else if (selectedIndex == 2) {
			btn1.setTextColor(getResources().getColor(R.color.btn_menu));
			btn11.setTextColor(getResources().getColor(R.color.btn_menu));
			btn2.setTextColor(getResources().getColor(R.color.btn_menu));
			btn22.setTextColor(getResources().getColor(R.color.btn_menu));
			btn3.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn33.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn4.setTextColor(getResources().getColor(R.color.btn_menu));
			btn44.setTextColor(getResources().getColor(R.color.btn_menu));
			btn5.setTextColor(getResources().getColor(R.color.btn_menu));
			btn55.setTextColor(getResources().getColor(R.color.btn_menu));
		} else if (selectedIndex == 3) {
			btn1.setTextColor(getResources().getColor(R.color.btn_menu));
			btn11.setTextColor(getResources().getColor(R.color.btn_menu));
			btn2.setTextColor(getResources().getColor(R.color.btn_menu));
			btn22.setTextColor(getResources().getColor(R.color.btn_menu));
			btn3.setTextColor(getResources().getColor(R.color.btn_menu));
			btn33.setTextColor(getResources().getColor(R.color.btn_menu));
			btn4.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn44.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn5.setTextColor(getResources().getColor(R.color.btn_menu));
			btn55.setTextColor(getResources().getColor(R.color.btn_menu));
		} else if (selectedIndex == 4) {
			btn1.setTextColor(getResources().getColor(R.color.btn_menu));
			btn11.setTextColor(getResources().getColor(R.color.btn_menu));
			btn2.setTextColor(getResources().getColor(R.color.btn_menu));
			btn22.setTextColor(getResources().getColor(R.color.btn_menu));
			btn3.setTextColor(getResources().getColor(R.color.btn_menu));
			btn33.setTextColor(getResources().getColor(R.color.btn_menu));
			btn4.setTextColor(getResources().getColor(R.color.btn_menu));
			btn44.setTextColor(getResources().getColor(R.color.btn_menu));
			btn5.setTextColor(getResources().getColor(
					R.color.btn_menu_selector));
			btn55.setTextColor(getResources().getColor(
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

		// Every click is acted on; there is no fast-double-click check here. For example, btn33
		// has tag 3, which gives page 2.
		int index = (Integer) v.getTag();
		// Passing false switches pages at once, without the slide animation.
		mPager.setCurrentItem(index - 1, false);
		changeBtnTextColor(index - 1);
		// Each tab click also returns the scroll view to the top, even when the selected page does
		// not change.
		scrollToStart();
		isClick = true;
	}

	public void gotoMusicLesson() {
		// Jumps to the last page, MusicLessonFragment, without animation. Unlike onClick, it
		// leaves the scroll position as it is.
		mPager.setCurrentItem(4, false);
		changeBtnTextColor(4);
	}

	private void queryAdContent() {
		adResponse = new AdContentResponse();
		adResponse.adList = Util.readAdToLocal(getActivity());
		// The cached list goes to the slideshow exactly as readAdToLocal returns it, before the
		// server answers.
		mSlideShowView.initData(adResponse.adList);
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
