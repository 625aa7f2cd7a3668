/*
 * Tests how package-added and package-removed broadcasts change the view database, both while the
 * app is closed and while a plugin view is shown. broadcast hands an intent straight to each
 * manifest receiver that matches it. openDb starts the app and waits for the database to finish
 * syncing. closeSaved closes the app and waits, so the next openDb reads what was stored.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.superlight.ui.db.ViewDatabase;
import com.evmeRen.superlight.views.LEDLight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class PackageReceiverTest extends AppTest {
    // Delivered as Android does to the manifest receiver that matches (Robolectric's sendBroadcast drops the data scheme of manifest filters).
    static void broadcast(String action, String pack) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + pack));
        // Each receiver is built through its no-argument constructor and called with the
        // application context.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
        ShadowLooper.idleMainLooper();
    }

    ViewDatabase openDb() throws Exception {
        start(null);
        ViewDatabase db = activity.getViewManager().getViewFactory();
        // Stops once syncing is over and the plugin entry exists, or after 100 rounds of 10 ms.
        // When the plugin is absent the loop always runs all rounds, about 1 s.
        for (int i = 0; i < 100 && (db.isSyncing() || db.findEntry(PluginTest.PLUGIN) == null); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return db;
    }

    // Closes the app once its view list has been written.
    void closeSaved() throws Exception {
        close();
        Thread.sleep(200);
    }

    @Test
    public void appClosedBeforeItShowedStillLetsPackageBroadcastsThrough() throws Exception {
        // The activity is created, started, stopped and destroyed without ever resuming, before
        // any package broadcast arrives.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        PluginTest.install(PluginTest.PLUGIN);
        broadcast(Intent.ACTION_PACKAGE_ADDED, PluginTest.PLUGIN);
        assertNotNull(openDb().findEntry(PluginTest.PLUGIN));
    }

    @Test
    public void pluginRemovedWhileShownSlidesBackToAVisibleStartupLight() throws Exception {
        FlashControllerTest.setFlashModes("off", "torch");
        PluginTest.install(PluginTest.PLUGIN);
        openDb();
        activity.getViewManager().getMenuButton().performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        PluginTest.button(shown(), PluginTest.PLUGIN).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PluginTest.PLUGIN);
        // Unlike the other tests, this broadcast goes through the application's sendBroadcast
        // while the activity is up.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PluginTest.PLUGIN)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With the plugin gone, the LED light, which the torch mode makes available, is back in
        // front at full alpha, so its slide has finished.
        assertTrue(shown() instanceof LEDLight);
        assertEquals(1f, shown().getAlpha(), 0);
    }

    @Test
    public void pluginAddedAndRemovedWhileClosed() throws Exception {
        // The first open confirms that the plugin is not listed, since it is not installed yet.
        assertNull(openDb().findEntry(PluginTest.PLUGIN));
        closeSaved();
        PluginTest.install(PluginTest.PLUGIN);
        broadcast(Intent.ACTION_PACKAGE_ADDED, PluginTest.PLUGIN);
        assertNotNull(openDb().findEntry(PluginTest.PLUGIN));
        closeSaved();
        // The package is removed from the package manager before the broadcast, so the receiver
        // finds it gone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PluginTest.PLUGIN);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, PluginTest.PLUGIN);
        assertNull(openDb().findEntry(PluginTest.PLUGIN));
    }
}
