/*
 * Shows search results in one of three row layouts, fixed by the type passed to the constructor.
 * Type 2 inflates the MV layout, type 1 the song layout and any other value the singer layout. The
 * fields specific to singers are set up only for type 3. MV and song rows get a download button.
 * It copies the result into a SongInfo and downloads free items directly. For paid items it checks
 * purchase state when the user is logged in, and opens the login screen otherwise. addData lets
 * further result pages be appended to the same adapter.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.LoginActivity;
import com.obvanex.panxiaofen.model.SearchResultInfo;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CircleImageView;

import java.util.ArrayList;

/**
 * 搜索显示适配器
 */
public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<SearchResultInfo> mDatas;
	private DisplayImageOptions options;
	private int type;

	public SearchAdapter(Context mContext, ArrayList<SearchResultInfo> mDatas, int type) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		this.inflater = LayoutInflater.from(mContext);
		this.type = type;
	}

	/**
	 * With no list yet, the given list is adopted as is; otherwise its items are appended to the
	 * existing list. The list passed to the constructor is therefore grown in place, and the view
	 * is then refreshed.
	 */
	public void addData(ArrayList<SearchResultInfo> mDatas) {
		if (this.mDatas == null) {
			this.mDatas = mDatas;
		} else {
			this.mDatas.addAll(mDatas);
		}
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			if (type == 2) { // MV
				convertView = inflater.inflate(R.layout.search_mv_item, null);
			} else if (type == 1) { // 单曲
				convertView = inflater.inflate(R.layout.search_song_item, null);
			} else { // 歌手
				convertView = inflater.inflate(R.layout.search_singer_item, null);
			}
			holder = new ViewHolder();

			// Singer rows use a round image view, and song or MV rows use a plain image plus a
			// free badge, all under the same view id.
			if (type == 3) { // 歌手
				holder.circleImg = (CircleImageView) convertView.findViewById(R.id.img_search_song_img);
			} else { // MV和单曲
				holder.img = (ImageView) convertView.findViewById(R.id.img_search_song_img);
				holder.imgFree = (ImageView) convertView.findViewById(R.id.img_free);
				
			}
			
			holder.singerName = (TextView) convertView.findViewById(R.id.tv_search_singer);
			holder.songName = (TextView) convertView.findViewById(R.id.tv_search_song_name);
			if (type != 3) { // 非歌手
				holder.btnDown = (LinearLayout) convertView.findViewById(R.id.btn_search_download);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SearchResultInfo info = mDatas.get(position);
		holder.songName.setText(info.songName);
		if (type == 3) { // 歌手
			holder.songName.setText(info.singerName);
			// Singer rows put the singer's name in the title view and the praise count in the
			// second text line.
			holder.singerName.setText(info.praiseCount);
			ImageLoader.getInstance().displayImage(info.singerImageUrl, holder.circleImg, Util.getOptions(R.drawable.default_singer));
		} else { // MV和单曲
			holder.singerName.setText(info.singerName);
			// The placeholder image follows the type: the MV placeholder for type 2 and the song
			// placeholder otherwise.
			ImageLoader.getInstance().displayImage(info.songImageUrl, holder.img, Util.getOptions(type == 2 ? R.drawable.default_mv : R.drawable.default_song));

			// isFree "0" shows the free badge and any other value hides it. isFree must not be
			// null, since equals is called on it.
			if (info.isFree.equals("0")) {// 免费标志
				holder.imgFree.setVisibility(View.VISIBLE);
			} else {
				holder.imgFree.setVisibility(View.GONE);
			}

			// A new listener is set on each bind so the button captures this row's result rather
			// than the one the recycled view last showed.
			holder.btnDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SongInfo songInfo = new SongInfo();
					songInfo.songName = info.songName;
					songInfo.songId = info.productId;
					songInfo.singerId = info.singerId;
					songInfo.singerName = info.singerName;
					songInfo.isFree = info.isFree;
					songInfo.imageUrl = info.songImageUrl;
					songInfo.workType = info.productType;
					songInfo.downUrl = info.downUrl;
					
					// "1" means paid and goes through login and the purchase check; any other
					// value is downloaded straight away.
					if (songInfo.isFree.equals("1")) {// 表示收费
						if (PanXiaoFenApplication.getInstance().isLogin()) {// 登录
							Util.queryProductIsBuy(mContext, songInfo, true);
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, LoginActivity.class);
							mContext.startActivity(intent);
						}
					} else {
						Util.download(mContext, songInfo);
					}
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		CircleImageView circleImg;
		ImageView img;
		ImageView imgFree;//免费标志
		TextView songName;
		TextView singerName;
		LinearLayout btnDown;// 下载
	}
}
