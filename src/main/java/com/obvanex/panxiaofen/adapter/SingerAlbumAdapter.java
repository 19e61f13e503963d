/*
 * Binds AlbumInfo entries to rows that show the album name, its count followed by "张", and a cover
 * loaded asynchronously with the default album drawable as placeholder. Rows are recycled through
 * a ViewHolder kept in each view tag, and a null list reports no rows.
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
import com.obvanex.panxiaofen.model.AlbumInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

/**
 * 明星相册
 */
public class SingerAlbumAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AlbumInfo> albumList;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public SingerAlbumAdapter(Context ctx, ArrayList<AlbumInfo> list) {
		this.mContext = ctx;
		this.albumList = list;
		inflater = LayoutInflater.from(mContext);
		// One options object shared by all rows, so every cover uses the same placeholder and
		// display settings.
		options = Util.getOptions(R.drawable.default_ablum);
	}

	@Override
	public int getCount() {
		return albumList == null ? 0 : albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The parameter is the position, returned unchanged as the id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.singer_album_item, null);
			holder = new ViewHolder();
			holder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
			holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.tvAlbumNumber = (TextView) convertView.findViewById(R.id.tv_album_number);
			// Storing the holder lets later binds of this view skip the lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumInfo info = albumList.get(position);
		holder.tvAlbumName.setText(info.imageName);
		// Concatenation hands setText a string, so the count is never taken as a resource id; 12
		// shows as "12张".
		holder.tvAlbumNumber.setText(info.albumNumber + "张");
		// Set on every bind so a recycled row shows this album's cover, not the last one.
		ImageLoader.getInstance().displayImage(info.albumImage, holder.imgAlbum, options);
		return convertView;
	}

	private class ViewHolder {

		ImageView imgAlbum;
		TextView tvAlbumName, tvAlbumNumber;
	}
}
