/*
 * Lists the user's collected songs and MVs and lets the user delete them in a selection mode. The
 * title-bar button's tag switches between DELETE (browsing) and CANCEL (selecting). Entering
 * selection rebuilds the adapters in delete state and attaches item listeners that fill deleteSong
 * and deleteMV, keyed by grid position. The delete button sends one request per non-empty map and
 * counts them in count. The reply that brings count to zero is parsed; on success the maps are
 * cleared, browsing is restored and the collection is queried again.
 */
package com.obvanex.panxiaofen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.MyCollectionGridViewAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.model.MyCollectResponse;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.NoScrollGridView;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements
		OnHttpPostListener, OnClickListener {
	/**
	 * Tag values stored on titleRight. onClick reads the tag to decide which mode the tap leaves.
	 */
	private static final int DELETE = 1;
	private static final int CANCEL = 2;
	private NoScrollGridView gvSong;
	private NoScrollGridView gvMv;

	private MyCollectionGridViewAdapter songAdapter;
	private MyCollectionGridViewAdapter mvAdapter;

	private MyCollectResponse response;
	private TextView titleRight;
	private TextView title;
	private TextView tvDelete;
	/**
	 * Selected items per grid, mapping position to song id. A second tap on the same position
	 * removes its entry.
	 */
	private HashMap<Integer, String> deleteSong;
	private HashMap<Integer, String> deleteMV;

	// number of delete requests still awaiting a response
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_collect);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar_right);
		initView();
		addMusicPanel();
		queryCollectionByUser();
	}

	@Override
	public void onLoad() {
		super.onLoad();
		queryCollectionByUser();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("我的收藏");
		titleRight = (TextView) findViewById(R.id.tv_op);
		titleRight.setTag(DELETE);
		titleRight.setText("删除");
		titleRight.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gvSong = (NoScrollGridView) findViewById(R.id.gv_collect_song);
		gvMv = (NoScrollGridView) findViewById(R.id.gv_collect_mv);
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(this);
		deleteSong = new HashMap<Integer, String>();
		deleteMV = new HashMap<Integer, String>();
	}

	/**
	 * Builds fresh adapters without setState, and only for non-empty lists. An empty list leaves
	 * the old adapter field as it was.
	 */
	private void updataData() {
		int i = 0;
		if (response.songList == null || response.songList.size() == 0) {
			CommonUI.setViewGone(this, R.id.ll_title_song, false);
			gvSong.setVisibility(View.GONE);
			i++;
		} else {
			CommonUI.setViewGone(this, R.id.ll_title_song, true);
			gvSong.setVisibility(View.VISIBLE);
			songAdapter = new MyCollectionGridViewAdapter(this,
					response.songList);
			songAdapter.setIsMV(false);
			gvSong.setAdapter(songAdapter);
		}

		if (response.mvList == null || response.mvList.size() == 0) {
			CommonUI.setViewGone(this, R.id.ll_title_mv, false);
			gvMv.setVisibility(View.GONE);
			i++;
		} else {
			CommonUI.setViewGone(this, R.id.ll_title_mv, true);
			gvMv.setVisibility(View.VISIBLE);
			mvAdapter = new MyCollectionGridViewAdapter(this, response.mvList);
			mvAdapter.setIsMV(true);
			gvMv.setAdapter(mvAdapter);
		}

		// both lists empty
		if (i == 2) {
			showNoDataHint(R.id.viewstub_collect, R.string.no_collect_hint);
		} else {
			hideNoDataHint();
		}

	}

	private void queryCollectionByUser() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication
				.getInstance().getUserInfo().getMobile());
		if (Home.getInstance().getHomeInterfaceImpl()
				.queryCollectionByUser(params, this) == 0) {
			CommonUI.showProgressView(this);
		}
	}

	private void deleteCollect() {
		// An empty selection only shows a hint. The checks below then find both maps empty and
		// send nothing.
		if (deleteSong.size() == 0 && deleteMV.size() == 0) {
			CommonUI.showHintShort(this, "请选择要删除的内容");
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication
				.getInstance().getUserInfo().getMobile());
		String content;
		if (deleteSong.size() != 0) {
			content = "";
			// Ids are joined with commas in the map's key iteration order. For example, {2:"s1",
			// 5:"s2"} builds "s1,s2," and the trailing comma is cut to give "s1,s2".
			Set<Integer> keys = deleteSong.keySet();
			for (Integer key : keys) {
				content = content + deleteSong.get(key) + ",";
			}
			if (content.endsWith(",")) {
				content = content.substring(0, content.length() - 1);
			}
			params.put(HttpProtocol.FIELD_PRODUCT_ID, content);
			params.put(HttpProtocol.FIELD_PRODUCT_TYPE,
					HttpProtocol.PRODUCT_TYPE_SONG);
			// count rises only for requests whose call returned 0, which matches the decrements in
			// the reply and exception callbacks.
			if (Home.getInstance().getHomeInterfaceImpl()
					.deleteCollection(params, this) == 0) {
				CommonUI.showProgressView(this);
				count++;
			}
		}
		if (deleteMV.size() != 0) {
			content = "";
			Set<Integer> keys = deleteMV.keySet();
			for (Integer key : keys) {
				content = content + deleteMV.get(key) + ",";
			}
			if (content.endsWith(",")) {
				content = content.substring(0, content.length() - 1);
			}
			// The same params map is reused, so these puts replace the song id and type set above.
			params.put(HttpProtocol.FIELD_PRODUCT_ID, content);
			params.put(HttpProtocol.FIELD_PRODUCT_TYPE,
					HttpProtocol.PRODUCT_TYPE_MTV);
			if (Home.getInstance().getHomeInterfaceImpl()
					.deleteCollection(params, this) == 0) {
				CommonUI.showProgressView(this);
				count++;
			}
		}

	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		switch (what) {
		case ProtocolCMD.CMD_QUERY_COLLECTION:
			CommonUI.hideProgressView();
			response = new MyCollectResponse();
			JSONParser.parse(content, response);
			updataData();
			break;
		case ProtocolCMD.CMD_DELETE_COLLECT:
			// With two requests out, count goes from 2 to 1 on the first reply, which is otherwise
			// ignored. It goes from 1 to 0 on the second, and only that reply's body is parsed.
			count--;
			if (count == 0) {
				CommonUI.hideProgressView();
				JSONObject object;
				try {
					object = new JSONObject(content);
					String strCode = object.getString("code");
					// Success is recognized only when the reply's code string equals this literal.
					// Otherwise the reply's desc is shown.
					if (!TextUtils.isEmpty(strCode) && strCode.equals("0000")) {
						CommonUI.showHintShort(this, "删除成功");
						titleRight.setTag(DELETE);
						titleRight.setText("删除");
						tvDelete.setVisibility(View.GONE);
						title.setText("我的收藏");

						// Deleted song ids are also dropped from the application's local
						// collection. MV ids are not passed there.
						Set<Integer> keys = deleteSong.keySet();
						for (Integer key : keys) {
							PanXiaoFenApplication.getInstance()
									.deleteCollectedSong(deleteSong.get(key));
						}

						deleteSong.clear();
						deleteMV.clear();
						// Removing the item listeners before re-querying stops taps from selecting
						// items once browsing returns.
						gvSong.setOnItemClickListener(null);
						gvMv.setOnItemClickListener(null);
						addMusicPanel();
						queryCollectionByUser();
					} else {
						CommonUI.showHintShort(this, object.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUI.showHintShort(this, "删除失败");
				}
			}
			break;
		}

	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		// A failed delete is no longer awaited, so the next replies are still handled.
		if (what == ProtocolCMD.CMD_DELETE_COLLECT) {
			count--;
		}
		showNetWorkErrorHint(R.id.viewstub_collect);
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive too soon after the previous one are dropped.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_op:
			// The tag is always set as an Integer, both in initView and on each mode switch, so
			// the unboxing cast holds.
			int tag = (Integer) v.getTag();
			if (tag == DELETE) {
				if (isDataEmpty()) {
					CommonUI.showHintShort(this, "没有数据可删除");
					break;
				}
				removeMusicPanel();
				titleRight.setTag(CANCEL);
				titleRight.setText("取消");
				tvDelete.setVisibility(View.VISIBLE);
				// The counter starts at 0 because every path back to DELETE clears both maps.
				title.setText("已选择" + 0 + "个项目");

				// Only grids that already have an adapter are switched. A null adapter means
				// updataData never found that list non-empty.
				if (songAdapter != null) {
					songAdapter = new MyCollectionGridViewAdapter(this,
							response.songList);
					songAdapter.setIsMV(false);
					songAdapter.setState(MyCollectionGridViewAdapter.DELETE_STATE);
					gvSong.setAdapter(songAdapter);
					gvSong.setOnItemClickListener(songItemClickListener);
				}

				if (mvAdapter != null) {
					mvAdapter = new MyCollectionGridViewAdapter(this,
							response.mvList);
					mvAdapter.setState(MyCollectionGridViewAdapter.DELETE_STATE);
					mvAdapter.setIsMV(true);
					gvMv.setAdapter(mvAdapter);
					gvMv.setOnItemClickListener(mvItemClickListener);
				}
			} else {
				addMusicPanel();
				titleRight.setTag(DELETE);
				titleRight.setText("删除");
				tvDelete.setVisibility(View.GONE);
				title.setText("我的收藏");

				deleteSong.clear();
				deleteMV.clear();
				// Browsing taps select nothing.
				gvSong.setOnItemClickListener(null);
				gvMv.setOnItemClickListener(null);
				// Rebuilds the grids from the cached response without sending a new query.
				updataData();
			}

			break;

		case R.id.tv_delete:
			deleteCollect();
			break;
		}
	}

	private OnItemClickListener songItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Selection is shown by toggling the item's img_down view, and that view's visibility
			// decides whether the tap adds or removes the id. For example, a first tap on position
			// 3 stores its id and a second tap removes it.
			SongInfo info = (SongInfo) parent.getItemAtPosition(position);
			ImageView img = (ImageView) view.findViewById(R.id.img_down);
			if (img.getVisibility() == View.GONE) {
				img.setVisibility(View.VISIBLE);
				deleteSong.put(position, info.songId);
			} else {
				img.setVisibility(View.GONE);
				deleteSong.remove(position);
			}
			Log.i("TAG", "delele song : " + deleteSong.toString());
			// This local count shadows the pending-request field.
			int count = deleteSong.size() + deleteMV.size();
			title.setText("已选择" + count + "个项目");

		}
	};

	private OnItemClickListener mvItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SongInfo info = (SongInfo) parent.getItemAtPosition(position);
			ImageView img = (ImageView) view.findViewById(R.id.img_down);
			if (img.getVisibility() == View.GONE) {
				img.setVisibility(View.VISIBLE);
				// MV items are read as SongInfo too, and their songId is the value sent for
				// deletion.
				deleteMV.put(position, info.songId);
			} else {
				img.setVisibility(View.GONE);
				deleteMV.remove(position);
			}
			Log.i("TAG", "delele mv : " + deleteMV.toString());
			int count = deleteSong.size() + deleteMV.size();
			title.setText("已选择" + count + "个项目");
		}
	};

	// true when there is no song or mv data to show
	private boolean isDataEmpty() {
		boolean isNull = true;
		if (response != null) {
			if (response.songList != null && response.songList.size() != 0) {
				isNull = false;
			}
			if (response.mvList != null && response.mvList.size() != 0) {
				isNull = false;
			}
		}
		return isNull;
	}
}
