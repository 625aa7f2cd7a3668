/*
 * Controls a flashlight through a hardware service found by reflection or, if that lookup fails,
 * through a brightness file in sysfs; applyBrightness writes to whichever backend initialize
 * found. Before using the service, initialize checks once whether the camera offers the on flash
 * mode and caches the answer in preferences. start registers a screen-off receiver and marks the
 * light on. setLevel and blinkOn write the shared static level, and stop writes 0, drops the CPU
 * lock and unregisters the receiver. The static level is shared by every instance and by
 * ScreenOffReceiverHtc.
 */
package com.evmeRen.light;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;

import com.evmeRen.light.support.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.List;

final class HtcFlash extends FlashController {
	/**
	 * Static, and set when the camera check finds no on flash mode.
	 */
	public static boolean unsupported;
	/**
	 * Level from 1 to 3, kept across instances; setLevel only accepts those values.
	 */
	static int level = 3;

	private Object hardwareService;
	private Method setBrightnessMethod;
	private File sysfsFile;
	boolean restartOnScreenOff;
	private UnregisterableReceiver screenReceiver;
	private boolean on = false;
	private boolean keepScreenOn;

	protected HtcFlash() {
		super(1);
	}

	/**
	 * When updateCpuLock is true, a positive brightness takes the CPU lock and zero or less releases
	 * it.
	 */
	void applyBrightness(Context context, int brightness, boolean keepScreenOn, boolean updateCpuLock) {
		// Worked example: level 2 becomes 126 before it is written. Positive values above 3 pass
		// through unchanged, and zero or less is written as is.
		int target = brightness;
		if (target > 0) {
			if (updateCpuLock) {
				holdCpuLock(context, keepScreenOn);
			}
			// Map levels 1-3 to the driver's brightness values
			switch (target) {
			case 1:
				target = 125;
				break;
			case 2:
				target = 126;
				break;
			case 3:
				target = 127;
			}
		}

		// When the service was found it takes priority over the sysfs file; write failures are
		// ignored.
		if (hardwareService != null) {
			try {
				setBrightnessMethod.invoke(hardwareService, Integer.valueOf(target));
			} catch (Exception ex) {
			}
		} else {
			FileWriter writer = null;
			try {
				// The file is reopened and overwritten on every call and closed in finally.
				writer = new FileWriter(this.sysfsFile);
				String val = Integer.toString(target);
				writer.write(val);
			} catch (Exception e) {
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		if (target <= 0 && updateCpuLock) {
			releaseCpuLock();
		}
	}

	@Override
	public final int getLevel() {
		return level;
	}

	@Override
	public final boolean canBlink() {
		return true;
	}

	@Override
	public final int initialize(Context context) {
		// If either backend is set, a previous call succeeded, so the lookup is not repeated.
		if (sysfsFile != null || hardwareService != null) {
			return 1;
		}
		int sdkInt = DeviceInfo.getSdkVersion();
		// SDK versions from Honeycomb up to, but not including, Ice Cream Sandwich are reported
		// unsupported.
		if (sdkInt >= Build.VERSION_CODES.HONEYCOMB && sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return 2;
		}

		int status;
		try {
			Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService", new Class[] { String.class });
			Object serviceBinder = getServiceMethod.invoke(null, new Object[] { "htchardware" });

			Class stubClass = Class.forName("android.os.IHtcHardwareService$Stub");
			Method asInterfaceMethod = stubClass.getMethod("asInterface", new Class[] { IBinder.class });
			Object serviceInterface = asInterfaceMethod.invoke(null, new Object[] { serviceBinder });

			Class interfaceClass = serviceInterface.getClass();
			setBrightnessMethod = interfaceClass.getMethod("setFlashlightBrightness", new Class[] { Integer.TYPE });

			SharedPreferences prefs = prefs(context, getType());
			// -1 means the camera check has never run; 0 and 1 are its cached outcome.
			int savedHasOn = prefs.getInt("htc_has_on", -1);
			int hasOn = savedHasOn;
			if (hasOn == -1) {
				hasOn = 0;
				// Below Eclair the check is skipped and hasOn stays 0, so the service is not used.
				if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ECLAIR) {
					Camera camera;
					Camera.Parameters params = null;
					try {
						camera = Camera.open();
						if (camera != null) {
							params = camera.getParameters();
						}
					} catch (Exception ex) {
						// A camera that cannot be opened returns 3 without caching anything, so
						// the check runs again next time.
						return 3;
					}
					if (camera != null) {
						// Check whether the camera offers the "on" flash mode
						try {
							Class paramsClass = Class.forName("android.hardware.Camera$Parameters");
							Method getSupportedFlashModesMethod = paramsClass.getMethod("getSupportedFlashModes", new Class[0]);
							List modes = (List) getSupportedFlashModesMethod.invoke(params, new Object[0]);
							if (modes != null) {
								int i = 0;
								int count = modes.size();
								while (i < count) {
									String mode = (String) modes.get(i);
									if (mode.equals(Camera.Parameters.FLASH_MODE_ON)) {
										hasOn = 1;
										break;
									}
									i++;
								}
							}
						} catch (Exception ex) {
						}
						// Any failure while reading the modes also counts as no on mode.
						if (hasOn != 1) {
							hasOn = 0;
							unsupported = true;
						}
						try {
							camera.release();
						} catch (Exception ex) {
							return 3;
						}
					}
				}
			}

			// Preferences are written only when the result changed; later calls then skip both the
			// write and the camera check.
			if (savedHasOn != hasOn) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("htc_has_on", hasOn);
				editor.commit();
			}
			if (hasOn == 0) {
				status = 2;
			} else {
				hardwareService = serviceInterface;
				status = super.initialize(context);
			}
		} catch (Exception ex) {
			// Any exception in the service path, such as a missing class or method, falls back to
			// the sysfs file, which must exist and be readable and writable.
			status = 2;
			File candidate = new File("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");
			if (candidate.exists() && candidate.canRead() && candidate.canWrite()) {
				sysfsFile = candidate;
				status = super.initialize(context);
			}
		}

		return status;
	}

	@Override
	public final boolean isOn() {
		// Requires a backend as well as the on flag, so isOn is false until initialize succeeds.
		return (sysfsFile != null || hardwareService != null) && on;
	}

	@Override
	public final boolean canSetLevel() {
		return true;
	}

	@Override
	public final int getMaxLevel() {
		return 3;
	}

	@Override
	public final void blinkOn(Context context) {
		// The light is driven by blinkOn and switched off by blinkOff, which keeps the CPU lock.
		if (isOn()) {
			// With updateCpuLock true, a positive level takes the CPU lock; holdCpuLock does
			// nothing if the lock is already held.
			applyBrightness(context, level, keepScreenOn, true);
		}
	}

	@Override
	public final void blinkOff(Context context) {
		if (isOn()) {
			applyBrightness(context, 0, false, false);
		}
	}

	@Override
	public final void release(Context context, boolean withCpuLock) {
		stop(context);
		super.release(context, withCpuLock);
	}

	@Override
	public final void setLevel(Context context, int levelOption) {
		// Values other than 1, 2 and 3 are ignored and leave level unchanged.
		switch (levelOption) {
		case 1:
		case 2:
		case 3:
			level = levelOption;
			// The new level is written at once only while the light is on and isRunning is false.
			if (on && !isRunning()) {
				applyBrightness(context, level, keepScreenOn, true);
			}
			break;
		}
	}

	@Override
	public final void setRestartOnScreenOff(boolean restart) {
		restartOnScreenOff = restart;
	}

	@Override
	public final void start(Context context, boolean startNow, LightConfig config, boolean holdScreenOn) {
		super.start(context, startNow, config, holdScreenOn);
		// super.start has already run initialize, so this normally returns 1; the isOn check stops
		// a second start from registering another receiver.
		if (initialize(context) == 1 && !isOn()) {
			// The screen flag is kept so blinkOn and setLevel re-apply with it.
			keepScreenOn = holdScreenOn;
			Context appContext = context.getApplicationContext();
			screenReceiver = new ScreenOffReceiverHtc(this, appContext, holdScreenOn);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			appContext.registerReceiver(screenReceiver, filter);
			on = true;
			// Without startNow the light stays dark until setLevel or blinkOn writes a level.
			if (startNow) {
				setLevel(context, level);
			}
		}
	}

	@Override
	public final void stop(Context context) {
		// Acts only while the light is on, so a second stop, or a stop before start, does nothing.
		if ((sysfsFile != null || hardwareService != null) && isOn()) {
			super.stop(context);
			screenReceiver.unregister();
			screenReceiver = null;
			// Writing 0 with updateCpuLock set to true also releases the CPU lock.
			applyBrightness(context, 0, false, true);
			on = false;
		}
	}
}
