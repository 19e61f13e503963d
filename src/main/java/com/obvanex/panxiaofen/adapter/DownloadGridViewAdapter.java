/*
 * Binds a list of DownloadBean items to grid cells for a downloads screen. setIsMv chooses between
 * the MV cell layout and the song cell layout. setCheckList and setCheckVisiable control the check
 * marks. Each bound cell shows its item's image, names and download state through
 * ViewHolder.refreshDate.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.download.db.DownloadBean;
import com.obvanex.panxiaofen.utils.Util;

import java.util.List;

/**
 * 下载列表适配器
 */
public class DownloadGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<DownloadBean> mDownList;

    private boolean isShowMore;
    private boolean mIsMv = false;

    /**
     * Check marks are drawn only while this is true, and only for items that mCheckList contains.
     */
    private boolean mIsShowCheck = false;
    private List<DownloadBean> mCheckList;

	public DownloadGridViewAdapter(Context context, List<DownloadBean> downList) {
		mContext = context;
		mDownList = downList;
	}

    /**
     * 是否是MV
     * @param isMv
     */
    public void setIsMv(boolean isMv) {
        this.mIsMv = isMv;
    }

    public void setCheckList(List<DownloadBean> list){
        this.mCheckList = list;
    }

    public void setCheckVisiable(boolean isVisiable){
        this.mIsShowCheck = isVisiable;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than an exception.
        return mDownList != null ? mDownList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDownList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            if(mIsMv){
                view = View.inflate(mContext, R.layout.adapter_download_gridview_mtv , null);
            }else{
                view = View.inflate(mContext, R.layout.adapter_download_gridview_music , null);
            }
            holder = new ViewHolder();
            holder.ivBg = (ImageView) view.findViewById(R.id.iv_music);
            holder.ivCheck = (ImageView)view.findViewById(R.id.iv_check);
            holder.ivStatus = (ImageView)view.findViewById(R.id.iv_status);
            holder.txtMusicName = (TextView) view.findViewById(R.id.tv_song_name);
            holder.txtSinger = (TextView) view.findViewById(R.id.tv_singer);
            holder.txtMask = (TextView) view.findViewById(R.id.txt_img_mask);
            holder.pb = (ProgressBar)view.findViewById(R.id.pb);
            // The holder is stored under the tag_holder key because the plain tag is overwritten
            // below with the item URL.
            view.setTag(R.id.tag_holder, holder);

        }else{
            holder = (ViewHolder)view.getTag(R.id.tag_holder);
        }

        DownloadBean downBean = mDownList.get(position);
        // The URL tag lets a cell be matched to its item by URL.
        view.setTag(downBean.getUrl());
        holder.refreshDate(downBean);

        if(mIsShowCheck){
            // contains() matches by DownloadBean.equals, and a null check list means no marks.
            if(mCheckList != null && mCheckList.contains(downBean)){
                holder.ivCheck.setVisibility(View.VISIBLE);
            }else{
                holder.ivCheck.setVisibility(View.GONE);
            }
        }else{
            holder.ivCheck.setVisibility(View.GONE);
        }

        return view;
    }

    public static class ViewHolder{
        public ImageView ivBg;
        public ImageView ivCheck;
        public ImageView ivStatus;
        public TextView txtMusicName;
        public TextView txtSinger;
        public TextView txtMask;
        public ProgressBar pb;

        public void refreshDate(DownloadBean downloadBean){

            int drawbleId;
            // Type 1 gets the song placeholder image, and any other type gets the MV placeholder.
            if(downloadBean.getType() == 1){
                drawbleId = R.drawable.default_song;
            }else{
                drawbleId = R.drawable.default_mv;
            }
            ImageLoader.getInstance().displayImage(downloadBean.getImageUrl() , ivBg, Util.getOptions(drawbleId));
            txtMusicName.setText(downloadBean.getName());
            txtSinger.setText(downloadBean.getSingerName());

            int bStatus = downloadBean.getStatus();

            // Statuses 0 and 1 show the progress bar with the mask, status 2 shows the status icon
            // with the mask, and any other status clears all three.
            if(bStatus == 0 || bStatus == 1){
                pb.setVisibility(View.VISIBLE);
                ivStatus.setVisibility(View.GONE);
                txtMask.setVisibility(View.VISIBLE);
                Log.e("DD", "max="+downloadBean.getTotalSize()+",progress="+downloadBean.getDownSize());
                // The max is only set when the total is known and positive. For example, total
                // 2000000 and downloaded 500000 fill a quarter of the bar. Both sizes are cast to
                // int.
                if(downloadBean.getTotalSize() > 0){
                    pb.setMax((int) downloadBean.getTotalSize());
                }
                pb.setProgress((int) downloadBean.getDownSize());
            }else if(bStatus == 2){
                pb.setVisibility(View.GONE);
                ivStatus.setVisibility(View.VISIBLE);
                txtMask.setVisibility(View.VISIBLE);
            }else{
                pb.setVisibility(View.GONE);
                ivStatus.setVisibility(View.GONE);
                txtMask.setVisibility(View.GONE);
            }
        }
    }
}
