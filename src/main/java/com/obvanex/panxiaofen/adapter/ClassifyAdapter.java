/*
 * Feeds an AdapterView with category rows: each row shows a ClassifyInfo's name and description
 * and an image loaded asynchronously by Universal Image Loader with the default song drawable as
 * placeholder. Rows are recycled through a ViewHolder stored in the view tag, so a layout is
 * inflated only when no convertView is supplied. A null list reports zero rows.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.model.ClassifyInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

/**
 * 分类列表
 */
public class ClassifyAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ClassifyInfo> mDatas;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public ClassifyAdapter(Context mContext, ArrayList<ClassifyInfo> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		inflater = LayoutInflater.from(mContext);
		// Built once and shared by all rows, so every image uses the same display options.
		options = Util.getOptions(R.drawable.default_song);
	}

	@Override
	public int getCount() {
		// A null list gives 0, so the widget never calls getView or getItem on it.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classify_item, null);
			holder = new ViewHolder();
			holder.imgClassify = (ImageView) convertView.findViewById(R.id.img_classify);
			holder.tvClassifyName = (TextView) convertView.findViewById(R.id.tv_classify_name);
			holder.tvClassifyDesc = (TextView) convertView.findViewById(R.id.tv_classify_desc);
			// The holder rides in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position comes from the widget and stays below getCount, so no bounds check is made
		// here.
		ClassifyInfo info = mDatas.get(position);
		holder.tvClassifyName.setText(info.billBoardName);
		holder.tvClassifyDesc.setText(info.billBoardDesc);
		// Runs on every bind, recycled rows included, so a reused row does not keep the previous
		// item's picture.
		ImageLoader.getInstance().displayImage(info.imageUrl, holder.imgClassify, options);
		return convertView;
	}

	private class ViewHolder {

		ImageView imgClassify;
		TextView tvClassifyName, tvClassifyDesc;
	}

}
