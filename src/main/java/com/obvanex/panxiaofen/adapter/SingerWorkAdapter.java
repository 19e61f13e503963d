/*
 * Shows a singer's songs or MVs in a list, capped at a short preview that ends in a "more" row
 * opening MoreActivity for the full list. getCount decides the cap and sets isShowMore, which
 * getView then reads to place the "more" row, so the count must be taken before rows are built, as
 * ListView does. setIsMV must run before the list draws, since it sets both the mode and the image
 * options used by every row. Each item row tags its SongInfo on the cover and download views, and
 * the click listeners read that tag back. A tap on the download area branches on free status and
 * login, and a tap on the cover plays an MV or queues the song.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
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
import com.obvanex.panxiaofen.activity.MoreActivity;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

/**
 * 歌手作品列表adapter
 */
public class SingerWorkAdapter extends BaseAdapter {

    private static final String TAG = SingerWorkAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<SongInfo> mData;
    private LayoutInflater inflater;
    /**
     * Written by getCount on every call and read by getView; true only when the list is longer
     * than the preview.
     */
    private boolean isShowMore = false;
    private String singerId;
    private String singerName;
    /**
     * Chooses the item and "more" layouts, the preview cap, the placeholder image and what a cover
     * tap does; false until setIsMV is called.
     */
    private boolean isMV;
    /**
     * Stays null until setIsMV runs.
     */
    private DisplayImageOptions options;

    public SingerWorkAdapter(Context context, ArrayList<SongInfo> data, String singerId, String singerName) {
        this.mContext = context;
        this.mData = data;
        inflater = LayoutInflater.from(context);
        this.singerId = singerId;
        this.singerName = singerName;
        isShowMore = false;
		// Called once here, before any row's download icon is chosen through isDownload in
		// getView.
		PanXiaoFenApplication.getInstance().updateDownUrl();
    }
    
    public void setIsMV(boolean isMV) {
    	this.isMV = isMV;
    	options = Util.getOptions(isMV ? R.drawable.default_mv : R.drawable.default_song);;
    }

    @Override
    public int getCount() {
    	// MVs: more than 2 items gives 4 rows, with items in rows 0 to 2 and "more" in row 3; e.g.
    	// 3 MVs show all 3 plus "more", while 2 MVs show 2 rows and no "more".
    	if(isMV) {
	    	if (mData != null && mData.size() > 2) {
	    		isShowMore = true;
	    		return 4;
	    	}
    	} else {
	    	// Songs: more than 4 items gives 6 rows, with items in rows 0 to 4 and "more" in row
	    	// 5; e.g. 20 songs still give 6 rows.
	    	if (mData != null && mData.size() > 4) {
	    		isShowMore = true;
	    		return 6;
	    	}
    	}
    	isShowMore = false;
        // A null list counts as empty, so nothing is drawn before data arrives.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongInfo info;
        // 超出显示数量时，最后一项为“更多”入口
        if (isShowMore && position == (isMV ? 3 : 5)) {
        	if(!isMV) {
        		// The "more" row is inflated fresh each time because its tag is a Boolean, not a
        		// Holder.
        		convertView = inflater.inflate(R.layout.song_more, null);
        	} else {
        		convertView = inflater.inflate(R.layout.mv_more, null);
        	}
        	// The tag carries the mode to MoreListener, which reads it back as a Boolean.
        	convertView.setTag(isMV);
        	convertView.setOnClickListener(new MoreListener());
        	return convertView;
        }
        
        Holder holder;
        // A recycled "more" row carries a Boolean tag, so it is not reused for an item.
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
        	if(isMV) {
        		convertView = inflater.inflate(R.layout.recomm_mv_item, null);
        	} else {
        		convertView = inflater.inflate(R.layout.recomm_song_item, null);
        	}
            holder = new Holder();
            holder.imgSong = (ImageView) convertView.findViewById(R.id.img_song);
            holder.imgDown = (ImageView) convertView.findViewById(R.id.img_down);
            holder.imgFree = (ImageView) convertView.findViewById(R.id.img_free);
            holder.tvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tvSinger = (TextView) convertView.findViewById(R.id.tv_singer);
            holder.llDown = (LinearLayout) convertView.findViewById(R.id.ll_img_down);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The index is in range: with a "more" row, item positions stop one below it and the list
        // is longer than that; without one, the count equals the list size.
        info = mData.get(position);
        ImageLoader.getInstance().displayImage(info.imageUrl, holder.imgSong, options);
        // Both branches set the icon, so a recycled row never keeps the previous song's download
        // state.
        if (PanXiaoFenApplication.getInstance().isDownload(info.downUrl)) {
        	holder.imgDown.setImageResource(R.drawable.img_complete_down);
        } else {
        	holder.imgDown.setImageResource(R.drawable.img_download);
        }
        
        // The free badge is hidden again for a paid item, so a recycled row does not keep it from
        // an earlier item. This throws if isFree is null.
        if(info.isFree.equals("0")) {
        	holder.imgFree.setVisibility(View.VISIBLE);
        } else {
        	holder.imgFree.setVisibility(View.GONE);
        }

        holder.tvSongName.setText(info.songName);
        holder.tvSinger.setText(info.singerName);
        // These tags are how the listeners below find the row's song.
        holder.llDown.setTag(info);
        holder.imgSong.setTag(info);
        
        holder.llDown.setOnClickListener(new OnDownloadListener());
        holder.imgSong.setOnClickListener(new OnPlayListener());
        return convertView;
    }
    
    class Holder {
        ImageView imgSong;
        ImageView imgDown;
        ImageView imgFree;
        TextView tvSongName;
        TextView tvSinger;
        LinearLayout llDown;
    }

    private class MoreListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			if (Util.isFastDoubleClick())
	        {
	            return;
	        }
			
			// The cast relies on getView tagging every "more" row with a Boolean.
			boolean isMV = (Boolean) v.getTag();
            Intent intent = new Intent(mContext, MoreActivity.class);
            intent.putExtra("type", isMV ? MoreActivity.MV : MoreActivity.SONG);
            intent.putExtra("singerId", singerId);
            intent.putExtra("title", singerName);
            intent.putExtra("flag", 1);
            mContext.startActivity(intent);
		}
	}

    private class OnDownloadListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            
            if (Util.isFastDoubleClick())
            {
                return;
            }
            
            SongInfo info = (SongInfo) v.getTag();
            // "1" marks an item to buy: a logged-in user goes to the purchase check, others go to
            // login. Every other value downloads directly, though only "0" shows the free badge in
            // getView.
            if(info.isFree.equals("1")) {
            	if (PanXiaoFenApplication.getInstance().isLogin()) {
	        		Util.queryProductIsBuy(mContext, info, true);
	        	} else {
	        		Intent intent = new Intent();
	            	intent.setClass(mContext, LoginActivity.class);
	            	mContext.startActivity(intent);
	        	}
        	} else {
        		Util.download(mContext, info);
        	}
        }
    }
    
    private class OnPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            
            if (Util.isFastDoubleClick())
            {
                return;
            }
            
            SongInfo info = (SongInfo) v.getTag();
            if (isMV) {
                if (!TextUtils.isEmpty(info.downUrl) && info.downUrl.startsWith("http://")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, VideoPlayerActivity.class);
                    intent.putExtra(PanConstants.INTENT_KEY_MUSIC_INFO, info);
                    mContext.startActivity(intent);
                } else {
                    CommonUI.showHintShort(mContext, "无效的播放地址");
                }

            }
            else {
            	MusicService musicService = MusicPlayManager.getInstance().getMusicService();
            	// If the music service is not yet available, the tap does nothing.
            	if(musicService != null){
            		musicService.addSongToFirst(info);
            	}
            }
        }
    }
}
