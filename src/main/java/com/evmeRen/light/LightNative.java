package com.evmeRen.light;

import android.content.Context;
import android.os.Build;

import com.evmeRen.light.support.DeviceInfo;

import java.io.File;

/**
 * Drives the flash through a native library for the device types picked in the static block. Type
 * 0 or no video path means unsupported.
 */
class LightNative extends FlashController {
    private static int deviceType = 0;
    private static String devicePath = null;
    private static boolean nativeLoaded = false;
    private static boolean deviceInitialized = false;
    private static boolean keepHandleOpen = false;
    private static boolean nativeUnavailable = false;
    private boolean started = false;
    private int deviceHandle = -1;
    private boolean previewRunning = false;
    
    // pick the native driver type and video device by device name
    static {
        String device = Build.DEVICE;
        String model = Build.MODEL;
        if (device.equals("SPH-M900") || device.equals("SPH-M920")) {
            deviceType = 2;
            devicePath = findVideoDevice();
        }
        else if (device.equals("SCH-R880")) {
            deviceType = 3;
            devicePath = findVideoDevice();
        }
        else if (device.equals("SGH-T939") || device.equals("GT-I7500")) {
            deviceType = 1;
            devicePath = "/dev/msm_camera0";
        }
        else if (device.equals("legend") && DeviceInfo.getSdkVersion() < Build.VERSION_CODES.FROYO) {
            // left unsupported
        }
        else if (device.equals("YP-GB70")) {
            deviceType = 5;
            devicePath = findVideoDevice();
            // keepHandleOpen keeps the device handle open between calls, and makes initialize
            // report 2 when getType() is 2.
            keepHandleOpen = true;
        }
        else if (device.equals("YP-G70")) {
            deviceType = DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD ? 7 : 6;
            devicePath = findVideoDevice();
            keepHandleOpen = true;
        }
        else if (device.contains("GT-P1010")
                || DeviceInfo.getManufacturer().equalsIgnoreCase("samsung") && device.contains("P1010")) {
            deviceType = 8;
            devicePath = findVideoDevice();
        }
        else if (device.contains("GT-P1000") || device.contains("SHW-M180") || device.equals("SCH-I800")
                || device.equals("SPH-P100") || device.equals("SGH-I987") || device.equals("SC-01C")
                || device.equals("SGH-T849")
                || DeviceInfo.getManufacturer().equalsIgnoreCase("samsung") && device.contains("P1000")) {
            deviceType = 9;
            devicePath = findVideoDevice();
            keepHandleOpen = true;
        }
        else if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD
                && (device.equals("SCH-I510") || device.equals("SGH-I997") || device.equals("SGH-I997R"))) {
            deviceType = 10;
            devicePath = findVideoDevice();
            keepHandleOpen = true;
        }
        else if (device.equals("SPH-D700") || device.equals("SCH-I500") || device.equals("SCH-I400")) {
            deviceType = DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD ? 12 : 11;
            devicePath = findVideoDevice();
            keepHandleOpen = true;
        }
        else if (model.equals("EK-GC100")) {
            deviceType = 13;
            // No video path is set for this model, so initialize always reports 2 for it.
            keepHandleOpen = true;
        }
    }
    
    protected LightNative() {
        super(1);
    }
    
    /**
     * Switches the built in flash through the native library, loading it on
     * first use. Does nothing if the library could not be loaded.
     *
     * @param on <code>true</code> to switch the light on,
     * <code>false</code> to switch it off
     * @param keepOpen <code>true</code> to keep the video device open
     * in this controller, <code>false</code> to close it afterwards
     * @param sendChange <code>true</code> to send the change to the device
     * also when switching on
     * @return <code>true</code> if the video device could be opened
     */
    private boolean openAndPreview(boolean on,
    		boolean keepOpen, boolean sendChange) {
        // Loading is tried once. nativeUnavailable is set when loading or preInitDevice throws an
        // Exception or a link error, and then every call returns false.
        if (!nativeLoaded) {
            try {
                System.loadLibrary("native");
                preInitDevice(deviceType);
            } catch (Exception | LinkageError e) {
                nativeUnavailable = true;
            }
            nativeLoaded = true;
        }
        if (!nativeUnavailable) {
        	int deviceHandle;
        	
            // Reuses a held handle if there is one, otherwise opens the device; a negative handle
            // means the open failed.
            deviceHandle = this.deviceHandle >= 0 ? this.deviceHandle
            		: openDevice(devicePath);
            // A kept handle is stored for reuse; otherwise it is closed before returning, through
            // closeHandle.
            if (keepOpen) {
            	this.deviceHandle = deviceHandle;
            }
            // initDevice runs once per process, on the first handle that opens.
            if (!deviceInitialized && deviceHandle >= 0) {
                initDevice(deviceType, deviceHandle);
                deviceInitialized = true;
            }
            if (deviceHandle >= 0) {
            	if (on && !previewRunning) {
	                startPreview(deviceType, deviceHandle);
	                previewRunning = true;
            	}
                // Switching off always sends the change; switching on sends it only when
                // sendChange is set.
                if (!on || sendChange) {
                    sendDeviceMessage(deviceType, deviceHandle, on);
                }
                if (!keepOpen) {
                    closeHandle(deviceHandle);
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Finds the first writable video device
     */
    private static String findVideoDevice() {
        // Tries /dev/video0 to /dev/video25 in order.
        for (int i = 0; i <= 25; i++) {
            String devicePath = "/dev/video" + i;

            if (new File(devicePath).canWrite()) {
                return devicePath;
            }
        }
        return null;
    }
    
    private native boolean closeDevice(int fd);
    private native int initDevice(int deviceType, int fd);
    private native int openDevice(String devicePath);
    private static native void preInitDevice(int deviceType);
    private native int sendDeviceMessage(int deviceType, int handle, boolean on);
    private native int startPreview(int deviceType, int fd);
    private native int stopPreview(int deviceType, int fd);

    @Override
    public final int initialize(Context context) {
        // unsupported without a known device type and video device
        return getType() == 2 && keepHandleOpen || deviceType <= 0
                || devicePath == null ? 2 : super.initialize(context);
    }

    @Override
    public final void start(Context context, boolean startNow,
            LightConfig config, boolean keepScreenOn) {
        super.start(context, startNow, config, keepScreenOn);
        // Any result but 1 leaves the light off.
        if (initialize(context) != 1) {
            return;
        }
        if (!started) {
            holdCpuLock(context, keepScreenOn);
            if (openAndPreview(true, keepHandleOpen, startNow)) {
                started = true;
            } else {
                // The CPU lock is given back when the device could not be opened.
                releaseCpuLock();
            }
        }
    }
    
    @Override
    public final void stop(Context context) {
    	if (started) {
    		super.stop(context);
    		// If the device cannot be opened, started stays true, but the CPU lock is released
    		// anyway.
    		if (openAndPreview(false, keepHandleOpen, true)) {
                started = false;
            }
            releaseCpuLock();
    	}
    }
    
    @Override
    public final void blinkOff(Context context) {
        if (started) {
            // While started, blinkOff switches the flash off and blinkOn switches it on; both keep the
            // handle open.
            openAndPreview(false, true, true);
        }
    }
    
    @Override
    public final void blinkOn(Context context) {
        if (started) {
            openAndPreview(true, true, true);
        }
    }
    
    @Override
    public final boolean canBlink() {
    	return true;
    }
    
    @Override
    public final boolean isOn() {
        return started;
    }
    
    @Override
    public final boolean isReleased() {
        // Without keepHandleOpen no handle is ever kept, so the controller always counts as
        // released.
        return !keepHandleOpen || deviceHandle < 0;
    }
    
    @Override
    public final void release(Context context, boolean sync) {
    	stop(context);
		// Closes a handle still held after stop; does nothing when deviceHandle is -1.
		closeHandle(deviceHandle);
        super.release(context, sync);
    }
    
    private void closeHandle(int handle) {
    	// Negative handles are ignored. Otherwise a running preview is stopped first, then the
    	// handle is closed and deviceHandle reset to -1.
    	if (handle >= 0) {
            if (previewRunning) {
                stopPreview(deviceType, handle);
                previewRunning = false;
            }
            closeDevice(handle);
        	deviceHandle = -1;
    	}
    }
}
