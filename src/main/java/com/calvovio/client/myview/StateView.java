/*
 * Full-panel status view with three children built in code: a message text, a spinning loading
 * image and a settings button that calls NetworkSettings.openNetworkSettings. The show methods
 * choose which children are visible. showLoading shows spinner and text and hides the button, and
 * showMessage shows text and button. showMessageHideButton shows text only, and showTextOnly hides
 * the spinner but leaves the button as it was. setVisibility also starts or cancels the spin along
 * with the view.
 */
package com.calvovio.client.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvovio.client.R;
import com.calvovio.client.util.DensityUtil;
import com.calvovio.client.util.NetworkSettings;

public class StateView extends RelativeLayout implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = StateView.class.getSimpleName();
	
	/**
	 * Set on the message TextView in init.
	 */
	private static final int TEXT_ID = 0x4F0B0190;
	
	private Button settingButton;
	private ImageView loadingView;
	private TextView messageView;
	private RotateAnimation loadingAnimation;

	public StateView(Context context) {
		this(context, null);
	}

	public StateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Called from the constructor; each further call adds another set of three children.
	 */
	public void init(Context context) {
		setBackgroundResource(R.color.white);
		// message
		messageView = new TextView(context);
		messageView.setTextSize(18);
		messageView.setId(TEXT_ID);
		messageView.setTextColor(Color.parseColor("#149CEB"));
		LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		messageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Centered in the parent, then shifted down by the top margin from dpToPx(context, 340).
		messageParams.setMargins(0, DensityUtil.dpToPx(context, 340), 0, 0);
		addView(messageView, messageParams);

		// loading
		loadingView = new ImageView(context);
		loadingView.setBackgroundResource(R.drawable.viafly_dialogmode_loading_icon0);
		// rotate animation
		loadingAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Rotates about its own center through 360 degrees every 1200 ms at linear speed, i.e. 300
		// degrees a second, repeating until cancelled.
		loadingAnimation.setDuration(1200);
		loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		LayoutParams vParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		vParams.setMargins(0, DensityUtil.dpToPx(context, 120), 0, 0);
		vParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(loadingView, vParams);

		// setting
		settingButton = new Button(context);
		settingButton.setTextSize(17);
		settingButton.setText("设置");
		settingButton.setTextColor(Color.WHITE);
		settingButton.setBackgroundResource(R.color.title_bg_color);
		settingButton.setOnClickListener(this);
		int padding_horizontal = DensityUtil.dpToPx(context, 40);
		int padding_vertical = DensityUtil.dpToPx(context, 10);
		settingButton.setPadding(padding_horizontal, padding_vertical, padding_horizontal, padding_vertical);
		// vParams is the loading image's LayoutParams object, so the button gets the same top
		// margin and horizontal centering, and changing it affects both views.
		addView(settingButton, vParams);
	}

	public void showMessage(CharSequence message) {
		if (loadingAnimation != null) {
			loadingAnimation.cancel();
		}
		if (loadingView != null) {
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
		}
		if (messageView != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		if (settingButton != null) {
			settingButton.setVisibility(View.VISIBLE);
		}
	}

	public void showLoading(CharSequence message) {
		if (loadingView != null) {
			// setAnimation only attaches the animation; startNow below sets its start time to now
			// so the spin begins when the image is next drawn.
			loadingView.setAnimation(loadingAnimation);
		}
		if (loadingAnimation != null) {
			loadingAnimation.startNow();
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (messageView != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		if (settingButton != null) {
			settingButton.setVisibility(View.GONE);
		}
	}

	public void showTextOnly(CharSequence message) {
		// Unlike showMessageHideButton, this leaves the settings button's visibility unchanged.
		if (loadingAnimation != null) {
			loadingAnimation.cancel();
		}
		if (loadingView != null) {
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
		}
		if (messageView != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
	}

	public void showMessageHideButton(CharSequence message) {
		if (loadingAnimation != null) {
			loadingAnimation.cancel();
		}
		if (loadingView != null) {
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
		}
		if (messageView != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		if (settingButton != null) {
			settingButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == settingButton) {
			NetworkSettings.openNetworkSettings(getContext());
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (loadingAnimation != null) {
			// Runs after super. GONE cancels and VISIBLE restarts the spin, while INVISIBLE leaves
			// it alone. After a showMessage-style call the loading image itself stays GONE, so a
			// restart is not seen.
			if (visibility == View.GONE) {
				loadingAnimation.cancel();
			} else if (visibility == View.VISIBLE) {
				loadingAnimation.startNow();
			}
		}
	}
}
