package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.adapter.SearchAdapter;
import com.obvanex.panxiaofen.model.SearchResultInfo;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

public class SearchMVFragment extends BaseFragment implements OnItemClickListener {

	
	private static final String TAG = "SearchMVFragment";
	private View rootView;
	private ListView lvSearchResult;
	private ArrayList<SearchResultInfo> dataList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.search_fragment, container, false);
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
		// A new adapter is built on every call rather than the old one being updated; the third
		// argument is 2 here, while the other search fragments pass 1 and 3.
		SearchAdapter adapter = new SearchAdapter(getActivity(), dataList,2);
		lvSearchResult.setAdapter(adapter);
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
		SearchResultInfo info = (SearchResultInfo) parent
				.getItemAtPosition(position);
		if (TextUtils.isEmpty(info.downUrl) || !info.downUrl.startsWith("http://")) {
			CommonUI.showHintShort(getActivity(), "无效的播放地址");
			return;
		}
		SongInfo songInfo = new SongInfo();
		songInfo.songId = info.productId;
		songInfo.singerName = info.singerName;
		songInfo.singerId = info.singerId;
		songInfo.downUrl = info.downUrl;
		songInfo.imageUrl = info.songImageUrl;
		Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
		intent.putExtra("music_info", songInfo);
		startActivity(intent);
	}

}
