/*
 * Converts dp to pixels using the system display density, rounding half away from zero.
 */
package com.priberix.garouter.view;

import android.content.res.Resources;

public class DMViewUtil {

    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + (dp < 0 ? -0.5f : 0.5f));
    }
}
