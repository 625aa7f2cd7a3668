/*
 * Declares the callback that receives a message with its integer argument.
 */
package com.evmeRen.light.support;

import android.os.Message;

public interface MessageCallback {
	
	public void onMessage(Message message, int arg);
}
