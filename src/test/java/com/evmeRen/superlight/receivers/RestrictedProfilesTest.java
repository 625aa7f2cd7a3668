/*
 * Covers the app's restrictions for restricted profiles in two ways. One test asks for the
 * restriction entries through an ordered ACTION_GET_RESTRICTION_ENTRIES broadcast and checks their
 * order and current values. The other sets restrictions on UserManager and checks what
 * MainActivity then leaves out. A static loaded flag in AppRestrictions is cleared around every
 * test, and each test first gives the shadow camera torch support.
 */
package com.evmeRen.superlight.receivers;

import static com.evmeRen.superlight.AppTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;

import com.evmeRen.ads.AdRotator;
import com.evmeRen.helper.AppRestrictions;
import com.evmeRen.superlight.MainActivity;
import com.evmeRen.superlight.views.ScreenLight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestrictedProfilesTest {
    final Context app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;

    // AppRestrictions reads the restrictions once per process; each test starts as a fresh process.
    @Before
    @After
    public void freshProcess() throws Exception {
        // Runs as both @Before and @After: it destroys any activity, then clears the static flag
        // so the next read loads the restrictions again.
        if (controller != null) controller.pause().stop().destroy();
        java.lang.reflect.Field f = AppRestrictions.class.getDeclaredField("restrictionsLoaded");
        f.setAccessible(true);
        // The field is static, so the target object is null.
        f.setBoolean(null, false);
    }

    /**
     * Marks the shadow camera as offering off and torch, then releases it so the app can open it.
     */
    static void torch() {
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        shadowOf(p).setSupportedFlashModes(new String[] {"off", "torch"});
        camera.setParameters(p);
        camera.release();
    }

    @Test
    public void getRestrictionEntriesReturnsEntriesWithCurrentValues() throws Exception {
        torch();
        Bundle current = new Bundle();
        current.putStringArray("r_lights", new String[] {"k_e"});
        current.putBoolean("r_more", true);
        // An ordered broadcast to this package carrying the current values; the final receiver
        // captures the result extras.
        Intent intent = new Intent(Intent.ACTION_GET_RESTRICTION_ENTRIES).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_RESTRICTIONS_BUNDLE, current);
        Bundle[] result = new Bundle[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { result[0] = getResultExtras(false); }
        }, null, Activity.RESULT_CANCELED, null, null);
        // Polls up to 200 times, 10 ms apart, running the main looper each time.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        List<String> keys = new ArrayList<>();
        ArrayList<RestrictionEntry> entries = result[0].getParcelableArrayList(Intent.EXTRA_RESTRICTIONS_LIST);
        for (RestrictionEntry e : entries) keys.add(e.getKey());
        // The entries come back in exactly this order.
        assertEquals(List.of("r_s_global", "r_lights", "r_led", "r_more"), keys);
        assertArrayEquals(new String[] {"k_e"}, entries.get(1).getAllSelectedStrings());
        // r_led reads true with no value given, r_more takes the given true, and r_s_global stays
        // false.
        assertTrue(entries.get(2).getSelectedState());
        assertTrue(entries.get(3).getSelectedState());
        assertFalse(entries.get(0).getSelectedState());
    }

    @Test
    public void restrictionsHideLedMoreAppsLightListAndBanner() {
        torch();
        Bundle r = new Bundle();
        r.putStringArray("r_lights", new String[] {"k_e"});
        r.putBoolean("r_led", false);
        r.putBoolean("r_more", false);
        // Restrictions are set before the activity is built, because they are read once per
        // process.
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setApplicationRestrictions(app.getPackageName(), r);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("tf_load", "AdditionalLights")).setup();
        ShadowLooper.idleMainLooper();
        View root = controller.get().getWindow().getDecorView();
        // The requested light still shows, while the menu button is hidden and no ad view is in
        // the tree.
        assertNotNull(find(root, ScreenLight.class));
        assertFalse(controller.get().getViewManager().getMenuButton().isShown());
        assertNull(find(root, AdRotator.class));
    }

}
