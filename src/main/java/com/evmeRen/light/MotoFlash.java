/*
 * Switches the flash through a hardware service found by reflection, on a fixed list of device
 * models only. initialize looks up setFlashLightEx and creates a Binder token. start sets on and
 * takes the CPU lock, and lights the flash at once only when startNow is set. blinkOn and blinkOff
 * toggle the light while it is on. stop turns it off and frees the lock; release also drops the
 * service, so the next initialize looks it up again.
 */
package com.evmeRen.light;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;

final class MotoFlash extends FlashController {

	private Binder binder;
	private Object service;
	private Method setFlashLightMethod;
	private boolean on;

	protected MotoFlash() {
		super(1);
	}

	/**
	 * The first argument selects on (1) or off (0). The same Binder token goes with every call,
	 * and errors are ignored.
	 */
	private void setHardwareLight(boolean enable) {
		try {
			if (enable) {
				setFlashLightMethod.invoke(service, 1, 0, 0, binder);
			} else {
				setFlashLightMethod.invoke(service, 0, 0, 0, binder);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public final int initialize(Context context) {
		// A stored service means the lookup already succeeded.
		if (service != null) {
			return 1;
		}

		String model = Build.MODEL;
		// Models outside this list return 2 before any reflection; one entry matches by contains
		// rather than equals.
		if (!model.equals("IS01") && !model.equals("IS03") && !model.equals("IS05") && !model.equals("IS11SH") && !model.equals("IS12SH") && !model.equals("A01") && !model.equals("IS13SH") && !model.equals("IS14SH") && !model.equals("C01") && !model.equals("SH-10B") && !model.equals("SH-03C")
				&& !model.equals("SH-12C") && !model.equals("SH-13C") && !model.equals("SH-01D") && !model.equals("SH-02D") && !model.equals("SBM003SH") && !model.equals("SBM005SH") && !model.equals("SBM006SH") && !model.contains("SBM007SH") && !model.equals("SBM102SH")
				&& !model.equals("DM009SH") && !model.equals("JN-DK01")) {
			return 2;
		}

		try {
			Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService", new Class[] { String.class });
			Object serviceBinder = getServiceMethod.invoke(null, new Object[] { "hardware" });
			Class stubClass = Class.forName("android.os.IHardwareService$Stub");
			Method asInterfaceMethod = stubClass.getMethod("asInterface", new Class[] { IBinder.class });
			Object serviceInterface = asInterfaceMethod.invoke(null, new Object[] { serviceBinder });

			Class interfaceClass = serviceInterface.getClass();
			setFlashLightMethod = interfaceClass.getMethod("setFlashLightEx", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, IBinder.class });

			binder = new Binder();
			service = serviceInterface;
			return super.initialize(context);
		} catch (Exception ex) {
			// Any reflection failure, such as a missing class or method, reports the device as
			// unsupported.
			return 2;
		}
	}

	@Override
	public final boolean isOn() {
		return on;
	}

	@Override
	public final boolean canBlink() {
		return true;
	}

	@Override
	public final void blinkOn(Context context) {
		// blinkOn lights the flash and blinkOff darkens it, without touching on or the CPU lock.
		if (on) {
			setHardwareLight(true);
		}
	}

	@Override
	public final void blinkOff(Context context) {
		if (on) {
			setHardwareLight(false);
		}
	}

	@Override
	public final void release(Context context, boolean withCpuLock) {
		stop(context);
		service = null;
		setFlashLightMethod = null;
		super.release(context, withCpuLock);
	}

	@Override
	public final void start(Context context, boolean startNow, LightConfig config, boolean holdScreenOn) {
		super.start(context, startNow, config, holdScreenOn);
		int status = initialize(context);
		// on guards against a second start. holdCpuLock also takes the screen lock when
		// holdScreenOn is set.
		if (status == 1 && !on) {
			on = true;
			holdCpuLock(context, holdScreenOn);
			if (startNow) {
				setHardwareLight(true);
			}
		}
	}

	@Override
	public final void stop(Context context) {
		if (on) {
			// on is cleared first, so blinkOn and blinkOff stop acting before the light is
			// switched off.
			on = false;
			super.stop(context);
			setHardwareLight(false);
			releaseCpuLock();
		}
	}
}
