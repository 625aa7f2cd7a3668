package com.evmeRen.superlight.brightness;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.superlight.ui.OverlayHostLayout;

import java.lang.reflect.Method;

/**
 * Mode: <b>Screen Controller</b><p>
 */
public final class ScreenController extends LightMode {
    /**
     * If non-null, the view currently immersive.
     */
    View immersiveView;
    /**
     * Used to keep hiding the system UI on older APIs.
     */
    Runnable hideUiRunnable;
    /**
     * Reflected View.setSystemUiVisibility(int).
     */
    private static Method setSystemUiVisibilityMethod;
    /**
     * The current screen brightness, and the one saved when the mode is
     * deactivated.
     */
    private float brightness = -1.0f,
            savedBrightness = -1f;
    /**
     * Set if the screen is being kept on.
     */
    private boolean keepScreenOn;
    /**
     * The activity window currently associated with this mode.
     */
    private Window window;

    /**
     * Initializes this mode.
     */
    protected ScreenController() {
        super(4);
    }

    /**
     * Sets system UI visibility flags through reflection.
     *
     * @param target Where to set system UI visibility.
     * @param sysui  The UI flags to set.
     */
    static void invokeSystemUiFlags(View target, int sysui) {
        try {
            setSystemUiVisibilityMethod.invoke(target, sysui);
        } catch (Exception e) { //ignore on exceptions
        }
    }

    /**
     * Sets the screen brightness to the given value.
     *
     * @param ambient A value between 0.0f (black) and 1.0f
     *                (bright), or -1 to use the system brightness value.
     */
    public final void setBrightness(float ambient) {
        // Equal values skip the window lookup. brightness starts at -1, so resetting before any
        // change does nothing.
        if (ambient != brightness) {
            if (window == null) {
                // With no window yet, a request for the system value needs no work, and getUi is
                // not called.
                if (ambient == -1) {
                    return;
                }
                // Obtain the window associated with this app.
                OverlayHostLayout sui = getUi();
                window = sui.getActivityWindow();
            }
            brightness = ambient;
            // Set the brightness property.
            WindowManager.LayoutParams lp = window.getAttributes();
            // A negative screenBrightness such as -1 tells the window to follow the system
            // brightness.
            lp.screenBrightness = ambient;
            window.setAttributes(lp);
        }
    }

    @Override
    public final void activate(Context ctx) {
        // Restore the last screen brightness setting, if applicable.
        super.activate(ctx);
        // savedBrightness starts at -1, so the first activation leaves brightness alone.
        if (savedBrightness > -1f) {
            setBrightness(savedBrightness);
        }
        // Set the system UI visibility, if applicable.
        if (immersiveView != null) {
            // The field is cleared first so setImmersiveView sees a change and applies the flags
            // again.
            View iv = immersiveView;
            immersiveView = null;
            setImmersiveView(iv);
        }
    }

    @Override
    public final void deactivate(Context ctx, boolean mirror) {
        // Use the system brightness setting.
        savedBrightness = brightness;
        setBrightness(-1f);
        super.deactivate(ctx, mirror);
    }

    /**
     * Hides the navigation bar for the given view. Below API 19 the hiding
     * is repeated periodically.
     *
     * @param iv The view that brings up the system UI as
     *           a result of user interaction.
     */
    public final void setImmersiveView(View iv) {
        if (iv != null) {
            int sdkVer = AndroidUtils.getSdkVersion();
            // setSystemUiVisibility needs API 14. Older devices get no immersive mode, and
            // immersiveView stays unchanged.
            if (sdkVer < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return; //doesn't exist yet
            // Store a reference to the System UI call-through method.
            if (setSystemUiVisibilityMethod == null) {
                // A failed lookup leaves the field null. invokeSystemUiFlags then catches the
                // resulting exception, and restoreSystemUi does nothing.
                try {
                    // Get the version of the method to be used.
                    setSystemUiVisibilityMethod = View.class.getMethod(
                            "setSystemUiVisibility", int.class);
                } catch (Exception e) { //ignored
                }
            }
            if (immersiveView != iv) {
                if (immersiveView != null) {
                    // The previous view gets its system UI back before the new one takes over.
                    restoreSystemUi();
                }
                // Set the hide UI runnable and start inactivity timer.
                immersiveView = iv;
                int sysui = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                // From API 19 the sticky flag keeps the bar hidden on its own. Below it, a task
                // hides it again every 4 s.
                if (sdkVer >= Build.VERSION_CODES.KITKAT) {
                    sysui |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else if (hideUiRunnable == null) {
                    hideUiRunnable = new HideUiTask(this, iv);
                    immersiveView.postDelayed(hideUiRunnable, 4000L);
                }
                invokeSystemUiFlags(iv, sysui);
            }
        }
    }

    @Override
    public final void release(Context ctx) {
        // Unlike reset, release keeps the window reference for later use.
        restoreSystemUi();
        setBrightness(-1f);
        allowScreenOff();
    }

    @Override
    public final void reset(Context activity, boolean nullify) {
        restoreSystemUi();
        setBrightness(-1f);
        allowScreenOff();
        // The window is cleared only after the calls above, which still need it.
        window = null; //release
        super.reset(activity, nullify);
    }

    /**
     * Resets the screen brightness to the system setting.
     */
    public final void resetBrightness() {
        setBrightness(-1f);
    }

    /**
     * Prevents the system from entering a low-power state while the screen
     * is being displayed.
     */
    public final void keepScreenOn() {
        if (!keepScreenOn) {
            keepScreenOn = true;
            if (window == null) {
                // Obtain the window associated with this app.
                OverlayHostLayout sui = getUi();
                window = sui.getActivityWindow();
            }
            // Add the screen on flag to the window manager.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Allows the system to enter a low-power state.
     */
    public final void allowScreenOff() {
        // window is non-null here, because keepScreenOn is set only once the window has been
        // obtained.
        if (keepScreenOn) {
            keepScreenOn = false;
            // Remove the screen on flag from the window manager.
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Shows the system UI again and stops the periodic hiding. Does nothing unless a view is
     * immersive and the reflected method was found.
     */
    public final void restoreSystemUi() {
        if (immersiveView != null && setSystemUiVisibilityMethod != null) {
            // Cancel hide UI posts on existing view, if applicable.
            if (hideUiRunnable != null) {
                immersiveView.removeCallbacks(hideUiRunnable);
                hideUiRunnable = null;
            }
            invokeSystemUiFlags(immersiveView,
                    View.SYSTEM_UI_FLAG_VISIBLE);
            immersiveView = null;
        }
    }
}
