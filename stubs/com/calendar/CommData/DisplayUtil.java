// Stand-in for the lunar-calendar library's DisplayUtil (com.calendar.CommData), which can't be had:
// dp to pixel conversion with the system display density.
package com.calendar.CommData;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtil {

    /** Odd-symmetric: dpToPx(-x) == -dpToPx(x). */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(Math.abs(dp) * density) * Integer.signum(dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
