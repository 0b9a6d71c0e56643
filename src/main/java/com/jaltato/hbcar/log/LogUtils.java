/*
 * Static logging facade. Most overloads find the calling frame on the stack, prefix the message
 * with that frame's class, method and line, and send it either to a pluggable CustomLogger or to
 * android.util.Log. File output is off until initFileLog turns on both save switches. From then
 * on, each saved line is queued as a task on a single low-priority background thread. That thread
 * drains the queue in FIFO order and appends each line to a file under dir. Callers never block on
 * disk I/O, and a failed write only loses that line.
 */
package com.jaltato.hbcar.log;

import android.content.Context;
import android.util.Log;

import com.jaltato.hbcar.utils.TimeTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LogUtils {
    // 是否允许输出log
    public static boolean allowD = true;
    /**
     * These flags, together with allowD above, gate only the message and message-plus-Throwable
     * overloads of their own level. The (tag, msg) overloads, logByPackage and logByTag ignore
     * them.
     */
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;
    private static boolean DebugLog = false;

    // 外界可以自定义log标签, 方便查看控制台log
    public static String customTagPrefix = "HBCar";
    // 自定义log输出
    public static CustomLogger customLogger;

    /**
     * Public switch read only by the (tag, msg) overloads. initFileLog sets it, and outside code
     * may also toggle it directly.
     */
    public static boolean isSaveFile;

    /**
     * Gates file saving for the caller-tagged overloads. Only initFileLog turns it on, so those
     * overloads never write files before that call.
     */
    private static boolean isSaveFile_old;// 保存文件
    /**
     * SimpleDateFormat is not thread-safe. Here it is only used inside queued tasks, and all of
     * those run on the single logger thread.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Read when each task runs, not when the task is queued. initFileLog replaces the default, so
     * if isSaveFile is set true without initFileLog, lines go under "/cmdhblog".
     */
    private static String dir = "/cmdhblog";
    /**
     * Every queued task overwrites this value before use, so the initial value is never written
     * to.
     */
    private static String mSavedPath = dir + "/cmdLog_hebu_app.log";

    private LogUtils() {
    }

    /**
     * When customLogger is set, this interface receives every call that the caller-tagged
     * overloads, logByPackage and logByTag would otherwise pass to android.util.Log. The (tag,
     * msg) overloads bypass it, and file saving happens independently of it.
     */
    public interface CustomLogger {

        void d(String tag, String content);

        void d(String tag, String content, Throwable tr);

        void e(String tag, String content);

        void e(String tag, String content, Throwable tr);

        void i(String tag, String content);

        void i(String tag, String content, Throwable tr);

        void v(String tag, String content);

        void v(String tag, String content, Throwable tr);

        void w(String tag, String content);

        void w(String tag, String content, Throwable tr);

        void w(String tag, Throwable tr);

        void wtf(String tag, String content);

        void wtf(String tag, String content, Throwable tr);

        void wtf(String tag, Throwable tr);

    }

    /**
     * Ignores the caller and returns the current customTagPrefix. Changing the prefix therefore
     * retags every later log call.
     */
    private static String generateTag(StackTraceElement caller) {
        return customTagPrefix;
    }

    // 拼装msg，标注出log所在的类名，方法和行数，方便点击。
    private static String generateLogPosInfo(StackTraceElement caller, String msg) {
        String clazz = caller.getClassName();
        // A class name without a dot gives lastIndexOf -1, so substring starts at 0 and the whole
        // name is kept. A nested class keeps its "Outer$Inner" form.
        clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
        String result = "<<--%s.%s(L:%d)-->> : %s";
        result = String.format(result, clazz, caller.getMethodName(), caller.getLineNumber(), msg);

        return result;
    }

    // 取调用 LogUtils 方法的那一层栈帧
    public static StackTraceElement getCallerStackTraceElement() {
        // The index is fixed. It points at user code only when this method is called directly from
        // a public LogUtils method that user code called directly. Any extra wrapper frame shifts
        // it, and so does calling this method from outside.
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * Pattern shared by the leveled overloads: check the allow flag, tag and position the message,
     * send it to customLogger or Log, then queue a file line only if isSaveFile_old is set.
     */
    public static void d(String msg) {
        if (!allowD) return;
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.d(tag, resultMsg);
        else
            Log.d(tag, resultMsg);
        if (isSaveFile_old)
            saveLog("d", tag, resultMsg, customTagPrefix);
    }

    /**
     * Uses the package name as the tag. Ignores the allow flags, and never saves to a file.
     */
    public static void logByPackage(Context context, String msg) {
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = context.getPackageName();
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.d(tag, resultMsg);
        else
            Log.d(tag, resultMsg);
    }

    /**
     * Like logByPackage, but with a caller-supplied tag; it is also never saved to a file.
     */
    public static void logByTag(String tag, String msg) {
        final StackTraceElement caller = getCallerStackTraceElement();
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.d(tag, resultMsg);
        else
            Log.d(tag, resultMsg);
    }

    public static void d(String msg, Throwable tr) {
        if (!allowD) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.d(tag, resultMsg, tr);
        else
            Log.d(tag, resultMsg, tr);
        if (isSaveFile_old)
            saveLog("d", tag, resultMsg, customTagPrefix);
    }

    public static void e(String msg) {
        if (!allowE) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.e(tag, resultMsg);
        else
            Log.e(tag, resultMsg);
        if (isSaveFile_old)
            saveLog("e", tag, resultMsg, customTagPrefix);
    }

    public static void e(String msg, Throwable tr) {
        if (!allowE) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.e(tag, resultMsg, tr);
        else
            Log.e(tag, resultMsg, tr);
        if (isSaveFile_old)
            saveLog("e", tag, resultMsg, customTagPrefix);
    }

    public static void i(String msg) {
        if (!allowI) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.i(tag, resultMsg);
        else
            Log.i(tag, resultMsg);
        if (isSaveFile_old)
            saveLog("i", tag, resultMsg, customTagPrefix);
    }

    public static void i(String msg, Throwable tr) {
        if (!allowI) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.i(tag, resultMsg, tr);
        else
            Log.i(tag, resultMsg, tr);
        if (isSaveFile_old)
            saveLog("i", tag, resultMsg, customTagPrefix);
    }

    public static void v(String msg) {
        if (!allowV) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.v(tag, resultMsg);
        else
            Log.v(tag, resultMsg);
        if (isSaveFile_old)
            saveLog("v", tag, resultMsg, customTagPrefix);
    }

    public static void v(String msg, Throwable tr) {
        if (!allowV) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.v(tag, resultMsg, tr);
        else
            Log.v(tag, resultMsg, tr);
        if (isSaveFile_old)
            saveLog("v", tag, resultMsg, customTagPrefix);
    }

    public static void w(String msg) {
        if (!allowW) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.w(tag, resultMsg);
        else
            Log.w(tag, resultMsg);
        if (isSaveFile_old)
            saveLog("w", tag, resultMsg, customTagPrefix);
    }

    public static void w(String msg, Throwable tr) {
        if (!allowW) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.w(tag, resultMsg, tr);
        else
            Log.w(tag, resultMsg, tr);
        if (isSaveFile_old)
            saveLog("w", tag, resultMsg, customTagPrefix);
    }

    /**
     * Carries no message or position info and is never saved to a file. The wtf overloads below
     * are not saved either.
     */
    public static void w(Throwable tr) {
        if (!allowW) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        if (customLogger != null)
            customLogger.w(tag, tr);
        else
            Log.w(tag, tr);
    }

    public static void wtf(String msg) {
        if (!allowWtf) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.wtf(tag, resultMsg);
        else
            Log.wtf(tag, resultMsg);
    }

    public static void wtf(String msg, Throwable tr) {
        if (!allowWtf) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        String resultMsg = generateLogPosInfo(caller, msg);
        if (customLogger != null)
            customLogger.wtf(tag, resultMsg, tr);
        else
            Log.wtf(tag, resultMsg, tr);

    }

    public static void wtf(Throwable tr) {
        if (!allowWtf) return;
        final StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        if (customLogger != null)
            customLogger.wtf(tag, tr);
        else
            Log.wtf(tag, tr);

    }

    /**
     * Puts log files in a "CmdLog" folder beside the external cache directory, and turns on both
     * save switches.
     */
    public static void initFileLog(Context context) {
        dir = context.getExternalCacheDir().getParent() + "/CmdLog/";
        isSaveFile = true;
        isSaveFile_old = true;
        DebugLog = true;
    }

    /**
     * Does nothing unless isSaveFile is set. It then logs through Log directly, ignoring allowI
     * and customLogger, and saves the raw msg without position info.
     */
    public static void i(String tag, String msg) {
        if (isSaveFile) {
            Log.i(tag, msg);
            saveLog("i", tag, msg, customTagPrefix);
        }
    }

    public static void d(String tag, String msg) {
        if (isSaveFile) {
            Log.d(tag, msg);
            saveLog("d", tag, msg, customTagPrefix);
        }
    }

    /**
     * Always reaches Log.e, whatever the flags are. The file line is added only when isSaveFile is
     * set.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        if (isSaveFile) {
            saveLog("e", tag, msg, customTagPrefix);
        }
    }


    /**
     * Only queues the line and returns at once. The first call creates the logger thread.
     */
    private static void saveLog(String kye, String tag, String str, String customTag) {
        LoggerThread.getInstance().write(kye, tag, str, customTag);
    }

    /**
     * A single-consumer queue: caller threads add tasks, and one background thread runs them in
     * order.
     */
    private static class LoggerThread {
        private boolean isRunning;
        /**
         * The synchronized list makes each add and remove individually atomic across the caller
         * threads and the worker thread.
         */
        private List<Runnable> taskLogList = Collections.synchronizedList(new LinkedList<Runnable>());
        private static LoggerThread instance;
        /**
         * Monitor used only for the worker's wait and the producers' notify.
         */
        private final Object locker = new Object();

        private LoggerThread() {
            initThread();
        }

        /**
         * Lazily created on the first saveLog call, so no thread exists until something is saved.
         */
        private static LoggerThread getInstance() {
            if (instance == null) {
                instance = new LoggerThread();
            }
            return instance;
        }

        /**
         * Builds a task that writes one line, and wakes the worker after queueing it.
         */
        public void write(final String key, final String tag, final String str, final String customTag) {
            taskLogList.add(new Runnable() {
                @Override
                public void run() {
                    // The file name embeds TimeTool.timestampTormat5 of the time the task runs, so
                    // lines go to whichever file that string names at that moment.
                    mSavedPath = dir + "/cmdLog_hebu_" + TimeTool.timestampTormat5(System.currentTimeMillis()) + "_" + ".log";
                    File filePath = new File(dir);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                    try {
                        StringBuilder log = new StringBuilder();
                        // Line format is "<time>:<key>:<tag>:<msg>", for example
                        // "…:e:HBCar:<<--A.b(L:3)-->> : x".
                        log.append(dateFormat.format(System.currentTimeMillis()) + ":" + key + ":" + tag + ":" + str + "\n");
                        // Opened in append mode and closed after each line, so nothing is left
                        // buffered between tasks.
                        BufferedWriter bw = new BufferedWriter(new FileWriter(mSavedPath, true));
                        bw.write(log.toString());
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Notifying after the add matters. If notify ran first, the worker could recheck an
            // empty list, wait again, and stall until the next write.
            notifyLock();
        }

        /**
         * Sets both the Android thread priority and the Java priority, ignoring any failure, so
         * logging yields to the app's other threads.
         */
        private void setLowThreadPriority() {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            } catch (Throwable e) {
            }
        }

        private void initThread() {
            isRunning = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    setLowThreadPriority();
                    // Each pass either runs one task or blocks until the list is non-empty.
                    while (isRunning) {
                        try {
                            excuteTask();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }, "ALLoggerThread_hebu").start();
        }

        /**
         * The size check runs without the lock, so the locked wait loop below rechecks emptiness.
         */
        private void excuteTask() throws InterruptedException {
            if (taskLogList.size() > 0) {
                // Removes the head, giving FIFO order. Any Throwable from the task is swallowed,
                // so one bad task cannot stop the worker.
                try {
                    Runnable runnable = taskLogList.remove(0);
                    runnable.run();
                } catch (Throwable e) {
                }
            } else {
                synchronized (locker) {
                    // The lock is held from the emptiness check until wait releases it. A
                    // producer's notify therefore cannot slip in between, and the loop also
                    // absorbs spurious wakeups.
                    while (taskLogList.isEmpty()) {
                        locker.wait();
                    }
                }
            }
        }

        private void notifyLock() {
            try {
                synchronized (locker) {
                    // Calling notify requires holding locker's monitor; without it notify throws
                    // IllegalMonitorStateException. Only the single worker ever waits.
                    locker.notify();
                }
            } catch (Throwable e) {
            }
        }

    }
}
