/*
 * Converts dp to pixels with the screen density from the application context, rounding to the
 * nearest pixel: at density 1.5, 10 dp gives 15 + 0.5 = 15.5, cast down to 15, and 11 dp gives
 * 16.5 + 0.5 = 17.
 */
package com.velnelor.xinyu.support.utils;

import com.velnelor.xinyu.App;

public class DensityUtil {
    public static int dp2px(int dp) {
        return (int) (dp * App.context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
