/*
 * Robolectric tests for ad rotation and interstitials: a shared AdCallback records each event as a
 * string in call order, shownAd polls until a rotator's first child is visible, and the tests
 * check which wrapper view ends up shown and which events arrive. Activities built here are torn
 * down after each test.
 */
package com.evmeRen.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evmeRen.superlight.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdRotatorTest {
    ActivityController<? extends Activity> controller;
    final List<String> events = new ArrayList<>();
    /**
     * Events accumulate over the whole test, so assertions compare the full ordered list.
     */
    final AdCallback callback = new AdCallback() {
        public void onOverlayOpened() { events.add("opened"); }
        public void onOverlayClosed() { events.add("closed"); }
        public void onReady() { events.add("ready"); }
        public void onExhausted() { events.add("exhausted"); }
    };

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    // Lets the rotator's loading thread post back and the main looper run, bounded.
    static View shownAd(AdRotator rotator) throws Exception {
        // At most 200 rounds of 10 ms, about two seconds; each round sleeps so the loading thread
        // can post and then runs main-thread work. If the limit is hit the result may be null or
        // hidden.
        for (int i = 0; i < 200 && (rotator.getChildCount() == 0 || !rotator.getChildAt(0).isShown()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return rotator.getChildAt(0);
    }

    /**
     * Depth-first search returning the first AdRotator in the view tree, or null if there is none.
     */
    static AdRotator find(View v) {
        if (v instanceof AdRotator) return (AdRotator) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdRotator r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    Activity plainActivity() {
        // A bare Activity, so no rotator from the app's own layout competes with the one under
        // test.
        controller = Robolectric.buildActivity(Activity.class).setup();
        return controller.get();
    }

    @Test
    public void hostShowsStandInBannerAfterFailover() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        View ad = shownAd(find(controller.get().getWindow().getDecorView()));
        assertTrue(ad instanceof Admob);
        assertTrue(((ViewGroup) ad).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void interstitialLoadsShowsAndReports() {
        InterstitialManager manager = new InterstitialManager(plainActivity(), com.evmeRen.superlight.AdConfig.testAdUnits, callback);
        manager.requestNext();
        ShadowLooper.idleMainLooper();
        // Only ready must have fired before showing; after showIfReady and an idle, opened and
        // closed follow in that order.
        assertEquals(List.of("ready"), events);
        assertTrue(manager.showIfReady());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ready", "opened", "closed"), events);
    }

    @Test
    public void networksWithoutWrapperFailOver() throws Exception {
        Activity activity = plainActivity();
        AdRotator rotator = new AdRotator(activity, new AdConfig[] {new AdConfig(3, "x"), new AdConfig(1, null), new AdConfig(9, "x"), new AdConfig(2, "x")});
        activity.setContentView(rotator);
        rotator.start();
        assertTrue(shownAd(rotator) instanceof MMedia);
        // exhausted is asserted without idling the looper, so the manager must report it
        // synchronously when no configuration yields an interstitial.
        new InterstitialManager(activity, new AdConfig[] {new AdConfig(3, "x"), new AdConfig(5, "x")}, callback).requestNext();
        assertEquals(List.of("exhausted"), events);
    }
}
