/*
 * Drives the device flash as a light mode of type 2, probing FlashController again on each call
 * rather than keeping a controller. Turning on broadcasts an API_UPDATE intent and starts a
 * widget-update thread. It then sends a one-shot state (level 1 for on, 3 when started through
 * turnOnWithStrobe, 2 for off), announces the status for accessibility, starts the controller, and
 * arms an auto-off message and a screen-off receiver. The auto-off goes through a WeakHandler on
 * the main looper to TorchHandlerCallback, which calls back into turnOff or turnOffNow. While
 * sticky is set, one static instance is shared; when it is clear, turnOff forgets that instance.
 */
package com.evmeRen.superlight.brightness;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.light.FlashController;
import com.evmeRen.light.LightConfig;
import com.evmeRen.light.ProbeResult;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.misc.StrobeController;
import com.evmeRen.superlight.receivers.APIReceiver;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.buttons.BrightnessSlider;
import com.evmeRen.superlight.views.BaseOverlayView;

import java.util.ArrayList;

public final class TorchMode extends LightMode {

	/**
	 * Class-wide flag set by obtain(true) and cleared only by reset; while it is true, turnOff
	 * keeps the shared instance and its handler.
	 */
	private static boolean sticky;
	private boolean suppressed;
    private static TorchMode instance;

    /**
     * Milliseconds of the auto-off that is currently armed, 0 when none is; setLevel passes it on
     * as the broadcast "tm" value.
     */
    int pendingDelay;
    private ScreenOffReceiver screenOffReceiver;
    private WeakHandler handler;
    private MessageCallback handlerCallback;
    private StrobeController strobe;

    private TorchMode() {
        super(2);
    }

    /**
     * Builds the status label from the controller's current and maximum level through
     * BrightnessSlider.
     */
    private static String describeState(Context context, ProbeResult probe) {
        return BrightnessSlider.getLevelLabel(context, probe.controller.getLevel(), probe.controller.getMaxLevel());
    }

    /**
     * Sends the off form of the update intent: "la" 2, with the controller level as "lb".
     */
    private static void broadcastState(Context context, int level) {
        Intent intent = createUpdateIntent();
        intent.putExtra("la", 2);
        intent.putExtra("lb", level);
        sendBroadcast(context, intent);
    }

    /**
     * Only receivers that hold APIReceiver.permission get the intent.
     */
    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent, APIReceiver.permission);
    }

    /**
     * Announces through the host view while its screen is resumed, and through the context
     * otherwise.
     */
    private void showStatus(Context context, String status) {
        OverlayHostLayout host = getUi();
        if (host != null && host.isResumed()) {
            AccessibilityCompat.announceText(host, status);
        } else {
            AccessibilityCompat.announceForAccessibility(context, status);
        }
    }

    /**
     * Each call starts a new thread, so several updates can run at the same time.
     */
    private void startWidgetUpdate(Context context, boolean on, int fallback) {
        new Thread(new WidgetUpdateTask(this, context, on, fallback)).start();
    }

    /**
     * "la" is 3 for the timed form and 1 otherwise. "tm" is added only for a non-negative delay,
     * so offDelay 60000 sends tm 60000, 0 sends tm 0, and -1 leaves it out.
     */
    private static void broadcastMode(Context context, boolean useDelay, ProbeResult probe, int pendingDelay) {
        Intent intent = createUpdateIntent();
        intent.putExtra("la", useDelay ? 3 : 1);
        intent.putExtra("lb", probe.controller.getLevel());
        if (pendingDelay >= 0)
            intent.putExtra("tm", pendingDelay);
        sendBroadcast(context, intent);
    }

    /**
     * offDelay is the off delay in milliseconds: it is broadcast as "tm" and then handed to
     * scheduleOff. Returns whether the controller reports on after start; returns false with no
     * controller.
     */
    private boolean turnOnInternal(Context context, boolean replaceExisting, boolean showNotification,
                                   String helpMessage, boolean usePreview, boolean keepScreenOn, int offDelay,
                                   boolean schedule, boolean vibrate, boolean offOnScreenOff) {
        // Cancels any auto-off left from an earlier session so it cannot switch off this one.
        clearPending();
        ProbeResult probe = FlashController.probe(context, false);
        if (probe.controller != null) {
            releaseStrobe();
            // On the strobe path, a light that is already on is stopped first, so the controller
            // starts from off.
            if (probe.controller.isOn() && schedule)
                probe.controller.stop(context);

            broadcastMode(context, schedule, probe, offDelay);

            LightConfig config = null;
            // Without a notification, or on a modern device whose LED notification is not enabled,
            // config stays null when it is passed to start.
            if (showNotification && !(BaseOverlayView.isModernDevice() && BaseOverlayView.isLedNotEnabled(context))) {
                if (helpMessage == null)
                    helpMessage = context.getString(R.string.not_off);
                config = new LightConfig(context.getPackageName() + ".API", BaseOverlayView.getNotificationIcon(),
                        context.getString(R.string.app_name), helpMessage);
            }

            startWidgetUpdate(context, true, probe.controller.getLevel());
            // The listener sees the on state before start runs; if the controller then reports
            // off, the else branch below sends state 2 and the off broadcast.
            setState(schedule ? 3 : 1, 0, null, false);

            OverlayHostLayout host = getUi();
            if (host != null && usePreview)
                probe.controller.attachPreview(context, host.getCompatFrame());
            else
                probe.controller.attachPreview(context, null);

            String status = context.getString(R.string.bl_on);
            if (probe.controller.canSetLevel()) {
                status += ". " + describeState(context, probe);
            }

            showStatus(context, status);
            probe.controller.start(context, replaceExisting, config, keepScreenOn);
            
            boolean on = probe.controller.isOn();
            if (on) {
                // scheduleOff arms nothing when offDelay is 0 or less.
                scheduleOff(context, offDelay, vibrate, usePreview);
                setScreenOffListener(context, offOnScreenOff);
            } else {
                int fallback = probe.controller.getLevel();
                broadcastState(context, fallback);
                startWidgetUpdate(context, false, fallback);
                setState(2, 0, null, false);
            }
            return on;
        } else 
        	return false;
    }

    /**
     * The parameter shadows the static field, hence TorchMode.sticky; a non-sticky call returns a
     * fresh object that is not stored in instance.
     */
    protected static TorchMode obtain(boolean sticky) {
        TorchMode mode;
        if (sticky) {
        	if (instance == null)
        		instance = new TorchMode();

            TorchMode.sticky = true;
            mode = instance;
        } else {
            mode = new TorchMode();
        }
        return mode;
    }

    public static int getMaxLevel(Context context) {
        ProbeResult probe = FlashController.probe(context, false);
        // Gives 0 unless the power mode is 2, that is, the camera is not busy, a controller exists
        // and its level can be set.
        return (getPowerMode(context) != 2 || probe.controller == null) ? 0 : probe.controller.getMaxLevel();
    }

    /**
     * Like getLightMode, but 2 becomes 1 when the controller cannot blink.
     */
    public static int getFlashMode(Context context) {
        int mode = getLightMode(context);
        if (mode == 2) {
            ProbeResult probe = FlashController.probe(context, false);
            if (!probe.controller.canBlink())
                mode = 1;
        }
        return mode;
    }

    public static int getLightLevel(Context context) {
        ProbeResult probe = FlashController.probe(context, false);
        return probe.controller != null ? probe.controller.getLevel() : 0;
    }

    /**
     * Returns 3 when the camera is busy, 2 with a controller, and 1 without one.
     */
    public static int getLightMode(Context context) {
        ProbeResult probe = FlashController.probe(context, false);
        return probe.cameraBusy ? 3 : (probe.controller != null ? 2 : 1);
    }

    /**
     * Creates the shared instance when it is missing but leaves sticky as it is.
     */
    public static TorchMode getInstance() {
        if (instance == null)
            instance = new TorchMode();
        return instance;
    }

    /**
     * Like getLightMode, but 2 becomes 1 when canSetLevel is false.
     */
    public static int getPowerMode(Context context) {
        int mode = getLightMode(context);
        if (mode == 2) {
            ProbeResult probe = FlashController.probe(context, false);
            if (!probe.controller.canSetLevel())
                mode = 1;
        }
        return mode;
    }

    public static boolean isOn(Context context) {
        ProbeResult probe = FlashController.probe(context, false);
        return probe.controller != null ? probe.controller.isOn() : false;
    }

    /**
     * Does nothing while the light is off; full is passed on to holdScreenWakeLock.
     */
    public static void refresh(Context context, boolean full) {
        if (!isOn(context))
            return;
        ProbeResult probe = FlashController.probe(context, false);
        if (probe.controller != null)
            probe.controller.holdScreenWakeLock(context, full);
    }

    public static void blinkOff(Context context) {
        ProbeResult probe = FlashController.probe(context, false);
        if (probe.controller != null)
            probe.controller.blinkOff(context);
    }

    public static void blinkOn(Context context) {
        ProbeResult probe = FlashController.probe(context, false);
        if (probe.controller != null)
            probe.controller.blinkOn(context);
    }

    /**
     * The level is applied even while the light is off, but the broadcast, the announcement and
     * the widget update happen only while it is on.
     */
    public final void setLevel(Context context, int level, boolean animate) {
        ProbeResult probe = FlashController.probe(context, false);
        if (probe.controller != null) {
            probe.controller.setLevel(context, level);
            if (!probe.controller.isOn())
                return;
            if (animate) {
                // A running strobe counts as a timed mode for "la".
                boolean useDelay = strobe != null;
                broadcastMode(context, useDelay, probe, pendingDelay);
                showStatus(context, describeState(context, probe));
            }
            startWidgetUpdate(context, true, probe.controller.getLevel());
        }
    }

    public final void shutDown(Context context) {
        turnOffNow(context, true);
    }

    public final void scheduleOff(Context context, int delayMillis, boolean vibrate, boolean animate) {
        clearPending();
        // With a delay of 0 or less, or with the light off, nothing is armed, but clearPending
        // above has still cancelled the earlier auto-off.
        if (delayMillis > 0 && isOn(context)) {
            if (this.handler == null) {
                this.handlerCallback = new TorchHandlerCallback(this);
                this.handler = new WeakHandler(Looper.getMainLooper(), this.handlerCallback);
            }

            Object[] args = new Object[] { context, vibrate, animate };
            // For example scheduleOff(context, 30000, true, false) posts message 1 with {context,
            // true, false}; after 30 s, TorchHandlerCallback vibrates and calls turnOff.
            this.handler.sendMessageDelayed(Message.obtain(null, 1, args), delayMillis);
            pendingDelay = delayMillis;
        }
    }

    public final void turnOnWithStrobe(Context context, ArrayList entries, boolean usePreview,
                                      boolean showNotification, String helpMessage, boolean keepScreenOn,
                                      boolean loop, int offDelay, boolean vibrate, boolean offOnScreenOff) {
        // schedule is true here, so the broadcast "la" is 3, the state level is 3, and a light
        // that is already on is stopped before start.
        boolean on = turnOnInternal(context, false, showNotification, helpMessage, usePreview, keepScreenOn, offDelay,
                true, vibrate, offOnScreenOff);
        // The strobe is created only if the light came on.
        if (entries != null && on)
            strobe = new StrobeController(context, entries, this, loop, usePreview, vibrate, null);
    }

    public final void turnOnDefault(Context context, ArrayList entries, boolean showNotification,
                                    String helpMessage, boolean keepScreenOn, boolean loop, int offDelay) {
        // Fixes usePreview to true, and vibrate and screen-off turn-off to false.
        turnOnWithStrobe(context, entries, true, showNotification, helpMessage, keepScreenOn, loop, offDelay, false, false);
    }

    @Override
    public final void deactivate(Context context, boolean permanently) {
        ProbeResult probe = FlashController.probe(context, true);
        // The light is turned off here only when the controller is already off, or when it is busy
        // on one manufacturer while the screen is not interactive; otherwise it stays on after
        // deactivation.
        if (probe.controller != null && (!probe.controller.isOn() || (probe.controller.isBusy() &&
                AndroidUtils.getManufacturer().equals("RIM") &&
                        !ScreenMetrics.isScreenInteractive(context)))) {
            turnOff(context, permanently);
        }
        super.deactivate(context, permanently);
    }

    public final boolean tryTurnOn(Context context, boolean replaceExisting, boolean showNotification,
                                   String helpMessage, boolean keepScreenOn, int offDelay) {
        // Uses the preview, with neither vibration nor screen-off turn-off.
        return tryTurnOnFull(context, replaceExisting, showNotification, helpMessage, true, keepScreenOn, offDelay, false, false);
    }

    public final boolean tryTurnOnFull(Context context, boolean replaceExisting, boolean showNotification,
                                       String helpMessage, boolean usePreview, boolean keepScreenOn,
                                       int offDelay, boolean vibrate, boolean offOnScreenOff) {
        // schedule is false, so a light that is already on is not stopped first and the state
        // level is 1.
        return turnOnInternal(context, replaceExisting, showNotification, helpMessage, usePreview, keepScreenOn, offDelay,
                false, vibrate, offOnScreenOff);
    }

    /**
     * Releases and forgets the strobe; does nothing when there is none.
     */
    private void releaseStrobe() {
        if (strobe != null) {
            strobe.release();
            strobe = null;
        }
    }

    /**
     * pendingDelay is reset even when no handler exists yet.
     */
    private void clearPending() {
        if (handler != null)
            handler.removeMessages(1);

        pendingDelay = 0;
    }

    /**
     * Acts only when the light is already off, running turnOff's release and instance cleanup.
     */
    public final void turnOffIfNotOn(Context context) {
        if (isOn(context))
            return;
        turnOff(context, true);
    }

    /**
     * Screen-off restart is set on every call, even when the receiver is already in the requested
     * state.
     */
    public final void setScreenOffListener(Context context, boolean enabled) {
        ProbeResult probe = FlashController.probe(context, false);
        if (probe.controller != null)
            probe.controller.setRestartOnScreenOff(!enabled);

        // Nothing to do if the receiver is already in the requested state
        if ((enabled && screenOffReceiver != null) || (!enabled && screenOffReceiver == null))
            return;

        if (enabled) {
            // The receiver keeps the application context, so unregister uses the same context it
            // was registered on.
            Context appContext = context.getApplicationContext();
            this.screenOffReceiver = new ScreenOffReceiver(appContext, this);
            appContext.registerReceiver(this.screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        } else {
            this.screenOffReceiver.unregister();
            this.screenOffReceiver = null;
        }
    }

    final void turnOff(Context context, boolean forceResume) {
        // A suppressed call is swallowed once: the flag is cleared and nothing else happens.
        if (suppressed) {
            suppressed = false;
            return;
        }

        // turnOffNow stops the light, and release then follows with forceResume whether or not the
        // mode is still enabled.
        turnOffNow(context, forceResume);
        ProbeResult probe = FlashController.probe(context, true);
        if (probe.controller != null)
            probe.controller.release(context, forceResume);

        if (sticky)
            return;
        else {
            // The handler goes with its callback, which it holds only weakly, so a later
            // scheduleOff builds both again.
            handler = null;
            handlerCallback = null;
            instance = null;
        }
    }

    public final void forceOff(Context context) {
        turnOff(context, true);
    }

    public final void markSuppressed() {
        suppressed = true;
    }

    public final boolean hasStrobe() {
        return strobe != null;
    }

    @Override
    public final void reset(Context context, boolean permanently) {
        // Clearing sticky first makes the turnOff below drop the shared instance and the handler.
        sticky = false;
        turnOff(context, permanently);
        super.reset(context, permanently);
    }

    final void turnOffNow(Context context, boolean suppressBlink) {
        // Any armed auto-off is cancelled before stopping, so it cannot fire on a later session.
        clearPending();
        ProbeResult probe = FlashController.probe(context, true);
        releaseStrobe();
        if (probe.controller != null) {
            // The screen-off receiver is unregistered whenever a controller exists, even if the
            // light is already off.
            setScreenOffListener(context, false);
            if (isOn(context)) {
                int fallback = probe.controller.getLevel();
                broadcastState(context, fallback);
                startWidgetUpdate(context, false, fallback);
                setState(2, 0, null, false);
                probe.controller.stop(context);
                // The off announcement is made only if stop actually left the controller off.
                if (!probe.controller.isOn())
                    showStatus(context, context.getString(R.string.bl_off));
            }
            // While the mode is still enabled the controller is kept; once the mode is disabled,
            // the controller is released with suppressBlink.
            if (!getEnabled())
                probe.controller.release(context, suppressBlink);
        }
    }

    /**
     * Base intent for each API update broadcast; callers add "la", "lb" and, for the on form,
     * "tm".
     */
    public static Intent createUpdateIntent() {
        Intent intent = new Intent("com.evmeRen.superlight.API_UPDATE");
        intent.putExtra("t", 1);
        return intent;
    }
}
