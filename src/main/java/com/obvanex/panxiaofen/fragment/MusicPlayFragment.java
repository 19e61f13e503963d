/*
 * Shows the now-playing screen for one song: a circular progress ring with the cover drawn behind
 * it, an elapsed/total time label, and play/pause, previous/next, play-mode, like and download
 * buttons. The fragment keeps no playback state of its own; each control reads from or calls the
 * MusicService handed in through setMusicService, and the host pushes changes in through setSong,
 * setPosition and refresh. setMusicService and setSong must both be called before the view is
 * created, because initView reads the service and the song id right away. The like icon comes
 * first from the application's local collected-song set, then from a server query of the user's
 * collection; tapping it posts a collect request, and a successful reply is saved back into that
 * set.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.LoginActivity;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.MyCollectResponse;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.StringUtils;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CycleProgressView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayFragment extends BaseFragment implements View.OnClickListener{

	private TextView mTxtDownload, mTxtTime;
	private ImageView mIvPlayMode, mIvPlay, mCollectImg;
	private CycleProgressView mCycleProgressView;
	private ProgressBar mPb;
	
	private int duration;
	private int position;
	/**
	 * Song shown on this screen, replaced by setSong and read for the cover, the like state,
	 * downloading and collecting.
	 */
	private SongInfo mSongInfo;
	/**
	 * Supplied by the host through setMusicService; it stays null until then, and every control
	 * handler and the seek listener dereference it.
	 */
	private MusicService mMusicService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(getActivity(), R.layout.fragment_music_play, null);
		initView(view);
		return view;
	}
	
	
	/**
	 * Binds the widgets, then syncs them once with the service's current state, as refresh does;
	 * unlike refresh, it can only hide the download button for music lessons and never shows it
	 * again.
	 */
	private void initView(View view) {
		
		mTxtTime= (TextView) view.findViewById(R.id.txt_time);
		mIvPlayMode= (ImageView) view.findViewById(R.id.iv_play_mode);
		mIvPlay= (ImageView) view.findViewById(R.id.iv_play);
		mPb = (ProgressBar) view.findViewById(R.id.pb);
		mCycleProgressView = (CycleProgressView) view.findViewById(R.id.iv_progress);
		mCollectImg = (ImageView) view.findViewById(R.id.iv_like);
		mTxtDownload = (TextView) view.findViewById(R.id.tv_download);
		view.findViewById(R.id.iv_play_mode).setOnClickListener(this);
		view.findViewById(R.id.iv_pre).setOnClickListener(this);
		view.findViewById(R.id.iv_play).setOnClickListener(this);
		view.findViewById(R.id.iv_next).setOnClickListener(this);
		view.findViewById(R.id.iv_like).setOnClickListener(this);
		mTxtDownload.setOnClickListener(this);
		
		// Dragging the ring pauses playback if it was playing and only updates the time text; on
		// release the seek is sent only while the service is paused, which the drag has already
		// ensured.
		mCycleProgressView.setOnSeekListener(new CycleProgressView.OnSeekListener() {
			
			@Override
			public void onSeekUp(int position,int duration) {
				Log.e("DD","seek up,pause="+mMusicService.isPause());
				if(mMusicService.isPause()){
					mMusicService.seekTo(position, true);
				}
			}
			
			@Override
			public void onSeekOn(int position,int duration) {
				Log.e("DD","seek on,pause="+mMusicService.isPause());
				if(!mMusicService.isPause()){
					mMusicService.pause();
				}
				mTxtTime.setText(String.format("%s/%s", StringUtils.parseTime(position), StringUtils.parseTime(duration)));
			}
		});
		
		if (mMusicService.isPlaying()) {
			mIvPlay.setImageResource(R.drawable.selector_icon_pause);
		} else {
			mIvPlay.setImageResource(R.drawable.selector_icon_play);
		}
		
		// The local collected set is checked first, and the server is asked only on a miss; its
		// reply can then set the icon either way.
		if (PanXiaoFenApplication.getInstance().isCollected(mSongInfo.songId)) {
			mCollectImg.setImageResource(R.drawable.icon_like_press);
		} else
			queryCollectionByUser();
		
		// If the mode matches none of the three cases, the icon keeps the layout's default.
		int playMode = mMusicService.getPlayMode();
		switch (playMode) {
		case MusicService.PLAY_MODE_CYCLE:
			mIvPlayMode.setImageResource(R.drawable.selector_icon_mode_cycle);
			break;
			
		case MusicService.PLAY_MODE_RANDOM:
			mIvPlayMode.setImageResource(R.drawable.selector_icon_mode_random);
			break;
			
		case MusicService.PLAY_MODE_SINGLE:
			mIvPlayMode.setImageResource(R.drawable.selector_icon_mode_single_cycle);
			break;

		}
		
		if(mMusicService.getCurPlaySong() != null && mMusicService.getCurPlaySong().isMuiscLesson){
			mTxtDownload.setVisibility(View.INVISIBLE);
		}

		// Seeds the ring and time text with the service's current progress, so the screen is
		// correct before the first update arrives.
		setPosition(mMusicService.getPosition(), mMusicService.getDuration());
		
		loadImage(mSongInfo);
	}

	
	public void setMusicService(MusicService mMusicService){
		this.mMusicService = mMusicService;
	}

	/**
	 * This is an identity comparison: passing the same SongInfo object again skips reloading the
	 * cover, but an equal copy reloads it. The like state is not re-checked here; refresh does
	 * that.
	 */
	public void setSong(SongInfo song) {
		if (mSongInfo == song)
			return;
			
		mSongInfo = song;
		loadImage(mSongInfo);
	}

	/**
	 * Fetches the cover through the shared ImageLoader and paints it behind the progress ring; on
	 * a failed load the ring's background is cleared.
	 */
	private void loadImage(final SongInfo songInfo){
		
		ImageLoader.getInstance().loadImage(songInfo.getImageUrl(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Null until initView has run, since setSong can start a load before the view
				// exists.
				if(mCycleProgressView != null){
					mCycleProgressView.setBgBitmap(null);
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
				Log.e("DD", "arg0=" + imageUri + "view=" + view
						+ ",bitmap=" + loadedImage);
				
				// Compares against the URL of the song this load was started for, which was
				// captured when loadImage was called, not against the current mSongInfo.
				if(songInfo != null && songInfo.getImageUrl().equals(imageUri)){
					
					if(mCycleProgressView != null)
						mCycleProgressView.setBgBitmap(loadedImage);
					
					if(loadedImage != null && loadedImage.isRecycled())
						loadedImage.recycle();
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

	/**
	 * Entry point for progress updates from the host; both widgets are null-checked, so calls made
	 * before onCreateView are ignored.
	 */
	public void setPosition(int position, int duration) {
		if(mTxtTime != null)
			mTxtTime.setText(String.format("%s/%s", StringUtils.parseTime(position), StringUtils.parseTime(duration)));
		
		if(mCycleProgressView != null)
			mCycleProgressView.setPosition(position, duration);
	}

	/**
	 * Re-syncs every control with the service after a change. It must run after the view exists,
	 * because unlike setPosition it does not null-check the buttons.
	 */
	public void refresh(){
		
		Log.e("DD", "refresh");
		if (mMusicService.isPlaying()) {
			mIvPlay.setImageResource(R.drawable.selector_icon_pause);
			
			// While playing but still waiting for audio to begin, the spinner replaces the play
			// button; for example, isPlaying true with isWaitPlay true shows only the ProgressBar.
			if(mMusicService.isWaitPlay()){
				mIvPlay.setVisibility(View.GONE);
				if(mPb!=null)
					mPb.setVisibility(View.VISIBLE);
			}else{	
				mIvPlay.setVisibility(View.VISIBLE);
				if(mPb!=null)
					mPb.setVisibility(View.GONE);
			}
		} else {
			mIvPlay.setImageResource(R.drawable.selector_icon_play);
			mIvPlay.setVisibility(View.VISIBLE);
			if(mPb!=null)
				mPb.setVisibility(View.GONE);
		}
		
		int playMode = mMusicService.getPlayMode();
		switch (playMode) {
		case MusicService.PLAY_MODE_CYCLE:
			mIvPlayMode.setImageResource(R.drawable.selector_icon_mode_cycle);
			break;
			
		case MusicService.PLAY_MODE_RANDOM:
			mIvPlayMode.setImageResource(R.drawable.selector_icon_mode_random);
			break;
			
		case MusicService.PLAY_MODE_SINGLE:
			mIvPlayMode.setImageResource(R.drawable.selector_icon_mode_single_cycle);
			break;

		}
		
		if (PanXiaoFenApplication.getInstance().isCollected(mSongInfo.songId)) {
			mCollectImg.setImageResource(R.drawable.icon_like_press);
		} else
			queryCollectionByUser();
		
		if(mMusicService.getCurPlaySong() != null && mMusicService.getCurPlaySong().isMuiscLesson){
			mTxtDownload.setVisibility(View.INVISIBLE);
		}else{
			mTxtDownload.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when logged out, leaving the icon as it was. Otherwise it fetches the user's
	 * whole collection by mobile number and scans it for the current song id: a match sets the
	 * pressed icon and stops, and no match sets the plain icon. A null songList or a network
	 * exception changes nothing.
	 */
	private void queryCollectionByUser() {
		if(PanXiaoFenApplication.getInstance().isLogin()){
			HashMap<String, String> params = new HashMap<String,String>();
			params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
			Home.getInstance().getHomeInterfaceImpl().queryCollectionByUser(params, new OnHttpPostListener() {
				
				@Override
				public void onHttpRespondContent(int what, int code, String content) {
					MyCollectResponse response = new MyCollectResponse();
					JSONParser.parse(content, response);
					
					if(response.songList != null){
						int size = response.songList.size();
						// Read when the reply arrives, so the comparison uses the song shown at
						// that moment.
						String id = mSongInfo.getSongId();
						
						for(int i=0; i< size; i++){
							String temp = response.songList.get(i).getSongId();
							if(id.equals(temp)){
								mCollectImg.setImageResource(R.drawable.icon_like_press);
								return;
							}
						}
						mCollectImg.setImageResource(R.drawable.icon_like);
					}
					
				}
				
				@Override
				public void onException(int what, Exception exception) {
					
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		
		// Taps that come too soon after the previous one are dropped, so a double tap cannot fire
		// an action twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.tv_download:
			// Songs whose isFree equals "0" download directly; any other song needs a logged-in
			// user so its purchase can be checked first.
			if (mSongInfo.isFree.equals("0")) {
				Util.download(getActivity(), mSongInfo);
			} else {
				if(PanXiaoFenApplication.getInstance().isLogin()){
					Util.queryProductIsBuy(getActivity(), mSongInfo, true);
				}else{
					CommonUI.showHintShort(getActivity(), "请登录");
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
			
		case R.id.iv_play_mode:
			// Advances the mode and names the new one in a hint; the mode icon is not changed here
			// and follows the new mode on the next refresh.
			mMusicService.checkPlayMode();
			
			String hint = "";
			switch(mMusicService.getPlayMode()){
			case MusicService.PLAY_MODE_CYCLE:
				hint = "循环播放";
				break;
				
			case MusicService.PLAY_MODE_RANDOM:
				hint = "随机播放";
				break;
				
			case MusicService.PLAY_MODE_SINGLE:
				hint = "单曲循环";
				break;
			}
			
			CommonUI.showHintShort(getActivity(), hint);
			break;
			
		case R.id.iv_pre:
			mMusicService.playPrevious(1);
			break;

		case R.id.iv_play:
			// Pausing also clears the service's playing flag. Resuming sets the flag first, then
			// calls start on a paused track and play otherwise.
			if (mMusicService.isPlaying()) {
				mMusicService.pause();
				mMusicService.setIsPlaying(false);
			} else {
				mMusicService.setIsPlaying(true);
				
				if(mMusicService.isPause())
					mMusicService.start();
				else
					mMusicService.play();
			}
			
			break;
			
		case R.id.iv_next:
			mMusicService.playNext(1);
			break;
			
		case R.id.iv_like:
			// Music lessons cannot be collected, so they stop here before the login check.
			if(mSongInfo.isMuiscLesson){
				CommonUI.showHintShort(getActivity(), "播客暂不支持收藏");
				return;
			}
			
			if(PanXiaoFenApplication.getInstance().isLogin()){
				
				collection();
				
			}else{
				CommonUI.showHintShort(getActivity(), "登录之后才能收藏");
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Posts a collect request for the current song as a song product, keyed by the user's mobile
	 * number; callers must ensure the user is logged in, since getUserInfo is used without a
	 * check.
	 */
	private void collection() {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
		params.put(HttpProtocol.FIELD_PRODUCT_ID, mSongInfo.songId);
		params.put(HttpProtocol.FIELD_PRODUCT_TYPE, HttpProtocol.PRODUCT_TYPE_SONG);
		Home.getInstance().getHomeInterfaceImpl().collection(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				// The user may have left the play screen before the reply came.
				if (getActivity() == null)
					return;
				try {
					JSONObject jo = new JSONObject(content);
					String strCode = jo.getString("code");
					// Two codes count as collected, and each shows its own hint. The id is then
					// saved to the application's collected set, so later initView and refresh
					// calls skip the server query. Any other code shows the server's desc text.
					if(!TextUtils.isEmpty(strCode) && (strCode.equals("0000") || strCode.equals("0002"))){
						
						if(strCode.equals("0000"))
							CommonUI.showHintShort(getActivity(), "收藏成功");
						else if(strCode.equals("0002"))
							CommonUI.showHintShort(getActivity(), "已收藏");

						PanXiaoFenApplication.getInstance().saveCollectedSong(mSongInfo.songId);
						View view = getView();
						ImageView img = (ImageView) view.findViewById(R.id.iv_like);
						img.setImageResource(R.drawable.icon_like_press);
					}else{
						CommonUI.showHintShort(getActivity(), jo.getString("desc"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					CommonUI.showHintShort(getActivity(), "收藏失败");
				}
			}
			
			@Override
			public void onException(int what, Exception exception) {
				if (getActivity() != null)
					CommonUI.showHintShort(getActivity(), "收藏失败");
			}
		});
	}

	/**
	 * Intentionally empty.
	 */
	@Override
	protected void onLoad() {
		
	}
}
