/*
 * Hosts LiveService's wallpaper engine on a 320x480 bitmap surface and checks what the engine
 * draws by reading that bitmap. show() walks the engine through the host's lifecycle. The main
 * looper drives the engine's frame timer, and frames are counted through lockCanvas. Taps go
 * straight to onTouchEvent. The mood and settings tests change liveprefs, either before the engine
 * exists or from LiveActivity while it runs, and check that the drawing follows.
 */
package com.evmeRen.superlight.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Drives LiveService and its engine as the wallpaper host does, on a surface backed by a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveServiceTest {
    /** The wallpaper surface: every frame locks a canvas on the same bitmap. */
    static final class Surface extends BaseSurfaceHolder {
        /**
         * Matches the size passed to onSurfaceChanged; it is never cleared, so each frame draws
         * over the last.
         */
        final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        /**
         * Counts lockCanvas calls, one for each frame the engine starts to draw.
         */
        int frames;
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public void onRelayoutContainer() {}
        @Override public void onUpdateSurface() {}
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean on) {}
        @Override public Canvas lockCanvas() { frames++; return new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas c) {}
        int pixel(int x, int y) { return bitmap.getPixel(x, y); }
    }

    ServiceController<LiveService> service;
    LiveEngine engine;
    ActivityController<LiveActivity> settings;

    /** Creates the service and an engine on a new surface, and shows it. */
    Surface show() {
        // Host order: create the engine, create the surface, set its size to 320x480, then make it
        // visible.
        service = Robolectric.buildService(LiveService.class).create();
        engine = (LiveEngine) service.get().onCreateEngine();
        Surface s = new Surface();
        // Engine.getSurfaceHolder() is final and returns this field, as the host's holder does.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mSurfaceHolder", s);
        engine.onCreate(s);
        engine.onSurfaceCreated(s);
        engine.onSurfaceChanged(s, PixelFormat.RGBA_8888, 320, 480);
        engine.onVisibilityChanged(true);
        return s;
    }

    static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Taps the wallpaper at (12, 12) and lets real time pass so a new orb grows there. */
    int tap(Surface s) throws InterruptedException {
        // A down and an up at the same point, both with zero times.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 12, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 12, 0));
        idle(30);
        // The orb grows in wall-clock time, so the thread sleeps, and the looper steps on either
        // side let frames be drawn. When taps are not interactive the pixel comes back unchanged.
        Thread.sleep(300);
        idle(30);
        return s.pixel(12, 12);
    }

    static <T extends View> T find(View v, Class<T> type, String title) {
        // Like the daydream helper, but a title is always required; it matches the whole content
        // description or its first line.
        if (type.isInstance(v) && (v.getContentDescription() + "\n").startsWith(title + "\n")) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, title);
            if (found != null) return found;
        }
        return null;
    }

    @After
    public void close() {
        if (settings != null) settings.pause().stop().destroy();
        // The engine is destroyed before its service.
        if (engine != null) engine.onDestroy();
        if (service != null) service.destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void engineDrawsColorLightOnItsTimerWhileVisible() throws InterruptedException {
        Surface s = show();
        int light = s.pixel(160, 240);
        // The default light is a blue with no red and less green than blue.
        assertTrue(Color.blue(light) > 0x40 && Color.red(light) == 0 && Color.green(light) < Color.blue(light));
        int frames = s.frames;
        idle(1000);
        // A visible engine draws on its own timer, more than 20 frames in one second of looper
        // time.
        assertTrue(s.frames > frames + 20);
        int corner = s.pixel(12, 12);
        // A tap leaves the corner as it was while Interactive is off, as it is by default.
        assertEquals(corner, tap(s));
        engine.onVisibilityChanged(false);
        frames = s.frames;
        idle(1000);
        // Once hidden, the engine locks no canvas at all.
        assertEquals(frames, s.frames);
    }

    @Test
    public void moodChangeIsDrawnWithoutFloatingObjects() throws Exception {
        // commit() writes synchronously, so the values are stored before the engine is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("liveprefs", 0).edit()
            .putBoolean("objects", false).putBoolean("mood", true).commit();
        // Two saved colours, blue then red, alternate: a random pick of many may repeat the first.
        try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("live_db", 0))) {
            // Written as a serialized ArrayList of ARGB ints to the app file live_db.
            out.writeObject(new ArrayList<>(Arrays.asList(0xFF0066FF, 0xFFFF2200)));
        }
        Surface s = show();
        idle(100);
        int light = s.pixel(160, 240);
        // Over 60 s of looper time makes a mood change due. The loop then polls up to 50 times,
        // with 20 ms real and 40 ms looper time each, until the centre changes.
        idle(61000);
        for (int i = 0; i < 50 && s.pixel(160, 240) == light; i++) {
            Thread.sleep(20);
            idle(40);
        }
        assertNotEquals(light, s.pixel(160, 240));
    }

    @Test
    public void settingsActivityChangesReachRunningEngine() throws InterruptedException {
        Surface s = show();
        idle(100);
        int corner = s.pixel(12, 12);
        settings = Robolectric.buildActivity(LiveActivity.class).setup();
        View root = settings.get().getWindow().getDecorView();
        find(root, CompoundButton.class, "Interactive").performClick();
        // With Interactive switched on, the running engine now grows an orb under the tap.
        assertNotEquals(corner, tap(s));
        find(root, CompoundButton.class, "Change colors").performClick();
        find(root, CompoundButton.class, "Decorations").performClick();
        find(root, Button.class, "Color").performClick();
        // Unticks grey (the 8th palette colour) in the colour dialog.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 7, 7);
        SharedPreferences prefs = settings.get().getSharedPreferences("liveprefs", 0);
        assertTrue(prefs.getBoolean("interactive", false) && prefs.getBoolean("changeColors", false));
        assertFalse(prefs.getBoolean("decorations", true));
        // Hidden with "change colours" on, the engine steps back from blue past the removed grey to purple, drawn flat.
        engine.onVisibilityChanged(false);
        assertEquals(0xFFFF22FF, s.pixel(160, 240));
    }
}
