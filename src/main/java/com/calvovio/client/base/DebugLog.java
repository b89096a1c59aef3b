/*
 * Wraps Android logging behind one switch and owns crash handling. installCrashHandler makes
 * MyUncaughtExceptionHandler the default handler, which on a crash starts CrashToastThread and
 * queues CrashLogTask. That task uses buildLogHeader, stackTraceToString and writeLog from here.
 * The header and the log folder both read AppConfig, so AppConfig must be initialized before a
 * crash is handled.
 */
package com.calvovio.client.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DebugLog {
	
	static final String LOG_FILE_NAME = "UncaughtException.log";
	
	/**
	 * While false, every wrapper below skips Log and returns 0, including the error calls inside
	 * writeLog.
	 */
	private static final boolean LOG_ENABLED = false;
	
	public static int verbose(String tag, String msg) {
		return LOG_ENABLED ? Log.v(tag, msg) : 0;
	}
	
	public static int debug(String tag, String msg) {
		return LOG_ENABLED ? Log.d(tag, msg) : 0;
	}
	
	public static int error(String tag, String msg, Throwable tr) {
		// The stack trace goes on its own line after msg; a null tr makes the text null appear
		// there.
		return LOG_ENABLED ? Log.e(tag, msg + '\n' + stackTraceToString(tr)) : 0;
	}
	
	public static int info(String tag, String msg) {
		return LOG_ENABLED ? Log.i(tag, msg) : 0;
	}
	
	public static void installCrashHandler(Context ctx) {
		// Replaces the process-wide default, which serves every thread that has no handler of its
		// own.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				ctx));
	}

	static String stackTraceToString(final Throwable tr) {
		if (tr != null) {
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			return sw.toString();
		}
		// Null input yields null rather than an empty string.
		return null;
	}
	
	static StringBuilder buildLogHeader() {
		final String time = currentTimestamp();
		final AppConfig cfg = AppConfig.getInstance();
		final StringBuilder builder = new StringBuilder();
		builder.append("time = ").append(time).append("\n");
		builder.append(cfg.getEnvironmentInfo().toString()).append("\n");
		return builder;
	}

	static void writeLog(String fileName, String content) {
		// Nothing is written when the name or the content is missing or empty.
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(content)) {
			return;
		}
		final File file = new File(getLogDir(), fileName);
		FileOutputStream fos = null;
		try {
			// The true argument opens the file in append mode, so each crash adds to the file
			// instead of overwriting it, and each entry ends with a newline.
			fos = new FileOutputStream(file, true);
			fos.write(content.getBytes("utf-8"));
			fos.write('\n');
			fos.flush();
		} catch (Exception e) {
			error("", "", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					error("", "", e);
				}
			}
		}
	}
	
	static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		
		Context appContext;
		
		public MyUncaughtExceptionHandler(Context ctx) {
			appContext = ctx;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The crashed thread only starts the work; showing the toast and writing the log
			// happen on other threads.
			new CrashToastThread(this).start();
			ThreadPools.executor.execute(new CrashLogTask(this, ex));
		}
		
	}	
	
	private static String currentTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE).format(System.currentTimeMillis());
	}
	
	private static File getLogDir() {
		// Logs go under the storage path plus /datalog, and mkdirs also creates any missing parent
		// folders.
		final File dir = new File(AppConfig.getInstance().getStoragePath() + "/datalog");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
}
