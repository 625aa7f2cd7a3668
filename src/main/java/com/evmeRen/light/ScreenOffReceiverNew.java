/*
 * On screen off, while the owning LightCameraNew is previewing and restartOnScreenOff is set,
 * stops its preview at once and starts it again. The restart uses the owner's config and the
 * screen flag captured when this receiver was built.
 */
package com.evmeRen.light;

import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiverNew extends UnregisterableReceiver {
	final LightCameraNew owner;
	final boolean keepScreenOn;

	ScreenOffReceiverNew(LightCameraNew cam, Context ctx, boolean screenOnFlag) {
		super(ctx);
		owner = cam;
		keepScreenOn = screenOnFlag;
	}

	@Override
	public final void onReceive(Context ctx, Intent intent) {
		if (owner.previewing && owner.restartOnScreenOff) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				LightCameraNew.stopPreviewNow(owner, ctx);
				owner.start(ctx, true, owner.config, keepScreenOn);
			}
		}
	}
}
