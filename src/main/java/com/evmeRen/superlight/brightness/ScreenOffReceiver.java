/*
 * Calls forceOff on its TorchMode when the screen-off broadcast arrives. It uses the context it
 * was built with, which unregister also uses, and not the one passed to onReceive.
 */
package com.evmeRen.superlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {

	private final Context context;
	private final TorchMode owner;
	
	public ScreenOffReceiver(Context context, TorchMode owner) {
		this.context = context;
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.owner.forceOff(this.context);
	}
	
	public final void unregister() {
		this.context.unregisterReceiver(this);
	}
}
