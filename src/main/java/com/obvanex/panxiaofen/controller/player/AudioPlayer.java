/*
 * Defines the playback contract for a song type extending SongInfo. play takes a song, the
 * transport calls move the player between the PLAY_STATE values that getPlayStatus reports, and
 * getDuration and getCurPosition give timing as long values. The nested listener interfaces mirror
 * MediaPlayer's callbacks plus a position callback, and each hands back the MediaPlayer involved.
 */
package com.obvanex.panxiaofen.controller.player;

import android.media.MediaPlayer;

import com.obvanex.panxiaofen.model.SongInfo;

public interface AudioPlayer<T extends SongInfo> {
    void play(T t);
    
    void start();
    
    void pause();
    
    void stop();
    
    void destroy();
    
    void restart();
    
    boolean isPlaying();
    
    void seek(int msec);
    
    void reset();
    
    int getPlayStatus();
    
    long getDuration();
    
    long getCurPosition();
    
    T getPlayItem();
    
    void setOnPositionChangeListener(OnPositionChangeListener l);
    
    void setOnErrorListener(OnErrorListener l);
    
    void setOnBufferingUpdateListener(OnBufferingUpdateListener l);
    
    void setOnCompletionListener(OnCompletionListener l);
    
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
    
    void setOnPreparedListener(OnPreparedListener l);
    
    /**
     * Interface fields are implicitly static and final, so these act as constants. States are
     * plain ints, and nothing here checks that a status holds one of them.
     */
    public interface PLAY_STATE {
        public static int STATE_IDLE = 0;//闲置
        public static int STATE_PREPARE = 1;//准备阶段
        public static int STATE_PLAYING = 2;//正在播放
        public static int STATE_SEEK = 3;//拖动完成
        public static int STATE_PAUSED = 4;//暂停
        public static int STATE_STOPPED = 5; //停止
    }
    
    public interface OnPositionChangeListener {
        void onPositionChangeListener(MediaPlayer player, long position);
    }
    
    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
    
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
    
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
    
    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }
    
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }
}
