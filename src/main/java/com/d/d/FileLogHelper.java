/*
 * Writes named logs in the background, and each logName gets a LogBuffer that holds its pending
 * text, its start time and a SimpleFileLog writer. log checks the level, the enabled flag and the
 * name, formats a tab-separated line, appends it to that buffer and starts the shared writer
 * thread when the writing flag is false. The thread hands each buffer's drained text to its writer
 * once a second. When the thread ends, the next log call starts a new one.
 */
package com.d.d;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileLogHelper {
    private static final String TAG = "FileLogHelper";
    /**
     * Keyed by logName; every read or change of the map happens inside synchronized (buffers).
     */
    private static Map<String, LogBuffer> buffers = new HashMap<String, LogBuffer>();
    /**
     * True while a writer thread is running; log sets it and the thread clears it when it ends.
     */
    private static Boolean writing = false;
    private static Thread writeThread;
    private static int logLevel = Log.VERBOSE;
    private static boolean enabled = true;
    // Drains every buffer into its writer once per second; stops after 60 idle rounds.
    private static Runnable writeRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.debug(TAG, "mWriteFileRunnable Start");
            int sleepSec = 0;

            while (writing && sleepSec < 60) {
                synchronized (buffers) {
                    Iterator<String> itr = buffers.keySet().iterator();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        LogBuffer logBuffer = buffers.get(key);
                        String value = logBuffer.drain();
                        if (!StringUtils.isEmpty(value)) {
                            // The write runs while the map lock is held, so every log call waits
                            // in getLogBuffer until the pass ends.
                            logBuffer.writer.log(value);
                            // Any drained text resets the idle count, so a log that gets a line
                            // every few seconds keeps the thread alive indefinitely.
                            sleepSec = 0;
                        }

                    }
                }
                try {
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.debug(TAG, "File Log sleep exception", e);
                }
                sleepSec++;
            }
            LogUtils.debug(TAG, "mWriteFileRunnable END");
            // Cleared after the loop so the next log call starts a fresh thread; text appended
            // after the last drain stays buffered until then.
            FileLogHelper.writing = false;
            writeThread = null;
        }
    };

    public static int log(int level, String tag, String logName, String msg, Throwable tr) {
        int result = -1;
        // Returns -1 without buffering when the level is below logLevel, logging is disabled, or
        // StringUtils.isEmpty reports the name empty; otherwise it returns 0.
        if (isLevelEnabled(level) && enabled && !StringUtils.isEmpty(logName)) {
            LogBuffer logBuffer = getLogBuffer(logName);
            String s = formatLine(logBuffer, levelName(level), tag, msg, tr);
            logBuffer.append(s);
            if (writing == false) {
                writing = true;
                writeThread = new Thread(writeRunnable);
                writeThread.start();
            }
            result = 0;

        }
        return result;
    }

    public static int verbose(String tag, String logName, String msg) {
        return verbose(tag, logName, msg, null);
    }

    public static int verbose(String tag, String logName, String msg, Throwable tr) {

        return log(Log.VERBOSE, tag, logName, msg, tr);
    }

    /**
     * One LogBuffer and one SimpleFileLog are created per logName and reused, so all lines of a log
     * share its start time.
     */
    private static LogBuffer getLogBuffer(String logName) {
        synchronized (buffers) {
            LogBuffer logBuffer = buffers.get(logName);
            if (logBuffer == null) {
                logBuffer = new LogBuffer(logName);
                buffers.put(logName, logBuffer);
            }
            return logBuffer;
        }
    }

    private static String formatLine(LogBuffer logBuffer, String levelName, String tag,
            String msg, Throwable tr) {
        if (logBuffer.startTime == 0) {
            logBuffer.startTime = DateUtils.getLocalTimeMillis();
        }
        long tmpTime = DateUtils.getLocalTimeMillis();
        int secondOfDay = DateUtils.getSecondOfDay();
        // Whole seconds since the buffer was created by the first use of this log name, e.g. 75
        // for a line written 75.9 s later.
        int secs = (int) ((tmpTime - logBuffer.startTime) / 1000);

        // Line layout: time (kk hours, so midnight reads 24), local second of day, elapsed
        // seconds, level letter, tag, message, then the formatted Throwable, ending in "\r\n".
        String t = DateUtils.getTimeString() + "\t" + secondOfDay + "\t" + secs + "\t" + levelName
                + "\t" + tag + "\t" + msg;
        if (tr != null) {
            t += AppException.formatThrowable(tr);
        }
        t += "\r\n";
        return t;
    }

    public static void setLogLevel(int logLevel) {
        // Levels below this value are dropped; e.g. Log.INFO drops V and D lines but keeps I, W
        // and E.
        FileLogHelper.logLevel = logLevel;
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.info(TAG, "setEnable=" + enabled);
        // Disabling stops new lines only; text already buffered is still drained while a writer
        // thread runs.
        FileLogHelper.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static int debug(String tag, String logName, String msg) {
        return debug(tag, logName, msg, null);
    }

    public static int debug(String tag, String logName, String msg, Throwable tr) {
        return log(Log.DEBUG, tag, logName, msg, tr);
    }

    public static int info(String tag, String logName, String msg) {
        return info(tag, logName, msg, null);
    }

    public static int info(String tag, String logName, String msg, Throwable tr) {
        return log(Log.INFO, tag, logName, msg, tr);
    }

    public static int warn(String tag, String logName, String msg) {
        return warn(tag, logName, msg, null);
    }

    public static int warn(String tag, String logName, String msg, Throwable tr) {
        return log(Log.WARN, tag, logName, msg, tr);
    }

    public static int error(String tag, String logName, String msg) {
        return error(tag, logName, msg, null);
    }

    public static int error(String tag, String logName, String msg, Throwable tr) {
        return log(Log.ERROR, tag, logName, msg, tr);
    }

    private static boolean isLevelEnabled(int level) {
        return level >= logLevel;
    }

    private static String levelName(int level) {
        // Levels outside the five listed ones, such as Log.ASSERT, are written with U.
        if (level == Log.VERBOSE)
            return "V";
        else if (level == Log.DEBUG)
            return "D";
        else if (level == Log.INFO)
            return "I";
        else if (level == Log.WARN)
            return "W";
        else if (level == Log.ERROR)
            return "E";
        else
            return "U";
    }

    /**
     * Holds one log's pending text; append and drain both lock the StringBuilder, so lines added
     * during a drain go to the next pass.
     */
    private static class LogBuffer {
        public String tag;
        public long startTime = 0;
        public StringBuilder buffer;
        public SimpleFileLog writer;

        public LogBuffer(String tag) {
            this.tag = tag;
            this.buffer = new StringBuilder();
            this.startTime = DateUtils.getLocalTimeMillis();
            this.writer = new SimpleFileLog(tag);
        }

        public String drain() {
            String s;
            synchronized (buffer) {
                s = buffer.toString();
                buffer.setLength(0);
            }
            return s;
        }

        public void append(String line) {
            synchronized (buffer) {
                buffer.append(line);
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by tag, the log name, alone.
            if (o == null) {
                return false;
            } else {
                LogBuffer other = (LogBuffer) o;
                return tag.equals(other.tag);
            }
        }
    }

}
