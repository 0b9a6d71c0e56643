/*
 * Declares one nested callback reporting file state, progress and a message.
 */
package com.jaltato.hbcar.interfaces;

public interface HBCustomListenner {
    interface FeilCustomListenner {
        // status 0 下载进度  1 完成；  2，其它 ..
        void FileUpState(int status,int process, String msg);
    }
}
