/*
 * Shows a singer's activity feed in a pull-to-refresh list that loads page by page. onLoad
 * requests page 1 once the fragment is prepared and visible. Pulling down re-requests page 1, and
 * pulling up requests the next page while totalPage is larger than currentPage. isPullUp records
 * which gesture started the request; the reply uses it to replace mDynamicData or append to its
 * stateList, or, on failure, to step currentPage back. mAdapter stays the same object and is
 * handed the current data in updateData.
 */
package com.obvanex.panxiaofen.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.SingerDynamicAdapter;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.SingerDynamicInfo;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase.Mode;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshListView;
import com.obvanex.panxiaofen.utils.JSONParser;

import java.util.HashMap;

public class SingerDynmicFragment extends BaseFragment implements
		OnHttpPostListener {

	private static final String TAG = "SingerDynmicFragment";
	private View rootView;
	private PullToRefreshListView lvSingerDynamic;
	private SingerDynamicInfo mDynamicData;
	private SingerDynamicAdapter mAdapter;
	/**
	 * currentPage is the last page merged into the list. totalPage comes from the latest
	 * successful reply and stays 0 until then, so a pull-up before any reply takes the no-more
	 * branch.
	 */
	private int currentPage, totalPage;
	private boolean isPullUp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.singer_dynamic_fragment,
				container, false);
		Log.d(TAG, "SingerDynmicFragment :  onCreateView ");
		initView();
		isPrepared = true;
		return rootView;
	}
	
	private void initView() {
		lvSingerDynamic = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_singer_dynamic);
		// Both gestures stay enabled until a reply fails to parse while currentPage is 1, which
		// switches the list to DISABLED.
		lvSingerDynamic.setMode(Mode.BOTH);
		lvSingerDynamic.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			/**
			 * 向下拉更新
			 */
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullUp = false;
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down always restarts from the first page, and the response then replaces
				// the current list; the counter keeps the pages shown until it arrives.
				int shownPage = currentPage;
				currentPage = 1;
				querySingerDynamic();
				currentPage = shownPage;
			}

			/**
			 * 向上拉加载
			 */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullUp = true;
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: with currentPage 2 and totalPage 3 the request is for page 3; with both
				// at 3 the hint is shown instead.
				if (totalPage > currentPage) {
					currentPage++;
					querySingerDynamic();
				} else {
					CommonUI.showHintShort(getActivity(), "没有更多数据");
					// The pull gesture still has to be ended; the message is queued, and handler
					// calls onRefreshComplete when it is processed.
					handler.sendEmptyMessage(0);
				}
			}
		});
		// An empty SingerDynamicInfo lets the adapter be attached before any reply; later code
		// checks its stateList for null.
		mDynamicData = new SingerDynamicInfo();
		mAdapter = new SingerDynamicAdapter(getActivity(),mDynamicData);
		lvSingerDynamic.setAdapter(mAdapter);
		Log.i(TAG,"singerId : "+ getActivity().getIntent().getStringExtra("singerId"));
	}

	@Override
	protected void onLoad() {
		if (isPrepared && isVisiable && !mHasLoadedOnce) {
			Log.i(TAG,"SingerDynmicFragment----------------onLoad()");
			currentPage = 1;
			querySingerDynamic();
		}
	}

	/**
	 * Built with the default constructor, the handler runs on the looper of the thread that
	 * creates the fragment; message 0 is its only case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				lvSingerDynamic.onRefreshComplete();
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"---------------onResume ");
		MobclickAgent.onPageStart("动态");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("动态");
	}

	private void updateData() {
		if (mDynamicData.stateList == null || mDynamicData.stateList.size() == 0) {
			showNoDataHint(R.id.viewstub_singer_dynamic);
		} else {
			hideNoDataHint();
			mHasLoadedOnce = true;
			// setData is needed because a pull-down reply replaces mDynamicData with a new object
			// the adapter would not otherwise see.
			mAdapter.setData(mDynamicData);
			mAdapter.notifyDataSetChanged();
			mHasLoadedOnce = true;
		}
	}

	private void querySingerDynamic() {
		String singerId = getActivity().getIntent().getStringExtra("singerId");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_SINGER_ID, singerId);
		// The page number is sent as text, e.g. "2" for currentPage 2.
		params.put(HttpProtocol.FIELD_PAGE_NO, "" + currentPage);
		params.put(HttpProtocol.FIELD_PAGE_SIZE, PanConstants.PAGE_SIZE);
		int result = Home.getInstance().getHomeInterfaceImpl()
				.querySingerDynamic(params, this);
		// Here the progress view is shown when the call returns 0.
		if (result == 0) {
			CommonUI.showProgressView(getActivity());
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Ending the refresh and the progress view first means every reply, parsed or not, stops
		// both spinners.
		lvSingerDynamic.onRefreshComplete();
		CommonUI.hideProgressView();
		if (what == ProtocolCMD.CMD_QUERY_SINGER_DYNAMIC) {
			SingerDynamicInfo dynamicData = new SingerDynamicInfo();
			int result = JSONParser.parse(content, dynamicData);
			if (result != 1) {
				if (currentPage == 1) {
					showNoDataHint(R.id.viewstub_singer_dynamic);
					lvSingerDynamic.setMode(Mode.DISABLED);
				}
				if (isPullUp) {
					// A failed pull-up undoes the increment from onPullUpToRefresh, so the next
					// pull asks for the same page again.
					currentPage--;
				}
			} else {
				totalPage = dynamicData.totalPage;
				
				if (!isPullUp) {
					mDynamicData = dynamicData;
					// A replacing reply is the page-1 result, so the counter is reset to match it.
					currentPage = 1;
				} else {
					if (mDynamicData.stateList == null) {
						mDynamicData.stateList = dynamicData.stateList;
					} else {
						mDynamicData.stateList.addAll(dynamicData.stateList);
					}
				}
				updateData();
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		lvSingerDynamic.onRefreshComplete();
		CommonUI.hideProgressView();
		// This is the same rollback as for a failed parse, so currentPage still names the last
		// page shown.
		if (isPullUp) {
			currentPage--;
		}
		// With nothing listed, the error hint fills the stub; with items already shown, they stay
		// and only a short hint appears.
		if (mDynamicData.stateList == null
				|| mDynamicData.stateList.size() == 0) {
			showNetWorkErrorHint(R.id.viewstub_singer_dynamic);
		} else {
			CommonUI.showHintShort(getActivity(), R.string.network_error_1);
		}
	}

}
