/*
 * Handler that holds its MessageCallback only through a weak reference, so pending messages do not
 * keep the callback alive. Once the callback is collected, messages are dropped. Each message is
 * passed along with the id given at construction, 0 by default, so one callback can tell its
 * handlers apart.
 */
package com.evmeRen.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakHandler extends Handler {
  private WeakReference callbackRef;
  private int id;

  public WeakHandler(MessageCallback callback) {
    setCallback(0, callback);
  }

  public WeakHandler(MessageCallback callback, int id) {
    setCallback(id, callback);
  }

  public WeakHandler(Looper looper, MessageCallback callback) {
    super(looper);
    setCallback(0, callback);
  }

  private void setCallback(int id, MessageCallback callback) {
    this.id = id;
    callbackRef = new WeakReference(callback);
  }

  @Override
  public final void handleMessage(Message msg) {
    MessageCallback callback = (MessageCallback) callbackRef.get();

    if (callback != null) {
      callback.onMessage(msg, id);
    }
  }
}
