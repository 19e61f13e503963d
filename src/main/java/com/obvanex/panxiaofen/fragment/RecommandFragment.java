/*
 * Shows a recommendation page inside a pull-to-refresh scroll view, with grids of new songs, hot
 * songs and hot MTV and a list of music lessons, all filled from one recommendation request.
 * queryRecommandData sends that request with this fragment as listener. onHttpRespondContent
 * parses the answer into recomData, and loadData shows each section only when its list has
 * entries, with a no-data hint when none do. The first request comes from onLoad, which
 * onCreateView calls and which is gated by isPrepared, isVisiable and mHasLoadedOnce; later ones
 * come from pulling the scroll view. The "more" buttons open MoreActivity using billboard ids from
 * recomData, and tapping a lesson starts video playback or queues it for audio.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.MoreActivity;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.adapter.MusicLessonAdapter;
import com.obvanex.panxiaofen.adapter.RecommandGridViewAdapter;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.MusicLessonInfo;
import com.obvanex.panxiaofen.model.RecommandData;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshScrollView;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.NoScrollGridView;
import com.obvanex.panxiaofen.view.NoScrollListView;

/**
 * 音乐<br/>
 * 推荐fragment
 */
public class RecommandFragment extends BaseFragment implements
		OnHttpPostListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	private final static String TAG = "RecommandFragment";

	private NoScrollGridView gvNewSong;
	private NoScrollGridView gvHotSong;
	private NoScrollGridView gvHotMV;
	private NoScrollListView lvMusicLesson;
	
	private View rootView;	
	private Context mContext;
	/**
	 * A new object is assigned on every matching response, including failed parses; onClick reads
	 * billboard ids from it, so it is null until the first response arrives.
	 */
	private RecommandData recomData;
	private PullToRefreshScrollView scrollView;

	/**
	 * Calls onLoad directly after setting isPrepared, so a fragment that is already visible starts
	 * loading at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.recommand_fragment, container,
				false);
		Log.d(TAG, TAG + " :  onCreateView ");		
		initView(rootView);
		isPrepared = true;
		onLoad();
		return rootView;
	}
	
	private void initView(View root) {
		
		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pullrefreshscrollview);
		// On Meizu devices an empty View of R.dimen.x100 height is added to the end of the content
		// layout.
		if(Build.MANUFACTURER.equalsIgnoreCase("meizu")){
			LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.ll_content);
			View view = new View(getActivity());
			parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.x100));
		}
		// Every pull asks for all recommendation data again, with no mHasLoadedOnce check.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryRecommandData();
			}
		});
		
		// Only logs pull events; the refresh itself is handled by the OnRefreshListener above.
		scrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>(){

			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				Log.i(TAG, "recommend onTouch");
			}
			
		});

		gvNewSong = (NoScrollGridView) root.findViewById(R.id.gv_recommand_new);
		gvHotSong = (NoScrollGridView) root.findViewById(R.id.gv_recommand_hot_song);
		gvHotMV = (NoScrollGridView) root.findViewById(R.id.gv_recommand_hot_mv);
		lvMusicLesson = (NoScrollListView) root.findViewById(R.id.gv_recommand_music_lesson);
		
		// Transparent selectors
		gvNewSong.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvHotSong.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvHotMV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// Only the lesson list gets this fragment as its item-click listener; taps on the three
		// grids are not handled here.
		lvMusicLesson.setOnItemClickListener(this);
		
		root.findViewById(R.id.btn_recommand_hot_song_more).setOnClickListener(
				this);
		root.findViewById(R.id.btn_recommand_hot_mv_more).setOnClickListener(
				this);
		root.findViewById(R.id.btn_recommand_music_lesson_more)
				.setOnClickListener(this);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("TAG", "onTouch");
				// Returning false leaves the touch to the scroll view, so scrolling and pulling
				// still work.
				return false;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		Log.i(TAG, "onCreate ");
	}

	@Override
	protected void onLoad() {
		// mHasLoadedOnce becomes true only after a successful parse, so a failed first load can be
		// retried the next time onLoad is called.
		if (isPrepared && isVisiable && !mHasLoadedOnce) {
			Log.i(TAG, TAG + "----------------onLoad()");
			queryRecommandData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "---------------onResume ");
		MobclickAgent.onPageStart("推荐"); //统计页面
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("推荐");
	}

	/**
	 * 更新推荐页面数据
	 */
	private void queryRecommandData() {
		// Sends no parameters; the progress view appears only when the call returns 0 and is
		// hidden by the callbacks.
		int i = Home.getInstance().getHomeInterfaceImpl()
				.getHomeRecommand(null, this);
		if (i == 0) {
			CommonUI.showProgressView(getActivity());
		}
	}


	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		Log.i(TAG, "content : " + content);
		scrollView.onRefreshComplete();
		if (what == ProtocolCMD.CMD_QUERY_RECOMMAND) {
			// JSONParser.parse returns 1 on success; on failure only the hint is shown, and
			// adapters from an earlier load stay bound.
			recomData = new RecommandData();
			int result = JSONParser.parse(content, recomData);
			if (result != 1) {
				showNoDataHint(R.id.viewstub_recommand);
			} else {
				mHasLoadedOnce = true;
				loadData();
			}
			
		}
		// Runs for every response code, so the progress view is hidden even when what doesn't
		// match.
		CommonUI.hideProgressView();
	}

	@Override
	public void onException(int what, Exception e) {
		// Any network failure swaps the page for the network error hint and ends both the pull
		// indicator and the progress view.
		scrollView.onRefreshComplete();
		CommonUI.hideProgressView();
		showNetWorkErrorHint(R.id.viewstub_recommand);
	}
	
	/**
	 * 加载推荐页面数据
	 */
	private void loadData() {
		if (recomData == null) {
			showNoDataHint(R.id.viewstub_recommand);
		} else {
			PanXiaoFenApplication.getInstance().updateDownUrl();
			
			// Set when any of the four sections has entries; if none do, the no-data hint covers
			// the page.
			boolean isHasData = false;
			if (recomData.newSongList != null && recomData.newSongList.size() != 0) {
				// setViewGone gets true for a section with entries and false for an empty one, and
				// it switches the title and grid together.
				CommonUI.setViewGone(getActivity(), R.id.rl_recommand_title1, true);
				CommonUI.setViewGone(getActivity(), R.id.gv_recommand_new, true);
				RecommandGridViewAdapter newSongAdapter=	new RecommandGridViewAdapter(
						getActivity(), recomData.newSongList);
				// The same adapter class serves songs and MTV; setIsMV chooses between the two.
				newSongAdapter.setIsMV(false);
				gvNewSong.setAdapter(newSongAdapter);
				isHasData = true;
			} else {
				CommonUI.setViewGone(getActivity(), R.id.rl_recommand_title1, false);
				CommonUI.setViewGone(getActivity(), R.id.gv_recommand_new, false);
			}

			if (recomData.hotSongList != null && recomData.hotSongList.size() != 0) {
				CommonUI.setViewGone(getActivity(), R.id.rl_recommand_title2, true);
				CommonUI.setViewGone(getActivity(), R.id.gv_recommand_hot_song, true);
				RecommandGridViewAdapter hotSongAdapter=	new RecommandGridViewAdapter(
						getActivity(), recomData.hotSongList);
				hotSongAdapter.setIsMV(false);
				gvHotSong.setAdapter(hotSongAdapter);
				isHasData = true;
			} else {
				CommonUI.setViewGone(getActivity(), R.id.rl_recommand_title2, false);
				CommonUI.setViewGone(getActivity(), R.id.gv_recommand_hot_song, false);
			}

			if (recomData.hotMTVList != null
					&& recomData.hotMTVList.size() != 0) {
				CommonUI.setViewGone(getActivity(), R.id.rl_recommand_title3, true);
				CommonUI.setViewGone(getActivity(), R.id.gv_recommand_hot_mv, true);
				RecommandGridViewAdapter hotMTVAdapter=	new RecommandGridViewAdapter(
						getActivity(), recomData.hotMTVList);
				hotMTVAdapter.setIsMV(true);
				gvHotMV.setAdapter(hotMTVAdapter);
				isHasData = true;
			} else {
				CommonUI.setViewGone(getActivity(), R.id.rl_recommand_title3, false);
				CommonUI.setViewGone(getActivity(), R.id.gv_recommand_hot_mv, false);
			}

			if (recomData.musicClassList != null
					&& recomData.musicClassList.size() != 0) {
				CommonUI.setViewGone(getActivity(), R.id.rl_recommand_title4, true);
				CommonUI.setViewGone(getActivity(), R.id.gv_recommand_music_lesson, true);
				MusicLessonAdapter musicClassAdapter = new MusicLessonAdapter(getActivity(), recomData.musicClassList);
				lvMusicLesson.setAdapter(musicClassAdapter);
				isHasData = true;
			} else {
				CommonUI.setViewGone(getActivity(), R.id.rl_recommand_title4, false);
				CommonUI.setViewGone(getActivity(), R.id.gv_recommand_music_lesson, false);
			}
			
			if(!isHasData) {
				showNoDataHint(R.id.viewstub_recommand);
			} else {
				hideNoDataHint();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Ignores taps that come right after another tap, so one action does not open a screen
		// twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		
		// 热门单曲、热门mv、热门音乐课增加跳转
		Intent intent = new Intent(getActivity(), MoreActivity.class);
		// The hot-song and hot-MTV buttons add type, billboard id and title for MoreActivity, and
		// MTV also adds flag 2. The lesson button casts the parent to MusicFragment, so this
		// fragment must sit inside one; it returns before startActivity.
		switch (v.getId()) {
		case R.id.btn_recommand_hot_song_more:
			intent.putExtra("type", MoreActivity.SONG);
			// Reads recomData, so this needs a response to have arrived first.
			intent.putExtra("billBoardId", recomData.hotBillBoardId);
			intent.putExtra("title", "热门单曲");
			break;
		case R.id.btn_recommand_hot_mv_more:
			intent.putExtra("type", MoreActivity.MV);
			intent.putExtra("flag", 2);
			intent.putExtra("billBoardId", recomData.mtvBillBoardId);
			intent.putExtra("title", "热门MTV");
			break;
		case R.id.btn_recommand_music_lesson_more:
			((MusicFragment) getParentFragment()).gotoMusicLesson();
			return;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		// Copies the lesson's name, free flag, image and URL into a SongInfo marked as a music
		// lesson. Type 2 opens the video player with it as "music_info", and any other type is put
		// first in the music service's queue.
		MusicLessonInfo musicInfo = (MusicLessonInfo) adapter.getItemAtPosition(position);
		SongInfo info = new SongInfo();
		info.songName = musicInfo.projectName;
		info.isFree = musicInfo.isFree;
		info.imageUrl = musicInfo.projectImage;
		info.downUrl = musicInfo.projectUrl;
		info.isMuiscLesson = true;
		if (musicInfo.type==2) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), VideoPlayerActivity.class);
			intent.putExtra("music_info", info);
			startActivity(intent);
		} else {
			MusicService musicService = MusicPlayManager.getInstance().getMusicService();
			musicService.addSongToFirst(info);
		}
	}
}
