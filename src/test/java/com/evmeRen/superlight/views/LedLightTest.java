/*
 * Robolectric tests that launch MainActivity and drive its LED light screen by tapping the
 * PowerButton and TimerControl views. They check the camera flash mode, TorchMode state, and the
 * starts and stops of LightService. startLed must run first in each test, because it sets
 * controller and root, which tap() and close() use. close() destroys the activity and forces the
 * torch off so the next test starts dark.
 */
package com.evmeRen.superlight.views;

import static com.evmeRen.superlight.AppTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.light.LightService;
import com.evmeRen.superlight.MainActivity;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.ui.buttons.PowerButton;
import com.evmeRen.superlight.ui.controls.TimerControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LedLightTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private View root;

    /** Launches the app on a camera with a torch; on first run the LED comes on by itself. */
    private void startLed() {
        FlashControllerTest.setFlashModes("off", "torch");
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // A full second of looper time lets the first-run auto start of the LED finish before the
        // tests read the flash mode.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root = controller.get().getWindow().getDecorView();
    }


    private String flash() {
        return FlashControllerTest.appCamera(app).getParameters().getFlashMode();
    }

    private void firstFrame() {
        // Delivers one empty frame to the preview callback of the app's camera; both tests do this
        // before their first tap.
        shadowOf(FlashControllerTest.appCamera(app)).invokePreviewCallback(new byte[0]);
    }

    private void tap(Class<?> type) {
        // Clicks the view that AppTest.find returns for that type under the decor view, then idles
        // so the click's posted work runs.
        find(root, type).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each entry it returns, so this drains the queue, and a
        // later call sees only services started after it.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        TorchMode.getInstance().forceOff(app);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void powerButtonSwitchesTorchAndLightService() {
        startLed();
        assertEquals("torch", flash());
        assertTrue(startedServices().contains(LightService.class.getName()));
        firstFrame();
        tap(PowerButton.class);
        assertEquals("off", flash());
        assertFalse(TorchMode.isOn(app));
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS); // the camera back-end stops 150 ms later
        // The stop is only checked after those 150 ms of looper time have passed.
        assertEquals(LightService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tap(PowerButton.class);
        assertEquals("torch", flash());
        assertTrue(TorchMode.isOn(app));
    }

    @Test
    public void timerTurnsTorchOffWhenCountdownEnds() {
        startLed();
        firstFrame();
        // The timer preference is switched on for the LEDLight view before TimerControl is tapped.
        BaseLight.setTimerPreference((LEDLight) find(root, LEDLight.class), true);
        tap(TimerControl.class);
        // The torch is still on after 50 s of looper time and off after 65 s, so the countdown
        // ends between those two points.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertEquals("torch", flash());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals("off", flash());
        assertFalse(TorchMode.isOn(app));
    }
}
