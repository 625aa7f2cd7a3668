package com.evmeRen.superlight.views;

import android.view.KeyEvent;
import android.view.View;

final class MorseKeyListener implements View.OnKeyListener {
    final MorseCode owner;

    MorseKeyListener(final MorseCode morseCode) {
        owner = morseCode;
    }



    /**
     * Called when a hardware key is dispatched to a view. This allows listeners to
     * get a chance to respond before the target view.
     * <p>Key presses in software keyboards will generally NOT trigger this method,
     * although some may elect to do so in some situations. Do not assume a
     * software input method has to be key-based; even if it is, it may use key presses
     * in a different way than you expect, so there is no way to reliably catch soft
     * input key presses.
     *
     * @param v       The view the key has been dispatched to.
     * @param keyCode The code for the physical key that was pressed
     * @param event   The KeyEvent object containing full information about
     *                the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        // Key events with any other action fall through to the final return without a call.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // Auto-repeat down events are ignored, so holding the key starts the press only
                // once.
                if (event.getRepeatCount() == 0) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER: // OK
                            owner.onFlashPressed();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case KeyEvent.ACTION_UP:
                // Up events have no repeat check; each release is forwarded.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER: // OK
                        owner.onFlashReleased();
                        break;
                    default:
                        break;
                }
                break;
        }
        // Only Enter and OK are consumed; other keys, such as Back and volume, reach the view's
        // default key handling.
        return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }
}
