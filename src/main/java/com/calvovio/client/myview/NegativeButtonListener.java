package com.calvovio.client.myview;

import android.app.Dialog;
import android.view.View;

class NegativeButtonListener implements View.OnClickListener {
    final CustomAlertDialog.Builder builder;
    private final Dialog dialog;

    NegativeButtonListener(CustomAlertDialog.Builder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(builder.negativeButtonClickListener != null) {
            // -2 is the value of DialogInterface.BUTTON_NEGATIVE. The dialog is dismissed whether
            // or not a listener was set.
            builder.negativeButtonClickListener.onClick(this.dialog, -2);
        }

        this.dialog.dismiss();
    }
}
