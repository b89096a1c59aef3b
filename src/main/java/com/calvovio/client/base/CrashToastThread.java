/*
 * Shows the crash notice from a fresh thread. Looper.prepare lets the Toast work off the main
 * thread, and loop keeps this thread alive until CrashLogTask kills the process.
 */
package com.calvovio.client.base;

import android.os.Looper;
import android.widget.Toast;

import com.calvovio.client.base.DebugLog.MyUncaughtExceptionHandler;

class CrashToastThread extends Thread {
		
		
		CrashToastThread(MyUncaughtExceptionHandler hnd) {
			super();
			handler = hnd;
		}
		
		final MyUncaughtExceptionHandler handler;
		
		@Override
		public void run() {
			Looper.prepare();
			Toast.makeText(handler.appContext, "很抱歉，程序出现异常，即将退出。", 2000).show();
			Looper.loop();
		}
		
	}
