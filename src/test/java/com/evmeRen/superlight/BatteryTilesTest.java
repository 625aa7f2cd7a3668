/*
 * Tests the battery level and temperature tiles of ScreenLight: battery sends a sticky
 * ACTION_BATTERY_CHANGED broadcast and idles the looper, and the tests enable tiles through the
 * settings panel or preferences, then read the tiles' text. Temperature is in tenths of a degree
 * Celsius, as in the platform broadcast.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.evmeRen.superlight.ui.controls.BatteryControl;
import com.evmeRen.superlight.ui.controls.TemperatureControl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class BatteryTilesTest extends AppTest {
    @Test
    public void batteryRowsShowLevelAndTemperatureFromTheBroadcast() {
        // The broadcast is sticky, so it can be sent before start and the activity still receives
        // it when it registers.
        battery(45, 50, 371);
        start("ScreenLight");
        assertNull(find(root(), BatteryControl.class));
        SettingsPanelTest.openPanel(activity);
        SettingsPanelTest.tapRow(activity, R.string.set_bt);
        SettingsPanelTest.tapRow(activity, R.string.set_bt_t);
        assertTrue(SettingsPanelTest.prefs("ScreenLight").getBoolean("battery_level", false));
        assertTrue(SettingsPanelTest.prefs("ScreenLight").getBoolean("battery_temp", false));
        // Level 45 of scale 50 is 90%, and 371 tenths is 37.1, shown as 37°C.
        assertEquals("90%", text(BatteryControl.class));
        assertEquals("37\u00b0C", text(TemperatureControl.class));
        battery(15, 100, 455);
        // A new broadcast updates the tiles without a restart: 15 of 100 is 15%, 455 tenths is
        // 45°C.
        assertEquals("15%", text(BatteryControl.class));
        assertEquals("45\u00b0C", text(TemperatureControl.class));
    }

    @Test
    public void tappingTemperatureSwitchesTheUnitAndKeepsIt() {
        SettingsPanelTest.prefs("ScreenLight").edit().putBoolean("battery_temp", true).commit();
        battery(45, 50, 371);
        start("ScreenLight");
        SettingsPanelTest.tapPower(activity);
        tapTemperature();
        // 37.1°C is 98.78°F, shown as 98°F, so the value is truncated rather than rounded.
        assertEquals("98\u00b0F", text(TemperatureControl.class));
        close();
        // The restarted activity shows °F at once, so the unit choice outlives the activity.
        start("ScreenLight");
        assertEquals("98\u00b0F", text(TemperatureControl.class));
        tapTemperature();
        assertEquals("37\u00b0C", text(TemperatureControl.class));
    }

    @Test
    public void unreadableChargeCounterFileFallsBackToTheBroadcast() throws Exception {
        SettingsPanelTest.prefs("ScreenLight").edit().putBoolean("battery_level", true).commit();
        start("ScreenLight");
        SettingsPanelTest.tapPower(activity);
        File counter = File.createTempFile("charge_counter", null);
        Files.write(counter.toPath(), "n/a".getBytes());
        // Reflection swaps the mode's batteryFile for a file holding non-numeric text; the test
        // expects the broadcast's 90% to be shown instead.
        Object mode = activity.getViewManager().getController(1, null);
        Field file = mode.getClass().getDeclaredField("batteryFile");
        file.setAccessible(true);
        file.set(mode, counter);
        battery(45, 50, 371);
        assertEquals("90%", text(BatteryControl.class));
    }

    @Test
    public void risingFromAWarningToAnAlertIsSpoken() {
        SettingsPanelTest.prefs("ScreenLight").edit().putBoolean("battery_temp", true).commit();
        // 455 tenths, 45°C, is the starting value; the later rise to 461, 46°C, is what must be
        // announced once accessibility is on.
        battery(45, 50, 455);
        start("ScreenLight");
        SettingsPanelTest.tapPower(activity);
        AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(am).setEnabled(true);
        battery(45, 50, 461);
        assertTrue(shadowOf(am).getSentAccessibilityEvents().stream().anyMatch(e -> e.getText().toString().contains("46\u00b0C")));
    }

    void tapTemperature() {
        find(root(), TemperatureControl.class).performClick();
        ShadowLooper.idleMainLooper();
    }

    View root() {
        return activity.getWindow().getDecorView();
    }

    String text(Class<?> tile) {
        return ((TextView) find(root(), tile)).getText().toString();
    }

    static void battery(int level, int scale, int temperature) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale).putExtra("temperature", temperature));
        ShadowLooper.idleMainLooper();
    }
}
