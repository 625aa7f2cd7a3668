/*
 * Handler that passes each message to a weakly held callback together with a fixed integer set at
 * construction, and drops messages once the callback has been garbage-collected.
 */
package com.evmeRen.light.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CallbackHandler extends Handler {
	
	private WeakReference callback;
	private int messageArg;
	
	public CallbackHandler(Looper looper, MessageCallback messageCallback, int arg) {
		
		super(looper);
		this.setTarget(arg, messageCallback);
	}
	
	/**
	 * Binds to the calling thread's looper and passes 0 as the argument.
	 */
	public CallbackHandler(MessageCallback messageCallback) {
		
		this.setTarget(0, messageCallback);
	}

	private void setTarget(int arg, MessageCallback messageCallback) {
		
		this.messageArg = arg;
		this.callback = new WeakReference<MessageCallback>(messageCallback);
	}
	
	@Override
	public final void handleMessage(Message message) {

		final MessageCallback callback = (MessageCallback)this.callback.get();
		
		if (callback != null) {
			
			callback.onMessage(message, this.messageArg);
		}
	}
}
