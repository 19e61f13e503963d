/*
 * Shows a song list given by its host and plays a tapped song through the MusicService the host
 * supplies. initView builds the adapter from the list set before the view is created, and
 * highlights the service's current song if a service is set. setCurSong calls the adapter, so it
 * only works after onCreateView. Tapping the song already playing does nothing.
 */
package com.obvanex.panxiaofen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.MusicListAdapter;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.SongInfo;

import java.util.List;

public class MusicListFragment extends BaseFragment {

	private ListView mLvMusicList;
	/**
	 * Holds the reference passed to setSongList; the same reference is given to the adapter.
	 */
	private  List<SongInfo> mSongList;
	
	private  MusicListAdapter mMusicListAdapter;
	private  MusicService mMusicService;
	private SongInfo mCurSongInfo;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_music_list, null);
		initView(view);
		return view;
	}
	
	
	
	private void initView(View view) {
		mLvMusicList = (ListView)view.findViewById(R.id.lv_music_list);

		mMusicListAdapter = new MusicListAdapter(getActivity(),getMusicList());
		mLvMusicList.setAdapter(mMusicListAdapter);
		mLvMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Uses the row position directly as an index into mSongList.
				SongInfo song = mSongList.get(position);
				SongInfo currentPlay = mMusicService.getCurPlaySong();

				if (!song.equals(currentPlay)) {//如果点击的与正在播放的不一样
					mMusicService.play(song);
				} 
			}
		});
		
		// Highlights the current song only if a service was set before the view was built.
		if (mMusicService != null) {
			mMusicListAdapter.setSelect(mMusicService.getCurPlaySong());
		}
	}
	
	/**
	 * Left empty because data arrives only through the setters.
	 */
	@Override
	protected void onLoad() {
	}
	
	//设置音乐服务
	public void setMusicService(MusicService service) {
		mMusicService = service;
	}
	
	//设置当前播放的音乐
	public void setCurSong(SongInfo songInfo) {
		mCurSongInfo = songInfo;
		mMusicListAdapter.setSelect(songInfo);
	}

	//设置列表数据
	public void setSongList(List<SongInfo> songList) {
		mSongList = songList;
	}
	
	private List<SongInfo> getMusicList() {
		return  mSongList;
	}


}
