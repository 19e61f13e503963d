/*
 * Shows music lessons in a list, one row per MusicLessonInfo, with its image, name, description, a
 * free badge and a play icon that depends on its type. Rows are recycled through a Holder kept in
 * the view tag.
 */
package com.obvanex.panxiaofen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.model.MusicLessonInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;

public class MusicLessonAdapter extends BaseAdapter {
    private final static String TAG = "MusicClassAdapter";

    private Context mContext;
    private ArrayList<MusicLessonInfo> mData;
    private LayoutInflater inflater;

    public MusicLessonAdapter(Context context, ArrayList<MusicLessonInfo> data) {
        mContext = context;
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference. The caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void updateData(ArrayList<MusicLessonInfo> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_class_item, null);
            holder = new Holder();
            holder.imgProject = (ImageView) convertView.findViewById(R.id.img_project);
            holder.imgPlay = (ImageView) convertView.findViewById(R.id.img_music_class_play);
            holder.imgFree = (ImageView) convertView.findViewById(R.id.img_project_free);
            holder.tvProjectName = (TextView) convertView.findViewById(R.id.tv_project_name);
            holder.tvProjectDesc = (TextView) convertView.findViewById(R.id.tv_project_desc);
            holder.ll_play = (LinearLayout) convertView.findViewById(R.id.ll_play);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        MusicLessonInfo info = mData.get(position);
        // The options come from Util.getOptions with 0 as the drawable id.
        ImageLoader.getInstance().displayImage(info.projectImage, holder.imgProject, Util.getOptions(0));
        // The free badge shows only when isFree is exactly "0". A null isFree would throw here.
        if (info.isFree.equals("0")) {
            holder.imgFree.setVisibility(View.VISIBLE);
        } else {
            holder.imgFree.setVisibility(View.GONE);
        }

        // Type 1 uses the song icon, and any other type uses the play icon.
        if (info.type == 1) {
            holder.imgPlay.setImageResource(R.drawable.music_class_song_icon);
        } else {
            holder.imgPlay.setImageResource(R.drawable.music_class_play_icon);
        }

        holder.tvProjectName.setText(info.projectName);
        holder.tvProjectDesc.setText(info.projectDesc);

        return convertView;
    }

    class Holder {
        ImageView imgProject, imgFree, imgPlay;
        TextView tvProjectName, tvProjectDesc;
        LinearLayout ll_play;
    }
}
