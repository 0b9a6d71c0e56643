package com.jaltato.hbcar.audio;

/**
 * Duration, MIME type, bit rate and sample rate of an audio file (RxFFmpegManager.getAudioInfo).
 */
public class AudioInfo {
    /**
     * A plain holder filled by setters. No value is checked or converted.
     */
    private long duration;
    private String mimeType;
    private int bitrate;
    private int sampleRate;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
