/*
 * Starts CuttingEdgeNotificationService against a sticky battery broadcast and inspects the
 * foreground notification it posts. The notification's custom view is applied into a real view
 * tree to read the battery text and to click its torch button. Through TorchMode, that click
 * switches the app's camera to torch mode.
 */
package com.evmeRen.superlight.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.TorchMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CuttingEdgeNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CuttingEdgeNotificationService> service;

    @After
    public void close() {
        if (service != null) service.destroy();
        // TorchMode is a shared instance, so the torch is forced off after each test to keep it
        // from leaking into the next.
        TorchMode.getInstance().forceOff(app);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ongoingNotificationShowsBatteryAndTogglesTheTorch() {
        FlashControllerTest.setFlashModes("off", "torch");
        // Sent sticky before the service starts, so the state is already there when it is queried;
        // level 45 of scale 50 shows as 45 * 100 / 50 = 90%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        // create() is followed by a start command, as when the service is started.
        service = Robolectric.buildService(CuttingEdgeNotificationService.class).create().startCommand(0, 0);
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.layout.cuttingedge_notification, n.contentView.getLayoutId());
        // Applying the content view inflates the layout the notification shows, so its buttons can
        // be clicked directly.
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("90%", ((TextView) shown.findViewById(R.id.not_bat_per)).getText().toString());
        shown.findViewById(R.id.not_b_1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TorchMode.isOn(app));
        assertEquals("torch", FlashControllerTest.appCamera(app).getParameters().getFlashMode());
    }
}
