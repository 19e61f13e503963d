/*
 * Binds message entries to rows that show the sender, publish time, text and a circular avatar
 * loaded asynchronously with the default avatar drawable as placeholder. The list can be swapped
 * through setData, and getCount, getItem and getView always read the current reference. Rows are
 * recycled through a ViewHolder in the view tag, and a null list reports zero rows.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.model.MessageInfo;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CircleImageView;

import java.util.ArrayList;

/**
 * 明星留言列表
 */
public class SingerMessageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MessageInfo> mDatas;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public SingerMessageAdapter(Context ctx, ArrayList<MessageInfo> data) {

		this.mDatas = data;
		this.mContext = ctx;
		inflater = LayoutInflater.from(mContext);
		// Shared by all rows, so every avatar uses the same placeholder and display settings.
		options = Util.getOptions(R.drawable.default_avatar);
	}

	/**
	 * Does not notify; the caller must refresh.
	 */
	public void setData(ArrayList<MessageInfo> data) {
		// Swapping in null is allowed; getCount then returns 0, so no row reads the list.
		mDatas = data;
	}

	@Override
	public int getCount() {
		// A null list makes the widget show nothing instead of failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.singer_message_item, null);
			holder = new ViewHolder();
			holder.imgHeader = (CircleImageView) convertView.findViewById(R.id.img_message_header);
			holder.tvFrom = (TextView) convertView.findViewById(R.id.tv_message_from);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_message_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_message_content);
			// The holder in the tag lets recycled rows skip the four lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Text fields are set on each bind, so a recycled row never shows the previous entry.
		MessageInfo info = mDatas.get(position);
		holder.tvFrom.setText(info.messageFrom);
		holder.tvTime.setText(info.publishTime);
		holder.tvContent.setText(info.messageContent);
		// Reloaded on every bind so a reused row does not keep another sender's avatar.
		ImageLoader.getInstance().displayImage(info.imageUrl, holder.imgHeader, options);

		return convertView;
	}

	/**
	 * Holds the four views found once per inflated row.
	 */
	class ViewHolder {

		CircleImageView imgHeader;
		TextView tvFrom, tvTime, tvContent;
	}

}
