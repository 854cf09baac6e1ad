/*
 * Builds an AlertDialog with a title, message, cancelable flag and two buttons whose clicks are
 * passed on to the listener together with this dialog.
 */
package com.velnelor.xinyu.support.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * All setup happens in the constructor, so a new instance is needed for each different text or
 * listener.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context, String title, String message, String confirmText, String cancelText,
                         boolean cancelable, final ConfirmDialogListener listener) {
        super(context);
        setTitle(title);
        setMessage(message);
        setCancelable(cancelable);
        setButton(BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener must not be null; the platform dismisses the dialog after either
                // button's click is handled.
                listener.onConfirm(ConfirmDialog.this);
            }
        });
        setButton(BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel(ConfirmDialog.this);
            }
        });
    }

    public interface ConfirmDialogListener {
        void onConfirm(ConfirmDialog dialog);

        void onCancel(ConfirmDialog dialog);
    }
}
