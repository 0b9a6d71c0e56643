// Stand-in for RxFFmpeg's runner (io.microshow.rxffmpeg.RxFFmpegInvoke), which no package registry serves
// (the real one runs a native ffmpeg). Plain stand-in for audio/RxFFmpegManager.java: running a command
// copies its input file (after "-i") to its output file (the last argument) on a worker thread; the
// subscriber gets progress and finish, onError when the input is missing, onCancel after onCancel().
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RxFFmpegInvoke {
    private static RxFFmpegInvoke instance;
    private volatile boolean cancelled;

    public static synchronized RxFFmpegInvoke getInstance() {
        if (instance == null) {
            instance = new RxFFmpegInvoke();
        }
        return instance;
    }

    /** What runCommandRxJava returns: the command starts when a subscriber is given. */
    public interface Command {
        void subscribe(RxFFmpegSubscriber subscriber);
    }

    public Command runCommandRxJava(final String[] command) {
        return subscriber -> {
            cancelled = false;
            new Thread(() -> run(command, subscriber), "rxffmpeg-standin").start();
        };
    }

    public void onCancel() {
        cancelled = true;
    }

    private void run(String[] command, RxFFmpegSubscriber subscriber) {
        String in = null;
        for (int i = 0; i + 1 < command.length; i++) {
            if ("-i".equals(command[i])) {
                in = command[i + 1];
            }
        }
        String out = command.length > 0 ? command[command.length - 1] : null;
        File input = in == null ? null : new File(in);
        if (input == null || !input.isFile() || out == null) {
            subscriber.onError("input file not found: " + in);
            return;
        }
        long total = Math.max(1, input.length());
        long done = 0;
        byte[] buf = new byte[8192];
        try (InputStream is = new FileInputStream(input); OutputStream os = new FileOutputStream(out)) {
            int n;
            while ((n = is.read(buf)) > 0) {
                if (cancelled) {
                    subscriber.onCancel();
                    return;
                }
                os.write(buf, 0, n);
                done += n;
                subscriber.onProgress((int) (done * 100 / total), done);
            }
        } catch (IOException e) {
            subscriber.onError(e.getMessage());
            return;
        }
        subscriber.onFinish();
    }
}
