/*
 * Shows two paged billboards, single songs and MTV, in one pull-to-refresh list, and two buttons
 * swap which adapter the list shows. Each tab keeps its own data list, current page and total page
 * count, and isSong decides which set queryBillBoardById, the response callbacks and updateData
 * read or write. Loading starts in onLoad once the view exists and the fragment is visible. After
 * that, pull-down asks for page 1 again and pull-up asks for the next page while more pages exist.
 * Answers come back through onHttpRespondContent or onException, which stop the refresh indicator,
 * replace or append data by isPullUp, and redraw the active tab through updateData.
 */
package com.obvanex.panxiaofen.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.RankingAdapter;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.BillBoardResponse;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshListView;
import com.obvanex.panxiaofen.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 音乐<br/>
 * 排行榜fragment
 */
public class RankingFragment extends BaseFragment implements
		View.OnClickListener, OnHttpPostListener {

	private static final String TAG = "RankingFragment";

	/**
	 * 当前排行榜的billBoard ID
	 * 
	 */
	private String billBoardId;
	
	private Button btnSingleSong;
	private Button btnMTV;
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Created in initView with null data and set on the list before onLoad runs, so onLoad keeps
	 * this instance; it only gets real rows when updateData passes songDatas through setData.
	 */
	private RankingAdapter mSongAdapter;
	/**
	 * Created only in onLoad, backed by mvDatas.
	 */
	private RankingAdapter mMVAdapter;
	
	private View rootView;
	/**
	 * Selects the tab: true for single songs, false for MTV; it chooses the billboard fields used
	 * for paging, requests and rendering.
	 */
	private boolean isSong;
	
	/**
	 * Null until onLoad creates it; a pull-down or first response replaces it with the response
	 * list, while a pull-up response appends to it.
	 */
	private ArrayList<SongInfo> songDatas;
	private ArrayList<SongInfo> mvDatas;
	
	/**
	 * Copied from resp.totalPager on each successful parse; stays 0 until the first successful
	 * song response.
	 */
	private int songTtotalPage;
	private int mvTtotalPage;
	
	/**
	 * The last page loaded for the song tab; pull-up raises it before the request and the failure
	 * paths lower it again.
	 */
	private int songCurrentPage;
	private int mvCurrentPage;
	/**
	 * Set by onClick to "1" for single songs and "2" for MTV.
	 */
	private String type = "1";
	/**
	 * Set by the last pull gesture; responses read it to choose between appending a page and
	 * replacing the whole list.
	 */
	private boolean isPullUp = false;

	/** 单曲排行榜id */
	private static final String SONG_BILLBOARD_ID = "1";

	/** MTV排行榜id */
	private static final String MV_BILLBOARD_ID = "4";

	/**
	 * Meizu devices get their own layout; setting isPrepared here allows onLoad's first query once
	 * the fragment is visible.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(Build.MANUFACTURER.equalsIgnoreCase("meizu")){
			rootView = inflater.inflate(R.layout.ranking_fragment_m, container, false);
		}else{
			rootView = inflater.inflate(R.layout.ranking_fragment, container, false);
		}
		
		Log.d(TAG, TAG + " :  onCreateView ");
		
		initView();
		
		billBoardId = SONG_BILLBOARD_ID;
		isPrepared = true;
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Must run after rootView is inflated, since every lookup goes through it; it also makes the
	 * song tab the starting state.
	 */
	private void initView() {
		btnSingleSong = (Button) rootView.findViewById(R.id.btn_single_song);
		btnMTV = (Button) rootView.findViewById(R.id.btn_mtv);
		
		btnSingleSong.setOnClickListener(this);
		btnMTV.setOnClickListener(this);
		
		isSong = true;
		
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_single_song);
		// Allow both pull-down refresh and pull-up paging
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// OnRefreshListener2 separates the two pull directions, so pull-down reloads from page 1
		// and pull-up pages forward.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullUp = false;
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Page 1 is asked for, but the counter keeps the pages shown until it
						// arrives.
						int shownPage = isSong ? songCurrentPage : mvCurrentPage;
						if(isSong) {
							songCurrentPage = 1;
						} else {
							mvCurrentPage = 1;
						}
						// queryBillBoardById reads the counter right away when building its
						// params, so the request carries page 1. Example: with 3 pages shown, it
						// asks for page 1 and the counter goes back to 3; a success then sets it
						// to 1, and a failure leaves 3 so the next pull-up asks for page 4.
						queryBillBoardById();
						if(isSong) {
							songCurrentPage = shownPage;
						} else {
							mvCurrentPage = shownPage;
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullUp = true;
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						if(isSong) {
							// Example: total 5 and current 4 asks for page 5; total 5 and current
							// 5 sends no request and only shows the hint.
							if(songTtotalPage > songCurrentPage) {
								songCurrentPage++;
								queryBillBoardById();
							} else {
								CommonUI.showHintShort(getActivity(), "没有更多数据");
								// No response will arrive to stop the pull-up indicator, so the
								// handler calls onRefreshComplete from a queued message.
								handler.sendEmptyMessage(0);
							}
						} else {
							if(mvTtotalPage > mvCurrentPage) {
								mvCurrentPage++;
								queryBillBoardById();
							}else{
								CommonUI.showHintShort(getActivity(), "没有更多数据");
								handler.sendEmptyMessage(0);
							}
						}
					}
				});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
			}
			
		});
		
		// Gives the list an adapter from the start so it can render before any data exists.
		if (mSongAdapter == null) {
			mSongAdapter = new RankingAdapter(getActivity(), null);
			mPullRefreshListView.setAdapter(mSongAdapter);
		}
	}

	@Override
	protected void onLoad() {
		// mHasLoadedOnce is set only after a successful parse, so after a failed first load a
		// later onLoad call can try again.
		if (isPrepared && isVisiable && !mHasLoadedOnce) {
			if ((songDatas == null || songDatas.size() == 0)
					&& (mvDatas == null || mvDatas.size() == 0)) {
				Log.i(TAG, TAG + "----------------onLoad()");
				if(songDatas == null) {
					songDatas = new ArrayList<SongInfo>();
				}
				if(mvDatas == null) {
					mvDatas = new ArrayList<SongInfo>();
				}
				if (mSongAdapter == null) {
					mSongAdapter = new RankingAdapter(getActivity(), songDatas);
				}
				if (mMVAdapter == null) {
					mMVAdapter = new RankingAdapter(getActivity(), mvDatas);
				}
				if(isSong) {
					mPullRefreshListView.setAdapter(mSongAdapter);
				} else {
					mPullRefreshListView.setAdapter(mMVAdapter);
				}
				// Both tabs start over at page 1 for the first load, and the query uses whichever
				// tab is active.
				songCurrentPage = 1;
				mvCurrentPage = 1;
				queryBillBoardById();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "---------------onResume ");
		// The page label must match the one passed to onPageEnd in onPause for the analytics pair
		// to close.
		MobclickAgent.onPageStart("排行榜"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("排行榜");
	}

	/**
	 * Switches billboard id, type and adapter before updateData, because updateData and the query
	 * it may send read those fields.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 单曲排行
		case R.id.btn_single_song:
			isSong = true;
			billBoardId = SONG_BILLBOARD_ID;
			type = "1";
			mPullRefreshListView.setAdapter(mSongAdapter);
			updateData();
			break;
		// MTV排行
		case R.id.btn_mtv:
			isSong = false;
			billBoardId = MV_BILLBOARD_ID;
			type = "2";
			mPullRefreshListView.setAdapter(mMVAdapter);
			updateData();
			break;
		default:
			break;
		}
	}

	/**
	 * 切换tab时更新数据
	 */
	private void updateData() {
		// Styles the two buttons for the active tab, then either shows the stored rows or, if the
		// tab has none, hides the list, sends a query and shows the empty hint until a response
		// arrives.
		if (isSong) {
			btnSingleSong.setBackgroundResource(R.drawable.btn_press_drawable);
			btnSingleSong.setTextColor(Color.WHITE);
			btnMTV.setBackgroundResource(R.drawable.btn_broder_drawable);
			btnMTV.setTextColor(getResources().getColor(R.color.btn_menu));
			if (songDatas == null || songDatas.size() == 0) {
				mPullRefreshListView.setVisibility(View.GONE);
				queryBillBoardById();
				showNoDataHint(R.id.viewstub_ranking);
			} else {
				hideNoDataHint();
				mPullRefreshListView.setVisibility(View.VISIBLE);
				// The list is passed again because a refresh response replaces songDatas with a
				// new list object that the adapter doesn't hold yet.
				mSongAdapter.setData(songDatas);
				mSongAdapter.isMV(false);
				mPullRefreshListView.onRefreshComplete();
				mSongAdapter.notifyDataSetChanged();
			}
		} else {
			btnSingleSong.setBackgroundResource(R.drawable.btn_broder_drawable);
			btnSingleSong.setTextColor(getResources().getColor(R.color.btn_menu));
			btnMTV.setBackgroundResource(R.drawable.btn_press_drawable);
			btnMTV.setTextColor(Color.WHITE);
			if (mvDatas == null || mvDatas.size() == 0) {
				mPullRefreshListView.setVisibility(View.GONE);
				queryBillBoardById();
				showNoDataHint(R.id.viewstub_ranking);
			} else {
				hideNoDataHint();
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mMVAdapter.setData(mvDatas);
				mMVAdapter.isMV(true);
				mPullRefreshListView.onRefreshComplete();
				mMVAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 通过billBoardId查询排行榜数据
	 */
	private void queryBillBoardById() {
		// The page number comes from the active tab's counter at call time, and page size comes
		// from PanConstants.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_BILLBOARD_ID, billBoardId);
		if(isSong) {
			params.put(HttpProtocol.FIELD_TYPE, HttpProtocol.PRODUCT_TYPE_SONG);
			params.put(HttpProtocol.FIELD_PAGE_NO, songCurrentPage+"");
		}else {
			params.put(HttpProtocol.FIELD_TYPE, HttpProtocol.PRODUCT_TYPE_MTV);
			params.put(HttpProtocol.FIELD_PAGE_NO, mvCurrentPage+"");
		}
		params.put(HttpProtocol.FIELD_PAGE_SIZE, PanConstants.PAGE_SIZE);
		int flag = Home.getInstance().getHomeInterfaceImpl()
				.queryBillBoardById(params, this);
		// The progress view is shown only when the call returns 0; the callbacks hide it again.
		if (flag == 0) {
			CommonUI.showProgressView(getActivity());
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Stops the pull indicator and progress view before parsing, so they end whether the parse
		// succeeds or not.
		mPullRefreshListView.onRefreshComplete();
		CommonUI.hideProgressView();
		hideNoDataHint();
		switch (what) {
		case ProtocolCMD.CMD_QUERY_BILLBOARD:// 通过billBoardId查询排行榜数据
			BillBoardResponse resp = new BillBoardResponse();
			int result = JSONParser.parse(content, resp);
			// JSONParser.parse returns 1 on success; any other value goes through the failure
			// branch below.
			if (result != 1) {
				if(isSong) {
					// totalPage is still 0 when no page has loaded yet (1 with a single page), so
					// a failed parse there shows the empty hint instead of a toast. A failed
					// pull-up steps its counter back so the next one asks for that page again.
					if(isPullUp && songCurrentPage > 1) {
						songCurrentPage--;
					}
					if(songTtotalPage <= 1) {
						showNoDataHint(R.id.viewstub_ranking);
						mPullRefreshListView.setVisibility(View.GONE);
					}else {
						CommonUI.showHintLong(getActivity(), R.string.get_data_fail);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					
				} else {
					if(isPullUp && mvCurrentPage > 1) {
						mvCurrentPage--;
					}
					if(mvTtotalPage <= 1) {
						showNoDataHint(R.id.viewstub_ranking);
						mPullRefreshListView.setVisibility(View.GONE);
					}else {
						CommonUI.showHintLong(getActivity(), R.string.get_data_fail);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if(isSong) {
					songTtotalPage = resp.totalPager;
					if(resp.songList != null) {
						// Example: after page 2 of 5 is loaded, a pull-up that gets page 3 appends
						// its rows and leaves the counter at 3, while a pull-down replaces the
						// rows and sets the counter to 1.
						if(isPullUp) {
							songDatas.addAll(resp.songList);
						}else {
							songDatas = resp.songList;
							songCurrentPage = 1;
						}
					}
				} else {
					mvTtotalPage = resp.totalPager;
					// A null mvList leaves the shown rows and page counter as they were, but
					// mvTtotalPage has already been updated.
					if(resp.mvList != null) {
						if(isPullUp) {
							mvDatas.addAll(resp.mvList);
						}else {
							mvDatas = resp.mvList;
							mvCurrentPage = 1;
						}
					}
				}
				// Redraws the active tab; mHasLoadedOnce stops onLoad from sending its first-load
				// query again.
				updateData();
				mHasLoadedOnce = true;
			}
			break;
		}

	}

	/**
	 * Reads the active tab's list size, so the list must already exist; onLoad creates both lists
	 * before its first query.
	 */
	@Override
	public void onException(int what, Exception e) {
		mPullRefreshListView.onRefreshComplete();
		CommonUI.hideProgressView();
		if(isSong) {
			// Rolls back the page step made by the failed pull-up, so the next pull-up asks for
			// the same page again.
			if(isPullUp && songCurrentPage > 1) {
				songCurrentPage--;
			}
			// With no rows on screen the full network error hint is shown; with rows already
			// shown, a short toast keeps them visible.
			if(songDatas.size() == 0) {
				showNetWorkErrorHint(R.id.viewstub_ranking);
			} else {
				CommonUI.showHintShort(getActivity(), R.string.network_error_1);
			}
		} else {
			if(isPullUp && mvCurrentPage > 1) {
				mvCurrentPage--;
			}
			if(mvDatas.size() == 0) {
				showNetWorkErrorHint(R.id.viewstub_ranking);
			} else {
				CommonUI.showHintShort(getActivity(), R.string.network_error_1);
			}
		}
	}
	
	/**
	 * Created when the fragment is built, so messages run on that thread's looper, the main thread
	 * for fragments.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mPullRefreshListView.onRefreshComplete();
		}
	};
}
