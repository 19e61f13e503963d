/*
 * Binds recommended or purchased SongInfo items to grid cells in a song or MV layout. Each cell
 * shows a cover, names and download status, plus either a free badge or, when isMyBuy is set, the
 * order time. setIsMV should be called before cells are created, since it picks the layout and the
 * image options. setData replaces the list, while updateData appends to it. Cover taps open the
 * video player or queue the song, and download taps send paid items through login and a purchase
 * query.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.LoginActivity;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.FilterImageView;

import java.util.ArrayList;

public class RecommandGridViewAdapter extends BaseAdapter {

	private static final String TAG = "RecommandGridViewAdapter";

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<SongInfo> mData;
	private DisplayImageOptions options;
	private boolean isMv;
	private boolean isMyBuy = false;
	/**
	 * Cached once so getView can check download records without fetching the instance for every
	 * cell.
	 */
	private PanXiaoFenApplication application;

	public RecommandGridViewAdapter(Context context, ArrayList<SongInfo> datas) {
		mContext = context;
		mData = datas;
		inflater = LayoutInflater.from(mContext);
		application = PanXiaoFenApplication.getInstance();

	}

	/**
	 * 传入是否是mv 还是 song
	 * 
	 * @param isV
	 */
	public void setIsMV(boolean isV) {
		isMv = isV;
		options = Util.getOptions(isMv ? R.drawable.default_mv : R.drawable.default_song);

	}

	public void setIsMyBuy(boolean isMyBuy) {

		this.isMyBuy = isMyBuy;

	}

	public void setData(ArrayList<SongInfo> datas) {
		// Replaces the list reference; the caller must call notifyDataSetChanged for the grid to
		// redraw.
		mData = datas;
		// 更新下载记录中的下载Url
		PanXiaoFenApplication.getInstance().updateDownUrl();

	}
	
	/**
	 * Appends into the same list object passed to the constructor or setData, so the caller's list
	 * grows too; no redraw is triggered here.
	 */
	public void updateData(ArrayList<SongInfo> datas) {
		if (mData != null) {
			mData.addAll(datas);
		} else {
			mData = datas;
		}
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		// The layout is chosen only when a cell is first inflated; recycled cells keep the layout
		// they were built with.
		if (convertView == null) {

			// 判断当前是mv页面还是song页面
			if (!isMv) {
				convertView = inflater.inflate(R.layout.recomm_song_item, null);
			} else {
				convertView = inflater.inflate(R.layout.recomm_mv_item, null);
			}

			holder = new Holder();

			holder.imgSong = (FilterImageView) convertView.findViewById(R.id.img_song);
			holder.imgDown = (ImageView) convertView.findViewById(R.id.img_down);
			holder.imgFree = (ImageView) convertView.findViewById(R.id.img_free);

			holder.tvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.tvSinger = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.tvBuyDate = (TextView) convertView.findViewById(R.id.tv_buy_date);
			holder.llDown = (LinearLayout) convertView.findViewById(R.id.ll_img_down);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		SongInfo info = mData.get(position);

		// In purchase mode the cell shows the order time; otherwise the free badge decides what
		// appears.
		if (isMyBuy) {
			holder.tvBuyDate.setVisibility(View.VISIBLE);
			holder.tvBuyDate.setText(info.orderTime);

		}

		else {
			// The badge is hidden first because a recycled cell may still show it from an earlier
			// item; only isFree "0" shows it again.
			holder.imgFree.setVisibility(View.GONE);
			if (info.isFree.equals("0")) {
				holder.imgFree.setVisibility(View.VISIBLE);
			}

		}

		// A flat gray fill replaces the previous cover at once, so a recycled cell does not show
		// the old image while the new one loads.
		holder.imgSong.setImageDrawable(new ColorDrawable(Color.parseColor("#e6e6e6")));
		ImageLoader.getInstance().displayImage(info.imageUrl, holder.imgSong, options);

		// Download status is looked up by the item's downUrl in the application's records.
		if (application.isDownload(info.downUrl)) {
			holder.imgDown.setImageResource(R.drawable.img_complete_down);
		}

		else {
			holder.imgDown.setImageResource(R.drawable.img_download);
		}

		holder.tvSongName.setText(info.songName);
		holder.tvSinger.setText(info.singerName);

		// The tags carry the currently bound SongInfo, so the listeners act on the item now shown
		// in the cell.
		holder.llDown.setTag(info);
		holder.imgSong.setTag(info);

		holder.llDown.setOnClickListener(new OnDownloadListener());
		holder.imgSong.setOnClickListener(new OnPlayListener());

		return convertView;

	}

	private class OnDownloadListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!Util.isFastDoubleClick()) {
				final SongInfo info = (SongInfo) v.getTag();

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

		@Override
		public void onClick(View v) {
			
			if (!Util.isFastDoubleClick()) {
			
			SongInfo info = (SongInfo) v.getTag();
			if (isMv) {
				if (TextUtils.isEmpty(info.downUrl) || !info.downUrl.startsWith("http://")) {
					CommonUI.showHintShort(mContext, "无效的播放地址");
					return;
				}

				Intent intent = new Intent();
				intent.setClass(mContext, VideoPlayerActivity.class);
				intent.putExtra("music_info", info);
				mContext.startActivity(intent);
			} else {
				MusicService musicService = MusicPlayManager.getInstance().getMusicService();
				// When no music service is available, the tap does nothing.
				if (musicService != null) {
					musicService.addSongToFirst(info);

				}

			}
		}
	}

	}

	/**
	 * Caches the cell's child views; tvBuyDate is shown only in purchase mode.
	 */
	class Holder {

		FilterImageView imgSong; // 封面
		ImageView imgDown; // 下载状态图标
		ImageView imgFree; // 是否收费

		TextView tvSongName; // 歌曲名称
		TextView tvSinger; // 歌手名称
		TextView tvBuyDate; // 购买时间

		LinearLayout llDown;

	}

}
