/*
 * Minute countdown driven by handler messages. nextPreset picks the next preset length, waits two
 * seconds, then counts down once a minute, reporting each new value to a TimerListener until it
 * drops below zero. A remaining value of -1 means no countdown is running.
 */
package com.evmeRen.superlight.misc;

import android.os.Message;
import android.text.format.DateUtils;

import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.WeakHandler;

public final class CountdownTimer implements MessageCallback {
    private static final int[] presetMinutes = {1, 5, 10, 30, 60};
    private WeakHandler handler;
    private TimerListener listener;
    private int remaining = -1;

    public CountdownTimer(TimerListener listener) {
        this.listener = listener;
        handler = new WeakHandler(this);
    }

    private void notifyListener(int minutes, boolean animate) {
        if (listener != null) {
            listener.onValueChanged(minutes, animate);
        }
    }

    public final int getRemaining() {
        return remaining;
    }

    /**
     * Only the first message after nextPreset has arg1 set to 1, so only it triggers onExpired.
     * Each message then counts down one minute. For example, preset 5 reports 4 after two seconds,
     * then 3, 2, 1 and 0 a minute apart, and finally -1, after which no message is sent.
     */
    @Override
    public final void onMessage(Message m, int n) {
        if (m.arg1 == 1 && listener != null) {
            listener.onExpired();
        }
        remaining--;
        notifyListener(remaining, true);
        if (remaining >= 0) {
            handler.sendEmptyMessageDelayed(0, DateUtils.MINUTE_IN_MILLIS);
        }

    }

    public final void cancel() {
        if (handler != null) {
            handler.removeMessages(0);
            remaining = -1;
            notifyListener(remaining, true);
        }
    }

    public final void release() {
        handler.removeMessages(0);
        handler = null;
        listener = null;
        remaining = -1;
    }

    public final void nextPreset() {
        // Every message uses what 0, so this removes both the two-second start message and any
        // pending minute message.
        handler.removeMessages(0);
        boolean set = false;
        for (int preset : presetMinutes) {
            // Picks the first preset above remaining, so 7 becomes 10; at 60 or above it wraps to
            // -1.
            if (remaining < preset) {
                remaining = preset;
                set = true;
                break;
            }
        }
        if (!set) {
            remaining = -1;
        }
        notifyListener(remaining, false);
        if (set) {
            Message m = Message.obtain();
            m.arg1 = 1;
            handler.sendMessageDelayed(m, 2000);
        }
    }
}
