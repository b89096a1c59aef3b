/*
 * Horizontal scroller for a side menu whose only child is a LinearLayout holding the content view
 * and then the menu view. onMeasure sets, once, the content width to the screen width and the menu
 * width to screenWidth minus menuOffset, so scrolling right by up to menuWidth reveals the menu.
 * openMenu and closeMenu smooth-scroll and track isOpen. A change of layout bounds jumps back to
 * -screenWidth and counts as closed.
 */
package com.calvovio.client.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calvovio.client.R;

/**
 * 自定义侧滑菜单,该类内部有一个容器，里面有主View和菜单View
 */
public class SlideMenuView extends HCustomHScrollView {

	private LinearLayout container;
	private ViewGroup menuView;
	private ViewGroup contentView;
	private int screenWidth;
	/**
	 * In pixels. It stays at 50 px when the rightPadding attribute is absent, since the
	 * constructor loop only visits attributes that are set.
	 */
	private int menuOffset = 50; // 表现为菜单View距离Content的距离
	private int contentWidth;
	private int menuWidth;
	private boolean isOpen;
	private boolean initialized = false;

	public SlideMenuView(Context context) {
		this(context, null);
	}

	public SlideMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// TypedArray用来存放由context.obtainStyledAttributes获得的属性的值
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingMenu, defStyleAttr, 0);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			// The 50 dp fallback is converted with the display density, e.g. 150 px at density 3.
			case R.styleable.SlidingMenu_rightPadding:
				// 默认设置为50dp
				menuOffset = a.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, context.getResources().getDisplayMetrics()));
				break;
			default:
				break;
			}
		}
		a.recycle();
		// 可通过系统服务获取到窗口管理器，— 通过窗口管理器获取到默认的显示屏幕，- 通过窗口的显示屏幕获取到宽高属性
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		// Read once at construction from the default display.
		screenWidth = outMetrics.widthPixels;
	}

	/**
	 * 打开菜单
	 */
	public void openMenu() {
		if (isOpen) {
			return;
		}
		// The target equals menuWidth: with a 1080 px screen and a 150 px offset, scrollX 930
		// shows the last 150 px of content and the whole 930 px menu.
		this.smoothScrollTo(screenWidth - menuOffset, 0);
		isOpen = true;
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		if (!isOpen) {
			return;
		}
		// Same target that onLayout uses when it resets.
		smoothScrollTo(-screenWidth, 0);
		isOpen = false;
	}

	/**
	 * 切换菜单状态
	 */
	public void toggleMenu() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	/**
	 * 布局变化时滚动回初始位置
	 * onMeasure一定会在onLayout之前运行，在onMeasure中得到的宽高可在onLayout中使用
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Any change of bounds scrolls back to -screenWidth, which closes the menu.
			this.scrollTo(-screenWidth, 0);
			isOpen = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Widths are fixed once, before the first measure. The content takes the screen width and
		// the menu the remainder, e.g. 1080 − 150 = 930.
		if (!initialized) {
			// 获取到内部容器，第一个子View是Content，第二个子View是菜单
			container = (LinearLayout) getChildAt(0);
			contentView = (ViewGroup) container.getChildAt(0);
			menuView = (ViewGroup) container.getChildAt(1);
			ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
			contentWidth = contentLp.width = screenWidth;
			ViewGroup.LayoutParams menuLp = menuView.getLayoutParams();
			menuWidth = menuLp.width = screenWidth - menuOffset;
			initialized = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			int scrollX = getScrollX();
			// On release only isOpen is updated from scrollX, with under 100 px counting as
			// closed. No scroll happens and super does not see the event; MOVE events also bypass
			// super.
			if (scrollX < 100) {
				isOpen = false;
			} else {
				isOpen = true;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			return false;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
