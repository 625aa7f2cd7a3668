/*
 * On screen off, when the owning LightCamera has restartOnScreenOff set and is on, releases it
 * with force and starts it again with its last config and screen flag; failures are ignored.
 */
package com.evmeRen.light;

import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiverCamera extends UnregisterableReceiver {
	final LightCamera owner;

	ScreenOffReceiverCamera(LightCamera owner, Context ctx) {
		super(ctx);
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (owner.restartOnScreenOff && action.equals(Intent.ACTION_SCREEN_OFF) && owner.isOn()) {
			try {
				owner.release(context, true);
				owner.start(context, true, owner.lastConfig, owner.lastKeepScreenOn);
			} catch (Exception e) {
			}
		}
	}
}
