/*
 * Bridges MessageCallback to BaseOverlayView's static timer handler, pairing each incoming message
 * with the view supplied at construction.
 */
package com.evmeRen.superlight.views;

import android.os.Message;

import com.evmeRen.helper.MessageCallback;

/**
 * Routes every message to BaseOverlayView.handleTimerMessage, whatever the token.
 */
final class TimerMessageListener implements MessageCallback {
	final BaseOverlayView settings;

	TimerMessageListener(final BaseOverlayView settings) {
		this.settings = settings;
	}

	@Override
	public final void onMessage(final Message message, final int token) {
		BaseOverlayView.handleTimerMessage(settings, message);
	}
}
