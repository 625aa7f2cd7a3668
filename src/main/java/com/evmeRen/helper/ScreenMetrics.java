/*
 * Caches display facts in static fields for the process: pixel size, density and dpi, a dpi
 * bucket, layout size and long flag, large and near-square flags, and the display's natural
 * orientation. init fills them in two guarded blocks that run once each, so the getters return
 * zeros or defaults until init has run with a context. Helpers convert dp to pixels, and a few
 * checks classify the device as a tablet or ask whether the screen is interactive, caching their
 * reflective lookups and model tests.
 */
package com.evmeRen.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class ScreenMetrics
{
    /**
     * PowerManager method chosen by API level in isScreenInteractive and reused after the first
     * call.
     */
    private static Method powerStateMethod;

    private static int screenWidth;
    private static int screenHeight;
    private static float density;
    private static int densityDpi;
    private static int densityBucket;
    private static int screenLayoutSize;
    private static boolean longScreenLayout = false;
    private static boolean nearSquare = false;
    private static boolean largeScreen;

    /**
     * Tri-state caches: -1 means not yet computed, otherwise 1 means true and 0 means false.
     */
    private static int orientationState = -1;
    private static int galaxyTabState = -1;
    private static int modelCheckState = -1;

    public static float densityFromDpi(int dpi)
    {
        // For example, 240 dpi gives 240 / 160 = 1.5.
        return ((float)dpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float getDensity()
    {
        return density;
    }

    public static int getDensityDpi()
    {
        return densityDpi;
    }

    public static int getDensityBucket()
    {
        return densityBucket;
    }

    public static int nextDensityBucket(int density)
    {
        // Steps to the next denser bucket in the order low, medium, tv, high, xhigh, xxhigh;
        // xxhigh, xxxhigh and any unlisted value all map to xxxhigh.
        switch (density)
        {
            case DisplayMetrics.DENSITY_LOW:
                return DisplayMetrics.DENSITY_MEDIUM;
            case DisplayMetrics.DENSITY_TV:
                return DisplayMetrics.DENSITY_HIGH;
            case DisplayMetrics.DENSITY_MEDIUM:
                return DisplayMetrics.DENSITY_TV;
            case DisplayMetrics.DENSITY_HIGH:
                return DisplayMetrics.DENSITY_XHIGH;
            case DisplayMetrics.DENSITY_XHIGH:
                return DisplayMetrics.DENSITY_XXHIGH;
            default:
                return DisplayMetrics.DENSITY_XXXHIGH;
        }
    }

    public static int getScreenWidth()
    {
        return screenWidth;
    }

    public static int getScreenHeight()
    {
        return screenHeight;
    }

    public static int getScreenLayoutSize()
    {
        return screenLayoutSize;
    }

    public static boolean isLongScreenLayout()
    {
        return longScreenLayout;
    }

    public static boolean isNearSquare()
    {
        return nearSquare;
    }

    public static boolean isScreenInteractive(Context context)
    {
        int sdkVersion = AndroidUtils.getSdkVersion();
        try
        {
            // Below ECLAIR_MR1, and whenever the reflective call throws, the screen is reported as
            // not interactive.
            if (sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1)
            {
                if (powerStateMethod == null)
                {
                    // isInteractive is used from KITKAT_WATCH on and isScreenOn before that; the
                    // choice is made once.
                    if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH)
                        powerStateMethod = PowerManager.class.getMethod("isInteractive");
                    else
                        powerStateMethod = PowerManager.class.getMethod("isScreenOn");
                }
                return (Boolean)powerStateMethod.invoke(context.getSystemService(Context.POWER_SERVICE));
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    public static boolean isNaturallyPortrait()
    {
        return orientationState == 1;
    }

    // True for screens larger than normal, except the early Galaxy Tab models before API 11
    public static boolean isTablet()
    {
        if (screenLayoutSize > Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // The device-string test runs once, the first time a larger-than-normal layout is
            // seen, and can only match below HONEYCOMB.
            if (galaxyTabState == -1)
            {
                String device = Build.DEVICE;
                boolean isGalaxyTab = AndroidUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB
                    && (Build.MODEL.equals("GALAXY_Tab") || Build.PRODUCT.equals("GALAXY_Tab")
                    || device.contains("GT-P1000") || device.contains("GT-P1010") || device.contains("SHW-M180")
                    || device.equals("SCH-I800") || device.equals("SPH-P100") || device.equals("SGH-I987") || device.equals("SC-01C")
                    || device.equals("SGH-T849"));
                galaxyTabState = isGalaxyTab ? 1 : 0;
            }
            if (galaxyTabState != 1)
                return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static void init(Context context)
    {
        // densityDpi serves as this block's initialised flag; once it holds a nonzero dpi, the
        // block is skipped on later calls.
        if (densityDpi == 0)
        {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            density = displayMetrics.density;
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            try
            {
                densityDpi = DisplayMetrics.class.getField("densityDpi").getInt(displayMetrics);
            }
            catch (Exception ex)
            {
                // Falls back to 160 dpi when the field cannot be read, which places the bucket at
                // medium.
                densityDpi = DisplayMetrics.DENSITY_DEFAULT;
            }

            // Maps the dpi onto a bucket by fixed upper bounds; for example, 320 dpi is above 280
            // and at most 400, so it lands in xhigh.
            if (densityDpi <= 140)
            {
                densityBucket = DisplayMetrics.DENSITY_LOW;
            }
            else if (densityDpi <= 186)
            {
                densityBucket = DisplayMetrics.DENSITY_MEDIUM;
            }
            else if (densityDpi <= 226)
            {
                densityBucket = DisplayMetrics.DENSITY_TV;
            }
            else if (densityDpi <= 280)
            {
                densityBucket = DisplayMetrics.DENSITY_HIGH;
            }
            else if (densityDpi <= 400)
            {
                densityBucket = DisplayMetrics.DENSITY_XHIGH;
            }
            else if (densityDpi <= 560)
            {
                densityBucket = DisplayMetrics.DENSITY_XXHIGH;
            }
            else
            {
                densityBucket = DisplayMetrics.DENSITY_XXXHIGH;
            }

            int screenLayout;
            try
            {
                screenLayout = Configuration.class.getField("screenLayout").getInt(context.getResources().getConfiguration());
                screenLayoutSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                // One device string has its extra-large layout reported as large.
                if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE && Build.DEVICE.equals("PlayBook"))
                    screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
            }
            catch (Exception ex)
            {
                // Without the field the layout counts as normal, and the long test below compares
                // zero, so it comes out false.
                screenLayout = 0;
                screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
            }

            int layoutMask = screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
            try
            {
                longScreenLayout = layoutMask
                    == Configuration.class.getField("SCREENLAYOUT_LONG_YES").getInt(null);
            }
            catch (Exception ex)
            {
            }

            // Tests the shortest side in dp against 320; 1080 px at density 3.0 is 360 dp, so the
            // screen counts as large.
            largeScreen = Math.min(screenWidth, screenHeight) / density > 320;
            if (!longScreenLayout)
                nearSquare = (screenWidth > screenHeight ? (float)screenWidth / screenHeight : (float)screenHeight / screenWidth) < 1.4;
        }
        if (orientationState == -1)
        {
            int rotation = Surface.ROTATION_0;
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            try
            {
                // getRotation is tried first and getOrientation after it; if both fail, the
                // rotation stays ROTATION_0.
                rotation = (Integer)Display.class.getMethod("getRotation").invoke(display);
            }
            catch (Exception ex)
            {
                try
                {
                    rotation = (Integer)Display.class.getMethod("getOrientation").invoke(display);
                }
                catch (Exception ex2)
                {
                }
            }
            int width, height;
            // At 90 or 270 degrees, width and height are swapped back so the comparison below sees
            // the unrotated shape; unknown values are treated like ROTATION_0.
            switch (rotation)
            {
                default:
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    width = screenWidth;
                    height = screenHeight;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    width = screenHeight;
                    height = screenWidth;
                    break;
            }
            // 1 when the display's natural orientation is portrait
            orientationState = height > width ? 1 : 0;
        }
    }

    public static int dpToPixels(int dp)
    {
        return scalePixels(dp, density);
    }

    public static int scalePixels(int value, float density)
    {
        // Rounds half up for non-negative results: 3 at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int)((value * density) + 0.5f);
    }

    public static boolean isLargeScreen()
    {
        return largeScreen;
    }

    public static boolean isSpecialTablet()
    {
        // The model check is cached; the result also counts isTablet.
        if (modelCheckState == -1)
        {
            String model = Build.MODEL;
            modelCheckState = model.equals("EK-GC100") || model.equals("AZ210A") ? 1 : 0;
        }
        // A match on either of two fixed model strings counts regardless of layout size; otherwise
        // the isTablet result is returned.
        return modelCheckState == 1 || isTablet();
    }
}
