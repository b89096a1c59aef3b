/*
 * Hosts a shop site inside one WebView and surrounds it with native parts: a bottom tab bar, a
 * right-hand drawer with a scaling animation, swipe-back gestures, a progress bar and loading
 * dialog, share dialogs and a JavaScript bridge. onCreate wires these in a fixed order: views
 * first, then WebView settings and clients, which start the first load, then the drawer, the logo
 * asset copy and the share broadcast receiver. The WebViewClient callbacks keep shared state
 * (webUrl, flagOpen, flagNet, blockLoadingNetworkImage) that the retry dialog, onResume and back
 * handling read later. Pages call native code through the "myappinterface" bridge, and a finished
 * share comes back as a broadcast that calls a JavaScript function in the page.
 */
package com.calvovio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.calvovio.client.R;
import com.calvovio.client.base.AppConfig;
import com.calvovio.client.base.DebugLog;
import com.calvovio.client.base.ThreadPools;
import com.calvovio.client.common.AppUrls;
import com.calvovio.client.common.BaiduConfig;
import com.calvovio.client.myview.CustomDrawerLayout;
import com.calvovio.client.push.MyReceiver;
import com.calvovio.client.util.NetworkSettings;
import com.calvovio.client.util.UpdateManager;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Appended to getFilesDir() in clearWebViewCache to find the directory that gets deleted.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	static final String TAG = MainActivity.class.getSimpleName();

	protected FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	protected FrontiaSocialShare mSocialShare;
	private ShareCallbackReceiver callBackReceiver;
	private Context mContext;

	private static final int PROGRESS = 0;
	private static final int WEBVIEW = 1;

	WebView webView;
	ProgressBar progressBar;
	ProgressDialog progressDialog = null;
	RadioGroup homeRadioButtonGroup;

	private RadioButton tabTemai;
	private RadioButton tabCart;
	private RadioButton tabQr;
	private RadioButton tabPersonal;

	boolean flagErrorNet = false;
	/**
	 * Set once the first page finishes while online, so the one-time jump to TEMAI_URL in
	 * onPageFinished happens only once per activity.
	 */
	boolean flagOpen = false;
	/**
	 * Set when a page finishes while offline; onResume clears it and reloads webUrl once the
	 * network is back.
	 */
	boolean flagNet = false;

	/**
	 * 1 while the right drawer is open and 0 after it closes; onFling does not navigate back while
	 * it is 1.
	 */
	int state;

	// 控制计算机网络禁用图片加载
	boolean blockLoadingNetworkImage;

	/**
	 * Last non-home URL seen in onPageStarted, or TEMAI_URL after the home page starts with images
	 * blocked; the retry button and onResume reload it.
	 */
	String webUrl;

	private GestureDetector detector;
	CustomDrawerLayout mDrawerLayout;
	private ExpandableListView.OnGroupClickListener onGroupListener;
	/**
	 * Compared with the horizontal distance of a fling in pixels, so a swipe must cover more than
	 * 180 px to count.
	 */
	private int verticalMinDistance = 180; // 最小距离
	private int minVelocity = 0; // 最小速度
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	public long preTime;
	public static final long TWO_SECOND = 2000;

	/**
	 * Shown from onReceivedError only when the network is unavailable; it cannot be dismissed by
	 * back or an outside touch, so the user must pick one of the three buttons. "后退" only logs and
	 * closes, "重试" reloads webUrl, and "设网络" opens the system network settings.
	 */
	final void alertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.dialog_network, null);
		builder.setView(view);
		builder.setMessage("亲，您的手机网络不太顺畅喔~").setPositiveButton("后退", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DebugLog.verbose(TAG, "onReceivedError");
			}
		}).setNeutralButton("重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DebugLog.verbose(TAG, "onReceivedError");
				webView.loadUrl(webUrl);
			}
		}).setNegativeButton("设网络", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DebugLog.verbose(TAG, "onReceivedError");
				NetworkSettings.openNetworkSettings(getApplicationContext());

			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	final void cancelDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * Installs the crash handler first, then runs the update check on the shared thread pool so
	 * the network work stays off the UI thread.
	 */
	private void checkUpdate() {
		DebugLog.installCrashHandler(this);

		final UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		Runnable task = new Runnable() {
			@Override
			public void run() {
				manager.checkForUpdate();
			}
		};
		ThreadPools.executor.execute(task);

	}

	/**
	 * Unchecks all four tabs so the tab bar shows no selection after a back navigation, when the
	 * page no longer matches the last tab pressed.
	 */
	private void clearCheck() {
		tabTemai.setChecked(false);
		tabCart.setChecked(false);
		tabQr.setChecked(false);
		tabPersonal.setChecked(false);
	}

	/**
	 * Copies an asset to savePath/saveName on the thread pool and returns at once, so the file may
	 * not exist yet when the caller continues. An existing target is never overwritten. mkdir
	 * creates only the last directory level, so the parent of savePath must already exist. Any
	 * failure is only printed.
	 */
	public static void copy(final Context context, final String assetsName, final String savePath,
			final String saveName) {

		Runnable task = new Runnable() {
			@Override
			public void run() {
				String filePath = savePath + "/" + saveName;
				File dir = new File(savePath);
				// 如果目录不中存在，创建这个目录
				if (!dir.exists()) {
					dir.mkdir();
				}

				try {
					if (!(new File(filePath)).exists()) {
						InputStream is = context.getResources().getAssets().open(assetsName);
						FileOutputStream fos = new FileOutputStream(filePath);
						byte[] buffer = new byte[7168];
						// 循环读取
						while (true) {
							// read returns -1 at end of stream, and count <= 0 ends the loop; each
							// chunk is at most 7168 bytes.
							int count = is.read(buffer);
							if (count <= 0) {
								break;
							}
							fos.write(buffer, 0, count);
						}
						// 关闭文件流
						fos.close();
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadPools.executor.execute(task);
	}

	private void initCancel() {
		// 清除新浪微博的认证
		ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(true);

		// 移除授权状态和本地缓存，下次授权会重新授权
		ShareSDK.removeCookieOnAuthorize(true);
	}

	@SuppressWarnings("deprecation")
	private void initEvents() {

		// Each drawer view must carry a tag, because onDrawerSlide calls equals on view.getTag().
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int status) {

			}

			@Override
			public void onDrawerSlide(View view, float slideOffset) {

				View content = mDrawerLayout.getChildAt(0);

				// Worked example with slideOffset 0.5: scale is 0.5 and rightScale is 0.9, so the
				// content shrinks to 90%. For the "LEFT" drawer, leftScale is 0.85, alpha is 0.8
				// and the content moves right by half the drawer width.
				float scale = 1 - slideOffset;
				float rightScale = .8f + 0.2f * scale;

				DebugLog.verbose(TAG, "" + view.getTag());
				if (view.getTag().equals("LEFT")) {
					float leftScale = 1 - 0.3f * scale;
					ViewHelper.setScaleX(view, leftScale);
					ViewHelper.setScaleY(view, leftScale);
					ViewHelper.setAlpha(view, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(content, (1 - scale) * view.getMeasuredWidth());
					ViewHelper.setPivotX(content, 0);
					ViewHelper.setPivotY(content, content.getMeasuredHeight() / 2);
					content.invalidate();
					ViewHelper.setScaleX(content, rightScale);
					ViewHelper.setScaleY(content, rightScale);
				} else {
					// For the right drawer, the content moves left by drawerWidth * slideOffset
					// and scales around its right edge, so it stays next to the drawer.
					ViewHelper.setTranslationX(content, -view.getMeasuredWidth() * slideOffset);
					ViewHelper.setPivotX(content, content.getMeasuredWidth());
					ViewHelper.setPivotY(content, content.getMeasuredHeight() / 2);
					content.invalidate();
					ViewHelper.setScaleX(content, rightScale);
					ViewHelper.setScaleY(content, rightScale);
				}

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				DebugLog.verbose(TAG, "onDrawerOpened");
				state = 1;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				DebugLog.verbose(TAG, "onDrawerClosed");

				state = 0;
				// Relocks the right drawer after every close, so it cannot be swiped open and only
				// openRightMenu opens it.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

			}
		});
	}

	private void initRightMenu() {
		mDrawerLayout = (CustomDrawerLayout) findViewById(R.id.idDrawerLayout);

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

		// Group id 0 loads the personal page and every other id does nothing. Returning true
		// consumes the click, so the group never expands.
		onGroupListener = new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				DebugLog.verbose(TAG, "onGroupClick()");
				switch ((int) id) {
				case 0:
					webView.loadUrl(AppUrls.PERSONAL_URL);
					break;
				}
				return true;
			}
		};
	}

	private void initView() {

		// 初始化手势
		detector = new GestureDetector(this);

		// 初始化进度条
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(100);

		tabTemai = (RadioButton) this.findViewById(R.id.tabTemai);
		tabCart = (RadioButton) this.findViewById(R.id.tabCart);
		tabQr = (RadioButton) this.findViewById(R.id.tabQr);
		tabPersonal = (RadioButton) this.findViewById(R.id.tabPersonal);

		webView = (WebView) this.findViewById(R.id.webView);
		homeRadioButtonGroup = (RadioGroup) findViewById(R.id.homeRadioButtonGroup);
		// The tab bar stays hidden until onPageFinished shows it.
		homeRadioButtonGroup.setVisibility(View.GONE);

		tabTemai.setOnClickListener(this);
		tabCart.setOnClickListener(this);
		tabQr.setOnClickListener(this);
		tabPersonal.setOnClickListener(this);
	}

	/**
	 * The clients are set before loadUrl, so the first load already goes through the image
	 * blocking, progress and redirect logic.
	 */
	private void initWebViewSetting() {

		// 设置Web视图
		webviewSetting();

		// 设置WebChromeClient
		setWebChromeClient();

		// 设置WebViewClient
		setWebViewClient();

		// 初始化之后显示首页
		webView.loadUrl(AppUrls.HOME_URL);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Pairs with unregisterReceiver in onDestroy; ShareSDK results arrive here as broadcasts with
	 * this action.
	 */
	private void registerReceiver() {
		callBackReceiver = new ShareCallbackReceiver();
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.higou.action.broadcast");
		this.registerReceiver(callBackReceiver, actionFilter);
	}

	private void setWebChromeClient() {
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown and updated only while online; at 100 it is hidden again.
				if (AppConfig.getInstance().isNetworkAvailable()) {
					DebugLog.verbose(TAG, "onProgressChanged" + newProgress);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);

					if (newProgress == 100) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				DebugLog.verbose(TAG, "onReceivedTitle");
			}
		});
	}

	private void setWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				DebugLog.verbose("onPageFinished", "onPageFinished url:" + url);
				// Clearing history when the sale page finishes makes it the root, so back on it
				// takes the two-press exit path and never returns to the home page.
				if (url.contains(AppUrls.TEMAI_URL)) {
					webView.clearHistory();
				} else if (url.contains(AppUrls.HOME_URL)) {
					homeRadioButtonGroup.setVisibility(View.VISIBLE);
				}

				if (progressDialog != null) {
					cancelDialog();
				}

				// Offline finishes only mark flagNet; the redirect, tab bar and image unblocking
				// wait for a load that finishes online.
				if (!AppConfig.getInstance().isNetworkAvailable()) {
					if (!flagNet) {
						flagNet = true;
					}
				} else {

					// 首次加载完成后跳转到特卖页
					if (!flagOpen) {
						if (webView != null) {
							webView.loadUrl(AppUrls.TEMAI_URL);
						}
						flagOpen = true;
					}

					homeRadioButtonGroup.setVisibility(View.VISIBLE);

					// Images blocked in onPageStarted are let through once the page has finished,
					// so text shows before images download.
					if (blockLoadingNetworkImage) {
						blockLoadingNetworkImage = false;
						webView.getSettings().setBlockNetworkImage(blockLoadingNetworkImage);
					}

				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 主页除外的所有页面禁用图片加载

				DebugLog.verbose("IMG", "onPageStarted blockLoadingNetworkImage IS :" + blockLoadingNetworkImage);

				// Pages matching EXCLUDED_URL change neither image blocking nor webUrl. The home
				// page unblocks images and points webUrl at the sale page. Any other page is
				// remembered in webUrl and loads with network images blocked until onPageFinished.
				if (!url.contains(AppUrls.EXCLUDED_URL)) {
					if (url.contains(AppUrls.HOME_URL)) {

						// 首页：恢复图片加载
						if (blockLoadingNetworkImage) {
							blockLoadingNetworkImage = false;
							webView.getSettings().setBlockNetworkImage(blockLoadingNetworkImage);
							webUrl = AppUrls.TEMAI_URL;
						}
					} else {
						// save last not home page url.
						webUrl = url;

						if (AppConfig.getInstance().isNetworkAvailable()) {
							progressBar.setVisibility(View.VISIBLE);
						}

						blockLoadingNetworkImage = true;
						view.getSettings().setBlockNetworkImage(blockLoadingNetworkImage);
					}
				}

				// 首页及免提示页面以外显示加载对话框
				if (AppConfig.getInstance().isNetworkAvailable()) {
					// The loading dialog appears only while online, and never for the home page or
					// DIALOG_EXEMPT_URL pages; onPageFinished cancels it.
					if (!url.contains(AppUrls.HOME_URL) && !url.contains(AppUrls.DIALOG_EXEMPT_URL)) {
						showNetDialog();
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// Stops the failed load and replaces the error page with blank content before it
				// loads the home page. The network dialog appears only when the device is offline,
				// not for server errors.
				view.stopLoading();
				DebugLog.verbose(TAG, "onReceivedError");
				DebugLog.verbose(TAG, "errorCode" + errorCode);
				DebugLog.verbose(TAG, "failingUrl" + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
				try {
					view.loadData(URLEncoder.encode("", "utf-8"), "text/html", "utf-8");
					view.loadUrl(AppUrls.HOME_URL);

					if (!AppConfig.getInstance().isNetworkAvailable()) {

						/* 网络错误的提示 */
						DebugLog.verbose(TAG, "alertDialog");
						alertDialog();
					}

				} catch (UnsupportedEncodingException e) {
					// "utf-8" is a charset every Java platform must support, so this catch is not
					// reached in practice.
					e.printStackTrace();
				}
			}

			/**
			 * 商城自己的页面在当前的webview里跳转，其他网址交给系统打开，免得外站调用 myappinterface
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never follows a link by itself. Only an
				// exact SHOP_HOST match or an ASSET_URL prefix loads here, and a subdomain goes to
				// an outside app. When no app can open the link, it is only logged.
				Uri uri = Uri.parse(url);
				if (AppUrls.SHOP_HOST.equals(uri.getHost()) || url.startsWith(AppUrls.ASSET_URL)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						DebugLog.verbose(TAG, "no app for " + url);
					}
				}
				return true;
			}
		});
	}

	/**
	 * The dialog also closes on an outside touch, and the next showNetDialog or onPageFinished
	 * cancels it through cancelDialog.
	 */
	final void showNetDialog() {
		// 连续开始加载时只留一个对话框
		cancelDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(" 正在加载，请稍后... ");
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
	}

	/**
	 * An empty or null URL falls back to TEMAI_URL and an empty name to the shop title. The image
	 * path is the logo that onCreate copies through copy(). The SDK is initialized on every call.
	 */
	private void showShare(String name, String shareUrl) {

		ShareSDK.initSDK(this);

		if (TextUtils.isEmpty(shareUrl)) {
			shareUrl = AppUrls.TEMAI_URL;
		}

		if (TextUtils.isEmpty(name)) {
			name = "示例商城";
		}

		OnekeyShare oks = new OnekeyShare(this);
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("示例商城");
		oks.setTitleUrl(shareUrl);
		oks.setText(name);

		oks.setImagePath(AppConfig.getInstance().getBaseDir() + "/img" + "/icon_logo.png");

		oks.setUrl(shareUrl);
		oks.setSite(getString(R.string.app_name));

		oks.setComment(name);

		oks.setSiteUrl(shareUrl);
		oks.show(this);
	}

	/**
	 * Logs the scheme of the launching intent; when the intent carries a data URI, it also reads
	 * the host, the "id" query parameter, the path and the query.
	 */
	private void urlIntent() {
		Intent intent = getIntent();
		// scheme.
		String scheme = intent.getScheme();
		DebugLog.verbose(TAG, "scheme：" + scheme);

		// URL
		Uri data = intent.getData();
		if (data != null) {
			// UrlType
			String host = data.getHost();
			String dataString = intent.getDataString();
			String id = data.getQueryParameter("id");
			String path = data.getPath();
			String path1 = data.getEncodedPath();
			String queryString = data.getQuery();// key=vlaue&ww=dd
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void webviewSetting() {

		// JavaScript must stay enabled for the "myappinterface" bridge. The user agent gets
		// "_shopmall_android" added, so the server can tell requests from the app apart.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String userAgent = webSettings.getUserAgentString() + "_shopmall_android";
		webSettings.setUserAgentString(userAgent);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 允许访问文件
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// 设置载入图片
		blockLoadingNetworkImage = true;
		webSettings.setBlockNetworkImage(blockLoadingNetworkImage);

		// 设置缓存属性
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.addJavascriptInterface(new WebAppInterface(this), "myappinterface");
	}

	/**
	 * Deletes the two WebView databases, then the cache and files-dir directories through the
	 * recursive deleteFile(File). A failed database delete is logged and does not stop the
	 * directory cleanup.
	 */
	public void clearWebViewCache() {
		// 删除数据库
		try {
			boolean oldDB = this.deleteDatabase("webview.db");
			DebugLog.verbose(TAG, "clearWebViewCache" + oldDB);
			oldDB = this.deleteDatabase("webviewCache.db");
			DebugLog.verbose(TAG, "deleteFlag" + oldDB);
		} catch (Exception e) {

			e.printStackTrace();
		}

		// WebView 生成的数据库文件
		File filesDir = new File(this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
		File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");
		// 删除webview 自带的缓存文件
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除 WebView 缓存目录
		if (filesDir.exists()) {
			deleteFile(filesDir);
		}
	}

	/**
	 * Locking the drawer closed also closes it if it is open, which fires onDrawerClosed and
	 * resets state to 0.
	 */
	public void closeRightMenu() {
		DebugLog.verbose(TAG, "CloseRightMenu");
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

	}

	/**
	 * An overload of Context.deleteFile(String) that takes a File. It goes depth-first, deleting
	 * children before the directory itself, and a path that does not exist is only logged.
	 */
	public void deleteFile(File file) {

		Log.i(TAG, "delete file path=" + file.getAbsolutePath());

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	/**
	 * Every touch goes to the gesture detector before normal dispatch, so flings are seen even
	 * when the WebView consumes the event. The detector's return value is ignored.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		DebugLog.verbose(TAG, "dispatchTouchEvent");
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Registers the client IDs for each social platform and fills the default share content. Any
	 * exception is logged, and mSocialShare can then stay null.
	 */
	protected void initShare() {
		try {

			mSocialShare = Frontia.getSocialShare();
			mSocialShare.setContext(this);
			mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
					BaiduConfig.SINAWEIBO_CLIENT_ID);
			mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), BaiduConfig.QZONE_CLIENT_ID);

			mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(),
					BaiduConfig.QQFRIEND_CLIENT_ID);
			mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "示例商城");

			mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), BaiduConfig.WEIXIN_CLIENT_ID);

			mImageContent.setQQFlagType(2);
			mImageContent.setTitle("示例商城");
			mImageContent.setContent("示例商城，520专享一大波红包来袭，注册就送");
			mImageContent.setLinkUrl("http://www.shopmall.example");
			mImageContent.setImageUri(Uri
					.parse("http://apps.bdimg.com/developer/static/04171450/developer/images/icon/terminal_adapter.png"));

		} catch (Exception e) {
			DebugLog.error(TAG, "initshare()", e);
		}

	}

	/**
	 * The QR tab opens the scanner activity instead of a page; the other tabs load their URL in
	 * the same WebView.
	 */
	@Override
	public void onClick(View v) {
		if (v == tabTemai) {
			webView.loadUrl(AppUrls.TEMAI_URL);
		} else if (v == tabCart) {
			webView.loadUrl(AppUrls.CART_URL);
		} else if (v == tabQr) {
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
		} else if (v == tabPersonal) {
			webView.loadUrl(AppUrls.PERSONAL_URL);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_main_layout);
		mContext = this;

		checkUpdate();

		// initView must run before initWebViewSetting, because it assigns webView. initRightMenu
		// must run before initEvents, because it assigns mDrawerLayout.
		initView();

		initWebViewSetting();

		initRightMenu();

		initEvents();

		this.copy(this, "icon_logo.png", AppConfig.getInstance().getBaseDir() + "/img", "icon_logo.png");

		registerReceiver();

		// 获取id
		urlIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(callBackReceiver);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		DebugLog.verbose(TAG, "onFling");

		// Example: a swipe from x=100 to x=350 (250 > 180) with velocityX 1200 and velocityY 300
		// goes back one page unless the drawer is open. velocityY is signed, so upward flings pass
		// the velocity test more easily. A left swipe only logs, and false is returned so the
		// event is never consumed.
		if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > velocityY) {
			// 向左手势
			DebugLog.verbose(TAG, "left");

		} else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > velocityY) {
			DebugLog.verbose(TAG, "right");
			// 向右手势
			if (state != 1) {
				if (webView.canGoBack()) {
					webView.goBack();

					clearCheck();
				}
			}

		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When history exists, back is always consumed, but the page goes back only while online.
		// Without history, exit needs two presses within 2000 ms. A press at t shows the toast and
		// sets preTime; a press at t+1500 gives a gap of 1500, which is not > 2000, so
		// super.onKeyDown finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				// 返回前执行，导航recover状态
				clearCheck();

				if (AppConfig.getInstance().isNetworkAvailable()) {
					webView.goBack();
				}
				return true;
			}

			else {

				// 用户在两秒内单击才退出程序
				long currentTime = new Date().getTime();
				if (currentTime - preTime > TWO_SECOND) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					preTime = currentTime;

					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onPause() {

		super.onPause();

		// The push and analytics pause calls pair with the resume calls in onResume.
		JPushInterface.onPause(this);

		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();

		JPushInterface.onResume(this);

		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(mContext);

		// Reloads the last page only if a load finished offline and the network has since
		// returned; flagNet is cleared first, so this happens once.
		if (AppConfig.getInstance().isNetworkAvailable() && flagNet) {
			DebugLog.verbose(TAG, "onResume");
			flagNet = false;
			webView.loadUrl(webUrl);
			clearCheck();
		}

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * Returns the detector's result, so a view that uses this listener has its touch consumed only
	 * when a gesture method returns true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DebugLog.verbose(TAG, "onTouch");
		return detector.onTouchEvent(event);
	}

	/**
	 * Unlocks after opening, so the user can swipe the drawer closed; onDrawerClosed locks it
	 * again.
	 */
	public void openRightMenu() {
		DebugLog.verbose(TAG, "OpenRightMenu");
		mDrawerLayout.openDrawer(Gravity.RIGHT);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
	}

	/**
	 * Calls a global shareAppCallBack() in the current page; if the page does not define it,
	 * nothing native happens.
	 */
	public void shareAppCallBack() {
		webView.loadUrl("javascript:shareAppCallBack()");
	}

	public void shareCallBack() {
		webView.loadUrl("javascript:shareCallBack()");
	}

	/**
	 * shareApp and shareBouns set the static flags in AppUrls after showing the share dialog. Each
	 * broadcast clears a set flag and calls its page callback once, so a repeated broadcast does
	 * nothing.
	 */
	public class ShareCallbackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 分享完成：回调发起分享的页面，并清除其标志
			if (AppUrls.SHARE_APP_FLAG) {
				AppUrls.SHARE_APP_FLAG = false;
				shareAppCallBack();
			}
			if (AppUrls.SHARE_BONUS_FLAG) {
				AppUrls.SHARE_BONUS_FLAG = false;
				shareCallBack();
			}
		}
	}

	/**
	 * Exposed to page JavaScript as "myappinterface". Its methods are called on a WebView
	 * background thread, not the UI thread.
	 */
	class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public String channelStatistics() {
			// Returns "<channel from AppConfig>,<UMENG_CHANNEL meta-data>". The second part falls
			// back to "shopmall" only when the application info or its meta-data bundle is
			// missing; a missing key gives "null".
			String deviceId = AppConfig.getInstance().getChannel();

			final String def = "shopmall";
			ApplicationInfo info = null;
			try {
				info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String channel = (null != info && null != info.metaData) ? info.metaData.getString("UMENG_CHANNEL") : def;

			return deviceId + "," + channel;
		}

		@JavascriptInterface
		public void deleteAllMessage() {
			MyReceiver.deleteMessage();
		}

		@JavascriptInterface
		public String getMessageList() {
			return MyReceiver.message2Json();

		}

		@JavascriptInterface
		public String getUDID() {
			// Sets the device ID as the only push tag, replacing earlier tags, and ignores the
			// result callback.
			String deviceId = AppConfig.getInstance().getDeviceId();
			Set<String> sets = new HashSet<String>();
			sets.add(deviceId);
			JPushInterface.setTags(getApplicationContext(), sets, new TagAliasCallback() {

				@Override
				public void gotResult(int code, String alias, Set<String> tags) {

				}
			});

			return deviceId;
		}

		@JavascriptInterface
		public void logout() {
			DebugLog.verbose(TAG, "logout");

			// Starts another MainActivity, which loads the home page again; the current instance
			// is not finished here.
			final Intent intent = new Intent(MainActivity.this, MainActivity.class);
			startActivity(intent);

		}

		@JavascriptInterface
		public void openSetting() {
			NetworkSettings.openNetworkSettings(getApplication());
		}

		@JavascriptInterface
		public void setMessageOpen() {

			MyReceiver.setMessageOpen();

		}

		@JavascriptInterface
		public void shareApp(String shareUrl) {
			// The flag is set after the dialog opens, so the share-result broadcast later triggers
			// shareAppCallBack in the page.
			showShare(AppUrls.SHARE_TEXT, shareUrl);
			AppUrls.SHARE_APP_FLAG = true;
		}

		@JavascriptInterface
		public void shareBouns(String name, String url) {
			showShare(name, url);

			AppUrls.SHARE_BONUS_FLAG = true;
		}

		@JavascriptInterface
		public void showdialog(String toast) {

			// Null or empty text shows nothing; the duration comes from AppUrls.TOAST_DURATION.
			if (!TextUtils.isEmpty(toast)) {
				Toast.makeText(MainActivity.this, toast, AppUrls.TOAST_DURATION).show();
			}
		}

		@JavascriptInterface
		public void user_to_java(String userInfo) {

			// Only logs the user info; it is not stored or passed on.
			DebugLog.verbose(TAG, "user info :" + userInfo);

		}
	}

}
