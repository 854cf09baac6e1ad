/*
 * Shows a short or long toast through the application context, so it works without an activity;
 * the callers here invoke it on the main thread.
 */
package com.velnelor.xinyu.support.utils.toast;

import android.widget.Toast;

import com.velnelor.xinyu.App;

public class ToastUtil {
    public static void show(String text, boolean longDuration) {
        Toast.makeText(App.context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
