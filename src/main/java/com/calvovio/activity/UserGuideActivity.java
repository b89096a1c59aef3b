/*
 * Shows four swipeable welcome pages on first launch, with a row of dot indicators. It hands over
 * to SplashActivity when the user taps the entry button, or at once when the app has run before.
 * onCreate inflates the pages into pageViews and builds one dot per page in imageViews.
 * GuidePageAdapter serves those pre-inflated views to the ViewPager, and GuidePageChangeListener
 * highlights the dot that matches the shown page. Both inner classes read these shared fields, so
 * the fields must be filled before the adapter and listener are set.
 */
package com.calvovio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.calvovio.client.R;
import com.calvovio.client.base.DebugLog;
import com.calvovio.client.util.FirstRunChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 引导界面显示，初次打开应用显示的引导界面。
 * 
 *
 */
public class UserGuideActivity extends Activity {

	private ViewPager viewPager;// viewPager对象
	private ViewGroup main, group;// viewPager的引导布局
	private ImageView imageView;// 引导图片元素
	private ImageView[] imageViews;// 引导图片数组
	private ArrayList<View> pageViews; //将要被添加到viewPager中的引导页面
	private static final String TAG = UserGuideActivity.class.getSimpleName();
	private Context mContext;
	//进入应用逻辑按钮
	public void myclick(View view) {
		// The shake animation starts on the tapped view, then SplashActivity opens and this guide
		// finishes so it is not returned to.
		view.startAnimation(AnimationUtils.loadAnimation(
				view.getContext(), R.anim.shake));
		this.startActivity(new Intent(this, SplashActivity.class));
		this.finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.verbose(TAG, "onCreate");
		mContext = this;
		// Returning users skip the guide and go to the splash screen.
		if (!FirstRunChecker.isFirstRun(getApplicationContext())) { 
				this.startActivity(new Intent(this, SplashActivity.class));
				this.finish();
		}
		// Must run before setContentView below, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = this.getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.welcome, null, false));
		pageViews.add(inflater.inflate(R.layout.welcome1, null, false));
		pageViews.add(inflater.inflate(R.layout.welcome2, null, false));
		pageViews.add(inflater.inflate(R.layout.welcome3, null, false));
 
		// 引导图片集合
		imageViews = new ImageView[pageViews.size()];
 		main = (ViewGroup) inflater.inflate(R.layout.welcome_viewpager,
				null, false);
		group = (ViewGroup) main.findViewById(R.id.welcome_viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.welcome_guidePages);
		Context ctx = getApplicationContext();
		// Creates one 20x20-pixel dot per page, so four pages give dots 0 to 3. Dot 0 starts
		// focused to match the first page the pager shows.
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(ctx);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			// 将imageViews存入group
			group.addView(imageViews[i]);
		}
		// The dots are already inside group, a child of main, so they appear together with the
		// pager.
		setContentView(main);
		// 设置Adapter
		viewPager.setAdapter(new GuidePageAdapter());
		// 设置监听
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(UserGuideActivity.this);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(UserGuideActivity.this);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(mContext);
	}

	// 指引页面Adapter
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count comes from pageViews, which holds the four views inflated in
			// onCreate.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a view matches a key
			// only when they are the same object.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// Pages are inflated once in onCreate and reused: the same view is added here, removed
			// in destroyItem, and never re-inflated.
			return pageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// The default keeps every page at its position, which holds because the shown code
			// never changes pageViews after onCreate.
			return super.getItemPosition(object);
		}
	}

	// 指引页面更改事件监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Afterwards exactly one dot, the one at position, shows the focused drawable.
			for (int i = 0; i < imageViews.length; i++) {
				// Example with four dots and position 2: every pass re-marks dot 2 as focused, and
				// passes 0, 1 and 3 reset those dots to the plain drawable.
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}

}
