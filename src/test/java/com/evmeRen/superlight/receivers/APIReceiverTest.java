/*
 * Sends intents straight to APIReceiver.onReceive and follows their effects on the app's camera,
 * on TorchMode, on started activities and services, and on reply broadcasts. Every test starts
 * with a camera that offers torch mode and ends with the torch forced off. send() runs the main
 * looper after each intent and remembers the last camera the app held, so flash() can still be
 * read after a stop releases it.
 */
package com.evmeRen.superlight.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.light.LightService;
import com.evmeRen.superlight.MainActivity;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.tfclient.config.TFConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class APIReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the last non-null camera, because after a stop appCamera returns none.
     */
    private Camera camera;

    @Before
    public void torchCamera() {
        FlashControllerTest.setFlashModes("off", "torch");
    }

    @After
    public void torchOff() {
        TorchMode.getInstance().forceOff(app);
        ShadowLooper.idleMainLooper();
    }

    private Intent api(String act) {
        // The action is the package name plus .API, and ip names this app as the caller.
        return new Intent(app.getPackageName() + ".API").putExtra("ip", app.getPackageName()).putExtra("act", act);
    }

    private void send(Intent intent) {
        new APIReceiver().onReceive(app, intent);
        ShadowLooper.idleMainLooper();
        // Updated only while the app holds a camera.
        if (FlashControllerTest.appCamera(app) != null) camera = FlashControllerTest.appCamera(app);
    }

    /** Flash mode of the camera the app last held (a stop also releases it). */
    private String flash() {
        return camera.getParameters().getFlashMode();
    }

    private void firstFrame() {
        shadowOf(camera).invokePreviewCallback(new byte[0]);
    }

    @Test
    public void startToggleStopSwitchTheTorch() {
        // start turns the torch on, toggle turns it off, toggle turns it on again and stop turns
        // it off; a start whose ip names another app is ignored.
        send(api("start"));
        assertEquals("torch", flash());
        // The first preview frame is delivered before the next action.
        firstFrame();
        send(api("toggle"));
        assertFalse(TorchMode.isOn(app));
        send(api("toggle"));
        assertEquals("torch", flash());
        firstFrame();
        send(api("stop"));
        assertEquals("off", flash());
        send(api("start").putExtra("ip", "other.app"));
        assertFalse(TorchMode.isOn(app));
    }

    @Test
    public void startExtrasTimeoutAndServiceNotification() {
        PrefsHelper.getNamedPreferences(app, "").edit().putBoolean("settings_led_not_new", false).commit();
        // tout is in milliseconds: with 5000 the torch is still on at 4900 ms and off by 5100 ms.
        send(api("start").putExtra("tout", 5000));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LightService.class.getName(), service.getComponent().getClassName());
        // The started service intent is run through create and a start command to see that it
        // posts a foreground notification.
        LightService s = Robolectric.buildService(LightService.class, service).create().startCommand(0, 0).get();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        firstFrame();
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals("torch", flash());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("off", flash());
    }

    @Test
    public void timedOffStillRunsOnAModeHeldAcrossAnOff() {
        TorchMode held = TorchMode.getInstance();
        // The same instance goes on, off and on again with a 5 s timeout; a collection before the
        // clock passes 5 s must not stop the second timeout from switching the torch off.
        held.tryTurnOn(app, true, false, null, false, 5000);
        held.forceOff(app);
        held.tryTurnOn(app, true, false, null, false, 5000);
        camera = FlashControllerTest.appCamera(app);
        firstFrame();
        System.gc();
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        assertEquals("off", flash());
    }

    @Test
    public void loadOpensMainActivityWithItsExtras() throws InterruptedException {
        send(api("load").putExtra("tf_load", "MorseCode").putExtra("tout", 60000).putExtra("delay", 200));
        Intent started = null;
        // Polls up to 100 times, 20 ms of wall time apart, since the start follows a 200 ms delay.
        for (int i = 0; i < 100 && (started = shadowOf(app).getNextStartedActivity()) == null; i++) Thread.sleep(20);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("MorseCode", started.getStringExtra("tf_load"));
        assertEquals(60000, started.getIntExtra("tout", 0));
    }

    @Test
    public void loadConfigAnswersWithTheLightConfig() {
        send(api("load_c").putExtra("p", app.getPackageName()).putExtra("rid", 7));
        // get() throws NoSuchElementException when no API_UPDATE reply was broadcast.
        Intent answer = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.evmeRen.superlight.API_UPDATE".equals(i.getAction())).findFirst().get();
        // The class loader lets the TFConfig parcelable be read back from the extras.
        answer.setExtrasClassLoader(TFConfig.class.getClassLoader());
        assertTrue(((TFConfig) answer.getParcelableExtra("lcfg")).canToggle());
        assertEquals(7, answer.getIntExtra("rid", 0));
        // The default is true, so this passes only when lio is present and false.
        assertFalse(answer.getBooleanExtra("lio", true));
    }

    @Test
    public void strobeBlinksTheTorchAndAnylMapsOntoLedActions() {
        ArrayList<Integer> states = new ArrayList<>(Arrays.asList(100, 0x41, 0, -1, 100, 0x40, 0, -1));
        send(api("strobe").putIntegerArrayListExtra("st_d", states).putExtra("rep", true));
        // While the states repeat, the torch is seen on at 500 ms, off at 600 ms and on again at
        // 700 ms.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("torch", flash());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("off", flash());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("torch", flash());
        send(api("stop"));
        // anyl_a carries the LED action: start turns the torch on and stop turns it off.
        send(api("anyl").putExtra("anyl_a", "start"));
        assertEquals("torch", flash());
        firstFrame();
        send(api("anyl").putExtra("anyl_a", "stop"));
        assertFalse(TorchMode.isOn(app));
    }
}
