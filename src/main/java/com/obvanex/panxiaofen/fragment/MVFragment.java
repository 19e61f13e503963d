/*
 * Shows two grids of music videos, hot and new, each fetched by its own query with billboard ids
 * "4" and "5". Queries start only from the visibility callback once the view is prepared, and only
 * while neither list has loaded. Each reply is parsed into an MVResponse, cut to 8 items, and
 * shown with its title row. The count field tracks requests that have not yet ended in failure or
 * an empty list, and reaching 0 shows the no-data hint. The two "more" buttons open MoreActivity
 * for the matching list.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.MoreActivity;
import com.obvanex.panxiaofen.adapter.RecommandGridViewAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.MVResponse;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.NoScrollGridView;

import java.util.HashMap;

public class MVFragment extends BaseFragment implements View.OnClickListener, OnHttpPostListener {

    private static final String TAG = "MVFragment";

    private View rootView;

    private NoScrollGridView gvHotMv;
    private NoScrollGridView gvNewMv;
    private Button btnHotMv;
    private Button btnNewMv;
    private MVResponse hotMVResp;
    private MVResponse newMVResp;
    private static final String HOT_BILLBOARD_ID = "4";
    private static final String NEW_BILLBOARD_ID = "5";
    /**
     * Set as soon as the hot reply parses, even when its list is empty.
     */
    private boolean isLoadedOne;
    private boolean isLoadedTwo;
	/**
	 * Raised by 1 for each started query and lowered by 1 for each reply that fails to parse or
	 * has an empty list. For example, both queries start (2), hot comes back empty (1), and new
	 * brings 10 items (still 1), so the hint stays hidden. If both replies are empty, count
	 * reaches 0 and the hint shows.
	 */
	private int count = 0;

    private RelativeLayout rlMvHotTitle;
    private RelativeLayout rlMvNewTitle;

    public MVFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mv_fragment, container, false);

        Log.d(TAG, "MVFragment :  onCreateView ");

        initView();

        isPrepared = true;
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // On Meizu devices, a blank view x100 high is appended to the bottom of ll_content.
        if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.ll_content);
            View view = new View(getActivity());
            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.x100));
        }
        gvHotMv = (NoScrollGridView) rootView.findViewById(R.id.gv_mv_hot);
        gvNewMv = (NoScrollGridView) rootView.findViewById(R.id.gv_mv_new);

        gvHotMv.setFocusable(false);
        gvNewMv.setFocusable(false);

        btnHotMv = (Button) rootView.findViewById(R.id.btn_mv_hot_song_more);
        btnNewMv = (Button) rootView.findViewById(R.id.btn_mv_new_song_more);
        btnHotMv.setOnClickListener(this);
        btnNewMv.setOnClickListener(this);

        rlMvHotTitle = (RelativeLayout) rootView.findViewById(R.id.ll_mv_title1);
        rlMvNewTitle = (RelativeLayout) rootView.findViewById(R.id.ll_mv_title2);

    }

    @Override
    protected void onLoad() {
        // Unlike ClassifyFragment, onCreateView does not call onLoad, so the first query waits for
        // a setUserVisibleHint(true) after the view is created.
        if (isPrepared && isVisiable && !isLoadedOne && !isLoadedTwo) {
            Log.i(TAG, "MVFragment----------------onLoad()");
            queryMTV();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "---------------onResume ");
        MobclickAgent.onPageStart("MV"); // 统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MV"); // 统计页面
    }

    private void updateData() {
        RecommandGridViewAdapter hotMVAdapter = new RecommandGridViewAdapter(getActivity(), hotMVResp.appMTVList);
        hotMVAdapter.setIsMV(true);
        gvHotMv.setAdapter(hotMVAdapter);

        RecommandGridViewAdapter newMVAdapter = new RecommandGridViewAdapter(getActivity(), newMVResp.appMTVList);
        newMVAdapter.setIsMV(true);
        gvNewMv.setAdapter(newMVAdapter);

    }

    /**
     * Each list is queried only if its own flag is still false, and each started request shows the
     * progress view and raises count.
     */
    private void queryMTV() {
        if (!this.isLoadedOne) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(HttpProtocol.FIELD_BILLBOARD_ID, HOT_BILLBOARD_ID);
            int result = Home.getInstance().getHomeInterfaceImpl().queryMTV(map, this);
            if (result == 0) {
                CommonUI.showProgressView(getActivity());
                count++;
            }
        }
        if (!this.isLoadedTwo) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(HttpProtocol.FIELD_BILLBOARD_ID, NEW_BILLBOARD_ID);
            int result = Home.getInstance().getHomeInterfaceImpl().queryNewMTV(map, this);
            if (result == 0) {
                CommonUI.showProgressView(getActivity());
                count++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        //快速双击不响应
		if(Util.isFastDoubleClick())
		{
			return;
		}
		Intent intent = new Intent(getActivity(), MoreActivity.class);
		// Both buttons send flag 2 and type MV. Only the billboard id and title differ.
		intent.putExtra("flag", 2);
		switch (v.getId()) {
			case R.id.btn_mv_hot_song_more:
				intent.putExtra("type", MoreActivity.MV);
				intent.putExtra("billBoardId", HOT_BILLBOARD_ID);
				intent.putExtra("title", "最热MV");
				break;
			case R.id.btn_mv_new_song_more:
				intent.putExtra("type", MoreActivity.MV);
				intent.putExtra("billBoardId", NEW_BILLBOARD_ID);
				intent.putExtra("title", "最新MV");
				break;
			default:
					break;
		}
		startActivity(intent);
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // Hidden on each reply, even if the other request is still pending.
        CommonUI.hideProgressView();

        MVResponse resp = new MVResponse();
        int result = JSONParser.parse(content, resp);

        // A parse failure sets neither loaded flag, so a later onLoad can still query again if the
        // other list has not loaded.
        if (result != 1) {
        	count--;
        	if(count == 0){
        		showNoDataHint(R.id.viewstub_mv);
        	}
        	return;
        }
       

        // Any reply other than CMD_QUERY_HOT_MTV is treated as the new-MV list.
        if (what == ProtocolCMD.CMD_QUERY_HOT_MTV) {
            isLoadedOne = true;
            hotMVResp = resp;

            if (resp.appMTVList == null || resp.appMTVList.size() == 0) {
            	count--;
            } else {
                if (resp.appMTVList.size() > 8) {
                    int productCount = resp.appMTVList.size();
                    // Removes from the end so earlier indices do not shift. With 11 items, indices
                    // 10, 9 and 8 are removed, leaving 0 to 7.
                    for (int i = productCount - 1; i > 7; i--) {
                        resp.appMTVList.remove(i);
                    }
                }
                RecommandGridViewAdapter hotMVAdapter = new RecommandGridViewAdapter(getActivity(), resp.appMTVList);
                hotMVAdapter.setIsMV(true);
                gvHotMv.setAdapter(hotMVAdapter);
                // The title row and grid are made visible here, so the layout must start them
                // hidden for empty lists to stay out of view.
                rlMvHotTitle.setVisibility(View.VISIBLE);
                gvHotMv.setVisibility(View.VISIBLE);
            }
        } else {
            isLoadedTwo = true;

            newMVResp = resp;
            if (resp.appMTVList == null || resp.appMTVList.size() == 0) {
            	count--;
            } else {
                if (resp.appMTVList.size() > 8) {
                    int productCount = resp.appMTVList.size();
                    for (int i = productCount - 1; i > 7; i--) {
                        resp.appMTVList.remove(i);
                    }
                }
                RecommandGridViewAdapter newMVAdapter = new RecommandGridViewAdapter(getActivity(), resp.appMTVList);
                newMVAdapter.setIsMV(true);
                gvNewMv.setAdapter(newMVAdapter);
                rlMvNewTitle.setVisibility(View.VISIBLE);
                gvNewMv.setVisibility(View.VISIBLE);
            }
        }
        // Decided after every reply, so the hint can show after the first reply and hide again
        // once the other reply brings items.
        if(count == 0)
        	showNoDataHint(R.id.viewstub_mv);
        else
        	hideNoDataHint();
    }

    @Override
    public void onException(int what, Exception e) {
        CommonUI.hideProgressView();
        // Once either list has loaded, an exception for the other shows no error hint and leaves
        // the loaded grid in place.
        if (!isLoadedOne && !isLoadedTwo) {
            showNetWorkErrorHint(R.id.viewstub_mv);
        }
    }
}
