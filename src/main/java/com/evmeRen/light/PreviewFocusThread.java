/*
 * Background loop for CameraFlash. It calls autoFocus on the camera for as long as the owner
 * reports the light on, then cancels autofocus. Afterwards it always posts message 0 to the
 * owner's releaseHandler, even after an exception, so the camera gets released.
 */
package com.evmeRen.light;

import android.hardware.Camera;

import java.lang.reflect.Method;

final class PreviewFocusThread extends Thread {
	private CameraFlash owner;
	private Camera camera;
	private Method cancelAutoFocusMethod;

	public PreviewFocusThread(CameraFlash flash, Camera cam) {
		owner = flash;
		camera = cam;
		try {
			Class cls = Class.forName("android.hardware.Camera");
			// Looked up reflectively; if the method is absent, the field stays null and cancelling
			// is skipped.
			cancelAutoFocusMethod = cls.getDeclaredMethod("cancelAutoFocus", new Class[0]);
			return;
		} catch (Exception ex) {
		}
	}

	@Override
	public final void run() {
		Camera cam = camera;
		try {
			// Keep the flash lit by repeatedly triggering autofocus while the light is on
			while (owner.isOn()) {
				cam.autoFocus(null);
			}
			if (cancelAutoFocusMethod != null) {
				cancelAutoFocusMethod.invoke(cam, new Object[0]);
			}
		} catch (Exception ex) {
		}
		owner.releaseHandler.sendEmptyMessage(0);
	}
}
