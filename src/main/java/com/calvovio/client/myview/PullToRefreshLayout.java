/*
 * Lays out three children in a fixed order (a header, a content view that must implement Pullable,
 * and a footer) and shifts all three vertically by the current pull offset. dispatchTouchEvent
 * turns a one-finger drag into pullDownY or pullUpY, damped more the farther it goes, then calls
 * requestLayout. It moves state between pull and release states as refreshDistance or loadDistance
 * is crossed. Releasing in a release state enters REFRESHING or LOADING and calls the
 * RefreshListener, after which the caller must call finishRefresh or finishLoad. Every release
 * also starts RefreshTimer, whose task posts a message to handler every 5 ms.
 */
package com.calvovio.client.myview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvovio.client.R;
import com.calvovio.client.base.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义的布局，用来管理三个子控件，其中一个是下拉头，一个是包含内容的pullableView（可以是实现Pullable接口的的任何View），
 * 还有一个上拉头
 */
public class PullToRefreshLayout extends RelativeLayout {
	private static final String TAG = PullToRefreshLayout.class.getSimpleName();
	// 不同状态的表示
	public static final int STATE_PULL = 0;  			// default 
	/**
	 * A pull-down moves PULL to RELEASE_REFRESH when pullDownY reaches refreshDistance, back to
	 * PULL when it drops below, and to REFRESHING on release. A pull-up mirrors this through
	 * RELEASE_LOAD and LOADING.
	 */
	public static final int STATE_RELEASE_REFRESH = 1;
	public static final int STATE_REFRESHING = 2;
	public static final int STATE_RELEASE_LOAD = 3;
	public static final int STATE_LOADING = 4;
	public static final int STATE_DONE = 5;

	// finishRefresh / finishLoad 的结果
	public static final int RESULT_SUCCEED = 0;
	public static final int RESULT_FAILED = 1;

	/**
	 * 松开刷新的距离
	 */
	float refreshDistance = 200;
	/**
	 * Both distances stay 200 until the first onLayout replaces them with the measured height of
	 * the first child inside the header and the footer.
	 */
	float loadDistance = 200;

	private RefreshListener refreshListener;

	/**
	 * 手指按下地位置
	 */
	private float downY;

	/**
	 * 上一次移动的Y坐标
	 */
	private float lastY;

	/**
	 * 下拉头的View
	 */
	private View headView;
	View pullIcon;
	private TextView refreshStateText;
	private View refreshStateImage;
	private View refreshingIcon;
	
	private View footerView;
	private TextView loadStateText;
	private View loadingIcon;
	private View loadStateImage;
	View pullUpIcon;
	
	/**
	 * Within this class only changeState writes it, but it is package-private, so other classes in
	 * the package can read or set it directly.
	 */
	int state = STATE_PULL;

	/**
	 * 实现了Pullable接口的View
	 */
	private View contentView;

	/**
	 * Null from onDetachedFromWindow until the next onAttachedToWindow.
	 */
	RefreshTimer refreshTimer;

	// 阻尼系数
	private float dampingFactor = 2;
	/**
	 * dispatchTouchEvent keeps pullDownY within 0 to the measured height and pullUpY within minus
	 * the measured height to 0; onLayout moves the children by their sum.
	 */
	float pullDownY = 0;
	float pullUpY = 0;
	// 回弹速度
	float springBackSpeed = 8;
	private RotateAnimation rotateAnim;
	private RotateAnimation reverseAnim;

	// 手指状态
	private int pointerState;  // 0: 一根手指，< 0： mutile fingers
	private boolean initialized = false;
	/**
	 * Set true when the finger moves while refreshing or loading; cleared on release only when an
	 * offset is beyond its threshold.
	 */
	boolean moved = false;
	/**
	 * Per-gesture direction locks. Both are reset on each ACTION_DOWN and whenever neither pull
	 * branch applies. One is cleared when its offset is pushed back through zero, so the opposite
	 * direction can take over.
	 */
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	
	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Posts a message to handler right away and then every 5 ms, replacing any earlier task. From
	 * detach to the next attach refreshTimer is null, so nothing happens.
	 */
	final void startTimer() {
		if (refreshTimer != null) {
			refreshTimer.schedule(5);
		}
	}

	/**
	 * Runs from every constructor. handler is a field initializer, which Java runs before the
	 * constructor body, so the RefreshTimer receives a non-null handler.
	 */
	private void initView(Context context) {
		refreshTimer = new RefreshTimer(handler);
		reverseAnim = (RotateAnimation)AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		rotateAnim = (RotateAnimation)AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		reverseAnim.setInterpolator(lir);
		rotateAnim.setInterpolator(lir);
	}

	private void resetFlags() {
		canPullDown = true;
		canPullUp = true;
	}

	/**
	 * Runs once from the first onLayout, after headView and footerView are known; changeState,
	 * finishRefresh and finishLoad use these views, so they depend on that layout having happened.
	 */
	private void initViews() {
		pullIcon = headView.findViewById(R.id.pull_icon);
		refreshStateText = (TextView) headView.findViewById(R.id.state_tv);
		refreshingIcon = headView.findViewById(R.id.refreshing_icon);
		refreshStateImage = headView.findViewById(R.id.state_iv);

		pullUpIcon = footerView.findViewById(R.id.pullup_icon);
		loadStateText = (TextView) footerView.findViewById(R.id.loadstate_tv);
		loadingIcon = footerView.findViewById(R.id.loading_icon);
		loadStateImage = footerView.findViewById(R.id.loadstate_iv);
	}

	/**
	 * STATE_PULL resets header and footer together; the other states touch only their own side,
	 * and STATE_DONE only stores the value.
	 */
	public void changeState(int to) {
		state = to;
		switch (state) {
		case STATE_PULL:
			refreshStateImage.setVisibility(View.GONE);
			refreshStateText.setText(R.string.pull_to_refresh);
			pullIcon.clearAnimation();
			pullIcon.setVisibility(View.VISIBLE);

			loadStateImage.setVisibility(View.GONE);
			loadStateText.setText(R.string.pullup_to_load);
			pullUpIcon.clearAnimation();
			pullUpIcon.setVisibility(View.VISIBLE);
			break;
		case STATE_RELEASE_REFRESH:
			refreshStateText.setText(R.string.release_to_refresh);
			pullIcon.startAnimation(reverseAnim);
			break;
		case STATE_REFRESHING:
			pullIcon.clearAnimation();
			refreshingIcon.setVisibility(View.VISIBLE);
			pullIcon.setVisibility(View.INVISIBLE);
			refreshingIcon.startAnimation(rotateAnim);
			refreshStateText.setText(R.string.refreshing);
			break;
		case STATE_RELEASE_LOAD:
			loadStateText.setText(R.string.release_to_load);
			pullUpIcon.startAnimation(reverseAnim);
			break;
		case STATE_LOADING:
			pullUpIcon.clearAnimation();
			loadingIcon.setVisibility(View.VISIBLE);
			pullUpIcon.setVisibility(View.INVISIBLE);
			loadingIcon.startAnimation(rotateAnim);
			loadStateText.setText(R.string.loading);
			break;
		case STATE_DONE:
			break;
		}
	}

	/**
	 * 完成刷新操作，显示刷新结果。注意：刷新完成后一定要调用这个方法
	 * 
	 * @param refreshResult
	 *            ：RESULT_SUCCEED或者RESULT_FAILED
	 */
	public void finishRefresh(int refreshResult, String msg) {
		refreshingIcon.clearAnimation();
		refreshingIcon.setVisibility(View.GONE);
		// Any result other than RESULT_SUCCEED shows the failed image.
		switch (refreshResult) {
		case RESULT_SUCCEED:
			refreshStateImage.setVisibility(View.VISIBLE);
			refreshStateText.setText(msg);
			refreshStateImage.setBackgroundResource(R.drawable.refresh_succeed);
			break;
		case RESULT_FAILED:
		default:
			refreshStateImage.setVisibility(View.VISIBLE);
			refreshStateText.setText(msg);
			refreshStateImage.setBackgroundResource(R.drawable.refresh_failed);
			break;
		}
		// The result stays on screen for 1000 ms before the message reaches a new
		// RefreshDoneHandler that holds this layout.
		new RefreshDoneHandler(this).sendEmptyMessageDelayed(0, 1000);
	}
	/**
	 * 加载下拉刷新的监听器
	 * @param listener 监听器的实现
	 */
	public void setOnRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 完成加载更多操作，显示加载结果。注意：加载完成后一定要调用这个方法
	 * 
	 * @param loadResult
	 *            ：RESULT_SUCCEED或者RESULT_FAILED
	 */
	public void finishLoad(int loadResult, String msg) {
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(View.GONE);
		switch (loadResult) {
		case RESULT_SUCCEED:
			loadStateImage.setVisibility(View.VISIBLE);
			loadStateText.setText(msg);
			loadStateImage.setBackgroundResource(R.drawable.load_succeed);
			break;
		case RESULT_FAILED:
		default:
			loadStateImage.setVisibility(View.VISIBLE);
			loadStateText.setText(msg);
			loadStateImage.setBackgroundResource(R.drawable.load_failed);
			break;
		}
		// Same 1000 ms delay as finishRefresh, delivered to a new LoadDoneHandler.
		new LoadDoneHandler(this).sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels any running timer task so the finger takes over from the current
			// offsets; downY and lastY restart from here.
			downY = ev.getY();
			// 上次移动的Y坐标等于当前y坐标
			lastY = downY;
			// 按下的时候手动停止下拉刷新的定时器
			refreshTimer.cancel();
			pointerState = 0;
			resetFlags();
			break;
		case MotionEvent.ACTION_MOVE:
			// After a second pointer goes down or up, the next MOVE only updates lastY and clears
			// pointerState, so switching the tracked finger cannot make the offset jump.
			if (pointerState == 0) {
				// 向下滑动还是向上滑动
				if (((Pullable)contentView).canPullDown() && canPullDown && state != STATE_LOADING) {
					// Pull-down is tried first: the content must be at its top, the lock must be
					// open and no load may be running. The finger delta is divided by
					// dampingFactor, e.g. 40 px at factor 2 adds 20.
					pullDownY += (ev.getY() - lastY) / dampingFactor;
					// 限制只能向下滑动
					if (pullDownY < 0) {
						// Dragging back past zero clamps to 0 and locks pull-down for the rest of
						// the gesture, handing control to the pull-up branch.
						pullDownY = 0;
						canPullDown = false;
						canPullUp = true;
					}
					// 限制最大拉至屏高
					if (pullDownY > getMeasuredHeight()) {
						pullDownY = getMeasuredHeight();
					}
					if (state == STATE_REFRESHING) {
						// 正在刷新的时候触摸移动
						moved = true;
					}
				} else if (((Pullable)contentView).canPullUp() && canPullUp && state != STATE_REFRESHING) {
					// Mirrors pull-down. The offset is negative, so an upward finger move
					// (negative delta) makes it larger in magnitude.
					pullUpY += (ev.getY() - lastY) / dampingFactor;
					// 限制只能向上滑动
					if (pullUpY > 0) {
						// Crossing zero locks pull-up and reopens pull-down.
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					// 限制最大拉至屏高
					if (pullUpY < -getMeasuredHeight()) {
						pullUpY = -getMeasuredHeight();
					}
					if (state == STATE_LOADING) {
						// 正在加载的时候触摸移动
						moved = true;
					}
				} else {
					// Neither side can pull, so both locks reopen for later moves.
					resetFlags();
				}// end if
			} else {
				pointerState = 0;
			}
			// The damping set next is 2·tan(π/2 · offset / height) + 2. With a height of 1000, an
			// offset of 0 gives 2 and 500 gives 4, and it grows without bound near the full
			// height, so the pull gets stiffer.
			lastY = ev.getY();
			// 根据下拉距离改变比例
			dampingFactor = (float) (2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownY + Math.abs(pullUpY))) + 2);
			requestLayout();
			// These transitions only start from PULL or a release state, so dragging never changes
			// REFRESHING or LOADING.
			if (pullDownY <= refreshDistance && state == STATE_RELEASE_REFRESH) {
				changeState(STATE_PULL);
			}
			if (pullDownY >= refreshDistance && state == STATE_PULL) {
				changeState(STATE_RELEASE_REFRESH);
			}
			if (-pullUpY <= loadDistance && state == STATE_RELEASE_LOAD) {
				changeState(STATE_PULL);
			}
			if (-pullUpY >= loadDistance && state == STATE_PULL) {
				changeState(STATE_RELEASE_LOAD);
			}
			//因为刷新和加载操作不能同时进行，所以pullDownY和pullUpY不会同时不为0，因此这里用(pullDownY +
			// Math.abs(pullUpY))就可以不对当前状态作区分了
			if ((pullDownY + Math.abs(pullUpY)) > 8) {
				// 防止下拉过程中误触发长按事件和点击事件
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pullDownY > refreshDistance || -pullUpY > loadDistance) {
				moved = false;
			}
			// changeState runs before the listener, so the listener already sees REFRESHING or
			// LOADING with the spinner running.
			if (state == STATE_RELEASE_REFRESH) {
				changeState(STATE_REFRESHING);
				// 刷新操作
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else if (state == STATE_RELEASE_LOAD) {
				changeState(STATE_LOADING);
				// 加载操作
				if (refreshListener != null) {
					refreshListener.onLoadMore(this);
				}
			}
			// Runs on every release, whether or not a refresh or load began.
			startTimer();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerState = -1;  // only supports one finger move
			break;
		default:
			break;
		}
		// Children always get the event, as ACTION_CANCEL once the offset passes 8. Returning true
		// keeps the rest of the gesture coming here even if no child consumes it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Receives every message that RefreshTask posts.
	 */
	Handler handler = new SmoothMoveHandler(this);

	/**
	 * Keeps at most one TimerTask on a java.util.Timer. The task runs on the timer's thread and
	 * only posts a message, leaving the work to handler.
	 */
	class RefreshTimer implements AnimationEndListener {
		private Timer timer;
		private RefreshTask task;
		private Handler handler;

		public RefreshTimer(Handler handler) {
			this.handler = handler;
			timer = new Timer("PullToRefreshTimer");
		}

		/**
		 * 停止计时器
		 */
		public void cancel() {
			if (task != null) {
				task.cancel();
				task = null;
			}
		}

		/**
		 * 回弹结束时停止计时器
		 */
		@Override
		public void onAnimationEnd() {
			cancel();
		}

		/**
		 * A new RefreshTask is made each time because java.util.Timer refuses to schedule a
		 * cancelled task again.
		 */
		public void schedule(long period) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			task = new RefreshTask(handler);
			timer.schedule(task, 0, period);
		}
		
		/**
		 * Timer.cancel ends the timer thread and it cannot schedule again, so the layout drops
		 * this object and onAttachedToWindow makes a new one.
		 */
		public void stop() {
			cancel();
			if (timer != null) {
				timer.cancel();
			}
		}

		class RefreshTask extends TimerTask {
			private Handler handler;

			public RefreshTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 重新附加时换一个计时器：onDetachedFromWindow 停掉的不能再用
		if (refreshTimer == null) {
			refreshTimer = new RefreshTimer(handler);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		DebugLog.debug(TAG, "onDetachedFromWindow()");
		super.onDetachedFromWindow();
		removeAllViews();
		if (refreshTimer != null) {
			refreshTimer.stop();
			refreshTimer = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The first layout binds children by index 0, 1 and 2, so the XML must list header,
		// content and footer in that order. For example, a header inner child measured at 150 px
		// means release-to-refresh after 150 px of damped pull.
		if (!initialized) {
			headView = getChildAt(0);
			contentView = getChildAt(1);
			footerView = getChildAt(2);
			initialized = true;
			initViews();
			refreshDistance = ((ViewGroup) headView).getChildAt(0).getMeasuredHeight();
			loadDistance = ((ViewGroup) footerView).getChildAt(0).getMeasuredHeight();
		}
		// 改变子控件的布局，这样既可以改变位置， 也可以改变大小
		headView.layout(0, (int) (pullDownY + pullUpY) - headView.getMeasuredHeight(),
				headView.getMeasuredWidth(), (int) (pullDownY + pullUpY));

		// The content top sits at the summed offset, with the header just above it and the footer
		// just below. For example, pullDownY 120 with a 150 px header places the header at
		// -30..120 and the content from 120.
		contentView.layout(0, (int) (pullDownY + pullUpY),
				contentView.getMeasuredWidth(), (int) (pullDownY + pullUpY) + contentView.getMeasuredHeight());

		footerView.layout(0, (int) (pullDownY + pullUpY) + contentView.getMeasuredHeight(),
				footerView.getMeasuredWidth(), (int) (pullDownY + pullUpY) + contentView.getMeasuredHeight()
				+ footerView.getMeasuredHeight());
	}

	/**
	 * 刷新加载回调接口
	 */
	public interface RefreshListener {
		/**
		 * 刷新操作
		 */
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 加载操作
		 */
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

}
