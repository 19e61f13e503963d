/*
 * Shows a paged grid of hot singers, plus three buttons that open a singer list by category. On
 * the first onStart it requests page 1. Pulling up from the end requests the next page while
 * currentPage is below totalPage, and onHttpRespondContent appends each successful page to mDatas
 * and hands the whole list to the adapter. isLoadData is set once a non-empty list has been shown,
 * so later onStart calls skip the request. The class is its own HTTP listener, button listener and
 * grid item listener, and a network error shows a hint that re-runs the query when tapped.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.SingerActivity;
import com.obvanex.panxiaofen.activity.SingerDetailsActivity;
import com.obvanex.panxiaofen.adapter.SingerAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.SingerInfo;
import com.obvanex.panxiaofen.model.SingersResponse;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshGridView;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: SingerFragment.java
 * @Description: 歌手页Fragment
 */
public class SingerFragment extends Fragment implements OnClickListener,OnItemClickListener,OnHttpPostListener{
	private static final String TAG = "SingerFragment";
	/**
	 * Category codes passed as the "type" extra to SingerActivity; HOT_ID is used differently, as
	 * the request type that querySinger sends.
	 */
	public static final int  MALE_ID =1;
	public static final int  FAMALE_ID =2;
	public static final int  GROUP_ID =3;
	public static final int  HOT_ID =4;
	private View rootView;
	private Button btnMaleSinger, btnFamaleSinger, btnGroup;
	private PullToRefreshGridView gvSinger;// 歌手列表
	private SingerAdapter mAdapter;
	private ArrayList<SingerInfo> mDatas;// 歌手数据列表
	private TextView tv_no_data_hint;
	/**
	 * Cleared in initView and set only by updataData after a non-empty list is shown; onStart
	 * reads it so a view loads at most once.
	 */
	private boolean isLoadData;
	/**
	 * currentPage is 1-based, and totalPage comes from the last successful response. totalPage
	 * stays 0 until then, so a pull-up before any data arrives finds no further page.
	 */
	private int currentPage;// 当前页
	private int totalPage;// 总页数

	/**
	 * Closes the pull-up animation through a queued message when no page is left, instead of
	 * inside the onRefresh callback itself.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			gvSinger.onRefreshComplete();
		}
	};

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.singer_fragment, container, false);
		Log.i(TAG, "SingerFragment  onCreateView");
		initView();
		return rootView;
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView() is null before onCreateView, so nothing is toggled then; otherwise the root
		// view is hidden whenever the menu is not visible.
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		mDatas = new ArrayList<SingerInfo>();
		isLoadData = false; //新的列表为空，需重新加载
		btnFamaleSinger = (Button) rootView.findViewById(R.id.btn_famale_singer);
		btnMaleSinger = (Button) rootView.findViewById(R.id.btn_male_singer);
		btnGroup = (Button) rootView.findViewById(R.id.btn_group_singer);
		gvSinger = (PullToRefreshGridView) rootView.findViewById(R.id.gv_singer);
		gvSinger.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Only pulling up from the bottom is enabled; the grid has no pull-down reload.
		gvSinger.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gvSinger.setOnRefreshListener(new OnRefreshListener<GridView>() {
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: with totalPage 3 and currentPage 1, page 2 is requested. At currentPage
				// 3 the hint shows and the spinner is closed without any request.
				if(totalPage > currentPage) {//还有其他数据，继续加载
					currentPage++;
					querySinger();
				} else { //没有更多的数据
					CommonUI.showHintShort(getActivity(), "没有更多数据");
					handler.sendEmptyMessage(0);
				}
			}
		});
		mAdapter = new SingerAdapter(getActivity()
				.getApplicationContext(), null);
		gvSinger.setAdapter(mAdapter);
		gvSinger.setOnItemClickListener(this);
		btnFamaleSinger.setOnClickListener(this);
		btnMaleSinger.setOnClickListener(this);
		btnGroup.setOnClickListener(this);
		
		tv_no_data_hint = (TextView) rootView.findViewById(R.id.tv_no_data_hint);
		mAdapter = new SingerAdapter(getActivity(), null);
		gvSinger.setAdapter(mAdapter);
	}
	
    @Override
	public void onStart() {
		super.onStart();
		// isLoadData stays false after an empty or failed response, so coming back to the fragment
		// retries page 1.
		if(!isLoadData) { //未加载过数据，下载数据
			currentPage = 1;
			querySinger(); //发送请求查询歌手信息
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("歌手");
        MobclickAgent.onResume(getActivity());
	}


	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("歌手");
        MobclickAgent.onPause(getActivity());
	}


	@Override
	public void onHttpRespondContent(int what, int status, String respondContent) {
		// The pull-up spinner and the global progress view are both cleared before the result is
		// examined, on success and on failure alike.
		gvSinger.onRefreshComplete();
		CommonUI.hideProgressView();
		if(what == ProtocolCMD.CMD_QUERY_SINGER){
			//解析Json数据
			SingersResponse singerResponse = new SingersResponse();
			int ret = JSONParser.parse(respondContent, singerResponse);
			// A parse result of 1 counts as success. Any other value shows the no-data hint on the
			// first page; on a later page it rolls currentPage back so the same page is asked for
			// on the next pull.
			if(ret != 1){ //返回失败
				if(currentPage == 1) { //第一次加载
					CommonUI.showHintLong(getActivity(), R.string.get_data_fail);
					tv_no_data_hint.setVisibility(View.VISIBLE);
					// Clearing the listener removes any retry action that onException attached
					// earlier.
					tv_no_data_hint.setOnClickListener(null);
				} else { //上拉失败，退回页码
					currentPage--;
				}
			} else {
				totalPage = singerResponse.totalPage;
				updataData(singerResponse.singerList);
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		gvSinger.onRefreshComplete();
		CommonUI.hideProgressView();
		tv_no_data_hint.setVisibility(View.VISIBLE);
		tv_no_data_hint.setText(R.string.network_error);
		// Tapping the hint retries with the current page number unchanged.
		tv_no_data_hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				querySinger();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ignores a click that comes too soon after the previous one.
		if(Util.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(getActivity(),SingerActivity.class);
		// An unmatched id leaves the intent without a "type" extra.
		switch (v.getId()) {
		case R.id.btn_famale_singer:
			intent.putExtra("type", FAMALE_ID);
			break;
		case R.id.btn_male_singer:
			intent.putExtra("type", MALE_ID);
			break;
		case R.id.btn_group_singer:
			intent.putExtra("type", GROUP_ID);
			break;
		default:
			break;
		}
		startActivity(intent);
	}


	/**
	 * 更新数据到listView
	 * @param list
	 */
	private void updataData(ArrayList<SingerInfo> list){
		// New pages are appended to what is already loaded. A null or empty page adds nothing, and
		// if mDatas is still empty the hint is shown instead of updating the adapter.
		if(list!=null&&list.size()!=0){
			mDatas.addAll(list);
		}
		if(mDatas==null||mDatas.size()==0){
			tv_no_data_hint.setVisibility(View.VISIBLE);
			tv_no_data_hint.setOnClickListener(null);
		}else{
			tv_no_data_hint.setVisibility(View.GONE);
			// The adapter receives the whole accumulated list each time, not just the new page.
			mAdapter.updateData(mDatas);
			mAdapter.notifyDataSetChanged();
			isLoadData = true;
			gvSinger.onRefreshComplete();
		}
	}
	
	
	/**
	 * 加载歌手热门数据
	 */
	private void querySinger() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Every request asks for the hot category with 12 singers per page; mobile and singer id
		// are sent as empty strings.
		map.put(HttpProtocol.FIELD_TYPE, String.valueOf(HOT_ID));
		map.put(HttpProtocol.FIELD_MOBILE, "");
		map.put(HttpProtocol.FIELD_SINGER_ID, "");
		map.put(HttpProtocol.FIELD_PAGE_NO, currentPage + "");
		map.put(HttpProtocol.FIELD_PAGE_SIZE, "12");
		// Any running connection is stopped before the new query is issued.
		Home.getInstance().getHomeInterfaceImpl().stopConnect();
		int ret = Home.getInstance().getHomeInterfaceImpl()
				.querySinger(map, this);
		// The progress view is shown only when querySinger returns 0.
		if (ret == 0) {
			CommonUI.showProgressView(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(Util.isFastDoubleClick()) {
			return;
		}
		// The item is taken from the grid's own adapter, and its singerId is the only extra handed
		// to SingerDetailsActivity.
		SingerInfo info = (SingerInfo) parent.getItemAtPosition(position);
		Log.i(TAG, "singer info name:" + info.singerName + "  id:" + info.singerId);
		Intent intent = new Intent(getActivity(), SingerDetailsActivity.class);
		intent.putExtra("singerId", info.singerId);
		startActivity(intent);
	}
}
