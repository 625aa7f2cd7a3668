/*
 * Checks the screen light end to end. It presets dis_bri so the brightness slider is present,
 * starts the light, steps its level, lets the controls fade, brings them back and switches the
 * light off, reading the window attributes after each step.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evmeRen.superlight.ui.buttons.BrightnessSlider;
import com.evmeRen.superlight.ui.buttons.PowerButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class ScreenLightTest extends AppTest {
    WindowManager.LayoutParams attrs() {
        return activity.getWindow().getAttributes();
    }

    @Test
    public void screenLightGoesWhiteStepsLevelsAndFadesControls() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("ScreenLightprefs", 0).edit().putBoolean("dis_bri", true).commit();
        start("ScreenLight");
        View root = ((ViewGroup) shown()).getChildAt(0);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) root.getBackground()).getColor());
        // Start turns the screen white, sets full brightness and keeps the screen on.
        assertEquals(1f, attrs().screenBrightness, 0f);
        assertTrue((attrs().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View level = find(root, BrightnessSlider.class);
        level.performClick();
        // The first click moves the brightness from 1 to 0.25, and the second click moves it to
        // 0.55.
        assertEquals(0.25f, attrs().screenBrightness, 0f);
        level.performClick();
        assertEquals(0.55f, attrs().screenBrightness, 0f);

        // After 4 s of idle the controls have faded and the power button has left the view tree.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(find(root, PowerButton.class));
        ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1).performClick();
        // The click on root's last child brings the controls back, so the power button is found
        // again.
        View power = find(root, PowerButton.class);
        assertNotNull(power);
        power.performClick();
        // -1 is the window's no-override brightness value, so the system brightness applies again.
        // Keep-screen-on is also cleared and the white background is gone.
        assertEquals(-1f, attrs().screenBrightness, 0f);
        assertEquals(0, attrs().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(root.getBackground() instanceof ColorDrawable);
    }
}
