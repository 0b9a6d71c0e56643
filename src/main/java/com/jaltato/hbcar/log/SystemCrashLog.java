/*
 * Installs a process-wide uncaught-exception handler that appends the time, thread name and stack
 * trace to a crash_<time>.log file under CmdLog, then passes the exception on to the handler
 * installed before it.
 */
package com.jaltato.hbcar.log;

import android.content.Context;

import com.jaltato.hbcar.utils.TimeTool;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 崩溃日志：未捕获异常的堆栈写到 LogUtils 日志旁边（CmdLog 目录），再交给原来的处理器
 */
public class SystemCrashLog {

    public static void init(Context context) {
        final String dir = context.getExternalCacheDir().getParent() + "/CmdLog/";
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Write errors are swallowed so the previous handler still runs; calling init
                // twice would chain two writers and log each crash twice.
                try {
                    new File(dir).mkdirs();
                    long now = System.currentTimeMillis();
                    PrintWriter pw = new PrintWriter(new FileWriter(dir + "crash_" + TimeTool.timestampTormat5(now) + ".log", true));
                    pw.println(TimeTool.SYtimestampTormat(now) + " thread:" + t.getName());
                    e.printStackTrace(pw);
                    pw.close();
                } catch (Exception ignored) {
                }
                // Without a previous handler nothing further happens after logging.
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
