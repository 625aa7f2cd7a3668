package com.evmeRen.light;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.evmeRen.light.support.DeviceInfo;

import java.lang.reflect.Method;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class LightCameraNew extends FlashController implements Camera.PreviewCallback {
    /**
     * Shared by all instances: the reflective lookup of SurfaceTexture.release is tried once per
     * process, even when it fails.
     */
    private static boolean releaseMethodResolved;
    private static Method surfaceReleaseMethod;
    private static boolean slowPreview;
    /**
     * -1 until the first delayed stop. After that it is 1 when stops go through delayHandler and 0
     * when they happen at once.
     */
    private static int handlerMode = -1;
    static Object cameraLock = new Object();
    Camera camera;
    LightConfig config;
    /**
     * Volatile because the release can run on a new thread started by releaseCamera.
     */
    volatile boolean previewing;
    volatile boolean releasing;
    boolean restartOnScreenOff;
    private int[] previewFpsRange;
    private Camera.Parameters cameraParameters;
    private Camera.Size previewSize;
    private SurfaceTexture surfaceTexture;
    private UnregisterableReceiver screenReceiver;
    private LightCameraHandler delayHandler;
    private boolean pendingStop;
    private Context pendingContext;
    private boolean frameReceived;

    public LightCameraNew(int lightId) {
        super(lightId);
    }

    /**
     * Stops the camera preview, or defers the stop until the first preview
     * frame or a delayed message. Does not release the camera itself.
     * 
     * @param noDelay <code>true</code> to skip the delay used on some
     *            devices
     */
    static void stopPreviewNow(LightCameraNew owner, Context context) {
        owner.stopPreview(context, true, false);
    }

    private void stopPreview(Context context, boolean force, boolean noDelay) {
        // A stop asked for before the first preview frame is held in pendingStop and replayed by
        // onPreviewFrame. The preview is therefore not stopped before it has produced a frame,
        // unless force is set.
        if (previewing && !force && !frameReceived) {
            pendingStop = true;
            pendingContext = context;
            return;
        }
        // on some devices the stop is delayed through a handler
        boolean startDelay = previewing && !force && !noDelay;
        if (startDelay) {
            if (handlerMode == -1) {
                String model = Build.MODEL;
                slowPreview = model.equals("GT-I9100G")
                        || model.equals("GT-I9108");
                // Chosen once per process. The two listed models and SDK 14 or later use the
                // delayed path; the models wait 500 ms, the others 150 ms.
                handlerMode = slowPreview || DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 1
                        : 0;
            }
            startDelay = handlerMode == 1;
            if (startDelay) {
                if (delayHandler == null) {
                    delayHandler = new LightCameraHandler(this);
                }
                LightCameraHandler cameraHandler = delayHandler;
                // Only one delayed stop is queued at a time; later requests just return.
                if (!cameraHandler.hasMessages(1)) {
                    // The torch goes off now, so the light looks off during the delay; isOn
                    // already reports false while message 1 is queued.
                    turnTorchOff();
                    Message msg = Message.obtain(null, 1,
                            context);
                    cameraHandler.sendMessageDelayed(msg, slowPreview ? 500 : 150);
                }
                return;
            }
        }
        if (previewing) {
            previewing = false;
            super.stop(context);
            // Drops any queued delayed stop so it cannot act on a preview that has already ended.
            cancelPendingMessages();
            if (screenReceiver != null) {
                screenReceiver.unregister();
                screenReceiver = null;
            }
            
            turnTorchOff();
            
            Camera camera = this.camera;
            
            camera.stopPreview();
            camera.setPreviewCallback(null);
            try {
                // Failures are ignored because the preview is already stopped.
                camera.setPreviewTexture(null);
            } catch (Exception e) {}

            if (!force) {
                turnTorchOff();
            }
            
            holdScreenWakeLock(context, false);
        }
    }

    /**
     * Stops the preview and releases the camera.
     * 
     * @param releaseNow <code>true</code> to release the camera right
     *            away on this thread
     * @param wait <code>true</code> to run the release task on this thread
     *            instead of a new one
     */
    final void releaseCamera(final Context context, final boolean releaseNow,
            boolean wait) {
        // force true stops the preview at once, bypassing both the first-frame wait and the
        // delay.
        stopPreview(context, true, false);
        // Skipped while a release is under way; releasing is only cleared again by initialize.
        if (camera != null && !releasing) {
            if (releaseNow) {
                // Releases at once on the calling thread, without setting releasing.
                camera.release();
                camera = null;
                releaseSurfaceTexture();
            } else {
                Runnable releaser = new CameraReleaseTask(this);

                // Set before the task runs, so the torch methods and start leave the camera alone
                // meanwhile.
                releasing = true;
                if (wait) {
                    releaser.run();
                } else {
                    // A CPU lock is taken before the release is handed to a new thread.
                    holdCpuLock(context, false);
                    new Thread(releaser).start();
                }
            }
            super.release(context, wait);
        }
    }

    private void turnTorchOn() {
        if (camera != null && !releasing) {
            // This changes the cached parameters. start only overrides the flash mode when
            // startNow is set, so the mode set here carries into the next start.
            Camera.Parameters params = cameraParameters;

            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
        }
    }

    private void turnTorchOff() {
        if (camera != null && !releasing) {
            Camera.Parameters params = cameraParameters;
            
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
        }
    }

    final void releaseSurfaceTexture() {
        // pendingContext is cleared even when there is no texture to release.
        pendingContext = null;
        if (surfaceTexture != null) {
            // SurfaceTexture.release is looked up by reflection once
            if (!releaseMethodResolved) {
                releaseMethodResolved = true;
                try {
                    surfaceReleaseMethod = SurfaceTexture.class.getMethod("release");
                } catch (Exception e) {}
            }
            if (surfaceReleaseMethod != null) {
                try {
                    surfaceReleaseMethod.invoke(surfaceTexture);
                } catch (Exception e) {}
            }
            surfaceTexture = null;
        }
    }

    private void cancelPendingMessages() {
        final LightCameraHandler cameraHandler = delayHandler;
        
        if (cameraHandler != null) {
            cameraHandler.removeMessages(1);
        }
    }
    
    public final void handleMessage(Message msg) {
    	switch (msg.what) {
    		case 1:
                // noDelay is true so the replayed stop cannot queue another delay.
                stopPreview((Context)msg.obj, false, true);
                break;
    	}
    }

    @Override
    public final int initialize(Context context) {
        if (LightCamera.isBlacklisted()) {
            return 2;
        }
        // Serialises camera opening across all instances.
        synchronized (cameraLock) {
            // A new initialize ends any earlier release state.
            releasing = false;
            
            // Return codes: 1 ready, 2 unsupported, 3 open failed. An already open camera is
            // reused.
            if (camera != null) {
                return 1;
            }
            if (HtcFlash.unsupported) {
                return 2;
            }
            
            Camera camera;
            try {
                camera = Camera.open();
            } catch (Exception e) {
                return 3;
            }

            if (camera == null) {
                return 2;
            } else {
                cameraParameters = camera.getParameters();
                List<String> flashModes = cameraParameters.getSupportedFlashModes();
                // A camera that reports no flash modes, or none that is torch, is released and
                // reported as 2.
                if (flashModes != null) {
                    boolean supportsTorch = false;
                    for (String flashMode: flashModes) {
                        if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            supportsTorch = true;
                            break;
                        }
                    }
                    if (!supportsTorch) {
                        camera.release();
                        return 2;
                    } else {
                        // pick the smallest preview size
                        List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
                        if (previewSizes != null) {
                            int min = 0;
                            for (Camera.Size size: previewSizes) {
                                // Sizes are compared by width plus height, so 176x144 (320) beats
                                // 320x240 (560). min 0 means nothing has been picked yet.
                                if (size != null && (min == 0 || size.width + size.height < min)) {
                                    this.previewSize = size;
                                    min = size.width + size.height;
                                }
                            }
                        }

                        // pick the range with the lowest maximum FPS
                        List<int[]> fpsRanges = cameraParameters.getSupportedPreviewFpsRange();
                        if (fpsRanges != null) {
                            int min = 0;
                            for (int[] fps: fpsRanges) {
                                // fps[1] is the upper bound of the range, so [15000,15000] wins
                                // over [7000,30000].
                                if (fps != null && (min == 0 || fps[1] < min)) {
                                    this.previewFpsRange = fps;
                                    min = fps[1];
                                }
                            }
                        }
                    }
                    //prevent CPU from sleeping once we get Camera instance
                    holdCpuLock(context, false);
                    // The camera is only stored once it has passed the torch check, and the result
                    // of super.initialize becomes this method's result.
                    this.camera = camera;
                    camera.setErrorCallback(new CameraErrorCallback(this));
                    return super.initialize(context);
                }
                camera.release();
                return 2;
            }
        }
    }

    @Override
    public final void start(Context context, boolean startNow, LightConfig config,
            boolean keepScreenOn) {
        super.start(context, startNow, config, keepScreenOn);

        this.config = config;

        // skip grabbing camera again if preview is already running
        if (!previewing && !releasing) {
            // 2 leaves previewing false; 3 also shows an error toast. Any other result starts the
            // preview.
            switch (initialize(context)) {
                case 2:
                    break;
                case 3: {
                    Toast.makeText(context, LightIds.ls_ce,
                            Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    this.previewing = true;
                    Camera.Parameters cameraParameters = this.cameraParameters;
                    // set preview size
                    if (previewSize != null) {
                        cameraParameters.setPreviewSize(
                                        previewSize.width,
                                        previewSize.height);
                    }
                    // set the FPS range if needed
                    if (previewFpsRange != null) {
                        cameraParameters.setPreviewFpsRange(
                                        previewFpsRange[0],
                                        previewFpsRange[1]);
                    }
                    if (startNow) {
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                    holdScreenWakeLock(context, keepScreenOn);
                    camera.setParameters(cameraParameters);

                    //offscreen SurfaceTexture for the preview
                    if (surfaceTexture == null) {
                        // A single offscreen texture is kept and reused across starts until
                        // releaseSurfaceTexture.
                        surfaceTexture = new SurfaceTexture(1);
                    }
                    try {
                        camera.setPreviewTexture(surfaceTexture);
                    } catch (Exception e) {}

                    // Reset so the first frame of this preview can replay a stop deferred by
                    // stopPreview.
                    frameReceived = false;
                    pendingStop = false;
                    camera.setPreviewCallback(this);
                    camera.startPreview();
                    
                    // Only on HTC, a screen-off receiver is registered on the application context;
                    // stopPreview unregisters it.
                    if (DeviceInfo.getManufacturer().equals("HTC")) {
                        context = context.getApplicationContext();
                        screenReceiver = new ScreenOffReceiverNew(this, context, keepScreenOn);
                        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                        context.registerReceiver(screenReceiver, filter);
                    }

                    break;
            }
        } else {
            // preview already running: turn the torch on if asked
            if (previewing && startNow && !releasing) {
                turnTorchOn();
            }
            // A start cancels any deferred or queued stop.
            pendingStop = false;
            cancelPendingMessages();
        }
    }

    @Override
    public final void stop(Context context) {
        stopPreview(context, false, false);
    }
    
    @Override
    public final void setRestartOnScreenOff(boolean restart) {
        restartOnScreenOff = restart;
    }
    
    @Override
    public final boolean isOn() {
        // Reports off while a stop is deferred or queued, even though the preview is still
        // running.
        return previewing && !pendingStop && (delayHandler == null || !delayHandler.hasMessages(1));
    }
    
    @Override
    public final boolean isReleased() {
        return camera == null;
    }

    @Override
    public final boolean isBusy() {
        return true;
    }
    
    @Override
    public final boolean canBlink() {
    	return true;
    }
    
    @Override
    public final void blinkOn(Context context) {
        // While previewing, blinkOn turns the torch on unless a delayed stop is queued or a release
        // is under way; blinkOff turns it off again.
        if (previewing && camera != null) {
            if ((delayHandler == null || !delayHandler.hasMessages(1)) && !releasing) {
                turnTorchOn();
            }
        }
    }
    
    @Override
    public final void blinkOff(Context context) {
        if (previewing && camera != null) {
            turnTorchOff();
        }
    }
    
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the first frame is used; the callback is removed right after it.
        if (frameReceived) {
            return;
        }
        frameReceived = true;
        if (!previewing || releasing) {
            return;
        }
        camera.setPreviewCallback(null);
        if (pendingStop) {
            pendingStop = false;
            stopPreview(pendingContext, false, false);
        }
    }
    
    @Override
    public final void release(Context context, boolean sync) {
        // Releases on a new thread unless sync is true.
        releaseCamera(context, false, sync);
    }
}
