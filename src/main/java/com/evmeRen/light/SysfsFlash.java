/*
 * Lights the flash by writing on and off payloads to a sysfs file while holding the camera open.
 * initialize opens the camera, takes the CPU lock and picks the long payloads on Eclair and later.
 * start turns the light on and, with long payloads, keeps a camera preview running. blinkOn and
 * blinkOff toggle the payload while started. stop writes the off payload and stops the preview,
 * and release closes the camera and frees the CPU lock.
 */
package com.evmeRen.light;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.widget.Toast;

import com.evmeRen.light.support.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;

final class SysfsFlash extends FlashController {
	private static final byte offData[] = { 48 };
	private static final byte onData[] = { 49 };
	private static final byte onLongData[] = { 49, 48, 48 };
	private static final byte offLongData[] = { 48, 48, 48 };
	/**
	 * Chosen in initialize; decides which on/off payload pair every write uses.
	 */
	private boolean longPayloads;
	private boolean previewing;
	private File sysfsFile;
	private Camera camera;
	private boolean started;

	protected SysfsFlash() {
		super(1);
	}

	/**
	 * Opens the file anew for each write and closes it in finally; a missing file or a write error
	 * is ignored.
	 */
	private void writeSysfs(byte[] data) {
		File file = sysfsFile;
		if (file != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public final int initialize(Context context) {
		// release clears camera but keeps sysfsFile, so the next call opens the camera again.
		if (sysfsFile == null || camera == null) {
			File candidate = new File("/sys/bus/i2c/devices/3-0028/flash");
			// Only a writable file counts; otherwise the device reports 2 without touching the
			// camera.
			if (candidate.canWrite()) {
				try {
					camera = Camera.open();
					previewing = false;
				} catch (Exception e) {
					return 3;
				}
				if (camera == null) {
					return 2;
				}
				longPayloads = DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ECLAIR;
				holdCpuLock(context, false);
				sysfsFile = candidate;
				return super.initialize(context);
			}
			return 2;
		}
		return 1;
	}

	@Override
	public final boolean isOn() {
		return started;
	}

	@Override
	public final boolean isReleased() {
		return camera == null;
	}

	@Override
	public final boolean canBlink() {
		return true;
	}

	@Override
	public final void blinkOn(Context context) {
		// blinkOn and blinkOff write the two payloads of one pair, and longPayloads picks the pair.
		if (started) {
			writeSysfs(longPayloads ? onLongData : onData);
		}
	}

	@Override
	public final void blinkOff(Context context) {
		if (started) {
			writeSysfs(longPayloads ? offLongData : offData);
		}
	}

	@Override
	public final void release(Context context, boolean withCpuLock) {
		stop(context);
		if (camera != null) {
			// With the long payloads a preview is started before release if none was running.
			if (longPayloads && !previewing) {
				camera.startPreview();
			}
			camera.release();
			camera = null;
			releaseCpuLock();
		}
		super.release(context, withCpuLock);
	}

	@Override
	public final void start(Context context, boolean startNow, LightConfig config, boolean holdScreenOn) {
		super.start(context, startNow, config, holdScreenOn);
		if (!started) {
			// super.start has already run initialize, so this normally returns 1. Status 2 leaves
			// the light off, and 3 shows a camera error.
			int status = initialize(context);
			switch (status) {
			case 2:
				return;
			case 3:
				Toast.makeText(context, LightIds.ls_ce, Toast.LENGTH_LONG).show();
				return;
			default:
				started = true;
				holdScreenWakeLock(context, holdScreenOn);

				// With the long payloads the preview runs as long as the light is on, and stop ends
				// it.
				if (longPayloads && camera != null) {
					camera.startPreview();
					previewing = true;
				}

				if (startNow) {
					writeSysfs(longPayloads ? onLongData : onData);
				}
				break;
			}
		}
	}

	@Override
	public final void stop(Context context) {
		// Acts only after a successful start, so repeated calls do nothing.
		if (sysfsFile != null && started) {
			super.stop(context);
			started = false;
			writeSysfs(longPayloads ? offLongData : offData);

			if (longPayloads && camera != null) {
				camera.stopPreview();
			}

			// Drops the screen lock taken in start but keeps the CPU lock until release.
			holdScreenWakeLock(context, false);
		}
	}
}
