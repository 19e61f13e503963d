/*
 * Shows a singer's works as two grids, singles and MVs, loaded once over HTTP. onCreateView binds
 * the views, sets isPrepared and calls onLoad. onLoad sends the request only when the inherited
 * flags say the page is visible and not yet loaded. querySingerWork takes singerId from the
 * activity intent and registers this fragment as listener. The reply reaches onHttpRespondContent
 * or onException, which drop the progress view and then either parse and call updateData or show a
 * hint.
 */
package com.obvanex.panxiaofen.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.SingerWorkAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.SingerWorkResponse;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.view.NoScrollGridView;

import java.util.HashMap;

public class SingerWorksFragment extends BaseFragment implements
		OnHttpPostListener {
	private static final String TAG = "MVFragment";

	// 作品类别
	private static final int ALL_TYPE = 0;
	public static final int SONG_TYPE = 1;
	public static final int MV_TYPE = 2;

	private View rootView;
	private Button btnSingleSong;
	private Button btnMv;
	/**
	 * Bound to gv_mv_hot; updateData fills it from singleSongList.
	 */
	private NoScrollGridView gvSingleSong;
	/**
	 * Bound to gv_mv_new; updateData fills it from mvList.
	 */
	private NoScrollGridView gvMv;
	private View scrollView;

	/**
	 * Read from the intent in querySingerWork and passed to both adapters.
	 */
	private String singerId;

	/**
	 * Replaced by each singer-work reply before updateData reads it.
	 */
	private SingerWorkResponse singerWorkResp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.singer_works_fragment, container,
				false);
		Log.d(TAG, "MVFragment :  onCreateView ");
		initView();
		// Set after initView so that a reply arriving from onLoad finds the grids already bound.
		isPrepared = true;
		onLoad();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * initialize ui component
	 */
	private void initView() {
		gvSingleSong = (NoScrollGridView) rootView
				.findViewById(R.id.gv_mv_hot);
		gvMv = (NoScrollGridView) rootView.findViewById(R.id.gv_mv_new);
		btnSingleSong = (Button) rootView.findViewById(R.id.btn_mv_hot_song_more);
		btnMv = (Button) rootView.findViewById(R.id.btn_mv_new_song_more);
		scrollView = rootView.findViewById(R.id.scrollView);
	}

	/**
	 * load data
	 */
	@Override
	protected void onLoad() {
		// Returns until the views exist and the page is visible, and also once a non-empty reply
		// has been shown.
		if (!isPrepared || !isVisiable || mHasLoadedOnce) {
			return;
		}
		Log.i(TAG, "RecommandFragment----------------onLoad()");

		// 获取数据
		querySingerWork();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "---------------onResume ");
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("作品");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("作品");
	}

	/**
	 * 获取明星作品 ,http请求
	 */
	private void querySingerWork() {
		// If the intent has no singerId extra, this is null and goes into params as null.
		this.singerId = getActivity().getIntent().getStringExtra("singerId");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_SINGER_ID, singerId);
		params.put(HttpProtocol.FIELD_WORK_TYPE, String.valueOf(ALL_TYPE));
		// The spinner is shown only when the call returns 0; any other return leaves no progress
		// view to hide.
		if (Home.getInstance().getHomeInterfaceImpl()
				.querySingerWork(params, this) == 0) {
			CommonUI.showProgressView(getActivity());
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Hidden before the command check, so any reply dismisses the progress view.
		CommonUI.hideProgressView();
		// 265: 明星作品请求
		if (what == ProtocolCMD.CMD_QUERY_SINGER_WORK) {
			singerWorkResp = new SingerWorkResponse();
			// Any parser result other than 1 counts as no data, and mHasLoadedOnce stays false.
			if (JSONParser.parse(content, singerWorkResp) != 1) {
				showNoDataHint(R.id.viewstub_singer_work);
			} else {
				updateData();
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		// Leaves mHasLoadedOnce false, so a later onLoad can retry.
		CommonUI.hideProgressView();
		showNetWorkErrorHint(R.id.viewstub_singer_work);
	}

	/**
	 * 更新数据
	 */
	private void updateData() {
		// The whole-page hint appears only when both lists are null or empty. With 0 songs and 3
		// MVs, only the song title and grid are switched off.
		if (singerWorkResp == null
				|| ((singerWorkResp.singleSongList == null || singerWorkResp.singleSongList
						.size() == 0) && (singerWorkResp.mvList == null || singerWorkResp.mvList
						.size() == 0))) {
			showNoDataHint(R.id.viewstub_singer_work);
		} else {
			hideNoDataHint();
			if (singerWorkResp.singleSongList == null
					|| singerWorkResp.singleSongList.size() == 0) {
				// An empty list passes false for its title row and grid and a filled one passes
				// true, so each section follows its own list.
				CommonUI.setViewGone(getActivity(), R.id.ll_mv_title1, false);
				CommonUI.setViewGone(getActivity(), R.id.gv_mv_hot, false);
			} else {
				CommonUI.setViewGone(getActivity(), R.id.ll_mv_title1, true);
				CommonUI.setViewGone(getActivity(), R.id.gv_mv_hot, true);
				SingerWorkAdapter songAdapter = new SingerWorkAdapter(
						getActivity(), singerWorkResp.singleSongList,
						singerId, singerWorkResp.singerName); // 单曲
				// Both grids use the same adapter class; this flag marks these items as songs.
				songAdapter.setIsMV(false);
				gvSingleSong.setAdapter(songAdapter);
				songAdapter.notifyDataSetChanged();
			}
			if (singerWorkResp.mvList == null
					|| singerWorkResp.mvList.size() == 0) {
				CommonUI.setViewGone(getActivity(), R.id.ll_mv_title2, false);
				CommonUI.setViewGone(getActivity(), R.id.gv_mv_new, false);
			} else {
				CommonUI.setViewGone(getActivity(), R.id.ll_mv_title2, true);
				CommonUI.setViewGone(getActivity(), R.id.gv_mv_new, true);
				SingerWorkAdapter mvAdapter = new SingerWorkAdapter(
						getActivity(), singerWorkResp.mvList, singerId,
						singerWorkResp.singerName); // MTV
				mvAdapter.setIsMV(true);
				gvMv.setAdapter(mvAdapter);
				mvAdapter.notifyDataSetChanged();
			}

			// Set only here, after at least one list had items.
			mHasLoadedOnce = true;
		}
	}

}
