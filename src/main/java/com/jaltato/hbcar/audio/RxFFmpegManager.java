/*
 * Cuts a time range of audio out of a media file by building and running ffmpeg commands through
 * the RxFFmpeg library, and reads duration, MIME type, bitrate and sample rate from a URI with
 * MediaMetadataRetriever. One instance, obtained from getInstance, wraps the library's shared
 * RxFFmpegInvoke. trimAudio starts a command and reports back through the caller's subscriber, and
 * cancelTask cancels through the same invoker. formatTime turns second counts into the
 * HH:MM:SS.mmm strings the command needs.
 */
package com.jaltato.hbcar.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

/**
 * 裁剪管理类
 */
public class RxFFmpegManager {
    private static final String TAG = RxFFmpegManager.class.getSimpleName();
    private static RxFFmpegManager instance;
    private RxFFmpegInvoke mRxFFmpegInvoke;

    /**
     * The context is not stored; only the shared RxFFmpegInvoke is fetched.
     */
    private RxFFmpegManager(Context context) {
        mRxFFmpegInvoke = RxFFmpegInvoke.getInstance();
    }

    /**
     * Creates the instance once under the class lock, and later calls return that first instance
     * whatever context they pass.
     */
    public static synchronized RxFFmpegManager getInstance(Context context) {
        if (instance == null) {
            instance = new RxFFmpegManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 裁剪
     *
     * @param videoIn 原视频路径
     * @param audioOut 裁剪后视频路径
     */
    @SuppressWarnings("all")
    public void trimAudio(String videoIn, String audioOut, final float start, final float duration, int cutterType, RxFFmpegSubscriber rxFFmpegSubscriber) {

        // The old output file is deleted and missing parent folders are created before the command
        // runs, since no -y flag is passed and ffmpeg does not create directories itself.
        File file = new File(audioOut);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        File folderFile = file.getParentFile();
        if (folderFile != null && !folderFile.exists()) {
            folderFile.mkdirs();
        }

        // start and duration are in seconds and become timestamps here, for example 65.25 gives
        // 00:01:05.250.
        String startTime = formatTime(start);
        String durTime = formatTime(duration);
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(videoIn);
        cmdlist.append("-ss");
        cmdlist.append(startTime);

        cmdlist.append("-t");
        cmdlist.append(durTime);
        cmdlist.append("-vn");

        // Type 1 copies the audio stream without re-encoding. Any other value re-encodes to MP3 at
        // 64 kbps, 44100 Hz, mono.
        if (cutterType == 1) {//快速
            cmdlist.append("-acodec");
            cmdlist.append("copy");
        } else {//精准
            cmdlist.append("-codec:a");
            cmdlist.append("libmp3lame");
            //音频比特率控制
            cmdlist.append("-b:a");
            cmdlist.append("64K");
            cmdlist.append("-ar");
            cmdlist.append("44100");
            cmdlist.append("-ac");
            cmdlist.append("1");
        }

        cmdlist.append(audioOut);

        // Progress, completion and errors reach the caller only through the subscriber, since this
        // method returns nothing.
        mRxFFmpegInvoke.runCommandRxJava(cmdlist.build())
                .subscribe(rxFFmpegSubscriber);
    }

    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    private String formatTime(float time) {
        // Worked example for 3725.5: hour 1, remainder 125.5 gives minute 2, then 5.5 gives second
        // 5 and mm 500, so the result is 01:02:05.500; milliseconds are truncated, not rounded.
        int hour = (int) (time / (float) 3600);
        float last = time % 3600;
        int minute = (int) (last / (float) 60);
        last = last % 60;
        int second = (int) last;
        int mm = (int) ((last - second) * 1000);
        return String.format("%02d:%02d:%02d.%03d", hour, minute, second, mm);
    }

    public AudioInfo getAudioInfo(Uri audioUrl,Context context){
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        AudioInfo info=new AudioInfo();
        try {
            // A failure in any step jumps to the catch, and the info comes back with only the
            // fields set so far. A missing sample rate makes Integer.valueOf throw, so that field
            // stays unset.
            mRetriever.setDataSource(context, audioUrl);
            String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);    // 播放时长单位为毫秒
            if (null!=duration){
                info.setDuration(Long.parseLong(duration));
            }
            info.setMimeType(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)); // 音乐 MIME 类型
            String bitrate = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);        // 音乐数据的码率
            if (null!=bitrate){
                info.setBitrate(Integer.parseInt(bitrate));
            }
            info.setSampleRate(Integer.valueOf(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE))); // 获取音频的采样率
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release() throws IOException since API 29
            try {
                mRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 取消任务
     */
    public void cancelTask() {
        // Cancels through the same shared invoker that trimAudio runs commands on.
        if (mRxFFmpegInvoke != null) {
            mRxFFmpegInvoke.onCancel();
        }
    }
}
