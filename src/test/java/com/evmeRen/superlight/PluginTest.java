/*
 * Tests a plugin package hosted by the app. install registers a package in the Robolectric package
 * manager that carries the same signature as the app's own, and it runs before every test. After
 * waitSync lets the view database finish syncing, one test opens the plugin from the light-source
 * menu and reads its reply. The other flips the plugin-icons setting and checks the broadcast that
 * goes to the plugin. button and row are depth-first searches that other tests use too.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evmeRen.superlight.sampleplugin.TFView;
import com.evmeRen.superlight.ui.buttons.LightSourceButton;
import com.evmeRen.superlight.views.PluginView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

public class PluginTest extends AppTest {
    static final String PLUGIN = "com.evmeRen.superlight.sampleplugin";

    static void install(String pack) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The app and the installed package both get this one signature, so any signature
        // comparison between them matches.
        Signature sig = new Signature("0102");
        pm.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {sig};
        PackageInfo p = new PackageInfo();
        p.packageName = pack;
        // A minimal package record: its name, version 1, the shared signature, and an
        // ApplicationInfo naming the same package.
        p.versionCode = 1;
        p.signatures = new Signature[] {sig};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pack;
        pm.installPackage(p);
    }

    @Before
    public void installPlugin() {
        install(PLUGIN);
    }

    void waitSync() throws Exception {
        // Waits for at most 200 rounds of 10 ms, idling the main looper each time so sync
        // callbacks can run.
        for (int i = 0; i < 200 && activity.getViewManager().getViewFactory().isSyncing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static LightSourceButton button(View v, String name) {
        // Returns the first tile, depth-first, whose entry name matches, or null if there is none.
        if (v instanceof LightSourceButton && ((LightSourceButton) v).getEntryName().equals(name)) return (LightSourceButton) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                LightSourceButton b = button(((ViewGroup) v).getChildAt(i), name);
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void pluginFromLightSourcesIsHostedAndAnswered() throws Exception {
        start(null);
        waitSync();
        activity.getViewManager().getMenuButton().performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        button(shown(), PLUGIN).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shown() instanceof PluginView);
        // The plugin's TFView holds a TextView as its first child. Its text matching the app's
        // name shows that the plugin answered the host.
        TextView text = (TextView) ((ViewGroup) find(shown(), TFView.class)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), text.getText().toString());
    }

    @Test
    public void pluginIconsSettingSendsPluginUpdate() throws Exception {
        start(null);
        waitSync();
        activity.getViewManager().getSecondaryButton().performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Earlier broadcasts are cleared so that index 0 below is the one sent by this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        row(shown(), activity.getString(R.string.set_pi)).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.evmeRen.superlight.PLUGIN_UPDATE", sent.getAction());
        assertEquals(PLUGIN, sent.getPackage());
        // The default of true means a missing extra would fail the check; the tap is expected to
        // send false.
        assertFalse(sent.getBooleanExtra("cmp_en", true));
    }

    // The switch of the settings row whose text starts with title.
    static CompoundButton row(View v, String title) {
        // A row is a group with exactly two children, the text first and the switch second. The
        // text only has to start with the title, so a subtitle after it still matches.
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 2 && ((ViewGroup) v).getChildAt(1) instanceof CompoundButton
                && ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString().startsWith(title))
            return (CompoundButton) ((ViewGroup) v).getChildAt(1);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CompoundButton b = row(((ViewGroup) v).getChildAt(i), title);
                if (b != null) return b;
            }
        return null;
    }
}
