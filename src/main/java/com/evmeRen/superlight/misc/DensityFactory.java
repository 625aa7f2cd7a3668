/*
 * Builds the DrawableHelper for the current display. It passes an overriding density only when
 * ScreenMetrics reports a special tablet, and 0 in every other case. ScreenMetrics.init must run
 * first because all the later queries read from it. The value comes from the density bucket
 * combined with the sum of screen width and height.
 */
package com.evmeRen.superlight.misc;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;

public final class DensityFactory {
    public static DrawableHelper createForDisplay(Context context) {
        ScreenMetrics.init(context);
        int scaledDensity = 0;
        if (ScreenMetrics.isSpecialTablet()) {
            // Width plus height serves as a size measure; e.g. 1280 and 800 sum to 2080, which at
            // medium density exceeds 1400 and yields 240.
            int screenSize = ScreenMetrics.getScreenWidth() + ScreenMetrics.getScreenHeight();
            int version = AndroidUtils.getSdkVersion();
            switch (ScreenMetrics.getDensityBucket()) {
                case DisplayMetrics.DENSITY_LOW: {
                    scaledDensity = 182;
                    break;
                }
                case DisplayMetrics.DENSITY_MEDIUM: {
                    scaledDensity = screenSize > 1400 ? 240 : 0;
                    break;
                }
                case DisplayMetrics.DENSITY_TV: {
                    scaledDensity = 280;
                    break;
                }
                case DisplayMetrics.DENSITY_HIGH: {
                    // Thresholds are checked from the largest down; a sum of 1600 misses 320 but
                    // passes 1550, giving 270 on ICE_CREAM_SANDWICH_MR1 or later and 260 before
                    // it.
                    if (screenSize > 1624) {
                        scaledDensity = 320;
                        break;
                    }
                    if (screenSize > 1550) {
                        scaledDensity = version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? 270 : 260;
                        break;
                    }
                    scaledDensity = 0;
                    break;
                }
                case DisplayMetrics.DENSITY_XHIGH: {
                    // Extra-high density needs a sum above 2080 for 480; otherwise no override.
                    scaledDensity = screenSize > 2080 ? 480 : 0;
                    break;
                }
                default: {
                    scaledDensity = 0;
                    break;
                }
            }
        }
        return new DrawableHelper(context, scaledDensity);
    }
}
