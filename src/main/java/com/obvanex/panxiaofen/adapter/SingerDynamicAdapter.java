/*
 * Lists a singer's posts, each with a time, a text and a nested grid of images fed by its own
 * SingerDynamicImageAdapter. Tapping an image opens AlbumBrowseActivity with all of that post's
 * image URLs and the index that was tapped. dynamicData must not be null, because getCount reads
 * its stateList directly.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.AlbumBrowseActivity;
import com.obvanex.panxiaofen.model.SingerDynamicInfo;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.NoScrollGridView;

public class SingerDynamicAdapter extends BaseAdapter {

	private Context mContext;
	private SingerDynamicInfo dynamicData;
	private LayoutInflater inflater;

	public SingerDynamicAdapter(Context ctx, SingerDynamicInfo data) {

		this.dynamicData = data;
		this.mContext = ctx;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the data without calling notifyDataSetChanged, so the caller must refresh the list
	 * afterwards.
	 */
	public void setData(SingerDynamicInfo data) {
		dynamicData = data;
	}

	@Override
	public int getCount() {
		// A null stateList counts as no posts, but a null dynamicData would throw here.
		return dynamicData.stateList == null ? 0 : dynamicData.stateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicData.stateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.singer_dynamic_item, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_singer_dynamic_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_singer_dynamic_content);

			holder.gvImage = (NoScrollGridView) convertView.findViewById(R.id.gv_singer_dynamic_img);
			// A transparent selector removes the grid's pressed highlight on the images.
			holder.gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SingerDynamicInfo.SingerState state = dynamicData.stateList.get(position);
		holder.tvTime.setText(state.publisTtime);
		holder.tvContent.setText(state.content);
		// The listener and the image adapter are rebuilt on each bind, so a recycled grid shows
		// and opens this post's images, not the previous row's.
		holder.gvImage.setOnItemClickListener(new ItemClickListener(position));
		SingerDynamicImageAdapter adapter = new SingerDynamicImageAdapter(mContext, state.imgList);
		holder.gvImage.setAdapter(adapter);

		return convertView;
	}

	class ViewHolder {

		TextView tvTime, tvContent;
		NoScrollGridView gvImage;
	}

	/**
	 * Keeps the row position because onItemClick's own pos is the image index inside the grid, not
	 * the post index.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		
		private int position;
		public ItemClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

			if (!Util.isFastDoubleClick()) {
				// The post is read again at click time, so after setData a tap uses the current
				// data at this row position.
				String[] imgs = dynamicData.stateList.get(position).imgList;
				Intent intent = new Intent(mContext, AlbumBrowseActivity.class);
				// The viewer gets the dynamic-image flag, the post's image URLs and the index of
				// the tapped image to open first.
				intent.putExtra("flag", AlbumBrowseActivity.DYNAMIC_IMAGE);
				intent.putExtra("imageUrl", imgs);
				intent.putExtra("position", pos);
				mContext.startActivity(intent);
			}
		}

	}

}
