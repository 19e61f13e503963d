/*
 * Feeds one post's image URLs to a grid, producing one square, center-cropped ImageView per URL,
 * loaded asynchronously with an album placeholder. A null array gives an empty grid.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.utils.Util;

public class SingerDynamicImageAdapter extends BaseAdapter {
	
	private Context mContext;
	private String[] imageList;
	private Resources res;
	private DisplayImageOptions options;
	
	public SingerDynamicImageAdapter(Context ctx, String[] list) {
		this.mContext = ctx;
		this.imageList = list;
		this.res = mContext.getResources();
	}

	@Override
	public int getCount() {
		return imageList == null ? 0 : imageList.length;
	}

	@Override
	public Object getItem(int position) {
		return imageList[position];
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    // A fresh ImageView is created on every call and convertView is ignored. Each side is set
	    // to the x140 dimension, converted to whole pixels, and center crop fills the square
	    // without distortion.
	    ImageView img= new ImageView(mContext);
		int x = (int) res.getDimension(R.dimen.x140);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(x, x);
		img.setLayoutParams(param);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);	

		ImageLoader.getInstance().displayImage(imageList[position], img, Util.getOptions(R.drawable.default_ablum));
		return img;
	}
}
