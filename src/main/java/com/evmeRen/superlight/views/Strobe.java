/*
 * Full-screen overlay that plays a strobe sequence by filling a FocusBorderView with the colors a
 * StrobeController reports through onStateChanged, and can pass that controller the torch helper.
 * The arguments Bundle drives resetValues, which builds each new sequence. setArguments,
 * initLayout and onShown share pendingRestore to decide which of them starts the sequence, and
 * timerToken ties each delayed stop task to one sequence.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.VibratorHelper;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.ScreenController;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.misc.StrobeController;
import com.evmeRen.superlight.misc.StrobeListener;
import com.evmeRen.superlight.ui.OverlayHostLayout;

import java.util.ArrayList;

public class Strobe extends BaseOverlayView implements MessageCallback, StrobeListener {
	/**
	 * Live instance: set by initLayout and cleared by onDetach and finishRunning; isRunning only
	 * tests it for null.
	 */
	private static Strobe current;
	private Bundle arguments;
	/**
	 * flashEnabled mirrors bit 0 of the states mask and is set in resetValues; finishing makes
	 * finishStrobe act once; firstShow lets the first non-pending setArguments call skip
	 * resetValues.
	 */
	private boolean flashEnabled, finishing, firstShow;
	private FocusBorderView lightView;
	private StrobeController sequencer;
	/**
	 * Each sequence's delayed stop gets the current value. For example, 4 becomes 5 when the
	 * running sequence stops, and 6 goes to the new timeout task.
	 */
	int timerToken;
	
	public Strobe(OverlayHostLayout host) {
		super(host);
	}

	
	/**
	 * Once finishing is set, the fromLaunch call returns early. So finishStrobe, which also
	 * reaches here through tryLaunchPlugin, vibrates and announces only once.
	 */
	private void signalStop(boolean fromLaunch) {
		if (fromLaunch && finishing) {return;}
		
		if (arguments != null && arguments.getBoolean("vibrate", false)) {
			VibratorHelper.vibrate(getContext());
		}
		
		if (!flashEnabled) {
			AccessibilityCompat.announceText(getHost(), getContext().getString(R.string.bl_off));
		}
	}
	
	public static boolean isRunning() {
		return current != null;
	}
	
	public static void finishRunning() {
		if (current != null) {
			current.getHost().getActivity().finish();
			current = null;
		}
	}
	
	final ScreenController getScreenController() {
		return (ScreenController) getPanelItem(4);
	}
	
	@Override
	public final void onClick(View v) {
		finishStrobe();
	}
	
	/**
	 * finishing is set first, so later taps or onFinished calls do nothing; the activity is
	 * finished here only when no plugin was launched.
	 */
	final void finishStrobe() {
		if (!finishing) {
			finishing = true;
			
			signalStop(false);
			if (!tryLaunchPlugin()) {
				getHost().getActivity().finish();
			}
		}
	}
	
	@Override
	public final boolean tryLaunchPlugin() {
		signalStop(true);
		return super.tryLaunchPlugin();
	}
	
	WeakHandler immersiveHandler;
	
	final void cancelImmersiveRestore() {
		if (immersiveHandler != null) {
			immersiveHandler.removeMessages(0);
		}
	}
	
	/**
	 * Does nothing without a live sequence, leaving timerToken unchanged. clearScreen paints the
	 * view black (-16777216); onDetach and an unexpected torch event pass false and keep the last
	 * color.
	 */
	private void stopSequence(boolean clearScreen) {
		if (sequencer != null) {
			sequencer.release();
			sequencer = null;
			if (clearScreen) {
				lightView.setFillColor(-16777216);
			}
			// invalidates any pending timeout task
			timerToken++;
		}
	}
	
	/**
	 * The old sequence is stopped and the screen cleared before the arguments are read, so with
	 * null arguments stopping is all it does.
	 */
	private void resetValues() {
		stopSequence(true);
		
		if (arguments != null) {
			Context context = getContext();
			// Mode 5 gets its own click listener, and "exit" makes a tap close via finishStrobe.
			// Otherwise the view ignores taps and is hidden from accessibility.
			boolean saver = (getLayoutMode() == 5);
			if (saver || arguments.getBoolean("exit", false)) {
				AccessibilityCompat.setImportantForAccessibility(lightView, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				lightView.setFocusable(true);
				if (saver) {
					lightView.setOnClickListener(new StrobeClickListener(this));
				} else {
					lightView.setOnClickListener(this);
				}
			} else {
				AccessibilityCompat.setImportantForAccessibility(lightView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				lightView.setClickable(false);
				lightView.setFocusable(false);
			}
			ArrayList<Integer> states = arguments.getIntegerArrayList("states");
			// For example, a mask of 3 turns flash on; 2 leaves it off, and the light is announced
			// as on.
			flashEnabled = ((StrobeController.computeMask(states) & 1) != 0);
			TorchMode helper = null;
			if (flashEnabled) {
				helper = (TorchMode) getPanelItem(2);
				// Only flash mode 2 keeps the torch helper. A lit torch is shut off first, and
				// restartPending makes onPluginEvent ignore the next type-2 event 3 rather than
				// stop the sequence.
				if (TorchMode.getFlashMode(context) == 2) {
					if (TorchMode.isOn(context)) {
						helper.shutDown(context);
					}
					restartPending = true;
					helper.turnOnWithStrobe(context, null, true, BaseOverlayView.isLedNotEnabled(context), null,
						BaseOverlayView.keepScreenOn(context), false, 0, false, false);
				} else {
					if (TorchMode.isOn(context)) {
						helper.shutDown(context);
					}
					helper = null;
				}
			} else {
				AccessibilityCompat.announceText(getHost(), context.getString(R.string.bl_on));
			}
			sequencer = new StrobeController(context, states, helper, arguments.getBoolean("repeat", false), true, false, this);
			int timeout = arguments.getInt("timeout");
			// Bumped even when no timeout follows, so no older delayed stop shares the value; a
			// timeout of 0 or less posts nothing.
			timerToken += 1;
			if (timeout > 0) {
				postDelayed(new StrobeDelayedStopTask(this, timerToken), timeout);
			}
		}
	}
	
	private boolean restartPending;
	
	@Override
	public final void onPluginEvent(int eventType, int event, int val, Object obj) {
		super.onPluginEvent(eventType, event, val, obj);
		// Only type 2, event 3 with flash on is handled. Outside the expected restart and while
		// active, it drops the arguments and stops without clearing the screen; restartPending is
		// reset either way.
		switch (eventType) {
			case 2:
				switch(event) {
					case 3:
						if (flashEnabled) {
							if (!restartPending && isActive()) {
								arguments = null;
								stopSequence(false);
							}
							restartPending = false;
						}
						break;
					default:
						break;
				}
				break;
		}
		
	}
	
	@Override
	public final void onMessage(Message msg, int what) {
		getScreenController().setImmersiveView(this);
	}
	
	@Override
	public final void onStateChanged(int color) {
		lightView.setFillColor(color);
	}
	
	/**
	 * Starts true. While it is true, initLayout starts the sequence itself and the first onShown
	 * skips resetValues. setArguments clears it unless states has exactly 4 items with a first
	 * item of 0 or less: [0, a, b, c] keeps it, while [1, a, b, c] or three items clear it.
	 */
	private boolean pendingRestore = true;
	
	@Override
	public final void onShown(boolean resetTimers) {
		super.onShown(resetTimers);
		
		if (!pendingRestore) {
			resetValues();
		}
		pendingRestore = false;
	}
	
	@Override
	protected final int checkAvailability() {
		return 2;
	}
	
	@Override
	public final boolean initLayout(RelativeLayout rl) {
		boolean wasInit = super.initLayout(rl);
		if (!wasInit) {
			rl.setBackgroundColor(-16777216);
			current = this;
			
			int mode = getLayoutMode();
			boolean isDiscreteMode = (mode == 1);
			setTimer(false, isDiscreteMode ? 100 : 0, true);
			setOverlayVisible(false, isDiscreteMode);
			
			Context context = getContext();
			lightView = new FocusBorderView(context, getLayoutHelper());
			lightView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			rl.addView(lightView);
			ScreenController helper = getScreenController();
			helper.keepScreenOn();
			helper.setBrightness(1.0f);
			helper.setImmersiveView(this);
			
			if (mode == 5) {
				setTimerEnabled(true);
			} else {
				markPending();
			}
			
			AccessibilityCompat.setContentDescription(lightView, context.getString(R.string.not_off));
			
			// Starts arguments that arrived before the layout while still pending, unless a
			// sequence is already running.
			if (pendingRestore && arguments != null && sequencer == null) {
				resetValues();
			}
		}
		
		return wasInit;
	}
	
	@Override
	public final void onDetach(RelativeLayout rl) {
		if (isInitialized()) {
			stopSequence(false);
			current = null;
			lightView.setOnClickListener(null);
			lightView.setClickable(false);
			lightView.setFocusable(false);
			cancelImmersiveRestore();
		}
		
		super.onDetach(rl);
	}
	
	public final void setArguments(Bundle args) {
		arguments = args;
		if (pendingRestore && arguments != null) {
			ArrayList<Integer> seqItems = arguments.getIntegerArrayList("states");
			if (seqItems != null) {
				if ((seqItems.size() != 4 || seqItems.get(0).intValue() > 0)) {
					pendingRestore = false; 
				}
			} else {
				pendingRestore = false;
			}
		}
		// A pending bundle starts now only if the layout exists; otherwise initLayout starts it.
		// The first non-pending call only sets firstShow, and later ones restart while active.
		if (pendingRestore) {
			if (isInitialized()) {resetValues();} 
		} else {
			boolean added = false;
			if (!firstShow) {
				firstShow = true;
				added = true;
				}
			if (!added && isActive()) {resetValues();}
		}
	}
	
	@Override
	public final void onDeactivate(boolean level) {
		// Clears to black unless the activity is finishing or the exsff argument is true; a torch
		// used by the sequence is then shut down.
		stopSequence(!getHost().getActivity().isFinishing() && (arguments == null || !arguments.getBoolean("exsff")));
		if (flashEnabled) {
			((TorchMode)getPanelItem(2)).shutDown(getContext());
		}
		super.onDeactivate(level);
	}
	
	@Override
	public final void onFinished() {
		finishStrobe();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		
		getPanelItem(4);
		getPanelItem(2);
	}
	
	/**
	 * With the flag cleared, the next onShown restarts the sequence and setArguments stops
	 * deferring.
	 */
	public final void clearPendingRestore() {
		pendingRestore = false;
		
	}
	
	}
