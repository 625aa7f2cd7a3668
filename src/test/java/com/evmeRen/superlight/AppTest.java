/*
 * Base for app-level Robolectric tests: start launches MainActivity with an optional view name
 * under "tf_load", find locates views in the window, and close tears the activity down; subclasses
 * may close and start again within one test, and @After closes whichever activity is current.
 */
package com.evmeRen.superlight;

import android.content.Intent;
import android.view.View;

import com.evmeRen.superlight.views.BaseOverlayView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts MainActivity as the launcher does and destroys it after the test, so the app's shared
 * instances (view database, light modes) are released as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity start(String view) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (view != null) intent.putExtra("tf_load", view);
        // setup runs the activity through create, start and resume; the idle after it lets posted
        // start-up work finish before views are inspected.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    BaseOverlayView shown() {
        return Start.shown(activity.getWindow().getDecorView());
    }

    public static View find(View v, Class<?> type) {
        // A match that is not shown is passed over but its children are still searched; the first
        // shown match in depth-first order wins.
        if (type.isInstance(v) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        // Idles after destroy so work posted during teardown runs inside this test.
        ShadowLooper.idleMainLooper();
    }
}
