/*
 * Closes a dialog built by CustomAlertDialog.Builder when its negative button is clicked. If the
 * builder's negative listener is set, it gets the click first, with BUTTON_NEGATIVE as the button
 * id.
 */
package com.calvovio.client.myview;

import android.app.Dialog;
import android.content.DialogInterface;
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
        // The listener is read from the builder at click time, not when this object is made, so
        // one set on the builder later is still called.
        if(builder.negativeButtonClickListener != null) {
            // The dialog is dismissed whether or not a listener was set.
            builder.negativeButtonClickListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
        }

        this.dialog.dismiss();
    }
}
