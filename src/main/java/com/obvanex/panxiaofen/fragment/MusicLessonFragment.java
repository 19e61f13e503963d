/*
 * Shows music lessons as a paged list with pull-to-refresh at both ends, and plays a tapped
 * lesson. Each request goes through the home interface, and the fragment gets the result back
 * through onHttpRespondContent or onException. Pull-down requests page 1 and, once a page arrives,
 * replaces the rows with it. Pull-up requests the next page while totalPage allows and adds its
 * rows to the list. The shared isPullUp flag tells both callbacks whether to append or replace,
 * and whether to step the page counter back. The first load is lazy and waits until the view
 * exists and the page is visible.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.adapter.MusicLessonAdapter;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.MusicLessonInfo;
import com.obvanex.panxiaofen.model.MusicLessonResponse;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshListView;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicLessonFragment extends BaseFragment
    implements OnHttpPostListener, AdapterView.OnItemClickListener {
	private static final String TAG = "MusicLessonFragment";

	private PullToRefreshListView lvMusicLesson;
	private MusicLessonAdapter mAdapter;
	private View rootView;

	/**
	 * One-based page counter; pull-up raises it before the request is sent.
	 */
	private int currentPage;
	/**
	 * Copied from each successful response and 0 before the first one, so a pull-up at that point
	 * takes the "no more data" branch.
	 */
	private int totalPage;
	private ArrayList<MusicLessonInfo> mDatas;

	/**
	 * Set by the refresh listener before every query; onLoad leaves it false.
	 */
	private boolean isPullUp = false;

	
	/**
	 * Ends the refresh indicator from a message, which runs after the refresh callback that sent
	 * it has returned.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			lvMusicLesson.onRefreshComplete();
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Compares the manufacturer without regard to case; both layouts must provide
		// lv_music_lesson and viewstub_lesson.
		if(Build.MANUFACTURER.equalsIgnoreCase("meizu")){
			rootView = inflater.inflate(R.layout.music_lesson_fragment_m, container, false);

		}else{
			rootView = inflater.inflate(R.layout.music_lesson_fragment, container, false);
		}
		Log.d(TAG, "MusicLessonFragment :  onCreateView ");
		initView();
		// Set only after initView, so onLoad cannot query before the list and adapter exist.
		isPrepared = true;
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onLoad() {
		// mHasLoadedOnce turns true only when updateView has rows to show, so an empty or failed
		// first load lets onLoad query again later.
		if (!isPrepared || !isVisiable || mHasLoadedOnce) {
			return;

		}
		Log.i(TAG, "MVFragment----------------onLoad()");
		currentPage = 1;
		queryMusicLesson();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "---------------onResume ");
		MobclickAgent.onPageStart("音乐课"); // 统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("音乐课");
	}

	private void initView() {
		mDatas = new ArrayList<MusicLessonInfo>();
		lvMusicLesson = (PullToRefreshListView) rootView.findViewById(R.id.lv_music_lesson);
		
		// BOTH allows pull-down and pull-up; a failed parse of page 1 switches this to DISABLED.
		lvMusicLesson.setMode(PullToRefreshBase.Mode.BOTH);
		lvMusicLesson.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullUp = false;
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Page 1 is asked for, but the counter keeps the pages shown until it arrives.
				int shownPage = currentPage;
				currentPage = 1;
				queryMusicLesson();
				currentPage = shownPage;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullUp = true;

				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// For example, with totalPage 3 and currentPage 2, page 3 is requested; at
				// currentPage 3 the hint is shown instead.
				if (totalPage > currentPage) {
					currentPage++;
					queryMusicLesson();
				} else {
					CommonUI.showHintShort(getActivity(), "没有更多数据");
					handler.sendEmptyMessage(0);
				}
			}
		});
		lvMusicLesson.setOnItemClickListener(this);
		mAdapter = new MusicLessonAdapter(getActivity(),mDatas);
		lvMusicLesson.getRefreshableView().setAdapter(mAdapter);
	}

	public void queryMusicLesson() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The page number is sent as a string, with a fixed page size; this fragment receives the
		// reply.
		params.put(HttpProtocol.FIELD_PAGE_NO, currentPage + "");
		params.put(HttpProtocol.FIELD_PAGE_SIZE, PanConstants.PAGE_SIZE);
		int lastTaskId = Home.getInstance().getHomeInterfaceImpl()
				.queryMusicLesson(params, this);
		// The progress view is shown only when the call returns 0.
		if (lastTaskId == 0) {
			CommonUI.showProgressView(getActivity());
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Clears both indicators before the command is checked, so replies to other commands also
		// stop them.
		CommonUI.hideProgressView();
		lvMusicLesson.onRefreshComplete();
		// 263: music lesson query
		if (what == ProtocolCMD.CMD_QUERY_MUSIC_LESSON) {
			MusicLessonResponse musicLessonResp = new MusicLessonResponse();
			// A return value of 1 is treated as success.
			int result = JSONParser.parse(content, musicLessonResp);
			// A parse failure on the first page shows the empty hint and locks pull-to-refresh, so
			// the user cannot retry from this list. On later pages the existing rows stay, and a
			// failed pull-up steps the counter back so the next one asks for that page again.
			if(result != 1) {
				if(currentPage == 1) {
					showNoDataHint(R.id.viewstub_lesson);
					lvMusicLesson.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				
				if (isPullUp) {
					currentPage--;
				}
			}else {
				// Taken even when the page has no rows.
				totalPage = musicLessonResp.totalPage;
				// An empty page leaves mDatas unchanged, so after an empty pull-up the old rows
				// stay and the counter stays advanced.
				if (musicLessonResp.musicLessonList == null
						|| musicLessonResp.musicLessonList.size() == 0) {
				
				} else {
					if (isPullUp) {
						mDatas.addAll(musicLessonResp.musicLessonList);
					} else {
						// Swaps in the response's list; updateData passes it to the adapter. The
						// counter goes back to 1, so the next pull-up asks for page 2.
						mDatas = musicLessonResp.musicLessonList;
						currentPage = 1;
					}
				}
				updateView();
			}
		}
	}

	private void updateView() {
		if(mDatas != null && mDatas.size() != 0) {
			hideNoDataHint();
			mAdapter.updateData(mDatas);
			mAdapter.notifyDataSetChanged();
			// This is the only place mHasLoadedOnce is set.
			mHasLoadedOnce = true;
		}else {
			showNoDataHint(R.id.viewstub_lesson);
		}
	}

	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		lvMusicLesson.onRefreshComplete();
		// For example, if a pull-up for page 3 fails, the counter drops to 2 and the next pull-up
		// asks for page 3 again.
		if (isPullUp) {
			currentPage--;
		}
		// The full network-error view appears only when no rows are shown; otherwise a short hint
		// appears and the rows stay.
		if (mDatas.size() == 0) {
			showNetWorkErrorHint(R.id.viewstub_lesson);
		} else {
			CommonUI.showHintShort(getActivity(), R.string.network_error_1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!Util.isFastDoubleClick()) {
			// Looks the item up through the parent, so the position includes any header rows of
			// the list.
			MusicLessonInfo musicInfo = (MusicLessonInfo) parent.getItemAtPosition(position);
			SongInfo info = new SongInfo();
			info.songName = musicInfo.projectName;
			info.isFree = musicInfo.isFree;
			info.imageUrl = musicInfo.projectImage;
			info.downUrl = musicInfo.projectUrl;
			info.isMuiscLesson = true;
			// Type 2 opens the video player with the SongInfo in "music_info". Other types are put
			// first in the music service's list, which is skipped if the service is null.
			if (musicInfo.type == 2) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), VideoPlayerActivity.class);
				intent.putExtra("music_info", info);
				startActivity(intent);
			} else {
				MusicService musicService = MusicPlayManager.getInstance().getMusicService();
				if (musicService != null) {
					musicService.addSongToFirst(info);
				}
			}
		}
	}

}
