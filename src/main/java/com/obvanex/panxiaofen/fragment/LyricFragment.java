/*
 * Shows the lyrics of the song passed to setMusicInfo, fetched over HTTP from the song's lyric
 * URL. A URL ending in "lrc" feeds the timed LyricView, which setPosition then drives with the
 * elapsed play time. Any other reply becomes plain text in a scrollable TextView. Loading is
 * driven only by setMusicInfo, not by the visibility callbacks, so onLoad does nothing.
 */
package com.obvanex.panxiaofen.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.communication.HttpComm;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.view.LyricView;
import com.obvanex.panxiaofen.model.SongInfo;

public class LyricFragment extends BaseFragment {

	private LyricView mLyricView;
	private SongInfo mSong;
	private TextView txtLyric;

	public LyricFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_lyric, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("歌词"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("歌词"); // 统计页面
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mLyricView = (LyricView) view.findViewById(R.id.lyricView);
		txtLyric = (TextView)view.findViewById(R.id.txtLyric);
		// Lets the plain-text TextView scroll its own content without an enclosing ScrollView.
		txtLyric.setMovementMethod(new ScrollingMovementMethod());
	}

	public void setMusicInfo(SongInfo song) {
		if (mSong != null) {
			Log.e("DD", "content=" + mSong.songName + ",song=" + song.songName);
		}
		// Compares references, so passing the same SongInfo object again skips the request. A
		// different object for the same song fetches the lyric again.
		if (mSong != song) {
			// start getting new lyric
			mSong = song;
			new HttpComm().getHttp(0, mSong.getLyric(),
					null, "", new OnHttpPostListener() {
						@Override
						public void onHttpRespondContent(int what, int code,
								String content) {
							Log.e("DD", "content=" + content + ",view="
									+ mLyricView + ",song=" + mSong);
							// The reply reads mSong when it arrives, which is the latest song set
							// at that point.
							if (mSong.getLyric().endsWith("lrc")) {
								mLyricView.setLyricContent(mSong.getSongName(),
										content);
								mLyricView.setVisibility(View.VISIBLE);
								txtLyric.setText("");
								txtLyric.setVisibility(View.GONE);
							} else {
								mLyricView.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(content)) {
									// Content is split only when non-empty. An empty or null reply
									// shows the "暂无歌词" placeholder instead.
									txtLyric.setText(split(content));
								} else {
									txtLyric.setText("暂无歌词");
								}
								txtLyric.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onException(int what, Exception e) {
							Log.e("DD", "exception," + e.getLocalizedMessage());
						}
					});
		}
	}

	/**
	 * 
	 * @param position
	 *            当前已播放的时长
	 * @param duration
	 *            总时长
	 */
	public void setPosition(int position, int duration) {
		// Needs onCreateView to have run first, since mLyricView is assigned in initView.
		mLyricView.updateTime(position);
	}

	@Override
	protected void onLoad() {

	}
	/**
	 * The regex matches a literal backslash followed by n, not a newline. For example, the text
	 * a\nb (four characters) becomes "a", newline, "b", newline. Text with no such pair comes back
	 * with one trailing newline added.
	 */
	private String split(String lrc) {
		String[] temp = lrc.split("\\\\n");
		StringBuffer sb = new StringBuffer();
		for (String s : temp) {
			sb.append(s).append("\n");
		}
		return sb.toString();
	}
}
