/*
 * Click handler for a dialog cancel button: it reads the builder's cancelListener at click time,
 * calls it with the dialog and -1 when set, then always dismisses the dialog.
 */
package com.calvovio.client.myview;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final CustomAlertDialog.Builder builder;
	private final Dialog dialog;

	CancelClickListener(CustomAlertDialog.Builder builder, Dialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (builder.cancelListener != null) {
			builder.cancelListener.onClick(dialog, -1);
		}
		dialog.dismiss();
	}
}
