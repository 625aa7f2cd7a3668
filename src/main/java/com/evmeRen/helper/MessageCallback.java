/*
 * Receives each message from WeakHandler, together with that handler's id.
 */
package com.evmeRen.helper;

import android.os.Message;

public interface MessageCallback {
  public void onMessage(Message message, int handlerId);
}
