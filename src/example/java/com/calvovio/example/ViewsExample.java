/*
 * Builds a demo screen in code for the library's custom views. A button bar sits on top, then a
 * SlideMenuView and a StateView split the remaining height equally. The slide menu wraps a
 * container of content and menu panes, and the content holds a PullToRefreshLayout around a
 * PullableWebView whose refresh and load-more callbacks finish one second later. The bar's two
 * buttons toggle the menu and open a CustomAlertDialog whose buttons answer with toasts.
 */
package com.calvovio.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvovio.client.R;
import com.calvovio.client.myview.CustomAlertDialog;
import com.calvovio.client.myview.PullToRefreshLayout;
import com.calvovio.client.myview.PullableWebView;
import com.calvovio.client.myview.SlideMenuView;
import com.calvovio.client.myview.StateView;

/**
 * 自定义控件的示例：只做宿主的部分，控件都在代码里搭建
 */
public class ViewsExample extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// A LinearLayout is horizontal by default, so the buttons added at the end line up side by
		// side.
		LinearLayout bar = new LinearLayout(this);
		root.addView(bar);

		// 侧滑菜单：容器里先放内容，再放菜单
		final SlideMenuView slideMenu = new SlideMenuView(this);
		// Also horizontal by default, so the content pane comes first and the menu pane follows it
		// in the row.
		LinearLayout container = new LinearLayout(this);
		FrameLayout content = new FrameLayout(this);
		FrameLayout menu = new FrameLayout(this);
		// Colours here are ARGB ints with a full alpha byte, so the panel is opaque.
		menu.setBackgroundColor(0xFF37474F);
		TextView menuText = new TextView(this);
		menuText.setText("菜单");
		menuText.setTextColor(0xFFFFFFFF);
		// Padding values are raw pixels, not dp.
		menuText.setPadding(24, 24, 24, 24);
		menu.addView(menuText);
		container.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		container.addView(menu, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		slideMenu.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Zero height with weight 1, like the StateView below, splits the space left under the bar
		// half and half.
		root.addView(slideMenu, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// 下拉刷新：下拉头、内容、上拉头，顺序不能变
		PullToRefreshLayout refreshLayout = new PullToRefreshLayout(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with attachToRoot false applies the parent's layout params without adding the
		// view, so addView controls the order.
		refreshLayout.addView(inflater.inflate(R.layout.refresh_head, refreshLayout, false));
		PullableWebView webView = new PullableWebView(this);
		webView.loadData("<p>下拉刷新，上拉加载</p>", "text/html; charset=utf-8", "utf-8");
		refreshLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshLayout.addView(inflater.inflate(R.layout.load_more, refreshLayout, false));
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout layout) {
				// The one-second delay stands in for a request; layout is final so the Runnable
				// can reach it.
				layout.postDelayed(new Runnable() {
					@Override
					public void run() {
						layout.finishRefresh(PullToRefreshLayout.RESULT_SUCCEED, "刷新成功");
					}
				}, 1000);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout layout) {
				layout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Load-more always reports RESULT_FAILED, so the footer shows the failure
						// state.
						layout.finishLoad(PullToRefreshLayout.RESULT_FAILED, "没有更多了");
					}
				}, 1000);
			}
		});
		content.addView(refreshLayout);

		StateView stateView = new StateView(this);
		// The state view starts in its loading state with a message, and nothing here switches it
		// away.
		stateView.showLoading("正在加载...");
		root.addView(stateView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// The listeners capture the final slideMenu and the activity, so the buttons work only
		// after setContentView.
		addButton(bar, "菜单", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu.toggleMenu();
			}
		});
		addButton(bar, "对话框", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		setContentView(root);
	}

	private void addButton(LinearLayout bar, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		bar.addView(button);
	}

	private void showDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The neutral, negative and cancel actions share this listener and differ only in
				// the which value the dialog passes.
				Toast.makeText(ViewsExample.this, "按钮 " + which, Toast.LENGTH_SHORT).show();
			}
		};
		new CustomAlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("自定义对话框")
				.setPositiveButton("确定", new CustomAlertDialog.OnConfirmListener() {
					@Override
					public void onConfirm(CustomAlertDialog dialog, String text) {
						Toast.makeText(ViewsExample.this, "确定", Toast.LENGTH_SHORT).show();
					}
				})
				.setNeutralButton("稍后", listener)
				.setNegativeButton("取消", listener)
				.setCancelListener(listener)
				.create().show();
	}
}
