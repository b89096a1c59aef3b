/*
 * A dialog whose dismiss fades its content out over 200 ms before the window actually closes. It
 * is built through a Builder that inflates the layout, fills in the title and message, and wires
 * up to three buttons plus a close button. Each button's click listener object is given both the
 * builder, whose package-visible fields hold the callbacks, and the dialog. Buttons the caller
 * never set are hidden, and the whole button panel is hidden when none remain.
 */
package com.calvovio.client.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.calvovio.client.R;

/**
 * 自定义对话框：关闭时先在内容上播放淡出动画，动画结束后才真正关闭
 */
public class CustomAlertDialog extends Dialog {

	private View contentLayout;

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 播放关闭动画，DialogAnimationListener 在动画结束时调用 hiddenDialog
	 */
	@Override
	public void dismiss() {
		// With no content view to fade, or when the dialog isn't showing, it closes at once
		// without the animation.
		if (contentLayout == null || !isShowing()) {
			super.dismiss();
			return;
		}
		Animation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(200);
		// fillAfter keeps the content at alpha 0 after the fade, so it does not reappear before
		// the window closes.
		anim.setFillAfter(true);
		anim.setAnimationListener(new DialogAnimationListener(this));
		// This returns immediately; the window stays open until the animation ends.
		contentLayout.startAnimation(anim);
	}

	/**
	 * 真正关闭对话框，并清掉动画以便再次显示
	 */
	void hiddenDialog() {
		super.dismiss();
		// Without clearAnimation the filled-after alpha of 0 would remain, and the content would
		// be invisible the next time the dialog is shown.
		contentLayout.clearAnimation();
	}

	/**
	 * 确定按钮的回调
	 */
	public interface OnConfirmListener {
		void onConfirm(CustomAlertDialog dialog, String text);
	}

	public static class Builder {
		private Context mContext;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private CharSequence neutralButtonText;
		/**
		 * These fields are package-visible so the click listener classes created in create can
		 * read the callbacks.
		 */
		OnConfirmListener confirmListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface.OnClickListener neutralButtonClickListener;
		DialogInterface.OnClickListener cancelListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, OnConfirmListener listener) {
			positiveButtonText = text;
			confirmListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			neutralButtonText = text;
			neutralButtonClickListener = listener;
			return this;
		}

		/**
		 * 右上角关闭按钮的回调
		 */
		public Builder setCancelListener(DialogInterface.OnClickListener listener) {
			cancelListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			CustomAlertDialog dialog = new CustomAlertDialog(mContext, R.style.CustomAlertDialog);
			View layout = LayoutInflater.from(mContext).inflate(R.layout.viafly_custom_alertdialog, null);
			dialog.setContentView(layout);
			// contentLayout must be set here, or dismiss closes the dialog without the fade.
			dialog.contentLayout = layout.findViewById(R.id.custom_dialog_layout);
			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			titleView.setText(title);
			// A null title hides the title view, while an empty title keeps it visible.
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
			// 没有设置的按钮隐藏
			int shown = setButton(layout, R.id.custom_dialog_positiveButton, positiveButtonText,
					confirmListener, new ConfirmClickListener(this, dialog))
					+ setButton(layout, R.id.custom_dialog_neutralButton, neutralButtonText,
					neutralButtonClickListener, new NeutralButtonListener(this, dialog))
					+ setButton(layout, R.id.custom_dialog_negativeButton, negativeButtonText,
					negativeButtonClickListener, new NegativeButtonListener(this, dialog));
			// shown is the sum of the three setButton results, from 0 to 3; at 0 the whole panel
			// is hidden.
			layout.findViewById(R.id.custom_dialog_button_panel).setVisibility(shown == 0 ? View.GONE : View.VISIBLE);
			// The close button is always wired, even when setCancelListener was never called.
			layout.findViewById(R.id.custom_dialog_close_btn).setOnClickListener(new CancelClickListener(this, dialog));
			return dialog;
		}

		private int setButton(View layout, int id, CharSequence text, Object listener,
				View.OnClickListener click) {
			TextView button = (TextView) layout.findViewById(id);
			// A button is shown when either its text or its listener was set; with a listener and
			// null text it shows as empty.
			if (text == null && listener == null) {
				button.setVisibility(View.GONE);
				return 0;
			}
			button.setText(text);
			button.setOnClickListener(click);
			return 1;
		}
	}
}
