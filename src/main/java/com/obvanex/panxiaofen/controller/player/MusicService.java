/*
 * Bound service that keeps a song list, drives an AudioPlayer through it and reports each state
 * change as a broadcast with action ACTION_MUSIC and an ActionType value in ACTION_TYPE.
 * play(SongInfo) chooses a local file or a network URL. For a paid song it asks the server whether
 * the song was bought, then starts the player and attaches the listeners. On completion, playNext
 * picks the next song by the current play mode. Audio focus is requested on create, pauses or
 * resumes playback as it changes, and is released on destroy.
 */
package com.obvanex.panxiaofen.controller.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.AndroidUtils;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicService extends Service implements
		AudioManager.OnAudioFocusChangeListener {

	public interface ActionType {
		public int PLAY = 1;
		public int START = 2;
		public int PAUSE = 3;
		public int STOP = 4;
		public int PLAY_MODE = 5;
		public int LISTEN_END = 6;
		public int ERROR = 7;
	}

	/**
	 * checkPlayMode steps through these values in order and wraps from single back to cycle.
	 */
	public static final int PLAY_MODE_CYCLE = 0;
	public static final int PLAY_MODE_RANDOM = 1;
	public static final int PLAY_MODE_SINGLE = 2;

	public static final String ACTION_MUSIC = "action_musicService";
	public static final String ACTION_TYPE = "acton_type";

	private AudioManager mAudioManager;
	
	private List<SongInfo> mSongList;
	/**
	 * -1 until the first play; it is also -1 when the playing song is not in the list.
	 */
	private int mPlayIndex = -1;
	private SongInfo mCurSong;
	private int mPlayMode = PLAY_MODE_CYCLE;

	private AudioPlayer<SongInfo> mPlayer;

	/**
	 * Set by seekTo. The seek-complete listener resumes a paused player only when this is true,
	 * then clears it.
	 */
	private boolean mIsSeekByUser = false;
	/**
	 * True from a play call until the player reports it is prepared.
	 */
	private boolean mIsWait = false;
	private boolean isListenEnd = false;

	AudioPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new AudioPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {

		}
	};

	/**
	 * Passes flag 0, so in single mode the same song replays.
	 */
	AudioPlayer.OnCompletionListener mCompletionListener = new AudioPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playNext(0);
			isPlaying = true;
		}
	};

	AudioPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new AudioPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mIsSeekByUser) {
				mIsSeekByUser = false;
				if (isPause()) {
					start();
				}

			}
		}
	};

	AudioPlayer.OnPositionChangeListener mOnPositionChangeListener = new AudioPlayer.OnPositionChangeListener() {

		@Override
		public void onPositionChangeListener(MediaPlayer mp, long position) {
			// 试听限制：未购买、未下载的收费歌曲只能播放约31秒
			if (!mCurSong.isMuiscLesson
					&& mCurSong.isFree.equals("1")
					&& mCurSong.isDownload == 0
					&& mCurSong.isBuy == 0
					&& position >= 31000L) {
				// stop broadcasts STOP and clears isPlaying. isListenEnd stays true until the next
				// play(SongInfo) call that gets past the network check.
				stop();
				isListenEnd = true;
			}
		}
	};

	AudioPlayer.OnPreparedListener mOnPreparedListener = new AudioPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// PLAY is broadcast twice per song: once when play starts loading and again here, when
			// the player is ready.
			mIsWait = false;
			sendBroadCast(ActionType.PLAY);
		}
	};

	AudioPlayer.OnErrorListener mOnErrorListener = new AudioPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			sendBroadCast(MusicService.ActionType.ERROR);
			return false;
		}
	};

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	private IBinder mBinder = new MusicBinder();
	/**
	 * The service's own intent to play, separate from mPlayer.isPlaying(). Focus handling uses it
	 * to decide whether to resume, and pause leaves it unchanged.
	 */
	private boolean isPlaying = false;

	boolean mAudioFocus = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Focus is requested only here, once per service instance.
		mPlayer = new DefaultAudioPlayer();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		requestAudioFocus();
	}

	public void setSongList(List<SongInfo> songList) {
		mSongList = songList;
	}

	/**
	 * Songs without downUrl are ignored. A song equal to one already listed reuses the listed
	 * instance, so indexOf finds it later. The list keeps its first 20 entries, so adding a 21st
	 * drops the last one. The song then plays and its listen count is reported.
	 */
	public void addSongToFirst(SongInfo songInfo) {
		if (mSongList == null) {
			mSongList = new ArrayList<SongInfo>();
		}
		if (TextUtils.isEmpty(songInfo.downUrl)) {
			return;
		}
		int size = mSongList.size();
		boolean isExist = false;
		for (int i = 0; i < size; i++) {
			SongInfo temp = mSongList.get(i);
			if (temp.equals(songInfo)) {
				isExist = true;
				songInfo = temp;
				break;
			}
		}
		if (!isExist) {
			mSongList.add(0, songInfo);
		}
		// 限制播放列表
		int count = mSongList.size();
		if (count > 20) {
			// subList returns a view backed by the previous list.
			mSongList = mSongList.subList(0, 20);
		}
		// 播放
		play(songInfo);
		// 统计收听次数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_PRODUCT_ID, songInfo.songId);
		params.put(HttpProtocol.FIELD_PRODUCT_TYPE,
				songInfo.workType + "");
		Home.getInstance().getHomeInterfaceImpl()
				.sendListenCount(params, null);
	}

	public List<SongInfo> getSongList() {
		return mSongList;
	}

	public void play() {
		if (mSongList != null) {
			// An unset or out-of-range index falls back to the first song.
			if (mPlayIndex < 0 || mPlayIndex > mSongList.size()) {
				mPlayIndex = 0;
			}
			play(mPlayIndex);
		}
	}

	public void play(int index) {
		if (mSongList != null && mSongList.size() > index) {
			play(mSongList.get(index));
		}
	}

	public void play(SongInfo song) {
		String localPath = Util.getLocalPath(this, song.downUrl);
		// A downloaded local file takes priority and marks the song as downloaded. Otherwise,
		// without network, a hint is shown and nothing else changes.
		if (localPath != null) {
			Log.i("TAG", "loaclPath : " + localPath);
			song.setRealUrl(localPath);
			song.isDownload = 1;
		} else {
			song.setRealUrl(null);
			song.isDownload = 0;
		}
		if (TextUtils.isEmpty(song.getRealUrl())
				&& !AndroidUtils.isNetworkAvailable(this)) {
			CommonUI.showHintShort(this, "网络异常");
			return;
		}
		mPlayIndex = mSongList.indexOf(song);
		mCurSong = song;

		// 查询接口是否购买
		if (song.isFree.equals("1") && mCurSong.isBuy == 0
				&& PanXiaoFenApplication.getInstance().isLogin()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication
					.getInstance().getUserInfo().getMobile());
			params.put(HttpProtocol.FIELD_PRODUCT_ID, mCurSong.songId);
			params.put(HttpProtocol.FIELD_PRODUCT_TYPE, mCurSong.workType + "");
			Home.getInstance()
					.getHomeInterfaceImpl()
					.queryProductIsBuy(params, new OnHttpPostListener() {
						@Override
						public void onHttpRespondContent(int what, int code,
								String content) {
							CommonUI.hideProgressView();
							try {
								JSONObject object = new JSONObject(content);
								String strCode = object.getString("code");
								if (!TextUtils.isEmpty(strCode)
										&& strCode.equals("0000")) {
									int statu = object.getInt("statu");
									if (statu == 1) {
										mCurSong.isBuy = 1;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onException(int what, Exception e) {
						}
					});
		}

		sendBroadCast(MusicService.ActionType.PLAY);
		mIsWait = true;
		// Listeners are set right after play on each call, so every song gets the same callbacks.
		mPlayer.play(mCurSong);
		mPlayer.setOnCompletionListener(mCompletionListener);
		mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		mPlayer.setOnPositionChangeListener(mOnPositionChangeListener);
		mPlayer.setOnPreparedListener(mOnPreparedListener);
		mPlayer.setOnErrorListener(mOnErrorListener);
		isPlaying = true;
		isListenEnd = false;
	}
	
	public boolean isPlaying(){
		return mPlayer.isPlaying();
	}

	public boolean isWaitPlay() {
		return mIsWait;
	}

	public void start() {
		mPlayer.start();
		sendBroadCast(MusicService.ActionType.START);
		isPlaying = true;
	}

	public void pause() {
		sendBroadCast(MusicService.ActionType.PAUSE);
		mPlayer.pause();
	}

	public void stop() {
		sendBroadCast(MusicService.ActionType.STOP);
		mPlayer.stop();
		isPlaying = false;
	}

	/**
	 * With isPlay true, a paused player resumes once the seek completes.
	 */
	public void seekTo(int position, boolean isPlay) {
		mPlayer.seek(position);
		mIsSeekByUser = isPlay;
	}

	public boolean isPause() {
		return mPlayer.getPlayStatus() == AudioPlayer.PLAY_STATE.STATE_PAUSED;
	}

	public void playPrevious(int flag) {
		if (mSongList == null || mSongList.isEmpty()) {
			return;
		}
		// A current song not in the list counts as index 0.
		int index = mSongList.indexOf(mCurSong);
		if (index == -1) {
			index = 0;
		}
		if (mPlayMode == PLAY_MODE_CYCLE) {
			// Wraps backwards, e.g. index 0 of 5 becomes 4.
			index = (index - 1 + mSongList.size()) % mSongList.size();
		} else if (mPlayMode == PLAY_MODE_RANDOM) {
			Random rand = new Random();
			// May pick the current song again.
			index = rand.nextInt(mSongList.size());
		} else {
			// 单曲模式下只有用户主动切换（flag == 1）才换歌
			if (flag == 1) {
				index--;
				index = (index + mSongList.size()) % mSongList.size();
			}
		}
		play(index);
	}

	public void playNext(int flag) {
		if (mSongList != null && !mSongList.isEmpty()) {
			// A current song not in the list counts as index 0.
			int index = mSongList.indexOf(mCurSong);
			if (index == -1) {
				index = 0;
			}
			if (mPlayMode == PLAY_MODE_CYCLE) {
				// Wraps forwards, e.g. index 4 of 5 becomes 0.
				index = (index + 1) % mSongList.size();
			} else if (mPlayMode == PLAY_MODE_RANDOM) {
				Random rand = new Random();
				index = rand.nextInt(mSongList.size());
			} else {
				// Only a flag of 1 moves on in single mode; completion passes 0 and replays.
				if (flag == 1) {
					index++;
					index = index % mSongList.size();
				}
			}
			play(index);
		}
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getPosition() {
		return (int) mPlayer.getCurPosition();
	}
	
	public int getDuration(){
		return (int) mPlayer.getDuration();
	}
	
	public SongInfo getCurPlaySong(){
		return mCurSong;
	}

	public void checkPlayMode() {
		mPlayMode = (mPlayMode + 1) % 3;
		sendBroadCast(MusicService.ActionType.PLAY_MODE);
	}
	public int getPlayMode(){
		return mPlayMode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void showToast() {
		Toast.makeText(getApplicationContext(), "显示", Toast.LENGTH_SHORT).show();
	}

	public void sendBroadCast(int type) {
		sendBroadCast(type, null);
	}

	/**
	 * Bundle extras are merged into the same intent, which is sent through the application
	 * context.
	 */
	public void sendBroadCast(int type, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(ACTION_MUSIC);
		intent.putExtra(ACTION_TYPE, type);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		getApplication().sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		abandonAudioFocus();
		super.onDestroy();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// All three loss kinds pause but leave isPlaying set, so a later AUDIOFOCUS_GAIN resumes
		// playback. The transient gain cases change nothing.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.i("TAG---", "AudioFocusChange AUDIOFOCUS_GAIN");
			mAudioFocus = true;
			if (isPlaying) {
				start();
			}
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			mAudioFocus = false;
			if (isPlaying) {
				pause();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.i("TAG---", "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT "
					+ isPlaying);
			mAudioFocus = false;
			if (isPlaying) {
				pause();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.i("TAG---",
					"AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK "
							+ isPlaying);
			mAudioFocus = false;
			if (isPlaying) {
				pause();
			}
			break;
		}
	}

	/**
	 * Asks for transient focus on the music stream. When focus is denied, mAudioFocus stays false
	 * and only an error is logged.
	 */
	private void requestAudioFocus() {
		Log.v("TAG", "requestAudioFocus mAudioFocus = " + mAudioFocus);
		if (!mAudioFocus) {
			// Request audio focus for playback
			int result = mAudioManager.requestAudioFocus(this,
			// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request transient focus.
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mAudioFocus = true;
			} else
				Log.e("TAG",
						"AudioManager request Audio Focus result = " + result);
		}
	}

	private void abandonAudioFocus() {
		Log.v("TAG", "abandonAudioFocus mAudioFocus = " + mAudioFocus);
		// Focus is released only when it is held.
		if (mAudioFocus) {
			mAudioManager.abandonAudioFocus(this);
			mAudioFocus = false;
		}
	}

	public boolean isListenEnd() {
		return isListenEnd;
	}
}
