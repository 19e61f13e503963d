/*
 * Paged grid of singers of one kind, chosen by the "type" intent extra. Page 1 is requested on
 * creation, and each pull from the grid's end requests the next page while currentPage is below
 * totalPage. Each successful page is appended to mDatas, which the adapter shows. A failed later
 * page rolls currentPage back so that the next pull retries it. Tapping a tile opens the singer
 * details screen with the singer, its id and a bitmap of the tile's image.
 */
package com.obvanex.panxiaofen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.SingerAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.model.SingerInfo;
import com.obvanex.panxiaofen.model.SingersResponse;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshGridView;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class SingerActivity extends BaseActivity implements OnHttpPostListener,AdapterView.OnItemClickListener{

	private static final String TAG = "SingerActivity";
	private PullToRefreshGridView gvSinger;
	private SingerAdapter mAdapter ;
	private ArrayList<SingerInfo> mDatas;
	private int currentPage ;
	private int totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_singer);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		initView();
		addMusicPanel();
		// currentPage has to be 1 before the first querySinger, because it is sent as the page
		// number.
		currentPage=1;
		querySinger();
	}
	
	
	
	@Override
	public void onResult(Message msg) {
		super.onResult(msg);
		gvSinger.onRefreshComplete();
	}



	private void initView() {
		mDatas = new ArrayList<SingerInfo>();
		// The type extra defaults to 2, the same default querySinger uses; values other than 1, 2
		// or 3 leave the layout's own title.
		int type = getIntent().getIntExtra("type", 2);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		if (type == 2) {
			tvTitle.setText("女歌手");
		} else if (type == 1) {
			tvTitle.setText("男歌手");
		} else if (type == 3) {
			tvTitle.setText("组合");
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gvSinger = (PullToRefreshGridView) findViewById(R.id.gv_singer);
		gvSinger.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Only pulling from the end is enabled, and it is used to load the next page.
		gvSinger.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gvSinger.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(SingerActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// totalPage is 0 until a page has loaded, so a pull before that shows the no-more
				// hint. With totalPage 3 and currentPage 2, page 3 is requested; at currentPage 3
				// nothing more is asked.
				if (totalPage > currentPage) {
					currentPage++;
					querySinger();
				} else {
					CommonUI.showHintShort(SingerActivity.this, "没有更多数据");
					// Queues an empty message instead of ending the refresh inside this callback.
					handler.sendEmptyMessage(0);
				}

			}
		});
		mAdapter = new SingerAdapter(this, mDatas);
		gvSinger.setAdapter(mAdapter);
		gvSinger.setOnItemClickListener(this);
	}

	@Override
	public void onHttpRespondContent(int id, int code, String content) {
		CommonUI.hideProgressView();
		if (id == ProtocolCMD.CMD_QUERY_SINGER) {
			SingersResponse singerResponse = new SingersResponse();
			int result = JSONParser.parse(content, singerResponse);
			if (result != 1) {
				// A failure is reported only for the first page; a failed later page just leaves
				// the list as it is, and the next pull-up asks for that page again.
				gvSinger.onRefreshComplete();
				if(currentPage == 1){
					CommonUI.showHintLong(SingerActivity.this, R.string.get_data_fail);
				} else {
					currentPage--;
				}
			} else {
				// totalPage comes from the latest successful response and bounds the next pull.
				totalPage = singerResponse.totalPage;
				updataData(singerResponse.singerList);
			}
		}
	}

	@Override
	public void onException(int i, Exception e) {
		CommonUI.hideProgressView();
		gvSinger.onRefreshComplete();
		// Rolls back the page counter as the parse-failure branch does, so the next pull retries
		// the same page; page 1 is never decremented.
		if (currentPage > 1) {
			currentPage--;
		}
		CommonUI.showHintShort(SingerActivity.this, "网络异常");
	}

	private void updataData(ArrayList<SingerInfo> tempArrayList) {
		// A null or empty page appends nothing, but the adapter is still refreshed and the pull
		// state ended.
		if (tempArrayList != null && tempArrayList.size() != 0) {
			mDatas.addAll(tempArrayList);
		}
		mAdapter.updateData(mDatas);
		mAdapter.notifyDataSetChanged();
		gvSinger.onRefreshComplete();
	}

	private void querySinger() {
		// type is read again for each request, so every page asks for the same kind the title
		// shows.
		int type = getIntent().getIntExtra("type", 2);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put(HttpProtocol.FIELD_TYPE, type + "");
		param.put(HttpProtocol.FIELD_MOBILE, "");
		param.put(HttpProtocol.FIELD_SINGER_ID, "");
		param.put(HttpProtocol.FIELD_PAGE_NO, currentPage + "");
		// Pages hold 12 singers, and page numbers start at 1.
		param.put(HttpProtocol.FIELD_PAGE_SIZE, "12");

		Home.getInstance().getHomeInterfaceImpl().stopConnect();
		if (Home.getInstance().getHomeInterfaceImpl()
				.querySinger(param, this) == 0) {
			CommonUI.showProgressView(SingerActivity.this);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
          // Taps that come too soon after the previous one are dropped.
          if(!Util.isFastDoubleClick()){
		SingerInfo singerInfo = (SingerInfo) parent.getItemAtPosition(position);
		Log.i(TAG, "singer info name:" + singerInfo.singerName + "  id:"
				+ singerInfo.singerId);
		Intent intent = new Intent(SingerActivity.this,
				SingerDetailsActivity.class);
		// The singer is passed whole, and its id is also passed separately as "singerId".
		intent.putExtra("singer_info", singerInfo);
		intent.putExtra("singerId", singerInfo.singerId);

		ImageView img = (ImageView) view.findViewById(R.id.img_classify);
		// Enabling the drawing cache first lets getDrawingCache build a bitmap of the image as
		// drawn, which is passed to the details screen under "bmp".
		img.setDrawingCacheEnabled(true);
		Bitmap bmp = img.getDrawingCache();
		intent.putExtra("bmp", bmp);
		startActivity(intent);
          }
	}

}
