/*
 * Subclasses HorizontalScrollView without adding any behaviour. It supplies the three standard
 * constructors so the view can be created from code or inflated from XML, with or without a
 * default style.
 */
package com.calvovio.client.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的容器，SlideMenuView 以它为基类
 */
public class HCustomHScrollView extends HorizontalScrollView {

	public HCustomHScrollView(Context context) {
		super(context);
	}

	public HCustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HCustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
