package com.evmeRen.superlight.misc;

import android.content.Context;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;

public final class DensityFactory {
    public static DrawableHelper createForDisplay(Context context) {
        ScreenMetrics.init(context);
        int scaledDensity = 0;
        if (ScreenMetrics.isSpecialTablet()) {
            int screenSize = ScreenMetrics.getScreenWidth() + ScreenMetrics.getScreenHeight();
            int version = AndroidUtils.getSdkVersion();
            switch (ScreenMetrics.getDensityBucket()) {
                case 120: {
                    scaledDensity = 182;
                    break;
                }
                case 160: {
                    scaledDensity = screenSize > 1400 ? 240 : 0;
                    break;
                }
                case 213: {
                    scaledDensity = 280;
                    break;
                }
                case 240: {
                    if (screenSize > 1624) {
                        scaledDensity = 320;
                        break;
                    }
                    if (screenSize > 1550) {
                        scaledDensity = version >= 15 ? 270 : 260;
                        break;
                    }
                    scaledDensity = 0;
                    break;
                }
                case 320: {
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
