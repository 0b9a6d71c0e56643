// Stand-in for RxFFmpeg's command builder (io.microshow.rxffmpeg.RxFFmpegCommandList), which no package
// registry serves. Only what audio/RxFFmpegManager.java calls: append() and build().
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {
    public RxFFmpegCommandList append(String s) {
        add(s);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
