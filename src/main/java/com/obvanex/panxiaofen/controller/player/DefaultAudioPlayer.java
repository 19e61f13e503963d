/*
 * Plays one SongInfo at a time on a single Android MediaPlayer and keeps its own play status
 * alongside it. play resets or recreates the MediaPlayer, sets the song's URL and prepares it
 * asynchronously. The internal prepared callback then calls start, which marks the status as
 * playing and, if a position listener is set, begins a Handler loop that reports the position
 * every 10 ms. The other MediaPlayer callbacks are forwarded to the listeners set through the
 * setters, except that unknown errors stop playback instead. pause, stop and destroy end the
 * position loop, and after destroy the next play builds a new MediaPlayer.
 */
package com.obvanex.panxiaofen.controller.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obvanex.panxiaofen.model.SongInfo;

import java.io.IOException;
import java.util.TimerTask;

public class DefaultAudioPlayer implements AudioPlayer<SongInfo> {
    private static final String TAG = "DefaultAudioPlayer";
    /**
     * Delay in milliseconds between position reports, so about a hundred callbacks a second while
     * playing.
     */
    private static final int POSITION_SCHEDULE = 10;
    
    private OnBufferingUpdateListener mInBufferingUpdateListener;
    
    private OnPositionChangeListener mInPositionChangeListener;
    
    private OnCompletionListener mInCompletionListener;
    
    private OnSeekCompleteListener mInSeekCompleteListener;
    
    private OnPreparedListener mInPreparedListener;
    
    private OnErrorListener mInOnErrorListener;
    
    private SongInfo mSongInfo;
    
    private MediaPlayer mPlayer;
    
    /**
     * Holds one of the PLAY_STATE values. start, pause, seek and destroy decide what to do from
     * this field, not from the MediaPlayer.
     */
    private int mPlayStatus;
    
    /**
     * Stays -1 until the first onPrepared. play does not clear it, so between play and onPrepared
     * it still holds the previous song's duration.
     */
    private int mDuration = -1;
    
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the player. The
     * position loop runs on that thread, which must have a Looper.
     */
    private Handler mHandler = new Handler();
    
    private Runnable mPositionUpdateRunnable = new Runnable() {
        
        @Override
        public void run() {
            // The loop reads the listener field on every tick, so a new listener is used at once
            // and a null listener ends the loop, since nothing reposts it.
            if (mInPositionChangeListener != null) {
                // Removing before reposting keeps at most one pending copy of this loop.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, POSITION_SCHEDULE);
                mInPositionChangeListener.onPositionChangeListener(mPlayer,
                        getCurPosition());
            }
        }
    };
    
    private void startTimer() {
        // Clearing first means repeated start calls never run two loops at once.
        mHandler.removeCallbacks(mPositionUpdateRunnable);
        mHandler.post(mPositionUpdateRunnable);
    }
    
    private void pauseTimer() {
        mHandler.removeCallbacks(mPositionUpdateRunnable);
    }
    
    private android.media.MediaPlayer.OnPreparedListener mPreparedListener = new android.media.MediaPlayer.OnPreparedListener () {
        
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "audio onPrepared");
            // On this not-playing path, start's status check decides whether playback actually
            // begins, and the duration is recorded only here.
            if (!mPlayer.isPlaying()) {
                start();
                mDuration = mPlayer.getDuration();
            }
            // The outside listener is told after start has run, so when start acted it already
            // sees the playing status.
            if (mInPreparedListener != null) {
                mInPreparedListener.onPrepared(mp);
            }
        }
    };

    private android.media.MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new android.media.MediaPlayer.OnSeekCompleteListener() {

        public void onSeekComplete(MediaPlayer mp) {
            if (mInSeekCompleteListener != null) {
                mInSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private android.media.MediaPlayer.OnCompletionListener mCompletionListener = new android.media.MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "audio onCompletion");
            if (mInCompletionListener != null) {
                mInCompletionListener.onCompletion(mp);
            }
        }
    };
    
    private android.media.MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new android.media.MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mInBufferingUpdateListener != null) {
                mInBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };
    
    private android.media.MediaPlayer.OnErrorListener mErrorListener = new android.media.MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "audio onError");
            switch (what) {
                // Unknown errors stop playback and are not passed to the outside error listener.
                // Every other error code is forwarded, and stop is not called for it.
                case MediaPlayer.MEDIA_ERROR_UNKNOWN://未知错误
                    stop();
                    break;
                default:
                    if (mInOnErrorListener != null) {
                        mInOnErrorListener.onError(mp, what, extra);
                    }
                    break;
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion callback.
            return true;
        }
    };

    
    public DefaultAudioPlayer() {
        mPlayStatus = PLAY_STATE.STATE_IDLE;
        mPlayer = new MediaPlayer();
    }
    
    @Override
    public void play(SongInfo t) {
        // t must not be null, because its URLs are read below. The song is recorded before setup,
        // so getPlayItem returns it even if setup throws.
        this.mSongInfo = t;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            // reset returns a reused MediaPlayer to the idle state, which setDataSource requires.
            mPlayer.reset();
        }
        
        try {
            // The real URL wins when it is non-empty; otherwise the listen URL is used.
            if (!TextUtils.isEmpty(t.getRealUrl())) {
                mPlayer.setDataSource(t.getRealUrl());
            } else {
                mPlayer.setDataSource(t.getListenUrl());
            }
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mPlayer.setOnCompletionListener(mCompletionListener);
            mPlayer.setOnErrorListener(mErrorListener);
            // If setDataSource or a setter throws, this line is skipped and the earlier status
            // stays. The exceptions below are only printed, never rethrown.
            mPlayStatus = PLAY_STATE.STATE_PREPARE;
            mPlayer.prepareAsync();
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
    public void start() {
        // PREPARE is accepted so that onPrepared can start the song. Idle and stopped players are
        // left alone, so after stop a new play is needed.
        if (mPlayer != null && (mPlayStatus == PLAY_STATE.STATE_PAUSED 
                || mPlayStatus == PLAY_STATE.STATE_PLAYING
                || mPlayStatus == PLAY_STATE.STATE_PREPARE)) {
            mPlayer.start();
            mPlayStatus = PLAY_STATE.STATE_PLAYING;
            // Without a position listener no loop starts; a listener set later starts the loop
            // only at the next start.
            if (mInPositionChangeListener != null) {
                startTimer();
            }
        }
    }

    @Override
    public void pause() {
        // Only a playing song pauses: MediaPlayer rejects pause while preparing or stopped, and a
        // paused status would let onPrepared or a later start run in those states.
        if (mPlayer != null && mPlayStatus == PLAY_STATE.STATE_PLAYING) {
            mPlayStatus = PLAY_STATE.STATE_PAUSED;
            mPlayer.pause();
            pauseTimer();
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            // Unlike pause, stop is sent in any status. play's reset makes the player usable again
            // afterwards.
            mPlayStatus = PLAY_STATE.STATE_STOPPED;
            mPlayer.stop();
            pauseTimer();
        }
    }

    @Override
    public void destroy() {
        if (mPlayer != null) {
            // MediaPlayer rejects stop while idle or preparing; release alone ends it then.
            if (mPlayStatus != PLAY_STATE.STATE_IDLE && mPlayStatus != PLAY_STATE.STATE_PREPARE) {
                mPlayer.stop();
            }
            mPlayStatus = PLAY_STATE.STATE_STOPPED;
            pauseTimer();
            mPlayer.release();
            // Nulling the field lets play build a fresh MediaPlayer and makes getCurPosition
            // return 0.
            mPlayer = null;
        }
    }

    @Override
    public void restart() {
    }

    @Override
    public boolean isPlaying() {
        // A song still preparing counts as playing, so callers see playback as under way before
        // any audio begins.
        return mPlayer != null && (mPlayer.isPlaying() || mPlayStatus == PLAY_STATE.STATE_PREPARE);
    }

    @Override
    public void seek(int msec) {
        if (mPlayer != null) {
            int seekPosition = msec;
            // Clamps the target into 0..mDuration: with a 3000 ms song, 5000 seeks to 3000 and -20
            // seeks to 0. The seek is issued only while playing or paused.
            if (msec < 0) {
                seekPosition = 0;
            }
            if (msec > mDuration) {
                seekPosition = mDuration;
            }
            if (mPlayStatus == PLAY_STATE.STATE_PLAYING || mPlayStatus == PLAY_STATE.STATE_PAUSED) {
              mPlayer.seekTo(seekPosition);
            }
            
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public int getPlayStatus() {
        return mPlayStatus;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public long getCurPosition() {
        // Returns 0 when no player exists, as after destroy.
        return mPlayer != null ? (long)mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public SongInfo getPlayItem() {
        return mSongInfo;
    }

    @Override
    public void setOnPositionChangeListener(OnPositionChangeListener l) {
        // The running loop picks this up on its next tick. A loop that is not running is only
        // started by start.
        this.mInPositionChangeListener = l;
        
    }

    private TimerTask createTimerTask() {
        TimerTask timeTask = new TimerTask() {
            @Override
            public void run() {
                if (mInPositionChangeListener != null) {
                    mInPositionChangeListener.onPositionChangeListener(mPlayer, getCurPosition());
                }
            }
        };
        
        return timeTask;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        this.mInBufferingUpdateListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        this.mInCompletionListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        this.mInSeekCompleteListener = l;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        this.mInPreparedListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        this.mInOnErrorListener = l;
    }
}
