/*
 * Runs on the shared pool after an uncaught exception. It waits two seconds, writes a timestamped
 * environment header plus the stack trace to the crash log file, and then kills the process.
 */
package com.calvovio.client.base;

import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.calvovio.client.base.DebugLog.MyUncaughtExceptionHandler;

class CrashLogTask
		implements Runnable {

	CrashLogTask(MyUncaughtExceptionHandler hnd,
			Throwable cause) {
		handler = hnd;
		throwable = cause;
	}

	final MyUncaughtExceptionHandler handler;
	private final Throwable throwable;

	@Override
	public void run() {
		// The pause gives the toast started by CrashToastThread time to appear before the process
		// is killed below.
		SystemClock.sleep(2000);
		StringBuilder builder = DebugLog.buildLogHeader();
		String value = DebugLog.stackTraceToString(throwable);
		builder.append(value);
		value = builder.toString();
		Log.v("DebugLog", "exception:" + DebugLog.stackTraceToString(throwable));
		DebugLog.writeLog(DebugLog.LOG_FILE_NAME, value);
		Process.killProcess(Process.myPid());
	}

}
