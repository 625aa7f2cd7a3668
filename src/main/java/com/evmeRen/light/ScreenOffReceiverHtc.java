package com.evmeRen.light;

import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiverHtc extends UnregisterableReceiver {
	ScreenOffReceiverHtc(HtcFlash htcFlash, Context ctx, boolean keepScreenOn) {
		super(ctx);
		owner = htcFlash;
		this.keepScreenOn = keepScreenOn;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Re-applies the shared level on screen off, but only while restartOnScreenOff is set and
		// the light is on.
		if (owner.restartOnScreenOff && action.equals(Intent.ACTION_SCREEN_OFF) && owner.isOn()) {
			owner.applyBrightness(context, HtcFlash.level, keepScreenOn, true);
		}
	}

	final HtcFlash owner;
	final boolean keepScreenOn;
}
