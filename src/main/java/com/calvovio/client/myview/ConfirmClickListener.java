/*
 * Click handler for a dialog confirm button: it reads the builder's confirmListener at click time,
 * calls onConfirm when one is set, then dismisses the dialog whether or not a listener exists.
 */
package com.calvovio.client.myview;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final CustomAlertDialog.Builder builder;
	private final CustomAlertDialog dialog;

	ConfirmClickListener(CustomAlertDialog.Builder builder,
			CustomAlertDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (builder.confirmListener != null) {
			builder.confirmListener.onConfirm(dialog, "");
		}
		dialog.dismiss();
	}
}
