/*
 * WebView that answers Pullable's edge checks from its scroll position, so PullToRefreshLayout can
 * ask it whether a pull may begin.
 */
package com.calvovio.client.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullableWebView extends WebView implements Pullable {

	public PullableWebView(Context context) {
		super(context);
	}

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 判断是否来到顶端，判断方法是判断webView的scrollY是否为0
	 * */
	@Override
	public boolean canPullDown() {
		if(getScrollY() == 0)
			return true;
		else
			return false;
	}

	/**
	 * 判断是否来到底端，判断方法是判断webview的scrollY是否不小于内容高度乘缩放比例减去自身高度
	 */
	@Override
	public boolean canPullUp() {
		// Example: content height 2000 at scale 1.5 in a 1000 px view allows pull-up once scrollY
		// reaches 2000.
		if(getScrollY()>=getContentHeight()*getScale() - getMeasuredHeight())
			return true;
		else
			return false;
	}

}
