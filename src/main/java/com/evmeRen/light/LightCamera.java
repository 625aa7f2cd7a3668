/*
 * Drives a device LED as a torch through the legacy android.hardware.Camera API, and falls back to
 * HardwareServiceLight in lightMode 1 or on listed models once running. start calls initialize,
 * which opens the camera, checks flash and focus modes by reflection and picks a small preview
 * size; start then applies torch parameters and starts a preview, probing once whether frames
 * arrive without a visible surface and otherwise hosting CameraPreviewView in a container or in
 * LightActivity. stop and release both go through switchOff, which turns the flash off and then
 * stops the preview at once, stops it after 500 ms, or releases the camera. While a probe or
 * LightActivity launch is outstanding, activityReady is false and stop or release are only
 * recorded, then replayed from onMessage or onPaused. Device checks are cached in static fields
 * shared by all instances, and four main-looper handlers feed delayed work back into onMessage.
 */
package com.evmeRen.light;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evmeRen.light.support.CallbackHandler;
import com.evmeRen.light.support.DeviceInfo;
import com.evmeRen.light.support.MessageCallback;
import com.evmeRen.light.camera.CameraPreviewView;
import com.evmeRen.light.camera.PreviewListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The class is the AutoFocusCallback and PreviewCallback handed to the camera, the PreviewListener
 * given to CameraPreviewView and the MessageCallback behind all four handlers, so camera, view and
 * handler events all come back into its own methods.
 */
final class LightCamera extends FlashController implements AutoFocusCallback, PreviewCallback, PreviewListener, MessageCallback {
    /**
     * forceTorch is written by every constructor, so the newest instance decides it for all.
     * cameraFailed is set when Camera.open returns null, when there are no flash modes, or when
     * the mode list lacks "on", and only release clears it.
     */
    private static boolean forceTorch, cameraFailed;
    /**
     * -1 marks a probe not yet run. After it runs, 1 means yes and 0 means no (ledFlashState and
     * flashModeOnState use their own codes). The values are static, so they are shared by all
     * instances and computed at most once per process. flashModeOnState is the exception, since the
     * constructor resets it.
     */
    private static int quirkState = -1, messageSerial = 0, nvhostState = -1, ledFlashState = -1, omapState = -1, flashModeOnState = 0, lightMode = 2;
    /**
     * Non-null only while the light runs through the service light; switchOff releases it and
     * nulls it before returning, without touching the camera.
     */
    private HardwareServiceLight serviceLight;
    /**
     * All four handlers are created in initialize, so before the first successful initialize they
     * are null; stopPreview checks for that.
     */
    private CallbackHandler releaseHandler, autoFocusHandler, probeHandler, stopPreviewHandler;
    /**
     * Registered only on HTC devices by start and unregistered in switchOff.
     */
    private UnregisterableReceiver screenOffMonitor;
    /**
     * lastStartNow, lastConfig and lastKeepScreenOn hold the arguments of the latest start, so
     * setLevel and attachPreview can restart the torch with the same values.
     */
    private boolean lastStartNow;
    LightConfig lastConfig;
    boolean lastKeepScreenOn, restartOnScreenOff;
    private Camera camera;
    /**
     * Context stored by openLightActivity for onPaused and onResumed, which receive none;
     * switchOff clears it when the camera torch goes off.
     */
    private Context appContext;
    /**
     * Parameters.setFlashMode found by reflection in initialize. Whenever the camera field is
     * non-null this is non-null too, because initialize releases the camera and returns 2 before
     * assigning the field if the lookup was dropped.
     */
    private Method setFlashModeMethod;
    private CameraPreviewView previewView;
    /**
     * Set by attachPreview. When non-null, the preview view is added to it in place instead of
     * launching LightActivity.
     */
    private FrameLayout container;
    /**
     * frameReceived is set by onPreviewFrame; previewRunning mirrors the camera preview and pairs
     * with the screen wake lock; resumed means the preview view is resumed; useActivityPreview is
     * set when the probe chose a visible surface and makes switchOff release the camera;
     * releaseOnStop marks devices that need a full release after turning off; stopPreviewPending
     * means handler 4 holds a delayed stop.
     */
    private boolean frameReceived, torchActive, previewRunning, resumed, activityReady, pendingRelease, pendingStop, useActivityPreview, releaseOnStop, stopPreviewPending;
    /**
     * setFocusModeMethod is non-null only when infinity focus is listed; cancelFocusMethod is
     * Camera.cancelAutoFocus when the platform has it.
     */
    private Method setFocusModeMethod = null, cancelFocusMethod = null;
    private String focusMode = null;
    /**
     * Never reset between sessions, so a later initialize keeps this size unless the list has a
     * qualifying size with a smaller width plus height.
     */
    private Camera.Size previewSize = null;
    // 0 = not probed yet, 1 = preview delivers frames without a visible surface, 2 = preview needs a visible surface
    private int surfaceStatus = 0, droidXState = -1, modelState = -1;

    /**
     * Resetting flashModeOnState makes usesFlashModeOn re-run its device checks with the new
     * forceTorch. Other static caches such as quirkState are not reset, so they keep whatever
     * result was computed first.
     */
    protected LightCamera(boolean forceTorch) {
        super(1);
        // Starting true lets the first start, stop or release run immediately rather than being
        // deferred.
        activityReady = true;
        LightCamera.forceTorch = forceTorch;
        LightCamera.flashModeOnState = 0;
    }

    /**
     * True only for flash-mode-on devices made by Samsung; start uses it for the 100 ms flash-off
     * after autofocus, and initialize uses it to set releaseOnStop.
     */
    private static boolean isSamsung() {
        return LightCamera.usesFlashModeOn() ? DeviceInfo.getManufacturer().equalsIgnoreCase("samsung") : false;
    }

    /**
     * Selects autofocus instead of a preview stop in switchOff and the 50 ms deferred camera
     * release in release.
     */
    private static boolean usesLegacyApex() {
        return LightCamera.usesFlashModeOn() ? LightCamera.isLegacyApex() : false;
    }

    /**
     * Decides canSetLevel, what getLevel reports, and whether lightMode 1 skips opening the camera
     * in initialize and start.
     */
    private boolean isServiceLightModel() {
        boolean isListedModel;

        String model = Build.MODEL;
        // The result is cached per instance; -1 means not yet checked.
        if (this.modelState == -1) {
            isListedModel = model.equals("DROID PRO") ||
                    model.equals("MB525") ||
                    model.equals("MB526") ||
                    model.equalsIgnoreCase("milestone") ||
                    model.equals("Droid") ||
                    model.equals("XT702") ||
                    model.equals("MotoA953") ||
                    model.equals("DROID2") ||
                    model.equals("DROID2 GLOBAL") ||
                    model.equals("ME722");
            this.modelState = isListedModel ? 1 : 0;
        }
        return this.modelState == 1;
    }

    /**
     * Checks the device node only before Gingerbread, caching the answer statically; on
     * Gingerbread and later it returns false without touching the cache.
     */
    private static boolean hasNvhostDevice() {
        if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            if (LightCamera.nvhostState == -1) {
                LightCamera.nvhostState = (new File("/dev/nvhost-ctrl")).exists() ? 1 : 0;
            }
            return LightCamera.nvhostState == 1;
        }
        return false;
    }

    /**
     * Matched by substring so variants of these model strings count. These models get parameters
     * applied after startPreview, keep their flash mode when switched off, and cannot blink.
     */
    private static boolean isSpecialModel() {
        String model = Build.MODEL;

        return model.contains("SGH-T589") || model.contains("GT-I8150");
    }

    private boolean isOmap44() {
        // The result is only computed and cached when a visible surface is needed; otherwise false
        // is returned without caching.
        if (this.surfaceStatus != 2) {
            return false;
        }
        BufferedReader inputStream = null;
        // omapState is static, so the files are read at most once per process and every instance
        // shares the answer.
        if (LightCamera.omapState == -1) {
            boolean isOmapDevice = false;
            boolean isHoneycomb = DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB;

            // Motorola and devices before Honeycomb never count as OMAP44. The sysfs family string
            // is preferred, and the init file is checked only when that node is missing or
            // unreadable.
            if (isHoneycomb && !DeviceInfo.getManufacturer().equalsIgnoreCase("motorola")) {
                File file = new File("/sys/board_properties/soc/family");

                if (file.exists() && file.canRead()) {
                    try {
                        inputStream = new BufferedReader(new FileReader(file));
                        // A missing first line makes readLine return null, which throws here and
                        // is caught, leaving isOmapDevice false.
                        isOmapDevice = inputStream.readLine().contains("OMAP44");
                    } catch (Exception e) {} finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {}
                        }
                    }
                }
                else {
                    // Used when the sysfs node is missing or unreadable; existence of this file
                    // alone counts as OMAP44.
                    isOmapDevice = (new File("/ueventd.omap4430.rc")).exists();
                }
            }
            LightCamera.omapState = isOmapDevice ? 1 : 0;
        }
        return LightCamera.omapState == 1;
    }

    /**
     * Matched on Build.DEVICE; these devices get "cam_mode" set to 0 in applyParameters and also
     * appear in isDeviceFlashList.
     */
    private static boolean isGalaxyI997() {
        String device = Build.DEVICE;
        return device.equals("SGH-I997") || device.equals("SGH-I997R");
    }

    /**
     * Exact, case-sensitive match on the manufacturer, unlike the case-insensitive Samsung and
     * Motorola checks.
     */
    private static boolean isHtc() {

        return DeviceInfo.getManufacturer().equals("HTC");
    }

    /**
     * withTorchMode true applies the torch mode. A failed reflective call skips setParameters,
     * so none of the changes reach the camera.
     */
    private void applyParameters(Camera camera, Camera.Parameters parameters, boolean withTorchMode) {
        try {
            if (withTorchMode) {
                setFlashModeMethod.invoke(parameters, LightCamera.getTorchMode());
            }
            if (setFocusModeMethod != null) {
                setFocusModeMethod.invoke(parameters, Parameters.FOCUS_MODE_INFINITY);
            }
            if (LightCamera.isGalaxyI997()) {
                // Set on each apply, so every torch start on these devices sends "cam_mode" 0 with
                // the other parameters.
                parameters.set("cam_mode", 0);
            }
            camera.setParameters(parameters);
        } catch (Exception e1) {}
    }

    /**
     * Unlike release, this does not bump messageSerial, clear cameraFailed, defer for legacy Apex
     * or call super.release; it only turns the light off, tears the preview down and releases the
     * camera. The CPU lock is released only when a camera was open.
     */
    private void closeCamera(Context context) {
        // Stop requests arriving during the probe or while LightActivity is starting are replayed
        // from onMessage or onPaused.
        if (!activityReady) {
            pendingStop = true;
            return;
        }
        // stopPreviewAtOnce is true, so no delayed stop is left on handler 4 when the camera is
        // released just below.
        switchOff(context, true);
        stopPreview();
        closeLightActivity();
        if (camera != null) {
            camera.release();
            camera = null;
            useActivityPreview = false;
            releaseCpuLock();
        }
    }

    private void switchOff(Context context, boolean stopPreviewAtOnce) {
        if (!activityReady) {
            return;
        }
        // A service-light session never set camera parameters, so it ends here without any of the
        // camera steps below.
        if (serviceLight != null) {
            serviceLight.release(context, true);
            serviceLight = null;
            torchActive = false;
            super.stop(context);
            return;
        }
        // Nothing is lit on the camera path, so a repeated stop returns here with no side effects.
        if (!torchActive || camera == null) {
            return;
        }
        torchActive = false;
        super.stop(context);
        appContext = null;
        // releaseAfter is true when releaseOnStop or useActivityPreview is set. In that case the
        // camera is fully released after the flash is turned off, and releaseOnStop is
        // cleared. The nested release() returns early from switchOff because torchActive is
        // already false.
        boolean releaseAfter = releaseOnStop || useActivityPreview;

        // Any exception, such as an already cleared monitor, is swallowed so the flash is still
        // turned off.
        if (LightCamera.isHtc()) {
            try {
                screenOffMonitor.unregister();
                screenOffMonitor = null;
            } catch (Exception e) {}
        }
        Parameters parameters;

        // If the parameters cannot be read, switchOff ends here and the release and preview steps
        // below are skipped.
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            return;
        }
        try {
            // Special models keep their flash mode on release.
            if (!LightCamera.isSpecialModel()) {
                setFlashModeMethod.invoke(parameters, Parameters.FLASH_MODE_OFF);
            }
            if (setFocusModeMethod != null && focusMode != null) {
                setFocusModeMethod.invoke(parameters, focusMode);
            }
            // Turning the flash off and restoring the saved focus mode go out in one setParameters
            // call; a reflective failure skips both.
            camera.setParameters(parameters);
        } catch (Exception e1) {}
        // Legacy Apex devices run autofocus instead of stopping the preview.
        if (LightCamera.usesLegacyApex()) {
            camera.autoFocus(this);
        }
        else {
            // Only flash-mode-on devices cancel the autofocus that start began.
            if (cancelFocusMethod != null && LightCamera.usesFlashModeOn()) {
                try {
                    cancelFocusMethod.invoke(camera);
                } catch (Exception e2) {}
            }
            // On an OMAP44 device that needs a visible surface, when the camera is not about to be
            // released, stop() (stopPreviewAtOnce false) does not stop the preview. It sends a
            // 500 ms message to handler 4 instead. A second stop while that message is pending does
            // nothing, and a release (stopPreviewAtOnce true) stops the preview at once.
            if (!this.isOmap44() || releaseAfter) {
                stopPreview();
            }
            else if (!stopPreviewPending) {
                if (!stopPreviewAtOnce) {
                    stopPreviewPending = true;
                    stopPreviewHandler.sendEmptyMessageDelayed(0, 500);
                }
                else {
                    stopPreview();
                }
            }
            else if (stopPreviewAtOnce) {
                stopPreview();
            }
        }
        if (releaseAfter) {
            releaseOnStop = false;
            this.release(context, true);
        }
    }

    private void openLightActivity(Context context) {
        // With an attached container, the view is added in place. Otherwise LightActivity is
        // launched with the view passed through pendingView, and activityReady stays false until
        // onPaused or closeLightActivity.
        if (previewView == null && activityReady) {
            previewView = new CameraPreviewView(context, this);
            previewView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // Kept because onPaused and onResumed have no context of their own for releasing,
            // closing or showing toasts.
            appContext = context;
            if (previewSize != null) {
                previewView.setSize(previewSize.width, previewSize.height);
            }
            if (container != null) {
                container.addView(previewView);
                return;
            }
            activityReady = false;
            // Pending flags from an earlier launch are cleared so only requests made during this
            // launch get replayed.
            pendingRelease = pendingStop = false;
            // The view is handed to LightActivity through this static field, since it cannot
            // travel in the Intent.
            LightActivity.pendingView = previewView;
            Intent startLight = new Intent(context, LightActivity.class);

            // Required because the context may not be an Activity when starting LightActivity.
            startLight.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startLight);
        }
    }

    /**
     * Cached in the static quirkState; because usesFlashModeOn depends on forceTorch, the first
     * answer stays even if a later instance changes forceTorch.
     */
    public static boolean hasDeviceQuirks() {

        if (LightCamera.quirkState == -1) {
            boolean quirks = LightCamera.usesFlashModeOn() || LightCamera.isSgh679Flash() || isDeviceFlashList() || isSpecialModel() || isGalaxyI997() || isLedFlashDevice();
            LightCamera.quirkState = quirks ? 1 : 0;
        }
        return LightCamera.quirkState == 1;
    }

    /**
     * MB525 and milestone are blocked only before Froyo, the other three models on every version;
     * initialize returns 2 for all of them.
     */
    public static boolean isBlacklisted() {
        String model = Build.MODEL;
        int version = DeviceInfo.getSdkVersion();

        return (version < Build.VERSION_CODES.FROYO && model.equals("MB525") || version < Build.VERSION_CODES.FROYO && model.equalsIgnoreCase("milestone") || model.equals("MB501") || model.equals("MB300") || model.equals("ME600"));
    }

    private void stopPreview() {
        // A pending delayed stop is always cancelled, even if no preview is running. The wake lock
        // is released only when the preview was actually running.
        if (stopPreviewHandler != null) {
            stopPreviewHandler.removeMessages(0);
        }
        if (camera != null && previewRunning) {
            camera.stopPreview();
            previewRunning = false;
            // Called with false to pair with the holdScreenWakeLock(context, keepScreenOn) made
            // before startPreview.
            super.holdScreenWakeLock(null, false);
        }
        stopPreviewPending = false;
    }

    private void closeLightActivity() {
        // Closing the preview view is what restores activityReady after a launched LightActivity.
        if (previewView != null) {
            if (container != null) {
                try {
                    container.removeAllViews();
                } catch (Exception e) {}
            }
            previewView.release();
            previewView = null;
            LightActivity.pendingView = null;
            LightActivity.destroyInstance();
            LightActivity.markInstanceVisible();
            activityReady = true;
        }
        // resumed is cleared even when no view existed, so start will not treat an old view as
        // ready.
        resumed = false;
    }

    private static String getTorchMode() {
        // A device counted by usesFlashModeOn uses FLASH_MODE_ON; every other device uses
        // FLASH_MODE_TORCH.
        return LightCamera.usesFlashModeOn() ? Parameters.FLASH_MODE_ON : Parameters.FLASH_MODE_TORCH;
    }

    /**
     * Listed devices use FLASH_MODE_ON and always get releaseOnStop in initialize. The last clause
     * catches any Samsung device string containing P1000.
     */
    private static boolean isSamsungTorchDevice() {
        String device = Build.DEVICE;

        return device.contains("GT-P1000") || device.contains("SHW-M180") || device.equals("SCH-I800") || device.equals("SPH-P100") || device.equals("SGH-I987") || device.equals("SC-01C") || device.equals("SGH-T849") || (DeviceInfo.getManufacturer().equalsIgnoreCase("samsung") && device.contains("P1000"));
    }

    private static void detectLedFlash() {
        // ledFlashState is static, so the file check runs at most once per process.
        if (LightCamera.ledFlashState == -1) {
        	if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
	            String device = Build.DEVICE;
	
	            if (device.contains("S5820") || device.contains("S5830") || device.contains("S5839") || device.contains("S5838") || device.equals("SCH-I579") || device.equals("SCH-I589")) {
	            	File ledFlash = new File("/sys/class/ledflash");
	            	
	            	// 1 means the sysfs node exists, 2 means a listed device lacks it, and 0 is
	            	// used for every other device, including all devices before Gingerbread. 2
	            	// counts as an LED flash device; 1 counts as a flash-mode-on device.
	            	LightCamera.ledFlashState = ledFlash.exists() ? 1 : 2;
	            	return;
	            }
        	}
            LightCamera.ledFlashState = 0;
        }
    }

    private static boolean isLedFlashDevice() {
        LightCamera.detectLedFlash();
        return LightCamera.ledFlashState == 2;
    }

    /**
     * Matched on either device or model, and only before Gingerbread; later versions always return
     * false.
     */
    private static boolean isLegacyApex() {
        if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            String device = Build.DEVICE, model = Build.MODEL;

            return device.contains("aloha") || device.equalsIgnoreCase("apex") || device.equals("US740") || model.equalsIgnoreCase("apex") || model.equals("US740");
        }
        return false;
    }

    private static boolean isLgMs910() {
        String model = Build.MODEL;
        return model.equals("VS910 4G") || model.equals("LG-MS910");
    }

    private static boolean isSghT679() {
        return Build.DEVICE.contains("SGH-T679") || Build.MODEL.contains("SGH-T679");
    }

    private static boolean usesFlashModeOn() {
        // flashModeOnState caches the result: 0 means not yet decided, 1 means yes, -1 means no.
        // The constructor resets it to 0, so every new instance re-evaluates. forceTorch bypasses
        // the device checks entirely.
        if (forceTorch || flashModeOnState == 1) {
            return true;
        }
        if (flashModeOnState == -1) {
            return false;
        }
        boolean hasFlash = false;
        String model = Build.MODEL;

        // These three groups count without the LED flash probe; the others need a found sysfs node
        // or one of the listed models.
        if (LightCamera.isSamsungTorchDevice() || LightCamera.isLegacyApex() || LightCamera.isLgMs910()) {
            hasFlash = true;
        } else {
            LightCamera.detectLedFlash();
            hasFlash = LightCamera.ledFlashState == 1 || LightCamera.isSghT679() || model.equals("T-01C") || (model.equals("IS04") && DeviceInfo.getManufacturer().equals("TOSHIBA"));
        }
        flashModeOnState = hasFlash ? 1 : -1;
        return hasFlash;
    }

    /**
     * Only devices outside the flash-mode-on set can match. For them initialize still applies a
     * requested mode the camera did not list, then turns it off and sets releaseOnStop.
     */
    private static boolean isDeviceFlashList() {
        if (!LightCamera.usesFlashModeOn()) {
            String device = Build.DEVICE;
            return device.equals("SPH-D700") || device.equals("SCH-I400") || device.equals("SCH-I500") || device.equals("SCH-I510") || device.equals("SCH-I909") || device.equals("SGH-I997") || device.equals("SGH-I997R") || device.equals("SGH-T759");
        }
        return false;
    }

    private static boolean isSgh679Flash() {

        return LightCamera.usesFlashModeOn() && LightCamera.isSghT679();
    }

    @Override
    public final int initialize(Context context) {
        // In lightMode 1 a service-light model never opens the camera. Return codes are 1 when the
        // camera is already open, 2 when the camera is unusable, and 3 when Camera.open threw;
        // only 3 shows a toast in start.
        if (!isServiceLightModel() || lightMode != 1) {
            // An open camera returns 1 without re-reading parameters; start treats 1 like success
            // and goes on to turn the torch on.
            if (camera != null) {
                return 1;
            }
            // A forced torch that already failed is not retried until release() clears
            // cameraFailed, except for SGH-T679 flash devices.
            if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.ECLAIR || HtcFlash.unsupported || (forceTorch && cameraFailed && !LightCamera.isSgh679Flash()) || LightCamera.isBlacklisted()) {
                return 2;
            }
            // The local shadows the field; the field is assigned only after every check passes, so
            // any failure below leaves this.camera null.
            Camera camera;

            try {
                camera = Camera.open();
            }
            catch (Exception e) {
                return 3;
            }
            // A null result from Camera.open also marks cameraFailed, which blocks later forced
            // attempts.
            if (camera == null) {
                cameraFailed = true;
                return 2;
            }
            try {
                Parameters parameters = camera.getParameters();
                // Fetched reflectively; a null list means the camera reports no flash modes, which
                // ends initialization unless the device is an SGH-T679 flash device.
                List modes = (List) Parameters.class.getMethod("getSupportedFlashModes").invoke(parameters);
                LightCamera.detectLedFlash();
                boolean isSgh679 = LightCamera.isSgh679Flash();

                if (modes == null && !isSgh679) {
                    cameraFailed = true;
                    camera.release();
                    return 2;
                }
                setFlashModeMethod = Parameters.class.getMethod("setFlashMode", new Class[]{String.class});
                try {
                    String requestedMode = LightCamera.getTorchMode();
                    boolean modeFound;

                    // LED flash devices (ledFlashState 2), and the SGH-T679 when "on" is
                    // requested, count as found without scanning. modes is only null here in that
                    // SGH-T679 case (see the check above), so the scan never runs on null. A list
                    // without "on" sets cameraFailed but does not stop initialization.
                    if (!LightCamera.isLedFlashDevice() && (!requestedMode.equals(Parameters.FLASH_MODE_ON) || !isSgh679)) {
                        boolean hasOnMode = false;

                        modeFound = false;
                        // Example: requesting "torch" against [off, on] leaves modeFound false and
                        // hasOnMode true; against [off, torch] modeFound is true but hasOnMode
                        // stays false, so cameraFailed is set while initialization continues.
                        for (int i = 0, size = modes.size(); i < size; ++i) {
                            String mode = (String) modes.get(i);

                            if (mode.equals(requestedMode)) {
                                modeFound = true;
                                if (mode.equals(Parameters.FLASH_MODE_ON)) {
                                    hasOnMode = true;
                                }
                            }
                            else if (mode.equals(Parameters.FLASH_MODE_ON)) {
                                hasOnMode = true;
                            }
                        }
                        if (!hasOnMode) {
                            cameraFailed = true;
                        }
                    }
                    else {
                        modeFound = true;
                    }
                    // On a device listed in isDeviceFlashList, an unlisted mode is still applied
                    // once and then switched back to off. Any other device drops
                    // setFlashModeMethod, so the camera is released below with result 2.
                    if (!modeFound) {
                        if (LightCamera.isDeviceFlashList()) {
                            setFlashModeMethod.invoke(parameters, requestedMode);
                            camera.setParameters(parameters);
                            setFlashModeMethod.invoke(parameters, Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            releaseOnStop = true;
                        }
                        else {
                            setFlashModeMethod = null;
                        }
                    }
                } catch (Exception e) {
                    // Any reflective failure drops the method, so the camera is released below
                    // with result 2.
                    setFlashModeMethod = null;
                }

                // These Samsung devices always get a full camera release after each stop, which
                // also turns canBlink false.
                if (LightCamera.isSamsungTorchDevice() || LightCamera.isSamsung()) {
                    releaseOnStop = true;
                }
                if (setFlashModeMethod == null) {
                    camera.release();
                    return 2;
                }
                // LG MS910 and SGH-T679 devices skip focus handling, so focus is never touched on
                // them.
                if (!LightCamera.isLgMs910() && !LightCamera.isSghT679()) {
                    try {
                        modes = (List) Parameters.class.getMethod("getSupportedFocusModes").invoke(parameters);
                        if (modes != null) {
                            for (int i = 0, size = modes.size(); i < size; ++i) {
                                String mode = (String) modes.get(i);

                                // setFocusModeMethod is set only when infinity focus is supported.
                                // focusMode keeps auto, or else the current mode, so switchOff
                                // can restore it.
                                if (mode.equals(Parameters.FOCUS_MODE_INFINITY)) {
                                    setFocusModeMethod = Parameters.class.getMethod("setFocusMode", new Class[]{String.class});
                                }
                                else if (mode.equals(Parameters.FOCUS_MODE_AUTO)) {
                                    focusMode = Parameters.FOCUS_MODE_AUTO;
                                }
                            }
                        }
                    } catch (Exception e) {
                        setFocusModeMethod = null;
                    }
                    // When auto focus is not listed, the camera's current focus mode is read so
                    // switchOff can still restore it.
                    if (setFocusModeMethod != null && focusMode == null) {
                        try {
                            focusMode = (String) Camera.Parameters.class.getMethod("getFocusMode").invoke(parameters);
                        } catch (Exception e) {}
                    }
                }
                Camera.Size size;

                // pick the smallest preview size whose width + height is at least 320
                modes = (List) Parameters.class.getMethod("getSupportedPreviewSizes").invoke(parameters);
                if (modes != null) {
                    int i = 0, j = modes.size();

                    // The smallest width + height that is at least 320 wins. For example, 176x144
                    // (sum 320) beats 320x240 (sum 560), and 160x120 (sum 280) is skipped. Ties
                    // keep the earlier entry.
                    while (i < j) {
                        size = (Camera.Size) modes.get(i++);
                        if (size.width + size.height >= 320) {
                            if (previewSize != null && size.width + size.height >= previewSize.width + previewSize.height) {
                                continue;
                            }
                            previewSize = size;
                        }
                    }
                    // If no size reaches 320, the first listed size is used. Without a list, the
                    // current preview size is used, and 176x144 is the last fallback.
                    if (j > 0 && previewSize == null) {
                        previewSize = (Camera.Size) modes.get(0);
                    }
                }
                if (previewSize == null) {
                    previewSize = camera.getParameters().getPreviewSize();
                    if (previewSize == null) {
                        previewSize = camera.new Size(176, 144);
                    }
                }
                try {
                    // A missing method leaves cancelFocusMethod null, and switchOff then skips
                    // cancelling autofocus.
                    cancelFocusMethod = Camera.class.getMethod("cancelAutoFocus");
                } catch (Exception e) {}
                if (surfaceStatus == 0) {
                    // nvhost devices are treated as needing a visible surface without probing.
                    // Other devices reuse the saved probe result, or 0 if there is none.
                    if (LightCamera.hasNvhostDevice()) {
                        surfaceStatus = 2;
                    }
                    else {
                        // The preferences are keyed by getType, so the saved probe result is
                        // shared by every session of this controller type.
                        surfaceStatus = FlashController.prefs(context, getType()).getInt("surfaceViewStatus", 0);
                    }
                }
                // Each handler's id selects its case in onMessage. 1 is the deferred camera
                // release, 2 sets the flash to off after autofocus, 3 is the surface probe result,
                // and 4 stops the preview after the 500 ms delay.
                releaseHandler = new CallbackHandler(Looper.getMainLooper(), this, 1);
                autoFocusHandler = new CallbackHandler(Looper.getMainLooper(), this, 2);
                probeHandler = new CallbackHandler(Looper.getMainLooper(), this, 3);
                stopPreviewHandler = new CallbackHandler(Looper.getMainLooper(), this, 4);
                // The camera is published only now, after flash, focus, preview size and handlers
                // are all prepared.
                this.camera = camera;
                // Paired with releaseCpuLock in release, closeCamera and the deferred release in
                // onMessage.
                holdCpuLock(context, false);
                return super.initialize(context);
            }
            catch (Exception e) {
                // Any unexpected failure after Camera.open releases the local camera so it is not
                // left open.
                camera.release();
                return 2;
            }
        }
        // Reached for a service-light model in mode 1, which never opens the camera.
        return super.initialize(context);
    }

    @Override
    public final int getLevel() {
        if (this.isServiceLightModel()) {
            return LightCamera.lightMode;
        }
        return 0;
    }

    @Override
    public final void setLevel(Context context, int level) {
        // Only levels 1 to 3 that differ from the current mode take effect. A lit torch is
        // restarted in the new mode; an unlit one releases the camera when switching to 1.
        if (level != LightCamera.lightMode) {
            switch (level) {
                case 1:
                case 2:
                case 3: {
                    LightCamera.lightMode = level;
                    if (torchActive) {
                        // stopPreviewAtOnce is true so the old preview is fully stopped before
                        // start restarts with the new mode.
                        switchOff(context, true);
                        start(context, lastStartNow, lastConfig, lastKeepScreenOn);
                        break;
                    }
                    // Switching an unlit torch to 2 or 3 only records the mode; only 1 closes the
                    // camera.
                    if (level != 1) break;
                    closeCamera(context);
                }
            }
        }
    }

    @Override
    public final boolean canBlink() {

        return !releaseOnStop && !LightCamera.usesFlashModeOn() && !LightCamera.isSpecialModel();
    }

    @Override
    public final boolean isReleased() {
        // The controller counts as released only outside mode 1 and with no camera open.
        return lightMode > 1 && camera == null;
    }

    @Override
    public final int getMaxLevel() {

        return 2;
    }

    @Override
    public final boolean canSetLevel() {

        return this.isServiceLightModel();
    }

    @Override
    public final void onAutoFocus(boolean flag, Camera camera) {}

    @Override
    public final void attachPreview(Context context, FrameLayout frameLayout) {
        // Moving to a different container while lit (outside mode 1) restarts the torch, so the
        // preview is rebuilt in the new container.
        if (activityReady && frameLayout != container) {
            boolean hasState = frameLayout != null && torchActive && LightCamera.lightMode != 1;

            if (hasState) {
                switchOff(context, true);
            }
            // Removes the view from the old container or closes LightActivity before the new
            // container is stored.
            closeLightActivity();
            container = frameLayout;
            if (hasState) {
                start(context, lastStartNow, lastConfig, lastKeepScreenOn);
            }
        }
    }

    @Override
    public final void start(Context context, boolean startNow, LightConfig config, boolean keepScreenOn) {
        // Requests made while activityReady is false are dropped here. Only stop and release
        // record pending work.
        if (!activityReady) return;
        // In lightMode 1 the service light is always tried first.
        boolean useServiceLight = LightCamera.lightMode == 1;

        // Once the light is running, DROIDX and the listed models switch to the service light. The
        // decision is cached per instance in droidXState.
        if (!useServiceLight && this.isRunning()) {
            if (droidXState == -1) {
                // Example: a DROIDX or a listed model yields 1 and switches to the service light;
                // any other model yields 0 and keeps the camera.
                droidXState = !Build.MODEL.equals("DROIDX") && !isServiceLightModel() ? 0 : 1;
            }
            useServiceLight = droidXState == 1;
        }
        if (useServiceLight) {
            closeCamera(context);
            // The base class is initialized without a camera, since closeCamera has just released
            // it.
            super.initialize(context);
            serviceLight = new HardwareServiceLight(getType(), false);
            // If the service light fails to initialize, the camera path below is used instead.
            if (serviceLight.initialize(context) == 1) {
                super.start(context, startNow, config, keepScreenOn);
                lastStartNow = startNow;
                lastConfig = config;
                lastKeepScreenOn = keepScreenOn;
                // The service light gets a null config; the caller's config stays with the base
                // class.
                serviceLight.start(context, startNow, null, false);
                torchActive = true;
                return;
            }
            serviceLight = null;
        }
        // The arguments are stored before the torchActive check, so setLevel and attachPreview can
        // restart with the same values.
        super.start(context, startNow, config, keepScreenOn);
        lastStartNow = startNow;
        lastConfig = config;
        lastKeepScreenOn = keepScreenOn;
        if (torchActive) return;
        // A pending delayed stop means the preview from the last stop is still running, so it is
        // stopped first.
        if (stopPreviewPending) {
            stopPreview();
        }

        // Only results 2 and 3 stop the start; any other result continues with the torch setup.
        switch (initialize(context)) {
            case 2:
                return;
            case 3:
                Toast.makeText(context, LightIds.ls_ce, Toast.LENGTH_LONG).show();
                return;
        }

        // torchActive is set even if initialize left camera null, so a later stop still goes
        // through the release path.
        torchActive = true;
        if (camera == null) {
        	return;
        }
        Parameters parameters;

        try {
            parameters = camera.getParameters();
        }
        catch (Exception e) {
            return;
        }
        // The size chosen in initialize is set so a small preview is started.
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        // Special models get their parameters after startPreview; all other models get them
        // before.
        boolean modelSpecial = LightCamera.isSpecialModel();
        if (!modelSpecial) {
        	applyParameters(camera, parameters, startNow);
        }
        // A view left from an earlier session that is not resumed is closed, so a fresh one can be
        // opened below.
        if (previewView != null && !resumed) {
            closeLightActivity();
        }
        // With no view yet on a device needing a visible surface, any old preview display is
        // detached before the view opens.
        if (surfaceStatus == 2 && previewView == null) {
            try {
                camera.setPreviewDisplay(null);
            }
            catch (Exception e) {}
        }
        // The preview starts without a view unless a visible surface is needed. nvhost devices, or
        // a resumed preview view, also allow it.
        if (surfaceStatus != 2 || LightCamera.hasNvhostDevice() || (previewView != null && resumed)) {
            try {
                if (!previewRunning) {
                	super.holdScreenWakeLock(context, keepScreenOn);
                    camera.startPreview();
                    previewRunning = true;
                }
            }
            catch (Exception e) {
                LightActivity.destroyInstance();
                Toast.makeText(context, LightIds.ls_ce, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (modelSpecial) {
        	applyParameters(camera, parameters, startNow);
        }
        // Flash-mode-on devices start autofocus. On Samsung, handler 2 sets the flash mode to off
        // 100 ms later.
        if (LightCamera.usesFlashModeOn()) {
            try {
                camera.autoFocus(this);
                if (LightCamera.isSamsung()) {
                    autoFocusHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
            catch (Exception e) {
            }
        }
        else {
            // Status 1 needs nothing more, since the preview already runs without a view.
            switch (surfaceStatus) {
                // While this probe runs, activityReady stays false, so release and stop requests are
                // only recorded as pendingRelease or pendingStop. After 1250 ms, onMessage case 3
                // turns frameReceived into surfaceStatus 1 or 2 and replays any pending request.
                // The message carries the current messageSerial, so a release in between makes the
                // result ignored.
                case 0: {
                    // probe whether the preview delivers frames without a visible surface
                    frameReceived = false;
                    activityReady = false;
                    camera.setPreviewCallback(this);
                    Message message = Message.obtain();

                    ++messageSerial;
                    message.what = messageSerial;
                    message.obj = context;
                    // 1250 ms gives the preview time to deliver a frame before case 3 reads
                    // frameReceived.
                    probeHandler.sendMessageDelayed(message, 1250);
                    break;
                }
                // The preview was not started above for status 2; it starts in onResumed once the
                // view is shown.
                case 2: {
                    openLightActivity(context);
                }
            }
        }
        // HTC devices get a screen-off receiver; switchOff unregisters it.
        if (LightCamera.isHtc()) {
            IntentFilter intent;
            // The application context is used so the receiver does not hold the caller's context.
            context = context.getApplicationContext();
            this.screenOffMonitor = new ScreenOffReceiverCamera(this, context);
            intent = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(this.screenOffMonitor, intent);
        }
    }

    @Override
    public final void onMessage(Message message, int handlerId) {
        // handlerId is the id each CallbackHandler got in initialize, so one callback serves all
        // four handlers.
        switch (handlerId) {
            case 1: {
                // The deferred release is skipped if the torch was turned on again within the
                // delay.
                if (camera == null || torchActive) {
                    break;
                }
                try {
                    camera.setPreviewCallback(null);
                } catch (Exception e) {}
                camera.release();
                camera = null;
                releaseCpuLock();
                // A null context is passed because this message carries none.
                super.release(null, true);
                break;
            }
            case 2: {
                // The flash is turned off only if the torch is still lit when the 100 ms delay
                // ends.
                if (camera == null || !torchActive) {
                    break;
                }
                Parameters parameters = camera.getParameters();
                try {
                    setFlashModeMethod.invoke(parameters, Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                } catch (Exception e) {}
                break;
            }
            case 3: {
                // A result is accepted only if its serial still matches messageSerial; release
                // bumps the serial, so a probe from an earlier session is dropped. A received
                // frame means no visible surface is needed (status 1); no frame means it is
                // (status 2). The value is saved as "surfaceViewStatus" so later sessions skip the
                // probe.
                if (!torchActive || camera == null || message.what != messageSerial) {
                    break;
                }
                if (frameReceived) {
                    surfaceStatus = 1;
                } else {
                    surfaceStatus = 2;
                }
                // The context stored in the probe message is used for preferences and for any
                // replayed request.
                Context context = (Context) message.obj;
                SharedPreferences.Editor editor = FlashController.prefs(context, getType()).edit();
                editor.putInt("surfaceViewStatus", surfaceStatus);
                editor.commit();
                // The probe is over, so stop and release run directly again.
                activityReady = true;
                if (!pendingRelease && !pendingStop) {
                    if (surfaceStatus == 2) {
                        // Marks the session for a full camera release in switchOff, since a
                        // view-backed preview was set up.
                        useActivityPreview = true;
                        openLightActivity(context);
                    }
                    break;
                }
                // pendingRelease wins over pendingStop when both are set; both flags are cleared
                // afterwards either way.
                if (pendingRelease) {
                    release(context, true);
                }
                else if (pendingStop) {
                    closeCamera(context);
                }
                pendingRelease = pendingStop = false;
                break;
            }
            case 4: {
                stopPreview();
                break;
            }
        }
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // Only the first frame matters, so the callback removes itself.
            camera.setPreviewCallback(null);
        } catch (Exception e) {}
        frameReceived = true;
        LightActivity.destroyInstance();
    }

    @Override
    public final void setRestartOnScreenOff(boolean restart) {
        restartOnScreenOff = restart;
    }

    @Override
    public final void blinkOn(Context context) {
        Parameters parameters;
        if (canBlink() && torchActive && camera != null) {
            if (serviceLight != null) {
                serviceLight.blinkOn(context);
                return;
            }
            try {
                parameters = camera.getParameters();
                setFlashModeMethod.invoke(parameters, Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            } catch (Exception e) {}
        }
    }

    @Override
    public final void onPaused() {
        resumed = false;
        activityReady = true;
        if (!pendingRelease && !pendingStop) {
            return;
        }
        if (pendingRelease) {
            // appContext is used because onPaused has no context; it is the one stored when the
            // view was opened.
            release(appContext, true);
        }
        else if (pendingStop) {
            closeCamera(appContext);
        }
        pendingRelease = pendingStop = false;
    }

    @Override
    public final void blinkOff(Context context) {
        Parameters parameters;
        // Same checks as blinkOn; a failed parameter write leaves the flash as it was.
        if (canBlink() && torchActive && camera != null) {
            if (serviceLight != null) {
                serviceLight.blinkOff(context);
                return;
            }
            try {
                parameters = camera.getParameters();
                setFlashModeMethod.invoke(parameters, Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            } catch (Exception e) {}
        }
    }

    @Override
    public final void onResumed() {
        resumed = true;
        if (torchActive && camera != null) {
            // nvhost devices keep the preview running. Other devices restart it after the callback
            // and preview surface are attached.
            if (previewRunning && !LightCamera.hasNvhostDevice()) {
                camera.stopPreview();
                previewRunning = false;
                super.holdScreenWakeLock(null, false);
            }
            try {
                frameReceived = false;
                // The callback is re-armed so a frame can reach onPreviewFrame again with the new
                // surface.
                camera.setPreviewCallback(this);
                previewView.setCamera(camera);
            } catch (Exception e) {}
            try {
                if (!previewRunning && torchActive) {
                    // appContext may be null here, and then the wake lock is not taken before the
                    // preview starts.
                    if (appContext != null) {
                    	super.holdScreenWakeLock(appContext, lastKeepScreenOn);
                    }
                    camera.startPreview();
                    previewRunning = true;
                }
            }
            catch (Exception e) {
                LightActivity.destroyInstance();
                if (appContext != null) {
                    Toast.makeText(appContext, LightIds.ls_ce, Toast.LENGTH_LONG).show();
                }
            }
        }
        LightActivity.markInstanceVisible();
    }

    @Override
    public final boolean isOn() {

        return torchActive;
    }

    @Override
    public final void release(Context context, boolean flag) {
        // Clearing cameraFailed lets the next initialize retry a forced torch.
        cameraFailed = false;
        if (!activityReady) {
            pendingRelease = true;
            return;
        }
        // Bumping the serial invalidates any surface probe still in flight.
        ++messageSerial;
        switchOff(context, true);
        stopPreview();
        closeLightActivity();
        if (camera != null) {
            // Legacy Apex devices release the camera 50 ms later through handler 1, after the
            // autofocus started by switchOff.
            if (LightCamera.usesLegacyApex()) {
                releaseHandler.sendEmptyMessageDelayed(1, 50);
            } else {
                try {
                    camera.setPreviewCallback(null);
                } catch (Exception e) {}
                camera.release();
                camera = null;
                useActivityPreview = false;
            }
        }
        // The CPU lock and base-class release run even when no camera was open, so release is
        // always complete.
        releaseCpuLock();
        super.release(context, flag);
    }

    @Override
    public final void stop(Context context) {
        // Like closeCamera, a stop during the probe or while LightActivity starts is replayed later.
        if (!activityReady) {
            pendingStop = true;
            return;
        }
        // stopPreviewAtOnce false lets an OMAP44 device delay stopping the preview; see switchOff.
        this.switchOff(context, false);
    }
}
