/*
 * Shows the splash layout for 2.5 seconds and then opens MainActivity. onCreate posts a delayed
 * FINISH message, the handler starts MainActivity and finishes this screen, and onDestroy
 * withdraws a message that is still pending. onResume and onPause report the page's start and end
 * to JPush and Umeng.
 */
package com.calvovio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.calvovio.client.R;
import com.calvovio.client.base.DebugLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用程序启动类：显示欢迎界面并跳转到主界面
 * 
 *
 */
public class SplashActivity extends Activity {

	private ImageView imgSplash;
	private Context mContext;
	private String Ip;
	private final static int FINISH = 1;
	private final static int DOWNSIGN = 3;
	private static final String TAG = SplashActivity.class.getSimpleName();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		imgSplash = (ImageView) findViewById(R.id.imgSplash);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.verbose(TAG, "oncreate");
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		mContext = this;
		initView();
		// 2500 ms after creation the handler opens MainActivity, unless the message has been
		// removed first.
		handler.sendEmptyMessageDelayed(FINISH, 2500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 提前离开时不再打开主界面
		handler.removeMessages(FINISH);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each call here pairs with its counterpart in onResume, so the page session opened there
		// is closed.
		JPushInterface.onPause(SplashActivity.this);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(SplashActivity.this);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(mContext);
	}

}
