/*
 * Wraps one MediaPlayer to play a single audio Uri and reports each state change to an optional
 * listener. initMediaPlayer must run first. It releases any earlier player, prepares a new one
 * synchronously and sets mIsInitialized. play, seekTo, getCurrentPosition and getDuration all
 * require that flag. stop and playback errors clear it, so playing again needs a fresh
 * initMediaPlayer call, while release frees the player.
 */
package com.jaltato.hbcar.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * 音频播放器类
 * 封装MediaPlayer，提供播放、暂停、停止等功能
 */
public class AudioPlayer {
    
    private static final String TAG = "AudioPlayer";
    /**
     * Null until initMediaPlayer creates it, and null again after release.
     */
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * True only between a successful prepare and the next stop, playback error or release; pause
     * leaves it set.
     */
    private boolean mIsInitialized = false;
    private OnPlaybackListener mListener;
    
    public interface OnPlaybackListener {
        void onPlaybackStarted();
        void onPlaybackPaused();
        void onPlaybackStopped();
        void onPlaybackCompleted();
        void onError(String message);
    }
    
    public AudioPlayer(Context context) {
        // Keeps the application context rather than the caller's, so the player does not hold on
        // to an Activity passed in.
        mContext = context.getApplicationContext();
    }
    
    /**
     * 设置播放监听器
     */
    public void setOnPlaybackListener(OnPlaybackListener listener) {
        this.mListener = listener;
    }
    
    /**
     * 初始化播放器，加载音频文件
     */
    public void initMediaPlayer(Uri audioUri) {
        try {
            // Frees the player from any earlier call first, so repeated calls leave at most one
            // player alive.
            release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
            );
            mMediaPlayer.setDataSource(mContext, audioUri);
            // prepare blocks until the source is ready; an unreadable source throws IOException,
            // which the catch below reports with the flag left false.
            mMediaPlayer.prepare();
            
            mIsInitialized = true;
            
            // 设置播放完成监听
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mListener != null) {
                        mListener.onPlaybackCompleted();
                    }
                }
            });
            
            // 设置错误监听
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.e(TAG, "播放错误: what=" + what + ", extra=" + extra);
                    if (mListener != null) {
                        mListener.onError("播放失败，请检查文件是否损坏");
                    }
                    // Clearing the flag makes later play, seek and position calls do nothing until
                    // the player is set up again.
                    mIsInitialized = false;
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener as well.
                    return true;
                }
            });
            
        } catch (IOException e) {
            Log.e(TAG, "初始化MediaPlayer失败: " + e.getMessage());
            if (mListener != null) {
                mListener.onError("无法加载音频文件");
            }
            mIsInitialized = false;
        }
    }
    
    /**
     * 播放音频
     */
    public void play() {
        // The isPlaying check stops a second play call from firing onPlaybackStarted twice. After
        // stop, the cleared flag blocks start, because a stopped MediaPlayer must be prepared
        // again.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && mIsInitialized) {
            mMediaPlayer.start();
            if (mListener != null) {
                mListener.onPlaybackStarted();
            }
        }
    }
    
    /**
     * 暂停播放
     */
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (mListener != null) {
                mListener.onPlaybackPaused();
            }
        }
    }
    
    /**
     * 停止播放
     */
    public void stop() {
        // Unlike play, this runs whether or not the player is initialized, and it reports
        // onPlaybackStopped whenever a player exists.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mIsInitialized = false;
            if (mListener != null) {
                mListener.onPlaybackStopped();
            }
        }
    }
    
    /**
     * 跳转到指定位置
     */
    public void seekTo(int position) {
        if (mMediaPlayer != null && mIsInitialized) {
            mMediaPlayer.seekTo(position);
        }
    }
    
    /**
     * 获取当前播放位置（毫秒）
     */
    public int getCurrentPosition() {
        if (mMediaPlayer != null && mIsInitialized) {
            return mMediaPlayer.getCurrentPosition();
        }
        // Returns zero when there is no prepared player, so callers get a number instead of
        // calling into an unusable player.
        return 0;
    }
    
    /**
     * 获取音频总时长（毫秒）
     */
    public int getDuration() {
        if (mMediaPlayer != null && mIsInitialized) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }
    
    /**
     * 检查是否正在播放
     */
    public boolean isPlaying() {
        // Asks the player directly and ignores mIsInitialized.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }
    
    /**
     * 检查播放器是否已初始化
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }
    
    /**
     * 释放播放器资源
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cleared even when no player existed, so isInitialized reports false after any release.
        mIsInitialized = false;
    }
}
