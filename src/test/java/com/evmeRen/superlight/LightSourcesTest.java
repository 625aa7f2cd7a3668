/*
 * Drives the light-source menu through the activity that AppTest sets up. Each test starts the app
 * and opens the menu with openSources. It then reads the tiles back through buttons and order,
 * which walk the shown view and sort the tiles by position. The tests cover the tile list and its
 * one-time hint, reordering by long press and drag, the new order being written to the views_db
 * file and read back after a restart, an empty menu, and the interstitial state after a slide.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.superlight.ui.buttons.LightSourceButton;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.views.LightSources;
import com.evmeRen.superlight.views.MorseCode;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LightSourcesTest extends AppTest {
    @Test
    public void menuButtonListsTheLightsAndATapOpensOne() {
        start(null);
        openSources();
        assertTrue(shown() instanceof LightSources);
        assertEquals(Arrays.asList("ScreenLight", "AdditionalLights", "StrobeLight", "MorseCode", "ColorLight"), order());
        assertNotNull(hint());
        // The hint stays up until its OK label is clicked, and idling 2 s lets the dismissal
        // finish before hint() is checked again.
        SettingsPanelTest.label(activity.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(hint());
        // Index 3 in the position-sorted list is the MorseCode tile, as the order asserted above
        // shows.
        buttons().get(3).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shown() instanceof MorseCode);
    }

    @Test
    public void longPressAndDragReordersAndTheOrderSurvivesARestart() throws Exception {
        start(null);
        openSources();
        List<LightSourceButton> b = buttons();
        // No torch: LEDLight, first in the list, has no tile. The second tile goes onto the third.
        int dx = b.get(2).getLeft() - b.get(1).getLeft();
        touch(b.get(1), MotionEvent.ACTION_DOWN, 0);
        // Holding past the platform long-press timeout, plus 50 ms of slack, switches the menu
        // into edit mode before any move is sent.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        assertTrue(shown().isInEditMode());
        touch(b.get(1), MotionEvent.ACTION_MOVE, dx);
        touch(b.get(1), MotionEvent.ACTION_UP, dx);
        assertFalse(shown().isInEditMode());
        List<String> moved = Arrays.asList("ScreenLight", "StrobeLight", "AdditionalLights", "MorseCode", "ColorLight");
        assertEquals(moved, order());
        // Polls the saved file for up to 200 rounds of 10 ms, because the write may still be
        // pending; the restart must not read the file before the new order is in it.
        for (int i = 0; i < 200 && !moved.equals(saved(activity)); i++) Thread.sleep(10);
        close();
        start(null);
        openSources();
        assertEquals(moved, order());
    }

    @Test
    public void theMenuOpensEmptyWhenNoEntryGetsATile() {
        start(null);
        for (Object e : activity.getViewManager().getViewFactory().getEntries()) ((DataEntry) e).setAvailabilityAndVersion(1, 0);
        openSources();
        assertTrue(shown() instanceof LightSources);
        assertTrue(buttons().isEmpty());
    }

    @Test
    public void anInterstitialClosedWithNoSlideWaitingLeavesTheNextSlideToShowItsOwn() {
        FlashControllerTest.setFlashModes("off", "torch");
        start(null);
        activity.getViewManager().onOverlayOpened();
        activity.getViewManager().onOverlayClosed();
        openSources();
        PluginTest.button(shown(), "LEDLight").performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(activity.getViewManager().showInterstitialIfReady());
    }

    void openSources() {
        activity.getViewManager().getMenuButton().performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    View hint() {
        return SettingsPanelTest.label(activity.getWindow().getDecorView(), activity.getString(R.string.ls_h));
    }

    static void touch(View v, int action, int dx) {
        long t = SystemClock.uptimeMillis();
        // Every event hits the point (40 + dx, 30) in the view's own coordinates, so a DOWN at dx
        // 0 followed by MOVE and UP at dx shifts the touch by exactly dx.
        MotionEvent e = MotionEvent.obtain(t, t, action, 40 + dx, 30, 0);
        v.dispatchTouchEvent(e);
        // Hands the obtained event back to the pool once it has been dispatched.
        e.recycle();
    }

    static List<String> saved(Context c) {
        List<String> names = new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(c.openFileInput("views_db"))) {
            for (Object e : (List<?>) in.readObject()) names.add(((DataEntry) e).getRefName());
            // LEDLight is dropped because it has no tile without a torch, so the result compares
            // directly with order().
            names.remove("LEDLight");
        } catch (Exception e) {
        }
        // Any read failure, such as the file not existing yet, leaves the list empty or partial,
        // and that just keeps the poll above looping.
        return names;
    }

    List<LightSourceButton> buttons() {
        List<LightSourceButton> out = new ArrayList<>();
        collect(shown(), out);
        // The tests compare tiles in position order, not in view-tree order.
        out.sort((a, c) -> a.getPosition() - c.getPosition());
        return out;
    }

    List<String> order() {
        List<String> out = new ArrayList<>();
        for (LightSourceButton b : buttons()) out.add(b.getEntryName());
        return out;
    }

    static void collect(View v, List<LightSourceButton> out) {
        // Depth-first: once a tile is found it is added, and its own children are not searched.
        if (v instanceof LightSourceButton) out.add((LightSourceButton) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
