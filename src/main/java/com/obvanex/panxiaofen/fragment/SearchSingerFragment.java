/*
 * Lists search results and opens a singer's detail screen for the tapped entry. setData stores the
 * list and replaces the ListView's adapter, so it relies on onCreateView having already set
 * lvSearchResult. On a tap, fast double clicks are dropped and only the entry's singerId travels
 * to SingerDetailsActivity.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.SingerDetailsActivity;
import com.obvanex.panxiaofen.adapter.SearchAdapter;
import com.obvanex.panxiaofen.model.SearchResultInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

public class SearchSingerFragment extends BaseFragment implements OnItemClickListener {

	
	private static final String TAG = "SearchSongFragment";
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
		// Each update swaps in a fresh adapter; the third argument here is 3.
		SearchAdapter adapter = new SearchAdapter(getActivity(), dataList,3);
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
		Intent intent = new Intent(getActivity(), SingerDetailsActivity.class);
		// The "singerId" key is the same one SingerAlbumFragment and SingerDynmicFragment read
		// back from their activity's intent.
		intent.putExtra("singerId", info.singerId);
		startActivity(intent);
	}

}
