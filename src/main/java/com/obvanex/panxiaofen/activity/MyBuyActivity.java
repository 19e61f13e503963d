/*
 * Shows the user's purchased songs and MVs in two grids. onCreate builds the title bar and views,
 * adds the music panel, then requests the purchase record for the stored mobile number, and onLoad
 * repeats that request. The reply arrives in onHttpRespondContent, which parses it into response.
 * On a parse result of 1, updataData fills or hides each grid and either shows the no-data hint or
 * hides it. A network failure swaps in the error hint instead.
 */
package com.obvanex.panxiaofen.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.RecommandGridViewAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.model.BuyRecordResponse;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.view.NoScrollGridView;

import java.util.HashMap;

public class MyBuyActivity extends BaseActivity implements OnHttpPostListener {
	private NoScrollGridView gvSong;
	private NoScrollGridView gvMv;

	/**
	 * Replaced on every query reply. updataData reads it, so it must be set before that call.
	 */
	private BuyRecordResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_buy);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		initView();
		addMusicPanel();
		queryPurchaseRecord();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("购买完成");
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gvSong = (NoScrollGridView) findViewById(R.id.gv_collect_song);
		gvMv = (NoScrollGridView) findViewById(R.id.gv_collect_mv);

	}

	@Override
	public void onLoad() {
		super.onLoad();
		queryPurchaseRecord();
	}

	private void updataData() {

		// i counts the empty lists. For example, no songs but three MVs gives i = 1, so the MV
		// grid shows and the hint is hidden; both lists empty gives i = 2 and the hint.
		int i = 0;
		if (response.buyRecordSongList == null
				|| response.buyRecordSongList.size() == 0) {
			CommonUI.setViewGone(this, R.id.ll_title_song, false);
			gvSong.setVisibility(View.GONE);
			i++;
		} else {
			CommonUI.setViewGone(this, R.id.ll_title_song, true);
			gvSong.setVisibility(View.VISIBLE);
			RecommandGridViewAdapter adapter = new RecommandGridViewAdapter(
					this, response.buyRecordSongList);
			adapter.setIsMV(false);
			adapter.setIsMyBuy(true);
			gvSong.setAdapter(adapter);
		}

		if (response.buyRecordMTVList == null
				|| response.buyRecordMTVList.size() == 0) {
			CommonUI.setViewGone(this, R.id.ll_title_mv, false);
			gvMv.setVisibility(View.GONE);
			i++;
		} else {
			CommonUI.setViewGone(this, R.id.ll_title_mv, true);
			gvMv.setVisibility(View.VISIBLE);
			RecommandGridViewAdapter adapter1 = new RecommandGridViewAdapter(
					this, response.buyRecordMTVList);
			adapter1.setIsMV(true);
			adapter1.setIsMyBuy(true);
			gvMv.setAdapter(adapter1);
		}

		// both lists empty
		if (i == 2) {
			showNoDataHint(R.id.viewstub_my_buy, R.string.no_buy_hint);
		} else {
			hideNoDataHint();
		}

	}

	private void queryPurchaseRecord() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication
				.getInstance().getUserInfo().getMobile());
		// The progress view is shown only when the request call returns 0, and both callbacks hide
		// it.
		if (Home.getInstance().getHomeInterfaceImpl()
				.queryPurchaseRecord(params, this) == 0) {
			CommonUI.showProgressView(this);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		CommonUI.hideProgressView();
		switch (what) {
		case ProtocolCMD.CMD_QUERY_BUY:
			response = new BuyRecordResponse();
			int i = JSONParser.parse(content, response);
			// Any parse result other than 1 shows the no-data hint and leaves the grids untouched.
			if (i != 1) {
				showNoDataHint(R.id.viewstub_my_buy, R.string.no_buy_hint);
			} else {
				updataData();
			}
			break;
		}

	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		showNetWorkErrorHint(R.id.viewstub_my_buy);
	}
}
