/*
 * Shows a mini player bar for the song held by MusicService, with play/pause, next and a header
 * image that opens MusicPlayActivity. The service is fetched once at construction; if it is null
 * then, refreshView and onClick do nothing. A receiver registered in initView listens for
 * "action_musicService" broadcasts and redraws the bar on each one; it skips to the next song on
 * ERROR. clean unregisters it, and detaching from the window calls clean.
 */
package com.obvanex.panxiaofen.controller.player.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.MusicPlayActivity;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.AndroidUtils;
import com.obvanex.panxiaofen.utils.Util;

public class MusicPlayPanel extends LinearLayout implements View.OnClickListener {

    private ImageView mIvHeader;
    private TextView mTxtSongName;
    private TextView mTxtSinger;
    private ImageView mIvPlay;
    private ImageView mIvNext;

    private MusicService mMusicService;
    private AudioControlReceiver mAudioReceiver;
    private ProgressBar mPb;

    public MusicPlayPanel(Context context) {
        super(context);
        initView();
    }

    public MusicPlayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Captured only once, so a service set on the manager later is not seen by this panel.
        mMusicService = MusicPlayManager.getInstance().getMusicService();

        View view = inflate(getContext(), R.layout.view_music_play_panel, this);
        mIvHeader = (ImageView) view.findViewById(R.id.iv_header);
        mTxtSongName = (TextView) view.findViewById(R.id.txt_song_name);
        mTxtSinger = (TextView) view.findViewById(R.id.txt_singer_name);
        mIvPlay = (ImageView) view.findViewById(R.id.iv_play);
        mIvNext = (ImageView) view.findViewById(R.id.iv_next);
        mPb = (ProgressBar) view.findViewById(R.id.pb);
        mIvHeader.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        // Clicks on the panel itself also reach onClick and pass its guards, but only the three
        // ids in the switch lead to any action.
        view.setOnClickListener(this);

        IntentFilter filter = new IntentFilter("action_musicService");
        mAudioReceiver = new AudioControlReceiver();
        // Registration happens only here, so once clean has run, reattaching the same panel does
        // not listen again.
        getContext().registerReceiver(mAudioReceiver, filter);
        refreshView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clean();
    }

    public void clean(){
        // the receiver may only be unregistered once
        if (mAudioReceiver != null) {
            getContext().unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
        }
    }

    class AudioControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_musicService".equals(action)) {
                // A missing type defaults to PLAY, which just refreshes the view.
                int type = intent.getIntExtra("acton_type", MusicService.ActionType.PLAY);
                if (type == MusicService.ActionType.PLAY) {
                    refreshView();
                } else if (type == MusicService.ActionType.START) {
                    refreshView();
                } else if (type == MusicService.ActionType.PAUSE) {
                    refreshView();
                } else if (type == MusicService.ActionType.STOP) {
                    refreshView();
                } else if (type == MusicService.ActionType.ERROR && mMusicService != null) {
                    if (AndroidUtils.isNetworkAvailable(getContext())) {
                        mMusicService.playNext(1);
                    }else {
                        Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    refreshView();
                }
            }
        }
    }

    /**
     * Leaves the previous song's texts in place when the service or its current song is null.
     * While playing, the pause icon shows, but if isWaitPlay is true it is hidden in favour of the
     * progress bar; when not playing, the play icon shows and the bar is hidden.
     */
    private void refreshView() {
        if (mMusicService != null) {
            SongInfo songInfo = mMusicService.getCurPlaySong();
            if (songInfo != null) {
                mTxtSongName.setText(songInfo.getSongName());
                mTxtSinger.setText(songInfo.getSingerName());
                ImageLoader.getInstance().displayImage(songInfo.getImageUrl(), mIvHeader, Util.getOptions(R.drawable.default_mini_icon));
                if (mMusicService.isPlaying()) {
                    mIvPlay.setImageResource(R.drawable.mini_pause_drawable);
                    if (mMusicService.isWaitPlay()){
                        mIvPlay.setVisibility(GONE);
                        mPb.setVisibility(VISIBLE);
                    }else {
                        mIvPlay.setVisibility(VISIBLE);
                        mPb.setVisibility(GONE);
                    }
                } else {
                    mIvPlay.setImageResource(R.drawable.mini_play_drawable);
                    mIvPlay.setVisibility(VISIBLE);
                    mPb.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A click is dropped when there is no service or when Util.isFastDoubleClick returns true.
        if (mMusicService == null ||  Util.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_play:
                // Toggles playback: a playing service is paused and its flag cleared. Otherwise
                // the flag is set first, then start resumes a paused song and play begins one from
                // scratch.
                if (mMusicService.isPlaying()) {
                    mMusicService.pause();
                    mMusicService.setIsPlaying(false);
                } else {
                    mMusicService.setIsPlaying(true);
                    if (mMusicService.isPause()) {
                        mMusicService.start();
                    } else {
                        mMusicService.play();
                    }
                }
                break;
            case R.id.iv_next:
                mMusicService.playNext(1);
                break;
            case R.id.iv_header:
                if (mMusicService.getCurPlaySong() != null) {
                    // putExtra needs SongInfo to be Serializable or Parcelable.
                    // FLAG_ACTIVITY_NEW_TASK is required when the view's context is not an
                    // Activity.
                    Intent intent = new Intent(getContext(), MusicPlayActivity.class);
                    intent.putExtra("music_info",mMusicService.getCurPlaySong());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                break;
        }
    }
}
