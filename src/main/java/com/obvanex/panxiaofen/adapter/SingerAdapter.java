/*
 * Shows singers as rows of a round portrait and a name. Portraits are loaded through Universal
 * Image Loader with singer-placeholder options, built once in the constructor and shared by every
 * row. updateData swaps the backing list without refreshing, so a caller must call
 * notifyDataSetChanged afterwards.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.model.SingerInfo;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CircleImageView;

import java.util.ArrayList;

public class SingerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SingerInfo> mDatas;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public SingerAdapter(Context mContext, ArrayList<SingerInfo> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		inflater = LayoutInflater.from(mContext);
		options = Util.getOptions(R.drawable.default_singer);
	}

	/**
	 * Replaces the list reference only; the list view is not told, so notifyDataSetChanged must
	 * follow.
	 */
	public void updateData(ArrayList<SingerInfo> data) {
		this.mDatas = data;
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
			convertView = inflater.inflate(R.layout.singer_item, null);
			holder = new ViewHolder();
			holder.imgSinger = (CircleImageView) convertView
					.findViewById(R.id.img_classify);
			holder.tvSingerName = (TextView) convertView
					.findViewById(R.id.tv_classify_name);
			// The size is set once, when a row is inflated, so recycled rows keep it without
			// setting it again.
			holder.tvSingerName.setTextSize(15);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SingerInfo info = mDatas.get(position);
		holder.tvSingerName.setText(info.singerName);

		// A recycled row is first filled with flat grey so the previous singer's portrait does not
		// show while the new one loads.
		holder.imgSinger.setImageDrawable(new ColorDrawable(Color
				.parseColor("#e6e6e6")));
		ImageLoader.getInstance().displayImage(info.imageUrl, holder.imgSinger,options);
		return convertView;
	}

	private class ViewHolder {

		CircleImageView imgSinger;
		TextView tvSingerName;
	}

}
