/*
 * Wraps an AlertDialog.Builder listing four share targets and maps the chosen row index to one
 * listener method. The builder is made once in the constructor and each show call builds and shows
 * a new dialog from it.
 */
package com.velnelor.xinyu.support.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Lists the four share platforms and calls the listener's method for the chosen one.
 */
public class ShareDialog {
    private final AlertDialog.Builder builder;

    public ShareDialog(Context context, final ShareDialogListener listener) {
        builder = new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(new String[]{"微信朋友圈", "微信好友", "QQ空间", "QQ"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The indexes follow the order of the item array: 0 is the first entry, 1
                        // the second, 2 the third.
                        if (which == 0) {
                            listener.onWechatMoments();
                        } else if (which == 1) {
                            listener.onWechat();
                        } else if (which == 2) {
                            listener.onQZone();
                        } else {
                            // Any other index, in practice 3, goes to onQQ, so the array and these
                            // branches must be changed together.
                            listener.onQQ();
                        }
                    }
                });
    }

    /**
     * Builder.show creates a fresh dialog each time, so calling it twice stacks two dialogs.
     */
    public void show() {
        builder.show();
    }

    public interface ShareDialogListener {
        void onWechatMoments();

        void onWechat();

        void onQZone();

        void onQQ();
    }
}
