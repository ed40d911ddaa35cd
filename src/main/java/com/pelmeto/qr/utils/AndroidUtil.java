package com.pelmeto.qr.utils;

import android.content.res.Resources;

public class AndroidUtil {

    /**
     * Converts dp to pixels with the screen density, e.g. 10 dp on a 2.0 density screen gives 20.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
