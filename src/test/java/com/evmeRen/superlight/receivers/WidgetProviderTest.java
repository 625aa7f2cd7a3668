/*
 * Robolectric tests of the home-screen widget. Each test creates a widget in the shadow
 * AppWidgetManager and gives it settings, either through the WidgetConfigure screen or by saving a
 * WConfig directly. It then taps the widget and checks the torch state, the camera flash mode or
 * the extras of the broadcast sent to the app's ".API" action. The fields id and configure carry
 * the widget and its configuration activity from a test into click() and into the @After cleanup.
 * The cleanup closes the activity, forces the torch off and passes every id still listed for
 * WidgetProvider to onDeleted.
 */
package com.evmeRen.superlight.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.WidgetConfigure;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.misc.WConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AppWidgetManager. createWidget hands out widget ids, and getViewFor
     * returns the rendered view that click() taps.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    private ActivityController<WidgetConfigure> configure;
    private int id;

    /** Taps widget id; returns the API broadcast the tap sent. */
    private Intent click() {
        // Needs id to be set by the test first. Idling the main looper lets the tap's handlers and
        // broadcast run before the broadcasts are read.
        host.getViewFor(id).findViewById(R.id.widget_bg_container).performClick();
        ShadowLooper.idleMainLooper();
        Intent api = null;
        // getBroadcastIntents holds every broadcast sent so far, including earlier taps, so the
        // loop keeps the last match. The result is null if no ".API" broadcast was ever sent.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ((app.getPackageName() + ".API").equals(i.getAction())) api = i;
        return api;
    }

    @After
    public void close() {
        if (configure != null) configure.pause().stop().destroy();
        TorchMode.getInstance().forceOff(app);
        // Passes the provider's onDeleted every id the manager still lists for WidgetProvider. The
        // looper is then idled so that work posted by onDeleted runs before the next test starts.
        new WidgetProvider().onDeleted(app, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetProvider.class)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configuredWidgetTogglesTheTorch() throws InterruptedException {
        FlashControllerTest.setFlashModes("off", "torch");
        id = host.createWidget(WidgetProvider.class, R.layout.appwidget);
        configure = Robolectric.buildActivity(WidgetConfigure.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        // Twenty rounds of a real 20 ms sleep plus 100 ms of looper time: the sleep gives the
        // scanning thread wall-clock time, and the idle delivers what it posted to the main
        // looper.
        for (int i = 0; i < 20; i++) { // the action list fills once the light scan (a thread) ends
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Activity activity = configure.get();
        // Tapping wrx_s must finish configuration: the result code becomes RESULT_OK and the
        // activity is finishing.
        activity.findViewById(R.id.wrx_s).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The first tap must switch the torch on, leaving the camera in "torch" mode; the second
        // tap, after one empty preview frame, must put it back to "off".
        click();
        assertTrue(TorchMode.isOn(app));
        Camera camera = FlashControllerTest.appCamera(app);
        assertEquals("torch", camera.getParameters().getFlashMode());
        shadowOf(camera).invokePreviewCallback(new byte[0]);
        click();
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    @Test
    public void savedConfigRendersAfterRestartAndOldWidgetTakesItsConfigFromTheClick() {
        FlashControllerTest.setFlashModes("off", "torch");
        id = host.createWidget(WidgetProvider.class, R.layout.appwidget);
        // The assertions below expect the tap's broadcast to carry act "toggle", wCol -65536,
        // wType 2, screenon true and notification false.
        WConfig conf = new WConfig(false, true, 0, 0);
        conf.setFunction(2);
        conf.setColor(-65536);
        conf.setType(2);
        conf.markInitialized();
        WidgetProvider.saveConfig(app, id, conf);
        // With the static cache cleared, the update below can only render from what saveConfig
        // stored, not from an in-memory copy.
        ReflectionHelpers.setStaticField(WidgetProvider.class, "configCache", null); // a new process
        // The update goes through onReceive with EXTRA_APPWIDGET_IDS, as the system would send it,
        // so the widget's views are rebuilt before the tap.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        Intent sent = click();
        assertEquals("toggle", sent.getStringExtra("act"));
        assertEquals(-65536, sent.getIntExtra("wCol", 0));
        assertEquals(2, sent.getIntExtra("wType", 0));
        assertTrue(sent.getBooleanExtra("screenon", false));
        assertFalse(sent.getBooleanExtra("notification", true));

        // id + 1 relies on createWidget handing out the next id; the assertEquals below checks
        // this.
        int old = id + 1; // a widget whose host still holds its PendingIntent, with no saved config
        // PendingIntent identity ignores extras, so with flags 0 a later request for the same
        // action and request code returns this intent with these extras.
        PendingIntent.getBroadcast(app, old, new Intent(app.getPackageName() + ".API").putExtra("ip", app.getPackageName())
                .putExtra("act", "toggle").putExtra("wId", old).putExtra("screenon", true).putExtra("notification", false), 0);
        assertEquals(old, id = host.createWidget(WidgetProvider.class, R.layout.appwidget));
        click();
        // Only the second tap's broadcast is checked. It must carry the screenon and notification
        // values planted in the pending intent, though no config was saved for this id.
        sent = click();
        assertTrue(sent.getBooleanExtra("screenon", false));
        assertFalse(sent.getBooleanExtra("notification", true));
    }
}
