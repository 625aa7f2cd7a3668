package com.evmeRen.light;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashControllerTest {
    @Test
    public void probePicksCameraAndTorchGoesOnAndOff() {
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        shadowOf(p).setSupportedFlashModes("off", "torch");
        camera.setParameters(p);
        camera.release();
        Context ctx = RuntimeEnvironment.getApplication();
        ProbeResult result = FlashController.probe(ctx, false);
        assertNotNull(result.controller);
        assertTrue(result.controller instanceof LightCameraNew);
        result.controller.start3(ctx, true, null, false);
        assertTrue(result.controller.isOn());
        Camera cam = ((LightCameraNew) result.controller).camera;
        assertEquals("torch", cam.getParameters().getFlashMode());
        shadowOf(cam).invokePreviewCallback(new byte[0]);
        result.controller.stop(ctx);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("off", cam.getParameters().getFlashMode());
        assertFalse(result.controller.isOn());
    }
}
