/*
 * Handles the delayed message 1 that TorchMode.scheduleOff posts with the arguments context,
 * vibrate flag and animate flag, in that order. It clears the pending delay and vibrates if asked.
 * Then it calls turnOffNow when the third flag is set, and otherwise turnOff, which also honours
 * the suppressed flag and releases the controller.
 */
package com.evmeRen.superlight.brightness;

import android.content.Context;
import android.os.Message;

import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.VibratorHelper;

final class TorchHandlerCallback implements MessageCallback {

	final TorchMode owner;
	
	TorchHandlerCallback(TorchMode owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onMessage(Message msg, int value) {
		switch (msg.what) {
		case 1:
			this.owner.pendingDelay = 0;
			Object[] args = (Object[]) msg.obj;
			Context context = (Context) args[0];
			
			boolean haptic = ((Boolean) args[1]).booleanValue();
			if (haptic)
				VibratorHelper.vibrate(context);
			
			boolean fade = ((Boolean) args[2]).booleanValue();
			if (fade)
				this.owner.turnOffNow(context, true);
			else
				this.owner.turnOff(context, true);
		}
	}
}
