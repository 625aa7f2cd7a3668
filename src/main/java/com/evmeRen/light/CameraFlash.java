/*
 * Drives the flash through the camera API on one device model. initialize opens the camera and
 * looks up setFlashMode by reflection. start switches the flash mode on and starts a preview plus
 * a PreviewFocusThread, and stop clears flashing so that thread ends. The thread then posts to
 * releaseHandler, whose onMessage releases the camera again; releaseCamera tolerates the repeat
 * because it checks for null. initialize reports 1 for ready, 2 for unsupported and 3 when opening
 * the camera throws.
 */
package com.evmeRen.light;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.evmeRen.light.support.CallbackHandler;
import com.evmeRen.light.support.MessageCallback;

import java.lang.reflect.Method;

final class CameraFlash extends FlashController implements MessageCallback {
	/**
	 * Created in initialize; PreviewFocusThread posts to it when its loop ends, and this object
	 * receives that message.
	 */
	public CallbackHandler releaseHandler;
	private Method setFlashModeMethod;
	private boolean flashing = false;
	private Camera camera = null;

	protected CameraFlash() {
		super(1);
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		releaseCpuLock();
	}

	@Override
	public final int initialize(Context context) {
		// Returns 1 at once when the camera is already open, so repeated calls do no work.
		int result = 1;
		if (camera == null) {
			if (!Build.MODEL.contains("M9300")) {
				return 2;
			}

			try {
				camera = Camera.open();
			} catch (Exception ex) {
				return 3;
			}

			if (camera == null) {
				result = 2;
			} else {
				try {
					Class cls = Class.forName("android.hardware.Camera$Parameters");
					setFlashModeMethod = cls.getMethod("setFlashMode", new Class[] { String.class });
					releaseHandler = new CallbackHandler(this);
					// Takes only the CPU lock; start adds the screen lock when asked.
					holdCpuLock(context, false);
					result = super.initialize(context);
				} catch (Exception ex) {
					// Any failure after opening releases the camera, so a later attempt can open
					// it again.
					camera.release();
					camera = null;
					result = 2;
				}
			}
		}
		return result;
	}

	@Override
	public final boolean isOn() {
		return flashing;
	}

	@Override
	public final boolean isReleased() {
		return camera == null;
	}

	@Override
	public final void onMessage(Message message, int modId) {
		releaseCamera();
	}

	@Override
	public final void release(Context context, boolean withCpuLock) {
		stop(context);
		super.release(context, withCpuLock);
	}

	@Override
	public final void start(Context context, boolean startNow, LightConfig config, boolean holdScreenOn) {
		// super.start already runs initialize, so the call below normally finds the camera open
		// and returns 1.
		super.start(context, startNow, config, holdScreenOn);
		if (!flashing) {
			int status = initialize(context);
			switch (status) {
			case 2:
				break;
			case 3:
				Toast.makeText(context, LightIds.ls_ce, Toast.LENGTH_LONG).show();
				break;
			default:

				// Set before the focus thread starts, because that thread loops only while isOn is
				// true.
				flashing = true;
				Camera.Parameters params = camera.getParameters();
				if (setFlashModeMethod != null) {
					try {
						setFlashModeMethod.invoke(params, Camera.Parameters.FLASH_MODE_ON);
						camera.setParameters(params);
					} catch (Exception e) {}
				}

				holdScreenWakeLock(context, holdScreenOn);
				camera.startPreview();
				new PreviewFocusThread(this, camera).start();
			}
		}
	}

	@Override
	public final void stop(Context context) {
		super.stop(context);
		if (flashing) {
			flashing = false;
		}
		releaseCamera();
	}
}
