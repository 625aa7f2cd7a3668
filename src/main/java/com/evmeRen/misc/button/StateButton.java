/*
 * Button whose look follows a small state machine fed by touch, keys and focus. setState maps 1, 2
 * and 3 to released, pressed and selected, sets the view's pressed and selected flags and calls a
 * hook that subclasses override; only 1 and 3 are stored. Long press uses a WeakHandler:
 * touch-down sends message 1 after the system long-press timeout, and LongPressCallback handles it
 * unless touch-up or cancel removed it first.
 */
package com.evmeRen.misc.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.WeakHandler;

public class StateButton extends Button implements View.OnFocusChangeListener,
		View.OnTouchListener {
	public static final int[] enabledState = ENABLED_STATE_SET;
	public static final int[] pressedEnabledState = PRESSED_ENABLED_STATE_SET;
	public static final int[] enabledSelectedState = ENABLED_SELECTED_STATE_SET;
	public static final int[] enabledFocusedSelectedState = ENABLED_FOCUSED_SELECTED_STATE_SET;
	public static final int[] pressedEnabledSelectedState = PRESSED_ENABLED_SELECTED_STATE_SET;
	public static final int[] focusedState = FOCUSED_STATE_SET;
	private static final int longPressTimeout = ViewConfiguration
			.getLongPressTimeout();
	private boolean checked;
	private boolean clickOnPress;
	private WeakHandler handler;
	private MessageCallback longPressCallback;
	boolean longPressed;
	private boolean locked;
	private int state;

	@SuppressLint("ClickableViewAccessibility")
	public StateButton(Context context, boolean clickOnPress) {
		super(context);
		this.clickOnPress = clickOnPress;
		setFocusable(true);
		setOnFocusChangeListener(this);
		setOnTouchListener(this);
		setSoundEffectsEnabled(false);
		setWillNotDraw(true);
		longPressCallback = new LongPressCallback(this);
		handler = new WeakHandler(longPressCallback);
	}

	public int getBackgroundWidth() {
		return getBackground().getIntrinsicWidth();
	}

	protected void onReleased(boolean focus) {
	}

	public int getBackgroundHeight() {
		return getBackground().getIntrinsicHeight();
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	protected void onPressed(boolean focus) {
	}

	// 1 = released, 2 = pressed, 3 = selected
	protected final void setState(int state) {
		boolean focused = isFocused();

		switch (state) {
		default:
			break;
		// Pressed does not overwrite the stored state, so a later focus change re-applies released
		// or selected and clears the pressed look.
		case 2:
			setPressed(true);
			onPressed(focused);
			return;
		case 1:
			this.state = state;
			setSelected(false);
			setPressed(false);
			onReleased(focused);
			return;
		case 3:
			this.state = state;
			setSelected(true);
			setPressed(false);
			onSelected(focused);
			break;
		}

	}

	protected void onSelected(boolean focus) {
	}

	@SuppressLint("ClickableViewAccessibility")
	public void release() {
		setOnTouchListener(null);
		setOnClickListener(null);
		setOnFocusChangeListener(null);
		handler.removeMessages(1);
		longPressCallback = null;
	}

	public final void setChecked(boolean value) {
		checked = value;

		if (value) {
			setState(3);
		} else {
			setState(1);
		}
	}

	public final boolean isLocked() {
		return locked;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Re-applies the stored state so its hook sees the new focus value; before any setState
		// call, state is 0 and nothing happens.
		setState(state);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		default:
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Repeat count 0 limits the pressed state to the first key-down of a held key.
			if (event.getRepeatCount() == 0)
				setState(2);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_DOWN:
			// With clickOnPress, the click fires on touch-down and neither the pressed state nor
			// the long-press timer is used.
			if (clickOnPress) {
				performClick();
			} else {
				longPressed = false;
				setState(2);

				if (isLongClickable()) {
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, longPressTimeout);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// After a long press has fired, no click follows it; with clickOnPress, the click
			// already happened on touch-down.
			if (!clickOnPress && !longPressed) {
				handler.removeMessages(1);
				performClick();
			}

			// Only the pressed flag is cleared here; the stored state and the selected flag stay
			// as they were.
			setPressed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			longPressed = false;
			handler.removeMessages(1);
			setState(1);
			break;
		}
		// Down, up and cancel are always consumed; any other action goes to Button's own
		// onTouchEvent through the default branch.
		return true;
	}

	public final boolean isChecked() {
		return checked;
	}

	protected final int getState() {
		return state;
	}
}
