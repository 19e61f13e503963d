/*
 * Binds a ranked list of SongInfo items to rows showing rank, names, play and praise counts and a
 * cover, in a song or MV layout. Each row wires three tap targets (praise button, download area
 * and cover), and each reads the row's SongInfo from the view tag. A praise tap sends a request
 * through the home interface; a "0000" reply makes updateItem raise the praise count, store the id
 * in the application's liked set and refresh the list. Starting playback raises the listen count
 * locally. isMV selects the layout, the image options and which stored id set decides the praise
 * icon.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.LoginActivity;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.FilterImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<SongInfo> mDatas;

	private boolean isMV;
	private DisplayImageOptions options;

	/**
	 * A null list is replaced by an empty one, so getCount and getView work before setData is
	 * called.
	 */
	public RankingAdapter(Context activity, ArrayList<SongInfo> datas) {
		mContext = activity;
		if (datas != null) {
			mDatas = datas;
		} else {
			mDatas = new ArrayList<SongInfo>();
		}

		inflater = LayoutInflater.from(mContext);

	}

	public void setData(ArrayList<SongInfo> datas) {
		// Only the reference is replaced; the caller must call notifyDataSetChanged for the rows
		// to redraw.
		mDatas = datas;
		// 每次更新数据后，都需要添加下载信息
		PanXiaoFenApplication.getInstance().updateDownUrl();
	}

	/**
	 * 设置该榜单是否为歌曲排行榜还是MV排行榜
	 * 
	 * @param isMV
	 */
	public void isMV(boolean isMV) {
		this.isMV = isMV;
		// Picks the placeholder image that ImageLoader shows while and if the cover fails to load.
		options = Util.getOptions(isMV ? R.drawable.default_mv : R.drawable.default_song);

	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			// The layout is chosen only when a row is first inflated; recycled rows keep the
			// layout they were built with.
			if (isMV)
				convertView = inflater.inflate(R.layout.ranking_mtv_list_item,
						null);
			else
				convertView = inflater.inflate(R.layout.ranking_song_list_item,
						null);

			holder = new ViewHolder();
			holder.position = (TextView) convertView
					.findViewById(R.id.tv_position);
			holder.songName = (TextView) convertView
					.findViewById(R.id.tv_ranking_song_name);
			holder.singerName = (TextView) convertView
					.findViewById(R.id.tv_ranking_singer);
			holder.listenerCount = (TextView) convertView
					.findViewById(R.id.tv_ranking_listener_count);
			holder.praiseCount = (TextView) convertView
					.findViewById(R.id.tv_ranking_praise_count);
			holder.img = (FilterImageView) convertView
					.findViewById(R.id.img_ranking_song_img);
			holder.imgFree = (ImageView) convertView
					.findViewById(R.id.img_ranking_free);
			holder.btnPraise = (ImageButton) convertView
					.findViewById(R.id.btn_ranking_praise);
			holder.llDown = (LinearLayout) convertView
					.findViewById(R.id.ll_img_ranking_down);
			holder.imgDown = (ImageView) convertView
					.findViewById(R.id.img_down);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SongInfo info = mDatas.get(position);
		// The additions run left to right, so the rank is numeric first: position 0 gives 0 + 1 =
		// 1, then the string "1".
		holder.position.setText(position + 1 + "");
		holder.songName.setText(info.songName);
		holder.singerName.setText(info.singerName);
		// Large counts are shortened by digitalConver; the leading space separates the number from
		// the icon text.
		holder.listenerCount.setText(" " + digitalConver(info.listenCount));
		holder.praiseCount.setText(" " + digitalConver(info.praiseCount));
		holder.songName.setText(info.songName);

		ImageLoader.getInstance().displayImage(info.imageUrl, holder.img,
				options);

		// isFree "0" shows the badge; it is also hidden explicitly because rows are recycled.
		if (info.isFree.equals("0")) {
			holder.imgFree.setVisibility(View.VISIBLE);
		} else {
			holder.imgFree.setVisibility(View.GONE);
		}

		holder.btnPraise.setTag(info);
		// The listener keeps the row position and the button, so a successful reply can update
		// that row's count and icon directly.
		holder.btnPraise.setOnClickListener(new OnPraiseClickListener(position,
				holder.btnPraise));

		holder.llDown.setTag(info);
		holder.llDown.setOnClickListener(new OnDownListener());

		holder.img.setTag(info);
		// The position captured at bind time is later used to raise this row's listen count.
		holder.img.setOnClickListener(new OnPlayListener(position));

		if (PanXiaoFenApplication.getInstance().isDownload(info.downUrl)) {
			holder.imgDown.setImageResource(R.drawable.img_complete_down);
		}

		else {
			holder.imgDown.setImageResource(R.drawable.img_download);
		}

		// The praise icon is shown selected when the id is already in the application's stored MV
		// or song ids.
		if (isMV) {
			if (PanXiaoFenApplication.getInstance().isContainsMV(info.songId)) {
				holder.btnPraise.setImageResource(R.drawable.btn_praise_sel);
			} else {
				holder.btnPraise.setImageResource(R.drawable.btn_praise);
			}
		} else {
			if (PanXiaoFenApplication.getInstance().isContainsSong(info.songId)) {
				holder.btnPraise.setImageResource(R.drawable.btn_praise_sel);
			} else {
				holder.btnPraise.setImageResource(R.drawable.btn_praise);
			}
		}

		return convertView;
	}

	/**
	 * 将返回的数量用单位万表示
	 */
	private String digitalConver(String digital) {
		// Returns the input unchanged unless it has at least five characters and parses as an int.
		String digit = digital;
		try {
			if (digital.length() >= 5) {
				int temp = Integer.parseInt(digital);

				// Integer division drops the remainder: "123456" gives 123456 / 10000 = 12, shown
				// as "12万", and "12345" gives "1万".
				digit = temp / 10000 + "万";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return digit;
	}

	class ViewHolder {
		TextView position; // 显示序号
		TextView songName; // 歌曲名称
		TextView singerName; // 歌曲歌手
		TextView listenerCount; // 歌曲播放量
		TextView praiseCount; // 歌曲点赞

		FilterImageView img; // 歌曲封面

		ImageView imgFree;
		ImageView imgDown; // 下载状态图标

		ImageButton btnPraise;
		LinearLayout llDown;
	}

	private class OnDownListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (!Util.isFastDoubleClick()) {
				SongInfo info = (SongInfo) v.getTag();

				// Only isFree "1" needs a login and a purchase query; any other value downloads
				// directly.
				if (info.isFree.equals("1")) {
					if (PanXiaoFenApplication.getInstance().isLogin()) {
						Util.queryProductIsBuy(mContext,info,true);
					}

					else {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}
				} else {
					Util.download(mContext, info);
				}
			}
		}

	}

	private class OnPlayListener implements View.OnClickListener {

		/**
		 * The row index fixed when the listener was created at bind time.
		 */
		int position;

		public OnPlayListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// After playback starts, the row's listen count is raised locally through updateItem.
			if (!Util.isFastDoubleClick()) {
				SongInfo info = (SongInfo) v.getTag();

				if (isMV) {

					if (TextUtils.isEmpty(info.downUrl)
							|| !info.downUrl.startsWith("http://")) {
						CommonUI.showHintShort(mContext, "无效的播放地址");
						// Returning here skips updateItem, so an invalid address does not count as
						// a play.
						return;
					}

					Intent intent = new Intent();
					intent.setClass(mContext, VideoPlayerActivity.class);
					intent.putExtra("music_info", info);
					mContext.startActivity(intent);
				} else {
					MusicService musicService = MusicPlayManager.getInstance()
							.getMusicService();
					// Puts the song at the front of the music service's queue.
					musicService.addSongToFirst(info);
				}

				// 播放后更新该项的播放数量
				updateItem(position, false);
			}

		}

	}

	private class OnPraiseClickListener implements View.OnClickListener {
		private int position;
		private ImageButton img;

		public OnPraiseClickListener(int position, ImageButton img) {
			this.position = position;
			this.img = img;
		}

		@Override
		public void onClick(View v) {
			if (!Util.isFastDoubleClick()) {
				SongInfo info = (SongInfo) v.getTag();
				boolean isPress = false;
				PanXiaoFenApplication app = PanXiaoFenApplication.getInstance();
				if (isMV) {
					// Praise is judged by the locally stored ids, not by the server.
					isPress = app.isContainsMV(info.songId);
				} else {
					isPress = app.isContainsSong(info.songId);
				}

				// 还没有点赞才进行发送请求
				if (!isPress) {
					// Sends a request only when the item is not already praised; the count itself
					// changes only after a successful reply.
					sendPraise(info.songId, info.workType, position, img);
				}
			}
		}
	}

	/**
	 * 点赞或播放后更新相应项的数量
	 * 
	 * @param position
	 * @param isPraise
	 */
	private void updateItem(int position, boolean isPraise) {
		// The counts must be plain integer strings for parseInt; for example, a praiseCount of
		// "41" becomes "42".
		SongInfo mInfo = mDatas.get(position);

		if (isPraise) {
			mInfo.praiseCount = (Integer.parseInt(mInfo.praiseCount) + 1) + "";

			// 同时向本地缓存添加被赞的作品的Id
			if (isMV)
				PanXiaoFenApplication.getInstance().saveMVId(mInfo.songId);
			else
				PanXiaoFenApplication.getInstance().saveSongId(mInfo.songId);

		} else {
			mInfo.listenCount = (Integer.parseInt(mInfo.listenCount) + 1) + "";
		}

		// Rebinds the visible rows, so the new count and the praise icon appear.
		notifyDataSetChanged();
	}

	/**
	 * 发起点赞请求
	 * 
	 * @param songId
	 * @param workType
	 * @param position
	 * @param img
	 */

	private void sendPraise(String songId, int workType, final int position,
			final ImageButton img) {

		// The product id and its type number are both sent as string parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_PRODUCT_ID, songId);
		params.put(HttpProtocol.FIELD_PRODUCT_TYPE, workType + "");

		Home.getInstance()
				.getHomeInterfaceImpl()
				.sendPraise(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int requestWhat,
							int resultCode, String content) {

						// Replies for other commands are ignored.
						if (requestWhat == ProtocolCMD.CMD_SEND_PRAISE) {
							try {
								JSONObject object = new JSONObject(content);
								// Only the code "0000" counts as success; other codes and
								// unparsable bodies leave the row unchanged.
								String code = object.optString("code");

								// 赞成功
								if (code != null && code.equals("0000")) {
									updateItem(position, true);
									// The clicked button is also switched to the selected icon
									// straight away.
									img.setImageResource(R.drawable.btn_praise_sel);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onException(int requestWhat, Exception e) {

					}
				});

	}

}
