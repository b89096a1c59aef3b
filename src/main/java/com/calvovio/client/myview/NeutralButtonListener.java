/*
 * Closes a dialog built by CustomAlertDialog.Builder when its neutral button is clicked. If the
 * builder's neutral listener is set, it gets the click first, with BUTTON_NEUTRAL as the button
 * id.
 */
package com.calvovio.client.myview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

class NeutralButtonListener implements View.OnClickListener {
    final CustomAlertDialog.Builder builder;
    private final Dialog dialog;

    NeutralButtonListener(CustomAlertDialog.Builder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The listener is read from the builder at click time, not when this object is made, so
        // one set on the builder later is still called.
        if(builder.neutralButtonClickListener != null) {
            // The dialog is dismissed whether or not a listener was set.
            builder.neutralButtonClickListener.onClick(this.dialog, DialogInterface.BUTTON_NEUTRAL);
        }
        this.dialog.dismiss();
    }
}
