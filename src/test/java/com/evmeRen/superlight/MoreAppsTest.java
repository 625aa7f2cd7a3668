/*
 * Tests the app list shown by AdditionalLights against a local HTTP server that serves a catalogue
 * file. Before each test, serve points the standard http.proxyHost and http.proxyPort properties
 * at that server, so plain HTTP requests from the app reach it; unserve clears them and stops the
 * server. openList starts the view and polls until buttons tagged with MAEntry appear. entries
 * maps those buttons by package, and tap clicks one and returns the activity it started.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evmeRen.moreapps.MAEntry;
import com.evmeRen.superlight.misc.MoreAppsLayout;
import com.sun.net.httpserver.HttpServer;

import example.moreapps.MoreAppsServer;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

public class MoreAppsTest extends AppTest {
    HttpServer server;

    @Before
    public void serve() throws Exception {
        server = MoreAppsServer.start(Path.of("stubs/example/moreapps/catalogue.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is read from the running server, so the proxy setting names whatever port it
        // actually bound to.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void unserve() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    static Map<String, Button> entries(View v, Map<String, Button> out) {
        // Only buttons tagged with an MAEntry count, and a later button with the same pack
        // replaces the earlier one in the map.
        if (v instanceof Button && v.getTag() instanceof MAEntry) out.put(((MAEntry) v.getTag()).pack, (Button) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) entries(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    // Opens AdditionalLights and waits for the server's list to show.
    Map<String, Button> openList() throws Exception {
        start("AdditionalLights");
        View layout = find(activity.getWindow().getDecorView(), MoreAppsLayout.class);
        Map<String, Button> buttons = new HashMap<>();
        // Runs up to 300 rounds of 10 ms, about 3 s. Idling the main looper each round lets the
        // results from the server reach the layout.
        for (int i = 0; i < 300 && buttons.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            // The map is rebuilt from scratch each round, so the loop ends as soon as any entry is
            // shown.
            buttons = entries(layout, new HashMap<>());
        }
        return buttons;
    }

    Intent tap(Button b) {
        b.performClick();
        // 200 ms of idle lets the click's posted work run before the started intent is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsServerEntriesAndTapOpensStorePage() throws Exception {
        Map<String, Button> buttons = openList();
        assertEquals(Set.of("com.evmeRen.colorlight", "com.evmeRen.strobe", "com.evmeRen.superlight.pro", "com.evmeRen.morse"), buttons.keySet());
        // Each button shows the entry's title, a newline, then its description.
        assertEquals("Morse Light\nSend \"SOS\" by light", buttons.get("com.evmeRen.morse").getText().toString());
        Intent started = tap(buttons.get("com.evmeRen.strobe"));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString(), started.getDataString().contains("com.evmeRen.strobe"));
    }

    @Test
    public void appInstalledWhileShownIsMarkedAndTapLaunchesIt() throws Exception {
        Map<String, Button> buttons = openList();
        ComponentName main = new ComponentName("com.evmeRen.strobe", "com.evmeRen.strobe.Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // The PACKAGE_ADDED broadcast arrives while the list is on screen, and the tap below is
        // expected to launch the registered launcher activity instead of opening a store page.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.evmeRen.strobe")));
        ShadowLooper.idleMainLooper();
        assertEquals(main, tap(buttons.get("com.evmeRen.strobe")).getComponent());
    }
}
