package com.evmeRen.superlight.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Only the finished edit is acted on. The before and on-change callbacks are empty.
 */
final class MorseTextWatcher implements TextWatcher {
    final MorseCode owner;

    MorseTextWatcher(MorseCode morseCode) {
        owner = morseCode;
    }



    @Override
    public final void afterTextChanged(Editable s) {
        // Each edit reaches the owner once, after the text has been applied. Because it is an
        // Editable, changes made in response re-enter this watcher.
        owner.onMorseTextChanged(s);
    }



    /**
     * This method is called to notify you that, within <code>s</code>,
     * the <code>count</code> characters beginning at <code>start</code>
     * are about to be replaced by new text with length <code>after</code>.
     * It is an error to attempt to make changes to <code>s</code> from
     * this callback.
     *
     * @param s
     * @param start
     * @param count
     * @param after
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }



    /**
     * This method is called to notify you that, within <code>s</code>,
     * the <code>count</code> characters beginning at <code>start</code>
     * have just replaced old text that had length <code>before</code>.
     * It is an error to attempt to make changes to <code>s</code> from
     * this callback.
     *
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
