/*
 * Tests the settings panel opened by the secondary button and supplies helpers that other tests
 * use. label finds a visible text by its start, tapRow clicks such a label and idles, and
 * openPanel opens the panel. prefs opens named preferences through PrefsHelper, and tapPower
 * clicks the power button. Each row is checked both by what it stores and by what changes on
 * screen.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.ui.buttons.BrightnessSlider;
import com.evmeRen.superlight.ui.buttons.PowerButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SettingsPanelTest extends AppTest {
    @Test
    public void settingsButtonOpensPanelWhoseRowsStoreAndApply() {
        start("ScreenLight");
        View root = activity.getWindow().getDecorView();
        openPanel(activity);
        assertTrue(shown().isPanelShown());
        // A row label holds its title and subtitle separated by a newline, and label matches on
        // the title alone.
        assertEquals(activity.getString(R.string.set_sn) + "\n" + activity.getString(R.string.set_sn_sb),
                label(root, activity.getString(R.string.set_sn)).getText().toString());
        assertNull(find(root, BrightnessSlider.class));
        // The brightness row stores dis_bri for ScreenLight and adds the slider at once.
        tapRow(activity, R.string.set_br);
        assertTrue(prefs("ScreenLight").getBoolean("dis_bri", false));
        assertNotNull(find(root, BrightnessSlider.class));
        tapRow(activity, R.string.set_ask);
        // The ask-on-exit row writes to the preferences named by the empty string.
        assertTrue(prefs("").getBoolean("settings_ask_exit", false));
        // Passing a null item to onOptionsItemSelected closes the panel.
        activity.onOptionsItemSelected(null);
        assertFalse(shown().isPanelShown());
    }

    @Test
    public void privacyRowShowsWithABrowserAndOpensThePageOnlyWhenTapped() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        // A browser that resolves the policy page is what lets the privacy row appear. Opening the
        // panel by itself starts nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-maker.example/privacypolicy.html")), browser);
        start("ScreenLight");
        openPanel(activity);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tapRow(activity, R.string.set_pri);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void startWithThisLightSwitchesTheLightOnWhenOpened() {
        start("ScreenLight");
        tapPower(activity);
        // Tapping power switches the light off, and that off state carries over the restart.
        assertFalse(screenLit(activity));
        restart();
        assertFalse(screenLit(activity));
        openPanel(activity);
        tapRow(activity, R.string.set_ds);
        assertTrue(prefs("ScreenLight").getBoolean("default", false));
        restart();
        // Once the default flag is stored, the restart opens the light already lit.
        assertTrue(screenLit(activity));
    }

    void restart() {
        close();
        start("ScreenLight");
    }

    static boolean screenLit(Activity a) {
        // The keep-screen-on flag stands for the light being on.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static void tapPower(Activity a) {
        find(a.getWindow().getDecorView(), PowerButton.class).performClick();
        ShadowLooper.idleMainLooper();
    }

    static SharedPreferences prefs(String name) {
        return PrefsHelper.getNamedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), name);
    }

    static void openPanel(MainActivity a) {
        a.getViewManager().getSecondaryButton().performClick();
        // 2 s of idle lets the panel finish opening before its rows are searched.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static void tapRow(Activity a, int title) {
        label(a.getWindow().getDecorView(), a.getString(title)).performClick();
        ShadowLooper.idleMainLooper();
    }

    static TextView label(View v, String title) {
        // Only a shown TextView counts, so hidden rows are skipped, and the first depth-first
        // match wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(title)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = label(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
