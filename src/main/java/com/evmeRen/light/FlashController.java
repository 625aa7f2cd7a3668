/*
 * Base class for every flash backend, plus the static probe that picks one. probe walks controller
 * indices from 0 through createController and initializes each until one reports 1. It stops at
 * the first busy camera (3) and caches the winning index, or -1, in preferences so later probes
 * skip the walk. The first controller whose initialize succeeds becomes the static
 * activeController until it is released. start and stop bracket the light with LightService and a
 * start/stop broadcast. The screen wake lock is only taken alongside the CPU wake lock.
 */
package com.evmeRen.light;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.widget.FrameLayout;

import com.evmeRen.light.support.DeviceInfo;

import java.lang.reflect.Constructor;

public abstract class FlashController {
	/**
	 * Window after a busy-camera probe during which probe returns a busy result without trying
	 * again.
	 */
	private static final long PROBE_COOLDOWN_MS = 3000;
	/**
	 * Shared by all instances: set by the first successful initialize and cleared only by the
	 * release of that same instance.
	 */
	private static FlashController activeController = null;
	/**
	 * 0 means no pending busy-camera result; otherwise this is the time of the last probe that hit
	 * a busy camera.
	 */
	private static long lastProbeTime = 0;
	/**
	 * Cached after the first reflective lookup and reused for every later type 7 controller.
	 */
	private static Constructor cameraConstructor;

	private PowerManager.WakeLock cpuLock = null;
	private PowerManager.WakeLock screenLock = null;
	private boolean running;
	private boolean broadcastSent;
	private boolean active;
	private int type;

	protected FlashController(int type) {
		this.type = type;
	}

	private void acquireScreenLock(PowerManager pm) {
		if (screenLock == null) {
			screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "scr_lck");
			// Not reference counted, so a single release undoes any number of acquires.
			screenLock.setReferenceCounted(false);
			screenLock.acquire();
		}
	}

	private static FlashController createController(int type) {
		int sdkInt = DeviceInfo.getSdkVersion();
		FlashController flashCtrl = null;

		// Indices with no case, and 12 on Honeycomb or later, give null, which ends the probe
		// loop.
		switch (type) {
		case 0:
			flashCtrl = new LightNative();
			break;
		case 1:
			flashCtrl = new SysfsFlash();
			break;
		case 2:
			flashCtrl = new CameraFlash();
			break;
		case 3:
			flashCtrl = new AfLedLight();
			break;
		case 4:
			flashCtrl = new MotoFlash();
			break;
		case 6:
			flashCtrl = new HtcFlash();
			break;
		case 7:
			if (sdkInt >= Build.VERSION_CODES.HONEYCOMB && !LightCamera.hasDeviceQuirks()) {
				// Camera implementation is picked by class name and loaded reflectively
				String className = "com.evmeRen.light.LightCamera" + (sdkInt >= 300 ? "CuttingEdge" : "New");
				try {
					if (cameraConstructor == null) {
						Class<?> cls = Class.forName(className);
						cameraConstructor = cls.getConstructor(int.class);
					}
					flashCtrl = (FlashController) cameraConstructor.newInstance(1);
				} catch (Exception e) {
					// Any reflection failure falls back to LightCamera without the torch
					// flag.
					flashCtrl = new LightCamera(false);
				}
			} else {
				flashCtrl = new LightCamera(false);
			}
			break;
		case 8:
			flashCtrl = new MotorolaLight();
			break;
		case 9:
			flashCtrl = new LedBrightnessLight();
			break;
		case 11:
			flashCtrl = new TorchFileLight();
			break;
		case 12:
			if (sdkInt < Build.VERSION_CODES.HONEYCOMB) {
				flashCtrl = new LightCamera(true);
			}
			break;
		case 5:
			flashCtrl = new HardwareServiceLight(1, true);
			break;
		case 10:
			flashCtrl = new HardwareServiceLight(1, false);
			break;
		default:
			break;
		}

		return flashCtrl;
	}

	public static ProbeResult probe(Context context, boolean useCacheOnly) {
		// useCacheOnly reports busy whenever a busy-camera time is recorded, without checking the
		// cooldown.
		if (useCacheOnly && lastProbeTime > 0) {
			return new ProbeResult(null, true);
		}
		if (activeController != null) {
			return new ProbeResult(activeController, false);
		}
		if (lastProbeTime > 0 && lastProbeTime + PROBE_COOLDOWN_MS >= System.currentTimeMillis()) {
			return new ProbeResult(null, true);
		}

		SharedPreferences preferences = prefs(context, 1);
		// -2 means nothing is cached. -1 records that no controller worked, and
		// createController(-1) then gives null.
		int cachedIndex = preferences.getInt("ls_cache", -2);

		if (cachedIndex != -2) {
			// The cached controller is returned without calling initialize on it.
			FlashController cached = createController(cachedIndex);
			return new ProbeResult(cached, false);
		}

		FlashController result = null;
		boolean deviceError = true;
		boolean cameraError = false;
		// For example, if indices 0 and 1 return 2 and index 2 returns 1, the loop ends with i = 2
		// and that index is cached.
		int i = 0;

		// Try each controller type in turn until one works or the camera is busy
		while (true) {
			FlashController candidate = createController(i);
			if (candidate == null) {
				break;
			}

			boolean success = false;
			switch (candidate.initialize(context)) {
			case 1:
				success = true;
				break;
			case 3:
				cameraError = true;
				break;
			default:
				break;
			}

			if (success) {
				deviceError = false;
				result = candidate;
				break;
			}
			if (cameraError) {
				break;
			}
			// A controller that returns 2 is skipped. deviceError stays true until one succeeds,
			// so running out of indices caches -1.
			deviceError = true;
			i++;
		}

		if (cameraError) {
			// A busy camera caches nothing and starts the cooldown: a probe within 3000 ms returns
			// busy, and a later one walks the indices again.
			lastProbeTime = System.currentTimeMillis();
		} else {
			lastProbeTime = 0;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("ls_cache", deviceError ? -1 : i);
			editor.commit();
		}

		return new ProbeResult(result, cameraError);
	}

	public static SharedPreferences prefs(Context context, int id) {
		return DeviceInfo.getPrefs(context, "ctx_" + id);
	}

	private void releaseScreenLock() {
		if (screenLock != null) {
			screenLock.release();
			screenLock = null;
		}
	}

	public int getLevel() {
		return 0;
	}

	public int getMaxLevel() {
		return 0;
	}

	public int initialize(Context context) {
		// Only the first caller claims the static slot; active records which instance did so, so
		// that release can clear it.
		if (activeController == null) {
			activeController = this;
			active = true;
		}
		return 1;
	}

	public boolean isBusy() {
		return false;
	}

	public abstract boolean isOn();

	public boolean isReleased() {
		return false;
	}

	public boolean canSetLevel() {
		return false;
	}

	public boolean canBlink() {
		return false;
	}

	public final int getType() {
		return type;
	}

	public final void holdScreenWakeLock(Context context, boolean hold) {
		// The screen lock is only taken while the CPU lock is held, so a backend that never called
		// holdCpuLock gets no screen lock here.
		if (cpuLock != null) {
			if (hold) {
				Context appContext = context.getApplicationContext();
				PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
				acquireScreenLock(pm);
			} else {
				releaseScreenLock();
			}
		}
	}

	protected final boolean isRunning() {
		return running;
	}

	protected final void holdCpuLock(Context context, boolean keepScreenOn) {
		if (cpuLock == null) {
			Context appContext = context.getApplicationContext();
			PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);

			cpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cpu_lck");
			cpuLock.setReferenceCounted(false);
			cpuLock.acquire();

			if (keepScreenOn) {
				acquireScreenLock(pm);
			}
		}
	}

	protected final void releaseCpuLock() {
		if (cpuLock != null) {
			// Releasing the CPU lock drops the screen lock too, since the screen lock only exists
			// alongside it.
			releaseScreenLock();
			cpuLock.release();
			cpuLock = null;
		}
	}

	public void attachPreview(Context context, FrameLayout container) {
	}

	public void blinkOn(Context context) {
	}

	public void blinkOff(Context context) {
	}

	public void release(Context context, boolean force) {
		if (active) {
			active = false;
			activeController = null;
		}
	}

	public void setLevel(Context context, int level) {
	}

	public void setRestartOnScreenOff(boolean restart) {
	}

	public void start(Context context, boolean startNow, LightConfig config, boolean keepScreenOn) {
		// initialize is virtual, so this runs the subclass's setup; any status other than 1 starts
		// no service.
		int status = initialize(context);
		if (status == 1) {
			Intent serviceIntent = new Intent(context, LightService.class);
			if (config != null) {
				if (config.notificationText != null) {
					serviceIntent.putExtra("not_t", config.notificationText);
				}
				if (config.callbackAction != null) {
					serviceIntent.putExtra("cb", config.callbackAction);
				}
				if (config.appName != null) {
					serviceIntent.putExtra("app_name", config.appName);
				}
				// icon is always added; the other config fields only when they are non-null.
				serviceIntent.putExtra("icon", config.icon);
			}
			context.startService(serviceIntent);

			// The start broadcast goes out once, until stop sends the matching stop broadcast.
			if (!broadcastSent) {
				broadcastSent = true;
				Intent actCb = new Intent("com.evmeRen.superlight.CB");
				actCb.putExtra("act", "start");
				context.sendBroadcast(actCb);
			}
		}
	}

	public void stop(Context context) {
		// The service is asked to stop on every call; the stop broadcast only follows a start
		// broadcast that was sent.
		running = false;
		Intent stopIntent = new Intent(context, LightService.class);
		context.stopService(stopIntent);

		if (broadcastSent) {
			broadcastSent = false;
			Intent actCb = new Intent("com.evmeRen.superlight.CB");
			actCb.putExtra("act", "stop");
			context.sendBroadcast(actCb);
		}
	}
}
