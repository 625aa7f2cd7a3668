/*
 * Forwards each message to a LightCameraNew that it holds only weakly, so a pending message does
 * not keep that object alive; once it is collected, messages are dropped.
 */
package com.evmeRen.light;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class LightCameraHandler extends Handler {
	private final WeakReference target;

	public LightCameraHandler(LightCameraNew owner) {
		target = new WeakReference(owner);
	}

	@Override
	public final void handleMessage(Message msg) {
		LightCameraNew owner = (LightCameraNew) target.get();
		if (owner != null) {
			owner.handleMessage(msg);
		}
	}
}
