/*
 * Binds a list of SongInfo items to grid cells for the collection screen. It switches between song
 * and MV layouts, and between a normal state and a delete state. setIsMV should be called before
 * the first cells are built, because it picks the inflated layout and the ImageLoader options. In
 * normal state each cell shows its download status and gets download and play listeners, which
 * read the SongInfo stored in the clicked view's tag. In delete state the download icon is hidden
 * and those listeners are removed.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Intent;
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
import com.obvanex.panxiaofen.activity.MyCollectActivity;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

public class MyCollectionGridViewAdapter extends BaseAdapter {

	private static final String TAG = "RecommandGridViewAdapter";

	/**
	 * Typed as the collection activity; used for inflation, hints and starting other activities.
	 */
	private MyCollectActivity mContext;
	private LayoutInflater inflater;
	private ArrayList<SongInfo> mData;
	private DisplayImageOptions options;
	private boolean isMv;
	private boolean isMyBuy = false;
	/**
	 * Holds DELETE_STATE or NORMAL_STATE; getView treats any value other than NORMAL_STATE as the
	 * delete state.
	 */
	private int mState;

	public static final int DELETE_STATE = 1;
	public static final int NORMAL_STATE = 2;

	public MyCollectionGridViewAdapter(MyCollectActivity context, ArrayList<SongInfo> datas) {
		mContext = context;
		mData = datas;
		inflater = LayoutInflater.from(mContext);
		// Starts in normal state, so cells show download icons and accept taps until setState
		// changes it.
		mState = NORMAL_STATE;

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

	public void setState(int state) {
		// Cells already on screen keep their old look until the grid rebinds them, for example
		// after notifyDataSetChanged.
		mState = state;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of failing.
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
		// The layout is chosen only when a view is first inflated; a recycled view keeps the
		// layout it was built with.
		if (convertView == null) {

			// 判断当前是mv页面还是song页面
			if (!isMv) {
				convertView = inflater.inflate(R.layout.recomm_song_item, null);
			} else {
				convertView = inflater.inflate(R.layout.recomm_mv_item, null);
			}

			holder = new Holder();

			holder.imgSong = (ImageView) convertView.findViewById(R.id.img_song);
			holder.imgDown = (ImageView) convertView.findViewById(R.id.img_down);
			holder.imgFree = (ImageView) convertView.findViewById(R.id.img_free);

			holder.tvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.tvSinger = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.tvBuyDate = (TextView) convertView.findViewById(R.id.tv_buy_date);
			holder.llDown = (LinearLayout) convertView.findViewById(R.id.ll_img_down);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();

			// 复用时重新获取下载图标控件
			holder.imgDown = (ImageView) convertView.findViewById(R.id.img_down);
			holder.llDown = (LinearLayout) convertView.findViewById(R.id.ll_img_down);
		}

		SongInfo info = mData.get(position);

		if (isMv) {
			// The placeholder is set before the load starts, so a recycled cell does not show the
			// previous item's cover while the new one arrives.
			holder.imgSong.setImageResource(R.drawable.mv_default);
		} else {
			holder.imgSong.setImageResource(R.drawable.img_song_default);
		}

		ImageLoader.getInstance().displayImage(info.imageUrl, holder.imgSong, options);

		// Delete state hides the download icon; normal state shows it again on a recycled cell.
		if (mState == NORMAL_STATE) {
			holder.imgDown.setVisibility(View.VISIBLE);
			// Download status is looked up by the item's downUrl in the application's records.
			if (PanXiaoFenApplication.getInstance().isDownload(info.downUrl)) {
				holder.imgDown.setImageResource(R.drawable.img_complete_down);
			} else {
				holder.imgDown.setImageResource(R.drawable.img_download);
			}
		} else { // 删除状态下隐藏下载图标
			holder.imgDown.setImageResource(R.drawable.choose);
			holder.imgDown.setVisibility(View.GONE);
		}

		// A null or any value other than "0" hides the badge; both branches set visibility because
		// cells are recycled.
		if (info.isFree != null && info.isFree.equals("0")) {
			holder.imgFree.setVisibility(View.VISIBLE);
		} else {
			holder.imgFree.setVisibility(View.GONE);
		}

		holder.tvSongName.setText(info.songName);
		holder.tvSinger.setText(info.singerName);

		// The tags carry the currently bound SongInfo, so a listener always acts on the item now
		// shown in the cell.
		holder.llDown.setTag(info);
		holder.imgSong.setTag(info);

		// Listeners are only attached in normal state; in delete state a recycled cell loses them,
		// so a tap reaches the grid's item click as on a fresh cell.
		if (mState == NORMAL_STATE) {
			holder.llDown.setOnClickListener(new OnDownloadListener());
			holder.imgSong.setOnClickListener(new OnPlayListener());
		} else {
			holder.llDown.setOnClickListener(null);
			holder.imgSong.setOnClickListener(null);
			// Passing null to setOnClickListener leaves the clickable flag set by the earlier
			// listener, so it is cleared explicitly; otherwise the view would still consume the
			// tap.
			holder.llDown.setClickable(false);
			holder.imgSong.setClickable(false);
		}

		return convertView;

	}

	private class OnDownloadListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!Util.isFastDoubleClick()) {
				SongInfo info = (SongInfo) v.getTag();

				// Only isFree "1" needs a login and a purchase query; any other value downloads
				// directly.
				if (info.isFree.equals("1")) {
					if (PanXiaoFenApplication.getInstance().isLogin()) {
						Util.queryProductIsBuy(mContext, info, true);

					}

					else {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						// A user who is not logged in is sent to the login screen, and nothing
						// here resumes the download afterwards.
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

					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, VideoPlayerActivity.class);
						intent.putExtra("music_info", info);
						mContext.startActivity(intent);
					}

				}

				else {
					MusicService musicService = MusicPlayManager.getInstance().getMusicService();
					// Puts the song at the front of the music service's queue.
					musicService.addSongToFirst(info);
				}

			}
		}

	}

	/**
	 * Caches the cell's child views so reuse skips repeated lookups.
	 */
	class Holder {

		ImageView imgSong; // 封面
		ImageView imgDown; // 下载状态图标
		ImageView imgFree; // 是否收费

		TextView tvSongName; // 歌曲名称
		TextView tvSinger; // 歌手名称
		TextView tvBuyDate; // 购买时间

		/**
		 * Wrapper around the download icon; it carries the download listener and the SongInfo tag.
		 */
		LinearLayout llDown;
	}

}
