/*
 * Handles a StateButton's delayed long-press message. It sets longPressed, so the coming touch-up
 * skips its click, then calls performLongClick.
 */
package com.evmeRen.misc.button;

import android.os.Message;

import com.evmeRen.helper.MessageCallback;

final class LongPressCallback implements MessageCallback {
	final StateButton button;

	LongPressCallback(StateButton button) {
		this.button = button;
	}

	@Override
	public final void onMessage(Message message, int handlerId) {
		button.longPressed = true;
		button.performLongClick();
	}
}
