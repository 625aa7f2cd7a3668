/*
 * Robolectric tests for the flash back-ends: setFlashModes seeds the shadow camera with supported
 * modes, BusyCamera makes Camera.open fail on demand, and each test drives FlashController.probe
 * or a back-end directly, idling the main looper where work is posted. The @After method releases
 * any controller a probe returns so a camera opened in one test is not held in the next.
 */
package com.evmeRen.light;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evmeRen.light.camera.CameraPreviewView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlashControllerTest {
    public static void setFlashModes(String... modes) {
        // Opens, edits and releases the camera so that code opening it afterwards reads the same
        // supported flash modes.
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        shadowOf(p).setSupportedFlashModes(modes);
        camera.setParameters(p);
        camera.release();
    }

    /** A camera another app holds: open() throws while busy. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static, so it affects every open in the test; the test that sets it turns it back off
         * itself.
         */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            // When not busy it behaves as the stock shadow, opening camera 0.
            return ShadowCamera.open(0);
        }
    }

    /** The camera the app's LED back-end holds. */
    public static Camera appCamera(Context ctx) {
        // Casts, so this throws ClassCastException if the probe picks another back-end.
        return ((LightCameraNew) FlashController.probe(ctx, false).controller).camera;
    }

    @Test
    public void probePicksCameraAndTorchGoesOnAndOff() {
        setFlashModes("off", "torch");
        Context ctx = RuntimeEnvironment.getApplication();
        ProbeResult result = FlashController.probe(ctx, false);
        assertNotNull(result.controller);
        assertTrue(result.controller instanceof LightCameraNew);
        result.controller.start(ctx, true, null, false);
        assertTrue(result.controller.isOn());
        Camera cam = ((LightCameraNew) result.controller).camera;
        assertEquals("torch", cam.getParameters().getFlashMode());
        shadowOf(cam).invokePreviewCallback(new byte[0]);
        result.controller.stop(ctx);
        ShadowLooper.idleMainLooper();
        assertEquals("off", cam.getParameters().getFlashMode());
        assertFalse(result.controller.isOn());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraIsProbedAgainOnlyAfterCooldown() throws InterruptedException {
        setFlashModes("off", "torch");
        Context ctx = RuntimeEnvironment.getApplication();
        BusyCamera.busy = true;
        ProbeResult busy = FlashController.probe(ctx, false);
        assertNull(busy.controller);
        assertTrue(busy.cameraBusy);
        BusyCamera.busy = false;
        // Freeing the camera is not enough: a probe right away still yields no controller, because
        // the busy result holds until the cooldown ends.
        assertNull(FlashController.probe(ctx, false).controller);
        // The 3100 ms sleep must outlast the cooldown, or the final probe would still find no
        // controller.
        Thread.sleep(3100); // the cooldown runs on the wall clock
        assertTrue(FlashController.probe(ctx, true).cameraBusy);
        assertTrue(FlashController.probe(ctx, false).controller instanceof LightCameraNew);
    }

    @Test
    public void stopDuringTheSurfaceProbeTurnsTheTorchOffAfterIt() {
        setFlashModes("off", "torch");
        Context ctx = RuntimeEnvironment.getApplication();
        LightCamera torch = new LightCamera(false);
        torch.start(ctx, true, null, false);
        assertTrue(torch.isOn());
        torch.stop(ctx); // the 1250 ms probe for frames without a visible surface is running
        // 1300 ms covers the 1250 ms probe with 50 ms to spare; the test expects the torch to go
        // off only once the probe has ended.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertFalse(torch.isOn());
        torch.release(ctx, true);
    }

    @Test
    public void missingNativeLibraryLeavesTheLightOff() throws Exception {
        // Reflection overrides LightNative's private statics before construction; the finally
        // block puts back 0 and null so later tests see the defaults.
        Field type = LightNative.class.getDeclaredField("deviceType");
        Field path = LightNative.class.getDeclaredField("devicePath");
        type.setAccessible(true);
        path.setAccessible(true);
        type.setInt(null, 1); // as on an SGH-T939
        path.set(null, "/dev/msm_camera0");
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            LightNative light = new LightNative();
            light.start(ctx, true, null, false);
            // Under Robolectric the native library is absent, and start is expected to leave the
            // light off rather than throw.
            assertFalse(light.isOn());
            light.release(ctx, true);
        } finally {
            type.setInt(null, 0);
            path.set(null, null);
        }
    }

    @Test
    public void previewIsDetachedWithItsSurfaceAndAttachedToTheNewOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Camera cam = Camera.open();
        CameraPreviewView view = new CameraPreviewView(activity, null);
        view.setCamera(cam);
        activity.setContentView(view);
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Takes the first registered callback, which the test assumes is the preview view's own.
        SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();
        // The callbacks are driven by hand: created, destroyed, created again, each followed by an
        // idle so posted attach or detach work runs before the preview display is checked.
        callback.surfaceCreated(holder);
        ShadowLooper.idleMainLooper();
        assertSame(holder, shadowOf(cam).getPreviewDisplay());
        callback.surfaceDestroyed(holder);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(cam).getPreviewDisplay());
        callback.surfaceCreated(holder);
        ShadowLooper.idleMainLooper();
        assertSame(holder, shadowOf(cam).getPreviewDisplay());
        view.release();
        cam.release();
    }

    @After
    public void releaseBackEnd() {
        Context ctx = RuntimeEnvironment.getApplication();
        FlashController c = FlashController.probe(ctx, true).controller;
        if (c != null) c.release(ctx, true);
    }
}
