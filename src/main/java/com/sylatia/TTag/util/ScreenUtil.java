package com.sylatia.TTag.util;

import android.content.Context;

public class ScreenUtil {

    /**
     * Screen height in pixels, from the display metrics of the context's resources.
     */
    public static int getScreenHeight(Context context) {
        // Pixels, not dp; divide by the display density for dp.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
