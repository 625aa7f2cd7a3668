/*
 * Plays a strobe pattern on a TorchMode device, one four-int state per handler message. onMessage
 * reads the next state, tells the StrobeListener its phase, switches the device on or off, and may
 * set its intensity. It then schedules itself after the state's duration. The sequence either
 * loops or ends in finish, and release clears the device, context and listener so later callbacks
 * leave the device alone.
 */
package com.evmeRen.superlight.misc;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;

import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.VibratorHelper;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.light.FlashController;
import com.evmeRen.light.ProbeResult;
import com.evmeRen.superlight.brightness.TorchMode;

public final class StrobeController implements MessageCallback {
    private final ArrayList states;
    private final int stateCount;
    private final boolean useAlternate;
    private final boolean loop;
    private final boolean vibrate;
    private WeakHandler handler;
    private Context context;
    private StrobeListener listener;
    private TorchMode device;
    private int position;
    private boolean stopped;

    /**
     * states is flat, four ints per state: duration, flags, phase, power.
     */
    public StrobeController(final Context context, final ArrayList states, final TorchMode torch, final boolean loop,
                            final boolean alternate, final boolean vibrate, final StrobeListener listener) {
        this.states = states;
        stateCount = states.size();
        this.context = context;
        useAlternate = alternate;
        this.vibrate = vibrate;
        this.listener = listener;
        // The list must hold at least one complete state; any other size throws.
        if (stateCount == 0 || stateCount % 4 != 0)
            throw new RuntimeException("Strobe states are not mod 4: " + stateCount);
        device = torch;
        this.loop = loop;
        handler = new WeakHandler(this);
        // A single state with a negative duration is applied at once and, since only positive
        // durations reschedule, holds until release. Otherwise the first state starts after 500
        // ms.
        if (stateCount == 4 && ((int) (states.get(0))) < 0)
            onMessage(null, 0);
        else
            handler.sendEmptyMessageDelayed(1, 500);
    }

    // Bit 1: some state lights the device, bit 2: some state has a phase, bit 4: some state uses flag 0x40.
    public static int computeMask(ArrayList list) {
        if (list == null) return 0;
        int count = list.size();
        if (count == 0 || count % 4 != 0)
            return 0;
        int hasAlt = 0;
        int nonAlt = 0;
        int hasPhase = 0;
        // Scanning stops once bits 1 and 2 are both found, so bit 4 reflects only the states read
        // up to that point. For example, one state with flags 0x41 and phase 0 gives 1 | 4 = 5,
        // while flags of exactly 0x40 count toward neither bit.
        for (int index = 0; index < count; index += 4) {
            int state = (int) list.get(index + 1);
            if ((int) list.get(index + 2) != 0)
                hasPhase = 1;
            if ((state & ~0x40) != 0) {
                if ((state & 0x40) != 0)
                    hasAlt = nonAlt = 1;
                else
                    nonAlt = 1;
            }
            if (nonAlt != 0 && hasPhase != 0)
                break;
        }
        if (nonAlt == 0 && hasPhase == 0)
            return 0;
        int mask = hasPhase != 0 ? 2 : 0;
        if (nonAlt != 0)
            mask |= 1;
        if (hasAlt != 0)
            mask |= 4;
        return mask;
    }

    // Lets DeviceToggleTask reach the private toggle.
    static void applyDeviceState(final StrobeController controller, final boolean on) {
        controller.setDeviceOn(on);
    }

    /**
     * Does nothing after release, which clears context, and after a completed finish sets stopped;
     * a DeviceToggleTask posted earlier relies on this.
     */
    private void setDeviceOn(final boolean on) {
        if (context != null && !stopped)
            if (on)
                device.blinkOn(context);
            else
                device.blinkOff(context);
    }

    public static boolean isFlagSet(final int value) {
        return (value & 0x02) != 0;
    }

    /**
     * Only a completed run switches the device off, vibrating first if requested and using
     * shutDown or forceOff by the alternate setting. The listener hears about both completed and
     * interrupted ends.
     */
    private void finish(final boolean hadCompleted) {
        if (hadCompleted && device != null) {
            stopped = true;
            if (vibrate) {
                VibratorHelper.vibrate(context);
            }
            if (useAlternate) {
                device.shutDown(context);
            } else {
                device.forceOff(context);
            }
        }
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Only pending state messages are removed; a DeviceToggleTask already posted may still run,
     * and setDeviceOn then sees the null context.
     */
    public final void release() {
        handler.removeMessages(1);
        device = null;
        context = null;
        listener = null;
    }

    @Override
    public final void onMessage(final Message message, final int n) {
        // Past the last state, a looping pattern restarts at zero; otherwise the run completes.
        if (position >= stateCount)
            if (loop) {
                position = 0;
            } else {
                finish(true);
                return;
            }
        final int duration = (int) states.get(position);
        final int flags = (int) states.get(position + 1);
        final int phase = (int) states.get(position + 2);
        final int power = (int) states.get(position + 3);
        position += 4;
        if (listener != null) {
            listener.onStateChanged(phase);
        }
        if (device != null) {
            // Stops without touching the device when it reports off, or when a listener exists and
            // the device has a strobe. The listener has already received this phase.
            if (!device.isOn(context) || listener != null && device.hasStrobe()) {
                finish(false);
                return;
            }
            boolean on = false;
            // Any flag bit other than 0x40 lights the device for this state.
            if ((flags & ~0x40) != 0) {
                on = true;
                // A negative power skips the intensity change. Otherwise the level is capped at
                // the device's highest level, e.g. power 8 with highest level 5 sets 5.
                if (power >= 0 && device.getPowerMode(context) == 2) {
                    final int level = Math.min(power, device.getMaxLevel(context));
                    final ProbeResult result = FlashController.probe(context, false);
                    if (result.controller != null) {
                        result.controller.setLevel(context, level);
                    }
                }
            }
            // With a listener, the toggle is posted to the handler and runs after this message;
            // without one it applies at once.
            if (listener != null)
                handler.post(new DeviceToggleTask(this, on));
            else
                setDeviceOn(on);
        }
        // A duration of zero or less sends no further message, so the pattern stays on this state
        // and finish is never called.
        if (duration > 0)
            handler.sendEmptyMessageDelayed(1, duration);
    }

}
