/*
 * Lists song search results and puts a tapped song at the front of the player's queue instead of
 * opening a screen. setData keeps the list and calls updateView, which builds a new SearchAdapter
 * with 1 as its third argument and so needs the ListView from onCreateView. On a tap that is not a
 * fast double click, the result's fields are copied into a SongInfo and handed to the MusicService
 * held by MusicPlayManager.
 */
package com.obvanex.panxiaofen.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.SearchAdapter;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.SearchResultInfo;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

public class SearchSongFragment extends BaseFragment implements  OnItemClickListener {

	
	private static final String TAG = "SearchSongFragment";
	private View rootView;
	private ListView lvSearchResult;
	private ArrayList<SearchResultInfo> dataList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.search_song_fragment, container, false);
		Log.d(TAG, "ClassifyFragment :  onCreateView ");
		initView();
		return rootView;
	}

	private void initView() {
		lvSearchResult = (ListView)rootView.findViewById(R.id.lv_search);
		lvSearchResult.setOnItemClickListener(this);
	}

	public void setData(ArrayList<SearchResultInfo> list) {
		dataList = list;
		updateView();
	}

	public void updateView() {
		SearchAdapter adapter = new SearchAdapter(getActivity(), dataList,1);
		lvSearchResult.setAdapter(adapter);
		lvSearchResult.setOnItemClickListener(this);
	}

	@Override
	protected void onLoad() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		SearchResultInfo info = (SearchResultInfo) parent.getItemAtPosition(position);
		// Only these seven fields are carried over; any other SongInfo fields keep their defaults.
		SongInfo songInfo = new SongInfo();
		songInfo.songId = info.productId;
		songInfo.songName = info.songName;
		songInfo.singerName = info.singerName;
		songInfo.singerId = info.singerId;
		songInfo.downUrl = info.downUrl;
		songInfo.imageUrl = info.songImageUrl;
		songInfo.isFree = info.isFree;
		// When no player service is available, the tap has no effect and no hint is shown.
		MusicService mService = MusicPlayManager.getInstance().getMusicService();
		if (mService != null) {
			mService.addSongToFirst(songInfo);
		}
	}


}
