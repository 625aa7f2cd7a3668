/*
 * Checks the strobe light on the screen and on the camera LED by stepping the main looper one
 * millisecond at a time and measuring how long each lit or unlit spell lasts. The screen counts as
 * lit from the centre pixel of the drawn window, the LED from the camera's flash mode. Touch is a
 * tap at the window's centre. Further tests open the strobe by name and from an APIReceiver
 * intent, where a tap shows the system bars until a timer hides them again.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.superlight.receivers.APIReceiver;
import com.evmeRen.superlight.views.Strobe;
import com.evmeRen.superlight.views.StrobeLight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrobeTest extends AppTest {
    /**
     * True only for the exact mode "torch"; it fails if the app holds no camera.
     */
    static boolean torch() throws Exception {
        return "torch".equals(FlashControllerTest.appCamera(RuntimeEnvironment.getApplication()).getParameters().getFlashMode());
    }

    /**
     * Advances the clock 1 ms at a time for ms milliseconds and returns how long each spell of
     * lit/unlit lasted, leaving out the first and the unfinished last one.
     */
    static ArrayList<Integer> spells(Callable<Boolean> lit, int ms) throws Exception {
        ShadowChoreographer.setPaused(true);
        ArrayList<Integer> spells = new ArrayList<>();
        // since starts at -1, so the spell already running when measuring began is never counted.
        long end = SystemClock.uptimeMillis() + ms, since = -1;
        boolean on = lit.call();
        while (SystemClock.uptimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            if (lit.call() != on) {
                // Example: lit becomes true at 10 ms, false at 290, true at 800 and false at 1080,
                // giving [280, 510, 280]; the spell after 1080 never closes and is dropped.
                if (since >= 0) spells.add((int) (SystemClock.uptimeMillis() - since));
                since = SystemClock.uptimeMillis();
                on = !on;
            }
        }
        return spells;
    }

    /** Torch spells; the camera delivers its first preview frame, as a device does. */
    static ArrayList<Integer> torchSpells(int ms) throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowLooper.idleMainLooper();
        shadowOf(FlashControllerTest.appCamera(RuntimeEnvironment.getApplication())).invokePreviewCallback(new byte[0]);
        return spells(StrobeTest::torch, ms);
    }

    /** The colour at the centre of the screen. */
    static int pixel(android.app.Activity activity) {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Shifting by half the size puts the window's centre on the single pixel, e.g. a 1080x1920
        // decor is translated by (-540, -960); everything else is clipped away.
        c.translate(-v.getWidth() / 2f, -v.getHeight() / 2f);
        v.draw(c);
        return b.getPixel(0, 0);
    }

    /**
     * Sends a down and an up at the window's centre, then runs 1 s of posted work so the tap's
     * effects have landed before the caller checks.
     */
    void tap() {
        View root = activity.getWindow().getDecorView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, root.getWidth() / 2f, root.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    View view(String s, int flags) {
        ArrayList<View> found = new ArrayList<>();
        shown().findViewsWithText(found, s, flags);
        // Takes the first match in traversal order; throws IndexOutOfBoundsException when nothing
        // in the shown view matches.
        return found.get(0);
    }

    /** Sets the on time to 280 ms and the off time to 510 ms (progress p gives (100 - p) * 11.5 + 50 ms). */
    void setTimes() {
        ((SeekBar) view("On time", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)).setProgress(80);
        ((SeekBar) view("Off time", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)).setProgress(60);
    }

    @Test
    public void screenStrobeFlashesAtTheSetTimesAndStopsOnTap() throws Exception {
        FlashControllerTest.setFlashModes("off");
        start("StrobeLight");
        setTimes();
        view("Start", View.FIND_VIEWS_WITH_TEXT).performClick();
        // A pure white centre counts as lit; only completed spells between changes are compared.
        assertEquals(Arrays.asList(280, 510, 280), spells(() -> pixel(activity) == 0xFFFFFFFF, 1800));
        assertTrue(shown() instanceof Strobe);
        tap();
        assertTrue(shown() instanceof StrobeLight);
    }

    @Test
    public void ledStrobeTogglesTheTorchAtTheSetTimesUntilStopped() throws Exception {
        FlashControllerTest.setFlashModes("off", "torch");
        start("StrobeLight");
        setTimes();
        View toggle = find(shown(), ToggleButton.class);
        toggle.performClick();
        assertEquals(Arrays.asList(280, 510, 280), torchSpells(1800));
        toggle.performClick();
        // After the second click nothing changes for 2 s, so no spell is recorded and the torch
        // stays off.
        assertEquals(Arrays.asList(), torchSpells(2000));
        assertFalse(torch());
    }

    @Test
    public void strobeOpenedByNameWithoutAnIntentShows() {
        FlashControllerTest.setFlashModes("off");
        start(null);
        // Opens the view by its reference name with no intent extras; the call must report
        // success.
        assertTrue(activity.getViewManager().transitionToRef("Strobe", 2, null, null));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown() instanceof Strobe);
    }

    boolean barsHidden() {
        // Bars count as hidden when the shown view's system UI visibility carries HIDE_NAVIGATION.
        return (shown().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    @Test
    public void tapOnStrobeFromNotificationShowsBarsForThreeSecondsAfterTheLastTap() {
        Application app = RuntimeEnvironment.getApplication();
        new APIReceiver().onReceive(app, new Intent().putExtra("ip", app.getPackageName()).putExtra("act", "strobe")
                .putExtra("st_d", new ArrayList<>(Arrays.asList(-1, 0, -1, -1))).putExtra("tf_load_ctx", 5));
        // The activity is built from the intent the receiver started.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof Strobe);
        assertEquals(0xFFFFFFFF, pixel(activity));
        assertTrue(barsHidden());
        // Timeline from the first tap at T: tap() idles 1 s, so the second tap lands at T+2 s and
        // its idle ends at T+3 s. At T+4.5 s, 2.5 s after the last tap, the bars still show; at
        // T+6.5 s they are hidden. Counting from the first tap, they would already have hidden by
        // T+3 s.
        tap();
        assertFalse(barsHidden());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(barsHidden());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(barsHidden());
    }
}
