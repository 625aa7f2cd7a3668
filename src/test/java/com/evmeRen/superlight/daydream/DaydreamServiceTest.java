/*
 * Runs DaydreamService through create, window creation, attach, dreaming start and stop, and
 * destroy on the main looper. Results are read from the window's flags, the centre pixel of the
 * decor and the RippleView in its view tree. The settings test first clicks the switches in
 * DaydreamActivity and checks that they land in daydreamprefs. It then attaches a new dream to see
 * that the dream reads them. Controllers are torn down after each test.
 */
package com.evmeRen.superlight.daydream;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.dreams.DreamService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.evmeRen.superlight.views.colorpicker.RippleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

/** Drives DaydreamService through the dream lifecycle as the dream host does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DaydreamServiceTest {
    ServiceController<DaydreamService> service;
    ActivityController<Activity> window;
    ActivityController<DaydreamActivity> settings;

    /** Creates the dream, gives it a shown window (the platform's DreamActivity does) and attaches it. */
    DaydreamService attach() {
        // onWindowCreated is not public API, so it is called by reflection with the activity's
        // window, before onAttachedToWindow as the dream host orders them.
        service = Robolectric.buildService(DaydreamService.class).create();
        window = Robolectric.buildActivity(Activity.class).setup();
        ReflectionHelpers.callInstanceMethod(DreamService.class, service.get(), "onWindowCreated",
                ClassParameter.from(Window.class, window.get().getWindow()));
        service.get().onAttachedToWindow();
        // Runs the work the attach posted so the drawn window and its flags are ready for the
        // checks.
        ShadowLooper.idleMainLooper();
        return service.get();
    }

    View decor() {
        return window.get().getWindow().getDecorView();
    }

    /** The window's keep-screen-on and fullscreen flags. */
    int flags() {
        // Only these two bits are kept, so FLAG_KEEP_SCREEN_ON alone means a kept-on window that
        // is not fullscreen, and FLAG_FULLSCREEN alone the reverse.
        return window.get().getWindow().getAttributes().flags & (FLAG_KEEP_SCREEN_ON | FLAG_FULLSCREEN);
    }

    /** The centre pixel of the dream's window. */
    int pixel() {
        View d = decor();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        // Draws the whole decor on each call and reads its centre.
        return b.getPixel(d.getWidth() / 2, d.getHeight() / 2);
    }

    static <T extends View> T find(View v, Class<T> type, String title) {
        // Appending a newline to both sides makes the title match the whole content description or
        // its first line: "Interactive" matches "Interactive" and "Interactive\nmore" but not
        // "Interactive mode". A null title accepts any view of the type.
        if (type.isInstance(v) && (title == null || (v.getContentDescription() + "\n").startsWith(title + "\n"))) return type.cast(v);
        // Children are searched depth-first in index order; the result is null when nothing
        // matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, title);
            if (found != null) return found;
        }
        return null;
    }

    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @After
    public void close() {
        // Tears down the settings first, then the window, then the service; a null controller was
        // never built by the test.
        if (settings != null) settings.pause().stop().destroy();
        // Removing the window detaches the dream (onDetachedFromWindow) as on the platform.
        if (window != null) window.pause().stop().destroy();
        if (service != null) service.destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dreamShowsColorLightAndMoodRunsOnlyWhileDreaming() {
        DaydreamService dream = attach();
        int light = pixel();
        // The default light is a blue with no red and less green than blue.
        assertTrue(Color.blue(light) > 0x40 && Color.red(light) == 0 && Color.green(light) < Color.blue(light));
        assertEquals(FLAG_KEEP_SCREEN_ON, flags());
        assertFalse(dream.isInteractive());
        RippleView ripple = find(decor(), RippleView.class, null);
        // getLatest() is compared by identity, so a new object means the mood changed.
        Object shown = ripple.getLatest();
        dream.onDreamingStarted();
        // More than a minute of looper time while dreaming must yield a new object; the same span
        // after dreaming stops must not.
        idle(61);
        assertNotSame(shown, ripple.getLatest());
        dream.onDreamingStopped();
        shown = ripple.getLatest();
        idle(61);
        assertSame(shown, ripple.getLatest());
    }

    @Test
    public void settingsActivityStoresWhatTheDreamApplies() throws InterruptedException {
        settings = Robolectric.buildActivity(DaydreamActivity.class).setup();
        View root = settings.get().getWindow().getDecorView();
        // Each click flips one switch from its default. The prefs checks show that interactive and
        // full screen become true, and high brightness and decorations become false.
        for (String title : new String[] {"Interactive", "Full screen", "High brightness", "Decorations"}) {
            find(root, CompoundButton.class, title).performClick();
        }
        SharedPreferences prefs = settings.get().getSharedPreferences("daydreamprefs", 0);
        assertTrue(prefs.getBoolean("interactive", false) && prefs.getBoolean("fullscreen", false));
        assertFalse(prefs.getBoolean("highbrightness", true) || prefs.getBoolean("decorations", true));
        DaydreamService dream = attach();
        // A dream attached afterwards takes those preferences on.
        assertTrue(dream.isInteractive() && dream.isFullscreen() && !dream.isScreenBright());
        assertEquals(FLAG_FULLSCREEN, flags());
        // Without decorations the light is a flat fill of the first colour, blue.
        assertEquals(0xFF0066FF, pixel());
        dream.onDreamingStarted();
        // A swipe to the right steps back from blue to the last colour, grey, which fades in over 0.6 s.
        swipeRight();
        // Waits in wall-clock time, not looper time, well past the 0.6 s fade.
        Thread.sleep(1300);
        assertEquals(0xFF555555, pixel());
        dream.onDreamingStopped();
    }

    void swipeRight() {
        // A 200 px horizontal drag along y = 200 over 30 ms of event time, with the move to the
        // end point repeated before the up.
        decor().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 200, 0));
        decor().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 260, 200, 0));
        decor().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 260, 200, 0));
        decor().dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 260, 200, 0));
    }
}
