package com.evmeRen.superlight.views;

import android.view.MotionEvent;
import android.view.View;

final class MorseTouchListener implements View.OnTouchListener {
    final MorseCode owner;
    MorseTouchListener(final MorseCode morseCode) {
        owner = morseCode;
    }



    /**
     * Called when a touch event is dispatched to a view. This allows listeners to
     * get a chance to respond before the target view.
     *
     * @param v     The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     *              the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // getAction, not getActionMasked, is used, so a second finger's down or up carries a
        // pointer index and matches neither case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.onFlashPressed();
                break;
            // Cancel is treated like up, so a press is always followed by its release call even
            // when the gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                owner.onFlashReleased();
                break;
        }
        // Every event is consumed, so the view's own touch handling never runs.
        return true;
    }
}
