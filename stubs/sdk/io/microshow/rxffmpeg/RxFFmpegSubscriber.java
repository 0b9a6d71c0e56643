// Stand-in for RxFFmpeg's result subscriber (io.microshow.rxffmpeg.RxFFmpegSubscriber), which no package
// registry serves. The stand-in RxFFmpegInvoke reports progress, finish, cancel or error to it.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    public abstract void onFinish();

    /** progress in percent, progressTime in microseconds of output written (here: bytes copied). */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
