/*
 * Builds dialogs through AlertDialog.Builder while each common setter returns this subclass, so
 * setMessageGravity can sit anywhere in a chain. The gravity is stored until create, which hooks
 * it onto the dialog's show. Without a setMessageGravity call, the dialog is built unchanged.
 */
package com.obrabex.libs.carins.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * AlertDialog.Builder whose setters chain as AlertDialogBuilder, plus the message's gravity.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    /**
     * -1 means no gravity was asked for, so create adds no show listener.
     */
    private int messageGravity = -1;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Each override calls the Builder method and returns this, so the chain keeps its
     * AlertDialogBuilder type.
     */
    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    /**
     * A android.view.Gravity value (3 is LEFT), applied to the message when the dialog shows.
     */
    public AlertDialogBuilder setMessageGravity(int gravity) {
        messageGravity = gravity;
        return this;
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        if (messageGravity != -1) {
            // The message view is looked up only at show time, because the dialog creates its
            // content views then.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    TextView message = (TextView) dialog.findViewById(android.R.id.message);
                    // A dialog without a message has no such view, hence the null check.
                    if (message != null) {
                        message.setGravity(messageGravity);
                    }
                }
            });
        }
        return dialog;
    }
}
