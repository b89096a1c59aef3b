/*
 * Constants and mutable statics for the shop pages. They cover the host and local asset prefix
 * that decide which URLs stay inside the app, the fixed page URLs, the share text, the toast
 * length, and flags shared between screens.
 */
package com.calvovio.client.common;

import android.widget.Toast;

/**
 * 商城页面地址和共享的状态。No page URL may contain another, since MainActivity matches them with
 * contains.
 */
public final class AppUrls {

	// 在应用内打开的页面：商城网站和随应用打包的本地页面，其他网址交给系统
	public static final String SHOP_HOST = "www.shopmall.example";
	public static final String ASSET_URL = "file:///android_asset/";

	// 首页：随应用打包的本地页面，页面出错时也回到这里
	public static final String HOME_URL = "file:///android_asset/home.html";

	// 特卖
	public static final String TEMAI_URL = "http://www.shopmall.example/sale/index.html";

	// 购物车
	public static final String CART_URL = "http://www.shopmall.example/cart/index.html";

	// 个人中心
	public static final String PERSONAL_URL = "http://www.shopmall.example/user/index.html";

	// 支付页：照常加载图片，也不记作恢复网络后重新打开的页面（免得重复提交）
	public static final String EXCLUDED_URL = "http://www.shopmall.example/pay/";

	// 消息页：内容来自应用本身（getMessageList），不显示加载对话框
	public static final String DIALOG_EXEMPT_URL = "http://www.shopmall.example/user/message";

	public static final String SHARE_TEXT = "示例商城，520专享一大波红包来袭，注册就送";

	public static final int TOAST_DURATION = Toast.LENGTH_SHORT;

	// 分享后等待回调的标志
	public static boolean SHARE_APP_FLAG = false;
	/**
	 * Both flags are plain mutable statics with no synchronization, read and written by whichever
	 * code handles the share flow.
	 */
	public static boolean SHARE_BONUS_FLAG = false;

	// 极光推送的注册号
	public static String jpushId = "";

	/**
	 * The private constructor means the class is used only through its static members.
	 */
	private AppUrls() {
	}
}
