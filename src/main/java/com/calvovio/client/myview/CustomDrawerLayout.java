/*
 * Subclasses DrawerLayout without adding any behaviour. It supplies the three standard
 * constructors so the view can be created from code or inflated from XML, with or without a
 * default style.
 */
package com.calvovio.client.myview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 主界面的抽屉布局，用法与 DrawerLayout 相同
 */
public class CustomDrawerLayout extends DrawerLayout {

	public CustomDrawerLayout(Context context) {
		super(context);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
