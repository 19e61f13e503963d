/*
 * Lists songs by name and singer and enables only the row whose SongInfo equals the selected one.
 * setSelect changes the selection and redraws the list.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.model.SongInfo;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SongInfo> mMusicList;

    private SongInfo mSelectSong;

	public MusicListAdapter(Context context, List<SongInfo> musicList) {
		mContext = context;
		mMusicList = musicList;
	}

    /**
     * A null selection leaves every row disabled.
     */
    public void setSelect(SongInfo info){
        mSelectSong = info;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMusicList != null ? mMusicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position, such as -1 or size(), returns null rather than throwing.
        return position >= 0 && mMusicList.size() > position ? mMusicList.get(position) : null;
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
            view = View.inflate(mContext, R.layout.adapter_music_list , null);
            holder = new ViewHolder();
            holder.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
            holder.txtSingerName = (TextView) view.findViewById(R.id.txt_singer_name);
            view.setTag(holder);

        }else{
            holder = (ViewHolder)view.getTag();
        }

        SongInfo songInfo = mMusicList.get(position);
        holder.txtSongName.setText(songInfo.getSongName());
        holder.txtSingerName.setText(songInfo.getSingerName());

        // equals is called on the row's song, so a null mSelectSong just disables the row.
        if(songInfo.equals(mSelectSong)){
            view.setEnabled(true);
            Log.e("DD", "setsetset");
        }else{
            view.setEnabled(false);
        }

        return view;
    }

    static class ViewHolder{
        TextView txtSongName;
        TextView txtSingerName;
    }
}
