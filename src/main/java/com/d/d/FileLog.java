/*
 * Buffers log lines for each instance and writes them from a background thread to a dated text
 * file on external storage. Each level method checks the level, may echo to logcat, then hands a
 * line to appendLog. appendLog timestamps the line, adds it to the shared StringBuilder and starts
 * the writer thread when none is marked running. That thread copies the buffer into the file once
 * a second for up to 30 rounds, then clears writing so that the next appendLog starts a new
 * thread.
 */
package com.d.d;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog {
	
	private final String TAG = "FileLog";
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm:ss.SSS", Locale.US);
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private static boolean printToLogcat = false;
	/**
	 * Log.VERBOSE is the lowest of the standard Android levels, so every level passes isLoggable
	 * unless this value is raised.
	 */
	private static int minLogLevel = Log.VERBOSE;
	private StringBuilder buffer;
	/**
	 * Set on the first appendLog call; the third column of each line counts whole seconds since
	 * then.
	 */
	private long startTime = 0;
	private String logFilePath = null;
	private boolean fileWriteEnabled = true;
	
	/**
	 * True while a writer thread is running; appendLog sets it, and the thread or stopWriteThread
	 * clears it.
	 */
	private Boolean writing = false;

	// Flushes the buffer to the log file once per second, for at most 30 rounds.
	private Runnable writeRunnable = new Runnable() {		
		@Override
		public void run() {
			LogUtils.debug(TAG, "mWriteFileRunnable Start");
			int sleepSec = 0;
			while(writing && sleepSec < 30)
			{
				synchronized(buffer)
				{
					// Writing and clearing under the buffer lock means a line appended during the
					// write waits instead of being wiped by setLength(0).
					appendToFile(buffer.toString());
					buffer.setLength(0);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtils.debug(TAG, "File Log sleep exception", e);
				}
				sleepSec++;
			}
			synchronized (writing) {
				writing = false;
			}
			LogUtils.debug(TAG, "mWriteFileRunnable END");
		}
	};
	
	public FileLog(boolean enable, int logLevel) {
		// An empty prefix sends the file straight to the external storage root.
		this(enable, logLevel, true, "");
	}
	
	public FileLog(boolean enable, int logLevel, boolean writeLog, String filenamePrefix) {
		LogUtils.debug(TAG, "file log init enable=" + enable + ", logLevel=" + logLevel +", isWriteLog" + writeLog +", filenamePrefix =" + filenamePrefix);
		setWriteLogEnabled(writeLog);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		Date now = new Date();
		buffer = new StringBuilder();
		// Example: writeLog true with prefix "" gives <external>/log_<yyyyMMdd>.txt, and prefix
		// "net" gives <external>/net/log_net_<yyyyMMdd>.txt; the date is fixed here, so one
		// instance keeps writing to one file past midnight.
		if (writeLog && filenamePrefix != null && filenamePrefix.isEmpty())
		{
			File logFile = new File(path);
			logFilePath = logFile.getAbsolutePath() + "/log_" + dateFormat.format(now) + ".txt";
		}
		else
		{
			File logFile = new File(path + "/" + filenamePrefix);
			// The result is not checked; if the folder cannot be made, appendToFile logs the
			// failed create and the failed write.
			logFile.mkdir();
			logFilePath = logFile.getAbsolutePath() + "/log_" + filenamePrefix + "_" + dateFormat.format(now) + ".txt";			
		}
	}
	
	public int verbose(String tag, String msg) {
		return verbose(tag, msg, null);
	}

	public int verbose(String tag, String msg, Throwable tr) {
		// An empty message is dropped and a null one throws; every path returns 0, and the
		// Throwable reaches only logcat, never the file.
		if (msg.isEmpty())
			return 0;
		
		if (isLoggable(Log.VERBOSE)) {
			if (printToLogcat) {
				if (tr != null)
					LogUtils.verbose(tag, msg, tr);
				else
					LogUtils.verbose(tag, msg);
			}
			if (fileWriteEnabled) {
				// Adds "\r\n" unless the message already ends in "\n"; appendToFile then adds a
				// line break only when the flushed chunk does not end in "\r\n".
				if (msg.endsWith("\n") == false)
					msg += "\r\n";
				appendLog("V\t" + tag + "\t" + msg);
			}
		}

		return 0;
	}
	
	public void stopWriteThread()
	{
		writing = false;
	}
	
	public void setWriteLogEnabled(boolean enable)
	{
		LogUtils.info(TAG, "WriteLogEnable=" + enable);
		return;
	}
	
	protected boolean isLoggable(int level)
	{
		return level >= minLogLevel;
	}
	
	public boolean appendLog(String text)
	{
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		
		Date now = new Date();
		long tmpTime = System.currentTimeMillis();
		// Seconds since midnight UTC with no time zone offset, while the first column uses the
		// default zone; e.g. 90,061,000 ms gives 90061 % 86400 = 3661.
		int secondOfDay = (int) ((tmpTime / 1000) % 86400);
		int secs = (int) ((tmpTime - startTime) / 1000);
		String t = timeFormat.format(now) + "\t" + secondOfDay + "\t" + secs + "\t" + text;
		synchronized(buffer)
		{
			buffer.append(t);
		}
		
		synchronized (writing) {
			// Starts a writer only when none is marked running; the line just buffered waits for
			// that thread's first pass.
			if (writing == false) {
				writing = true;
				Thread writeThread = new Thread(writeRunnable);
				writeThread.start();
			}
		}
		
		return true;
	}

	private void appendToFile(String text)
	{
		if (text.isEmpty()) return;
		
		File file = new File(logFilePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				if (e != null)
					e.printStackTrace();
				LogUtils.debug(TAG, "Fail appendLog(): createNewFile Ex");
			}
		}

		// FileWriter opened in append mode keeps earlier lines; try-with-resources closes and
		// flushes it after each chunk.
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(file, true))) {
			buf.append(text);
			if (!text.endsWith("\r\n"))
				buf.newLine();
		}
		catch (Exception e) {
			if (e != null)
				e.printStackTrace();
			LogUtils.debug(TAG, "Fail appendLog(): BufferedWriter Ex");
		}
	}
	
	public int debug(String tag, String msg) {
		return debug(tag, msg, null);
	}

	public int debug(String tag, String msg, Throwable tr) {
		// Same steps as verbose with D as the level letter; info, warn and error follow the same
		// pattern with I, W and E.
		if (msg.isEmpty())
			return 0;

		if (isLoggable(Log.DEBUG)) {
			if (printToLogcat) {
				if (tr != null)
					LogUtils.debug(tag, msg, tr);
				else
					LogUtils.debug(tag, msg);
			}
			if (fileWriteEnabled) {
				if (msg.endsWith("\n") == false)
					msg += "\r\n";
				appendLog("D\t" + tag + "\t" + msg);
			}
		}

		return 0;
	}
	
	public int info(String tag, String msg) {
		return info(tag, msg, null);
	}

	public int info(String tag, String msg, Throwable tr) {
		if (msg.isEmpty())
			return 0;

		if (isLoggable(Log.INFO)) {
			if (printToLogcat) {
				if (tr != null)
					LogUtils.info(tag, msg, tr);
				else
					LogUtils.info(tag, msg);
			}
			if (fileWriteEnabled) {
				if (msg.endsWith("\n") == false)
					msg += "\r\n";
				appendLog("I\t" + tag + "\t" + msg);
			}
		}

		return 0;
	}
	
	public int warn(String tag, String msg) {
		return warn(tag, msg, null);
	}

	public int warn(String tag, String msg, Throwable tr) {
		if (msg.isEmpty())
			return 0;

		if (isLoggable(Log.WARN)) {
			if (printToLogcat) {
				if (tr != null)
					LogUtils.warn(tag, msg, tr);
				else
					LogUtils.warn(tag, msg);
			}
			if (fileWriteEnabled) {
				if (msg.endsWith("\n") == false)
					msg += "\r\n";
				appendLog("W\t" + tag + "\t" + msg);
			}
		}

		return 0;
	}
	
	public int error(String tag, String msg) {
		return error(tag, msg, null);
	}

	public int error(String tag, String msg, Throwable tr) {
		if (msg.isEmpty())
			return 0;
		
		if (isLoggable(Log.ERROR)) {
			if (printToLogcat) {
				if (tr != null)
					LogUtils.error(tag, msg, tr);
				else
					LogUtils.error(tag, msg);
			}
			if (fileWriteEnabled) {
				if (msg.endsWith("\n") == false)
					msg += "\r\n";
				appendLog("E\t" + tag + "\t" + msg);
			}
		}

		return 0;
	}
}
