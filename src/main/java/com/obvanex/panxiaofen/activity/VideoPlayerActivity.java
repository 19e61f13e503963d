/*
 * Plays one video full screen and shows its controls. initView reads a SongInfo from the intent,
 * prefers a downloaded local file over the remote URL, sets up the controls and asks for audio
 * focus. Each time the surface is created, initPlay builds a MediaPlayer and prepares it
 * asynchronously, and onPrepared calls play(). currentPosition carries the playback point across
 * onPause/onResume, rebuilt surfaces and saved instance state. isPause holds the user's pause
 * choice, so play() can end up paused. A runnable reposts itself every 200 ms to move the seek
 * bar.
 */
package com.obvanex.panxiaofen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.AndroidUtils;
import com.obvanex.panxiaofen.utils.StringUtils;
import com.obvanex.panxiaofen.utils.Util;

import java.io.IOException;
import java.util.HashMap;

public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "VideoPlayerActivity";
    /**
     * Message codes for the shared handler. They are a separate set from PLAYING/PAUSE, which are
     * button tags, so the equal values do not clash.
     */
    private static final int UPDATE_SEEKBAR = 0;
    private static final int HIDE_CONTROL = 1;
    /**
     * Tag values for btnPlay, giving the state the button toggles away from.
     */
    private static final int PLAYING = 0;
    private static final int PAUSE = 1;
    private MediaPlayer player;
    private SurfaceView surfaceView;
    /**
     * -1 means there is no saved position. Any other value is sought to the next time play()
     * starts the player, and then dropped.
     */
    private int currentPosition = -1;
    /**
     * The user's own pause choice, kept apart from pauses caused by lifecycle or audio focus.
     * onResume and focus gain only resume while it is false.
     */
    private boolean isPause;
    private TextView tvPlayTime, tvTotalTime;
    private RelativeLayout controlMenu;
    private SeekBar seekBar;
    private Button btnPlay;
    /**
     * One tick of the seek-bar loop. onResult handles UPDATE_SEEKBAR and posts this again 200 ms
     * later. Removing it with removeCallbacks is what stops the loop.
     */
    private Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(UPDATE_SEEKBAR);
        }
    };
    private SongInfo mInfo;
    private AudioManager mAudioManager;
    boolean mAudioFocus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player);
        initView();
    }

    private void initView() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested before any player exists. A later gain can then call play(), which
        // needs player to be set.
        requestAudioFocus();

        mInfo = (SongInfo) getIntent().getSerializableExtra("music_info");

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        // Playback starts only from surfaceCreated, because the player needs a display surface.
        surfaceView.getHolder().addCallback(this);

        findViewById(R.id.btn_back).setOnClickListener(this);

        btnPlay = (Button) findViewById(R.id.btn_video_play);
        btnPlay.setOnClickListener(this);
        // The button starts in PLAYING because onPrepared starts playback without waiting for a
        // tap.
        btnPlay.setTag(PLAYING);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_play_total_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int position = seekBar.getProgress();
                player.seekTo(position);
                handler.post(updateSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the loop so the thumb is not pulled back to the player position while it
                // is being dragged. rl_loading gets the same true flag as at startup, and
                // onSeekComplete sets it back with false.
                handler.removeCallbacks(updateSeekBar);
                CommonUI.setViewGone(VideoPlayerActivity.this, R.id.rl_loading, true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            }
        });
        controlMenu = (RelativeLayout) findViewById(R.id.rl_control);
        CommonUI.setViewGone(this, R.id.rl_loading, true);

        /*检测本地下载路径*/
        String localPath = Util.getLocalPath(this, mInfo.downUrl);
        if (localPath != null) {
            mInfo.setRealUrl(localPath);
        } else {
            if (!AndroidUtils.isNetworkAvailable(this)) {
                CommonUI.showHintShort(this, "请检查网络连接");
            }
        }

        /*可播放数量统计*/
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HttpProtocol.FIELD_PRODUCT_ID, mInfo.songId);
        params.put(HttpProtocol.FIELD_PRODUCT_TYPE, mInfo.workType + "");
        // A listen-count report goes out with no callback each time this activity is created.
        Home.getInstance().getHomeInterfaceImpl().sendListenCount(params, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Saved so that play() on resume seeks back to this point.
            currentPosition = player.getCurrentPosition();
            player.pause();
        }
        handler.removeCallbacks(updateSeekBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "video play --- onResume -----");
        // A player is only resumed if it exists and the user had not paused it. Before the surface
        // exists, player is null and onPrepared starts playback instead.
        if (!isPause && player != null) {
            play();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", player.getCurrentPosition());
        outState.putBoolean("isPause", isPause);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value is applied by the next play(), after the rebuilt player is prepared.
        currentPosition = savedInstanceState.getInt("position");
        isPause = savedInstanceState.getBoolean("isPause");

    }

    @Override
    public void onResult(Message msg) {
        super.onResult(msg);
        switch (msg.what) {
            case HIDE_CONTROL:
                if (controlMenu.getVisibility() == View.VISIBLE)
                    controlMenu.setVisibility(View.GONE);
                break;
            case UPDATE_SEEKBAR:
                // Moves the seek bar and the elapsed-time text to the player position, then
                // schedules the next tick.
                int position = player.getCurrentPosition();
                seekBar.setProgress(position);
                tvPlayTime.setText(StringUtils.parseTime(position));
                handler.postDelayed(updateSeekBar, 200);
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controlMenu.getVisibility() == View.GONE) {
                // Any pending hide is dropped before a new one is queued. Otherwise an older
                // message could hide the menu less than 5 seconds after this tap.
                handler.removeMessages(HIDE_CONTROL);
                controlMenu.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(HIDE_CONTROL, 5000);
            } else {
                controlMenu.setVisibility(View.GONE);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initPlay();
        Log.i(TAG, "----- surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "----- surfaceDestroyed");
    }

    private void initPlay() {
        // A player built for an earlier surface is released; the new one goes on from its position.
        if (player != null) {
            currentPosition = player.getCurrentPosition();
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The surface is attached before prepareAsync, so the video is drawn on the current
        // surface.
        player.setDisplay(surfaceView.getHolder());
        try {
            // realUrl, such as the local path set in initView, wins over downUrl whenever it is
            // non-empty.
            if (!TextUtils.isEmpty(mInfo.getRealUrl())) {
                player.setDataSource(mInfo.getRealUrl());
            } else {
                player.setDataSource(mInfo.downUrl);
            }
            // Exceptions from setDataSource or prepareAsync are only printed. In that case no
            // onPrepared call follows.
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_video_play:
                // The tag names the current state, so a tap in PLAYING pauses and a tap in PAUSE
                // plays.
                int flag = (Integer) v.getTag();
                if (flag == PLAYING) {
                    btnPlay.setTag(PAUSE);
                    pause();
                    isPause = true;
                } else {
                    btnPlay.setTag(PLAYING);
                    // isPause is cleared before play(). If it were still true, play() would pause
                    // again at once.
                    isPause = false;
                    play();
                }
                break;
        }
    }

    /**
     * Pausing leaves the controls visible and cancels their auto-hide, so they stay up until
     * playback resumes.
     */
    private void pause() {
        player.pause();
        btnPlay.setBackgroundResource(R.drawable.icon_video_play);
        handler.removeCallbacks(updateSeekBar);
        if (controlMenu.getVisibility() == View.GONE) {
            controlMenu.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(HIDE_CONTROL);
    }

    private void play() {
        // start() comes before seekTo, and a saved position is used once and then cleared. With
        // isPause true, for example after a restore or a surface rebuild, the player starts, seeks
        // and then ends paused through pause().
        player.start();
        if (currentPosition != -1) {
            player.seekTo(currentPosition);
            currentPosition = -1;
        }
        btnPlay.setBackgroundResource(R.drawable.icon_video_pause);
        handler.post(updateSeekBar);
        handler.sendEmptyMessageDelayed(HIDE_CONTROL, 5000);
        if (isPause) {
            pause();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Every error, MEDIA_ERROR_UNKNOWN too (network and decode failures come as it), shows
        // the dialog. Returning true marks it handled, so onCompletion is not triggered by it.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("播放出错").setMessage("视频播放出错")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();

        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Clears rl_loading with false after a seek, as onPrepared does after loading.
        CommonUI.setViewGone(this, R.id.rl_loading, false);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        play();
        CommonUI.setViewGone(this, R.id.rl_loading, false);
        // The duration in ms becomes both the total-time label and the seek-bar max, which matches
        // the ms positions set in onResult.
        tvTotalTime.setText(StringUtils.parseTime(mp.getDuration()));
        seekBar.setMax(mp.getDuration());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(updateSeekBar);
        // The tag is set to PAUSE so the next tap on the button calls play().
        btnPlay.setTag(PAUSE);
        btnPlay.setBackgroundResource(R.drawable.icon_video_play);
        seekBar.setProgress(0);
        tvPlayTime.setText(StringUtils.parseTime(0L));
    }

    @Override
    protected void onDestroy() {
        // Removes any queued UPDATE_SEEKBAR message and releases the player, so no tick runs
        // against a released player.
        handler.removeMessages(UPDATE_SEEKBAR);
        if (player != null) {
            player.release();
        }
        abandonAudioFocus();
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Playback paused by a transient loss resumes on gain, unless the user had paused or
            // the screen is not in front.
            case AudioManager.AUDIOFOCUS_GAIN:// 长时间请求焦点 如：播放媒体
                Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                mAudioFocus = true;
                if (!isPause && hasWindowFocus()) play();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:// 暂时失去焦点
                Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                mAudioFocus = false;
                // pause() leaves isPause unchanged, so the gain branch can resume this playback.
                // Focus changes other than these two are ignored.
                pause();
                break;
        }
    }

    private void requestAudioFocus() {
        Log.v(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            // A transient gain on the music stream is requested. The mAudioFocus flag stops a
            // second request while focus is held.
            int result = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                Log.e(TAG, "AudioManager request Audio Focus result = "
                        + result);
            }
        }
    }

    private void abandonAudioFocus() {
        Log.v(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Focus is only given up when it is held, and the flag is cleared so a later request can
        // go ahead.
        if (mAudioFocus) {
            mAudioManager.abandonAudioFocus(this);
            mAudioFocus = false;
        }
    }

}
